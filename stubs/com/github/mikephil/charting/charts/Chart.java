/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * the View every chart is: it keeps the data, the description, the legend and the highlighted values, animates
 * its drawing and lays out description, legend and chart in onDraw. Not the vendor's code.
 */
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.List;

public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    /**
     * This stub's description defaults to the empty string, so none is drawn; the library's
     * default description text is drawn unless it is cleared.
     */
    private String description = "";
    private final Legend legend = new Legend();
    protected Highlight[] highlights;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(10f));
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(10f));
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Text drawn at the bottom right; "" for none. */
    public void setDescription(String description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    /** The values drawn highlighted; null for none. */
    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
        invalidate();
    }

    protected boolean isHighlighted(int xIndex, int dataSetIndex) {
        if (highlights != null) {
            for (Highlight h : highlights) {
                if (h != null && h.getXIndex() == xIndex && h.getDataSetIndex() == dataSetIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Draws the chart growing along x over xMillis and along y over yMillis. */
    public void animateXY(int xMillis, int yMillis) {
        ValueAnimator x = ValueAnimator.ofFloat(0f, 1f).setDuration(xMillis);
        x.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator y = ValueAnimator.ofFloat(0f, 1f).setDuration(yMillis);
        y.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        phaseY = 0f;
        x.start();
        y.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            return;
        }
        RectF content = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (description != null && description.length() > 0) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, content.right - dp(4f), content.bottom - textPaint.descent(), textPaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            content.bottom -= textPaint.getFontSpacing();
        }
        List<String> labels = new ArrayList<String>();
        List<Integer> colors = new ArrayList<Integer>();
        collectLegend(labels, colors);
        float density = getResources().getDisplayMetrics().density;
        float w = legend.getWidth(labels, textPaint, density);
        float h = legend.getHeight(labels, textPaint, density);
        // This stub places the legend in only two ways: RIGHT_OF_CHART at the right edge, and
        // every other position at the bottom left. The library places the legend by each of its
        // positions, for example centred or right-aligned below the chart.
        if (legend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART) {
            legend.draw(canvas, content.right - w, content.centerY() - h / 2, labels, colors, textPaint, density);
            content.right -= w;
        } else {
            legend.draw(canvas, content.left + dp(4f), content.bottom - h, labels, colors, textPaint, density);
            content.bottom -= h;
        }
        drawChart(canvas, content);
    }

    /** The legend's labels and colours. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the data into the content area. */
    protected abstract void drawChart(Canvas canvas, RectF content);
}
