// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.events;

public interface IEventHandler {
    void handleEvent(Event event);
}
