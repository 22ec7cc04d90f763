/*
 * Shows the cart of the selected customer, totals it, and turns it into an order that is either
 * saved locally or saved and then uploaded. On creation it reads settings from shared preferences
 * and starts location tracking. It loads the cart rows through a loader and runs two chained SOAP
 * calls: the first fetches the customer's credit terms, and only when that finds rows does the
 * second fetch the current outstanding balance. Each load of the cart copies the rows into an
 * in-memory cursor and computes totcash from rate, quantity, loose quantity and unit. Both order
 * buttons open a signature dialog whose callback checks totcash against the fetched invoice and
 * credit limits; the send path then rebuilds the stored order as JSON and uploads it on a
 * background task.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.fragments.EditCartFragment;
import com.projects.kluster.liveordercnc.fragments.SignatureFragment;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Acts as its own loader callback for the cart query, its own Google API client callback and its
 * own location listener, so every result lands in the fields of this one instance.
 */
public class CartShowActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<Cursor>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {
    /**
     * Request code for the runtime location permission; onRequestPermissionsResult reacts only to
     * this value.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Request code passed when enableLoc raises the location settings dialog.
     */
    private static final int REQUEST_LOCATION = 199;
    /**
     * Invoice limit from the customer record, as text. It is empty until the first SOAP call
     * succeeds, and a parsed value above zero caps totcash in the order checks.
     */
    String selectedcustomerlimit = "";
    /**
     * Request code used when a Google Play services connection failure offers a resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private SharedPreferences preferences;
    private ListView cartListView;
    private CartCursorAdapter dataAdapter;
    /**
     * The cart rows as last copied in onLoadFinished; saveCartToOrder reads the order lines from
     * here instead of querying the cart again.
     */
    private Cursor matrixcursor;
    /**
     * Both coordinates start at 0.0 and stay there until onConnected or onLocationChanged supplies
     * a fix, so an order saved before any fix carries zeros.
     */
    private double currentLatitude;
    private double currentLongitude;
    private LocationManager locationManager;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private TextView textView_Customer, textView_CustomerPlace, grandtotal, grandtotal2;
    private DecimalFormat format;
    /**
     * Static, so it is shared beyond this instance. The save button sets it to 0 and the send
     * button sets it to 1 before the signature dialog opens.
     */
    public static int buttonFlag = 0;
    private ProgressDialog dialog;
    private String storeid, cust_id;
    private LinearLayout linearLayout_header, linearLayout_firm1, linearLayout_firm2, linearLayout_Total;

    /**
     * Device identifier from the secure settings, sent as UDID with every uploaded order line.
     */
    private String ANDROID_UDID;

    /**
     * totcash is the cart grand total that both order buttons test. totcash1 and totcash2 keep the
     * two parts passed to totalFragmentDisplay.
     */
    private float totcash = 0,totcash1=0,totcash2=0;
    /**
     * Unit value of each cart row, in the same order as the rows of the in-memory cursor, so
     * processTotal can index it with its row counter.
     */
    private ArrayList<String>total_arr;
    /**
     * Tag of each row element in the customer-record XML reply, and also the JSON key under which
     * the order lines are uploaded.
     */
    private final static String KEY_ITEM = "Table";
    ProgressDialog pDialog;
    /**
     * Endpoint for the two customer SOAP calls; onCreate builds it by prefixing the stored URL
     * preference with https.
     */
    private static String URL;
    /**
     * Accumulators that processTotal resets and refills. totalcash2 sums rows whose unit is
     * exactly "1" and totalcash3 sums all other rows; totalcash itself is only reset there.
     */
    public float totalcash = 0;
    public float totalcash2 = 0;
    public float totalcash3 = 0;


    /**
     * SOAP action and method of the call that returns the customer record with its credit type,
     * credit limit and invoice limit.
     */
    private static String SOAP_ACTION4 = "http://tempuri.org/GET_CUSMAS_BYCODE";
    private static String METHOD_NAME4 = "GET_CUSMAS_BYCODE";

    /**
     * SOAP action and method of the call that returns the customer's outstanding balance as a
     * single value.
     */
    private static String SOAP_ACTION5 = "http://tempuri.org/fDGetbalance";
    private static String METHOD_NAME5 = "fDGetbalance";

    private static String NAMESPACE = "http://tempuri.org/";

    /**
     * Today's date as yyyy-MM-dd, sent as the Dt argument of the outstanding-balance call.
     */
    String currentDt = "";
    String connStrAccounts = "";
    String ktuser = "";
    String ktpass = "";

    /**
     * Outstanding balance as text. It becomes "0" when the server answers with an empty SOAP value
     * and the trimmed reply otherwise. It stays empty when the call fails, which makes parsing it
     * in the order checks throw.
     */
    String selectedcustomerOutstanding = "";
    String connStr = "";
    String selectedcustomerrtype = "";
    /**
     * Credit limit as text; a parsed value of zero makes the order checks skip the outstanding
     * test altogether.
     */
    String selectedcustomercredit="";

