// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {
    final OutputStream out;

    public PdfWriter(OutputStream out) {
        this.out = out;
    }
}
