/*
 * Draws a closing block at the foot of a PDF page, made of a dotted rule, a right-aligned item
 * count and net amount, three numbered notes, and two dotted signature lines labelled Received by
 * and Signature. iText calls handleEvent for each page event the handler is registered for. The
 * block is drawn only when the event's page is the last page of the document at that moment. All
 * drawing goes into a new content stream placed before the page's existing content. Positions are
 * measured in points up from the page bottom and 30 points in from the sides.
 */
package com.projects.kluster.liveordercnc.activirty;

import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;

import java.io.IOException;

class FooterEventHandler implements IEventHandler {
    /**
     * Both totals are drawn exactly as passed, with no formatting or number parsing.
     */
    private String totalItemCount;
    private String totalAmount;

    public FooterEventHandler(String totalItemCount, String totalAmount) {
        this.totalItemCount = totalItemCount;
        this.totalAmount = totalAmount;
    }

    @Override
    public void handleEvent(Event event) {
        PdfDocumentEvent docEvent = (PdfDocumentEvent) event;
        PdfDocument pdfDoc = docEvent.getDocument();
        PdfPage page = docEvent.getPage();

        // Compares against the page count when the event fires, so the block lands on whichever
        // page is last at that time.
        int totalPages = pdfDoc.getNumberOfPages();
        int currentPageNumber = pdfDoc.getPageNumber(page);

        // Only add footer on the last page
        if (currentPageNumber == totalPages) {
            Rectangle pageSize = page.getPageSize();
            // newContentStreamBefore puts these drawings under the page's own content, so any body
            // text that overlaps them is painted on top.
            PdfCanvas pdfCanvas = new PdfCanvas(page.newContentStreamBefore(), page.getResources(), pdfDoc);

            try {
                pdfCanvas.setFontAndSize(PdfFontFactory.createFont("Helvetica"), 12);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The dash pattern is 3 points on and 3 off; setLineDash(0) afterwards restores a
            // solid line.
            pdfCanvas.setLineDash(3, 3);
            // Top border line (dotted)
            pdfCanvas.moveTo(pageSize.getLeft() + 30, pageSize.getBottom() + 125)
                    .lineTo(pageSize.getRight() - 30, pageSize.getBottom() + 125)
                    .stroke();
            pdfCanvas.setLineDash(0);

            PdfFont regularFont = null;
            PdfFont boldFont = null;

            try {
                regularFont = PdfFontFactory.createFont("Helvetica");
                boldFont = PdfFontFactory.createFont("Helvetica-Bold");
            } catch (IOException e) {
                e.printStackTrace();
            }

            String itemCountTextPrefix = "Items Count : ";
            String itemCountText = totalItemCount;
            String netAmtText = "    Net Amt : ";
            String amountText = totalAmount;

            // Calculate widths of text elements
            float itemCountTextPrefixWidth = regularFont.getWidth(itemCountTextPrefix, 10);
            // getWidth(text, size) gives the width in points at that size, and each width uses the
            // same font and size the text is drawn with below, so the four pieces join without
            // gaps.
            float itemCountWidth = boldFont.getWidth(itemCountText, 12);
            float netAmtTextWidth = regularFont.getWidth(netAmtText, 10);
            float amountWidth = boldFont.getWidth(amountText, 12);

            // Calculate total width of right-aligned section
            float totalRightSectionWidth = itemCountTextPrefixWidth + itemCountWidth + netAmtTextWidth + amountWidth;

            // Calculate starting X position to right align
            float rightAlignStartX = pageSize.getRight() - 30 - totalRightSectionWidth;

            // Draw right-aligned text section
            pdfCanvas.beginText();
            pdfCanvas.setFontAndSize(regularFont, 10);
            pdfCanvas.moveText(rightAlignStartX, pageSize.getBottom() + 105).showText(itemCountTextPrefix).endText();

            // Each piece is a separate text object placed at an absolute x, equal to the start x
            // plus the widths of the pieces before it.
            pdfCanvas.beginText();
            pdfCanvas.setFontAndSize(boldFont, 12);
            pdfCanvas.moveText(rightAlignStartX + itemCountTextPrefixWidth, pageSize.getBottom() + 105)
                    .showText(itemCountText).endText();

            pdfCanvas.beginText();
            pdfCanvas.setFontAndSize(regularFont, 10);
            pdfCanvas.moveText(
                    rightAlignStartX + itemCountTextPrefixWidth + itemCountWidth,
                    pageSize.getBottom() + 105
            ).showText(netAmtText).endText();

            pdfCanvas.beginText();
            pdfCanvas.setFontAndSize(boldFont, 12);
            pdfCanvas.moveText(
                    rightAlignStartX + itemCountTextPrefixWidth + itemCountWidth + netAmtTextWidth,
                    pageSize.getBottom() + 105
            ).showText(amountText).endText();

            // Footer text section
            pdfCanvas.setFontAndSize(regularFont, 9);
            // Note lines sit 90, 80 and 60 points up; the second note's continuation at 70 comes
            // from moveText(0, -10), which moves relative to the start of the current line.
            pdfCanvas.beginText()
                    .moveText(pageSize.getLeft() + 30, pageSize.getBottom() + 90)
                    .showText("1. Goods are received in good condition")
                    .endText();

            pdfCanvas.beginText()
                    .moveText(pageSize.getLeft() + 30, pageSize.getBottom() + 80)
                    .showText("2. This signature confirms buyers receipt and acceptance to above transactions")
                    .moveText(0, -10)
                    .showText("even if offcial purchase order is not issued by the buyer")
                    .endText();

            pdfCanvas.beginText()
                    .moveText(pageSize.getLeft() + 30, pageSize.getBottom() + 60)
                    .showText("3. Please Make Payment in Favour of \"ACME SUPPLIES\"")
                    .endText();

            // Dotted lines for signatures
            pdfCanvas.setLineDash(3, 3);
            // The left signature line runs from 30 to 130 points in from the left edge, with its
            // label at 50 in and 15 up; the right line mirrors it, 130 to 30 points in from the
            // right edge.
            pdfCanvas.moveTo(pageSize.getLeft() + 30, pageSize.getBottom() + 30)
                    .lineTo(pageSize.getLeft() + 130, pageSize.getBottom() + 30)
                    .stroke();
            pdfCanvas.setLineDash(0);

            pdfCanvas.setFontAndSize(boldFont, 11);

            pdfCanvas.beginText()
                    .moveText(pageSize.getLeft() + 50, pageSize.getBottom() + 15)
                    .showText("Received by")
                    .endText();

            pdfCanvas.setLineDash(3, 3);
            pdfCanvas.moveTo(pageSize.getRight() - 130, pageSize.getBottom() + 30)
                    .lineTo(pageSize.getRight() - 30, pageSize.getBottom() + 30)
                    .stroke();

            pdfCanvas.beginText()
                    .moveText(pageSize.getRight() - 100, pageSize.getBottom() + 15)
                    .showText("Signature")
                    .endText();

            pdfCanvas.setLineDash(0);
        }
    }
}
