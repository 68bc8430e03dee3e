/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * a text drawn centred on a point in data coordinates. Not the vendor's code.
 */
package org.afree.chart.annotations;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import org.afree.chart.plot.XYPlot;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

/**
 * Draws its text centred, both across and up and down, on the screen position that the plot maps
 * its data point to.
 */
public class XYTextAnnotation {

    private final String text;
    private final double x, y;
    private Font font = new Font("SansSerif", Typeface.NORMAL, 10);
    private PaintType paintType = new SolidColor(Color.BLACK);

    public XYTextAnnotation(String text, double x, double y) {
        this.text = text;
        this.x = x;
        this.y = y;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public void setPaintType(PaintType paintType) {
        this.paintType = paintType;
    }

    public String getText() {
        return text;
    }

    public void draw(Canvas canvas, XYPlot plot, RectF dataArea) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        font.applyTo(paint);
        paintType.applyTo(paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, plot.screenX(x, y, dataArea),
                plot.screenY(x, y, dataArea) - (paint.ascent() + paint.descent()) / 2, paint);
    }
}
