/*
 * Stand-in for the Bluetooth thermal-printer SDK (com.printer.bluetooth.android; not served by any registry here):
 * the text style PrintGraphics draws with. Not the vendor's code.
 */
package com.printer.bluetooth.android;

import android.graphics.Typeface;

public class FontProperty {

    public boolean bBold;
    public boolean bItalic;
    public boolean bUnderLine;
    public boolean bStrikeout;
    public int iSize;
    public Typeface sFace;

    public void setFont(boolean bold, boolean italic, boolean underLine, boolean strikeout, int size, Typeface face) {
        bBold = bold;
        bItalic = italic;
        bUnderLine = underLine;
        bStrikeout = strikeout;
        iSize = size;
        sFace = face;
    }
}
