package com.projects.kluster.liveordercnc.activirty;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.AppRun;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.SignatureFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.ownServer;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CartShowActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        terminal();
        // Selects store S01 and customer C1001, which the cart header and the saved order read.
        // commit() writes synchronously, so the values are in place before any activity is
        // created.
        prefs().edit().putString("exe_store", "S01").putString("cust_id", "C1001")
                .putString("cusname", "Wellcare Pharmacy").putString("cusplace", "Al Sadd").commit();
    }

    // A cart line as the add dialog writes it.
    private void inCart(String code, String name, String quantity, String rate) {
        // Every value goes in as a string, in the shape the add dialog writes; lines must exist
        // before the activity opens, since the list is filled when it starts.
        ContentValues line = new ContentValues();
        line.put("prod_id", code);
        line.put("prod_name", name);
        line.put("prod_quantity", quantity);
        line.put("prod_loose_qty", "0");
        line.put("prod_rate", rate);
        line.put("prod_unit", "1");
        line.put("prod_freeitems", "0");
        line.put("prod_replacement", "0");
        line.put("prod_expiry", "");
        line.put("prod_stock", "100");
        line.put("prod_barcode", "628" + code);
        line.put("prod_cmnm", "anyType{}");
        line.put("prod_scheme", "anyType{}");
        app.getContentResolver().insert(LocalDbProvider.CART_URI, line);
    }

    // The cart once its customer's credit terms are in.
    private CartShowActivity openCart() {
        CartShowActivity cart = Robolectric.setupActivity(CartShowActivity.class);
        // Credit terms load in the background; until selectedcustomerOutstanding holds text,
        // signing an order would be judged without them.
        waitFor(() -> cart.selectedcustomerOutstanding.length() > 0);
        return cart;
    }

    private static String text(CartShowActivity cart, int id) {
        return ((TextView) cart.findViewById(id)).getText().toString();
    }

    private static Cursor query(android.net.Uri uri, String selection, String... args) {
        // A null projection returns every column, and an empty args array is passed when no
        // selection arguments are given.
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, selection, args, null);
    }

    // Opens the edit dialog of a cart line; answers its view.
    private static View editDialog(CartShowActivity cart, int line) {
        ListView list = cart.findViewById(R.id.cart_listview);
        // getView with a null convertView builds a fresh row; clicking its delete button opens the
        // edit dialog rather than removing the line.
        list.getAdapter().getView(line, null, list).findViewById(R.id.product_btn_delete).performClick();
        // The fragment transaction is queued, so without executing it findFragmentByTag would
        // return null.
        cart.getFragmentManager().executePendingTransactions();
        return cart.getFragmentManager().findFragmentByTag("Edit Cart").getView();
    }

    // Opens the edit dialog of a cart line, sets the quantity, and taps a button.
    private void edit(CartShowActivity cart, int line, String quantity, int button) {
        edit(cart, line, R.id.dialoguequantityfield, quantity, button);
    }

    // Opens the edit dialog of a cart line, sets this field, and taps a button.
    private void edit(CartShowActivity cart, int line, int field, String text, int button) {
        View dialog = editDialog(cart, line);
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(button).performClick();
    }

    // Taps the button, then signs the signature dialog with cash or credit and this remark.
    private static void sign(CartShowActivity cart, int button, int cashOrCredit, String remark) {
        cart.findViewById(button).performClick();
        // fragment(...) finds the shown SignatureFragment; the radio picks cash or credit before
        // AppRun.sign completes it with the remark.
        fragment(cart, SignatureFragment.class).getView().findViewById(cashOrCredit).performClick();
        AppRun.sign(cart, remark);
    }

    @Test
    public void theCartShowsItsLinesAndTotalAndALineCanBeEditedOrRemoved() {
        inCart("P1001", "Panadol Extra Tablets 24s", "2", "10.75");
        inCart("P1002", "Dettol Antiseptic Liquid 500ml", "1", "15.25");
        CartShowActivity cart = openCart();
        ListView list = cart.findViewById(R.id.cart_listview);
        assertEquals("Wellcare Pharmacy\nC1001", text(cart, R.id.cart_cust_id));
        assertEquals("Al Sadd", text(cart, R.id.cart_cust_place));
        assertEquals(2, list.getCount());
        // 2 × 10.75 + 1 × 15.25 = 21.50 + 15.25 = 36.75.
        assertEquals("36.75", text(cart, R.id.cart_grand_total2));

        // A zero quantity is refused with a toast, and the next edit starts from a freshly opened
        // dialog.
        edit(cart, 0, "0", R.id.cart_addtocart_btn);
        assertEquals("Quantity is 0", ShadowToast.getTextOfLatestToast());
        edit(cart, 0, "4", R.id.cart_addtocart_btn);
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());
        // Quantity 4 gives 4 × 10.75 = 43.00, plus 15.25 makes 58.25; the total is refreshed
        // asynchronously, hence the wait.
        waitFor(() -> text(cart, R.id.cart_grand_total2).equals("58.25"));

        edit(cart, 1, "1", R.id.cart_remove_btn);
        assertEquals("Successfully Removed from cart", ShadowToast.getTextOfLatestToast());
        // Removing the second line leaves only 43.00.
        waitFor(() -> list.getCount() == 1 && text(cart, R.id.cart_grand_total2).equals("43.00"));
    }

    @Test
    public void aLineSavedWithTheFreeItemsClearedOpensAgainWithNone() {
        inCart("P1001", "Panadol Extra Tablets 24s", "2", "10.75");
        CartShowActivity cart = openCart();
        edit(cart, 0, R.id.dialoguefreefield, "", R.id.cart_addtocart_btn);
        assertEquals("Successfully Updated", ShadowToast.getTextOfLatestToast());

        // The cleared free-items field was stored as zero and comes back formatted as "0.0".
        assertEquals("0.0", ((EditText) editDialog(cart, 0).findViewById(R.id.dialoguefreefield)).getText().toString());
    }

    @Test
    public void aLoneDecimalPointIsNoRate() {
        // order_entryrate lets the rate field be edited; the "." entry must be rejected without
        // touching the stored rate of 10.75.
        prefs().edit().putBoolean("order_entryrate", true).commit();
        inCart("P1001", "Panadol Extra Tablets 24s", "2", "10.75");
        CartShowActivity cart = openCart();
        edit(cart, 0, R.id.dialogueratefield, ".", R.id.cart_addtocart_btn);
        assertEquals("Rate is empty", ShadowToast.getTextOfLatestToast());
        Cursor line = query(LocalDbProvider.CART_URI, "prod_id=?", "P1001");
        line.moveToFirst();
        assertEquals("10.75", line.getString(line.getColumnIndexOrThrow("prod_rate")));
    }

    @Test
    public void saveTheOrderWithSignatureRemarkAndCreditAndAnEmptyCartSavesNothing() {
        inCart("P1001", "Panadol Extra Tablets 24s", "2", "10.75");
        inCart("P1002", "Dettol Antiseptic Liquid 500ml", "1", "15.25");
        CartShowActivity cart = openCart();
        // Credit is chosen here, which the saved order records as order_cashtype "1"; the upload
        // test's cash becomes CashType "0".
        sign(cart, R.id.cart_order_btn, R.id.id_radio_credit, "Deliver on Monday");
        assertEquals("Are you sure you want to save the order?", answer("Save", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Order Saved!!", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());

        Cursor order = query(LocalDbProvider.ORDER_URI, null);
        assertEquals(1, order.getCount());
        order.moveToFirst();
        String id = order.getString(order.getColumnIndexOrThrow("_id"));
        String[][] columns = {{"user_id", "C1001"}, {"user_id_nm", "Wellcare Pharmacy"}, {"exe_id", "E01"},
                {"order_store", "S01"}, {"sync_status", "0"}, {"order_amount", "36.75"},
                {"order_remark", "Deliver on Monday"}, {"order_cashtype", "1"}};
        for (String[] column : columns) {
            assertEquals(column[0], column[1], order.getString(order.getColumnIndexOrThrow(column[0])));
        }
        // The signature is stored as Base64 PNG data, whose text always begins with "iVBOR".
        assertTrue(order.getString(order.getColumnIndexOrThrow("order_sign")).startsWith("iVBOR"));
        Cursor lines = query(LocalDbProvider.ORDER_PRODUCT_URI, "order_id=?", id);
        assertEquals(2, lines.getCount());
        lines.moveToFirst();
        assertEquals("P1001", lines.getString(lines.getColumnIndexOrThrow("prod_id")));
        assertEquals("2", lines.getString(lines.getColumnIndexOrThrow("prod_quantity")));
        // A saved order empties the cart and clears cust_id to "", so the next cart starts with no
        // customer.
        assertEquals(0, query(LocalDbProvider.CART_URI, null).getCount());
        assertEquals("", prefs().getString("cust_id", null));

        // The second cart opens without waiting for credit terms; an empty cart is refused before
        // any signature, and the order count stays 1.
        cart = Robolectric.setupActivity(CartShowActivity.class);
        cart.findViewById(R.id.cart_order_btn).performClick();
        assertEquals("Cart is Empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, query(LocalDbProvider.ORDER_URI, null).getCount());
    }

    @Test
    public void saveAndUploadTheOrderMarksItSent() {
        inCart("P1003", "Nivea Soft Cream 200ml", "3", "17.50");
        CartShowActivity cart = openCart();
        sign(cart, R.id.cart_order_send_btn, R.id.id_radio_cash, "Upload now");
        assertEquals("Are you sure you want to upload this order?", answer("Upload", DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "Order Sent!!".equals(ShadowToast.getTextOfLatestToast()));
        // The list empties only after the upload succeeds, so both waits are needed before reading
        // the order row.
        waitFor(() -> ((ListView) cart.findViewById(R.id.cart_listview)).getCount() == 0);

        Cursor order = query(LocalDbProvider.ORDER_URI, "user_id=?", "C1001");
        order.moveToLast();
        // sync_status moves from 0 to 1 once the server has accepted the order.
        assertEquals("1", order.getString(order.getColumnIndexOrThrow("sync_status")));
        // The server's line is found by its remark, which is unique to this test.
        Map<String, String> line = server().row("OrderLines", "REMARK", "Upload now");
        assertEquals("C1001", line.get("CustCode"));
        assertEquals("E01", line.get("ExeCode"));
        assertEquals("S01", line.get("StoreId"));
        assertEquals("P1003", line.get("ProdCode"));
        assertEquals("3", line.get("Qty"));
        assertEquals("17.50", line.get("RATE"));
        assertEquals("0", line.get("CashType"));
        assertEquals("5e7d0c1a2b3c4d5e", line.get("UDID"));
    }

    // Signs a save with cash or credit; answers the alert of this title that follows, and closes it.
    private String alertAfterSigning(int cashOrCredit, String title, int button) {
        // Each call opens a fresh cart, so every attempt starts with newly loaded credit terms.
        sign(openCart(), R.id.cart_order_btn, cashOrCredit, "");
        return answer(title, button);
    }

    @Test
    public void creditOverTheCustomersLimitsIsRefusedAndCashOnlyPassesTheCreditLimit() {
        inCart("P1001", "Panadol Extra Tablets 24s", "400", "10.75");
        // 400 × 10.75 = 4300.0; with 1730.50 outstanding against a 5000 limit, a credit order is
        // refused while cash is offered the save prompt.
        assertEquals("Unable to process billing. Current outstanding is greater than credit limit for this customer "
                        + "\n Credit Limit : 5000 \n Outstanding : 1730.50 \n Bill Total : 4300.0",
                alertAfterSigning(R.id.id_radio_credit, "Alert", DialogInterface.BUTTON_POSITIVE));
        assertEquals("Are you sure you want to save the order?",
                alertAfterSigning(R.id.id_radio_cash, "Save", DialogInterface.BUTTON_NEGATIVE));

        Map<String, String> customer = server().row("Customers", "CUST_CODE", "C1001");
        // The server row is edited in place, so the invoice limit of 1000 applies to the next
        // cart, refusing even a cash bill of 4300.0.
        customer.put("CU_LIMIT", "1000");
        try {
            assertEquals("Unable to process billing. Invoice limit for this customer is 1000",
                    alertAfterSigning(R.id.id_radio_cash, "Alert", DialogInterface.BUTTON_POSITIVE));
        } finally {
            // Resets CU_LIMIT to 0 even if the assertion fails, so the shared server row does not
            // carry 1000 into later tests.
            customer.put("CU_LIMIT", "0");
        }
        // Every attempt was refused or cancelled, so no order was written.
        assertEquals(0, query(LocalDbProvider.ORDER_URI, null).getCount());
    }

    @Test
    public void anUploadOverTheCreditLimitIsRefusedBeforeTheOrderIsSavedOrTheCartEmptied() {
        inCart("P1001", "Panadol Extra Tablets 24s", "400", "10.75");
        sign(openCart(), R.id.cart_order_send_btn, R.id.id_radio_credit, "");
        // The upload is confirmed first; the credit check comes after confirmation but before any
        // local write.
        answer("Upload", DialogInterface.BUTTON_POSITIVE);
        assertTrue(answer("Alert", DialogInterface.BUTTON_POSITIVE).startsWith("Unable to process billing."));
        assertEquals(0, query(LocalDbProvider.ORDER_URI, null).getCount());
        assertEquals(1, query(LocalDbProvider.CART_URI, null).getCount());
        assertEquals("C1001", prefs().getString("cust_id", null));
    }

    // Credit terms that did not come in stop the order that needs them, with a message: the outstanding alone (its
    // request failed) stops a credit order but not a cash one; none of them (no service reached) stops both.
    @Test
    public void creditTermsThatDidNotComeInStopTheOrderThatNeedsThem() {
        inCart("P1001", "Panadol Extra Tablets 24s", "400", "10.75");
        StandInServer own = ownServer();
        try {
            // Only the balance request fails, so the other credit details still arrive and cash
            // orders stay possible.
            own.method("fDGetbalance", p -> {
                throw new IllegalStateException("balance not available");
            });
            CartShowActivity cart = Robolectric.setupActivity(CartShowActivity.class);
            waitFor(() -> "Error In Network Connection".equals(ShadowToast.getTextOfLatestToast()));
            sign(cart, R.id.cart_order_btn, R.id.id_radio_credit, "");
            assertEquals("Credit details not found", ShadowToast.getTextOfLatestToast());
            sign(cart, R.id.cart_order_btn, R.id.id_radio_cash, "");
            assertEquals("Are you sure you want to save the order?", answer("Save", DialogInterface.BUTTON_NEGATIVE));
        } finally {
            own.stop();
        }
        // With the server stopped no credit details arrive at all, so even a cash order is
        // stopped.
        CartShowActivity offline = Robolectric.setupActivity(CartShowActivity.class);
        waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
        sign(offline, R.id.cart_order_btn, R.id.id_radio_cash, "");
        assertEquals("Credit details not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, query(LocalDbProvider.ORDER_URI, null).getCount());
    }

    // A recreated cart (turned while its signature dialog is open, say) is built afresh: its lines, total and credit
    // terms come back, the dialog, whose listener is lost, is closed, and an order goes on as before.
    @Test
    public void aRecreatedCartShowsItsLinesAgainAndClosesTheSignatureDialog() {
        inCart("P1001", "Panadol Extra Tablets 24s", "2", "10.75");
        ActivityController<CartShowActivity> controller = Robolectric.buildActivity(CartShowActivity.class).setup();
        // Waiting for the single line ensures the cart has loaded before the order button is
        // tapped.
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.cart_listview)).getCount() == 1);
        controller.get().findViewById(R.id.cart_order_btn).performClick();
        // Asserts that the signature dialog is showing before the activity is recreated.
        fragment(controller.get(), SignatureFragment.class);

        CartShowActivity cart = controller.recreate().get();
        waitFor(() -> cart.selectedcustomerOutstanding.length() > 0
                && ((ListView) cart.findViewById(R.id.cart_listview)).getCount() == 1);
        assertEquals("Wellcare Pharmacy\nC1001", text(cart, R.id.cart_cust_id));
        assertEquals("21.50", text(cart, R.id.cart_grand_total2));
        // The recreated activity drops the leftover dialog, leaving the support fragment manager
        // with no fragments.
        assertTrue(cart.getSupportFragmentManager().getFragments().isEmpty());
        sign(cart, R.id.cart_order_btn, R.id.id_radio_cash, "");
        assertEquals("Are you sure you want to save the order?", answer("Save", DialogInterface.BUTTON_NEGATIVE));
    }
}
