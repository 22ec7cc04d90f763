/*
 * Looks up substitute products for an item code the user types, by chaining three SOAP calls to
 * one web service. A button click checks the input and the network, then starts LoadBarcode. Its
 * onPostExecute starts LoadItemmas, whose onPostExecute starts LoadProductsSubstitute, so the
 * calls always run in that order. Each step hands its result to the next through activity fields
 * rather than task parameters: typed code, then OCODE, then PM_SUBCAT, then rows shown in the
 * ListView. One progress dialog, shown by the first task, stays open through the chain until a
 * failure or the last step dismisses it.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.ProductSubstituteAdapter;
import com.projects.kluster.liveordercnc.model.ProductSubstituteModel;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ProductSubstitute extends AppCompatActivity {
    /**
     * Each SOAP action is the namespace plus its method name; the three pairs are used by
     * LoadProductsSubstitute, LoadBarcode and LoadItemmas respectively.
     */
    private static String SOAP_ACTION ="http://tempuri.org/GET_ProductSubstitute";
    private static String METHOD_NAME ="GET_ProductSubstitute";
    private static String SOAP_ACTION1 ="http://tempuri.org/GET_CODE";
    private static String METHOD_NAME1 ="GET_CODE";
    private static String SOAP_ACTION2 ="http://tempuri.org/Get_Itemmas";
    private static String METHOD_NAME2 ="Get_Itemmas";
    /**
     * Static, so it is shared by every instance of this screen; onCreate overwrites it before any
     * task can run.
     */
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * Created by LoadBarcode and dismissed by whichever later step ends the chain, so it stays
     * null until the first lookup starts.
     */
    ProgressDialog pDialog;
    private SharedPreferences preferences;
    private ListView listView;
    ArrayList<ProductSubstituteModel> list;
    ProductSubstituteAdapter adapter;
    /**
     * itemCode feeds the first call, receivedItemCode carries its OCODE to the second, and code
     * carries PM_SUBCAT to the third; connStrLive is sent as the Cs parameter of every call.
     */
    String kts_user , kts_pass , exeId = "", connStr = "" , connStrLive = "" ,code = "",itemCode = "", store_id = "", receivedItemCode = "";
    Button button_load;
    EditText edittext_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_substitute);
        getSupportActionBar().setTitle("Product Substitute");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Settings are read once here, so changes to these preferences are not seen until the
        // activity is created again.
        preferences =getSharedPreferences("kluster_app_preference_cnc",MODE_PRIVATE);
        URL = "https://"+preferences.getString("URL","");
        kts_user = preferences.getString("KT_USER","");
        kts_pass = preferences.getString("KT_PASS","");
        connStr = preferences.getString("CONN_STR_","");
        connStrLive = preferences.getString("LIVE_CONN_STR_","");
        exeId = preferences.getString("registerd_executive","");
        store_id =preferences.getString("exe_store","");
        listView = (ListView)findViewById(R.id.listview);
        button_load = (Button)findViewById(R.id.button_load);
        edittext_code = (EditText)findViewById(R.id.edit_code);

        button_load.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured at click time; the background task reads the field when it runs.
                itemCode = edittext_code.getText().toString();
                // Only an empty string is rejected; the text is not trimmed, so a code of spaces
                // still starts the chain.
                if(itemCode.length()>0){
                    // The chain starts only when the connectivity check passes; otherwise just a
                    // toast is shown and the list is left as it was.
                    if (isInternetAvailable(getApplicationContext())) {
                        // internet available
                        new LoadBarcode().execute();

                    } else {
                        Toast.makeText(ProductSubstitute.this,"Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(ProductSubstitute.this,"Please enter code", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Returns true only when there is an active network with Wi-Fi, cellular or Ethernet
     * transport; a null manager or null capabilities gives false.
     */
    public boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

            return networkCapabilities != null &&
                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
        }

        return false;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate arrives here as android.R.id.home and closes the
            // screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * First step of the chain: resolves the typed code for the executive's store into an OCODE.
     */
    private class LoadBarcode extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // The dialog shown here is reused by the two later tasks, which never create their
            // own.
            pDialog = new ProgressDialog(ProductSubstitute.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Loading...");
            pDialog.show();

        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);
                // brCode takes the store id from preferences; only this first call is scoped by
                // store.
                Request.addProperty("code", itemCode);
                Request.addProperty("brCode", store_id);
                Request.addProperty("Wsname",kts_user);
                Request.addProperty("Wspwd",kts_pass);
                Request.addProperty("Cs",connStrLive);

                Log.e("url", URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                // dotNet makes ksoap2 serialize the request the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                // The rows are read as the first child of the response's second child; a missing
                // index or a non-SoapObject child throws and is caught below.
                SoapObject response = (SoapObject) envelope.getResponse();
                SoapObject resultRequestSOAP = (SoapObject) response.getProperty(1);
                SoapObject result = (SoapObject) resultRequestSOAP.getProperty(0);
                Log.e("result", result.toString());
                return result;
            } catch (Exception e) {
                // Any failure, whether network, SOAP fault, cast or index, becomes null, which
                // onPostExecute reports as "No Products Found", the same as an empty result.
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {
                // An empty adapter is set first, so substitutes from a previous search disappear
                // as soon as a new result arrives.
                list = new ArrayList<>();
                adapter = new ProductSubstituteAdapter(ProductSubstitute.this, list);
                listView.setAdapter(adapter);
                if (respondse == null) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                } else {

                    if (respondse.getPropertyCount() == 0) {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                    } else {

                                // Only the first row is used. For example, typing A100 might yield
                                // OCODE X, which is stored before LoadItemmas starts; the dialog
                                // stays open on this path.
                                SoapObject singleProduct = (SoapObject) respondse.getProperty(0);
                                receivedItemCode = String.valueOf(singleProduct.getProperty("OCODE"));
                                new ProductSubstitute.LoadItemmas().execute();

                    }
                }
            } catch (Exception e) {
                // Any exception while reading the row, such as a failed cast, lands here and ends
                // the chain with the dialog dismissed.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in data", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Second step: turns the OCODE from LoadBarcode into a subcategory code.
     */
    private class LoadItemmas extends AsyncTask<Void, Void, SoapObject> {

        /**
         * Left empty because the dialog from LoadBarcode is still showing.
         */
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME2);
                // Sends the OCODE rather than the typed code, and no branch code.
                Request.addProperty("code", receivedItemCode);
                Request.addProperty("Wsname",kts_user);
                Request.addProperty("Wspwd",kts_pass);
                Request.addProperty("Cs",connStrLive);

                Log.e("url", URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                SoapObject resultRequestSOAP = (SoapObject) response.getProperty(1);
                SoapObject result = (SoapObject) resultRequestSOAP.getProperty(0);
                Log.e("result", result.toString());
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {

                if (respondse == null) {
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                } else {

                    if (respondse.getPropertyCount() == 0) {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                    } else {

                        SoapObject singleProduct = (SoapObject) respondse.getProperty(0);
                        // Continuing the example, OCODE X might map to PM_SUBCAT S, which becomes
                        // the code parameter of the final call.
                        code = String.valueOf(singleProduct.getProperty("PM_SUBCAT"));
                        new LoadProductsSubstitute().execute();

                    }
                }
            } catch (Exception e) {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Error in data", Toast.LENGTH_SHORT).show();
            }
        }

    }
    /**
     * Last step: lists every product in the subcategory that LoadItemmas found.
     */
    private class LoadProductsSubstitute extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("code", code);
                Request.addProperty("Wsname",kts_user);
                Request.addProperty("Wspwd",kts_pass);
                Request.addProperty("Cs",connStrLive);

                Log.e("url", URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                SoapObject resultRequestSOAP = (SoapObject) response.getProperty(1);
                SoapObject result = (SoapObject) resultRequestSOAP.getProperty(0);
                Log.e("result", result.toString());
                return result;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {
                // The adapter is replaced only on success, so after a failure the empty adapter
                // from LoadBarcode remains on screen.
                list = new ArrayList<>();

                if (respondse == null) {
                    Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                } else {

                    if (respondse.getPropertyCount() == 0) {

                        Toast.makeText(getApplicationContext(), "No Products Found", Toast.LENGTH_SHORT).show();
                    } else {

                        // Every returned row becomes one model, in response order.
                        for(int i=0; i<respondse.getPropertyCount();i++) {
                            SoapObject singleProduct = (SoapObject) respondse.getProperty(i);
                            ProductSubstituteModel model = new ProductSubstituteModel();
                            // These six fields are read without a hasProperty check, so a row
                            // lacking one throws and the whole list is abandoned through the
                            // catch.
                            model.setPM_COD(String.valueOf(singleProduct.getProperty("PM_COD")));
                            model.setPARTNO(String.valueOf(singleProduct.getProperty("PARTNO")));
                            model.setPM_NM(String.valueOf(singleProduct.getProperty("PM_NM")));
                            model.setBRAND(String.valueOf(singleProduct.getProperty("BRAND")));
                            model.setSC_COD(String.valueOf(singleProduct.getProperty("SC_COD")));
                            model.setSC_NM(String.valueOf(singleProduct.getProperty("SC_NM")));

                            // Optional fields: a missing BRCOD or Rate becomes an empty string,
                            // while a missing Stock becomes "0".
                            if(singleProduct.hasProperty("BRCOD")) {
                                model.setBRCOD(String.valueOf(singleProduct.getProperty("BRCOD")));
                            }else {
                                model.setBRCOD("");
                            }
                            if(singleProduct.hasProperty("Rate")) {
                                model.setRATE(String.valueOf(singleProduct.getProperty("Rate")));
                            }else {
                                model.setRATE("");
                            }if(singleProduct.hasProperty("Stock")) {
                                model.setSTOCK(String.valueOf(singleProduct.getProperty("Stock")));
                            }else {
                                model.setSTOCK("0");
                            }
                            list.add(model);

                        }

                        // A new adapter over the filled list replaces the empty one that
                        // LoadBarcode set.
                        adapter = new ProductSubstituteAdapter(ProductSubstitute.this, list);
                        listView.setAdapter(adapter);
                    }

                }
            } catch (Exception e) {
                // Unlike the earlier steps, the exception message is appended to the toast.
                Toast.makeText(getApplicationContext(), "Error in data "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            // Runs on every path of this method, so the dialog always closes once the final step
            // finishes; the earlier steps dismiss it only when they fail.
            pDialog.dismiss();
        }

    }

}
