/*
 * Holds one camera preview view for the activity's lifetime and runs the camera only while the
 * screen is in front. It finishes with the first decoded barcode as an OK result.
 */
package com.projects.kluster.liveordercnc.activirty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

// The camera's barcode scanner: returns the scanned text to the screen that opened it, in extra "SCAN_RESULT".
public class SimpleScannerActivity extends Activity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scannerView = new ZXingScannerView(this);
        setContentView(scannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping on pause releases the camera whenever the screen leaves the front.
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
        // One scan per launch. Leaving with back instead returns a cancelled result.
        finish();
    }
}
