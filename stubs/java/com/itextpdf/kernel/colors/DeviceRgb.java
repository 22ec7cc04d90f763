// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.colors;

import java.awt.Color;

public class DeviceRgb {
    private final Color color;

    public DeviceRgb(int red, int green, int blue) {
        color = new Color(red, green, blue);
    }

    /** The colour as OpenPDF takes it. */
    public Color openPdf() {
        return color;
    }
}
