/*
 * Drives the saved sales-return list end to end under Robolectric, taking the same steps as the
 * saved-bill tests but against the return tables and screens. saved() writes a header into
 * RETURN_SAVEDSALES_URI and its lines through returnLine, open() reaches the list from the menu,
 * and the tests then click or tick rows of activity.lv. Uploaded returns land in the server's
 * SalesReturns and SalesReturnLines tables, from which the assigned numbers are read back. Unlike
 * bills, each return line carries a barcode that the detail list shows, and the shared PDF prints
 * a cash or credit type.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.projects.kluster.liveordercnc.AppRun;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.PrintSalesReturnForShare;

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
import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.imageSize;
import static com.projects.kluster.liveordercnc.AppRun.listed;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.printsWithoutUnit;
import static com.projects.kluster.liveordercnc.AppRun.printer;
import static com.projects.kluster.liveordercnc.AppRun.returnLine;
import static com.projects.kluster.liveordercnc.AppRun.rows;
import static com.projects.kluster.liveordercnc.AppRun.sentPdfs;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.tick;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SavedSalesReturnActivityTest {

    // {code, name, boxes, rate, barcode}
    private static final String[] NIVEA = {"P1003", "Nivea Soft Cream 200ml", "2", "16.75", "4005808143037"};
    private static final String[] DETTOL = {"P1002", "Dettol Antiseptic Liquid 500ml", "1", "14.60", "6281031250020"};
    private static final String[] VICKS = {"P1004", "Vicks VapoRub 50g", "1", "11.40", "4015400525244"};

    /**
     * Gives the content resolver for reading and updating the provider's tables directly, and the
     * shadow that denies the storage permission.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private SavedSalesReturnActivity activity;

    @Before
    public void setUp() {
        // Server for the uploads; its SalesReturns and SalesReturnLines tables are read back after
        // each upload.
        server = terminal();
        // The firm name and executive name set here come back in the header of each shared PDF.
        prefs().edit().putString("FM_NAME", "CNC Trading").putString("name", "Anil Kumar").commit();
    }

    // A cash return as the sales-return screen's Save leaves it; gives the header's id.
    private String saved(String code, String name, String orderNo, String discount, String billNo, String[]... lines) {
        // returnLine takes the barcode before quantity and rate, so each line array is passed on
        // as code, name, barcode, boxes, rate, with "1" ahead of them where the in-progress line
        // in the move-back test has "0".
        return AppRun.saved(LocalDbProvider.RETURN_SAVEDSALES_URI, (id, l) -> returnLine(id, "1", l[0], l[1], l[4], l[2], l[3]),
                code, name, orderNo, discount, billNo, lines);
    }

    private void open() {
        // The only place activity is set, so every helper below needs open() first.
        activity = openFromMenu("Saved sales returns", SavedSalesReturnActivity.class);
    }

    /**
     * The clicked row starts the detail screen; its intent is built with setup() so the screen has
     * read its extras and laid out.
     */
    private ViewSavedSalesReturnActivity view(int position) {
        click(activity.lv, position);
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ViewSavedSalesReturnActivity.class, next).setup().get();
    }

    /**
     * Confirms the Upload dialog and polls until pDialog is hidden, so later reads see the
     * finished upload.
     */
    private void upload() {
        activity.findViewById(R.id.bill_upload_btn).performClick();
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.pDialog.isShowing());
    }

    /**
     * Every column of every row, ordered by _id.
     */
    private Cursor table(Uri uri) {
        return app.getContentResolver().query(uri, null, null, null, "_id");
    }

    @Test
    public void theSavedReturnsAreListedAndOneOpensWithItsLinesAndTotal() {
        saved("C1003", "Family Food Centre", "RET-1", "2", "", NIVEA, VICKS);
        saved("C1002", "Al Meera Consumer Goods", "RET-2", "", "SR0999", DETTOL);
        open();
        // The first return has discount 2 over 2 x 16.75 and 11.40, so 44.90 x 0.98 = 44.002 is
        // listed as 44.00; the second already has SR0999 and so shows Sent.
        assertEquals("1 Family Food Centre-C1003 |  RET-1 44.00 Pending\n"
                + "2 Al Meera Consumer Goods-C1002 | SR0999 RET-2 14.60 Sent\n", rows(activity.lv));

        ViewSavedSalesReturnActivity view = view(0);
        // The return header shows the customer name without its code and has no discount line,
        // unlike the saved-bill header.
        assertEquals("Family Food Centre\nOrder No :RET-1\nBill No. : ",
                ((TextView) view.findViewById(R.id.text_header)).getText().toString());
        // Each detail row adds the product code and barcode; the amounts are discounted per line:
        // 33.50 x 0.98 = 32.83 and 11.40 x 0.98 = 11.17.
        assertEquals("1. Nivea Soft Cream 200ml | P1003 | 4005808143037 = 32.83\n"
                + "2. Vicks VapoRub 50g | P1004 | 4015400525244 = 11.17\n", listed(view));
        assertEquals("Total : 44.00", ((TextView) view.findViewById(R.id.id_text_total)).getText().toString());
        // a pending return can go back to the sales-return screen, only a sent one be printed
        assertTrue(view.findViewById(R.id.bill_add_new).isEnabled());
        assertFalse(view.findViewById(R.id.bill_print).isEnabled());
    }

    @Test
    public void theTickedPendingReturnsAreUploadedAndTheLastIsTheSalesReturnScreensBillToShow() {
        saved("C1003", "Family Food Centre", "RET-U1", "", "", NIVEA, DETTOL);
        saved("C1002", "Al Meera Consumer Goods", "RET-U2", "2", "", VICKS);
        saved("C1001", "Wellcare Pharmacy", "RET-U3", "", "SR0999", VICKS);
        open();
        activity.findViewById(R.id.bill_upload_btn).performClick();
        // With nothing ticked, the upload button only answers with this toast.
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());

        // the last ticked one is sent already: the dialog still closes when the two uploads answer
        tick(activity.lv, 0);
        tick(activity.lv, 1);
        tick(activity.lv, 2);
        upload();
        // RET-U3 already holds SR0999, so it is reported as uploaded and, as checked below, never
        // sent.
        assertTrue(ShadowToast.showedToast("Allready uploaded "));
        String first = server.row("SalesReturns", "SH_LPONO", "RET-U1").get("SH_NO");
        String second = server.row("SalesReturns", "SH_LPONO", "RET-U2").get("SH_NO");
        // The first return's two lines both arrive under its server number.
        assertEquals(2, server.rows("SalesReturnLines", "SH_NO", first).size());
        assertEquals("C1002", server.row("SalesReturns", "SH_NO", second).get("CU_CODE"));
        assertNull(server.row("SalesReturns", "SH_LPONO", "RET-U3"));
        // 48.10 is 33.50 + 14.60 with no discount; the two uploaded rows now show their server
        // numbers and Sent.
        assertEquals("1 Family Food Centre-C1003 | " + first + " RET-U1 48.10 Sent\n"
                + "2 Al Meera Consumer Goods-C1002 | " + second + " RET-U2 11.17 Sent\n"
                + "3 Wellcare Pharmacy-C1001 | SR0999 RET-U3 11.40 Sent\n", rows(activity.lv));

        // the last number is the sales return's, not the billing screen's
        assertEquals("", prefs().getString("LastBillNo", ""));
        // LastBillNo stays empty, yet the show-bill fragment on the sales-return screen is
        // prefilled with a number, which the next check pins down.
        SalesReturnActivity salesReturn = openFromMenu("Sales return", SalesReturnActivity.class);
        salesReturn.findViewById(R.id.bill_showbill).performClick();
        View show = fragment(salesReturn, PrintSalesReturnForShare.class).getView();
        // The number is the second return's: the last one actually uploaded, skipping the third
        // tick that was already sent.
        assertEquals(second, ((EditText) show.findViewById(R.id.id_print_billno)).getText().toString());
    }

    @Test
    public void theTickedReturnsAreDeletedWithTheirLines() {
        saved("C1003", "Family Food Centre", "RET-D1", "", "", NIVEA);
        saved("C1002", "Al Meera Consumer Goods", "RET-D2", "2", "SR0999", VICKS, DETTOL);
        String kept = saved("C1001", "Wellcare Pharmacy", "RET-D3", "", "", DETTOL);
        open();
        tick(activity.lv, 0);
        tick(activity.lv, 1);
        // A pending return and the sent SR0999 one are both ticked, and both are removed.
        activity.findViewById(R.id.bill_delete_btn).performClick();
        answer("Remove", DialogInterface.BUTTON_POSITIVE);

        assertEquals("1 Wellcare Pharmacy-C1001 |  RET-D3 14.60 Pending\n", rows(activity.lv));
        assertEquals(1, table(LocalDbProvider.RETURN_SAVEDSALES_URI).getCount());
        // RETURN_SALES_URI holds the return lines; of the four seeded, only the kept return's line
        // is left, matched to its header id through prod_orderid.
        Cursor left = table(LocalDbProvider.RETURN_SALES_URI);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(kept, left.getString(left.getColumnIndexOrThrow("prod_orderid")));
    }

    @Test
    public void theTickedReturnsAreSharedAsOnePdfEachWithTypeTotalRemarkAndSignature() throws Exception {
        String first = saved("C1003", "Family Food Centre", "RET-S1", "", "", NIVEA, DETTOL);
        String second = saved("C1002", "Al Meera Consumer Goods", "RET-S2", "2", "SR0998", VICKS);
        // Setting order_cash to "1" on the second header makes its PDF show TYPE : Credit, while
        // the first, left as saved() wrote it, shows TYPE : Cash.
        ContentValues credit = new ContentValues();
        credit.put("order_cash", "1");
        app.getContentResolver().update(LocalDbProvider.RETURN_SAVEDSALES_URI, credit, "_id=?", new String[]{second});
        open();
        tick(activity.lv, 0);
        tick(activity.lv, 1);
        activity.findViewById(R.id.bill_share_btn).performClick();

        String[][] expected = {
                {"Code : C1003", "Name : Family Food Centre", "Order No : RET-S1", "Nivea Soft Cream 200ml",
                        "Dettol Antiseptic Liquid 500ml", "TYPE : Cash", "TOTAL 48.10"},
                {"Code : C1002", "Name : Al Meera Consumer Goods", "Order No : RET-S2", "Vicks VapoRub 50g",
                        "TYPE : Credit", "TOTAL 11.17"}};
        String[] ids = {first, second};
        for (int r = 0; r < 2; r++) {
            // Each file is named SalesReturn plus the header id under LiveOrderCnc in external
            // storage.
            PdfReader pdf = new PdfReader(new File(Environment.getExternalStorageDirectory(),
                    "LiveOrderCnc/SalesReturn" + ids[r] + ".pdf").getPath());
            String page = new PdfTextExtractor(pdf).getTextFromPage(1);
            String words = page.replaceAll("\\s", ""); // the narrow columns wrap their text
            for (String text : expected[r]) {
                // Both the page and each expected phrase are stripped of their spaces, so a phrase
                // still matches when a column wraps it across lines.
                assertTrue(text + " in " + page, words.contains(text.replace(" ", "")));
            }
            // These phrases are matched against the raw page text, so they must appear unwrapped.
            for (String text : new String[]{"CNC Trading", "Sales Return", "Executive : Anil Kumar", "Call before delivery"}) {
                assertTrue(text + " in " + page, page.contains(text));
            }
            assertEquals("120x60", imageSize(pdf)); // the one image is the signature
        }

        // One URI per ticked return; the second is the second return's file.
        ArrayList<Uri> files = sentPdfs(activity);
        assertEquals(2, files.size());
        assertTrue(files.get(1).toString().endsWith("/LiveOrderCnc/SalesReturn" + second + ".pdf"));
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
    public void aPendingReturnMovesBackToTheSalesReturnScreenWithItsCustomerOrderNumberAndDiscount() {
        returnLine("", "0", DETTOL[0], DETTOL[1], DETTOL[4], DETTOL[2], DETTOL[3]); // a return being made
        saved("C1002", "Al Meera Consumer Goods", "RET-M1", "2", "", NIVEA, VICKS);
        open();
        ViewSavedSalesReturnActivity view = view(0);
        view.findViewById(R.id.bill_add_new).performClick();
        // Confirming Clear Data moves the return: the detail screen finishes and the saved header
        // is removed.
        answer("Clear Data", DialogInterface.BUTTON_POSITIVE);

        assertTrue(view.isFinishing());
        assertEquals(0, table(LocalDbProvider.RETURN_SAVEDSALES_URI).getCount());
        Intent next = shadowOf(view).getNextStartedActivity();
        // Built from the intent the detail screen started; unlike the billing test, no bill-type
        // dialog is waited for here.
        SalesReturnActivity salesReturn = Robolectric.buildActivity(SalesReturnActivity.class, next).setup().get();
        assertEquals("C1002", salesReturn.selectedcustomercode);
        assertEquals("Al Meera Consumer Goods", ((TextView) salesReturn.findViewById(R.id.id_cus_auto)).getText().toString());
        assertEquals("RET-M1", ((EditText) salesReturn.findViewById(R.id.id_billing_ordno)).getText().toString());
        assertEquals("2", ((EditText) salesReturn.findViewById(R.id.id_billing_discount)).getText().toString());
        // Only the two moved lines are listed, with the discount still applied, so the line made
        // before the move is not shown.
        assertEquals("1. Nivea Soft Cream 200ml = 32.83\n2. Vicks VapoRub 50g = 11.17\n", listed(salesReturn));
    }

    @Test
    public void aSentReturnIsFetchedByItsNumberAndPrinted() throws Exception {
        saved("C1003", "Family Food Centre", "RET-P1", "", "", VICKS);
        open();
        tick(activity.lv, 0);
        upload();
        String billNo = server.row("SalesReturns", "SH_LPONO", "RET-P1").get("SH_NO");
        ViewSavedSalesReturnActivity view = view(0);
        // Once a return is sent, it can no longer go back to the sales-return screen.
        assertFalse(view.findViewById(R.id.bill_add_new).isEnabled());
        // Removes any printer file left from before, so the exists() checks below see only this
        // test's output.
        printer().delete();

        // a number the server does not know prints nothing
        view.findViewById(R.id.bill_print).performClick();
        // The print fragment for returns opens prefilled with the uploaded return's server number.
        View get = fragment(view, PrintFragmentSalesReturn.class).getView();
        EditText number = get.findViewById(R.id.id_print_billno);
        assertEquals(billNo, number.getText().toString());
        number.setText("SR0000");
        get.findViewById(R.id.print_done).performClick();
        // An unknown number ends with this toast, and no printer file is written.
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(printer().exists());

        view.findViewById(R.id.bill_print).performClick();
        fragment(view, PrintFragmentSalesReturn.class).getView().findViewById(R.id.print_done).performClick();
        // Left at the prefilled number, the print is awaited by polling for the file.
        waitFor(printer()::exists);
        String printed = new String(Files.readAllBytes(printer().toPath()));
        // The printout must carry the Sales Return title besides the bill fields; the regex lets
        // padding spaces come before 11.40 at a line end.
        assertTrue(printed, printed.contains("Sales Return") && printed.contains("Customer : Family Food Centre-C1003")
                && printed.contains("Bill No. : " + billNo) && printed.contains("Vicks VapoRub 50g")
                && printed.matches("(?s).*Total Amount: +11\\.40\n.*"));
    }

    @Test
    @Config(qualifiers = "de")
    public void onACommaDecimalDeviceASentReturnWithALineWithoutItsUnitPrintsAtItsRateWithTheTotal() throws Exception {
        // The rate is written with a dot, while the de qualifier runs the device in a German
        // locale, which writes decimals with a comma.
        saved("C1003", "Family Food Centre", "RET-P2", "", "",
                new String[]{"P1001", "Panadol Extra Tablets 24s", "1", "10.20", "6281086010013"});
        open();
        tick(activity.lv, 0);
        upload();
        String billNo = server.row("SalesReturns", "SH_LPONO", "RET-P2").get("SH_NO");
        ViewSavedSalesReturnActivity view = view(0);
        // printsWithoutUnit gets the SalesReturnLines table, the return's number and the clicks
        // that open the print fragment and confirm it.
        printsWithoutUnit("SalesReturnLines", billNo, () -> {
            view.findViewById(R.id.bill_print).performClick();
            fragment(view, PrintFragmentSalesReturn.class).getView().findViewById(R.id.print_done).performClick();
        });
    }
}
