package com.projects.kluster.liveordercnc.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * "Download All": starts the product and the customer download, each of which reports and stops on its own.
 */
public class SyncAllProductsNew extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(getApplicationContext(), SyncProductService.class));
        startService(new Intent(getApplicationContext(), SyncCustomersService.class));
        stopSelf();
        return START_NOT_STICKY;
    }
}
