/*
 * Shows one saved sales return from the local SalesReturnDb table, chosen by the order id of
 * SavedSalesReturnActivity.selectedmodel, and lets the user either move it back to the editable
 * sales return screen or print its bill from the server. onCreate reads the server host and
 * connection string from preferences, loads the lines and their discounted amounts into the list,
 * and binds the Sunmi inner printer once Bluetooth and location permissions are granted. The print
 * button opens PrintFragmentSalesReturn; when that reports a bill number and a network is up,
 * GetBilletails calls GET_SALESRETURNBILL off the UI thread and hands the returned rows to
 * printText, which prints a header, one entry per line through printItem, and a footer.
 * createAndOpenPDF lays the same kind of row list out as a PDF and offers it through a share
 * chooser. The static selectedmodel, the printer service set by the bind callback and the shared
 * DecimalFormat tie these steps together.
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
import com.projects.kluster.liveordercnc.adapter.SalesReturnProductAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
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
 * SavedSalesReturnActivity.selectedmodel must be set before this screen starts, because onCreate
 * dereferences it while loading rows and building the header, and a null there throws a
 * NullPointerException before the screen shows.
 */
public class ViewSavedSalesReturnActivity extends AppCompatActivity {

    /**
     * Only one of the two buttons is enabled at a time, chosen in onCreate from the selected
     * record's check status: button_add moves the record back for editing, button_show fetches and
     * prints the bill.
     */
    Button button_add, button_show;
    /**
     * Holds the total row; getSavedSalesReturnData shows it when the order has lines and hides it
     * when it has none.
     */
    LinearLayout linearLayout;
    /**
     * Created anew in each GetBilletails.onPreExecute and dismissed on every path of
     * onPostExecute, so it always belongs to the latest run.
     */
    ProgressDialog pDialog;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult, so both must keep
     * the same value.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * ktuser, ktpass and connStr are set in onCreate and sent as Wusr, Wpwd and Cs with every SOAP
     * request.
     */
    String ktuser, ktpass, connStr, repcodepass;
    /**
     * Rebuilt from scratch on each getSavedSalesReturnData call and handed to a new
     * SalesReturnProductAdapter, so the list always mirrors the current rows.
     */
    private ArrayList<ProductModel> productBillArray;
    ListView listView;
    private static String URL = "";
    /**
     * SOAP_ACTION4 equals NAMESPACE followed by METHOD_NAME4; if either of those changes, the
     * action string has to change with it.
     */
    private static String SOAP_ACTION4 = "http://tempuri.org/GET_SALESRETURNBILL";
    private static String METHOD_NAME4 = "GET_SALESRETURNBILL";
    private static String NAMESPACE = "http://tempuri.org/";
    /**
     * Replaced by a fresh connector on every query and closed once the cursor is done, so no
     * connection stays open between calls.
     */
    private SQLiteConnector dbhandlr;
    SalesReturnProductAdapter dataAdapter;

    TextView textView_total, textView_text_header;
    /**
     * Running sum of the discounted line totals; reset to 0 each time rows load, so reloading does
     * not add the same lines twice.
     */
    double total_amt = 0;

    SharedPreferences preference;

    private DecimalFormat decimal;

    /**
     * Null until the printer callback reports a connection and null again after a disconnect;
     * printText checks it and gives up with a toast when it is null.
     */
    private SunmiPrinterService sunmiPrinterService;
    /**
     * The callback passed to InnerPrinterManager.bindService; its two methods are the only places
     * that change sunmiPrinterService.
     */
    private InnerPrinterCallback innerPrinterCallback;

