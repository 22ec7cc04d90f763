// Stand-in of the iText 5 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(Exception cause) {
        super(cause);
    }
}
