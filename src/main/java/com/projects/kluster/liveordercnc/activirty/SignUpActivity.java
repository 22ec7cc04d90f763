/*
 * Registers an executive on this device and stores the settings the other screens read. The
 * sign-up button validates the form and sends the entries, with the device's ANDROID_ID, through
 * CustomSoapRequest as Register_Executives. From the returned Table1 the Attemptlogin task builds
 * three connection strings and saves them to preferences along with the host URL and company
 * details. Only then does it set exeNo, connectionstr and url and start getexecutive. That task
 * calls Get_Repname on the host, saves the executive's name and maximum discount, sets Registered
 * and opens LoginActivity.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class SignUpActivity extends Activity {

    /**
     * Error text shown on whichever required field is empty.
     */
    private static final String TAG_REQUIRE = "field is required";
    ProgressDialog pDialogue;
    /**
     * exeNo is set by Attemptlogin and read by getexecutive's background call.
     */
    private String exeNo, ANDROID_UDID;
    private String connectionstr, ktsUser, ktsPass;
    private String url;
    private Button btnSignUp;
    private EditText editCustomerCode, editAdmin, editEmail, editPassword, editComCode;
    private SharedPreferences preferences;
    private static String SOAP_ACTION = "http://tempuri.org/Get_Repname";
    private static String METHOD_NAME = "Get_Repname";
    private static String NAMESPACE = "http://tempuri.org/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device's ANDROID_ID is sent as imeno with the registration.
        ANDROID_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        preferences = getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        setContentView(R.layout.activity_sign_up);
        // Must run after setContentView, because it looks up views in that layout.
        assignIdsForView();
        ktsUser = "SERVICE_USER";
        ktsPass = "SERVICE_PASSWORD";
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerCustomer();
            }
        });
    }

    private void registerCustomer() {
        String customer_code = editCustomerCode.getText().toString();
        String admin = editAdmin.getText().toString();
        String password = editPassword.getText().toString();
        String comcode = editComCode.getText().toString();
        // Fields are checked in the order code, admin, company code, password. Only the first
        // empty one is flagged, and then nothing is sent. Email is not required.
        if (TextUtils.isEmpty(customer_code)) {
            editCustomerCode.setError(TAG_REQUIRE);
        } else
            if (TextUtils.isEmpty(admin)) {
                editAdmin.setError(TAG_REQUIRE);
            } else
                if (TextUtils.isEmpty(comcode)) {
                    editComCode.setError(TAG_REQUIRE);
                } else
                    if (TextUtils.isEmpty(password)) {
                        editPassword.setError(TAG_REQUIRE);
                    } else {
            JSONObject requestObj = new JSONObject();
            try {
                requestObj.put("Executive", customer_code);
                requestObj.put("Admin", admin);
                requestObj.put("Pwd", password);
                requestObj.put("Comcod", comcode);
                requestObj.put("imeno", ANDROID_UDID);
                requestObj.put("Wusr", ktsUser);
                requestObj.put("Wpwd", ktsPass);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is built on the UI thread and passed as the task's only parameter.
            new Attemptlogin().execute(requestObj);
        }
    }

    private void assignIdsForView() {
        editCustomerCode = (EditText) findViewById(R.id.id_signup_execode);
        editAdmin = (EditText) findViewById(R.id.id_signup_user);
        editEmail = (EditText) findViewById(R.id.id_signup_email);
        editPassword = (EditText) findViewById(R.id.id_signup_pass);
        editComCode = (EditText) findViewById(R.id.id_signup_compny);
        btnSignUp = (Button) findViewById(R.id.id_signup_cmdsave);
    }

    private class Attemptlogin extends AsyncTask<JSONObject, Void, JSONObject> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SignUpActivity.this);
            dialog.setMessage(getString(R.string.string_progress_loading));
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            // A null reply from here is reported as a connection error in onPostExecute.
            return CustomSoapRequest.sendSignupRequest("Register_Executives", params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject response) {
            try {
                if (response != null) {
                    // The reply must hold NewDataSet.Table1. A missing object or key throws
                    // JSONException, its message is shown as a toast, and nothing is saved,
                    // because apply comes after every read.
                    JSONObject table = response.getJSONObject("NewDataSet").getJSONObject("Table1");
                    String server, dbname, userid, pwd, conn_string,monthdbname, month_conn_string,livedbname,live_conn_str;
                    server = table.getString("SERVERNAME");
                    dbname = table.getString("DBNAME");
                    livedbname = table.getString("LIVEDBNAME");
                    userid = table.getString("SQLUSERNAME");
                    pwd = table.getString("SQLPWD");
                    monthdbname = table.getString("MTHDBNAME");
                    // The three strings differ only in catalog. For example, SERVERNAME s1, DBNAME
                    // d, SQLUSERNAME u and SQLPWD p give Server='s1';Initial
                    // Catalog='d';Uid='u';pwd='p'. Values are inserted as received.
                    conn_string = "Server='" + server + "';Initial Catalog='" + dbname + "';Uid='" + userid + "';pwd='" + pwd + "'";
                    month_conn_string = "Server='" + server + "';Initial Catalog='" + monthdbname + "';Uid='" + userid + "';pwd='" + pwd + "'";
                    live_conn_str = "Server='" + server + "';Initial Catalog='" + livedbname + "';Uid='" + userid + "';pwd='" + pwd + "'";

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("executive_email", editEmail.getText().toString());
                    editor.putString("admin_password", editPassword.getText().toString());
                    editor.putString("URL", table.getString("URL"));
                    editor.putString("DT", table.getString("DT"));
                    editor.putString("FM_NAME", table.getString("FM_NAME"));
                    editor.putString("FM_ADD", table.getString("FM_ADD"));
                    editor.putString("FM_COD", table.getString("FM_COD"));
                    // The executive code is stored as registerd_executive; the product search
                    // reads it back along with URL and LIVE_CONN_STR_.
                    editor.putString("registerd_executive", editCustomerCode.getText().toString());
                    editor.putString("KT_USER", ktsUser);
                    editor.putString("KT_PASS", ktsPass);
                    editor.putString("CONN_STR_", conn_string);
                    editor.putString("MONTH_CONN_STR_", month_conn_string);
                    editor.putString("LIVE_CONN_STR_", live_conn_str);
                    editor.apply();
                    // Sets the fifteen display options for order entry, item list and menu.
                    checkCurrentSetings();
                    exeNo = editCustomerCode.getText().toString();
                    // These fields must be set before getexecutive starts, because its background
                    // call reads them.
                    connectionstr = live_conn_str;
                    url = "https://" + table.getString("URL");
                    dialog.dismiss();
                    new getexecutive().execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        }

        /**
         * Dismisses the dialog on cancellation, since onPostExecute does not run then.
         */
        @Override
        protected void onCancelled() {
            dialog.dismiss();
        }

        /**
         * Each flag is written as true, so registering again resets any stored value of these keys
         * to true.
         */
        private void checkCurrentSetings() {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("order_entrystock_availability", true);
            editor.putBoolean("order_entryreplacement", true);
            editor.putBoolean("order_entryschemes", true);
            editor.putBoolean("order_entryfree_items", true);
            editor.putBoolean("order_entrystock_in_hand", true);
            editor.putBoolean("order_entrycompnm", true);
            editor.putBoolean("order_entryrate", true);
            editor.putBoolean("item_listselling_price", true);
            editor.putBoolean("item_listmrp", true);
            editor.putBoolean("item_liststock_in_hand", true);
            editor.putBoolean("item_liststock_availability", true);
            editor.putBoolean("item_listschemes", true);
            editor.putBoolean("item_listtax", true);
            editor.putBoolean("item_listcompnm", true);
            editor.putBoolean("menu_itemgst", true);
            editor.apply();

        }
    }


    //executive details getting
    private class getexecutive extends AsyncTask<Void, String, SoapObject> {

        @Override
        protected void onPreExecute() {
            // pDialogue is a field, so onPostExecute can dismiss the same dialog.
            pDialogue = new ProgressDialog(SignUpActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialogue.setIndeterminate(false);
            pDialogue.setCancelable(false);
            pDialogue.setMessage("Fetching data...");
            pDialogue.show();
        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            SoapObject response = null;
            try {

                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("Repcode", exeNo);
                request.addProperty("Cs", connectionstr);
                request.addProperty("Wusr", ktsUser);
                request.addProperty("Wpwd", ktsPass);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject root_node = (SoapObject) envelope.getResponse();


                // The reply's second child is taken as the diffgram and its first child as the
                // data set; a reply of another shape throws here and is returned as null.
                SoapObject diffgram = (SoapObject) root_node.getProperty(1);

                response = (SoapObject) diffgram.getProperty(0);
                response.toString();
            } catch (Exception e) {
                // Any failure gives null, which onPostExecute reports as no executive found.
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(SoapObject result) {
            try {
                pDialogue.dismiss();
                if (result != null) {

                    // Only the first row is read.
                    SoapObject child_getlist = (SoapObject) result.getProperty(0);
                    String exename = String.valueOf(child_getlist.getProperty("RM_NM"));
                    String repmaxdis = "0";
                    // usr_maxdis defaults to "0" when absent, and the literal "anyType{}" also
                    // becomes "0"; a value of 5 is kept as "5".
                    if (child_getlist.hasProperty("usr_maxdis")) {
                        repmaxdis = String.valueOf(child_getlist.getProperty("usr_maxdis"));
                        if (repmaxdis.equals("anyType{}")) {
                            repmaxdis = "0";
                        }
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("name", exename);
                    editor.putString("MaxDiscount", repmaxdis);
                    // Registered is set only here, after both calls have succeeded.
                    editor.putBoolean("Registered", true);
                    editor.apply();
                    Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // finish only schedules this activity to close, so startActivity below still
                    // runs.
                    finish();
                    startActivity(intent);
                } else {
                    Toast.makeText(SignUpActivity.this, "No executive name found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(SignUpActivity.this, "Error in getting executive.. exception", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
