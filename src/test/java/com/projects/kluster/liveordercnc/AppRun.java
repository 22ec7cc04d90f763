package com.projects.kluster.liveordercnc;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.projects.kluster.liveordercnc.activirty.BillingActivity;
import com.projects.kluster.liveordercnc.activirty.HomeActivity;
import com.projects.kluster.liveordercnc.activirty.SyncActivity;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.util.AppConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// What the tests share: the stand-in server, the app's preferences, and waiting for background work.
public final class AppRun {

    private AppRun() {
    }

    // The stand-in server, and the host's part of the device: its ANDROID_ID, which a device always has, and its
    // external storage, which stays in one place as a device's does (FileProvider keeps the root it first saw); and the
    // app as a fresh process starts it: the billing customer's rate type, a static the order search also reads, and
    // the field the product searches filter.
    public static StandInServer server() {
        BillingActivity.selectedcustomerrtype = "0";
        AppConstants.searchType = 0;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e7d0c1a2b3c4d5e");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target", "sdcard").toAbsolutePath());
        return StandInServer.shared();
    }

    // The stand-in, with the app registered against it for executive E01 on a terminal whose user has granted what the
    // sales screens ask for: the camera, storage, and Bluetooth and location (which the printer's binding checks).
    public static StandInServer terminal() {
        StandInServer server = server();
        prefs().edit().putString("URL", "127.0.0.1:" + server.port() + "/MORDER/webservice.asmx")
                .putString("registerd_executive", "E01").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_FINE_LOCATION);
        return server;
    }

    // A stand-in of the test's own, seeded as the shared one, with the app's service address pointed at it: for a test
    // that makes some of its methods fail. The test stops it.
    public static StandInServer ownServer() {
        StandInServer own = new StandInServer(0, 0, new File("stubs", "standin.p12"),
                new File(System.getProperty("standin.seed", "stubs/seed")), new File("target", "standin-own"));
        try {
            own.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        prefs().edit().putString("URL", "127.0.0.1:" + own.port() + "/MORDER/webservice.asmx").commit();
        return own;
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, Context.MODE_PRIVATE);
    }

    // The main menu, its entry of this title tapped.
    public static HomeActivity menu(String title) {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ListView menu = home.findViewById(R.id.home_menu_list);
        for (int i = 0; i < menu.getCount(); i++) {
            if (title.equals(menu.getItemAtPosition(i))) {
                click(menu, i);
            }
        }
        return home;
    }

    // Opens a screen as the main menu's entry of this title does.
    public static <T extends Activity> T openFromMenu(String title, Class<T> screen) {
        Activity home = menu(title);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    // The screen as Android makes it again after a rotation (a new one from the state it saved, with the dialogs it
    // showed), once those dialogs, made again without what their opener gave them, have closed.
    @SuppressWarnings("unchecked")
    public static <T extends AppCompatActivity> T rotated(T screen) {
        Bundle state = new Bundle();
        new Instrumentation().callActivityOnSaveInstanceState(screen, state);
        T turned = Robolectric.buildActivity((Class<T>) screen.getClass(), screen.getIntent()).setup(state).get();
        waitFor(() -> turned.getSupportFragmentManager().getFragments().isEmpty());
        return turned;
    }

    // The downloaded products and customers, as the Download screen's "Download all" fills them.
    public static void download() {
        Activity sync = openFromMenu("Download", SyncActivity.class);
        click(sync.findViewById(R.id.sync_menu_list), 2);
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class),
                        started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        SQLiteDatabase db = new SQLiteConnector(RuntimeEnvironment.getApplication()).getReadableDatabase();
        waitFor(() -> DatabaseUtils.queryNumEntries(db, SQLiteConnector.PRODUCTS) > 0
                && DatabaseUtils.queryNumEntries(db, SQLiteConnector.CUSTOMERS) > 0);
    }

    public static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
    }

    // Ticks the box of a saved bill's, return's or request's row.
    public static void tick(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.id_check_box_mark).performClick();
    }

    // The product search that the screen's Add opens (for result 5), with this text searched and its one product
    // tapped.
    public static <T extends Activity> T search(Activity screen, Class<T> type, String text) {
        screen.findViewById(R.id.id_add_products).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        T search = Robolectric.buildActivity(type, started.intent).setup().get();
        ((SearchView) search.findViewById(R.id.search1)).setQuery(text, false);
        ListView products = search.findViewById(R.id.product_list_view);
        waitFor(() -> products.getCount() == 1);
        click(products, 0);
        return search;
    }

    // Runs the main looper until the condition holds (AsyncTasks work on real threads and post back to it).
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    // The topmost dialog on show that holds this view.
    public static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    // The alert of this title, once it shows.
    public static AlertDialog alert(String title) {
        waitFor(() -> alertTitled(title) != null);
        return alertTitled(title);
    }

    private static AlertDialog alertTitled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    // Answers the alert of this title with this button; returns its message.
    public static String answer(String title, int button) {
        AlertDialog dialog = alert(title);
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        waitFor(() -> !dialog.isShowing()); // the dialog runs its listener from a message
        return message;
    }

    // The screen's dialog fragment of this type, once its view is made.
    public static <T extends Fragment> T fragment(AppCompatActivity screen, Class<T> type) {
        waitFor(() -> shownFragment(screen, type) != null);
        return shownFragment(screen, type);
    }

    private static <T extends Fragment> T shownFragment(AppCompatActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    // Signs the screen's signature dialog (Save is enabled only then), writes the remark and saves.
    public static void sign(AppCompatActivity screen, String remark) {
        View dialog = fragment(screen, DialogFragment.class).getView();
        assertFalse(dialog.findViewById(R.id.saveButton).isEnabled());
        dialog.findViewById(R.id.signaturePad).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
        assertTrue(dialog.findViewById(R.id.saveButton).isEnabled());
        ((EditText) dialog.findViewById(R.id.dialogueremark)).setText(remark);
        dialog.findViewById(R.id.saveButton).performClick();
    }

    // What the terminal's printer (the stand-in) has printed.
    public static File printer() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer.txt");
    }

    // What the terminal's printer prints for these steps.
    public static String printedBy(Runnable steps) throws IOException {
        printer().delete();
        steps.run();
        waitFor(printer()::exists);
        return new String(Files.readAllBytes(printer().toPath()));
    }

    // Answers the screen's last permission request with these results (none: the dialog was dismissed).
    public static void answerPermission(Activity screen, int... results) {
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    // Prints by these steps the kept bill or return of this number, a box of twelve at 10.20 whose unit (SD_UN) the
    // server leaves out of its line (of this table): the receipt shows the line at its rate, and the total.
    public static void printsWithoutUnit(String lineTable, String billNo, Runnable print) throws IOException {
        StandInServer.shared().row(lineTable, "SH_NO", billNo).remove("SD_UN");
        String printed = printedBy(print);
        assertTrue(printed, printed.matches("(?s).* 10\\.20 .*Total Amount: +10\\.20\n.*"));
    }

    // Types a point alone into the discount of a bill or return screen listing 30.50, then a 5: the point reads as "0.",
    // and the total comes to 30.50 less 0.5%.
    public static void discountOfAPointAlone(Activity screen) {
        EditText discount = screen.findViewById(R.id.id_billing_discount);
        discount.setText(".");
        assertEquals("0.", discount.getText().toString());
        discount.append("5");
        assertEquals("Total : 30.35", ((TextView) screen.findViewById(R.id.id_text_total)).getText().toString());
    }

    // Backs out of the camera scanner that the screen has just opened for this request: no result comes back.
    public static void backOutOfScanner(Activity screen, int requestCode) {
        ShadowActivity.IntentForResult scanner = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, scanner.requestCode);
        shadowOf(screen).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
    }

    // The WhatsApp message the stand-in's gateway took for this mobile with the link to the PDF of this bill or
    // request number, or null.
    public static Map<String, String> whatsApp(String to, String docNo) {
        for (Map<String, String> message : StandInServer.shared().rows("WhatsApp", "to", to)) {
            if (message.get("file").endsWith("/" + docNo + ".PDF")) {
                return message;
            }
        }
        return null;
    }

    // Types part of a name into a look-up field and takes its one suggestion.
    public static void complete(AutoCompleteTextView field, String typed) {
        field.setText(typed);
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() == 1 && field.isPopupShowing());
        field.setListSelection(0);
        field.performCompletion();
    }

    // A line of the Billing table as the quantity dialogs write it: stat "0" open on the billing screen (no order
    // id), "1" of the saved bill of that id.
    public static void billLine(String orderId, String stat, String code, String name, String qty, String rate) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalDbProvider.BILLING_URI,
                line(orderId, stat, code, name, "", qty, rate));
    }

    // A line of the SalesReturnDb table as the quantity dialogs write it ("name | code | barcode | expiry-mandatory
    // flag", store B01): stat "0" open on the sales-return screen (no order id), "1" of the saved return of that id.
    public static void returnLine(String orderId, String stat, String code, String name, String barcode, String qty,
                                  String rate) {
        ContentValues cv = line(orderId, stat, code, name + " | " + code + " | " + barcode + " | 0", barcode, qty, rate);
        cv.put("prod_expiry", "");
        cv.put("prod_store", "B01");
        RuntimeEnvironment.getApplication().getContentResolver().insert(LocalDbProvider.RETURN_SALES_URI, cv);
    }

    private static ContentValues line(String orderId, String stat, String code, String name, String barcode, String qty,
                                      String rate) {
        ContentValues cv = new ContentValues();
        cv.put("prod_id", code);
        cv.put("prod_name", name);
        cv.put("prod_quantity", qty);
        cv.put("prod_rate", rate);
        cv.put("prod_freeitems", "0");
        cv.put("prod_disc", "0");
        cv.put("prod_orderid", orderId);
        cv.put("prod_stat", stat);
        cv.put("prod_lqty", "0");
        cv.put("prod_unit", "1");
        cv.put("prod_barcode", barcode);
        return cv;
    }

    // A cash bill or return as its screen's Save leaves it in this header table (its Upload adds the bill number): the
    // header with the customer's signature (a 120x60 PNG), and its lines {code, name, boxes, rate, ...}, each written by
    // line(header id, line), at the header's discount; gives the header's id.
    public static String saved(Uri headers, BiConsumer<String, String[]> line, String code, String name, String orderNo,
                               String discount, String billNo, String[]... lines) {
        double amount = 0;
        for (String[] l : lines) {
            amount += Double.parseDouble(l[2]) * Double.parseDouble(l[3]);
        }
        amount -= discount.isEmpty() ? 0 : amount * Double.parseDouble(discount) / 100;
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues h = new ContentValues();
        h.put("user_id", code);
        h.put("exe_id", name);
        h.put("cus_rtyp", "2");
        h.put("sync_status", orderNo);
        h.put("order_discount", discount);
        h.put("order_store", "");
        h.put("order_date", "2026-12-18");
        h.put("order_sync", billNo.isEmpty() ? "0" : "1");
        h.put("order_amount", String.valueOf(amount));
        h.put("order_billno", billNo);
        h.put("order_remark", "Call before delivery");
        h.put("order_sign", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        h.put("order_cash", "0");
        String id = RuntimeEnvironment.getApplication().getContentResolver().insert(headers, h).getPathSegments().get(1);
        for (String[] l : lines) {
            line.accept(id, l);
        }
        return id;
    }

    // The rows of a saved bills' or returns' list: number, customer-code | bill no., order no., amount, state.
    public static String rows(ListView list) {
        return rows(list, " ", R.id.id_slno, R.id.id_cusname, R.id.id_orderno, R.id.id_totalamt, R.id.id_sync_stat);
    }

    // The PDFs the screen offers to send: the chooser it started, of one ACTION_SEND_MULTIPLE of application/pdf.
    public static ArrayList<Uri> sentPdfs(Activity screen) {
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("application/pdf", send.getType());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    // Width x height of the first page's first image (a document's signature).
    public static String imageSize(PdfReader pdf) {
        PdfDictionary images = pdf.getPageN(1).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
        PdfDictionary image = (PdfDictionary) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
        return image.getAsNumber(PdfName.WIDTH).intValue() + "x" + image.getAsNumber(PdfName.HEIGHT).intValue();
    }

    // The lines a bill or return screen lists, "n. name = amount" each.
    public static String listed(Activity screen) {
        return rows(screen.findViewById(R.id.product_list_view), " = ", R.id.bill_item_name, R.id.bill_item_amount);
    }

    // The rows of a list, one text line each: the texts of these views with this between them.
    public static String rows(ListView list, String between, int... ids) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                rows.append(((TextView) row.findViewById(id)).getText()).append(id == ids[ids.length - 1] ? "\n" : between);
            }
        }
        return rows.toString();
    }

    // The value of the cursor's row in this column.
    public static String column(Cursor c, String name) {
        return c.getString(c.getColumnIndexOrThrow(name));
    }

    // The text of this page of a PDF.
    public static String page(File pdf, int page) throws Exception {
        return new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(page);
    }
}
