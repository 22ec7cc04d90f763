// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.property;

public class BorderRadius {
    private final float radius;

    public BorderRadius(float radius) {
        this.radius = radius;
    }

    /** The radius in points, for the layout stand-in. */
    public float getValue() {
        return radius;
    }
}
