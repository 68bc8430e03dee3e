/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * an XY plot: dataset, renderer, domain and range axes, background image, grid lines and text annotations, drawn
 * onto an android Canvas within the axes' ranges. Not the vendor's code.
 */
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an XY chart onto an android Canvas: draw first fits any axis without a fixed range to the
 * min and max of all series points, then shrinks the area by an inset plus room for tick and axis
 * labels, and stops drawing if no width or height is left. It then paints the stretched background
 * image, grid lines at each tick, and the renderer's series and the text annotations clipped to
 * the data area, and finally the axis lines, tick texts and labels. screenX and screenY map a data
 * point linearly into that area, so that the renderer and annotations can place points; in
 * HORIZONTAL orientation they swap which axis runs across and which runs up.
 */
public class XYPlot {

    private static final float INSET = 4f;

    private final XYSeriesCollection dataset;
    private final NumberAxis domainAxis;
    private final NumberAxis rangeAxis;
    private final PlotOrientation orientation;
    private XYLineAndShapeRenderer renderer;
    private BitmapDrawable backgroundImage;
    private boolean domainGridlinesVisible = true;
    private boolean rangeGridlinesVisible = true;
    private final List<XYTextAnnotation> annotations = new ArrayList<XYTextAnnotation>();

    public XYPlot(XYSeriesCollection dataset, NumberAxis domainAxis, NumberAxis rangeAxis,
                  XYLineAndShapeRenderer renderer, PlotOrientation orientation) {
        this.dataset = dataset;
        this.domainAxis = domainAxis;
        this.rangeAxis = rangeAxis;
        this.renderer = renderer;
        this.orientation = orientation;
    }

    public NumberAxis getDomainAxis() {
        return domainAxis;
    }

    public NumberAxis getRangeAxis() {
        return rangeAxis;
    }

    public void setRenderer(XYLineAndShapeRenderer renderer) {
        this.renderer = renderer;
    }

    /** An image drawn stretched over the data area, under the grid lines and the data. */
    public void setBackgroundImage(BitmapDrawable image) {
        backgroundImage = image;
    }

    public void addAnnotation(XYTextAnnotation annotation) {
        annotations.add(annotation);
    }

    public void setDomainGridlinesVisible(boolean visible) {
        domainGridlinesVisible = visible;
    }

    public void setRangeGridlinesVisible(boolean visible) {
        rangeGridlinesVisible = visible;
    }

    /** Screen x of the data point (x, y) in the data area. */
    public float screenX(double x, double y, RectF area) {
        double f = orientation == PlotOrientation.VERTICAL ? fraction(domainAxis, x) : fraction(rangeAxis, y);
        return (float) (area.left + f * area.width());
    }

    /** Screen y of the data point (x, y) in the data area. */
    public float screenY(double x, double y, RectF area) {
        double f = orientation == PlotOrientation.VERTICAL ? fraction(rangeAxis, y) : fraction(domainAxis, x);
        return (float) (area.bottom - f * area.height());
    }

    private static double fraction(NumberAxis axis, double v) {
        return (v - axis.getLowerBound()) / (axis.getUpperBound() - axis.getLowerBound());
    }

    public void draw(Canvas canvas, RectF area) {
        fitAxes();
        NumberAxis horizontal = orientation == PlotOrientation.VERTICAL ? domainAxis : rangeAxis;
        NumberAxis vertical = orientation == PlotOrientation.VERTICAL ? rangeAxis : domainAxis;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setTextSize(10f);
        text.setColor(Color.DKGRAY);

        RectF data = new RectF(area.left + INSET, area.top + INSET, area.right - INSET, area.bottom - INSET);
        if (vertical.isVisible()) {
            float widest = 0;
            for (double v : vertical.getTicks()) {
                widest = Math.max(widest, text.measureText(tickText(v)));
            }
            data.left += widest + INSET + (hasLabel(vertical) ? text.getFontSpacing() : 0);
        }
        if (horizontal.isVisible()) {
            data.bottom -= text.getFontSpacing() + INSET + (hasLabel(horizontal) ? text.getFontSpacing() : 0);
        }
        if (data.width() <= 0 || data.height() <= 0) {
            return;
        }

        if (backgroundImage != null) {
            backgroundImage.setBounds(new Rect(Math.round(data.left), Math.round(data.top), Math.round(data.right),
                    Math.round(data.bottom)));
            backgroundImage.draw(canvas);
        }
        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        if (orientation == PlotOrientation.VERTICAL ? domainGridlinesVisible : rangeGridlinesVisible) {
            for (double v : horizontal.getTicks()) {
                float x = (float) (data.left + fraction(horizontal, v) * data.width());
                canvas.drawLine(x, data.top, x, data.bottom, grid);
            }
        }
        if (orientation == PlotOrientation.VERTICAL ? rangeGridlinesVisible : domainGridlinesVisible) {
            for (double v : vertical.getTicks()) {
                float y = (float) (data.bottom - fraction(vertical, v) * data.height());
                canvas.drawLine(data.left, y, data.right, y, grid);
            }
        }

        canvas.save();
        canvas.clipRect(data);
        if (renderer != null) {
            renderer.drawSeries(canvas, this, data, dataset);
        }
        for (XYTextAnnotation annotation : annotations) {
            annotation.draw(canvas, this, data);
        }
        canvas.restore();

        Paint line = new Paint();
        line.setColor(Color.GRAY);
        if (horizontal.isVisible()) {
            if (horizontal.isAxisLineVisible()) {
                canvas.drawLine(data.left, data.bottom, data.right, data.bottom, line);
            }
            text.setTextAlign(Paint.Align.CENTER);
            float baseline = data.bottom + INSET + text.getFontSpacing();
            for (double v : horizontal.getTicks()) {
                canvas.drawText(tickText(v), (float) (data.left + fraction(horizontal, v) * data.width()), baseline,
                        text);
            }
            if (hasLabel(horizontal)) {
                canvas.drawText(horizontal.getLabel(), data.centerX(), baseline + text.getFontSpacing(), text);
            }
        }
        if (vertical.isVisible()) {
            if (vertical.isAxisLineVisible()) {
                canvas.drawLine(data.left, data.top, data.left, data.bottom, line);
            }
            text.setTextAlign(Paint.Align.RIGHT);
            for (double v : vertical.getTicks()) {
                canvas.drawText(tickText(v), data.left - INSET,
                        (float) (data.bottom - fraction(vertical, v) * data.height()) - text.ascent() / 2, text);
            }
            if (hasLabel(vertical)) {
                text.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                canvas.rotate(-90, area.left + INSET + text.getFontSpacing(), data.centerY());
                canvas.drawText(vertical.getLabel(), area.left + INSET + text.getFontSpacing(), data.centerY(), text);
                canvas.restore();
            }
        }
    }

    /** Fits the axes that have no range set to the data. */
    private void fitAxes() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeries(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                minX = Math.min(minX, series.getX(i));
                maxX = Math.max(maxX, series.getX(i));
                minY = Math.min(minY, series.getY(i));
                maxY = Math.max(maxY, series.getY(i));
            }
        }
        domainAxis.fitRange(minX, maxX);
        rangeAxis.fitRange(minY, maxY);
    }

    private static boolean hasLabel(NumberAxis axis) {
        return axis.getLabel() != null && axis.getLabel().length() > 0;
    }

    private static String tickText(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf((float) v);
    }
}
