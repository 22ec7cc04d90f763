/*
 * Shows the products of one saved branch request that is stored in a local SQLite cart table, and
 * lets the user either reopen the request for editing or share it as a PDF. On creation it reads
 * the request chosen in SavedBranchRequestActivity.selectedmodel, lists that request's cart rows,
 * and disables the edit button when the request's check status is true. Sharing opens a dialog
 * fragment whose callback starts GetBranchRequestDetails, which fetches the request over SOAP and
 * passes the rows to createAndOpenPDF. createAndOpenPDF writes the PDF to external storage and
 * hands it to UploadFileTask, which posts it as a multipart upload. Only after a successful
 * upload, and only when a mobile number is set, SendWhatsappMessage posts a form with a link to
 * the uploaded file to the branch's API.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.DashedBorder;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Div;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.BorderRadius;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.branch_request_cartadapter;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.model.BranchRequestCartModel;
import com.projects.kluster.liveordercnc.util.MessageResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Activity state is shared between the click handlers, the async tasks and the PDF builder, so
 * fields such as pDialog and connStr are set in one place and read in another.
 */
public class ViewSavedBranchReqProducts extends AppCompatActivity {
    private static String URL;
    /**
     * The SOAP action, method name and namespace are used together by GetBranchRequestDetails to
     * build the request and call the service.
     */
    private static String SOAP_ACTION2 = "http://tempuri.org/GET_BRANCHREQUEST";
    private static String METHOD_NAME2 = "GET_BRANCHREQUEST";
    private static String NAMESPACE = "http://tempuri.org/";

    ListView listView;
    SharedPreferences preference;
    Button button_add;
    Button button_share;

    /**
     * Request code passed when asking for WRITE_EXTERNAL_STORAGE before the PDF can be written.
     */
    private static final int STORAGE_PERMISSION_CODE = 121;
    private static final String TAG = "FileUploader"; // Tag for logging errors
    /**
     * Content type given to the file part of the multipart upload in UploadFileTask.
     */
    private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf");

    private DecimalFormat decimal;
    private SQLiteConnector dbhandlr;
    /**
     * Rebuilt on each call to getSavedBranchReqProductData and handed to the list adapter.
     */
    private ArrayList<BranchRequestCartModel> productBranchReqArray;
    branch_request_cartadapter dataAdapter;
    /**
     * Reset to 0.0 each time the saved rows are loaded.
     */
    double total_amt = 0;

