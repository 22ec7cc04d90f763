// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

/** What a Document, a Cell, a Div or a Canvas takes: a Paragraph, a Table or a Div. */
public interface IBlockElement {
    /** The OpenPDF element drawn for it. */
    com.lowagie.text.Element openPdf();
}
