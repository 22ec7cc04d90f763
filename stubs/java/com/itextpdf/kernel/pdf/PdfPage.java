// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.lowagie.text.pdf.PdfStamper;

public class PdfPage {
    private final PdfStamper stamper;
    final int number;

    PdfPage(PdfStamper stamper, int number) {
        this.stamper = stamper;
        this.number = number;
    }

    public Rectangle getPageSize() {
        com.lowagie.text.Rectangle size = stamper.getReader().getPageSize(number);
        return new Rectangle(size.getLeft(), size.getBottom(), size.getWidth(), size.getHeight());
    }

    /** Drawing here lies under the page's content. */
    public PdfStream newContentStreamBefore() {
        return new PdfStream(stamper.getUnderContent(number));
    }

    /** Drawing here lies over the page's content (what a PdfCanvas made from the page draws on). */
    public PdfStream newContentStreamAfter() {
        return new PdfStream(stamper.getOverContent(number));
    }

    public PdfResources getResources() {
        return new PdfResources();
    }
}
