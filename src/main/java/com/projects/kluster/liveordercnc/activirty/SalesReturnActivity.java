/*
 * Runs the sales-return screen. A salesperson picks or scans a customer, then adds returned
 * products into a local pending cart: SalesReturnDb rows with prod_stat '0'. The return is then
 * either saved locally or uploaded to a SOAP web service. getSavedSalesReturnData reloads that
 * cart and recomputes every line amount and the overall total after each change; saving and a
 * successful upload both call SaveBillListData, which attaches the pending rows to a new header
 * row. After an upload returns a bill number, GetBillDetails fetches the bill, and
 * createAndOpenPDF builds a PDF, prints a receipt through printText and posts the PDF to a
 * document server before SendWhatsappMessage sends a link. The customer selection, discount, order
 * number and last bill number are kept in fields mirrored to SharedPreferences, and all AsyncTask
 * subclasses share the single pDialog field.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.DashedBorder;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Div;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.BorderRadius;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.CusSpinAdapter;
import com.projects.kluster.liveordercnc.adapter.SalesReturnAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.fragments.AddSalesReturnCartFragment;
import com.projects.kluster.liveordercnc.fragments.PrintSalesReturnForShare;
import com.projects.kluster.liveordercnc.fragments.SalesReurnSignatureFragment;
import com.projects.kluster.liveordercnc.model.AutoModel;
import com.projects.kluster.liveordercnc.model.CustomerModel;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.MessageResponse;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Scanner broadcasts, camera results, the product picker and dialog callbacks all converge on a
 * few shared fields: the selected customer, barcode, cus_barcode and productBillArray. The order
 * in which those fields are set matters more here than any method signature.
 */
public class SalesReturnActivity extends AppCompatActivity {
    /**
     * The one preference file read for the server host, connection string, store, executive code
     * and discount cap. It also holds the MOVED_*_SALESRETURN form values carried between screens;
     * several methods write back to it.
     */
    SharedPreferences preference;
    private ArrayList<ProductModel> productArray ;
    private Toolbar toolbar;
    private SQLiteConnector dbhandlr;
    SalesReturnAdapter dataAdapter;
    /**
     * Running sum of the discounted line totals. It is reset to 0.0 at the start of each non-empty
     * reload in getSavedSalesReturnData, and its current value becomes the header amount when
     * saving or uploading.
     */
    double total_amt=0.0;
    /**
     * Replaced by a new list on every getSavedSalesReturnData call. The list view's adapter, the
     * position-based click handlers and LoadXmlData all read whatever instance is current, so a
     * list position stays meaningful only until the next reload.
     */
    private ArrayList<ProductModel> productBillArray ;
    private AutoCompleteTextView autocomplete_Customer;
    private Button button_add_products,button_upload,button_save,button_clearall,button_getbill;
    /**
     * Shared by the cart display, receipt and PDF. printText and createAndOpenPDF format a rate
     * with it and then parse the text back, so the rounding to two places carries into the printed
     * figure.
     */
    private  DecimalFormat decimal;
    private ImageView imageView_scanner,imageView_cus_scanner;
    private InnerPrinterCallback innerPrinterCallback;
    private SunmiPrinterService sunmiPrinterService;
    /**
     * Product code from the camera or hardware scanner. getbarcodedata reads this field instead of
     * taking an argument, so it must be assigned before that task is executed.
     */
    String barcode="";
    private EditText editText_OrderNo;
    private EditText editText_Discount;
    LinearLayout lin_total;
    TextView textView_Total;
    /**
     * Code of the chosen customer; an empty string means none. Adding products, product scanning,
     * saving and uploading all refuse to proceed while it is empty.
     */
    String selectedcustomercode = "";
    String selectedcustomername = "";
    /**
     * Customer rate type used by getbarcodedata: "1" picks PM_WRT and "2" picks PM_PRT as the item
     * rate, any other value PM_SRT. Being public and static it can be read without an instance of
     * this activity; every path that clears the selection sets it back to "0".
     */
    public static String selectedcustomerrtype = "0";
    /**
     * Customer code from a camera scan or the hardware scanner, sent by Getcusmasdata as its
     * "code" parameter.
     */
    String cus_barcode = "";
    String repcodepass;
    ProgressDialog pDialog;
    /**
     * Element name of each result row in the XML strings parsed by getbarcodedata and
     * Getcusmasdata. LoadXmlData also uses it as the key whose array becomes repeated elements
     * inside NewDataSet.
     */
    static final String KEY_ITEM = "Table";
    static final String KEY_NAME = "ITEM_NAME";
    static final String KEY_CODE = "ITEM_CODE";
    static final String KEY_RATE = "ITEM_RATE";
    static final String KEY_DIS = "ITEM_DIS";
    static final String KEY_CU_NAME = "CU_NAME";
    static final String KEY_CU_CODE = "CU_CODE";
    AutoFilterAdapter adapters;
    /**
     * xmlData holds the payload built by LoadXmlData for UploadBillingdetails. orderNos and
     * entred_discount are snapshots of the order-number and discount fields taken when save or
     * upload is used, not live values.
     */
    String xmlData = "",orderNos="",execode,connStrLive,ktuser,ktpass,
            entred_discount="0",store_id="";
    /**
     * Set to 0 when save opens the signature dialog and to 1 when upload does; public and static,
     * so readable from other classes without an instance.
     */
    public static int buttonFlag=0;
    private CusSpinAdapter  arrayAdapter;
    /**
     * Customer suggestions from the latest autocomplete search. The field is replaced by new lists
     * in several places, so each adapter holds whichever list instance existed when that adapter
     * was built.
     */
    public ArrayList<AutoModel> cuslist=new ArrayList<AutoModel>();
    /**
     * Camera permission request codes. onRequestPermissionsResult maps 100 to scanner request code
     * 1 (product) and 102 to request code 2 (customer).
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    public static final int MY_PERMISSIONS_REQUEST_CUS_CAMERA = 102;
    /**
     * PERMISSION_REQUEST_CODE belongs to the printer-related permission request in
     * requestPermissions; STORAGE_PERMISSION_CODE is passed when GetBillDetails asks for write
     * access to external storage.
     */
    private static final int PERMISSION_REQUEST_CODE = 1,STORAGE_PERMISSION_CODE=121;
    private static final String TAG = "FileUploader";
    /**
     * Content type of the file part that UploadFileTask posts.
     */
    private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf");
    private ArrayList<CustomerModel> customerArray ;
    private ArrayList<String> arrayCusName ;
    ListView listView;
    /**
     * True while a CusService request is in flight. The customer text watcher starts no new search
     * while it is set, and every outcome of CusService.onPostExecute clears it.
     */
    boolean checkexecution=false;
    /**
     * Chooses what a hardware-scanner broadcast feeds: 0 sends the code to the customer lookup, 1
     * to the product lookup. It is changed from the options menu, which shows the current choice
     * as its checked item.
     */
    public int scanType=0;
    private static String URL;

    /**
     * Each SOAP_ACTION/METHOD_NAME pair names one remote operation. All requests share NAMESPACE
     * and are posted to URL through ksoap2 with SOAP 1.1 .NET-style envelopes carrying the
     * web-service user, password and connection string.
     */
    private static String SOAP_ACTION = "http://tempuri.org/GET_BARCODE";
    private static String METHOD_NAME = "GET_BARCODE";

    private static String SOAP_ACTION1 = "http://tempuri.org/UpdateSalesReturn";
    private static String METHOD_NAME1 = "UpdateSalesReturn";

    private static String SOAP_ACTION2 = "http://tempuri.org/GET_CUSMAS_BYCODE";
    private static String METHOD_NAME2 = "GET_CUSMAS_BYCODE";

    private static String SOAP_ACTION3 = "http://tempuri.org/GET_CUSMAS_AUTOCOMPLETE";
    private static String METHOD_NAME3 = "GET_CUSMAS_AUTOCOMPLETE";

    private static String SOAP_ACTION4 = "http://tempuri.org/GET_SALESRETURNBILL";
    private static String METHOD_NAME4 = "GET_SALESRETURNBILL";


    private static String NAMESPACE = "http://tempuri.org/";


    private static String SOAP_ACTION6 = "http://tempuri.org/Get_Repname";
    private static String METHOD_NAME6 = "Get_Repname";

    /**
     * Receives codes from the device's built-in scanner through the broadcast action registered in
     * onCreate. scanType decides whether a code is treated as a customer or a product, and each
     * path checks connectivity before starting its lookup task.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED".equals(intent.getAction())) {
                String barcode_ = intent.getStringExtra("data");
                if(scanType==0){
                    // Getcusmasdata reads cus_barcode from the field, so it is stored before the
                    // task is started below.
                    cus_barcode=barcode_;
                    // Handle customer barcode
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnectedOrConnecting();
                    if (isConnected) {
                        new Getcusmasdata().execute();
                    } else {
                        Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Unlike the camera path, a hardware product scan is looked up even when no
                    // customer is selected yet, in which case the rate falls back to PM_SRT.
                    barcode=barcode_;
                    // Handle product barcode
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null &&
                            activeNetwork.isConnectedOrConnecting();
                    if (isConnected) {
                        new getbarcodedata().execute();


                    } else {
                        Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };




    /**
     * Last text sent to the customer search, with spaces already turned into %.
     */
    String customerSearchText;

