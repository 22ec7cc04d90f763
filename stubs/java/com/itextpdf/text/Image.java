// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

import java.io.IOException;

public class Image implements Element {
    private final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** An image from encoded bytes (PNG, JPEG, GIF, ...). */
    public static Image getInstance(byte[] bytes) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(bytes));
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }

    public void scaleToFit(float width, float height) {
        image.scaleToFit(width, height);
    }

    public void setAlignment(int alignment) {
        image.setAlignment(alignment);
    }

    @Override
    public com.lowagie.text.Image openPdf() {
        return image;
    }
}
