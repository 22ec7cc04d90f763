/*
 * Lists the orders stored through LocalDbProvider and lets the user act on the rows ticked in the
 * list: delete them, upload them to a SOAP service, or render each one as a PDF and share them
 * all. A CursorLoader feeds RecentOrderAdapter, and the adapter's getOrderids() supplies the
 * selection that recentOrderClick passes to deleteME, sendME or ViewPdf. Uploading builds one JSON
 * payload per unsent order and hands it to its own OrderSender task. On a "true" reply the task
 * sets that order's sync_status to "1" and restarts the loader. The PDF path first wipes and
 * recreates the export directory in SendPDF, then writes one file per order and offers them all in
 * one share chooser. The ProgressDialog field is shared by sendME and every sender task.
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
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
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
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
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
import com.opencsv.CSVWriter;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.RecentOrderAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the order list and its action buttons; as the LoaderCallbacks for loader 0 it shows the
 * latest contents of LocalDbProvider.ORDER_URI whenever that loader is started or restarted.
 */
public class RecentOrderActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private ListView recentOrderListView;
    /**
     * ANDROID_UDID goes into every uploaded product row as "UDID"; loginuser is the centred PDF
     * heading and executiveName fills the Executive line of the PDF info block.
     */
    private String ANDROID_UDID, loginuser, executiveName;
    private RecentOrderAdapter dataAdapter;
    /**
     * Read once in onCreate; OrderSender reopens the same preference file on its background thread
     * to get the connection settings.
     */
    private SharedPreferences preferences;
    /**
     * Shared by sendME and every OrderSender; onPreExecute may replace it with a newly shown
     * dialog, so always read the field rather than keeping a local reference.
     */
    private ProgressDialog dialog;
    /**
     * Pattern "0.00" fixes every PDF amount at two decimals, e.g. 12.5 prints as "12.50".
     */
    private DecimalFormat formate;
    /**
     * Request code for the storage permission request, matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;
    /**
     * Replaced with a new A4 document for each order in ViewPdf and closed at the end of that
     * order's pass.
     */
    private Document document;
    /**
     * Absolute path of the PDF currently being written, rebuilt for each order id.
     */
    private String FILE;
    /**
     * Set at the end of SendPDF to the LiveOrderCnc export directory; ViewPdf builds its own file
     * paths from the same directory name instead of reading this field.
     */
    private File mediaStorageDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.string_recent_order);
        setContentView(R.layout.activity_recent_order);

        formate = new DecimalFormat("0.00");
        dialog = new ProgressDialog(this);
        // The device ANDROID_ID is read once here and reused unchanged in every upload payload.
        ANDROID_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // The file name must match the one used in OrderSender.doInBackground, because both read
        // keys from the same store.
        preferences = getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
        // Missing keys default to empty strings, so the PDF heading or Executive line is left
        // blank rather than failing.
        loginuser = preferences.getString("FM_NAME", "");
        executiveName = preferences.getString("name", "");

        recentOrderListView = (ListView) findViewById(R.id.recent_order_list_view);
        // Must run after the ListView lookup, because loadListView attaches the adapter to that
        // view.
        loadListView();
    }


    /**
     * The adapter starts with no cursor and gets its data when the loader delivers one in
     * onLoadFinished; initLoader reuses an existing loader with the same id instead of querying
     * again.
     */
    private void loadListView() {
        dataAdapter = new RecentOrderAdapter(getApplicationContext(), null, 0);
        recentOrderListView.setAdapter(dataAdapter);
        // Id 0 is the same loader that OrderSender restarts after a successful upload.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // These are the columns the adapter gets; with no selection and no sort order every stored
        // order is listed in the provider's default order.
        String[] projection = new String[]{"_id", "exe_id", "order_date", "order_seesion_id", "sync_status", "order_amount", "user_id", "user_id_nm", "order_store"};
        return new CursorLoader(getApplicationContext(),
                LocalDbProvider.ORDER_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor does not close the old cursor, which leaves closing to the loader that owns
        // it.
        dataAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes its cursor, so the list never
        // reads a closed cursor.
        dataAdapter.swapCursor(null);
    }

    /**
     * Dispatches on the id of the clicked view. The selected order ids are taken from the adapter
     * before the switch, so every action works on the rows ticked at the moment of the click.
     */
    public void recentOrderClick(View view) {
        ArrayList<String> orderIDS = dataAdapter.getOrderids();
        switch (view.getId()) {
            case R.id.delete_recent_order:
                deleteME(orderIDS);
                break;
            case R.id.mail_recent_order:
                // A VmPolicy built without any detect calls replaces the current policy, so
                // VM-policy checks are off for the whole process from here on.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // Runtime permissions exist only from API 23; below that the PDFs are built at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {

                        try {
                            ViewPdf();
                        } catch (DocumentException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The result only creates the export directory, so the user has to tap the
                        // button again to build and share the PDFs.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
                    }
                } else {

                    try {
                        ViewPdf();
                    } catch (DocumentException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // Sending reads only the provider and the network, so it needs no storage permission
            // check.
            case R.id.send_recent_order:
                sendME(orderIDS);
                break;
        }
    }

    /**
     * Prepares the PDF export directory: removes LiveOrderCnc with everything in it, then
     * recreates it when storage permission is present. ViewPdf calls it first, so only the PDFs
     * from the current run are ever in the folder.
     */
    public void SendPDF() {
        //deleting the previously created files

        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "LiveOrderCnc");
            if (mediaStorageDir.exists()) {
                // The deletion is recursive; an IOException from it is ignored and the method goes
                // on to recreate the directory.
                FileUtils.deleteDirectory(mediaStorageDir);
            }
        } catch (IOException e) {
        }

        // The same empty VM policy as in recentOrderClick, applied here too because ViewPdf can
        // also be reached from other callers.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                        "LiveOrderCnc");
                // If mkdirs fails the method only shows a toast; ViewPdf then fails to open each
                // output file and reports "File not found" for every order.
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Without the permission the directory is not created here;
                // onRequestPermissionsResult creates it once the permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_PERMISSION);
            }
        } else {

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "LiveOrderCnc");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
                }
            }
        }

        // Always set to the same path, whether or not the directory now exists.
        this.mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                "LiveOrderCnc");

    }

    /**
     * Writes the product lines of the selected orders to a timestamped CSV and opens an
     * ACTION_SEND intent addressed to the stored executive email. Each row has thirteen fields in
     * this order: order, customer, executive, product, quantity, loose quantity, free, a constant
     * "0", replacement, rate, latitude, longitude and remark.
     */
    private void mailME(ArrayList<String> orderIDS) {
        // An empty selection returns before any file or directory is touched.
        if (orderIDS.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Orders are selected", Toast.LENGTH_SHORT).show();
            return;
        }
        String save_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        String parentDirectoryPath = save_path + "/liveOrder";
        File parentDirectory = new File(parentDirectoryPath);
        if (!parentDirectory.exists()) {
            // mkdir creates only this one level under the external storage root, and its result is
            // not checked.
            parentDirectory.mkdir();
        }
        // Using the current time in milliseconds gives every export its own name, so repeated
        // exports never overwrite each other.
        String csv = parentDirectoryPath + "/live_order_" + Calendar.getInstance().getTimeInMillis() + ".csv";
        CSVWriter csvWrite;
        try {
            csvWrite = new CSVWriter(new FileWriter(csv));
            List<String[]> data = new ArrayList<>();
            for (String orderID : orderIDS) {
                String[] coulmnData;
                String orderSignature, remarks, latitude, longitude;
                String[] projection = new String[]{"_id", "exe_id", "order_date", "order_seesion_id", "sync_status", "order_amount", "user_id", "order_sign", "order_remark", "order_lat", "order_long"};
                Cursor ordercursor, orderProductsCursor;
                String qty, free, repl, rate;
                String looseQty;
                String orderid;
                String execid;
                String userid;
                ordercursor = getContentResolver().query(LocalDbProvider.ORDER_URI, projection, "_id=?", new String[]{orderID}, null);
                orderProductsCursor = getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, new String[]{"order_id",
                        "prod_id", "prod_quantity", "prod_rate",
                        "prod_freeitems", "prod_replacement", "prod_expiry"}, "order_id=?"
                        , new String[]{orderID}, null);
                // Assumes the order row exists, because the id came from the list that the same
                // table supplied.
                ordercursor.moveToFirst();
                orderid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("_id"));
                execid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                userid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                orderSignature = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_sign"));
                remarks = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_remark"));
                latitude = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_lat"));
                longitude = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_long"));
                // An order without product rows adds nothing to the file; no header row is written
                // either.
                while (orderProductsCursor.moveToNext()) {
                    String productCode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_id"));
                    qty = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity"));
                    looseQty = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_loose"));
                    free = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_freeitems"));
                    String baseQty = "0";
                    repl = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_replacement"));
                    rate = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate"));
                    coulmnData = new String[]{orderid, userid, execid, productCode, qty, looseQty,
                            free, baseQty, repl, rate, latitude, longitude, remarks};
                    data.add(coulmnData);
                }
                ordercursor.close();
                orderProductsCursor.close();

            }
            // All rows are written in one call after the loop, and closing the writer flushes them
            // to the file.
            csvWrite.writeAll(data);
            csvWrite.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // FileProvider.getUriForFile throws IllegalArgumentException if no provider with this
        // authority is configured for the app, so this string must match that configuration.
        Uri attachement = FileProvider.getUriForFile(this, "com.projects.kluster.liveordercncpos.provider", new File(csv));
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // When no executive_email is stored the recipient array holds one empty string.
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{preferences.getString("executive_email", "")});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Live Order");
        sendIntent.putExtra(Intent.EXTRA_STREAM, attachement);
        sendIntent.setType("text/html");
        startActivity(sendIntent);
    }

    /**
     * Asks for confirmation, then removes each selected order together with its product lines; an
     * empty selection only shows a toast.
     */
    private void deleteME(final ArrayList<String> orderIDS) {
        if (orderIDS.size() == 0) {
            Toast.makeText(getApplicationContext(), "No Orders are selected", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Alert") //Set Alert dialog title here
                .setMessage("Are you really want to delete selected offers?") //Message here
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both the order row and its product rows are deleted for each id, so no
                        // orphaned product lines are left.
                        for (String orderid : orderIDS) {
                            getContentResolver().delete(LocalDbProvider.ORDER_URI, "_id=?", new String[]{orderid});
                            getContentResolver().delete(LocalDbProvider.ORDER_PRODUCT_URI, "order_id=?", new String[]{orderid});
                        }
                        Toast.makeText(getApplicationContext(), "Deleted!", Toast.LENGTH_SHORT).show();
                        // Finishing and starting this activity again with CLEAR_TOP rebuilds the
                        // list from scratch after the deletes.
                        finish();
                        Intent intent = new Intent(getApplicationContext(), RecentOrderActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closing the dialog deletes nothing.
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.logo_kluster)
                .show();
    }


    /**
     * Uploads the selected orders that are not yet synced, one OrderSender task per order.
     * Connectivity is checked once at the start; when there is no active network nothing is queued
     * and only a toast is shown.
     */
    private void sendME(ArrayList<String> orderIDS) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
        if (isConnected) {
            // An explicit iterator is used so the loop can peek with hasNext; for ids [5, 7, 9]
            // only order 9 gets isLast true.
            Iterator<String> orderIterator = orderIDS.iterator();
            while (orderIterator.hasNext()) {
                final String orderid = orderIterator.next();
                // isLast marks the final id of the selection, whether or not that order is
                // actually sent.
                boolean isLast = !orderIterator.hasNext();
                boolean queued = false;
                // "0" is both the sync_status of an unsent order and the Resend value placed in
                // every product object.
                final String resend = "0";
                try {
                    JSONObject finalObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONArray productArray;
                    String orderSignature, remarks, latitude, longitude;
                    String execid;
                    String userid;
                    String store;
                    String cashType;
                    String[] projection = new String[]{"_id", "order_date", "exe_id", "order_seesion_id",
                            "sync_status", "order_amount", "order_sign", "order_remark", "order_lat", "order_long", "user_id", "order_store", "order_cashtype"};
                    Cursor ordercursor = getContentResolver().query(LocalDbProvider.ORDER_URI, projection, "_id=?", new String[]{orderid}, null);
                    Cursor orderProductsCursor = getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, new String[]{"order_id",
                            "prod_id", "prod_quantity", "prod_loose", "prod_rate",
                            "prod_freeitems", "prod_replacement", "prod_expiry"}, "order_id=?"
                            , new String[]{orderid}, null);
                    ordercursor.moveToFirst();
                    // Only orders whose sync_status is "0" are uploaded; an order marked "1" after
                    // a successful upload is skipped.
                    if (ordercursor.getString(ordercursor.getColumnIndexOrThrow("sync_status")).equals(resend)) {
                        queued = true;
                        execid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                        store = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_store"));
                        userid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                        orderSignature = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_sign"));
                        remarks = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_remark"));
                        latitude = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_lat"));
                        longitude = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_long"));
                        cashType = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_cashtype"));
                        productArray = new JSONArray();

                        // One JSON object per product line, each repeating the order-level fields
                        // (executive, store, customer, location, remark, signature and cash type)
                        // next to the product's own values.
                        while (orderProductsCursor.moveToNext()) {
                            JSONObject productObj = new JSONObject();
                            productObj.put("ExeCode", execid);
                            productObj.put("StoreId", store);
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
                            productObj.put("LAT", latitude);
                            productObj.put("LONG", longitude);
                            productObj.put("REMARK", remarks);
                            productObj.put("SIGN", orderSignature);
                            productObj.put("CashType", cashType);
                            productArray.put(productObj);
                        }
                        ordercursor.close();
                        orderProductsCursor.close();
                        // The payload has the shape {"NewDataSet": {"Table": [product, ...]}}.
                        jsonObject.put("Table", productArray);
                        finalObject.put("NewDataSet", jsonObject);
                        // Each order gets its own task; since API 11 execute() runs tasks one
                        // after another on a single background thread, so the orders upload in
                        // selection order.
                        new OrderSender(orderid, isLast).execute(finalObject);
                    }
                    // The uploads queued here report how they went and close the dialog when done; only a last
                    // order that queued none closes it here.
                    if (dialog.isShowing() && !queued && isLast) {
                        dialog.dismiss();
                    }
                } catch (JSONException e) {
                    // skip this order
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uploads one order's JSON payload on a background thread and records the outcome on the UI
     * thread. contentid is the local _id to mark as synced, and isLast decides whether success
     * ends the shared progress dialog.
     */
    private class OrderSender extends AsyncTask<JSONObject, Void, String> {

        private String contentid;
        private boolean isLast;

        public OrderSender(String cid, boolean isLast) {
            this.contentid = cid;
            this.isLast = isLast;
        }

        @Override
        protected void onPreExecute() {
            // A new indeterminate dialog is shown only when none is visible, so all the tasks from
            // one sendME call share a single spinner.
            if (!dialog.isShowing()) {
                dialog = ProgressDialog.show(RecentOrderActivity.this, "", "Loading..Wait..", true);
            }
        }

        @Override
        protected String doInBackground(JSONObject... params) {
            // The credentials, connection string and endpoint are read fresh for every upload; URL
            // falls back to a built-in endpoint when it is not set, and the other keys default to
            // empty strings.
            SharedPreferences preferences = getSharedPreferences("kluster_app_preference_cnc", Context.MODE_PRIVATE);
            String kts_user = preferences.getString("KT_USER", "");
            String kts_pass = preferences.getString("KT_PASS", "");
            String connStr_ = preferences.getString("CONN_STR_", "");
            String urls = preferences.getString("URL", "203.0.113.10/MORDER/webservice.asmx");
            // The returned string drives onPostExecute: "true" is success, null or empty is a
            // connection error, and anything else is a failed send.
            return CustomSoapRequest.sendCustomRequest(urls, "UploadOrder", params[0], connStr_, kts_user, kts_pass);
        }

        @Override
        protected void onCancelled() {
            // When the task is cancelled, the spinner it may have opened is closed.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // TextUtils.isEmpty covers both null and "". On a non-final order the dialog stays
            // open so the tasks still queued keep the spinner.
            if (TextUtils.isEmpty(reply)) {
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                if (isLast)
                    dialog.dismiss();
                return;
            }
            if (reply.equals("true")) {
                ContentValues values = new ContentValues();
                // Setting the status to "1" keeps this order out of later sendME runs, which
                // upload only status "0".
                values.put("sync_status", "1");
                getContentResolver().update(LocalDbProvider.ORDER_URI, values, "_id=?", new String[]{contentid});
                // Restarting loader 0 queries the orders again, so the list shows the new sync
                // status.
                getLoaderManager().restartLoader(0, null, RecentOrderActivity.this);
                dataAdapter.notifyDataSetChanged();
                updateStock(contentid);
                if (isLast) {
                    Toast.makeText(getApplicationContext(), "Order Sent!!", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            } else {
                // Any reply other than "true" closes the dialog at once, even if later orders are
                // still queued.
                Toast.makeText(getApplicationContext(), "Order Sending Failed", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the request is interrupted, so its length is checked before
        // reading it. A grant only creates the export directory and does not start the PDF export
        // again.
        if (requestCode == REQUEST_WRITE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(),
                    "LiveOrderCnc");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // Also shown for any other request code, since every case that does not match goes to
            // this branch.
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Queries the product rows of the given order and walks them, reading each prod_id while
     * counting down from the cursor's row count.
     */
    public void updateStock(String id) {
        // Query the products of the order
        String[] projection = {"prod_id"};
        String selection, pid;
        String[] selectionArgs;

        selection = "order_id=?";
        selectionArgs = new String[]{id};
        Cursor cursor = getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, projection, selection, selectionArgs, null);
        int count = cursor.getCount();
        if (cursor.moveToFirst()) {
            do {
                pid = cursor.getString(cursor.getColumnIndexOrThrow("prod_id"));
                count--;
            }
            while (cursor.moveToNext());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button always opens HomeActivity and finishes this screen instead of returning to
        // whatever started it.
        if (item.getItemId() == android.R.id.home) {
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the up button: it starts HomeActivity and finishes this activity.
        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
        finish();
    }

    /**
     * Calls SendPDF first to clear and recreate the export folder. For each selected order it then
     * writes an A4 PDF with a heading, an info block, a priced product table with a total, a
     * remark box and an optional signature. Finally it shares all the files at once.
     * DocumentException can come from the setWidths calls.
     */
    public void ViewPdf() throws DocumentException {
        SendPDF();
        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 15,
                Font.BOLD);
        Font SubFont = new Font(Font.FontFamily.TIMES_ROMAN, 13,
                Font.NORMAL);
        Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 13,
                Font.BOLD);
        Font smlFont = new Font(Font.FontFamily.TIMES_ROMAN, 18,
                Font.BOLD);
        Font remarkCell = new Font(Font.FontFamily.TIMES_ROMAN, 12,
                Font.NORMAL);
        Font tablecell = new Font(Font.FontFamily.TIMES_ROMAN, 10,
                Font.NORMAL);

        // With an empty selection no file is written, but the share chooser still opens with an
        // empty attachment list.
        ArrayList<String> orderIDS = dataAdapter.getOrderids();
        for (String orderID : orderIDS) {
            // For order 42 the file is LiveOrderCnc/OrderList42.pdf under external storage; the
            // same pattern is rebuilt in the sharing loop, so both must change together.
            FILE = Environment.getExternalStorageDirectory() + "/LiveOrderCnc" + "/OrderList" + orderID + ".pdf";
            this.document = new Document(PageSize.A4);
            try {
                // The writer has to be attached before open(), otherwise the document content goes
                // to no output.
                PdfWriter.getInstance(document, new FileOutputStream(FILE));
                this.document.open();
                ////////////////////////////////user info////////////////////////////////////////////////////////////
                Paragraph prHead = new Paragraph();
                prHead.setFont(smlFont);
                prHead.add(loginuser + "\n\n");
                prHead.setAlignment(Element.ALIGN_CENTER);
                document.add(prHead);
                Paragraph prHead1 = new Paragraph();
                prHead1.setFont(cellFont);
                prHead1.add("PURCHASE ORDER\n\n");
                prHead1.setAlignment(Element.ALIGN_CENTER);
                document.add(prHead1);
                String looseQty;
                String orderid;
                String execid;
                String userid;
                String[] dateParts;
                String cusnm;
                int slNo = 0;
                String date = "";
                String orderdate;
                Cursor ordercursor, orderProductsCursor;
                String[] projection = new String[]{"_id", "exe_id", "order_date", "order_seesion_id",
                        "sync_status", "order_amount", "user_id", "order_sign",
                        "order_remark", "order_lat", "order_long", "user_id_nm"};
                ordercursor = getContentResolver().query(LocalDbProvider.ORDER_URI, projection, "_id=?", new String[]{orderID}, null);
                orderProductsCursor = getContentResolver().query(LocalDbProvider.ORDER_PRODUCT_URI, new String[]{"order_id",
                                "prod_id", "prod_quantity", "prod_rate",
                                "prod_freeitems", "prod_replacement", "prod_loose",
                                "prod_expiry", "prod_unit", "prod_name", "prod_barcode"},
                        "order_id=?", new String[]{orderID}, null);
                ordercursor.moveToFirst();
                orderid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("_id"));
                execid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("exe_id"));
                userid = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id"));
                cusnm = ordercursor.getString(ordercursor.getColumnIndexOrThrow("user_id_nm"));
                String cusSign = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_sign"));
                String cusRemark = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_remark"));
                String lat = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_lat"));
                String longi = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_long"));
                orderdate = ordercursor.getString(ordercursor.getColumnIndexOrThrow("order_date"));
                // Keeps only the text before the first space of the trimmed order_date, e.g. "d t"
                // becomes "d"; a null date leaves the Date line empty.
                if (orderdate != null) {
                    orderdate = orderdate.trim();
                    dateParts = orderdate.split(" ");
                    date = dateParts[0];
                }

                // The customer block and the order block are built as single-column tables and
                // placed side by side as the two cells of table3.
                PdfPTable table = new PdfPTable(1);
                table.setHorizontalAlignment(Element.ALIGN_LEFT);
                table.setWidthPercentage(100);

                PdfPCell cell = new PdfPCell(new Phrase("From", catFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase("Code : " + userid, SubFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);

                cell = new PdfPCell(new Phrase("Name : " + cusnm, SubFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table.addCell(cell);

                PdfPTable table2 = new PdfPTable(1);
                table2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table2.setWidthPercentage(100);

                cell = new PdfPCell(new Phrase(" Date : " + date, SubFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell);

                cell = new PdfPCell(new Phrase(" Order No : " + orderID, SubFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell);

                cell = new PdfPCell(new Phrase(" Executive : " + executiveName, SubFont));
                cell.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell);

                // Merge the info into one table
                PdfPTable table3 = new PdfPTable(2);
                table3.setWidthPercentage(100);
                // Relative widths 180:70 give the customer block about 72% of the page width and
                // the order block about 28%.
                table3.setWidths(new int[]{180, 70});
                table3.setSpacingAfter(20f);

                PdfPCell table2_cell1 = new PdfPCell(table);
                table2_cell1.setBorder(Rectangle.NO_BORDER);

                PdfPCell table2_cell2 = new PdfPCell(table2);
                table2_cell2.setBorder(Rectangle.NO_BORDER);

                table3.addCell(table2_cell1);
                table3.addCell(table2_cell2);
                document.add(table3);


                // Add the product list
                PdfPTable table4 = new PdfPTable(9);
                table4.setWidthPercentage(100);
                table4.setWidths(new int[]{2, 3, 6, 3, 3, 3, 3, 3, 3});

                cell = new PdfPCell(new Phrase("Slno", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Code", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Product", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Qty", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Qty(Loose)", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Free", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Expiry", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Price", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                cell = new PdfPCell(new Phrase("Total", cellFont));
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell);

                String qty, free, rate;
                double last_total = 0;
                String expiry = "";

                while (orderProductsCursor.moveToNext()) {
                    slNo = slNo + 1;
                    String productCode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_id"));
                    qty = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_quantity"));
                    looseQty = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_loose"));
                    free = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_freeitems"));
                    rate = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_rate"));
                    expiry = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_expiry"));
                    String proname = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_name"));
                    String barcode = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_barcode"));
                    // units per pack, used to price the loose quantity; defaults to 1
                    Float unitdata = Float.valueOf(Float.parseFloat("1"));
                    String baseUnit = orderProductsCursor.getString(orderProductsCursor.getColumnIndexOrThrow("prod_unit"));
                    if (baseUnit != null) {
                        if (!baseUnit.equals("")) {
                            unitdata = Float.parseFloat(baseUnit);
                        } else {
                            unitdata = Float.parseFloat("1");
                        }
                    } else {
                        unitdata = Float.parseFloat("1");
                    }
                    // Line total = qty × rate + (rate ÷ unit) × loose. With qty 2, rate 50, unit
                    // 10 and loose 5 this is 100 + 5 × 5 = 125, printed as "125.00".
                    double totlQtyAmt = Double.parseDouble(qty) * Double.parseDouble(rate);
                    double totalloose_amt = (Double.parseDouble(rate) / unitdata.floatValue()) * Double.parseDouble(looseQty);
                    double totlprice = totlQtyAmt + totalloose_amt;
                    String amt = formate.format(totlprice);
                    // The running sum of the unrounded line totals is formatted only once, for the
                    // TOTAL row.
                    last_total = last_total + totlprice;
                    String slno = Integer.toString(slNo);


                    cell = new PdfPCell(new Phrase(slno, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(productCode, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(proname + "\n" + barcode, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(qty, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(looseQty, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(free, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(expiry, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                    table4.addCell(cell);

                    cell = new PdfPCell(new Phrase(rate, tablecell));
                    cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table4.addCell(cell);

                    PdfPCell cell2 = new PdfPCell(new Phrase(amt, tablecell));
                    cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                    table4.addCell(cell2);

                }

                // Seven empty borderless cells fill the first seven columns, so "TOTAL" lands
                // under Price and the sum under Total.
                PdfPCell cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell2);

                cell2 = new PdfPCell(new Phrase("TOTAL", cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_CENTER);
                table4.addCell(cell2);

                String net_tot = formate.format(last_total);

                cell2 = new PdfPCell(new Phrase(net_tot, cellFont));
                cell2.setBorder(Rectangle.NO_BORDER);
                cell2.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table4.addCell(cell2);

                document.add(table4);

                // The remark box spans half the page width on the left; setKeepTogether stops a
                // page break from splitting it.
                PdfPTable cuscell = new PdfPTable(1);
                cuscell.setKeepTogether(true);
                cuscell.setHorizontalAlignment(Element.ALIGN_LEFT);
                cuscell.setWidthPercentage(50);
                cuscell.setSpacingBefore(20f);
                cuscell.setSpacingAfter(30f);

                cell2 = new PdfPCell(new Phrase("Other Comments or Special Instructions"));
                cell2.setHorizontalAlignment(Element.ALIGN_LEFT);
                cuscell.addCell(cell2);

                cell2 = new PdfPCell(new Phrase(cusRemark));
                // An 80-point minimum height keeps space for writing even when the remark is null
                // or empty.
                cell2.setMinimumHeight(80f);
                cuscell.addCell(cell2);

                document.add(cuscell);

                if (cusSign != null) {
                    try {

                        if (cusSign.length() > 0) {
                            // The signature is stored as Base64 image bytes; it is decoded to a
                            // Bitmap and recompressed as JPEG at quality 100 so iText gets a
                            // format it can read.
                            byte[] decodedString = Base64.decode(cusSign, Base64.DEFAULT);
                            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                            Image myImg = Image.getInstance(stream1.toByteArray());
                            // scaleToFit keeps the aspect ratio and fits the image inside 100 × 70
                            // points.
                            myImg.scaleToFit(100, 70);
                            myImg.setAlignment(Element.ALIGN_RIGHT);
                            PdfPTable table1 = new PdfPTable(1);
                            table1.setKeepTogether(true);
                            table1.setWidthPercentage(100);

                            PdfPCell cel = new PdfPCell(myImg);
                            cel.setBorder(Rectangle.NO_BORDER);
                            cel.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            table1.addCell(cel);

                            // The padding spaces set the label's length, which sets where the
                            // words fall under the signature.
                            PdfPCell cell4 = new PdfPCell(new Phrase("Authorized by                       Name                          Sign                      "));
                            cell4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                            cell4.setBorder(Rectangle.NO_BORDER);

                            table1.addCell(cell4);
                            document.add(table1);

                        }
                    } catch (IOException e) {
                        // the signature image is left out
                    }

                }

            } catch (FileNotFoundException e) {
                // File and document errors are reported per order, and the loop moves on to the
                // next order.
                Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (DocumentException e) {
                Toast.makeText(getApplicationContext(), "Document Exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();

            }

            // Closing outside the try finishes and flushes each PDF even after a DocumentException
            // partway through.
            this.document.close();

        }
        // All PDFs go out in a single ACTION_SEND_MULTIPLE intent whose EXTRA_STREAM holds the
        // list of content URIs.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("application/pdf");
        ArrayList<Uri> arrayfile = new ArrayList<>();

        for (String orderID : orderIDS) {
            File fileuri = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc" + "/OrderList" + orderID + ".pdf");
            Uri uri = FileProvider.getUriForFile(this, "com.projects.kluster.liveordercncpos.provider", fileuri);
            // Receivers need explicit access to FileProvider content URIs, so each file's URI is
            // granted read and write to every app that can handle the share intent.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            arrayfile.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayfile);
        // Wrapping the intent in a chooser shows the list of apps every time instead of reusing a
        // default app.
        startActivityForResult(Intent.createChooser(sendIntent, "Sending multiple attachment"), 12345);

    }
}
