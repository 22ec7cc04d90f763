/*
 * Shows a list of download options and, when one is tapped, starts the matching background service
 * if the device has a network connection. onCreate builds the adapter with addCustomerOptions, and
 * the click listener switches on the numeric ids given there, so an option's id and its case label
 * must stay in step. Before starting a service, the listener asks isMyServiceRunning, so a second
 * tap during a download does not send the same service another start request. With no connection,
 * only a short "Connection Error" toast appears.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.SettingsAdapter;
import com.projects.kluster.liveordercnc.model.SettingsModel;
import com.projects.kluster.liveordercnc.services.SyncAllProductsNew;
import com.projects.kluster.liveordercnc.services.SyncCustomersService;
import com.projects.kluster.liveordercnc.services.SyncProductService;

/**
 * Download activity: starts the product and customer download services
 */

public class SyncActivity extends AppCompatActivity {

    //Preferences
    private SharedPreferences preferences;
    /**
     * Holds the download options; both its adapter and its click listener are set in onCreate.
     */
    private ListView settingsListView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync);
        getSupportActionBar().setTitle("Download");

        preferences = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        settingsListView = (ListView) findViewById(R.id.sync_menu_list);

        final SettingsAdapter settingsAdapter = addCustomerOptions();

        settingsListView.setAdapter(settingsAdapter);

        settingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Connectivity is read on every tap rather than once in onCreate, so the check
                // reflects the network at the moment an option is picked.
                ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(
                                Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means there is no default network at all. A link that is
                // still connecting already counts as connected, so a download may start before the
                // link is fully up.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();


                // The case labels match the numbers given to the SettingsModel entries in
                // addCustomerOptions: 1 for products, 2 for customers and 3 for all products.
                // Tapping the customers row therefore starts SyncCustomersService, and changing a
                // number on one side needs the same change on the other.
                switch ((int)settingsAdapter.getItemId(position)) {


                    case 1:
                        if (isConnected) {
                            // A service that is already listed as running is left alone, so
                            // repeated taps while it works do not deliver another start request to
                            // it.
                            if (!isMyServiceRunning(SyncProductService.class)){
                                Intent syncIntent = new Intent(SyncActivity.this, SyncProductService.class);
                                startService(syncIntent);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Connection Error",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        if (isConnected) {

                            if (!isMyServiceRunning(SyncCustomersService.class)){
                                Intent syncIntent = new Intent(SyncActivity.this, SyncCustomersService.class);
                                startService(syncIntent);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Connection Error",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 3:

                        if (isConnected) {

                            if (!isMyServiceRunning(SyncAllProductsNew.class)){
                                Intent syncIntent = new Intent(SyncActivity.this, SyncAllProductsNew.class);
                                startService(syncIntent);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Connection Error",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 4:
                        // Starts the customer service and then the product service, each without
                        // the running check used in the other cases.
                        if (isConnected) {
                            Intent syncIntent = new Intent(SyncActivity.this, SyncCustomersService.class);
                            startService(syncIntent);
                            Intent productSyncIntent = new Intent(SyncActivity.this, SyncProductService.class);
                            startService(productSyncIntent);
                        }
                        else {
                            Toast.makeText(getApplicationContext(),"Connection Error",Toast.LENGTH_SHORT).show();
                        }
                        break;



                }

            }
        });

    }


    /**
     * Returns a new adapter holding three options in on-screen order. Each option carries a
     * drawable, a title, the numeric id that the click listener switches on, and a subtitle.
     */
    private SettingsAdapter addCustomerOptions() {
        String product_ = "Download products";
        String customer_ = "Download all customers";
        String all = "Download product,customer";
        SettingsAdapter settingsAdapter = new SettingsAdapter(getApplicationContext());
        SettingsModel syncProducts = new SettingsModel(R.drawable.product_sync, "Download Products", 1, product_);
        SettingsModel syncCustomers = new SettingsModel(R.drawable.customer_sync, "Download Customers", 2, customer_);
        SettingsModel syncAll = new SettingsModel(R.drawable.all_sync, "Download All", 3, all);
        settingsAdapter.addModels(syncProducts);
        settingsAdapter.addModels(syncCustomers);
        settingsAdapter.addModels(syncAll);
        return settingsAdapter;
    }

    /**
     * Scans the services that ActivityManager reports and matches them on the fully qualified
     * class name. Integer.MAX_VALUE asks for the whole list rather than a capped count, and an
     * empty list gives false. On newer Android versions the list holds only the app's own
     * services, which covers the ones started here.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