    /**
     * The order of steps matters: views are bound before getSavedSalesReturnData, which writes to
     * linearLayout, textView_total and listView, and the header text and button states read
     * selectedmodel only after the rows have loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_saved_salesreturn);

        preference = getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        getSupportActionBar().setTitle("Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // a point in any locale: amounts are read back by parseDouble

        button_add = findViewById(R.id.bill_add_new);
        button_show = findViewById(R.id.bill_print);
        listView = findViewById(R.id.product_list_view);
        textView_total = findViewById(R.id.id_text_total);
        textView_text_header = findViewById(R.id.text_header);
        linearLayout = findViewById(R.id.id_lin_total);

        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        // Only the host comes from preferences; the scheme is always https.
        URL = "https://" + preference.getString("URL", "");
        ktuser = "service_user";
        ktpass = "YOUR_SERVICE_PASSWORD";
        // Runs on the UI thread and parses numbers from the table, so a non-numeric rate, quantity
        // or unit in a row throws here and onCreate fails.
        getSavedSalesReturnData();

        // The printer is bound right away only when all three permissions are already held;
        // otherwise the system asks for them and onRequestPermissionsResult binds on a grant.
        if (checkPermissions()) {
            bindPrinterService();
        } else {
            requestPermissions();
        }

        // Shows customer name, order number and bill number on three lines, joined with newlines.
        textView_text_header.setText(SavedSalesReturnActivity.selectedmodel.getCusName() + "\nOrder No :" + SavedSalesReturnActivity.selectedmodel.getOrderNo() + "\nBill No. : " + SavedSalesReturnActivity.selectedmodel.getORD_BILLNO());

        // A true check status means the record can only be printed; a false one means it can only
        // be moved back for editing.
        if (SavedSalesReturnActivity.selectedmodel.getCheck_Stat()) {
            button_add.setEnabled(false);
            button_show.setEnabled(true);
        } else {
            button_add.setEnabled(true);
            button_show.setEnabled(false);
        }

        button_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The fragment gets the current bill number; the listener below then reads the
                // number it stores in the static PrintFragmentSalesReturn.newbill, not its
                // resourceId argument.
                PrintFragmentSalesReturn printfragment = PrintFragmentSalesReturn.newInstance(SavedSalesReturnActivity.selectedmodel.getORD_BILLNO());
                FragmentManager fm = getSupportFragmentManager();
                printfragment.show(fm, "Print");
                printfragment.setOnClickListener(new PrintFragmentSalesReturn.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {
                        // An empty bill number means nothing happens: no fetch and no message.
                        if (PrintFragmentSalesReturn.newbill.length() > 0) {
                            ConnectivityManager cm =
                                    (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                            // getActiveNetworkInfo returns null when no network is active, which
                            // is why the null check comes before isConnectedOrConnecting.
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnectedOrConnecting();
                            if (isConnected) {
                                // A new task for each click, since an AsyncTask instance can run
                                // only once.
                                new GetBilletails().execute();

                            } else {
                                Toast.makeText(ViewSavedSalesReturnActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
            }
        });

        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows with prod_stat '0' are the unsaved lines of the sales return screen; if any
                // exist, the user must agree to discard them before this record replaces them.
                if (getSalesReturnCartCount() > 0) {
                    new AlertDialog.Builder(ViewSavedSalesReturnActivity.this)
                            .setTitle("Clear Data")
                            .setMessage("Unsaved data exist in sales return screen do you want to clear that?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The delete has to come before the update below: in the other
                                    // order the moved lines, which the update sets to prod_stat
                                    // '0', would be deleted too.
                                    getContentResolver().delete(LocalDbProvider.RETURN_SALES_URI, "prod_stat=?", new String[]{"0"});

                                    // Turns this order's saved lines back into unsaved cart lines
                                    // by setting prod_stat to '0' and clearing prod_orderid,
                                    // matching on the saved ORD_ID.
                                    ContentValues values = new ContentValues();
                                    values.put("prod_stat", "0");
                                    values.put("prod_orderid", "");
                                    String selection = "prod_orderid=?";
                                    String[] args = new String[]{SavedSalesReturnActivity.selectedmodel.getORD_ID()};
                                    getContentResolver().update(LocalDbProvider.RETURN_SALES_URI, values, selection, args);

                                    // Removes the saved header record, whose _id is the same
                                    // ORD_ID that its lines carry in prod_orderid.
                                    getContentResolver().delete(LocalDbProvider.RETURN_SAVEDSALES_URI, "_id=?", new String[]{SavedSalesReturnActivity.selectedmodel.getORD_ID()});
                                    // Customer code, type, name, order number and discount go
                                    // under the MOVED_* keys before SalesReturnActivity starts;
                                    // apply writes them to memory at once and to disk in the
                                    // background.
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("MOVED_CUSCODE_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusCode());
                                    editor.putString("MOVED_CUSRTYP_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusRType());
                                    editor.putString("MOVED_CUSNAME_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusName());
                                    editor.putString("MOVED_ORDERNO_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getOrderNo());
                                    editor.putString("MOVED_DISCOUNT_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getORD_DISCOUNT());
                                    editor.apply();

                                    // finish() closes this screen, whose record was just deleted,
                                    // so Back cannot return to it.
                                    startActivity(new Intent(getApplicationContext(), SalesReturnActivity.class));
                                    finish();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();

                } else {
                    // No unsaved lines exist, so nothing needs deleting; the same update and
                    // header delete move the record.
                    new AlertDialog.Builder(ViewSavedSalesReturnActivity.this)
                            .setTitle("Move")
                            .setMessage("Are you sure you want to move this to sales return screen?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    ContentValues values = new ContentValues();
                                    values.put("prod_stat", "0");
                                    values.put("prod_orderid", "");
                                    String selection = "prod_orderid=?";
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("MOVED_CUSCODE_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusCode());
                                    editor.putString("MOVED_CUSRTYP_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusRType());
                                    editor.putString("MOVED_CUSNAME_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getCusName());
                                    editor.putString("MOVED_DISCOUNT_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getORD_DISCOUNT());
                                    editor.putString("MOVED_ORDERNO_SALESRETURN", SavedSalesReturnActivity.selectedmodel.getOrderNo());
                                    editor.apply();
                                    String[] args = new String[]{SavedSalesReturnActivity.selectedmodel.getORD_ID()};
                                    // Same order as the first branch: lines are released to the
                                    // cart before their saved header is deleted.
                                    getContentResolver().update(LocalDbProvider.RETURN_SALES_URI, values, selection, args);
                                    getContentResolver().delete(LocalDbProvider.RETURN_SAVEDSALES_URI, "_id=?", new String[]{SavedSalesReturnActivity.selectedmodel.getORD_ID()});

                                    startActivity(new Intent(getApplicationContext(), SalesReturnActivity.class));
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
    }

    /**
     * Returns the number of unsaved sales return lines (prod_stat '0'), or 0 when there are none;
     * it opens and closes its own connection and runs on the calling thread.
     */
    public int getSalesReturnCartCount() {
        int count = 0;
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String Table_Name = "SalesReturnDb";
        qb.setTables(Table_Name);
        String query = "SELECT * FROM " + Table_Name + " WHERE prod_stat='0'";
        Cursor cursor = db.rawQuery(query, null);
        count = cursor.getCount();
        cursor.close();
        dbhandlr.close();

        return count;
    }

