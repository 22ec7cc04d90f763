/*
 * Runs one customer download for each start. onStartCommand builds a SyncCustomers task with the
 * app's preferences. onPreExecute shows a toast and an ongoing progress notification, and
 * doInBackground sends the SOAP request off the main thread. onPostExecute, back on the main
 * thread, either replaces the CustomersList rows or reports a connection error, then updates the
 * same notification and stops the service.
 */
package com.projects.kluster.liveordercnc.services;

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
import com.projects.kluster.liveordercnc.contentProvider.SQLiteConnector;
import com.projects.kluster.liveordercnc.util.AppConstants;
import com.projects.kluster.liveordercnc.util.CustomSoapRequest;

import org.ksoap2.serialization.SoapObject;

/**
 * Downloads the registered executive's customers (Get_CUSWTABDS) into the CustomersList table, as
 * SyncProductService does the products: a toast and a notification while it runs, and it stops when done.
 */
public class SyncCustomersService extends Service {

    /**
     * Each name is read from every customer in the response and written to the CustomersList
     * column of the same name in SQLiteConnector.
     */
    private static final String[] COLUMNS = {"CUST_CODE", "CUST_NAME", "CUST_PLACE", "CUST_ADDRESS"};
    /**
     * On Android O and later the channel is created in onPreExecute, before the first notify uses
     * it.
     */
    private static final String CHANNEL_ID = "my_channel_0101";
    /**
     * The progress notice and the final status share this id, so the final notify replaces the
     * progress notice instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 2;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new SyncCustomers(getSharedPreferences(AppConstants.CLUSTER_PREFERENCES, Context.MODE_PRIVATE)).execute();
        // Each start runs a new task, so two starts make two downloads. START_STICKY lets the
        // system restart the service after killing it, and that restart begins another download.
        return START_STICKY;
    }

    private void insertToDB(SoapObject response) {
        SQLiteDatabase db = new SQLiteConnector(getApplicationContext()).getWritableDatabase();
        // The delete and all the inserts commit together at endTransaction, so readers see either
        // the old list or the new one, never a half-filled table.
        db.beginTransaction();
        // The whole table is cleared first, so a response with no customers leaves CustomersList
        // empty.
        db.delete(SQLiteConnector.CUSTOMERS, null, null);
        for (int i = 0; i < response.getPropertyCount(); i++) {
            // Each child of the response is cast to SoapObject; a child of any other type throws
            // ClassCastException.
            SoapObject customer = (SoapObject) response.getProperty(i);
            ContentValues values = new ContentValues();
            for (String column : COLUMNS) {
                values.put(column, String.valueOf(customer.getProperty(column)));
            }
            db.insert(SQLiteConnector.CUSTOMERS, null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private class SyncCustomers extends AsyncTask<Void, Void, SoapObject> {

        private final SharedPreferences preferences;
        private final NotificationManager notifyManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        private final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle("LiveOrder")
                        .setSmallIcon(R.drawable.ic_launcher);

        private SyncCustomers(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(), "Syncing Customers, check notification bar",
                    Toast.LENGTH_LONG).show();
            // Channels exist only from Android O on; earlier versions ignore the builder's channel
            // id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notifyManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            // Progress (0, 0, true) shows a bar with no known length, and ongoing keeps the notice
            // from being swiped away while the download runs.
            builder.setContentText("Customer Syncing in progress").setProgress(0, 0, true).setOngoing(true);
            notifyManager.notify(NOTIFICATION_ID, builder.build());
        }

        @Override
        protected SoapObject doInBackground(Void... params) {
            // Any setting missing from preferences is sent as an empty string. A null result means
            // the request failed, and onPostExecute reports that as a connection error.
            return CustomSoapRequest.sentAsyncRequest("",
                    preferences.getString(AppConstants.REG_URL, ""), CustomSoapRequest.GET_CUSTOMERS, 1,
                    preferences.getString(AppConstants.REG_EXECUTIVE, ""),
                    preferences.getString(AppConstants.LIVE_CONN_STR, ""),
                    preferences.getString(AppConstants.KTS_USER, ""),
                    preferences.getString(AppConstants.KTS_PASS, ""));
        }

        @Override
        protected void onPostExecute(SoapObject response) {
            String status;
            if (response != null) {
                // Runs on the main thread once the network call has returned, which keeps every
                // database write for this download in one place.
                insertToDB(response);
                Toast.makeText(getApplicationContext(), "Customer Sync Completed", Toast.LENGTH_SHORT).show();
                status = "Customer Sync completed";
            } else {
                Toast.makeText(getApplicationContext(), "Connection Error", Toast.LENGTH_SHORT).show();
                status = "Sync Stopped because of connection error";
            }
            // Progress (0, 0, false) removes the bar, and clearing ongoing lets the user dismiss
            // the final status.
            builder.setContentText(status).setProgress(0, 0, false).setOngoing(false);
            notifyManager.notify(NOTIFICATION_ID, builder.build());
            // Called with no start id, stopSelf stops the service whether or not another start's
            // download is still running.
            stopSelf();
        }
    }
}
