// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

/** A document of pages of one size with 36-point margins; a PdfWriter must be attached before open(). */
public class Document {
    private final com.lowagie.text.Document document;

    public Document(Rectangle pageSize) {
        document = new com.lowagie.text.Document(pageSize.rectangle);
    }

    public void open() {
        document.open();
    }

    public boolean add(Element element) throws DocumentException {
        try {
            return document.add(element.openPdf());
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void close() {
        document.close();
    }

    /** The OpenPDF document, for the PdfWriter stand-in. */
    public com.lowagie.text.Document openPdf() {
        return document;
    }
}
