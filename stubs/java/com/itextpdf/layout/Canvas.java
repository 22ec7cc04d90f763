// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.element.IBlockElement;
import com.itextpdf.layout.element.Image;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;

/** Lays elements out inside an area of a page's canvas. */
public class Canvas {
    private final PdfContentByte content;
    private final Rectangle area;

    public Canvas(PdfCanvas canvas, PdfDocument document, Rectangle area) {
        content = canvas.openPdf();
        this.area = area;
    }

    public Canvas add(IBlockElement element) {
        ColumnText column = new ColumnText(content);
        column.setSimpleColumn(area.getLeft(), area.getBottom(), area.getRight(), area.getTop());
        column.addElement(element.openPdf());
        column.go();
        return this;
    }

    public Canvas add(Image image) {
        content.addImage(image.openPdf());
        return this;
    }
}
