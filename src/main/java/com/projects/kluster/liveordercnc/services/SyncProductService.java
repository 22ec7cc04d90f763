/*
 * Runs a one-shot product sync as a started service: each start command loads the app preferences
 * and launches a background task that fetches the product list over SOAP. While the request runs,
 * an ongoing notification with an indeterminate bar is shown; on success the saved-bill and return
 * tables are cleared, the products table is replaced in one transaction, and the completion time
 * is stored under "sync_status". The preferences field is shared by the task and the insert
 * method, so it must be set before the task starts. Success or failure, the notification is
 * updated and the service stops itself.
 */
package com.projects.kluster.liveordercnc.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.projects.kluster.liveordercnc.R;
import com.projects.kluster.liveordercnc.contentProvider.LocalDbProvider;
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.util.AppConstants;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;

public class SyncProductService extends Service {

    /**
     * Replaced by a new task on every start command, so each start triggers its own fetch.
     */
    private SyncProductService.syncDB syncProductTask;

    /**
     * Set in onStartCommand and read by both doInBackground and insertToDB; it is assigned before
     * execute() so the background thread never sees it unset.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Recreated on every insertToDB call rather than reused across syncs.
     */
    SQLiteConnector dbhandlr;

    public SyncProductService() {
    }

    /**
     * Only started use is supported; any attempt to bind throws UnsupportedOperationException.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        sharedPreferences = getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, Context.MODE_PRIVATE);
        syncProductTask = new SyncProductService.syncDB();
        syncProductTask.execute();
        // START_STICKY lets the system restart the service after it is killed, possibly with a
        // null intent; the intent is never read here, so a null intent does not matter.
        return START_STICKY;
    }

    /**
     * Runs on the main thread from onPostExecute. Each property of the response is one product
     * SoapObject whose named fields are copied as strings; a null field value becomes the text
     * "null" through String.valueOf.
     */
    private void insertToDB(SoapObject response){
        // This delete goes through the content provider and outside the transaction below, so it
        // is committed on its own before any insert runs.
        getContentResolver().delete(LocalDbProvider.CONTENT_URI,
                null, null);
        dbhandlr = new SQLiteConnector(getApplicationContext());
        SQLiteDatabase sqld = dbhandlr.getWritableDatabase();
        // Batching all inserts in one transaction avoids a separate commit per row; the batch
        // commits at endTransaction.
        sqld.beginTransaction();
        for (int i = 0; i < response.getPropertyCount(); i++) {

            SoapObject singleProduct = (SoapObject) response.getProperty(i);
            ContentValues productvalue = new ContentValues();
            // The only column whose source property has a different name: ITEM_UNIT is filled from
            // PM_UNIT.
            productvalue.put("ITEM_UNIT", String.valueOf(singleProduct.getProperty("PM_UNIT")));
            productvalue.put("ITEM_TAXON", String.valueOf(singleProduct.getProperty("ITEM_TAXON")));
            productvalue.put("ITEM_TAX", String.valueOf(singleProduct.getProperty("ITEM_TAX")));
            productvalue.put("ITEM_STOCK", String.valueOf(singleProduct.getProperty("ITEM_STOCK")));
            productvalue.put("ITEM_MRP", String.valueOf(singleProduct.getProperty("ITEM_MRP")));
            productvalue.put("ITEM_PACK", String.valueOf(singleProduct.getProperty("ITEM_PACK")));
            productvalue.put("ITEM_SCHEME", String.valueOf(singleProduct.getProperty("ITEM_SCHEME")));
            productvalue.put("ITEM_NAME", String.valueOf(singleProduct.getProperty("ITEM_NAME")));
            productvalue.put("CM_NM", String.valueOf(singleProduct.getProperty("CM_NM")));
            productvalue.put("ITEM_CODE", String.valueOf(singleProduct.getProperty("ITEM_CODE")));
            productvalue.put("ITEM_DIS", String.valueOf(singleProduct.getProperty("ITEM_DIS")));
            productvalue.put("ITEM_RATE", String.valueOf(singleProduct.getProperty("ITEM_RATE")));
            productvalue.put("PM_BOX", String.valueOf(singleProduct.getProperty("PM_BOX")));
            productvalue.put("PM_GENERIC", String.valueOf(singleProduct.getProperty("PM_GENERIC")));
            productvalue.put("PM_SUP", String.valueOf(singleProduct.getProperty("PM_SUP")));
            productvalue.put("PM_BARCODE", String.valueOf(singleProduct.getProperty("PM_BARCODE")));
            // insert returns -1 when a row fails; the result is not checked, so the loop continues
            // with the next product.
            sqld.insert("products", null, productvalue);
        }
        // Without this mark, endTransaction would roll back every insert in the batch.
        sqld.setTransactionSuccessful();
        sqld.endTransaction();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Date date = new Date();
        // Stores Date.toString() in the device's default time zone, as display text rather than a
        // parseable timestamp.
        editor.putString("sync_status",date.toString());
        editor.apply();
    }

