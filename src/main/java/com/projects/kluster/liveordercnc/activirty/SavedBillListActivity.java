/*
 * Lists bills saved in the local SQLite tables, with one header row per order and line rows in
 * Billing, and lets the user act on the rows ticked in the adapter: upload them, delete them, or
 * export and share them as PDF invoices. onCreate copies preference values into fields and calls
 * getSavedBillData, which rebuilds billmodel_array and a fresh adapter each time it runs. The
 * upload path reads each header into a model, turns its lines into JSON and then XML, and hands
 * that to one UploadBillingdetails task per order. A successful task marks the header as sent and
 * reloads the list. The shared uploads counter keeps a single progress dialog up until the last
 * task finishes. The share path calls SendPDF to prepare the output folder, then ViewPdf writes
 * one PDF per order and offers them all through one chooser.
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
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.SavedBillListAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.SavedBillListModel;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The three buttons never act on the row last tapped; they act on whatever rows
 * adapter.getOrderids() reports as ticked when the button is pressed.
 */
public class SavedBillListActivity extends AppCompatActivity {

    /**
     * Share, upload and delete each read the ticked order IDs from the adapter at click time, so a
     * selection made before a list reload is lost when the adapter is replaced.
     */
    Button button_share,button_upload,button_delete;
    ProgressDialog pDialog;
    /**
     * Holds the _id of the row last tapped in the list; it is set just before the detail screen is
     * started.
     */
    String ordid_="";
    private String executiveName;
    /**
     * Pattern "0.00" always prints two decimals, e.g. 112.5 becomes "112.50"; this instance
     * formats line and grand totals in the PDF.
     */
    private DecimalFormat formate;
    /**
     * Rebuilt from scratch by every getSavedBillData call, in the same order as the adapter built
     * from it, so a list position can be used directly as an index here.
     */
    ArrayList<SavedBillListModel> billmodel_array;
    private Document document;
    /**
     * Same "0.00" pattern as formate; used for the total shown in each list row.
     */
    private DecimalFormat decimal;
    SavedBillListAdapter adapter;
    /**
     * Request code passed with the storage permission request; onRequestPermissionsResult only
     * treats results carrying this code as a grant.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private static final int PERMISSION_REQUEST_CODE = 1;
    private String loginuser;
    /**
     * Overwritten for each order in the upload loop; each task receives its own string through its
     * constructor, so later overwrites do not reach a task already created.
     */
    String xmlData="";
    SharedPreferences preference;
    ListView lv;
    /**
     * Static, so the chosen model stays reachable after this activity starts ViewSavedBillList; it
     * is assigned on each row tap.
     */
    public static SavedBillListModel selectedmodel;
    SQLiteConnector dbhandlr;
    private SunmiPrinterService sunmiPrinterService;
    private InnerPrinterCallback innerPrinterCallback;
    /**
     * The user, password and connection string are sent as the Wusr, Wpwd and Cs properties of
     * every upload request.
     */
    String ktuser,ktpass,connStr,execode,uploadingOrderId;
    /**
     * Number of upload tasks between onPreExecute and onPostExecute; the progress dialog is
     * dismissed only when it drops back to zero.
     */
    int uploads;
    private static String URL;
    /**
     * Action, method name and namespace together select the Updatebill operation on the service
     * and must match what the service declares.
     */
    private static String SOAP_ACTION1 ="http://tempuri.org/Updatebill";
    private static String METHOD_NAME1 = "Updatebill";
    private static String NAMESPACE="http://tempuri.org/";
    /**
     * Set at the end of SendPDF to the LiveOrderCnc folder on external storage, where ViewPdf
     * writes its files.
     */
    private File mediaStorageDir;
    /**
     * Full path of the PDF currently being written in ViewPdf, e.g.
     * <external>/LiveOrderCnc/Bill17.pdf for order 17.
     */
    private String FILE;
    /**
     * Read from the exe_store preference and sent as the branch property of each upload.
     */
    private String store_id;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Sets up the view and fields, loads the saved headers into the list, and wires the share,
        // upload, delete and row-tap handlers.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedbilllist_layout);
        lv=(ListView)findViewById(R.id.bill_list_view);
        getSupportActionBar().setTitle("Saved Bills");
        decimal = new DecimalFormat("0.00");
        pDialog=new ProgressDialog(this);
        // All settings come from the private preference file; a missing key falls back to an empty
        // string, or to "0" for the executive code.
        preference = getSharedPreferences("kluster_app_preference_cnc",Context.MODE_PRIVATE);
        formate = new DecimalFormat("0.00");
        loginuser =  preference.getString("FM_NAME", "");
        executiveName =  preference.getString("name", "");
        // The stored value is expected to hold host and path without a scheme, since the scheme is
        // added here.
        URL="https://"+preference.getString("URL","");
        connStr =  preference.getString("LIVE_CONN_STR_", "");
        // These two fixed values are the web-service login sent with every upload, independent of
        // the logged-in executive.
        ktuser="YOUR_SERVICE_USER";ktpass ="YOUR_SERVICE_PASSWORD";
        // Sent both as or_rmcode inside each uploaded line and as the repcode request property.
        execode =  preference.getString("registerd_executive","0");
        store_id =  preference.getString("exe_store", "");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //Loading bill data from local daatabase
        getSavedBillData();

