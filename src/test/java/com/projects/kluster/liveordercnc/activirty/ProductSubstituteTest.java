/*
 * Tests of the product substitute lookup against the test server. `setUp` stores the server URL
 * and opens the screen from the menu, then a code is typed and Load pressed. The rows must match
 * every Products row sharing the code's PM_SUBCAT, in the same order. Other cases are an empty
 * code, an unknown code that leaves an empty list, and no active network, where the screen shows a
 * toast and makes no GET_CODE call.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.projects.kluster.liveordercnc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductSubstituteTest {

    private Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        prefs().edit().putString("URL", "127.0.0.1:" + server().port() + "/MORDER/webservice.asmx").commit();
        activity = openFromMenu("Product substitute", ProductSubstitute.class);
        list = activity.findViewById(R.id.listview);
    }

    /**
     * Types the code and presses Load without waiting; callers wait for the list or a toast
     * themselves.
     */
    private void load(String code) {
        ((EditText) activity.findViewById(R.id.edit_code)).setText(code);
        activity.findViewById(R.id.button_load).performClick();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aProductsSubstitutesAreListedWithPartBrandRateStockAndBranch() {
        Map<String, String> product = server().row("Products", "ITEM_CODE", "P1001");
        List<Map<String, String>> sameKind = server().rows("Products", "PM_SUBCAT", product.get("PM_SUBCAT"));
        // More than one row in the sub-category, so the list must show substitutes beyond the
        // product itself.
        assertTrue(sameKind.size() > 1);

        load("P1001");
        // The adapter is null until the first result arrives, hence the null check.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == sameKind.size());
        for (int i = 0; i < sameKind.size(); i++) {
            Map<String, String> sub = sameKind.get(i);
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(sub.get("ITEM_CODE"), cell(row, R.id.id_code));
            assertEquals(sub.get("ITEM_NAME"), cell(row, R.id.id_prnm));
            assertEquals(sub.get("PARTNO"), cell(row, R.id.id_partno));
            assertEquals(sub.get("BRAND"), cell(row, R.id.id_brand));
            assertEquals(sub.get("ITEM_RATE"), cell(row, R.id.id_rate));
            assertEquals(sub.get("ITEM_STOCK"), cell(row, R.id.id_stock));
            assertEquals(sub.get("BRCOD"), cell(row, R.id.id_branch));
        }
    }

    @Test
    public void anEmptyOrUnknownCodeOrNoNetworkListsNothing() {
        // An empty code is answered at once with a toast, before any request.
        load("");
        assertEquals("Please enter code", ShadowToast.getTextOfLatestToast());

        load("NO-SUCH-CODE");
        waitFor(() -> "No Products Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());

        // Clearing recorded toasts means the next assertion cannot pass on an older toast.
        ShadowToast.reset();
        int calls = server().calls("GET_CODE");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load("P1001");
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // An unchanged call count shows the lookup never reached the server.
        assertEquals(calls, server().calls("GET_CODE"));
    }
}
