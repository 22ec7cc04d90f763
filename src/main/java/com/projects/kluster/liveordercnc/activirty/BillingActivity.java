/*
 * Runs a point-of-sale billing screen. A customer is chosen by typed search, camera scan or a
 * built-in scanner broadcast, and the customer record is fetched over SOAP. Items go into a local
 * Billing table through a cart dialog. After each change, getSavedBillData rebuilds the list and
 * running total from rows with prod_stat '0'. The selected customer's code, rate type, credit,
 * invoice limit, bill count, credit period and outstanding are shared fields, and the save and
 * upload checks read them. Save moves the open lines under a local saved-bill header; upload sends
 * them as an XML dataset to Updatebill, then fetches the issued bill with GET_BILL to print it,
 * render a PDF, share it and post it with a message, each network step running as an AsyncTask
 * that reuses the one pDialog field.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.RadioGroup;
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
import com.projects.kluster.liveordercnc.adapter.BillListAdapter;
import com.projects.kluster.liveordercnc.adapter.CusSpinAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.fragments.AddBillingCartFragment;
import com.projects.kluster.liveordercnc.fragments.BillingSignatureFragment;
import com.projects.kluster.liveordercnc.fragments.PrintBillingFragment;
import com.projects.kluster.liveordercnc.model.AutoModel;
import com.projects.kluster.liveordercnc.model.BillModel;
import com.projects.kluster.liveordercnc.model.CustomerModel;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;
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
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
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
 * All billing state lives in instance fields that the listeners, dialogs and AsyncTask callbacks
 * read and reset. The customer limit fields are strings that are parsed with Double or Integer
 * when a check runs, so their reset value is "0" rather than empty: an empty string would make
 * those parses throw.
 */
public class BillingActivity extends AppCompatActivity {
    AutoCompleteTextView autocomplete_Customer;
    private ArrayList<String> arrayCusName;
    private ArrayList<CustomerModel> customerArray;
    private Button button_add_products, button_clearall, button_save, button_upload, button_getbill;
    private Toolbar toolbar;
    private CusSpinAdapter arrayAdapter;
    TextWatcher textWatcher;
    private ImageView imageView_scanner, imageView_cus_scanner;
    private EditText editText_OrderNo, editText_Discount;
    ProgressDialog pDialog;
    private DecimalFormat decimal;
    /**
     * Sum of the net line totals, recomputed by getSavedBillData. Before a save or upload it is
     * compared with the invoice limit and, added to the outstanding, with the credit limit; it is
     * also the amount stored in the saved-bill header.
     */
    double total_amt = 0;
    private ArrayList<ProductModel> productArray;
    /**
     * Open lines (prod_stat '0') in list order. getSavedBillData replaces it with a new list on
     * every rebuild, so the position passed to the list view's click handlers indexes straight
     * into it.
     */
    private ArrayList<ProductModel> productBillArray;
    /**
     * Request code for the Bluetooth and location group. A grant under this code binds the printer
     * service in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private static final int SCAN_KEY_CODE = 301;
    /**
     * Request code for write-storage, asked just before a PDF would be written. A denial only
     * shows a toast; the bill is not fetched again by itself.
     */
    private static final int STORAGE_PERMISSION_CODE = 121;
    LinearLayout lin_total;

    ListView listView;
    BillListAdapter dataAdapter;
    /**
     * Last product code from the camera or the built-in scanner. getbarcodedata reads this field
     * on its worker thread, so it has to be set before that task is started.
     */
    String barcode = "";
    String selectedcustomercode = "";
    String selectedcustomername = "";
    /**
     * Code sent to GET_CUSMAS_BYCODE by Getcusmasdata. It is set from a customer scan, from a
     * chosen suggestion, or from a customer carried in through preferences.
     */
    String cus_barcode = "";
    /**
     * The customer limits arrive from the master record as text and stay text. "0" disables a
     * check: a zero invoice limit skips the total test, a zero credit skips the outstanding test,
     * and a zero bill count or credit period skips those tests in GetCusOutstandingNew.
     */
    String selectedcustomercredit = "0";
    String selectedcustomerlimit = "0";

    String selectedcustomerOutstanding = "0";
    String selectedcustomerDis = "0";
    String selectedcustomerbillcount = "0";
    String selectedCustomerCreditPeriod = "0";
    /**
     * XML built by LoadXmlData right before an upload starts. UploadBillingdetails reads this
     * field rather than taking a parameter, so the field must be filled before execute is called.
     */
    String xmlData = "";
    String orderNos = "";
    String entred_discount = "0";
    TextView textView_Total;
    /**
     * Static, so one value is shared by every instance of the activity; onCreate rebuilds it from
     * the stored host each time.
     */
    private static String URL;
    private SQLiteConnector dbhandlr;
    String store_id = "";
    /**
     * Suggestions from the most recent customer search. Each keystroke swaps in a new empty list
     * with a new adapter before the search result arrives.
     */
    public ArrayList<AutoModel> cuslist = new ArrayList<AutoModel>();
    AutoFilterAdapter adapters;
    /**
     * Today's date as yyyy-MM-dd, fixed when the activity is created. It is sent as ToDt, the
     * cut-off date for the outstanding-bills query.
     */
    String currentDt = "";
    /**
     * Each SOAP action string is NAMESPACE followed by its METHOD_NAME, and every call passes a
     * matching pair: the method name builds the request object and the action goes into the HTTP
     * call.
     */
    private static String SOAP_ACTION = "http://tempuri.org/GET_BARCODEBYLOC";
    private static String METHOD_NAME = "GET_BARCODEBYLOC";
    private static String SOAP_ACTION1 = "http://tempuri.org/Updatebill";
    private static String METHOD_NAME1 = "Updatebill";
    private static String SOAP_ACTION2 = "http://tempuri.org/GET_BILL";
    private static String METHOD_NAME2 = "GET_BILL";
    private static String SOAP_ACTION3 = "http://tempuri.org/GET_CUSMAS_AUTOCOMPLETE";
    private static String METHOD_NAME3 = "GET_CUSMAS_AUTOCOMPLETE";
    private static String SOAP_ACTION4 = "http://tempuri.org/GET_CUSMAS_BYCODE";
    private static String METHOD_NAME4 = "GET_CUSMAS_BYCODE";
    private static String SOAP_ACTION5 = "http://tempuri.org/fDGetbalance";
    private static String METHOD_NAME5 = "fDGetbalance";
    private static String SOAP_ACTION6 = "http://tempuri.org/Get_Repname";
    private static String METHOD_NAME6 = "Get_Repname";

    private static String SOAP_ACTION7 = "http://tempuri.org/fvGetOUT";
    private static String METHOD_NAME7 = "fvGetOUT";


    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * Rate type of the selected customer. When a scanned product is priced, "1" picks PM_WRT, "2"
     * picks PM_PRT and any other value picks PM_SRT.
     */
    public static String selectedcustomerrtype = "0";
    /**
     * Set to 0 by the save button and 1 by the upload button before the signature dialog opens.
     */
    public static int buttonFlag = 0;
    String branchXml = "";
    String ktuser, ktpass, execode, customerSearchText, connStr, connStrAccounts;
    String repcodepass;
    /**
     * True while a customer search is in flight. The customer text watcher starts no new
     * CusService until onPostExecute clears the flag, so keystrokes typed during a search start no
     * search of their own.
     */
    boolean checkexecution = false;
    SharedPreferences preference;
    /**
     * Routes codes from the built-in scanner broadcast: 0 treats the code as a customer, 1 as a
     * product. The options menu changes it, and onCreateOptionsMenu ticks the matching item.
     */
    public int scanType = 0;
    private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf");
    private static final String TAG = "FileUploader";
    /**
     * Copied from the selected customer code when the outstanding menu item is used; an empty
     * value stops that item with a toast.
     */
    public static String cuscodePass = "";
    /**
     * 0 for cash, 1 for credit, chosen in showBillTypeDialog. Only credit bills get the
     * outstanding-plus-total test, and the value is sent as or_cashtype in the XML, as typ to
     * Updatebill and stored as order_cash.
     */
    public int billType=0;

    /**
     * Set by the bind callback when the service connects and cleared when it disconnects.
     * printText returns early with a toast while it is null.
     */
    private SunmiPrinterService sunmiPrinterService;
    private InnerPrinterCallback innerPrinterCallback;

    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 100;
    public static final int MY_PERMISSIONS_REQUEST_CUS_CAMERA = 102;