    /**
     * Builds the screen, loads settings, starts location work, then starts the cart loader and the
     * first SOAP call. The views must be bound before setUserProperties and LoadListView use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialogs it shows keep their listener or state in fields, which a recreation loses: they are not
        // restored, and the screen is built afresh.
        super.onCreate(null);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.pro_cart);

        setContentView(R.layout.activity_cart_show);
        dialog = new ProgressDialog(CartShowActivity.this);
        ANDROID_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);


        textView_Customer = (TextView) findViewById(R.id.cart_cust_id);
        textView_CustomerPlace = (TextView) findViewById(R.id.cart_cust_place);
        grandtotal = (TextView) findViewById(R.id.cart_grand_total);
        grandtotal2 = (TextView) findViewById(R.id.cart_grand_total2);
        linearLayout_Total = (LinearLayout) findViewById(R.id.main_lin);
        linearLayout_header = (LinearLayout) findViewById(R.id.table_head);
        linearLayout_firm1= (LinearLayout) findViewById(R.id.table_head2);
        linearLayout_firm2= (LinearLayout) findViewById(R.id.table_head3);
         cartListView = (ListView) findViewById(R.id.cart_listview);
        format = new DecimalFormat("0.00");
        // Every stored setting used here, including the customer, the store, the connection
        // strings and the server URL, comes from this one private preference file; saveCartToOrder
        // also blanks the customer fields in it.
        preferences = this.getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);

        storeid = preferences.getString("exe_store", "");

        // Fixed credentials for the two customer calls; the upload in OrderSender reads its own
        // from preferences instead.
        ktuser=  "ws_user";
        ktpass= "YOUR_WS_PASSWORD";
        // The accounts connection string goes with the outstanding-balance call, and the live one
        // goes with the customer-record call.
        connStrAccounts = preferences.getString("MONTH_CONN_STR_","");
        connStr = preferences.getString("LIVE_CONN_STR_","");

        // Current date as yyyy-MM-dd
        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        currentDt = currentDate.format(formatter);

        URL="https://"+preferences.getString("URL","");

        // The permission request is asynchronous and the rest of onCreate runs at once. Location
        // updates only start once onConnected finds the permission granted.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
        checkLocationPermission();}
        // mGoogleApiClient is still null at this point, so enableLoc builds and connects a client
        // and runs the settings check on it. The next line then replaces the field with a new
        // client, and that one is what onResume and onPause use.
        enableLoc();
        buildGoogleApiClient();
        // "0" is the default when no customer is stored. Any other value, including the empty
        // string left by saveCartToOrder, fills the customer header.
        cust_id = preferences.getString("cust_id", "0");
        if (!(cust_id.equals("0"))) {
            setUserProperties(cust_id);
            // The grand total is shown in grandtotal2; this view is only cleared here.
            grandtotal.setText("");
        }

        // Starts the cart loader, whose first result computes totcash. Until then totcash is 0, so
        // both order buttons report an empty cart.
        LoadListView();
        // Credit terms are fetched once per creation, and the outstanding call is chained from
        // their result.
        new Getcusmasdata().execute();
    }

    /**
     * Fetches the customer record for cust_id over SOAP and stores its credit type, credit limit
     * and invoice limit. It starts GetCusOutstanding only when at least one row was found.
     */
    private class Getcusmasdata extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // A non-cancelable dialog covers the screen while the call runs.
            pDialog = new ProgressDialog(CartShowActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String re="";
            System.out.println("In DoIn Background...outs");
            try{
                // Sends the customer code, the fixed credentials and the live connection string.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME4);
                request.addProperty("code", cust_id );
                request.addProperty("Wsname", ktuser);
                request.addProperty("Wspwd",ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // dotNet mode makes ksoap2 shape the request the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                // The transport targets the https URL built in onCreate.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


                androidHttpTransport.call(SOAP_ACTION4, envelope);
                // The reply is taken as the string form of the SOAP response; an exception here
                // leaves re empty.
                re=envelope.getResponse().toString();
                Log.e("result", "a" + re);

            }catch (Exception e){
                // Any failure leaves an empty result
            }
            return re;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // "anyType{}" is how ksoap2 prints an empty response, so it is treated the same as
                // no reply.
                if(response.equals("")||response.equals("anyType{}")){
                    Toast toast = Toast.makeText(CartShowActivity.this,"No Data Found",Toast.LENGTH_SHORT);
                    toast.show();
                }else{
                    XMLparser parser = new XMLparser();
                    // The reply is parsed into a DOM document, and each Table element holds one
                    // customer row.
                    Document doc = parser.getDomElement(response);
                    NodeList n1 = doc.getElementsByTagName(KEY_ITEM);

                    if (n1.getLength()  > 0) {
                        // Each element overwrites the three fields, so with several rows the last
                        // one wins.
                        for (int i = 0; i < n1.getLength() ; i++) {
                            Element e = (Element) n1.item(i);
                            selectedcustomerrtype = parser.getValue(e, "CU_RTYP");
                            selectedcustomercredit = parser.getValue(e, "CU_CRLIMIT");
                            selectedcustomerlimit = parser.getValue(e, "CU_LIMIT");

                        }
                        // Closes this task's dialog before GetCusOutstanding starts; that task's
                        // onPreExecute stores its own dialog in the same pDialog field.
                        pDialog.dismiss();
                        // Started only here, so the outstanding balance is fetched only when the
                        // customer record came back with rows.
                        new GetCusOutstanding().execute();
                    } else {
                        Toast toast = Toast.makeText(CartShowActivity.this,"No Data Found ",Toast.LENGTH_SHORT);
                        toast.show();
                        pDialog.dismiss();
                    }
                }
            }catch (Exception e){
                // Also catches a null response or a parse failure, since any exception ends up
                // here.
                Toast toast = Toast.makeText(CartShowActivity.this,"Error In Network Connection",Toast.LENGTH_SHORT);
                toast.show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Fetches today's outstanding balance for cust_id from the accounts database and stores it in
     * selectedcustomerOutstanding for the credit check.
     */
    private class GetCusOutstanding extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CartShowActivity.this,AlertDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Getting data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            String re="";
            System.out.println("In DoIn Background...outs");
            try{
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME5);
                // The branch code is sent empty. The other arguments are the date, the customer
                // code, the fixed credentials and the accounts connection string.
                request.addProperty("Brcod", "");
                request.addProperty("Dt", currentDt );
                request.addProperty("sCode", cust_id);
                request.addProperty("wusr", ktuser);
                request.addProperty("wpwd", ktpass);
                request.addProperty("sCons", connStrAccounts);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


                androidHttpTransport.call(SOAP_ACTION5, envelope);
                re=envelope.getResponse().toString();
                Log.e("result", "a" + re);

            }catch (Exception e){
                // Any failure leaves an empty result
            }
            return re;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                if(response.equals("")){
                    // the request failed: the outstanding stays unknown, so no credit order is passed on it
                    Toast.makeText(CartShowActivity.this,"Error In Network Connection",Toast.LENGTH_SHORT).show();
                }else if(response.equals("anyType{}")){

                    // An empty SOAP value means there is no balance, so it is recorded as zero and
                    // the credit check can still run.
                    selectedcustomerOutstanding  = "0";

                }else{
                    // For example, a reply of " 8250.00 " becomes "8250.00", which the order
                    // checks parse with Double.parseDouble. A non-numeric reply would instead make
                    // them report missing credit details.
                    selectedcustomerOutstanding  = response.trim();
                }
            }catch (Exception e){
                Toast toast = Toast.makeText(CartShowActivity.this,"Error In Network Connection",Toast.LENGTH_SHORT);
                toast.show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Shows an OK-only alert for a refused order. stat 0 warns that the outstanding is over the
     * limit, 1 refuses a bill and shows its total, and 3 reports an exceeded invoice limit; any
     * other value shows a titled dialog with no message.
     */
    private void showCreditAlertDialog(final int stat)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Alert");

        if(stat == 0){
            builder.setMessage("Current outstanding is greater than credit limit for this customer \n Credit Limit : "+ selectedcustomercredit+" \n Outstanding : " +selectedcustomerOutstanding);
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
            });
        }else if (stat == 1){
            // The bill total shown is totalcash2 + totalcash3, the same sum that totcash holds
            // after processTotal.
            builder.setMessage("Unable to process billing. Current outstanding is greater than credit limit for this customer \n Credit Limit : "+ selectedcustomercredit+" \n Outstanding : " +selectedcustomerOutstanding+" \n Bill Total : " +(totalcash2 +totalcash3));
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
            });
        } else if (stat == 3) {
            builder.setMessage("Unable to process billing. Invoice limit for this customer is " + selectedcustomerlimit);
            builder.setPositiveButton("OK", (dialog, which) -> {
                dialog.dismiss();
            });
        }
        // This local dialog shadows the activity's dialog field.
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Returns true without inflating a menu, so the action bar shows only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up opens HomeActivity as a new screen without finishing this one, and every item is
        // reported as handled.
        if (id == android.R.id.home) {
            Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(homeIntent);
        }
        return true;
    }

    /**
     * Click handler for the cart buttons, chosen by view id. Continue shopping only opens product
     * search. Both order buttons need a non-zero total and the location permission; without the
     * permission they request it and stop, so the user must press again.
     */
    public void cartActions(View view) {

        switch (view.getId()) {
            case R.id.cart_continue_shop_btn: {
                Intent productIntent = new Intent(getApplicationContext(), OrderEntryProductSearch.class);
                startActivity(productIntent);

                break;
            }
            case R.id.cart_order_btn:
                // totcash is a float, so only an exact zero counts as empty; a cart whose rows all
                // total zero is refused as well.
                if(totcash!=0){

                if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    buttonFlag=0;
                    SignatureFragment signatureFragment = SignatureFragment.newInstance();
                    // Runs after the signature dialog reports back. The signature, remark and cash
                    // type it collected are read from static fields of SignatureFragment.
                    signatureFragment.setOnClickListener(new SignatureFragment.OnClickListener() {
                        @Override
                        public void onClickListener(String resourceId) {
                            try {
                                // An invoice limit above zero is checked first. Then a zero credit
                                // limit saves at once; otherwise only cash type "1" tests
                                // outstanding plus total against the credit limit. For example, a
                                // limit of 5000 with a total of 6000 gives stat 3, and credit
                                // 10000 with outstanding 8000 and total 2500 gives 10500 > 10000
                                // and stat 1.
                                if(Double.parseDouble(selectedcustomerlimit)>0){
                                    if(totcash>Double.parseDouble(selectedcustomerlimit)){
                                        showCreditAlertDialog(3);
                                    }else{
                                        if(Double.parseDouble(selectedcustomercredit) == 0){
                                            // SaveAlert only asks for confirmation; the order is
                                            // written when the user answers Yes.
                                            SaveAlert();
                                        }else{
                                            if((SignatureFragment.selectedRadio).equals("1")) {
                                                if ((Double.parseDouble(selectedcustomerOutstanding) + totcash) > Double.parseDouble(selectedcustomercredit)) {
                                                    showCreditAlertDialog(1);
                                                } else {
                                                    SaveAlert();
                                                }
                                            } else{
                                                SaveAlert();
                                            }
                                        }
                                    }
                                } else{
                                    // With no invoice limit, the same credit checks run as in the
                                    // branch above.
                                    if(Double.parseDouble(selectedcustomercredit) == 0){
                                        SaveAlert();
                                    }else{
                                        if((SignatureFragment.selectedRadio).equals("1")) {
                                            if ((Double.parseDouble(selectedcustomerOutstanding) + totcash) > Double.parseDouble(selectedcustomercredit)) {
                                                showCreditAlertDialog(1);
                                            } else {
                                                SaveAlert();
                                            }
                                        } else {
                                            SaveAlert();
                                        }
                                    }
                                }
                            } catch (NumberFormatException e) {
                                // the customer's credit terms or outstanding did not come in, so the checks cannot be made
                                Toast.makeText(getApplicationContext(), "Credit details not found", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    FragmentManager fm = getSupportFragmentManager();
                    signatureFragment.show(fm, "");
                }
                else {
                    // Only requests the permission; the user has to press the button again once it
                    // is granted.
                    checkLocationPermission();
                }
                    }
                else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Cart is Empty!", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;

            case R.id.cart_order_send_btn:
                // Set before the total check, so it becomes 1 even when the cart is empty.
                buttonFlag=1;
                if(totcash!=0){
                    if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        SignatureFragment signatureFragment = SignatureFragment.newInstance();

                        signatureFragment.setOnClickListener(new SignatureFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {
                                try {
                                    boolean isConnected;
                                    // Connectivity is checked before anything is saved, so a send
                                    // without a network leaves the cart untouched.
                                    ConnectivityManager cm =
                                            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                    if(activeNetwork!=null && activeNetwork.isConnectedOrConnecting())
                                        isConnected = true;
                                    else
                                        isConnected = false;
                                    if(isConnected){

                                        // The credit checks come first: an order they refuse is neither saved nor taken from
                                        // the cart.
                                        boolean send = false;
                                        if(Double.parseDouble(selectedcustomerlimit)>0){
                                            if(totcash>Double.parseDouble(selectedcustomerlimit)){
                                                showCreditAlertDialog(3);
                                            }else{
                                                if(Double.parseDouble(selectedcustomercredit) == 0){
                                                    send = true;
                                                }else{
                                                    // Shows the selected cash type in a short toast
                                                    // before the credit test.
                                                    Toast.makeText(CartShowActivity.this,SignatureFragment.selectedRadio ,Toast.LENGTH_SHORT).show();

                                                    if((SignatureFragment.selectedRadio).equals("1")) {
                                                        if ((Double.parseDouble(selectedcustomerOutstanding) + totcash) > Double.parseDouble(selectedcustomercredit)) {
                                                            showCreditAlertDialog(1);
                                                        } else {
                                                            send = true;
                                                        }
                                                    } else{
                                                        send = true;
                                                    }
                                                }
                                            }
                                        } else{
                                            if(Double.parseDouble(selectedcustomercredit) == 0){
                                                send = true;
                                            }else{
                                                Toast.makeText(CartShowActivity.this,SignatureFragment.selectedRadio ,Toast.LENGTH_SHORT).show();

                                                if((SignatureFragment.selectedRadio).equals("1")) {
                                                    if ((Double.parseDouble(selectedcustomerOutstanding) + totcash) > Double.parseDouble(selectedcustomercredit)) {
                                                        showCreditAlertDialog(1);
                                                    } else {
                                                        send = true;
                                                    }
                                                } else {
                                                    send = true;
                                                }
                                            }
                                        }
                                        // A refused order has already shown its alert, so
                                        // returning here keeps the cart as it was.
                                        if (!send) {
                                            return;
                                        }

                                        // From here on the cart is cleared. The order and its
                                        // lines exist only in the order tables, with sync_status 0
                                        // until the upload succeeds.
                                        String contentid = saveCartToOrder();

                                        JSONObject finalObject = new JSONObject();
                                        JSONObject jsonObject = new JSONObject();

                                        // Reads back the stored order and its lines by the new id,
                                        // so the upload sends what was saved and not the live
                                        // cart.
                                        Cursor ordercursor =
                                                getContentResolver().query(LocalDbProvider.ORDER_URI,
                                                        new String[]{
                                                                "_id",
                                                                "user_id",
                                                                "exe_id",
                                                                "order_amount",
                                                                "order_date",
                                                        },
                                                        "_id=?",
                                                        new String[]{contentid}, null);

                                        Cursor orderProductsCursor = getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI,
                                                new String[]{
                                                        "order_id",
                                                        "prod_id",
                                                        "prod_quantity",
                                                        "prod_loose",
                                                        "prod_freeitems",
                                                        "prod_replacement",
                                                        "prod_rate",
                                                        "prod_expiry"

                                                },
                                                "order_id=?",
                                                new String[]{contentid}, null);

                                        // Positions on the row that saveCartToOrder just inserted,
                                        // whose executive and customer codes go into every line.
                                        ordercursor.moveToFirst();
                                        String execid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                                        String userid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                                        String resend = "0";

                                        JSONArray productArray = new JSONArray();
                                        // Builds one JSON object per order line. The header
                                        // fields, location, signature, remark and cash type are
                                        // repeated on each line, since the payload has no separate
                                        // header.
                                        while (orderProductsCursor.moveToNext()) {
                                            JSONObject productObj = new JSONObject();
                                            productObj.put("ExeCode", execid);
                                            productObj.put("StoreId", storeid);
                                            productObj.put("CustCode", userid);
                                            productObj.put("Resend", resend);
                                            productObj.put("UDID", ANDROID_UDID);
                                            productObj.put("ProdCode", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_id")));
                                            productObj.put("Qty", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity")));
                                            productObj.put("LQty", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_loose")));
                                            productObj.put("Free", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_freeitems")));
                                            productObj.put("Repl", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_replacement")));
                                            productObj.put("RATE", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate")));
                                            productObj.put("EXPDT", orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_expiry")));
                                            productObj.put("LAT",currentLatitude);
                                            productObj.put("LONG", currentLongitude);
                                            productObj.put("SIGN", SignatureFragment.signatureText);
                                            productObj.put("REMARK", SignatureFragment.remarkText);
                                            productObj.put("CashType", SignatureFragment.selectedRadio);


                                            productArray.put(productObj);
                                        }
                                        ordercursor.close();
                                        orderProductsCursor.close();
                                        // The resulting shape is
                                        // {"NewDataSet":{"Table":[{...},{...}]}}, with one entry
                                        // per order line.
                                        jsonObject.put(KEY_ITEM,productArray);
                                        finalObject.put("NewDataSet",jsonObject);

                                        // The upload runs in the background, and its reply decides
                                        // whether the order is marked as synced.
                                        new OrderSender(contentid).execute(finalObject);
                                    }
                                    else {
                                        Toast toast = Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } catch (JSONException e) {
                                    // JSON errors are only logged; by then the order is already
                                    // saved and the cart cleared.
                                    e.printStackTrace();
                                } catch (NumberFormatException e) {
                                    // Thrown when a credit value is still empty or not numeric,
                                    // for example after a failed SOAP call; nothing has been saved
                                    // at that point.
                                    Toast.makeText(getApplicationContext(), "Credit details not found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        FragmentManager fm = getSupportFragmentManager();
                        signatureFragment.show(fm, "");
                    } else {
                        checkLocationPermission();
                    }
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "Cart is Empty!", Toast.LENGTH_SHORT);
                    toast.show();

                }

                break;
            default:
                break;
        }
    }

    /**
     * Writes the current cart as a new order and returns the new order id. It writes one order row
     * with the date, customer, executive, total, location, signature, remark, store and cash type,
     * then one line per cart row. Finally it empties the cart and blanks the stored customer.
     */
    private String saveCartToOrder(){
        Cursor productCursor = matrixcursor;
        String datecurrent;
        ContentValues orderValues = new ContentValues();
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        // Uses the yyyy/MM/dd HH:mm:ss format in the device's time zone, unlike the yyyy-MM-dd
        // date sent to the outstanding call.
        datecurrent=dateFormat.format(date);


        orderValues.put("order_date", datecurrent);
        orderValues.put("order_seesion_id", "");
        orderValues.put("user_id", preferences.getString("cust_id", "0"));
        orderValues.put("user_id_nm", preferences.getString("cusname", ""));
        orderValues.put("exe_id", preferences.getString("registerd_executive", "0"));
        // "0" marks the order as not yet uploaded; OrderSender sets it to "1" on success.
        orderValues.put("sync_status", "0");
        // For example, a total of 420.5 is stored as "420.5", the float's string form, not the
        // two-decimal text shown on screen.
        orderValues.put("order_amount", "" + totcash);
        orderValues.put("order_lat",Double.toString(currentLatitude));
        orderValues.put("order_long",Double.toString(currentLongitude));
        orderValues.put("order_sign",SignatureFragment.signatureText);
        orderValues.put("order_remark",SignatureFragment.remarkText);
        orderValues.put("order_store",storeid);
        orderValues.put("order_cashtype",SignatureFragment.selectedRadio);
        Log.e("remark", orderValues.toString());
        Uri uri = getContentResolver().insert(LocalDbProvider.ORDER_URI, orderValues);

        // The new row's id is the second path segment of the returned URI; a path of the form
        // table/42 gives "42", which every line below refers to.
        String contentid = uri.getPathSegments().get(1);

        // Copies every cart row. With an empty cursor only the order row is written.
        if (productCursor.moveToFirst())
            do {
                ContentValues orderProductValues = new ContentValues();
                orderProductValues.put("order_id", contentid);
                orderProductValues.put("prod_id", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_id")));
                orderProductValues.put("prod_quantity", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_quantity")));
                // The in-memory cursor names this column prod_loose_qty, while the order line
                // stores it as prod_loose.
                orderProductValues.put("prod_loose", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_loose_qty")));
                orderProductValues.put("prod_rate", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_rate")));
                orderProductValues.put("prod_freeitems", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_freeitems")));
                orderProductValues.put("prod_replacement", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_replacement")));
                orderProductValues.put("prod_unit", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_unit")));
                orderProductValues.put("prod_expiry", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_expiry")));
                orderProductValues.put("prod_name", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_name")));
                orderProductValues.put("prod_barcode", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_barcode")));
                orderProductValues.put("prod_scheme", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_scheme")));
                orderProductValues.put("prod_cmnm", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_cmnm")));
                orderProductValues.put("prod_stock", productCursor.getString(productCursor.getColumnIndexOrThrow("prod_stock")));

                getContentResolver().insert(LocalDbProvider.ORDER_PRODUCT_URI, orderProductValues);

            } while (productCursor.moveToNext());

        // Deleting every cart row after the copy is what empties the cart.
        getContentResolver().delete(LocalDbProvider.CART_URI, null, null);
        SharedPreferences.Editor editor = preferences.edit();
        // The customer fields are blanked rather than removed, so cust_id becomes "" and not the
        // "0" default that onCreate checks for.
        editor.putString("cust_id", "");
        editor.putString("cusname", "");
        editor.putString("cusplace", "");
        editor.apply();
        return contentid;
    }

    /**
     * Uploads one order's JSON through CustomSoapRequest and, when the reply is "true", marks that
     * order as synced.
     */
    private class OrderSender extends AsyncTask<JSONObject, Void, String> {

        /**
         * Id of the stored order, kept so onPostExecute can update the row it uploaded.
         */
        private String contentid;

        public OrderSender(String contentid) {
            this.contentid = contentid;
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // Unlike the customer calls, the upload takes its user, password, connection string
            // and URL from preferences; the URL falls back to a built-in default when none is
            // stored.
            String kts_user = preferences.getString("KT_USER","");
            String kts_pass = preferences.getString("KT_PASS","");
            String connStr = preferences.getString("CONN_STR_","");
            String urls = preferences.getString("URL","203.0.113.10/MORDER/webservice.asmx");
            return CustomSoapRequest.sendCustomRequest(urls,"UploadOrder", params[0],connStr,kts_user,kts_pass);
        }

        @Override
        protected void onPostExecute(String reply) {
            // Only the exact text "true" counts as success; any other reply leaves sync_status at
            // 0.
            if (reply.equals("true")) {
                ContentValues values = new ContentValues();
                values.put("sync_status", "1");
                Toast.makeText(getApplicationContext(), "Order Sent!!", Toast.LENGTH_SHORT).show();
                // On success the screen stays open.
                getContentResolver().update(LocalDbProvider.ORDER_URI, values, "_id=?", new String[]{contentid});

            } else {
                Toast.makeText(getApplicationContext(), "Sending failed", Toast.LENGTH_SHORT).show();
                // On failure the user is sent home, and the saved order remains unsynced in the
                // local table.
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
            }
        }
    }

    // Stores the cart totals and shows the grand total.
    public void totalFragmentDisplay(float Total, float Subtotal) {
        // For example, Total 270.0 and Subtotal 150.5 make totcash 420.5, the value that the order
        // checks compare with the limits.
        totcash = Total + Subtotal;
        totcash1 = Total;
        totcash2 = Subtotal;
        setTotalcash(Total,Subtotal);
    }
    /**
     * Reloads the cart through refreshData.
     */
    public void notifyDataSet() {
        refreshData();
    }

    public void TotalFragmentData() {

    }

    // Set Customer ID and Customer Place On XML.
    private void setUserProperties(String cust_id) {
        // The header shows the name and code on two lines. A place equal to the empty SOAP value
        // "anyType{}" is shown as "nil".
        String custName = preferences.getString("cusname", "");
        String custPlace = preferences.getString("cusplace", "");
        String custCode = preferences.getString("cust_id", "");
        if (custPlace.equals("anyType{}")) {
            textView_CustomerPlace.setText("nil");
        } else {
            textView_CustomerPlace.setText(custPlace);
        }
        textView_Customer.setText(custName + "\n" + custCode);
    }

    /**
     * Binds an adapter with no cursor and starts loader 0, whose result fills the adapter in
     * onLoadFinished.
     */
    private void LoadListView() {
        dataAdapter = new CartCursorAdapter(getApplicationContext(), null, 0);
        cartListView.setAdapter(dataAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Queries every cart row with the columns that the list and the order need. No selection or
     * sort order is given, so rows come back in the provider's order.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {
                "_id",
                "prod_id",
                "prod_quantity",
                "prod_rate",
                "prod_freeitems",
                "prod_replacement",
                "prod_loose_qty",
                "prod_expiry",
                "prod_name",
                "prod_unit",
                "prod_stock",
                "prod_barcode",
                "prod_cmnm",
                "prod_scheme",
        };

        return new CursorLoader(getApplicationContext(), LocalDbProvider.CART_URI,
                projection, null, null, null);
    }

    /**
     * Copies the loaded cart into a MatrixCursor with its own column order and records each row's
     * unit in total_arr. It then computes the totals, hands the copy to the adapter and keeps it
     * for saveCartToOrder.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A fresh list on each load keeps total_arr aligned with the rows of this load only.
        total_arr = new ArrayList<>();
        Cursor newCursor;
        String[] projections = {
                "_id",
                "prod_id",
                "prod_name",
                "prod_stock",
                "prod_rate",
                "prod_quantity",
                "prod_freeitems",
                "prod_replacement",
                "prod_unit",
                "prod_loose_qty",
                "prod_barcode",
                "prod_expiry",
                "prod_scheme",
                "prod_cmnm"

        };
        // The copy holds every value as a string, which processTotal parses back to float.
        newCursor = new MatrixCursor(projections);
        if (data.moveToFirst()) {
            do{
                String prod_id = data.getString(data.getColumnIndexOrThrow("prod_id"));
                String quantity = data.getString(data.getColumnIndexOrThrow("prod_quantity"));
                String loosequantity = data.getString(data.getColumnIndexOrThrow("prod_loose_qty"));
                String freeitems = data.getString(data.getColumnIndexOrThrow("prod_freeitems"));
                String replacement = data.getString(data.getColumnIndexOrThrow("prod_replacement"));
                String rate = data.getString(data.getColumnIndexOrThrow("prod_rate"));
                String exp = data.getString(data.getColumnIndexOrThrow("prod_expiry"));
                String prod_unit = data.getString(data.getColumnIndexOrThrow("prod_unit"));
                String prod_name = data.getString(data.getColumnIndexOrThrow("prod_name"));
                String prod_stock = data.getString(data.getColumnIndexOrThrow("prod_stock"));
                String prod_barcode = data.getString(data.getColumnIndexOrThrow("prod_barcode"));
                String prod_cmnm = data.getString(data.getColumnIndexOrThrow("prod_cmnm"));
                String prod_scheme = data.getString(data.getColumnIndexOrThrow("prod_scheme"));

                // Added in the same loop pass as its row, so index i of total_arr is the unit of
                // row i.
                total_arr.add(prod_unit);

                String[] values = {
                        data.getString(data.getColumnIndexOrThrow("_id")),
                        prod_id,
                        prod_name,
                        prod_stock,
                        rate,
                        quantity,
                        freeitems,
                        replacement,
                        prod_unit,
                        loosequantity,
                        prod_barcode,
                        exp,
                        prod_scheme,
                        prod_cmnm
                };

                ((MatrixCursor) newCursor).addRow(values);


            } while (data.moveToNext());
        }
        // The new MatrixCursor starts before its first row, so the moveToNext loop in processTotal
        // visits every row.
        processTotal(newCursor);


        matrixcursor = newCursor;
        dataAdapter.swapCursor(newCursor);

    }

    /**
     * Detaches the cursor from the list when the loader's data is reset.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        dataAdapter.swapCursor(null);
    }

    // Splits the cart total by the unit value of each row, kept in 'total_arr'.
    private void processTotal(Cursor newCursor){
        float amountinrow,quantityinrow1,quantityinrow2,unitdata,totalloose_amt,qty_total,totalinrow;
        totalcash = 0;
        totalcash2 = 0;
        totalcash3 = 0;
        int count=0;
        while (newCursor.moveToNext()){
            // A row total is rate × quantity plus the loose share, rate / unit × loose quantity.
            // For example, rate 120, quantity 2, loose 3 and unit 12 give 240 + 30 = 270. A
            // non-numeric value makes parseFloat throw out of this method.
            amountinrow = Float.parseFloat(newCursor.getString(newCursor.getColumnIndexOrThrow("prod_rate")));
            quantityinrow1 =Float.parseFloat(newCursor.getString(newCursor.getColumnIndexOrThrow("prod_quantity")));
            quantityinrow2 = Float.parseFloat(newCursor.getString(newCursor.getColumnIndexOrThrow("prod_loose_qty")));

            unitdata = Float.parseFloat(newCursor.getString(newCursor.getColumnIndexOrThrow("prod_unit")));
            totalloose_amt = 0;
            // A unit of 0 drops the loose part, which avoids dividing by zero.
            if(unitdata != 0) {
                totalloose_amt = (amountinrow / unitdata) * quantityinrow2;
            }
            qty_total = amountinrow * quantityinrow1;

            totalinrow = totalloose_amt + qty_total;
            if(total_arr.size()>0){
                // Compared as text, so only a unit stored exactly as "1" goes to totalcash2; "1.0"
                // or any other value goes to totalcash3.
                if(total_arr.get(count).equals("1")){
                    totalcash2 = totalcash2+totalinrow;
                }else{
                    totalcash3 = totalcash3+totalinrow;
                }
            }
            count++;
        }

        newCursor.close();
        // totalcash2 arrives as Total and totalcash3 as Subtotal, so totcash becomes their sum.
        totalFragmentDisplay(totalcash2,totalcash3);

    }

    /**
     * Restarts loader 0 so the cart is queried again; this reruns onLoadFinished and recomputes
     * the totals.
     */
    public void refreshData() {
        getLoaderManager().restartLoader(0, null, this);
        dataAdapter.notifyDataSetChanged();
    }

    // Set Grand Total in Xml
    public void setTotalcash(float subtotal ,float subtotal2) {
        format.format(subtotal);
        format.format(subtotal2);
        // Only grandtotal2 is written, with two decimals: 270.0 and 150.5 show as "420.50".
        grandtotal2.setText(format.format(subtotal + subtotal2));
    }

    /**
     * Asks for confirmation before a local save. Nothing is uploaded on this path, so the order
     * keeps sync_status 0.
     */
    public void SaveAlert() {

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Save");
        alert.setIcon(R.drawable.ic_save_black_24dp);

        // Setting Dialog Message
        alert.setMessage("Are you sure you want to save the order?");

        // Setting Positive "Yes" Button
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Saves, then leaves for HomeActivity and finishes this screen, so the emptied
                // cart is not shown again.
                saveCartToOrder();
                startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                finish();
                Toast.makeText(getApplicationContext(), "Order Saved!!", Toast.LENGTH_SHORT).show();
            }
        });

        // Setting Negative "NO" Button
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        AlertDialog al = alert.create();
        al.show();
    }

    /**
     * Binds each cart row to view_cart_list_item and opens an edit dialog from the row's button.
     */
    private class CartCursorAdapter extends CursorAdapter {
        private Context context;
        private LayoutInflater mInflater;

        public CartCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            this.context = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public void bindView(View view, Context context, final Cursor cursor) {
            TextView prod_name = (TextView) view.findViewById(R.id.product_name);
            TextView prod_price = (TextView) view.findViewById(R.id.product_price);
            TextView qty = (TextView) view.findViewById(R.id.product_qty);
            TextView lqty = (TextView) view.findViewById(R.id.product_lqty);
            TextView freeqty = (TextView) view.findViewById(R.id.product_free);
            TextView expiry = (TextView) view.findViewById(R.id.product_exp);
            // Logs the barcode of every row that is bound.
            Log.e("ggg",cursor.getString(cursor.getColumnIndexOrThrow("prod_barcode")));

            // Name and barcode share one text view, on two lines.
            prod_name.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_name")) + "\n" + cursor.getString(cursor.getColumnIndexOrThrow("prod_barcode")));

            prod_price.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_rate")));
            qty.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_quantity")));
            lqty.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_loose_qty")));
            freeqty.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_freeitems")));
            expiry.setText(cursor.getString(cursor.getColumnIndexOrThrow("prod_expiry")));

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Lets CursorAdapter reuse or create the view and bind it, then attaches a new click
            // listener each time, so a recycled view's button always refers to the current
            // position.
            View view = super.getView(position, convertView, parent);
            Button remove = (Button) view.findViewById(R.id.product_btn_delete);

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItem moves the adapter's cursor to that position and returns it.
                    Cursor c = (Cursor) getItem(position);

                    ContentValues cv = new ContentValues();


                    EditCartFragment cartFragment;
                    // The row's button opens EditCartFragment for this product instead of deleting
                    // the row directly.
                    cartFragment = EditCartFragment.getInstance(c.getString(c.getColumnIndexOrThrow("prod_id")),
                            1, "0");

                    // Uses the framework fragment manager, unlike the support manager used for the
                    // signature dialog.
                    android.app.FragmentManager fragmentManager = getFragmentManager();
                    cartFragment.show(fragmentManager, "Edit Cart");

                }
            });

            return view;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return mInflater.inflate(R.layout.view_cart_list_item, parent, false);
        }
    }


    /**
     * Reconnects the location client each time the screen comes back; onConnected then starts the
     * updates again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mGoogleApiClient.connect();

    }

    /**
     * Stops updates and disconnects only when the client is connected.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Asks for updates every 10 seconds, and no more often than once a second, with balanced
     * accuracy. It takes the last known fix at once so coordinates exist before the first update
     * arrives.
     */
    @Override
    public void onConnected(Bundle bundle) {
        //Location Request and Settings Code///
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setFastestInterval(1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Skipped without the permission, which leaves the coordinates at their previous values;
        // the next reconnection in onResume tries again.
        if (ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            Location loc = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (loc != null) {
                currentLatitude = loc.getLatitude();
                currentLongitude = loc.getLongitude();
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only failures that have a resolution are handled, by starting it with
     * CONNECTION_FAILURE_RESOLUTION_REQUEST; other failures are ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Each update overwrites the coordinates that saveCartToOrder and the upload read.
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();

    }


    /**
     * Builds a client for the location API with this activity as both callbacks and connects it at
     * once. Each call replaces the previous client in the field.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    /**
     * Runs a location settings check only when no client exists or GPS is off. When the settings
     * need changing, the system dialog is shown with REQUEST_LOCATION.
     */
    private void enableLoc() {

        if (mGoogleApiClient == null || !isLocationEnabled()) {
            buildGoogleApiClient();
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(10 * 1000);
            locationRequest.setFastestInterval(1 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // setAlwaysShow asks for the settings dialog without a "never" option.
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final com.google.android.gms.common.api.Status status = result.getStatus();

                    switch (status.getStatusCode()) {
                        case LocationSettingsStatusCodes.SUCCESS:
                            break;
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                status.startResolutionForResult(CartShowActivity.this, REQUEST_LOCATION);
                            } catch (IntentSender.SendIntentException e) {
                                // Resolution could not be started; nothing else to do
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Checks only the GPS provider; network location being on does not count.
     */
    protected boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Requests fine location when it is not granted. Both branches make the same request and the
     * method returns true either way, so callers check the permission themselves.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);


            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Looks only at the location request code. A grant triggers no further action, so location
     * updates start at the next onConnected, as after onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ContextCompat.checkSelfPermission(this,
                            ACCESS_FINE_LOCATION);

                }
                return;
            }
        }
    }

}
