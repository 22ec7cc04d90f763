// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.itextpdf.layout.property.TextAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/** A table cell: its content with 2 points of padding inside a thin solid border unless set otherwise. */
public class Cell extends Block {
    private final List<Block> content = new ArrayList<>();
    private Border border = new SolidBorder(0.5f);
    UnitValue width;

    public Cell add(IBlockElement element) {
        content.add((Block) element);
        return this;
    }

    public Cell setBorder(Border border) {
        this.border = border;
        return this;
    }

    public Cell setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Cell setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Cell setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    /** The cell's share of its table's width, which overrides its column's share in the first row. */
    public Cell setWidth(UnitValue width) {
        this.width = width;
        return this;
    }

    @Override
    PdfPCell openPdf() {
        return box(content, border, 0, 2);
    }
}
