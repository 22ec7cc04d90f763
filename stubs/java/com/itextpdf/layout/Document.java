// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.IBlockElement;

/** Lays the elements out one below the other on A4 pages, with 36-point margins unless set. */
public class Document {
    private final PdfDocument pdfDocument;
    private final com.lowagie.text.Document document;

    public Document(PdfDocument pdfDocument) {
        this.pdfDocument = pdfDocument;
        document = pdfDocument.openPdf();
    }

    public void setMargins(float top, float right, float bottom, float left) {
        document.setMargins(left, right, top, bottom);
    }

    public Document add(IBlockElement element) {
        if (!document.isOpen()) {
            document.open();
        }
        document.add(element.openPdf());
        return this;
    }

    public void close() {
        pdfDocument.close();
    }
}
