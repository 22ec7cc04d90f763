/*
 * Exercises the recent orders screen and the screens it opens, against orders that setUp() writes
 * straight into LocalDbProvider through saved(). Each test opens RecentOrderActivity from the main
 * menu and first waits for its list to hold all three orders, since the rows appear
 * asynchronously. Rows are read by asking the list adapter for a fresh view, and order totals are
 * checked through amountOf(), which reads the stored order_amount back from the provider. The
 * tests follow editing and adding lines, uploading, deleting, a failed upload, a failed product
 * search and sharing as PDFs.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static com.projects.kluster.liveordercnc.AppRun.answer;
import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.ownServer;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentOrderActivityTest {

    /**
     * The Robolectric application whose content resolver every helper here reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Order ids returned by saved() for the three seeded customers, used to match list rows,
     * intents, PDF file names and provider rows.
     */
    private String wellcare, meera, family;

    @Before
    public void setUp() {
        terminal();
        // The executive's store, company name and name; the PDF test expects "Acme Trading WLL"
        // and "Executive : Sam" to appear from these values.
        prefs().edit().putString("exe_store", "S01").putString("FM_NAME", "Acme Trading WLL")
                .putString("name", "Sam").commit();
        // Wellcare totals 2 × 10.75 + 1 × 15.25 = 36.75 and Meera 3 × 17.50 = 52.50, both saved
        // with sync "0", which the list shows as Pending; Family, 1 × 11.90, is saved with sync
        // "1" and shows as Sent.
        wellcare = saved("C1001", "Wellcare Pharmacy", "0", "P1001", "Panadol Extra Tablets 24s", "2", "10.75",
                "P1002", "Dettol Antiseptic Liquid 500ml", "1", "15.25");
        meera = saved("C1002", "Al Meera Consumer Goods", "0", "P1003", "Nivea Soft Cream 200ml", "3", "17.50");
        family = saved("C1003", "Family Food Centre", "1", "P1004", "Vicks VapoRub 50g", "1", "11.90");
    }

    // An order as the cart saves it (code, name, quantity and rate of each line); answers its number.
    private String saved(String customer, String name, String sync, String... lines) {
        // A small blue bitmap, Base64-encoded by SignatureFragment, fills the order_sign column.
        Bitmap sign = Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888);
        sign.eraseColor(Color.BLUE);
        ContentValues order = new ContentValues();
        order.put("order_date", "2026/12/18 10:30:00");
        order.put("user_id", customer);
        order.put("user_id_nm", name);
        order.put("exe_id", "E01");
        order.put("sync_status", sync);
        order.put("order_lat", "0.0");
        order.put("order_long", "0.0");
        order.put("order_sign", SignatureFragment.encodeTobase64(sign));
        order.put("order_remark", "Call before delivery");
        order.put("order_store", "S01");
        order.put("order_cashtype", "0");
        // The provider answers the inserted row's URI; its last path segment is the new order id
        // that every line row refers to.
        String id = app.getContentResolver().insert(LocalDbProvider.ORDER_URI, order).getLastPathSegment();
        double amount = 0;
        // The varargs come in groups of four, so each pass reads lines[i] to lines[i + 3]; a count
        // that is not a multiple of four throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < lines.length; i += 4) {
            ContentValues line = new ContentValues();
            line.put("order_id", id);
            line.put("prod_id", lines[i]);
            line.put("prod_name", lines[i + 1]);
            line.put("prod_quantity", lines[i + 2]);
            line.put("prod_rate", lines[i + 3]);
            line.put("prod_loose", "0");
            line.put("prod_unit", "1");
            line.put("prod_freeitems", "0");
            line.put("prod_replacement", "0");
            line.put("prod_expiry", "");
            line.put("prod_stock", "50");
            line.put("prod_barcode", "628" + lines[i]);
            line.put("prod_cmnm", "anyType{}");
            line.put("prod_scheme", "anyType{}");
            app.getContentResolver().insert(LocalDbProvider.ORDER_PRODUCT_URI, line);
            // The running total adds quantity times rate for each line, e.g. 2 × 10.75 = 21.50 for
            // Panadol.
            amount += Double.parseDouble(lines[i + 2]) * Double.parseDouble(lines[i + 3]);
        }
        // The header is inserted before its total is known, so the values are cleared and reused
        // to update only order_amount, leaving the other columns as inserted.
        order.clear();
        order.put("order_amount", "" + amount);
        app.getContentResolver().update(LocalDbProvider.ORDER_URI, order, "_id=?", new String[]{id});
        return id;
    }

    private String amountOf(String id) {
        Cursor c = app.getContentResolver().query(LocalDbProvider.ORDER_URI, null, "_id=?", new String[]{id}, null);
        // Answers null once the order row is gone, which the delete test relies on; otherwise the
        // stored double is formatted to two decimals, so 43.0 reads "43.00".
        return c.moveToFirst() ? String.format("%.2f", c.getDouble(c.getColumnIndexOrThrow("order_amount"))) : null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new view with no convertView, so each call reflects the adapter's
     * current data rather than a row already on screen.
     */
    private static View row(RecentOrderActivity recent, int position) {
        ListView list = recent.findViewById(R.id.recent_order_list_view);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void recentOrdersListTheSavedOrdersAndOneCanBeEditedAndAddedTo() {
        RecentOrderActivity recent = openFromMenu("Recent orders", RecentOrderActivity.class);
        // The rows load asynchronously, so the test polls until all three saved orders are listed.
        waitFor(() -> ((ListView) recent.findViewById(R.id.recent_order_list_view)).getCount() == 3);
        View first = row(recent, 0);
        assertEquals(wellcare, text(first, R.id.recent_order_no));
        assertEquals("Wellcare Pharmacy", text(first, R.id.recent_order_details));
        // 36.75 is the sum saved() computed for Wellcare's two lines.
        assertEquals("36.75", text(first, R.id.recent_order_amount));
        assertEquals("Pending", text(first, R.id.recent_order_sync));
        assertEquals("Sent", text(row(recent, 2), R.id.recent_order_sync));

        // Tapping the details starts the order's line screen; the intent carries the order id and
        // customer code and is then used to build that screen.
        first.findViewById(R.id.recent_order_details).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(wellcare, open.getStringExtra("order_id"));
        assertEquals("C1001", open.getStringExtra("user_id"));
        ActivityController<OrderedProductShowActivity> shown =
                Robolectric.buildActivity(OrderedProductShowActivity.class, open).setup();
        OrderedProductShowActivity order = shown.get();
        ListView lines = order.findViewById(R.id.ordered_product_list);
        assertEquals(2, lines.getCount());
        editLine(order, 0, "4", R.id.cart_addtocart_btn);
        assertEquals("58.25", amountOf(wellcare));
        // Removing Dettol leaves only Panadol's 43.00 and a single row in the list.
        editLine(order, 1, "1", R.id.cart_remove_btn);
        assertEquals("43.00", amountOf(wellcare));
        assertEquals(1, lines.getCount());

        order.findViewById(R.id.ordered_product_add).performClick();
        Intent add = shadowOf(order).getNextStartedActivity();
        assertEquals(ProductAddActivityNew.class.getName(), add.getComponent().getClassName());
        ProductAddActivityNew search = Robolectric.buildActivity(ProductAddActivityNew.class, add).setup().get();
        // The product list appears once the product menu item is clicked, and is then filtered by
        // the query.
        shadowOf(search).clickMenuItem(R.id.menu_product);
        ListView found = search.findViewById(R.id.product_list_view);
        ((SearchView) search.findViewById(R.id.search1)).setQuery("dettol", false);
        waitFor(() -> found.getCount() == 1);
        click(found, 0);
        ProductMainActivityTest.add(search, "2");
        // Two more Dettol at 15.25 add 30.50 to 43.00, giving 73.50.
        assertEquals("73.50", amountOf(wellcare));
        // Back from the search starts the line screen again for the same order id.
        search.onBackPressed();
        Intent back = shadowOf(search).getNextStartedActivity();
        assertEquals(OrderedProductShowActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(wellcare, back.getStringExtra("order_id"));
        shadowOf(search).clickMenuItem(android.R.id.home);
        shown.pause().resume(); // the toolbar's Up brings the order back to the front, with the added line
        assertEquals(2, lines.getCount());
    }

    // Opens the edit dialog of an order line, sets the quantity, and taps a button.
    private static void editLine(OrderedProductShowActivity order, int line, String quantity, int button) {
        ListView lines = order.findViewById(R.id.ordered_product_list);
        lines.getAdapter().getView(line, null, lines).findViewById(R.id.product_btn_delete).performClick();
        // The edit dialog is added in a fragment transaction; executing pending transactions makes
        // it findable by its "Edit Cart" tag straight away.
        order.getFragmentManager().executePendingTransactions();
        View dialog = order.getFragmentManager().findFragmentByTag("Edit Cart").getView();
        ((EditText) dialog.findViewById(R.id.dialoguequantityfield)).setText(quantity);
        dialog.findViewById(button).performClick();
    }

    @Test
    public void uploadAndDeleteTheSelectedOrders() {
        RecentOrderActivity recent = openFromMenu("Recent orders", RecentOrderActivity.class);
        waitFor(() -> ((ListView) recent.findViewById(R.id.recent_order_list_view)).getCount() == 3);
        // After this tick and a send, the assertions expect row 0 to read Sent and row 1 to stay
        // Pending.
        row(recent, 1).findViewById(R.id.check_box_mark).performClick();
        recent.findViewById(R.id.send_recent_order).performClick();
        waitFor(() -> "Sent".equals(text(row(recent, 0), R.id.recent_order_sync)));
        assertEquals("Order Sent!!", ShadowToast.getTextOfLatestToast());
        assertEquals("Pending", text(row(recent, 1), R.id.recent_order_sync));
        // Every saved order carries the remark "Call before delivery", so this query catches all
        // uploaded lines; exactly two, both of C1001, means only Wellcare's two-line order went
        // up.
        List<Map<String, String>> uploaded = server().rows("OrderLines", "REMARK", "Call before delivery");
        assertEquals(2, uploaded.size());
        for (Map<String, String> line : uploaded) {
            assertEquals("C1001", line.get("CustCode"));
        }

        // After this tap the delete finds no order selected and only shows a toast, so nothing is
        // removed.
        row(recent, 0).findViewById(R.id.check_box_mark).performClick();
        recent.findViewById(R.id.delete_recent_order).performClick();
        assertEquals("No Orders are selected", ShadowToast.getTextOfLatestToast());
        // Ticking row 2 selects Family, which the delete removes once the Alert is confirmed.
        row(recent, 2).findViewById(R.id.check_box_mark).performClick();
        recent.findViewById(R.id.delete_recent_order).performClick();
        answer("Alert", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Deleted!", ShadowToast.getTextOfLatestToast());
        // Both the header and its lines are gone, while Wellcare keeps its 36.75.
        assertEquals(null, amountOf(family));
        assertEquals(0, app.getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, null, "order_id=?",
                new String[]{family}, null).getCount());
        assertEquals("36.75", amountOf(wellcare));
    }

    @Test
    public void anUploadTheServiceDoesNotTakeIsNotReportedSent() {
        prefs().edit().putString("URL", "127.0.0.1:1/MORDER/webservice.asmx").commit();
        RecentOrderActivity recent = openFromMenu("Recent orders", RecentOrderActivity.class);
        waitFor(() -> ((ListView) recent.findViewById(R.id.recent_order_list_view)).getCount() == 3);
        row(recent, 1).findViewById(R.id.check_box_mark).performClick();
        recent.findViewById(R.id.send_recent_order).performClick();
        waitFor(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        // No success toast was shown at any point, and the order is still Pending.
        assertFalse(ShadowToast.showedToast("Order Sent!!"));
        assertEquals("Pending", text(row(recent, 0), R.id.recent_order_sync));
    }

    // A search that fails while the list still shows an earlier search's product leaves that product to be added.
    @Test
    public void aFailedSearchLeavesTheProductShownToBeAdded() {
        StandInServer own = ownServer();
        AtomicInteger searches = new AtomicInteger();
        // The first call answers the Products row with ITEM_CODE P1002, Dettol; every later call
        // throws, so the second query fails.
        own.method("Get_PromasAutocompleteByType", p -> {
            if (searches.incrementAndGet() > 1) {
                throw new IllegalStateException("search not available");
            }
            return StandInServer.newDataSet(own.rows("Products", "ITEM_CODE", "P1002"));
        });
        try {
            ProductAddActivityNew search = Robolectric.buildActivity(ProductAddActivityNew.class,
                    new Intent(app, ProductAddActivityNew.class).putExtra("order_id", wellcare)
                            .putExtra("user_id", "C1001")).setup().get();
            SearchView box = search.findViewById(R.id.search1);
            box.setQuery("dettol", false);
            box.setQuery("dettol liquid", false); // typed on before the first search answers
            // The failing search toasts "No Data Found" but leaves the first search's single
            // Dettol row on the list.
            waitFor(() -> "No Data Found".equals(ShadowToast.getTextOfLatestToast()));
            ListView found = search.findViewById(R.id.product_list_view);
            assertEquals(1, found.getCount());
            click(found, 0);
            ProductMainActivityTest.add(search, "2");
        } finally {
            // Stopped in finally so the server is shut down even when an assertion fails.
            own.stop();
        }
        Cursor dettol = app.getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, null,
                "order_id=? AND prod_id='P1002'", new String[]{wellcare}, null);
        dettol.moveToFirst();
        // Wellcare already holds one Dettol, so adding two more gives a stored quantity of 3 on
        // the single P1002 line.
        assertEquals(3f, dettol.getFloat(dettol.getColumnIndexOrThrow("prod_quantity")), 0f);
    }

    @Test
    public void shareTheSelectedOrdersAsOnePdfEach() throws Exception {
        RecentOrderActivity recent = openFromMenu("Recent orders", RecentOrderActivity.class);
        waitFor(() -> ((ListView) recent.findViewById(R.id.recent_order_list_view)).getCount() == 3);
        // No check box is ticked before sharing.
        recent.findViewById(R.id.mail_recent_order).performClick();

        // PDFs are written to the LiveOrderCnc folder under external storage, named OrderList
        // followed by the order id.
        File folder = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
        PdfReader pdf = new PdfReader(new File(folder, "OrderList" + wellcare + ".pdf").getPath());
        // Runs of whitespace are collapsed to single spaces so the expected strings match however
        // the extractor breaks the lines.
        String text = new PdfTextExtractor(pdf).getTextFromPage(1).replaceAll("\\s+", " ");
        // "21.50" is Panadol's line total, 2 × 10.75, and 36.75 the order's total.
        for (String expected : new String[]{"Acme Trading WLL", "PURCHASE ORDER", "Code : C1001",
                "Name : Wellcare Pharmacy", "Order No : " + wellcare, "Executive : Sam", "Panadol Extra Tablets 24s",
                "Dettol Antiseptic Liquid 500ml", "21.50", "15.25", "TOTAL", "36.75", "Call before delivery"}) {
            assertTrue(expected + " in\n" + text, text.contains(expected));
        }
        // Meera's file exists too, and the folder holds just these two files: Family, saved as
        // sent, gets none.
        assertTrue(new File(folder, "OrderList" + meera + ".pdf").exists());
        assertEquals(2, folder.list().length);

        // Sharing starts a chooser for a result, wrapping one ACTION_SEND_MULTIPLE intent whose
        // stream list holds one URI per PDF.
        Intent chooser = shadowOf(recent).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
    }
}
