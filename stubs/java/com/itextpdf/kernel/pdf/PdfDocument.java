// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout is written by OpenPDF into memory; on close each page gets the END_PAGE handlers, in the
 * order they were added, with the page count known, and the result goes to the writer's stream.
 */
public class PdfDocument {
    private final PdfWriter writer;
    private final ByteArrayOutputStream pages = new ByteArrayOutputStream();
    private final Document document = new Document(PageSize.A4, 36, 36, 36, 36);
    private final List<IEventHandler> endPageHandlers = new ArrayList<>();
    private PdfStamper stamper;
    private int numberOfPages;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
        com.lowagie.text.pdf.PdfWriter.getInstance(document, pages);
    }

    public void addEventHandler(String type, IEventHandler handler) {
        if (PdfDocumentEvent.END_PAGE.equals(type)) {
            endPageHandlers.add(handler);
        }
    }

    public int getPageNumber(PdfPage page) {
        return page.number;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }

    public PdfPage getLastPage() {
        return new PdfPage(stamper, numberOfPages);
    }

    public void close() {
        document.close();
        try {
            PdfReader reader = new PdfReader(pages.toByteArray());
            stamper = new PdfStamper(reader, writer.out);
            numberOfPages = reader.getNumberOfPages();
            for (int i = 1; i <= numberOfPages; i++) {
                PdfPage page = new PdfPage(stamper, i);
                for (IEventHandler handler : endPageHandlers) {
                    handler.handleEvent(new PdfDocumentEvent(this, page));
                }
            }
            stamper.close();
            reader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The OpenPDF document that the layout stand-in fills. */
    public Document openPdf() {
        return document;
    }
}
