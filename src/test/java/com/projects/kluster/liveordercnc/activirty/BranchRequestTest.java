/*
 * Robolectric tests that drive the branch-request flow end to end: choosing a branch from the main
 * menu, adding lines by product search and by scan result through the quantity dialog, and then
 * saving, uploading, sharing, deleting and reopening requests. Local state lives in two
 * content-provider tables, request headers and cart lines, and a line belongs to a header when its
 * prod_orderid equals that header's _id. The helpers `line` and `saved` seed those tables
 * directly. Remote effects are checked in the tables of `server` (Products, BranchRequests,
 * BranchRequestLines, Uploads). Any work on BranchRequestActivity goes through `open`, which
 * answers the menu dialog and then builds the activity from the intent that the menu started.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.AddToCartBranchRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.alert;
import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.column;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.menu;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.page;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.rotated;
import static com.projects.kluster.liveordercnc.AppRun.rows;
import static com.projects.kluster.liveordercnc.AppRun.search;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.tick;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static com.projects.kluster.liveordercnc.AppRun.whatsApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on the JVM under Robolectric, so toasts, dialogs and started intents are read through
 * shadowOf rather than on a device.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchRequestTest {

    /**
     * Display name the server gives branch B01; the list rows, headers and PDFs are compared
     * against it.
     */
    private static final String AL_SADD = "CNC Trading - Al Sadd";
    /**
     * Display name for B02; `open("B02")` checks that the request screen's title shows it.
     */
    private static final String INDUSTRIAL = "CNC Trading - Industrial Area";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created in setUp; tests read its tables to see what an upload sent, and one test adds a
     * Products row to it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = terminal();
        // The "name" preference set here is later expected in the request PDFs, and the FM_NAME
        // value in the shared PDF.
        prefs().edit().putString("name", "Anil Kumar").putString("FM_NAME", "CNC Trading").commit();
    }

    // The main menu's "Branch request" entry with this branch code typed; answers the main menu.
    private Activity chooseBranch(String code) {
        // The menu activity is returned rather than the request screen, because the screen starts
        // only after the branch code is looked up, and `open` waits for that.
        Activity home = menu("Branch request");
        AlertDialog ask = alert("Request to branch");
        ((EditText) shadowOf(ask).getView()).setText(code);
        // Submitting an unknown code such as B77 starts nothing and only shows a toast, as the
        // first test checks.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return home;
    }

    private BranchRequestActivity open(String code) {
        Activity home = chooseBranch(code);
        // Without this wait, getNextStartedActivity could run before the lookup finishes and
        // return null.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        // setup() takes the activity through create, start and resume, so its list is filled
        // before the caller reads it.
        return Robolectric.buildActivity(BranchRequestActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    // A line of CartBranchRequestTB as the quantity dialog writes it; a saved request's line has its header's id.
    private void line(String code, String name, String qty, String barcode, String orderId) {
        ContentValues cv = new ContentValues();
        cv.put("prod_code", code);
        cv.put("prod_name", name);
        cv.put("prod_quantity", qty);
        cv.put("prod_barcode", barcode);
        // An empty orderId gives an open line (stat "0") that the request screen lists; any other
        // value gives stat "1", a line held by that saved header.
        cv.put("prod_stat", orderId.isEmpty() ? "0" : "1");
        cv.put("prod_orderid", orderId);
        app.getContentResolver().insert(LocalDbProvider.SAVED_CARTBRREQ_URI, cv);
    }

    // A saved request's header as the request screen writes it; answers its id.
    private String saved(String branch, String branchName, String reqNo) {
        ContentValues cv = new ContentValues();
        cv.put("br_store_id", branch);
        cv.put("br_store_nm", branchName);
        // A fixed date, so the saved-request list rows can be compared against "2024-05-02".
        cv.put("br_date", "2024-05-02");
        cv.put("br_reqno", reqNo);
        // An empty request number gives a pending header (stat "0"); a number such as "BR1" gives
        // one already sent (stat "1").
        cv.put("br_stat", reqNo.isEmpty() ? "0" : "1");
        // The second path segment of the inserted row's URI is taken as its _id, which `line` then
        // uses as prod_orderid.
        return app.getContentResolver().insert(LocalDbProvider.SAVED_BRANCHREQUEST_URI, cv).getPathSegments().get(1);
    }

    private Cursor query(Uri uri, String where) {
        // Rows come back ordered by _id, so after moveToFirst the cursor sits on the oldest
        // matching insert, and `column` reads from that row.
        Cursor c = app.getContentResolver().query(uri, null, where, null, "_id");
        c.moveToFirst();
        return c;
    }

    private static String lines(Activity screen) {
        // Each list row becomes its name, detail and amount texts joined by " | ", one row per
        // line; an empty list yields "".
        return rows(screen.findViewById(R.id.product_list_view), " | ", R.id.bill_item_name, R.id.bill_item_detail,
                R.id.bill_item_amount);
    }

    /**
     * Types the quantity and presses add; an empty field is refused with the "Quantity is nil"
     * toast.
     */
    private static void quantity(AddToCartBranchRequest dialog, String qty) {
        ((EditText) dialog.getView().findViewById(R.id.dialoguequantityfield)).setText(qty);
        dialog.getView().findViewById(R.id.cart_addtocart_btn).performClick();
    }

    @Test
    public void theEntryAsksTheBranchThenLinesAreAddedBySearchAndBarcodeSummedEditedAndRemoved() {
        // B77 is not a branch, so only the not-found toast appears and no request screen opens.
        chooseBranch("B77");
        waitFor(() -> "Branch Details Not Found".equals(ShadowToast.getTextOfLatestToast()));

        BranchRequestActivity activity = open("B02");
        // The chosen code is kept in the brrequeststore preference, which the request screen
        // reads.
        assertEquals("B02", prefs().getString("brrequeststore", ""));
        assertEquals(INDUSTRIAL, ((TextView) activity.findViewById(R.id.id_home_title)).getText().toString());

        BranchRequestProducts search = search(activity, BranchRequestProducts.class, "panadol");
        ListView products = search.findViewById(R.id.product_list_view);
        AddToCartBranchRequest add = fragment(search, AddToCartBranchRequest.class);
        // An empty quantity is refused first; the same dialog then accepts 2 for the first search
        // result.
        quantity(add, "");
        assertEquals("Quantity is nil", ShadowToast.getTextOfLatestToast());
        quantity(add, "2");
        // Adding the same product again with 3 must merge into its existing line: 2 + 3 gives the
        // 5 checked below.
        click(products, 0);
        quantity(fragment(search, AddToCartBranchRequest.class), "3");
        search.finish();
        // The search screen's result is fed back by hand, as Robolectric does not deliver it, so
        // the request screen reloads its lines.
        shadowOf(activity).receiveResult(search.getIntent(), Activity.RESULT_CANCELED, null);

        activity.findViewById(R.id.id_scanner).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SimpleScannerActivity.class.getName(), camera.getComponent().getClassName());
        // The scanned barcode is P1002's, so the dialog opens on the request screen itself for
        // that product.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6281031250020"));
        quantity(fragment(activity, AddToCartBranchRequest.class), "4");
        // Back from the scanner returns RESULT_CANCELED with no data, and it must add no line.
        activity.findViewById(R.id.id_scanner).performClick(); // left by Back, which scans nothing
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        // The summed quantity sits on a single P1001 row, not on two rows.
        String summed = column(query(LocalDbProvider.SAVED_CARTBRREQ_URI, "prod_code='P1001'"), "prod_quantity");
        assertEquals(5f, Float.parseFloat(summed), 0f); // a float, which SQLite reads back as "5.0" or "5"
        assertEquals("1. Panadol Extra Tablets 24s | Code : P1001  Barcode : 6281086010013 | Qty : " + summed + "\n"
                + "2. Dettol Antiseptic Liquid 500ml | Code : P1002  Barcode : 6281031250020 | Qty : 4\n", lines(activity));

        ListView list = activity.findViewById(R.id.product_list_view);
        click(list, 0);
        AddToCartBranchRequest edit = fragment(activity, AddToCartBranchRequest.class);
        // Tapping a listed line reopens the dialog filled with that line's current quantity, so
        // the edit replaces 5 with 7.
        assertEquals(summed, ((EditText) edit.getView().findViewById(R.id.dialoguequantityfield)).getText().toString());
        quantity(edit, "7");
        // A long press on position 1 (the Dettol line) asks for removal, which the positive answer
        // confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        answer("Remove", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1. Panadol Extra Tablets 24s | Code : P1001  Barcode : 6281086010013 | Qty : 7\n", lines(activity));
    }

    @Test
    public void theQuantityDialogOpenWhenTheScreenTurnsClosesAndTheScreenKeepsItsLines() {
        // An open line seeded before the screen opens, so it is listed from the start.
        line("P1003", "Nivea Soft Cream 200ml", "2", "4005808143037", "");
        BranchRequestActivity activity = open("B02");
        BranchRequestProducts search = search(activity, BranchRequestProducts.class, "panadol");
        fragment(search, AddToCartBranchRequest.class);
        // Rotating the search screen while its dialog is open must not crash it or add a line.
        rotated(search);

        click(activity.findViewById(R.id.product_list_view), 0);
        fragment(activity, AddToCartBranchRequest.class);
        // After the dialog is opened from the list and the screen is rotated, the new instance
        // still lists the seeded line unchanged at 2.
        BranchRequestActivity turned = rotated(activity);
        assertEquals("1. Nivea Soft Cream 200ml | Code : P1003  Barcode : 4005808143037 | Qty : 2\n", lines(turned));
    }

    @Test
    public void aProductWithoutAStockIsListedWithTheStockHidden() {
        // A copy of P1004's server row, given a new code and name and a blank stock, so only the
        // stock field differs from a listed product.
        Map<String, String> zamBuk = new LinkedHashMap<>(server.row("Products", "ITEM_CODE", "P1004"));
        zamBuk.put("ITEM_CODE", "P1099");
        zamBuk.put("ITEM_NAME", "Zam-Buk Ointment 25g");
        zamBuk.put("ITEM_STOCK", "");
        server.insert("Products", zamBuk);
        // Stock display is switched on, so the hidden stock view can only come from the blank
        // value.
        prefs().edit().putBoolean("item_liststock_availability", true).commit();
        try {
            BranchRequestProducts search = search(open("B02"), BranchRequestProducts.class, "zam-buk");
            ListView products = search.findViewById(R.id.product_list_view);
            // The row is inflated straight from the adapter so its views can be read without
            // scrolling.
            View row = products.getAdapter().getView(0, null, products);
            assertEquals(View.INVISIBLE, row.findViewById(R.id.product_stock_view).getVisibility());
        } finally {
            // Runs even when an assertion fails, so the added product is taken out of `server`
            // again.
            server.table("Products").remove(zamBuk);
        }
    }

    @Test
    public void savingKeepsTheRequestPendingWithItsLinesAndClearRemovesOnlyTheOpenLines() {
        // A pending request for another branch, with its own line; saving and clearing must leave
        // both untouched.
        String other = saved("B01", AL_SADD, "");
        line("P1004", "Vicks VapoRub 50g", "1", "", other);
        line("P1003", "Nivea Soft Cream 200ml", "2", "4005808143037", "");
        BranchRequestActivity activity = open("B02");
        activity.findViewById(R.id.bill_save_btn).performClick();
        answer("Save", DialogInterface.BUTTON_POSITIVE);

        // `other` is left out, so the count and the columns below belong to the header the save
        // just wrote.
        Cursor header = query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id<>" + other);
        assertEquals(1, header.getCount());
        assertEquals("B02", column(header, "br_store_id"));
        assertEquals(INDUSTRIAL, column(header, "br_store_nm"));
        // Saving stamps today's date, not the fixed date that `saved` writes.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), column(header, "br_date"));
        assertEquals("0", column(header, "br_stat"));
        Cursor saved = query(LocalDbProvider.SAVED_CARTBRREQ_URI, "prod_code='P1003'");
        assertEquals("1", column(saved, "prod_stat"));
        // The saved line now points at the new header and so leaves the open list, which is why
        // the screen shows "".
        assertEquals(column(header, "_id"), column(saved, "prod_orderid"));
        assertEquals("", lines(activity));

        line("P1002", "Dettol Antiseptic Liquid 500ml", "1", "6281031250020", "");
        // The screen is told to reload so it lists the Dettol line that was inserted after it
        // opened.
        activity.getSavedBranchRequestData();
        activity.findViewById(R.id.bill_clear).performClick();
        answer("Clear", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", lines(activity));
        // Two lines remain, Vicks under `other` and Nivea under the saved header; only the open
        // Dettol line was cleared.
        assertEquals(2, query(LocalDbProvider.SAVED_CARTBRREQ_URI, null).getCount());
    }

    @Test
    public void theUploadedRequestIsHeldByTheServiceAndSavedAsSentWithItsNumber() {
        // The quantity "5.0" is checked later to reach the server's PM_QTY as the same text.
        line("P1001", "Panadol Extra Tablets 24s", "5.0", "6281086010013", "");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "2", "6281031250020", "");
        BranchRequestActivity activity = open("B01");
        activity.findViewById(R.id.bill_upload_btn).performClick();
        // The upload finishes later, so this waits for both the local header and the closed
        // progress dialog.
        waitFor(() -> query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null).getCount() == 1 && !activity.pDialog.isShowing());

        Cursor header = query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null);
        String reqNo = column(header, "br_reqno");
        assertEquals("Uploaded with request no " + reqNo, ShadowToast.getTextOfLatestToast());
        assertEquals("1", column(header, "br_stat"));
        // The server's header for the returned number records the branch that was chosen, B01.
        assertEquals("B01", server.row("BranchRequests", "IH_NO", reqNo).get("IH_SUCOD"));
        List<Map<String, String>> held = server.rows("BranchRequestLines", "IH_NO", reqNo);
        assertEquals(2, held.size());
        assertEquals("P1001 Panadol Extra Tablets 24s 5.0 6281086010013", held.get(0).get("PM_COD") + " "
                + held.get(0).get("PM_NM") + " " + held.get(0).get("PM_QTY") + " " + held.get(0).get("PM_MBCOD"));
        // After the upload no open lines remain; they all moved under the sent header.
        assertEquals(0, query(LocalDbProvider.SAVED_CARTBRREQ_URI, "prod_stat='0'").getCount());
        assertEquals("", lines(activity));
    }

    @Test
    public void theTickedPendingRequestsAreEachUploadedWithTheirOwnLinesAndTheDialogCloses() {
        String toSadd = saved("B01", AL_SADD, "");
        line("P1001", "Panadol Extra Tablets 24s", "3", "6281086010013", toSadd);
        String toIndustrial = saved("B02", INDUSTRIAL, "");
        line("P1004", "Vicks VapoRub 50g", "6", "", toIndustrial);
        String sent = saved("B01", AL_SADD, "BR1");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "1", "6281031250020", sent);
        // B09 is not a branch on the server, so this pending request's upload must fail.
        String closed = saved("B09", "Old Airport", "");
        line("P1003", "Nivea Soft Cream 200ml", "2", "4005808143037", closed);
        SavedBranchRequestActivity activity = openFromMenu("Saved branch requests", SavedBranchRequestActivity.class);
        ListView list = activity.findViewById(R.id.bill_list_view);
        // Rows follow _id order; a pending request shows an empty number and "Pending".
        assertEquals("1 | " + AL_SADD + "-B01 | " + " | 2024-05-02 | Pending\n"
                        + "2 | " + INDUSTRIAL + "-B02 | " + " | 2024-05-02 | Pending\n"
                        + "3 | " + AL_SADD + "-B01 | BR1 | 2024-05-02 | Sent\n"
                        + "4 | Old Airport-B09 |  | 2024-05-02 | Pending\n",
                rows(list, " | ", R.id.id_slno, R.id.id_cusname, R.id.id_orderno, R.id.id_sync_stat));

        activity.findViewById(R.id.bill_upload_btn).performClick();
        // Pressing upload with nothing ticked only shows "No data found".
        assertEquals("No data found", ShadowToast.getTextOfLatestToast());
        // Ticking the sent request last checks that it is still rejected, and that the others
        // still go, whatever the order.
        for (int i : new int[]{0, 1, 3, 2}) { // the sent one ticked last
            tick(list, i);
        }
        activity.findViewById(R.id.bill_upload_btn).performClick();
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !activity.pDialog.isShowing());

        // The sent request is refused, and B09 is refused with its own message, while the two
        // valid ones go through.
        assertTrue(ShadowToast.showedToast("Allready uploaded "));
        assertTrue(ShadowToast.showedToast("Branch B09 is not a branch of the company"));
        // The failed B09 request stays pending, and the sent one keeps its number BR1.
        assertEquals("0", column(query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=" + closed), "br_stat"));
        assertEquals("BR1", column(query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=" + sent), "br_reqno"));
        String[][] uploaded = {{toSadd, "B01", "P1001", "3"}, {toIndustrial, "B02", "P1004", "6"}};
        for (String[] request : uploaded) {
            // Each uploaded header is now sent with a new number, and the server holds exactly its
            // own line under that number.
            Cursor header = query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=" + request[0]);
            assertEquals("1", column(header, "br_stat"));
            String reqNo = column(header, "br_reqno");
            assertEquals(request[1], server.row("BranchRequests", "IH_NO", reqNo).get("IH_SUCOD"));
            Map<String, String> held = server.row("BranchRequestLines", "IH_NO", reqNo);
            assertEquals(request[2] + " " + request[3], held.get("PM_COD") + " " + held.get("PM_QTY"));
        }
    }

    @Test
    public void theTickedRequestsAreSharedAsOnePdfEachThenDeletedWithTheirLines() throws Exception {
        String first = saved("B01", AL_SADD, "BR77");
        line("P1001", "Panadol Extra Tablets 24s", "3", "6281086010013", first);
        String second = saved("B02", INDUSTRIAL, "");
        line("P1004", "Vicks VapoRub 50g", "6", "", second);
        line("P1003", "Nivea Soft Cream 200ml", "1", "4005808143037", second);
        String kept = saved("B02", INDUSTRIAL, "");
        line("P1002", "Dettol Antiseptic Liquid 500ml", "1", "6281031250020", kept);
        SavedBranchRequestActivity activity = openFromMenu("Saved branch requests", SavedBranchRequestActivity.class);
        ListView list = activity.findViewById(R.id.bill_list_view);
        // Only the first two requests are ticked; `kept` stays unticked and gets no PDF.
        tick(list, 0);
        tick(list, 1);

        activity.findViewById(R.id.bill_share_btn).performClick();
        File folder = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
        // Files are named "BranchRequest" plus the header _id, and the text of page 1 is read
        // back.
        String one = page(new File(folder, "BranchRequest" + first + ".pdf"), 1);
        for (String expected : new String[]{"CNC Trading", "Branch Request", AL_SADD, "BR77", "Anil Kumar",
                "Panadol Extra Tablets 24s", "6281086010013"}) {
            assertTrue(expected + " in " + one, one.contains(expected));
        }
        String two = page(new File(folder, "BranchRequest" + second + ".pdf"), 1);
        assertTrue(two, two.contains(INDUSTRIAL) && two.contains("Vicks VapoRub 50g") && two.contains("Nivea Soft Cream 200ml"));
        assertFalse(new File(folder, "BranchRequest" + kept + ".pdf").exists());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // One send intent carries both PDFs as two streams, one for each ticked request.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        activity.findViewById(R.id.bill_delete_btn).performClick();
        answer("Remove", DialogInterface.BUTTON_POSITIVE);
        // Delete removes the ticked headers together with their lines, leaving only `kept` and its
        // single line.
        assertEquals(kept, column(query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null), "_id"));
        assertEquals(1, query(LocalDbProvider.SAVED_CARTBRREQ_URI, null).getCount());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aSavedRequestOpensWithItsLinesAndAPendingOneMovesBackToTheRequestScreen() {
        String sent = saved("B01", AL_SADD, "BR12");
        String pending = saved("B02", INDUSTRIAL, "");
        line("P1004", "Vicks VapoRub 50g", "6", "", pending);
        line("P1003", "Nivea Soft Cream 200ml", "1", "4005808143037", pending);
        line("P1002", "Dettol Antiseptic Liquid 500ml", "9", "6281031250020", "");
        SavedBranchRequestActivity saved = openFromMenu("Saved branch requests", SavedBranchRequestActivity.class);
        ListView list = saved.findViewById(R.id.bill_list_view);

        // Row 0 is the sent request BR12; its view disables adding and hides the total.
        click(list, 0);
        ViewSavedBranchReqProducts view = Robolectric.buildActivity(ViewSavedBranchReqProducts.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();
        assertEquals("BR12", ((TextView) view.findViewById(R.id.text_reqno)).getText().toString());
        assertFalse(view.findViewById(R.id.bill_add_new).isEnabled());
        assertEquals(View.GONE, view.findViewById(R.id.id_lin_total).getVisibility());

        // Row 1 is the pending request, whose view lists its two lines.
        click(list, 1);
        view = Robolectric.buildActivity(ViewSavedBranchReqProducts.class, shadowOf(saved).getNextStartedActivity()).setup().get();
        assertEquals(INDUSTRIAL, ((TextView) view.findViewById(R.id.text_header)).getText().toString());
        String shown = "1. Vicks VapoRub 50g | Code : P1004  Barcode :  | Qty : 6\n"
                + "2. Nivea Soft Cream 200ml | Code : P1003  Barcode : 4005808143037 | Qty : 1\n";
        assertEquals(shown, lines(view));
        view.findViewById(R.id.bill_add_new).performClick();
        // Confirming drops the open lines, such as the Dettol line at 9, which is then absent from
        // the request screen.
        answer("Clear Data", DialogInterface.BUTTON_POSITIVE);

        // The request screen is pointed at the pending header's branch through the same
        // preferences that `open` sets.
        assertEquals("B02", prefs().getString("brrequeststore", ""));
        assertEquals(INDUSTRIAL, prefs().getString("brrequeststorenm", ""));
        // The pending header is gone, leaving only BR12, and its lines are shown as the open lines
        // of the request screen.
        assertEquals(1, query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null).getCount());
        BranchRequestActivity request = Robolectric.buildActivity(BranchRequestActivity.class,
                shadowOf(view).getNextStartedActivity()).setup().get();
        assertEquals(shown, lines(request));
        assertEquals(INDUSTRIAL, ((TextView) request.findViewById(R.id.id_home_title)).getText().toString());
    }

    // Uploads an open request to this branch from the request screen; answers its number.
    private String upload(String branch) {
        // Two open lines; Vicks has no barcode, so the PDF checks below cover lines both with and
        // without one.
        line("P1001", "Panadol Extra Tablets 24s", "4", "6281086010013", "");
        line("P1004", "Vicks VapoRub 50g", "2", "", "");
        BranchRequestActivity activity = open(branch);
        activity.findViewById(R.id.bill_upload_btn).performClick();
        // Same wait as in the upload test: a header exists and the progress dialog has closed.
        waitFor(() -> query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null).getCount() == 1 && !activity.pDialog.isShowing());
        return column(query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, null), "br_reqno");
    }

    @Test
    public void aRequestIsFetchedByNumberAsPdfAndSentByWhatsAppToATypedNumber() throws Exception {
        String reqNo = upload("B02");
        SavedBranchRequestActivity saved = openFromMenu("Saved branch requests", SavedBranchRequestActivity.class);
        click(saved.findViewById(R.id.bill_list_view), 0);
        ViewSavedBranchReqProducts view = Robolectric.buildActivity(ViewSavedBranchReqProducts.class,
                shadowOf(saved).getNextStartedActivity()).setup().get();

        view.findViewById(R.id.bill_share).performClick();
        View send = fragment(view, FragmentViewBranchReqProduct.class).getView();
        EditText number = send.findViewById(R.id.id_print_billno);
        // The share dialog comes filled with the request's own number.
        assertEquals(reqNo, number.getText().toString());
        send.findViewById(R.id.share_done).performClick();
        // Sending without a phone number is refused with a toast.
        assertEquals("Whatsapp number required", ShadowToast.getTextOfLatestToast());
        // BR0000 is a number the server does not know, so the fetch shows "No Data Found" and
        // nothing is sent.
        number.setText("BR0000");
        ((EditText) send.findViewById(R.id.id_share_cusno)).setText("55012345");
        send.findViewById(R.id.share_done).performClick();
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh dialog again carries the real number, so only the phone needs to be typed.
        view.findViewById(R.id.bill_share).performClick();
        send = fragment(view, FragmentViewBranchReqProduct.class).getView();
        ((EditText) send.findViewById(R.id.id_share_cusno)).setText("55012345");
        send.findViewById(R.id.share_done).performClick();
        waitFor(() -> whatsApp("+97455012345", reqNo) != null);

        // This PDF is written to a different folder from the one used for sharing saved requests.
        File pdf = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster/" + reqNo + ".pdf");
        String page = page(pdf, 1);
        for (String expected : new String[]{AL_SADD, "Branch Request", "B02", INDUSTRIAL, reqNo, "Anil Kumar",
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()), "Panadol Extra Tablets 24s", "6281086010013",
                "Vicks VapoRub 50g"}) {
            assertTrue(expected + " in " + page, page.contains(expected));
        }
        // The upload is found by file name; its folder is checked, and its stored size must equal
        // the local PDF's.
        Map<String, String> upload = server.row("Uploads", "name", reqNo + ".pdf");
        assertEquals("CNCLIVEORDER", upload.get("folder"));
        assertEquals(pdf.length(), new File(upload.get("path")).length());
        assertEquals("Branch request from " + AL_SADD, whatsApp("+97455012345", reqNo).get("message"));
        // The refused BR0000 fetch sent nothing to the typed number.
        assertNull(whatsApp("+97455012345", "BR0000"));
    }
}