    /**
     * Wires the screen in this order. It restores a customer and order fields carried in through
     * preferences, fetches the executive profile, binds the printer if permitted, loads the open
     * lines, registers the scanner receiver, and then attaches every listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billinglayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Billing");
        autocomplete_Customer = (AutoCompleteTextView) findViewById(R.id.id_cus_auto);
        button_add_products = (Button) findViewById(R.id.id_add_products);
        button_upload = (Button) findViewById(R.id.bill_upload_btn);
        button_clearall = (Button) findViewById(R.id.bill_clear);
        button_getbill = (Button) findViewById(R.id.bill_showbill);
        button_save = (Button) findViewById(R.id.bill_save_btn);
        imageView_scanner = (ImageView) findViewById(R.id.id_scanner);
        imageView_cus_scanner = (ImageView) findViewById(R.id.id_scanner_cus);
        editText_OrderNo = (EditText) findViewById(R.id.id_billing_ordno);
        editText_Discount = (EditText) findViewById(R.id.id_billing_discount);
        lin_total = (LinearLayout) findViewById(R.id.id_lin_total);
        textView_Total = (TextView) findViewById(R.id.id_text_total);
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // a point in any locale: amounts are read back by parseDouble

        LocalDate currentDate = LocalDate.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        currentDt = currentDate.format(formatter);

        // All settings and carried-over state share this one preferences file. The MOVED_* keys
        // hold a customer and order fields handed over to this screen, and they are cleared after
        // a save, an upload or a clear.
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        store_id = preference.getString("exe_store", "");

        URL = "https://" + preference.getString("URL", "");
        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        connStrAccounts = preference.getString("MONTH_CONN_STR_", "");
        execode = preference.getString("registerd_executive", "0");

        // Passing false stops the view's own filtering. The customer text watcher is attached
        // further down, so restoring the name here starts no search.
        autocomplete_Customer.setText(preference.getString("MOVED_CUSNAME", ""), false);
        selectedcustomercode = preference.getString("MOVED_CUSCODE", "");
        selectedcustomerrtype = preference.getString("MOVED_CUSRTYPE", "0");
        selectedcustomername = preference.getString("MOVED_CUSNAME", "");
        editText_OrderNo.setText(preference.getString("MOVED_ORDERNO", ""));
        editText_Discount.setText(preference.getString("MOVED_DISCOUNT", ""));

        // These two values are sent on every SOAP request in this class as the web-service user
        // and password fields, named Wusr/Wpwd or Wsname/Wspwd depending on the method.
        ktuser = "YOUR_WS_USER";
        ktpass = "YOUR_WS_PASSWORD";

        listView = (ListView) findViewById(R.id.product_list_view);

        // Fetches the executive name, discount cap and rate-edit setting first. Its onPostExecute
        // then loads a carried-in customer, if any, so that lookup waits until the profile is
        // stored.
        new getexecutive().execute();

        // A customer carried in from preferences is locked in the field. Clear, save or upload
        // enable the field again.
        if (selectedcustomercode.length() > 0) {
            autocomplete_Customer.setEnabled(false);
        } else {
            autocomplete_Customer.setEnabled(true);
        }

        // The printer is bound now only when all three permissions are held. Otherwise binding
        // waits for onRequestPermissionsResult after a grant.
        if (checkPermissions()) {
            bindPrinterService();
        } else {
            requestPermissions();
        }


        // Loads the open lines before any listener is attached, so the list and total show
        // whatever was left in the Billing table from before.
        getSavedBillData();

        // Codes read by the device's built-in scanner arrive as this broadcast with the text in
        // the "data" extra. The receiver is removed in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED");
        registerReceiver(scanReceiver, filter);

        autocomplete_Customer.setOnItemClickListener(onItemClickListener);

        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedcustomercode.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Select billing customer", Toast.LENGTH_SHORT).show();
                } else {
                    // Save needs a selected customer and at least one open line before the
                    // signature dialog opens. The credit checks run only after that dialog reports
                    // back through its listener.
                    if (productBillArray.size() > 0) {
                        buttonFlag = 0;
                        BillingSignatureFragment signatureFragment = BillingSignatureFragment.newInstance();
                        signatureFragment.setOnClickListener(new BillingSignatureFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {
                                // Checks run in this order. First, a positive invoice limit blocks
                                // any bill whose total exceeds it. Then, for credit bills with a
                                // nonzero credit limit, outstanding plus total must not exceed
                                // that limit. Example: limit 500, credit 1000, outstanding 700 and
                                // a credit total of 350. 350 is within 500, but 700 + 350 = 1050 >
                                // 1000, so dialog 1 is shown and nothing is saved.
                                if (Double.parseDouble(selectedcustomerlimit) > 0) {
                                    if (total_amt > Double.parseDouble(selectedcustomerlimit)) {
                                        showCreditAlertDialog(3);
                                    } else {
                                        if (Double.parseDouble(selectedcustomercredit) != 0) {
                                            if(billType==1){
                                                if (Double.parseDouble(selectedcustomerOutstanding) + total_amt > Double.parseDouble(selectedcustomercredit)) {
                                                    showCreditAlertDialog(1);
                                                } else {
                                                    // The order number and discount are read only now,
                                                    // so the saved header matches what is on screen when
                                                    // the user confirms. The customer field is unlocked
                                                    // before the confirmation dialog, whether or not the
                                                    // save is confirmed.
                                                    orderNos = editText_OrderNo.getText().toString().trim();
                                                    entred_discount = editText_Discount.getText().toString().trim();
                                                    autocomplete_Customer.setEnabled(true);
                                                    SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                                }
                                            }else{
                                                orderNos = editText_OrderNo.getText().toString().trim();
                                                entred_discount = editText_Discount.getText().toString().trim();
                                                autocomplete_Customer.setEnabled(true);
                                                SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                            }
                                        } else {
                                            orderNos = editText_OrderNo.getText().toString().trim();
                                            entred_discount = editText_Discount.getText().toString().trim();
                                            autocomplete_Customer.setEnabled(true);
                                            SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                        }
                                    }
                                } else {
                                    // Same outcome as the branch above without the invoice-limit
                                    // test, reached when the limit parses to zero or less.
                                    if (Double.parseDouble(selectedcustomercredit) != 0) {
                                        if(billType==1){
                                            if (Double.parseDouble(selectedcustomerOutstanding) + total_amt > Double.parseDouble(selectedcustomercredit)) {
                                                showCreditAlertDialog(1);
                                            } else {
                                                orderNos = editText_OrderNo.getText().toString().trim();
                                                entred_discount = editText_Discount.getText().toString().trim();
                                                autocomplete_Customer.setEnabled(true);
                                                SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                            }
                                        }else{
                                            orderNos = editText_OrderNo.getText().toString().trim();
                                            entred_discount = editText_Discount.getText().toString().trim();
                                            autocomplete_Customer.setEnabled(true);
                                            SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                        }
                                    } else {
                                        orderNos = editText_OrderNo.getText().toString().trim();
                                        entred_discount = editText_Discount.getText().toString().trim();
                                        autocomplete_Customer.setEnabled(true);
                                        SaveAlert(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt));
                                    }
                                }
                            }
                        });

                        FragmentManager fm = getSupportFragmentManager();
                        signatureFragment.show(fm, "");


                    } else {
                        Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        button_add_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedcustomercode.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Select billing customer first", Toast.LENGTH_SHORT).show();
                } else {
                    // Request code 5 comes back to onActivityResult, which reloads the open lines
                    // whatever the result code is, so items added in the search screen appear on
                    // return.
                    startActivityForResult(new Intent(getApplicationContext(), OnlineProductSearchBilling.class), 5);
                }
            }
        });

        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productBillArray.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                } else {
                    if (selectedcustomercode.length() > 0) {
                        // Unlike save, upload reads the order number and discount before the
                        // signature dialog opens, so edits made while that dialog is showing are
                        // not sent.
                        buttonFlag = 1;
                        orderNos = editText_OrderNo.getText().toString().trim();
                        entred_discount = editText_Discount.getText().toString().trim();
                        BillingSignatureFragment signatureFragment = BillingSignatureFragment.newInstance();
                        signatureFragment.setOnClickListener(new BillingSignatureFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String resourceId) {
                                if (Double.parseDouble(selectedcustomerlimit) > 0) {
                                    if (total_amt > Double.parseDouble(selectedcustomerlimit)) {
                                        showCreditAlertDialog(3);
                                    } else {
                                        if (Double.parseDouble(selectedcustomercredit) != 0) {
                                            if(billType==1){
                                                if (Double.parseDouble(selectedcustomerOutstanding) + total_amt > Double.parseDouble(selectedcustomercredit)) {
                                                    showCreditAlertDialog(1);
                                                } else {
                                                    // The XML is built from the current lines
                                                    // immediately before the task starts because
                                                    // UploadBillingdetails sends the xmlData field, not
                                                    // a fresh copy.
                                                    xmlData = LoadXmlData();
                                                    new UploadBillingdetails().execute();
                                                }
                                            }else{
                                                xmlData = LoadXmlData();
                                                new UploadBillingdetails().execute();
                                            }
                                        } else {
                                            xmlData = LoadXmlData();
                                            new UploadBillingdetails().execute();
                                        }
                                    }
                                } else {
                                    if (Double.parseDouble(selectedcustomercredit) != 0) {
                                        if(billType==1){
                                            if (Double.parseDouble(selectedcustomerOutstanding) + total_amt > Double.parseDouble(selectedcustomercredit)) {
                                                showCreditAlertDialog(1);
                                            } else {
                                                xmlData = LoadXmlData();
                                                new UploadBillingdetails().execute();
                                            }
                                        }else{
                                            xmlData = LoadXmlData();
                                            new UploadBillingdetails().execute();
                                        }
                                    } else {
                                        xmlData = LoadXmlData();
                                        new UploadBillingdetails().execute();
                                    }
                                }
                            }
                        });

                        FragmentManager fm = getSupportFragmentManager();
                        signatureFragment.show(fm, "");

                    } else {
                        Toast.makeText(getApplicationContext(), "Select any customer", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        button_clearall.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resets the customer, its limits and the carried-over preference keys even when
                // there are no lines. The lines themselves are deleted only if DeleteAlert is
                // confirmed.
                selectedcustomerrtype = "0";
                selectedcustomercode = "";
                selectedcustomername = "";
                selectedcustomercredit = "0";
                selectedcustomerlimit = "0";
                selectedcustomerDis = "0";
                selectedcustomerOutstanding = "0";
                selectedcustomerbillcount = "0";
                selectedCustomerCreditPeriod="0";

                autocomplete_Customer.setText("", false);
                editText_Discount.setText("");
                editText_OrderNo.setText("");

                editText_Discount.setEnabled(true);
                autocomplete_Customer.setEnabled(true);

                SharedPreferences.Editor editor = preference.edit();
                editor.putString("MOVED_CUSCODE", "");
                editor.putString("MOVED_CUSRTYPE", "0");
                editor.putString("MOVED_CUSNAME", "");
                editor.putString("MOVED_ORDERNO", "");
                editor.putString("MOVED_DISCOUNT", "");
                editor.apply();
                if (productBillArray.size() == 0) {
                    Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
                } else {
                    DeleteAlert();
                }
            }
        });

        button_getbill.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the reprint dialog seeded with the last uploaded bill number. A number
                // entered there is fetched with whatsappStat 1, and the dialog's flg then chooses
                // between PDF with print and share, PDF upload to a typed mobile number, or direct
                // printing.
                PrintBillingFragment printfragment = PrintBillingFragment.newInstance(preference.getString("LastBillNo", ""), "");
                FragmentManager fm = getSupportFragmentManager();
                printfragment.show(fm, "Print");
                printfragment.setOnClickListener(new PrintBillingFragment.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {
                        if (PrintBillingFragment.newbill.length() > 0) {
                            // Connectivity is checked before each network task. An active network
                            // that is still connecting counts as connected.
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                            if (isConnected) {
                                new GetBillDetails(PrintBillingFragment.newbill, 1).execute();
                            } else {
                                Toast.makeText(BillingActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every edit of the discount rebuilds the list, because getSavedBillData applies
                // this field's value as a percentage to every line.
                String dis = editText_Discount.getText().toString().trim();
                if (dis.equals(".")) {
                    editText_Discount.getText().insert(0, "0"); // a point alone reads as "0."
                    return;
                }
                if (dis.length() > 0) {
                    // MaxDiscount comes from the executive profile and defaults to "0". Until the
                    // profile arrives, or if it has no cap, any positive discount is cut back.
                    String maxdis = preference.getString("MaxDiscount", "0");
                    if (Float.parseFloat(dis) > Float.parseFloat(maxdis)) {
                        Toast.makeText(getApplicationContext(), "Allowed maximum discount percentage is " + maxdis, Toast.LENGTH_SHORT).show();
                        // Drops the last typed character and re-enters the rest. setText and
                        // append fire this watcher again, so the shortened value is checked in
                        // turn. Example: cap 10; typing 1 then 5 gives 15 > 10, so the field
                        // becomes 1 and the list is rebuilt with 1%.
                        dis = dis.substring(0, dis.length() - 1);
                        editText_Discount.setText("");
                        editText_Discount.append(dis);
                        getSavedBillData();
                    } else {
                        getSavedBillData();
                    }
                } else {
                    getSavedBillData();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        editText_Discount.addTextChangedListener(textWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A tap fetches current stock for the line, then reopens the cart dialog in edit
                // mode for it.
                final ProductModel model = productBillArray.get(position);
                new DownloadProduct(model).execute();
            }
        });


        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                // A long press deletes the line by code and row id after confirmation. Returning
                // true marks the press as handled, so the tap handler does not also run.
                final ProductModel model = productBillArray.get(position);
                RemoveItemAlert(model.getITEM_CODE(), model.getITEM_IDS());
                return true;
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Installs a VM policy with no detections enabled. This replaces any earlier VM
                // policy for the whole process, from now on.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imageView_scanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the previous code, so a cancelled scan leaves no stale code behind.
                barcode = "";
                if (selectedcustomercode.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Select billing customer first", Toast.LENGTH_SHORT).show();
                } else {
                    // Without camera permission, the request is made here and the scan starts from
                    // onRequestPermissionsResult if it is granted, with request code 1 for
                    // products.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BillingActivity.this, new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                        startActivityForResult(intent, 1);
                    }
                }
            }
        });

        imageView_cus_scanner.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                barcode = "";
                // The customer scan needs no selected customer first, and a grant resumes it with
                // request code 2.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(BillingActivity.this, new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CUS_CAMERA);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                    startActivityForResult(intent, 2);
                }
            }
        });


        autocomplete_Customer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // isPerformingCompletion is true while a chosen suggestion is being written into
                // the field, so picking an item starts no new search.
                if (autocomplete_Customer.isPerformingCompletion()) {
                    return;
                }

                int len = arg0.length();

                customerSearchText = autocomplete_Customer.getText().toString();

                if (customerSearchText.length() > 0) {
                    // Each space becomes %, which the search sends as txt. Example: "ab cd" is
                    // sent as "ab%cd".
                    customerSearchText = customerSearchText.replace(" ", "%");
                    cuslist = new ArrayList<AutoModel>();
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0,
                            0, cuslist);
                    autocomplete_Customer.setAdapter(adapters);

                    // Only one search runs at a time. Text typed while one runs starts none, so
                    // the suggestions can lag behind the field until the next keystroke after the
                    // search ends.
                    if (checkexecution == false)
                        new CusService(customerSearchText).execute();

                } else if (arg0.length() == 0) {
                    // Emptying the field drops the selected code, name and rate type. The limit
                    // fields keep their values until another customer loads or a reset runs.
                    selectedcustomercode = "";
                    selectedcustomername = "";
                    selectedcustomerrtype = "0";
                    cuslist = new ArrayList<AutoModel>();
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    autocomplete_Customer.setAdapter(adapters);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });
    }

    /**
     * True only when Bluetooth, Bluetooth admin and fine location are all granted.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the three permissions together. The answer is handled under
     * PERMISSION_REQUEST_CODE.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Builds one Table object per open line inside NewDataSet, then converts it with org.json's
     * XML.toString. Header values such as order number, customer, executive, remark and cash type
     * are repeated on every line. Returns an empty string if a JSONException occurs, after a toast
     * with its message.
     */
    public String LoadXmlData() {
        String data = "";
        JSONObject finalObject = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray productsArray = new JSONArray();

            for (int i = 0; i < productBillArray.size(); i++) {
                ProductModel model = productBillArray.get(i);

                JSONObject productObj = new JSONObject();
                productObj.put("or_no", orderNos);
                productObj.put("or_cucode", selectedcustomercode);
                productObj.put("or_rmcode", execode);
                productObj.put("or_rem", BillingSignatureFragment.remarkText);
                productObj.put("or_sign", "");
                productObj.put("or_cashtype", billType);
                // od_slno numbers the lines from 1 in list order.
                productObj.put("od_slno", Integer.toString(i + 1));
                productObj.put("od_pc", model.getITEM_CODE());
                productObj.put("od_qty", model.getITEM_QTY());
                productObj.put("od_lqty", model.getITEM_LQTY());
                productObj.put("od_srt", model.getITEM_RATE());
                productObj.put("od_frq", model.getITEM_SCHEME());
                // An empty discount field becomes "0" and is written back to entred_discount, so
                // later uses of that field, including the local save after upload, see "0".
                if (entred_discount.length() == 0) {
                    entred_discount = "0";
                }
                // The sent discount is the line's own discount plus the bill-wide percentage.
                // Example: ITEM_DIS "5" and an entered "2.5" give "7.5". A non-numeric value in
                // either throws NumberFormatException, which is not caught here.
                productObj.put("od_dis", Double.toString(Double.parseDouble(model.getITEM_DIS()) + Double.parseDouble(entred_discount)));
                productObj.put("od_store", store_id);

                // Formatted with the device's default locale, unlike getDaysBetween, which fixes
                // Locale.US.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date();
                String curdt = dateFormat.format(date);
                productObj.put("or_dt", curdt);

                productsArray.put(productObj);
            }

            jsonObject.put("Table", productsArray);
            finalObject.put("NewDataSet", jsonObject);
            // XML.toString writes the object as <NewDataSet><Table>…</Table>…</NewDataSet>: the
            // array becomes one Table element per line, and each key becomes a child element.
            data = XML.toString(finalObject);
        } catch (JSONException e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        return data;
    }

