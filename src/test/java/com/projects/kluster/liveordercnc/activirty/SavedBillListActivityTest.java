/*
 * Drives the saved-bill list screen end to end under Robolectric: listing, viewing, uploading,
 * deleting, sharing as PDF, moving a bill back to billing and printing. Each test first seeds
 * headers and lines straight into the local content provider with saved(), opens the list from the
 * app menu with open(), and then clicks or ticks rows of activity.lv. Uploads go to the server
 * returned by terminal() in setUp, and the tests read its Bills and BillLines tables to learn the
 * bill numbers it assigned. The activity field is set only by open(), so every helper that uses it
 * must run after open().
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.projects.kluster.liveordercnc.AppRun;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.PrintFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.answerPermission;
import static com.projects.kluster.liveordercnc.AppRun.billLine;
import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.dialogWith;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.imageSize;
import static com.projects.kluster.liveordercnc.AppRun.listed;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.printsWithoutUnit;
import static com.projects.kluster.liveordercnc.AppRun.printer;
import static com.projects.kluster.liveordercnc.AppRun.rotated;
import static com.projects.kluster.liveordercnc.AppRun.rows;
import static com.projects.kluster.liveordercnc.AppRun.sentPdfs;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.tick;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedBillListActivityTest {

    private static final String[] NIVEA = {"P1003", "Nivea Soft Cream 200ml", "2", "16.75"};
    private static final String[] DETTOL = {"P1002", "Dettol Antiseptic Liquid 500ml", "1", "14.60"};
    private static final String[] VICKS = {"P1004", "Vicks VapoRub 50g", "1", "11.40"};

    /**
     * Robolectric's application, used to read the provider's tables through its content resolver
     * and to deny the storage permission through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private SavedBillListActivity activity;

    @Before
    public void setUp() {
        // Each test takes its server from terminal() before anything is uploaded; later checks
        // query its Bills and BillLines tables for what arrived.
        server = terminal();
        // These two preferences come back in each shared PDF as the firm heading and the Executive
        // line, which the share test checks.
        prefs().edit().putString("FM_NAME", "CNC Trading").putString("name", "Anil Kumar").commit();
    }

    // A cash bill as the billing screen's Save leaves it; gives the header's id.
    // (Uploaded cash bills leave the stand-in's open bills, which other tests read, as they are.)
    private String saved(String code, String name, String orderNo, String discount, String billNo, String[]... lines) {
        // Each String[] in lines becomes one billing line tied to the new header's id, passing
        // code, name, quantity and rate in that order; the move-back test passes "0" in the place
        // of this "1" for a line still on the billing screen.
        return AppRun.saved(LocalDbProvider.SAVED_BILL_HEADER_URI, (id, l) -> billLine(id, "1", l[0], l[1], l[2], l[3]),
                code, name, orderNo, discount, billNo, lines);
    }

    private void open() {
        // Reaches the list through its menu entry and keeps it in activity, which view(), upload()
        // and the tests read.
        activity = openFromMenu("Saved bills", SavedBillListActivity.class);
    }

    /**
     * Clicking a row starts the detail screen; the started intent is taken from the shadow and run
     * through setup(), so the new screen has read its extras and laid out before the test looks at
     * it.
     */
    private ViewSavedBillList view(int position) {
        click(activity.lv, position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ViewSavedBillList.class, next).setup().get();
    }

    /**
     * Confirms the Upload dialog, then polls until pDialog is hidden, so the server and the list
     * are read only after the upload has finished.
     */
    private void upload() {
        activity.findViewById(R.id.bill_upload_btn).performClick();
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.pDialog.isShowing());
    }

    /**
     * No projection or filter, so every column of every row comes back, ordered by _id.
     */
    private Cursor table(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, "_id");
    }

    @Test
    public void theSavedBillsAreListedWithCustomerBillNumberAmountAndState() {
        saved("C1003", "Family Food Centre", "PO-1", "", "", NIVEA);
        saved("C1002", "Al Meera Consumer Goods", "PO-2", "2", "SI0999", VICKS);
        open();
        // Pending or Sent follows the bill number: the first has none and shows Pending with an
        // empty slot after the bar, the second has SI0999 and shows Sent. The amounts apply the
        // discount as a percent: 2 x 16.75 = 33.50 with none, 11.40 x 0.98 = 11.172 shown as
        // 11.17.
        assertEquals("1 Family Food Centre-C1003 |  PO-1 33.50 Pending\n"
                + "2 Al Meera Consumer Goods-C1002 | SI0999 PO-2 11.17 Sent\n", rows(activity.lv));
    }

    @Test
    public void aSavedBillOpensWithItsLinesAndTotal() {
        saved("C1002", "Al Meera Consumer Goods", "PO-3", "2", "", NIVEA, VICKS);
        open();
        ViewSavedBillList view = view(0);
        // The header carries customer and code, order number, discount and an empty bill number,
        // because this bill is still pending.
        assertEquals("Al Meera Consumer Goods-C1002\nOrder No :PO-3\nDiscount : 2\nBill No. : ",
                ((TextView) view.findViewById(R.id.text_header)).getText().toString());
        assertEquals("1. Nivea Soft Cream 200ml = 32.83\n2. Vicks VapoRub 50g = 11.17\n", listed(view));
        // 44.00 is the sum of the discounted lines, 32.83 + 11.17; the undiscounted 44.90 x 0.98 =
        // 44.002 rounds to the same figure.
        assertEquals("Total : 44.00", ((TextView) view.findViewById(R.id.id_text_total)).getText().toString());
        // a pending bill can go back to billing, only a sent one be printed
        assertTrue(view.findViewById(R.id.bill_add_new).isEnabled());
        assertFalse(view.findViewById(R.id.bill_print).isEnabled());
    }

    @Test
    public void theTickedPendingBillsAreUploadedAndShowSentWithTheirNumbers() {
        saved("C1003", "Family Food Centre", "PO-U1", "", "", NIVEA, DETTOL);
        saved("C1002", "Al Meera Consumer Goods", "PO-U2", "2", "", VICKS);
        saved("C1001", "Wellcare Pharmacy", "PO-U3", "", "SI0999", VICKS);
        open();
        activity.findViewById(R.id.bill_upload_btn).performClick();
        // With nothing ticked, the upload button only answers with this toast.
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());

        tick(activity.lv, 0);
        tick(activity.lv, 1);
        tick(activity.lv, 2);
        upload();
        // The third tick already has SI0999, so it is reported with this toast and, as a later
        // check shows, never reaches the server.
        assertTrue(ShadowToast.showedToast("Allready uploaded "));
        // The server assigns the bill numbers; the test finds them by order number in SH_LPONO and
        // builds the expected rows from them.
        String first = server.row("Bills", "SH_LPONO", "PO-U1").get("SH_NO");
        String second = server.row("Bills", "SH_LPONO", "PO-U2").get("SH_NO");
        // The first bill had two lines, so two BillLines rows share its SH_NO.
        assertEquals(2, server.rows("BillLines", "SH_NO", first).size());
        assertEquals("C1002", server.row("Bills", "SH_NO", second).get("CU_CODE"));
        assertEquals(null, server.row("Bills", "SH_LPONO", "PO-U3"));
        // 48.10 is 33.50 + 14.60 with no discount; the two uploaded rows now show their server
        // numbers, the third keeps SI0999, and all three show Sent.
        assertEquals("1 Family Food Centre-C1003 | " + first + " PO-U1 48.10 Sent\n"
                + "2 Al Meera Consumer Goods-C1002 | " + second + " PO-U2 11.17 Sent\n"
                + "3 Wellcare Pharmacy-C1001 | SI0999 PO-U3 11.40 Sent\n", rows(activity.lv));
    }

    @Test
    public void aTickStaysWithItsBillWhenItsRowIsReusedForAnother() {
        saved("C1003", "Family Food Centre", "PO-T1", "", "", NIVEA);
        saved("C1002", "Al Meera Consumer Goods", "PO-T2", "2", "", VICKS);
        open();
        // getView is called directly with a convertView, the way a ListView reuses row 0's view
        // for row 1; clicking the box on the new row ticks bill 0.
        View row = activity.lv.getAdapter().getView(0, null, activity.lv);
        row.findViewById(R.id.id_check_box_mark).performClick();
        CheckBox box = activity.lv.getAdapter().getView(1, row, activity.lv).findViewById(R.id.id_check_box_mark);
        // The reused box must not carry bill 0's tick over to bill 1, and binding the same view
        // back to position 0 must show it again, so the tick is kept per bill and not per view.
        assertFalse(box.isChecked());
        assertTrue(((CheckBox) activity.lv.getAdapter().getView(0, row, activity.lv)
                .findViewById(R.id.id_check_box_mark)).isChecked());
    }

    @Test
    public void theTickedBillsAreDeletedWithTheirLines() {
        saved("C1003", "Family Food Centre", "PO-D1", "", "", NIVEA);
        saved("C1002", "Al Meera Consumer Goods", "PO-D2", "2", "SI0999", VICKS, DETTOL);
        String kept = saved("C1001", "Wellcare Pharmacy", "PO-D3", "", "", DETTOL);
        open();
        tick(activity.lv, 0);
        tick(activity.lv, 1);
        // A pending bill and the sent SI0999 bill are both ticked, and both are removed.
        activity.findViewById(R.id.bill_delete_btn).performClick();
        answer("Remove", DialogInterface.BUTTON_POSITIVE);

        assertEquals("1 Wellcare Pharmacy-C1001 |  PO-D3 14.60 Pending\n", rows(activity.lv));
        assertEquals(1, table(LocalDbProvider.SAVED_BILL_HEADER_URI).getCount());
        // Of the four seeded lines only the kept bill's one remains; prod_orderid holds the id of
        // the header that owns the line.
        Cursor left = table(LocalDbProvider.BILLING_URI);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(kept, left.getString(left.getColumnIndexOrThrow("prod_orderid")));
    }

    @Test
    public void theTickedBillsAreSharedAsOnePdfEachWithTheSignature() throws Exception {
        String first = saved("C1003", "Family Food Centre", "PO-S1", "", "", NIVEA, DETTOL);
        String second = saved("C1002", "Al Meera Consumer Goods", "PO-S2", "2", "SI0998", VICKS);
        open();
        tick(activity.lv, 0);
        tick(activity.lv, 1);
        // The PDFs are read straight after this click, with no dialog answered and no wait.
        activity.findViewById(R.id.bill_share_btn).performClick();

        // The second bill's 11.17 is 11.40 less 2 percent; the first bill's 48.10 is its
        // undiscounted sum.
        String[][] expected = {
                {"Code : C1003", "Name : Family Food Centre", "Order No : PO-S1", "Nivea Soft Cream 200ml",
                        "Dettol Antiseptic Liquid", "TOTAL 48.10"},
                {"Code : C1002", "Name : Al Meera Consumer Goods", "Order No : PO-S2", "Vicks VapoRub 50g", "TOTAL 11.17"}};
        String[] ids = {first, second};
        for (int b = 0; b < 2; b++) {
            // Each file is named Bill plus the header id under LiveOrderCnc in external storage,
            // so the ids returned by saved() locate them.
            PdfReader pdf = new PdfReader(new File(Environment.getExternalStorageDirectory(),
                    "LiveOrderCnc/Bill" + ids[b] + ".pdf").getPath());
            String page = new PdfTextExtractor(pdf).getTextFromPage(1);
            for (String text : expected[b]) {
                assertTrue(text + " in " + page, page.contains(text));
            }
            // These phrases come from the preferences set in setUp and from the cash type that
            // saved() gives its bills, and they must appear in every bill's PDF.
            for (String text : new String[]{"CNC Trading", "Sales Invoice", "Executive : Anil Kumar", ": Cash",
                    "Call before delivery"}) {
                assertTrue(text + " in " + page, page.contains(text));
            }
            assertEquals("120x60", imageSize(pdf)); // the one image is the signature
        }

        // The share intent carries one URI per ticked bill, the first being the first ticked
        // bill's file.
        ArrayList<Uri> files = sentPdfs(activity);
        assertEquals(2, files.size());
        assertTrue(files.get(0).toString().endsWith("/LiveOrderCnc/Bill" + first + ".pdf"));
    }

    @Test
    public void aStoragePermissionDialogDismissedOnShareSaysPermissionDenied() {
        // With the permission denied, the share has to ask for it, and the test dismisses that
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        activity.findViewById(R.id.bill_share_btn).performClick();
        answerPermission(activity); // dismissed
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPendingBillMovesBackToBillingWithItsCustomerOrderNumberAndDiscount() {
        billLine("", "0", DETTOL[0], DETTOL[1], DETTOL[2], DETTOL[3]); // a bill being made on the billing screen
        saved("C1002", "Al Meera Consumer Goods", "PO-M1", "2", "", NIVEA, VICKS);
        open();
        ViewSavedBillList view = view(0);
        view.findViewById(R.id.bill_add_new).performClick();
        // Confirming Clear Data moves the saved bill: the detail screen finishes and the header
        // leaves the saved table.
        answer("Clear Data", DialogInterface.BUTTON_POSITIVE);

        assertTrue(view.isFinishing());
        assertEquals(0, table(LocalDbProvider.SAVED_BILL_HEADER_URI).getCount());
        Intent next = shadowOf(view).getNextStartedActivity();
        // The billing screen is built from the intent that the detail screen started, the same
        // path the app itself takes.
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class, next).setup().get();
        waitFor(() -> dialogWith(R.id.rgBillType) != null); // the bill type is asked again
        assertEquals("C1002", billing.selectedcustomercode);
        assertEquals("Al Meera Consumer Goods", ((TextView) billing.findViewById(R.id.id_cus_auto)).getText().toString());
        assertEquals("PO-M1", ((EditText) billing.findViewById(R.id.id_billing_ordno)).getText().toString());
        assertEquals("2", ((EditText) billing.findViewById(R.id.id_billing_discount)).getText().toString());
        // Only the saved bill's two lines are listed, with the discount of 2 still applied, so the
        // line already on the billing screen before the move is not shown.
        assertEquals("1. Nivea Soft Cream 200ml = 32.83\n2. Vicks VapoRub 50g = 11.17\n", listed(billing));
    }

    @Test
    public void thePrintDialogOpenWhenTheBillScreenTurnsCloses() {
        // SI0999 marks this bill as sent, so its print button is enabled.
        saved("C1003", "Family Food Centre", "PO-P2", "", "SI0999", VICKS);
        open();
        ViewSavedBillList view = view(0);
        view.findViewById(R.id.bill_print).performClick();
        fragment(view, PrintFragment.class);
        // rotated() recreates the detail screen while the print fragment is open; the new screen
        // must still show the undiscounted total of 11.40.
        ViewSavedBillList turned = rotated(view);
        assertEquals("Total : 11.40", ((TextView) turned.findViewById(R.id.id_text_total)).getText().toString());
    }

    @Test
    public void aSentBillIsFetchedByItsNumberAndPrinted() throws Exception {
        saved("C1003", "Family Food Centre", "PO-P1", "", "", VICKS);
        open();
        tick(activity.lv, 0);
        upload();
        // The print dialog must come up prefilled with this server number.
        String billNo = server.row("Bills", "SH_LPONO", "PO-P1").get("SH_NO");
        ViewSavedBillList view = view(0);
        // Once a bill is sent, it can no longer go back to billing.
        assertFalse(view.findViewById(R.id.bill_add_new).isEnabled());
        File printer = printer();

        // a number the server does not know prints nothing
        view.findViewById(R.id.bill_print).performClick();
        View get = fragment(view, PrintFragment.class).getView();
        EditText number = get.findViewById(R.id.id_print_billno);
        assertEquals(billNo, number.getText().toString());
        number.setText("SI0000");
        get.findViewById(R.id.print_done).performClick();
        // The test polls for the toast, then checks that nothing was written to the printer file.
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(printer.exists());

        view.findViewById(R.id.bill_print).performClick();
        fragment(view, PrintFragment.class).getView().findViewById(R.id.print_done).performClick();
        // With the prefilled number left as it is, the bill is fetched and printed; the test polls
        // until the file appears.
        waitFor(printer::exists);
        String printed = new String(Files.readAllBytes(printer.toPath()));
        // (?s) lets .* run across lines, and " +" allows any run of padding spaces before 11.40 at
        // a line end.
        assertTrue(printed, printed.contains("Customer : Family Food Centre-C1003") && printed.contains("Bill No. : " + billNo)
                && printed.contains("Vicks VapoRub 50g") && printed.matches("(?s).*Total Amount: +11\\.40\n.*"));
    }

    @Test
    @Config(qualifiers = "de")
    public void onACommaDecimalDeviceASentBillWithALineWithoutItsUnitPrintsAtItsRateWithTheTotal() throws Exception {
        // The rate 10.20 is written with a dot, while the de qualifier runs the device in a German
        // locale, which writes decimals with a comma.
        saved("C1003", "Family Food Centre", "PO-P2", "", "", new String[]{"P1001", "Panadol Extra Tablets 24s", "1", "10.20"});
        open();
        tick(activity.lv, 0);
        upload();
        String billNo = server.row("Bills", "SH_LPONO", "PO-P2").get("SH_NO");
        ViewSavedBillList view = view(0);
        // printsWithoutUnit is given the server table, the bill number and the clicks that print,
        // which open the print fragment and confirm it with the prefilled number.
        printsWithoutUnit("BillLines", billNo, () -> {
            view.findViewById(R.id.bill_print).performClick();
            fragment(view, PrintFragment.class).getView().findViewById(R.id.print_done).performClick();
        });
    }
}
