/*
 * Stand-in for MPAndroidChart 2.1.x (com.github.mikephil.charting; not served by any registry here):
 * colour palettes for data sets. The colours are this project's choice; not the vendor's code.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] JOYFUL_COLORS = {
            Color.rgb(230, 75, 110), Color.rgb(250, 160, 50), Color.rgb(250, 215, 70),
            Color.rgb(110, 200, 90), Color.rgb(60, 170, 220)
    };
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(190, 40, 60), Color.rgb(240, 120, 20), Color.rgb(245, 200, 0),
            Color.rgb(50, 150, 60), Color.rgb(40, 90, 170)
    };
    public static final int[] LIBERTY_COLORS = {
            Color.rgb(200, 230, 240), Color.rgb(150, 200, 215), Color.rgb(110, 170, 190),
            Color.rgb(70, 130, 150), Color.rgb(40, 90, 110)
    };
    public static final int[] PASTEL_COLORS = {
            Color.rgb(180, 160, 210), Color.rgb(240, 180, 200), Color.rgb(250, 220, 170),
            Color.rgb(180, 220, 190), Color.rgb(170, 200, 235)
    };

    /** The holo-theme blue. */
    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
