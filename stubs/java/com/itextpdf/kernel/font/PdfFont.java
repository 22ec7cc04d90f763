// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {
    private final BaseFont font;

    PdfFont(BaseFont font) {
        this.font = font;
    }

    public float getWidth(String text, float fontSize) {
        return font.getWidthPoint(text, fontSize);
    }

    /** The OpenPDF font, for the canvas and layout stand-ins. */
    public BaseFont openPdf() {
        return font;
    }
}
