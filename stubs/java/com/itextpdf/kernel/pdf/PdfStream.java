// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf;

import com.lowagie.text.pdf.PdfContentByte;

/** A page's content stream. */
public class PdfStream {
    private final PdfContentByte content;

    PdfStream(PdfContentByte content) {
        this.content = content;
    }

    /** The OpenPDF content that a PdfCanvas draws on. */
    public PdfContentByte openPdf() {
        return content;
    }
}
