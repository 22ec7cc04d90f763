/*
 * Robolectric tests drive the customer outstanding screen against the test server from `server()`.
 * `setUp` saves that server's URL in prefs, then opens the screen from the menu. `lookUp` picks a
 * customer from the autocomplete drop-down, and the test compares the bill rows and total with the
 * server's OpenBills rows. `share` taps the menu's Share, which answers with a toast, a permission
 * request or the MobileFragment number dialog. From that dialog, done writes a PDF into
 * LiveOrderDocs and send uploads it and records a WhatsApp message on the server. The PDFs are
 * read back with `page()` and `PdfReader`.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.fragments.MobileFragment;
import com.projects.kluster.liveordercnc.model.AutoModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.page;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomerOutstandingTest {

    /**
     * Folder under external storage where the shared report is expected; the share test empties it
     * of older files before checking.
     */
    private File docs;
    private CustomerOutstanding activity;

    @Before
    public void setUp() {
        // Stored before the screen opens, so the fetches it starts on opening reach this run's
        // server port.
        prefs().edit().putString("URL", "127.0.0.1:" + server().port() + "/MORDER/webservice.asmx").commit();
        docs = new File(Environment.getExternalStorageDirectory(), "LiveOrderDocs");
        activity = openFromMenu("Customer outstanding", CustomerOutstanding.class);
        // the branch details (the WhatsApp gateway) are fetched first
        waitFor(() -> !activity.pDialog.isShowing());
    }

    // Types part of a name, picks the customer from the drop-down and waits for the bills.
    private void lookUp(String typed, String name) {
        AutoCompleteTextView field = activity.findViewById(R.id.id_cus_auto);
        field.setText(typed);
        waitFor(field::isPopupShowing);
        // AutoCompleteTextView keeps its popup in the private field mPopup, so reflection is the
        // only way to reach the drop-down's ListView.
        ListView dropDown = ((ListPopupWindow) ReflectionHelpers.getField(field, "mPopup")).getListView();
        for (int i = 0; i < dropDown.getCount(); i++) {
            // Matching is on the exact name, and every row with that name is clicked, not only the
            // first.
            if (name.equals(((AutoModel) dropDown.getItemAtPosition(i)).getName())) {
                click(dropDown, i);
            }
        }
        // The progress dialog closing marks the bills as loaded; assertions made earlier would see
        // the previous customer's list.
        waitFor(() -> !activity.pDialog.isShowing());
    }

    // Taps the menu's Share; answers the number dialog it opens, or null.
    private MobileFragment share() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Idling the main looper lets the dialog fragment's transaction commit, so the lookup
        // below can find it.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no fragment is tagged "Share", as when the screen shows a toast or asks for a
        // permission instead.
        return (MobileFragment) activity.getSupportFragmentManager().findFragmentByTag("Share");
    }

    private static void tap(MobileFragment dialog, int button) {
        dialog.getView().findViewById(button).performClick();
        // Runs the work the click posted, such as dismissing the dialog or starting the share,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void partOfTheNameShowsTheCustomersBillsWithDaysAndTheTotal() {
        lookUp("care ph", "Wellcare Pharmacy");

        ListView list = activity.findViewById(R.id.outstandinglist_view);
        List<Map<String, String>> bills = server().rows("OpenBills", "CU_CODE", "C1001");
        assertEquals(bills.size(), list.getAdapter().getCount());
        BigDecimal total = BigDecimal.ZERO;
        for (int i = 0; i < bills.size(); i++) {
            Map<String, String> bill = bills.get(i);
            View row = list.getAdapter().getView(i, null, list);
            // Keeps the yyyy-MM-dd part of the server date, e.g. "2026-09-01T00:00:00+03:00"
            // becomes "2026-09-01".
            String date = bill.get("BDate").substring(0, 10);
            assertEquals(bill.get("BillNo"), text(row, R.id.bill_code));
            assertEquals(date, text(row, R.id.bill_date));
            // Whole days from the bill date to today, so a bill dated yesterday must show "1".
            assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now())),
                    text(row, R.id.bill_days));
            assertEquals(bill.get("LE_AMT"), text(row, R.id.bill_amnt));
            assertEquals(bill.get("Amount"), text(row, R.id.bill_balance));
            total = total.add(new BigDecimal(bill.get("Amount")));
        }
        // Sum of the balances at two decimals, e.g. 750.00 + 980.50 gives "1730.50". setScale(2)
        // without a rounding mode throws if an amount has more than two decimals.
        assertEquals(total.setScale(2).toString(), ((TextView) activity.findViewById(R.id.totalViewText)).getText());
    }

    @Test
    public void aCustomerWithoutOpenBillsShowsNoneOfTheCustomerBefore() {
        // A customer with no OpenBills rows. Wellcare is looked up first so the list and total
        // have something that must be cleared.
        Map<String, String> customer = new LinkedHashMap<>();
        customer.put("CUST_CODE", "C1091");
        customer.put("CUST_NAME", "Newfield Stores");
        customer.put("CU_RTYP", "3");
        server().insert("Customers", customer);
        lookUp("wellcare", "Wellcare Pharmacy");
        lookUp("newfield", "Newfield Stores");

        assertEquals(0, ((ListView) activity.findViewById(R.id.outstandinglist_view)).getAdapter().getCount());
        // The total is an empty string, not "0.00", when there are no bills.
        assertEquals("", ((TextView) activity.findViewById(R.id.totalViewText)).getText().toString());
    }

    @Test
    public void shareWritesTheReportToLiveOrderDocsAndOpensTheChooser() throws Exception {
        // Before any customer is picked, Share answers with a toast and opens no dialog.
        assertNull(share());
        assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());

        lookUp("wellcare", "Wellcare Pharmacy");
        // without the storage permission it is asked for first
        assertNull(share());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A stale file placed in the folder shows that writing the report leaves only the new PDF
        // there.
        docs.mkdirs();
        Files.write(new File(docs, "old.pdf").toPath(), new byte[0]);
        tap(share(), R.id.share_done);

        // the folder holds this report alone
        assertArrayEquals(new String[]{"C1001-Outstanding.pdf"}, docs.list());
        File pdf = new File(docs, "C1001-Outstanding.pdf");
        String text = page(pdf, 1);
        // The PDF's total line has one decimal: 1250.00 + 980.50 = 2230.5 and 750.00 + 980.50 =
        // 1730.5.
        for (String expected : new String[]{"Acme Supplies", "Outstanding Report", "Wellcare Pharmacy - C1001",
                "Bill No", "Date", "Days", "Amount", "Balance", "INV-2301 2026-10-02", "1250.00 750.00", "INV-2388 2026-11-20",
                "980.50 980.50", "Total 2230.5 1730.5"}) {
            assertTrue(expected + " in " + text, text.contains(expected));
        }

        // The share goes out as a chooser that wraps the SEND intent carrying the PDF.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        // the file provider hands the report out
        try (Cursor shared = activity.getContentResolver().query(
                (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            assertTrue(shared.moveToFirst());
            // The name and size served through the content URI must match the file on disk.
            assertEquals(pdf.getName(), shared.getString(shared.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(pdf.length(), shared.getLong(shared.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    @Config(qualifiers = "de")
    public void onACommaDecimalDeviceTheReportIsWritten() throws Exception {
        activity = openFromMenu("Customer outstanding", CustomerOutstanding.class);
        waitFor(() -> !activity.pDialog.isShowing());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lookUp("wellcare", "Wellcare Pharmacy");
        tap(share(), R.id.share_done);
        assertTrue(page(new File(docs, "C1001-Outstanding.pdf"), 1).contains("1250.00 750.00"));
    }

    @Test
    public void sendUploadsTheReportAndMessagesItsLinkToTheTypedNumber() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lookUp("meera", "Al Meera Consumer Goods");
        MobileFragment dialog = share();
        // Send with an empty number gives a toast and keeps the dialog open.
        tap(dialog, R.id.send_done);
        assertEquals("Mobile number required", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isAdded());

        ((EditText) dialog.getView().findViewById(R.id.id_share_cusno)).setText(" 55023456 ");
        tap(dialog, R.id.send_done);
        waitFor(() -> server().row("WhatsApp", "to", "+97455023456") != null);

        Map<String, String> message = server().row("WhatsApp", "to", "+97455023456");
        Map<String, String> branch = server().table("Branches").get(0);
        // The message carries the keys of the first Branches row, which the screen fetched on
        // opening.
        assertEquals(branch.get("BR_APPKEY"), message.get("appkey"));
        assertEquals(branch.get("BR_AUTHKEY"), message.get("authkey"));
        assertEquals("OutStanding Report", message.get("message"));
        // The link ends in the upload folder and the file name with an upper-case .PDF, while the
        // uploaded name below keeps .pdf.
        assertEquals("http://docs.example:8121/doc/CNCLIVEORDER/C1002-Outstanding.PDF", message.get("file"));
        Map<String, String> upload = server().row("Uploads", "name", "C1002-Outstanding.pdf");
        assertEquals("CNCLIVEORDER", upload.get("folder"));
        // The uploaded copy at the recorded path holds this customer's bills.
        assertTrue(page(new File(upload.get("path")), 1).contains("INV-2402 2026-12-01"));
    }

    @Test
    public void aReportLongerThanAPageHasItsTitleAndLogoOnTheFirstPage() throws Exception {
        Map<String, String> customer = new LinkedHashMap<>();
        customer.put("CUST_CODE", "C1090");
        customer.put("CUST_NAME", "Longstanding Traders");
        customer.put("CU_RTYP", "3");
        server().insert("Customers", customer);
        // Sixty bills of 100.00 make the report run past one page.
        for (int i = 1; i <= 60; i++) {
            Map<String, String> bill = new LinkedHashMap<>();
            bill.put("CU_CODE", "C1090");
            bill.put("BillNo", "INV-" + (5000 + i));
            bill.put("BDate", "2026-09-01T00:00:00+03:00");
            bill.put("LE_AMT", "100.00");
            bill.put("Amount", "100.00");
            server().insert("OpenBills", bill);
        }
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        lookUp("longstanding", "Longstanding Traders");
        tap(share(), R.id.share_done);

        File pdf = new File(docs, "C1090-Outstanding.pdf");
        PdfReader reader = new PdfReader(pdf.getPath());
        int last = reader.getNumberOfPages();
        assertTrue(last > 1);
        assertTrue(page(pdf, 1).contains("Acme Supplies"));
        // The company header is printed on the first page only.
        assertFalse(page(pdf, last).contains("Acme Supplies"));
        // 60 × 100.00 gives 6000.0 in both the amount and the balance columns.
        assertTrue(page(pdf, last).contains("Total 6000.0 6000.0"));
        // the logo is the one image
        assertTrue(reader.getPageN(1).getAsDict(PdfName.RESOURCES).contains(PdfName.XOBJECT));
        // No XObject on the last page shows the logo is not repeated.
        assertFalse(reader.getPageN(last).getAsDict(PdfName.RESOURCES).contains(PdfName.XOBJECT));
    }
}
