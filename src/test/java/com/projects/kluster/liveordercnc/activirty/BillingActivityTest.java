package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.AddBillingCartFragment;
import com.projects.kluster.liveordercnc.fragments.AddToCartFragmentBilling;
import com.projects.kluster.liveordercnc.fragments.BillingSignatureFragment;
import com.projects.kluster.liveordercnc.fragments.PrintBillingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.answerPermission;
import static com.projects.kluster.liveordercnc.AppRun.backOutOfScanner;
import static com.projects.kluster.liveordercnc.AppRun.billLine;
import static com.projects.kluster.liveordercnc.AppRun.complete;
import static com.projects.kluster.liveordercnc.AppRun.dialogWith;
import static com.projects.kluster.liveordercnc.AppRun.discountOfAPointAlone;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.listed;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.page;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.printsWithoutUnit;
import static com.projects.kluster.liveordercnc.AppRun.printer;
import static com.projects.kluster.liveordercnc.AppRun.rotated;
import static com.projects.kluster.liveordercnc.AppRun.search;
import static com.projects.kluster.liveordercnc.AppRun.sign;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static com.projects.kluster.liveordercnc.AppRun.whatsApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    /**
     * Broadcast action of the terminal's hardware scanner; scan() puts the scanned code in its
     * "data" extra.
     */
    private static final String SCAN = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set fresh by setUp() before each test; tests read its call counts and recorded rows.
     */
    private StandInServer server;
    /**
     * Assigned only by open(), so helpers that touch the screen fail on null if open() has not
     * run.
     */
    private BillingActivity activity;

    @Before
    public void setUp() {
        server = terminal();
    }

    // The main menu's "Billing" entry opens the screen, which fetches the executive's settings.
    private void open() {
        activity = openFromMenu("Billing", BillingActivity.class);
        // The settings arrive in the background; waiting until MaxDiscount reads "10" makes the
        // 10% discount cap certain before a test types a discount.
        waitFor(() -> "10".equals(prefs().getString("MaxDiscount", "")));
    }

    // A line of the Billing table as the quantity dialogs write it (stat "0" open, "1" of a saved bill).
    private void line(String code, String name, String qty, String rate, String stat) {
        // A saved line gets order id "7" and an open line none; the clearing test relies on the
        // stat "1" line surviving.
        billLine(stat.equals("1") ? "7" : "", stat, code, name, qty, rate);
    }

    private Cursor billing(String where) {
        // Ordered by _id so rows come back in insertion order; a null where returns every line,
        // open and saved.
        return app.getContentResolver().query(LocalDbProvider.BILLING_URI, null, where, null, "_id");
    }

    // The terminal's scanner: a customer code (the default) or a product barcode (menu "Scan Product").
    private void scan(String code) {
        // Sent application-wide, so whichever screen is listening takes the code.
        app.sendBroadcast(new Intent(SCAN).putExtra("data", code));
    }

    private void pick(String code, int billType) {
        // A scanned customer code raises the bill-type dialog, so each scan of a customer is
        // followed by the choice.
        scan(code);
        chooseBillType(billType);
    }

    private void chooseBillType(int radio) {
        // The dialog appears only once the customer is looked up; dialogWith takes the topmost
        // shown dialog holding the radio group.
        waitFor(() -> dialogWith(R.id.rgBillType) != null);
        Dialog dialog = dialogWith(R.id.rgBillType);
        ((RadioGroup) dialog.findViewById(R.id.rgBillType)).check(radio);
        dialog.findViewById(R.id.btnOk).performClick();
        // OK shows the screen's progress dialog while the customer's checks run; waiting for it to
        // close keeps the next step from racing them.
        waitFor(() -> !activity.pDialog.isShowing());
    }

    // The quantity dialog opened by a barcode or a tap on a line: types the quantity and adds.
    private View quantity(String qty) {
        // fragment() waits until the dialog's view exists, so this serves both a scanned barcode
        // and a tapped line.
        View dialog = fragment(activity, AddBillingCartFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.dialoguequantityfield)).setText(qty);
        // Returned without pressing add, so a caller can first check the fields or set the rate.
        return dialog;
    }

    // The screen with an open line of Vicks and a cash customer, and the online search it opened, showing Nivea's add
    // dialog.
    private OnlineProductSearchBilling searchNivea() {
        // Seeded before open() so the screen lists it when it starts.
        line("P1004", "Vicks VapoRub 50g", "1", "11.90", "0");
        open();
        // A cash bill for C1003 keeps clear of the credit checks.
        pick("C1003", R.id.rbCash);
        OnlineProductSearchBilling search = search(activity, OnlineProductSearchBilling.class, "nivea cream");
        // Waits until the add dialog's view is made; callers rotate the search or fill the dialog
        // next.
        fragment(search, AddToCartFragmentBilling.class);
        return search;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theCustomerIsPickedByTypingPartOfTheNameOrByScanningTheCodeThenCashOrCredit() {
        open();
        AutoCompleteTextView customer = activity.findViewById(R.id.id_cus_auto);
        // "meera" must match exactly one customer, since complete() waits for a single suggestion.
        complete(customer, "meera");
        chooseBillType(R.id.rbCash);
        assertEquals("C1002", activity.selectedcustomercode);
        assertEquals("Al Meera Consumer Goods", customer.getText().toString());
        assertFalse(customer.isEnabled());
        // billType is 0 for cash here and 1 for credit below.
        assertEquals(0, activity.billType);
        // the customer's fixed discount fills the field and locks it
        assertEquals("2", text(R.id.id_billing_discount));
        assertFalse(activity.findViewById(R.id.id_billing_discount).isEnabled());

        activity.findViewById(R.id.id_scanner_cus).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // Counted before the camera result, so the one extra outstanding fetch is shown to come
        // from picking C1003.
        int outstandingCalls = server.calls("fvGetOUT");
        // The camera scanner returns its code in the SCAN_RESULT extra.
        shadowOf(activity).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "C1003"));
        chooseBillType(R.id.rbCredit);
        assertEquals("C1003", activity.selectedcustomercode);
        assertEquals("Family Food Centre", customer.getText().toString());
        assertEquals(1, activity.billType);
        assertEquals(outstandingCalls + 1, server.calls("fvGetOUT"));
        // C1003 leaves the discount editable, unlike C1002, whose fixed 2 locked it.
        assertTrue(activity.findViewById(R.id.id_billing_discount).isEnabled());
    }

    @Test
    public void creditBillsOverTheLimitPastTheCreditPeriodOrAtTheBillLimitAreRefused() {
        // 10 × 17.50 = 175.00, the amount the invoice-limit check at the end sees.
        line("P1003", "Nivea Soft Cream 200ml", "10", "17.50", "0");
        open();

        // outstanding 1400.00 over the credit limit of 1000: told at once, and the bill is refused
        pick("C1002", R.id.rbCredit);
        // startsWith lets the alert carry more text after the limit and outstanding shown.
        assertTrue(answer("Alert", DialogInterface.BUTTON_POSITIVE)
                .startsWith("Current outstanding is greater than credit limit for this customer \n Credit Limit : 1000 \n Outstanding : 1400.00"));
        activity.findViewById(R.id.bill_save_btn).performClick();
        // The refusal comes only after signing, so the signature dialog must be completed for the
        // alert to show.
        sign(activity, "");
        assertTrue(answer("Alert", DialogInterface.BUTTON_POSITIVE)
                .startsWith("Unable to process billing. Current outstanding is greater than credit limit"));

        // an open bill older than the 30 days' credit period drops the customer
        pick("C1001", R.id.rbCredit);
        assertTrue(answer("Credit Period Exceeded", DialogInterface.BUTTON_POSITIVE).startsWith("Bill overdue by "));
        // Answering Clear negatively drops the customer, emptying the code.
        answer("Clear", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", activity.selectedcustomercode);

        // one open bill with a limit of one bill
        pick("C1004", R.id.rbCredit);
        assertEquals("Customer bill count limit exceeded.\nTransaction not allowed.",
                answer("Bill Limit Reached", DialogInterface.BUTTON_POSITIVE));
        answer("Clear", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", activity.selectedcustomercode);

        // as cash, the same customer's bill of 175.00 is over the invoice limit of 100
        pick("C1004", R.id.rbCash);
        activity.findViewById(R.id.bill_save_btn).performClick();
        sign(activity, "");
        assertEquals("Unable to process billing. Invoice limit for this customer is 100",
                answer("Alert", DialogInterface.BUTTON_POSITIVE));
        // None of the refused attempts saved a header.
        assertEquals(0, app.getContentResolver().query(LocalDbProvider.SAVED_BILL_HEADER_URI, null, null, null, null).getCount());
    }

    @Test
    public void theCameraOnceAllowedOpensTheScannerOfTheIconTappedAndABackOutOfTheScannerChangesNothing() {
        // Denied after setUp granted it, so the first tap must ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        open();
        activity.findViewById(R.id.id_scanner_cus).performClick();
        // No results stand for a dismissed dialog, which only toasts.
        answerPermission(activity); // dismissed
        assertEquals("camera permission denied", ShadowToast.getTextOfLatestToast());
        // Granting that same request opens the scanner; request 2 is the customer scanner, 1 the
        // product scanner below.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        backOutOfScanner(activity, 2);
        assertEquals("", activity.selectedcustomercode);

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        pick("C1003", R.id.rbCash);
        activity.findViewById(R.id.id_scanner).performClick();
        backOutOfScanner(activity, 1);
        assertEquals("C1003", activity.selectedcustomercode);
        // Backing out of the product scanner keeps the customer and adds no line.
        assertEquals("", listed(activity));
    }

    @Test
    public void linesAreAddedByTheOnlineSearchByTheCameraScannerAndByTheTerminalsScanner() {
        open();
        pick("C1003", R.id.rbCash); // rate type 2: PM_PRT

        OnlineProductSearchBilling search = search(activity, OnlineProductSearchBilling.class, "nivea cream");
        View add = fragment(search, AddToCartFragmentBilling.class).getView();
        ((EditText) add.findViewById(R.id.dialoguequantityfield)).setText("2");
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        search.finish();
        // The search closes as cancelled, yet its line is listed below, so adding does not depend
        // on the search's result.
        shadowOf(activity).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.id_scanner).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A camera-scanned barcode opens the quantity dialog for that product.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6281086010013"));
        quantity("3").findViewById(R.id.cart_addtocart_btn).performClick();

        // Switches the terminal scanner from customer codes to product barcodes; without it this
        // scan would be taken as a customer.
        shadowOf(activity).clickMenuItem(R.id.menu_product);
        scan("4015400525244");
        quantity("1").findViewById(R.id.cart_addtocart_btn).performClick();

        // Waits for the total row and all three lines, since the adds finish in the background.
        waitFor(() -> activity.findViewById(R.id.id_lin_total).getVisibility() == View.VISIBLE && listed(activity).split("\n").length == 3);
        // 2 × 16.75 = 33.50, 3 × 10.20 = 30.60 and 1 × 10.83; the line added from the online
        // search carries its code and barcode in the name.
        assertEquals("1. Nivea Soft Cream 200ml | P1003 | 4005808143037 = 33.50\n"
                + "2. Panadol Extra Tablets 24s = 30.60\n"
                + "3. Vicks VapoRub 50g = 10.83\n", listed(activity));
        // 33.50 + 30.60 + 10.83 = 74.93, with no discount.
        assertEquals("Total : 74.93", text(R.id.id_text_total));
    }

    @Test
    public void aLineIsEditedWithTheCurrentStockAndRemoved() {
        line("P1002", "Dettol Antiseptic Liquid 500ml", "2", "15.25", "0");
        line("P1004", "Vicks VapoRub 50g", "1", "11.90", "0");
        open();
        ListView list = activity.findViewById(R.id.product_list_view);

        // Tapping a line reopens the quantity dialog with its saved quantity and the product's
        // stock.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View edit = fragment(activity, AddBillingCartFragment.class).getView();
        assertEquals("Stock : 96.0", ((TextView) edit.findViewById(R.id.addto_product_stock)).getText().toString());
        assertEquals("2", ((EditText) edit.findViewById(R.id.dialoguequantityfield)).getText().toString());
        quantity("5").findViewById(R.id.cart_addtocart_btn).performClick();
        // 5 × 15.25 = 76.25: the new quantity replaces the old one rather than adding to it.
        assertEquals("1. Dettol Antiseptic Liquid 500ml = 76.25\n2. Vicks VapoRub 50g = 11.90\n", listed(activity));

        // The long click is driven through the listener itself, which asks to remove the line.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(1, null, list), 1, 1);
        answer("Remove", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1. Dettol Antiseptic Liquid 500ml = 76.25\n", listed(activity));
        // Only the Dettol row is left in the table.
        assertEquals(1, billing(null).getCount());
    }

    @Test
    public void theDialogsOpenWhenTheScreenTurnsCloseAndTheScreenKeepsItsLines() {
        // The search is turned with its add dialog open; rotated() waits until the remade dialog
        // closes.
        rotated(searchNivea());

        ListView list = activity.findViewById(R.id.product_list_view);
        // Each of the three dialog fragments is opened in turn before the screen itself turns.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        fragment(activity, AddBillingCartFragment.class);
        activity.findViewById(R.id.bill_showbill).performClick();
        fragment(activity, PrintBillingFragment.class);
        activity.findViewById(R.id.bill_save_btn).performClick();
        fragment(activity, BillingSignatureFragment.class);
        BillingActivity turned = rotated(activity);
        // The open line comes back on the new screen.
        assertEquals("1. Vicks VapoRub 50g = 11.90\n", listed(turned));
    }

    @Test
    public void aLoneDecimalPointIsNoRate() {
        View add = fragment(searchNivea(), AddToCartFragmentBilling.class).getView();
        ((EditText) add.findViewById(R.id.dialoguequantityfield)).setText("2");
        ((EditText) add.findViewById(R.id.dialogueratefield)).setText(".");
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        // A lone "." in the search's add dialog counts as no rate.
        assertEquals("Rate is nil", ShadowToast.getTextOfLatestToast());

        ListView list = activity.findViewById(R.id.product_list_view);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        View edit = quantity("2");
        ((EditText) edit.findViewById(R.id.dialogueratefield)).setText(".");
        edit.findViewById(R.id.cart_addtocart_btn).performClick();
        // The edit dialog refuses the same input with its own message.
        assertEquals("Rate is empty", ShadowToast.getTextOfLatestToast());
        // Neither attempt wrote a line; only the Vicks row remains.
        assertEquals(1, billing(null).getCount());
    }

    @Test
    public void aQuantityOverTheStockIsCutBackAndAHeaderDiscountOverTheMaximumIsRefused() {
        line("P1002", "Dettol Antiseptic Liquid 500ml", "50", "15.25", "0");
        open();
        shadowOf(activity).clickMenuItem(R.id.menu_product);

        // stock 96: 500 is cut back to 50, and 50 more beside the open 50 is refused
        scan("6281031250020");
        // 500 is over the stock of 96, so the field is cut back as the comment above says.
        View add = quantity("500");
        assertEquals("Current stock is 96.0", ShadowToast.getTextOfLatestToast());
        assertEquals("50", ((EditText) add.findViewById(R.id.dialoguequantityfield)).getText().toString());
        add.findViewById(R.id.cart_addtocart_btn).performClick();
        assertEquals("Product already exist. Total quantity is greater than current stock ", ShadowToast.getTextOfLatestToast());
        // The refused add leaves the single open row of 50 unchanged.
        assertEquals(1, billing(null).getCount());

        // the executive's maximum discount is 10%: typing 15 keeps 1
        ((EditText) activity.findViewById(R.id.id_billing_discount)).setText("15");
        assertEquals("Allowed maximum discount percentage is 10", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(R.id.id_billing_discount));
        // 50 × 15.25 = 762.50, less 1% (7.625) = 754.875, shown as 754.88.
        assertEquals("Total : 754.88", text(R.id.id_text_total));
    }

    @Test
    public void aPointAloneInTheDiscountReadsAsZeroPoint() {
        line("P1002", "Dettol Antiseptic Liquid 500ml", "2", "15.25", "0");
        open();
        // The listed 2 × 15.25 = 30.50 is what the helper's 30.35 total expects.
        discountOfAPointAlone(activity);
    }

    @Test
    public void theBillIsSavedLocallyWithItsRemarkAndLines() {
        line("P1003", "Nivea Soft Cream 200ml", "2", "16.75", "0");
        open();
        activity.findViewById(R.id.bill_save_btn).performClick();
        // Without a customer, Save only toasts.
        assertEquals("Select billing customer", ShadowToast.getTextOfLatestToast());

        pick("C1003", R.id.rbCredit);
        ((EditText) activity.findViewById(R.id.id_billing_ordno)).setText("PO-77");
        activity.findViewById(R.id.bill_save_btn).performClick();
        sign(activity, "Deliver at the back door");
        answer("Save", DialogInterface.BUTTON_POSITIVE);

        Cursor header = app.getContentResolver().query(LocalDbProvider.SAVED_BILL_HEADER_URI, null, null, null, null);
        assertEquals(1, header.getCount());
        header.moveToFirst();
        assertEquals("C1003", header.getString(header.getColumnIndexOrThrow("user_id")));
        assertEquals("Family Food Centre", header.getString(header.getColumnIndexOrThrow("exe_id")));
        assertEquals("PO-77", header.getString(header.getColumnIndexOrThrow("sync_status")));
        // "0": saved on the terminal, not yet uploaded.
        assertEquals("0", header.getString(header.getColumnIndexOrThrow("order_sync")));
        // 2 × 16.75 = 33.5, written without a trailing zero.
        assertEquals("33.5", header.getString(header.getColumnIndexOrThrow("order_amount")));
        assertEquals("Deliver at the back door", header.getString(header.getColumnIndexOrThrow("order_remark")));
        // A credit bill stores order_cash "1", where the cash bills AppRun.saved() writes carry
        // "0".
        assertEquals("1", header.getString(header.getColumnIndexOrThrow("order_cash")));
        // the signature drawn, as the Base64 PNG that the saved bills' share reads
        byte[] signature = Base64.decode(header.getString(header.getColumnIndexOrThrow("order_sign")), Base64.DEFAULT);
        // Bytes 1 to 3 of a PNG spell "PNG", so this checks the decoded signature is a PNG.
        assertEquals("PNG", new String(signature, 1, 3));
        Cursor lines = billing(null);
        lines.moveToFirst();
        assertEquals("1", lines.getString(lines.getColumnIndexOrThrow("prod_stat")));
        // The line is tied to the header by its first column, the id, and moved from open to
        // saved.
        assertEquals(header.getString(0), lines.getString(lines.getColumnIndexOrThrow("prod_orderid")));
        assertEquals("", listed(activity));
        // The screen is emptied for the next bill.
        assertEquals("", text(R.id.id_cus_auto));
    }

    // Uploads the open bill of this customer as cash; answers the bill number.
    private String upload(String customer) {
        pick(customer, R.id.rbCash);
        activity.findViewById(R.id.bill_upload_btn).performClick();
        sign(activity, "");
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        // The number comes from the server, so the helper waits until LastBillNo is written.
        waitFor(() -> !prefs().getString("LastBillNo", "").isEmpty());
        return prefs().getString("LastBillNo", "");
    }

    @Test
    public void theUploadedBillIsSavedAsSentPrintedSharedAsPdfAndSentByWhatsApp() throws Exception {
        line("P1003", "Nivea Soft Cream 200ml", "2", "16.75", "0");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "1", "14.60", "0");
        open();
        String billNo = upload("C1003");

        // Waiting for the message to the customer's mobile lets the header, PDF, print and share
        // be checked after the upload's follow-up work.
        waitFor(() -> whatsApp("+97455034567", billNo) != null);
        Cursor header = app.getContentResolver().query(LocalDbProvider.SAVED_BILL_HEADER_URI, null, null, null, null);
        header.moveToFirst();
        assertEquals("1", header.getString(header.getColumnIndexOrThrow("order_sync")));
        assertEquals(billNo, header.getString(header.getColumnIndexOrThrow("order_billno")));
        // No open lines remain once the bill is uploaded.
        assertEquals(0, billing("prod_stat='0'").getCount());

        // The PDF is named by the bill number under LiveOrderKluster on external storage.
        File pdf = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster/" + billNo + ".pdf");
        String page = page(pdf, 1);
        // 2 × 16.75 + 14.60 = 48.10, and the items count 3 adds up the quantities.
        for (String expected : new String[]{"CNC Trading - Al Sadd", "Building 12, Street 340", "SALES INVOICE", "Cash",
                "C1003", "Family Food Centre", billNo, "Anil Kumar", "Nivea Soft Cream 200ml", "Dettol Antiseptic Liquid 500ml",
                "48.10", "Items Count : 3    Net Amt : 48.10",
                // the footer's second term goes on to a line of its own (each line drawn starts with a space here)
                "acceptance to above transactions\n even if offcial purchase order"}) {
            assertTrue(expected + " in " + page, page.contains(expected));
        }
        String printed = new String(Files.readAllBytes(printer().toPath()));
        assertTrue(printed, printed.contains("Sales Invoice") && printed.contains("Bill No. : " + billNo)
                && printed.matches("(?s).*Total Amount: +48\\.10\n.*"));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("application/pdf", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        Map<String, String> upload = server.row("Uploads", "name", billNo + ".pdf");
        assertEquals("CNCLIVEORDER", upload.get("folder"));
        assertTrue(new File(upload.get("path")).length() > 0);
        assertTrue(whatsApp("+97455034567", billNo).get("message").contains("Bill amount : *48.10*"));
    }

    @Test
    public void aBillIsFetchedByNumberToPrintOnlyOrSentToATypedMobile() throws Exception {
        line("P1004", "Vicks VapoRub 50g", "1", "11.90", "0");
        open();
        String billNo = upload("C1003");
        waitFor(() -> whatsApp("+97455034567", billNo) != null);
        printer().delete();
        // Cleared so the reprint, and whether it starts anything, come from the fetch alone.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.bill_showbill).performClick();
        View get = fragment(activity, PrintBillingFragment.class).getView();
        // The fetch dialog opens filled with the last bill number.
        assertEquals(billNo, ((EditText) get.findViewById(R.id.id_print_billno)).getText().toString());
        get.findViewById(R.id.print_done).performClick();
        waitFor(() -> printer().exists());
        assertTrue(new String(Files.readAllBytes(printer().toPath())).contains("Bill No. : " + billNo));
        // Printing from the fetch starts no share chooser.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.bill_showbill).performClick();
        View send = fragment(activity, PrintBillingFragment.class).getView();
        send.findViewById(R.id.send_done).performClick();
        // Sending needs a typed mobile first.
        assertEquals("Mobile number required", ShadowToast.getTextOfLatestToast());
        ((EditText) send.findViewById(R.id.id_share_cusno)).setText("55099999");
        send.findViewById(R.id.send_done).performClick();
        // The typed 55099999 is sent to as +97455099999.
        waitFor(() -> whatsApp("+97455099999", billNo) != null);
        assertTrue(whatsApp("+97455099999", billNo).get("message").contains("Bill No. " + billNo));
    }

    @Test
    @Config(qualifiers = "de")
    public void onACommaDecimalDeviceABillIsWrittenAndALineWithoutItsUnitPrintsAtItsRateWithTheTotal() throws Exception {
        line("P1001", "Panadol Extra Tablets 24s", "1", "10.20", "0"); // a box of twelve
        open();
        String billNo = upload("C1003");
        waitFor(() -> whatsApp("+97455034567", billNo) != null); // its PDF written and sent
        printsWithoutUnit("BillLines", billNo, () -> {
            activity.findViewById(R.id.bill_showbill).performClick();
            fragment(activity, PrintBillingFragment.class).getView().findViewById(R.id.print_done).performClick();
        });
    }

    @Test
    public void clearingTheBillRemovesOnlyItsOpenLines() {
        line("P1003", "Nivea Soft Cream 200ml", "2", "16.75", "1");
        line("P1004", "Vicks VapoRub 50g", "1", "11.90", "0");
        open();
        // Clear asks first; the positive answer removes the open lines.
        activity.findViewById(R.id.bill_clear).performClick();
        answer("Clear", DialogInterface.BUTTON_POSITIVE);

        assertEquals("", listed(activity));
        Cursor left = billing(null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        // Only the saved line, stat "1" of order "7", survives.
        assertEquals("P1003", left.getString(left.getColumnIndexOrThrow("prod_id")));
    }
}
