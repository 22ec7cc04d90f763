/*
 * Searches products on a SOAP service as the user types and lists them for a sales return. Each
 * text change in the SearchView stores the query in the shared text field, clears the list and
 * starts a producservice task. The task captures that query, calls Get_PromasAutocompleteByLoc on
 * the host saved in preferences, parses the returned XML rows into ProductModel objects and
 * rebinds the ListView. Tasks can overlap, so a task's result is applied only if its query still
 * equals text. Tapping a row opens an AddToCartSalesReturn sheet for the product at that position
 * in productsArray.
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
import com.projects.kluster.liveordercnc.adapter.OnlineProductDisplayFilterAdapter;
import com.projects.kluster.liveordercnc.fragments.AddToCartSalesReturn;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SalesReturnProductActivity extends AppCompatActivity {
    /**
     * Every element with this tag name in the reply XML becomes one ProductModel.
     */
    static final String KEY_ITEM = "Table"; // parent node
    private static String SOAP_ACTION2  = "http://tempuri.org/Get_PromasAutocompleteByLoc";
    private static String METHOD_NAME2 = "Get_PromasAutocompleteByLoc";
    /**
     * Static, so every instance shares it; onCreate rebuilds it from the stored host before any
     * search can start.
     */
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";
    OnlineProductDisplayFilterAdapter dataAdapter;
    private int countss = 0;
    private ListView lv;

    private SharedPreferences preference;
    private String compname;
    private Toolbar toolbar;
    private SearchView searchView;
    private String url;
    private int chtk = 0;
    /**
     * Holds the latest query after space substitution; producservice copies it when constructed
     * and compares it again when its result arrives.
     */
    private String text = "";
    /**
     * Replaced with a new list on every text change and every result. The click listener indexes
     * into it, so it must be the same list the current adapter shows.
     */
    public ArrayList<ProductModel> productsArray;
    private String previousText="";
    boolean checkexecution = false;
    String store_id;
    String repcodepass;
    String execode;
    private String connStr;
    private String ktsUsr, ktsPass;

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
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        store_id = preference.getString("exe_store", "");
        URL = "https://" + preference.getString("URL", "");
        repcodepass = preference.getString("registerd_executive", "");
        // The connection string saved under LIVE_CONN_STR_ at sign-up is sent as Cs on every
        // search.
        connStr = preference.getString("LIVE_CONN_STR_", "");
        execode = preference.getString("registerd_executive", "0");
        ktsUsr = "SERVICE_USER";
        ktsPass = "SERVICE_PASSWORD";
        // Expands the search field at once so the user can type without tapping the icon first.
        searchView.setIconified(false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes productsArray, which matches the adapter because each rebinding
                // builds the adapter on the list just stored in productsArray.
                ProductModel list = productsArray.get(position);
                AddToCartSalesReturn addCartBottomSheet = AddToCartSalesReturn.newInstance("0",list);
                FragmentManager fm = getSupportFragmentManager();
                addCartBottomSheet.show(fm, "Add to Cart");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; searches are
                // started only from text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Without a connection text is not updated, so a task already running for an
                // earlier query can still fill the list.
                if (isNetworkStatusAvialable(getApplicationContext())) {
                    text = newText;
                    if (text.length() > 0) {
                       // Each space becomes %, so typing "pan d" sends "pan%d" as PrefixText.
                       text = text.replace(" ", "%");
                        // Old results are cleared at once so rows from an earlier query are not
                        // shown or clicked while this search runs.
                        productsArray = new ArrayList<ProductModel>();
                        dataAdapter = new OnlineProductDisplayFilterAdapter(SalesReturnProductActivity.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                        // The new task reads text in its constructor, so text must be updated
                        // before this call.
                        new producservice().execute();
                    } else {
                        // An empty field shows an empty list and starts no search; text is now
                        // empty, so any task still running will drop its result.
                        productsArray = new ArrayList<ProductModel>();
                        dataAdapter = new OnlineProductDisplayFilterAdapter(SalesReturnProductActivity.this, productsArray);
                        lv.setAdapter(dataAdapter);
                        dataAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Check your internet connecttion", Toast.LENGTH_SHORT).show();
                }
                // Returning false lets SearchView also apply its default handling of the change.
                return false;
            }
        });
    }

    /**
     * Returns true only when the system service exists and it reports an active network that is
     * connected; every other case gives false.
     */
    public static boolean isNetworkStatusAvialable (Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null)
                if (netInfos.isConnected())
                    return true;
        }
        return false;
    }

    /**
     * Looks up the framework's search_plate container by name at runtime. The first call inflates
     * progress_lyout into that container at index 1. Later calls find it only if that layout holds
     * a view with R.id.search_progress_bar, and they then fade it to full opacity over 200 ms.
     */
    public void showProgressBar (SearchView searchView, Context context) {
        int searchEditId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        if (searchView.findViewById(searchEditId).findViewById(R.id.search_progress_bar) != null){

            searchView.findViewById(searchEditId).findViewById(R.id.search_progress_bar).animate().setDuration(200).alpha(1.0f).start();
        }
        else {
            View v = LayoutInflater.from(context).inflate(R.layout.progress_lyout, null);
            ViewGroup linearLayout = (ViewGroup) searchView.findViewById(searchEditId);
            linearLayout.addView(v, 1);
        }
    }

    /**
     * Fades the indicator to transparent over 100 ms but leaves it in the plate, so the next
     * showProgressBar call can fade the same view back in. If it was never inserted, nothing
     * happens.
     */
    public void hideProgressBar(SearchView searchView){
        int searchEditId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        if(searchView.findViewById(searchEditId).findViewById(R.id.search_progress_bar)!=null){
            searchView.findViewById(searchEditId).findViewById(R.id.search_progress_bar).animate().setDuration(100).alpha(0.0f).start();
        }
    }

    private class producservice extends AsyncTask<Void, Void, String> {
        private final String query = text; // the text this search was started for
        private producservice(){

        }
        @Override
        protected void onPreExecute() {


            showProgressBar(searchView, getApplicationContext());



        }

        @Override
        protected String doInBackground(Void... arg0) {
            String response = "";
            System.out.println("In DoIn Background...outs");
            try {
                checkexecution = true;
                // Builds a SOAP 1.1 call that carries the query as PrefixText, an empty Location,
                // the service user and password, and the stored connection string.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                request.addProperty("PrefixText", query);
                request.addProperty("Location", "");
                request.addProperty("Wusr", ktsUsr);
                request.addProperty("Wpwd", ktsPass);
                request.addProperty("Cs", connStr);
                Log.e("request", METHOD_NAME2 + " " + url);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // The dotNet flag switches ksoap2 to its .NET-compatible serialization.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // Uses the static URL built in onCreate.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION2, envelope);
                // The response is returned in its string form, which onPostExecute parses as XML.
                Object result = envelope.getResponse();
                Log.e("data", result.toString());
                response = result.toString();
            } catch (Exception e) {
                Log.e("dddd", String.valueOf(e.getMessage()));
                response = "error";
            }
            return response;
        }
        @Override
        protected void onPostExecute(String result) {
            // The indicator is hidden even for results that are then discarded.
            hideProgressBar(searchView);
            // Example: typing "par" then "para" starts two tasks. If "par" answers last, text is
            // already "para", so its result is dropped and the "para" list stays.
            if (!query.equals(text)) {
                return; // a newer search, or a cleared field, has replaced this one
            }
            // A fresh list is built before parsing, so the catch below shows either an empty list
            // or the rows parsed before the failure.
            productsArray = new ArrayList<ProductModel>();
            checkexecution = false;
            try {
                if (result != null && !result.equals("error")) {

                    XMLparser parser = new XMLparser();
                    Document doc = parser.getDomElement(result); // getting DOM element
                    // Each Table element is one product; a reply with no such elements gives an
                    // empty list and no toast.
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);
                    for (int i = 0; i < n1.getLength(); i++) {
                        ProductModel pd = new ProductModel();
                        Element e = (Element) n1.item(i);
                        pd.setITEM_NAME(parser.getValue(e, "ITEM_NAME"));
                        pd.setITEM_STOCK(parser.getValue(e, "ITEM_STOCK"));
                        pd.setITEM_PACK(parser.getValue(e, "ITEM_PACK"));
                        pd.setITEM_EXPMAND(parser.getValue(e, "PM_EXPMAND"));
                        String rate = "0";
                        // The rate column depends on the customer type chosen in
                        // SalesReturnActivity: "1" reads PM_WRT, "2" reads PM_PRT, and any other
                        // value reads PM_SRT, so type "3" uses PM_SRT.
                        if (SalesReturnActivity.selectedcustomerrtype.equals("1")) {
                            rate = parser.getValue(e, "PM_WRT");
                        } else if (SalesReturnActivity.selectedcustomerrtype.equals("2")) {
                            rate = parser.getValue(e, "PM_PRT");
                        } else {
                            rate = parser.getValue(e, "PM_SRT");
                        }
                        pd.setITEM_RATE(rate);
                        pd.setITEM_MRP(parser.getValue(e, "ITEM_MRP"));
                        // Missing optional columns get defaults: PM_STORE, PM_BOX and PM_BARCODE
                        // become "", ITEM_SCHEME becomes "0" and PM_GENERIC becomes the literal
                        // "anyType{}". The other fields are stored as getValue returns them, null
                        // included.
                        if (parser.getValue(e, "PM_STORE") == null) {
                            pd.setITEM_STORE("");
                        } else {
                            pd.setITEM_STORE(parser.getValue(e, "PM_STORE"));
                        }

                        if (parser.getValue(e, "ITEM_SCHEME") == null) {
                            pd.setITEM_SCHEME("0");
                        } else {
                            pd.setITEM_SCHEME(parser.getValue(e, "ITEM_SCHEME"));
                        }
                        pd.setITEM_CODE(parser.getValue(e, "ITEM_CODE"));
                        pd.setITEM_TAX(parser.getValue(e, "ITEM_TAX"));
                        pd.setITEM_TAXON(parser.getValue(e, "ITEM_TAXON"));
                        pd.setITEM_DIS(parser.getValue(e, "ITEM_DIS"));
                        pd.setITEM_UNIT(parser.getValue(e, "ITEM_UNIT"));
                        pd.setCM_NM(parser.getValue(e, "CM_NM"));


                        if (parser.getValue(e, "PM_BOX") == null) {
                            pd.setITEM_PMBOX("");
                        } else {
                            pd.setITEM_PMBOX(parser.getValue(e, "PM_BOX"));
                        }
                        if (parser.getValue(e, "PM_BARCODE") == null) {
                            pd.setITEM_BARCODE("");
                        } else {
                            pd.setITEM_BARCODE(parser.getValue(e, "PM_BARCODE"));
                        }
                        pd.setITEM_SUP(parser.getValue(e, "PM_SUP"));
                        if (parser.getValue(e, "PM_GENERIC") == null) {
                            pd.setITEM_PMGENERIC("anyType{}");
                        } else {
                            pd.setITEM_PMGENERIC(parser.getValue(e, "PM_GENERIC"));
                        }
                        productsArray.add(pd);
                    }

                    // The adapter is rebuilt on the list just stored in productsArray, which keeps
                    // click positions aligned with the rows shown.
                    dataAdapter = new OnlineProductDisplayFilterAdapter(SalesReturnProductActivity.this, productsArray);
                    lv.setAdapter(dataAdapter);
                    lv.setClickable(true);
                } else {
                    // Reached when doInBackground returned "error"; the list is empty at this
                    // point.
                    lv.setAdapter(dataAdapter = new OnlineProductDisplayFilterAdapter(SalesReturnProductActivity.this, productsArray));
                    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                }
            }catch (Exception e){
                // Any exception while parsing or mapping ends up here, and rows added before it
                // are still shown.
                lv.setAdapter(dataAdapter = new OnlineProductDisplayFilterAdapter(SalesReturnProductActivity.this, productsArray));
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
