/*
 * Lets a user build, save and upload a request for products from another branch, keeping the
 * pending lines in the local CartBranchRequestTB table. Items get in by scanning a barcode, which
 * is looked up over SOAP and opened in a quantity dialog, or through the product list screen; each
 * change reloads the list from the table. Rows with prod_stat '0' are the working cart. Saving
 * inserts a header row and moves those rows to prod_stat '1' under its id. Uploading sends the
 * cart to the AddBranchRequest service as XML and, when a short request number comes back, saves
 * it the same way with that number.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.branch_request_cartadapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.fragments.AddToCartBranchRequest;
import com.projects.kluster.liveordercnc.model.BranchRequestCartModel;
import com.projects.kluster.liveordercnc.model.ProductModel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The screen's state is split between fields filled once in onCreate from preferences and
 * brProductArray, which is rebuilt from the database on every refresh and read by all the button
 * and list handlers.
 */
public class BranchRequestActivity extends AppCompatActivity {



    private Toolbar toolbar;
    TextView textView_title;
    private Button button_add_products, button_clearall, button_save, button_upload;
    private ImageView imageView_scanner;
    private DecimalFormat decimal;
    /**
     * Rebuilt as a new list by getSavedBranchRequestData, so positions here match the rows of the
     * adapter last set on the list view.
     */
    private ArrayList<BranchRequestCartModel> brProductArray;
    ListView listView;
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    /**
     * Scan result read in onActivityResult and sent as the Barcode property of the lookup call;
     * cleared before each scan.
     */
    String barcode ="";
    branch_request_cartadapter dataAdapter;
    private static String SOAP_ACTION = "http://tempuri.org/GET_BARCODEBYLOC", METHOD_NAME = "GET_BARCODEBYLOC";
    /**
     * Static, so it is shared by both background tasks; set in onCreate from the stored host with
     * an https prefix.
     */
    private static String URL;
    /**
     * XML body for the upload, filled by LoadXmlData on the UI thread before the upload task
     * starts so the background thread only reads it.
     */
    String xmlData ="";
    private static String SOAP_ACTION1 = "http://tempuri.org/AddBranchRequest", METHOD_NAME1 = "AddBranchRequest", NAMESPACE = "http://tempuri.org/";
    final static String KEY_ITEM = "Table";
    final static String KEY_CODE = "ITEM_CODE";
    final static String KEY_NAME = "ITEM_NAME";
    final static String KEY_DIS = "ITEM_DIS";
    final static String KEY_RATE = "ITEM_RATE";
    /**
     * One dialog field shared by both tasks: each onPreExecute replaces it and the matching
     * onPostExecute dismisses it.
     */
    ProgressDialog pDialog;
    String repcodepass;
    private SQLiteConnector dbhandlr;
    SharedPreferences preference;
    String store_id = "";
    String selected_storenm = "";
    String selected_storecode = "";
    String exeId = "";
    String repStore = "";
    String connStr;
    String connStrLive;
    String ktuser;
    String ktpass;
    /**
     * Public static marker set to 0 when the save path is taken and to 1 when an upload starts.
     */
    public static int buttonFlag = 0;
    /**
     * Day of the request in year-month-day form, fixed when the activity is created and used both
     * in the upload call and in the saved header row.
     */
    String today_date ="";
    String execode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.branch_request_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Branch Request");
        button_add_products = (Button) findViewById(R.id.id_add_products);
        button_upload = (Button) findViewById(R.id.bill_upload_btn);
        button_clearall = (Button) findViewById(R.id.bill_clear);
        button_save = (Button) findViewById(R.id.bill_save_btn);
        imageView_scanner = (ImageView)findViewById(R.id.id_scanner);
        textView_title = (TextView)findViewById(R.id.id_home_title);