    /**
     * Loads the lines whose prod_orderid equals the selected ORD_ID into productBillArray and
     * works out each line's amount and the running total. Every column is read by its index, so
     * these reads depend on the column order of SalesReturnDb: in this mapping 1 is code, 2 name,
     * 3 pack quantity, 4 rate, 5 scheme, 6 discount, 9 expiry, 10 loose quantity, 11 store, 12
     * unit and 13 barcode.
     */
    public void getSavedSalesReturnData() {
        productBillArray = new ArrayList<ProductModel>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String Table_Name = "SalesReturnDb";
        qb.setTables(Table_Name);
        String query = "SELECT * FROM " + Table_Name + " WHERE prod_orderid=?";
        Log.e("asfas", query);
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(SavedSalesReturnActivity.selectedmodel.getORD_ID())});
        int count = cursor.getCount();
        // With no matching lines, the total row is hidden and the list gets an adapter over the
        // empty array, so an earlier list does not stay on screen.
        if (cursor != null && count != 0) {
            linearLayout.setVisibility(View.VISIBLE);
            total_amt = 0;
            for (int i = 0; i < count; i++) {

                ProductModel pm = new ProductModel();
                // moveToFirst on the first pass and moveToNext after it walk the cursor once, in
                // query order, so each pass fills one model from one row.
                if (i == 0) {
                    cursor.moveToFirst();
                    pm.setITEM_NAME(cursor.getString(2));
                    pm.setITEM_CODE(cursor.getString(1));
                    pm.setITEM_RATE(cursor.getString(4));
                    pm.setITEM_DIS(cursor.getString(6));
                    pm.setITEM_SCHEME(cursor.getString(5));
                    pm.setITEM_QTY(cursor.getString(3));
                    pm.setITEM_EXPIRY(cursor.getString(9));
                    pm.setITEM_LQTY(cursor.getString(10));
                    pm.setITEM_STORE(cursor.getString(11));
                    pm.setITEM_UNIT(cursor.getString(12));
                    pm.setITEM_BARCODE(cursor.getString(13));

                } else {
                    cursor.moveToNext();
                    pm.setITEM_NAME(cursor.getString(2));
                    pm.setITEM_CODE(cursor.getString(1));
                    pm.setITEM_RATE(cursor.getString(4));
                    pm.setITEM_DIS(cursor.getString(6));
                    pm.setITEM_SCHEME(cursor.getString(5));
                    pm.setITEM_QTY(cursor.getString(3));
                    pm.setITEM_EXPIRY(cursor.getString(9));
                    pm.setITEM_LQTY(cursor.getString(10));
                    pm.setITEM_STORE(cursor.getString(11));
                    pm.setITEM_UNIT(cursor.getString(12));
                    pm.setITEM_BARCODE(cursor.getString(13));
                }

                Double total=0.0;
                // The rate is per pack and the unit is pieces per pack, so rate divided by unit
                // gives the piece price used for loose pieces. Example: rate 12.00, unit 6, loose
                // 3, packs 2 gives 12/6*3 = 6.00 loose plus 12*2 = 24.00 packed, a grand total of
                // 30.00. A unit of 0 gives an infinite or NaN result instead of an exception,
                // because this division is in floating point.
                Float unitdata = Float.parseFloat(cursor.getString(12));
                double totalloose_amt = (Double.parseDouble(cursor.getString(4)) / unitdata) * Double.parseDouble(cursor.getString(10));
                double totalpack_amt = Double.parseDouble(cursor.getString(4)) * Double.parseDouble(cursor.getString(3));

                Double grandtotal = totalloose_amt + totalpack_amt;
                if (pm.getITEM_RATE().length() > 0 && pm.getITEM_QTY().length() > 0) {
                    // Missing or empty discounts count as 0 so that parseDouble gets a number.
                    String ord_dis = SavedSalesReturnActivity.selectedmodel.getORD_DISCOUNT();
                    if (ord_dis == null || ord_dis.length() == 0) {
                        ord_dis = "0";
                    }
                    String bill_dis = cursor.getString(6);
                    if (bill_dis == null || bill_dis.length() == 0) {
                        bill_dis = "0";
                    }
                    // The order discount and the line discount are percentages added together, not
                    // applied one after the other: 5 and 2 on 30.00 take off 7% = 2.10, which
                    // leaves 27.90.
                    double discountAmt = ((Double.parseDouble(ord_dis) + Double.parseDouble(bill_dis)) / 100) * grandtotal;
                    total = grandtotal - discountAmt;
                }
                total_amt = total_amt + total;
                // ITEM_MRP holds the discounted line total to two decimals, not a list price.
                pm.setITEM_MRP(decimal.format(total));
                productBillArray.add(pm);
            }

            // The total is the sum of the unrounded line totals, rounded once here, so it can
            // differ by a cent from adding the rounded line figures shown in the list.
            textView_total.setText("Total : " + decimal.format(total_amt));
            dataAdapter = new SalesReturnProductAdapter(this, productBillArray);
            listView.setAdapter(dataAdapter);

        } else {
            linearLayout.setVisibility(View.GONE);
            dataAdapter = new SalesReturnProductAdapter(this, productBillArray);
            listView.setAdapter(dataAdapter);

        }
    }

    /**
     * Just closes the screen, the same as the home arrow.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The home arrow finishes the screen; the call still falls through to the superclass, and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only the first grant result, BLUETOOTH, is checked before binding; replies for any other
     * request code show "Permission Denied".
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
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
     * True only when BLUETOOTH, BLUETOOTH_ADMIN and ACCESS_FINE_LOCATION are all granted; one
     * missing permission makes onCreate request all three.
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
        }, PERMISSION_REQUEST_CODE);
    }

    /**
     * Binding is asynchronous: bindService returns first, and sunmiPrinterService is set later in
     * onConnected, so a print started before that gets the "not available" toast.
     */
    private void bindPrinterService() {
        innerPrinterCallback = new InnerPrinterCallback() {
            @Override
            public void onConnected(SunmiPrinterService service) {
                sunmiPrinterService = service;
                Toast.makeText(ViewSavedSalesReturnActivity.this, "Printer connected", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDisconnected() {
                sunmiPrinterService = null;
                Toast.makeText(ViewSavedSalesReturnActivity.this, "Printer disconnected", Toast.LENGTH_SHORT).show();
            }
        };

        try {
            boolean result = InnerPrinterManager.getInstance().bindService(this, innerPrinterCallback);
            // A false result means the service could not be bound, and the user is told; an
            // InnerPrinterException is only logged.
            if (!result) {
                Toast.makeText(this, "Failed to bind printer service", Toast.LENGTH_SHORT).show();
            }
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each property of respondse is one bill line as a SoapObject; the first also supplies the
     * branch, customer and bill fields for the header. Items follow through printItem, then a
     * footer with the line count and net total. Any exception stops the job where it happens and
     * is only logged, so a partial receipt can be left on paper.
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

                if (i == 0) { // Only on the first pass
                    String branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                    String brcode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fmname = preference.getString("FM_NAME", "");

                    // Print header details
                    sunmiPrinterService.setAlignment(1, null);

                    // Scales the logo to 576 px wide and keeps its aspect ratio with integer math:
                    // an 800x400 image becomes 576x288.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cnclogoblue);
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, 576, (bitmap.getHeight() * 576) / bitmap.getWidth(), false);
                    sunmiPrinterService.printBitmap(resizedBitmap, null);

                    sunmiPrinterService.printTextWithFont("\n" + branchName + "\n", null, 36, null);

                    if (singleProductObject.hasProperty("BR_AD1")) {
                        String ad1 = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        // An empty SOAP element comes through as the text "anyType{}"; it is
                        // blanked, so the receipt gets an empty line instead of that text.
                        if (ad1.equals("anyType{}")) {
                            ad1 = "";
                        }
                        sunmiPrinterService.printTextWithFont(ad1 + "\n", null, 33, null);
                    }

                    if (singleProductObject.hasProperty("BR_AD2")) {
                        String ad2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (ad2.equals("anyType{}")) {
                            ad2 = "";
                        }
                        sunmiPrinterService.printTextWithFont(ad2 + "\n", null, 33, null);
                    }

                    if (singleProductObject.hasProperty("BR_AD3")) {
                        String ad3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (ad3.equals("anyType{}")) {
                            ad3 = "";
                        }
                        sunmiPrinterService.printTextWithFont(ad3 + "\n", null, 33, null);
                    }

                    if (singleProductObject.hasProperty("BR_AD4")) {
                        String ad4 = String.valueOf(singleProductObject.getProperty("BR_AD4"));
                        if (ad4.equals("anyType{}")) {
                            ad4 = "";
                        }
                        sunmiPrinterService.printTextWithFont(ad4 + "\n", null, 33, null);
                    }

                    if (singleProductObject.hasProperty("BR_PH")) {
                        String ph = String.valueOf(singleProductObject.getProperty("BR_PH"));
                        if (ph.equals("anyType{}")) {
                            ph = "";
                        }
                        sunmiPrinterService.printTextWithFont(ph + "\n", null, 33, null);
                    }

                    sunmiPrinterService.printTextWithFont("Sales Return\n", null, 34, null);

                    // Additional header details
                    sunmiPrinterService.setAlignment(0, null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);
                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    String billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    String billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    String cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String disPer = "";

                    // The discount percent is printed as received with "%" added; when the field
                    // is absent the line reads "Discount : " with nothing after it.
                    if (singleProductObject.hasProperty("SH_DISPER")) {
                        disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }

                    // SH_TYP "5" prints as Credit and "2" as Cash; any other code is printed as it
                    // is.
                    if (cashType.equals("5")) {
                        cashType = "Credit";
                    } else if (cashType.equals("2")) {
                        cashType = "Cash";
                    }

                    // Alignment 1 is used for the cash type line only, then set back to 0 for the
                    // customer and bill lines.
                    sunmiPrinterService.setAlignment(1, null);
                    sunmiPrinterService.printTextWithFont(cashType + "\n", null, 32, null);
                    sunmiPrinterService.setAlignment(0, null);

                    sunmiPrinterService.printTextWithFont("Customer : " + customerName + "-" + customerCode + "\n", null, 28, null);
                    sunmiPrinterService.printTextWithFont("Bill No. : " + billNo + "\n", null, 28, null);
                    // Keeps only the part before "T" of a yyyy-MM-ddTHH:mm:ss value; a value
                    // without "T" prints whole.
                    sunmiPrinterService.printTextWithFont("Date     : " + billdate.split("T")[0] + "\n", null, 28, null);
                    sunmiPrinterService.printTextWithFont("Discount : " + disPer + "\n\n", null, 28, null);

                    sunmiPrinterService.printText("-----------------------------------------------\n", null);

                    // Print table header for products
                    String productHeader = String.format("%-11s %4s %-3s %4s %5s %6s %6s\n",
                            "Product", "Pack", "Qty", "Free", "Rate", "Dis", "Amt");
                    // Column titles for the item lines that printItem prints below.
                    sunmiPrinterService.printText(productHeader, null);
                    sunmiPrinterService.printText("-----------------------------------------------\n", null);
                }

                // Fetch product details
                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));
                // The barcode keeps the "anyType{}" text here; printItem blanks it.
                String pro_barcode = singleProductObject.hasProperty("PM_MBCOD") ?
                        String.valueOf(singleProductObject.getProperty("PM_MBCOD")) : "";
                String pro_pack = singleProductObject.hasProperty("SD_PAC") ?
                        String.valueOf(singleProductObject.getProperty("SD_PAC")) : "";
                String pro_bun = String.valueOf(singleProductObject.getProperty("SD_BUN"));
                String pro_free = String.valueOf(singleProductObject.getProperty("SD_FRQ"));
                String pro_disamt = String.valueOf(singleProductObject.getProperty("SD_DISAMT"));
                String pro_quantity = String.valueOf(singleProductObject.getProperty("SD_QTY"));
                String pro_rate = String.valueOf(singleProductObject.getProperty("SD_SRT"));
                String pro_amt = String.valueOf(singleProductObject.getProperty("SD_AMT"));

                // Bill totals are read again on every row, so the footer uses the values from the
                // last row.
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));


                // SD_UN falls back to SD_BUN when the field is absent or empty, which makes the
                // price below equal SD_SRT.
                String pro_un = singleProductObject.hasProperty("SD_UN") ?
                        String.valueOf(singleProductObject.getProperty("SD_UN")) : pro_bun;

                if (pro_un.equals("anyType{}")) {
                    pro_un = pro_bun;
                }

                // Turns the rate into the price of one SD_BUN pack: SD_SRT / SD_UN * SD_BUN.
                // Example: rate 24, SD_UN 12, SD_BUN 6 gives 2 per piece and 12.00 per pack. Both
                // unit fields must parse as integers, or a NumberFormatException ends the print.
                double d = Double.parseDouble(pro_rate) / Integer.parseInt(pro_un);
                double piecePrice = Integer.parseInt(pro_bun) * d;
                String pro_rate1 = decimal.format(piecePrice);

                // Calculating the item amount
                double amt = Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt);
                // Integer division truncates: SD_QTY 14 with SD_BUN 6 prints 2 packs, and the 2
                // leftover pieces are dropped; SD_BUN 0 throws ArithmeticException, which ends the
                // print at this line.
                int packQty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);
                int packFreeQty = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);

                // Print each item directly
                printItem(pro_name, pro_barcode, pro_pack, packFreeQty, packQty, Double.parseDouble(pro_rate1), Double.parseDouble(pro_disamt), amt);
            }

            // Print footer details
            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            // count is the number of SOAP rows, that is the number of bill lines, not the sum of
            // quantities.
            sunmiPrinterService.printText(String.format("%-10s %5s\n", "Total Items : ", Integer.toString(count)), null);
            // Net total is SH_AMT minus SH_DISAMT from the last row; with no rows both strings
            // stay empty, parseDouble throws, and the catch below ends the job before any footer
            // prints.
            sunmiPrinterService.printText(String.format("%-10s %25s\n", "Total Amount: ", decimal.format(Double.parseDouble(totalAmt) - Double.parseDouble(totalDisAmt))), null);
            sunmiPrinterService.printText("-----------------------------------------------\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);
            sunmiPrinterService.printText("\n", null);

            // Finalize the print
            sunmiPrinterService.lineWrap(3, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to format and print each item
    private void printItem(String productName, String barcode,String pack, int free, int qty, double rate, double dis, double amt) {
        try {
            // Zero free packs and a zero discount print as blank columns, not as 0 or 0.00.
            String free_ = (free > 0) ? Integer.toString(free) : "";
            String disc = dis > 0 ? decimal.format(dis) : "";

            // Clear the placeholder of an empty barcode
            if (barcode.contains("anyType{}")) {
                barcode = "";
            }

            // Format the product info into a single line
            String itemLine = String.format("%-13s %-3s %4d %4s %8s %7s %8s\n",
                    barcode, pack.trim(),qty, free_, decimal.format(rate), disc, decimal.format(amt));

            sunmiPrinterService.printTextWithFont(itemLine, null, 20, null);
            sunmiPrinterService.printTextWithFont(productName + "\n", null, 20, null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every file under the directory, recursing into subdirectories and then removing
     * them; the directory itself is kept, and a path that is not a directory, or whose listing
     * returns null, is left as it is.
     */
    public void deleteAllFilesInDirectory(File directory) {
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else if (file.isDirectory()) {
                        deleteAllFilesInDirectory(file);
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Writes the bill rows to <billno_>.pdf in the LiveOrderKluster folder on external storage and
     * opens a share chooser for it. The first row supplies the header block and table titles, each
     * row adds one table line, and footer totals come from the accumulated pack count and the last
     * row's bill totals. An IOException ends the job with a "Failed to create PDF" toast.
     */
    private void createAndOpenPDF(SoapObject respondse, String billno_) {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster");
        if (!mediaStorageDir.exists()) {
            // If the folder cannot be created, the toast is shown and execution continues; the
            // FileOutputStream below then throws, and the catch reports the failure.
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
            }
        } else {
            // An existing folder is emptied first, so only the newest PDF is left in it.
            deleteAllFilesInDirectory(mediaStorageDir);
        }
        File file = new File(mediaStorageDir, billno_ + ".pdf");
        try {
            FileOutputStream fos;
            fos = new FileOutputStream(file);
            PdfWriter writer = new PdfWriter(fos);
            PdfDocument pdfDocument = new PdfDocument(writer);
            Document document = new Document(pdfDocument);

            int count = 0;
            String totalAmt = "";
            String totalDisAmt = "";
            int totalQty = 0;

            // Relative widths for the ten columns named in headers below; Particulars gets 3 of 12
            // parts, 25% of the width, and the others 1 part each.
            float[] columnWidthsDet = {1, 1, 3, 1, 1, 1, 1, 1, 1, 1};
            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));
            tableDet.setWidth(UnitValue.createPercentValue(100));

            for (int i = 0; i < respondse.getPropertyCount(); i++) {
                count++;
                SoapObject singleProductObject = (SoapObject) respondse.getProperty(i);
                if (i == 0) {
                    String branchName = String.valueOf(singleProductObject.getProperty("BR_NM"));
                    String phonenumber = String.valueOf(singleProductObject.getProperty("BR_PH"));
                    String brurl = String.valueOf(singleProductObject.getProperty("BR_APIURL"));
                    String brkey = String.valueOf(singleProductObject.getProperty("BR_APPKEY"));
                    String brAuthKey = String.valueOf(singleProductObject.getProperty("BR_AUTHKEY"));
                    String branchMsg = String.valueOf(singleProductObject.getProperty("BR_WMSG"));
                    String brcode = String.valueOf(singleProductObject.getProperty("SH_BRCOD"));
                    String fmname = preference.getString("FM_NAME", "");
                    String customerCode = String.valueOf(singleProductObject.getProperty("CU_CODE"));
                    String customerName = String.valueOf(singleProductObject.getProperty("CU_NAME"));
                    String billNo = String.valueOf(singleProductObject.getProperty("SH_NO"));
                    String billdate = String.valueOf(singleProductObject.getProperty("SH_DT"));
                    String cashType = String.valueOf(singleProductObject.getProperty("SH_TYP"));
                    String billrep = String.valueOf(singleProductObject.getProperty("SH_USR"));
                    String orderno = "", remark = "";
                    String cuspobox = "";
                    String cusphone = "", cusmob = "";

                    if (singleProductObject.hasProperty("CU_MOBILE")) {
                        cusmob = String.valueOf(singleProductObject.getProperty("CU_MOBILE"));
                        if (cusmob.equals("anyType{}")) {
                            cusmob = "";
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

                    // The header handler receives END_PAGE events from the PDF document, so it is
                    // called as each page is finished, not only the first.
                    byte[] imageBytes = ImageUtil.getImageBytes(getApplicationContext(), R.drawable.cncqatar);
                    HeaderEventHandler headerHandler = new HeaderEventHandler(branchName, imageBytes);
                    pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, headerHandler);

                    if (singleProductObject.hasProperty("BR_AD1")) {
                        String address1 = String.valueOf(singleProductObject.getProperty("BR_AD1"));
                        // Unlike the printed receipt, an empty address line is left out here
                        // instead of printed blank.
                        if (!address1.equals("anyType{}")) {
                            Paragraph subtitle1 = new Paragraph(address1)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9f)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5f);
                            document.add(subtitle1);
                        }
                    }
                    if (singleProductObject.hasProperty("BR_AD2")) {
                        String address2 = String.valueOf(singleProductObject.getProperty("BR_AD2"));
                        if (!address2.equals("anyType{}")){
                            Paragraph subtitle1 = new Paragraph(address2)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9f)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5f);
                            document.add(subtitle1);
                        }
                    }
                    if(singleProductObject.hasProperty("BR_AD3")) {
                        String address3 = String.valueOf(singleProductObject.getProperty("BR_AD3"));
                        if (!address3.equals("anyType{}")){
                            Paragraph subtitle1 = new Paragraph(address3)
                                    .setFont(PdfFontFactory.createFont("Helvetica"))
                                    .setFontSize(9f)
                                    .setTextAlignment(TextAlignment.CENTER)
                                    .setMarginTop(5f);
                            document.add(subtitle1);
                        }
                    }

                    Paragraph subtitle1 = new Paragraph("SALES RETURN")
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10f)
                            .setTextAlignment(TextAlignment.CENTER)
                            .setMarginTop(5f)
                            .setFontColor(new DeviceRgb(57,73,171));
                    document.add(subtitle1);

                    String disPer = "";
                    if (singleProductObject.hasProperty("SH_DISPER")) {
                        disPer = singleProductObject.getProperty("SH_DISPER") + "%";
                    }

                    // Same mapping as the receipt: "5" is Credit, "2" is Cash, and other codes are
                    // shown as they are.
                    if (cashType.equals("5")) {
                        cashType = "Credit";
                    } else if (cashType.equals("2")) {
                        cashType = "Cash";
                    }

                    // A dashed, rounded box across the full width that holds the cash type heading
                    // and the customer and bill details.
                    Div container = new Div();
                    container.setBorder(new DashedBorder(1));
                    BorderRadius br = new BorderRadius(5);
                    container.setBorderRadius(br);
                    container.setWidth(UnitValue.createPercentValue(100));
                    container.setPadding(10);

                    Paragraph containerHeader = new Paragraph(cashType)
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                            .setFontSize(10f)
                            .setTextAlignment(TextAlignment.CENTER);
                    container.add(containerHeader);

                    float[] innerColumnWidths = {2, 1};
                    // The customer code cell is red and has no border; it sits beside the "A/C"
                    // label.
                    Cell cell = new Cell()
                            .add(new Paragraph(customerCode))
                            .setBorder(Border.NO_BORDER).setFontSize(8f)
                            .setFontColor(new DeviceRgb(255, 0, 0));

                    Table table = new Table(innerColumnWidths);

                    // Cells fill two-column rows in the order they are added; the empty cell here
                    // places the customer name in the second column, under the code.
                    Table innerTable1 = new Table(new float[]{1, 1});
                    innerTable1.addCell(new Cell().add(new Paragraph("A/C      : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(cell);
                    innerTable1.addCell(new Cell().setBorder(Border.NO_BORDER));
                    innerTable1.addCell(new Cell().add(new Paragraph(customerName)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph("PO Box   : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph(cuspobox)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph("Contact  : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph(cusphone)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph("Remark   : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable1.addCell(new Cell().add(new Paragraph(remark)).setBorder(Border.NO_BORDER).setFontSize(8f));

                    // Right-hand block of bill details; the Terms value is always "30 Days".
                    Table innerTable2 = new Table(new float[]{1, 1});
                    innerTable2.addCell(new Cell().add(new Paragraph("Date      : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph(billdate.split("T")[0])).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph("Bill No.  : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph(billNo)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph("Salesman  : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph(billrep)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph("Order No. :")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph(orderno)).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph("Terms     : ")).setBorder(Border.NO_BORDER).setFontSize(8f));
                    innerTable2.addCell(new Cell().add(new Paragraph("30 Days")).setBorder(Border.NO_BORDER).setFontSize(8f));

                    Cell cell1 = new Cell().add(innerTable1).setBorder(Border.NO_BORDER);
                    Cell cell2 = new Cell().add(innerTable2).setBorder(Border.NO_BORDER);
                    table.addCell(cell1.setWidth(UnitValue.createPercentValue(70)));
                    table.addCell(cell2.setWidth(UnitValue.createPercentValue(35)));
                    container.add(table);
                    document.add(container);

                    // Header cells go in through addHeaderCell, so iText repeats them at the top
                    // of each page when the table spills over.
                    String[] headers = {"Sl.No.", "Code", "Particulars", "Part No.", "Pack", "Qty", "Free", "Price",  "Disc", "Amount"};
                    for (String header : headers) {
                        Cell headerCell = new Cell()
                                .add(new Paragraph(header)
                                        .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                                        .setFontSize(9f))
                                .setBorder(new SolidBorder(1));

                        tableDet.addHeaderCell(headerCell);
                    }
                }

                String pro_name = String.valueOf(singleProductObject.getProperty("SD_PN"));
                String pro_barcode = singleProductObject.hasProperty("PM_MBCOD") ?
                        String.valueOf(singleProductObject.getProperty("PM_MBCOD")) : "";
                // Blanked here already, because the barcode goes straight into the Part No.
                // column.
                if (pro_barcode.equals("anyType{}")) {
                    pro_barcode = "";
                }
                String pro_pack = singleProductObject.hasProperty("SD_PAC") ?
                        String.valueOf(singleProductObject.getProperty("SD_PAC")) : "";
                String pro_code = String.valueOf(singleProductObject.getProperty("SD_PC"));
                String pro_bun = String.valueOf(singleProductObject.getProperty("SD_BUN"));
                String pro_free = String.valueOf(singleProductObject.getProperty("SD_FRQ"));
                String pro_disamt = String.valueOf(singleProductObject.getProperty("SD_DISAMT"));
                String pro_quantity = String.valueOf(singleProductObject.getProperty("SD_QTY"));
                String pro_rate = String.valueOf(singleProductObject.getProperty("SD_SRT"));
                String pro_amt = String.valueOf(singleProductObject.getProperty("SD_AMT"));
                totalAmt = String.valueOf(singleProductObject.getProperty("SH_AMT"));
                totalDisAmt = String.valueOf(singleProductObject.getProperty("SH_DISAMT"));

                String pro_un = singleProductObject.hasProperty("SD_UN") ?
                        String.valueOf(singleProductObject.getProperty("SD_UN")) : pro_bun;
                if (pro_un.equals("anyType{}")) {
                    pro_un = pro_bun;
                }

                // Same pack price as on the receipt: SD_SRT / SD_UN * SD_BUN, rounded to two
                // decimals below.
                double piecePrice = (Double.parseDouble(pro_rate) / Integer.parseInt(pro_un)) * Integer.parseInt(pro_bun);
                String pro_rate1 = decimal.format(piecePrice);
                double amt = (Double.parseDouble(pro_amt) - Double.parseDouble(pro_disamt));
                int packQty = Integer.parseInt(pro_quantity) / Integer.parseInt(pro_bun);
                int packFreeQty = Integer.parseInt(pro_free) / Integer.parseInt(pro_bun);

                // Paid and free packs are summed across lines for the footer: lines of 2+1 and 3+0
                // packs give 6.
                int totalpack = packQty + packFreeQty;

                totalQty = totalQty + totalpack;

                // count has already been incremented, so the serial numbers run 1, 2, 3 in row
                // order.
                Cell cell = new Cell().add(new Paragraph(Integer.toString(count)).setFontSize(8f)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(pro_code).setFontSize(8f)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(pro_name).setFontSize(8f)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(pro_barcode).setFontSize(8f)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(pro_pack).setFontSize(8f)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(Integer.toString(packQty)).setFontSize(8f)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(Integer.toString(packFreeQty)).setFontSize(8f)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(pro_rate1))).setFontSize(8f)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(decimal.format(Double.parseDouble(pro_disamt))).setFontSize(8f)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(decimal.format(amt))).setFontSize(8f).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);
            }
            // Net bill total from the last row's SH_AMT and SH_DISAMT; with no rows both strings
            // are empty and parseDouble throws a NumberFormatException, which this method does not
            // catch.
            String finalamt = decimal.format(Double.parseDouble(totalAmt) - Double.parseDouble(totalDisAmt));
            // The footer handler also listens for END_PAGE and gets the pack total and net amount
            // as formatted strings.
            FooterEventHandler footerHandler = new FooterEventHandler(Integer.toString(totalQty), finalamt);
            pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, footerHandler);
            document.add(tableDet);
            // Closing the document writes the PDF and closes the writer over the file stream; the
            // file must be complete before it is shared.
            document.close();

            // The authority must match a FileProvider declared in the manifest whose paths cover
            // this folder, or getUriForFile throws IllegalArgumentException, which the IOException
            // catch below does not handle.
            Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("application/pdf");
            // Lets the app picked in the chooser read the file through the content URI, which it
            // could not do through a file path.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share PDF using"));

        } catch (IOException e) {
            Log.e("errorrrr", e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One-shot task that fetches the bill rows for PrintFragmentSalesReturn.newbill from the
     * server and prints them; it returns null on any failure, and onPostExecute turns that into
     * "No Data Found".
     */
    private class GetBilletails extends AsyncTask<Void, Void, SoapObject> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot leave the wait while the request runs; every path
            // in onPostExecute dismisses it.
            pDialog = new ProgressDialog(ViewSavedSalesReturnActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();

        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            SoapObject soapObject2, soapObject3 = null;
            System.out.println("In DoIn Background...outs");
            try {
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME4);
                // Reads the static bill number at run time, so it sends whatever the fragment
                // stored last.
                request.addProperty("Billno", PrintFragmentSalesReturn.newbill);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // SOAP 1.1 with SOAP encoding, and dotNet set for a .NET-style service; the host
                // comes from the static URL built in onCreate.
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                androidHttpTransport.call(SOAP_ACTION4, envelope);

                SoapObject response = (SoapObject) envelope.getResponse();
                // The rows are taken from the first child of the response's second property; any
                // other shape throws, and the catch returns null.
                soapObject2 = (SoapObject) response.getProperty(1);
                soapObject3 = (SoapObject) soapObject2.getProperty(0);
            } catch (Exception e) {

                // Network, parsing and cast errors all end up here, so the user cannot tell them
                // apart from an empty result.
                return null;
            }
            return soapObject3;
        }

        @Override
        protected void onPostExecute(final SoapObject respondse) {

            try {
                if (null != respondse) {
                    pDialog.dismiss();
                    // printText runs on the UI thread; it returns at once with a toast when the
                    // printer is not yet bound.
                    printText(respondse);

                } else {
                    pDialog.dismiss();
                    Toast.makeText(ViewSavedSalesReturnActivity.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                pDialog.dismiss();
                Toast.makeText(ViewSavedSalesReturnActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

    }
}
