/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * a chart: background, optional title and one XY plot, drawn onto an android Canvas. Not the vendor's code.
 */
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {

    private final String title;
    private final XYPlot plot;
    private PaintType backgroundPaintType = new SolidColor(Color.WHITE);

    public AFreeChart(String title, XYPlot plot) {
        this.title = title;
        this.plot = plot;
    }

    public XYPlot getXYPlot() {
        return plot;
    }

    public void setBackgroundPaintType(PaintType paintType) {
        backgroundPaintType = paintType;
    }

    public void draw(Canvas canvas, RectShape area) {
        draw(canvas, area, null, null);
    }

    /** Draws the chart into area; anchor and info may be null (this stand-in uses neither). */
    public void draw(Canvas canvas, RectShape area, PointF anchor, ChartRenderingInfo info) {
        RectF rect = area.toRectF();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (backgroundPaintType != null) {
            backgroundPaintType.applyTo(paint);
            canvas.drawRect(rect, paint);
        }
        if (title != null && title.length() > 0) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextSize(18f);
            text.setColor(Color.BLACK);
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, rect.centerX(), rect.top + text.getFontSpacing(), text);
            rect.top += text.getFontSpacing() * 1.5f;
        }
        plot.draw(canvas, rect);
    }
}
