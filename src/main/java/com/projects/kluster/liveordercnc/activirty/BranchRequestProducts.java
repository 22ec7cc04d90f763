/*
 * Lets the user search the product list of the branch store saved in preferences and pick an item
 * for a branch request. Each change of the search text clears the list and starts a producservice
 * task. That task sends the text, store id, service credentials and connection string to a SOAP
 * service on a background thread. The reply is parsed on the UI thread into ProductModel rows,
 * which replace productsArray and the list adapter. A tap on a row opens AddToCartBranchRequest
 * for the product at that position, and the progress indicator inside the search plate is shown
 * while a task runs.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.BranchRequestProductAdapter;
import com.projects.kluster.liveordercnc.fragments.AddToCartBranchRequest;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BranchRequestProducts extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView lv;
    private SearchView searchView;
    /**
     * Backs the list row by row; the click handler indexes it by list position, so it must be the
     * same list the current adapter was built from.
     */
    public ArrayList<ProductModel> productsArray;
    BranchRequestProductAdapter dataAdapter;
    private static String SOAP_ACTION2 = "http://tempuri.org/Get_PromasAutocompleteByLoc";
    private static String METHOD_NAME2 = "Get_PromasAutocompleteByLoc";
    private String url;
    static final String KEY_ITEM = "Table";
    private int countss = 0;
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";
    String store_id;
    String repcodepass;
    private SharedPreferences preference;

    private int chtk = 0;
    private String text = "";
    private String previousText = "";
    /**
     * True while a task's background call runs: set in doInBackground and cleared in
     * onPostExecute.
     */
    boolean checkexecution = false;
    private String connStr;
    private String ktsUsr;
    private String ktsPass;
    private String compname;
    String execode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_online);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        lv = (ListView) findViewById(R.id.product_list_view);
        searchView = (SearchView) findViewById(R.id.search1);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Products");
        // Together with setIconified(false) below, the search box opens expanded with the keyboard
        // up, so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        // Store whose products are searched, sent as the Location parameter; a missing key reads
        // as an empty string.
        store_id = preference.getString("brrequeststore", "");
        URL = "https://" + preference.getString("URL", "");
        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        // Reads the same key as repcodepass but falls back to "0" instead of an empty string.
        execode = preference.getString("registerd_executive", "0");
        ktsUsr = "YOUR_SERVICE_USER";
        ktsPass = "YOUR_SERVICE_PASSWORD";

        searchView.setIconified(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Indexing productsArray by position holds because every adapter set on lv is
                // built from the productsArray assigned just before it.
                AddToCartBranchRequest addToCartFragment = AddToCartBranchRequest.
                        newInstance(productsArray.get(position), 0, "");

                FragmentManager fm = getSupportFragmentManager();

                addToCartFragment.show(fm, "Add to Cart");

                addToCartFragment.setOnClickListener(new AddToCartBranchRequest.OnClickListener() {
                    @Override
                    public void onClickListener(String data) {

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
                // When offline, the list and text are left as they were and only a toast is shown.
                if (BranchRequestProducts.isNetworkStatusAvialable(getApplicationContext())) {
                    text = newText;

                    // For non-empty text the list is emptied at once, so rows from the previous
                    // query never sit beside the new one; "para 500" is sent as "para%500", and
                    // each keystroke starts its own task.
                    if (newText.length() > 0) {
                        // spaces become wildcards for the server-side search
                        text = text.replace(" ", "%");
                        productsArray = new ArrayList<ProductModel>();
                        dataAdapter = new BranchRequestProductAdapter(BranchRequestProducts.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                        new producservice().execute(text);


                    } else {
                        // Cleared text empties the list without sending any request.
                        productsArray = new ArrayList<ProductModel>();
                        dataAdapter = new BranchRequestProductAdapter(BranchRequestProducts.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();

                    }
                }
                else
                Toast.makeText(getApplicationContext(), "Check your internet connecttion", Toast.LENGTH_SHORT).show();
                // Returning false leaves SearchView to its default handling of the change.
                return false;
            }
        });
    }


    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * connected; a missing manager or no active network gives false.
     */
    public static boolean isNetworkStatusAvialable (Context context) {
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conManager != null) {
            NetworkInfo netInfos = conManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }

    public void showProgressBar(SearchView searchView, Context context) {
        // The framework's search plate id is looked up by name at run time, because it is not in
        // the app's R class.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // If the plate already holds a view with id search_progress_bar, it fades to full opacity
        // over 200 ms; otherwise progress_lyout is inflated and inserted at index 1 of the plate,
        // without animation.
        if (searchView.findViewById(searchPlateId).findViewById(R.id.search_progress_bar)!=null)
            searchView.findViewById(searchPlateId).findViewById(R.id.search_progress_bar).animate().setDuration(200).alpha(1).start();
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.progress_lyout, null);
            ((ViewGroup) searchView.findViewById(searchPlateId)).addView(v, 1);
        }
    }

    public void hideProgressBar(SearchView searchView) {
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        // Only fades the view to transparent over 100 ms and leaves it in the plate, so the next
        // showProgressBar can fade it back in; nothing happens if no such view is found.
        if (searchView.findViewById(searchPlateId).findViewById(R.id.search_progress_bar)!=null)
            searchView.findViewById(searchPlateId).findViewById(R.id.search_progress_bar).animate().setDuration(100).alpha(0).start();
    }

    /**
     * One search request per instance; an AsyncTask can run only once, so onQueryTextChange
     * creates a new one for each query.
     */
    private class producservice extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the indicator is up before the
            // network call begins.
            showProgressBar(searchView, getApplicationContext());
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            System.out.println("In DoIn Background...outs");
            Object res = null;
            try {
                checkexecution = true;
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                // params[0] is the text with spaces already replaced; Location limits the search
                // to the branch store, and the last three properties carry the service user,
                // password and connection string.
                request.addProperty("PrefixText", params[0]);
                request.addProperty("Location", store_id);
                request.addProperty("Wusr", ktsUsr);
                request.addProperty("Wpwd", ktsPass);
                request.addProperty("Cs", connStr);

                Log.e("request", METHOD_NAME2 + " " + url);

                // SOAP 1.1 envelope; dotNet = true makes ksoap write the parameters in the service
                // namespace, the form .NET web services expect.
                SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                env.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                env.dotNet = true;
                env.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // Blocking HTTPS call, made here on the background thread rather than on the UI
                // thread.
                androidHttpTransport.call(SOAP_ACTION2, env);

                // The response is passed on as text, and the XML inside it is parsed later on the
                // UI thread.
                res = env.getResponse();
                Log.e("data", res.toString());

                result = res.toString();

            } catch (Exception e) {
                Log.e("dddd", String.valueOf(e.getMessage()));
                result = "error";
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so the indicator is hidden and checkexecution cleared whether
            // or not the call succeeded.
            hideProgressBar(searchView);
            checkexecution = false;
            try {
                if (result != null && !result.equals("error")) {

                    XMLparser parser = new XMLparser();

                    Document doc = parser.getDomElement(result);
                    // Each Table element is one product row.
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);

                    // replaced only once a reply is read: after a failure the list and productsArray still match
                    productsArray = new ArrayList<ProductModel>();
                    // With zero Table elements the list becomes empty, and that empty list still
                    // replaces the current rows.
                    for (int i = 0; i < n1.getLength(); i++) {

                        ProductModel product = new ProductModel();

                        Element e = (Element) n1.item(i);

                        product.setITEM_NAME(parser.getValue(e, "ITEM_NAME"));
                        product.setITEM_STOCK(parser.getValue(e, "ITEM_STOCK"));
                        product.setITEM_PACK(parser.getValue(e, "ITEM_PACK"));
                        // The rate shown for a product comes from the PM_PRT column.
                        product.setITEM_RATE(parser.getValue(e, "PM_PRT"));
                        product.setITEM_MRP(parser.getValue(e, "ITEM_MRP"));
                        // When getValue returns null, the optional columns get defaults:
                        // ITEM_SCHEME gets "0", PM_BOX and PM_BARCODE get an empty string, and
                        // PM_GENERIC gets the literal "anyType{}"; other columns are stored as
                        // getValue returns them.
                        if (parser.getValue(e, "ITEM_SCHEME") == null) {
                            product.setITEM_SCHEME("0");
                        } else {
                            product.setITEM_SCHEME(parser.getValue(e, "ITEM_SCHEME"));
                        }
                        product.setITEM_CODE(parser.getValue(e, "ITEM_CODE"));
                        product.setITEM_TAX(parser.getValue(e, "ITEM_TAX"));
                        product.setITEM_TAXON(parser.getValue(e, "ITEM_TAXON"));
                        product.setITEM_DIS(parser.getValue(e, "ITEM_DIS"));
                        product.setITEM_UNIT(parser.getValue(e, "ITEM_UNIT"));
                        product.setCM_NM(parser.getValue(e, "CM_NM"));
                        if (parser.getValue(e, "PM_BOX") == null) {
                            product.setITEM_PMBOX("");
                        } else {
                            product.setITEM_PMBOX(parser.getValue(e, "PM_BOX"));
                        }
                        if (parser.getValue(e, "PM_BARCODE") == null) {
                            product.setITEM_BARCODE("");
                        } else {
                            product.setITEM_BARCODE(parser.getValue(e, "PM_BARCODE"));
                        }
                        product.setITEM_SUP(parser.getValue(e, "PM_SUP"));
                        if (parser.getValue(e, "PM_GENERIC") == null) {
                            product.setITEM_PMGENERIC("anyType{}");
                        } else {
                            product.setITEM_PMGENERIC(parser.getValue(e, "PM_GENERIC"));
                        }
                        productsArray.add(product);
                    }

                    dataAdapter = new BranchRequestProductAdapter(BranchRequestProducts.this, productsArray);
                    lv.setAdapter(dataAdapter);
                    lv.setClickable(true);
                } else {
                    // Reached for the "error" result; the rows already shown stay in place.
                    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any exception while parsing or building rows ends here as a toast, and the
                // activity keeps running.
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }

        }
    }

}
