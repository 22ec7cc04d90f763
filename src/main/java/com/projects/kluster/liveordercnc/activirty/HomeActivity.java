package com.projects.kluster.liveordercnc.activirty;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.CusSpinAdapter;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.CustomerModel;
import com.projects.kluster.liveordercnc.util.AppConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// The main menu: one entry for each top-level screen that nothing else opens.
public class HomeActivity extends AppCompatActivity {

    private static final Map<String, Class<?>> ENTRIES = new LinkedHashMap<>();

    static {
        ENTRIES.put("Download", SyncActivity.class);
        ENTRIES.put("Billing", BillingActivity.class);
        ENTRIES.put("Customer outstanding", CustomerOutstanding.class);
        ENTRIES.put("Customer master", CustomerMaster.class);
        ENTRIES.put("Product substitute", ProductSubstitute.class);
        ENTRIES.put("Saved bills", SavedBillListActivity.class);
        ENTRIES.put("Sales return", SalesReturnActivity.class);
        ENTRIES.put("Order", ProductMainActivity.class);
        ENTRIES.put("Recent orders", RecentOrderActivity.class);
        ENTRIES.put("Product list", ProductListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        final ArrayList<String> titles = new ArrayList<>(ENTRIES.keySet());
        ListView menuList = (ListView) findViewById(R.id.home_menu_list);
        menuList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Class<?> screen = ENTRIES.get(titles.get(position));
                if (screen == ProductMainActivity.class) {
                    pickCustomer();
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
        Cursor c = db.getReadableDatabase().query(SQLiteConnector.CUSTOMERS,
                new String[]{"CUST_CODE", "CUST_NAME", "CUST_PLACE"}, null, null, null, null, null);
        while (c.moveToNext()) {
            CustomerModel customer = new CustomerModel();
            customer.setSHOP_CODE(c.getString(0));
            customer.setSHOP_NAME(c.getString(1));
            customer.setSHOP_PLACE(c.getString(2));
            customers.add(customer);
        }
        c.close();
        db.close();
        AutoCompleteTextView box = new AutoCompleteTextView(this);
        box.setHint("Customer");
        box.setThreshold(1);
        box.setAdapter(new CusSpinAdapter(this, R.layout.auto_layout, customers));
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Order").setView(box).show();
        box.setOnItemClickListener((parent, view, position, id) -> {
            CustomerModel customer = (CustomerModel) parent.getItemAtPosition(position);
            getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, MODE_PRIVATE).edit()
                    .putString(AppConstants.PREFERENCES_USER_ID, customer.SHOP_CODE)
                    .putString(AppConstants.PREFERENCES_CUS_NAME, customer.SHOP_NAME)
                    .putString(AppConstants.PREFERENCES_CUS_PLACE, customer.SHOP_PLACE).apply();
            dialog.dismiss();
            startActivity(new Intent(HomeActivity.this, ProductMainActivity.class));
        });
    }
}
