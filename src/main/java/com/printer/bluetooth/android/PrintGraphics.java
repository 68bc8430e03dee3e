/*
 * Renders text, lines, rectangles, ellipses and images onto an off-screen white bitmap sized for
 * the printer type, then hands out the used part as a bitmap, a file or printer dot bytes. Either
 * init or initCanvas followed by initPaint must run before any draw or setter call, because every
 * one of them goes through the shared canvas and paint. Each draw call pushes the length field
 * down to the lowest y it reached. getCanvasImage then crops the bitmap to that height, so later
 * output covers only the drawn area.
 */
package com.printer.bluetooth.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.printer.bluetooth.android.util.Utils;

import java.util.Locale;

/**
 * 打印图像
 *
 */
public class PrintGraphics {

    /**
     * Draws into the bitmap field, so every draw call changes the image that getCanvasImage crops.
     */
    private Canvas canvas = null;
    public Paint paint = null;
    private Bitmap bitmap = null;

    /**
     * Lowest y reached by any draw call so far; it only grows and is never reset, even when
     * initCanvas is called again.
     */
    private float length = 0; //画面使用高度 默认从0开始
    private int width; //画面宽度

    /**
     * Width of the last image drawn by any drawImage overload; it is overwritten on each
     * successful draw.
     */
    int intPicWidth = 0; //加入的图片宽度

    public int getLength() {
        return (int) this.length;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * 初始化 Canvas对象
     *
     * @param nDefineWidth an integer value.
     */
    public void initCanvas(int nDefineWidth) {
        // The canvas is five times as tall as it is wide, for example 384 x 1920 for the default
        // printer type; anything drawn below that height is lost.
        bitmap = Bitmap.createBitmap(nDefineWidth,
                nDefineWidth * 5, Bitmap.Config.ARGB_4444);
        canvas = new Canvas(bitmap);
        // Starts from white, so undrawn pixels stay blank on the printed output.
        canvas.drawColor(Color.WHITE);
        width = nDefineWidth;
    }

    /**
     * 初始化Paint对象
     */
    public void initPaint() {
        this.paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Style.STROKE);
    }

    /**
     * 初始化
     *
     * @param printType current printer type。
     */
    public void init(PrinterType printType) {
        //设定画布大小
        if (printType == PrinterType.T9) {
            // The printer type only decides the canvas width in pixels: 576 for T9, 240 for T5,
            // and 384 for every other type.
            initCanvas(576);
        } else if (printType == PrinterType.T5) {
            initCanvas(240);
        } else {
            initCanvas(384);
        }
        initPaint();
    }

    /**
     * 设定文本属性
     *
     * @param font
     */
    public void setFontProperty(FontProperty font) {
        //取字体
        if (font.sFace != null) {
            // If setting the requested typeface throws, the default typeface is used instead, so a
            // bad face never stops the remaining font settings from being applied.
            try {
                paint.setTypeface(font.sFace);
            } catch (Exception e) {
                paint.setTypeface(Typeface.DEFAULT);
            }
        } else {
            paint.setTypeface(Typeface.DEFAULT);
        }
        //加粗
        if (font.bBold) {
            paint.setFakeBoldText(true);
        } else {
            paint.setFakeBoldText(false);
        }
        //斜体
        if (font.bItalic) {
            // A negative skew slants glyphs to the right, which imitates italics when the typeface
            // has no italic style.
            paint.setTextSkewX(-0.5f);
        } else {
            paint.setTextSkewX(0.0f);
        }
        //下划线
        if (font.bUnderLine) {
            paint.setUnderlineText(true);
        } else {
            paint.setUnderlineText(false);
        }
        // 删除线
        if (font.bStrikeout) {
            paint.setStrikeThruText(true);
        } else { // 删除线
            paint.setStrikeThruText(false);
        }
        paint.setTextSize(font.iSize);
    }

    /**
     * 设定线宽
     *
     * @param size
     */
    public void setLineWidth(float size) {
        paint.setStrokeWidth(size);
    }

    public void setTextSize(int size) {
        paint.setTextSize(size);
    }

    public void setItalic(boolean italic) {
        if (italic) {
            paint.setTextSkewX(-0.5f);
        } else {
            paint.setTextSkewX(0.0f);
        }
    }

    public void setStrikeThruText(boolean strikeThru) {
        paint.setStrikeThruText(strikeThru);
    }

    public void setUnderlineText(boolean underline) {
        paint.setUnderlineText(underline);
    }

    public void setFakeBoldText(boolean fakeBold) {
        paint.setFakeBoldText(fakeBold);
    }


