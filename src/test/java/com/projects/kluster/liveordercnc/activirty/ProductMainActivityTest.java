/*
 * Tests of the order-entry flow. Each test runs `terminal()` and `download()`, picks a customer in
 * the home menu's Order dialog, and builds ProductMainActivity from the intent that dialog starts.
 * The cart, continue-shopping and OrderEntryProductSearch screens are built by hand from each
 * screen's next started intent. Products are added through AddToCartFragmentOrderEntry and read
 * back from LocalDbProvider.CART_URI. Further checks cover a rate of only ".", rotation with the
 * add dialog open, the outstanding summary, and recreation of both downloaded-product screens.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.AddToCartFragmentOrderEntry;
import com.projects.kluster.liveordercnc.model.ProductModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.download;
import static com.projects.kluster.liveordercnc.AppRun.fragment;
import static com.projects.kluster.liveordercnc.AppRun.menu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.rotated;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductMainActivityTest {

    @Before
    public void setUp() {
        terminal();
        download();
    }

    // Picks the customer whose name holds the text from the main menu's Order entry; answers the screen it opens.
    static ProductMainActivity startOrder(String typed) {
        // The Order item leaves a dialog whose whole view is the customer AutoCompleteTextView.
        HomeActivity home = menu("Order");
        AlertDialog pick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AutoCompleteTextView box = (AutoCompleteTextView) shadowOf(pick).getView();
        box.setText(typed);
        // Waits until the typed text narrows the suggestions to one customer, so row 0 below is
        // the intended one.
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.showDropDown(); // the dialog's window has no focus here, so the list does not drop by itself
        // Row 0 of the newest popup window is the single match.
        click((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductMainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the next activity by itself, so it is built from the recorded
        // intent.
        return Robolectric.buildActivity(ProductMainActivity.class, next).setup().get();
    }

    // The first view of this type in the tree (the action bar's search box: the screen keeps its menu to itself).
    static <T extends View> T find(View view, Class<T> type) {
        // Depth first in child order, so the first match in tree order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // A view that is not a ViewGroup ends the loop at once, leaving only the null result.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void startAnOrderForADownloadedCustomerAndSearchItsProducts() {
        ProductMainActivity products = startOrder("meera");
        // Picking the customer saves its code, name and place in prefs.
        assertEquals("C1002", prefs().getString("cust_id", ""));
        assertEquals("Al Meera Consumer Goods", prefs().getString("cusname", ""));
        assertEquals("Al Wakrah", prefs().getString("cusplace", ""));

        ListView list = products.findViewById(R.id.product_list_view);
        assertEquals(server().table("Products").size(), list.getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Company makes the search match on the company field; "reck" then matches one product.
        shadowOf(products).clickMenuItem(R.id.menu_company);
        SearchView search = find(products.getWindow().getDecorView(), SearchView.class);
        search.setQuery("reck", false);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Dettol Antiseptic Liquid 500ml", ((ProductModel) list.getItemAtPosition(0)).getITEM_NAME());
        // The row's view shows the same name as the adapter item.
        assertEquals("Dettol Antiseptic Liquid 500ml",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.product_name)).getText());
    }

    // Fills the add dialog that a tap on a product opened, and adds.
    static void add(AppCompatActivity screen, String quantity) {
        AddToCartFragmentOrderEntry dialog = fragment(screen, AddToCartFragmentOrderEntry.class);
        ((EditText) dialog.getView().findViewById(R.id.dialoguequantityfield)).setText(quantity);
        dialog.getView().findViewById(R.id.cart_addtocart_btn).performClick();
        // The dialog detaches only when the add is accepted, so a refused quantity makes this wait
        // fail.
        waitFor(() -> !dialog.isAdded());
    }

    /**
     * Columns come back in the order given and rows in prod_id order; the callers read them by
     * index.
     */
    static Cursor cart() {
        return RuntimeEnvironment.getApplication().getContentResolver().query(LocalDbProvider.CART_URI,
                new String[]{"prod_id", "prod_quantity", "prod_rate", "prod_name"}, null, null, "prod_id");
    }

    @Test
    public void addProductsToTheCartFromTheDownloadedListAndTheOnlineSearch() {
        ProductMainActivity products = startOrder("wellcare");
        ListView list = products.findViewById(R.id.product_list_view);
        click(list, 0);
        // Add with no quantity typed is refused with a toast, and the dialog stays.
        fragment(products, AddToCartFragmentOrderEntry.class).getView().findViewById(R.id.cart_addtocart_btn)
                .performClick();
        assertEquals("Quantity is nil", ShadowToast.getTextOfLatestToast());
        add(products, "2");

        // The cart, then continue shopping, then the online search screen, each built from the
        // intent the previous one started.
        shadowOf(products).clickMenuItem(R.id.action_cart);
        CartShowActivity cart = Robolectric.buildActivity(CartShowActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        cart.findViewById(R.id.cart_continue_shop_btn).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(OrderEntryProductSearch.class.getName(), next.getComponent().getClassName());
        OrderEntryProductSearch search = Robolectric.buildActivity(OrderEntryProductSearch.class, next).setup().get();
        ListView found = search.findViewById(R.id.product_list_view);
        // The search screen matches on product name for the two searches below.
        shadowOf(search).clickMenuItem(R.id.menu_product);
        for (String[] typedAndQuantity : new String[][]{{"panadol", "3"}, {"dettol", "1"}}) {
            ((android.widget.SearchView) search.findViewById(R.id.search1)).setQuery(typedAndQuantity[0], false);
            waitFor(() -> found.getCount() == 1);
            click(found, 0);
            add(search, typedAndQuantity[1]);
        }
        ListView lines = cart.findViewById(R.id.cart_listview);
        waitFor(() -> lines.getCount() == 2); // the cart shows what the search added

        Cursor c = cart();
        // Two rows, not three: panadol is P1001, the product already added from the list, so its 3
        // merges with the earlier 2 into 5.
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("P1001", c.getString(0));
        assertEquals(5f, c.getFloat(1), 0);
        assertEquals("10.75", c.getString(2));
        c.moveToNext();
        assertEquals("P1002", c.getString(0));
        assertEquals(1f, c.getFloat(1), 0);
    }

    @Test
    public void aLoneDecimalPointIsNoRate() {
        // This pref makes the add dialog ask for a rate as well as a quantity.
        prefs().edit().putBoolean("order_entryrate", true).commit();
        ProductMainActivity products = startOrder("wellcare");
        click(products.findViewById(R.id.product_list_view), 0);
        View dialog = fragment(products, AddToCartFragmentOrderEntry.class).getView();
        ((EditText) dialog.findViewById(R.id.dialoguequantityfield)).setText("2");
        ((EditText) dialog.findViewById(R.id.dialogueratefield)).setText(".");
        dialog.findViewById(R.id.cart_addtocart_btn).performClick();
        assertEquals("Rate is empty", ShadowToast.getTextOfLatestToast());
        // The refused add leaves the cart empty.
        assertEquals(0, cart().getCount());
    }

    @Test
    public void theAddDialogOpenWhenTheScreenTurnsCloses() {
        ProductMainActivity products = startOrder("wellcare");
        click(products.findViewById(R.id.product_list_view), 0);
        fragment(products, AddToCartFragmentOrderEntry.class);
        rotated(products);

        shadowOf(products).clickMenuItem(R.id.action_cart);
        CartShowActivity cart = Robolectric.buildActivity(CartShowActivity.class,
                shadowOf(products).getNextStartedActivity()).setup().get();
        cart.findViewById(R.id.cart_continue_shop_btn).performClick();
        OrderEntryProductSearch search = Robolectric.buildActivity(OrderEntryProductSearch.class,
                shadowOf(cart).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.product_list_view);
        ((android.widget.SearchView) search.findViewById(R.id.search1)).setQuery("panadol", false);
        waitFor(() -> found.getCount() == 1);
        click(found, 0);
        fragment(search, AddToCartFragmentOrderEntry.class);
        rotated(search);
    }

    @Test
    public void outstandingShowsTheCustomersCreditLimitOutstandingAndWhatIsLeft() {
        ProductMainActivity products = startOrder("wellcare");
        shadowOf(products).clickMenuItem(R.id.action_outstanding);
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Credit"));
        // Available limit is credit limit minus outstanding: 5000 - 1730.50 = 3269.50.
        assertEquals("Credit Limit : 5000\nCurrent Outstanding. : 1730.50\nAvailable Limit : 3269.50",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // The downloaded-product screens (an order's and a saved order's), recreated while their add dialog is open, list
    // every product again with the dialog closed, and a search, once cleared, shows every product again.
    @Test
    public void aRecreatedProductScreenListsEveryProductAndAClearedSearchShowsThemAll() {
        recreatedAndSearched(ProductMainActivity.class, new Intent());
        // ProductAddActivity is opened with an order id and a customer id as extras.
        recreatedAndSearched(ProductAddActivity.class, new Intent().putExtra("order_id", "7").putExtra("user_id", "C1001"));
    }

    private static <T extends AppCompatActivity> void recreatedAndSearched(Class<T> type, Intent open) {
        // setClass points the intent at the screen under test; setup runs it to resumed.
        ActivityController<T> controller = Robolectric.buildActivity(type, open.setClass(RuntimeEnvironment.getApplication(), type)).setup();
        click(controller.get().findViewById(R.id.product_list_view), 0);
        fragment(controller.get(), AddToCartFragmentOrderEntry.class);

        // Recreated while the add dialog is open.
        T screen = controller.recreate().get();
        ListView list = screen.findViewById(R.id.product_list_view);
        int all = server().table("Products").size();
        assertEquals(all, list.getCount());
        // No fragments remain after recreation, so the add dialog is not restored.
        assertTrue(screen.getSupportFragmentManager().getFragments().isEmpty());
        // The search box is looked up only once it is in the window, since it may not be there
        // straight after recreation.
        waitFor(() -> find(screen.getWindow().getDecorView(), SearchView.class) != null);
        SearchView search = find(screen.getWindow().getDecorView(), SearchView.class);
        search.setQuery("dettol", false);
        waitFor(() -> list.getCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getCount() == all);
    }
}
