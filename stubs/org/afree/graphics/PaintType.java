/*
 * Stand-in for AFreeChart 0.0.4 (org.afree; not served by any registry here):
 * how a shape or text is painted. Not the vendor's code.
 */
package org.afree.graphics;

import android.graphics.Paint;

public interface PaintType {

    /** Sets this paint type on an android Paint. */
    void applyTo(Paint paint);
}
