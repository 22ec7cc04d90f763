// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

/** A page size; NO_BORDER is also the border value of a cell without one. */
public class Rectangle {
    public static final int NO_BORDER = com.lowagie.text.Rectangle.NO_BORDER;

    final com.lowagie.text.Rectangle rectangle;

    Rectangle(com.lowagie.text.Rectangle rectangle) {
        this.rectangle = rectangle;
    }
}
