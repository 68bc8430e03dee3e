/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * painting in one ARGB colour. Not the vendor's code.
 */
package org.afree.graphics;

import android.graphics.Paint;

public class SolidColor implements PaintType {

    private final int color;

    public SolidColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    @Override
    public void applyTo(Paint paint) {
        paint.setShader(null);
        paint.setColor(color);
    }
}