    /**
     * Resumes whatever action asked. A camera grant starts the scanner with request code 1 for
     * products or 2 for customers, a grant under PERMISSION_REQUEST_CODE binds the printer, and a
     * storage denial only shows a toast. Only grantResults[0] is checked for each code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA || requestCode == MY_PERMISSIONS_REQUEST_CUS_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(getApplicationContext(), SimpleScannerActivity.class);
                startActivityForResult(intent, requestCode == MY_PERMISSIONS_REQUEST_CAMERA ? 1 : 2);
            } else {
                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE) {// If request is cancelled, the result arrays are empty.

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindPrinterService();

            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == STORAGE_PERMISSION_CODE) {
            if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Binds to the built-in printer service. The callback, not the return value, delivers the
     * service object and can later clear it on disconnect; a false return means the bind did not
     * start.
     */
    private void bindPrinterService() {
        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            public void onConnected(SunmiPrinterService service) {
                sunmiPrinterService = service;
                Toast.makeText(BillingActivity.this, "Printer connected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnected() {
                sunmiPrinterService = null;
                Toast.makeText(BillingActivity.this, "Printer disconnected", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a product scan, 2 a customer scan and 5 a return from product search.
        // Only code 5 reloads regardless of the result code.
        if (requestCode == 1 && resultCode == RESULT_OK) {//scanner product

            barcode = data.getStringExtra("SCAN_RESULT");
            Toast.makeText(getApplicationContext(), barcode, Toast.LENGTH_SHORT).show();
            // An empty product code starts no lookup. The customer branch below has no such check
            // and sends whatever came back.
            if (barcode.length() > 0) {
                ConnectivityManager cm = (ConnectivityManager) BillingActivity.this.getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    new getbarcodedata().execute();
                } else {
                    Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {//scanner customer

            cus_barcode = data.getStringExtra("SCAN_RESULT");
            ConnectivityManager cm = (ConnectivityManager) BillingActivity.this.getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            if (isConnected) {
                new Getcusmasdata().execute();
            } else {
                Toast.makeText(this, "Check your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 5) {
            getSavedBillData();
        }
    }

    /**
     * Prints a bill on the built-in printer from the GET_BILL rows. The first row also supplies
     * the branch header, customer, bill number, date, discount and column heading. Every row
     * prints one item, and totals follow. Any exception stops printing and is only logged, so a
     * partly printed slip can result.
     */
    private void printText(SoapObject respondse) {
        if (sunmiPrinterService == null) {
            Toast.makeText(this, "Printer service not available", Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            int count = 0;
            String totalAmt = "";
            String totalDisAmt = "";


            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                count++;
                SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                if (i == 0) {
                    String branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                    String branchCode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fm_name = preference.getString("FM_NAME", "");
                    String address, address2, address3, address4, ph = "";

                    sunmiPrinterService.setAlignment(1, null);

                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnclogoblue);
                    // Scales the logo to 576 pixels wide and keeps its aspect ratio. Example: a
                    // 400 by 100 image becomes 576 by 144, since 100 × 576 / 400 = 144.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 576, bitmap.getHeight() * 576 / bitmap.getWidth(), false);
                    sunmiPrinterService.printBitmap(resizedBitmap, null); // Prints the bitmap

                    sunmiPrinterService.printTextWithFont("\n" + branchName + "\n", null, 36.0f, null);
                    if (singleProductObject.hasProperty("BR_AD1")) {
                        address = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        // ksoap renders an empty element as the text anyType{}, so it is replaced
                        // with "" and the address line prints blank.
                        if (address.equals("anyType{}")) {
                            address = "";
                        }
                        sunmiPrinterService.printTextWithFont(address + "\n", null, 33.0f, null);
                    }
                    if (singleProductObject.hasProperty("BR_AD2")) {
                        address2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (address2.equals("anyType{}")) {
                            address2 = "";
                        }
                        sunmiPrinterService.printTextWithFont(address2 + "\n", null, 33.0f, null);
                    }
                    if (singleProductObject.hasProperty("BR_AD3")) {
                        address3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (address3.equals("anyType{}")) {
                            address3 = "";
                        }
                        sunmiPrinterService.printTextWithFont(address3 + "\n", null, 33.0f, null);
                    }
                    if (singleProductObject.hasProperty("BR_AD4")) {
                        address4 = String.valueOf(singleProductObject.getProperty("BR_AD4"));
                        if (address4.equals("anyType{}")) {
                            address4 = "";
                        }
                        sunmiPrinterService.printTextWithFont(address4 + "\n", null, 33.0f, null);
                    }
                    if (singleProductObject.hasProperty("BR_PH")) {
                        ph = String.valueOf(singleProductObject.getProperty("BR_PH"));
                        if (ph.equals("anyType{}")) {
                            ph = "";
                        }
                        sunmiPrinterService.printTextWithFont(ph + "\n", null, 33.0f, null);
                    }


                    sunmiPrinterService.printTextWithFont("Sales Invoice\n", null, 34.0f, null);

                    sunmiPrinterService.setAlignment(0, null);

                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    String billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    String billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    String cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String disPer = "";
                    if (singleProductObject.hasProperty("SH_DISPER")) {
                        // SH_DISPER is printed as received with a % appended. When the property is
                        // missing, the Discount line prints with nothing after the label.
                        disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }
                    // SH_TYP "5" prints as Credit and "2" as Cash; any other value is printed
                    // unchanged.
                    if (cashType.equals("5")) {
                        cashType = "Credit";
                    } else if (cashType.equals("2")) {
                        cashType = "Cash";
                    }

                    sunmiPrinterService.setAlignment(1, null);

                    sunmiPrinterService.printTextWithFont(cashType + "\n", null, 32.0f, null);

                    sunmiPrinterService.setAlignment(0, null);

                    sunmiPrinterService.printTextWithFont("Customer : " + customerName + "-" + customerCode + "\n", null, 28.0f, null);

                    sunmiPrinterService.printTextWithFont("Bill No. : " + billNo + "\n", null, 28.0f, null);

                    // SH_DT carries a time part after T; only the part before the first T is
                    // printed.
                    sunmiPrinterService.printTextWithFont("Date     : " + billdate.split("T")[0] + "\n", null, 28.0f, null);

                    sunmiPrinterService.printTextWithFont("Discount : " + disPer + "\n\n", null, 28.0f, null);

                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    // The heading uses its own fixed widths. Item rows in printItem use a
                    // different set of widths and a smaller font, so the columns line up only as
                    // far as those widths agree.
                    String header = String.format("%-11s %4s %-3s %4s %5s %6s %6s\n", "Product", "Pack", "Qty", "Free", "Rate", "Dis", "Amt");
                    sunmiPrinterService.printText(header, null);


                    sunmiPrinterService.printText("-----------------------------------------------\n", null);
                }
                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));

                String pro_barcode = "";
                if (singleProductObject.hasProperty("PM_MBCOD")) {
                    pro_barcode = String.valueOf(singleProductObject.getProperty("PM_MBCOD"));
                }
                String pro_pack = String.valueOf(singleProductObject.getProperty("SD_PAC"));
                String pro_bun = String.valueOf(singleProductObject.getProperty("SD_BUN"));
                String pro_free = String.valueOf(singleProductObject.getProperty("SD_FRQ"));
                String pro_disamt = String.valueOf(singleProductObject.getProperty("SD_DISAMT"));
                String pro_quantity = String.valueOf(singleProductObject.getProperty("SD_QTY"));
                String pro_rate = String.valueOf(singleProductObject.getProperty("SD_SRT"));
                String pro_amt = String.valueOf(singleProductObject.getProperty("SD_AMT"));
                // The bill totals repeat on every row. The loop keeps overwriting them, so the
                // final totals come from the last row.
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));

                String pro_un;
                if (singleProductObject.hasProperty("SD_UN")) {
                    pro_un = String.valueOf(singleProductObject.getProperty("SD_UN"));
                } else {
                    pro_un = pro_bun;
                }

                // A missing or empty SD_UN falls back to the bundle size, which makes the
                // per-piece factor 1 and leaves the rate as it is.
                if (pro_un.equals("anyType{}")) {
                    pro_un = pro_bun;
                }
                // The rate is scaled from SD_UN units to SD_BUN units. Example: rate 12.00, SD_UN
                // 12 and SD_BUN 6 give 12 / 12 × 6 = 6.00. Going through decimal and back rounds
                // it to two places. A zero SD_UN here throws and stops printing.
                double d = Double.parseDouble(pro_rate) / Integer.parseInt(pro_un);
                double piecePrice = Integer.parseInt(pro_bun) * d;
                String pro_rate1 = decimal.format(piecePrice);
                // The line amount is printed net of its own discount amount.
                double amt = Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt);

                // Quantities arrive in single units. Integer division by the bundle size gives
                // whole packs and drops any remainder. Example: 25 units with bundle 12 print as
                // 2.
                int packQty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);

                int packFreeQty = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);


                printItem(pro_name, pro_barcode, pro_pack, packFreeQty, packQty, Double.parseDouble(pro_rate1), Double.parseDouble(pro_disamt), amt);

            }

            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            // count is the number of rows, that is item lines, not the sum of quantities.
            sunmiPrinterService.printText(String.format("%-10s %5s\n", "Total Items : ", Integer.toString(count)), null);
            // The net total is SH_AMT minus SH_DISAMT from the last row. An empty response leaves
            // both as "", which throws here and is logged.
            sunmiPrinterService.printText(String.format("%-10s %25s\n", "Total Amount: ", decimal.format(Double.parseDouble(totalAmt) - Double.parseDouble(totalDisAmt))), null);
            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.lineWrap(3, null); // Prints 3 empty lines

        } catch (Exception e) {
            // Handle exceptions
            e.printStackTrace();
        }
    }

    /**
     * Posts a form with the app and auth keys, the recipient, the message text and a link to the
     * uploaded PDF to the API URL taken from the bill's branch row. The call is asynchronous, and
     * its outcome is only logged.
     */
    private void SendWhatsappMessage(String mobileno, String filename, String message, String apiurl, String authkey, String appkey){
        OkHttpClient client = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("appkey", appkey)
                .add("authkey", authkey)
                .add("to", mobileno)
                .add("message", message)
                .add("file", "http://files.example:8121/doc/CNCLIVEORDER/"+filename+".PDF")
                .build();

        Request request = new Request.Builder().url(apiurl).post(formBody).build();

        // enqueue returns at once and the callbacks run on an OkHttp worker thread, so nothing in
        // them touches views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("resp", "sdfsdfgsd");
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Log.e("resp", responseBody);
                    Gson gson = new Gson();
                    // A successful reply body is parsed into MessageResponse with Gson.
                    // Unsuccessful replies are ignored.
                    MessageResponse messageStatus = gson.fromJson(responseBody, MessageResponse.class);
                    messageStatus.getData().getStatus_code();
                }
            }
        });
    }

    /**
     * Prints one item as two lines. The first is a fixed-width row of part number, pack, packs,
     * free packs, price, discount and net amount; the second is the product name on its own line.
     */
    private void printItem(String productName, String barcode, String pack, int free, int qty, double rate, double dis, double amt) {
        try {
            String free_ = "";
            // Zero free packs and a zero discount print as blanks rather than 0 or 0.00.
            if (free > 0) {
                free_ = Integer.toString(free);
            }
            String disc = "";
            if (dis > 0.0) {
                disc = decimal.format(dis);
            }


            // Uses contains rather than equals, so any barcode text holding the empty marker is
            // blanked.
            if (barcode.contains("anyType{}")) {
                barcode = "";
            }

            // %4d right-aligns the pack count in four places. String.format does not truncate text
            // longer than its width, so a long barcode or amount pushes the later columns to the
            // right.
            String itemLine = String.format(
                    "%-13s %-3s %4d %4s %8s %7s %8s\n",
                    barcode,
                    pack.trim(),
                    qty,
                    free_,
                    decimal.format(rate),
                    disc,
                    decimal.format(amt)
            );

            // Print the formatted line
            sunmiPrinterService.printTextWithFont(itemLine, null, 20.0f, null);
            sunmiPrinterService.printTextWithFont(productName + "\n", null, 20.0f, null);


        } catch (Exception e) {
            // Handle exceptions
            e.printStackTrace();
        }
    }

    /**
     * A modal choice of cash or credit, opened after a customer loads. OK with nothing checked
     * shows a toast and leaves the dialog open. Choosing credit sets billType 1 and fetches the
     * open bills, which can end with the customer cleared.
     */
    private void showBillTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.dialog_bill_type, null);
        builder.setView(view);
        builder.setCancelable(false);

        AlertDialog dialog = builder.create();
        dialog.show();

        RadioGroup rgBillType = view.findViewById(R.id.rgBillType);
        Button btnOk = view.findViewById(R.id.btnOk);

        // Any checked button other than rbCash counts as credit.
        btnOk.setOnClickListener(v -> {
            int selectedId = rgBillType.getCheckedRadioButtonId();
            if (selectedId == -1) {
                Toast.makeText(this, "Please select bill type", Toast.LENGTH_SHORT).show();
                return;
            }
            if (selectedId == R.id.rbCash) {
                billType = 0;
            } else {
                billType = 1;
                new GetCusOutstandingNew().execute();
            }
            dialog.dismiss();
        });
    }
    /**
     * The same reset as the clear button: customer fields, carried-over preference keys and input
     * fields. Lines are removed only if DeleteAlert is confirmed. The credit-period and bill-count
     * alerts call it when a customer is blocked.
     */
    private void clearAllData() {

        selectedcustomerrtype = "0";
        selectedcustomercode = "";
        selectedcustomername = "";
        selectedcustomercredit = "0";
        selectedcustomerlimit = "0";
        selectedcustomerDis = "0";
        selectedcustomerOutstanding = "0";
        selectedcustomerbillcount = "0";
        selectedCustomerCreditPeriod = "0";

        autocomplete_Customer.setText("", false);
        editText_Discount.setText("");
        editText_OrderNo.setText("");

        editText_Discount.setEnabled(true);
        autocomplete_Customer.setEnabled(true);

        SharedPreferences.Editor editor = preference.edit();
        editor.putString("MOVED_CUSCODE", "");
        editor.putString("MOVED_CUSRTYPE", "0");
        editor.putString("MOVED_CUSNAME", "");
        editor.putString("MOVED_ORDERNO", "");
        editor.putString("MOVED_DISCOUNT", "");
        editor.apply();

        if (productBillArray.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Item Found", Toast.LENGTH_SHORT).show();
        } else {
            DeleteAlert();
        }
    }
    /**
     * Shown once the customer's count of open bills reaches CU_NOB. The dialog cannot be
     * cancelled, so OK, which clears the customer, is the only way out.
     */
    private void showBillCountExceededAlert() {

        new android.app.AlertDialog.Builder(this)
                .setTitle("Bill Limit Reached")
                .setMessage("Customer bill count limit exceeded.\nTransaction not allowed.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    clearAllData();
                })
                .show();
    }
    /**
     * Shown when an open bill is older than CU_CRP days, with that bill's age. OK clears the
     * customer, and the dialog cannot be dismissed any other way.
     */
    private void showCreditDayExceededAlert(long days) {

        new android.app.AlertDialog.Builder(this)
                .setTitle("Credit Period Exceeded")
                .setMessage("Bill overdue by " + days + " days.\nTransaction not allowed.")
                .setCancelable(false)
                .setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    clearAllData();
                })
                .show();
    }
    /**
     * Counts whole days from the bill date to today, with both set to local midnight so the time
     * of day cannot change the count. Example: a bill dated two days before today gives 2 at any
     * hour. parse reads only a leading yyyy-MM-dd and ignores a trailing T-time part; text that
     * does not start with a date throws ParseException.
     */
    private long getDaysBetween(String billDate) throws Exception {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Date billDt = sdf.parse(billDate);

        Calendar billCal = Calendar.getInstance();
        billCal.setTime(billDt);
        billCal.set(Calendar.HOUR_OF_DAY, 0);
        billCal.set(Calendar.MINUTE, 0);
        billCal.set(Calendar.SECOND, 0);
        billCal.set(Calendar.MILLISECOND, 0);

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        long diff = todayCal.getTimeInMillis() - billCal.getTimeInMillis();

        return TimeUnit.MILLISECONDS.toDays(diff);
    }

    /**
     * Fills the autocomplete from the local CustomersList table, taking column 1 as code and
     * column 2 as name, with suggestions from the first character. With an empty table it returns,
     * leaving the adapter cleared.
     */
    public void getCustomerData() {
        autocomplete_Customer.setAdapter(null);
        customerArray = new ArrayList<>();
        arrayCusName = new ArrayList<>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("CustomersList");
        String str = "SELECT * FROM CustomersList";
        Log.e("asfas", str);
        Cursor rawQuery = db.rawQuery(str, null);
        int count = rawQuery.getCount();
        if (rawQuery == null || count == 0) return;
        customerArray = new ArrayList<>();
        arrayCusName = new ArrayList<>();
        rawQuery.moveToFirst();
        do {
            arrayCusName.add(rawQuery.getString(2));
            CustomerModel model = new CustomerModel();
            model.setSHOP_CODE(rawQuery.getString(1));
            model.setSHOP_NAME(rawQuery.getString(2));
            customerArray.add(model);
        }
        while (rawQuery.moveToNext());

        autocomplete_Customer.setThreshold(1);
        autocomplete_Customer.setAdapter(new CusSpinAdapter(getApplicationContext(), R.layout.auto_layout, customerArray));
    }

    /**
     * Deletes one open line after confirmation. Matching code, status '0' and row id together
     * means that if the same product was entered twice, only the pressed line is removed.
     */
    public void RemoveItemAlert(final String itemcode, int id) {
        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove the item?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getContentResolver().delete(LocalDbProvider.BILLING_URI, "prod_id=? AND prod_stat=? AND _id=?", new String[]{itemcode, "0", Integer.toString(id)});
                        getSavedBillData();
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
     * Confirms, checks connectivity and starts the upload task with whatever xmlData already
     * holds; it does not rebuild the XML.
     */
    public void UploadAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ConnectivityManager cm = (ConnectivityManager) BillingActivity.this.getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                        if (isConnected) {
                            new UploadBillingdetails().execute();
                        } else {
                            Toast.makeText(BillingActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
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
     * After confirmation, deletes every open line (prod_stat '0'). Lines already moved under a
     * saved header, with status '1', are kept.
     */
    public void DeleteAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Clear")
                .setMessage("Are you really want to clear the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getContentResolver().delete(LocalDbProvider.BILLING_URI, "prod_stat=?", new String[]{"0"});
                        getSavedBillData();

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
     * Back goes to a new HomeActivity and finishes this screen instead of popping the back stack.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Rebuilds productBillArray and total_amt from Billing rows with prod_stat '0' and sets a new
     * adapter. A line total is packs × rate plus loose quantity × rate / units per pack, less the
     * line discount plus the bill discount as one percentage. Example: rate 12, unit 6, 2 packs, 3
     * loose, line discount 5, bill discount 5: 24 + 6 = 30, less 10% = 27.00.
     */
    public void getSavedBillData() {
        productBillArray = new ArrayList<>();
        String isql;
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        sqLiteQueryBuilder.setTables("Billing");

        isql = "SELECT * FROM Billing WHERE prod_stat='0'";

        Log.e("asfas", isql);


        Cursor cursor = db.rawQuery(isql, null);

        int count = cursor.getCount();
        // With no open lines, the total bar is hidden and an empty adapter is set so the list
        // clears.
        if (cursor == null || count == 0) {
            lin_total.setVisibility(View.GONE);
            dataAdapter = new BillListAdapter(BillingActivity.this, productBillArray);
            listView.setAdapter(dataAdapter);
            return;
        }
        lin_total.setVisibility(View.VISIBLE);
        total_amt = 0.0;
        cursor.moveToFirst();
        int i = 0;
        do {
            ProductModel model = new ProductModel();
            // Columns are read by position: 0 row id, 1 code, 2 name, 3 packs, 4 rate, 5 scheme, 6
            // line discount, 9 loose quantity, 10 units per pack, 11 barcode. A change to the
            // Billing table's column order must be matched here.
            model.setITEM_IDS(cursor.getInt(0));
            model.setITEM_NAME(cursor.getString(2));
            model.setITEM_CODE(cursor.getString(1));
            model.setITEM_RATE(cursor.getString(4));
            model.setITEM_DIS(cursor.getString(6));
            model.setITEM_SCHEME(cursor.getString(5));
            model.setITEM_QTY(cursor.getString(3));
            model.setITEM_LQTY(cursor.getString(9));
            model.setITEM_UNIT(cursor.getString(10));
            model.setITEM_BARCODE(cursor.getString(11));

            Double total = 0.0, totalloose_amt;
            String new_disc = editText_Discount.getText().toString().trim();

            Double totalpack_amt = 0.0, grandtotal = 0.0;

            // Units per pack must parse as a number. A zero skips the loose amount rather than
            // dividing by it.
            Float unitdata = Float.parseFloat(cursor.getString(10));
            String lqty = cursor.getString(9);
            // An empty loose quantity counts as 0.
            if (lqty.length() == 0) {
                lqty = "0";
            }


            totalloose_amt = 0.0;
            totalpack_amt = 0.0;

            if (unitdata != 0.0f && model.getITEM_RATE().length() > 0) {
                totalloose_amt = Double.parseDouble(model.getITEM_RATE()) / unitdata * Double.parseDouble(lqty);
            }

            // An empty rate or quantity leaves the pack amount, and below the whole line total, at
            // 0, so the line is listed but adds nothing to the total.
            if (model.getITEM_RATE().length() > 0 && model.getITEM_QTY().length() > 0) {
                totalpack_amt = Double.parseDouble(cursor.getString(4)) * Double.parseDouble(cursor.getString(3));

            }

            grandtotal = totalloose_amt + totalpack_amt;

            if (new_disc.length() == 0) {
                new_disc = "0";
            }

            if (model.getITEM_RATE().length() > 0 && model.getITEM_QTY().length() > 0) {
                // Both discounts are percentages, added together and applied once to the gross
                // line amount, not compounded.
                Double discountAmt = ((Double.parseDouble(new_disc) + Double.parseDouble(cursor.getString(6))) / 100) * grandtotal;
                total = grandtotal - discountAmt;
            }

            total_amt = total_amt + total;

            // The net line amount is kept in ITEM_MRP for the list row to show.
            model.setITEM_MRP(decimal.format(total));
            i += 1;
            // Serial numbers restart at 1 on each rebuild.
            model.setITEM_SLNO(Integer.toString(i));
            productBillArray.add(model);
        } while (cursor.moveToNext());
        textView_Total.setText("Total : " + decimal.format(total_amt));

        dataAdapter = new BillListAdapter(BillingActivity.this, productBillArray);
        listView.setAdapter(dataAdapter);
    }

    /**
     * On confirmation, clears the carried-over customer keys and stores the bill locally with an
     * empty bill number, so the header is marked not synced.
     */
    public void SaveAlert(final String orderno, final String cuscode, final String cusRtyp, final String cusnm, final String totamt) {
        new AlertDialog.Builder(this)
                .setTitle("Save")
                .setMessage("Are you really want to save the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString("MOVED_CUSCODE", "");
                        editor.putString("MOVED_CUSRTYPE", "0");
                        editor.putString("MOVED_CUSNAME", "");
                        editor.putString("MOVED_ORDERNO", "");
                        editor.putString("MOVED_DISCOUNT", "");
                        editor.apply();
                        SaveBillListData(orderno, cuscode, cusRtyp, cusnm, totamt, "", entred_discount);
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
     * Inserts a header row, then marks every open line with the new header id and status '1',
     * which removes them from the open list. Column names differ from their content: user_id holds
     * the customer code, exe_id the customer name and sync_status the order number. The screen is
     * reset afterwards.
     */
    public void SaveBillListData(String orderno, String cuscode, String cusRtyp, String cusnm, String totamt, String billno, String discout_) {
        dbhandlr = new SQLiteConnector(getApplicationContext());
        dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();

        ContentValues values = new ContentValues();
        values.put("user_id", cuscode);
        values.put("exe_id", cusnm);
        values.put("cus_rtyp", cusRtyp);
        values.put("sync_status", orderno);
        values.put("order_discount", discout_);
        values.put("order_store", store_id);

        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        String datecurrent = dateFormat.format(date);
        values.put("order_date", datecurrent);

        // A non-empty bill number marks the header synced with '1'. Save passes "" and gets '0';
        // upload passes the returned bill number.
        if (billno.length() > 0) {
            values.put("order_sync", "1");
        } else {
            values.put("order_sync", "0");
        }
        values.put("order_amount", totamt);
        values.put("order_billno", billno);
        // Remark and signature come from static fields of the signature dialog, as it last set
        // them.
        values.put("order_remark", BillingSignatureFragment.remarkText);
        values.put("order_sign", BillingSignatureFragment.signatureText);
        values.put("order_cash", Integer.toString(billType));


        Uri insetedUri = getContentResolver().insert(LocalDbProvider.SAVED_BILL_HEADER_URI, values);

        // The inserted URI's second path segment is the new header id, and the lines are linked to
        // the header through it.
        String contentid = insetedUri.getPathSegments().get(1);
        Log.e("content id", contentid);

        ContentValues lineValues = new ContentValues();
        lineValues.put("prod_orderid", contentid);
        lineValues.put("prod_stat", "1");

        String selection = "prod_stat=?";
        String[] args = {"0"};
        // Every open line moves under this header in one update, so lines added from another path
        // between save and this call would be included too.
        int count = getContentResolver().update(LocalDbProvider.BILLING_URI, lineValues, selection, args);

        // The rebuild now finds no rows with status '0' and shows an empty list.
        getSavedBillData();

        autocomplete_Customer.setText("", false);
        editText_OrderNo.setText("");
        editText_Discount.setText("");

        selectedcustomerrtype = "0";
        selectedcustomercode = "";
        selectedcustomername = "";
        selectedcustomercredit = "0";
        selectedcustomerlimit = "0";
        selectedcustomerDis = "0";
        selectedcustomerOutstanding = "0";
        selectedcustomerbillcount = "0";
        selectedCustomerCreditPeriod = "0";
        billType = 0;

        editText_Discount.setEnabled(true);
        autocomplete_Customer.setEnabled(true);

        lin_total.setVisibility(View.GONE);
        textView_Total.setText("Total :0.00");
    }

    /**
     * Shows the credit limit, the outstanding fetched for the customer and their difference.
     * Example: credit 1000 and outstanding 700 give 300.00 available. Outstanding stays "0" until
     * a credit bill type fetches it.
     */
    private void showAlertDialogCreditLimit() {
        String availLimit = decimal.format(Double.parseDouble(selectedcustomercredit) - Double.parseDouble(selectedcustomerOutstanding));

        AlertDialog.Builder builder = new AlertDialog.Builder(BillingActivity.this);
        builder.setTitle("Info");
        builder.setMessage("Credit Limit : " + selectedcustomercredit + "\n" + "Current Outstanding. : " + selectedcustomerOutstanding + "\n" + "Available Limit : " + availLimit);
        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Ticks the menu item that matches scanType, so the menu shows which kind of built-in scan is
     * active.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_billing, menu);

        if (scanType == 0) {
            MenuItem item = menu.findItem(R.id.menu_customer);
            item.setChecked(true);

        } else if (scanType == 1) {
            MenuItem item = menu.findItem(R.id.menu_product);
            item.setChecked(true);
        }


        return true;
    }

    /**
     * Home goes back to HomeActivity. The two scan items switch scanType for the built-in scanner
     * and leave the camera buttons unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else if (id == R.id.action_outstanding) {
            cuscodePass = selectedcustomercode;
            if (cuscodePass.length() == 0) {
                Toast.makeText(getApplicationContext(), "Select billing customer", Toast.LENGTH_SHORT).show();
            } else {
                showAlertDialogCreditLimit();
            }

        } else if (id == R.id.menu_customer) {
            scanType = 0;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Customer Scan Enabled", Toast.LENGTH_SHORT).show();

        } else if (id == R.id.menu_product) {
            scanType = 1;
            item.setChecked(true);
            Toast.makeText(getApplicationContext(), "Product Scan Enabled", Toast.LENGTH_SHORT).show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Choosing a suggestion locks the field and reloads the full customer record by code. That
     * reload sets the limits and opens the bill-type dialog.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
            AutoModel customer = (AutoModel) arg0.getItemAtPosition(position);

            selectedcustomercode = customer.getCode();
            selectedcustomername = customer.getName();
            selectedcustomerrtype = customer.getRtype();

            autocomplete_Customer.setText(customer.getName(), false);
            editText_OrderNo.requestFocus();
            autocomplete_Customer.setEnabled(false);
            cus_barcode = selectedcustomercode;
            new Getcusmasdata().execute();
        }
    };

    /**
     * Calls Get_Repname for the registered executive and stores name, maximum discount and
     * rate-edit setting in preferences. The rows are taken as the first child of the response's
     * second property; any exception, including a response of another shape, returns null.
     */
    private class getexecutive extends AsyncTask<Void, String, SoapObject> {

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            SoapObject respondse = null, response;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME6);

                request.addProperty("Repcode", execode);
                request.addProperty("Cs", connStr);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION6, envelope);
                response = (SoapObject) envelope.getResponse(); // Map Property

                SoapObject s3 = (SoapObject) response.getProperty(1);
                respondse = (SoapObject) s3.getProperty(0);

                respondse.toString();
            } catch (Exception e) {
                respondse = null;
            }
            return respondse;
        }

        protected void onPostExecute(SoapObject response) {
            try {
                pDialog.dismiss();
                if (response == null) {
                    Toast.makeText(BillingActivity.this, "No executive name found", Toast.LENGTH_SHORT).show();
                } else {
                    SoapObject executive = (SoapObject) response.getProperty(0);
                    String exename = String.valueOf(executive.getProperty("RM_NM"));
                    String repmaxdis = "0";

                    // A missing or empty usr_maxdis gives "0", and the discount watcher then cuts
                    // every typed discount back.
                    if (executive.hasProperty("usr_maxdis")) {
                        repmaxdis = String.valueOf(executive.getProperty("usr_maxdis"));
                        if (repmaxdis.equals("anyType{}")) {
                            repmaxdis = "0";
                        }
                    }

                    String repeditrate = "0";

                    if (executive.hasProperty("usr_editrate")) {
                        repeditrate = String.valueOf(executive.getProperty("usr_editrate"));
                        if (repeditrate.equals("anyType{}")) {
                            repeditrate = "0";
                        }
                    }


                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("name", exename);
                    editor.putString("MaxDiscount", repmaxdis);
                    editor.putString("EditRateSetting", repeditrate);
                    editor.apply();

                    // A customer carried in through preferences is loaded only now, after the
                    // profile has been stored.
                    if (selectedcustomercode.length() > 0) {
                        cus_barcode = selectedcustomercode;
                        new Getcusmasdata().execute();
                    }

                }

            } catch (Exception e) {
                Toast.makeText(BillingActivity.this, "Error in getting executive.. exception", Toast.LENGTH_SHORT).show();
            }


        }
    }

    /**
     * Searches customers by text with GET_CUSMAS_AUTOCOMPLETE, fills a new adapter with name, code
     * and rate type, and opens the dropdown. checkexecution is set on the worker thread and
     * cleared on each path of onPostExecute.
     */
    private class CusService extends AsyncTask<Void, Void, SoapObject> {

        private String autotext_cus;

        public CusService(String text_cl) {
            autotext_cus = text_cl;
        }

        @Override
        protected void onPreExecute() {
            adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0,
                    cuslist);
            adapters.clear();

        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            SoapObject respondse = null, response;
            checkexecution = true;
            cuslist.clear();
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME3);
                request.addProperty("Cs", connStr);
                request.addProperty("txt", autotext_cus);
                request.addProperty("Wsname", ktuser);
                request.addProperty("Wspwd", ktpass);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION3, envelope);
                response = (SoapObject) envelope.getResponse(); // Map Property
                SoapObject s3 = (SoapObject) response.getProperty(1);
                respondse = (SoapObject) s3.getProperty(0);

            } catch (Exception e) {
                respondse = null;
            }
            return respondse;
        }

        protected void onPostExecute(SoapObject respondse) {
            try {
                cuslist = new ArrayList<AutoModel>();

                // A failed call (null) and an empty result are handled the same way: the flag is
                // cleared and no dropdown opens.
                if (respondse == null) {
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0,
                            cuslist);
                    adapters.clear();
                } else if (respondse.getPropertyCount() == 0) {
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0,
                            cuslist);
                    adapters.clear();
                } else {

                    for (int i = 0; i < respondse.getPropertyCount(); i++) {
                        SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                        AutoModel model = new AutoModel();

                        model.setName(String.valueOf(singleProductObject.getProperty("CU_NAME")));
                        model.setCode(String.valueOf(singleProductObject.getProperty("CU_CODE")));
                        model.setRtype(String.valueOf(singleProductObject.getProperty("CU_RTYP")));
                        Log.e("received...", String.valueOf(singleProductObject.getProperty("CU_RTYP")));
                        cuslist.add(model);

                    }
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0,
                            cuslist);
                    autocomplete_Customer.setAdapter(adapters);
                    autocomplete_Customer.showDropDown();
                }

            } catch (Exception e) {
                checkexecution = false;
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Looks up the scanned code at the executive's store. For each Table row it opens the cart
     * dialog in add mode, with the rate chosen by the customer's rate type; a confirmed add
     * reloads the lines.
     */
    private class getbarcodedata extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            String re;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("Barcode", barcode);
                request.addProperty("Loc", store_id);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION, envelope);

                // The reply is XML text, parsed below with the DOM helper.
                Object result = envelope.getResponse();
                re = result.toString();
                Log.e("result", "a" + re);

            } catch (Exception e) {
                re = "";
            }
            return re;
        }

        protected void onPostExecute(String h) {
            try {
                // Empty text, which also stands for a failed call, and anyType{} both count as no
                // match.
                if (!h.equals("") && !h.equals("anyType{}")) {

                    XMLparser parser = new XMLparser();
                    org.w3c.dom.Document doc = parser.getDomElement(h); // getting DOM
                    // element
                    NodeList n1 = doc.getElementsByTagName("Table");

                    if (n1.getLength() > 0) {
                        String name, code, rate, discount, itemstock, itemunit, itembarcode;
                        for (int i = 0; i < n1.getLength(); i++) {

                            Element e = (Element) n1.item(i);

                            name = parser.getValue(e, "ITEM_NAME");
                            code = parser.getValue(e, "ITEM_CODE");

                            if (selectedcustomerrtype.equals("1")) {
                                rate = parser.getValue(e, "PM_WRT");
                            } else if (selectedcustomerrtype.equals("2")) {
                                rate = parser.getValue(e, "PM_PRT");
                            } else {
                                rate = parser.getValue(e, "PM_SRT");
                            }

                            discount = parser.getValue(e, "ITEM_DIS");
                            itemstock = parser.getValue(e, "ITEM_STOCK");
                            itemunit = parser.getValue(e, "ITEM_UNIT");
                            itembarcode = parser.getValue(e, "PM_BARCODE");

                            // Passes mode 0 with blank quantity, scheme and loose fields.
                            // DownloadProduct passes 1 with the line's own values and row id.
                            AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(name, code, rate, discount, 0, "", "", "", itemstock, itemunit, itembarcode, 999);
                            FragmentManager fm = getSupportFragmentManager();
                            billingfragment.show(fm, "Add Quantity");
                            billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                                @Override
                                public void onClickListener(String resourceId) {
                                    getSavedBillData();


                                }
                            });
                        }
                    } else {
                        Toast.makeText(BillingActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } else {
                    Toast.makeText(BillingActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(BillingActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the customer's open bills up to today over the accounts connection, then applies the
     * credit rules in order: a bill older than CU_CRP days, then a bill count at or above CU_NOB,
     * then an outstanding above the credit limit. The first two clear the customer; the last only
     * warns.
     */
    private class GetCusOutstandingNew extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME7);

                request.addProperty("ToDt", currentDt);
                request.addProperty("Brcod", store_id);
                request.addProperty("COD", selectedcustomercode);
                request.addProperty("sConnStr", connStrAccounts);

                SoapSerializationEnvelope envelope =
                        new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                androidHttpTransport.call(SOAP_ACTION7, envelope);

                SoapObject response = (SoapObject) envelope.getResponse();

                SoapObject s3 = (SoapObject) response.getProperty(1);
                SoapObject s4 = (SoapObject) s3.getProperty(0);

                Log.e("dddd", s4.toString());
                return s4;

            } catch (Exception e) {
                Log.e("Error", e.toString());
                return null;
            }
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {
                pDialog.dismiss();

                if (respondse == null) {
                    Toast.makeText(BillingActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                    return;
                }

                ArrayList<BillModel> billList = new ArrayList<>();
                double totalOutstanding = 0;

                for (int i = 0; i < respondse.getPropertyCount(); i++) {

                    SoapObject row = (SoapObject) respondse.getProperty(i);
                    BillModel model = new BillModel();

                    model.setTC(row.getPropertySafelyAsString("TC"));
                    model.setAC_COD(row.getPropertySafelyAsString("AC_COD"));
                    model.setAC_NM(row.getPropertySafelyAsString("AC_NM"));
                    model.setVTYP(row.getPropertySafelyAsString("VTYP"));
                    model.setBillNo(row.getPropertySafelyAsString("BillNo"));
                    model.setBDate(row.getPropertySafelyAsString("BDate"));
                    model.setAmount(row.getPropertySafelyAsString("Amount"));
                    model.setLE_AMT(row.getPropertySafelyAsString("LE_AMT"));
                    model.setLebc(row.getPropertySafelyAsString("lebc"));
                    model.setGR_NM(row.getPropertySafelyAsString("GR_NM"));
                    model.setGR_COD(row.getPropertySafelyAsString("GR_COD"));
                    model.setAD_AD1(row.getPropertySafelyAsString("AD_AD1"));
                    model.setAD_CRP(row.getPropertySafelyAsString("AD_CRP"));
                    model.setAD_PH(row.getPropertySafelyAsString("AD_PH"));
                    model.setReference(row.getPropertySafelyAsString("Reference"));
                    model.setSalesMan(row.getPropertySafelyAsString("SalesMan"));

                    // Bill Date Overdue Check (Only for Credit)
                    if (billType == 1 && Integer.parseInt(selectedCustomerCreditPeriod) > 0) {

                        // Example: credit period 30 and a bill 45 days old shows the overdue alert
                        // with 45 and stops reading. The later checks still run on the bills read
                        // before it.
                        long days = getDaysBetween(model.getBDate());

                        if (days > Integer.parseInt(selectedCustomerCreditPeriod)) {

                            showCreditDayExceededAlert(days);
                            break; // stop reading further bills
                        }
                    }

                    // Amount must parse as a number. getPropertySafelyAsString gives "" for a
                    // missing field, which throws here and lands in the catch, where the error is
                    // shown.
                    totalOutstanding += Double.parseDouble(model.getAmount());
                    billList.add(model);
                }

                // Bill Count Check (Only for Credit)
                if (billType == 1 && Integer.parseInt(selectedcustomerbillcount) > 0) {

                    // Example: CU_NOB 3 with three open bills blocks the bill; with two bills it
                    // passes.
                    if (billList.size() >= Integer.parseInt(selectedcustomerbillcount)) {

                        showBillCountExceededAlert();
                        return; // STOP everything
                    }
                }

                // Only run credit checks for Credit billing
                selectedcustomerOutstanding = decimal.format(totalOutstanding);

                // The stored outstanding is rounded to two places and is what the later save and
                // upload checks add the bill total to. An over-limit outstanding only warns here;
                // the save or upload check then blocks the bill, because adding a total keeps it
                // over the limit.
                if (billType == 1 && Double.parseDouble(selectedcustomercredit) != 0) {
                    if (Double.parseDouble(selectedcustomerOutstanding) >
                            Double.parseDouble(selectedcustomercredit)) {

                        showCreditAlertDialog(0);
                        return;

                    } else {

                        Toast.makeText(BillingActivity.this,
                                "Current Balance :" + decimal.format(totalOutstanding),
                                Toast.LENGTH_SHORT).show();
                    }

                }

            } catch (Exception e) {
                pDialog.dismiss();
                Log.e("sadfasd", e.getMessage());
                Toast.makeText(BillingActivity.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }
    /**
     * Loads the full customer record for cus_barcode and sets every selected-customer field from
     * it. When the customer's own discount is positive, the discount field is locked to that rate.
     * It then asks for the bill type.
     */
    private class Getcusmasdata extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            String re;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME4);
                request.addProperty("code", cus_barcode);
                request.addProperty("Wsname", ktuser);
                request.addProperty("Wspwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION4, envelope);

                Object result = envelope.getResponse();
                re = result.toString();
                Log.e("result", "a" + re);

            } catch (Exception e) {
                re = "";
            }
            return re;
        }

        protected void onPostExecute(String h) {

            try {
                if (!h.equals("") && !h.equals("anyType{}")) {
                    XMLparser parser = new XMLparser();
                    org.w3c.dom.Document doc = parser.getDomElement(h); // getting DOM
                    // element
                    NodeList n1 = doc.getElementsByTagName("Table");

                    if (n1.getLength() > 0) {
                        for (int i = 0; i < n1.getLength(); i++) {

                            Element e = (Element) n1.item(i);

                            selectedcustomercode = parser.getValue(e, "CU_CODE");
                            selectedcustomername = parser.getValue(e, "CU_NAME");
                            selectedcustomerrtype = parser.getValue(e, "CU_RTYP");
                            selectedcustomercredit = parser.getValue(e, "CU_CRLIMIT");
                            selectedcustomerlimit = parser.getValue(e, "CU_LIMIT");
                            selectedcustomerDis = parser.getValue(e, "CU_DIS");
                            selectedcustomerbillcount = parser.getValue(e, "CU_NOB");
                            selectedCustomerCreditPeriod = parser.getValue(e, "CU_CRP");

                            // The watcher is detached while the customer's discount is written, so
                            // the cap check and rebuild skip that value, and is reattached
                            // afterwards. A customer discount above the executive cap is therefore
                            // kept.
                            if (Double.parseDouble(selectedcustomerDis) > 0) {
                                editText_Discount.setEnabled(false);
                                editText_Discount.removeTextChangedListener(textWatcher);
                                editText_Discount.setText(selectedcustomerDis);
                                editText_Discount.addTextChangedListener(textWatcher);
                            } else {
                                // With no customer discount the field is cleared. The watcher is
                                // still attached, so it rebuilds the list.
                                editText_Discount.setEnabled(true);
                                editText_Discount.setText("");
                            }
                            autocomplete_Customer.setText(selectedcustomername, false);
                        }
                        pDialog.dismiss();
                        // The bill-type dialog opens only when at least one row was found.
                        showBillTypeDialog();

                    } else {
                        Toast.makeText(BillingActivity.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } else {
                    Toast.makeText(BillingActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(BillingActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Sends xmlData with branch, customer, bill type and executive to Updatebill. A reply longer
     * than 25 characters is shown as a message. A shorter one is taken as the new bill number: the
     * bill is saved locally as synced, the screen is reset, and the bill is fetched for the PDF
     * and printing.
     */
    private class UploadBillingdetails extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {

            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Uploading data...");
            pDialog.show();
        }

        protected String doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            String re;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
                request.addProperty("Xmls", xmlData);
                request.addProperty("branch", store_id);
                request.addProperty("cucode", selectedcustomercode);
                request.addProperty("typ", billType);
                request.addProperty("repcode", repcodepass);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION1, envelope);

                Object result = envelope.getResponse();
                re = result.toString();
                Log.e("result", "a" + re);

            } catch (Exception e) {
                re = "";
            }
            return re;
        }

        protected void onPostExecute(String h) {

            try {
                if (!h.equals("") && !h.equals("anyType{}")) {
                    // Example: a 12-character reply is treated as a bill number, while a
                    // 40-character reply is shown as a toast and nothing is saved.
                    if (h.length() > 25) {
                        Toast.makeText(BillingActivity.this, h.trim(), Toast.LENGTH_SHORT).show();
                    } else {
                        pDialog.dismiss();
                        Toast.makeText(BillingActivity.this, "Uploaded with billno " + h.trim(), Toast.LENGTH_SHORT).show();
                        SharedPreferences.Editor editor = preference.edit();
                        editor.putString("LastBillNo", h.trim());
                        editor.putString("MOVED_CUSCODE", "");
                        editor.putString("MOVED_CUSRTYPE", "");
                        editor.putString("MOVED_CUSNAME", "");
                        editor.putString("MOVED_ORDERNO", "");
                        editor.putString("MOVED_DISCOUNT", "");
                        editor.apply();
                        // SaveBillListData runs before the fields are reset, because it gets the
                        // customer through these arguments and reads billType directly.
                        SaveBillListData(orderNos, selectedcustomercode, selectedcustomerrtype, selectedcustomername, Double.toString(total_amt), h, entred_discount);

                        getSavedBillData();
                        autocomplete_Customer.setText("", false);
                        editText_OrderNo.setText("");
                        editText_Discount.setText("");

                        selectedcustomercode = "";
                        selectedcustomername = "";
                        selectedcustomerrtype = "0";
                        selectedcustomercredit = "0";
                        selectedcustomerlimit = "0";
                        selectedcustomerOutstanding = "0";
                        selectedcustomerDis = "0";
                        selectedcustomerbillcount = "0";
                        selectedCustomerCreditPeriod = "0";
                        billType = 0;
                        orderNos = "";
                        total_amt = 0.0;

                        editText_Discount.setEnabled(true);
                        autocomplete_Customer.setEnabled(true);
                        // whatsappStat 0 sends the fetched bill through createAndOpenPDF with stat
                        // 0, which prints it, shares it and uploads it for the customer's mobile.
                        new GetBillDetails(h.trim(),0).execute();
                    }
                } else {
                    Toast.makeText(BillingActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                Toast.makeText(BillingActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }

    /**
     * Fetches a bill by number with GET_BILL, and its rows feed the printer or the PDF.
     * whatsappStat is 0 when the fetch follows an upload and 1 when it comes from the reprint
     * dialog.
     */
    private class GetBillDetails extends AsyncTask<Void, Void, SoapObject> {
        private String billNo;
        private int whatsappStat;

        public GetBillDetails(String billNumber,int whatsappStat_) {
            billNo = billNumber;
            whatsappStat=whatsappStat_;
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");
            SoapObject response, respondse;
            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                request.addProperty("Billno", billNo);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope =
                        new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = SoapEnvelope.ENC;
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, envelope);

                response = (SoapObject) envelope.getResponse(); // Map Property
                SoapObject s3 = (SoapObject) response.getProperty(1);
                respondse = (SoapObject) s3.getProperty(0);
                return respondse;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(SoapObject respondse) {
            try {
                if (respondse == null) {
                    pDialog.dismiss();
                    Toast.makeText(BillingActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {


                    pDialog.dismiss();
                    // Without write-storage permission, the request is made and the bill is not
                    // rendered; the user has to start the action again after granting.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(BillingActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_CODE);
                    } else {
                        // From the reprint dialog, flg 2 does print, share and upload for the
                        // customer's mobile; flg 1 uploads for the dialog's mobile number; any
                        // other value prints without a PDF.
                        if(whatsappStat==1){
                            if(PrintBillingFragment.flg==2){
                                createAndOpenPDF(respondse, billNo, 0);
                            }else if(PrintBillingFragment.flg==1){
                                createAndOpenPDF(respondse, billNo,whatsappStat);
                            }else{
                                printText(respondse); //print bill directly
                            }

                        }else{
                            createAndOpenPDF(respondse, billNo,whatsappStat);
                        }
                    }
                }
            } catch (Exception e) {
                pDialog.dismiss();
                Toast.makeText(BillingActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Unregisters the scanner receiver registered in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
    }

    /**
     * Handles codes from the built-in scanner. With scanType 0 the code loads a customer;
     * otherwise it is looked up as a product at the store. Unlike the camera product scan, no
     * customer is required first.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED".equals(intent.getAction())) {
                // This local barcode shadows the field, so the product branch writes the field
                // through BillingActivity.this.
                String barcode = intent.getStringExtra("data");

                if (scanType == 0) {
                    cus_barcode = barcode;

                    ConnectivityManager cm = (ConnectivityManager) BillingActivity.this.getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                    if (isConnected) {
                        new Getcusmasdata().execute();
                    } else {
                        Toast.makeText(BillingActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    BillingActivity.this.barcode = barcode;

                    ConnectivityManager cm = (ConnectivityManager) BillingActivity.this.getSystemService(BillingActivity.this.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();


                    if (isConnected) {
                        new getbarcodedata().execute();
                    } else {
                        Toast.makeText(BillingActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };

    /**
     * Deletes the files and subfolders under a directory, recursing into subfolders, and keeps the
     * directory itself. Delete results are ignored, and a path that is not a directory is left
     * alone.
     */
    public void deleteAllFilesInDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        // Recursively delete subdirectory contents
                        deleteAllFilesInDirectory(file);
                        // Delete the subdirectory itself
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Writes the bill to LiveOrderKluster/<bill>.pdf under external storage, after emptying that
     * folder, so only the newest bill file remains. The first row builds the address lines,
     * customer box and table heading, every row adds one table row, and the page-end handlers draw
     * the header and footer. stat 0 prints, shares and uploads for the customer's mobile;
     * otherwise flg 1 uploads for the dialog's number and anything else prints.
     */
    private void createAndOpenPDF(SoapObject respondse, String billno_, int stat) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
            }
        } else {
            deleteAllFilesInDirectory(mediaStorageDir);
        }
        File file = new File(mediaStorageDir, billno_ + ".pdf");

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            PdfWriter writer = new PdfWriter(outputStream);
            PdfDocument pdfDocument = new PdfDocument(writer);
            Document document = new Document(pdfDocument);
            // iText takes the margins as top, right, bottom, left: here 50, 20, 110 and 20 points.
            document.setMargins(50, 20, 110, 20);

            int count = 0;
            String totalAmt = "";
            String totalDisAmt = "";
            String branchName = "";
            String billNo = "";
            String billdate = "";

            int totalQty = 0;
            String address1 = "";
            String address2 = "";
            String branchph = "";
            String apiurl = "";
            String appkey = "";
            String authkey = "";
            String defmsg = "";
            String cusMob = "";

            // Ten relative widths for the ten columns. The shares add up to 12, so Particulars
            // gets 3/12, that is 25% of the table width.
            float[] columnWidthsDet = {1, 1, 3, 1, 1, 1, 1, 1, 1,1};

            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));

            tableDet.setWidth(UnitValue.createPercentValue(100));

            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                count++;
                SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                if (i == 0) {
                     branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                     branchph = String.valueOf(singleProductObject.getProperty("BR_PH"));
                     apiurl = String.valueOf(singleProductObject.getProperty("BR_APIURL"));
                     appkey = String.valueOf(singleProductObject.getProperty("BR_APPKEY"));
                     authkey = String.valueOf(singleProductObject.getProperty("BR_AUTHKEY"));
                     defmsg = String.valueOf(singleProductObject.getProperty("BR_WMSG"));
                    String branchCode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fm_name = preference.getString("FM_NAME", "");
                    String address3, address4, ph = "";


// Load the image (from drawable or assets)
                    byte[] imageBytes = ImageUtil.getImageBytes(getApplicationContext(), R.drawable.cncqatar);

// Add the header handler
                    HeaderEventHandler headerHandler = new HeaderEventHandler(branchName, imageBytes);
                    // Registered for END_PAGE once, so the header handler runs at the end of every
                    // page.
                    pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, headerHandler);

                    if (singleProductObject.hasProperty("BR_AD1")) {
                        address1 = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        if (address1.equals("anyType{}")) {
                            address1 = "";
                        } else {
                            Paragraph subtitle = new Paragraph(address1)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(-5)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0)
                                    .setPaddingBottom(0);
                            document.add(subtitle);
                        }
                    }
                    if (singleProductObject.hasProperty("BR_AD2")) {
                        address2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (address2.equals("anyType{}")) {
                            address2 = "";
                        } else {
                            Paragraph subtitle = new Paragraph(address2)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0)
                                    .setPaddingBottom(0);
                            document.add(subtitle);
                        }
                    }
                    if (singleProductObject.hasProperty("BR_AD3")) {
                        address3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (address3.equals("anyType{}")) {
                            address3 = "";
                        } else {
                            Paragraph subtitle = new Paragraph(address3)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0)
                                    .setPaddingBottom(0);
                            document.add(subtitle);
                        }
                    }
                    if (singleProductObject.hasProperty("BR_AD4")) {
                        address4 = String.valueOf(singleProductObject.getProperty("BR_AD4"));
                        if (address4.equals("anyType{}")) {
                            address4 = "";
                        } else {
                            Paragraph subtitle = new Paragraph(address4)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0)
                                    .setPaddingBottom(0);
                            document.add(subtitle);
                        }
                    }
                    if (singleProductObject.hasProperty("BR_PH")) {
                        ph = String.valueOf(singleProductObject.getProperty("BR_PH"));
                        if (ph.equals("anyType{}")) {
                            ph = "";
                        } else {
                            Paragraph subtitle = new Paragraph("Phone : " + ph)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(0)
                                    .setMarginBottom(0)
                                    .setPaddingTop(0)
                                    .setPaddingBottom(0);
                            document.add(subtitle);
                        }
                    }


                    Paragraph subtitle = new Paragraph("SALES INVOICE")
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER)
                            .setMarginTop(5)
                            .setFontColor(new DeviceRgb(57, 73, 171));

                    document.add(subtitle);


                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    String cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String disPer = "";
                    String orderno = "";
                    String remark = "";
                    String cuspobox = "";
                    String cusphone = "";
                    String billrep = String.valueOf(singleProductObject.getProperty("SH_USR"));

                    if (singleProductObject.hasProperty("CU_MOBILE")) {
                        cusMob = String.valueOf(singleProductObject.getProperty("CU_MOBILE"));
                        if (cusMob.equals("anyType{}")) {
                            cusMob = "";
                        }
                    }

                    if (singleProductObject.hasProperty("CU_PHONE")) {
                        cusphone = String.valueOf(singleProductObject.getProperty("CU_PHONE"));
                        if (cusphone.equals("anyType{}")) {
                            cusphone = "";
                        }
                    }

                    if (singleProductObject.hasProperty("CU_POBOX")) {
                        cuspobox = String.valueOf(singleProductObject.getProperty("CU_POBOX"));
                        if (cuspobox.equals("anyType{}")) {
                            cuspobox = "";
                        }
                    }
                    if (singleProductObject.hasProperty("SH_DISPER")) {
                        disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }

                    if (singleProductObject.hasProperty("SH_LPONO")) {
                        orderno = String.valueOf(singleProductObject.getProperty("SH_LPONO"));
                        if (orderno.equals("anyType{}")) {
                            orderno = "";
                        }
                    }

                    if (singleProductObject.hasProperty("SH_REM")) {
                        remark = String.valueOf(singleProductObject.getProperty("SH_REM"));
                        if (remark.equals("anyType{}")) {
                            remark = "";
                        }
                    }

                    if (cashType.equals("5")) {
                        cashType = "Credit";
                    } else if (cashType.equals("2")) {
                        cashType = "Cash";
                    }

                    Div container = new Div();

// Add dashed border
                    container.setBorder(new DashedBorder(1f));

                    BorderRadius br=new BorderRadius(5);
                    container.setBorderRadius(br);

// Set size
                    container.setWidth(UnitValue.createPercentValue(100)); // Width

// Set inner padding
                    container.setPadding(10);

// Add a centered heading
                    Paragraph containerHeader = new Paragraph(cashType)
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER);


                     container.add(containerHeader);

                    float[] innerColumnWidths = {2, 1};

                    Cell cell = new Cell()
                            .add(new Paragraph(customerCode))
                            .setBorder(Border.NO_BORDER)
                            .setFontSize(8)
                            .setFontColor(new DeviceRgb(255, 0, 0)); // Red font

                    Table table = new Table(innerColumnWidths);

                    Table innerTable1 = new Table(new float[]{1, 1});

                    innerTable1.addCell(new Cell().add(new Paragraph("A/C      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(cell);
                    // Add an empty row
                    innerTable1.addCell(new Cell().setBorder(Border.NO_BORDER));
                    innerTable1.addCell(new Cell().add(new Paragraph(customerName)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("PO Box   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(cuspobox)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("Contact  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(cusphone)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("Remark   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(remark)).setBorder(Border.NO_BORDER).setFontSize(8));

                    Table innerTable2 = new Table(new float[]{1, 1});
                    innerTable2.addCell(new Cell().add(new Paragraph("Date      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billdate.split("T")[0])).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Bill No.  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billNo)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Salesman  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billrep)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Order No. :")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(orderno)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Terms     : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    // Terms is fixed text and is not read from the bill.
                    innerTable2.addCell(new Cell().add(new Paragraph("30 Days")).setBorder(Border.NO_BORDER).setFontSize(8));


                    Cell cell1 = new Cell()
                            .add(innerTable1)  // Nested table in the first cell
                            .setBorder(Border.NO_BORDER);
                    Cell cell2 = new Cell()
                            .add(innerTable2)  // Nested table in the second cell
                            .setBorder(Border.NO_BORDER);
                    // Add cells with widths in percentages
                    table.addCell(cell1.setWidth(UnitValue.createPercentValue(70)));
                    table.addCell(cell2.setWidth(UnitValue.createPercentValue(35)));

                    container.add(table);

                    document.add(container);


                    String[] headers = {"Sl.No.", "Code", "Particulars", "Part No.", "Pack", "Qty", "Free", "Price", "Disc", "Amount"};
                    for (String element : headers) {
                        Cell cell3 = new Cell()
                                .add(new Paragraph(element).setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(9)) // Set font size
                                .setBorder(new SolidBorder(1)); // Add a 1px black border around the cell
                        // addHeaderCell makes the heading row repeat at the top of each page the
                        // table spans.
                        tableDet.addHeaderCell(cell3);
                    }
                }

                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));

                String pro_barcode = "";
                if (singleProductObject.hasProperty("PM_MBCOD")) {
                    pro_barcode = String.valueOf(singleProductObject.getProperty("PM_MBCOD"));
                }
                // An empty part number comes back as anyType{} and is shown blank.
                if (pro_barcode.equals("anyType{}")) {
                    pro_barcode = "";
                }
                String pro_pack = String.valueOf(singleProductObject.getProperty("SD_PAC"));
                String pro_code = String.valueOf(singleProductObject.getProperty("SD_PC"));
                String pro_bun = String.valueOf(singleProductObject.getProperty("SD_BUN"));
                String pro_free = String.valueOf(singleProductObject.getProperty("SD_FRQ"));
                String pro_disamt = String.valueOf(singleProductObject.getProperty("SD_DISAMT"));
                String pro_quantity = String.valueOf(singleProductObject.getProperty("SD_QTY"));
                String pro_rate = String.valueOf(singleProductObject.getProperty("SD_SRT"));
                String pro_amt = String.valueOf(singleProductObject.getProperty("SD_AMT"));
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));

                String pro_un;
                if (singleProductObject.hasProperty("SD_UN")) {
                    pro_un = String.valueOf(singleProductObject.getProperty("SD_UN"));
                } else {
                    pro_un = pro_bun;
                }

                if (pro_un.equals("anyType{}")) {
                    pro_un = pro_bun;
                }
                double d = Double.parseDouble(pro_rate) / Integer.parseInt(pro_un);
                double piecePrice = Integer.parseInt(pro_bun) * d;
                String pro_rate1 = decimal.format(piecePrice);
                double amt = Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt);

                int packQty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);
                int packFreeQty = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);

                // totalQty sums packs plus free packs across rows and is passed to the footer.
                // Example: rows of 2 + 1 and 3 + 0 packs give 6.
                int totalpack=packQty+packFreeQty;
                totalQty=totalQty+totalpack;

                Cell cell = new Cell().add(new Paragraph(Integer.toString(count)).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell);

                Cell cell7 = new Cell().add(new Paragraph(pro_code).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell7);

                Cell cell1 = new Cell().add(new Paragraph(pro_name).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell1);

                Cell cell2 = new Cell().add(new Paragraph(pro_barcode).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell2);

                Cell cell9 = new Cell().add(new Paragraph(pro_pack).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell9);

                Cell cell3 = new Cell().add(new Paragraph(Integer.toString(packQty)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell3);

                Cell cell8 = new Cell().add(new Paragraph(Integer.toString(packFreeQty)).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell8);

                Cell cell4 = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(pro_rate1))).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell4);

                Cell cell5 = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(pro_disamt))).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell5);

                Cell cell6 = new Cell().add(new Paragraph(decimal.format(amt))).setFontSize(8).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell6);

            }

            // The net bill total, SH_AMT minus SH_DISAMT from the last row, appears in both the
            // footer and the message.
            String finalamt=decimal.format(Double.parseDouble(totalAmt)-Double.parseDouble(totalDisAmt));


            // Adding event handler for page footer
            FooterEventHandler footerHandler = new FooterEventHandler(Integer.toString(totalQty),finalamt);
            pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, footerHandler);

            document.add(tableDet);
            document.close();

            // Message for the recipient: the branch's default text, branch name and contacts, bill
            // number, date as dd-MM-yyyy and the net amount between asterisks.
            String message="*Dear Customer*,\n"+
                    "\n"+
                    defmsg+" \uD83D\uDECD\uFE0F\n"+
                    "\n"+
                    branchName+".  \uD83D\uDECD\uFE0F\n"+
                    address1+"\n"+address2+"\n"+branchph+"\n"+
                    "\n"+
                    "Bill No. "+billNo+"\n"+
                    "Date "+convertDateFormat(billdate.split("T")[0])+
                    "\n"+
                    "Bill amount : *"+finalamt+"* \uD83D\uDCB0 \n"+
                    "\n"+
                    "Online store \uD83D\uDC49  https://www.store.example";

            // After an upload (stat 0) the bill is printed, shared and uploaded with the
            // customer's mobile. From the reprint path, flg 1 uploads with status 0 so the message
            // is sent, and any other flg prints only.
            if(stat==0){
                printText(respondse);
                sharePdf(file);
                uploadPdfFile(file, "CNCLIVEORDER",cusMob,billno_,message,apiurl,appkey,authkey,stat);


            }else{
                if(PrintBillingFragment.flg==1){
                    uploadPdfFile(file, "CNCLIVEORDER",PrintBillingFragment.mobile_no,billno_,message,apiurl,appkey,authkey,0);
                }else{
                    printText(respondse);
                }

            }

        } catch (IOException e) {
            // Only IOException is caught here. A failed number parse escapes to GetBillDetails,
            // whose catch shows its message.
            Log.e("errorrrr", e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares the PDF through the FileProvider authority given here, which has to match a provider
     * the app declares. The read grant lets the chosen app open the file.
     */
    private void sharePdf(File pdfFile) {
        Uri pdfUri = FileProvider.getUriForFile(this, "com.projects.kluster.liveordercncpos.provider", pdfFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share PDF via"));
    }

    public static String convertDateFormat(String inputDate) {
        // Define the input date format
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        // Define the output date format
        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy");

        // Turns yyyy-MM-dd into dd-MM-yyyy. It returns null when parsing fails, so the message
        // would then contain the text "null".
        String outputDate = null;
        try {
            // Parse the input date string
            Date date = inputFormat.parse(inputDate);
            // Format the date to the desired output format
            outputDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Uploads the PDF as the multipart field "file" to the document service under folderName. On
     * success with status 0 and a non-empty mobile number, it sends the message with +974 put
     * before the number.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, Void> {
        private File file;
        private String folderName;
        private String mobileno;
        private String filenm;
        private String msg;
        private String apiurl,authkey,appkey;
        private int status;

        public UploadFileTask(File file, String folderName,String mobileno,String filename,String message,String apiurl,String appkey_,String authkey_,int stat) {

            this.file = file;
            this.folderName = folderName;
            this.mobileno = mobileno;
            filenm = filename;
            msg=message;
            this.apiurl=apiurl;
            authkey=authkey_;
            appkey=appkey_;
            this.status=stat;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();
            RequestBody requestFile =
                    RequestBody.create(MEDIA_TYPE_PDF, file);
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            Request request = new Request.Builder()
                    .url("http://files.example:8121/DocUploader/DocUpload/UploadFile?foldername=" + folderName)
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(body)
                            .build())
                    .build();

            // enqueue returns at once, so doInBackground finishes before the upload does, and the
            // message is sent from the OkHttp callback thread.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "File upload failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        if(status==0)
                        {
                            if(mobileno.length()>0){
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
     * Passes the arguments through in the order the task's constructor takes them, appkey before
     * authkey.
     */
    public void uploadPdfFile(File pdfFile,String folderName,String mobileno,String filnm,String message,String apiurl,String appkey,String authkey,int status) {
        new UploadFileTask(pdfFile, folderName,mobileno,filnm,message,apiurl,appkey,authkey,status).execute();
    }

    /**
     * Code 0 is the warning after outstanding loads, 1 blocks a save or upload when outstanding
     * plus total exceeds the credit limit, and 3 blocks a total above the invoice limit. Any other
     * value shows a dialog with only the title.
     */
    private void showCreditAlertDialog(int stat) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Alert");
        if(stat==0){
            alertDialogBuilder.setMessage("Current outstanding is greater than credit limit for this customer \n Credit Limit : " + selectedcustomercredit + " \n Outstanding : " + selectedcustomerOutstanding);
            alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        }else if(stat==1){
            alertDialogBuilder.setMessage("Unable to process billing. Current outstanding is greater than credit limit for this customer \n Credit Limit : " + selectedcustomercredit + " \n Outstanding : " + selectedcustomerOutstanding + " \n Bill Total : " + total_amt);
            alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());

        }else if(stat==3){ //limit alert
            alertDialogBuilder.setMessage("Unable to process billing. Invoice limit for this customer is "+selectedcustomerlimit);
            alertDialogBuilder.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
        }



        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Fetches the item's current stock at the executive's store, then reopens the cart dialog in
     * edit mode with the line's quantities, scheme, loose quantity and row id. A confirmed change
     * reloads the lines.
     */
    private class DownloadProduct extends AsyncTask<String, Void, SoapObject> {
        private ProductModel selectedItemModel;
        private int position;

        public DownloadProduct(ProductModel model) {
            selectedItemModel = model;
        }

        @Override
        protected void onPreExecute() {

            pDialog = new ProgressDialog(BillingActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching Current Stock...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(String... params) {

            // Credentials and connection string are read from preferences here, not from the
            // fields the other tasks use.
            String kts_user = preference.getString("KT_USER", "");
            String kts_pass = preference.getString("KT_PASS", "");
            String connStr = preference.getString("LIVE_CONN_STR_", "");
            String urls = preference.getString("URL", "203.0.113.10/MORDER/webservice.asmx");
            String repStore = preference.getString("exe_store", "");

            return CustomSoapRequest.sentStockRequest(urls, "fvGetSTOCKREQUEST", selectedItemModel.getITEM_CODE(), connStr, kts_user, kts_pass, repStore);
        }

        protected void onPostExecute(SoapObject s) {
            pDialog.dismiss();
            try {
                if (s == null) {
                    Toast.makeText(getApplicationContext(), "Failed to get current stock", Toast.LENGTH_SHORT).show();
                } else {

                    if (TextUtils.isEmpty(s.toString())) {
                        Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                    } else {

                        // Stock comes from ITEM_STOCK of the first row. A missing row or property
                        // throws, and the catch shows Connection Error.
                        String stockStr = ((SoapObject) s.getProperty(0)).getProperty("ITEM_STOCK").toString();
                        if (stockStr == null) {
                            stockStr = "0";
                        }
                        AddBillingCartFragment billingfragment = AddBillingCartFragment.newInstance(selectedItemModel.getITEM_NAME(), selectedItemModel.getITEM_CODE(), selectedItemModel.getITEM_RATE(), selectedItemModel.getITEM_DIS(), 1, selectedItemModel.getITEM_QTY(), selectedItemModel.getITEM_SCHEME(), selectedItemModel.getITEM_LQTY(), stockStr, selectedItemModel.getITEM_UNIT(), selectedItemModel.getITEM_BARCODE(), selectedItemModel.getITEM_IDS());
                        FragmentManager fm = getSupportFragmentManager();
                        billingfragment.show(fm, "Add Quantity");
                        billingfragment.setOnClickListener(new AddBillingCartFragment.OnClickListener() {
                            @Override
                            public void onClickListener(String update) {
                                getSavedBillData();
                            }
                        });


                    }
                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
