package com.projects.kluster.liveordercnc.activirty;

import android.widget.ListView;

import com.projects.kluster.liveordercnc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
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

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {

    @Test
    public void aTapShowsTheProductsLiveStockAndAFailureSaysSo() {
        terminal();
        download();
        server().row("Products", "ITEM_CODE", "P1003").put("ITEM_STOCK", "57");
        try {
            ProductListActivity products = openFromMenu("Product list", ProductListActivity.class);
            ListView list = products.findViewById(R.id.product_list_view);
            assertEquals(server().table("Products").size(), list.getCount());
            click(list, 2);
            waitFor(() -> "Stock : 57".equals(ShadowToast.getTextOfLatestToast()));

            prefs().edit().putString("URL", "127.0.0.1:1/MORDER/webservice.asmx").commit();
            click(list, 2);
            waitFor(() -> "Failed to get current stock".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server().row("Products", "ITEM_CODE", "P1003").put("ITEM_STOCK", "60");
        }
    }
}
