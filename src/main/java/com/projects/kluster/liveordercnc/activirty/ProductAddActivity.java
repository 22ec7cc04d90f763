/*
 * Lists every product from the local content provider and lets the user search it and add an item
 * to an order. onCreate takes order_id and user_id from the intent extras. loadListView copies all
 * rows into ProductModel objects behind a filtering adapter, and a tap opens AddToCartFragment for
 * that order and item code. The options menu sets the search mode in the static
 * AppConstants.searchType, opens the cart or outstandings screens, and wires the SearchView text
 * to the adapter's filter. Back and Up both return to OrderedProductShowActivity with the same
 * ids.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.ProductDisplayFilterAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.AddToCartFragment;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class ProductAddActivity extends AppCompatActivity {
    private ListView product_list_view;
    private ProductDisplayFilterAdapter dataAdapter;
    private SearchView searchView;
    private SharedPreferences sharedPreferences;
    /**
     * Carried through unchanged: to the add dialog (orderid) and back to the order screen (both).
     */
    private String orderid,userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The add dialog keeps its product and order in fields, which a recreation loses: it is not restored, and
        // the screen is built afresh.
        super.onCreate(null);
        // The starting intent must carry extras, or getExtras() returns null and this line throws.
        orderid = getIntent().getExtras().getString("order_id");
        userid = getIntent().getExtras().getString("user_id");
        getSupportActionBar().setTitle("Product List");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_product_main);

        sharedPreferences = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        product_list_view = (ListView) findViewById(R.id.product_list_view);
        loadListView();

    }

    //Fetching values from database and show on listview

    private void loadListView() {
        // Every name must exist in the provider's table, because getColumnIndexOrThrow throws for
        // any missing column.
        String[] projection = new String[]{
                "_id",
                "ITEM_CODE",
                "ITEM_NAME",
                "ITEM_DIS",
                "ITEM_UNIT",
                "ITEM_TAX",
                "ITEM_STOCK",
                "ITEM_SCHEME",
                "ITEM_MRP",
                "ITEM_RATE",
                "ITEM_TAXON",
                "ITEM_PACK",
                "CM_NM",
                "PM_BOX",
                "PM_GENERIC",
                "PM_SUP",
                "PM_BARCODE"

        };

        // No selection or sort order, so all rows come back in the provider's order.
        Cursor cursor = getContentResolver().query(LocalDbProvider.CONTENT_URI, projection, null, null, null);

        List<ProductModel> productModels = new ArrayList<>();
        // An empty result skips the loop and still installs an adapter over an empty list.
        if (cursor.moveToFirst()) {
            do {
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
                pm.setITEM_PMBOX(cursor.getString(cursor.getColumnIndexOrThrow("PM_BOX")));
                pm.setITEM_PMGENERIC(cursor.getString(cursor.getColumnIndexOrThrow("PM_GENERIC")));
                pm.setITEM_SUP(cursor.getString(cursor.getColumnIndexOrThrow("PM_SUP")));
                pm.setITEM_BARCODE(cursor.getString(cursor.getColumnIndexOrThrow("PM_BARCODE")));
                productModels.add(pm);
            } while (cursor.moveToNext());
        }
        // Closed once every row has been copied into models, since the adapter only keeps the
        // models.
        cursor.close();


        dataAdapter = new ProductDisplayFilterAdapter(this, productModels);
        product_list_view.setAdapter(dataAdapter);
        product_list_view.setClickable(true);

        product_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter, not productModels, so a tap on a filtered list
                // maps to the row actually shown at position i.
                ProductModel productModel = (ProductModel) dataAdapter.getItem(i);

                AddToCartFragment addToCartFragment = AddToCartFragment.newInstance(orderid, productModel.getITEM_CODE());
                FragmentManager fm =
                        getSupportFragmentManager();

                // The order id and item code are passed as fragment arguments, so the dialog needs
                // nothing else from this activity.
                addToCartFragment.show(fm, "Add to Cart");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_products_main, menu);


        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);

        //SETTING WHICH ARE THE NEXT CHECK BOX TO BE CHECKED IN SEARCH FILTER ITEM
        if (AppConstants.searchType == 0) {
            menu.findItem(R.id.menu_product).setChecked(true);

        } else if (AppConstants.searchType == 1) {
            menu.findItem(R.id.menu_code).setChecked(true);
        } else if (AppConstants.searchType == 2) {
            menu.findItem(R.id.menu_company).setChecked(true);
        } else if (AppConstants.searchType == 3) {
            menu.findItem(R.id.menu_supplier).setChecked(true);
        }


        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // a cleared text shows every product again
                dataAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters the same way as typing, so pressing search changes nothing
                // beyond the last keystroke.
                dataAdapter.getFilter().filter(query);
                return true;
            }

        };
        searchView.setOnQueryTextListener(textChangeListener);

        // Returning true makes the menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_cart) {
            Intent cartIntent = new Intent(getApplicationContext(), CartShowActivity.class);
            startActivity(cartIntent);
            return true;
        } else if (id == R.id.action_outstanding) {
            Intent intent = new Intent(getApplicationContext(), OutStandingsActivity.class);
            startActivity(intent);
            return true;
        } else if (id == android.R.id.home) {
            returnBack();
            return true;

        } else if (id == R.id.menu_product) {
            // The four search options write the static searchType, so the choice persists for
            // later screens and for the next menu creation. These options then fall through to
            // super instead of returning true.
            AppConstants.searchType = 0;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),
                    "Product Search Enabled",
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.menu_code) {

            AppConstants.searchType = 1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),
                    "Generic Search Enabled",
                    Toast.LENGTH_SHORT).show();

        } else if (id == R.id.menu_company) {
            AppConstants.searchType = 2;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),
                    "Company Search Enabled",
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.menu_supplier) {
            AppConstants.searchType = 3;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),
                    "Supplier Search Enabled",
                    Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        returnBack();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP reuses an OrderedProductShowActivity already in the task and closes
     * anything above it. The same order and user ids are sent back, and finish removes this screen
     * even if it was not above that activity.
     */
    private void returnBack() {
        Intent intent = new Intent(getApplicationContext(), OrderedProductShowActivity.class);
        intent.putExtra("order_id", orderid);
        intent.putExtra("user_id", userid);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Clears the search text without submitting. The text change still reaches onQueryTextChange
     * with "", which restores the full list. Only valid after onCreateOptionsMenu has created
     * searchView.
     */
    public void clearQuantity()
    {
        searchView.setQuery("", false);
    }

}
