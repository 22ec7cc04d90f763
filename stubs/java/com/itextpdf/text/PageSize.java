// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

public class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4);
}