        button_share=(Button)findViewById(R.id.bill_share_btn);
        button_upload=(Button)findViewById(R.id.bill_upload_btn);
        button_delete=(Button)findViewById(R.id.bill_delete_btn);
        // removing Items from local database
        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is removed here; RemoveItemAlert only deletes after the user confirms.
                RemoveItemAlert();
            }
        });
        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured as final so the dialog's Yes handler sees the selection as it was when
                // Upload was pressed.
                final ArrayList<String>  orderIDS =adapter.getOrderids();

                // With nothing ticked, the confirmation dialog is skipped and only "No data found"
                // is shown.
                if (orderIDS.size()>0){
                    new AlertDialog.Builder(
                            SavedBillListActivity.this)
                            .setTitle("Upload")
                            .setMessage("Are you really want to upload the data?")
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            ConnectivityManager cm =
                                                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                                            // getActiveNetworkInfo returns null when no network is
                                            // active, which counts as offline here.
                                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                            boolean isConnected = activeNetwork != null &&
                                                    activeNetwork.isConnectedOrConnecting();

                                            if (isConnected){

                                                // j counts processed orders so the last ID in the
                                                // selection can be told apart from the others when
                                                // its task is created.
                                                int j=0;
                                                for (String orderID :orderIDS) {
                                                    Log.e("order id",orderID);
                                                    j++;   dbhandlr = new SQLiteConnector(getApplicationContext());
                                                    SQLiteDatabase db = dbhandlr.getWritableDatabase();
                                                    // Parameterised lookup of the single header row for
                                                    // this order ID.
                                                    String query = "SELECT * FROM SAVEDBILLHEADERDb WHERE _id=?";

                                                    Cursor cursor = db.rawQuery(query, new String[]{orderID});
                                                    int count = cursor.getCount();
                                                    Log.e("count",Integer.toString(count));
                                                    SavedBillListModel smodel=new SavedBillListModel();
                                                    // When no header row matches, smodel is left
                                                    // unfilled and the code below works with its default
                                                    // values.
                                                    if (cursor != null && count != 0)
                                                    {
                                                        int i = 1;
                                                        Double preTotal = 0.0;
                                                        cursor.moveToFirst();
                                                        // Header column positions used: 0 id, 2 customer
                                                        // code, 3 customer name, 4 date, 5 order number, 6
                                                        // sync flag, 7 total, 8 bill number, 9 discount, 10
                                                        // store, 11 remark, 12 signature, 13 cash type.
                                                        do {
                                                            smodel.setSlNo(Integer.toString(i));
                                                            Log.e("order",cursor.getString(0));
                                                            smodel.setORD_ID(cursor.getString(0));
                                                            smodel.setCusName(cursor.getString(3));
                                                            smodel.setCusCode(cursor.getString(2));
                                                            smodel.setOrderNo(cursor.getString(5));
                                                            smodel.setORD_DT(cursor.getString(4));
                                                            // The stored total must parse as a number; "12.5" is
                                                            // reformatted to "12.50", while a non-numeric value
                                                            // throws NumberFormatException.
                                                            smodel.setTotalAmt(decimal.format(Double.parseDouble(cursor.getString(7))));
                                                            smodel.setORD_BILLNO(cursor.getString(8));
                                                            smodel.setORD_DISCOUNT(cursor.getString(9));
                                                            smodel.setORD_STORE(cursor.getString(10));
                                                            smodel.setORD_REM(cursor.getString(11));
                                                            smodel.setORD_SIGN(cursor.getString(12));
                                                            smodel.setORD_CASHTYPE(cursor.getString(13));
                                                            // A sync flag of "0" means not yet uploaded; any
                                                            // other value is shown as Sent and blocks
                                                            // re-uploading below.
                                                            if (cursor.getString(6).equals("0")) {
                                                                smodel.setCheck_Stat(false);
                                                                smodel.setTextSync("Pending");
                                                            } else {
                                                                smodel.setCheck_Stat(true);
                                                                smodel.setTextSync("Sent");
                                                            }
                                                        } while (cursor.moveToNext());
                                                    }
                                                    cursor.close();

                                                    // Only pending orders are sent; an order already
                                                    // marked Sent produces a toast and the loop moves on
                                                    // to the next ID.
                                                    if (!smodel.getCheck_Stat()) {

                                                        JSONArray productsArray;
                                                        JSONObject finalObject = new JSONObject();
                                                        JSONObject jsonObject = new JSONObject();
                                                        try {
                                                            productsArray = new JSONArray();

                                                            dbhandlr=new SQLiteConnector(getApplicationContext());
                                                            SQLiteDatabase db1 =dbhandlr.getWritableDatabase();
                                                            SQLiteQueryBuilder qeb = new SQLiteQueryBuilder();
                                                            qeb.setTables("Billing");
                                                            // All line rows belonging to this order, in whatever
                                                            // order SQLite returns them.
                                                            String productQuery="SELECT * FROM Billing WHERE prod_orderid=?";
                                                            Cursor cursor1 = db1.rawQuery(productQuery, new String[]{orderID});
                                                            int count1 = cursor1.getCount();
                                                            int c=0;
                                                            if (cursor1 != null && count1 != 0) {
                                                                cursor1.moveToFirst();
                                                                do {
                                                                    c++;
                                                                    JSONObject productObj = new JSONObject();
                                                                    // Header fields are copied into every line object,
                                                                    // so each row of the flattened table carries its
                                                                    // order's number, customer, remark, cash type, store
                                                                    // and date.
                                                                    productObj.put("or_no", smodel.getOrderNo() );
                                                                    productObj.put("or_cucode", smodel.getCusCode());
                                                                    productObj.put("or_rmcode", execode);
                                                                    productObj.put("or_rem", smodel.getORD_REM());
                                                                    // The signature is not uploaded; or_sign is always
                                                                    // sent empty.
                                                                    productObj.put("or_sign", "");
                                                                    productObj.put("or_cashtype", smodel.getORD_CASHTYPE());
                                                                    productObj.put("od_slno", Integer.toString(c));
                                                                    // Billing column positions used: 1 product code, 3
                                                                    // quantity, 4 rate, 5 free quantity, 6 line
                                                                    // discount, 9 loose quantity.
                                                                    productObj.put("od_pc", cursor1.getString(1));
                                                                    productObj.put("od_qty", cursor1.getString(3));
                                                                    productObj.put("od_lqty", cursor1.getString(9));
                                                                    productObj.put("od_srt", cursor1.getString(4));
                                                                    productObj.put("od_frq", cursor1.getString(5));
                                                                    String dis;
                                                                    // An empty order discount counts as 0; od_dis is the
                                                                    // numeric sum of the line and order discounts, e.g.
                                                                    // "5" plus "2.5" gives "7.5".
                                                                    if (smodel.getORD_DISCOUNT().equals("")){dis="0";}else{dis=smodel.getORD_DISCOUNT();}
                                                                    productObj.put("od_dis", Double.toString(Double.parseDouble(cursor1.getString(6)) + Double.parseDouble(dis)));
                                                                    productObj.put("od_store", smodel.getORD_STORE());
                                                                    productObj.put("or_dt", smodel.getORD_DT());
                                                                    productsArray.put(productObj);

                                                                } while (cursor1.moveToNext());
                                                                // Builds {"NewDataSet":{"Table":[...]}};
                                                                // XML.toString turns the array into repeated Table
                                                                // elements, one per line, inside a NewDataSet
                                                                // element.
                                                                jsonObject.put("Table", productsArray);
                                                                finalObject.put("NewDataSet", jsonObject);
                                                                xmlData = XML.toString(finalObject);
                                                                // The last order in the selection gets a size flag
                                                                // of 0 and every other order gets 1. A task is only
                                                                // created when the order has at least one line, so
                                                                // an order with no lines is skipped without a
                                                                // message.
                                                                if(j==orderIDS.size()){
                                                                    // The cash type must be an integer string, since it
                                                                    // is parsed here and sent as typ. With execute(),
                                                                    // AsyncTask runs these tasks one after another on a
                                                                    // single background thread.
                                                                    new UploadBillingdetails(xmlData,smodel.getCusCode(),orderID,0,Integer.parseInt(smodel.getORD_CASHTYPE())).execute();
                                                                }
                                                                else{
                                                                    new UploadBillingdetails(xmlData,smodel.getCusCode(),orderID,1,Integer.parseInt(smodel.getORD_CASHTYPE())).execute();
                                                                }
                                                            }
                                                        } catch (JSONException e) {

                                                        }

                                                    }
                                                    else{
                                                        // One toast appears for each ticked order that was
                                                        // already uploaded.
                                                        Toast.makeText(SavedBillListActivity.this, "Allready uploaded ", Toast.LENGTH_SHORT).show();
                                                    }
                                                }

                                            }
                                            else{
                                                // With no network, nothing is read or sent.
                                                Toast.makeText(SavedBillListActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                            }

                                        }})
                            .setNegativeButton("No",new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {dialog.cancel();
                                }})
                            .show();
                }
                else{
                    Toast.makeText(SavedBillListActivity.this.getApplicationContext(),"No data found",Toast.LENGTH_SHORT).show();
                }

            }
        });
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Installing a VM policy built with no detections clears any VM-level StrictMode
                // checks for the process before files are shared.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // From API 23, storage access is a runtime permission. When it is missing, the
                // permission is only requested and no PDF is made, so the user must press Share
                // again after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        try {
                            // DocumentException from PDF building is shown as a toast and stops
                            // the share.
                            ViewPdf();
                        } catch (DocumentException e) {
                            Toast.makeText(SavedBillListActivity.this.getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                    }
                }
                else{
                    // Below API 23, the permission is granted at install time, so the PDFs are
                    // built straight away.
                    try {
                        ViewPdf();
                    } catch (DocumentException e) {
                        Toast.makeText(SavedBillListActivity.this.getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Same empty VM policy as the share button, installed before the detail screen is
                // opened.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // position indexes billmodel_array directly, which holds because the current
                // adapter was built from this same list.
                SavedBillListModel smodel = billmodel_array.get(position);
                ordid_= smodel.getORD_ID();
                // Stored in the static field before the new activity starts, so the model is
                // already in place when it starts.
                selectedmodel = smodel;
                Intent intent = new Intent(SavedBillListActivity.this.getApplicationContext(),ViewSavedBillList.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds the upload XML for one order from billmodel_array and the Billing table. It returns
     * the XML when the order is found and marked Pending, "N" when no pending entry matches, and
     * "" when the list is empty. Each non-matching entry sets "N", but a later match replaces that
     * and ends the loop.
     */
    public String LoadXmlData(String ordid){
        JSONArray productsArray;
        String data="";
        JSONObject finalObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            productsArray = new JSONArray();
            for (int i=0;i<billmodel_array.size();i++){
                SavedBillListModel smodel = billmodel_array.get(i);
                Log.e("sdsd",smodel.getORD_ID()+ordid+smodel.getTextSync());
                // Both conditions must hold; an order marked Sent is treated like one that is
                // absent.
                if (smodel.getORD_ID().equals(ordid)&& smodel.getTextSync().equals("Pending")){
                    dbhandlr = new SQLiteConnector(getApplicationContext());
                    SQLiteDatabase db = dbhandlr.getWritableDatabase();
                    SQLiteQueryBuilder qeb = new SQLiteQueryBuilder();
                    qeb.setTables("Billing");
                    String query="SELECT * FROM Billing WHERE prod_orderid=?";
                    Cursor cursor = db.rawQuery(query, new String[]{ordid});
                    int count = cursor.getCount();
                    // If the order has no lines, the loop body is skipped, but the NewDataSet
                    // wrapper is still built and returned below.
                    if (cursor != null && count != 0) {
                        cursor.moveToFirst();
                        do {
                            JSONObject productObj = new JSONObject();
                            productObj.put("or_no", smodel.getOrderNo() );
                            productObj.put("or_cucode", smodel.getCusCode());
                            productObj.put("or_rmcode", execode);
                            productObj.put("or_rem", smodel.getORD_REM());
                            productObj.put("or_sign", "");
                            // Here od_slno is i + 1, the order's position in the list, so every
                            // line of one order carries the same number; no or_cashtype key is
                            // written in this variant.
                            productObj.put("od_slno", Integer.toString(i+1));
                            productObj.put("od_pc", cursor.getString(1));
                            productObj.put("od_qty", cursor.getString(3));
                            productObj.put("od_srt", cursor.getString(4));
                            productObj.put("od_frq", cursor.getString(5));
                            String dis;
                            if (smodel.getORD_DISCOUNT().equals("")){dis="0";}else{dis=smodel.getORD_DISCOUNT();}
                            // Same discount rule as the upload loop: the line discount plus the
                            // order discount, with an empty order discount read as 0.
                            productObj.put("od_dis", Double.toString(Double.parseDouble(cursor.getString(6)) + Double.parseDouble(dis)));
                            productObj.put("od_store", smodel.getORD_STORE());
                            productObj.put("or_dt", smodel.getORD_DT());
                            productsArray.put(productObj);

                        }while (cursor.moveToNext());
                    }
                    jsonObject.put("Table", productsArray);
                    finalObject.put("NewDataSet", jsonObject);

                    data= XML.toString(finalObject);
                    // Stops at the first matching order, so later entries cannot reset the result
                    // to "N".
                    break;
                }
                else{
                    data="N";
                }
            }
        } catch (JSONException e) {
            // On a JSON error, a toast is shown and whatever was in data at that point is
            // returned.
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return data;
    }


    /**
     * Shows an upload confirmation. Its Yes handler only checks connectivity and shows a toast
     * when offline; when a connection exists, it does nothing further.
     */
    public void UploadAlert(){

        new AlertDialog.Builder(
                SavedBillListActivity.this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?")
                .setPositiveButton("Yes",
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ConnectivityManager cm =
                                        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                boolean isConnected = activeNetwork != null &&
                                        activeNetwork.isConnectedOrConnecting();

                                if (!isConnected){
                                    Toast.makeText(SavedBillListActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                }

                            }})
                .setNegativeButton("No",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {dialog.cancel();
                    }})
                .show();
    }

    /**
     * Asks for confirmation, then removes every ticked order from both local tables through the
     * content provider.
     */
    public void RemoveItemAlert() {

        new AlertDialog.Builder(
                SavedBillListActivity.this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove the bills?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ID list is captured before the loop, so rebuilding the adapter
                        // inside the loop does not change which orders are deleted.
                        final ArrayList<String> orderIDS = adapter.getOrderids();
                        for (String orderID : orderIDS) {
                            Log.e("orderid", orderID);
                            // Line rows are removed by prod_orderid and the header by _id, so both
                            // tables lose the same order.
                            getContentResolver().delete(LocalDbProvider.BILLING_URI,"prod_orderid=?",
                                    new String[] {orderID});
                            getContentResolver().delete(LocalDbProvider.SAVED_BILL_HEADER_URI,"_id=?",
                                    new String[] {orderID});
                            // Called after each order's deletion; every call replaces
                            // billmodel_array and the adapter, which also clears the ticks in the
                            // list.
                            getSavedBillData();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result is treated as denied when it carries another request code, has no results (the
        // request was interrupted), or the first result is not a grant. A grant is not acted on
        // here, so the user repeats the action.
        if (requestCode!=REQUEST_WRITE_PERMISSION || grantResults.length == 0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED){
            Toast.makeText(getApplicationContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes straight away instead of using the default back handling.
        SavedBillListActivity.this.finish();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar finishes the activity; control then still falls
            // through to the superclass call.
            case android.R.id.home :
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepares an empty LiveOrderCnc folder on external storage for ViewPdf. Any existing folder
     * is deleted first, including PDFs from earlier shares, and an IOException during that delete
     * is ignored.
     */
    public void SendPDF(){
        try {
            File deleteDemoDirectory = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            if (deleteDemoDirectory.exists()){
                FileUtils.deleteDirectory(deleteDemoDirectory);
            }
        } catch (IOException e) {
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // On API 23 and later, the folder is recreated only when the storage permission is held.
        // Otherwise the permission is requested and the folder is not made, so opening the output
        // stream in ViewPdf later fails with FileNotFoundException, shown as "File not found".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                // This local variable hides the field of the same name; the field is assigned
                // separately at the end.
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
                if (!mediaStorageDir.exists()) {
                    // mkdirs returns false on failure, which only shows a toast and does not stop
                    // ViewPdf.
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(getApplicationContext(),"unable to create directory",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else{
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        }
        else{
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(),"unable to create directory",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Sets the field to the folder path whether or not the folder now exists.
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
    }

    /**
     * For each ticked order, writes Bill<id>.pdf with a title, an invoice heading, a customer and
     * order block, a nine-column line table with a type and total row, a remarks box and an
     * optional signature. It then offers every file in one send-multiple chooser.
     */
    public void ViewPdf() throws DocumentException {
        // Must run first, because it empties and recreates the folder the files are written to.
        SendPDF();
        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
        Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 13,Font.NORMAL);
        Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 13,Font.BOLD);
        Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,Font.BOLD);
        Font totalfont = new Font(Font.FontFamily.TIMES_ROMAN, 12,Font.NORMAL);
        Font tablecell = new Font(Font.FontFamily.TIMES_ROMAN, 10,Font.NORMAL);
        // The same ID list drives both the writing loop and the attachment loop, so every written
        // file is attached.
        final ArrayList<String>  orderIDS = adapter.getOrderids();
        for (String orderID :orderIDS) {
            try {
                FILE = Environment.getExternalStorageDirectory()+"/LiveOrderCnc/" + "Bill" + orderID+ ".pdf";
                document = new Document(PageSize.A4);
                // The writer must be attached before open(); the file is created or truncated at
                // this point.
                PdfWriter.getInstance(document, new FileOutputStream(FILE));
                document.open();
                Paragraph prHead = new Paragraph();
                prHead.setFont(titleFont);
                // The title line is the FM_NAME preference value.
                prHead.add(loginuser+"\n\n");
                prHead.setAlignment(Element.ALIGN_CENTER);
                document.add(prHead);
                Paragraph p = new Paragraph();
                p.setFont(cellFont);
                p.add("Sales Invoice\n\n");
                p.setAlignment(Element.ALIGN_CENTER);
                document.add(p);
                String cuscode="";
                String cusname="";
                String orderno="";
                String discount="";
                String orderdate="";
                String remark="";
                String signature_ ="";
                String cashtype="";
                // Header columns read by name; the PDF shows exe_id as the customer name and
                // sync_status as the order number.
                String[] projection = new String[]{ "_id" , "user_id", "exe_id", "order_amount", "sync_status",
                        "order_discount", "order_date", "order_remark", "order_sign", "order_cash"};
                Cursor ordercursor = getContentResolver().query(LocalDbProvider.SAVED_BILL_HEADER_URI,projection, "_id=?",
                        new String[]{orderID}, null);
                final Cursor orderProductsCursor = getContentResolver().query(LocalDbProvider.BILLING_URI,
                        new String[]{"prod_disc","prod_name","prod_id","prod_rate","prod_quantity","prod_freeitems","prod_lqty","prod_unit","prod_barcode"},
                        "prod_orderid=?",new String[] {orderID}, null);

                // Each ticked ID needs a header row. On an empty cursor, moveToFirst returns false
                // and the getString calls below throw.
                ordercursor.moveToFirst();

                cuscode=ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                cusname=ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                // Whatever is stored in sync_status is what the PDF prints as Order No.
                orderno=ordercursor.getString(ordercursor.getColumnIndexOrThrow("sync_status"));
                discount=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_discount"));
                orderdate=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_date"));

                remark= ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_remark"));

                signature_=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_sign"));
                cashtype=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_cash"));

                // The date is trimmed and cut at the first space, so a value in dd/MM/yyyy
                // HH:mm:ss form keeps only dd/MM/yyyy; a null date leaves it empty.
                String orderedDate = "";
                if (orderdate != null) {
                    orderdate = orderdate.trim();
                    orderedDate = orderdate.split(" ")[0];
                }

                // One-column left block with the From heading, customer code and name; it is
                // nested into the outer two-column table below.
                PdfPTable table3 = new PdfPTable(1);
                table3.setHorizontalAlignment(Element.ALIGN_LEFT);
                table3.setWidthPercentage(100);
                PdfPCell cell32 = new PdfPCell(new Phrase("From",catFont));
                cell32.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell32);
                cell32 = new PdfPCell(new Phrase("Code : "+cuscode,subFont));
                cell32.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell32);
                cell32 = new PdfPCell(new Phrase("Name : "+cusname,subFont));
                cell32.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell32);

                // Right-hand block with date, order number and executive name, nested beside the
                // From block.
                PdfPTable table2 = new PdfPTable(1);
                table2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.setWidthPercentage(100);
                PdfPCell cell22 = new PdfPCell(new Phrase(" Date : "+orderedDate,subFont));
                cell22.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell22);
                cell22 = new PdfPCell(new Phrase(" Order No : "+orderno,subFont));
                cell22.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell22);
                cell22 = new PdfPCell(new Phrase(" Executive : "+executiveName,subFont));
                cell22.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell22);


                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);
                // Relative widths of 180:70 give the left block about 72% of the page width and
                // the right block about 28%.
                table.setWidths(new int[]{180, 70});
                table.setSpacingAfter(20f);

                PdfPCell cell = new PdfPCell(table3);
                cell.setBorder(Rectangle.NO_BORDER);
                PdfPCell cell_t = new PdfPCell(table2);
                cell_t.setBorder(Rectangle.NO_BORDER);

                table.addCell(cell);
                table.addCell(cell_t);
                document.add(table);

                PdfPTable table1 = new PdfPTable(9);
                table1.setWidthPercentage(100);
                // Nine relative widths totalling 29; Product gets 6/29, about 21%, and Slno gets
                // 2/29, about 7%, while each other column gets 3/29.
                table1.setWidths(new int[]{2, 3, 6, 3,3,3,3,3,3});

                // set table header
                PdfPCell c1 = new PdfPCell(new Phrase("Slno", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Code", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Product", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Qty", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Loose(Qty)", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Free", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Price", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);

                c1 = new PdfPCell(new Phrase("Dis %", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);
                c1 = new PdfPCell(new Phrase("Total", cellFont));
                c1.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(c1);
                int slno=0;
                Double  pretotal=0.0;
                // A fresh cursor sits before its first row, so moveToNext visits every row; with
                // no lines, only the header row and a total of 0.00 are printed.
                while (orderProductsCursor.moveToNext()) {
                    slno++;


                    String productName = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_name"));
                    String productUnit = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_unit"));
                    String productBarcode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_barcode"));
                    String productCode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_id"));
                    String quantity = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity"));
                    String loosequantity = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_lqty"));
                    String freeItems = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_freeitems"));
                    String price = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate"));
                    String billdb_dis =orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_disc"));
                    // Missing or empty discounts become "0" so parseDouble cannot fail on them;
                    // the order discount is then added to each line's own discount.
                    if (billdb_dis==null || billdb_dis.length()==0){billdb_dis="0";}
                    if (discount==null || discount.length()==0){discount="0";}
                    String disc =Double.toString(Double.parseDouble(billdb_dis)+Double.parseDouble(discount));
                    // The literal "anyType{}" is treated as no barcode, so nothing is printed
                    // under the product name.
                    if (productBarcode.equals("anyType{}")){
                        productBarcode="";
                    }
                    // Loose units are priced at price divided by the pack unit. For example, qty
                    // 2, price 50, unit 12, loose 6 and discount 10 give 100 + 50/12*6 = 125,
                    // minus 12.5, which is 112.50.
                    Float unitdata= Float.parseFloat(productUnit);
                    double totlQtyAmt=Double.parseDouble(quantity)*Double.parseDouble(price);
                    double totalloose_amt=(Double.parseDouble(price)/unitdata)*Double.parseDouble(loosequantity);
                    double totlprice=totlQtyAmt+(totalloose_amt);
                    double discountAmt = (Double.parseDouble(disc)/100)*totlprice;
                    Double totalAmt= totlprice-(discountAmt);
                    String amt = formate.format(totalAmt);
                    // The grand total sums the unrounded line amounts, so it can differ in the
                    // last digit from adding the printed two-decimal values.
                    pretotal=pretotal+totalAmt;
                    PdfPCell cell_ = new PdfPCell(new Phrase(Integer.toString(slno), tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(productCode, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(productName+"\n"+productBarcode, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(quantity, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(loosequantity, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(freeItems, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(price, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(disc, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell_);
                    cell_ = new PdfPCell(new Phrase(amt, tablecell));
                    cell_.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table1.addCell(cell_);


                }
                // The footer row needs exactly nine cells to fill the table's columns: TYPE, ":",
                // Cash or Credit, four blanks (the last blank is added twice below), TOTAL and the
                // amount.
                PdfPCell cellHb = new PdfPCell(new Phrase("TYPE", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cellHb);
                cellHb = new PdfPCell(new Phrase(":", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cellHb);
                // A cash type of "0" is printed as Cash; any other value is printed as Credit.
                if (cashtype.equals("0")){
                    PdfPCell cellHb2 = new PdfPCell(new Phrase("Cash", cellFont));
                    cellHb2.setBorder(Rectangle.NO_BORDER);
                    table1.addCell(cellHb2);
                }
                else {
                    PdfPCell cellHb2 = new PdfPCell(new Phrase("Credit", cellFont));
                    cellHb2.setBorder(Rectangle.NO_BORDER);
                    table1.addCell(cellHb2);
                }
                cellHb = new PdfPCell(new Phrase("", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cellHb);
                cellHb = new PdfPCell(new Phrase("", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cellHb);
                cellHb = new PdfPCell(new Phrase("", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                table1.addCell(cellHb);
                // Adds the same empty cell a second time, which supplies the fourth blank the
                // nine-cell row needs.
                table1.addCell(cellHb);
                cellHb = new PdfPCell(new Phrase("TOTAL", cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                cellHb.setHorizontalAlignment(Element.ALIGN_CENTER);
                table1.addCell(cellHb);
                cellHb = new PdfPCell(new Phrase(formate.format(pretotal), cellFont));
                cellHb.setBorder(Rectangle.NO_BORDER);
                cellHb.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table1.addCell(cellHb);
                document.add(table1);
                // Remarks box at half the page width, kept on one page, with space above and below
                // it.
                PdfPTable table4 = new PdfPTable(1);
                table4.setKeepTogether(true);
                table4.setHorizontalAlignment(Element.ALIGN_LEFT);
                table4.setWidthPercentage(50);
                table4.setSpacingBefore(20f);
                table4.setSpacingAfter(30f);
                PdfPCell cellremark = new PdfPCell(new Phrase("Other Comments or Special Instructions"));
                cellHb.setHorizontalAlignment(Element.ALIGN_LEFT);
                table4.addCell(cellremark);

                cellremark = new PdfPCell(new Phrase(remark));
                // The remark cell is at least 80 points tall even when the remark is short or
                // empty.
                cellremark.setMinimumHeight(80f);
                table4.addCell(cellremark);
                document.add(table4);
                try{
                    // The signature is stored as Base64 image bytes. It is decoded, re-encoded as
                    // a JPEG at quality 100, scaled to fit within 100 x 70 points and placed
                    // right-aligned above the sign line.
                    if (signature_ != null && signature_.length()>0) {
                        byte[] byte_arr = Base64.decode(signature_, Base64.DEFAULT);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        Bitmap bmp = BitmapFactory.decodeByteArray(byte_arr, 0, byte_arr.length);

                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        Image myImg = Image.getInstance(stream.toByteArray());

                        myImg.scaleToFit(100f, 70f);
                        myImg.setAlignment(Element.ALIGN_RIGHT);
                        PdfPTable table5 = new PdfPTable(1);
                        table5.setKeepTogether(true);
                        table5.setWidthPercentage(100);
                        PdfPCell cellpic = new PdfPCell(myImg);
                        cellpic.setBorder(Rectangle.NO_BORDER);
                        cellpic.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table5.addCell(cellpic);
                        PdfPCell cellmyImg = new PdfPCell(new Phrase("Authorized by                       Name                          Sign                      "));
                        cellmyImg.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        cellmyImg.setBorder(Rectangle.NO_BORDER);
                        table5.addCell(cellmyImg);
                        document.add(table5);
                    }
                } catch (IOException ignored) {
                }

            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (DocumentException e) {
                Toast.makeText(getApplicationContext(), "Document Exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Runs for every order, whether or not an exception was caught, so each opened
            // document is closed and its file completed.
            document.close();
        }

        // One intent carries all the PDFs as a list of content URIs under EXTRA_STREAM.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("application/pdf");

        ArrayList<Uri> arrayfile = new ArrayList<>();

        for (String orderID :orderIDS) {

            File fileuri = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc/"+"Bill" + orderID + ".pdf");
            // The authority must match a FileProvider declared by the app whose paths cover this
            // folder; otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.projects.kluster.liveordercncpos.provider",
                    fileuri);

            PackageManager pm = getPackageManager();
            // The chooser's target is not known in advance, so read and write access to each URI
            // is granted to every activity that can handle this send intent.
            List<ResolveInfo> resInfoList = pm.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {

                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }

            arrayfile.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayfile);
        // Starts the system chooser for the attachments with request code 12345.
        startActivityForResult(
                Intent.createChooser(sendIntent, "Sending multiple attachment"),
                12345);
    }



    /**
     * Reloads every saved header into new models and installs a new adapter, even when the table
     * is empty, so deleted or re-synced orders show at once. There is no ORDER BY, so row order is
     * whatever SQLite returns, and SlNo numbers the rows 1..n in that order.
     */
    public void getSavedBillData(){
        billmodel_array  = new ArrayList<SavedBillListModel>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder qeb = new SQLiteQueryBuilder();
        qeb.setTables("SAVEDBILLHEADERDb");
        String query="SELECT * FROM SAVEDBILLHEADERDb";
        // Raw query on the header table; the query builder configured above it is not used.
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();
        Log.e("count",Integer.toString(count));
        if (cursor != null && count != 0)
        {
            int i = 1;
            Double preTotal = 0.0;
            cursor.moveToFirst();
            do {
                SavedBillListModel smodel=new SavedBillListModel();
                smodel.setSlNo(Integer.toString(i));
                Log.e("order",cursor.getString(0));
                smodel.setORD_ID(cursor.getString(0));
                smodel.setCusName(cursor.getString(3));
                smodel.setCusCode(cursor.getString(2));
                smodel.setOrderNo(cursor.getString(5));
                smodel.setORD_DT(cursor.getString(4));
                // The total must parse as a number; it is stored preformatted to two decimals for
                // display.
                smodel.setTotalAmt(decimal.format(Double.parseDouble(cursor.getString(7))));
                smodel.setORD_BILLNO(cursor.getString(8));
                smodel.setORD_DISCOUNT(cursor.getString(9));
                smodel.setORD_STORE(cursor.getString(10));
                smodel.setORD_REM(cursor.getString(11));
                smodel.setORD_SIGN(cursor.getString(12));
                smodel.setORD_CASHTYPE(cursor.getString(13));
                // Column 14 is read only here; the single-order read in the upload loop stops at
                // column 13.
                smodel.setCusRType(cursor.getString(14));
                // Same rule as in the upload loop: "0" marks the row Pending and unticked in
                // status, and anything else marks it Sent.
                if (cursor.getString(6).equals("0")){
                    smodel.setCheck_Stat(false);
                    smodel.setTextSync("Pending");
                }
                else{
                    smodel.setCheck_Stat(true);
                    smodel.setTextSync("Sent");
                }
                billmodel_array.add(smodel);
                i++;
            }while (cursor.moveToNext());
            // Both branches install a fresh adapter, which drops any ticks from the previous one.
            adapter = new SavedBillListAdapter(this, billmodel_array);
            lv.setAdapter(adapter);
        }
        else{
            adapter = new SavedBillListAdapter(this, billmodel_array);
            lv.setAdapter(adapter);
        }
    }
    /**
     * Sends one order's XML to the Updatebill SOAP operation in the background, then records the
     * returned bill number locally. The outer activity's fields hold the endpoint, credentials and
     * shared counter.
     */
    private class UploadBillingdetails extends AsyncTask<Void, Void, String> {

        private String xmldatas,upload_order_id,cuCode;
        private int datasize,cashType;

        /**
         * size is stored as datasize (0 for the last order in a batch, 1 otherwise), and typeCash
         * is sent as typ.
         */
        public UploadBillingdetails(String xmlData, String cucode,String ordid,int size,int typeCash){
            this.xmldatas = xmlData;
            this.datasize  = size;
            upload_order_id=ordid;
            cuCode=cucode;
            cashType=typeCash;
        }

        /**
         * Runs on the UI thread before the background work. The counter goes up first, and a
         * dialog is created only when none is showing, so tasks in one batch share a single
         * dialog.
         */
        protected void onPreExecute() {
            uploads++;
            if (!pDialog.isShowing()) {
                pDialog = new ProgressDialog(SavedBillListActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setMessage("Uploading data...");
                pDialog.show();
            }
        }
        protected String doInBackground(Void... values) {
            String re = "";
            System.out.println("In DoIn Background...outs");

            try {
                // Request properties are Xmls, branch, cucode, typ, repcode, Wusr, Wpwd and Cs,
                // all taken from this task or the outer activity's fields.
                SoapObject Request = new SoapObject(NAMESPACE,METHOD_NAME1);
                Request.addProperty("Xmls",xmldatas);
                Request.addProperty("branch",store_id);
                Request.addProperty("cucode",cuCode);
                Request.addProperty("typ",cashType);
                Request.addProperty("repcode",execode);
                Request.addProperty("Wusr",ktuser);
                Request.addProperty("Wpwd",ktpass);
                Request.addProperty("Cs",connStr);
                SoapSerializationEnvelope envelope  = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle="http://schemas.xmlsoap.org/soap/encoding/";
                // Setting dotNet to true makes ksoap2 write the request in the element style that
                // .NET ASMX services expect.
                envelope.dotNet=true;
                envelope.setOutputSoapObject(Request);
                HttpTransportSE androidHttpTransport=new HttpTransportSE(URL);
                // Blocking network call; it is allowed here because doInBackground runs off the UI
                // thread.
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                Object result = envelope.getResponse();
                re =result.toString();
                Log.e("result",re);
            }
            catch (Exception ignored) {
            }
            // Any failure (network, SOAP fault or null response) is swallowed and returns "",
            // which onPostExecute reports as "No Data Found".
            return re;
        }
        protected void onPostExecute(String h) {
            try {
                // The counter is decremented before the response is checked, so the dialog closes
                // after the last task even when that task failed.
                if(--uploads==0){
                    pDialog.dismiss();
                }

                // An empty reply or the literal "anyType{}" counts as no result. A reply longer
                // than 25 characters is treated as a message to show, and the order stays Pending.
                // A shorter reply, e.g. "B1024", is taken as the new bill number.
                if(!h.equals("") && !h.equals("anyType{}")){
                    if (h.length()>25){
                        Toast.makeText(SavedBillListActivity.this, h.trim(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(SavedBillListActivity.this, "Uploaded with billno "+h, Toast.LENGTH_SHORT).show();

                        SharedPreferences.Editor editor = preference.edit();
                        // The most recent bill number is kept in preferences under LastBillNo.
                        editor.putString("LastBillNo", h).apply();

                        ContentValues cv = new ContentValues();

                        // Marks the header as sent, stores the bill number, and replaces the order
                        // date with the upload time in dd/MM/yyyy HH:mm:ss form.
                        cv.put("order_sync", "1");
                        cv.put("order_billno", h);
                        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        Date date = new Date();
                        String datecurrent=df.format(date);
                        cv.put("order_date", datecurrent);
                        String WHERE = "_id=?";
                        String[] params = new String[] {upload_order_id};
                        // Updates only this task's order, by its own upload_order_id, and then
                        // reloads the list so its status shows as Sent.
                        getContentResolver().update(LocalDbProvider.SAVED_BILL_HEADER_URI,cv,WHERE,params);
                        getSavedBillData();
                    }
                }
                else{
                    Toast.makeText(SavedBillListActivity.this,"No Data Found", Toast.LENGTH_SHORT).show();
                }

            }
            catch (Exception ignored) {
                // Any exception while handling the reply, such as a null result string, is
                // reported as a network error toast.
                Toast.makeText(SavedBillListActivity.this,"Error In Network Connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
}
