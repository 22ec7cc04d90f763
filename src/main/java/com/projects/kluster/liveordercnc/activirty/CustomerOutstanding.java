/*
 * Lets the user search for a customer, pick one, and see that customer's outstanding bills with a
 * balance total, then share the list as a PDF. onCreate reads connection settings from shared
 * preferences and starts GetBranchDetails, which fills apiurl, appkey and authkey for later
 * message sending. Typing starts CusService, a SOAP lookup whose rows fill the dropdown. Choosing
 * a row stores the customer and starts GetOutstanding, which parses the XML reply into bills. The
 * share menu turns bills into a PDF through CreatePdf, then either opens a share chooser or
 * uploads the file and, once the upload succeeds, posts a message request pointing at it.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.Document;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.element.Cell;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.adapter.basegrid;
import com.projects.kluster.liveordercnc.fragments.MobileFragment;
import com.projects.kluster.liveordercnc.model.AutoModel;
import com.projects.kluster.liveordercnc.model.OutstandingModel;
import com.projects.kluster.liveordercnc.util.MessageResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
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

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CustomerOutstanding extends AppCompatActivity {

    /**
     * Property names read from each customer row in the CusService reply. KEY_ITEM is the element
     * name that wraps one row in the XML strings parsed by GetOutstanding and GetBranchDetails.
     */
    static final String KEY_CU_CODE = "CU_CODE";
    static final String KEY_NAME = "ITEM_NAME";
    static final String KEY_CU_NAME = "CU_NAME";
    static final String KEY_CU_RTYP = "CU_RTYP";
    static final String KEY_ITEM = "Table";
    private static String URL;
    /**
     * Each SOAP_ACTION/METHOD_NAME pair is one web method: the autocomplete lookup, branch
     * details, and customer outstanding. Every action is NAMESPACE followed by its method name.
     */
    private static String SOAP_ACTION3 = "http://tempuri.org/GET_CUSMAS_AUTOCOMPLETE";
    private static String METHOD_NAME3 = "GET_CUSMAS_AUTOCOMPLETE";
    private static String SOAP_ACTION2 = "http://tempuri.org/Get_BranchDetails";
    private static String METHOD_NAME2 = "Get_BranchDetails";
    private static String SOAP_ACTION = "http://tempuri.org/GetCusOutStanding";
    private static String METHOD_NAME = "GetCusOutStanding";
    private ListView out_list_view;
    private TextView outstandTotalView;
    private SharedPreferences preference;
    String store_id;
    String repcodepass;
    ProgressDialog pDialog;
    private static String NAMESPACE = "http://tempuri.org/";
    private double totalamt = 0;
    /**
     * Bills of the currently selected customer. The item click handler replaces it with a new
     * list, GetOutstanding appends to it, and the share menu and CreatePdf read it.
     */
    ArrayList<OutstandingModel> bills = new ArrayList<>();
    /**
     * Empty until a dropdown row is picked, and emptied again when the search box is cleared. It
     * is sent as cusCode and also names the PDF file and the file link in the message.
     */
    private String selectedcustomercode = "";
    private AutoCompleteTextView autocomplete_Customer;
    private String selectedcustomername = "";
    public ArrayList<AutoModel> cuslist = new ArrayList();
    /**
     * True while a CusService request is in flight. onTextChanged starts no new lookup while it is
     * set, and every branch of CusService.onPostExecute sets it back to false.
     */
    boolean checkexecution = false;
    AutoFilterAdapter adapters;
    /**
     * Request code passed with the storage permission request from the share menu.
     */
    private static final int STORAGE_PERMISSION_CODE = 121;
    /**
     * connStr goes to the autocomplete and branch calls, while connStrAccounts goes only to the
     * outstanding call.
     */
    String connStr;
    String connStrAccounts;
    /**
     * Two fixed decimals, so for example 1250.5 becomes "1250.50".
     */
    private DecimalFormat decimal;
    /**
     * Today's date as zero-padded yyyy-MM-dd. It is sent as dateTo and used as the end date when
     * counting each bill's age in days.
     */
    String currentDt;
    String execode;
    String ktuser;
    String ktpass;
    String searchText;
    /**
     * These stay empty until GetBranchDetails finds a row. The share menu refuses to continue
     * while apiurl is empty.
     */
    String authkey = "";
    String apiurl = "";
    String appkey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customeroutstandinglayout);
        getSupportActionBar().setTitle("Outstandings");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        out_list_view = (ListView) findViewById(R.id.outstandinglist_view);
        outstandTotalView = (TextView) findViewById(R.id.totalViewText);
        // Every setting on this screen comes from this one private preferences file, and a missing
        // key falls back to the default given here.
        preference = getSharedPreferences("kluster_app_preference_cnc", MODE_PRIVATE);
        store_id = preference.getString("exe_store", "");
        URL = "https://" + preference.getString("URL", "");
        repcodepass = preference.getString("registerd_executive", "");
        connStr = preference.getString("LIVE_CONN_STR_", "");
        connStrAccounts = preference.getString("MONTH_CONN_STR_", "");
        // Reads the same key as repcodepass but falls back to "0" instead of an empty string.
        execode = preference.getString("registerd_executive", "0");
        autocomplete_Customer = (AutoCompleteTextView) findViewById(R.id.id_cus_auto);
        LocalDate currentDate = LocalDate.now();
        // Define the desired date format
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
        // Format the current date
        currentDt = currentDate.format(formatter);
        bills = new ArrayList<>();
        // Sent with every SOAP request, as Wsname/Wspwd in the customer lookup and as WUsr/Wpwd in
        // the outstanding call.
        ktuser = "YOUR_WS_USER";
        ktpass = "YOUR_WS_PASSWORD";
        decimal = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)); // a point in any locale: amounts are read back by parseDouble

        // Picking a row stores the customer and loads the bills; see onItemClickListener.
        autocomplete_Customer.setOnItemClickListener(onItemClickListener);

        // Runs once per screen creation. Sharing depends on the apiurl it fills.
        new GetBranchDetails().execute();

        autocomplete_Customer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (autocomplete_Customer.isPerformingCompletion()) {
                    // An item has already been selected, return here
                    return;
                }
                searchText = autocomplete_Customer.getText().toString();
                // For example, "john sm" is sent as "john%sm".
                if (searchText.length() > 0) {
                    // The service treats '%' as a wildcard between words
                    searchText = searchText.replace(" ", "%");
                    // The dropdown is emptied before the request, so old suggestions don't stay on
                    // screen while the reply is pending.
                    cuslist = new ArrayList<>();
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    autocomplete_Customer.setAdapter(adapters);
                    // Only one lookup runs at a time. Keystrokes made while one is in flight start
                    // nothing, so the suggestions match the text as it was when that request
                    // began.
                    if (!checkexecution) {
                        new CusService(searchText).execute();
                    }
                } else if (charSequence.length() == 0) {
                    selectedcustomercode = "";
                    selectedcustomername = "";
                    cuslist = new ArrayList<>();
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    autocomplete_Customer.setAdapter(adapters);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_outstanding, menu);
        // Returning true makes the inflated menu, including the share action, visible.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes the screen, just as back does.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_share) {
            // The share action needs loaded bills, then storage permission, then a branch API URL,
            // checked in that order. When permission is missing it is only requested, and this tap
            // does nothing more.
            if (bills.size() > 0) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
                } else if (apiurl.length() > 0) {
                    MobileFragment mobileFragment = MobileFragment.newInstance();
                    FragmentManager fm = getSupportFragmentManager();
                    // "SEND" with a number builds the PDF, uploads it and messages that number
                    // (CreatePdf(0)). "SHARE" builds it and opens the system chooser
                    // (CreatePdf(1)).
                    mobileFragment.setOnClickListener((action, mobileNo) -> {
                        if ("SEND".equals(action)) {
                            if (mobileNo.length() > 0) {
                                CreatePdf(0);
                            } else {
                                Toast.makeText(this, "Please enter whatsapp number", Toast.LENGTH_SHORT).show();
                            }
                        } else if ("SHARE".equals(action)) {
                            CreatePdf(1);
                        }
                    });
                    mobileFragment.show(fm, "Share");
                } else {
                    Toast.makeText(getApplicationContext(), "Branch details not found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_SHORT).show();
            }
        }
        // Handled and unhandled items alike return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly rather than through the default back handling.
        finish();
    }

    /**
     * sendflg 1 shares the finished file through a chooser; any other value uploads it and then
     * sends the message. Fonts, file output and PDF writing all happen inside one try, so any
     * IOException ends the method with a failure toast.
     */
    public void CreatePdf(int sendflg) {

        // Reports go in a "LiveOrderDocs" folder at the root of external storage. If the folder
        // exists it is emptied first, so it holds only the newest report.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), "LiveOrderDocs");
        if (!mediaStorageDir.exists()) {
            // When the folder cannot be made, the toast is shown but the method carries on.
            // Opening the file stream then throws, and the catch below reports the failure.
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(getApplicationContext(), "unable to create directory", Toast.LENGTH_SHORT).show();
            }
        } else {
            deleteAllFilesInDirectory(mediaStorageDir);
        }
        // For code C001 the file is "C001-Outstanding.pdf". SendWhatsappMessage later refers to
        // the same "C001-Outstanding" base name.
        File file = new File(mediaStorageDir, selectedcustomercode + "-Outstanding.pdf");
        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            PdfWriter writer = new PdfWriter(outputStream);
            PdfDocument pdfDocument = new PdfDocument(writer);
            Document document = new Document(pdfDocument);
            // Order is top, right, bottom, left in points. The 50-point top margin keeps the table
            // clear of the header drawn on page one.
            document.setMargins(50, 20, 110, 20);

            byte[] imageBytes = ImageUtil.getImageBytes(getApplicationContext(), R.drawable.cncqatar);

            // The handler is registered for END_PAGE before any content is added, so it runs as
            // each page is finished. It draws only on page one.
            HeaderEventHandlerOut headerHandler = new HeaderEventHandlerOut("",imageBytes);
            pdfDocument.addEventHandler(PdfDocumentEvent.END_PAGE, headerHandler);

            Paragraph titlePara = new Paragraph("Outstanding Report")
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontSize(15);
            document.add(titlePara);

            Paragraph titlePara1 = new Paragraph(selectedcustomername + " - " + selectedcustomercode)
                    .setTextAlignment(TextAlignment.CENTER)
                    .setFontSize(10);
            document.add(titlePara1);


            // Five columns of equal share across the full page width.
            float[] columnWidthsDet = {1f, 1f, 1f, 1f, 1f};
            Table tableDet = new Table(UnitValue.createPercentArray(columnWidthsDet));
            tableDet.setWidth(UnitValue.createPercentValue(100));

            // Add header
            String[] headerCol = {"Bill No", "Date", "Days", "Amount", "Balance"};
            // Header cells are repeated by the table at the top of every page it spans.
            for (String header : headerCol) {
                Cell cell = new Cell()
                        .add(new Paragraph(header)
                                .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                                .setFontSize(9))
                        .setBorder(new SolidBorder(1));
                tableDet.addHeaderCell(cell);
            }

            // Add rows
            for (OutstandingModel outstandingModel : bills) {
                Cell cell = new Cell().add(new Paragraph(outstandingModel.getBillno()).setFontSize(8)).setTextAlignment(TextAlignment.LEFT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(outstandingModel.getBillDate()).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(outstandingModel.getDays()).setFontSize(8)).setTextAlignment(TextAlignment.CENTER);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(outstandingModel.getAmount()).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

                cell = new Cell().add(new Paragraph(outstandingModel.getBalance()).setFontSize(8)).setTextAlignment(TextAlignment.RIGHT);
                tableDet.addCell(cell);

            }

            // Calculate the total amount
            double totalAmount = 0;

            double totalBalance = 0;

            // Parses the already formatted strings back into numbers, which works because decimal
            // always writes a point. For example, "1250.50" and "300.00" total 1550.5.
            for (OutstandingModel outstandingModel : bills) {
                totalAmount += Double.parseDouble(outstandingModel.getAmount());
                totalBalance += Double.parseDouble(outstandingModel.getBalance());
            }

            // Add row with total
            Cell cell = new Cell().add(new Paragraph("Total").setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(9)).setTextAlignment(TextAlignment.RIGHT).setBorder(new SolidBorder(1));
            tableDet.addCell(cell);

            cell = new Cell().setBorder(new SolidBorder(1));
            tableDet.addCell(cell);

            cell = new Cell().setBorder(new SolidBorder(1));
            tableDet.addCell(cell);

            cell = new Cell().add(new Paragraph(String.valueOf(totalAmount)).setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(9)).setTextAlignment(TextAlignment.RIGHT).setBorder(new SolidBorder(1));
            tableDet.addCell(cell);

            cell = new Cell().add(new Paragraph(String.valueOf(totalBalance)).setFont(PdfFontFactory.createFont("Helvetica-Bold")).setFontSize(9)).setTextAlignment(TextAlignment.RIGHT).setBorder(new SolidBorder(1));
            tableDet.addCell(cell);


            document.add(tableDet);
            // Closing writes and finishes the file, and it must happen before the file is shared
            // or uploaded.
            document.close();
            if (sendflg == 1) {
                sharePdf(file);
            } else {
                // Upload the file
                uploadPdfFile(file, "CNCLIVEORDER");
            }


        } catch (IOException e) {
            Log.e("errorrrr", e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "Failed to create PDF", Toast.LENGTH_SHORT).show();
        }
    }

    private void sharePdf(File pdfFile) {
        // The authority is the package name plus ".provider" and must match a FileProvider
        // declared for the app. The read grant lets the receiving app open the URI.
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", pdfFile);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("application/pdf");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, "Share PDF via"));
    }

    /**
     * Recursively empties the directory but keeps the directory itself. Subfolders are emptied
     * before they are deleted, because File.delete removes only empty directories. The method does
     * nothing when given a non-directory or when listing fails.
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

    public void uploadPdfFile(File file, String folderName) {
        new UploadFileTask(file, folderName).execute();
    }

    /**
     * Content type of the uploaded file part.
     */
    private static final MediaType MEDIA_TYPE_PDF = MediaType.parse("application/pdf");

    /**
     * doInBackground only queues the OkHttp call and returns at once. The upload and its callbacks
     * run on OkHttp's own threads, off the UI thread.
     */
    private class UploadFileTask extends AsyncTask<Void, Void, Void> {

        private File file;
        private String folderName;

        public UploadFileTask(File file, String folderName) {
            this.file = file;
            this.folderName = folderName;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            OkHttpClient client = new OkHttpClient();

            RequestBody requestFile = RequestBody.create(MEDIA_TYPE_PDF, file);
            // The server receives the file as the multipart field "file" under its own name, for
            // example "C001-Outstanding.pdf". The folder name goes in the query string.
            MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

            Request request = new Request.Builder()
                    .url("http://docs.example:8121/DocUploader/DocUpload/UploadFile?foldername=" + folderName)
                    .post(new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addPart(body)
                            .build())
                    .build();

            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed upload is only logged, and no message is sent.
                    Log.e("TAG", "File upload failed: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // Only a 2xx reply leads to the message. The number typed in
                        // MobileFragment gets a "+974" prefix, and the file is referred to by its
                        // base name, without extension.
                        SendWhatsappMessage("+974" + MobileFragment.mobile_no, selectedcustomercode + "-Outstanding", "OutStanding Report");
                    }
                }
            });
            return null;
        }
    }

    /**
     * Posts a form to the branch's apiurl with the branch appkey and authkey. The "file" field is
     * a download link built from the upload folder "CNCLIVEORDER" and the base name plus ".PDF".
     * Both callbacks run off the UI thread.
     */
    private void SendWhatsappMessage(String mobileno, String filename, String message) {
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("appkey", appkey)
                .add("authkey", authkey)
                .add("to", mobileno)
                .add("message", message)
                .add("file", "http://docs.example:8121/doc/CNCLIVEORDER/" + filename + ".PDF")
                .build();

        Request request = new Request.Builder()
                .url(apiurl)
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("erroir", e.getMessage());
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a 2xx body is read as JSON into MessageResponse. Failures are logged.
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    Gson gson = new Gson();
                    MessageResponse messageStatus = gson.fromJson(responseBody, MessageResponse.class);
                    messageStatus.getData().getStatus_code();
                }
            }
        });
    }

    /**
     * Both dates must be yyyy-MM-dd. The millisecond difference becomes whole days, with any part
     * day dropped, so a bill dated ten days before today gives "10". A date that fails to parse
     * makes the result "0", and an end date earlier than the start gives a negative count.
     */
    public String calculateDaysBetween(String startDateString, String endDateString) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long daysBetween = 0;
        Log.e("dates", startDateString + " " + endDateString);
        try {
            Date startDate = simpleDateFormat.parse(startDateString);
            Date endDate = simpleDateFormat.parse(endDateString);
            Log.e("dates", startDate.toString() + " " + endDate.toString());
            long diff = endDate.getTime() - startDate.getTime();

            daysBetween = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return String.valueOf(daysBetween);
    }

    /**
     * Draws the page-one header: a fixed bold title line and the logo from imageBytes. Later pages
     * get no header.
     */
    class HeaderEventHandlerOut implements IEventHandler {
        private String branchName;
        private byte[] imageBytes;

        public HeaderEventHandlerOut(String branchName, byte[] imageBytes) {
            this.branchName = branchName;
            this.imageBytes = imageBytes;
        }

        @Override
        public void handleEvent(Event event) {
            PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
            PdfDocument pdfDoc = docEvent.getDocument();
            PdfPage page = docEvent.getPage();

            int pageNumber = pdfDoc.getPageNumber(page);
            if (pageNumber == 1) {
                Rectangle pageSize = page.getPageSize();
                PdfCanvas canvas = new PdfCanvas(page);
                // With the default A4 size of 595 by 842 points, the text starts at x 247.5 (the
                // centre less 50) and y 812, which is 30 points below the top edge.
                float centerX = (page.getPageSize().getWidth() / 2);
                float startY = page.getPageSize().getHeight() - 30;

                try {
                    PdfFont font = PdfFontFactory.createFont("Helvetica-Bold");
                    canvas.beginText()
                            .setFontAndSize(font, 12)
                            .moveText(centerX - 50, startY)
                            .showText("Acme Supplies")
                            .endText();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                ImageData imageData = ImageDataFactory.create(imageBytes);
                Image image = new Image(imageData);

                // The logo's lower-left corner sits 120 points in from the right edge and 15
                // points below the text line, so x 475 and y 797 on A4. It is scaled to fit within
                // 100 by 60 points.
                float imageX = page.getPageSize().getWidth() - 120;
                float imageY = startY - 15;
                image.setFixedPosition(imageX, imageY);
                image.scaleToFit(100, 60);

                // The layout Image can be placed on the raw page only through a layout Canvas
                // wrapped around the PdfCanvas.
                Canvas documentCanvas = new Canvas(canvas, pdfDoc, pageSize);
                documentCanvas.add(image);


            }
        }


    }

    /**
     * Stores the chosen customer, clears the bills, the list and the total, then loads the new
     * customer's bills. setText with false blocks completion, so the TextWatcher's
     * isPerformingCompletion check returns early and no new lookup starts.
     */
    private AdapterView.OnItemClickListener onItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> av, View view, int index, long id) {
                    AutoModel customer = (AutoModel) av.getItemAtPosition(index);
                    selectedcustomercode = customer.getCode();
                    selectedcustomername = customer.getName();
                    autocomplete_Customer.setText(customer.getName(), false);
                    bills = new ArrayList<>();
                    out_list_view.setAdapter(new basegrid(CustomerOutstanding.this, bills)); // not the last customer's bills
                    outstandTotalView.setText("");
                    new GetOutstanding().execute();
                }
            };


    /**
     * Fetches customers matching the typed text. It returns the SOAP node whose children are
     * customer rows, or null on any failure.
     */
    private class CusService extends AsyncTask<Void, Void, SoapObject> {
        private String autotext_cus;

        public CusService(String searchText) {
            autotext_cus = searchText;
        }

        @Override
        protected void onPreExecute() {
            // This adapter is not attached to the view. The dropdown keeps whatever adapter
            // onTextChanged set until onPostExecute attaches a filled one.
            adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
            adapters.clear();
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            // Set on the background thread, and cleared in onPostExecute on the UI thread.
            checkexecution = true;
            // Empties the list shared with the adapter set in onTextChanged.
            cuslist.clear();
            try {

                SoapObject sopRequest = new SoapObject(NAMESPACE, METHOD_NAME3);
                sopRequest.addProperty("Cs", connStr);
                sopRequest.addProperty("txt", autotext_cus);
                sopRequest.addProperty("Wsname", ktuser);
                sopRequest.addProperty("Wspwd", ktpass);
                Log.e("tttt", sopRequest.getName());
                SoapSerializationEnvelope sopEnvelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                sopEnvelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                // dotNet makes ksoap2 encode the request for a .NET service.
                sopEnvelope.dotNet = true;
                sopEnvelope.setOutputSoapObject(sopRequest);
                HttpTransportSE htpTransport = new HttpTransportSE(URL);
                htpTransport.call(SOAP_ACTION3, sopEnvelope);
                SoapObject sopResult = (SoapObject) sopEnvelope.getResponse();
                // The rows are read from the first child of the result's second property. If the
                // reply has any other shape, the casts throw and the catch below returns null.
                SoapObject sopRoot = (SoapObject) sopResult.getProperty(1);
                return (SoapObject) sopRoot.getProperty(0);
            } catch (Exception ex) {
                // Any failure is reported to onPostExecute as a null result
            }

            return null;
        }

        @Override
        protected void onPostExecute(SoapObject respondse) {
            try {
                cuslist = new ArrayList<>();
                /* Do not continue if response is null*/
                if (respondse == null) {
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    adapters.clear();
                }
                /* Do not continue if response do not any records*/
                else if (respondse.getPropertyCount() == 0) {
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    adapters.clear();
                } else {

                    // Each child becomes one AutoModel with name, code and rtype. An error in any
                    // row drops to the catch, which shows the exception message as a toast.
                    for (int i = 0; i < respondse.getPropertyCount(); i++) {
                        SoapObject row = (SoapObject) respondse.getProperty(i);
                        AutoModel rowcus = new AutoModel();
                        rowcus.setName(String.valueOf(row.getProperty(KEY_CU_NAME)));
                        rowcus.setCode(String.valueOf(row.getProperty(KEY_CU_CODE)));
                        rowcus.setRtype(String.valueOf(row.getProperty(KEY_CU_RTYP)));
                        Log.e("received...", String.valueOf(row.getProperty(KEY_CU_RTYP)));
                        cuslist.add(rowcus);
                    }
                    checkexecution = false;
                    adapters = new AutoFilterAdapter(getApplicationContext(), 0, 0, cuslist);
                    autocomplete_Customer.setAdapter(adapters);
                    // The dropdown is shown on purpose, because the list arrives after the text
                    // change that would normally open it.
                    autocomplete_Customer.showDropDown();
                }
            } catch (Exception ex) {
                checkexecution = false;
                Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the bills of selectedcustomercode as of currentDt behind a non-cancellable progress
     * dialog, then fills bills, the list view and the total.
     */
    private class GetOutstanding extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CustomerOutstanding.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");


            String result = null;

            try {

                SoapObject sopReq = new SoapObject(NAMESPACE, METHOD_NAME);

                sopReq.addProperty("dateTo", currentDt);
                // An empty brCode is sent with every request.
                sopReq.addProperty("brCode", "");
                sopReq.addProperty("cusCode", selectedcustomercode);
                sopReq.addProperty("sConnStr", connStrAccounts);
                sopReq.addProperty("WUsr", ktuser);
                sopReq.addProperty("Wpwd", ktpass);


                Log.e("request", sopReq.getName());
                SoapSerializationEnvelope sopEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sopEnv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                sopEnv.dotNet = true;
                sopEnv.setOutputSoapObject(sopReq);
                HttpTransportSE myAndroidHttpTransport = new HttpTransportSE(URL);
                myAndroidHttpTransport.call(SOAP_ACTION, sopEnv);
                // The reply arrives as an XML string, which onPostExecute parses.
                result = sopEnv.getResponse().toString();
                Log.e("result", "a" + result);

            } catch (Exception e) {
                // Any failure returns an empty string, which onPostExecute treats as no data.
                result = "";
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                // "anyType{}" is how ksoap2 prints an empty reply, so it is handled like an empty
                // string.
                if (!result.equals("") && !result.equals("anyType{}")) {

                    XMLparser parser = new XMLparser();
                    // Each "Table" element is one bill.
                    NodeList nl = parser.getDomElement(result).getElementsByTagName(KEY_ITEM);

                    double totalAmt = 0.0;
                    if (nl.getLength() > 0) {
                        for (int i = 0; i < nl.getLength(); i++) {
                            OutstandingModel row = new OutstandingModel();
                            Element e = (Element) nl.item(i);

                            row.setBillno(parser.getValue(e, "BillNo"));
                            // Keeps the date part of a timestamp: "yyyy-MM-ddT00:00:00" becomes
                            // "yyyy-MM-dd".
                            row.setBillDate(parser.getValue(e, "BDate").split("T")[0]);

                            String billDate = parser.getValue(e, "BDate").split("T")[0];
                            String days = calculateDaysBetween(billDate, currentDt);

                            row.setDays(days);
                            // LE_AMT fills the Amount column and the service's Amount field fills
                            // Balance. Both are stored as two-decimal strings, which CreatePdf
                            // parses back.
                            row.setAmount(decimal.format(Double.parseDouble(parser.getValue(e, "LE_AMT"))));
                            row.setBalance(decimal.format(Double.parseDouble(parser.getValue(e, "Amount"))));

                            bills.add(row);
                            // The on-screen total adds the raw balance values. For example,
                            // 100.005 and 50 show as 150.01 (rounded half-even), whereas the rows
                            // show each value already rounded.
                            totalAmt += Double.parseDouble(parser.getValue(e, "Amount"));
                        }
                        outstandTotalView.setText(decimal.format(totalAmt));

                        out_list_view.setAdapter(new basegrid(CustomerOutstanding.this, bills));
                    } else {
                        Toast.makeText(CustomerOutstanding.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } else {
                    Toast.makeText(CustomerOutstanding.this, "No Data Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(CustomerOutstanding.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            // The dialog is dismissed on every path, including errors.
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the messaging settings of the stored branch, store_id. The result feeds the share
     * checks and SendWhatsappMessage.
     */
    private class GetBranchDetails extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(CustomerOutstanding.this, ProgressDialog.THEME_HOLO_LIGHT);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetching data...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            System.out.println("In DoIn Background...outs");
            String result = null;
            try {
                SoapObject sopReq = new SoapObject(NAMESPACE, METHOD_NAME2);
                sopReq.addProperty("brcode", store_id);
                sopReq.addProperty("connStr", connStr);
                Log.e("request", sopReq.getName());
                SoapSerializationEnvelope sopEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                sopEnv.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
                sopEnv.dotNet = true;
                sopEnv.setOutputSoapObject(sopReq);
                HttpTransportSE myAndroidHttpTransport = new HttpTransportSE(URL);
                myAndroidHttpTransport.call(SOAP_ACTION2, sopEnv);
                result = sopEnv.getResponse().toString();
                Log.e("result", "a" + result);
            } catch (Exception e) {
                result = "";
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("") && !result.equals("anyType{}")) {
                    XMLparser parser = new XMLparser();
                    NodeList nl = parser.getDomElement(result).getElementsByTagName(KEY_ITEM);
                    if (nl.getLength() > 0) {
                        // When several rows come back, the last row's values are the ones kept.
                        for (int i = 0; i < nl.getLength(); i++) {
                            Element e = (Element) nl.item(i);
                            apiurl = parser.getValue(e, "BR_APIURL");
                            appkey = parser.getValue(e, "BR_APPKEY");
                            authkey = parser.getValue(e, "BR_AUTHKEY");
                        }
                    } else {
                        Toast.makeText(CustomerOutstanding.this, "No Data Found ", Toast.LENGTH_SHORT).show();
                        pDialog.dismiss();
                    }
                } else {
                    // Missing branch details leave apiurl empty, so the share menu later shows
                    // "Branch details not found".
                    Toast.makeText(CustomerOutstanding.this, "Branch Details Not Found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(CustomerOutstanding.this, "Error In Network Connection", Toast.LENGTH_SHORT).show();
            }
            pDialog.dismiss();
        }
    }
}
