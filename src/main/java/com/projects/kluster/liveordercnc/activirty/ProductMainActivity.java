/*
 * Shows the product catalogue held in the local content provider as a searchable list. From that
 * list the user can open an add-to-cart dialog for a tapped product, open the cart, or check the
 * customer's credit. onCreate reads the customer code, connection strings and service host from
 * shared preferences, then loadListView copies every provider row into ProductModel objects behind
 * a filterable adapter. The options menu wires the SearchView text to that adapter's filter and
 * records the chosen search mode in the static AppConstants.searchType. The outstanding action
 * runs two SOAP tasks in order: Getcusmasdata fetches the customer's credit fields, and only a
 * non-empty result starts GetCusOutstanding, whose balance is then shown against the credit limit.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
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

import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductMainActivity extends AppCompatActivity  {


    /**
     * Tag name of each row element in the customer XML; Getcusmasdata reads every element carrying
     * this tag.
     */
    static final String KEY_ITEM = "Table";
    /**
     * Static and therefore shared by all instances; onCreate rebuilds it from preferences each
     * time, and both tasks read it on their background threads.
     */
    private static String URL;
    /**
     * Each SOAP action is the namespace followed by its method name, and the pairs numbered 4 and
     * 5 belong together, so changing one member of a pair means changing the other.
     */
    private static String SOAP_ACTION4 = "http://tempuri.org/GET_CUSMAS_BYCODE";
    private static String METHOD_NAME4 = "GET_CUSMAS_BYCODE";
    private static String SOAP_ACTION5 = "http://tempuri.org/fDGetbalance";
    private static String METHOD_NAME5 = "fDGetbalance";
    private static String NAMESPACE = "http://tempuri.org/";

    /**
     * Today's date as zero-padded year-month-day, sent as the Dt argument of the balance call.
     */
    String currentDt = "";
    /**
     * Connection string sent as sCons to the balance call; connStr below goes to the customer
     * lookup instead, and both default to empty.
     */
    String connStrAccounts = "";
    String ktuser = "";
    String ktpass = "";
    /**
     * Set by GetCusOutstanding to the trimmed response, or to "0" when the service returns
     * nothing.
     */
    String selectedcustomerOutstanding = "";
    String connStr = "";
    String selectedcustomerrtype = "";
    /**
     * Credit limit text from the customer lookup, parsed as a double when the credit dialog is
     * built.
     */
    String selectedcustomercredit = "";

    String selectedcustomerlimit;
    /**
     * Progress dialog shared by both tasks; each onPreExecute replaces it, so the field refers to
     * the most recently shown dialog.
     */
    ProgressDialog pDialog;
    /**
     * Customer code sent to both services; it is "0" when no customer is stored in preferences.
     */
    String cust_id;

    private ProductDisplayFilterAdapter dataAdapter = null;
    private ListView product_list_view;
    private Integer add_from;
    private SearchView searchView;

    private DecimalFormat decimal;

    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The add dialog keeps its product and order in fields, which a recreation loses: it is not restored, and
        // the screen is built afresh.
        super.onCreate(null);

        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_product_main);
        product_list_view = findViewById(R.id.product_list_view);
        // Two fixed decimals, so 1234.5 formats as "1234.50".
        decimal = new DecimalFormat("0.00");

        preferences = this.getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);

        ktuser = "YOUR_WS_USER";
        ktpass = "YOUR_WS_PASSWORD";

        cust_id = preferences.getString("cust_id", "0");


        connStrAccounts = preferences.getString("MONTH_CONN_STR_", "");
        connStr = preferences.getString("LIVE_CONN_STR_","");

        // LocalDate needs API level 26 or a runtime with java.time support.
        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        currentDt = currentDate.format(formatter);

        // The stored value holds host and path only, and the scheme is added here, so the
        // preference must not include one.
        URL = "https://" + preferences.getString("URL", "");

        loadListView();
    }


    /**
     * Reads all provider rows with no selection or sort order, binds a filterable adapter and sets
     * the tap handler. It runs once per onCreate, so later provider changes appear only after the
     * activity is rebuilt.
     */
    private void loadListView(){
        String KEY_ITEM_CODE = "ITEM_CODE";
        String KEY_ITEM_NAME = "ITEM_NAME";
        String KEY_ITEM_DIS = "ITEM_DIS";
        String KEY_ITEM_UNIT = "ITEM_UNIT";
        String KEY_ITEM_TAX = "ITEM_TAX";
        String KEY_ITEM_STOCK = "ITEM_STOCK";
        String KEY_ITEM_SCHEME = "ITEM_SCHEME";
        String KEY_ITEM_MRP = "ITEM_MRP";
        String KEY_ITEM_RATE = "ITEM_RATE";
        String KEY_ITEM_TAXON = "ITEM_TAXON";
        String KEY_ITEM_PACK = "ITEM_PACK";
        String KEY_CM_NM = "CM_NM";

        String KEY_PM_BOX = "PM_BOX";
        String KEY_PM_GENERIC = "PM_GENERIC";
        String KEY_PM_SUP = "PM_SUP";
        String KEY_PM_BARCODE = "PM_BARCODE";

        // These names must match the provider's columns, because getColumnIndexOrThrow below
        // throws IllegalArgumentException for any that is missing.
        String[] mProjection = {
                "_id",
                KEY_ITEM_CODE,
                KEY_ITEM_NAME,
                KEY_ITEM_DIS,
                KEY_ITEM_UNIT,
                KEY_ITEM_TAX,
                KEY_ITEM_STOCK,
                KEY_ITEM_SCHEME,
                KEY_ITEM_MRP,
                KEY_ITEM_RATE,
                KEY_ITEM_TAXON,
                KEY_ITEM_PACK,
                KEY_CM_NM,
                KEY_PM_BOX,
                KEY_PM_GENERIC,
                KEY_PM_SUP,
                KEY_PM_BARCODE
        };
        Cursor cursor = getContentResolver().query(
                LocalDbProvider.CONTENT_URI,  // The content URI of the local product data
                mProjection,                      // The columns to return for each row
                null,                   // Selection criteria
                null,                   // Selection arguments
                null);
        ArrayList<ProductModel> products = new ArrayList<>();
        // moveToFirst returns false on an empty result, which leaves the list empty and the
        // adapter showing no rows.
        if (cursor.moveToFirst()) {
            do {
                ProductModel pmodel = new ProductModel();
                pmodel.setITEM_CODE(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_CODE)));
                pmodel.setITEM_NAME(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_NAME)));
                pmodel.setITEM_DIS(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_DIS)));
                pmodel.setITEM_UNIT(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_UNIT)));
                pmodel.setITEM_TAX(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_TAX)));
                pmodel.setITEM_STOCK(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_STOCK)));
                pmodel.setITEM_SCHEME(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_SCHEME)));
                pmodel.setITEM_MRP(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_MRP)));
                pmodel.setITEM_RATE(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_RATE)));
                pmodel.setITEM_TAXON(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_TAXON)));
                pmodel.setITEM_PACK(cursor.getString(cursor.getColumnIndexOrThrow(KEY_ITEM_PACK)));
                pmodel.setCM_NM(cursor.getString(cursor.getColumnIndexOrThrow(KEY_CM_NM)));
                pmodel.setITEM_PMBOX(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PM_BOX)));
                pmodel.setITEM_PMGENERIC(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PM_GENERIC)));
                pmodel.setITEM_SUP(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PM_SUP)));
                pmodel.setITEM_BARCODE(cursor.getString(cursor.getColumnIndexOrThrow(KEY_PM_BARCODE)));
                products.add(pmodel);
            } while (cursor.moveToNext());
        }
        // Every value has already been copied into models, so the cursor can be closed before the
        // adapter is built.
        cursor.close();

        // create the filterable adapter from the product list
        dataAdapter = new ProductDisplayFilterAdapter(this, products);
        // Assign adapter to ListView
        product_list_view.setAdapter(dataAdapter);
        product_list_view.setClickable(true);

        product_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The row is looked up through the adapter the ListView displays, so the position
                // matches the adapter's current content rather than the original list.
                ProductModel product = (ProductModel) dataAdapter.getItem(pos);
                AddToCartFragment dialogFrag = AddToCartFragment.newInstance("0", product.getITEM_CODE());
                FragmentManager fm = getSupportFragmentManager();
                dialogFrag.show(fm, "Add to Cart");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_products_main, menu);
        // Associate searchable configuration with the SearchView
        SearchManager searchManager =(SearchManager) getSystemService(Context.SEARCH_SERVICE);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();

        // Ties the SearchView to this activity's searchable configuration;
        // setIconifiedByDefault(false) keeps the text field expanded instead of collapsing to an
        // icon.
        searchView .setSearchableInfo(searchManager .getSearchableInfo(getComponentName()));
        searchView .setIconifiedByDefault(false);

        // Restores the check mark from the static search mode, which outlives this activity; a
        // value outside 0 to 3 leaves no item checked.
        if (AppConstants.searchType == 0)
            menu.findItem(R.id.menu_product).setChecked(true);
        else if(AppConstants.searchType == 1)
            menu.findItem(R.id.menu_code).setChecked(true);
        else if(AppConstants.searchType == 2)
            menu.findItem(R.id.menu_company).setChecked(true);
        else if(AppConstants.searchType == 3)
            menu.findItem(R.id.menu_supplier).setChecked(true);


        // Both callbacks run the same filter, so results update while typing and again on submit.
        // Returning true from submit keeps SearchView from performing its default search action.
        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // this is your adapter that will be filtered; a cleared text shows every product again
                dataAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // this is your adapter that will be filtered
                dataAdapter.getFilter().filter(query);
                return true;
            }
        };
        searchView.setOnQueryTextListener(textChangeListener);
        return true;
    }

    /**
     * The available limit is credit minus outstanding: a limit of 5000 and an outstanding of
     * 1234.5 give 3765.5, shown as "3765.50". Both strings must parse as doubles. Its only caller
     * is GetCusOutstanding.onPostExecute, whose catch turns a parse failure into the network-error
     * toast.
     */
    private void showAlertDialogCreditLimit() {
        double availLimitv = Double.parseDouble(selectedcustomercredit) - Double.parseDouble(selectedcustomerOutstanding);
        String availLimit = decimal.format(availLimitv);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info");
        builder.setMessage("Credit Limit : " + selectedcustomercredit + "" + "\nCurrent Outstanding. : " + decimal.format(Double.parseDouble(selectedcustomerOutstanding)) + "\nAvailable Limit : " + availLimit);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_cart) {
            Intent cartIntent = new Intent(getApplicationContext(), CartShowActivity.class);
            startActivity(cartIntent);
            // Only the cart branch returns early; every other item falls through to the superclass
            // call below.
            return true;
        }
        else if (id == R.id.action_outstanding) {
            // Starts the two-step lookup; the balance task is launched from this task's
            // onPostExecute, not here.
            new Getcusmasdata().execute();
        }
        else if (id == R.id.menu_product) {
            // The mode is stored statically, so it persists for later screens, and
            // onCreateOptionsMenu re-checks the matching item.
            AppConstants.searchType = 0;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),"Product Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_code) {
            AppConstants.searchType = 1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),"Generic Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_company) {
            AppConstants.searchType = 2;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),"Company Search Enabled", Toast.LENGTH_SHORT).show();
        }
        else if (id == R.id.menu_supplier) {
            AppConstants.searchType = 3;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(),"Supplier Search Enabled", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * setQuery with submit set to false fires only onQueryTextChange, which resets the filter.
     * searchView is assigned in onCreateOptionsMenu, so this must run after the menu has been
     * created.
     */
    public void clearQuantity() {
        searchView.setQuery("", false);
    }

    /* Get Customer Outstanding*/
    private class GetCusOutstanding extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            pDialog = new ProgressDialog(ProductMainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Getting data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String re;
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME5);
                request.addProperty("Brcod", "");
                request.addProperty("Dt", currentDt);
                request.addProperty("sCode", cust_id);
                request.addProperty("wusr", ktuser);
                request.addProperty("wpwd", ktpass);
                // This call uses the accounts connection string, unlike the customer lookup, which
                // sends connStr.
                request.addProperty("sCons", connStrAccounts);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // dotNet set to true makes ksoap2 serialise the request in the form .NET web
                // services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION5, envelope);

                re = envelope.getResponse().toString();
                Log.e("result", "a" + re);
            } catch (Exception e) {
                re = "";
            }
            return re;

        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // ksoap2 renders an empty result as "anyType{}", so that value and the empty
                // string both count as no data.
                if (!response.equals("") && !response.equals("anyType{}")) {

                    selectedcustomerOutstanding = response.trim();
                    showAlertDialogCreditLimit();

                } else {
                    // No dialog is shown in this branch; the balance simply becomes "0" for any
                    // later use.
                    selectedcustomerOutstanding = "0";
                }
            } catch (Exception e) {
                Toast.makeText(ProductMainActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

    /*GettingCustomer info */
    private class Getcusmasdata extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // Replaces the shared field, so the balance task started later gets its own dialog
            // object.
            pDialog = new ProgressDialog(ProductMainActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String re;
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME4);
                // This operation uses different parameter names from the balance call, so each
                // request must keep its own names.
                request.addProperty("code", cust_id);
                request.addProperty("Wsname", ktuser);
                request.addProperty("Wspwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION4, envelope);

                re = envelope.getResponse().toString();
                Log.e("result", "a" + re);
            } catch (Exception e) {
                re = "";
            }
            return re;

        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if (!response.equals("") && !response.equals("anyType{}")) {

                    XMLparser parser = new XMLparser();
                    // The response string is parsed as XML, and every Table element is then read
                    // from the resulting document.
                    Document doc = parser.getDomElement(response);
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);

                    if (n1.getLength() > 0) {

                        // When several rows come back, each pass overwrites the three fields, so
                        // the values from the last row are the ones kept.
                        for (int i = 0; i < n1.getLength(); i++) {
                            Element e = (Element) n1.item(i);
                            selectedcustomerrtype =  parser.getValue(e, "CU_RTYP");
                            selectedcustomercredit =  parser.getValue(e, "CU_CRLIMIT");
                            selectedcustomerlimit =  parser.getValue(e, "CU_LIMIT");
                        }

                        // The fetch dialog is closed before the balance task opens its own.
                        pDialog.dismiss();
                        // Started only after the credit fields are set, because
                        // showAlertDialogCreditLimit reads selectedcustomercredit when the balance
                        // arrives.
                        new GetCusOutstanding().execute();

                    } else {
                        Toast.makeText(ProductMainActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } else {
                    // An empty or "anyType{}" response reaches this branch, and the dismiss after
                    // the try block still closes the dialog.
                    Toast.makeText(ProductMainActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(ProductMainActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }


}
