package com.printer.bluetooth.android;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/**
 * NATIVE mode draws real pixels, so bitmap sizes come from the real Canvas code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintGraphicsTest {

    @Test
    public void canvasImageIsExportedEmptyOrDrawnPastItsEnd() {
        // nothing drawn yet: one blank row; a line running past the 384 x 1920 canvas: the whole canvas
        PrintGraphics pg = new PrintGraphics();
        pg.init(PrinterType.TIII);
        Bitmap empty = pg.getCanvasImage();
        assertEquals(384, empty.getWidth());
        assertEquals(1, empty.getHeight());
        // The line ends beyond row 1920, and the export stops at the canvas height.
        pg.drawLine(10, 1900, 10, 2000);
        assertEquals(1920, pg.getCanvasImage().getHeight());
    }
}
