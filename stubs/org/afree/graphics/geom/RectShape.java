/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * a rectangle (x, y, width, height) to draw a chart into. Not the vendor's code.
 */
package org.afree.graphics.geom;

import android.graphics.RectF;

public class RectShape {

    private final double x, y, width, height;

    public RectShape(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public RectF toRectF() {
        return new RectF((float) x, (float) y, (float) (x + width), (float) (y + height));
    }
}
