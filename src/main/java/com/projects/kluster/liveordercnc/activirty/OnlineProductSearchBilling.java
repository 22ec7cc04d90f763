/*
 * Each change of the search text clears the list. For non-empty text it also starts one background
 * SOAP call. The reply is parsed on the main thread into ProductModel rows, which replace the list
 * and its adapter together. The rate read for each row depends on BillingActivity's selected
 * customer rate type at the moment the reply is parsed. productsArray is the one source of rows
 * for both the adapter and the click handler.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.OnlineProductDisplayFilterAdapter;
import com.projects.kluster.liveordercnc.fragments.AddToCartFragmentBilling;
import com.projects.kluster.liveordercnc.model.ProductModel;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

/**
 * The online product search for the bill: the products of the executive's store whose name holds the typed text
 * (Get_PromasAutocompleteByLoc), priced by the billing customer's rate type. A tap opens AddToCartFragmentBilling,
 * which adds the line to the open bill; BillingActivity lists the lines again when this screen closes.
 */
public class OnlineProductSearchBilling extends AppCompatActivity {
    private static final String NAMESPACE = "http://tempuri.org/";
    private static final String METHOD_NAME = "Get_PromasAutocompleteByLoc";

    private ListView lv;
    private SharedPreferences preference;
    /**
     * This is always the list the current adapter was built on, since show() replaces both. The
     * click handler indexes into it by list position.
     */
    private ArrayList<ProductModel> productsArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_online);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Products");
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        lv = (ListView) findViewById(R.id.product_list_view);
        SearchView searchView = (SearchView) findViewById(R.id.search1);
        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped product is taken from productsArray at the same position the adapter
                // shows it.
                AddToCartFragmentBilling.newInstance("0", productsArray.get(position))
                        .show(getSupportFragmentManager(), "Add To Billing");
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list is emptied on every change, so it stays empty while the lookup runs.
                // Deleting all the text leaves it empty and makes no call.
                show(new ArrayList<ProductModel>());
                if (newText.length() > 0) {
                    // Spaces are sent as "%", so typing "para 500" sends PrefixText "para%500".
                    new ProductService(newText.replace(" ", "%")).execute();
                }
                // Returning false leaves the SearchView's own handling in place. Submitting adds
                // nothing either.
                return false;
            }
        });
    }

    private void show(ArrayList<ProductModel> products) {
        productsArray = products;
        lv.setAdapter(new OnlineProductDisplayFilterAdapter(this, productsArray));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private class ProductService extends AsyncTask<Void, Void, String> {
        private final String text;

        ProductService(String text) {
            this.text = text;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("PrefixText", text);
                // The store code and connection string come from the preferences. A missing key
                // sends an empty string.
                request.addProperty("Location", preference.getString("exe_store", ""));
                request.addProperty("Wusr", "YOUR_WS_USER");
                request.addProperty("Wpwd", "YOUR_WS_PASSWORD");
                request.addProperty("Cs", preference.getString("LIVE_CONN_STR_", ""));
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The host from the "URL" preference is always called over https. The SOAP action
                // is the namespace followed by the method name.
                new HttpTransportSE("https://" + preference.getString("URL", "")).call(NAMESPACE + METHOD_NAME, envelope);
                return envelope.getResponse().toString();
            } catch (Exception e) {
                // Any failure gives null, which onPostExecute cannot parse, so it shows
                // "Connection error".
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                XMLparser parser = new XMLparser();
                // A null result throws here, because StringReader rejects null, and lands in the
                // catch below. Malformed XML does the same.
                NodeList rows = parser.getDomElement(result).getElementsByTagName("Table");
                ArrayList<ProductModel> products = new ArrayList<>();
                // Rate type "1" reads PM_WRT and "2" reads PM_PRT. Any other value reads PM_SRT.
                // The chosen column fills ITEM_RATE.
                String rateTag = BillingActivity.selectedcustomerrtype.equals("1") ? "PM_WRT"
                        : BillingActivity.selectedcustomerrtype.equals("2") ? "PM_PRT" : "PM_SRT";
                for (int i = 0; i < rows.getLength(); i++) {
                    Element e = (Element) rows.item(i);
                    ProductModel pd = new ProductModel();
                    pd.setITEM_CODE(value(parser, e, "ITEM_CODE"));
                    pd.setITEM_NAME(value(parser, e, "ITEM_NAME"));
                    pd.setITEM_RATE(value(parser, e, rateTag));
                    pd.setITEM_STOCK(value(parser, e, "ITEM_STOCK"));
                    pd.setITEM_UNIT(value(parser, e, "ITEM_UNIT"));
                    pd.setITEM_DIS(value(parser, e, "ITEM_DIS"));
                    // Some response columns have names that differ from the model's setters. For
                    // example, PM_BARCODE fills ITEM_BARCODE and PM_BOX fills ITEM_PMBOX.
                    pd.setITEM_BARCODE(value(parser, e, "PM_BARCODE"));
                    pd.setITEM_MRP(value(parser, e, "ITEM_MRP"));
                    pd.setITEM_SCHEME(value(parser, e, "ITEM_SCHEME"));
                    pd.setITEM_TAX(value(parser, e, "ITEM_TAX"));
                    pd.setCM_NM(value(parser, e, "CM_NM"));
                    pd.setITEM_PMBOX(value(parser, e, "PM_BOX"));
                    pd.setITEM_SUP(value(parser, e, "PM_SUP"));
                    pd.setITEM_PMGENERIC(value(parser, e, "PM_GENERIC"));
                    products.add(pd);
                }
                // An empty reply still replaces the list, after the toast.
                if (products.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
                }
                show(products);
            } catch (Exception e) {
                // Any failure while parsing or reading the rows leaves the already emptied list as
                // it is.
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** A column of the row; one the server left out reads as the "anyType{}" that the app treats as absent. */
    private static String value(XMLparser parser, Element e, String tag) {
        // getValue gives "" for an element that is present but empty, and that "" is kept. Only a
        // missing element becomes the marker.
        String v = parser.getValue(e, tag);
        return v == null ? "anyType{}" : v;
    }
}