    /**
     * Binds the views, restores the form from preferences, refreshes the executive settings, loads
     * the pending cart and wires every control. scanReceiver is registered here and unregistered
     * in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.salesreturn_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Sales Return");

        autocomplete_Customer=findViewById(R.id.id_cus_auto);
        button_add_products=findViewById(R.id.id_add_products);
        button_upload=findViewById(R.id.bill_upload_btn);
        button_clearall=findViewById(R.id.bill_clear);
        button_save=findViewById(R.id.bill_save_btn);
        imageView_scanner=findViewById(R.id.id_scanner);
        imageView_cus_scanner=findViewById(R.id.id_scanner_cus);
        editText_OrderNo =findViewById(R.id.id_billing_ordno);
        editText_Discount=findViewById(R.id.id_billing_discount);
        lin_total=findViewById(R.id.id_lin_total);
        textView_Total=findViewById(R.id.id_text_total);
        button_getbill=findViewById(R.id.bill_showbill);

        decimal =   new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // a point in any locale: amounts are read back by parseDouble

        preference=getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        store_id=preference.getString("exe_store","");

        // Only the host is stored in preferences; the scheme is prefixed here.
        URL="https://"+preference.getString("URL","");
        repcodepass=preference.getString("registerd_executive","");
        connStrLive=preference.getString("LIVE_CONN_STR_","");
        execode=preference.getString("registerd_executive","0");

        // Restores form values that another screen left in the MOVED_*_SALESRETURN keys. Passing
        // false to setText stops the autocomplete from filtering and opening its drop-down for the
        // restored name.
        autocomplete_Customer.setText(preference.getString("MOVED_CUSNAME_SALESRETURN",""),false);
        selectedcustomercode=preference.getString("MOVED_CUSCODE_SALESRETURN","");
        selectedcustomerrtype=preference.getString("MOVED_CUSRTYP_SALESRETURN","0");
        selectedcustomername=preference.getString("MOVED_CUSNAME_SALESRETURN","");
        editText_OrderNo.setText(preference.getString("MOVED_ORDERNO_SALESRETURN",""));
        editText_Discount.setText(preference.getString("MOVED_DISCOUNT_SALESRETURN",""));

        // Web-service credentials sent as Wusr/Wpwd or Wsname/Wspwd with every SOAP request in
        // this class.
        ktuser="YOUR_WS_USER";
        ktpass="YOUR_WS_PASSWORD";

        listView= findViewById(R.id.product_list_view);
        // Stores the executive name, MaxDiscount and EditRateSetting in preferences. The discount
        // watcher reads MaxDiscount, so a discount typed before this task finishes is checked
        // against the previously stored cap, or "0" if none was ever stored.
        new getexecutive().execute();

        // A customer restored from preferences is locked. The field is re-enabled by the clear
        // button, by confirming the signature for a save, and after a successful upload.
        if (selectedcustomercode.length() > 0) {
            autocomplete_Customer.setEnabled(false);

        }
        else{
            autocomplete_Customer.setEnabled(true);

        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        registerReceiver(scanReceiver, filter);

        // Loads the pending cart from SQLite so lines saved on an earlier visit reappear with
        // fresh totals.
        getSavedSalesReturnData();
        // Printer binding needs the three permissions tested in checkPermissions. Otherwise they
        // are requested, and onRequestPermissionsResult binds when the first requested permission
        // comes back granted.
        if (checkPermissions()) {
            bindPrinterService();
        } else {
            requestPermissions();
        }

        autocomplete_Customer.setOnItemClickListener(onItemClickListener);

        // Save needs at least one cart line and a customer. The signature dialog fills static
        // fields of SalesReurnSignatureFragment (remark, signature, cash type), and its callback
        // snapshots the order number and discount before SaveAlert asks for confirmation.
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(productBillArray.size() > 0){
                    buttonFlag=0;
                    if(selectedcustomercode.length() == 0){
                        Toast.makeText(getApplicationContext(), "Choose Any Customer", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        final SalesReurnSignatureFragment signatureFragment = SalesReurnSignatureFragment.newInstance();
                        signatureFragment.setOnClickListener(new SalesReurnSignatureFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {

                                orderNos=editText_OrderNo.getText().toString().trim();
                                entred_discount=editText_Discount.getText().toString().trim();
                                autocomplete_Customer.setEnabled(true);

                                // total_amt from the latest reload becomes the header amount as
                                // Double.toString text, for example 25.65 gives "25.65".
                                SaveAlert(orderNos,selectedcustomercode,selectedcustomerrtype,selectedcustomername,Double.toString(total_amt));

                            }
                        });
                        FragmentManager fm = getSupportFragmentManager();
                        signatureFragment.show(fm,"");



                    }

                }
                else{
                    Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Checks the discount against the executive's cap, then reloads the cart so every line
        // amount and the total reflect the new percentage as it is typed.
        editText_Discount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String dis=editText_Discount.getText().toString().trim();
                // Inserting the "0" changes the text and fires this watcher again, and that nested
                // call does the check and reload. Returning here avoids Float.parseFloat("."),
                // which throws.
                if(dis.equals(".")){
                    editText_Discount.getText().insert(0, "0"); // a point alone reads as "0."
                    return;
                }

               if(dis.length() >0 ){
                   // The cap comes from getexecutive. With cap "10" and text "15", 15 > 10, so the
                   // last character is dropped and "1" remains.
                   String maxdis=preference.getString("MaxDiscount","0");
                   if(Float.parseFloat(dis) > Float.parseFloat(maxdis)){
                       Toast.makeText(getApplicationContext(), "Allowed maximum discount percentage is "+maxdis, Toast.LENGTH_SHORT).show();
                       dis = dis.substring(0, dis.length() - 1);

                       // setText("") and append each fire this watcher again, so the shortened
                       // value is checked and the cart reloaded by the nested calls before the
                       // reload just below runs.
                       editText_Discount.setText("");
                       editText_Discount.append(dis);
                       getSavedSalesReturnData();
                   }
                   else{
                       getSavedSalesReturnData();
                   }

                }
               else{
                   getSavedSalesReturnData();
               }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Opens the product picker with request code 5; onActivityResult reloads the cart for that
        // code whatever result the picker returns.
        button_add_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedcustomercode.length() == 0){
                    Toast.makeText(getApplicationContext(), "Select billing customer first", Toast.LENGTH_SHORT).show();

                }
                else{
                    startActivityForResult(new Intent(getApplicationContext(),SalesReturnProductActivity.class),5);
                }

            }
        });

        // Upload takes its snapshots of order number and discount before the signature dialog
        // opens. After the signature is confirmed, LoadXmlData builds the payload and
        // UploadBillingdetails sends it directly, without the confirmation and connectivity check
        // that UploadAlert provides.
        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(productBillArray.size() == 0){
                    Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                }
                else{
                    if(selectedcustomercode.length() > 0){
                        buttonFlag=1;

                        orderNos=editText_OrderNo.getText().toString().trim();
                        entred_discount=editText_Discount.getText().toString().trim();

                        final SalesReurnSignatureFragment signatureFragment = SalesReurnSignatureFragment.newInstance();
                        signatureFragment.setOnClickListener(new SalesReurnSignatureFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {
                                xmlData=LoadXmlData();
                                Log.e("ddd",xmlData);

                                new UploadBillingdetails().execute();
                            }
                        });
                        FragmentManager fm = getSupportFragmentManager();
                        signatureFragment.show(fm,"");


                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Select any customer", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        // Customer, order number, discount and their preference copies are cleared before the cart
        // is checked. Pressing clear therefore resets the customer even with an empty cart, while
        // cart lines are removed only if DeleteAlert is confirmed.
        button_clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedcustomerrtype = "0";
                selectedcustomercode = "";
                selectedcustomername = "";
                autocomplete_Customer.setText("");

                editText_Discount.setText("");
                editText_OrderNo.setText("");
                autocomplete_Customer.setEnabled(true);

                SharedPreferences.Editor editor =  preference .edit();
                editor.putString("MOVED_CUSCODE_SALESRETURN", "");
                editor.putString("MOVED_CUSRTYP_SALESRETURN", "0");
                editor.putString("MOVED_CUSNAME_SALESRETURN", "");
                editor.putString("MOVED_ORDERNO_SALESRETURN", "");
                editor.putString("MOVED_DISCOUNT_SALESRETURN", "");
                editor.apply();

                if(productBillArray.size() == 0){
                    Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                }
                else{
                    DeleteAlert();
                }


            }
        });

        // Tapping a line reopens the quantity dialog for that product in mode 1, while scans use
        // mode 0. The dialog's callback reloads the cart so the edited line and the total are
        // recomputed.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AddSalesReturnCartFragment billingfragment = AddSalesReturnCartFragment.newInstance(productBillArray.get(i),1);
                FragmentManager fm = getSupportFragmentManager();
                billingfragment.show(fm,"Add Quantity");

                billingfragment.setOnClickListener(new AddSalesReturnCartFragment.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {
                        getSavedSalesReturnData();
                    }
                });
            }
        });

        // A long press offers to remove the pending lines with that item code. Returning true
        // consumes the event so no click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                ProductModel product=productBillArray.get(i);
                RemoveItemAlert(product.getITEM_CODE());
                return true;
            }
        });




        // On API 24 and above this installs a VmPolicy built with no detections, replacing any VM
        // policy set earlier in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The camera product scan requires a customer first because the rate picked in
        // getbarcodedata depends on selectedcustomerrtype. Without camera permission the request
        // is made, and onRequestPermissionsResult launches the scanner once it is granted.
        imageView_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcode="";
                if(selectedcustomercode.length() == 0){
                    Toast.makeText(getApplicationContext(), "Select billing customer first", Toast.LENGTH_SHORT).show();

                }
                else{
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {

                        ActivityCompat.requestPermissions(SalesReturnActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);

                    } else {
                        Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }


            }
        });

        // The customer scan needs no prior selection. Result code 2 routes the scanned text to
        // Getcusmasdata.
        imageView_cus_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                barcode="";
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {


                    ActivityCompat.requestPermissions(SalesReturnActivity.this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CUS_CAMERA);

                }
                else{

                    Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                    startActivityForResult(intent, 2);

                }

            }
        });

        // Customer search as the user types. isPerformingCompletion is true while the widget
        // writes a chosen suggestion into the field, so picking an item does not start another
        // search.
        autocomplete_Customer.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {



                if (!autocomplete_Customer.isPerformingCompletion()) {

                    int cursorPosition = arg0.length();
                    customerSearchText = autocomplete_Customer.getText().toString();
                    if(customerSearchText.length() >0){
                        // Each space becomes %, so "ab cd" is sent as "ab%cd".
                        customerSearchText=customerSearchText.replace(" ", "%");
                        // An empty adapter is attached before the request so stale suggestions
                        // vanish at once; CusService attaches the filled adapter when results
                        // arrive.
                        cuslist=new ArrayList<AutoModel>();
                        adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                        autocomplete_Customer.setAdapter(adapters);

                        if(!checkexecution){
                            new CusService(customerSearchText).execute();
                        }

                    }else{
                        // Emptying the field drops the whole selection, including the rate type,
                        // so the next product scan cannot use the old customer's rates.
                        if (arg0.length() == 0) {
                            selectedcustomercode="";
                            selectedcustomername="";
                            selectedcustomerrtype = "0";
                            cuslist=new ArrayList<AutoModel>();
                            adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                            autocomplete_Customer.setAdapter(adapters);
                        }

                    }

                }


            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

            public void afterTextChanged(Editable arg0) {
            }
        });



        // Reprints or shares an earlier bill. The dialog is pre-filled with the last uploaded bill
        // number, and its callback fetches the number left in PrintSalesReturnForShare.newbill
        // with GetBillDetails in mode 1.
        button_getbill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String lastbillno = preference.getString("LastBillNo_SALESRETURN", "");

                final PrintSalesReturnForShare printfragment = PrintSalesReturnForShare.newInstance(lastbillno,"");
                FragmentManager fm = getSupportFragmentManager();
                printfragment.show(fm,"Print");
                printfragment.setOnClickListener(new PrintSalesReturnForShare.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {
                        // An empty bill number in the dialog starts no request.
                        if(PrintSalesReturnForShare.newbill.length() > 0){
                            boolean isConnected = false;
                            ConnectivityManager cm =
                                    (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            isConnected = activeNetwork != null &&
                                    activeNetwork.isConnectedOrConnecting();
                            if(isConnected){
                                if(PrintSalesReturnForShare.newbill.length() > 0){
                                    new GetBillDetails(PrintSalesReturnForShare.newbill,1).execute();
                                }

                            }
                            else {
                                Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
            }
        });

    }

    /**
     * Choosing a suggestion records code, name and rate type, fills the field without filtering,
     * moves focus to the order number and locks the customer field.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AutoModel customer = (AutoModel) parent.getItemAtPosition(position);
            selectedcustomercode = customer.getCode();
            selectedcustomername = customer.getName();
            selectedcustomerrtype = customer.getRtype();
            autocomplete_Customer.setText(customer.getName(),false);
            editText_OrderNo.requestFocus();
            autocomplete_Customer.setEnabled(false);

        }
    };

    /**
     * The check marks mirror scanType each time the menu is built.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_billing, menu);
        if (scanType==0){
            menu.findItem(R.id.menu_customer).setChecked(true);
        }else if (scanType==1){
            menu.findItem(R.id.menu_product).setChecked(true);
        }
        return true;
    }


    /**
     * Up navigation starts HomeActivity explicitly and finishes this screen, matching
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else if (id == R.id.menu_customer) {
            scanType=0;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Customer Scan Enabled", Toast.LENGTH_SHORT).show();
        }else if (id == R.id.menu_product) {
            scanType=1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Product Scan Enabled", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Unregisters the scanner receiver that onCreate registered, so no broadcast reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }
    /**
     * Builds the upload payload: one JSON object per cart line, with the header fields repeated on
     * every line, gathered under NewDataSet then Table. org.json's XML.toString writes that array
     * as repeated Table elements. If building the JSON fails, it shows a toast and returns the
     * empty string.
     */
    public String LoadXmlData(){
        String data="";
        JSONObject finalObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray productsArray = new JSONArray();

            for (int i = 0; i < productBillArray.size(); i++) {

                ProductModel model=productBillArray.get(i);
                JSONObject productObj = new JSONObject();
                productObj.put("or_no",orderNos);
                productObj.put("or_cucode",selectedcustomercode);
                productObj.put("or_rmcode",execode);
                // Remark and cash type come from static fields filled by the signature dialog.
                // or_sign is sent as an empty string here, while SaveBillListData stores
                // signatureText locally.
                productObj.put("or_rem", SalesReurnSignatureFragment.remarkText);
                productObj.put("or_sign","");
                productObj.put("or_cashtype", SalesReurnSignatureFragment.selectedRadio);
                // Serial numbers are 1-based in cart order.
                productObj.put("od_slno",Integer.toString(i+1));
                productObj.put("od_pc",model.getITEM_CODE());
                productObj.put("od_qty",model.getITEM_QTY());
                productObj.put("od_lqty",model.getITEM_LQTY());
                productObj.put("od_srt",model.getITEM_RATE());
                productObj.put("od_frq",model.getITEM_SCHEME());

                productObj.put("od_expiry",model.getITEM_EXPIRY());
                // An empty discount counts as 0; the field is rewritten too, so later lines and
                // SaveBillListData see "0".
                if(entred_discount.length() == 0){
                    entred_discount="0";
                }
                // The discount sent per line is the item's own percentage plus the form discount;
                // for example ITEM_DIS "2" and form "5" give "7.0" from Double.toString.
                String justnow_discount=Double.toString(Double.parseDouble(model.getITEM_DIS()) + Double.parseDouble(entred_discount));

                productObj.put("od_dis",justnow_discount);
                productObj.put("od_store",store_id);
                // Each line takes its own timestamp from the device clock in the default time
                // zone, so lines built across a second boundary can carry different seconds.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date();
                String curdt=dateFormat.format(date);
                productObj.put("or_dt",curdt);
                productsArray.put(productObj);
            }

            jsonObject.put(KEY_ITEM, productsArray);
            finalObject.put("NewDataSet", jsonObject);

            data=XML.toString(finalObject);
        } catch (JSONException e) {

            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return data;
    }


