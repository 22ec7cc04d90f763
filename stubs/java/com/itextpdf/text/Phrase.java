// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

public class Phrase implements Element {
    private final com.lowagie.text.Phrase phrase;

    public Phrase(String text) {
        phrase = new com.lowagie.text.Phrase(text);
    }

    public Phrase(String text, Font font) {
        phrase = new com.lowagie.text.Phrase(text, font.font);
    }

    @Override
    public com.lowagie.text.Phrase openPdf() {
        return phrase;
    }
}
