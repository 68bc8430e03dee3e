package com.mibeza.support;

import android.graphics.Typeface;

/**
 * The typeface of the ECG scale text.
 */
public class Fontstyle {

    public static Typeface getfonttype() {
        return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }
}