    /**
     * A camera grant launches the scanner with request code 1 for a product (100) or 2 for a
     * customer (102). For the printer request, only the first result is checked before binding.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA || requestCode == MY_PERMISSIONS_REQUEST_CUS_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(),SimpleScannerActivity.class);
                startActivityForResult(intent, requestCode == MY_PERMISSIONS_REQUEST_CAMERA ? 1 : 2);

            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        }else if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permissions are granted, bind to the printer service
                bindPrinterService();
            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Request codes: 1 is a product scan and 2 a customer scan, both acted on only with RESULT_OK.
     * 5 is the product picker and reloads the cart for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ConnectivityManager cm;
        NetworkInfo activeNetwork;
        boolean isConnected;
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Code to handle barcode result goes here...
            barcode = data.getStringExtra("SCAN_RESULT");
            Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_SHORT).show();
            // An empty product scan starts no lookup.
            if (barcode.length() >0){
                cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                activeNetwork = cm.getActiveNetworkInfo();
                isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    new getbarcodedata().execute();
                } else {
                    Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        }else if (requestCode==2 && resultCode == RESULT_OK) {
            // Code to handle barcode result goes here...
            cus_barcode = data.getStringExtra("SCAN_RESULT");
            cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

            activeNetwork = cm.getActiveNetworkInfo();
            isConnected = activeNetwork != null &&activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                new Getcusmasdata().execute();
            } else {
                Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        }
        else if(requestCode == 5){

            getSavedSalesReturnData();
        }
    }


    /**
     * Fills the autocomplete from the local CustomersList table, reading column 1 as shop code and
     * column 2 as name. With no rows the adapter stays null, since it was detached at the start.
     */
    public void getCustomerData(){
        autocomplete_Customer.setAdapter(null);
        customerArray = new ArrayList<CustomerModel>();
        arrayCusName = new ArrayList<String>();

        dbhandlr =  new SQLiteConnector(getApplicationContext());
        final SQLiteDatabase sqlitedb = dbhandlr.getWritableDatabase();
        final SQLiteQueryBuilder qurybuilder = new SQLiteQueryBuilder();

        String query="SELECT * FROM CustomersList";

        final Cursor cursor = sqlitedb.rawQuery(query, null);

        final int cntsize = cursor.getCount();
        if (cursor != null && cntsize != 0) {
            customerArray = new ArrayList<CustomerModel>();
            arrayCusName = new ArrayList<String>();
            int m=0;
            cursor.moveToFirst();
            do{
                String cusname=cursor.getString(2);
                arrayCusName.add(cusname);

                CustomerModel cmodel=new CustomerModel();
                cmodel.setSHOP_CODE(cursor.getString(1));
                cmodel.setSHOP_NAME(cursor.getString(2));
                customerArray.add(cmodel);


                m++;

            }while (cursor.moveToNext());

            autocomplete_Customer.setThreshold(1);//will start working from first character
            autocomplete_Customer.setAdapter(new CusSpinAdapter(getApplicationContext(), R.layout.auto_layout, customerArray));


        }
    }

