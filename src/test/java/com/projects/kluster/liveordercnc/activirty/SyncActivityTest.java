/*
 * Robolectric tests of the Download screen. setUp stores the server URL and executive E01, then
 * opens SyncActivity from the menu. tap clicks a row of the sync list and runs the services that
 * get started, so the download really executes inside the test. The tests read the results back
 * from the products table through LocalDbProvider and from CustomersList through SQLiteConnector,
 * and compare them with the server's seed rows. The other cases are an unreachable port, a server
 * that accepts the connection but never answers, the all option, and no active network.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.projects.kluster.liveordercnc.AppRun.click;
import static com.projects.kluster.liveordercnc.AppRun.openFromMenu;
import static com.projects.kluster.liveordercnc.AppRun.prefs;
import static com.projects.kluster.liveordercnc.AppRun.server;
import static com.projects.kluster.liveordercnc.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncActivityTest {

    /**
     * Positions of the three options in sync_menu_list.
     */
    private static final int PRODUCTS = 0, CUSTOMERS = 1, ALL = 2;
    // what the product screens ask of the products table
    private static final String[] PRODUCT_COLUMNS = {"_id", "ITEM_CODE", "ITEM_NAME", "ITEM_DIS", "ITEM_UNIT",
            "ITEM_TAX", "ITEM_STOCK", "ITEM_SCHEME", "ITEM_MRP", "ITEM_RATE", "ITEM_TAXON", "ITEM_PACK", "CM_NM",
            "PM_BOX", "PM_GENERIC", "PM_SUP", "PM_BARCODE"};

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        // commit writes synchronously, so the values are in place before the screen opens and
        // reads them.
        prefs().edit().putString("URL", "127.0.0.1:" + server().port() + "/MORDER/webservice.asmx")
                .putString("registerd_executive", "E01").commit();
        activity = openFromMenu("Download", SyncActivity.class);
    }

    // Taps an option, then runs each service that was started (and those that they start) as Android would.
    private void tap(int position) throws Exception {
        click(activity.findViewById(R.id.sync_menu_list), position);
        Intent started;
        // getNextStartedService takes each intent off the queue, so the loop ends when no service
        // is left; a service started during another's startCommand is queued and picked up on a
        // later pass.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> service =
                    Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
            // Each service is built fresh from its intent and receives flags 0 and start id 1.
            Robolectric.buildService(service, started).create().startCommand(0, 1);
        }
    }

    private Cursor products() {
        // A null selection returns every row, with no sort order given.
        return app.getContentResolver().query(LocalDbProvider.CONTENT_URI, PRODUCT_COLUMNS, null, null, null);
    }

    // CustomersList as the billing and sales-return screens read it
    private Cursor customers() {
        // SELECT * keeps the table's own column order, which the customer test relies on when it
        // reads columns by index.
        return new SQLiteConnector(app).getWritableDatabase().rawQuery("SELECT * FROM CustomersList", null);
    }

    @Test
    public void downloadProductsFillsTheProductsTableColumnByColumn() throws Exception {
        List<Map<String, String>> seed = server().table("Products");
        tap(PRODUCTS);
        // The seed is read before the tap, and the test waits only until the local row count
        // matches it.
        waitFor(() -> products().getCount() == seed.size());

        Cursor c = products();
        for (Map<String, String> product : seed) {
            // Rows are compared in seed order, so the test relies on the cursor returning them in
            // insertion order.
            c.moveToNext();
            // _id is skipped because it is a local id that the seed does not hold.
            for (String column : Arrays.copyOfRange(PRODUCT_COLUMNS, 1, PRODUCT_COLUMNS.length)) {
                // ITEM_UNIT is the one column whose seed key differs: PM_UNIT.
                String value = product.get(column.equals("ITEM_UNIT") ? "PM_UNIT" : column);
                // an empty column reaches the app as ksoap2's empty object
                String expected = value.isEmpty() ? "anyType{}" : value;
                assertEquals(column, expected, c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        assertEquals("Product Sync Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadCustomersFillsTheExecutivesCustomersAndAFailureKeepsThem() throws Exception {
        // Only customers with RM_COD E01 are expected, matching the registerd_executive stored in
        // setUp.
        List<Map<String, String>> seed = server().rows("Customers", "RM_COD", "E01");
        tap(CUSTOMERS);
        waitFor(() -> customers().getCount() == seed.size());

        Cursor c = customers();
        for (Map<String, String> customer : seed) {
            c.moveToNext();
            assertEquals(customer.get("CUST_CODE"), c.getString(1));
            assertEquals(customer.get("CUST_NAME"), c.getString(2));
            assertEquals(customer.get("CUST_PLACE"), c.getString(3));
            assertEquals(customer.get("CUST_ADDRESS"), c.getString(4));
        }

        // Port 1 is used as a port where no server listens, so the second download fails to
        // connect.
        prefs().edit().putString("URL", "127.0.0.1:1/MORDER/webservice.asmx").commit();
        tap(CUSTOMERS);
        waitFor(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        // An unchanged count shows that the failed download did not clear the rows saved before
        // it.
        assertEquals(seed.size(), customers().getCount());
    }

    // A server that takes the connection and never answers: the download gives up after its timeout and says so.
    @Test
    public void aServerThatNeverAnswersEndsTheDownloadWithConnectionError() throws Exception {
        // Port 0 lets the system pick a free port, with a backlog of 1; accept is never called,
        // yet the system still completes the connection, so the client connects and then waits.
        // The try block closes the socket at the end.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            prefs().edit().putString("URL", "127.0.0.1:" + silent.getLocalPort() + "/MORDER/webservice.asmx").commit();
            tap(PRODUCTS);
            // The ten-second sleep gives the download's timeout time to run out before the toast
            // is checked.
            Thread.sleep(10000);
            waitFor(() -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void downloadAllFillsBothTables() throws Exception {
        tap(ALL);
        waitFor(() -> products().getCount() == server().table("Products").size()
                && customers().getCount() == server().rows("Customers", "RM_COD", "E01").size());
    }

    @Test
    public void withNoNetworkATapOnlyShowsConnectionError() throws Exception {
        // A null active network makes the ConnectivityManager report that no network is connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (int option : new int[]{PRODUCTS, CUSTOMERS, ALL}) {
            // Clearing the toasts means each option's assertion sees only the toast that option
            // produced.
            ShadowToast.reset();
            tap(option);
            assertEquals("Connection Error", ShadowToast.getTextOfLatestToast());
        }
        // None of the three options started a service.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, products().getCount());
    }
}
