/*
 * Builds the main menu from an ordered table of titles and screens and opens the screen that is
 * tapped. Most entries start their activity at once. Order and Branch request first ask for a
 * customer or a branch code in a dialog and save the answer in the shared preferences. The branch
 * code is checked by a web service call on a background task, and its result decides whether
 * BranchRequestActivity opens.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.CusSpinAdapter;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.CustomerModel;
import com.projects.kluster.liveordercnc.util.AppConstants;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The main menu: one entry for each top-level screen that nothing else opens.
public class HomeActivity extends AppCompatActivity {

    /**
     * A LinkedHashMap keeps the insertion order of the static block, so the menu lists the screens
     * in that order. A title put twice keeps its first place but takes its last screen.
     */
    private static final Map<String, Class<?>> ENTRIES = new LinkedHashMap<>();

    static {
        ENTRIES.put("Order", ProductMainActivity.class);
        ENTRIES.put("Recent orders", RecentOrderActivity.class);
        ENTRIES.put("Billing", BillingActivity.class);
        ENTRIES.put("Saved bills", SavedBillListActivity.class);
        ENTRIES.put("Sales return", SalesReturnActivity.class);
        ENTRIES.put("Saved sales returns", SavedSalesReturnActivity.class);
        ENTRIES.put("Branch request", BranchRequestActivity.class);
        ENTRIES.put("Saved branch requests", SavedBranchRequestActivity.class);
        ENTRIES.put("Customer outstanding", CustomerOutstanding.class);
        ENTRIES.put("Customer master", CustomerMaster.class);
        ENTRIES.put("Product substitute", ProductSubstitute.class);
        ENTRIES.put("Product list", ProductListActivity.class);
        ENTRIES.put("Download", SyncActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The rows and the map share these titles, so a row's position maps back to its screen
        // through titles.get and then ENTRIES.get. For example, the third row gives "Billing" and
        // then BillingActivity.
        final ArrayList<String> titles = new ArrayList<>(ENTRIES.keySet());
        ListView menuList = (ListView) findViewById(R.id.home_menu_list);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> screen = ENTRIES.get(titles.get(position));
                // These two screens need saved preferences before they open, so each goes through
                // a dialog instead of starting at once.
                if (screen == ProductMainActivity.class) {
                    pickCustomer();
                } else if (screen == BranchRequestActivity.class) {
                    askBranch();
                } else {
                    startActivity(new Intent(HomeActivity.this, screen));
                }
            }
        });
    }

    // The order's customer: one of the downloaded customers, kept in the prefs that the order screens read.
    private void pickCustomer() {
        final ArrayList<CustomerModel> customers = new ArrayList<>();
        SQLiteConnector db = new SQLiteConnector(this);
        // Reads every row of the customers table with no sort order, so the dialog offers all
        // downloaded customers. The columns are read by index 0 to 2 in the order of this
        // projection.
        Cursor c = db.getReadableDatabase().query(SQLiteConnector.CUSTOMERS,
                new String[]{"CUST_CODE", "CUST_NAME", "CUST_PLACE"}, null, null, null, null, null);
        while (c.moveToNext()) {
            CustomerModel customer = new CustomerModel();
            customer.setSHOP_CODE(c.getString(0));
            customer.setSHOP_NAME(c.getString(1));
            customer.setSHOP_PLACE(c.getString(2));
            customers.add(customer);
        }
        // The cursor and database are closed before the dialog opens, because the adapter works
        // only from the customers list.
        c.close();
        db.close();
        AutoCompleteTextView box = new AutoCompleteTextView(this);
        box.setHint("Customer");
        box.setThreshold(1);
        box.setAdapter(new CusSpinAdapter(this, R.layout.auto_layout, customers));
        // The dialog is kept in a final local so the item listener can dismiss it once a customer
        // is picked.
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Order").setView(box).show();
        box.setOnItemClickListener((parent, view, position, id) -> {
            CustomerModel customer = (CustomerModel) parent.getItemAtPosition(position);
            // The customer's code is stored under PREFERENCES_USER_ID, next to its name and place.
            // apply updates the in-memory preferences at once, so the next screen reads the new
            // values.
            getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, MODE_PRIVATE).edit()
                    .putString(AppConstants.PREFERENCES_USER_ID, customer.SHOP_CODE)
                    .putString(AppConstants.PREFERENCES_CUS_NAME, customer.SHOP_NAME)
                    .putString(AppConstants.PREFERENCES_CUS_PLACE, customer.SHOP_PLACE).apply();
            dialog.dismiss();
            startActivity(new Intent(HomeActivity.this, ProductMainActivity.class));
        });
    }

    // A branch request goes to the branch whose code is typed here; Get_BranchDetails names it, and the request
    // screens read both from the preferences, where re-opening a saved request also leaves them.
    private void askBranch() {
        final EditText code = new EditText(this);
        code.setHint("Branch code");
        new AlertDialog.Builder(this)
                .setTitle("Request to branch")
                .setView(code)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are dropped, so " 12 " is looked up as "12". A blank
                        // entry only shows a toast, and the dialog still closes, as it does for
                        // any AlertDialog button.
                        String typed = code.getText().toString().trim();
                        if (typed.isEmpty()) {
                            Toast.makeText(HomeActivity.this, "Branch code required", Toast.LENGTH_SHORT).show();
                        } else {
                            // A new task is made for each press, since an AsyncTask instance runs
                            // only once.
                            new BranchLookup(typed).execute();
                        }
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    private class BranchLookup extends AsyncTask<Void, Void, String> {
        private final String code;
        /**
         * Read when the task is built on the main thread. It is shared by the background call,
         * which takes the service address and connection string from it, and by onPostExecute,
         * which saves the branch into it.
         */
        private final SharedPreferences preferences = getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, MODE_PRIVATE);

        BranchLookup(String code) {
            this.code = code;
        }

        // The branch's name, or null if the service does not know the code.
        @Override
        protected String doInBackground(Void... params) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/", "Get_BranchDetails");
                request.addProperty("brcode", code);
                request.addProperty("connStr", preferences.getString(AppConstants.LIVE_CONN_STR, ""));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The host stored under REG_URL is always called over https.
                new HttpTransportSE("https://" + preferences.getString(AppConstants.REG_URL, ""))
                        .call("http://tempuri.org/Get_BranchDetails", envelope);
                XMLparser parser = new XMLparser();
                // Only the first Table row is read, so a code that matches several rows takes the
                // first row's BR_NM.
                NodeList rows = parser.getDomElement(envelope.getResponse().toString()).getElementsByTagName("Table");
                // No rows, or a first row without BR_NM, both give null.
                return rows.getLength() == 0 ? null : parser.getValue((Element) rows.item(0), "BR_NM");
            } catch (Exception e) {
                // Network, SOAP and parse failures also end here as null. onPostExecute cannot
                // tell them apart from an unknown code and shows the same toast.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String name) {
            if (name == null) {
                Toast.makeText(HomeActivity.this, "Branch Details Not Found", Toast.LENGTH_SHORT).show();
            } else {
                // The code and name are saved before BranchRequestActivity starts, so that screen
                // can read them.
                preferences.edit().putString(AppConstants.BRANCH_REQ_STORE, code)
                        .putString(AppConstants.BRANCH_REQ_STORENM, name).apply();
                startActivity(new Intent(HomeActivity.this, BranchRequestActivity.class));
            }
        }
    }
}
