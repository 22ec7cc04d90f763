// Stand-in of the Sunmi terminal's printer (a device): appends what would be printed to printer.txt in the app's
// files folder: the text as given, a line naming each bitmap, a blank line per line wrap.
package com.sunmi.peripheral.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SunmiPrinterService {

    private final File paper;

    SunmiPrinterService(Context context) {
        paper = new File(context.getFilesDir(), "printer.txt");
    }

    private void print(String text) throws RemoteException {
        try (FileWriter out = new FileWriter(paper, true)) {
            out.write(text);
        } catch (IOException e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public void setAlignment(int alignment, Object callback) {
    }

    public void printText(String text, Object callback) throws RemoteException {
        print(text);
    }

    public void printTextWithFont(String text, String typeface, float size, Object callback) throws RemoteException {
        print(text);
    }

    public void printBitmap(Bitmap bitmap, Object callback) throws RemoteException {
        print("[bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        for (int i = 0; i < lines; i++) {
            print("\n");
        }
    }
}