    TextView textView_total;
    TextView textView_text_header;
    TextView textView_text_reqno;
    LinearLayout linearLayout;
    ProgressDialog pDialog;
    /**
     * connStr and the two service credentials are sent as the Cs, Wusr and Wpwd properties of the
     * SOAP request.
     */
    String connStr;
    String repcodepass;
    String ktuser;
    String ktpass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_saved_brreq_product);
        // Preference file that holds the service host, the connection string and the branch keys
        // written before leaving this screen.
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        getSupportActionBar().setTitle("Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        decimal = new DecimalFormat("0.00");

        button_add = (Button) findViewById(R.id.bill_add_new);
        button_share = (Button) findViewById(R.id.bill_share);
        listView = (ListView) findViewById(R.id.product_list_view);
        textView_total = (TextView) findViewById(R.id.id_text_total);
        textView_text_header = (TextView) findViewById(R.id.text_header);
        textView_text_reqno = (TextView) findViewById(R.id.text_reqno);
        linearLayout = (LinearLayout) findViewById(R.id.id_lin_total);

        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");

        // The host comes from preferences, so the endpoint can change without rebuilding the app.
        URL = "https://" + preference.getString("URL", "");
        ktuser = "YOUR_SERVICE_USER";
        ktpass = "YOUR_SERVICE_PASSWORD";

        // Must run after the views are looked up, because it toggles linearLayout and sets the
        // adapter on listView.
        getSavedBranchReqProductData();

        // Relies on SavedBranchRequestActivity.selectedmodel having been set before this screen
        // starts; every handler below reads it as well.
        textView_text_header.setText(SavedBranchRequestActivity.selectedmodel.getReqToNm());
        textView_text_reqno.setText(SavedBranchRequestActivity.selectedmodel.getReqNo());

        // A request whose check status is true cannot be reopened for editing, so the button is
        // turned off.
        if (SavedBranchRequestActivity.selectedmodel.getCheck_Stat()) {
            button_add.setEnabled(false);
        } else {
            button_add.setEnabled(true);
        }

        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog gets the request number; its listener is attached right after it is
                // shown and fires when the user confirms.
                FragmentViewBranchReqProduct brfragment = FragmentViewBranchReqProduct.newInstance(SavedBranchRequestActivity.selectedmodel.getReqNo(), "");
                FragmentManager fm = getSupportFragmentManager();
                brfragment.show(fm, "Add Quantity");
                brfragment.setOnClickListener(new FragmentViewBranchReqProduct.OnClickListener() {
                    @Override
                    public void onClickListener(String resourceId) {
                        // The request number to fetch is read from the fragment's static newbill
                        // at click time, not from selectedmodel.
                        new GetBranchRequestDetails(FragmentViewBranchReqProduct.newbill).execute();
                    }
                });
            }
        });

        button_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches put this request's rows back into the open cart; this branch first
                // discards cart rows that are already open so the two sets do not mix.
                if (getBranchRequestCartCount() > 0){

                    new AlertDialog.Builder(ViewSavedBranchReqProducts.this)
                            .setTitle("Clear Data")
                            .setMessage("Unsaved data exist in branch request screen do you want to clear that?")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Removes the currently open rows (prod_stat 0). This must
                                    // come before the update below; in the other order the rows
                                    // just reopened would also match prod_stat 0 and be deleted.
                                    getContentResolver().delete(LocalDbProvider.SAVED_CARTBRREQ_URI, "prod_stat=?", new String[]{ "0" });

                                    // Reopening a saved request means setting its rows to status 0
                                    // and blanking their order id, which turns them into ordinary
                                    // open cart rows.
                                    ContentValues values1 = new ContentValues();
                                    values1.put("prod_stat", "0");
                                    values1.put("prod_orderid", "");

                                    String id_wu = "prod_orderid=?";
                                    String[] args1 = {SavedBranchRequestActivity.selectedmodel.getORD_ID()};

                                    ViewSavedBranchReqProducts.this.getContentResolver().update(LocalDbProvider.SAVED_CARTBRREQ_URI, values1, id_wu, args1);
                                    // Deletes the saved request header whose _id equals the
                                    // request's ORD_ID, so it no longer shows among saved
                                    // requests.
                                    ViewSavedBranchReqProducts.this.getContentResolver().delete(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=?", new String[]{SavedBranchRequestActivity.selectedmodel.getORD_ID()});

                                    // Stores the request's target branch code and name in
                                    // preferences before BranchRequestActivity is opened.
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("brrequeststore", SavedBranchRequestActivity.selectedmodel.getReqTo());
                                    editor.putString("brrequeststorenm", SavedBranchRequestActivity.selectedmodel.getReqToNm());
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), BranchRequestActivity.class);
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack, since the
                                    // request it shows has just been deleted.
                                    finish();
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }else {

                    // No open cart rows exist, so nothing has to be cleared; the same reopen steps
                    // follow without the extra delete.
                    new AlertDialog.Builder(ViewSavedBranchReqProducts.this)
                            .setTitle("Move")
                            .setMessage("Are you sure you want to move this to sales return screen?")

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    ContentValues values1 = new ContentValues();
                                    values1.put("prod_stat", "0");
                                    values1.put("prod_orderid", "");

                                    String id_wu = "prod_orderid=?";

                                    // apply writes the preferences asynchronously; the content
                                    // resolver calls that follow do not depend on them.
                                    SharedPreferences.Editor editor = preference.edit();
                                    editor.putString("brrequeststore", SavedBranchRequestActivity.selectedmodel.getReqTo());
                                    editor.putString("brrequeststorenm", SavedBranchRequestActivity.selectedmodel.getReqToNm());
                                    editor.apply();

                                    String[] args1 = {SavedBranchRequestActivity.selectedmodel.getORD_ID()};
                                    ViewSavedBranchReqProducts.this.getContentResolver().update(LocalDbProvider.SAVED_CARTBRREQ_URI, values1, id_wu, args1);
                                    ViewSavedBranchReqProducts.this.getContentResolver().delete(LocalDbProvider.SAVED_BRANCHREQUEST_URI, "_id=?", new String[]{SavedBranchRequestActivity.selectedmodel.getORD_ID()});

                                    Intent intent = new Intent(getApplicationContext(), BranchRequestActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })

                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Walks the tree depth first: files are deleted directly, and each subdirectory is emptied
     * before it is removed. The top directory itself stays. A non-directory argument, or a null
     * listing, does nothing. Delete results are not checked. Example: dir holding a.pdf and
     * sub/b.pdf ends with dir empty and still present.
     */
    public void deleteAllFilesInDirectory(File directory) {

        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {

                    // Check if the file is a directory
                    if (file.isFile()) {

                        // Delete the file
                        file.delete();

                    } else if (file.isDirectory()) {

                        // Recursively delete files in the subdirectory
                        deleteAllFilesInDirectory(file);
                        // After deleting all files in the subdirectory, delete the directory itself
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * respondse holds one child object per product row. The first row also supplies the request
     * header fields, such as branch, date, executive, target and the messaging API keys. The file
     * is named after reqno_ in a folder on external storage that is emptied first, so only the
     * newest PDF remains there.
     */
    private void createAndOpenPDF(SoapObject respondse, String reqno_) {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderKluster");
        FileOutputStream fileOutputStream = null;

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Delete all files in the directory
            deleteAllFilesInDirectory(mediaStorageDir);
        }

        // The request number becomes the file name, so a request number R1 gives R1.pdf; the
        // upload later sends file.getName() as the part's file name.
        File file = new File(mediaStorageDir, reqno_ + ".pdf");

        try {
            fileOutputStream = new FileOutputStream(file);
            PdfWriter  pdfWriter = new PdfWriter(fileOutputStream);
            PdfDocument pdfDocument = new PdfDocument(pdfWriter);

            Document document = new Document(pdfDocument);
            int slno = 0;
            // Relative widths 1:1:3:1:1 give the product name column 3/7 of the width, about 43%,
            // and each other column about 14%.
            float[] columnWidthsDet = {1, 1, 3, 1, 1};

            String apiurl = "";
            String appkey = "";
            String authkey = "";
            String pro_name = "";
            String pro_barcode= "";
            String branch = "";
            String returnTo = "";
            String returnTonm = "";
            String reqdt = "";
            String executive = "";

            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));
            tableDet.setWidth(UnitValue.createPercentValue(100));

            // Each property becomes one table row; the serial printed in the row comes from the
            // PM_SNO field.
            for (int i = 0; i < respondse.getPropertyCount(); i++) {

                slno = slno + 1;
                SoapObject productObject = (SoapObject) respondse.getProperty(i);

                // Header fields and page furniture are taken from the first row only and added
                // once. An empty response adds no header and leaves the detail table empty.
                if (i == 0) {
                    String.valueOf(productObject.getProperty("IH_BRCOD"));
                    branch = String.valueOf(productObject.getProperty("BR_NM"));
                    apiurl = String.valueOf(productObject.getProperty("BR_APIURL"));
                    appkey = String.valueOf(productObject.getProperty("BR_APPKEY"));
                    authkey = String.valueOf(productObject.getProperty("BR_AUTHKEY"));
                    reqdt = String.valueOf(productObject.getProperty("IH_DT"));
                    returnTonm = String.valueOf(productObject.getProperty("BR_SUPNM"));
                    returnTo = String.valueOf(productObject.getProperty("IH_SUCOD"));
                    executive = String.valueOf(productObject.getProperty("IH_USRNM"));

                    byte[] imageBytes = ImageUtil.getImageBytes(getApplicationContext(), R.drawable.cncqatar);
                    HeaderEventHandler2 headerHandler = new HeaderEventHandler2(branch,imageBytes);
                    // Registered for END_PAGE, so the branch name and logo are drawn on every
                    // page, including pages the detail table spills onto.
                    pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, headerHandler);

                    Paragraph subtitle = new Paragraph("Branch Request")
                            .setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(10).setTextAlignment(TextAlignment.CENTER).setMarginTop(10).setFontColor(new DeviceRgb(57,73,171));
                    document.add(subtitle);

                    Div container = new Div();

                    container.setBorder(new DashedBorder(1));
                    BorderRadius br = new BorderRadius(5);
                    container.setBorderRadius(br);
                    container.setMarginTop(10);
                    container.setWidth(UnitValue.createPercentValue(100));
                    container.setPadding(10);

                    // Outer 2:1 table puts the request details on the left and the date and
                    // executive on the right.
                    float[] c = {2, 1};
                    Table table = new Table(c);

                    // Create tables
                    Table table1 = new Table(new float[]{1, 1});
                    table1.addCell(new Cell().add(new Paragraph("Request To     ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph("")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph("Code   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph(returnTo)).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph("Name  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph(returnTonm)).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph("Request No   : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table1.addCell(new Cell().add(new Paragraph(reqno_)).setBorder(Border.NO_BORDER).setFontSize(8));

                    Table table2 = new Table(new float[]{1, 1});
                    table2.addCell(new Cell().add(new Paragraph("Date      : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    // IH_DT holds a date-time joined by 'T', such as yyyy-MM-ddThh:mm:ss, and only
                    // the part before the T is printed.
                    table2.addCell(new Cell().add(new Paragraph(reqdt.split("T")[0])).setBorder(Border.NO_BORDER).setFontSize(8));
                    table2.addCell(new Cell().add(new Paragraph("Executive  : ")).setBorder(Border.NO_BORDER).setFontSize(8));
                    table2.addCell(new Cell().add(new Paragraph(executive)).setBorder(Border.NO_BORDER).setFontSize(8));

                    // Add the tables to the cells of a larger table
                    Cell cell1 = new Cell().add(table1).setBorder(Border.NO_BORDER);
                    Cell cell2 = new Cell().add(table2).setBorder(Border.NO_BORDER);

                    table.addCell(cell1.setWidth(UnitValue.createPercentValue(70)));
                    table.addCell(cell2.setWidth(UnitValue.createPercentValue(35)));

                    container.add(table);
                    document.add(container);

                    String[] headers = {"Slno.", "Code", "Product", "Barcode", "Qty"};
                    for (String head : headers) {
                        Cell cell_hd = new Cell().add(new Paragraph(head)
                                .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                                .setFontSize(9)).setBorder(new SolidBorder(1));
                        // Header cells repeat at the top of each page the table runs onto.
                        tableDet.addHeaderCell(cell_hd);
                    }
                }

                pro_name = String.valueOf(productObject.getProperty("PM_NM"));

                // The barcode field may be absent from the row; it is then printed as a blank
                // cell.
                if (productObject.hasProperty("PM_MBCOD")) {
                    pro_barcode = String.valueOf(productObject.getProperty("PM_MBCOD"));
                } else {
                    pro_barcode = "";
                }
                // An empty element from ksoap2 turns into the text anyType{} through
                // String.valueOf, so it is blanked as well.
                if (pro_barcode.equals("anyType{}")) {
                    pro_barcode = "";
                }

                String pro_qty = String.valueOf(productObject.getProperty("PM_QTY"));
                String pro_code = String.valueOf(productObject.getProperty("PM_COD"));
                String pro_slno = String.valueOf(productObject.getProperty("PM_SNO"));

                Cell cell_slno = new Cell().add(new Paragraph(pro_slno).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_slno);
                Cell cell_code = new Cell().add(new Paragraph(pro_code).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell_code);
                Cell cell_name = new Cell().add(new Paragraph(pro_name).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_name);
                Cell cell_barcode = new Cell().add(new Paragraph(pro_barcode).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell_barcode);
                Cell cell_qty = new Cell().add(new Paragraph(pro_qty).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell_qty);

            }

            // The detail table is added once, after the loop has filled it, so every row is laid
            // out in one table.
            document.add(tableDet);

            // Close the document
            document.close();

            // This runs only after document.close(), which finishes the PDF and closes the
            // underlying file stream, so the file is complete before it is uploaded.
            String messageFormat = "Branch request from " + branch;
            // Mobile number comes from the fragment's static mobile_no; the API URL and keys come
            // from the first SOAP row, and the request number is passed on as the name for the
            // file link.
            uploadPdfFile(file, "CNCLIVEORDER", FragmentViewBranchReqProduct.mobile_no, reqno_, messageFormat,apiurl,appkey,authkey);

        } catch (IOException e) {
            // Handle any errors that may occur
            Log.e("errorrrr",e.getMessage());
            e.printStackTrace();
            // Display a toast message indicating the failure
            Toast.makeText(ViewSavedBranchReqProducts.this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Starts the upload in the background; the message step runs later from the upload's callback.
     */
    public void uploadPdfFile(File file, String folderName, String mobileno, String filenm, String msg, String apiurl, String appkey, String authkey) {
        new UploadFileTask(file, folderName, mobileno, filenm, msg,apiurl,appkey,authkey).execute();
    }

    /**
     * Holds the arguments for the upload and the message that follows it. doInBackground only
     * enqueues the HTTP call, so the task ends at once and the upload carries on in OkHttp's own
     * thread.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, Void> {

        private File file;
        private String folderName;
        private String mobileno;
        private String filenm;
        private String msg;
        private String apiurl;
        private String authkey;
        private String appkey;

        public UploadFileTask(File file, String folderName, String mobileno, String filename, String message, String apiurl, String appkey, String authkey) {
            this.file = file;
            this.folderName = folderName;
            this.mobileno = mobileno;
            this.filenm = filename;
            this.msg = message;
            this.apiurl = apiurl;
            this.authkey= authkey;
            this.appkey= appkey;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            OkHttpClient client = new OkHttpClient();

            // Create a new RequestBody instance
            RequestBody requestFile = RequestBody.create(MEDIA_TYPE_PDF, file);

            // Create a new MultipartBody instance
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            // Create a new Request instance
            Request request = new Request.Builder()
                    .url("http://docs.example:8121/DocUploader/DocUpload/UploadFile?foldername="+folderName)
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(body)
                            .build())
                    .build();

            // Execute the request asynchronously
            client.newCall(request).enqueue(new Callback() {
                // A failed upload is only logged; no message is sent.
                @Override
                public void onFailure(Call call, IOException e) {
                    // Handle failure
                    Log.e(TAG, "File upload failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The message is sent only on a 2xx response and when a mobile number is set;
                    // this callback runs on an OkHttp thread, not the UI thread.
                    if (response.isSuccessful()) {
                        // The PDF file was successfully uploaded
                        if(mobileno.length() > 0){
                            // A fixed dialing prefix is put before the stored number. filenm is
                            // the request number without an extension, and the file link is built
                            // from it.
                            SendWhatsappMessage("+974"+mobileno,filenm,msg,apiurl,authkey,appkey);
                        }
                    }
                }
            });

            return null;
        }
    }

    /**
     * Posts form fields to the branch's API URL taken from the first SOAP row. The file field is a
     * link on the document server made from the folder and the request number. The call is
     * asynchronous and its outcome does not reach the UI.
     */
    private void SendWhatsappMessage(String mobileno, String filename, String message, String apiurl, String authkey, String appkey) {
        OkHttpClient client = new OkHttpClient();

        // Create a RequestBody with all the form data
        RequestBody formBody = new FormBody.Builder()
                .add("appkey", appkey)
                .add("authkey", authkey)
                .add("to", mobileno)
                .add("message", message)
                .add("file", "http://docs.example:8121/doc/CNCLIVEORDER/" + filename + ".PDF")
                .build();

        // Create the request
        Request request = new Request.Builder()
                .url(apiurl) // Use the provided API URL
                .post(formBody)
                .build();

        // Execute the request asynchronously
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Handle failure
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a 2xx response the JSON body is logged and parsed into MessageResponse with
                // Gson, and the status code in its data is read.
                if (response.isSuccessful()) {
                    // The request was successful
                    String responseData = response.body().string();
                    Log.e("resp",responseData);

                    Gson gson = new Gson();
                    MessageResponse messageResponse = gson.fromJson(responseData, MessageResponse.class);

                    // Access the status_code
                    messageResponse.getData().getStatus_code();
                }
            }
        });
    }

    /**
     * Page event handler that draws the branch name and a logo image on each page it is registered
     * for.
     */
    class HeaderEventHandler2 implements IEventHandler {
        private String branchName;
        private byte[] imageBytes;

        public HeaderEventHandler2(String headerText, byte[] imageBytes) {
            this.branchName = headerText;
            this.imageBytes = imageBytes;
        }

        @Override
        public void handleEvent(Event event) {
            PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
            PdfDocument pdfDoc = docEvent.getDocument();
            PdfPage page = docEvent.getPage();
            Rectangle pageSize = page.getPageSize();
            // newContentStreamBefore draws beneath whatever content the page already has.
            PdfCanvas pdfCanvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdfDoc);

            Paragraph header = null;
            try {
                header = new Paragraph(branchName).setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(11).setTextAlignment(TextAlignment.CENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Centering the header text
            float x = (pageSize.getWidth()) / 2;
            // x is the page centre, so on an A4 page 595 wide the 400-wide text box runs from 97.5
            // to 497.5; y sits 30 points below the top edge.
            float y = pageSize.getTop() - 30;

            new Canvas(pdfCanvas, pdfDoc, new Rectangle(x - 200, y - 15, 400, 30))
                    .add(header);

            // Add logo to the right corner
            ImageData imageData = ImageDataFactory.create(imageBytes);
            Image logo = new Image(imageData);
            logo.scaleToFit(100, 60); // Adjust the size as needed
            // The logo is fitted inside 100 by 60 and placed 140 from the right and 85 from the
            // top, giving x 455 and y 757 on A4.
            logo.setFixedPosition(pageSize.getRight() - 100 - 40, pageSize.getTop() - 60 - 25);
            new Canvas(pdfCanvas, pdfDoc, pageSize)
                    .add(logo);
        }
    }

    /**
     * Counts open cart rows, those with prod_stat '0'. A new connector is opened and then closed
     * on each call, and the cursor is closed before returning.
     */
    public int getBranchRequestCartCount() {

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder qB = new SQLiteQueryBuilder();
        qB.setTables("CartBranchRequestTB");
        String countQuery = "SELECT * FROM CartBranchRequestTB WHERE prod_stat='0'";
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        dbhandlr.close();

        return count;
    }

    /**
     * Loads the cart rows whose prod_orderid equals the selected request's ORD_ID. It reads the
     * columns by position: 1 code, 2 name, 3 quantity, 4 barcode. It then rebinds a new adapter.
     * With no rows the total bar is hidden and an empty adapter is set.
     */
    public void getSavedBranchReqProductData() {
        productBranchReqArray = new ArrayList<>();

        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase db = dbhandlr.getWritableDatabase();
        SQLiteQueryBuilder qB = new SQLiteQueryBuilder();
        qB.setTables("CartBranchRequestTB");
        String countQuery = "SELECT * FROM CartBranchRequestTB WHERE prod_orderid=?";
        Log.e("asfas", countQuery);
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(SavedBranchRequestActivity.selectedmodel.getORD_ID())});
        int count = cursor.getCount();
        // The count check matters because the do-while reads the first row before testing, which
        // would fail on an empty cursor.
        if (cursor != null && count != 0) {

            linearLayout.setVisibility(View.VISIBLE);
            total_amt = 0.0;

            int pos = 0;
            cursor.moveToFirst();
            do {

                BranchRequestCartModel line = new BranchRequestCartModel();
                line.setPROD_CODE(cursor.getString(1));
                line.setPROD_NAME(cursor.getString(2));
                line.setPROD_BARCODE(cursor.getString(4));
                line.setPROD_QUANTITY(cursor.getString(3));

                pos = pos + 1;
                // Serial numbers are 1-based in cursor order, so the third row gets "3".
                line.setSLNO(Integer.toString(pos));

                productBranchReqArray.add(line);

            } while (cursor.moveToNext());
            dataAdapter = new branch_request_cartadapter(this, productBranchReqArray);
            listView.setAdapter(dataAdapter);
        } else {
            linearLayout.setVisibility(View.GONE);
            dataAdapter = new branch_request_cartadapter(this, productBranchReqArray);
            listView.setAdapter(dataAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow closes the screen, the same as back.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Fetches the branch request from the web service and builds the PDF from it
    private class GetBranchRequestDetails extends AsyncTask<Void, Void, SoapObject> {
        /**
         * Request number sent as ReqNo and later used as the PDF file name.
         */
        private String brReqNo;

        public GetBranchRequestDetails(String reqNo) {
            this.brReqNo = reqNo;
        }

        /**
         * The dialog cannot be cancelled and is kept in pDialog; every path of onPostExecute
         * dismisses it.
         */
        @Override
        protected void onPreExecute() {
            // Show progress dialog
            pDialog = new ProgressDialog(ViewSavedBranchReqProducts.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            try {
                // Create SOAP request object
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME2);
                // Property names must match the service's parameter names.
                request.addProperty("ReqNo", brReqNo);
                request.addProperty("Wusr", ktuser);
                request.addProperty("Wpwd", ktpass);
                request.addProperty("Cs", connStr);

                // Create SOAP envelope
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // ksoap2's flag for .NET-style services, which changes how the request's namespace
                // is written.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);

                // Create HTTP transport
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                // Call the SOAP service
                androidHttpTransport.call(SOAP_ACTION2, envelope);

                // Get the result from the SOAP response
                SoapObject response = (SoapObject) envelope.getResponse();
                // The rows are expected under property 1 of the response, then its property 0. Any
                // other shape throws, and the exception turns into a null result.
                SoapObject response_data1 = (SoapObject) response.getProperty(1);
                return (SoapObject) response_data1.getProperty(0);
            } catch (Exception e) {
                // Every failure, including network errors and failed casts, becomes null, which
                // onPostExecute reports as "No Data Found".
                return null;
            }

        }

        @Override
        protected void onPostExecute(SoapObject respondse) {

            try{
                if (respondse == null) {
                    pDialog.dismiss();
                    Toast.makeText(ViewSavedBranchReqProducts.this, "No Data Found", Toast.LENGTH_SHORT).show();
                } else {

                    pDialog.dismiss();
                    // The PDF is built only when write permission is already granted; otherwise
                    // permission is requested and nothing else happens in this run.
                    if (ContextCompat.checkSelfPermission(ViewSavedBranchReqProducts.this.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // Permission not granted, request it from the user
                        ActivityCompat.requestPermissions(ViewSavedBranchReqProducts.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                STORAGE_PERMISSION_CODE);
                    } else {
                        // Runs on the UI thread, so the PDF is laid out and written there.
                        createAndOpenPDF(respondse,brReqNo);
                    }
                }
            }catch (Exception e){
                // Catches exceptions from the PDF path other than the IOException that
                // createAndOpenPDF handles itself, and shows their message.
                pDialog.dismiss();
                Toast.makeText(ViewSavedBranchReqProducts.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
