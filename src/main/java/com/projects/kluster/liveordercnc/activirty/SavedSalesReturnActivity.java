/*
 * Lists the sales returns saved in the local SQLite tables and lets the user upload the selected
 * ones to a SOAP web service, delete them, open one in a detail screen, or turn them into PDF
 * files shared through a chooser. getSavedSalesReturnData reads every header row into
 * billmodel_array and rebuilds the adapter. It runs again after each delete and each successful
 * upload, so the list follows the database. Uploading builds a JSON tree of each selected order's
 * product lines, converts it to XML and hands it to an UploadBillingdetails task, while the shared
 * uploads counter keeps one progress dialog open until the last task returns. Sharing runs SendPDF
 * to reset the output folder, then ViewPdf writes one A4 file per selected order and sends them
 * all together.
 */
package com.projects.kluster.liveordercnc.activirty;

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
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.SavedBillListAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.SavedBillListModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * Holds the screen state shared by the click handlers, the upload tasks and the PDF builder;
 * doInBackground reads the URL, connection string and credentials off the UI thread, and
 * everything else is touched on the UI thread.
 */
public class SavedSalesReturnActivity extends AppCompatActivity {
    ListView lv;
    private static String URL = "";
    /**
     * The SOAP action, method name and namespace are used together to address the
     * UpdateSalesReturn call.
     */
    private static String SOAP_ACTION1 = "http://tempuri.org/UpdateSalesReturn";
    private static String METHOD_NAME1 = "UpdateSalesReturn";
    private static String NAMESPACE = "http://tempuri.org/";
    SharedPreferences preference;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    private String loginuser,executiveName;
    /**
     * Id of the row tapped last, set together with selectedmodel.
     */
    String ordid_="";
    /**
     * Payload of the order currently being built in the upload loop; it is overwritten per order,
     * and each task keeps the value passed to its constructor.
     */
    String xmlData="";
    String locnm="";
    /**
     * Backing data for the list, rebuilt from SAVEDSALESRETURNHEADERDb on each refresh; list
     * positions index straight into it.
     */
    ArrayList<SavedBillListModel> billmodel_array;
    SQLiteConnector dbhandlr;
    /**
     * Public and static, set on a row tap just before the detail screen starts; the intent itself
     * carries no extras.
     */
    public static SavedBillListModel selectedmodel;
    SavedBillListAdapter adapter;
    Button button_upload,button_share,button_delete;
    /**
     * Both format to two decimals, so 285 becomes 285.00; decimal is used for the list totals and
     * formate for the PDF amounts.
     */
    private DecimalFormat decimal,formate;
    /**
     * Shared progress dialog; it is replaced by a new themed one when an upload starts and none is
     * showing.
     */
    ProgressDialog pDialog;
    String connStr;
    /**
     * Service credentials sent as the Wusr and Wpwd properties of every upload request.
     */
    String ktuser,ktpass;
    /**
     * Output folder for the PDFs, set by SendPDF; the document and FILE fields below are
     * reassigned for every order written.
     */
    private File mediaStorageDir;
    private Document document;
    private String FILE;
    /**
     * Executive code sent as or_rmcode on every product line; it defaults to 0 when the preference
     * is missing.
     */
    String execode="";
    String uploadingOrderId;
    /**
     * Count of upload tasks started but not yet finished. onPreExecute increments it, and
     * onPostExecute decrements it and closes the progress dialog when it reaches zero.
     */
    int uploads;
    /**
     * Reads the session values from the kluster_app_preference_cnc preferences, fills the list
     * once, then wires the delete, upload, share and row-tap handlers. The preferences are read
     * before getSavedSalesReturnData and before any upload, because both use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.savedsalesreturn_layout);
        lv=(ListView)findViewById(R.id.bill_list_view);
        getSupportActionBar().setTitle("Saved Sales Return");
        decimal = new DecimalFormat("0.00");
        pDialog = new ProgressDialog(this);
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        formate = new DecimalFormat("0.00");
        loginuser=preference.getString("FM_NAME", "");
        locnm=preference.getString("store_name","");
        executiveName=preference.getString("name","");
        URL="https://"+preference.getString("URL","");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        ktuser="YOUR_SERVICE_USER";
        ktpass="YOUR_SERVICE_PASSWORD";
        execode=preference.getString("registerd_executive","0");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Assigns adapter in both of its branches; this must happen before any button is tapped,
        // since every handler calls adapter.getOrderids.
        getSavedSalesReturnData();
        button_share=(Button)findViewById(R.id.bill_share_btn);
        button_upload=(Button)findViewById(R.id.bill_upload_btn);
        button_delete=(Button)findViewById(R.id.bill_delete_btn);
        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemoveItemAlert();
            }
        });
        button_upload.setOnClickListener(new View.OnClickListener() { // to upload the data installed in local db
            @Override
            public void onClick(View view) {
                // The order ids come from the adapter; an empty result shows No data found and
                // opens no dialog.
                final ArrayList<String> orderIDS=adapter.getOrderids();
               if(orderIDS.size()>0){
                   new AlertDialog.Builder(SavedSalesReturnActivity.this)
                           .setTitle("Upload")
                           .setMessage("Are you really want to upload the data?" )
                           .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {

                                   // Only the active network is checked, and connected or
                                   // connecting is enough to start; later network failures surface
                                   // through each task's empty result.
                                   ConnectivityManager cm =
                                           (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                                   NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                   boolean isConnected = activeNetwork != null &&
                                           activeNetwork.isConnectedOrConnecting();
                                   if(isConnected){
                                       // j counts the processed orders so the last one can be told
                                       // apart: it gets 0 as the size argument, and every earlier
                                       // one gets 1.
                                       int j=0; //for loop count
                                       //for loop for upload multiple orders at once
                                       for(String orderID:orderIDS){
                                           Log.e("order id",orderID);
                                           j++;
                                           //for loading each order data
                                           dbhandlr = new SQLiteConnector(getApplicationContext());
                                           final SQLiteDatabase db = dbhandlr.getWritableDatabase();
                                           String main_oderquery = "SELECT * FROM SAVEDSALESRETURNHEADERDb WHERE _id=?";
                                           Cursor dbcursor = db.rawQuery(main_oderquery, new String[]{orderID});
                                           int itmCount_order = dbcursor.getCount();
                                           Log.e("count",Integer.toString(itmCount_order));
                                           SavedBillListModel singlemodel = new SavedBillListModel();
                                           int slno_c = 1;
                                           String cashtyp_="";
                                           // Header column positions: 2 customer code, 3 customer
                                           // name, 4 date, 5 order number, 6 sync flag, 7 amount,
                                           // 8 bill number, 9 discount, 10 store, 11 remark, 12
                                           // signature, 13 cash type.
                                           if (dbcursor != null && itmCount_order != 0) {
                                               Double totalamount_ = 0.00;
                                               dbcursor.moveToFirst();
                                               do {
                                                   singlemodel.setSlNo(Integer.toString(slno_c));
                                                   Log.e("order",dbcursor.getString(0));
                                                   singlemodel.setORD_ID(dbcursor.getString(0));
                                                   singlemodel.setCusName(dbcursor.getString(3));
                                                   singlemodel.setCusCode(dbcursor.getString(2));
                                                   singlemodel.setOrderNo(dbcursor.getString(5));
                                                   singlemodel.setORD_DT(dbcursor.getString(4));
                                                   // Column 7 is parsed as a double before formatting,
                                                   // so a non-numeric amount throws here.
                                                   singlemodel.setTotalAmt(decimal.format(Double.parseDouble(dbcursor.getString(7))));
                                                   singlemodel.setORD_BILLNO(dbcursor.getString(8));
                                                   singlemodel.setORD_DISCOUNT(dbcursor.getString(9));
                                                   singlemodel.setORD_STORE(dbcursor.getString(10));
                                                   singlemodel.setORD_REM(dbcursor.getString(11));
                                                   singlemodel.setORD_SIGN(dbcursor.getString(12));
                                                   singlemodel.setORD_CASHTYPE(dbcursor.getString(13));
                                                   // Sync flag 0 means not uploaded (Pending); any
                                                   // other value counts as Sent, and such an order is
                                                   // skipped below with a toast.
                                                   if (dbcursor.getString(6).equals("0")) {
                                                       singlemodel.setCheck_Stat(false);
                                                       singlemodel.setTextSync("Pending");
                                                   } else {
                                                       singlemodel.setCheck_Stat(true);
                                                       singlemodel.setTextSync("Sent");
                                                   }
                                                   // The cash type is kept apart because it travels as
                                                   // the separate type property of the SOAP request,
                                                   // not inside the XML.
                                                   cashtyp_=dbcursor.getString(13);
                                               } while (dbcursor.moveToNext());
                                           }
                                           dbcursor.close();
                                           // end of order table

                                           //for loading each order products
                                           if(!singlemodel.getCheck_Stat()){ // for checking the data is already uploaded or not
                                               // The JSON is shaped as a NewDataSet object holding
                                               // a Table array, so XML.toString emits one Table
                                               // element per product line inside a NewDataSet root.
                                               JSONObject finalObject = new JSONObject();
                                               JSONObject jsonObject = new JSONObject();
                                               try {
                                                   JSONArray productsArray = new JSONArray();   // For loading product details
                                                   dbhandlr = new SQLiteConnector(getApplicationContext());
                                                   final SQLiteDatabase db_pdt = dbhandlr.getWritableDatabase();
                                                   final SQLiteQueryBuilder querybuilder_pdt = new SQLiteQueryBuilder();
                                                   querybuilder_pdt.setTables("SalesReturnDb");
                                                   String main_pdtquery = "SELECT * FROM SalesReturnDb WHERE prod_orderid=?";
                                                   // Product lines link to their header through
                                                   // prod_orderid. When none are found, no payload is
                                                   // built and no task starts for this order.
                                                   Cursor pdtcursor = db_pdt.rawQuery(main_pdtquery, new String[]{orderID});
                                                   int itmCount_pdt = pdtcursor.getCount();
                                                   int i=0; //product count
                                                   if (pdtcursor != null && itmCount_pdt != 0) {
                                                       pdtcursor.moveToFirst();
                                                       do {
                                                           i++;
                                                           // Every line repeats the header fields (order
                                                           // number, customer, remark, cash type, store, date)
                                                           // next to its own product columns: 1 code, 3
                                                           // quantity, 10 loose quantity, 4 rate, 5 free
                                                           // quantity, 9 expiry.
                                                           JSONObject childTable = new JSONObject();
                                                           childTable.put("or_no", singlemodel.getOrderNo());
                                                           childTable.put("or_cucode", singlemodel.getCusCode());
                                                           childTable.put("or_rmcode", execode);
                                                           childTable.put("or_rem",singlemodel.getORD_REM());
                                                           // The signature is sent empty in this path, while
                                                           // LoadXmlData sends the stored one.
                                                           childTable.put("or_sign","");
                                                           childTable.put("or_cashtype",singlemodel.getORD_CASHTYPE());
                                                           // Line numbers restart at 1 for each order,
                                                           // following the product cursor order.
                                                           childTable.put("od_slno", Integer.toString(i));
                                                           childTable.put("od_pc", pdtcursor.getString(1));
                                                           childTable.put("od_qty", pdtcursor.getString(3));
                                                           childTable.put("od_lqty",pdtcursor.getString(10));
                                                           childTable.put("od_srt", pdtcursor.getString(4));
                                                           childTable.put("od_frq", pdtcursor.getString(5));
                                                           childTable.put("od_expiry", pdtcursor.getString(9));
                                                           String lineDiscount = "";
                                                           String dis_="";
                                                           // An empty order discount counts as 0. The sent
                                                           // od_dis is the line discount from column 6 plus the
                                                           // order discount, so 2.5 and 5 give 7.5.
                                                           if(singlemodel.getORD_DISCOUNT().equals("")){
                                                               dis_="0";
                                                           }else{
                                                               dis_=singlemodel.getORD_DISCOUNT();
                                                           }
                                                           lineDiscount=Double.toString(Double.parseDouble(pdtcursor.getString(6))+Double.parseDouble(dis_));
                                                           childTable.put("od_dis", lineDiscount);
                                                           childTable.put("od_store", singlemodel.getORD_STORE());
                                                           childTable.put("or_dt", singlemodel.getORD_DT());

                                                           productsArray.put(childTable);
                                                       } while (pdtcursor.moveToNext());
                                                       jsonObject.put("Table", productsArray);
                                                       finalObject.put("NewDataSet", jsonObject);
                                                       // The XML conversion happens only after the last
                                                       // line, so the whole order goes out in one request.
                                                       xmlData = XML.toString(finalObject); // xml data for uploading
                                                       // updating status
                                                       if(j==orderIDS.size()){
                                                           UploadBillingdetails billing = new UploadBillingdetails(xmlData,orderID,cashtyp_,0);
                                                           billing.execute();
                                                       }else{
                                                           UploadBillingdetails billing = new UploadBillingdetails(xmlData,orderID,cashtyp_,1);
                                                           billing.execute();
                                                       }
                                                   }
                                               } catch (JSONException e) {
                                               }
                                           }else{
                                               // Orders already sent are skipped one at a time,
                                               // each with its own toast.
                                               Toast.makeText(SavedSalesReturnActivity.this,"Allready uploaded ",Toast.LENGTH_SHORT).show();
                                           }
                                       }
                                   }else{
                                       Toast.makeText(SavedSalesReturnActivity.this,"Check your internet connection",Toast.LENGTH_SHORT).show();
                                   }
                               }
                           })
                           .setNegativeButton("No", new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.cancel();
                               }
                           })
                           .show();
               }else{
                   Toast.makeText(getApplicationContext(),"No data found",Toast.LENGTH_SHORT).show();
               }
            }
        });
        button_share.setOnClickListener(new View.OnClickListener() {// to share the data with pdf format
            @Override
            public void onClick(View view) {
                // Installing an empty VmPolicy replaces the current one, switching off VM checks
                // such as the one on file URIs exposed to other apps.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // From Android 6 onward the storage permission is checked at run time; without it,
                // only the request is made, and nothing is written until share is tapped again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED){
                        try {
                            ViewPdf();
                        } catch (DocumentException e) {
                            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                    }
                }else{
                    try {
                        ViewPdf();
                    } catch (DocumentException e) {
                        Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() { // start of  listview click event
            @Override
            public void onItemClick(AdapterView<?> adapterView, View item, int position, long id) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // The tapped row is looked up by position in billmodel_array, which matches the
                // adapter's data because both come from the same refresh.
                SavedBillListModel selectedModel = billmodel_array.get(position);
                ordid_=selectedModel.getORD_ID();
                selectedmodel=selectedModel;
                Intent intent=new Intent(getApplicationContext(),ViewSavedSalesReturnActivity.class);
                startActivity(intent);
            } //end of listview click event
        });
    }

    /**
     * Builds the upload XML for one order id from the in-memory list and its product rows. It
     * returns the XML when the matching row is Pending, returns N when the loop ends without that
     * case (order Sent or absent), and returns an empty string for an empty list.
     */
    public String LoadXmlData(String ordid){
        String xmldata="";
        JSONObject finalObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray productsArray = new JSONArray();
            SavedBillListModel model_;
            for(int i=0;i<billmodel_array.size();i++){
                model_=billmodel_array.get(i);
                Log.e("sdsd",model_.getORD_ID()+ordid+model_.getTextSync());
                if(model_.getORD_ID().equals(ordid)){
                    if(model_.getTextSync().equals("Pending")){
                        // This block is entered only for the matching Pending row; it reads that
                        // order's products the same way the upload loop does.
                        dbhandlr = new SQLiteConnector(getApplicationContext());
                        final SQLiteDatabase db_pdt = dbhandlr.getWritableDatabase();
                        final SQLiteQueryBuilder querybuilder_pdt = new SQLiteQueryBuilder();
                        querybuilder_pdt.setTables("SalesReturnDb");
                        String main_pdtquery = "SELECT * FROM SalesReturnDb WHERE prod_orderid=?";
                        Cursor pdtcursor = db_pdt.rawQuery(main_pdtquery, new String[]{ordid});
                        int itmCount_pdt = pdtcursor.getCount();
                        if (pdtcursor != null && itmCount_pdt != 0) {
                            pdtcursor.moveToFirst();
                            do {
                                JSONObject childTable = new JSONObject();
                                childTable.put("or_no", model_.getOrderNo());
                                childTable.put("or_cucode", model_.getCusCode());
                                childTable.put("or_rmcode", execode);
                                childTable.put("or_rem",model_.getORD_REM());
                                // Unlike the upload loop, this path sends the stored Base64
                                // signature.
                                childTable.put("or_sign",model_.getORD_SIGN());
                                // od_slno here is the order's position in the list plus one, so
                                // all its lines carry the same number.
                                childTable.put("od_slno", Integer.toString(i+1));
                                childTable.put("od_pc", pdtcursor.getString(1));
                                childTable.put("od_qty", pdtcursor.getString(3));
                                childTable.put("od_lqty",pdtcursor.getString(10));
                                childTable.put("od_srt", pdtcursor.getString(4));
                                childTable.put("od_frq", pdtcursor.getString(5));
                                childTable.put("od_expiry", pdtcursor.getString(9));
                                String lineDiscount = "";
                                String dis_="";
                                // The discount rule matches the upload loop: an empty order
                                // discount counts as 0 and is added to the line discount from
                                // column 6.
                                if(model_.getORD_DISCOUNT().equals("")){
                                    dis_="0";
                                }else{
                                    dis_=model_.getORD_DISCOUNT();
                                }
                                lineDiscount=Double.toString(Double.parseDouble(pdtcursor.getString(6))+Double.parseDouble(dis_));
                                childTable.put("od_dis", lineDiscount);
                                childTable.put("od_store", model_.getORD_STORE());
                                childTable.put("or_dt", model_.getORD_DT());

                                productsArray.put(childTable);
                            } while (pdtcursor.moveToNext());
                        }
                        jsonObject.put("Table", productsArray);
                        finalObject.put("NewDataSet", jsonObject);
                        xmldata = XML.toString(finalObject); // xml data for uploading
                        // break skips the N assignment below, so this is the only path that
                        // returns XML.
                        break;
                    }
                }
                // Reached for every row that does not break out, so the value is N unless a
                // Pending match is found later.
                xmldata="N";
            }
        }catch(JSONException e){
            Toast.makeText(getApplicationContext(),e.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return xmldata;
    }
    /**
     * Background task that sends one order's XML to the SOAP service and, on a short reply, marks
     * that order as sent in the local database.
     */
    private class UploadBillingdetails extends AsyncTask<Void, Void, String> {
        private String xmldatas;
        /**
         * 0 for the last order of a batch and 1 for earlier ones, as passed by the upload loop.
         */
        private int datasize;
        private String upload_order_id;
        private String cashType;
        public UploadBillingdetails(String xmlData,String ordid,String cashTyp,int size) {
            this.xmldatas = xmlData;
            this.datasize = size;
            this.upload_order_id=ordid;
            this.cashType=cashTyp;
        }

        /**
         * Runs on the UI thread before the request. The counter goes up first so onPostExecute can
         * tell when the last of several overlapping tasks has finished, and a dialog already
         * showing is reused instead of stacked.
         */
        protected void onPreExecute() {
            uploads++;
            if (!pDialog.isShowing()) {
                pDialog = new ProgressDialog(SavedSalesReturnActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT);

                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setMessage("Uploading data...");
                pDialog.show();
            }
        }

        /**
         * Runs off the UI thread. Any failure, including a null response, becomes an empty string,
         * which onPostExecute reports as No Data Found.
         */
        protected String doInBackground(Void... params) {
            String result = "";
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1); // Set up the request object
                request.addProperty("Xmls", xmldatas);
                request.addProperty("type", cashType); // For check is cash is credit
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);
                // SOAP 1.1 envelope with dotNet set, the ksoap2 mode for .NET-style services; the
                // five properties above form the request body.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;// Set envelope // properties
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request); //Set output SOAP object
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);  // Create HTTP call object
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                // The response is read as a single value and converted with toString; an empty
                // element arrives as anyType{}.
                Object response = envelope.getResponse();
                result = response.toString();
                Log.e("result",result);
                return result;
            } catch (Exception ex) {
                result = "";
                return result;
            }
        }

        protected void onPostExecute(String result) {
            try {
                // The counter is decremented whatever the result, so the dialog closes once every
                // started upload has returned, failures included.
                if (--uploads == 0) {
                    pDialog.dismiss();
                }
                // Both an empty result and ksoap2's anyType{} mean there is no usable answer.
                if (!result.equals("") && !result.equals("anyType{}")) {
                    // Replies longer than 25 characters are shown as a message, and the order
                    // stays Pending. Shorter ones are taken as the bill number, so a reply of
                    // SR1024 (6 characters) marks the order as sent.
                    if (result.length() > 25) { //error message
                        Toast.makeText(SavedSalesReturnActivity.this,result.trim(),Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SavedSalesReturnActivity.this,"Uploaded with billno "+ result.trim(),Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = preference.edit();
                        // The latest bill number is also kept in preferences under
                        // LastBillNo_SALESRETURN.
                        editor.putString("LastBillNo_SALESRETURN", result);
                        editor.apply();
                        // The header row gets order_sync 1, the bill number, and the upload time
                        // as dd/MM/yyyy HH:mm:ss in place of the saved order date.
                        ContentValues values = new ContentValues();
                        values.put("order_sync","1");
                        values.put("order_billno", result);
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                        java.util.Date date = new java.util.Date();
                        String datecurrent=dateFormat.format(date);
                        values.put("order_date",datecurrent);
                        String selection = "_id=?";
                        String[] selectionArgs = {upload_order_id};
                        // Only the row whose _id equals this task's order id is updated, through
                        // the content provider rather than the raw database.
                        getContentResolver().update(LocalDbProvider.RETURN_SAVEDSALES_URI, values,selection,selectionArgs);
                        // The list is reloaded so the row shows Sent, and a second upload of it is
                        // refused.
                        getSavedSalesReturnData();
                    }
                } else {
                    Toast.makeText(SavedSalesReturnActivity.this,"No Data Found",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                Toast.makeText(SavedSalesReturnActivity.this,"Error In Network Connection",Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Asks for confirmation and, on Yes, only checks connectivity and reports when offline; it
     * starts no upload.
     */
    public void UploadAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?" )
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ConnectivityManager cm =
                                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if(!isConnected){
                            Toast.makeText(SavedSalesReturnActivity.this,"Check your internet connection",Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    public void RemoveItemAlert() { //dialog for asking item deletion...
        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove?" )
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // For each selected id, the product rows (matched on prod_orderid) are
                        // deleted before the header row (matched on _id), both through the content
                        // provider.
                        ArrayList<String> removeIDs=adapter.getOrderids();
                        for(String orderid:removeIDs) {
                            Log.e("orderid", orderid);
                            String selection = "prod_orderid=?";
                            String[] selectionArgs = {orderid};
                            getContentResolver().delete(LocalDbProvider.RETURN_SALES_URI, selection, selectionArgs);
                            String selection1 = "_id=?";
                            // The same one-element argument array serves both deletes, since both
                            // filters use the order id.
                            getContentResolver().delete(LocalDbProvider.RETURN_SAVEDSALES_URI, selection1, selectionArgs);
                            // The list is reloaded after every deletion, while the loop keeps
                            // iterating the id list taken before the first refresh.
                            getSavedSalesReturnData();
                        }
                    }

                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
    /**
     * Handles only the storage request. A grant does nothing further, so share must be tapped
     * again, while a denial or any other request code shows Permission Denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_WRITE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }else{
                Toast.makeText(getApplicationContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(),"Permission Denied",Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Back closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The action bar's up arrow, enabled in onCreate, also just closes the screen; other items
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Prepares the LiveOrderCnc folder on external storage. An existing folder is deleted with all
     * its files, so PDFs from earlier shares do not pile up, and it is created again when write
     * access is held. A deletion IOException is ignored.
     */
    public void SendPDF(){

        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            if(mediaStorageDir.exists()){
                FileUtils.deleteDirectory(mediaStorageDir);
            }
        } catch (IOException e) {
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        // From Android 6 onward the folder is recreated only when the write permission is already
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                this.mediaStorageDir = new File(
                        Environment.getExternalStorageDirectory(), "LiveOrderCnc");
                // Create the storage directory if it does not exist
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(getApplicationContext(),"unable to create directory",Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else{
                // Without the grant the folder is not recreated here; the outcome of the request
                // arrives in onRequestPermissionsResult.
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        }else{
            this.mediaStorageDir = new File(
                    Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(),"unable to create directory",Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Assigned again on every path, including the one that only requested permission, so the
        // field always points at the folder whether or not it exists.
        this.mediaStorageDir = new File(
                Environment.getExternalStorageDirectory(), "LiveOrderCnc");
    }

    /**
     * Writes SalesReturn followed by the order id and .pdf under LiveOrderCnc for every selected
     * order, then offers all the files in one ACTION_SEND_MULTIPLE chooser. Each file has the user
     * name, a Sales Return title and the store name as headings, then a From block beside a detail
     * block, a ten-column line table with type and total rows, a remarks box and, when present,
     * the signature image.
     */
    public void ViewPdf() throws DocumentException {
        SendPDF();
        // Fonts: bold 15 for block titles, normal 13 for header values, bold 13 for headings and
        // footer rows, bold 18 for the page title, and normal 10 for the line cells.
        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
        Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.NORMAL);
        Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD);
        Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
        Font subHeading = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
        Font tablecell = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);


        ArrayList<String> orderIDS=adapter.getOrderids();
        for(String orderID:orderIDS){
            try{

                // The file name embeds the order id, so each order overwrites only its own earlier
                // file; it must match the path built for sharing below.
                FILE = Environment.getExternalStorageDirectory() + "/LiveOrderCnc/SalesReturn" + orderID + ".pdf";
                document = new Document(PageSize.A4);
                PdfWriter.getInstance(document, new FileOutputStream(FILE));
                document.open();

                Paragraph prHead = new Paragraph();
                prHead.setFont(titleFont);
                prHead.add(loginuser + "\n\n");
                prHead.setAlignment(Element.ALIGN_CENTER); //ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, ALIGN_JUSTIFIED.
                document.add(prHead);

                Paragraph prHead1 = new Paragraph();
                prHead1.setFont(cellFont);
                prHead1.add("Sales Return" + "\n\n");
                prHead1.setAlignment(Element.ALIGN_CENTER); //ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, ALIGN_JUSTIFIED.
                document.add(prHead1);

                Paragraph prHead2 = new Paragraph();
                prHead2.setFont(cellFont);
                prHead2.add(locnm+ "\n\n");
                prHead2.setAlignment(Element.ALIGN_CENTER); //ALIGN_LEFT, ALIGN_RIGHT, ALIGN_CENTER, ALIGN_JUSTIFIED.
                document.add(prHead2);
                // Header values are read by column name: user_id is printed as Code, exe_id as
                // Name and sync_status as Order No.
                String[] projection = {"_id","user_id","exe_id","order_amount","sync_status",
                        "order_discount","order_date","order_remark","order_sign","order_cash"}; //Select the columns
                Cursor ordercursor = getContentResolver().query(LocalDbProvider.RETURN_SAVEDSALES_URI, projection, "_id=?",
                        new String[] {orderID}, null);
                String cuscode = "";
                String cusname = "";
                String orderno= "";
                Cursor orderProductsCursor = getContentResolver().query(LocalDbProvider.RETURN_SALES_URI,
                        new String[] { "prod_disc","prod_name","prod_id","prod_rate","prod_quantity"
                                ,"prod_freeitems","prod_expiry","prod_lqty","prod_unit","prod_barcode","prod_freeitems" },
                        "prod_orderid=?", //where Column
                        new String[]{orderID}, //where
                        null); //orderby
                // Precondition: the order's header row must exist, because the getString calls
                // that follow read it without checking the move.
                ordercursor.moveToFirst();
                cuscode = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                cusname = ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                orderno = ordercursor.getString(ordercursor.getColumnIndexOrThrow("sync_status"));
                String discount_=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_discount"));
                String orderdate=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_date"));
                String remark_=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_remark"));
                String signature_=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_sign"));
                String cashtype_=ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_cash"));
                String orderedDate="";
                // Only the text before the first space is printed, so a value stored as dd/MM/yyyy
                // HH:mm:ss shows just the day part.
                if (orderdate != null) {
                    orderdate = orderdate.trim();
                    String[] arr = orderdate.split(" ");
                    orderedDate = arr[0];
                }
                // now for billing header and order no
                //from billing header
                PdfPTable table3 = new PdfPTable(1);
                table3.setHorizontalAlignment(Element.ALIGN_LEFT);
                table3.setWidthPercentage(100);
                PdfPCell cell3 = new PdfPCell(new Phrase("From", catFont));
                cell3.setBorder(0);
                table3.addCell(cell3);
                PdfPCell cellthree = new PdfPCell(new Phrase("Code : " + cuscode, subFont));
                cellthree.setBorder(0);
                table3.addCell(cellthree);
                PdfPCell cellfour = new PdfPCell(new Phrase("Name : " + cusname, subFont));
                cellfour.setBorder(0);
                table3.addCell(cellfour);

                //from order details
                PdfPTable table2 = new PdfPTable(1);
                table2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.setWidthPercentage(100);
                PdfPCell cell2 = new PdfPCell(new Phrase(" Date : " + orderedDate, subFont));
                cell2.setBorder(0);
                table2.addCell(cell2);
                PdfPCell cell4 = new PdfPCell(new Phrase(" Order No : " + orderno, subFont));
                cell4.setBorder(0);
                table2.addCell(cell4);
                PdfPCell cell5 = new PdfPCell(new Phrase(" Executive : " + executiveName, subFont));
                cell5.setBorder(0);
                table2.addCell(cell5);

                PdfPTable tableaddress = new PdfPTable(2);
                tableaddress.setWidthPercentage(100);
                // The two nested one-column tables sit side by side at widths 180 to 70, giving
                // the From block 72 percent of the row.
                tableaddress.setWidths(new int[]{180, 70});
                tableaddress.setSpacingAfter(20);
                PdfPCell cellfrom = new PdfPCell(table3);
                cellfrom.setBorder(0);
                PdfPCell celldetails = new PdfPCell(table2);
                celldetails.setBorder(0);
                tableaddress.addCell(cellfrom);
                tableaddress.addCell(celldetails);
                document.add(tableaddress);

                // Ten columns whose relative widths sum to 32, giving Product 6/32 of the width;
                // every footer row must also supply exactly ten cells.
                PdfPTable table = new PdfPTable(10);
                table.setWidthPercentage(100);
                table.setWidths(new int[]{2, 3, 6, 3, 3, 3, 3, 3, 3,3});
                PdfPCell slnocell = new PdfPCell(new Phrase("Slno", cellFont));
                slnocell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(slnocell);
                PdfPCell codecell = new PdfPCell(new Phrase("Code", cellFont));
                codecell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(codecell);
                PdfPCell productcell = new PdfPCell(new Phrase("Product", cellFont));
                productcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(productcell);
                PdfPCell expirycell = new PdfPCell(new Phrase("Expiry", cellFont));
                expirycell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(expirycell);
                PdfPCell qtycell = new PdfPCell(new Phrase("Qty", cellFont));
                qtycell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(qtycell);
                PdfPCell lqtycell = new PdfPCell(new Phrase("Loose(Qty)", cellFont));
                lqtycell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(lqtycell);
                PdfPCell freecell = new PdfPCell(new Phrase("Free", cellFont));
                freecell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(freecell);
                PdfPCell amtcell = new PdfPCell(new Phrase("Price", cellFont));
                amtcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(amtcell);
                PdfPCell discell = new PdfPCell(new Phrase("Dis %", cellFont));
                discell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(discell);
                PdfPCell totalcell = new PdfPCell(new Phrase("Total", cellFont));
                totalcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(totalcell);

                int slno=0;
                // Running sum of the discounted line totals, printed in the TOTAL row.
                Double lastTotal=0.00;

                // The fresh cursor starts before the first row, so moveToNext visits every line;
                // with no lines, only the headings and footer are drawn.
                while (orderProductsCursor.moveToNext()) {
                    slno++;
                    String productCode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_id"));
                    String productExpiry = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_expiry"));
                    String quantity = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity"));
                    String loose_quantity = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_lqty"));
                    String free_quantity = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_freeitems"));
                    String price = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate"));
                    Log.e("price",price);
                    String billdb_dis = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_disc"));
                    // Missing line or order discounts count as 0, and the printed Dis % is their
                    // sum.
                    if (billdb_dis == null || billdb_dis.length() == 0) {
                        billdb_dis = "0";
                    }
                    if (discount_ == null || discount_.length() == 0) {
                        discount_ = "0";
                    }
                    String disc = Double.toString(Double.parseDouble(billdb_dis) + Double.parseDouble(discount_));
                    String productname = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_name"));
                    String productBarcode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_barcode"));
                    // anyType{} is cleared so a missing barcode prints as a blank second line
                    // under the name.
                    if (productBarcode.equals("anyType{}")) {
                        productBarcode = "";
                    }
                    // Price is per pack and prod_unit is units per pack. For example, price 120,
                    // unit 12, 6 loose and 2 packs give 60 plus 240, which is 300, and a 5 percent
                    // discount leaves 285.00.
                    Float unitdata=Float.parseFloat(orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_unit")));
                    double totalloose_amt= (Double.parseDouble(price)/(unitdata)) * Double.parseDouble(loose_quantity);
                    Log.e("total_loose",Double.toString(totalloose_amt));
                    double totalpack_amt= Double.parseDouble(price)*Double.parseDouble(quantity);
                    Double grandtotal=totalloose_amt+totalpack_amt;
                    double discountAmt= (Double.parseDouble(disc)/100 *grandtotal);
                    Double totalAmt=grandtotal-discountAmt;
                    String amt=formate.format(totalAmt);
                    lastTotal=lastTotal+totalAmt;

                    PdfPCell slcell = new PdfPCell(new Phrase(Integer.toString(slno), tablecell));
                    slcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(slcell);
                    PdfPCell pcodecell = new PdfPCell(new Phrase(productCode, tablecell));
                    pcodecell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(pcodecell);

                    PdfPCell pdtcell = new PdfPCell(new Phrase(productname+"\n"+productBarcode, tablecell));
                    pdtcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table.addCell(pdtcell);
                    pdtcell = new PdfPCell(new Phrase(productExpiry, tablecell));
                    pdtcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(pdtcell);
                    pdtcell = new PdfPCell(new Phrase(quantity, tablecell));
                    pdtcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(pdtcell);
                    pdtcell = new PdfPCell(new Phrase(loose_quantity, tablecell));
                    pdtcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(pdtcell);
                    PdfPCell freepdtcell = new PdfPCell(new Phrase(free_quantity, tablecell));
                    freepdtcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table.addCell(freepdtcell);
                    PdfPCell pricecell = new PdfPCell(new Phrase(price, tablecell));
                    pricecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(pricecell);
                    pricecell = new PdfPCell(new Phrase(disc, tablecell));
                    pricecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(pricecell);
                    pricecell = new PdfPCell(new Phrase(amt, tablecell));
                    pricecell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table.addCell(pricecell);
                }
                // Footer row: TYPE, a colon and Cash or Credit, then blanks, then TOTAL and the
                // summed amount.
                PdfPCell lastcell = new PdfPCell(new Phrase("TYPE", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                lastcell = new PdfPCell(new Phrase(":", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                // Cash type 0 prints Cash, and any other value prints Credit.
                if(cashtype_.equals("0")){
                    lastcell = new PdfPCell(new Phrase("Cash", cellFont));
                    lastcell.setBorder(0);
                    table.addCell(lastcell);
                }else{
                    lastcell = new PdfPCell(new Phrase("Credit", cellFont));
                    lastcell.setBorder(0);
                    table.addCell(lastcell);
                }
                lastcell = new PdfPCell(new Phrase("", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                lastcell = new PdfPCell(new Phrase("", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                lastcell = new PdfPCell(new Phrase("", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                lastcell = new PdfPCell(new Phrase("", cellFont));
                lastcell.setBorder(0);
                table.addCell(lastcell);
                // The same blank cell is added twice so the row reaches ten cells: three label
                // cells, five blanks, TOTAL and the amount.
                table.addCell(lastcell);

                lastcell = new PdfPCell(new Phrase("TOTAL", cellFont));
                lastcell.setBorder(0);
                lastcell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(lastcell);
                lastcell = new PdfPCell(new Phrase(formate.format(lastTotal), cellFont));
                lastcell.setBorder(0);
                lastcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table.addCell(lastcell);

                document.add(table);

                //  for comments and signature
                PdfPTable commentstable = new PdfPTable(1);
                // setKeepTogether stops the remarks box from splitting across pages; the box takes
                // half the page width.
                commentstable.setKeepTogether(true);
                commentstable.setHorizontalAlignment(Element.ALIGN_LEFT);
                commentstable.setWidthPercentage(50);
                commentstable.setSpacingBefore(20); // Space Before table starts, like margin-top in HTML
                commentstable.setSpacingAfter(30); // Space after table starts, like margin-Bottom in HTML

                PdfPCell commentheading = new PdfPCell(new Phrase("Other Comments or Special Instructions"));
                lastcell.setHorizontalAlignment(Element.ALIGN_LEFT);
                commentstable.addCell(commentheading);

                PdfPCell remarkcell=new PdfPCell(new Phrase(remark_));
                // The remark cell is at least 80 points tall, even when the remark is empty.
                remarkcell.setMinimumHeight(80f);
                commentstable.addCell(remarkcell);
                document.add(commentstable);
                try{
                    // The signature is stored as Base64. It is decoded to a bitmap, re-encoded as
                    // full-quality JPEG for iText, and scaled to fit 100 by 70 points on the
                    // right.
                    if(signature_!=null && signature_.length() > 0){
                        byte[] arr = android.util.Base64.decode(signature_, Base64.DEFAULT);
                        ByteArrayOutputStream stream=new ByteArrayOutputStream();
                        Bitmap bm = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                        bm.compress(Bitmap.CompressFormat.JPEG,100,stream);
                        Image myImg = Image.getInstance(stream.toByteArray());
                        myImg.scaleToFit(100,70);
                        myImg.setAlignment(Image.ALIGN_RIGHT);
                        PdfPTable signatable = new PdfPTable(1);
                        signatable.setKeepTogether(true);
                        signatable.setWidthPercentage(100);
                        PdfPCell celsign=new PdfPCell(myImg);
                        celsign.setBorder(0);
                        celsign.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        signatable.addCell(celsign);
                        // The caption row sits under the image, right aligned, and appears only
                        // when a signature exists.
                        PdfPCell authorizedCell=new PdfPCell(new Phrase("Authorized by                       Name                          Sign                      " ));
                        authorizedCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        authorizedCell.setBorder(0);
                        signatable.addCell(authorizedCell);
                        document.add(signatable);
                    }

                }catch(IOException ex){

                }
            } catch (FileNotFoundException e) {
                // A file that cannot be opened shows a toast for that order, and the loop goes on
                // to the next one.
                Toast.makeText(getApplicationContext(), "File not found",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (DocumentException e) {
                Toast.makeText(getApplicationContext(), "Document Exception",Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Closing the document finishes the PDF on disk; it runs after both a normal pass and
            // a caught failure.
            document.close();
        }
//attachment
        Intent sendIntent = new Intent();
        // One chooser carries all the files. Read and write grants are set as intent flags and
        // also given explicitly to every app that can handle the intent.
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("application/pdf");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ArrayList<Uri> arrayfile = new ArrayList<Uri>();
        for(String orderID:orderIDS) {
            File fileuri = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc/SalesReturn" + orderID + ".pdf");
            // FileProvider turns each path into a content URI under this authority; the path must
            // lie inside the provider's configured paths, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, "com.projects.kluster.liveordercncpos.provider", fileuri);
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            arrayfile.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayfile);
        startActivityForResult(Intent.createChooser(sendIntent, "Sending multiple attachment"), 12345);
    }
    /**
     * Rebuilds billmodel_array from every row of SAVEDSALESRETURNHEADERDb and installs a new
     * SavedBillListAdapter in both branches, including when the table is empty. Serial numbers
     * start at 1 in cursor order, and the sync flag in column 6 chooses between Pending and Sent.
     */
    public void getSavedSalesReturnData(){
            billmodel_array=new ArrayList<SavedBillListModel>();
            dbhandlr = new SQLiteConnector(getApplicationContext());
            final SQLiteDatabase db = dbhandlr.getWritableDatabase();
            final SQLiteQueryBuilder querybuilder = new SQLiteQueryBuilder();
            querybuilder.setTables("SAVEDSALESRETURNHEADERDb");
            String main_oderquery = "SELECT * FROM SAVEDSALESRETURNHEADERDb";
            Cursor dbcursor = db.rawQuery(main_oderquery, null);
            int itmCount = dbcursor.getCount();
            Log.e("count",Integer.toString(itmCount));
            SavedBillListModel singlemodel;
            int slno = 1;
            if (dbcursor != null && itmCount != 0) {
                Double totalamount = 0.00;
                dbcursor.moveToFirst();
                do {
                    singlemodel = new SavedBillListModel();
                    singlemodel.setSlNo(Integer.toString(slno));
                    Log.e("order",dbcursor.getString(0));
                    singlemodel.setORD_ID(dbcursor.getString(0));
                    singlemodel.setCusName(dbcursor.getString(3));
                    singlemodel.setCusCode(dbcursor.getString(2));
                    singlemodel.setOrderNo(dbcursor.getString(5));
                    singlemodel.setORD_DT(dbcursor.getString(4));
                    // Column 7 is parsed as a double before formatting, so a non-numeric amount
                    // throws here.
                    singlemodel.setTotalAmt(decimal.format(Double.parseDouble(dbcursor.getString(7))));
                    singlemodel.setORD_BILLNO(dbcursor.getString(8));
                    singlemodel.setORD_DISCOUNT(dbcursor.getString(9));
                    singlemodel.setORD_STORE(dbcursor.getString(10));
                    singlemodel.setORD_REM(dbcursor.getString(11));
                    singlemodel.setORD_SIGN(dbcursor.getString(12));
                    singlemodel.setORD_CASHTYPE(dbcursor.getString(13));
                    // Column 14 is read only here, not in the upload loop.
                    singlemodel.setCusRType(dbcursor.getString(14));
                    if (dbcursor.getString(6).equals("0")) {
                        singlemodel.setCheck_Stat(false);
                        singlemodel.setTextSync("Pending");
                    } else {
                        singlemodel.setCheck_Stat(true);
                        singlemodel.setTextSync("Sent");
                    }
                    billmodel_array.add(singlemodel);
                    slno++;
                } while (dbcursor.moveToNext());
                adapter = new SavedBillListAdapter(SavedSalesReturnActivity.this, billmodel_array);
                lv.setAdapter(adapter);
            }
            else{
                adapter = new SavedBillListAdapter(SavedSalesReturnActivity.this, billmodel_array);
                lv.setAdapter(adapter);
            }
    }
}
