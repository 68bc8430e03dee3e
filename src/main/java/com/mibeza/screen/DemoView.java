/*
 * Holds one AFreeChart and draws it across the view's current width and height on every onDraw;
 * nothing is drawn until a chart is set.
 */
package com.mibeza.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import org.afree.chart.AFreeChart;
import org.afree.graphics.geom.RectShape;

/**
 * A View that draws an AFreeChart over its whole area (ECGChartView's base).
 */
public class DemoView extends View {

    private AFreeChart chart;

    public DemoView(Context context) {
        super(context);
    }

    public void setChart(AFreeChart chart) {
        this.chart = chart;
        // postInvalidate() may be called off the UI thread, so a chart can be set from a worker
        // thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart != null) {
            chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()));
        }
    }
}
