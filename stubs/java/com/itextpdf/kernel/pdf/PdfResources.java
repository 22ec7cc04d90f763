// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf;

/** A page's resources; OpenPDF keeps them with the page's content, so this holds nothing. */
public class PdfResources {
}
