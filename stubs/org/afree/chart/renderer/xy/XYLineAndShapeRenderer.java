/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * draws each series as lines joining its points, with a small square on each point where shapes are visible, in
 * the series' paint. Not the vendor's code.
 */
package org.afree.chart.renderer.xy;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.afree.chart.plot.XYPlot;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each series' points to screen, joins neighbours with one drawLines call, and marks the
 * points in the series' paint or a cycled default colour.
 */
public class XYLineAndShapeRenderer {

    private static final int[] DEFAULT_COLORS = {Color.RED, Color.BLUE, Color.rgb(0, 160, 0), Color.MAGENTA,
            Color.rgb(255, 140, 0), Color.CYAN, Color.DKGRAY};

    private final boolean linesVisible;
    private final boolean shapesVisible;
    private final Map<Integer, PaintType> seriesPaints = new HashMap<Integer, PaintType>();
    private final Map<Integer, Boolean> seriesShapesVisible = new HashMap<Integer, Boolean>();

    public XYLineAndShapeRenderer() {
        this(true, true);
    }

    public XYLineAndShapeRenderer(boolean lines, boolean shapes) {
        linesVisible = lines;
        shapesVisible = shapes;
    }

    public void setSeriesPaintType(int series, PaintType paint) {
        seriesPaints.put(series, paint);
    }

    public void setSeriesShapesVisible(int series, boolean visible) {
        seriesShapesVisible.put(series, visible);
    }

    public void drawSeries(Canvas canvas, XYPlot plot, RectF dataArea, XYSeriesCollection dataset) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1f);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeries(s);
            PaintType type = seriesPaints.get(s);
            (type != null ? type : new SolidColor(DEFAULT_COLORS[s % DEFAULT_COLORS.length])).applyTo(paint);
            int n = series.getItemCount();
            float[] points = new float[n * 2];
            for (int i = 0; i < n; i++) {
                points[2 * i] = plot.screenX(series.getX(i), series.getY(i), dataArea);
                points[2 * i + 1] = plot.screenY(series.getX(i), series.getY(i), dataArea);
            }
            if (linesVisible && n > 1) {
                float[] lines = new float[(n - 1) * 4];
                for (int i = 0; i < n - 1; i++) {
                    System.arraycopy(points, 2 * i, lines, 4 * i, 4);
                }
                canvas.drawLines(lines, paint);
            }
            Boolean shapes = seriesShapesVisible.get(s);
            if (shapes != null ? shapes : shapesVisible) {
                for (int i = 0; i < n; i++) {
                    // Every point is a fixed 6-pixel square here, whereas AFreeChart, like
                    // JFreeChart, gives each series its own shape from its drawing supplier.
                    canvas.drawRect(points[2 * i] - 3, points[2 * i + 1] - 3, points[2 * i] + 3,
                            points[2 * i + 1] + 3, paint);
                }
            }
        }
    }
}
