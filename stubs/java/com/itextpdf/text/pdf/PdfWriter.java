// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

/** Writes what is added to a Document to a stream, as PDF. */
public class PdfWriter {
    private PdfWriter() {
    }

    public static PdfWriter getInstance(Document document, OutputStream out) throws DocumentException {
        try {
            com.lowagie.text.pdf.PdfWriter.getInstance(document.openPdf(), out);
            return new PdfWriter();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
