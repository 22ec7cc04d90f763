/*
 * Tests of the downloaded product list. `terminal()` and `download()` from AppRun prepare the
 * device and local products before the screen opens, and the list is compared with the server's
 * Products table. The tests cover a tap fetching live stock, and the failure toast when the URL
 * points nowhere. They also check the menu choice of the field the search filters, that billing
 * hides those choices, and that recreation and a cleared search bring back the full list.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.widget.ListView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.model.ProductModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.download;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.terminal;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Test
    public void aTapShowsTheProductsLiveStockAndAFailureSaysSo() {
        terminal();
        download();
        // Changing the server's stock after the download means "Stock : 57" can only come from a
        // live request made on the tap.
        server().row("Products", "ITEM_CODE", "P1003").put("ITEM_STOCK", "57");
        try {
            ProductListActivity products = openFromMenu("Product list", ProductListActivity.class);
            ListView list = products.findViewById(R.id.product_list_view);
            assertEquals(server().table("Products").size(), list.getCount());
            click(list, 2);
            waitFor(() -> "Stock : 57".equals(ShadowToast.getTextOfLatestToast()));

            // Port 1 has no listener, so the same tap's request fails.
            prefs().edit().putString("URL", "127.0.0.1:1/MORDER/webservice.asmx").commit();
            click(list, 2);
            waitFor(() -> "Failed to get current stock".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally because the server rows outlive this test, and other tests
            // expect 60.
            server().row("Products", "ITEM_CODE", "P1003").put("ITEM_STOCK", "60");
        }
    }

    // The menu's Company (like Generic and Supplier) sets the field the list filters; billing's menu hides those three.
    @Test
    public void theMenuSetsTheFieldTheListFiltersAndBillingHidesThoseChoices() {
        terminal();
        download();
        ProductListActivity products = openFromMenu("Product list", ProductListActivity.class);
        shadowOf(products).clickMenuItem(R.id.menu_company);
        // A fresh MenuBuilder filled through onCreateOptionsMenu exposes the items' visibility and
        // checked state after the click.
        Menu menu = new MenuBuilder(products);
        products.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_company).isVisible() && menu.findItem(R.id.menu_company).isChecked());
        ((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("procter", true);
        ListView list = products.findViewById(R.id.product_list_view);
        waitFor(() -> list.getCount() == 1);
        assertEquals("Vicks VapoRub 50g", ((ProductModel) list.getAdapter().getItem(0)).getITEM_NAME());

        // Billing builds its menu with the same ids but shows Customer and hides Company.
        BillingActivity billing = openFromMenu("Billing", BillingActivity.class);
        Menu billingMenu = new MenuBuilder(billing);
        billing.onCreateOptionsMenu(billingMenu);
        assertTrue(billingMenu.findItem(R.id.menu_customer).isVisible());
        assertFalse(billingMenu.findItem(R.id.menu_company).isVisible());
    }

    // A recreated list (turned, say) shows every product again, and a search, once cleared, shows every product again.
    @Test
    public void aRecreatedListShowsEveryProductAndAClearedSearchShowsThemAll() {
        terminal();
        download();
        // Set up and then recreated, as after a configuration change, before anything is checked.
        ProductListActivity products = Robolectric.buildActivity(ProductListActivity.class).setup().recreate().get();
        ListView list = products.findViewById(R.id.product_list_view);
        int all = server().table("Products").size();
        assertEquals(all, list.getCount());
        Menu menu = new MenuBuilder(products);
        products.onCreateOptionsMenu(menu);
        SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Not submitted: the list filters on the text change alone, and clearing the text restores
        // all products.
        search.setQuery("dettol", false);
        waitFor(() -> list.getCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getCount() == all);
    }
}
