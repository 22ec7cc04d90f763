// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

/** Text added after setFont(...) takes that font. */
public class Paragraph implements Element {
    private final com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();

    public void setFont(Font font) {
        paragraph.setFont(font.font);
    }

    public boolean add(String text) {
        return paragraph.add(text);
    }

    public void setAlignment(int alignment) {
        paragraph.setAlignment(alignment);
    }

    @Override
    public com.lowagie.text.Element openPdf() {
        return paragraph;
    }
}
