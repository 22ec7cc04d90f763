// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;

public class Paragraph extends Block implements IBlockElement {
    private final String text;
    private float marginTop;
    private float marginBottom;
    private float paddingTop;
    private float paddingBottom;

    public Paragraph(String text) {
        this.text = text;
    }

    public Paragraph setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /**
     * Takes only a DeviceRgb here, where iText 7 takes any Color.
     */
    public Paragraph setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    public Paragraph setMarginTop(float marginTop) {
        this.marginTop = marginTop;
        return this;
    }

    public Paragraph setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
        return this;
    }

    public Paragraph setPaddingTop(float paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public Paragraph setPaddingBottom(float paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    @Override
    public Element openPdf() {
        Font font = openPdfFont();
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph(text, font);
        paragraph.setAlignment(openPdfAlignment());
        paragraph.setSpacingBefore(marginTop + paddingTop);
        // the last line's descenders stay inside the paragraph
        float descent = -font.getCalculatedBaseFont(false).getFontDescriptor(BaseFont.DESCENT, font.getSize());
        paragraph.setSpacingAfter(descent + marginBottom + paddingBottom);
        return paragraph;
    }
}
