// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.borders;

public class SolidBorder extends Border {
    public SolidBorder(float width) {
        super(width, 0);
    }
}
