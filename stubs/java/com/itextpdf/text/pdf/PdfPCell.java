// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text.pdf;

import com.itextpdf.text.Image;
import com.itextpdf.text.Phrase;

public class PdfPCell {
    final com.lowagie.text.pdf.PdfPCell cell;

    public PdfPCell(Phrase phrase) {
        cell = new com.lowagie.text.pdf.PdfPCell(phrase.openPdf());
    }

    public PdfPCell(PdfPTable table) {
        cell = new com.lowagie.text.pdf.PdfPCell(table.openPdf());
    }

    public PdfPCell(Image image) {
        cell = new com.lowagie.text.pdf.PdfPCell(image.openPdf());
    }

    public void setBorder(int border) {
        cell.setBorder(border);
    }

    public void setHorizontalAlignment(int alignment) {
        cell.setHorizontalAlignment(alignment);
    }

    public void setMinimumHeight(float height) {
        cell.setMinimumHeight(height);
    }
}
