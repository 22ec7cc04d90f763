/*
 * Shows the line items of one saved bill, the one held in SavedBillListActivity.selectedmodel,
 * read from the local Billing table with a total for each row and for the bill, and offers one of
 * two actions depending on that bill's check flag. Moving resets the bill's rows to the open
 * billing cart, deletes its saved header and passes the customer details through SharedPreferences
 * before starting BillingActivity. Printing takes a bill number from PrintFragment, fetches that
 * bill from a SOAP service in GetBilletails and hands the returned rows to printText. printText
 * writes to the Sunmi inner printer only after bindPrinterService has connected. createAndOpenPDF
 * lays out the same SOAP rows as an iText invoice and offers the file to a share chooser.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.fragments.PrintFragment;
import com.projects.kluster.liveordercnc.model.ProductModel;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The fields are shared between onCreate, the dialog and print callbacks and the background task.
 * sunmiPrinterService is set and cleared only by the printer callback. pDialog is created in
 * onPreExecute and dismissed in onPostExecute, so the two must run as a pair.
 */
public class ViewSavedBillList extends AppCompatActivity {
    ListView listView;
    TextView textView_total,textView_text_header;
    LinearLayout linearLayout;
    /**
     * Static, and assigned in onCreate from the stored host with an https prefix. GetBilletails
     * reads it when it builds the transport, so it holds the value set by the most recently
     * created instance.
     */
    private static String URL;
    private static final int PERMISSION_REQUEST_CODE = 1;
    SharedPreferences preference;
    /**
     * Rebuilt from scratch on every getSavedBillData call, and used as the adapter's data for the
     * list view.
     */
    private ArrayList<ProductModel> productBillArray;
    private SQLiteConnector dbhandlr;
    BillListAdapter dataAdapter;
    Button button_add,button_print;
    String connStr;
    /**
     * Running sum of the row totals shown below the list. It is reset to zero only when the query
     * returns rows.
     */
    double total_amt = 0.0;
    /**
     * Always formats with two decimals and a point as the separator, so a value such as 48.6
     * becomes "48.60".
     */
    private DecimalFormat decimal;
    /**
     * The SOAP action and method name that GetBilletails sends. The reply is unwrapped at property
     * 1 and then property 0 to reach the bill rows.
     */
    private static String SOAP_ACTION2 = "http://tempuri.org/GET_BILL";
    private static String METHOD_NAME2 = "GET_BILL";
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * ktuser and ktpass are sent to the service as Wusr and Wpwd alongside the bill number.
     */
    String ktuser,ktpass,repcodepass;
    ProgressDialog pDialog;
    /**
     * Null until InnerPrinterCallback.onConnected runs, and null again after onDisconnected.
     * printText checks it before it prints anything.
     */
    private SunmiPrinterService sunmiPrinterService;
    private InnerPrinterCallback innerPrinterCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_saved_billlist);
        // Every preference read in this screen uses this one private file, and so do the MOVED_
        // values written for the billing screen.
        preference = getSharedPreferences("kluster_app_preference_cnc",MODE_PRIVATE);

        getSupportActionBar().setTitle("Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // a point in any locale: amounts are read back by parseDouble

        button_add = findViewById(R.id.bill_add_new);
        button_print = findViewById(R.id.bill_print);
        listView = findViewById(R.id.product_list_view);
        textView_total = findViewById(R.id.id_text_total);
        textView_text_header = findViewById(R.id.text_header);
        linearLayout= findViewById(R.id.id_lin_total);
        // If no host has been stored, the value falls back to an empty string and URL becomes just
        // the scheme prefix.
        URL = "https://" +preference.getString("URL","");
        repcodepass = preference.getString("registerd_executive","");
        // The stored connection string is passed to the service as the Cs property of every
        // GET_BILL request.
        connStr = preference.getString("LIVE_CONN_STR_", "");
        ktuser = "YOUR_SERVICE_USER";
        ktpass = "YOUR_SERVICE_PASSWORD";

        // The printer service is bound only when all three permissions are already held. Otherwise
        // binding waits for the result handled in onRequestPermissionsResult.
        if (checkPermissions()) {
            bindPrinterService();
        } else {
            requestPermissions();
        }

        // The list query and the header text both dereference SavedBillListActivity.selectedmodel,
        // so it must be set before this activity is created.
        getSavedBillData();
        textView_text_header.setText(SavedBillListActivity.selectedmodel.getCusName() + "-"+SavedBillListActivity.selectedmodel.getCusCode()+"\n" +
                "Order No :"+SavedBillListActivity.selectedmodel.getOrderNo()+"\nDiscount : "+SavedBillListActivity.selectedmodel.getORD_DISCOUNT()+"\nBill No. : "+SavedBillListActivity.selectedmodel.getORD_BILLNO());

        // A set check flag enables only printing. A clear flag enables only moving the bill back
        // to the billing screen, so the two buttons are never enabled together.
        if(SavedBillListActivity.selectedmodel.getCheck_Stat()) {
            button_add.setEnabled(false);

            button_print.setEnabled(true);
        }else {
            button_add.setEnabled(true);
            button_print.setEnabled(false);
        }

        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open cart rows are those with prod_stat '0'. If any exist, the user must agree
                // to discard them before this bill's rows can replace them.
                if(getBillcartcount()>0) {
                    new AlertDialog.Builder(ViewSavedBillList.this)
                            .setTitle("Clear Data")
                            .setMessage("Unsaved data exist in billing screen do you want to clear that?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The open cart rows are deleted before this bill's rows are
                                    // reset to prod_stat '0'. In the reverse order the delete
                                    // would also remove the rows being moved.
                                    getContentResolver().delete(LocalDbProvider.BILLING_URI, "prod_stat=?", new String[]{"0"});
                                    ContentValues values = new ContentValues();
                                    values.put("prod_stat", "0");
                                    values.put("prod_orderid", "");
                                    String selection = "prod_orderid=?";
                                    String[] selectionArgs = {SavedBillListActivity.selectedmodel.getORD_ID()};
                                    // The bill's rows become open cart rows: their status goes to
                                    // '0' and their order id is cleared, which detaches them from
                                    // the saved header.
                                    getContentResolver().update(LocalDbProvider.BILLING_URI, values, selection, selectionArgs);
                                    // The header is deleted by _id, using the same order id that
                                    // the rows carried in prod_orderid.
                                    getContentResolver().delete(LocalDbProvider.SAVED_BILL_HEADER_URI, "_id=?", new String[]{SavedBillListActivity.selectedmodel.getORD_ID()});
                                    // The customer code, rate type, name, order number and
                                    // discount are stored under MOVED_ keys just before
                                    // BillingActivity starts. apply writes the in-memory values at
                                    // once, so they can be read straight away.
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("MOVED_CUSCODE", SavedBillListActivity.selectedmodel.getCusCode());
                                    editor.putString("MOVED_CUSRTYPE", SavedBillListActivity.selectedmodel.getCusRType());
                                    editor.putString("MOVED_CUSNAME", SavedBillListActivity.selectedmodel.getCusName());
                                    editor.putString("MOVED_ORDERNO", SavedBillListActivity.selectedmodel.getOrderNo());
                                    editor.putString("MOVED_DISCOUNT", SavedBillListActivity.selectedmodel.getORD_DISCOUNT());
                                    editor.apply();
                                    startActivity(new Intent(getApplicationContext(),BillingActivity.class));
                                    // This screen is finished because its bill header no longer
                                    // exists after the move.
                                    finish();


                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            }).show();
                }
                else{
                    new AlertDialog.Builder(ViewSavedBillList.this)
                            .setTitle("Move")
                            .setMessage("Are you sure you want to move this to billing screen?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // This branch runs only when the cart has no open rows, so
                                    // nothing is deleted before the bill's rows are reset and its
                                    // header removed.
                                    ContentValues values = new ContentValues();
                                    values.put("prod_stat", "0");
                                    values.put("prod_orderid", "");
                                    String selection = "prod_orderid=?";
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("MOVED_CUSCODE", SavedBillListActivity.selectedmodel.getCusCode());
                                    editor.putString("MOVED_CUSRTYPE", SavedBillListActivity.selectedmodel.getCusRType());
                                    editor.putString("MOVED_CUSNAME", SavedBillListActivity.selectedmodel.getCusName());
                                    editor.putString("MOVED_DISCOUNT", SavedBillListActivity.selectedmodel.getORD_DISCOUNT());
                                    editor.putString("MOVED_ORDERNO", SavedBillListActivity.selectedmodel.getOrderNo());
                                    editor.apply();
                                    String[] selectionArgs = {SavedBillListActivity.selectedmodel.getORD_ID()};
                                    getContentResolver().update(LocalDbProvider.BILLING_URI, values, selection, selectionArgs);
                                    getContentResolver().delete(LocalDbProvider.SAVED_BILL_HEADER_URI, "_id=?", new String[]{SavedBillListActivity.selectedmodel.getORD_ID()});

                                    startActivity(new Intent(getApplicationContext(),BillingActivity.class));
                                    finish();


                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();

                                }
                            }).show();
                }


            }
        });

        button_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bill number given here only seeds the dialog. The fetch later uses the
                // static PrintFragment.newbill, which must hold the chosen number by the time the
                // callback runs.
                PrintFragment printfragment = PrintFragment.newInstance(SavedBillListActivity.selectedmodel.getORD_BILLNO());
                FragmentManager fm = getSupportFragmentManager();
                printfragment.show(fm,"Print");
                printfragment.setOnClickListener(new PrintFragment.OnClickListener() {

                    @Override
                    public void onClickListener(String resourceId) {

                        // An empty bill number does nothing, with no message shown to the user.
                        if(PrintFragment.newbill.length()>0) {
                            ConnectivityManager cm =
                                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                            // getActiveNetworkInfo returns null when no network is active, and
                            // that case is treated as offline.
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnectedOrConnecting();

                            if (isConnected) {
                                // Each press creates a new task because an AsyncTask instance can
                                // be executed only once.
                                new GetBilletails().execute();

                            } else {
                                Toast.makeText(ViewSavedBillList.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }


                        }

                    }
                });
            }
        });

    }
    /**
     * Prints a receipt from the SOAP bill rows. The first row also supplies the branch, customer
     * and bill header fields. Every row prints one item through printItem, and the bill totals are
     * taken from the last row. A missing printer service ends the method with a toast before
     * anything is printed.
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
            // count ends equal to the number of rows and is printed as Total Items.
            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                count += 1;
                SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                // Header output happens once, before the first item. Fields read without a
                // hasProperty check are expected on the first row.
                if (i == 0) {
                    String branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                    String branchCode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fmname = preference.getString("FM_NAME","");
                    sunmiPrinterService.setAlignment(1, null);


                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnclogoblue);
                    int targetWidth = 576;
                    // The logo is scaled to a width of 576 while keeping its aspect ratio. A 400
                    // by 200 image, for example, becomes 576 by 288, since 200 * 576 / 400 = 288.
                    int targetHeight = bitmap.getHeight() * targetWidth / bitmap.getWidth();
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
                    sunmiPrinterService.printBitmap(resizedBitmap, null);

                    sunmiPrinterService.printTextWithFont("\n"+branchName + "\n", null, 36, null);

                    if(singleProductObject.hasProperty("BR_AD1")) {
                        String br_ad1 = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        // The text "anyType{}" is treated as a blank value here and in every other
                        // field check in this file, so such a line prints as just a line feed.
                        if (br_ad1.equals("anyType{}")) {
                            br_ad1 = "";

                        }
                        sunmiPrinterService.printTextWithFont(br_ad1 + "\n", null, 33, null);
                    }
                    if(singleProductObject.hasProperty("BR_AD2")) {
                        String br_ad2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (br_ad2.equals("anyType{}")) {
                            br_ad2 = "";

                        }
                        sunmiPrinterService.printTextWithFont(br_ad2 + "\n", null, 33, null);
                    }
                    if(singleProductObject.hasProperty("BR_AD3")) {
                        String br_ad3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (br_ad3.equals("anyType{}")) {
                            br_ad3 = "";

                        }
                        sunmiPrinterService.printTextWithFont(br_ad3 + "\n", null, 33, null);
                    }
                    if(singleProductObject.hasProperty("BR_AD4")) {
                        String br_ad4 = String.valueOf(singleProductObject.getProperty("BR_AD4"));
                        if (br_ad4.equals("anyType{}")) {
                            br_ad4 = "";

                        }
                        sunmiPrinterService.printTextWithFont(br_ad4 + "\n", null, 33, null);
                    }

                    if(singleProductObject.hasProperty("BR_PH")) {
                        String br_phone = String.valueOf(singleProductObject.getProperty("BR_PH"));
                        if (br_phone.equals("anyType{}")) {
                            br_phone = "";

                        }
                        sunmiPrinterService.printTextWithFont(br_phone + "\n", null, 33, null);
                    }

                    // Alignment 1 centres the header block and 0 returns to left alignment for the
                    // body, which keeps the dashed rules and columns starting at the left edge.
                    sunmiPrinterService.printTextWithFont("Sales Invoice\n",null,34,null);
                    sunmiPrinterService.setAlignment(0, null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    String billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    String billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    String cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String disPer ="";
                    if(singleProductObject.hasProperty("SH_DISPER")) {
                         disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }

                    // SH_TYP code "5" prints as Credit and "2" as Cash. Any other code is printed
                    // as received.
                    if (cashType.equals("5")) {
                        cashType = "Credit";

                    } else if (cashType.equals("2")) {
                        cashType = "Cash";

                    }

                    sunmiPrinterService.setAlignment(1,null);
                    sunmiPrinterService.printTextWithFont(cashType+"\n",null,32,null);
                    sunmiPrinterService.setAlignment(0,null);

                    sunmiPrinterService.printTextWithFont("Customer : "+customerName+"-"+customerCode+"\n",null,28,null);
                    sunmiPrinterService.printTextWithFont("Bill No. : "+ billNo + "\n",null,28,null);
                    // Only the text before the first "T" is printed, so a date-time value appears
                    // as its date part.
                    sunmiPrinterService.printTextWithFont("Date     : "+ billdate.split("T")[0] + "\n",null,28,null);
                    sunmiPrinterService.printTextWithFont("Discount : "+ disPer +"\n\n",null,28,null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    // Column headings padded to fixed widths. printItem uses its own format string
                    // and a smaller font, so the headings and the item columns are not tied to the
                    // same widths.
                    sunmiPrinterService.printText(String.format("%-11s %4s %-3s %4s %5s %6s %6s\n", "Product", "Pack","Qty","Free","Rate","Dis","Amt"), null);




                    sunmiPrinterService.printText("-----------------------------------------------\n", null);



                }

                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));
                String pro_barcode ="";
                if(singleProductObject.hasProperty("PM_MBCOD")) {
                     pro_barcode = String.valueOf(singleProductObject.getProperty("PM_MBCOD"));
                }
                String pro_pack = String.valueOf(singleProductObject.getProperty("SD_PAC"));
                String pro_bun = String.valueOf(singleProductObject.getProperty("SD_BUN"));
                String pro_free = String.valueOf(singleProductObject.getProperty("SD_FRQ"));
                String pro_disamt = String.valueOf(singleProductObject.getProperty("SD_DISAMT"));
                String pro_quantity = String.valueOf(singleProductObject.getProperty("SD_QTY"));
                String pro_rate = String.valueOf(singleProductObject.getProperty("SD_SRT"));

                String pro_amt = String.valueOf(singleProductObject.getProperty("SD_AMT"));
                // Header totals repeat on every row; the last row's values are used
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));

                // The unit count falls back to the bundle size SD_BUN when SD_UN is absent or
                // blank. In that case the rate is printed unchanged.
                String pro_un =pro_bun;
                if(singleProductObject.hasProperty("SD_UN")) {
                     pro_un = String.valueOf(singleProductObject.getProperty("SD_UN"));
                }
                if(pro_un.equals("anyType{}")){
                    pro_un = pro_bun;
                }
                // SD_SRT is divided by the unit count to get a rate per unit, then multiplied by
                // the bundle size. With rate 12.00, unit 12 and bundle 6, this gives 1.00 per unit
                // and 6.00 per pack.
                double loosrate = Double.parseDouble(pro_rate) / Integer.parseInt(pro_un);
                double mainRate = (Integer.parseInt(pro_bun)) * loosrate;
                String pro_rate1 = decimal.format(mainRate);
                // The amount printed is the line amount less the line discount. For example,
                // SD_AMT 50.00 with SD_DISAMT 5.00 prints 45.00.
                double amt = Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt);
                // Integer division turns piece counts into whole packs. Quantity 25 with bundle 6
                // gives 4 packs and drops the remaining 1. A bundle of 0 throws, which ends the
                // slip through the catch below.
                int packqty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);
                int packfree = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);
               // The pack rate goes through decimal.format and back to a double, so it is rounded
               // to two places before printItem formats it again.
               printItem(pro_name, pro_barcode, pro_pack, packfree, packqty, Double.parseDouble(pro_rate1), Double.parseDouble(pro_disamt), amt);
            }

            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            sunmiPrinterService.printText(String.format("%-10s %5s\n", "Total Items : ", Integer.toString(count)), null);
            // The net total is SH_AMT minus SH_DISAMT from the last row. For example, 150.00 less
            // 15.00 prints 135.00.
            sunmiPrinterService.printText(String.format("%-10s %25s\n", "Total Amount: ", decimal.format(Double.parseDouble(totalAmt) - Double.parseDouble(totalDisAmt))), null);
            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            // The blank lines and the three-line wrap feed paper, so the totals clear the
            // printer's tear-off edge.
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.lineWrap(3, null);

        } catch (Exception e) {
            // Any parse or printer exception stops the slip at that point. Whatever was already
            // sent stays printed, and the user is not told.
            e.printStackTrace();

        }
    }
    /**
     * Prints one item as a line of numbers followed by the product name on its own line, both in
     * font size 20. Free quantity and discount are left blank when they are zero or less, and a
     * barcode containing "anyType{}" prints blank. Exceptions are caught here, so a failed item
     * does not stop the caller's loop.
     */
    private void printItem(String productName, String barcode, String pack, int free, int qty, double rate, double dis, double amt) {
        try {
            String free_ ="";
            if(free>0){
                free_ = Integer.toString(free);
            }

            String disc = "";
            if(dis>0){
                disc = decimal.format(dis);
            }

            if(barcode.contains("anyType{}")){
                barcode = "";
            }
            // The first column holds the barcode, left-padded to 13 characters, and the pack text
            // is trimmed. qty is an int (%4d) while the money values arrive already formatted as
            // strings.
            String itemLine = String.format("%-13s %-3s %4d %4s %8s %7s %8s\n", barcode,pack.trim(),qty,free_,decimal.format(rate),disc,decimal.format(amt));
            sunmiPrinterService.printTextWithFont(itemLine,null,20,null);
            sunmiPrinterService.printTextWithFont(productName+"\n",null,20,null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the number of open cart rows, meaning Billing rows with prod_stat '0'. The click
     * handler uses this count to decide whether to ask before clearing the cart.
     */
    public int getBillcartcount(){
        dbhandlr = new SQLiteConnector(this.getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Billing");
        String query = "SELECT * FROM Billing WHERE prod_stat='0'";

        Cursor cursor2 = db.rawQuery(query, null);
        int count = cursor2.getCount();

        return count;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Binding follows only when the first requested permission, BLUETOOTH, is granted. A
        // result with any other request code shows a denial toast.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                bindPrinterService();
            } else {
                Toast.makeText(this, "Permissions denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * True only when BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION are all granted. The same
     * three are asked for in requestPermissions.
     */
    private boolean checkPermissions() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_FINE_LOCATION
                },
                PERMISSION_REQUEST_CODE);
    }

    /**
     * Registers a callback that publishes the printer service into sunmiPrinterService when it
     * connects and clears it when it disconnects. The connection arrives asynchronously, so a
     * print started before onConnected finds the field null.
     */
    private void bindPrinterService() {
        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            public void onConnected(SunmiPrinterService service) {
                sunmiPrinterService = service;
                Toast.makeText(ViewSavedBillList.this, "Printer connected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnected() {
                sunmiPrinterService = null;
                Toast.makeText(ViewSavedBillList.this, "Printer disconnected", Toast.LENGTH_SHORT).show();

            }
        };
        try {
            // A false result means the bind did not start, and the user is told. An
            // InnerPrinterException is only logged.
            boolean result = InnerPrinterManager.getInstance().bindService(this, innerPrinterCallback);
            if (!result) {
                Toast.makeText(this, "Failed to bind printer service", Toast.LENGTH_SHORT).show();
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }



    /**
     * Loads the Billing rows whose prod_orderid equals the selected bill's ORD_ID into
     * ProductModel objects and computes a discounted total for each row and for the bill. With no
     * rows, the total bar is hidden and the list gets an empty adapter.
     */
    public void  getSavedBillData(){
        productBillArray = new ArrayList<ProductModel>();
        dbhandlr = new SQLiteConnector(this.getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("Billing");
        String query = "SELECT * FROM Billing WHERE prod_orderid=?";

        Log.e("asfas",query);
        // The order id is passed as a bound argument rather than concatenated into the SQL text.
        Cursor cursor2 = db.rawQuery(query, new String[]{String.valueOf(SavedBillListActivity.selectedmodel.getORD_ID())});
        int count = cursor2.getCount();
        if(cursor2!=null&&count!=0) {
            linearLayout.setVisibility(View.VISIBLE);

            int SLNo = 0;
            total_amt =0.0;

            cursor2.moveToFirst();

            do {
                ProductModel model = new ProductModel();
                // Columns are read by position: 1 code, 2 name, 3 pack quantity, 4 rate, 5 scheme,
                // 6 line discount, 9 loose quantity, 10 units per pack and 11 barcode. The table's
                // column order must match these indexes.
                model.setITEM_NAME(cursor2.getString(2));
                model.setITEM_CODE(cursor2.getString(1));
                model.setITEM_RATE(cursor2.getString(4));
                model.setITEM_DIS(cursor2.getString(6));
                model.setITEM_SCHEME(cursor2.getString(5));
                model.setITEM_QTY(cursor2.getString(3));

                model.setITEM_LQTY(cursor2.getString(9));
                model.setITEM_UNIT(cursor2.getString(10));
                model.setITEM_BARCODE(cursor2.getString(11));

                // A row whose rate or quantity is empty keeps a total of 0 and adds nothing to the
                // bill total.
                Double total = 0.0;
                // Units per pack must parse as a number, otherwise Float.parseFloat throws. A
                // value of 0 leaves out the loose-quantity amount.
                Float unitdata = Float.parseFloat(cursor2.getString(10));
                String lqty = cursor2.getString(9);
                // An empty loose quantity counts as 0 so that parseDouble does not fail on it.
                if(lqty.length()==0){
                    lqty = "0";
                }
                Double totalloose_amt = 0.0;
                Double totalpack_amt = 0.0;
                if (unitdata != 0 && model.getITEM_RATE().length()>0) {
                    // Loose pieces are priced as the pack rate divided by units per pack, times
                    // the loose count. For example, rate 24, unit 12 and 3 loose pieces give 6.
                    totalloose_amt = Double.parseDouble(model.getITEM_RATE()) / unitdata * Double.parseDouble(lqty);

                }
                if (model.getITEM_RATE().length()>0 && model.getITEM_QTY().length()>0) {
                    // The pack amount is rate times pack quantity, for example 24 * 2 = 48, so the
                    // grand total is 48 + 6 = 54.
                    totalpack_amt = Double.parseDouble(cursor2.getString(4)) * Double.parseDouble(cursor2.getString(3));
                }
                Double grandtotal = totalloose_amt + totalpack_amt;

                if (model.getITEM_RATE().length()>0 && model.getITEM_QTY().length()>0) {
                    String ord_dis = SavedBillListActivity.selectedmodel.getORD_DISCOUNT();
                    if(ord_dis==null||ord_dis.length()==0){
                        ord_dis = "0";
                    }
                    String bill_dis = cursor2.getString(6);
                    if(bill_dis==null||bill_dis.length()==0){
                        bill_dis = "0";
                    }

                    // The order discount and the line discount are added as percentages. For
                    // example, 5 + 5 = 10 percent of 54 is 5.4, which leaves a row total of 48.60.
                    double tot_dis = Double.parseDouble(ord_dis)+Double.parseDouble(bill_dis);
                    Double discountAmt = (tot_dis / 100) * grandtotal;

                    total = grandtotal - discountAmt;
                }
                // The unrounded row total is added to the bill total, and the formatted value is
                // shown as the row's MRP text.
                total_amt = total_amt+ total;
                model.setITEM_MRP(decimal.format(total));
                productBillArray.add(model);

                SLNo++;
                // The serial number is set after the model is added. It still appears in the list
                // because the list holds the same object.
                model.setITEM_SLNO(Integer.toString(SLNo));
            } while (cursor2.moveToNext());

              textView_total.setText("Total : "+decimal.format(total_amt));
              dataAdapter = new BillListAdapter(this, productBillArray);
              listView.setAdapter(dataAdapter);

        }
        else{
            // The adapter is still set with the empty list, so the list view shows nothing instead
            // of stale rows.
            linearLayout.setVisibility(View.GONE);
            dataAdapter = new BillListAdapter(this, productBillArray);
            listView.setAdapter(dataAdapter);
        }
    }
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action-bar up arrow closes this screen the same way the back button does.
            case android.R.id.home:

                finish();
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes every file in the directory and empties each subdirectory depth-first before
     * deleting it, while leaving the given directory itself in place. A path that is not a
     * directory, or one whose listing returns null, is left alone.
     */
    public void deleteAllFilesInDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();

                    } else if (file.isDirectory()) {
                        // Recursively delete files in subdirectories
                        deleteAllFilesInDirectory(file);

                        file.delete(); // Delete the empty subdirectory
                    }
                }
            }
        }
    }
    /**
     * Builds an A-style invoice PDF from the SOAP bill rows, with header and footer drawn by
     * page-end handlers and a ten-column item table. It then offers the file through a share
     * chooser. The first row supplies the branch and customer block, and the totals come from the
     * last row.
     */
    private void createAndOpenPDF(SoapObject respondse,String billno_) {

        String SH_LPONO = "SH_LPONO";
        // The PDF folder is created on first use. Otherwise it is emptied first, so it keeps only
        // the file written by this call.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderFiles");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();

            }
        } else {
            deleteAllFilesInDirectory(mediaStorageDir);

        }
        // The file is named after the bill number passed in, with a .pdf extension.
        File file = new File(mediaStorageDir, billno_ + ".pdf");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            PdfWriter writer = new PdfWriter(fos);
            PdfDocument pdfDocument = new PdfDocument(writer);

            Document document = new Document(pdfDocument);

            int count = 0;
            String orderno = "", totalAmt = "", totalDisAmt = "", cashType = "";
            int totalQty = 0;
            // Relative widths for the ten item columns. Particulars gets three shares, and every
            // other column gets one.
            float[] columnWidthsDet = {1, 1, 3,1,1,1,1,1,1,1};

            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));
            tableDet.setWidth(UnitValue.createPercentValue(100));
            String un = "SD_UN";
            // count doubles as the serial number printed in the first column of each item row.
            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                count += 1;
                SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                if (i == 0) {
                    String branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                    String branchPhone = String.valueOf(singleProductObject.getProperty("BR_PH"));
                    String apiaddr = String.valueOf(singleProductObject.getProperty("BR_APIURL"));
                    String appkey = String.valueOf(singleProductObject.getProperty("BR_APPKEY"));
                    String authkey = String.valueOf(singleProductObject.getProperty("BR_AUTHKEY"));
                    String wsapp = String.valueOf(singleProductObject.getProperty("BR_WMSG"));
                    String branchCode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fmname = preference.getString("FM_NAME","");
                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    String billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    String billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String billrep = String.valueOf(singleProductObject.getProperty("SH_USR"));
                    String cusmobile ="";
                    String cusphone ="";
                    String cuspobox ="";
                    String remark = "";
                    if(singleProductObject.hasProperty("CU_MOBILE")) {
                         cusmobile = String.valueOf(singleProductObject.getProperty("CU_MOBILE"));
                        if (cusmobile.equals("anyType{}")) {
                            cusmobile = "";
                        }
                    }

                    if(singleProductObject.hasProperty("CU_PHONE")) {
                        cusphone = String.valueOf(singleProductObject.getProperty("CU_PHONE"));
                        if (cusphone.equals("anyType{}")) {
                            cusphone = "";
                        }
                    }
                    if(singleProductObject.hasProperty("CU_POBOX")) {
                        cuspobox = String.valueOf(singleProductObject.getProperty("CU_POBOX"));
                        if (cuspobox.equals("anyType{}")) {
                            cuspobox = "";
                        }
                    }

                    if(singleProductObject.hasProperty(SH_LPONO)) {
                        orderno = String.valueOf(singleProductObject.getProperty(SH_LPONO));
                        if (orderno.equals("anyType{}")) {
                            orderno = "";
                        }
                    }
                    if(singleProductObject.hasProperty("SH_REM")) {
                        remark = String.valueOf(singleProductObject.getProperty("SH_REM"));
                        if (remark.equals("anyType{}")) {
                            remark = "";
                        }
                    }

                    byte[] imageBytes = ImageUtil.getImageBytes(this.getApplicationContext(), R.drawable.cncqatar);
                    // The header handler draws the branch name and the logo bytes at the end of
                    // each page.
                    pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, new HeaderEventHandler(branchName,imageBytes));

                    String br_add1 ="";
                    // An address line is added only when the property exists and is not the blank
                    // marker, so missing lines leave no gap.
                    if(singleProductObject.hasProperty("BR_AD1")) {
                        br_add1 = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        if (!br_add1.equals("anyType{}")) {

                            Paragraph subtitle2 = new Paragraph(br_add1)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5);
                            document.add(subtitle2);
                        }
                    }
                    String br_add2 ="";
                    if(singleProductObject.hasProperty("BR_AD2")) {
                        br_add2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (!br_add2.equals("anyType{}")) {

                            Paragraph subtitle2 = new Paragraph(br_add2)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5);
                            document.add(subtitle2);
                        }
                    }
                    String br_add3 ="";
                    if(singleProductObject.hasProperty("BR_AD3")) {
                        br_add3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (!br_add3.equals("anyType{}")) {

                            Paragraph subtitle2 = new Paragraph(br_add3)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5);
                            document.add(subtitle2);
                        }
                    }




                    Paragraph subtitle1 = new Paragraph("SALES INVOICE")
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER)
                            .setMarginTop(5)
                            .setFontColor(new DeviceRgb(57, 73, 171));
                    document.add(subtitle1);

                    if(singleProductObject.hasProperty("SH_DISPER")) {
                        String disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }

                    // The same code mapping as the printed slip: "5" shows as Credit, "2" as Cash,
                    // and anything else as received.
                    if (cashType.equals("5")) {
                        cashType = "Credit";

                    } else if (cashType.equals("2")) {
                        cashType = "Cash";

                    }


                    // A dashed, rounded box holds the bill type heading and a two-part table:
                    // customer details on the left and bill details on the right.
                    Div container = new Div();
                    container.setBorder(new DashedBorder(1));
                    BorderRadius br = new BorderRadius(5);
                    container.setBorderRadius(br);
                    container.setWidth(UnitValue.createPercentValue(100));

                    container.setPadding(10);

                    Paragraph containerHeader = new Paragraph(cashType)
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10)
                            .setTextAlignment(TextAlignment.CENTER);
                    container.add(containerHeader);

                    float[] innerColumnWidths = {2, 1};
                    Cell cell1 = new Cell().add(new Paragraph(customerCode))
                            .setBorder(Border.NO_BORDER)
                            .setFontSize(8)
                            .setFontColor(new DeviceRgb(255,0,0));
                    Table table = new Table(innerColumnWidths);
                    // Create inner tables
                    Table innerTable1 = new Table(new float[]{1,1});
                    innerTable1.addCell(new Cell().add(new Paragraph("A/C      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(cell1);

                    innerTable1.addCell(new Cell().setBorder(Border.NO_BORDER));
                    innerTable1.addCell(new Cell().add(new Paragraph(customerName)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("PO Box   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(cuspobox)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("Contact  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(cusphone)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph("Remark   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable1.addCell(new Cell().add(new Paragraph(remark)).setBorder(Border.NO_BORDER).setFontSize(8));


                    Table innerTable2 = new Table(new float[]{1,1});
                    innerTable2.addCell(new Cell().add(new Paragraph("Date      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billdate.split("T")[0])).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Bill No.  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billNo)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Salesman  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(billrep)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Order No. :")).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph(orderno)).setBorder(Border.NO_BORDER).setFontSize(8));
                    innerTable2.addCell(new Cell().add(new Paragraph("Terms     : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    // Terms always show as the fixed text "30 Days", whatever the bill contains.
                    innerTable2.addCell(new Cell().add(new Paragraph("30 Days")).setBorder(Border.NO_BORDER).setFontSize(8));


                    // Add inner tables to main table
                    Cell cell11 = new Cell().add(innerTable1).setBorder(Border.NO_BORDER);
                    Cell cell21 = new Cell().add(innerTable2).setBorder(Border.NO_BORDER);


                    table.addCell(cell11.setWidth(UnitValue.createPercentValue(70)));
                    table.addCell(cell21.setWidth(UnitValue.createPercentValue(35)));

                    container.add(table);
                    document.add(container);



                    // Ten headings for the ten columns of tableDet. Each item row below must add
                    // exactly ten cells, or the cells shift into the wrong columns.
                    String[] headerDet = { "Sl.No.", "Code","Particulars","Part No.", "Pack", "Qty","Free", "Price","Disc","Amount"};

                    for (String headerData : headerDet) {
                        Cell cells = new Cell().add(new Paragraph(headerData).setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(9))
                                .setBorder(new SolidBorder(1));
                        // Header cells are added as table headers, so the table can repeat them
                        // when it continues onto a new page.
                        tableDet.addHeaderCell(cells);
                    }
                }
                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));
                String pro_barcode = "";
                if(singleProductObject.hasProperty("PM_MBCOD")) {
                    pro_barcode = String.valueOf(singleProductObject.getProperty("PM_MBCOD"));
                }
                if(pro_barcode.equals("anyType{}")){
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
                // Header totals repeat on every row; the last row's values are used
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));

                String pro_un = pro_bun;
                if(singleProductObject.hasProperty(un)) {
                     pro_un = String.valueOf(singleProductObject.getProperty(un));
                }
                if(pro_un.equals("anyType{}")){
                    pro_un = pro_bun;
                }
                // The same pack-rate and pack-count arithmetic as in printText. Rate 12.00, unit
                // 12 and bundle 6 give a price of 6.00, and quantity 25 with bundle 6 gives 4
                // packs.
                double loosrate = Double.parseDouble(pro_rate) / Integer.parseInt(pro_un);
                double mainRate = (Integer.parseInt(pro_bun)) * loosrate;
                String pro_rate1 = decimal.format(mainRate);
                double amt = Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt);
                int packqty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);
                int packfree = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);
                int totalpack = packqty + packfree;
                // totalQty adds paid and free packs across all rows. For example, 4 paid and 1
                // free add 5, and this sum goes to the footer.
                totalQty = totalQty + totalpack;

                // Ten cells per row, in the same order as the headings: serial, code, name,
                // barcode, pack, qty, free, price, discount and amount.
                Cell cell_s = new Cell()
                        .add(new Paragraph(Integer.toString(count)).setFontSize(8))
                        .setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_s);

                Cell cell_b = new Cell()
                        .add(new Paragraph(pro_code).setFontSize(8))
                        .setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_b);

                Cell cell_n = new Cell()
                        .add(new Paragraph(pro_name).setFontSize(8))
                        .setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_n);

                Cell cell_bar = new Cell()
                        .add(new Paragraph(pro_barcode).setFontSize(8))
                        .setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_bar);

                Cell cell_pack = new Cell()
                        .add(new Paragraph(pro_pack).setFontSize(8))
                        .setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_pack);

                Cell cell_qty = new Cell()
                        .add(new Paragraph(Integer.toString(packqty)).setFontSize(8))
                        .setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_qty);

                Cell cell_free = new Cell()
                        .add(new Paragraph(Integer.toString(packfree)).setFontSize(8))
                        .setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_free);


                Cell cell_ppc = new Cell()
                        .add(new Paragraph(decimal.format(Double.parseDouble(pro_rate1))).setFontSize(8))
                        .setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_ppc);

                Cell cell_disamt = new Cell()
                        .add(new Paragraph(decimal.format(Double.parseDouble(pro_disamt))).setFontSize(8))
                        .setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_disamt);

                Cell cell_amt = new Cell().add(new Paragraph(decimal.format(amt))).setFontSize(8)
                        .setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_amt);



            }
            // The net total is SH_AMT minus SH_DISAMT taken from the last row, formatted to two
            // decimals.
            String finalamt = decimal.format(Double.parseDouble(totalAmt) - Double.parseDouble(totalDisAmt));
            // The footer handler is registered before the table is added and before the document
            // is closed, so the pages ended from here on carry the total quantity and the final
            // amount.
            pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, new FooterEventHandler(Integer.toString(totalQty),finalamt));

            document.add(tableDet);

            // Closing the document finishes the pages and writes the file, which must happen
            // before the file is shared.
            document.close();

            // FileProvider throws IllegalArgumentException unless a provider with the authority of
            // the package name plus ".provider" covers this folder.
            Uri uri = FileProvider.getUriForFile(this,getApplicationContext().getPackageName() + ".provider", file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("application/pdf");
            // The read grant lets the chosen app open the content URI without file-system access
            // of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(shareIntent, "Share PDF using"));



        } catch (IOException e) {
            // Only IOException is handled here, by logging it and showing a toast. Other
            // exceptions, such as a parse failure, propagate to the caller.
            Log.e("errorrrr",e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one bill from the GET_BILL service on a background thread and prints it on the UI
     * thread. A progress dialog blocks the screen from onPreExecute until onPostExecute finishes.
     */
    private class GetBilletails extends AsyncTask<Void, Void, SoapObject> {
        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot leave the dialog until the fetch completes.
            pDialog = new ProgressDialog(ViewSavedBillList.this,ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }
        /**
         * Returns the bill rows on success. Any failure in the call or in unwrapping the reply
         * returns null, which onPostExecute reports as no data.
         */
        protected SoapObject doInBackground(Void... arg0) {
            System.out.println("In DoIn Background...outs");

            try {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                // The bill number comes from the static PrintFragment.newbill, which was checked
                // as non-empty before this task started.
                request.addProperty("Billno",PrintFragment.newbill);
                request.addProperty("Wusr",ktuser);
                request.addProperty("Wpwd",ktpass);
                request.addProperty("Cs",connStr);

                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                soapEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // The dotNet flag makes ksoap2 write the request in the form a .NET service
                // expects, sent with the SOAP 1.1 envelope set on the line above.
                soapEnvelope.dotNet = true;
                soapEnvelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION2, soapEnvelope);
                SoapObject responseData = (SoapObject) soapEnvelope.getResponse();
                // The rows sit at property 1 of the response and then property 0 of that. A reply
                // with a different shape throws, and the task returns null.
                SoapObject tempResult = (SoapObject) responseData.getProperty(1);
                SoapObject orderResp = (SoapObject) tempResult.getProperty(0);

                return orderResp;
            } catch (Exception ex) {

                return null;

            }

        }

        protected void onPostExecute(final SoapObject respondse) {
            try {

                // A null result shows "No Data Found". The dialog is still closed by the dismiss
                // at the end.
                if (respondse == null) {
                    Toast.makeText(ViewSavedBillList.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {
                    pDialog.dismiss();
                    // The dialog is dismissed before printing, so it is gone while the printer
                    // works.
                    printText(respondse);

                }

            } catch (final Exception ex) {
                // An exception thrown while handling the result is shown as a toast with its
                // message.
                Toast.makeText(ViewSavedBillList.this, ex.getMessage(), Toast.LENGTH_SHORT).show();

            }
            // Runs on every path, including after a null result or a caught exception, so the
            // non-cancelable dialog is always closed.
            pDialog.dismiss();
        }
    }
}
