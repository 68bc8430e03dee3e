/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * the legend, a coloured square and a label per entry, drawn right of the chart or below it. Not the vendor's code.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

public class Legend {

    /**
     * Only two of the library's positions; MPAndroidChart also has others, such as centred below
     * or left of the chart.
     */
    public enum LegendPosition { RIGHT_OF_CHART, BELOW_CHART_LEFT }

    private LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    private float xEntrySpace = 6f;
    private float yEntrySpace = 0f;
    private static final float FORM_SIZE = 8f;
    private static final float FORM_TO_TEXT_SPACE = 5f;

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public LegendPosition getPosition() {
        return position;
    }

    /** Space (dp) between entries side by side. */
    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    /** Space (dp) between entries one above the other. */
    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }

    /** Width (px) the legend takes: right of the chart the widest entry, below it the whole row. */
    public float getWidth(List<String> labels, Paint text, float density) {
        float width = 0;
        for (String label : labels) {
            float w = (FORM_SIZE + FORM_TO_TEXT_SPACE + xEntrySpace) * density + text.measureText(label);
            width = position == LegendPosition.RIGHT_OF_CHART ? Math.max(width, w) : width + w;
        }
        return width;
    }

    /** Height (px) the legend takes. */
    public float getHeight(List<String> labels, Paint text, float density) {
        float line = text.getFontSpacing() + yEntrySpace * density;
        return labels.isEmpty() ? 0 : position == LegendPosition.RIGHT_OF_CHART ? line * labels.size() : line;
    }

    /** Draws the entries from (left, top). */
    public void draw(Canvas canvas, float left, float top, List<String> labels, List<Integer> colors, Paint text,
                     float density) {
        Paint form = new Paint(Paint.ANTI_ALIAS_FLAG);
        float line = text.getFontSpacing() + yEntrySpace * density;
        float formPx = FORM_SIZE * density;
        float x = left, y = top;
        for (int i = 0; i < labels.size(); i++) {
            float mid = y + line / 2;
            form.setColor(colors.get(i));
            canvas.drawRect(x, mid - formPx / 2, x + formPx, mid + formPx / 2, form);
            float textX = x + formPx + FORM_TO_TEXT_SPACE * density;
            canvas.drawText(labels.get(i), textX, mid - (text.ascent() + text.descent()) / 2, text);
            if (position == LegendPosition.RIGHT_OF_CHART) {
                y += line;
            } else {
                x = textX + text.measureText(labels.get(i)) + xEntrySpace * density;
            }
        }
    }
}
