/*
 * Stand-in for the Bluetooth thermal-printer SDK (com.printer.bluetooth.android; not served by any registry here):
 * a bitmap as 1-bit ESC/POS image bytes (raster GS v 0, or 24-dot ESC * stripes) and as a PNG file. A pixel prints
 * black when it is opaque and darker than mid-grey. Not the vendor's code.
 */
package com.printer.bluetooth.android.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

    private static boolean isBlack(int c) {
        int luminance = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        return Color.alpha(c) >= 128 && luminance < 128;
    }

    /** Saves the bitmap as a PNG file; 0 on success, -1 on failure. */
    public static int printBitmap2File(Bitmap bitmap, String filePath) {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            try {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? 0 : -1;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * The bitmap as one raster image command (GS v 0, normal density), moved right by left dots: 8 dots a byte,
     * the leftmost dot in the high bit.
     */
    public static byte[] bitmap2PrinterBytes(Bitmap bitmap, int left) {
        int width = bitmap.getWidth() + left;
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[8 + rowBytes * height];
        out[0] = 0x1D;
        out[1] = 0x76;
        out[2] = 0x30;
        out[3] = 0;
        out[4] = (byte) (rowBytes & 0xFF);
        out[5] = (byte) ((rowBytes >> 8) & 0xFF);
        out[6] = (byte) (height & 0xFF);
        out[7] = (byte) ((height >> 8) & 0xFF);
        int[] pixels = new int[bitmap.getWidth()];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);
            for (int x = 0; x < pixels.length; x++) {
                if (isBlack(pixels[x])) {
                    int dot = x + left;
                    out[8 + y * rowBytes + dot / 8] |= (byte) (0x80 >> (dot % 8));
                }
            }
        }
        return out;
    }

    /**
     * The bitmap as 24-dot double-density bit-image stripes (ESC * 33), each dot column repeated multiple times
     * and moved right by left dots, each stripe followed by a line feed at 24-dot line spacing (ESC 3 24), then
     * the default line spacing again (ESC 2).
     */
    public static byte[] bitmap2PrinterBytesDot(Bitmap bitmap, int multiple, int left) {
        multiple = Math.max(multiple, 1);
        int columns = left + bitmap.getWidth() * multiple;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x33);
        out.write(24);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int top = 0; top < h; top += 24) {
            out.write(0x1B);
            out.write(0x2A);
            out.write(33);
            out.write(columns & 0xFF);
            out.write((columns >> 8) & 0xFF);
            for (int i = 0; i < left * 3; i++) {
                out.write(0);
            }
            for (int x = 0; x < w; x++) {
                byte[] column = new byte[3];
                for (int k = 0; k < 24 && top + k < h; k++) {
                    if (isBlack(pixels[(top + k) * w + x])) {
                        column[k / 8] |= (byte) (0x80 >> (k % 8));
                    }
                }
                for (int m = 0; m < multiple; m++) {
                    out.write(column, 0, 3);
                }
            }
            out.write(0x0A);
        }
        out.write(0x1B);
        out.write(0x32);
        return out.toByteArray();
    }
}
