/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * a named series of (x, y) points kept in ascending x order (points with equal x keep the order they were added
 * in). Not the vendor's code.
 */
package org.afree.data.xy;

import java.util.Arrays;

public class XYSeries {

    private final Comparable<?> key;
    private double[] xs = new double[16];
    private double[] ys = new double[16];
    private int count;

    public XYSeries(Comparable<?> key) {
        this.key = key;
    }

    public Comparable<?> getKey() {
        return key;
    }

    public void add(double x, double y) {
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        int at = count;
        while (at > 0 && xs[at - 1] > x) {
            at--;
        }
        System.arraycopy(xs, at, xs, at + 1, count - at);
        System.arraycopy(ys, at, ys, at + 1, count - at);
        xs[at] = x;
        ys[at] = y;
        count++;
    }

    public int getItemCount() {
        return count;
    }

    public double getX(int item) {
        return xs[item];
    }

    public double getY(int item) {
        return ys[item];
    }
}
