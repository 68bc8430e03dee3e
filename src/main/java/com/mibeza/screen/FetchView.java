/*
 * Renders a twelve-lead ECG recording as a strip over a paper-style grid. set_data turns each raw
 * sample array into screen y coordinates held in static arrays and, while doing so, picks one
 * baseline level per channel. onDraw calls PlotPoints, which paints the grid, then lead labels and
 * calibration pulses once every baseline is known, then the traces, and then invalidates the view
 * so drawing repeats. Vertical placement reads shared values from DrawActivity and
 * Splash_ScreenActivity, so those must be set before set_data runs or the view draws. The
 * SurfaceHolder callbacks only start and stop a FetchPlotThread built in the constructor.
 */
package com.mibeza.screen;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibeza.support.Fontstyle;

import java.util.ArrayList;

/**
 * Draws on the canvas handed to onDraw, yet also registers as a surface callback. The Paints and
 * channel arrays declared static are shared by every instance, so a second FetchView reconfigures
 * and overwrites the same objects.
 */
public class FetchView extends ImageView implements SurfaceHolder.Callback {
    public static final String TAG = "FetchView";
    private final Paint ch2_color = new Paint();
    /**
     * Screen y coordinates for channel 1, filled by set_data. The field stays null until then, and
     * in that case PlotPoints draws only the grid.
     */
    public static int[] ch1_data_fetch;
    private static Paint ch1_color = new Paint();
    private static Paint ch_color_blue = new Paint();
    private final Paint grid_paint = new Paint();
    private final Paint cross_paint = new Paint();
    private final Paint outline_paint = new Paint();
    private final FetchPlotThread plot_thread;
    private static final int width1 = 4000;
    /**
     * Vertical gain applied to every raw sample in set_data: a raw value of 100 moves its point up
     * by (int)(100 * 0.62) = 62 pixels.
     */
    double mul_fact = 0.62;
    public boolean clear_screen = false;

    private static Paint ch_color_green = new Paint();
    private static Paint scale_paint = new Paint();
    private static Paint grid_paint_red = new Paint();
    private static Paint grid_paint_red1 = new Paint();
    private static Paint grid_paint_orange = new Paint();
    /**
     * Screen y coordinates for channels 2 to 12. set_data sizes each one to its own input array,
     * and they are read with the same startpoint offset as channel 1.
     */
    public static int[] ch2_data_fetch, ch3_data_fetch, ch4_data_fetch, ch5_data_fetch, ch6_data_fetch, ch7_data_fetch,
            ch8_data_fetch, ch9_data_fetch, ch10_data_fetch, ch11_data_fetch, ch12_data_fetch;
    public static Canvas canvas_;
    /**
     * While false, PlotPoints draws the lead labels and calibration pulses at the first sample,
     * provided all twelve baselines have been found.
     */
    boolean annotaion = false;


    /**
     * Timestamp strings indexed like the samples; PlotPoints prints one of them every 250 samples.
     */
    ArrayList<String> ecg_time;
    /**
     * Compared with "10" in yScale to choose the right-sided chest lead labels.
     */
    String lead_type;


    public FetchView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // getHandler() is cast to SurfaceHolder and this view is added as its callback. A
        // NullPointerException from that call is swallowed, so construction continues.
        try {
            ((SurfaceHolder) getHandler()).addCallback(this);
        } catch (NullPointerException e) {
        }
        // The thread receives the same cast holder, whatever the registration above achieved.
        plot_thread = new FetchPlotThread((SurfaceHolder) getHandler(), this);


        // Every constructor call sets these static Paints again. The static yScale and
        // yCalibration draw with them, so those methods only get these colours after some
        // FetchView has been built.
        ch_color_blue.setColor(Color.BLUE);
        ch_color_blue.setStrokeWidth(2);

        ch_color_green.setColor(Color.rgb(0, 102, 51));
        ch_color_green.setStrokeWidth(2);

        ch1_color.setColor(Color.BLACK);
        ch1_color.setStrokeWidth(2);