        decimal = new DecimalFormat("0.00");
        // Every setting this screen needs comes from this one private preferences file, so an
        // empty default means the value was never stored.
        preference = this.getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        store_id = preference.getString("exe_store", "");
        URL = "https://" + preference.getString("URL", "");
        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("CONN_STR_", "");
        connStrLive = preference.getString("LIVE_CONN_STR_", "");
        // Same preference as repcodepass and exeId, but with "0" instead of an empty string when
        // missing.
        execode = preference.getString("registerd_executive", "0");

        selected_storenm = preference.getString("brrequeststorenm", "");
        selected_storecode = preference.getString("brrequeststore", "");

        exeId = preference.getString("registerd_executive", "");
        repStore = preference.getString("exe_store", "");
        textView_title.setText(selected_storenm);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
        // Computed once, so a screen left open past midnight keeps using the earlier day.
        today_date = sm.format(c.getTime());

        // Sent with every SOAP call as the Wusr and Wpwd properties.
        ktuser = "WEB_SERVICE_USER";
        ktpass = "WEB_SERVICE_PASSWORD";

        listView = (ListView) findViewById(R.id.product_list_view);



        // Must run before any click handler, since they all read brProductArray, which is null
        // until this first load.
        getSavedBranchRequestData();


        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Save only when the cart has at least one pending line; the confirmation dialog
                // does the actual write.
                if(brProductArray.size()>0) {
                    BranchRequestActivity.buttonFlag =0;
                    SaveAlert();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"No data found",Toast.LENGTH_SHORT).show();
                }

            }
        });
        button_add_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Request code 5 tells onActivityResult to reload the cart when this screen
                    // returns, whatever its result code.
                    Intent i = new Intent(getApplicationContext(), BranchRequestProducts.class);
                    startActivityForResult(i, 5);
            }
        });
        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (brProductArray.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                    } else {
                        // The XML is built here on the UI thread from the current list, then the
                        // task reads xmlData in the background.
                        BranchRequestActivity.buttonFlag = 1;
                        xmlData = LoadXmlData();
                        new UploadBranchRequest().execute();
                    }
            }
        });
        button_clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (brProductArray.size() == 0) {
                        Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                    } else {
                        DeleteAlert();
                    }
                }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // selected product list
                    BranchRequestCartModel cartLine = brProductArray.get(position);
                    ProductModel product = new ProductModel();
                    product.setITEM_CODE(cartLine.getPROD_CODE());
                    product.setITEM_NAME(cartLine.getPROD_NAME());
                    product.setITEM_BARCODE(cartLine.getPROD_BARCODE());
                    AddToCartBranchRequest addToCartFragment = AddToCartBranchRequest.newInstance(product, 1, cartLine.getPROD_QUANTITY());
                    FragmentManager fm = getSupportFragmentManager();
                    addToCartFragment.show(fm, "Add Quantity");
                    addToCartFragment.setOnClickListener(new AddToCartBranchRequest.OnClickListener() {
                        @Override
                        public void onClickListener(String resourceId) {

                            getSavedBranchRequestData();

                        }
                    });

                }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Long press removes by product code, so every pending row with that code is
                    // deleted, not just this position.
                    BranchRequestCartModel cartLine = brProductArray.get(position);
                    RemoveItemAlert(cartLine.getPROD_CODE());
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {

                // A builder with nothing enabled yields an empty VM policy, so this replaces any
                // earlier VM policy with one that checks nothing on Android 7.0 and later.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageView_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    barcode = "";

                    // Without camera permission the request is made and the scanner is opened from
                    // onRequestPermissionsResult once granted.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BranchRequestActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        Intent i = new Intent(getApplicationContext(), SimpleScannerActivity.class);

                        // Request code 1 routes the scan result to the barcode lookup in
                        // onActivityResult.
                        startActivityForResult(i, 1);
                    }
                }
        });

    }
    /**
     * Builds the upload payload by wrapping a JSON array of lines as
     * {"NewDataSet":{"Table":[...]}} and converting it with org.json XML, which writes one Table
     * element per array item. For two lines the result is NewDataSet holding two Table elements,
     * each with od_pc, od_pname, od_qty, od_brcode and od_slno 1 then 2. On a JSON error a toast
     * is shown and an empty string is returned.
     */
    public String LoadXmlData() {
        String data = "";
        JSONObject finalObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray productsArray = new JSONArray();
            for (int i = 0; i < brProductArray.size(); i++) {
                BranchRequestCartModel model = brProductArray.get(i);
                JSONObject productObj = new JSONObject();
                productObj.put("od_pc", model.getPROD_CODE());
                productObj.put("od_pname", model.getPROD_NAME());
                productObj.put("od_qty", model.getPROD_QUANTITY());
                productObj.put("od_brcode", model.getPROD_BARCODE());
                // Serial numbers are 1-based and follow the list order, independent of the SLNO
                // values set when loading.
                productObj.put("od_slno", i + 1);
                productsArray.put(productObj);
            }
            jsonObject.put("Table", productsArray);

            finalObject.put("NewDataSet", jsonObject);
            data = XML.toString(finalObject);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return data;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // Only the first result is checked, as exactly one permission is asked for.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(getApplicationContext(), SimpleScannerActivity.class);

                startActivityForResult(i, 1);
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled scan gives a different result code and is ignored; an empty scan result
        // starts no lookup.
        if(requestCode ==1 && resultCode == RESULT_OK) {
            barcode = data.getStringExtra("SCAN_RESULT");

            Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_SHORT).show();

            if (barcode.length() > 0) {

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                // A null active network means no connection at all, so the lookup is not started.
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    new getbarcodedata().execute();
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }


            }
        }
        else if(requestCode==5)
        {
            getSavedBranchRequestData();
        }
    }

    public void  RemoveItemAlert(final String itemcode){

        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove the item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The prod_stat '0' condition keeps saved and uploaded rows with the same
                        // code untouched.
                        getContentResolver().delete(LocalDbProvider.SAVED_CARTBRREQ_URI.normalizeScheme(),"prod_code=? AND prod_stat=?",new String[]{itemcode,"0"});

                        getSavedBranchRequestData();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Confirms, checks connectivity and runs the upload task; it reads xmlData as last set by
     * LoadXmlData.
     */
    public void  UploadAlert(){

        new AlertDialog.Builder(this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if (isConnected) {
                            new UploadBranchRequest().execute();
                        } else {
                            Toast.makeText(BranchRequestActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }

                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }

    public void  DeleteAlert(){

        new AlertDialog.Builder(this)
                .setTitle("Clear")
                .setMessage("Are you really want to clear the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Clears only the pending cart; rows already moved to prod_stat '1' stay
                        // in the table.
                        getContentResolver().delete(LocalDbProvider.SAVED_CARTBRREQ_URI,"prod_stat=?",new String[]{"0"});
                        getSavedBranchRequestData();
                    }})
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                }).show();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going up or back always opens HomeActivity and finishes this one rather than
                // returning to the previous screen.
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(i);
                finish();
                 break;

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(i);
        finish();
    }


    /**
     * Reloads the pending cart into a fresh list and a new adapter, so every caller sees the
     * table's current state. A new connector is opened and closed on each call.
     */
    public void getSavedBranchRequestData(){

        brProductArray = new ArrayList<BranchRequestCartModel>();

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        sqliteQueryBuilder.setTables("CartBranchRequestTB");
        // Only rows with prod_stat '0' form the working cart; saved or uploaded rows are skipped.
        String query = "SELECT * FROM "+"CartBranchRequestTB"+" WHERE prod_stat='0'";
        Log.e("asfas",query);
        Cursor cursor = db.rawQuery(query, null);
        // An empty result still sets an adapter over the empty list, so the view is cleared after
        // a delete or save.
        int ln = cursor.getCount();
        if((cursor!=null)&&
                (ln != 0)) {

            cursor.moveToFirst();

            int slno =0;
            // Columns are read by position from SELECT *, so this depends on the table's column
            // order: 1 code, 2 name, 3 quantity, 4 barcode; adding or reordering columns would
            // shift these values.
            do {
                //prod_code, prod_name, prod_qty, prod_barcode
                BranchRequestCartModel product = new BranchRequestCartModel();
                product.setPROD_CODE(cursor.getString(1));
                product.setPROD_NAME(cursor.getString(2));

                product.setPROD_BARCODE(cursor.getString(4));
                product.setPROD_QUANTITY(cursor.getString(3));
                // Serial numbers are recomputed on each load, so after removing the second of
                // three lines the remaining ones become 1 and 2.
                slno++;
                product.setSLNO(Integer.toString(slno));
                brProductArray.add(product);
            } while (cursor.moveToNext());
            dataAdapter = new branch_request_cartadapter(this, brProductArray);
            listView.setAdapter(dataAdapter);

        }
        else
        {
            dataAdapter = new branch_request_cartadapter(this, brProductArray);
            listView.setAdapter(dataAdapter);
        }
        cursor.close();
        dbhandlr.close();

    }
    public void SaveAlert(){

        new AlertDialog.Builder(this)

                .setTitle("Save")

                .setMessage("Are you really want to save the data?")

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        SaveBranchRequestListData(0,"");

                    }

                })

                .setNegativeButton("No", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        dialog.cancel();

                    }

                })

                .show();
    }

    /**
     * Turns the pending cart into a stored request: a header row is inserted with the selected
     * store, today's date, reqno and stat, then every pending cart row is linked to it. stat 1
     * marks an uploaded request carrying the server's number; any other value stores '0' for a
     * local save with an empty number.
     */
    public void SaveBranchRequestListData(int stat,String reqno){
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sqliteQueryBuilder = new SQLiteQueryBuilder();
        ContentValues contentValues = new ContentValues();
//br_store_id, br_store_nm, br_date, br_stat, br_reqno
        contentValues.put("br_store_id", selected_storecode);
        contentValues.put("br_store_nm", selected_storenm);
        contentValues.put("br_date", today_date);
        contentValues.put("br_reqno",reqno);
        if(stat==1)
            contentValues.put("br_stat","1");
        else
            contentValues.put("br_stat","0");
        // The insert goes through the content provider, whose returned URI carries the new row's
        // id.
        Uri uri = getContentResolver().insert(LocalDbProvider.SAVED_BRANCHREQUEST_URI, contentValues);

        // the second path segment of the returned uri is the id of the inserted row
        String contentid = uri.getPathSegments().get(1);
        Log.e("content id",contentid);
        ContentValues contentValues1 = new ContentValues();
        // Setting prod_stat to '1' in the same update takes the rows out of the pending cart, so
        // the reload below shows an empty list.
        contentValues1.put("prod_orderid", contentid);
        contentValues1.put("prod_stat","1");
        String selection = "prod_stat=?";
        String[] selectionArgs = { "0" };

        getContentResolver().update(LocalDbProvider.SAVED_CARTBRREQ_URI, contentValues1, selection, selectionArgs);

        getSavedBranchRequestData();

    }

    /**
     * Looks up a scanned barcode at the selected store and opens a quantity dialog for each match;
     * the result string is empty when the call fails.
     */
    private class getbarcodedata extends AsyncTask<Void, Void, String> {
        String rslt = "";
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BranchRequestActivity.this,
                    ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data..." );
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                System.out.println("In DoIn Background...outs");

            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Loc is the selected target store code, not the user's own store.
            request.addProperty("Barcode", barcode);
            request.addProperty("Loc", selected_storecode);
            request.addProperty("Wusr", ktuser);
            request.addProperty("Wpwd", ktpass);
            request.addProperty("Cs", connStrLive);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapEnvelope.VER11);
            envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
            envelope.setOutputSoapObject(request);
            envelope.dotNet = true;
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

            // Any exception, such as no network or a SOAP fault, is swallowed, leaving rslt empty
            // so onPostExecute reports no data.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            rslt = envelope.getResponse().toString();

            }catch (Exception e)
            {
            }
            return rslt;
        }



        @Override
        protected void onPostExecute(String response) {

            // "anyType{}" is how ksoap2 renders an empty response, so it is handled the same as
            // the empty string.
            try{   if (!response.equals("") && !response.equals("anyType{}")) {

                XMLparser parser = new XMLparser();

                Document doc = parser.getDomElement(response);
                // Each Table element in the reply is one matching item, and each one opens its own
                // dialog with the same tag.
                NodeList nl = doc.getElementsByTagName("Table");
                if (nl.getLength() > 0) {

                    for (int i = 0; i < nl.getLength(); i++) {
                        Element e = (Element) nl.item(i);
                        ProductModel product = new ProductModel();
                        product.setITEM_CODE(parser.getValue(e, "ITEM_CODE"));
                        product.setITEM_NAME(parser.getValue(e, "ITEM_NAME"));
                        product.setITEM_BARCODE(parser.getValue(e, "PM_BARCODE"));
                        // Mode 0 with an empty quantity opens the dialog for a new line, unlike
                        // the mode 1 edit from a list click; the callback reloads the cart after
                        // the dialog adds it.
                        AddToCartBranchRequest addToCartFragment = AddToCartBranchRequest.newInstance(product, 0, "");
                        FragmentManager fm = getSupportFragmentManager();
                        addToCartFragment.show(fm, "Add Quantity");
                        addToCartFragment.setOnClickListener(new AddToCartBranchRequest.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {

                                getSavedBranchRequestData();

                            }
                        });

                    }
                }
                else{
                    Toast.makeText(BranchRequestActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                    pDialog.dismiss();
                }
            } else  {
                Toast.makeText(BranchRequestActivity.this,"No Data Found",Toast.LENGTH_SHORT).show();
            }} catch (Exception e) {
                Toast.makeText(BranchRequestActivity.this,
                        "Error In Network Connection", Toast.LENGTH_SHORT)
                        .show();
            }
            pDialog.dismiss();
        }
    }
    /**
     * Sends the whole pending cart as one AddBranchRequest call with the sending and target
     * stores; a successful reply is taken as the new request number.
     */
    private class UploadBranchRequest extends AsyncTask<Void, Void, String> {
        String res = "";

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BranchRequestActivity.this,
                    ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Uploading data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                System.out.println("In DoIn Background...outs");

                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME1);
                request.addProperty("ord_date", today_date);
                // ord_rep is the registered executive; ord_from is the user's own store and ord_to
                // the store chosen for this request.
                request.addProperty("ord_rep", exeId);
                request.addProperty("ord_from", repStore);
                request.addProperty("ord_to", selected_storecode);
                request.addProperty("Xmls", xmlData);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStrLive);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;

                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


                    androidHttpTransport.call(SOAP_ACTION1, envelope);
                    res = envelope.getResponse().toString();
                    Log.e("result", "a" + res);

            } catch (Exception e) {
                // Failure leaves res empty, which onPostExecute reports as a failed upload.
                Log.e("Error", e.toString());
            }

            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("") && !result.equals("anyType{}")) {


                    // The reply is told apart by length: more than 25 characters is treated as a
                    // server message and shown as is, nothing is saved and the cart stays pending;
                    // a shorter one is taken as the request number.
                    if (result.length() > 25) {

                        Toast.makeText(BranchRequestActivity.this,result.trim(), Toast.LENGTH_SHORT).show();

                    }
                    else {

                        Toast.makeText(BranchRequestActivity.this, "Uploaded with request no "+result, Toast.LENGTH_SHORT).show();
                        // Stores the cart as an uploaded request with the trimmed number, which
                        // also moves the lines out of the pending cart and refreshes the list.
                        SaveBranchRequestListData(1,result.trim());
                        getSavedBranchRequestData();




                    }
                } else {

                    Toast.makeText(BranchRequestActivity.this, "Failed to upload",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

                Toast.makeText(BranchRequestActivity.this,
                        "Error In Network Connection", Toast.LENGTH_SHORT)
                        .show();
            }

            // Runs after every outcome, including the catch above, so the dialog never stays open.
            pDialog.dismiss();
        }

    }

}