    /**
     * Deletes through the content provider only pending rows (prod_stat "0") with this product
     * code, so lines already attached to a saved return stay. The cart is reloaded after the
     * delete.
     */
    public void RemoveItemAlert(final String itemcode){
        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove the item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getContentResolver().delete(LocalDbProvider.RETURN_SALES_URI,
                                "prod_id=? AND prod_stat=?",
                                new String[] { itemcode ,"0"});
                        getSavedSalesReturnData();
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
     * Asks for confirmation and checks connectivity before UploadBillingdetails. That task sends
     * whatever xmlData holds, so LoadXmlData must have run first.
     */
    public void UploadAlert(){
        new AlertDialog.Builder(this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ConnectivityManager cm =
                                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting();
                        if(isConnected){
                            new UploadBillingdetails().execute();

                        }
                        else {
                            Toast.makeText(SalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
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
     * Removes every pending row and leaves lines already attached to a saved header (prod_stat
     * "1").
     */
    public void DeleteAlert(){
        new AlertDialog.Builder(this)
                .setTitle("Clear")
                .setMessage("Are you really want to clear the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getContentResolver().delete(LocalDbProvider.RETURN_SALES_URI,
                                "prod_stat=?",
                                new String[]{"0"});
                        getSavedSalesReturnData();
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
     * Back always returns to HomeActivity and finishes this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(),HomeActivity.class));
        finish();
    }

    /**
     * Reloads pending lines into a new productBillArray and adapter and recomputes each line's
     * discounted amount and the overall total. Columns read: 0 id, 1 code, 2 name, 3 qty, 4 rate,
     * 5 scheme, 6 discount, 9 expiry, 10 loose qty, 11 store, 12 unit, 13 barcode. With no rows
     * the total bar is hidden and an empty adapter is set, but total_amt keeps its previous value.
     */
    public void getSavedSalesReturnData(){
        productBillArray = new ArrayList<ProductModel>();

        dbhandlr =  new SQLiteConnector(getApplicationContext());
        final SQLiteDatabase sqlitedb = dbhandlr.getWritableDatabase();
        final SQLiteQueryBuilder qurybuilder = new SQLiteQueryBuilder();

        // prod_stat '0' marks lines not yet attached to a saved return; SaveBillListData sets it
        // to '1'.
        String query="SELECT * FROM SalesReturnDb WHERE prod_stat='0'";
        Log.e("asfas",query);

        final Cursor cursor = sqlitedb.rawQuery(query, null);

        final int cntsize = cursor.getCount();
        Log.e("count",Integer.toString(cntsize));
        if (cursor != null && cntsize != 0) {
            lin_total.setVisibility(View.VISIBLE);
            total_amt=0.0;
            int m=0;

            cursor.moveToFirst();
            do{
                ProductModel model=new ProductModel();
                model.setITEM_ID(cursor.getString(0));
                model.setITEM_CODE(cursor.getString(1));
                model.setITEM_RATE(cursor.getString(4));
                model.setITEM_DIS(cursor.getString(6));
                model.setITEM_SCHEME(cursor.getString(5));
                model.setITEM_QTY(cursor.getString(3));

                model.setITEM_EXPIRY(cursor.getString(9));

                model.setITEM_LQTY(cursor.getString(10));
                model.setITEM_STORE(cursor.getString(11));
                model.setITEM_UNIT(cursor.getString(12));
                model.setITEM_BARCODE(cursor.getString(13));

                // The stored name ends with " | " followed by the expiry-mandatory flag
                int lastDelimiterIndex = cursor.getString(2).lastIndexOf(" | ");
                // Text after the last " | " is the flag; for "Item A | 1" it is "1".
                String lastItem = cursor.getString(2).substring(lastDelimiterIndex + 3).trim();
                // Text before the first " | " is the name, so "Item A | B | 1" gives "Item A" and
                // flag "1".
                String resultString = cursor.getString(2).substring(0, cursor.getString(2).indexOf(" | ")).trim();

                model.setITEM_NAME(resultString);
                model.setITEM_EXPMAND(lastItem);
                Log.e("eeeee",lastItem);

                Double total=0.0;
                // The form discount is read again for every row, so a reload from the discount
                // watcher applies the new percentage to every line.
                String new_disc =editText_Discount.getText().toString().trim();

                // Column 12 is the count of loose units per pack and must parse as a number.
                Float unitdata = Float.parseFloat(cursor.getString(12));
                String lqty = cursor.getString(10);

                if (lqty.length() == 0) {
                    lqty = "0";
                }

                Double totalloose_amt=0.0,totalpack_amt=0.0;
                // Loose amount is rate divided by units per pack times loose count: rate 12.00,
                // unit 12, loose 3 give 3.00. A unit of 0 skips this part instead of dividing by
                // zero.
                if(unitdata != 0){
                    if(model.getITEM_RATE().length() > 0){
                        totalloose_amt=(Double.parseDouble(model.getITEM_RATE())/unitdata)* Double.parseDouble(lqty);
                    }

                }

                Double grandtotal =0.0;
                // Pack amount is rate times pack quantity, for example 12.00 x 2 = 24.00; with the
                // loose part above the grand total is 27.00.
                if(model.getITEM_RATE().length() > 0 && model.getITEM_QTY().length() > 0){
                    totalpack_amt=(Double.parseDouble(cursor.getString(4))*Double.parseDouble(cursor.getString(3)));
                }

                grandtotal=totalloose_amt+totalpack_amt;

                if(new_disc.length() == 0){
                    new_disc="0";
                }
                if(model.getITEM_RATE().length() > 0 && model.getITEM_QTY().length() > 0){

                    // The discount percentage is the form value plus the line's own: 5 + 0 = 5% of
                    // 27.00 is 1.35, so the line total is 25.65. A line with an empty rate or
                    // quantity keeps a total of 0.
                    Double dis_per=((Double.parseDouble(new_disc) + Double.parseDouble(cursor.getString(6)))/100)*grandtotal;
                    total=grandtotal - dis_per;
                }


                total_amt+=total;

                // ITEM_MRP carries the formatted line total shown by the adapter; ITEM_SLNO
                // carries the 1-based position.
                model.setITEM_MRP(decimal.format(total));
                m++;
                model.setITEM_SLNO(Integer.toString(m));
                productBillArray.add(model);
            }while (cursor.moveToNext());

            // For example, lines of 25.65 and 10.00 show "Total : 35.65".
            textView_Total.setText("Total : "+decimal.format(total_amt));

            dataAdapter = new SalesReturnAdapter(this,productBillArray);
            listView.setAdapter(dataAdapter);
        }
        else{
            lin_total.setVisibility(View.GONE);
            dataAdapter = new SalesReturnAdapter(this,productBillArray);
            listView.setAdapter(dataAdapter);

        }

    }



    /**
     * After confirmation, clears the carried MOVED_* preferences and saves locally with an empty
     * bill number, which marks the header unsynced (order_sync "0"). The discount passed on is the
     * snapshot in entred_discount, not a parameter.
     */
    public void SaveAlert(final String orderno, final String cuscode,final String cusrtyp,final String cusnm,final String totamt){
        new AlertDialog.Builder(this)
                .setTitle("Save")
                .setMessage("Are you really want to save the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor =  preference .edit();
                        editor.putString("MOVED_CUSCODE_SALESRETURN", "");
                        editor.putString("MOVED_CUSRTYP_SALESRETURN", "0");
                        editor.putString("MOVED_CUSNAME_SALESRETURN", "");
                        editor.putString("MOVED_ORDERNO_SALESRETURN", "");
                        editor.putString("MOVED_DISCOUNT_SALESRETURN", "");
                        editor.apply();
                        SaveBillListData(orderno,cuscode,cusrtyp,cusnm,totamt,"",entred_discount);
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
     * Inserts a header row, reads its id from the URI the insert returns, and attaches every
     * pending line to it by setting prod_orderid and prod_stat "1"; getSavedSalesReturnData then
     * no longer sees those lines. Customer code goes into user_id, customer name into exe_id and
     * the order number into sync_status.
     */
    public void SaveBillListData(String orderno,String cuscode,String cusRtyp,String cusnm,String totamt,String billno,
                                 String discout_){
        dbhandlr =  new SQLiteConnector(getApplicationContext());
        final SQLiteDatabase sqlitedb = dbhandlr.getWritableDatabase();
        final SQLiteQueryBuilder qurybuilder = new SQLiteQueryBuilder();

        ContentValues values = new ContentValues();
        values.put("user_id", cuscode);
        values.put("exe_id", cusnm);
        values.put("cus_rtyp", cusRtyp);
        values.put("sync_status", orderno);
        values.put("order_discount",discout_);
        values.put("order_store",store_id);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String datecurrent=dateFormat.format(date);
        values.put("order_date",datecurrent);

        // A bill number means the return already reached the server, so order_sync becomes "1";
        // SaveAlert passes "", giving "0".
        if(billno.length() >0){
            values.put("order_sync","1");

        }
        else{
            values.put("order_sync","0");
        }
        values.put("order_amount", totamt);
        values.put("order_billno",billno);
        // Remark, signature and cash type are read from static fields of the signature dialog, so
        // they hold whatever that dialog last stored.
        values.put("order_remark", SalesReurnSignatureFragment.remarkText);
        values.put("order_sign", SalesReurnSignatureFragment.signatureText);
        values.put("order_cash", SalesReurnSignatureFragment.selectedRadio);
        Uri uri;

        uri=getContentResolver().insert(LocalDbProvider.RETURN_SAVEDSALES_URI,values);
        // The second path segment of the returned URI is used as the header id stored in each
        // line's prod_orderid.
        String contentid = uri.getPathSegments().get(1);
        Log.e("content id",contentid);
        ContentValues lineValues = new ContentValues();
        lineValues.put("prod_orderid", contentid);
        lineValues.put("prod_stat","1");

        String selection = "prod_stat=?";
        String[] selectionArgs = {"0"};

        // A single update attaches every pending line at once, whichever customer they were added
        // under.
        int count = getContentResolver().update(LocalDbProvider.RETURN_SALES_URI,lineValues, selection ,selectionArgs);

        // The reload finds no pending rows and hides the total bar, but it leaves total_amt as it
        // was, so the total text is reset explicitly below.
        getSavedSalesReturnData();

        autocomplete_Customer.setText("",false);
        editText_OrderNo.setText("");
        editText_Discount.setText("");
        selectedcustomercode="";
        selectedcustomername="";
        selectedcustomerrtype = "0";
        lin_total.setVisibility(View.GONE);
        textView_Total.setText("Total :0.00");
    }

    /**
     * True only when all three permissions are granted.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Method to request permissions
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Binds the Sunmi inner printer service. The callback stores the service in
     * sunmiPrinterService on connect and sets it to null on disconnect, and printText checks for
     * null before printing. A false bind result shows a toast; an InnerPrinterException is only
     * logged.
     */
    private void bindPrinterService() {
        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            public void onConnected(SunmiPrinterService service) {
                sunmiPrinterService = service;
                Toast.makeText(SalesReturnActivity.this, "Printer connected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnected() {
                sunmiPrinterService = null;
                Toast.makeText(SalesReturnActivity.this, "Printer disconnected", Toast.LENGTH_SHORT).show();
            }
        };

        try {
            boolean result = InnerPrinterManager.getInstance().bindService(this, innerPrinterCallback);
            if (!result) {
                Toast.makeText(this, "Failed to bind printer service", Toast.LENGTH_SHORT).show();
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    // Printing text on the receipt
    private void printText(SoapObject respondse) {
        if (sunmiPrinterService == null) {
            Toast.makeText(this, "Printer service not available", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            int m=0;
            String totalAmt="",totalDisAmt="";
            // m counts the rows for the "Total Items" line.
            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                m++;
                SoapObject s = (SoapObject) respondse.getProperty(i);


                if(i == 0){


                    String b_nm=String.valueOf(s.getProperty("BR_NM"));
                    String brcod=String.valueOf(s.getProperty("SH_BRCOD"));

                    String fmname = preference.getString("FM_NAME", "");

                    // In the printer service API, alignment 1 centres and 0 left-aligns; the logo
                    // and branch lines are centred.
                    sunmiPrinterService.setAlignment(1, null);
                    // Load the image from resources
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnclogoblue);

                    // Resize the image to 576 pixels in width while maintaining the aspect ratio
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 576, bitmap.getHeight() * 576 / bitmap.getWidth(), false);

                    // Print the resized image
                    sunmiPrinterService.printBitmap(resizedBitmap, null);
                    sunmiPrinterService.printTextWithFont("\n"+b_nm+"\n", null, 36, null);


                    String ad1_="";
                    if(s.hasProperty("BR_AD1")){
                        ad1_=String.valueOf(s.getProperty("BR_AD1"));
                        // ksoap2 turns an empty element into "anyType{}" through String.valueOf,
                        // so such values are blanked; the line is still printed, leaving a blank
                        // line.
                        if(ad1_.equals("anyType{}")){
                            ad1_="";
                        }
                        sunmiPrinterService.printTextWithFont(ad1_+"\n", null, 33, null);
                    }

                    String ad2_="";
                    if(s.hasProperty("BR_AD2")){
                        ad2_=String.valueOf(s.getProperty("BR_AD2"));
                        if(ad2_.equals("anyType{}")){
                            ad2_="";
                        }
                        sunmiPrinterService.printTextWithFont(ad2_+"\n", null, 33, null);
                    }

                    String ad3_="";

                    if(s.hasProperty("BR_AD3")){
                        ad3_=String.valueOf(s.getProperty("BR_AD3"));
                        if(ad3_.equals("anyType{}")){
                            ad3_="";
                        }
                        sunmiPrinterService.printTextWithFont(ad3_+"\n", null, 33, null);
                    }

                    String ad4_="";

                    if(s.hasProperty("BR_AD4")){
                        ad4_=String.valueOf(s.getProperty("BR_AD4"));
                        if(ad4_.equals("anyType{}")){
                            ad4_="";
                        }
                        sunmiPrinterService.printTextWithFont(ad4_+"\n", null, 33, null);
                    }

                    String ph_="";
                    if(s.hasProperty("BR_PH")){
                        ph_=String.valueOf(s.getProperty("BR_PH"));
                        if(ph_.equals("anyType{}")){
                            ph_="";
                        }
                        sunmiPrinterService.printTextWithFont(ph_+"\n", null, 33, null);
                    }

                    // Center the text for the title

                    sunmiPrinterService.printTextWithFont("Sales Return\n", null, 34, null);



                    // Align text to the left
                    sunmiPrinterService.setAlignment(0, null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    String cus_code=String.valueOf(s.getProperty("CU_CODE"));
                    String cus_name=String.valueOf(s.getProperty("CU_NAME"));
                    String billno=String.valueOf(s.getProperty("SH_NO"));
                    String billdate=String.valueOf(s.getProperty("SH_DT"));
                    String cashType=String.valueOf(s.getProperty("SH_TYP"));

                    String tfdisper ="";
                    if(s.hasProperty("SH_DISPER")){
                        // SH_DISPER is printed with "%" appended; without it the "Discount : "
                        // line stays blank.
                        tfdisper =s.getProperty("SH_DISPER")+"%";
                    }
                    // Cash type codes: "5" prints Credit and "2" prints Cash; any other code is
                    // printed as received.
                    if(cashType.equals("5")){
                        cashType="Credit";
                    }
                    else if(cashType.equals("2")){
                        cashType="Cash";
                    }



                    // Center the text for the title
                    sunmiPrinterService.setAlignment(1, null);
                    sunmiPrinterService.printTextWithFont(cashType+"\n", null, 32, null);
                    sunmiPrinterService.setAlignment(0, null);
                    sunmiPrinterService.printTextWithFont("Customer : "+cus_name+"-"+cus_code+"\n", null,28, null);
                    sunmiPrinterService.printTextWithFont("Bill No. : "+billno+"\n", null,28, null);
                    // Only the part before "T" of SH_DT is printed, which drops the time from a
                    // timestamp.
                    sunmiPrinterService.printTextWithFont("Date     : "+billdate.split("T")[0]+"\n", null,28, null);
                    sunmiPrinterService.printTextWithFont("Discount : "+tfdisper+"\n\n", null,28, null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);


                    // Column heads for the receipt; the item rows use their own wider format in
                    // printItem.
                    sunmiPrinterService.printText(String.format("%-11s %4s %-3s %4s %5s %6s %6s\n",
                            "Product", "Pack", "Qty", "Free", "Rate", "Dis", "Amt"), null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                }





                String pro_name=String.valueOf(s.getProperty("SD_PN"));

                String pro_barcode="";
                if(s.hasProperty("PM_MBCOD")){
                    pro_barcode=String.valueOf(s.getProperty("PM_MBCOD"));
                }

                String pro_pack="";
                if(s.hasProperty("SD_PAC")){
                    pro_pack=String.valueOf(s.getProperty("SD_PAC"));
                }

                String pro_bun=String.valueOf(s.getProperty("SD_BUN"));
                String pro_free=String.valueOf(s.getProperty("SD_FRQ"));
                String pro_disamt=String.valueOf(s.getProperty("SD_DISAMT"));
                String pro_quantity=String.valueOf(s.getProperty("SD_QTY"));
                String pro_rate=String.valueOf(s.getProperty("SD_SRT"));
                String pro_amt=String.valueOf(s.getProperty("SD_AMT"));
                // Header totals repeat on every row, and the values from the last row are the ones
                // kept for the totals.
                totalAmt=String.valueOf(s.getProperty("SH_AMT"));
                totalDisAmt=String.valueOf(s.getProperty("SH_DISAMT"));

                // The unit falls back to SD_BUN when SD_UN is absent or empty.
                String unit=pro_bun;
                if(s.hasProperty("SD_UN")){
                    unit=String.valueOf(s.getProperty("SD_UN"));
                }
                if(unit.equals("anyType{}")){
                    unit=pro_bun;
                }

                // Rate per pack is SD_SRT divided by SD_UN times SD_BUN: 24 / 12 x 6 = 12.00.
                // Integer.parseInt needs whole-number text for both unit and bundle.
                double srt_=Double.parseDouble(pro_rate)/Integer.parseInt(unit);
                double rat_=Integer.parseInt(pro_bun)*srt_;
                String rt=decimal.format(rat_);

                // Net line amount is SD_AMT minus SD_DISAMT.
                double amt_=Double.parseDouble(pro_amt)-Double.parseDouble(pro_disamt);


                // Integer division gives whole packs: quantity 20 with bundle 6 gives 3 and drops
                // the remainder, and free 6 gives 1.
                int pack=Integer.parseInt(pro_quantity)/Integer.parseInt(pro_bun);
                int freepack=Integer.parseInt(pro_free)/Integer.parseInt(pro_bun);

                printItem(pro_name,pro_barcode,pro_pack,freepack,pack,Double.parseDouble(rt),Double.parseDouble(pro_disamt),amt_);

            }

            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            // Shows the number of bill rows, not the sum of quantities.
            sunmiPrinterService.printText(String.format("%-10s %5s\n",
                    "Total Items : ", Integer.toString(m)), null);
            // Net bill amount is SH_AMT minus SH_DISAMT from the last row, formatted to two
            // places.
            sunmiPrinterService.printText(String.format("%-10s %25s\n",
                    "Total Amount: ", decimal.format(Double.parseDouble(totalAmt)-Double.parseDouble(totalDisAmt))), null);
            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            // Feed the paper

            sunmiPrinterService.lineWrap(3, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Helper method to print an item
    private void printItem(String productName, String barcode, String pack, int free, int qty, double rate, double dis, double amt) {
        try {
            String itemLine = "";
            String free_="";
            if(free >0 ){
                free_=Integer.toString(free);
            }
            String disc ="";
            if(dis>0){
                disc=decimal.format(dis);
            }
            // A missing barcode comes back as "anyType{}" and is printed blank.
            if(barcode.contains("anyType{}")){
                barcode="";
            }



            // Format widths are minimums: a barcode longer than 13 characters widens the row
            // instead of being cut.
            itemLine += String.format("%-13s %-3s %4d %4s %8s %7s %8s\n",
                    barcode,
                    pack.trim(),
                    qty,
                    free_,
                    decimal.format(rate),
                    disc,
                    decimal.format(amt));
            sunmiPrinterService.printTextWithFont(itemLine, null, 20, null);
            sunmiPrinterService.printTextWithFont(productName+"\n", null, 20, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sends a WhatsApp message with a link to the uploaded PDF
    private void SendWhatsappMessage(String mobileno,String filename,String message,String apiurl,String authkey,String appkey) {
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("appkey", appkey)
                .add("authkey", authkey)
                .add("to", mobileno)
                .add("message",message)
                .add("file", "http://docs.example:8121/doc/CNCLIVEORDER/"+filename+".PDF")
                .build();

        Request request = new Request.Builder()
                .url(apiurl)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    // Process responseBody
                    Log.e("resp",responseBody);
                    Gson gson = new Gson();
                    MessageResponse messageResponse = gson.fromJson(responseBody, MessageResponse.class);
                    String messageStatus=messageResponse.getData().getStatus_code();

                }
            }
        });
    }

    /**
     * Empties a directory depth-first: files are deleted, subdirectories are emptied and then
     * removed. The directory passed in is kept, and a non-directory argument does nothing.
     */
    public void deleteAllFilesInDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        boolean delete=file.delete(); // Delete each file
                    } else if (file.isDirectory()) {
                        // Recursively delete subdirectories
                        deleteAllFilesInDirectory(file);
                        file.delete(); // Delete the directory itself
                    }
                }
            }
        }
    }
    /**
     * Builds a PDF of the bill in the LiveOrderKluster folder on external storage, then prints
     * and/or uploads it depending on stat and PrintSalesReturnForShare.flg. The layout is a page
     * header handler, address lines, a title, a dashed box of customer and bill details, the item
     * table and a footer handler. An IOException shows "Failed to create PDF".
     */
    private void createAndOpenPDF(SoapObject respondse, String billno_,int stat) {
        File storageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster");
        if (!storageDir.exists()) {
            // If the folder cannot be created, the toast is shown but writing the file is still
            // attempted below.
            if (!storageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
            }
        }
        else{
            // An existing folder is emptied first, so only the bill being built remains; anything
            // else stored there is deleted too.
            deleteAllFilesInDirectory(storageDir);
        }

        // The file is named after the bill number with ".pdf"; the link in SendWhatsappMessage
        // uses ".PDF".
        File pdfFile = new File(storageDir, billno_+".pdf");
        try {
            FileOutputStream fos = new FileOutputStream(pdfFile);
            PdfWriter writer = new PdfWriter(fos);
            PdfDocument pdf = new PdfDocument(writer);
            Document document = new Document(pdf);
            int m=0;
            String totalAmt="",totalDisAmt="";
            String b_nm="",billno="",billdate="";
            String ad1_="";
            String ad2_="";
            String ph_="";
            String cusMob="";
            int totpackqty=0;

            String apiurl="",authkey="",appkey="",defmsg="";
            // Ten relative widths summing to 12, so Particulars gets 3/12 = 25% of the table and
            // each other column about 8.3%.
            float[] columnWidthsDet = {1f, 1f, 3f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};

            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));
            tableDet.setWidth(UnitValue.createPercentValue(100));

            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                m++;
                SoapObject s = (SoapObject) respondse.getProperty(i);
                if(i == 0){

                    b_nm=String.valueOf(s.getProperty("BR_NM"));
                    ph_=String.valueOf(s.getProperty("BR_PH"));
                    // The message API URL and keys come from the first bill row and are passed on
                    // to UploadFileTask.
                    apiurl=String.valueOf(s.getProperty("BR_APIURL"));
                    appkey=String.valueOf(s.getProperty("BR_APPKEY"));
                    authkey=String.valueOf(s.getProperty("BR_AUTHKEY"));
                    defmsg=String.valueOf(s.getProperty("BR_WMSG"));
                    String b_branch_id=String.valueOf(s.getProperty("SH_BRCOD"));
                    String fmname = preference.getString("FM_NAME", "");

                    String cus_code=String.valueOf(s.getProperty("CU_CODE"));
                    String cus_name=String.valueOf(s.getProperty("CU_NAME"));
                    billno=String.valueOf(s.getProperty("SH_NO"));
                    billdate=String.valueOf(s.getProperty("SH_DT"));
                    String cashType=String.valueOf(s.getProperty("SH_TYP"));
                    String rep_billname=String.valueOf(s.getProperty("SH_USR"));
                    String orderno="",remark="",cuspobox="",cusphone="";

                    if(s.hasProperty("CU_MOBILE")){
                        cusMob=String.valueOf(s.getProperty("CU_MOBILE"));
                        if(cusMob.equals("anyType{}")){
                            cusMob="";
                        }
                    }

                    if(s.hasProperty("CU_PHONE")){
                        cusphone=String.valueOf(s.getProperty("CU_PHONE"));
                        if(cusphone.equals("anyType{}")){
                            cusphone="";
                        }
                    }
                    if(s.hasProperty("CU_POBOX")){
                        cuspobox=String.valueOf(s.getProperty("CU_POBOX"));
                        if(cuspobox.equals("anyType{}")){
                            cuspobox="";
                        }
                    }

                    if(s.hasProperty("SH_LPONO")){
                        orderno=String.valueOf(s.getProperty("SH_LPONO"));
                        if(orderno.equals("anyType{}")){
                            orderno="";
                        }
                    }
                    if(s.hasProperty("SH_REM")){
                        remark=String.valueOf(s.getProperty("SH_REM"));
                        if(remark.equals("anyType{}")){
                            remark="";
                        }
                    }




                    // Logo bytes and branch name go to HeaderEventHandler, registered for END_PAGE
                    // before any content is added, so it is in place for the first page end.
                    byte[] imageBytes = ImageUtil.getImageBytes(getApplicationContext(), R.drawable.cncqatar);

                    HeaderEventHandler eventHandler = new HeaderEventHandler(b_nm, imageBytes);

                    pdf.addEventHandler(PdfDocumentEvent.END_PAGE, eventHandler);

                    if(s.hasProperty("BR_AD1")){
                        ad1_=String.valueOf(s.getProperty("BR_AD1"));
                        if(ad1_.equals("anyType{}")){
                            ad1_="";
                        }else{
                            // The negative top margin pulls the first address line closer to
                            // whatever sits above it.
                            Paragraph subtitle1 = new Paragraph(ad1_)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(-5)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0f)
                                    .setPaddingBottom(0f);

                            document.add(subtitle1);                        }

                    }

                    if(s.hasProperty("BR_AD2")){
                        ad2_=String.valueOf(s.getProperty("BR_AD2"));
                        if(ad2_.equals("anyType{}")){
                            ad2_="";
                        }
                        else{
                            Paragraph subtitle1 = new Paragraph(ad2_)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0f)
                                    .setMarginBottom(0f)
                                    .setPaddingTop(0f)
                                    .setPaddingBottom(0f);

                            document.add(subtitle1);                        }
                    }

                    if(s.hasProperty("BR_AD3")){
                        String ad3_=String.valueOf(s.getProperty("BR_AD3"));
                        if(!ad3_.equals("anyType{}")){
                            Paragraph subtitle1 = new Paragraph(ad3_)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0f)
                                    .setMarginBottom(0f)
                                    .setPaddingTop(0f)
                                    .setPaddingBottom(0f);

                            document.add(subtitle1);                     }
                    }
                    if(s.hasProperty("BR_AD4")){
                        String ad4_=String.valueOf(s.getProperty("BR_AD4"));
                        if(!ad4_.equals("anyType{}")){
                            Paragraph subtitle1 = new Paragraph(ad4_)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0f)
                                    .setMarginBottom(0f)
                                    .setPaddingTop(0f)
                                    .setPaddingBottom(0f);

                            document.add(subtitle1);                  }
                    }
                    if(s.hasProperty("BR_PH")){
                        String ph=String.valueOf(s.getProperty("BR_PH"));
                        if(!ph.equals("anyType{}")){
                            Paragraph subtitle1 = new Paragraph("Phone : "+ph)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0f)
                                    .setMarginBottom(0f)
                                    .setPaddingTop(0f)
                                    .setPaddingBottom(0f);

                            document.add(subtitle1);
                        }
                    }

                    Paragraph subtitle1 = new Paragraph("SALES RETURN")
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER).setMarginTop(5f).setFontColor(new DeviceRgb(57, 73, 171));

