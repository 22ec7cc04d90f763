/*
 * Shows every product stored in the local content provider as a searchable list and, when a row is
 * tapped, asks a SOAP web service for that item's live stock. onCreate reads all rows once into
 * ProductModel objects and hands them to a filter adapter. It also wires each list tap to a new
 * DownloadProduct task. The options menu records a search type in a shared static field and routes
 * typed text to the adapter's filter. The task shows a blocking progress dialog, reads connection
 * settings from private preferences on the worker thread, and reports either the stock or an error
 * in a toast.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.ProductDisplayFilterAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.AppConstants;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class ProductListActivity extends AppCompatActivity
{
    private ListView product_list_view;
    /**
     * Created in loadListView during onCreate; the item-click listener and both query callbacks
     * use this same instance.
     */
    private ProductDisplayFilterAdapter dataAdapter;
    private Integer add_from;
    /**
     * Shared with DownloadProduct: onPreExecute creates and shows it, and onPostExecute dismisses
     * it; each tap starts a new task that replaces this reference.
     */
    ProgressDialog pDialog;
    private SearchView searchView;
    /**
     * Opened in onCreate and read by DownloadProduct for the user, password, connection string,
     * service URL and store.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_product_main);
        product_list_view = (ListView) findViewById(R.id.product_list_view);
        // MODE_PRIVATE keeps this preference file readable only by this app.
        sharedPreferences = getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        loadListView();
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    private void loadListView()
    {
        // Every column named here must exist in the provider, because each getColumnIndexOrThrow
        // below throws IllegalArgumentException for a missing name; _id is requested but not
        // copied into the model.
        String projection[] = new String[] { "_id", "ITEM_CODE", "ITEM_NAME", "ITEM_DIS", "ITEM_UNIT", "ITEM_TAX", "ITEM_STOCK", "ITEM_SCHEME", "ITEM_MRP", "ITEM_RATE", "ITEM_TAXON", "ITEM_PACK", "CM_NM", "PM_BOX", "PM_GENERIC", "PM_SUP", "PM_BARCODE" };
        // No selection and no sort order are given, so all rows come back in the provider's
        // default order.
        Cursor cursor = getContentResolver().query(LocalDbProvider.CONTENT_URI, projection, null, null, null);
        List<ProductModel> productModels = new ArrayList<>();
        // moveToFirst returns false for an empty result, which leaves the list empty; otherwise
        // the do-while copies each row exactly once and stops when moveToNext passes the last row.
        if (cursor.moveToFirst())
        {
            do
            {
                ProductModel pm = new ProductModel();
                pm.setITEM_CODE(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_CODE")));
                pm.setITEM_NAME(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_NAME")));
                pm.setITEM_DIS(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_DIS")));
                pm.setITEM_UNIT(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_UNIT")));
                pm.setITEM_TAX(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_TAX")));
                pm.setITEM_STOCK(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_STOCK")));
                pm.setITEM_SCHEME(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_SCHEME")));
                pm.setITEM_MRP(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_MRP")));
                pm.setITEM_RATE(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_RATE")));
                pm.setITEM_TAXON(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_TAXON")));
                pm.setITEM_PACK(cursor.getString(cursor.getColumnIndexOrThrow("ITEM_PACK")));
                pm.setCM_NM(cursor.getString(cursor.getColumnIndexOrThrow("CM_NM")));
                // The cursor columns PM_BOX, PM_GENERIC, PM_SUP and PM_BARCODE map onto setters
                // with different names.
                pm.setITEM_PMBOX(cursor.getString(cursor.getColumnIndexOrThrow("PM_BOX")));
                pm.setITEM_PMGENERIC(cursor.getString(cursor.getColumnIndexOrThrow("PM_GENERIC")));
                pm.setITEM_SUP(cursor.getString(cursor.getColumnIndexOrThrow("PM_SUP")));
                pm.setITEM_BARCODE(cursor.getString(cursor.getColumnIndexOrThrow("PM_BARCODE")));
                productModels.add(pm);
            }
            while (cursor.moveToNext());
        }
        // Closed once copying is done, since the adapter is given only the ProductModel list.
        cursor.close();
        dataAdapter = new ProductDisplayFilterAdapter(this, productModels);
        product_list_view.setAdapter(dataAdapter);
        product_list_view.setClickable(true);
        product_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Takes the item from the adapter rather than from productModels, so position
                // indexes whatever the adapter currently reports.
                ProductModel productModel = (ProductModel) dataAdapter.getItem(position);
                // A new task is made for each tap, because an AsyncTask instance can only be
                // executed once.
                new DownloadProduct(productModel).execute();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_billing, menu);
        // Makes the menu_search_by group visible, which holds the four search-type items handled
        // in onOptionsItemSelected.
        menu.setGroupVisible(R.id.menu_search_by, true);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconified(true);
        // searchType is static, so the choice outlives this activity instance while the process
        // lives; values 0 to 3 check the matching item, and any other value checks none.
        if (AppConstants.searchType == 0)
        {
            menu.findItem(R.id.menu_product).setChecked(true);
        }
        else if (AppConstants.searchType == 1)
        {
            menu.findItem(R.id.menu_code).setChecked(true);
        }
        else if (AppConstants.searchType == 2)
        {
            menu.findItem(R.id.menu_company).setChecked(true);
        }
        else if (AppConstants.searchType == 3)
        {
            menu.findItem(R.id.menu_supplier).setChecked(true);
        }
        // Both callbacks send the text to the same adapter filter, so typing and submitting filter
        // in the same way.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextChange(String newText)
            {
                // this is your adapter that will be filtered; a cleared text shows every product again
                dataAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // this is your adapter that will be filtered
                dataAdapter.getFilter().filter(query);
                return true;
            }
        };

        searchView.setOnQueryTextListener(textChangeListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.menu_product)
        {
            // Each branch stores its type, 0 to 3, in the shared static field and checks the item,
            // so the menu shows the current choice.
            AppConstants.searchType = 0;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Product Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_code)
        {
            AppConstants.searchType = 1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Generic Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_company)
        {
            AppConstants.searchType = 2;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Company Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_supplier)
        {
            AppConstants.searchType = 3;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Supplier Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == android.R.id.home)
        {
            // The up arrow closes the activity, the same as onBackPressed.
            finish();
        }
        // Every id, including the ones handled above, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    public void clearQuantity()
    {
        // Setting an empty query with submit false fires onQueryTextChange with an empty string,
        // not onQueryTextSubmit.
        searchView.setQuery("", false);
    }

    /**
     * Fetches the live stock for one product off the UI thread and reports it in a toast; the
     * String parameters of execute are not used.
     */
    private class DownloadProduct extends AsyncTask<String, Void, SoapObject>
    {
        private int position;
        private ProductModel selectedItemModel;

        public DownloadProduct(ProductModel productModel)
        {
            selectedItemModel = productModel;
        }

        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(ProductListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params)
        {
            // Preferences are read here on the worker thread; missing keys fall back to empty
            // strings, except URL, which has a built-in default.
            String kts_user = sharedPreferences.getString("KT_USER", "");
            String kts_pass = sharedPreferences.getString("KT_PASS", "");
            String connStr = sharedPreferences.getString("LIVE_CONN_STR_", "");
            String urls = sharedPreferences.getString("URL", "203.0.113.10/MORDER/webservice.asmx");
            String repStore = sharedPreferences.getString("exe_store", "");
            // Only the item code changes from call to call; the method name and the stored
            // settings are passed alongside it.
            return CustomSoapRequest.sentStockRequest(urls, "fvGetSTOCKREQUEST", selectedItemModel.getITEM_CODE(), connStr, kts_user, kts_pass, repStore);
        }

        @Override
        protected void onPostExecute(SoapObject result)
        {
            // Dismissed first, so every outcome below, including an exception, leaves no dialog
            // open.
            pDialog.dismiss();
            try
            {
                if (result == null)
                {
                    Toast.makeText(getApplicationContext(), "Failed to get current stock", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // A non-null response whose text form is empty is treated as a connection
                    // failure.
                    if (TextUtils.isEmpty(result.toString()))
                    {
                        Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Expects the first property to be a nested SoapObject that holds an
                    // ITEM_STOCK property; for example, a first child carrying ITEM_STOCK of 12
                    // shows "Stock : 12".
                    SoapObject root = (SoapObject) result.getProperty(0);
                    String value = root.getProperty("ITEM_STOCK").toString();
                    Toast.makeText(getApplicationContext(), "Stock : " + value, Toast.LENGTH_SHORT).show();
                }
            }
            catch (Exception e)
            {
                // A response of the wrong shape, such as a first child that is not a SoapObject or
                // one without ITEM_STOCK, throws and lands here with the same message as an empty
                // response.
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
