// Stand-in of the Sunmi terminal's printer library (a device): binding connects at once to a SunmiPrinterService
// that writes what would be printed to a file in the app's files folder.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {

    private static final InnerPrinterManager INSTANCE = new InnerPrinterManager();

    public static InnerPrinterManager getInstance() {
        return INSTANCE;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        callback.onConnected(new SunmiPrinterService(context));
        return true;
    }
}
