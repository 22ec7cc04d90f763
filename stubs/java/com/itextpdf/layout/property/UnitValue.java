// Stand-in of the iText 7.1 API over OpenPDF (own code, only what the app calls).
package com.itextpdf.layout.property;

/** A percentage (the only unit the app uses). */
public class UnitValue {
    private final float value;

    private UnitValue(float value) {
        this.value = value;
    }

    public static UnitValue createPercentValue(float percent) {
        return new UnitValue(percent);
    }

    /** Relative widths as percentages of their sum. */
    public static UnitValue[] createPercentArray(float[] widths) {
        float sum = 0;
        for (float w : widths) {
            sum += w;
        }
        UnitValue[] values = new UnitValue[widths.length];
        for (int i = 0; i < widths.length; i++) {
            values[i] = new UnitValue(widths[i] * 100 / sum);
        }
        return values;
    }

    /** The percentage, for the layout stand-in. */
    public float getValue() {
        return value;
    }
}