                    document.add(subtitle1);

                    String tfdisper ="";
                    if(s.hasProperty("SH_DISPER")){
                        tfdisper =s.getProperty("SH_DISPER")+"%";
                    }
                    if(cashType.equals("5")){
                        cashType="Credit";
                    }
                    else if(cashType.equals("2")){
                        cashType="Cash";
                    }
                    // Create a dashed container with rounded corners
                    Div container = new Div();
                    DashedBorder dashedBorder = new DashedBorder(1);

                    container.setBorder(dashedBorder);
                    BorderRadius borderRadius = new BorderRadius(5);
                    container.setBorderRadius(borderRadius);
                    // Set the width of the container to take up the full width of the page
                    container.setWidth(UnitValue.createPercentValue(100));
                    container.setPadding(10);

                    Paragraph containerHeader = new Paragraph(cashType)
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER);
                    // Add the header to the container
                    container.add(containerHeader);


                    // The outer table splits its two columns 2:1, and each cell also gets a
                    // percentage width of its own.
                    float[] comcolumnhead = {2,1};
                    Cell customerCell = new Cell()
                            .add(new Paragraph(cus_code)).setBorder(Border.NO_BORDER)
                            .setFontSize(8)
                            .setFontColor(new DeviceRgb(255, 0, 0)); // Red color

                    Table combinedDivTable=new Table(comcolumnhead);
                    Table billTable = new Table(new float[]{1f, 1f});
                    billTable.addCell(new Cell().add(new Paragraph("A/C      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(customerCell);
                    billTable.addCell(new Cell().setBorder(Border.NO_BORDER));
                    billTable.addCell(new Cell().add(new Paragraph(cus_name)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph("PO Box   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph(cuspobox)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph("Contact  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph(cusphone)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph("Remark   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable.addCell(new Cell().add(new Paragraph(remark)).setBorder(Border.NO_BORDER).setFontSize(8));

                    // Create a Table for the billing details
                    Table billTable2 = new Table(new float[]{1f, 1f});
                    billTable2.addCell(new Cell().add(new Paragraph("Date      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph(billdate.split("T")[0])).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph("Bill No.  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph(billno)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph("Salesman  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph(rep_billname)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph("Order No. :")).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph(orderno)).setBorder(Border.NO_BORDER).setFontSize(8));
                    billTable2.addCell(new Cell().add(new Paragraph("Terms     : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    // Terms are printed as the fixed text "30 Days" for every bill.
                    billTable2.addCell(new Cell().add(new Paragraph("30 Days")).setBorder(Border.NO_BORDER).setFontSize(8));

                    Cell combinedCell1 = new Cell().add(billTable).setBorder(Border.NO_BORDER);
                    Cell combinedCell2 = new Cell().add(billTable2).setBorder(Border.NO_BORDER);

                    combinedDivTable.addCell(combinedCell1.setWidth(UnitValue.createPercentValue(70)));
                    combinedDivTable.addCell(combinedCell2.setWidth(UnitValue.createPercentValue(35)));
                    // Add the combined table to the container

                    container.add(combinedDivTable);
                    document.add(container);





                    // Added with addHeaderCell, which iText repeats at the top of the table on
                    // each page it spans.
                    String[] headersdet = {"Sl.No.","Code", "Particulars","Part No.", "Pack", "Qty","Free" ,"Price", "Disc","Amount"};
                    // Add headers to the table
                    for (String header : headersdet) {
                        Cell cell = new Cell()
                                .add(new Paragraph(header)
                                        .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                                        .setFontSize(9)) // Set font size
                                .setBorder(new SolidBorder(1));
                        tableDet.addHeaderCell(cell);
                    }
                }

                String pro_name=String.valueOf(s.getProperty("SD_PN"));

                String pro_barcode="";
                if(s.hasProperty("PM_MBCOD")){
                    pro_barcode=String.valueOf(s.getProperty("PM_MBCOD"));
                }
                // Unlike printText, the PDF blanks an empty part number here before it reaches its
                // cell.
                if(pro_barcode.equals("anyType{}")){
                    pro_barcode="";
                }
                String pro_pack="";
                if(s.hasProperty("SD_PAC")){
                    pro_pack=String.valueOf(s.getProperty("SD_PAC"));
                }
                String pro_code=String.valueOf(s.getProperty("SD_PC"));

                String pro_bun=String.valueOf(s.getProperty("SD_BUN"));
                String pro_free=String.valueOf(s.getProperty("SD_FRQ"));
                String pro_disamt=String.valueOf(s.getProperty("SD_DISAMT"));
                String pro_quantity=String.valueOf(s.getProperty("SD_QTY"));
                String pro_rate=String.valueOf(s.getProperty("SD_SRT"));
                String pro_amt=String.valueOf(s.getProperty("SD_AMT"));
                totalAmt=String.valueOf(s.getProperty("SH_AMT"));
                totalDisAmt=String.valueOf(s.getProperty("SH_DISAMT"));


                String unit=pro_bun;
                if(s.hasProperty("SD_UN")){
                    unit=String.valueOf(s.getProperty("SD_UN"));
                }
                if(unit.equals("anyType{}")){
                    unit=pro_bun;
                }


                double srt_=Double.parseDouble(pro_rate)/Integer.parseInt(unit);
                double rat_=Integer.parseInt(pro_bun)*srt_;
                String rt=decimal.format(rat_);

                double amt_=Double.parseDouble(pro_amt)-Double.parseDouble(pro_disamt);


                int pack=Integer.parseInt(pro_quantity)/Integer.parseInt(pro_bun);
                int freepack=Integer.parseInt(pro_free)/Integer.parseInt(pro_bun);

                // totpackqty sums packs plus free packs across rows, so a row of 3 packs and 1
                // free adds 4.
                int totalpack=pack+freepack;
                totpackqty +=totalpack;


                Cell cell_ = new Cell().add(new Paragraph(Integer.toString(m)).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_);
                Cell cell_code = new Cell().add(new Paragraph(pro_code).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_code);
                Cell cell1 = new Cell().add(new Paragraph(pro_name).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell1);
                Cell cell_barcode = new Cell().add(new Paragraph(pro_barcode).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_barcode);
                Cell cell_pack = new Cell().add(new Paragraph(pro_pack).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_pack);

                Cell cell2 = new Cell().add(new Paragraph(Integer.toString(pack)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell2);
                Cell cell_free = new Cell().add(new Paragraph(Integer.toString(freepack)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_free);
                // rt is already two-decimal text, so parsing and formatting it again yields the
                // same value.
                Cell cell3 = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(rt))).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell3);
                Cell cell4 = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(pro_disamt))).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell4);
                Cell cell5 = new Cell().add(new Paragraph(decimal.format(amt_))).setFontSize(8).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell5);

            }





            // Same net formula as the receipt: SH_AMT minus SH_DISAMT from the last row.
            String finalamt= decimal.format(Double.parseDouble(totalAmt)-Double.parseDouble(totalDisAmt));

            // The footer handler gets the pack count and net amount. It is registered before the
            // table is added and the document closed, so it runs on every page end, the last one
            // included.
            pdf.addEventHandler(PdfDocumentEvent.END_PAGE, new FooterEventHandler(Integer.toString(totpackqty), finalamt));
            document.add(tableDet);


            // Closing writes the PDF out and closes the file stream, so the file is complete
            // before any upload reads it.
            document.close();

            // The message uses the date converted to dd-MM-yyyy. convertDateFormat returns null on
            // a parse failure, and concatenation then writes "null".
            String message ="*Dear Customer*,\n\n"+defmsg+" \uD83D\uDECD\uFE0F\n\n"+b_nm+
                    ".  \uD83D\uDECD\uFE0F\n"+ad1_+"\n"+ad2_+"\n"+ph_+"\n\n"+ "Bill No. "+billno+"\n"+
                    "Date "+ convertDateFormat(billdate.split("T")[0])+"\n"+
                    "Bill amount : *"+finalamt+"*"+" \uD83D\uDCB0 \n\n"+
                    "Online store \uD83D\uDC49  https://www.shop.example";



            // Now that the PDF is closed, we can upload it asynchronously
            if(stat==0){
                // Right after an upload (stat 0) the receipt is printed and the PDF uploaded, with
                // the message going to CU_MOBILE when it is non-empty.
                printText(respondse);
                uploadPdfFile(pdfFile, "CNCLIVEORDER", cusMob,billno_,message,apiurl,appkey,authkey,stat);
            }
            else{
                // From the get-bill dialog, flg 1 means share: the PDF is uploaded to the dialog's
                // mobile number with status 0 so the message is sent.
                if(PrintSalesReturnForShare.flg == 1){
                    uploadPdfFile(pdfFile, "CNCLIVEORDER", PrintSalesReturnForShare.mobile_no,billno_,message,
                            apiurl,appkey,authkey,0);
                }
                else{
                    printText(respondse);
                }
            }



        } catch (IOException e) {

            Log.e("errorrrr",e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns yyyy-MM-dd text into dd-MM-yyyy using the default locale and time zone; it returns
     * null when the input does not parse.
     */
    public static String convertDateFormat(String inputDate) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

        String outputDate = null;
        try {
            Date date = inputFormat.parse(inputDate);
            outputDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDate;
    }

    /**
     * Starts an UploadFileTask with the given file and message details.
     */
    public void uploadPdfFile(File pdfFile, String folderName,String mobileno,String filenm,String msg,
                              String apiurl,String appkey,String authkey,int stat) {
        new UploadFileTask(pdfFile, folderName, mobileno,filenm,msg,apiurl,appkey,authkey,stat).execute();
    }

    /**
     * Fetches one bill's rows by number. whatsappStat 0 follows an upload and leads to PDF,
     * receipt and message. 1 comes from the get-bill dialog and either shares the PDF or only
     * prints, depending on PrintSalesReturnForShare.flg. Without storage permission it only
     * requests it and stops, so the bill must be requested again after granting.
     */
    private class GetBillDetails extends AsyncTask<Void, Void, SoapObject> {
        private String billNo;
        private int whatsappStat;
        public  GetBillDetails(String s_billNo,int stat){
            this.billNo=s_billNo;
            this.whatsappStat=stat;
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        protected SoapObject doInBackground(Void... arg0) {
            SoapObject s2;
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME4);
                Request.addProperty("Billno",billNo);
                Request.addProperty("Wusr", ktuser);
                Request.addProperty("Wpwd", ktpass);
                Request.addProperty("Cs", connStrLive);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION4, envelope);

                // The rows sit two levels down: the second child of the response, then that
                // child's first child, whose children are the rows read by printText and
                // createAndOpenPDF.
                SoapObject outerTree = (SoapObject) envelope.getResponse();
                SoapObject s1 = (SoapObject) outerTree.getProperty(1);
                s2 = (SoapObject) s1.getProperty(0);

                return s2;
            } catch (Exception e) {
                // Any failure, including a reply shaped differently, returns null, which
                // onPostExecute reports as "No Data Found".
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {

            try {

                if (respondse == null) {
                    pDialog.dismiss();
                    Toast.makeText(SalesReturnActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();

                }
                else {

                    pDialog.dismiss();

                    // Check if the app has the WRITE_EXTERNAL_STORAGE permission
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // Permission is not granted, request for permission
                        ActivityCompat.requestPermissions(SalesReturnActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_CODE);
                    } else {
                        // Permission is already granted, proceed with file operation
                        if(whatsappStat == 1){
                            if(PrintSalesReturnForShare.flg == 1){
                                createAndOpenPDF(respondse,billNo,whatsappStat);
                            }
                            else{
                                printText(respondse);
                            }

                        }
                        else{
                            createAndOpenPDF(respondse,billNo,whatsappStat);

                        }

                    }
                }
            }
            catch (Exception e) {
                pDialog.dismiss();
                Toast.makeText(SalesReturnActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Posts the PDF as a multipart form field "file", using the file's own name, with the folder
     * passed as a query parameter. enqueue returns at once, so doInBackground ends before the
     * upload does and the result is handled on an OkHttp thread. On success with status 0 and a
     * non-empty mobile number, SendWhatsappMessage is called.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, Void> {

        private File file;
        private String folderName;
        private String mobileno;
        private String filenm,msg,apiurl,authkey,appkey;
        private int status;

        public UploadFileTask(File file, String folderName,String mobileno,String filename,String message,
                              String apiurl,String appkey,String authkey,int stat) {
            this.file = file;
            this.folderName = folderName;
            this.mobileno=mobileno;
            this.filenm=filename;
            this.msg=message;
            this.apiurl=apiurl;
            this.authkey=authkey;
            this.appkey=appkey;
            this.status=stat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();

            RequestBody requestFile = RequestBody.create(MEDIA_TYPE_PDF, file);
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            Request request = new Request.Builder()
                    .url("http://docs.example:8121/DocUploader/DocUpload/UploadFile?foldername="+folderName)
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(body)
                            .build())
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Log the failure
                    Log.e(TAG, "File upload failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Send the WhatsApp message once the upload succeeded
                        if(status==0){
                            if(mobileno.length() >0){
                                // The fixed prefix "+974" is put in front of the mobile number
                                // exactly as stored.
                                SendWhatsappMessage("+974"+mobileno,filenm,msg,apiurl,authkey,appkey);
                            }
                        }

                    }
                }
            });

            return null;
        }
    }

    /**
     * Runs one customer search for the given text. Each result row becomes an AutoModel from
     * CU_NAME, CU_CODE and CU_RTYP, a new adapter is attached and the drop-down opened. Every
     * outcome clears checkexecution so the watcher can search again.
     */
    private class CusService extends AsyncTask<Void, Void, SoapObject> {
        private String autotext_cus="";

        public CusService(String text_cl){
            this.autotext_cus=text_cl;
        }

        @Override
        protected void onPreExecute() {

            adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
            adapters.clear();

        }

        protected SoapObject doInBackground(Void... arg0) {
            SoapObject s2;
            System.out.println("In DoIn Background...outs");
            // The flag is set only once the background work begins, on the worker thread.
            checkexecution=true;
            cuslist.clear();
            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME3);
                Request.addProperty("Cs", connStrLive);
                Request.addProperty("txt", autotext_cus);
                Request.addProperty("Wsname", ktuser);
                Request.addProperty("Wspwd", ktpass);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION3, envelope);

                SoapObject outerTree = (SoapObject) envelope.getResponse();

                SoapObject s1 = (SoapObject) outerTree.getProperty(1);

                s2 = (SoapObject) s1.getProperty(0);

                return s2;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {

            try {
                //first time we have no data on adapter so we create new here
                cuslist=new ArrayList<AutoModel>();
                if (respondse == null) {
                    checkexecution=false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    adapters.clear();


                } else {
                    if(respondse.getPropertyCount()==0){
                        checkexecution=false;
                        adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                        adapters.clear();

                    }else{
                        for (int i = 0; i < respondse.getPropertyCount(); i++) {

                            SoapObject s = (SoapObject) respondse.getProperty(i);
                            AutoModel model = new AutoModel();
                            model.setName(String.valueOf(s.getProperty("CU_NAME")));
                            model.setCode(String.valueOf(s.getProperty("CU_CODE")));
                            model.setRtype(String.valueOf(s.getProperty("CU_RTYP")));
                            cuslist.add(model);
                        }
                        checkexecution=false;

                        adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);

                        autocomplete_Customer.setAdapter(adapters);
                        autocomplete_Customer.showDropDown();


                    }

                }
            } catch (Exception e) {
                checkexecution=false;
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends xmlData and the cash type to UpdateSalesReturn. The reply is read as text: empty or
     * "anyType{}" means nothing came back, and a reply longer than 25 characters is shown as a
     * message. Anything shorter is taken as the new bill number.
     */
    private class UploadBillingdetails extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Uploading data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {


            String re = "";
            System.out.println("In DoIn Background...outs");


            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME1);
                Request.addProperty("Xmls",xmlData);
                Request.addProperty("type", SalesReurnSignatureFragment.selectedRadio);
                Request.addProperty("Wusr", ktuser);
                Request.addProperty("Wpwd", ktpass);
                Request.addProperty("Cs", connStrLive);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);

                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION1, envelope);

                Object response = envelope.getResponse();

                // Any exception leaves re empty, which onPostExecute reports as "No Data Found".
                re = response.toString();
                Log.e("result", "a" + re);


            } catch (Exception e) {
                Log.e("Error", e.toString());

            }
            return re;

        }

        protected void onPostExecute(String h) {

            try {
                if (h.equals("") || h.equals("anyType{}")) {
                    Toast.makeText(SalesReturnActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    // A short reply such as "1234" is treated as the bill number; longer text is
                    // shown as received and nothing is saved.
                    if(h.length() > 25){
                        Toast.makeText(SalesReturnActivity.this, h.trim(), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        pDialog.dismiss();
                        Toast.makeText(SalesReturnActivity.this, "Uploaded with billno "+h.trim(), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor =  preference .edit();
                        // The bill number is stored untrimmed, while the toast and GetBillDetails
                        // use the trimmed text.
                        editor.putString("LastBillNo_SALESRETURN", h);
                        editor.putString("MOVED_CUSCODE_SALESRETURN", "");
                        editor.putString("MOVED_CUSRTYP_SALESRETURN", "0");
                        editor.putString("MOVED_CUSNAME_SALESRETURN", "");
                        editor.putString("MOVED_ORDERNO_SALESRETURN", "");
                        editor.putString("MOVED_DISCOUNT_SALESRETURN", "");
                        editor.apply();
                        // Saving with a bill number marks the header synced. total_amt is passed
                        // here before it is reset a few steps later.
                        SaveBillListData(orderNos,selectedcustomercode,selectedcustomerrtype,selectedcustomername
                                ,Double.toString(total_amt),h,entred_discount);
                        getSavedSalesReturnData();

                        autocomplete_Customer.setText("",false);
                        editText_OrderNo.setText("");
                        editText_Discount.setText("");
                        selectedcustomercode="";
                        selectedcustomername="";
                        selectedcustomerrtype = "0";
                        autocomplete_Customer.setEnabled(true);

                        orderNos="";
                        total_amt=0;
                        // The just-uploaded bill is fetched with stat 0, which leads to PDF,
                        // receipt, upload and message.
                        new GetBillDetails(h.trim(),0).execute();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(SalesReturnActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();

            }

            // Dismisses the dialog on every path through this method.
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the executive row by execode and stores the name, MaxDiscount and EditRateSetting in
     * preferences. A setting that is absent or empty is stored as "0".
     */
    private class getexecutive extends AsyncTask<Void, String , SoapObject> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();

        }

        protected SoapObject doInBackground(Void... arg0) {
            SoapObject s;
            System.out.println("In DoIn Background...outs");

            try {


                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME6);
                Request.addProperty("Repcode",execode );
                Request.addProperty("Cs", connStrLive);
                Request.addProperty("Wusr", ktuser);
                Request.addProperty("Wpwd", ktpass);


                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION6, envelope);

                SoapObject outerTree = (SoapObject) envelope.getResponse();

                SoapObject s1 = (SoapObject) outerTree.getProperty(1);

                s = (SoapObject) s1.getProperty(0);
                s.toString();


            } catch (Exception e) {
                s = null;
            }
            return s;
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {

            try {
                pDialog.dismiss();
                if (respondse == null) {
                    Toast.makeText(SalesReturnActivity.this, "No executive name found", Toast.LENGTH_SHORT).show();

                } else {
                    // The executive data is read from the first child of the returned rows.
                    SoapObject executive = (SoapObject) respondse.getProperty(0);
                    String exename=String.valueOf(executive.getProperty("RM_NM"));
                    String repmaxdis="0";
                    if(executive.hasProperty("usr_maxdis")){
                        repmaxdis=String.valueOf(executive.getProperty("usr_maxdis"));
                        if(repmaxdis.equals("anyType{}")){
                            repmaxdis="0";
                        }
                    }

                    String repeditrate="0";
                    if(executive.hasProperty("usr_editrate")){
                        repeditrate=String.valueOf(executive.getProperty("usr_editrate"));
                        if(repeditrate.equals("anyType{}")){
                            repeditrate="0";
                        }
                    }


                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("name", exename);
                    editor.putString("MaxDiscount", repmaxdis);
                    editor.putString("EditRateSetting", repeditrate);
                    editor.apply();
                    Log.e("maxdis",repmaxdis);

                }
            } catch (Exception e) {
                Toast.makeText(SalesReturnActivity.this, "Error in getting executive.. exception", Toast.LENGTH_SHORT).show();

            }
        }}

    /**
     * Looks up a product by barcode and reads each returned Table element into a ProductModel. The
     * rate is chosen from the customer's rate type. Each row opens a quantity dialog in mode 0
     * whose callback reloads the cart.
     */
    private class getbarcodedata extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {


            String re = "";
            System.out.println("In DoIn Background...outs");

            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
                Request.addProperty("Barcode", barcode);
                Request.addProperty("Wusr", ktuser);
                Request.addProperty("Wpwd", ktpass);
                Request.addProperty("Cs", connStrLive);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION, envelope);

                Object response = envelope.getResponse();

                re = response.toString();
                Log.e("result", "a" + re);


            } catch (Exception e) {

            }
            return re;

        }

        protected void onPostExecute(String h) {

            try {
                if (h.equals("") || h.equals("anyType{}")) {
                    Toast.makeText(SalesReturnActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    XMLparser parser = new XMLparser();
                    org.w3c.dom.Document doc1 = parser.getDomElement(h);
                    NodeList n1 = doc1.getElementsByTagName(KEY_ITEM);

                    if (n1.getLength() > 0) {
                        for (int i = 0; i < n1.getLength(); i++) {
                            Element e = (Element) n1.item(i);
                            ProductModel model = new ProductModel();
                            model.setITEM_NAME(parser.getValue(e, KEY_NAME ));
                            model.setITEM_CODE(parser.getValue(e, KEY_CODE));
                            String itm_rate="";
                            // Rate type "1" uses PM_WRT, "2" uses PM_PRT, anything else PM_SRT.
                            if(selectedcustomerrtype.equals("1")){
                                itm_rate=parser.getValue(e, "PM_WRT");
                            }
                            else if(selectedcustomerrtype.equals("2")){
                                itm_rate=parser.getValue(e, "PM_PRT");
                            }else{
                                itm_rate=parser.getValue(e, "PM_SRT");
                            }
                            model.setITEM_RATE(itm_rate);
                            model.setITEM_DIS(parser.getValue(e, KEY_DIS));
                            model.setITEM_STOCK(parser.getValue(e, "ITEM_STOCK"));
                            model.setITEM_UNIT(parser.getValue(e, "ITEM_UNIT"));
                            model.setITEM_BARCODE(parser.getValue(e, "PM_BARCODE"));
                            model.setITEM_STORE(parser.getValue(e, "PM_STORE"));
                            model.setITEM_EXPMAND(parser.getValue(e, "PM_EXPMAND"));

                            AddSalesReturnCartFragment billingfragment = AddSalesReturnCartFragment.newInstance(model,0);
                            FragmentManager fm = getSupportFragmentManager();
                            billingfragment.show(fm,"Add Quantity");

                            billingfragment.setOnClickListener(new AddSalesReturnCartFragment.OnClickListener() {
                                @Override
                                public void onClickListener(String resourceId) {
                                    getSavedSalesReturnData();
                                }
                            });


                        }
                    } else {
                        Toast.makeText(SalesReturnActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(SalesReturnActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();

            }

            pDialog.dismiss();
        }
    }

    /**
     * Looks up a customer by the scanned code and copies code, name and rate type from each
     * returned Table element into the selection, so with several rows the last one wins. The name
     * is written into the field without filtering.
     */
    private class Getcusmasdata extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(SalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {


            String re = "";
            System.out.println("In DoIn Background...outs");

            try {

                SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME2);
                Request.addProperty("code", cus_barcode);
                Request.addProperty("Wsname", ktuser);
                Request.addProperty("Wspwd", ktpass);
                Request.addProperty("Cs", connStrLive);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(Request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION2, envelope);

                Object response = envelope.getResponse();

                re = response.toString();
                Log.e("result", "a" + re);


            } catch (Exception e) {

            }
            return re;

        }

        protected void onPostExecute(String h) {

            try {
                if (h.equals("") || h.equals("anyType{}")) {
                    Toast.makeText(SalesReturnActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    XMLparser parser = new XMLparser();
                    org.w3c.dom.Document doc1 = parser.getDomElement(h);
                    NodeList n1 = doc1.getElementsByTagName(KEY_ITEM);

                    if (n1.getLength() > 0) {
                        for (int i = 0; i < n1.getLength(); i++) {
                            Element e = (Element) n1.item(i);
                            selectedcustomercode=parser.getValue(e, KEY_CU_CODE );
                            selectedcustomername=parser.getValue(e, KEY_CU_NAME);
                            selectedcustomerrtype = parser.getValue(e, "CU_RTYP");

                            autocomplete_Customer.setText(selectedcustomername,false);

                        }
                    } else {
                        Toast.makeText(SalesReturnActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                }

            } catch (Exception e) {
                Toast.makeText(SalesReturnActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();

            }

            pDialog.dismiss();
        }
    }


}
