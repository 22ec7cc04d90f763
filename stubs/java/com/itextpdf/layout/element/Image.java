// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

/** An image that a Canvas draws at its fixed position. */
public class Image {
    private final com.lowagie.text.Image image;

    public Image(ImageData data) {
        image = com.lowagie.text.Image.getInstance(data.openPdf());
        image.setAbsolutePosition(0, 0);
    }

    public Image scaleToFit(float width, float height) {
        image.scaleToFit(width, height);
        return this;
    }

    public Image setFixedPosition(float left, float bottom) {
        image.setAbsolutePosition(left, bottom);
        return this;
    }

    /** The scaled, placed OpenPDF image. */
    public com.lowagie.text.Image openPdf() {
        return image;
    }
}
