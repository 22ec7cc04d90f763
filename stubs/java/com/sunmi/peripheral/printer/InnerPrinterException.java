// Stand-in of the Sunmi terminal's printer library (a device): a failed bind.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
}
