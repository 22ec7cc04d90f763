/*
 * Draws a header on the first page of a PDF only. It shows the branch name in bold 11-point
 * Helvetica, centred near the top, and an image built from the given bytes in the top right
 * corner. Both are drawn into a content stream placed before the page's existing content.
 */
package com.projects.kluster.liveordercnc.activirty;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Canvas;
import com.itextpdf.layout.element.Image;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.property.TextAlignment;

import java.io.IOException;

class HeaderEventHandler implements IEventHandler {
    private String branchName;
    private byte[] imageBytes;

    public HeaderEventHandler(String branchName, byte[] imageBytes) {
        this.branchName = branchName;
        this.imageBytes = imageBytes;
    }

    @Override
    public void handleEvent(Event event) {
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
        PdfDocument pdfDoc = docEvent.getDocument();
        PdfPage page = docEvent.getPage();

        // Only add header for the first page
        if (pdfDoc.getPageNumber(page) == 1) {
            Rectangle pageSize = page.getPageSize();
            PdfCanvas pdfCanvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdfDoc);

            // Branch Name
            Paragraph header = null;
            try {
                header = new Paragraph(branchName)
                        .setFont(PdfFontFactory.createFont("Helvetica-Bold"))
                        .setFontSize(11)
                        .setTextAlignment(TextAlignment.CENTER);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The name is laid out in a 400 by 30 point box centred on the page; on a 595 by 842
            // page the box spans x 97.5 to 497.5 and y 797 to 827.
            float headerX = (pageSize.getWidth() / 2);
            float headerY = pageSize.getTop() - 30;
            new Canvas(pdfCanvas, pdfDoc, new Rectangle(headerX - 200, headerY - 15, 400, 30))
                    .add(header);

            ImageData imageData = ImageDataFactory.create(imageBytes);
            Image image = new Image(imageData);

            float imageWidth = 100;
            float imageHeight = 60;

            // Scale and position the image in the top right corner
            image.scaleToFit(imageWidth, imageHeight);
            image.setFixedPosition(
                    pageSize.getRight() - imageWidth - 40,
                    pageSize.getTop() - imageHeight - 25
            );

            // Add image to the canvas
            new Canvas(pdfCanvas, pdfDoc, pageSize).add(image);
        }
    }
}
