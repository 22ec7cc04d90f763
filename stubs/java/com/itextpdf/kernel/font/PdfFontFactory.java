// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

import java.io.IOException;

public class PdfFontFactory {
    /** One of the standard PDF fonts by name, such as "Helvetica" or "Helvetica-Bold". */
    public static PdfFont createFont(String name) throws IOException {
        return new PdfFont(BaseFont.createFont(name, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED));
    }
}
