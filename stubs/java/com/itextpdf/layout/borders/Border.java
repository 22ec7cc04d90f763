// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.borders;

import com.lowagie.text.pdf.PdfContentByte;

/** A black border line of a width, solid or dashed; NO_BORDER (null) draws none. */
public abstract class Border {
    public static final Border NO_BORDER = null;

    private final float width;
    private final float dash;

    Border(float width, float dash) {
        this.width = width;
        this.dash = dash;
    }

    /** Strokes the border around a box, with rounded corners for a radius above 0. */
    public void draw(PdfContentByte canvas, com.lowagie.text.Rectangle box, float radius) {
        canvas.saveState();
        canvas.setLineWidth(width);
        if (dash > 0) {
            canvas.setLineDash(dash, dash, 0);
        }
        if (radius > 0) {
            canvas.roundRectangle(box.getLeft(), box.getBottom(), box.getWidth(), box.getHeight(), radius);
        } else {
            canvas.rectangle(box.getLeft(), box.getBottom(), box.getWidth(), box.getHeight());
        }
        canvas.stroke();
        canvas.restoreState();
    }
}