        ch2_color.setColor(Color.RED);

        grid_paint.setColor(Color.rgb(100, 100, 100));
        cross_paint.setColor(Color.rgb(70, 100, 70));
        outline_paint.setColor(Color.GREEN);

        grid_paint_red.setColor(Color.rgb(255, 0, 0));
        grid_paint_red1.setColor(Color.rgb(255, 0, 0));
        grid_paint_red1.setStrokeWidth(2);

        grid_paint_orange.setColor(Color.rgb(255, 204, 153));


        scale_paint.setColor(Color.BLACK);
        scale_paint.setTypeface(Fontstyle.getfonttype());
        Resources r = getContext().getResources();
        // Text size scales with display density so the time labels keep a similar physical size: a
        // density of 2.0 gives 12 * 2.0 = 24 pixels.
        float px = 12 * r.getDisplayMetrics().density;
        scale_paint.setTextSize(px);


    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        // The view is marked running before start. If start throws, for instance because a Thread
        // object cannot be started twice, the flag is cleared again below.
        plot_thread.setRunning(true);
        try {
            plot_thread.start();
        } catch (Exception e) {
            plot_thread.setRunning(false);
        }

    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format,
                               final int width, final int height) {
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        final boolean retry = true;
        // Clears the running flag, then blocks until the thread ends. retry is always true, so the
        // loop exits only through the break after a join returns; an interruption is logged and
        // the join is tried again.
        plot_thread.setRunning(false);
        while (retry)
            try {
                plot_thread.join();
                break;
            } catch (final InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
    }

    @Override
    public void onDraw(final Canvas canvas) {

        // Invalidating after each draw queues another onDraw, so the whole strip is repainted
        // continuously rather than only when the data changes.
        PlotPoints(canvas);
        this.invalidate();
    }

    /**
     * Returns the sample unchanged; every conversion in set_data passes through it.
     */
    private int check_limit(final int data) {
        return data;
    }

    /**
     * Converts the twelve raw sample arrays into screen coordinates in the static fields and keeps
     * the timestamps and lead type for drawing. Only indexes below both
     * DrawActivity.fetch_screen_limit and ch1_data.length are filled. Every other channel array
     * must be at least as long as ch1_data over that range, or an ArrayIndexOutOfBoundsException
     * leaves set_data.
     */
    public void set_data(final int[] ch1_data, final int[] ch2_data,
                         final int[] ch3_data, final int[] ch4_data, final int[] ch5_data, final int[] ch6_data,
                         final int[] ch7_data, final int[] ch8_data, final int[] ch9_data, final int[] ch10_data,
                         final int[] ch11_data, final int[] ch12_data, ArrayList<String> ecg_time, String lead_type) {
        this.lead_type = lead_type;
        this.ecg_time = ecg_time;

        // Fresh arrays are allocated on each call, so the coordinates of a previous recording are
        // replaced rather than overwritten in place.
        ch1_data_fetch = new int[ch1_data.length];

        ch2_data_fetch = new int[ch2_data.length];
        ch3_data_fetch = new int[ch3_data.length];
        ch4_data_fetch = new int[ch4_data.length];
        ch5_data_fetch = new int[ch5_data.length];
        ch6_data_fetch = new int[ch6_data.length];
        ch7_data_fetch = new int[ch7_data.length];
        ch8_data_fetch = new int[ch8_data.length];

        ch9_data_fetch = new int[ch9_data.length];
        ch10_data_fetch = new int[ch10_data.length];
        ch11_data_fetch = new int[ch11_data.length];
        ch12_data_fetch = new int[ch12_data.length];


        for (int i = 0; i < DrawActivity.fetch_screen_limit; i++) {

            // Indexes beyond channel 1's length stay 0 in every array, even though the loop itself
            // keeps running up to fetch_screen_limit.
            if (i < ch1_data.length) {

                // Screen y grows downward, so larger samples are drawn higher: with
                // screen_heigth_fetch 1000 and a sample of 100, y = 1000 - 220 - 62 = 718.
                ch1_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch1_data[i]) * mul_fact);
                ch2_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch2_data[i]) * mul_fact);
                ch3_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch3_data[i]) * mul_fact);
                ch4_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch4_data[i]) * mul_fact);
                ch5_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch5_data[i]) * mul_fact);

                ch6_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch6_data[i]) * mul_fact);
                ch7_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch7_data[i]) * mul_fact);
                ch8_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch8_data[i]) * mul_fact);

                ch9_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch9_data[i]) * mul_fact);
                ch10_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch10_data[i]) * mul_fact);
                ch11_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch11_data[i]) * mul_fact);

                ch12_data_fetch[i] = DrawActivity.screen_heigth_fetch - 220
                        - (int) (check_limit(ch12_data[i]) * mul_fact);

                // The baseline search skips the first sample, which has no predecessor, and also
                // the last 100 samples of channel 1.
                if (i >= 1 && i < ch1_data.length - 100) {
                    // One try guards all twelve checks. A current coordinate of 0 makes the
                    // integer division throw ArithmeticException; the catch absorbs it, and the
                    // remaining channels are skipped for that index.
                    try {


                        // The integer division equals 1 when, for positive values, the previous y
                        // is at least the current y but less than twice it: 718/700 counts, while
                        // 700/718 gives 0 and does not. On the fifteenth counted step the level is
                        // stored, and later matches leave it alone because the counter has passed
                        // 15.
                        if (ch1_data_fetch[i - 1] / ch1_data_fetch[i] == 1) {
                            Base_Line_counter1_fetch++;
                            if (Base_Line_counter1_fetch == 15) {
                                Base_Line1_fetch = ch1_data_fetch[i - 1];
                            }
                        }
                        if (ch2_data_fetch[i - 1] / ch2_data_fetch[i] == 1) {
                            Base_Line_counter2_fetch++;
                            if (Base_Line_counter2_fetch == 15) {
                                Base_Line2_fetch = ch2_data_fetch[i - 1];
                            }
                        }
                        // From channel 3 on, the stored level is the current sample, whereas
                        // channels 1 and 2 store the previous one.
                        if (ch3_data_fetch[i - 1] / ch3_data_fetch[i] == 1) {
                            Base_Line_counter3_fetch++;
                            if (Base_Line_counter3_fetch == 15) {
                                Base_Line3_fetch = ch3_data_fetch[i];
                            }
                        }
                        if (ch4_data_fetch[i - 1] / ch4_data_fetch[i] == 1) {
                            Base_Line_counter4_fetch++;
                            if (Base_Line_counter4_fetch == 15) {
                                Base_Line4_fetch = ch4_data_fetch[i];
                            }
                        }
                        if (ch5_data_fetch[i - 1] / ch5_data_fetch[i] == 1) {
                            Base_Line_counter5_fetch++;
                            if (Base_Line_counter5_fetch == 15) {
                                Base_Line5_fetch = ch5_data_fetch[i];
                            }
                        }
                        if (ch6_data_fetch[i - 1] / ch6_data_fetch[i] == 1) {
                            Base_Line_counter6_fetch++;
                            if (Base_Line_counter6_fetch == 15) {
                                Base_Line6_fetch = ch6_data_fetch[i];
                            }
                        }
                        if (ch7_data_fetch[i - 1] / ch7_data_fetch[i] == 1) {
                            Base_Line_counter7_fetch++;
                            if (Base_Line_counter7_fetch == 15) {
                                Base_Line7_fetch = ch7_data_fetch[i];
                            }
                        }
                        if (ch8_data_fetch[i - 1] / ch8_data_fetch[i] == 1) {
                            Base_Line_counter8_fetch++;
                            if (Base_Line_counter8_fetch == 15) {
                                Base_Line8_fetch = ch8_data_fetch[i];
                            }
                        }
                        if (ch9_data_fetch[i - 1] / ch9_data_fetch[i] == 1) {
                            Base_Line_counter9_fetch++;
                            if (Base_Line_counter9_fetch == 15) {
                                Base_Line9_fetch = ch9_data_fetch[i];
                            }
                        }
                        if (ch10_data_fetch[i - 1] / ch10_data_fetch[i] == 1) {
                            Base_Line_counter10_fetch++;
                            if (Base_Line_counter10_fetch == 15) {
                                Base_Line10_fetch = ch10_data_fetch[i];
                            }
                        }
                        if (ch11_data_fetch[i - 1] / ch11_data_fetch[i] == 1) {
                            Base_Line_counter11_fetch++;
                            if (Base_Line_counter11_fetch == 15) {
                                Base_Line11_fetch = ch11_data_fetch[i];
                            }
                        }
                        if (ch12_data_fetch[i - 1] / ch12_data_fetch[i] == 1) {
                            Base_Line_counter12_fetch++;
                            if (Base_Line_counter12_fetch == 15) {
                                Base_Line12_fetch = ch12_data_fetch[i];
                            }
                        }


                    } catch (Exception ex) {
                    }
                }

            }

        }

    }

    /**
     * One level per channel. Each stays 0 until set_data has counted fifteen matching steps for
     * it, and PlotPoints draws labels and calibration only when all twelve are non-zero.
     */
    int Base_Line1_fetch = 0, Base_Line2_fetch = 0, Base_Line3_fetch = 0,
            Base_Line4_fetch = 0, Base_Line5_fetch = 0, Base_Line6_fetch = 0,
            Base_Line7_fetch = 0, Base_Line8_fetch = 0, Base_Line9_fetch = 0,
            Base_Line10_fetch = 0, Base_Line11_fetch = 0, Base_Line12_fetch = 0;
    /**
     * set_data never resets these counters, so matches accumulate across calls rather than
     * restarting with each new recording.
     */
    int Base_Line_counter1_fetch = 0, Base_Line_counter2_fetch = 0,
            Base_Line_counter3_fetch = 0, Base_Line_counter4_fetch = 0,
            Base_Line_counter5_fetch = 0, Base_Line_counter6_fetch = 0,
            Base_Line_counter7_fetch = 0, Base_Line_counter8_fetch = 0,
            Base_Line_counter9_fetch = 0, Base_Line_counter10_fetch = 0,
            Base_Line_counter11_fetch = 0, Base_Line_counter12_fetch = 0;

    /**
     * Paints the whole strip onto the canvas given to onDraw. It draws the background and grid
     * first, then one line segment per channel for each pair of neighbouring samples, adding
     * labels, calibration pulses and time marks at chosen samples.
     */
    public void PlotPoints(final Canvas canvas) {

        // Resizes the view to the strip's width and height on every draw, so the layout follows
        // any change to those DrawActivity values.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DrawActivity.fetch_screen_limit, DrawActivity.screen_heigth_fetch);


        this.setLayoutParams(params);

        // Width of the strip in pixels. It bounds the vertical grid pass and sets the length of
        // each horizontal line.
        int limit = DrawActivity.fetch_screen_limit;

        int i = 1;
        // running count of grid lines, shared by vertical and horizontal lines
        int line = 1;
        // Counts the red vertical lines since the last thick one; every fifth of them gets the
        // wider stroke.
        int count = 0;

        // A light cream background is painted under the grid.
        canvas.drawColor(Color.rgb(250, 243, 224));
        while (i < limit) {
            if (line % 5 == 0) {

                // This red line is drawn before the branch, so every red position is stroked
                // twice.
                canvas.drawLine(i + 4, 1, i + 4, DrawActivity.fetch_screen_height_limit,
                        grid_paint_red);

                if (count == 4) {
                    canvas.drawLine(i + 4, 1, i + 4, DrawActivity.fetch_screen_height_limit,
                            grid_paint_red1);
                    count = 0;
                } else {
                    canvas.drawLine(i + 4, 1, i + 4, DrawActivity.fetch_screen_height_limit,
                            grid_paint_red);
                    count++;
                }

            } else {

                canvas.drawLine(i + 4, 1, i + 4, DrawActivity.fetch_screen_height_limit,
                        grid_paint_orange);

            }
            line++;
            i = i + 5;
        }
        int j = 1;

        // The horizontal pass reuses the line count left by the vertical pass, so which rows are
        // red depends on the strip width. With a limit of 1000, the 200 vertical lines leave line
        // at 201, and the first red row is the fifth one, at y = 25. Rows never get the thick
        // stroke.
        while (j < DrawActivity.fetch_screen_height_limit) {

            if (line % 5 == 0) {

                canvas.drawLine(1, j + 4, limit, j + 4, grid_paint_red);

            } else {

                canvas.drawLine(1, j + 4, limit, j + 4, grid_paint_orange);

            }
            line++;
            j = j + 5;
        }

        // A NullPointerException anywhere in trace drawing ends drawing for this frame, leaving
        // only what was already painted. This happens, for example, before set_data has created
        // the arrays or when there is no timestamp list.
        try {


            /**
             * Drawing ECG traces
             */

            for (int k = 0; k < ch1_data_fetch.length - 1; k++) {

                // Labels and calibration are drawn only at k = 0 of each frame, and only after
                // set_data has produced a non-zero baseline for all twelve channels.
                if (annotaion == false) {
                    if (((k == 0)) && !(Base_Line1_fetch == 0)
                            && !(Base_Line2_fetch == 0)
                            && !(Base_Line3_fetch == 0)
                            && !(Base_Line4_fetch == 0)
                            && !(Base_Line5_fetch == 0)
                            && !(Base_Line6_fetch == 0)
                            && !(Base_Line7_fetch == 0)
                            && !(Base_Line8_fetch == 0)
                            && !(Base_Line9_fetch == 0)
                            && !(Base_Line10_fetch == 0)
                            && !(Base_Line11_fetch == 0)
                            && !(Base_Line12_fetch == 0)) {
                        // Each label sits at the y of a sample at startpoint, moved by one of the
                        // row fractions of Splash_ScreenActivity.screen_he used below, then 20
                        // pixels lower. The arguments bind to yScale's parameters by position.
                        yScale(canvas,
                                ch1_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 1.51) + 20,
                                ch2_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 1.38) + 20,
                                ch3_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 1.25) + 20,
                                ch10_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 1.1) + 20,
                                ch11_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.97) + 20,
                                ch12_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.83) + 20,
                                ch7_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.56) + 20,
                                ch8_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.4) + 20,
                                ch9_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.24) + 20,
                                ch4_data_fetch[DrawActivity.startpoint + k]
                                        - (int) (Splash_ScreenActivity.screen_he * 0.067) + 20,
                                ch5_data_fetch[DrawActivity.startpoint + k]
                                        + (int) (Splash_ScreenActivity.screen_he * 0.13) + 20,
                                ch6_data_fetch[DrawActivity.startpoint + k]
                                        + (int) (Splash_ScreenActivity.screen_he * 0.26) + 20, lead_type);

                        // Baselines are passed 20 pixels high because yCalibration adds 20 back,
                        // which puts each pulse foot exactly at the baseline minus the row offset.
                        // The arguments bind to yCalibration's parameters by position, so the
                        // seventh value here fills val7.
                        yCalibration(canvas, Base_Line1_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 1.51)
                                        - 20,
                                Base_Line2_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 1.38)
                                        - 20,
                                Base_Line3_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 1.25)
                                        - 20,
                                Base_Line10_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 1.1)
                                        - 20,
                                Base_Line11_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.97)
                                        - 20,
                                Base_Line12_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.83)
                                        - 20,
                                Base_Line4_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.56)
                                        - 20,
                                Base_Line5_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.4)
                                        - 20,
                                Base_Line6_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.24)
                                        - 20,

                                Base_Line7_fetch
                                        - (int) (Splash_ScreenActivity.screen_he * 0.067)
                                        - 20,
                                Base_Line8_fetch
                                        + (int) (Splash_ScreenActivity.screen_he * 0.13)
                                        - 20,
                                Base_Line9_fetch
                                        + (int) (Splash_ScreenActivity.screen_he * 0.26)
                                        - 20);

                    }
                }
                int left, right, top, bottom;
                // Samples are drawn half a pixel apart: using integer division, x runs from (k +
                // 41) / 2 to (k + 42) / 2. So k = 0 spans 20 to 21, and k = 1 is a vertical step
                // at 21. The traces therefore start clear of the calibration pulse, which occupies
                // x 0 to 21.
                left = k + 40;
                right = left + 1;
                // The inner catch handles an index past the end of an array, which happens once
                // startpoint + k + 1 reaches an array's length. The stack trace is printed and the
                // loop moves on to the next k.
                try {
                // Each row is the channel's coordinate lifted by a fixed fraction of screen_he,
                // and larger fractions put the row higher on screen.
                top = ch1_data_fetch[DrawActivity.startpoint + k]
                        - (int) (Splash_ScreenActivity.screen_he * 1.51);
                bottom = ch1_data_fetch[DrawActivity.startpoint + k + 1]
                        - (int) (Splash_ScreenActivity.screen_he * 1.51);

                // The channel 1 segment uses black; channels 2 and 3 follow in blue and green, and
                // all later rows are black.
                canvas.drawLine(right/2, top, (right + 1)/2, bottom, ch1_color);


                canvas.drawLine(right/2,
                        ch2_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 1.38),(right+1)/2,
                        ch2_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 1.38),
                        ch_color_blue);

                canvas.drawLine(right/2,
                        ch3_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 1.25), (right + 1)/2,
                        ch3_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 1.25),
                        ch_color_green);

                canvas.drawLine(right / 2,
                        ch10_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 1.1), (right + 1) / 2,
                        ch10_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 1.1), ch1_color);

                canvas.drawLine(right/2,
                        ch11_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.97), (right + 1) / 2,
                        ch11_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.97), ch1_color);

                canvas.drawLine(right/2,
                        ch12_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.83),(right+1)/2,
                        ch12_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.83),
                        ch1_color);

                canvas.drawLine(right/2,
                        ch4_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.56), (right + 1) / 2,
                        ch4_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.56), ch1_color);

                canvas.drawLine(right/2,
                        ch5_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.4), (right + 1)/2,
                        ch5_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.4), ch1_color);
                canvas.drawLine(right/2,
                        ch6_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.24), (right+1)/2,
                        ch6_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.24),
                        ch1_color);

                canvas.drawLine(right/2,
                        ch7_data_fetch[DrawActivity.startpoint + k]
                                - (int) (Splash_ScreenActivity.screen_he * 0.067), (right + 1)/2,
                        ch7_data_fetch[DrawActivity.startpoint + k + 1]
                                - (int) (Splash_ScreenActivity.screen_he * 0.067),
                        ch1_color);

                // Channels 8 and 9 add their offset instead of subtracting it, which places these
                // rows below the y that set_data computed.
                canvas.drawLine(right/2,
                        ch8_data_fetch[DrawActivity.startpoint + k]
                                + (int) (Splash_ScreenActivity.screen_he * 0.13),(right+1)/2,
                        ch8_data_fetch[DrawActivity.startpoint + k + 1]
                                + (int) (Splash_ScreenActivity.screen_he * 0.13),
                        ch1_color);

                canvas.drawLine(right/2,
                        ch9_data_fetch[DrawActivity.startpoint + k]
                                + (int) (Splash_ScreenActivity.screen_he * 0.26), (right+1)/2,
                        ch9_data_fetch[DrawActivity.startpoint + k + 1]
                                + (int) (Splash_ScreenActivity.screen_he * 0.26),
                        ch1_color);

                    // Every 250 samples a time mark is written at that sample's x and a fixed y of
                    // 500: k = 250 gives left 290 and x 145. The list is read at k, not startpoint
                    // + k. The text drops everything from the last ':' on, so each timestamp needs
                    // a ':'; without one, substring(0, -1) throws an exception that neither catch
                    // here handles.
                    if ((k % 250) == 0) {
                        if (ecg_time.size() > k) {
                            String time = ecg_time.get(k).substring(0, ecg_time.get(k).lastIndexOf(":"));
                            canvas.drawText(time, left / 2, 500, scale_paint);
                        }
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();

                }

            }

        } catch (NullPointerException ex) {

        }

    }

    /**
     * Writes the twelve lead names at x = 0, each at the y passed for it, and the first three use
     * the same colours as their traces. When lead_type equals "10", ignoring case, the last four
     * chest labels get an R suffix; any other value, null included, gives V3 to V6.
     */
    public static void yScale(Canvas canvas, int ch1_yvalue, int ch2_yvalue,
                       int ch3_yvalue, int ch10_yvalue, int ch11_yvalue,
                       int ch12_yvalue, int ch7_yvalue, int ch8_yvalue,
                       int ch9_yvalue, int ch4_yvalue, int ch5_yvalue,
                       int ch6_yvalue, String lead_type) {


        // The labels use the trace paints, so their text size is the Paint's own rather than the
        // density-scaled size of scale_paint.
        canvas.drawText("Lead I", 0, ch1_yvalue, ch1_color);
        canvas.drawText("Lead II", 0, ch2_yvalue, ch_color_blue);
        canvas.drawText("Lead III", 0, ch3_yvalue, ch_color_green);
        canvas.drawText("aVR", 0, ch10_yvalue, ch1_color);
        canvas.drawText("aVL", 0, ch11_yvalue, ch1_color);
        canvas.drawText("aVF", 0, ch12_yvalue, ch1_color);
        canvas.drawText("V1", 0, ch7_yvalue, ch1_color);
        canvas.drawText("V2", 0, ch8_yvalue, ch1_color);

        if ("10".equalsIgnoreCase(lead_type)) {
            canvas.drawText("V3R", 0, ch9_yvalue, ch1_color);
            canvas.drawText("V4R", 0, ch4_yvalue, ch1_color);
            canvas.drawText("V5R", 0, ch5_yvalue, ch1_color);
            canvas.drawText("V6R", 0, ch6_yvalue, ch1_color);
        } else {
            canvas.drawText("V3", 0, ch9_yvalue, ch1_color);
            canvas.drawText("V4", 0, ch4_yvalue, ch1_color);
            canvas.drawText("V5", 0, ch5_yvalue, ch1_color);
            canvas.drawText("V6", 0, ch6_yvalue, ch1_color);
        }


    }

    /**
     * Draws the same square pulse for each of the twelve rows, 21 pixels wide starting at x = 0.
     * Each val is a reference level: the foot is drawn at val + 20 and the top at val - 30, 50
     * pixels higher. With val 400, the foot runs at y 420 for x 0 to 6 and 14 to 21, the edges
     * stand at x 6 and x 13, and the top runs at y 370 from x 7 to 13.
     */
    public static void yCalibration(Canvas canvas, int val1, int val2, int val3,
                             int val10, int val11, int val12, int val7, int val8, int val9,
                             int val4, int val5, int val6) {

        for (int i = 0; i < 21; i++) {

            // Calibration pulse: low outside 6..13, raised by 50 between 6 and 13
            if (i < 6 || i > 13) {
                canvas.drawLine(i, val1 + 20, i + 1, val1 + 20, ch1_color);
                canvas.drawLine(i, val2 + 20, i + 1, val2 + 20, ch1_color);
                canvas.drawLine(i, val3 + 20, i + 1, val3 + 20, ch1_color);
                canvas.drawLine(i, val7 + 20, i + 1, val7 + 20, ch1_color);
                canvas.drawLine(i, val8 + 20, i + 1, val8 + 20, ch1_color);
                canvas.drawLine(i, val9 + 20, i + 1, val9 + 20, ch1_color);
                canvas.drawLine(i, val10 + 20, i + 1, val10 + 20, ch1_color);
                canvas.drawLine(i, val11 + 20, i + 1, val11 + 20, ch1_color);
                canvas.drawLine(i, val12 + 20, i + 1, val12 + 20, ch1_color);
                canvas.drawLine(i, val4 + 20, i + 1, val4 + 20, ch1_color);
                canvas.drawLine(i, val5 + 20, i + 1, val5 + 20, ch1_color);
                canvas.drawLine(i, val6 + 20, i + 1, val6 + 20, ch1_color);

            } else if (i == 6) {
                // The rising edge is a vertical line joining foot and top at x = 6; no flat
                // segment is drawn at this step.
                canvas.drawLine(i, val1 + 20, i, val1 - 30, ch1_color);
                canvas.drawLine(i, val2 + 20, i, val2 - 30, ch1_color);
                canvas.drawLine(i, val3 + 20, i, val3 - 30, ch1_color);
                canvas.drawLine(i, val7 + 20, i, val7 - 30, ch1_color);
                canvas.drawLine(i, val8 + 20, i, val8 - 30, ch1_color);
                canvas.drawLine(i, val9 + 20, i, val9 - 30, ch1_color);

                canvas.drawLine(i, val10 + 20, i, val10 - 30, ch1_color);
                canvas.drawLine(i, val11 + 20, i, val11 - 30, ch1_color);
                canvas.drawLine(i, val12 + 20, i, val12 - 30, ch1_color);
                canvas.drawLine(i, val4 + 20, i, val4 - 30, ch1_color);
                canvas.drawLine(i, val5 + 20, i, val5 - 30, ch1_color);
                canvas.drawLine(i, val6 + 20, i, val6 - 30, ch1_color);
            } else if (i > 6 && i < 13) {
                canvas.drawLine(i, val1 - 30, i + 1, val1 - 30, ch1_color);
                canvas.drawLine(i, val2 - 30, i + 1, val2 - 30, ch1_color);
                canvas.drawLine(i, val3 - 30, i + 1, val3 - 30, ch1_color);
                canvas.drawLine(i, val7 - 30, i + 1, val7 - 30, ch1_color);
                canvas.drawLine(i, val8 - 30, i + 1, val8 - 30, ch1_color);
                canvas.drawLine(i, val9 - 30, i + 1, val9 - 30, ch1_color);
                canvas.drawLine(i, val10 - 30, i + 1, val10 - 30, ch1_color);
                canvas.drawLine(i, val11 - 30, i + 1, val11 - 30, ch1_color);
                canvas.drawLine(i, val12 - 30, i + 1, val12 - 30, ch1_color);
                canvas.drawLine(i, val4 - 30, i + 1, val4 - 30, ch1_color);
                canvas.drawLine(i, val5 - 30, i + 1, val5 - 30, ch1_color);
                canvas.drawLine(i, val6 - 30, i + 1, val6 - 30, ch1_color);

            } else if (i == 13) {
                // Falling edge at x = 13. The last piece of the flat top, from 12 to 13, was drawn
                // at i = 12, and the foot resumes at i = 14.
                canvas.drawLine(i, val1 + 20, i, val1 - 30, ch1_color);
                canvas.drawLine(i, val2 + 20, i, val2 - 30, ch1_color);
                canvas.drawLine(i, val3 + 20, i, val3 - 30, ch1_color);
                canvas.drawLine(i, val7 + 20, i, val7 - 30, ch1_color);
                canvas.drawLine(i, val8 + 20, i, val8 - 30, ch1_color);
                canvas.drawLine(i, val9 + 20, i, val9 - 30, ch1_color);

                canvas.drawLine(i, val10 + 20, i, val10 - 30, ch1_color);
                canvas.drawLine(i, val11 + 20, i, val11 - 30, ch1_color);
                canvas.drawLine(i, val12 + 20, i, val12 - 30, ch1_color);
                canvas.drawLine(i, val4 + 20, i, val4 - 30, ch1_color);
                canvas.drawLine(i, val5 + 20, i, val5 - 30, ch1_color);
                canvas.drawLine(i, val6 + 20, i, val6 - 30, ch1_color);
            }

        }

    }
}
