// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;

/** The event a page's END_PAGE handlers get. */
public class PdfDocumentEvent extends Event {
    public static final String END_PAGE = "EndPdfPage";

    private final PdfDocument document;
    private final PdfPage page;

    public PdfDocumentEvent(PdfDocument document, PdfPage page) {
        this.document = document;
        this.page = page;
    }

    public PdfDocument getDocument() {
        return document;
    }

    public PdfPage getPage() {
        return page;
    }
}
