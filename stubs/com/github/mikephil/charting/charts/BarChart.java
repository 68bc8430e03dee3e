/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * a bar chart: per x label one group with a bar from each data set, the value above each bar, a value grid on the
 * left and the labels below. Not the vendor's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** This chart has no zoom, so there is no double-tap zoom to turn on or off. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (BarDataSet set : data.getDataSets()) {
            labels.add(set.getLabel());
            colors.add(set.getColor(0));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        List<String> xVals = data.getXVals();
        List<BarDataSet> sets = data.getDataSets();
        int groups = Math.max(xVals.size(), 1);

        // value axis: 0 to a round top in about five steps
        float max = data.getYMax();
        float step = 1f;
        if (max > 0) {
            float raw = max / 5f;
            float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
            step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                    : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        }
        float top = Math.max(step * (float) Math.ceil(max / step), step);
        float line = textPaint.getFontSpacing();
        float axisWidth = textPaint.measureText(data.formatValue(top)) + dp(6f);
        RectF plot = new RectF(content.left + axisWidth, content.top + line, content.right - dp(4f),
                content.bottom - line - dp(4f));
        if (plot.width() <= 0 || plot.height() <= 0) {
            return;
        }

        Paint grid = new Paint();
        grid.setColor(Color.LTGRAY);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (float v = 0; v <= top + step / 2; v += step) {
            float y = plot.bottom - v / top * plot.height();
            canvas.drawLine(plot.left, y, plot.right, y, grid);
            canvas.drawText(data.formatValue(v), plot.left - dp(3f), y + line / 3, textPaint);
        }

        // bars, each data set in its own slot of the group
        float groupWidth = plot.width() / groups;
        float slot = groupWidth / Math.max(sets.size(), 1);
        Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint value = new Paint(Paint.ANTI_ALIAS_FLAG);
        value.setTextAlign(Paint.Align.CENTER);
        value.setColor(data.getValueTextColor());
        value.setTextSize(dp(data.getValueTextSize()));
        int shownGroups = (int) Math.ceil(groups * phaseX);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            float barWidth = slot * (1f - set.getBarSpacePercent() / 100f);
            List<BarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                if (e.getXIndex() >= shownGroups) {
                    continue;
                }
                float left = plot.left + e.getXIndex() * groupWidth + s * slot + (slot - barWidth) / 2;
                float barTop = plot.bottom - Math.max(e.getVal(), 0) / top * plot.height() * phaseY;
                bar.setColor(set.getColor(i));
                canvas.drawRect(left, barTop, left + barWidth, plot.bottom, bar);
                canvas.drawText(data.formatValue(e.getVal()), left + barWidth / 2, barTop - dp(2f), value);
            }
        }

        // x labels, every n-th one where they would overlap
        float widest = 0;
        for (String x : xVals) {
            widest = Math.max(widest, textPaint.measureText(x));
        }
        int every = Math.max(1, (int) Math.ceil((widest + dp(4f)) / groupWidth));
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += every) {
            canvas.drawText(xVals.get(i), plot.left + (i + 0.5f) * groupWidth, plot.bottom + line, textPaint);
        }
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
