/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * a numeric axis: its range (fitted to the data until setRange fixes it), tick steps, visibility and label.
 * Not the vendor's code.
 */
package org.afree.chart.axis;

import java.util.ArrayList;
import java.util.List;

public class NumberAxis {

    private final String label;
    private double lower = 0, upper = 1;
    private boolean autoRange = true;
    private boolean visible = true;
    private boolean axisLineVisible = true;
    private TickUnitSource tickUnits = new TickUnitSource(false);

    public NumberAxis(String label) {
        this.label = label;
    }

    public static TickUnitSource createIntegerTickUnits() {
        return new TickUnitSource(true);
    }

    public void setStandardTickUnits(TickUnitSource source) {
        tickUnits = source;
    }

    /** Fixes the axis to lower..upper. */
    public void setRange(double lower, double upper) {
        if (lower >= upper) {
            throw new IllegalArgumentException("Range: lower must be less than upper");
        }
        this.lower = lower;
        this.upper = upper;
        autoRange = false;
    }

    /** Fits the range to the data's min..max while no range has been set. */
    public void fitRange(double min, double max) {
        if (!autoRange || min > max) {
            return;
        }
        if (min == max) {
            min -= 1;
            max += 1;
        }
        lower = min;
        upper = max;
    }

    public double getLowerBound() {
        return lower;
    }

    public double getUpperBound() {
        return upper;
    }

    public String getLabel() {
        return label;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setAxisLineVisible(boolean visible) {
        axisLineVisible = visible;
    }

    public boolean isAxisLineVisible() {
        return axisLineVisible;
    }

    /** The tick values within the range, about ten of them. */
    public List<Double> getTicks() {
        double step = tickUnits.getStep(upper - lower, 10);
        List<Double> ticks = new ArrayList<Double>();
        for (double v = Math.ceil(lower / step) * step; v <= upper + step * 1e-9; v += step) {
            ticks.add(v);
        }
        return ticks;
    }
}
