// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.property.BorderRadius;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

/** A box around its content, drawn as a one-cell table. */
public class Div extends Block implements IBlockElement {
    /**
     * Unlike iText's Div, this one has no font or alignment setters, so its content takes those
     * only from enclosing elements.
     */
    private final List<Block> content = new ArrayList<>();
    private Border border;
    private BorderRadius borderRadius;
    private UnitValue width;
    private float padding;
    private float marginTop;

    public Div add(IBlockElement element) {
        content.add((Block) element);
        return this;
    }

    public Div setBorder(Border border) {
        this.border = border;
        return this;
    }

    public Div setBorderRadius(BorderRadius borderRadius) {
        this.borderRadius = borderRadius;
        return this;
    }

    public Div setWidth(UnitValue width) {
        this.width = width;
        return this;
    }

    public Div setPadding(float padding) {
        this.padding = padding;
        return this;
    }

    public Div setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    @Override
    public Element openPdf() {
        PdfPTable table = new PdfPTable(1);
        table.setWidthPercentage(width == null ? 100 : width.getValue());
        table.setSpacingBefore(marginTop);
        table.addCell(box(content, border, borderRadius == null ? 0 : borderRadius.getValue(), padding));
        return table;
    }
}
