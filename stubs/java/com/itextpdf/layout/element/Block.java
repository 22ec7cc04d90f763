// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.List;
import java.util.function.Function;

/** What the elements share: text properties that an element without its own takes from its container. */
abstract class Block {
    Block parent;
    PdfFont font;
    Float fontSize;
    DeviceRgb fontColor;
    TextAlignment textAlignment;

    abstract Element openPdf();

    private <T> T inherited(Function<Block, T> property) {
        for (Block b = this; b != null; b = b.parent) {
            T value = property.apply(b);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The font, Helvetica 12 black unless this element or a container sets it. */
    Font openPdfFont() {
        PdfFont f = inherited(b -> b.font);
        Float size = inherited(b -> b.fontSize);
        DeviceRgb color = inherited(b -> b.fontColor);
        float points = size == null ? 12 : size;
        Color c = color == null ? Color.BLACK : color.openPdf();
        return f == null ? new Font(Font.HELVETICA, points, Font.NORMAL, c)
                : new Font(f.openPdf(), points, Font.NORMAL, c);
    }

    int openPdfAlignment() {
        TextAlignment a = inherited(b -> b.textAlignment);
        return a == TextAlignment.CENTER ? Element.ALIGN_CENTER
                : a == TextAlignment.RIGHT ? Element.ALIGN_RIGHT : Element.ALIGN_LEFT;
    }

    /** A cell holding the content, inside the border (none for null) drawn around it. */
    PdfPCell box(List<Block> content, Border border, float radius, float padding) {
        PdfPCell cell = new PdfPCell();
        cell.setBorder(Rectangle.NO_BORDER);
        cell.setPadding(padding);
        if (border != null) {
            cell.setCellEvent((c, position, canvases) -> border.draw(canvases[PdfPTable.LINECANVAS], position, radius));
        }
        for (Block b : content) {
            b.parent = this;
            cell.addElement(b.openPdf());
        }
        return cell;
    }
}