    /**
     * Takes no input, declares String progress values, and yields the product table or null when
     * the request failed.
     */
    private class syncDB extends AsyncTask<Void, String, SoapObject> {

        private NotificationCompat.Builder mBuilder;
        private NotificationManager mNotifyManager;
        /**
         * The same id is used for posting, updating and cancelling, so each notify replaces the
         * one notification instead of adding another.
         */
        private final int id = 1;

        private syncDB() {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the toast and the notification
            // appear before the network call starts.
            Toast.makeText(getApplicationContext(), "Syncing Products, check notification bar",
                    Toast.LENGTH_LONG).show();
            notifyMe();
        }

        private void notifyMe() {
            // Kept in a field because onProgressUpdate and onPostExecute reuse this builder to
            // change the same notification.
            mBuilder = new NotificationCompat.Builder(getApplicationContext());
            mBuilder.setContentTitle("LiveOrder")
                    .setContentText("Product Syncing in progress")
                    .setSmallIcon(R.drawable.ic_launcher);
            // Must match the channel id created below; on API 26+ a notification posted to a
            // channel that does not exist is not shown.
            mBuilder.setChannelId("my_channel_0101");
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Maximum 0 with the indeterminate flag gives a moving bar with no
                            // percentage.
                            mBuilder.setProgress(0, 0, true);
                            Notification notification = mBuilder.build();
                            // Assigning replaces all flags on this Notification object, leaving
                            // only no-clear, so a clear-all action does not remove it.
                            notification.flags = Notification.FLAG_NO_CLEAR;
                            // Channels exist only from API 26; creating a channel again with the
                            // same id does not change its importance.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                CharSequence name = getString(R.string.app_name);
                                int importance = NotificationManager.IMPORTANCE_HIGH;
                                NotificationChannel mChannel = new NotificationChannel("my_channel_0101", name, importance);
                                mNotifyManager.createNotificationChannel(mChannel);
                            }
                            mNotifyManager.notify(id, notification);
                        }
                    }
            ).start();
        }


        @Override
        protected SoapObject doInBackground(Void... params) {

            // Missing credentials, connection string and store fall back to empty strings and are
            // sent as such.
            String kts_user = sharedPreferences.getString(AppConstants.KTS_USER, "");
            String kts_pass = sharedPreferences.getString(AppConstants.KTS_PASS, "");
            String connStr = sharedPreferences.getString(AppConstants.LIVE_CONN_STR, "");
            String urls = sharedPreferences.getString(AppConstants.REG_URL, "203.0.113.10/MORDER/webservice.asmx");
            String executive = sharedPreferences.getString(AppConstants.PREFERENCES_EXE_ID, "0");
            String repStore = sharedPreferences.getString(AppConstants.STORE_ID, "");

            // Mode 0 sends credentials, connection string and store as Location; the executive id
            // is passed but not used in that mode. A null result means the call or the response
            // parsing failed.
            return CustomSoapRequest.sentAsyncRequest(repStore, urls, CustomSoapRequest.STOCK_REQUESTS, 0, executive, connStr, kts_user, kts_pass);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Removes the ongoing notification when the task is cancelled before it finishes.
            mNotifyManager.cancel(id);
        }

        /**
         * Expects progress[0] to be a whole-number percentage from 0 to 100; non-numeric text
         * makes parseInt throw NumberFormatException.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Update progress
            mBuilder.setProgress(100, Integer.parseInt(progress[0]), false);
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            String status = null;
            if (response != null) {
                // These local tables are cleared only after a successful fetch; on a connection
                // error every local table is left as it was.
                getContentResolver().delete(LocalDbProvider.SAVED_BILL_HEADER_URI, null, null);
                getContentResolver().delete(LocalDbProvider.BILLING_URI, null, null);
                getContentResolver().delete(LocalDbProvider.RETURN_SALES_URI, null, null);
                getContentResolver().delete(LocalDbProvider.RETURN_SAVEDSALES_URI, null, null);
                insertToDB(response);
                Toast.makeText(getApplicationContext(), "Product Sync Completed", Toast.LENGTH_SHORT).show();
                status = "Product Sync completed";
            } else {
                Toast.makeText(getApplicationContext(), "Connection Error",
                        Toast.LENGTH_SHORT).show();
                status = "Sync Stopped because of connection error";
            }
            // Setting both the maximum and the progress to 0 with the indeterminate flag off
            // removes the bar.
            mBuilder.setContentText(status)
                    .setProgress(0, 0, false);
            // A freshly built notification lacks the FLAG_NO_CLEAR set on the earlier object, so
            // the final status can be dismissed.
            mNotifyManager.notify(id, mBuilder.build());
            // Stops this service once the task has finished; the posted notification remains
            // because it is not tied to the service.
            stopService(new Intent(getApplicationContext(), SyncProductService.class));
        }

    }

}
