/*
 * Searches products on a SOAP web service while the user types and lists the results, and tapping
 * a result opens an add-to-cart dialog for the current order. onCreate reads the order and user
 * ids from the intent and the service host, store and connection string from shared preferences,
 * then wires the list and search listeners. Each non-empty query change empties the list and
 * starts a producservice task. That task sends the query, store, search type and connection string
 * to Get_PromasAutocompleteByType, then turns each "Table" element of the reply into a
 * ProductModel and rebinds the list. productsArray and the list adapter must stay the same list,
 * because row clicks index into productsArray by position.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.OnlineProductDisplayFilterAdapter;
import com.projects.kluster.liveordercnc.fragments.AddToCartFragmentOrderEntry;
import com.projects.kluster.liveordercnc.model.AutoModel;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.AppConstants;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProductAddActivityNew  extends AppCompatActivity {


    /**
     * Each product row in the service reply is an element with this tag, and onPostExecute walks
     * them in document order.
     */
    static final String KEY_ITEM = "Table";
    static final String KEY_CU_CODE = "CU_CODE";
    static final String KEY_CU_NAME = "CU_NAME";
    static final String KEY_CU_PLACE = "CU_PLACE";
    static final String KEY_CU_RTYP = "CU_RTYP";
    /**
     * The method name builds the request object and the action is passed to the transport call, so
     * both must name the same service operation.
     */
    private static String SOAP_ACTION2 = "http://tempuri.org/Get_PromasAutocompleteByType";
    private static String METHOD_NAME2 = "Get_PromasAutocompleteByType";
    private static String URL = "" ;
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * Replaced rather than mutated on each query; the click listener indexes it by list position,
     * so it must be the list the current adapter shows.
     */
    public ArrayList<ProductModel> productsArray;
    public ArrayList<AutoModel> cuslist = new ArrayList<AutoModel>();
    String currentDt = "";
    private SearchView searchView2;
    String store_id, s1, repcodepass;
    String execode;
    String orderid = "";
    String userid = "";
    TextView cartBadge;
    AutoFilterAdapter adapters;
    private String ktsUsr;
    private String ktsPass;
    private String compname;
    private Toolbar toolbar;
    private SharedPreferences preference;
    private SearchView searchView;
    private ListView lv;
    private String url;
    private ArrayAdapter<String> adapter;
    private String connStr;
    private int countss = 0;
    private int chtk = 0;
    private String text = "";
    private String previousText = "";
    /**
     * True from the start of a background request until its result is handled on the UI thread.
     */
    boolean checkexecution = false;
    OnlineProductDisplayFilterAdapter dataAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent must carry extras; these two ids are handed back to
        // OrderedProductShowActivity in returnBack.
        orderid = getIntent().getExtras().getString("order_id");
        userid = getIntent().getExtras().getString("user_id");

        setContentView(R.layout.orderentryproductlistnew);

        toolbar = findViewById(R.id.toolbar);
        lv = findViewById(R.id.product_list_view);
        searchView = findViewById(R.id.search1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Add Product");

        // Keeps the keyboard open so the user can type a query as soon as the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Settings are read only here, so a change made after creation takes effect the next time
        // this activity is created.
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        store_id = preference.getString("exe_store", "");

        URL = "https://"+preference.getString("URL", "");

        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_","");
        execode = preference.getString("registerd_executive","0");

        ktsUsr = "YOUR_SERVICE_USER";
        ktsPass = "YOUR_SERVICE_PASSWORD";
        preference.getString("registerd_executive", "");

        // Expands the search field at once instead of showing only its icon.
        searchView.setIconified(false);

        // Because the adapter is built over productsArray itself, row n of the list is
        // productsArray element n.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ProductModel productModel = productsArray.get(position);

                AddToCartFragmentOrderEntry addToCartFragment = AddToCartFragmentOrderEntry.newInstance(orderid, productModel);
                FragmentManager fm = getSupportFragmentManager();
                addToCartFragment.show(fm, "Add to Cart");

                // The listener is set after show, and its callback ignores the quantity it
                // receives.
                addToCartFragment.setOnClickListener(new AddToCartFragmentOrderEntry.OnClickListener() {
                    @Override
                    public void onClickListener(String minQty) {
                    }
                });
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Offline, the list is left as it is and only a toast appears; no request is made.
                if (isNetworkStatusAvialable(getApplicationContext())) {

                    text = newText;
                    if (newText.length() > 0) {
                        // Spaces become %, so "para 500" is sent as "para%500".
                        text = text.replace(" ", "%");
                        // A fresh empty list and adapter clear old results while the request runs,
                        // so no stale row can be tapped.
                        productsArray = new ArrayList<>();
                        dataAdapter = new OnlineProductDisplayFilterAdapter(ProductAddActivityNew.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                        // Earlier tasks are not cancelled, so the list shows whichever reply is
                        // handled last.
                        new producservice().execute(text);
                    } else {
                        productsArray = new ArrayList<>();
                        dataAdapter = new OnlineProductDisplayFilterAdapter(ProductAddActivityNew.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Check your internet connecttion", Toast.LENGTH_SHORT).show();
                }
                // Returning false leaves the SearchView to its default handling of the change.
                return false;
            }
        });
    }

    /**
     * Returns true only when a connectivity manager and an active network both exist and that
     * network is connected; otherwise false.
     */
    public static boolean isNetworkStatusAvialable (Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                return netInfos.isConnected();
        }
        return false;
    }

    /**
     * The plate is found by its framework resource name. The first call inflates progress_lyout
     * and inserts it at index 1 in the plate; later calls find it only if that layout holds a view
     * with id search_progress_bar, and fade that view in over 200 ms.
     */
    public void showProgressBar(SearchView searchView, Context context) {
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (searchView.findViewById(id).findViewById(R.id.search_progress_bar) != null) {
            searchView.findViewById(id).findViewById(R.id.search_progress_bar).animate().setDuration(200).alpha(1.0f).start();
        } else {
            @SuppressLint("InflateParams") View v = LayoutInflater.from(context).inflate(R.layout.progress_lyout, null);
            ((ViewGroup) searchView.findViewById(id)).addView(v, 1);
        }
    }

    /**
     * Fades the bar to transparent over 100 ms but leaves it in the plate, so showProgressBar can
     * fade the same view back in.
     */
    public void hideProgressBar(SearchView searchView) {
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        if (searchView.findViewById(id).findViewById(R.id.search_progress_bar) != null) {
            searchView.findViewById(id).findViewById(R.id.search_progress_bar).animate().setDuration(100).alpha(0.0f).start();
        }
    }

    /**
     * Empties the query without submitting it; the resulting text change reaches onQueryTextChange
     * with empty text, which clears the list.
     */
    public void clearQuantity() {
        searchView.setQuery("", false);
    }

    @Override
    public void onBackPressed() {
        returnBack();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes anything above an existing OrderedProductShowActivity in the
     * task, and the order and user ids are passed back so it can reload that order.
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
     * The cart item uses a custom action view, whose clicks are routed to onOptionsItemSelected by
     * hand. The check mark is restored from AppConstants.searchType: 1 product, 2 code, 3 company,
     * 4 supplier; any other value leaves none checked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_products_main, menu);

        MenuItem menuItem = menu.findItem(R.id.action_cart);
        View actionView = menuItem.getActionView();
        if (actionView != null) {
            cartBadge = actionView.findViewById(R.id.cart_badge);
            actionView.setOnClickListener(v -> onOptionsItemSelected(menuItem));
        }

        if (AppConstants.searchType == 1)
            menu.findItem(R.id.menu_product).setChecked(true);
        else if (AppConstants.searchType == 2)
            menu.findItem(R.id.menu_code).setChecked(true);
        else if (AppConstants.searchType == 3)
            menu.findItem(R.id.menu_company).setChecked(true);
        else if (AppConstants.searchType == 4)
            menu.findItem(R.id.menu_supplier).setChecked(true);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Home finishes this screen directly, while the back key goes through returnBack. The search
     * type is static, so it outlives this screen and takes effect with the next query change. The
     * cart opens with request code 100.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_cart) {
            Intent cartIntent = new Intent(getApplicationContext(), CartShowActivity.class);
            startActivityForResult(cartIntent, 100);
        } else if (item.getItemId() == R.id.menu_product) {
            AppConstants.searchType = 1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Product Search Enabled", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.menu_code) {
            AppConstants.searchType = 2;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Code Search Enabled", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.menu_company) {
            AppConstants.searchType = 3;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Company Search Enabled", Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.menu_supplier) {
            AppConstants.searchType = 4;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Supplier Search Enabled", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onPreExecute shows the progress bar on the UI thread, doInBackground makes the SOAP call,
     * and onPostExecute parses the reply and rebinds the list on the UI thread.
     */
    private class producservice extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
                showProgressBar(searchView, getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {

            System.out.println("In DoIn Background...outs");
            // Holds the reply text; any exception replaces it with "error", which onPostExecute
            // treats as failure, as it would a reply whose text is exactly "error".
            String re = "";
            try {
                checkexecution = true;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                request.addProperty("PrefixText", params[0]);
                request.addProperty("Location", store_id);
                // Sends the search type current when the task runs, not when the text was typed.
                request.addProperty("type", AppConstants.searchType);
                request.addProperty("Wusr", ktsUsr);
                request.addProperty("Wpwd",ktsPass);
                request.addProperty("Cs", connStr);

                // the request itself carries credentials and the connection string, so only its method is logged
                Log.e("request", METHOD_NAME2 + " " + url);

                // Builds a SOAP 1.1 envelope, with dotNet set for a .NET-style service.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION2, envelope);


                // If the response is null, toString throws, the catch runs and the result becomes
                // "error".
                Object result = envelope.getResponse();
                Log.e("data",result.toString());

                re = result.toString();

            } catch (Exception e) {
                Log.e("dddd", String.valueOf(e.getMessage()));
                re = "error";

            }
            return re;

        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the bar for every outcome, before the result is checked.
            hideProgressBar(searchView);
            checkexecution = false;

            try{

                // A reply other than "error" is parsed as XML, and n1 holds every "Table" element
                // in it.
                if(result != null && !result.equals("error")){

                    XMLparser parser = new XMLparser();
                    Document doc = parser.getDomElement(result); // getting DOM element
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);

                    // replaced only once a reply is read: after a failure the list and productsArray still match
                    productsArray = new ArrayList<>();
                    for(int i = 0;i<n1.getLength();i++)
                    {
                        ProductModel product = new ProductModel();

                        Element e = (Element) n1.item(i);


                        product.setITEM_NAME(parser.getValue(e, "ITEM_NAME"));
                        product.setITEM_STOCK(parser.getValue(e, "ITEM_STOCK"));
                        product.setITEM_PACK(parser.getValue(e, "ITEM_PACK"));

                        String rate;

                        // The rate column follows the customer rate type: "1" reads PM_WRT, "2"
                        // reads PM_PRT, and anything else reads PM_SRT.
                        if (BillingActivity.selectedcustomerrtype.equals("1")) {
                            rate = parser.getValue(e, "PM_WRT");
                        } else if (BillingActivity.selectedcustomerrtype.equals("2")) {
                            rate = parser.getValue(e, "PM_PRT");
                        } else {
                            rate = parser.getValue(e, "PM_SRT");
                        }

                        product.setITEM_RATE(rate);

                        product.setITEM_MRP(parser.getValue(e, "ITEM_MRP"));
                        // When these tags are missing, ITEM_SCHEME gets "0", PM_BOX and PM_BARCODE
                        // get "", and PM_GENERIC gets "anyType{}"; the other fields keep whatever
                        // getValue returns.
                        if(parser.getValue(e, "ITEM_SCHEME") == null) {
                            product.setITEM_SCHEME("0");
                        }else
                        {
                            product.setITEM_SCHEME(parser.getValue(e, "ITEM_SCHEME"));
                        }
                        product.setITEM_CODE(parser.getValue(e, "ITEM_CODE"));
                        product.setITEM_TAX(parser.getValue(e, "ITEM_TAX"));
                        product.setITEM_TAXON(parser.getValue(e, "ITEM_TAXON"));
                        product.setITEM_DIS(parser.getValue(e, "ITEM_DIS"));
                        product.setITEM_UNIT(parser.getValue(e, "ITEM_UNIT"));
                        product.setCM_NM(parser.getValue(e, "CM_NM"));

                        if(parser.getValue(e, "PM_BOX") == null) {
                            product.setITEM_PMBOX("");
                        }else
                        {
                            product.setITEM_PMBOX(parser.getValue(e, "PM_BOX"));
                        }

                        if(parser.getValue(e, "PM_BARCODE") == null) {
                            product.setITEM_BARCODE("");
                        }else
                        {
                            product.setITEM_BARCODE(parser.getValue(e, "PM_BARCODE"));
                        }

                        product.setITEM_SUP(parser.getValue(e, "PM_SUP"));

                        if(parser.getValue(e, "PM_GENERIC") == null) {
                            product.setITEM_PMGENERIC("anyType{}");
                        }else
                        {
                            product.setITEM_PMGENERIC(parser.getValue(e, "PM_GENERIC"));
                        }

                        productsArray.add(product);

                    }

                    // A new adapter over the new list keeps list positions aligned with
                    // productsArray for the click listener.
                    dataAdapter = new OnlineProductDisplayFilterAdapter(ProductAddActivityNew.this, productsArray);
                    lv.setAdapter(dataAdapter);
                    lv.setClickable(true);

                }else{
                    // Shown when the background call failed; the list stays empty from the query
                    // change.
                    Toast.makeText(getApplicationContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                }



            }catch(Exception e)
            {
                // A parsing failure shows this toast and leaves the adapter and productsArray as
                // they were before the reply.
                Toast.makeText(getApplicationContext(),"Connection error",Toast.LENGTH_SHORT).show();

            }

        }
    }

}
