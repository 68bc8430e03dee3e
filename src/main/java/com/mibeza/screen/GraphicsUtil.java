/*
 * Turns a photo into a round bitmap: it keeps the centred square, masks it to a circle and may add
 * a white ring.
 */
package com.mibeza.screen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helper for the round patient photo.
 */
public class GraphicsUtil {

    /**
     * Crops the centre square of the bitmap to a circle and draws a white
     * ring of the given width around it.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int borderWidth) {
        if (bitmap == null) {
            return null;
        }
        // The side is the shorter edge: for 400x300, size is 300, left 50 and top 0, so the middle
        // 300x300 is kept.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        RectF circle = new RectF(0, 0, size, size);
        // Clears to fully transparent so that the corners outside the circle stay see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawOval(circle, paint);
        // SRC_IN draws the photo only where the black oval already has alpha, so the oval's colour
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
                new Rect(0, 0, size, size), paint);
        if (borderWidth > 0) {
            paint.setXfermode(null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(Color.WHITE);
            // A stroke is centred on its path, so insetting by half its width keeps the whole ring
            // inside the bitmap; width 4 gives an oval from 2 to size - 2.
            float half = borderWidth / 2f;
            canvas.drawOval(new RectF(half, half, size - half, size - half), paint);
        }
        return output;
    }
}
