// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.PdfResources;
import com.itextpdf.kernel.pdf.PdfStream;
import com.lowagie.text.pdf.PdfContentByte;

public class PdfCanvas {
    private final PdfContentByte content;

    /**
     * This stub ignores resources and document and draws only on the stream's OpenPDF content,
     * unlike iText, which keeps the resources for the fonts it uses.
     */
    public PdfCanvas(PdfStream stream, PdfResources resources, PdfDocument document) {
        content = stream.openPdf();
    }

    public PdfCanvas(PdfPage page) {
        content = page.newContentStreamAfter().openPdf();
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        content.setFontAndSize(font.openPdf(), size);
        return this;
    }

    public PdfCanvas setLineDash(float unitsOn, float phase) {
        content.setLineDash(unitsOn, phase);
        return this;
    }

    public PdfCanvas setLineDash(float phase) {
        content.setLineDash(phase);
        return this;
    }

    public PdfCanvas moveTo(double x, double y) {
        content.moveTo((float) x, (float) y);
        return this;
    }

    public PdfCanvas lineTo(double x, double y) {
        content.lineTo((float) x, (float) y);
        return this;
    }

    public PdfCanvas stroke() {
        content.stroke();
        return this;
    }

    public PdfCanvas beginText() {
        content.beginText();
        return this;
    }

    public PdfCanvas moveText(double x, double y) {
        content.moveText((float) x, (float) y);
        return this;
    }

    public PdfCanvas showText(String text) {
        content.showText(text);
        return this;
    }

    public PdfCanvas endText() {
        content.endText();
        return this;
    }

    /** The OpenPDF content drawn on, for the layout Canvas. */
    public PdfContentByte openPdf() {
        return content;
    }
}