    /**
     * 打印指定文字
     *
     * @param x
     * @param y
     */
    public void drawText(float x, float y, String str) {
        // y is the text baseline; adding the paint's descent makes length also cover descenders,
        // for example baseline 30 with descent 6 gives a length of 36.
        canvas.drawText(str, x, y, paint);
        if (this.length < y + paint.descent()) {
            this.length = y + paint.descent();
        }
    }

    /**
     * 直线
     *
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     */
    public void drawLine(float x1, float y1, float x2, float y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
        // Only the larger y counts, so a line drawn upward still extends the used height to its
        // lower end.
        if (this.length < (y1 > y2 ? y1 : y2)) {
            this.length = (y1 > y2 ? y1 : y2);
        }
    }

    /**
     * 打印矩形
     *
     * @param x1  start x
     * @param y1  start y
     * @param x2  end x
     * @param y2  end y
     */
    public void drawRectangle(float x1, float y1, float x2, float y2) {
        canvas.drawRect(x1, y1, x2, y2, paint);
        if (this.length < (y1 > y2 ? y1 : y2)) {
            this.length = (y1 > y2 ? y1 : y2);
        }
    }

    /**
     * 打印椭圆
     *
     * @param x1  start x
     * @param y1  start y
     * @param x2  end x
     * @param y2  end y
     */
    public void drawEllips(float x1, float y1, float x2, float y2) {
        RectF rect = new RectF(x1, y1, x2, y2);
        canvas.drawOval(rect, paint);
        if (this.length < (y1 > y2 ? y1 : y2)) {
            this.length = (y1 > y2 ? y1 : y2);
        }
    }

    /**
     * 打印图片
     *
     * @param x
     * @param y
     */
    public boolean drawImage(float x, float y, String rsName) {
        // Any exception while decoding or drawing the file is caught, printed and returned as
        // false, and length is left unchanged.
        try {
            Bitmap image = BitmapFactory.decodeFile(rsName);
            canvas.drawBitmap(image, x, y, null);
            if (this.length < (y + image.getHeight())) {
                this.length = (y + image.getHeight());
            }
            intPicWidth = image.getWidth();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打印图片
     *
     * @param x
     * @param y
     */
    public boolean drawImage(float x, float y, Context context, int resID) {
        try {
            Bitmap image = BitmapFactory.decodeResource(context.getResources(),
                    resID);
            canvas.drawBitmap(image, x, y, null);
            if (this.length < (y + image.getHeight())) {
                this.length = (y + image.getHeight());
            }
            intPicWidth = image.getWidth();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打印图片
     *
     * @param x
     * @param y
     */
    public void drawImage(float x, float y, Bitmap bitmap) {
        try {
            canvas.drawBitmap(bitmap, x, y, null);
            if (this.length < (y + bitmap.getHeight())) {
                this.length = (y + bitmap.getHeight());
            }
            intPicWidth = bitmap.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 以图片格式保存
     */
    public int saveCanvasImage(String filepath) {
        return Utils.printBitmap2File(getCanvasImage(), filepath);
    }

    public Bitmap getCanvasImage() {
        // Crops from the top at the full canvas width and at the used height, clamped between 1
        // and the bitmap height. For example, length 100.6 gives 100 rows, and an untouched canvas
        // still gives a 1-row bitmap, because createBitmap rejects a height of 0.
        return Bitmap.createBitmap(bitmap, 0, 0, width, Math.max(1, Math.min(getLength(), bitmap.getHeight())));
    }

    /**
     * 以图片格式保存
     *
     * @deprecated
     */
    @Deprecated
    public void printPng() {
        saveCanvasImage("/sdcard/0.png");
    }

    /**
     * 输出点阵
     *
     * @deprecated
     */
    @Deprecated
    public byte[] printDraw() {
        return Utils.bitmap2PrinterBytes(getCanvasImage(), 0);
    }

    /**
     * 输出点阵
     *
     * @deprecated
     */
    @Deprecated
    public byte[] printDrawDot() {
        return Utils.bitmap2PrinterBytesDot(getCanvasImage(), 1, 0);
    }

    /**
     * 得到单个字符长度
     */
    public float getCharacterWidth(int size) {
        // The text size is changed only to measure font spacing and is then restored, so the
        // caller's paint state is kept.
        float oldSize = paint.getTextSize();
        paint.setTextSize(size);
        float result = paint.getFontSpacing();
        paint.setTextSize(oldSize);
        String language = Locale.getDefault().getLanguage();
        // For languages other than Japanese, Korean and Chinese, the width is halved, for example
        // a spacing of 24 gives 12. Full-width CJK glyphs take the whole spacing, and other
        // scripts are assumed to take half of it.
        if (!language.equals("ja") && !language.equals("ko") && !language.equals("zh")) {
            result = result / 2.0f;
        }
        return result;
    }
}
