/*
 * Static helpers that read the paint's font metrics or measure text, in pixels at the paint's
 * current text size. Android reports ascent as a negative offset from the baseline, so subtracting
 * it or negating it gives positive distances.
 */
package com.dallavan.appoint.widget;

import android.graphics.Paint;

/**
 * Text sizes for views that draw their own text (CustomCalendar).
 */
public class TextMeasure {

    /**
     * Height of one line in this paint, from the top of the ascent to the bottom of the descent.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        return metrics.descent - metrics.ascent;
    }

    public static float getTextWidth(Paint paint, String text) {
        // The advance width of the whole string at the paint's current size and typeface.
        return paint.measureText(text);
    }

    /**
     * Distance from the top of a line to its baseline: drawText at top + this offset.
     */
    public static float getBaselineOffset(Paint paint) {
        return -paint.getFontMetrics().ascent;
    }
}
