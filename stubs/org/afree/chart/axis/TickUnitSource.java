/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * picks the step between an axis's ticks: 1, 2 or 5 times a power of ten, whole numbers only if so made. Not the
 * vendor's code.
 */
package org.afree.chart.axis;

public class TickUnitSource {

    private final boolean integers;

    public TickUnitSource(boolean integers) {
        this.integers = integers;
    }

    /** The smallest step that divides the range into at most maxTicks parts. */
    public double getStep(double range, int maxTicks) {
        double raw = range / maxTicks;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = raw <= magnitude ? magnitude : raw <= 2 * magnitude ? 2 * magnitude
                : raw <= 5 * magnitude ? 5 * magnitude : 10 * magnitude;
        return integers ? Math.max(1, Math.rint(step)) : step;
    }
}
