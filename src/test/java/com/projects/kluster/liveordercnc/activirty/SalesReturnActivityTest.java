/*
 * Drives the sales return screen in a run that setUp() starts with terminal(), whose server the
 * tests query for uploaded rows and call counts. Open lines are seeded in the SalesReturnDb table
 * before the screen opens, customers are set through the scanner broadcast or the customer field,
 * and results are read back from the screen, from RETURN_SALES_URI and RETURN_SAVEDSALES_URI, from
 * the server, the printer file, the PDF and the WhatsApp message. open() must run before the
 * helpers that use activity; it waits until the settings fetch has stored MaxDiscount and the
 * progress dialog is gone.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.AddSalesReturnCartFragment;
import com.projects.kluster.liveordercnc.fragments.AddToCartSalesReturn;
import com.projects.kluster.liveordercnc.fragments.PrintSalesReturnForShare;
import com.projects.kluster.liveordercnc.fragments.SalesReurnSignatureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.answerPermission;
import static com.projects.kluster.liveordercnc.AppRun.backOutOfScanner;
import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.column;
import static com.projects.kluster.liveordercnc.AppRun.complete;
import static com.projects.kluster.liveordercnc.AppRun.discountOfAPointAlone;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.listed;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.page;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.printsWithoutUnit;
import static com.projects.kluster.liveordercnc.AppRun.printer;
import static com.projects.kluster.liveordercnc.AppRun.returnLine;
import static com.projects.kluster.liveordercnc.AppRun.rotated;
import static com.projects.kluster.liveordercnc.AppRun.search;
import static com.projects.kluster.liveordercnc.AppRun.sign;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static com.projects.kluster.liveordercnc.AppRun.whatsApp;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SalesReturnActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server the run answers from; its rows and call counts are what the upload and search
     * tests assert on.
     */
    private StandInServer server;
    /**
     * The screen under test, set by open(); helpers read its fields, such as selectedcustomercode
     * and pDialog, directly.
     */
    private SalesReturnActivity activity;

    @Before
    public void setUp() {
        server = terminal();
    }

    // The main menu's "Sales return" entry opens the screen, which fetches the executive's settings.
    private void open() {
        activity = openFromMenu("Sales return", SalesReturnActivity.class);
        // Waiting for MaxDiscount "10" and a closed dialog keeps later steps from racing the
        // settings fetch; the discount test relies on that 10.
        waitFor(() -> "10".equals(prefs().getString("MaxDiscount", "")) && !activity.pDialog.isShowing());
    }

    // A line of the SalesReturnDb table as the quantity dialogs write it (stat "0" open, "1" of a saved return).
    private void line(String code, String name, String barcode, String qty, String rate, String stat) {
        // Lines of a saved return get the order id "7", open lines an empty one.
        returnLine(stat.equals("1") ? "7" : "", stat, code, name, barcode, qty, rate);
    }

    private Cursor lines(String where) {
        // Sorted by _id so rows come back in the order they were written.
        return app.getContentResolver().query(LocalDbProvider.RETURN_SALES_URI, null, where, null, "_id");
    }

    private Cursor header() {
        Cursor header = app.getContentResolver().query(LocalDbProvider.RETURN_SAVEDSALES_URI, null, null, null, null);
        // Fails unless there is exactly one saved return, then positions on it.
        assertEquals(1, header.getCount());
        header.moveToFirst();
        return header;
    }

    // The terminal's scanner, in its default customer mode.
    private void scanCustomer(String code) {
        // Sends the scanner action with the code in its "data" extra, then waits until the screen
        // has taken the code as its customer and closed its progress dialog.
        app.sendBroadcast(new Intent("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED").putExtra("data", code));
        waitFor(() -> code.equals(activity.selectedcustomercode) && !activity.pDialog.isShowing());
    }

    // The screen with an open line of Vicks and a customer, and the product search it opened, showing Nivea's add
    // dialog.
    private SalesReturnProductActivity searchNivea() {
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        open();
        scanCustomer("C1003");
        // Waits for Nivea's add dialog to show in the search screen before handing that screen
        // back.
        SalesReturnProductActivity search = search(activity, SalesReturnProductActivity.class, "nivea cream");
        fragment(search, AddToCartSalesReturn.class);
        return search;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(View dialog, int field, String text) {
        ((EditText) dialog.findViewById(field)).setText(text);
    }

    @Test
    public void theCustomerIsPickedByTypingPartOfTheNameOrByScanningTheCode() {
        open();
        // Typing part of the name and taking the completion selects C1002 with rate type "1" and
        // locks the field.
        AutoCompleteTextView customer = activity.findViewById(R.id.id_cus_auto);
        complete(customer, "meera");
        assertEquals("C1002", activity.selectedcustomercode);
        assertEquals("1", SalesReturnActivity.selectedcustomerrtype);
        assertEquals("Al Meera Consumer Goods", customer.getText().toString());
        assertFalse(customer.isEnabled());

        activity.findViewById(R.id.id_scanner_cus).performClick();
        // The scanner icon starts SimpleScannerActivity for a result; feeding back SCAN_RESULT
        // C1003 switches the customer to Family Food Centre with rate type "2".
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C1003"));
        waitFor(() -> "C1003".equals(activity.selectedcustomercode));
        assertEquals("Family Food Centre", customer.getText().toString());
        assertEquals("2", SalesReturnActivity.selectedcustomerrtype);
    }

    @Test
    public void theCameraOnceAllowedOpensTheScannerOfTheIconTappedAndABackOutOfTheScannerChangesNothing() {
        // With the camera denied, the scanner icon first asks for the permission; granting it
        // opens the scanner, and backing out leaves no customer chosen.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        activity.findViewById(R.id.id_scanner_cus).performClick();
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        backOutOfScanner(activity, 2);
        assertEquals("", activity.selectedcustomercode);

        // Once granted, backing out of the product scanner keeps the customer and adds no line.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanCustomer("C1003");
        activity.findViewById(R.id.id_scanner).performClick();
        backOutOfScanner(activity, 1);
        assertEquals("C1003", activity.selectedcustomercode);
        assertEquals("", listed(activity));
    }

    @Test
    public void linesAreAddedByProductSearchAndByBarcodeWithLooseQuantityAndAnMmyyExpiry() {
        open();
        activity.findViewById(R.id.id_add_products).performClick();
        // Products cannot be added before a customer is chosen.
        assertEquals("Select billing customer first", ShadowToast.getTextOfLatestToast());
        scanCustomer("C1003"); // rate type 2: PM_PRT

        SalesReturnProductActivity search = search(activity, SalesReturnProductActivity.class, "nivea cream");
        View add = fragment(search, AddToCartSalesReturn.class).getView();
        // C1003 has rate type 2, under which Nivea is offered at 16.75.
        assertEquals("16.75", ((EditText) add.findViewById(R.id.dialogueratefield)).getText().toString());
        type(add, R.id.dialoguequantityfield, "2");
        type(add, R.id.dialogueexpiry, "7/27");
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        // "7/27" is refused as an expiry; the four-digit MMYY "0727" is accepted and the line is
        // added as 2 × 16.75 = 33.50.
        assertEquals("Invalied Expiry format", ShadowToast.getTextOfLatestToast());
        type(add, R.id.dialogueexpiry, "0727");
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        search.finish();
        // The search screen is finished and its cancelled result delivered, returning to the sales
        // return screen.
        shadowOf(activity).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);

        // Panadol's expiry is mandatory; six loose tablets of a box of twelve
        activity.findViewById(R.id.id_scanner).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6281086010013"));
        View scanned = fragment(activity, AddSalesReturnCartFragment.class).getView();
        type(scanned, R.id.dialogueloose, "6");
        scanned.findViewById(R.id.cart_addtocart_btn).performClick();
        // With no expiry the add is refused; "1326" is refused too, its month being 13, and "0826"
        // is accepted.
        assertEquals("Invalied Expiry format", ShadowToast.getTextOfLatestToast());
        type(scanned, R.id.dialogueexpiry, "1326");
        scanned.findViewById(R.id.cart_addtocart_btn).performClick();
        assertEquals("Invalied Expiry format", ShadowToast.getTextOfLatestToast());
        type(scanned, R.id.dialogueexpiry, "0826");
        scanned.findViewById(R.id.cart_addtocart_btn).performClick();

        // Panadol's six loose tablets are priced as half of a twelve-tablet box, 5.10, and 33.50 +
        // 5.10 = 38.60.
        assertEquals("1. Nivea Soft Cream 200ml = 33.50\n2. Panadol Extra Tablets 24s = 5.10\n", listed(activity));
        assertEquals("Total : 38.60", text(R.id.id_text_total));
        Cursor panadol = lines("prod_id='P1001'");
        panadol.moveToFirst();
        // The loose count is stored in prod_lqty with prod_quantity 0, and the line takes the
        // store B01.
        assertEquals("0826", column(panadol, "prod_expiry"));
        assertEquals("6", column(panadol, "prod_lqty"));
        assertEquals("0", column(panadol, "prod_quantity"));
        assertEquals("B01", column(panadol, "prod_store"));

        activity.findViewById(R.id.id_scanner).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1234"));
        // An unknown barcode gives the toast "No Data Found " with its trailing space.
        waitFor(() -> "No Data Found ".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSearchThatFailsLeavesNoEarlierProductToTap() throws Exception {
        open();
        scanCustomer("C1003");
        activity.findViewById(R.id.id_add_products).performClick();
        SalesReturnProductActivity search = Robolectric.buildActivity(SalesReturnProductActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        SearchView field = search.findViewById(R.id.search1);
        // Counts the search method's calls before typing; the loop below then polls for up to 15
        // seconds until the count rises, which shows the first query has reached the server.
        int calls = server.calls("Get_PromasAutocompleteByLoc");
        field.setQuery("nivea cream", false);
        // once that search has reached the server the connection drops, and the text is typed again
        for (long end = System.currentTimeMillis() + 15000; server.calls("Get_PromasAutocompleteByLoc") == calls
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        ReflectionHelpers.setStaticField(SalesReturnProductActivity.class, "URL", "http://127.0.0.1:1/MORDER/webservice.asmx");
        field.setQuery("nivea crea", false);
        field.setQuery("nivea cream", false);
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike the order search in RecentOrderActivityTest, this list is expected empty after
        // the failure, leaving no earlier Nivea row to tap.
        assertEquals(0, ((ListView) search.findViewById(R.id.product_list_view)).getCount());
    }

    @Test
    public void anEditedLineKeepsItsNameALineIsRemovedAndADiscountOverTheMaximumIsRefused() {
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "6281031250020", "2", "15.25", "0");
        open();
        ListView list = activity.findViewById(R.id.product_list_view);

        // Editing the first line twice, to 3 and then 4, leaves 4 × 11.90 = 47.60; Dettol stays 2
        // × 15.25 = 30.50.
        for (String qty : new String[]{"3", "4"}) {
            click(list, 0);
            View edit = fragment(activity, AddSalesReturnCartFragment.class).getView();
            type(edit, R.id.dialoguequantityfield, qty);
            edit.findViewById(R.id.cart_addtocart_btn).performClick();
        }
        assertEquals("1. Vicks VapoRub 50g = 47.60\n2. Dettol Antiseptic Liquid 500ml = 30.50\n", listed(activity));
        Cursor vicks = lines("prod_id='P1004'");
        vicks.moveToFirst();
        // prod_name still holds the pipe-joined name, code, barcode and trailing 0 after the
        // edits.
        assertEquals("Vicks VapoRub 50g | P1004 | 4015400525244 | 0", column(vicks, "prod_name"));

        // The long-click listener is invoked directly on row 1, Dettol, and the Remove dialog
        // confirmed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        answer("Remove", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1. Vicks VapoRub 50g = 47.60\n", listed(activity));
        assertEquals(1, lines(null).getCount());

        // the executive's maximum discount is 10%: typing 15 keeps 1
        ((EditText) activity.findViewById(R.id.id_billing_discount)).setText("15");
        assertEquals("Allowed maximum discount percentage is 10", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.id_billing_discount));
        // With 1% left, the total is 47.60 × 0.99 = 47.124, shown as 47.12.
        assertEquals("Total : 47.12", text(R.id.id_text_total));
    }

    @Test
    public void aPointAloneInTheDiscountReadsAsZeroPoint() {
        line("P1002", "Dettol Antiseptic Liquid 500ml", "6281031250020", "2", "15.25", "0");
        open();
        // discountOfAPointAlone from AppRun performs the checks on the open screen holding one
        // Dettol line.
        discountOfAPointAlone(activity);
    }

    @Test
    @Config(qualifiers = "de")
    public void onADeviceWritingDecimalCommasALineIsSavedAtItsShownRate() {
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        open();
        click(activity.findViewById(R.id.product_list_view), 0);
        View edit = fragment(activity, AddSalesReturnCartFragment.class).getView();
        type(edit, R.id.dialoguequantityfield, "3");
        edit.findViewById(R.id.cart_addtocart_btn).performClick();
        Cursor vicks = lines("prod_id='P1004'");
        vicks.moveToFirst();
        assertEquals("3", column(vicks, "prod_quantity"));
        assertEquals("11.90", column(vicks, "prod_rate"));
    }

    @Test
    public void aLoneDecimalPointIsNoRate() {
        // The add dialog refuses "." as the rate with "Rate is nil".
        View add = fragment(searchNivea(), AddToCartSalesReturn.class).getView();
        type(add, R.id.dialoguequantityfield, "2");
        type(add, R.id.dialogueratefield, ".");
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        assertEquals("Rate is nil", ShadowToast.getTextOfLatestToast());

        click(activity.findViewById(R.id.product_list_view), 0);
        View edit = fragment(activity, AddSalesReturnCartFragment.class).getView();
        // The edit dialog of the Vicks line refuses the same "." with "Rate is empty".
        type(edit, R.id.dialogueratefield, ".");
        edit.findViewById(R.id.cart_addtocart_btn).performClick();
        assertEquals("Rate is empty", ShadowToast.getTextOfLatestToast());
        Cursor vicks = lines(null);
        // Neither dialog wrote anything: only Vicks remains, still at 11.90.
        assertEquals(1, vicks.getCount());
        vicks.moveToFirst();
        assertEquals("11.90", column(vicks, "prod_rate"));
    }

    @Test
    public void theDialogsOpenWhenTheScreenTurnsCloseAndTheScreenKeepsItsLines() {
        // Turns the search screen while Nivea's add dialog is open.
        rotated(searchNivea());

        // Opens in turn the line's edit dialog, the bill fetch dialog and the signature dialog,
        // each of which must appear; the main screen is then turned and the new instance still
        // lists the Vicks line.
        click(activity.findViewById(R.id.product_list_view), 0);
        fragment(activity, AddSalesReturnCartFragment.class);
        activity.findViewById(R.id.bill_showbill).performClick();
        fragment(activity, PrintSalesReturnForShare.class);
        activity.findViewById(R.id.bill_save_btn).performClick();
        fragment(activity, SalesReurnSignatureFragment.class);
        SalesReturnActivity turned = rotated(activity);
        assertEquals("1. Vicks VapoRub 50g = 11.90\n", listed(turned));
    }

    @Test
    public void theReturnIsSavedLocallyWithItsSignatureRemarkAndCashOrCredit() {
        line("P1003", "Nivea Soft Cream 200ml", "4005808143037", "2", "16.75", "0");
        open();
        activity.findViewById(R.id.bill_save_btn).performClick();
        // Saving with no customer only toasts.
        assertEquals("Choose Any Customer", ShadowToast.getTextOfLatestToast());

        scanCustomer("C1003");
        ((EditText) activity.findViewById(R.id.id_billing_ordno)).setText("RET-5");
        activity.findViewById(R.id.bill_save_btn).performClick();
        View signature = fragment(activity, SalesReurnSignatureFragment.class).getView();
        ((RadioGroup) signature.findViewById(R.id.id_radio_grp)).check(R.id.id_radio_credit);
        // Credit, chosen above, is expected to store order_cash "1"; the uploads, which keep the
        // default, store "0".
        sign(activity, "Damaged in transit");
        answer("Save", DialogInterface.BUTTON_POSITIVE);

        Cursor header = header();
        // The header stores the customer code in user_id, the customer name in exe_id and the
        // typed order number in sync_status; order_sync "0" marks it as not uploaded, and its
        // amount is 2 × 16.75 = 33.5.
        assertEquals("C1003", column(header, "user_id"));
        assertEquals("Family Food Centre", column(header, "exe_id"));
        assertEquals("RET-5", column(header, "sync_status"));
        assertEquals("0", column(header, "order_sync"));
        assertEquals("33.5", column(header, "order_amount"));
        assertEquals("Damaged in transit", column(header, "order_remark"));
        assertEquals("1", column(header, "order_cash"));
        byte[] png = Base64.decode(column(header, "order_sign"), Base64.DEFAULT);
        // The signature is stored as Base64 text whose decoded bytes begin with the PNG signature
        // 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(png, 4));
        Cursor saved = lines(null);
        saved.moveToFirst();
        // The line is switched to prod_stat "1" and tied to the header by its _id, and the screen
        // is emptied.
        assertEquals("1", column(saved, "prod_stat"));
        assertEquals(column(header, "_id"), column(saved, "prod_orderid"));
        assertEquals("", listed(activity));
        assertEquals("", text(R.id.id_cus_auto));
    }

    // Uploads the open return of this customer as cash; answers the return's number.
    private String upload(String customer) {
        scanCustomer(customer);
        activity.findViewById(R.id.bill_upload_btn).performClick();
        sign(activity, "");
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        // The bill number lands in LastBillNo_SALESRETURN once the upload finishes, so the test
        // polls that pref.
        waitFor(() -> !prefs().getString("LastBillNo_SALESRETURN", "").isEmpty());
        return prefs().getString("LastBillNo_SALESRETURN", "");
    }

    @Test
    public void theUploadedReturnIsSavedAsSentWrittenAsPdfPrintedAndSentByWhatsApp() throws Exception {
        line("P1003", "Nivea Soft Cream 200ml", "4005808143037", "2", "16.75", "0");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "6281031250020", "1", "14.60", "0");
        open();
        String billNo = upload("C1003");

        // Waits until the WhatsApp message for this bill exists before checking the rest.
        waitFor(() -> whatsApp("+97455034567", billNo) != null);
        Map<String, String> kept = server.row("SalesReturns", "SH_NO", billNo);
        assertEquals("C1003", kept.get("CU_CODE"));
        assertEquals("2", kept.get("SH_TYP"));
        // Both open lines reach the server; their total, 2 × 16.75 + 14.60 = 48.10, is then
        // expected on the PDF, the print and the message.
        assertEquals(2, server.rows("SalesReturnLines", "SH_NO", billNo).size());
        Cursor header = header();
        // Locally the header is marked uploaded with the bill number and cash, and no open line is
        // left.
        assertEquals("1", column(header, "order_sync"));
        assertEquals(billNo, column(header, "order_billno"));
        assertEquals("0", column(header, "order_cash"));
        assertEquals(0, lines("prod_stat='0'").getCount());

        // The PDF is written under LiveOrderKluster, named by the bill number.
        File pdf = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster/" + billNo + ".pdf");
        String page = page(pdf, 1);
        for (String expected : new String[]{"CNC Trading - Al Sadd", "SALES RETURN", "Cash", "C1003", "Family Food Centre",
                billNo, "Anil Kumar", "Nivea Soft Cream 200ml", "Dettol Antiseptic Liquid 500ml", "48.10"}) {
            assertTrue(expected + " in " + page, page.contains(expected));
        }
        String printed = new String(Files.readAllBytes(printer().toPath()));
        // The regex allows any run of spaces between "Total Amount:" and 48.10 and needs a newline
        // after it.
        assertTrue(printed, printed.contains("Sales Return") && printed.contains("Bill No. : " + billNo)
                && printed.matches("(?s).*Total Amount: +48\\.10\n.*"));
        // The server records the PDF's upload in the folder CNCLIVEORDER with a non-empty stored
        // file.
        Map<String, String> upload = server.row("Uploads", "name", billNo + ".pdf");
        assertEquals("CNCLIVEORDER", upload.get("folder"));
        assertTrue(new File(upload.get("path")).length() > 0);
        assertTrue(whatsApp("+97455034567", billNo).get("message").contains("Bill amount : *48.10*"));
    }

    @Test
    public void aReturnTheServerRefusesStaysOpenWithItsMessage() {
        // a return moved back from the saved list, of a customer the server does not know
        prefs().edit().putString("MOVED_CUSCODE_SALESRETURN", "C9999").putString("MOVED_CUSNAME_SALESRETURN", "Gone Stores")
                .putString("MOVED_ORDERNO_SALESRETURN", "RET-9").commit();
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        open();
        // The moved prefs fill the customer name, lock the field and fill the order number.
        assertEquals("Gone Stores", text(R.id.id_cus_auto));
        assertFalse(activity.findViewById(R.id.id_cus_auto).isEnabled());
        assertEquals("RET-9", text(R.id.id_billing_ordno));

        activity.findViewById(R.id.bill_upload_btn).performClick();
        sign(activity, "");
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        // The server's refusal reaches the user as a toast with its text.
        waitFor(() -> "Customer C9999 is not in the customer master".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> !activity.pDialog.isShowing());
        // Nothing is saved, the line stays open and no bill number is stored.
        assertEquals(0, app.getContentResolver().query(LocalDbProvider.RETURN_SAVEDSALES_URI, null, null, null, null).getCount());
        assertEquals("1. Vicks VapoRub 50g = 11.90\n", listed(activity));
        assertEquals("", prefs().getString("LastBillNo_SALESRETURN", ""));
    }

    @Test
    public void aReturnIsFetchedByNumberToPrintOrSharedToATypedMobile() throws Exception {
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        open();
        String billNo = upload("C1003");
        waitFor(() -> whatsApp("+97455034567", billNo) != null);
        // Deleted so that its reappearance shows the reprint wrote it.
        printer().delete();

        activity.findViewById(R.id.bill_showbill).performClick();
        View get = fragment(activity, PrintSalesReturnForShare.class).getView();
        // The fetch dialog is prefilled with the last bill number.
        assertEquals(billNo, ((EditText) get.findViewById(R.id.id_print_billno)).getText().toString());
        get.findViewById(R.id.print_done).performClick();
        waitFor(() -> printer().exists());
        assertTrue(new String(Files.readAllBytes(printer().toPath())).contains("Bill No. : " + billNo));

        printer().delete();
        activity.findViewById(R.id.bill_showbill).performClick();
        View share = fragment(activity, PrintSalesReturnForShare.class).getView();
        share.findViewById(R.id.share_done).performClick();
        // Sharing without a mobile number only toasts.
        assertEquals("Mobile number required", ShadowToast.getTextOfLatestToast());
        type(share, R.id.id_share_cusno, "55099999");
        share.findViewById(R.id.share_done).performClick();
        // The typed 55099999 is sent to +97455099999, with the +974 prefix added.
        waitFor(() -> whatsApp("+97455099999", billNo) != null);
        assertTrue(whatsApp("+97455099999", billNo).get("message").contains("Bill No. " + billNo));
        // Sharing does not print.
        assertFalse(printer().exists());
    }

    @Test
    @Config(qualifiers = "de")
    public void onACommaDecimalDeviceAReturnIsWrittenAndALineWithoutItsUnitPrintsAtItsRateWithTheTotal() throws Exception {
        line("P1001", "Panadol Extra Tablets 24s", "6281086010013", "1", "10.20", "0"); // a box of twelve
        open();
        String billNo = upload("C1003");
        waitFor(() -> whatsApp("+97455034567", billNo) != null); // its PDF written and sent
        // printsWithoutUnit from AppRun gets the bill's SalesReturnLines and a step that reprints
        // it through the fetch dialog.
        printsWithoutUnit("SalesReturnLines", billNo, () -> {
            activity.findViewById(R.id.bill_showbill).performClick();
            fragment(activity, PrintSalesReturnForShare.class).getView().findViewById(R.id.print_done).performClick();
        });
    }

    @Test
    public void clearingTheReturnRemovesOnlyItsOpenLines() {
        // One line of a saved return and one open line.
        line("P1003", "Nivea Soft Cream 200ml", "4005808143037", "2", "16.75", "1");
        line("P1004", "Vicks VapoRub 50g", "4015400525244", "1", "11.90", "0");
        open();
        activity.findViewById(R.id.bill_clear).performClick();
        answer("Clear", DialogInterface.BUTTON_POSITIVE);

        // Clearing empties the screen but leaves the saved line P1003 in the table.
        assertEquals("", listed(activity));
        Cursor left = lines(null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("P1003", column(left, "prod_id"));
    }
}
