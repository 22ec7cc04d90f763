// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

/** Columns with relative widths; the header cells form the rows repeated at the top of each page. */
public class Table extends Block implements IBlockElement {
    private final float[] columnWidths;
    private final List<Cell> headerCells = new ArrayList<>();
    private final List<Cell> cells = new ArrayList<>();
    private UnitValue width;

    public Table(UnitValue[] columnWidths) {
        this.columnWidths = new float[columnWidths.length];
        for (int i = 0; i < columnWidths.length; i++) {
            this.columnWidths[i] = columnWidths[i].getValue();
        }
    }

    public Table(float[] columnWidths) {
        this.columnWidths = columnWidths.clone();
    }

    /** The share of the available width; without it the table fills it. */
    public Table setWidth(UnitValue width) {
        this.width = width;
        return this;
    }

    public Table addHeaderCell(Cell cell) {
        headerCells.add(cell);
        return this;
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    @Override
    public Element openPdf() {
        float[] widths = columnWidths.clone();
        for (int i = 0; i < widths.length && i < cells.size(); i++) {
            if (cells.get(i).width != null) {
                widths[i] = cells.get(i).width.getValue();
            }
        }
        PdfPTable table = new PdfPTable(widths);
        table.setWidthPercentage(width == null ? 100 : width.getValue());
        for (Cell cell : headerCells) {
            addTo(table, cell);
        }
        table.setHeaderRows((headerCells.size() + widths.length - 1) / widths.length);
        for (Cell cell : cells) {
            addTo(table, cell);
        }
        return table;
    }

    private void addTo(PdfPTable table, Cell cell) {
        cell.parent = this;
        table.addCell(cell.openPdf());
    }
}
