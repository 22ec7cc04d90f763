// Stand-in of the Sunmi terminal's printer library (a device): told when the printer service connects.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {

    public abstract void onConnected(SunmiPrinterService service);

    public abstract void onDisconnected();
}
