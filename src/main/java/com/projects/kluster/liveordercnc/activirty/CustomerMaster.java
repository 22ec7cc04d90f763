/*
 * Runs a screen for adding and editing customer records through a SOAP web service whose host is
 * read from shared preferences. When the screen opens, GetNewCode asks the service for the next
 * customer code and puts it in the code field. When the code field loses focus, Getcusmasdata
 * looks that code up. A match fills the name and address fields and sets editData to 1, and no
 * match fetches a fresh code instead. Save checks the form, asks for confirmation and runs
 * SaveCusmas, which sends the fields with editData and, on success, clears the form and fetches
 * the next code.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomerMaster extends AppCompatActivity {

    /**
     * Tag name of each row element in the lookup reply; Getcusmasdata reads one customer from
     * every element with this name.
     */
    static final String KEY_ITEM = "Table";
    private static String SOAP_ACTION1 = "http://tempuri.org/GET_CUSMAS_AUTOCOMPLETE";
    private static String METHOD_NAME1 = "GET_CUSMAS_AUTOCOMPLETE";
    private static String SOAP_ACTION2 = "http://tempuri.org/ADD_CUSMAS";
    private static String METHOD_NAME2 = "ADD_CUSMAS";
    private static String SOAP_ACTION3 = "http://tempuri.org/GET_CUSMAS_BYCODENEW";
    private static String METHOD_NAME3 = "GET_CUSMAS_BYCODENEW";
    private static String SOAP_ACTION4 = "http://tempuri.org/GET_NEW_CUSCODE";
    private static String METHOD_NAME4 = "GET_NEW_CUSCODE";

    /**
     * Set in onCreate and read by all three tasks; because it is static, it keeps its last value
     * from one instance of the screen to the next.
     */
    private static String URL = "";
    private static String NAMESPACE = "http://tempuri.org/";

    EditText editText_cusCode, edittext_cusName, edittext_ad1, edittext_ad2, edittext_ad3;
    Button button_Save;

    SharedPreferences preference;
    String connStr, connStrLive;
    /**
     * One shared dialog: SaveCusmas and Getcusmasdata each create it in onPreExecute and dismiss
     * it in onPostExecute, while GetNewCode never shows one.
     */
    ProgressDialog pDialog;

    /**
     * The background tasks read these fields instead of the views, since doInBackground runs off
     * the UI thread, where views must not be touched.
     */
    String selectedcustomercode = "", selectedcustomername = "";
    /**
     * 0 while the form holds a new customer, 1 once a lookup has found a Table row for the code;
     * it is sent as the edit property on save.
     */
    int editData = 0;
    String ad1 = "", ad2 = "", ad3 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customermaster_layout);
        getSupportActionBar().setTitle("Dcr Customer");

        editText_cusCode = (EditText) findViewById(R.id.id_cuscode);
        edittext_cusName = (EditText) findViewById(R.id.id_cusname);

        edittext_ad1 = (EditText) findViewById(R.id.id_ad1);
        edittext_ad2 = (EditText) findViewById(R.id.id_ad2);
        edittext_ad3 = (EditText) findViewById(R.id.id_ad3);

        button_Save = (Button) findViewById(R.id.id_btnSave);

        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        connStr = preference.getString("CONN_STR_", "");
        connStrLive = preference.getString("LIVE_CONN_STR_", "");
        URL = "https://" + preference.getString("URL", "");

        editText_cusCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Acts only when focus is lost, and clears every dependent field and resets
                // editData before the lookup, so an empty or failed lookup never leaves another
                // customer's name or addresses beside the new code.
                if (!hasFocus) {
                    editData = 0;
                    selectedcustomercode = editText_cusCode.getText().toString();
                    selectedcustomername = "";
                    ad1 = "";
                    ad2 = "";
                    ad3 = "";
                    edittext_cusName.setText("");
                    edittext_ad1.setText("");
                    edittext_ad2.setText("");
                    edittext_ad3.setText("");
                    // The code is not trimmed here, so a code made only of spaces still starts a
                    // lookup.
                    if (selectedcustomercode.isEmpty()) {
                        editText_cusCode.setError("Customer code is required");
                    } else {
                        new Getcusmasdata().execute();
                    }
                }
            }
        });

        button_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Code and name are trimmed for the checks and the request, while the address
                // lines are sent exactly as typed.
                selectedcustomercode = editText_cusCode.getText().toString().trim();
                selectedcustomername = edittext_cusName.getText().toString().trim();
                ad1 = edittext_ad1.getText().toString();
                ad2 = edittext_ad2.getText().toString();
                ad3 = edittext_ad3.getText().toString();
                if (selectedcustomercode.isEmpty()) {
                    editText_cusCode.setError("Customer code is required");
                    editText_cusCode.requestFocus();
                } else if (selectedcustomername.isEmpty()) {
                    edittext_cusName.setError("Customer name is required");
                    edittext_cusName.requestFocus();
                } else {

                    // Nothing is sent until the user taps Yes; No only closes the dialog and
                    // leaves the form as it is.
                    new AlertDialog.Builder(CustomerMaster.this)
                            .setTitle("Confirm Save")
                            .setMessage("Are you sure you want to save this customer?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    new SaveCusmas().execute();
                                }
                            })
                            .setNegativeButton("No", null)
                            .show();

                }
            }
        });

        // Fills the code field with a new code as soon as the screen opens, without any progress
        // dialog.
        new GetNewCode().execute();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar home arrow closes the screen, and the item is still passed on to the
            // superclass handler.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the current form values to ADD_CUSMAS and, when the reply is the text true, resets the
     * form for the next entry.
     */
    private class SaveCusmas extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CustomerMaster.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Saving data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");
            String re = "";
            try {
                SoapObject request = new SoapObject(
                        NAMESPACE, METHOD_NAME2);
                request.addProperty("code", selectedcustomercode);
                request.addProperty("name", selectedcustomername);
                request.addProperty("ad1", ad1);
                request.addProperty("ad2", ad2);
                request.addProperty("ad3", ad3);
                // Holds 1 only when the last lookup found this code, otherwise 0.
                request.addProperty("edit", editData);
                request.addProperty("WsName", "ws_user");
                request.addProperty("WsPwd", "YOUR_WS_PASSWORD");
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // dotNet switches ksoap2 to the parameter encoding that .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, envelope);
                re = envelope.getResponse().toString();
                Log.e("result", "a" + re);
            } catch (Exception e) {
                // Any network or SOAP failure becomes an empty string, which onPostExecute reports
                // as a failed save.
                re = "";
            }
            return re;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // anyType{} is how ksoap2 renders an empty response element; only the exact text
                // true counts as success, so replies such as false or True both show Failed to
                // save.
                if (response.equals("") || response.equals("anyType{}")) {
                    Toast.makeText(CustomerMaster.this, "Failed to save", Toast.LENGTH_SHORT).show();
                } else if (response.equals("true")) {
                    Toast.makeText(CustomerMaster.this, "Saved successfully", Toast.LENGTH_SHORT).show();
                    editText_cusCode.setText("");
                    edittext_cusName.setText("");
                    edittext_ad1.setText("");
                    edittext_ad2.setText("");
                    edittext_ad3.setText("");
                    selectedcustomercode = "";
                    selectedcustomername = "";
                    editData = 0;
                    ad1 = "";
                    ad2 = "";
                    ad3 = "";
                    editText_cusCode.requestFocus();

                    // The fresh code refills the field that was just cleared, which readies the
                    // form for the next customer.
                    new GetNewCode().execute();

                } else {
                    Toast.makeText(CustomerMaster.this, "Failed to save", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                editData = 0;
                edittext_cusName.setText("");
                ad1 = "";
                ad2 = "";
                ad3 = "";
                Toast.makeText(CustomerMaster.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            // Reached after every branch, including the catch, so the non-cancelable dialog is
            // taken off screen.
            pDialog.dismiss();
        }
    }

    /**
     * Asks GET_NEW_CUSCODE for the next customer code and writes it into the code field; on any
     * failure that field is left empty.
     */
    private class GetNewCode extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected SoapObject doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject request = new SoapObject(
                        NAMESPACE, METHOD_NAME4);
                request.addProperty("Wsname", "ws_user");
                request.addProperty("Wspwd", "YOUR_WS_PASSWORD");
                request.addProperty("Cs", connStr);
                Log.e("url", URL);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION4, envelope);
                SoapObject response = (SoapObject) envelope.getResponse();
                // Property 1 of the reply, and then its first child, is taken as the container of
                // rows; a reply shaped any other way throws, and the catch turns that into null.
                SoapObject result = (SoapObject) response.getProperty(1);
                return  (SoapObject) result.getProperty(0);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {
                // Null from a failure and an empty row set both blank the code field.
                if (respondse == null) {
                    editText_cusCode.setText("");
                } else if (respondse.getPropertyCount() == 0) {
                    editText_cusCode.setText("");
                } else {
                    // Every row writes the field, so with several rows the last one wins, and a
                    // row without NewCustomerCode writes an empty string.
                    for (int i = 0; i < respondse.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) respondse
                                .getProperty(i);
                        String cuscode = "";
                        if (row.hasProperty("NewCustomerCode")) {
                            cuscode = row.getProperty("NewCustomerCode").toString();
                        }
                        editText_cusCode.setText(cuscode);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error in data",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks up selectedcustomercode with GET_CUSMAS_BYCODENEW and fills the name and address
     * fields from the XML text that comes back.
     */
    private class Getcusmasdata extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CustomerMaster.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");
            String re = "";
            try {
                SoapObject request = new SoapObject(
                        NAMESPACE, METHOD_NAME3);
                request.addProperty("code", selectedcustomercode);
                request.addProperty("Wsname", "ws_user");
                request.addProperty("Wspwd", "YOUR_WS_PASSWORD");
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION3, envelope);
                // The response is handled as an XML string rather than a SoapObject tree, and it
                // is parsed later with XMLparser in onPostExecute.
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
                // With no data, the code the user typed is overwritten by a newly fetched code
                // once GetNewCode returns.
                if (response.equals("") || response.equals("anyType{}")) {
                    new GetNewCode().execute();
                    Toast.makeText(CustomerMaster.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    XMLparser parser = new XMLparser();
                    Document doc = parser.getDomElement(response);
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);

                    if (n1.getLength() > 0) {
                        // Each Table element sets editData to 1 and overwrites the fields, so the
                        // form shows the last row; for example, two rows for one code show the
                        // second.
                        for (int i = 0; i < n1.getLength(); i++) {
                            editData = 1;
                            Element e = (Element) n1.item(i);
                            selectedcustomercode = parser.getValue(e, "CU_COD");
                            selectedcustomername = parser.getValue(e, "CU_NM");
                            edittext_cusName.setText(selectedcustomername);
                            edittext_ad1.setText(parser.getValue(e, "CU_AD1"));
                            edittext_ad2.setText(parser.getValue(e, "CU_AD2"));
                            edittext_ad3.setText(parser.getValue(e, "CU_AD3"));
                        }
                        pDialog.dismiss();
                    } else {
                        // A reply that parses but has no Table rows is treated like an empty
                        // reply: new-customer mode and a fresh code.
                        editData = 0;
                        edittext_cusName.setText("");
                        new GetNewCode().execute();
                        Toast.makeText(CustomerMaster.this, "No Data Found ",
                                Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                // Reached when parsing or a view update throws; the code is treated as unknown, as
                // in the branch without rows, and a new one is fetched.
                editData = 0;
                edittext_cusName.setText("");
                new GetNewCode().execute();
                Toast.makeText(CustomerMaster.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            // Runs after every branch, including the catch, so the dialog from onPreExecute is
            // always taken down.
            pDialog.dismiss();
        }
    }
}
