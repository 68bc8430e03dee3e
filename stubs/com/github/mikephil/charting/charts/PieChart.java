/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * a pie chart: one slice per entry with its share (or percentage) written on it, an optional hole and a
 * translucent circle round it, highlighted slices moved out, and rotation by dragging. Not the vendor's code.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * Draws each entry as a ring sector starting at rotationAngle, its sweep the entry's share of the
 * absolute sum times phaseY. Highlighted slices are pushed out by the selection shift. The value
 * or percentage, and the x label, are written at each slice's middle. drawChart records the centre
 * that onTouchEvent measures drag angles from, so touches before the first draw turn around the
 * origin.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private boolean holeTransparent = false;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private boolean drawSliceText = true;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private float centerX, centerY, touchStartAngle;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each slice's percentage of the total instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        holeTransparent = enabled;
    }

    /** Hole radius in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** Radius of the translucent circle round the hole, in percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    /** Writes each slice's x label under its value. */
    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        for (int i = 0; i < entries.size(); i++) {
            int x = entries.get(i).getXIndex();
            labels.add(x < data.getXVals().size() ? data.getXVals().get(x) : "");
            colors.add(set.getColor(i));
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        PieDataSet set = data.getDataSet();
        float total = set.getYValueSum();
        float shift = dp(set.getSelectionShift());
        float radius = Math.min(content.width(), content.height()) / 2 - shift;
        centerX = content.centerX();
        centerY = content.centerY();
        if (total <= 0 || radius <= 0) {
            return;
        }
        float inner = drawHole ? radius * holeRadius / 100f : 0f;
        Paint slice = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint value = new Paint(Paint.ANTI_ALIAS_FLAG);
        value.setTextAlign(Paint.Align.CENTER);
        value.setColor(data.getValueTextColor());
        value.setTextSize(dp(data.getValueTextSize()));

        List<Entry> entries = set.getEntries();
        float start = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float sweep = Math.abs(e.getVal()) / total * 360f * phaseY;
            float mid = (float) Math.toRadians(start + sweep / 2);
            float dx = 0, dy = 0;
            if (isHighlighted(e.getXIndex(), 0)) {
                dx = (float) Math.cos(mid) * shift;
                dy = (float) Math.sin(mid) * shift;
            }
            slice.setColor(set.getColor(i));
            canvas.drawPath(sector(centerX + dx, centerY + dy, inner, radius, start + set.getSliceSpace() / 2,
                    sweep - set.getSliceSpace()), slice);

            float r = inner > 0 ? (inner + radius) / 2 : radius * 0.7f;
            float tx = centerX + dx + (float) Math.cos(mid) * r;
            float ty = centerY + dy + (float) Math.sin(mid) * r;
            float shown = usePercentValues ? Math.abs(e.getVal()) / total * 100f : e.getVal();
            canvas.drawText(data.formatValue(shown), tx, ty, value);
            if (drawSliceText && e.getXIndex() < data.getXVals().size()) {
                canvas.drawText(data.getXVals().get(e.getXIndex()), tx, ty + value.getFontSpacing(), value);
            }
            start += sweep;
        }

        if (drawHole) {
            if (transparentCircleRadius > holeRadius) {
                Paint translucent = new Paint(Paint.ANTI_ALIAS_FLAG);
                translucent.setColor(Color.WHITE);
                translucent.setAlpha(100);
                canvas.drawPath(sector(centerX, centerY, inner, radius * transparentCircleRadius / 100f, 0, 360f),
                        translucent);
            }
            if (!holeTransparent) {
                Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
                hole.setColor(Color.WHITE);
                canvas.drawCircle(centerX, centerY, inner, hole);
            }
        }
    }

    /** The ring sector between the two radii from start over sweep degrees (a whole ring at 360). */
    private static Path sector(float cx, float cy, float inner, float outer, float start, float sweep) {
        Path path = new Path();
        if (sweep <= 0) {
            return path;
        }
        RectF out = new RectF(cx - outer, cy - outer, cx + outer, cy + outer);
        if (sweep >= 360f) {
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addCircle(cx, cy, outer, Path.Direction.CW);
            if (inner > 0) {
                path.addCircle(cx, cy, inner, Path.Direction.CW);
            }
            return path;
        }
        path.arcTo(out, start, sweep);
        if (inner > 0) {
            path.arcTo(new RectF(cx - inner, cy - inner, cx + inner, cy + inner), start + sweep, -sweep);
        } else {
            path.lineTo(cx, cy);
        }
        path.close();
        return path;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!rotationEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        float angle = (float) Math.toDegrees(Math.atan2(event.getY() - centerY, event.getX() - centerX));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartAngle = angle - rotationAngle;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            rotationAngle = angle - touchStartAngle;
            invalidate();
        }
        // Every event is consumed while rotation is on, so a tap never highlights a slice here,
        // whereas MPAndroidChart highlights the touched slice.
        return true;
    }
}
