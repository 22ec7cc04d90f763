// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.borders;

public class DashedBorder extends Border {
    public DashedBorder(float width) {
        super(width, 3 * width);
    }
}
