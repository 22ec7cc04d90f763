/*
 * Lists the branch requests saved in the local SQLite database, and lets the user delete, upload
 * or share as PDFs the order ids that the list adapter returns from getOrderids.
 * getSavedBranchRequestData reads every header row into savedRequests and rebuilds the adapter;
 * delete, upload and share all read their ids from that adapter. Upload reads each header, skips
 * ones already marked sent, turns the order's cart rows into XML and starts one
 * UploadBranchRequest task per order. Each task marks its header as sent with the returned request
 * number and reloads the list. The tasks share the uploads counter and the pDialog progress
 * dialog, and share runs SendPDF to prepare the folder before ViewPdf writes and sends the files.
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
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.SavedBrReqAdapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.SavedBrReqModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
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

public class SavedBranchRequestActivity extends AppCompatActivity {
    Button button_share, button_upload, button_delete;
    ListView lv;
    String selected_storecode, selected_storenm;
    /**
     * Rows shown in the list view, in table order; the item click handler indexes this list by
     * list position, so it must be the same list the current adapter was built from.
     */
    ArrayList<SavedBrReqModel> savedRequests;
    /**
     * Replaced with a new instance on every reload; it is the only source of order ids for delete,
     * upload and share.
     */
    SavedBrReqAdapter adapter;
    SQLiteConnector dbhandlr;
    /**
     * ordid_ is set on each row click; xmlData is overwritten for every order in the upload loop,
     * but each task keeps its own copy through its constructor.
     */
    String ordid_ = "", xmlData = "";
    String uploadingOrderId;
    /**
     * Static so it is reachable without this instance; it is set to the clicked row just before
     * ViewSavedBranchReqProducts is started.
     */
    public static SavedBrReqModel selectedmodel;
    private DecimalFormat formate, decimal;
    /**
     * Assigned at the end of SendPDF, whether or not the folder could be created.
     */
    private File mediaStorageDir;
    /**
     * FILE holds the path of the PDF currently being written; loginuser becomes the PDF title and
     * executiveName is printed in the header block.
     */
    private String FILE, loginuser, executiveName;
    /**
     * A new Document is created for each order in ViewPdf and closed at the end of that iteration.
     */
    private Document document;
    /**
     * One dialog is shared by all upload tasks running at the same time.
     */
    ProgressDialog pDialog;
    /**
     * Number of upload tasks started but not yet finished. onPreExecute raises it and
     * onPostExecute lowers it; the dialog closes only at zero. With three orders it goes 1, 2, 3
     * as they start and 2, 1, 0 as they finish, so the dialog stays up until the last reply
     * arrives.
     */
    int uploads;

    /**
     * URL is static but is assigned in onCreate from preferences; the action, method name and
     * namespace together select the AddBranchRequest SOAP operation.
     */
    private static String URL, SOAP_ACTION1 = "http://tempuri.org/AddBranchRequest", METHOD_NAME1 = "AddBranchRequest", NAMESPACE = "http://tempuri.org/";
    /**
     * The user, password, executive code, store and connection string are sent as properties with
     * every upload request.
     */
    String repStore, repStoreNm, ktuser, ktpass, execode, connStr;
    /**
     * Request code for the storage permission; onRequestPermissionsResult checks it.
     */
    private static final int REQUEST_WRITE_PERMISSION = 786;

    SharedPreferences preference;

    /**
     * The layout and list view are bound before getSavedBranchRequestData runs, because that
     * method calls setAdapter on lv. Preferences are read before any task can start, because the
     * upload task reads URL, execode, repStore and the credentials.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saved_branch_req);
        lv = (ListView) findViewById(R.id.bill_list_view);
        getSupportActionBar().setTitle("Saved Branch Request");

        decimal = new DecimalFormat("0.00");
        pDialog = new ProgressDialog(this);

        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        formate = new DecimalFormat("0.00");
        loginuser = preference.getString("FM_NAME", "");
        executiveName = preference.getString("name", "");
        URL = "https://" + preference.getString("URL", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        ktuser = "service_user";
        ktpass = "YOUR_SERVICE_PASSWORD";
        // Falls back to "0" when no executive is registered, and that value is sent as ord_rep.
        execode = preference.getString("registerd_executive", "0");
        repStore = preference.getString("exe_store", "");
        repStoreNm = preference.getString("store_name", "");
        selected_storecode = preference.getString("brrequeststore", "");
        selected_storenm = preference.getString("brrequeststorenm", "");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before the button listeners can fire; it sets adapter in both its branches, so
        // adapter is not null by the time a button is tapped.
        getSavedBranchRequestData();

        button_share = (Button) findViewById(R.id.bill_share_btn);
        button_upload = (Button) findViewById(R.id.bill_upload_btn);
        button_delete = (Button) findViewById(R.id.bill_delete_btn);

        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is confirmed in a dialog before anything is deleted.
                RemoveItemAlert();
            }
        });

        button_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ids are read once, when the button is tapped; the dialog and the loop both work
                // on this snapshot.
                final ArrayList<String> orderIDS = adapter.getOrderids();
                if (orderIDS.size() > 0) {
                    new AlertDialog.Builder(SavedBranchRequestActivity.this)
                            .setTitle("Upload")
                            .setMessage("Are you really want to upload the data?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                    final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                                    boolean connected;
                                    // No active network counts as offline, and in that case
                                    // nothing is read or sent.
                                    connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                                    if (connected) {

                                        // j counts the ids handled so far, so the last id gets
                                        // size 0 and all the others get 1. With three ids, j = 1
                                        // and 2 pass 1, and j = 3 passes 0.
                                        int j = 0;
                                        for (String orderID : orderIDS) {
                                            Log.e("order id", orderID);
                                            j++;
                                            // A fresh connector and writable database are opened
                                            // for each order id.
                                            dbhandlr = new SQLiteConnector(getApplicationContext());
                                            SQLiteDatabase db = dbhandlr.getWritableDatabase();
                                            String query = "SELECT * FROM SAVEDBRREQ_HEADERDb WHERE _id=?";
                                            // Reads the header row for this id. Column 0 is the
                                            // id, 2 and 3 are the target store code and name, 4 is
                                            // the date and 5 is the sent status.
                                            Cursor cursor = db.rawQuery(query, new String[]{orderID});
                                            int count = cursor.getCount();
                                            Log.e("count", Integer.toString(count));
                                            final SavedBrReqModel model = new SavedBrReqModel();
                                            if (cursor != null && count != 0) {
                                                Double order_mrp_total;
                                                int sl_no = 1;
                                                order_mrp_total = 0.00;
                                                cursor.moveToFirst();
                                                do {
                                                    model.setSlNo(Integer.toString(sl_no));
                                                    model.setORD_ID(cursor.getString(0));
                                                    model.setReqTo(cursor.getString(2));
                                                    model.setReqToNm(cursor.getString(3));
                                                    model.setReqDate(cursor.getString(4));

                                                    // Status "0" means pending; any other value is
                                                    // treated as sent.
                                                    if (cursor.getString(5).equals("0")) {
                                                        model.setCheck_Stat(false);
                                                        model.setTextSync("Pending");
                                                    } else {
                                                        model.setCheck_Stat(true);
                                                        model.setTextSync("Sent");
                                                    }
                                                }
                                                while (cursor.moveToNext());
                                            }
                                            cursor.close();

                                            // Only pending headers are uploaded; sent ones show a
                                            // toast and are not sent again.
                                            if (!model.getCheck_Stat()) {
                                                final JSONObject finalObject = new JSONObject();
                                                final JSONObject jsonObject = new JSONObject();
                                                try {
                                                    final JSONArray productsArray = new JSONArray();

                                                    dbhandlr = new SQLiteConnector(getApplicationContext());
                                                    SQLiteDatabase db1 = dbhandlr.getWritableDatabase();
                                                    SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
                                                    qb1.setTables("CartBranchRequestTB");
                                                    String query1 = "SELECT * FROM CartBranchRequestTB WHERE prod_orderid=?";
                                                    // Cart rows for this order. Columns 1 to 4 are the
                                                    // product code, name, quantity and barcode.
                                                    Cursor csr = db1.rawQuery(query1, new String[]{orderID});
                                                    int ccnt = csr.getCount();
                                                    int slno = 0;

                                                    if (csr != null && ccnt != 0) {
                                                        csr.moveToFirst();
                                                        do {

                                                            // Serial numbers restart at 1 for every order.
                                                            slno = slno + 1;
                                                            final JSONObject jobj = new JSONObject();
                                                            jobj.put("od_pc", csr.getString(1));
                                                            jobj.put("od_pname", csr.getString(2));
                                                            jobj.put("od_qty", csr.getString(3));
                                                            jobj.put("od_brcode", csr.getString(4));
                                                            jobj.put("od_slno", slno);
                                                            productsArray.put(jobj);

                                                        } while (csr.moveToNext());

                                                        // The JSON has the shape
                                                        // {"NewDataSet":{"Table":[...]}}, and XML.toString
                                                        // turns each array item into its own Table element.
                                                        // With two items the result is NewDataSet holding
                                                        // two Table elements, each with od_pc, od_pname,
                                                        // od_qty, od_brcode and od_slno children.
                                                        jsonObject.put("Table", productsArray);
                                                        finalObject.put("NewDataSet", jsonObject);
                                                        xmlData = XML.toString(finalObject);

                                                        // When an order has no cart rows, this branch is
                                                        // skipped, so nothing is sent for it and no message
                                                        // shows.
                                                        if (j == orderIDS.size()) {
                                                            // reqFrom is passed as an empty string; the request
                                                            // instead uses repStore as ord_from.
                                                            new UploadBranchRequest(xmlData, orderID, 0, "", model.getReqTo(), model.getReqDate()).execute();
                                                        } else {
                                                            new UploadBranchRequest(xmlData, orderID, 1, "", model.getReqTo(), model.getReqDate()).execute();
                                                        }
                                                    }
                                                } catch (JSONException e1) {
                                                }
                                            } else {
                                                // Shown once for each selected id that is already
                                                // marked sent.
                                                Toast.makeText(SavedBranchRequestActivity.this, "Allready uploaded ", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    } else {
                                        Toast.makeText(SavedBranchRequestActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            })
                            .show();
                } else {
                    // Nothing to upload because the adapter returned no ids.
                    Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Installs a VM policy built with no detections, replacing any policy set earlier
                // in the process.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                // From Android M onward the storage permission is checked at runtime. If it is
                // missing, it is requested and no PDF is built, so the user has to tap share again
                // after granting it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        try {
                            ViewPdf();
                        } catch (DocumentException e) {
                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_WRITE_PERMISSION);
                    }
                } else {
                    try {
                        ViewPdf();
                    } catch (DocumentException e) {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());

                // The position maps straight into savedRequests because the adapter was built from
                // that same list.
                SavedBrReqModel clickeddata = savedRequests.get(position);
                ordid_ = clickeddata.getORD_ID();
                selectedmodel = clickeddata;
                Intent intent = new Intent(getApplicationContext(), ViewSavedBranchReqProducts.class);
                startActivity(intent);
            }
        });
    }

    public void UploadAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Upload")
                .setMessage("Are you really want to upload the data?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        final ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
                        boolean connected;
                        connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                        if (!connected) {
                            Toast.makeText(SavedBranchRequestActivity.this, "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * For each id the adapter returns, deletes the cart rows first and then the header row,
     * through the content provider.
     */
    public void RemoveItemAlert() {
        new AlertDialog.Builder(this)
                .setTitle("Remove")
                .setMessage("Are you really want to remove?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ArrayList<String> orderIDS = adapter.getOrderids();
                        Log.e("orderid", Integer.toString(orderIDS.size()));
                        for (String orderID : orderIDS) {
                            // Cart rows are matched by prod_orderid and header rows by _id, with
                            // the same order id used for both.
                            getContentResolver().delete(LocalDbProvider.SAVED_CARTBRREQ_URI, "prod_orderid=?", new String[]{orderID});
                            getContentResolver().delete(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=?", new String[]{orderID});
                            // Reloads after each deletion; the loop keeps going over the ids taken
                            // before it started, even though the adapter is replaced.
                            getSavedBranchRequestData();
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                })
                .show();
    }

    /**
     * One task per order. The SOAP call runs on a background thread, while onPreExecute and
     * onPostExecute run on the main thread, so the uploads counter and pDialog are only changed
     * there.
     */
    private class UploadBranchRequest extends AsyncTask<Void, Void, String> {

        private String xmldatas, upload_order_id, reqFrom, reqTo, ord_dt;
        private int datasize;

        /**
         * size receives the last-order flag from the upload loop, ordid is the local header _id,
         * and ordDt_ is sent as ord_date.
         */
        public UploadBranchRequest(String xmlDatam, String ordid, int size, String reqFrom_, String reqTo_, String ordDt_) {
            xmldatas = xmlDatam;
            datasize = size;
            upload_order_id = ordid;
            reqFrom = reqFrom_;
            reqTo = reqTo_;
            ord_dt = ordDt_;
        }

        @Override
        protected void onPreExecute() {
            // The first task of a batch finds no dialog showing and creates one; later tasks reuse
            // it while it is still up.
            uploads++;
            if (!pDialog.isShowing()) {
                // Replaces the dialog made in onCreate with a non-cancelable light-themed one, so
                // the user can't dismiss it while uploads run.
                pDialog = new ProgressDialog(SavedBranchRequestActivity.this, ProgressDialog.THEME_HOLO_LIGHT);
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.setMessage("Uploading data...");
                pDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            System.out.println("In DoIn Background...outs");
            String re;
            try {
                // The property names and order are the parameters the AddBranchRequest operation
                // receives; ord_to is the target store code taken from the header row.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME1);
                request.addProperty("ord_date", ord_dt);
                request.addProperty("ord_rep", execode);
                request.addProperty("ord_from", repStore);
                request.addProperty("ord_to", reqTo);
                request.addProperty("Xmls", xmldatas);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                // SOAP 1.1 envelope in ksoap2's .NET mode, carrying the request built above.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
                // A blocking network call. Any exception, including a failed connection or a null
                // response, leaves re as an empty string, which onPostExecute reports as a
                // failure.
                androidHttpTransport.call(SOAP_ACTION1, envelope);
                re = envelope.getResponse().toString();
                Log.e("result", re);
            } catch (Exception e) {
                re = "";
            }
            return re;
        }

        @Override
        protected void onPostExecute(String myResult) {
            try {
                // The counter is lowered before the reply is checked, so the dialog still closes
                // when the last task fails.
                if (--uploads == 0) {
                    pDialog.dismiss();
                }
                // An empty string comes from a caught exception, and anyType{} is how ksoap2
                // prints an empty response object; both count as a failure and leave the row
                // pending.
                if (myResult.equals("") || myResult.equals("anyType{}")) {
                    Toast.makeText(SavedBranchRequestActivity.this, "Failed to upload", Toast.LENGTH_SHORT).show();
                } else {
                    // longer replies are server messages, short ones are the request number
                    if (myResult.length() > 25) {
                        Toast.makeText(SavedBranchRequestActivity.this, myResult.trim(), Toast.LENGTH_SHORT).show();
                    } else {
                        // For example, a reply of "1024" is 4 characters long, so it takes this
                        // branch and is stored as the request number.
                        Toast.makeText(SavedBranchRequestActivity.this, "Uploaded with request no " + myResult, Toast.LENGTH_SHORT).show();
                        ContentValues values = new ContentValues();
                        // Once br_stat is "1", column 5 no longer equals "0", so after a reload
                        // the row shows "Sent" and a later upload skips it.
                        values.put("br_stat", "1");
                        values.put("br_reqno", myResult.trim());
                        new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        // The update is keyed on the local id this task was created with, not on
                        // the shared ordid_ or uploadingOrderId fields.
                        String selection = "_id=?";
                        String[] selectionArgs = {upload_order_id};
                        getContentResolver().update(LocalDbProvider.SAVED_BRANCHREQUEST_URI, values, selection, selectionArgs);

                        // Reloads so the list shows the new status and request number.
                        getSavedBranchRequestData();
                    }
                }
            } catch (Exception e) {
                // Any exception raised while dismissing, updating or reloading ends here and is
                // shown as a network error.
                Toast.makeText(SavedBranchRequestActivity.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Shows the toast for a different request code, for an empty result (an interrupted
        // request) or for a denial; a grant does nothing more here.
        if (requestCode != REQUEST_WRITE_PERMISSION || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Permission Denied", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The action bar up button closes the activity, just like back.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Deletes the whole LiveOrderCnc folder first, so PDFs from earlier shares are removed, and
     * ignores any IOException from that. It then recreates the folder when permitted, and shows a
     * toast if mkdirs fails.
     */
    public void SendPDF() {
        try {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            if (mediaStorageDir.exists()) {
                FileUtils.deleteDirectory(mediaStorageDir);
            }
        } catch (IOException e) {
        }
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Without the permission on Android M and above, the folder is not recreated and
        // permission is requested instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
                if (!mediaStorageDir.exists()) {
                    if (!mediaStorageDir.mkdirs()) {
                        Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE_PERMISSION);
            }
        } else {

            File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
                }
            }
        }
        mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc");
    }


    /**
     * Writes one A4 PDF per order id and then offers all of them in a single send chooser. Each
     * page has the login user as the title, a "Branch Request" subtitle, a two-column block with
     * the sending and target stores on the left and the date and executive on the right, and a
     * five-column product table.
     */
    public void ViewPdf() throws DocumentException {
        SendPDF();

        Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 15, Font.BOLD);
        Font subFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.NORMAL);
        Font cellFont = new Font(Font.FontFamily.TIMES_ROMAN, 13, Font.BOLD);
        Font titleFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
        Font fontBold12 = new Font(Font.FontFamily.TIMES_ROMAN, 12, Font.NORMAL);
        Font tablecell = new Font(Font.FontFamily.TIMES_ROMAN, 10, Font.NORMAL);

        ArrayList<String> orderIDS = adapter.getOrderids();
        for (String orderID : orderIDS) {
            try {
                // For order id 7, the path is the external storage root plus
                // /LiveOrderCnc/BranchRequest7.pdf, the same path rebuilt when the share URIs are
                // made.
                FILE = Environment.getExternalStorageDirectory() + "/LiveOrderCnc/" + "BranchRequest" + orderID + ".pdf";
                document = new Document(PageSize.A4);
                // The writer ties the document to the file, and the document must be opened before
                // anything is added.
                PdfWriter.getInstance(document, new FileOutputStream(FILE));
                document.open();

                Paragraph prHead = new Paragraph();
                prHead.setFont(titleFont);
                prHead.add(loginuser + "\n\n");
                prHead.setAlignment(Element.ALIGN_CENTER);
                document.add(prHead);

                Paragraph prHead1 = new Paragraph();
                prHead1.setFont(cellFont);
                prHead1.add("Branch Request\n\n");
                prHead1.setAlignment(Element.ALIGN_CENTER);
                document.add(prHead1);

                String[] ord_projection = {"_id", "br_store_id", "br_store_nm", "br_date", "br_reqno"};
                // Reads the header fields printed in the From block; br_reqno is the number stored
                // after a successful upload.
                Cursor ordercursor = getContentResolver().query(LocalDbProvider.SAVED_BRANCHREQUEST_URI, ord_projection, "_id=?", new String[]{orderID}, null);

                String[] orderProducts_Projection = {"prod_code", "prod_name", "prod_quantity", "prod_barcode"};
                // This cursor starts before its first row, so the moveToNext loop below reads from
                // the first product.
                Cursor cursor = getContentResolver().query(LocalDbProvider.SAVED_CARTBRREQ_URI, orderProducts_Projection, "prod_orderid=?", new String[]{orderID}, null);
                ordercursor.moveToFirst();
                String br_store_id = ordercursor.getString(ordercursor.getColumnIndexOrThrow("br_store_id"));
                String br_store_nm = ordercursor.getString(ordercursor.getColumnIndexOrThrow("br_store_nm"));
                String br_date = ordercursor.getString(ordercursor.getColumnIndexOrThrow("br_date"));
                String br_reqno = ordercursor.getString(ordercursor.getColumnIndexOrThrow("br_reqno"));

                PdfPTable table2 = new PdfPTable(1);
                table2.setHorizontalAlignment(Element.ALIGN_LEFT);
                table2.setWidthPercentage(100);
                Phrase ph3 = new Phrase("From", catFont);
                PdfPCell cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell3);
                ph3 = new Phrase("Code : " + repStore, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell3);
                ph3 = new Phrase("Name : " + repStoreNm, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell3);
                ph3 = new Phrase(" Request To : " + br_store_nm, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell3);
                ph3 = new Phrase(" Request No : " + br_reqno, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table2.addCell(cell3);

                PdfPTable table4 = new PdfPTable(1);
                table4.setHorizontalAlignment(Element.ALIGN_RIGHT);
                table4.setWidthPercentage(100);
                ph3 = new Phrase(" Date : " + br_date, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell3);
                ph3 = new Phrase(" Executive : " + executiveName, subFont);
                cell3 = new PdfPCell(ph3);
                cell3.setBorder(Rectangle.NO_BORDER);
                table4.addCell(cell3);

                PdfPTable table3 = new PdfPTable(2);
                table3.setWidthPercentage(100);
                // Relative widths: 180 to 70 gives the From block about 72% of the width and the
                // date block about 28%.
                table3.setWidths(new int[]{180, 70});
                table3.setSpacingAfter(20f);
                cell3 = new PdfPCell(table2);
                cell3.setBorder(Rectangle.NO_BORDER);
                PdfPCell cell4 = new PdfPCell(table4);
                cell4.setBorder(Rectangle.NO_BORDER);
                table3.addCell(cell3);
                table3.addCell(cell4);
                document.add(table3);

                PdfPTable table = new PdfPTable(5);
                table.setWidthPercentage(100);
                // Relative widths out of a total of 17; the product name column gets 6/17, about
                // 35%.
                table.setWidths(new int[]{2, 3, 6, 3, 3});
                Phrase ph1 = new Phrase("Slno", cellFont);
                PdfPCell cell = new PdfPCell(ph1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                ph1 = new Phrase("Code", cellFont);
                cell = new PdfPCell(ph1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                ph1 = new Phrase("Product", cellFont);
                cell = new PdfPCell(ph1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                ph1 = new Phrase("Barcode", cellFont);
                cell = new PdfPCell(ph1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                ph1 = new Phrase("Qty", cellFont);
                cell = new PdfPCell(ph1);
                cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                table.addCell(cell);
                // Serial numbers count product rows from 1. With no rows, the table is added with
                // only its header row.
                int slno = 0;
                while (true) {
                    if (cursor.moveToNext()) {
                        slno = slno + 1;
                        String prod_code = cursor.getString(cursor.getColumnIndexOrThrow("prod_code"));
                        String quantity = cursor.getString(cursor.getColumnIndexOrThrow("prod_quantity"));
                        String prod_name = cursor.getString(cursor.getColumnIndexOrThrow("prod_name"));
                        String prod_barcode = cursor.getString(cursor.getColumnIndexOrThrow("prod_barcode"));
                        String value = Integer.toString(slno);
                        ph1 = new Phrase(value, tablecell);
                        cell = new PdfPCell(ph1);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        ph1 = new Phrase(prod_code, tablecell);
                        cell = new PdfPCell(ph1);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        ph1 = new Phrase(prod_name, tablecell);
                        cell = new PdfPCell(ph1);
                        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
                        table.addCell(cell);
                        ph1 = new Phrase(prod_barcode, tablecell);
                        cell = new PdfPCell(ph1);
                        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
                        table.addCell(cell);
                        ph1 = new Phrase(quantity, tablecell);
                        cell = new PdfPCell(ph1);
                        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
                        table.addCell(cell);
                    } else {
                        // The table is added once, after the cursor runs out of rows.
                        document.add(table);
                        break;
                    }
                }
            } catch (FileNotFoundException e) {
                Toast.makeText(getApplicationContext(), "File not found", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (DocumentException e) {
                Toast.makeText(getApplicationContext(), "Document Exception", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            // Closing writes out and finishes this order's file before the next order starts.
            document.close();
        }

        Intent sendIntent = new Intent();
        // One intent carries every PDF, typed as application/pdf.
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("application/pdf");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ArrayList<Uri> arrayfile = new ArrayList<Uri>();
        for (String orderID : orderIDS) {
            File fileuri = new File(Environment.getExternalStorageDirectory(), "LiveOrderCnc/BranchRequest" + orderID + ".pdf");
            // FileProvider builds a content URI; the authority must match a provider declared for
            // the app, and the file must lie inside a path that provider exposes.
            Uri uri = FileProvider.getUriForFile(this, "com.projects.kluster.liveordercncpos.provider", fileuri);
            // Read and write access is granted to every activity that can handle the send intent,
            // because the app can't know which one the user will pick in the chooser.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            arrayfile.add(uri);
        }
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayfile);
        // The URIs collected above go in EXTRA_STREAM, and the chooser is started with request
        // code 123.
        startActivityForResult(Intent.createChooser(sendIntent, "Sending multiple attachment"), 123);
    }

    /**
     * Rebuilds the list from scratch: a new list, one model per header row, numbered from 1, and a
     * new adapter set on the list view. Column 6 supplies the request number and column 5 the
     * Pending or Sent status.
     */
    public void getSavedBranchRequestData() {
        savedRequests = new ArrayList<SavedBrReqModel>();
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
        sb.setTables("SAVEDBRREQ_HEADERDb");

        String query = "SELECT * FROM SAVEDBRREQ_HEADERDb";
        Cursor cursor = db.rawQuery(query, null);
        int count = cursor.getCount();

        Log.e("count", Integer.toString(count));

        // Both branches set a new adapter, so an empty table still replaces the previous rows with
        // an empty list.
        if (cursor != null && count != 0) {
            int sl_no = 1;
            Double order_mrp_total = 0.00;
            cursor.moveToFirst();

            do {
                SavedBrReqModel model = new SavedBrReqModel();

                model.setSlNo(Integer.toString(sl_no));
                model.setORD_ID(cursor.getString(0));
                model.setReqTo(cursor.getString(2));
                model.setReqToNm(cursor.getString(3));
                model.setReqDate(cursor.getString(4));
                // Column 6 holds the request number stored by a successful upload.
                model.setReqNo(cursor.getString(6));

                // Status "0" is shown as Pending and any other value as Sent, the same rule the
                // upload loop uses.
                if (cursor.getString(5).equals("0")) {
                    model.setCheck_Stat(false);
                    model.setTextSync("Pending");
                } else {
                    model.setCheck_Stat(true);
                    model.setTextSync("Sent");
                }
                savedRequests.add(model);
                sl_no++;
            }
            while (cursor.moveToNext());

            adapter = new SavedBrReqAdapter(this, savedRequests);
            lv.setAdapter(adapter);

        } else {
            adapter = new SavedBrReqAdapter(this, savedRequests);
            lv.setAdapter(adapter);
        }
    }
}
