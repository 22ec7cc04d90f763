// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.io.image;

public class ImageData {
    private final com.lowagie.text.Image image;

    ImageData(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** The decoded OpenPDF image, for the layout stand-in. */
    public com.lowagie.text.Image openPdf() {
        return image;
    }
}
