// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

public class Font {
    public static final int NORMAL = com.lowagie.text.Font.NORMAL;
    public static final int BOLD = com.lowagie.text.Font.BOLD;

    public enum FontFamily {
        TIMES_ROMAN(com.lowagie.text.Font.TIMES_ROMAN);

        final int family;

        FontFamily(int family) {
            this.family = family;
        }
    }

    final com.lowagie.text.Font font;

    public Font(FontFamily family, float size, int style) {
        font = new com.lowagie.text.Font(family.family, size, style);
    }
}
