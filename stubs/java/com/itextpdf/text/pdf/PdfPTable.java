// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text.pdf;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;

/** A table of a number of columns, filled row by row; a row left incomplete is not drawn. */
public class PdfPTable implements Element {
    private final com.lowagie.text.pdf.PdfPTable table;

    public PdfPTable(int columns) {
        table = new com.lowagie.text.pdf.PdfPTable(columns);
    }

    public void setHorizontalAlignment(int alignment) {
        table.setHorizontalAlignment(alignment);
    }

    public void setWidthPercentage(float percent) {
        table.setWidthPercentage(percent);
    }

    /** Relative column widths. */
    public void setWidths(int[] widths) throws DocumentException {
        try {
            table.setWidths(widths);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void setSpacingBefore(float spacing) {
        table.setSpacingBefore(spacing);
    }

    public void setSpacingAfter(float spacing) {
        table.setSpacingAfter(spacing);
    }

    public void setKeepTogether(boolean keepTogether) {
        table.setKeepTogether(keepTogether);
    }

    public void addCell(PdfPCell cell) {
        table.addCell(cell.cell);
    }

    @Override
    public com.lowagie.text.pdf.PdfPTable openPdf() {
        return table;
    }
}
