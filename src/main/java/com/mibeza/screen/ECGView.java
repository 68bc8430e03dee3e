package com.mibeza.screen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.mibeza.support.Fontstyle;

/**
 * An ImageView whose drawing all happens in onDraw; the SurfaceHolder.Callback methods only manage
 * the lifetime of plot_thread and do no drawing of their own.
 */
public class ECGView extends ImageView implements SurfaceHolder.Callback
{

    /**
     * Log tag passed to every Log.e call in this class; the baseline messages go to standard
     * output instead.
     */
    private static final String TAG = "ECGView";
    /**
     * Read once when the class loads, so the twelve channel arrays below keep this size even if
     * MainActivity.screen_limit changes later; PlotPoints also uses it as the pixel width of the
     * grid and of each panel split.
     */
    private static int width= MainActivity.screen_limit;
    /**
     * Plotted y values for channel 1, one per sample. The extra slot past width lets the draw loop
     * read index k + 1 when k is the last sample. Public and static, so every instance and any
     * other class shares the same buffers; set_data fills them and PlotPoints reads them.
     */
    public static int[] ch1_data = new int[width+1];
    public static int[] ch2_data = new int[width+1];
    public static int[] ch3_data = new int[width+1];

    /**
     * Channels 4 to 6: the top three rows of the right column in the twelve-lead layout, named V1
     * to V3, and the left column in the chest-lead layout.
     */
    public static int[] ch4_data = new int[width+1];
    public static int[] ch5_data = new int[width+1];
    public static int[] ch6_data = new int[width+1];

    /**
     * Channels 7 to 9: the lower three rows of the right column in both the twelve-lead and
     * chest-lead layouts, named V4 to V6, or V4R to V6R when MainActivity.lead12Back is set.
     */
    public static int[] ch7_data = new int[width+1];
    public static int[] ch8_data = new int[width+1];
    public static int[] ch9_data = new int[width+1];

    /**
     * Channels 10 to 12: the lower three rows of the left column in the twelve-lead layout, named
     * aVR, aVL and aVF, and the right column in the limb-lead layout.
     */
    public static int[] ch10_data = new int[width+1];
    public static int[] ch11_data = new int[width+1];
    public static int[] ch12_data = new int[width+1];

    /**
     * Trace paints are static because the static label methods yScale and yScale6 draw text with
     * them; each construction sets their colours again on the same shared objects. Blue is used
     * for the middle trace of each group of three.
     */
    private static Paint ch_color_blue = new Paint();
    private static Paint ch_color_green = new Paint();
    /**
     * Black paint for the first trace of each group of three, for every calibration pulse, for the
     * single-lead trace and for the panel divider.
     */
    private static Paint ch1_color = new Paint();
    private static Paint ch_color_red = new Paint();


    private static Paint ch1_color_cyan = new Paint();
    private static Paint ch1_color_magenta = new Paint();
    private static Paint grid_paint = new Paint();
    private static Paint grid_paint1 = new Paint();

    /**
     * Two identical reds; the second differs only by its 2-pixel stroke and marks every fifth red
     * grid line.
     */
    private static Paint grid_paint_red = new Paint();
    private static Paint grid_paint_red1 = new Paint();

    private static Paint grid_paint_orange = new Paint();
    /**
     * Text paint for the time marks under the traces; lead names use the trace paints instead.
     */
    private static Paint scale_paint = new Paint();
    /**
     * Scale applied to each raw sample in set_data before it is subtracted from
     * MainActivity.screen_heigth_limit; a sample of 200 becomes 124 pixels above that limit.
     */
    double mul_fact = .62;

    /**
     * Number of samples drawn per frame and read per set_data call; taken from the same
     * MainActivity.screen_limit as width, but when this instance is built rather than when the
     * class loads.
     */
    private final int graph_limit=MainActivity.screen_limit;
    /**
     * Per-channel baseline y values, in the same units as the chN_data arrays. They stay 0 until
     * set_data takes one at its 15th level match or PlotPoints copies sample 10 during analysis;
     * calibration pulses and lead names are positioned from them.
     */
    int Base_Line1=0,Base_Line2=0,Base_Line3=0,Base_Line4=0,Base_Line5=0,Base_Line6=0,Base_Line7=0,Base_Line8=0,Base_Line9=0,Base_Line10=0,Base_Line11=0,Base_Line12=0;
    /**
     * Counts of level sample pairs per channel. set_data only increments them; PlotPoints zeroes
     * them in the two-panel layouts and yCalibrationSingle does so in the single-lead layout. They
     * keep growing across set_data calls until one of those resets runs.
     */
    int Base_Line_counter1=0,Base_Line_counter2=0,Base_Line_counter3=0,Base_Line_counter4=0,Base_Line_counter5=0,Base_Line_counter6=0,Base_Line_counter7=0,Base_Line_counter8=0,Base_Line_counter9=0,Base_Line_counter10=0,Base_Line_counter11=0,Base_Line_counter12=0;
    public boolean clear_screen = false;


    private final Paint ch2_color = new Paint();
  
    private final Paint cross_paint = new Paint();
    private final Paint outline_paint = new Paint();
    /**
     * Instance initializers run right after super(context, attrs) returns, so getContext() is
     * already usable here and the value is ready when the constructor body sizes scale_paint.
     */
    final float densityMultiplier = this.getContext().getResources().getDisplayMetrics().density;

    /**
     * surfaceCreated swaps in a new instance through onResume before starting it, and
     * surfaceDestroyed stops and joins whichever instance is current at that time.
     */
    private LivePlotThread plot_thread;
   

    /**
     * Builds the view from layout attributes: creates a first LivePlotThread, then sets colours,
     * stroke widths and the text font and size. Because most paints are static, a second ECGView
     * resets them for the first one as well.
     */
    public ECGView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // This instance is not the one that gets started; surfaceCreated replaces it through
        // onResume first, so until then it only gives isAlive and surfaceDestroyed an object to
        // act on.
        plot_thread = new LivePlotThread((SurfaceHolder) this.getHandler(), this);

         ch_color_blue.setColor(Color.BLUE);
         // Dark green for the third trace of each group. The black, green and blue trace paints
         // get 2-pixel strokes so traces draw thicker than the grid paints, which keep the default
         // width.
         ch_color_green.setColor(Color.rgb(0, 102, 51));
         ch_color_red.setColor(Color.RED);
         ch1_color.setColor(Color.BLACK);
         ch1_color.setStrokeWidth(2);
         ch_color_green.setStrokeWidth(2);
         ch_color_blue.setStrokeWidth(2);

         ch2_color.setColor(Color.RED);

         ch1_color_cyan.setColor(Color.CYAN);
         ch1_color_magenta.setColor(Color.MAGENTA);
         grid_paint.setColor(Color.rgb(100, 100, 100));
         grid_paint1.setColor(Color.rgb(255, 255, 255));
        grid_paint_red.setColor(Color.rgb(255, 0, 0));
        grid_paint_red1.setColor(Color.rgb(255, 0, 0));
        grid_paint_red1.setStrokeWidth(2);

        // Orange minor grid lines, drawn wherever a line is not one of the red ones.
        grid_paint_orange.setColor(Color.rgb(255, 204, 153));//set light orange
         
         
       
         cross_paint.setColor(Color.rgb(70, 100, 70));
         outline_paint.setColor(Color.GREEN);
       

        // The timestamp font comes from Fontstyle, and its size is 12 scaled by screen density, so
        // 24 pixels at density 2.0, until the time-mark code overwrites it with a plain 12.
        scale_paint.setColor(Color.BLACK);
        scale_paint.setTypeface(Fontstyle.getfonttype());
        scale_paint.setTextSize(12*densityMultiplier);
    }

   
    /**
     * Nothing to do on a size change; PlotPoints reads its heights and widths from MainActivity on
     * every draw.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {

    }

   
    /**
     * Starts plotting once a surface exists; the isAlive check keeps a repeated callback from
     * starting a second thread while one is running.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
        if(!plot_thread.isAlive())
        {
            // A fresh LivePlotThread is created before start, so an object whose run has already
            // finished is never started again.
            this.onResume();
            plot_thread.setRunning(true);
            plot_thread.start();
        }
    }

    
    /**
     * Private and called only from surfaceCreated, just before setRunning and start. The old
     * object is dropped there, and isAlive was false for it. The new thread is built with no
     * SurfaceHolder.
     */
    private void onResume()
    {
        plot_thread = new LivePlotThread(null, this);
    }

    
    /**
     * Stops the background thread and returns only after it has ended. setRunning(false) comes
     * before join so the thread is told to stop before this method starts waiting. join is retried
     * after an InterruptedException, which is only logged, so the wait always runs to completion.
     */
    public void surfaceDestroyed(SurfaceHolder surfaceHolder)
    {
        boolean retry = true;
        plot_thread.setRunning(false);
        while(retry)
        {
            try
            {
                plot_thread.join();
                retry = false;
            }
            catch (InterruptedException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }
    /**
     * Paints one full frame and then calls invalidate, which asks the view system for another
     * onDraw. The view therefore redraws continuously while it is shown, and whatever set_data
     * last wrote into the channel arrays appears on the next pass.
     */
    public void onDraw(Canvas canvas)
    {
    	PlotPoints(canvas);
    	this.invalidate();
    	return;
    }
    
    /**
     * Converts one batch of raw samples, one array per channel, into y positions in chN_data and
     * updates the baselines. At most graph_limit samples are used, and only as many as ch1 holds.
     * ch1's length bounds every channel, so the others must be at least as long. Slots past a
     * short batch keep their values from earlier calls.
     */
    public void set_data(int[] ch1, int[] ch2, int[] ch3, int[] ch4, int[] ch5, int[] ch6, int[] ch7, int[] ch8, int[] ch9, int[] ch10, int[] ch11, int[] ch12)
    {
    	for(int i = 0; i < graph_limit; i++)
    	{
    		if(i<ch1.length)
    		{
    			try
    			{
                    // Larger samples give smaller y, which is higher on screen because canvas y
                    // grows downward. With screen_heigth_limit 400 and a sample of 100: 100 * 0.62
                    // = 62, so 338 is stored. check_limit passes the sample through unchanged
                    // before scaling.
                    ch1_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch1[i], 1) *mul_fact);
                    ch2_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch2[i], 2) *mul_fact);
                    ch3_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch3[i], 3) *mul_fact);
                    ch4_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch4[i], 4) *mul_fact);
                    ch5_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch5[i], 5) *mul_fact);
                    ch6_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch6[i], 6) *mul_fact);
                    ch7_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch7[i], 7) *mul_fact);
                    ch8_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch8[i], 8) *mul_fact);
                    ch9_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch9[i], 9) *mul_fact);
                    ch10_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch10[i], 10) *mul_fact);
                    ch11_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch11[i], 11) *mul_fact);
                    ch12_data[i] = MainActivity.screen_heigth_limit - (int) (check_limit(ch12[i], 12) *mul_fact);
    			}
                catch (Exception e)
                {
                	// An exception, such as a channel array shorter than ch1, skips the rest of
                	// this index: the channels before the failing one are already updated for i,
                	// and it and the later ones keep their old values.
                	Log.e(TAG, e.getMessage());
                }

                // the baseline of a channel is taken once 15 samples in a row stayed level
                if (i >= 1)
                {
                   // Index 0 has no earlier sample to compare with, so the level test starts at i
                   // = 1 and looks back one slot.
                   try
                    {
                        
                        // Integer division makes the test loose: with ch1_data[i] = 400 it passes
                        // for any previous value from 400 to 799 and fails for 399 or less. The
                        // zero check runs first, so the division never sees a zero divisor. A
                        // failed test does not reset the counter, so matches need not be
                        // consecutive.
                        if (ch1_data[i] != 0 && (ch1_data[i - 1] / ch1_data[i]) == 1)
                        {
                            Base_Line_counter1 = Base_Line_counter1 + 1;
                            // Only the 15th match since the last reset stores a baseline; further
                            // matches push the counter past 15 and change nothing. The stored
                            // value is the earlier sample of the matching pair.
                            if(Base_Line_counter1==15)
                            {
                                 Base_Line1 = ch1_data[i - 1];
                            }
                        }

                        // Channel 2 uses the same test with its own counter and baseline, so a
                        // channel that settles early does not affect the others.
                        if (ch2_data[i] != 0 && (ch2_data[i - 1] / ch2_data[i]) == 1)
                        {
                            Base_Line_counter2 = Base_Line_counter2 + 1;
                            if(Base_Line_counter2==15)
                            {
                                Base_Line2 = ch2_data[i - 1];
                            }
                        }

                        // Channels 3 to 12 repeat the identical rule using the ++ form; each pair
                        // of counter and baseline is independent.
                        if (ch3_data[i] != 0 && (ch3_data[i - 1] / ch3_data[i]) == 1)
                        {
                            Base_Line_counter3++;

                            if(Base_Line_counter3==15)
                            {
                              Base_Line3 = ch3_data[i - 1];
                            }
                        }

                        if (ch4_data[i] != 0 && (ch4_data[i - 1] / ch4_data[i]) == 1)
                        {
                            Base_Line_counter4++;

                            if(Base_Line_counter4==15)
                            {
                              Base_Line4 = ch4_data[i - 1];
                            }
                        }

                        if (ch5_data[i] != 0 && (ch5_data[i - 1] / ch5_data[i]) == 1)
                        {
                            Base_Line_counter5++;

                            if(Base_Line_counter5==15)
                            {
                              Base_Line5 = ch5_data[i - 1];
                            }
                        }

                        if (ch6_data[i] != 0 && (ch6_data[i - 1] / ch6_data[i]) == 1)
                        {
                            Base_Line_counter6++;

                            if(Base_Line_counter6==15)
                            {
                              Base_Line6 = ch6_data[i - 1];
                            }
                        }

                        if (ch7_data[i] != 0 && (ch7_data[i - 1] / ch7_data[i]) == 1)
                        {
                            Base_Line_counter7++;

                            if(Base_Line_counter7==15)
                            {
                              Base_Line7 = ch7_data[i - 1];
                            }
                        }

                        if (ch8_data[i] != 0 && (ch8_data[i - 1] / ch8_data[i]) == 1)
                        {
                            Base_Line_counter8++;

                            if(Base_Line_counter8==15)
                            {
                              Base_Line8 = ch8_data[i - 1];
                            }
                        }

                        if (ch9_data[i] != 0 && (ch9_data[i -1] / ch9_data[i]) == 1)
                        {
                            Base_Line_counter9++;

                            if(Base_Line_counter9==15)
                            {
                               Base_Line9 = ch9_data[i - 1];
                            }
                        }

                        if (ch10_data[i] != 0 &&(ch10_data[i - 1] / ch10_data[i]) == 1)
                        {
                            Base_Line_counter10++;

                            if(Base_Line_counter10==15)
                            {
                              Base_Line10 = ch10_data[i - 1];
                            }
                        }

                        if (ch11_data[i] != 0 && (ch11_data[i - 1] / ch11_data[i]) == 1)
                        {
                            Base_Line_counter11++;

                            if(Base_Line_counter11==15)
                            {
                              Base_Line11 = ch11_data[i - 1];
                            }
                        }

                        if (ch12_data[i] != 0 && (ch12_data[i - 1] / ch12_data[i]) == 1)
                        {
                            Base_Line_counter12++;

                            if(Base_Line_counter12==15)
                            {
                              Base_Line12 = ch12_data[i - 1];
                            }
                        }
                        
                      }
                catch(Exception e){System.out.println(" baseline exception "+e.getMessage());}

                }


    		}
    	}

    }
    
    
    
    
    /**
     * Draws one frame: background, then the grid for the current layout, then, if
     * MainActivity.plotstatus is set, traces, calibration pulses, lead names and time marks. Every
     * layout choice comes from static MainActivity fields read during the draw. Any exception
     * abandons the rest of the frame, and the outer catch prints it.
     */
    public void PlotPoints(Canvas canvas)
    {
        // k walks grid positions and then sample indices, k1 is the next sample index, and m
        // counts red vertical lines so every fifth one is drawn thick.
        int k=0,k1,m=0;

        try
        {

            // The CLEAR pass runs only when MainActivity.clear_screen_count is 0; the opaque cream
            // fill right after covers the whole canvas either way.
            if(MainActivity.clear_screen_count==0)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            canvas.drawColor(Color.rgb(250, 243, 224));

            // Left x of the right-hand panel in the two-panel grid. With width 1000 it is 505,
            // leaving a gap after the left panel, which ends at 500.
            int s1 = (width / 2) + 5;

            //draw vertical grid
            int k2 = 1;
            // Any grid_size other than 1 draws one full-width grid with 10-pixel cells. A
            // grid_size of 1 draws two half-width panels with 5-pixel cells, matching the
            // two-samples-per-pixel traces of the two-panel layouts.
            if(MainActivity.grid_size!=1)
            {
                // Lines fall at x = k + 9, so 10, 20, 30 and on. k2 counts lines from 1, so every
                // fifth line (x = 50, 100, ...) is red and the rest orange. Each line runs from y
                // = 1 to twice MainActivity.screen_heigth.
                for (k = 1; k < width; k = k + 10)
                {
                    if (k2 % 5 == 0) //for draw red vertical lines
                    {
                        canvas.drawLine(k+9, 1,(float)k+9, (MainActivity.screen_heigth*2)+1, grid_paint_red);//set red vertical grid line

                        // m starts at 0 and grows only on red lines, so the fifth red line (x =
                        // 250, then 500, ...) is drawn again with the 2-pixel paint over the thin
                        // red line just drawn at the same x.
                        if (m == 4) {
                            canvas.drawLine((float) k + 9, 1, (float) k + 9, (MainActivity.screen_heigth * 2) + 1, grid_paint_red1);//set thick red vertical grid line
                            m = 0;
                        } else {
                            canvas.drawLine((float) k + 9, 1, (float) k + 9, (MainActivity.screen_heigth * 2) + 1, grid_paint_red);//set red vertical grid line
                            m++;
                        }
                    } else// for draw orange color vertical lines
                    {
                        canvas.drawLine(k+9,  1, (float)k+9, (MainActivity.screen_heigth*2)+1, grid_paint_orange);//set light orange
                    }
                    k2++;
                }
            }
            else //two half-width panels
            {
                // Each pass draws one line in each panel, at x = k + 4 and at the same offset past
                // s1: 5, 10, 15 and on. Red falls every 25 pixels and thick red every 125, by the
                // same k2 and m counting as the full-width grid.
                for (k = 1; k < width / 2; k = k + 5)
                {
                    // The panel divider is a 2-pixel black band at s1 - 2 and s1 - 1; it is drawn
                    // again at the same place on every pass of this loop.
                    canvas.drawLine((float) s1 - 1, 1,(float) s1 - 1, (MainActivity.screen_heigth*2)+1, ch1_color);//set black color line
                    canvas.drawLine((float) s1 - 2, 1, (float) s1 - 2, (MainActivity.screen_heigth*2)+1, ch1_color);//set black color line


                    if (k2 % 5 == 0)
                    {
                        canvas.drawLine((float)  k+4, 1,(float) k+4, (MainActivity.screen_heigth*2)+1, grid_paint_red);
                        canvas.drawLine((float) k+4 + s1, 1, (float)  k+4 + s1, (MainActivity.screen_heigth*2)+1, grid_paint_red);

                        if (m == 4) {
                            canvas.drawLine((float) k+4, 1, (float) k+4, (MainActivity.screen_heigth*2)+1, grid_paint_red1);//set thick red vertical grid line
                            canvas.drawLine((float)  k+4 + s1, 1, (float) k+4 + s1, (MainActivity.screen_heigth*2)+1, grid_paint_red1);
                            m = 0;
                        } else {
                            canvas.drawLine((float)  k+4, 1,(float) k+4, (MainActivity.screen_heigth*2)+1, grid_paint_red);
                            canvas.drawLine((float) k+4 + s1, 1, (float)  k+4 + s1, (MainActivity.screen_heigth*2)+1, grid_paint_red);
                            m++;
                        }
                    }
                    else
                    {
                        canvas.drawLine((float)  k+4, 1, (float) k+4, (MainActivity.screen_heigth*2)+1, grid_paint_orange);
                        canvas.drawLine((float) k+4 + s1, 1,(float) k+4 + s1, (MainActivity.screen_heigth*2)+1, grid_paint_orange);
                    }
                    k2++;
                }
            }

            // k3 starts at 0, so the first horizontal line is red. With grid_size 1, lines sit at
            // y = 5, 10, 15 and on, with red at 5, 30, 55; otherwise at 10, 20, 30, with red at
            // 10, 60, 110. They stop before MainActivity.screen_heigth.
            int k3 = 0;
            //draw horizontal grid
            for (k = 1; k < MainActivity.screen_heigth; k = k + (MainActivity.grid_size == 1 ? 5 : 10))
            {
                if(MainActivity.grid_size==1)
                {
                    if (k3 % 5 == 0) // for draw red horizontol lines
                    {
                        // In the two-panel grid each horizontal line is split into a left piece
                        // ending at width / 2 and a right piece starting at s1, leaving the
                        // divider gap clear.
                        canvas.drawLine(1, (float) k + 4, width / 2, (float) k + 4, grid_paint_red);
                        canvas.drawLine(s1, (float) k + 4, width, (float) k + 4, grid_paint_red);

                    } else //for draw orange color horizontal lines
                    {
                        canvas.drawLine(1, (float) k + 4, width / 2, (float) k + 4, grid_paint_orange);
                        canvas.drawLine(s1, (float) k + 4, width, (float) k + 4, grid_paint_orange);
                    }
                    k3++;
                }
                else
                {
                    if (k3 % 5 == 0) // for draw red horizontol lines
                    {
                        // The full-width grid draws each horizontal line across the whole width in
                        // one stroke.
                        canvas.drawLine(1, (float) k + 9, width, (float) k + 9, grid_paint_red);

                    } else //for draw orange color horizontal lines
                    {
                        canvas.drawLine(1, (float) k + 9, width, (float) k + 9, grid_paint_orange);
                    }
                    k3++;

                }
            }

        // Traces, pulses and labels are drawn only while MainActivity.plotstatus is set; otherwise
        // the frame shows the grid alone.
        if(MainActivity.plotstatus)
        {
        	// break_d4 is the x where the right column's calibration pulses and lead names start,
        	// 500 for graph_limit 1000. count_d4 holds k modulo 250 for the time marks.
        	int break_d4=graph_limit/2,count_d4=0;
            // x position of the traces in the right half panel
            int right_k=graph_limit+2;
            // Each pass draws the segment from sample k to sample k + 1, which is why the channel
            // arrays hold one extra slot. The layout branch is chosen again on every pass from
            // MainActivity's flags.
            for (k = 0; k < graph_limit; k++)
            {              

                    // During save-and-upload analysis, the baselines are copied straight from
                    // sample 10 of each channel, replacing any level-run estimate from set_data.
                    // This runs before the twelve-lead branch reads them at k == 10 on the same
                    // pass.
                    if(k==10 && MainActivity.save_and_upload && MainActivity.analys_count>0) // for adjust dynamicly
                    {
                        Base_Line1 = ch1_data[k];
                        Base_Line2 = ch2_data[k];
                        Base_Line3 = ch3_data[k];
                        Base_Line4 = ch4_data[k];
                        Base_Line5 = ch5_data[k];
                        Base_Line6 = ch6_data[k];
                        Base_Line7 = ch7_data[k];
                        Base_Line8 = ch8_data[k];
                        Base_Line9 = ch9_data[k];
                        Base_Line10 = ch10_data[k];
                        Base_Line11 = ch11_data[k];
                        Base_Line12 = ch12_data[k];
                    }


                    // twelve leads in two panels
                    if(MainActivity.grid_size==1 && !MainActivity.six_channel   && !MainActivity.chest_lead)
                    {
                        // Pulses and names are drawn when k reaches 10, after the optional
                        // baseline copy above, so they use the same baselines the traces are
                        // aligned with in this frame.
                        if(k==10)
                        {
                            // Lead names appear only when MainActivity.analys_count is 1. Each
                            // name's y is its channel's baseline minus a share of the screen
                            // height, and yScale adds 35. The left column gets channels 1, 2, 3,
                            // 10, 11 and 12, and the right column channels 4 to 9.
                            if(MainActivity.analys_count==1) {
                                try {
                                    yScale(canvas, break_d4, (Base_Line1 - (int) (MainActivity.screen_heigth / 1.12)), (Base_Line2 - (int) (MainActivity.screen_heigth / 1.3)), (Base_Line3 - (int) (MainActivity.screen_heigth / 1.65)), (Base_Line10 - (int) (MainActivity.screen_heigth / 2.1)), (Base_Line11 - (int) (MainActivity.screen_heigth / 2.85)), (Base_Line12 - (int) (MainActivity.screen_heigth / 5.35)),
                                            (Base_Line4 - (int) (MainActivity.screen_heigth / 1.12)), (Base_Line5 - (int) (MainActivity.screen_heigth / 1.3)), (Base_Line6 - (int) (MainActivity.screen_heigth / 1.65)), (Base_Line7 - (int) (MainActivity.screen_heigth / 2.3)), (Base_Line8 - (int) (MainActivity.screen_heigth / 3.35)), (Base_Line9 - (int) (MainActivity.screen_heigth / 5.35)));
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                            try {
                                // Each pulse gets its baseline minus 20 minus the row offset, and
                                // yCalibration adds the 20 back for the pulse's bottom. At
                                // multiplication_factor 1 that bottom equals the trace y of a
                                // sample sitting at the baseline, for channel 1 Base_Line1 -
                                // screen_heigth / 1.15.
                                yCalibration(canvas, break_d4, (Base_Line1 - 20 - (int) (MainActivity.screen_heigth / 1.15)), (Base_Line2 - 20 - (int) (MainActivity.screen_heigth / 1.35)), (Base_Line3 - 20 - (int) (MainActivity.screen_heigth / 1.7)), (Base_Line10 - 20 - (int) (MainActivity.screen_heigth / 2.2)), (Base_Line11 - 20 - (int) (MainActivity.screen_heigth / 3.0)), (Base_Line12 - 20 - (int) (MainActivity.screen_heigth / 6.0)),
                                        (Base_Line4 - 20 - (int) (MainActivity.screen_heigth / 1.15)), (Base_Line5 - 20 - (int) (MainActivity.screen_heigth / 1.35)), (Base_Line6 - 20 - (int) (MainActivity.screen_heigth / 1.7)), (Base_Line7 - 20 - (int) (MainActivity.screen_heigth / 2.4)), (Base_Line8 - 20 - (int) (MainActivity.screen_heigth / 3.5)), (Base_Line9 - 20 - (int) (MainActivity.screen_heigth / 6.0)));
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage());
                            }

                            // Zeroing every counter here lets set_data take a new baseline for
                            // each channel after 15 further matches.
                            Base_Line_counter1 = 0;
                            Base_Line_counter2 = 0;
                            Base_Line_counter3 = 0;
                            Base_Line_counter4 = 0;
                            Base_Line_counter5 = 0;
                            Base_Line_counter6 = 0;
                            Base_Line_counter7 = 0;
                            Base_Line_counter8 = 0;
                            Base_Line_counter9 = 0;
                            Base_Line_counter10 = 0;
                            Base_Line_counter11 = 0;
                            Base_Line_counter12 = 0;
                            // Writes the first four baselines to standard output, once per frame
                            // in this layout.
                            System.out.println(" baseline " + Base_Line1 + " " + Base_Line2 + " " + Base_Line3 + " " + Base_Line4);
                        }
                        k1 = k + 1;
                        // Left column, rows 1 to 3. x runs from (k + 1) / 2 to (k + 2) / 2 in
                        // integer pixels, so two samples share each pixel column. y is the sample
                        // times the factor, minus the row offset times the factor, minus an extra
                        // lift. With screen_heigth 600, factor 1 and a sample of 550, channel 1
                        // lands at 550 - 521 = 29.
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch1_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.15) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 75.2))))), (float) ((k1 + 1) / 2), (float) (((int) (ch1_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.15) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 75.2))))), ch1_color);
                        // The last term is zero at factor 1 and lifts the row above it: at factor
                        // 1.5 channel 1 rises by (15 - 10) * 600 / 75.2 = 39 pixels. Each row has
                        // its own divisor for this lift.
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch2_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.35) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 37.6))))), (float) ((k1 + 1) / 2), (float) (((int) (ch2_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.35) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 37.6))))), ch_color_blue);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch3_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.7) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 24.26))))), (float) ((k1 + 1) / 2), (float) (((int) (ch3_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.7) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 24.26))))), ch_color_green);

                        k1 = k + 1;
                        // Right column, rows 1 to 3. These use the same row offsets and lifts as
                        // channels 1 to 3, but x comes from right_k, so each right trace sits
                        // level with its left partner.
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch4_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.15) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 75.2))))), (float) ((right_k + 2) / 2), (float) (((int) (ch4_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.15) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 75.2))))), ch1_color);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch5_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.35) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 37.6))))), (float) ((right_k + 2) / 2), (float) (((int) (ch5_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.35) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 37.6))))), ch_color_blue);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch6_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.7) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 23.5))))), (float) ((right_k + 2) / 2), (float) (((int) (ch6_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.7) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 23.5))))), ch_color_green);


                        k1 = k + 1;
                        // Left column, rows 4 to 6. The smaller row offsets, screen_heigth / 2.2,
                        // 3.0 and 6.0, leave larger y values and so place these rows lower on the
                        // screen.
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch10_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.2) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 18.34))))), (float) ((k1 + 1) / 2), (float) (((int) (ch10_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.2) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 18.34))))), ch1_color);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch11_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 15))))), (float) ((k1 + 1) / 2), (float) (((int) (ch11_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 15))))), ch_color_blue);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch12_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 6.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 11.94))))), (float) ((k1 + 1) / 2), (float) (((int) (ch12_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 6.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 11.94))))), ch_color_green);

                        k1 = k + 1;
                        // Right column, rows 4 to 6. Channel 9 shares channel 12's offset and
                        // lift, so the bottom rows of both columns line up.
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch7_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.4) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 16.71))))), (float) ((right_k + 2) / 2), (float) (((int) (ch7_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.4) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 16.71))))), ch1_color);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch8_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 14.19))))), (float) ((right_k + 2) / 2), (float) (((int) (ch8_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 14.19))))), ch_color_blue);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch9_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 6.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 11.94))))), (float) ((right_k + 2) / 2), (float) (((int) (ch9_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 6.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 11.94))))), ch_color_green);


                        // Every 250th sample gets a time mark from MainActivity.timeCollect, cut
                        // before its last ':', so "a:b:c" prints "a:b". At two samples per pixel
                        // this comes every 125 pixels, the spacing of the thick red grid lines. A
                        // missing entry or one with no ':' throws, and the catch logs it so the
                        // frame goes on.
                        if (MainActivity.analys_count == 1) {

                            count_d4 = k % 250;
                            if (count_d4 == 0) {
                                try {
                                        // Sets the shared static paint to a plain 12 pixels,
                                        // replacing the density-scaled size from the constructor
                                        // for every later draw.
                                        scale_paint.setTextSize(12);
                                        canvas.drawText(MainActivity.timeCollect.get(k).substring(0,MainActivity.timeCollect.get(k).lastIndexOf(":")),k /2,(int)(MainActivity.screen_heigth/1.65),scale_paint);
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                        // Advances the right column by one sample. Only the two-panel branches
                        // increment it, so the single-lead branch never reads it.
                        right_k++;
                    }
                    // limb leads in two panels
                    else if(MainActivity.grid_size==1 && MainActivity.six_channel && !MainActivity.chest_lead)
                    {
                        // Unlike the twelve-lead layout, pulses and names are drawn at k == 0,
                        // before the sample-10 baseline copy on this pass, so they use the
                        // baselines left by earlier frames or by set_data.
                        if(k==0)
                        {
                            if(MainActivity.analys_count==1) 
                            {
                            		yScale6(canvas, break_d4, 1, (Base_Line1 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line2 - (int) (MainActivity.screen_heigth / 1.95)), (Base_Line3 - (int) (MainActivity.screen_heigth / 3.45)), (Base_Line10 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line11 - (int) (MainActivity.screen_heigth / 1.95)), (Base_Line12 - (int) (MainActivity.screen_heigth / 3.45)));
                            }
                            
                            // Three rows per column at offsets screen_heigth / 1.45, 2.0 and 3.5.
                            // This call is not inside a try, so an exception here ends the frame
                            // through the outer catch.
                            yCalibration6(canvas, break_d4, (Base_Line1 - 20 -(int) (MainActivity.screen_heigth / 1.45)), (Base_Line2 - 20 - (int) (MainActivity.screen_heigth / 2.0)), (Base_Line3 - 20 - (int) (MainActivity.screen_heigth / 3.5)), (Base_Line10 - 20 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line11 - 20 - (int) (MainActivity.screen_heigth / 2.0)), (Base_Line12 - 20 - (int) (MainActivity.screen_heigth / 3.5)));
            
                        	Base_Line_counter1 = 0;
                            Base_Line_counter2 = 0;
                            Base_Line_counter3 = 0;
                            Base_Line_counter4 = 0;
                            Base_Line_counter5 = 0;
                            Base_Line_counter6 = 0;
                            Base_Line_counter7 = 0;
                            Base_Line_counter8 = 0;
                            Base_Line_counter9 = 0;
                            Base_Line_counter10 = 0;
                            Base_Line_counter11 = 0;
                            Base_Line_counter12 = 0;
                        }
                        k1 = k + 1;
                        // Channels 1 to 3 fill the left column. With three rows the offsets are
                        // spaced further apart, and the lift divisors 31.34, 19.79 and 13.67
                        // differ from the twelve-lead ones.
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch1_data[k] * MainActivity.multiplication_factor)) - ((int)((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), (float) ((k1 + 1) / 2), (float) (((int) (ch1_data[k1] * MainActivity.multiplication_factor)) - ((int)((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), ch1_color);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch2_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), (float) ((k1 + 1) / 2), (float) (((int) (ch2_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), ch_color_blue);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch3_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), (float) ((k1 + 1) / 2), (float) (((int) (ch3_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), ch_color_green);

                        k1 = k + 1;
                        // Channels 10 to 12 repeat the left rows' offsets and lifts on the right,
                        // at x from right_k.
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch10_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), (float) ((right_k + 2) / 2), (float) (((int) (ch10_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), ch1_color);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch11_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), (float) ((right_k + 2) / 2), (float) (((int) (ch11_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), ch_color_blue);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch12_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), (float) ((right_k + 2) / 2), (float) (((int) (ch12_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), ch_color_green);
                       
                        if (MainActivity.analys_count == 1) 
                        {

                            count_d4 = k % 250;
                            if (count_d4 == 0) {
                            	try
                            	{
                                    scale_paint.setTextSize(12);
                                    canvas.drawText(MainActivity.timeCollect.get(k).substring(0,MainActivity.timeCollect.get(k).lastIndexOf(":")),k / 2,(int)(MainActivity.screen_heigth/1.65),scale_paint);	
                            	}
                            	catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                        right_k++;
                    }
                    // chest leads in two panels
                    else  if(MainActivity.grid_size==1 && MainActivity.chest_lead && !MainActivity.six_channel)
                    {
                        // Same three-row layout as the limb view, but with channels 4 to 6 on the
                        // left and 7 to 9 on the right, named by page 2 of yScale6.
                        if(k==0)
                        {
                            if(MainActivity.analys_count==1)
                            {
                                yScale6(canvas, break_d4, 2, (Base_Line4 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line5 - (int) (MainActivity.screen_heigth / 1.95)), (Base_Line6 - (int) (MainActivity.screen_heigth / 3.45)), (Base_Line7 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line8 - (int) (MainActivity.screen_heigth / 1.95)), (Base_Line9 - (int) (MainActivity.screen_heigth / 3.45)));
                            }

                            yCalibration6(canvas, break_d4, (Base_Line4 - 20 -(int) (MainActivity.screen_heigth / 1.45)), (Base_Line5 - 20 - (int) (MainActivity.screen_heigth / 2.0)), (Base_Line6 - 20 - (int) (MainActivity.screen_heigth / 3.5)), (Base_Line7 - 20 - (int) (MainActivity.screen_heigth / 1.45)), (Base_Line8 - 20 - (int) (MainActivity.screen_heigth / 2.0)), (Base_Line9 - 20 - (int) (MainActivity.screen_heigth / 3.5)));

                            Base_Line_counter1 = 0;
                            Base_Line_counter2 = 0;
                            Base_Line_counter3 = 0;
                            Base_Line_counter4 = 0;
                            Base_Line_counter5 = 0;
                            Base_Line_counter6 = 0;
                            Base_Line_counter7 = 0;
                            Base_Line_counter8 = 0;
                            Base_Line_counter9 = 0;
                            Base_Line_counter10 = 0;
                            Base_Line_counter11 = 0;
                            Base_Line_counter12 = 0;

                        }
                        k1 = k + 1;

                        // Left column: channels 4 to 6 use the limb layout's offsets and lifts row
                        // for row.
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch4_data[k] * MainActivity.multiplication_factor)) - ((int)((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), (float) ((k1 + 1) / 2), (float) (((int) (ch4_data[k1] * MainActivity.multiplication_factor)) - ((int)((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), ch1_color);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch5_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), (float) ((k1 + 1) / 2), (float) (((int) (ch5_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), ch_color_blue);
                        canvas.drawLine((float) (k1 / 2), (float) (((int) (ch6_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), (float) ((k1 + 1) / 2), (float) (((int) (ch6_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), ch_color_green);

                        k1 = k + 1;
                        // Right column: channels 7 to 9 sit level with channels 4 to 6 across the
                        // divider.
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch7_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), (float) ((right_k + 2) / 2), (float) (((int) (ch7_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 1.45) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 31.34))))), ch1_color);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch8_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), (float) ((right_k + 2) / 2), (float) (((int) (ch8_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 2.0) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 19.79))))), ch_color_blue);
                        canvas.drawLine((float) ((right_k + 1) / 2), (float) (((int) (ch9_data[k] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), (float) ((right_k + 2) / 2), (float) (((int) (ch9_data[k1] * MainActivity.multiplication_factor)) - ((int) ((MainActivity.screen_heigth / 3.5) * MainActivity.multiplication_factor)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 13.67))))), ch_color_green);

                        if (MainActivity.analys_count == 1)
                        {

                            count_d4 = k % 250;
                            if (count_d4 == 0) {
                                try {
                                    scale_paint.setTextSize(12);
                                    // Time marks here sit at screen_heigth / 1.80, a little higher
                                    // on screen than the screen_heigth / 1.65 used by the other
                                    // two-panel branches.
                                    canvas.drawText(MainActivity.timeCollect.get(k).substring(0, MainActivity.timeCollect.get(k).lastIndexOf(":")), k / 2, (int)(MainActivity.screen_heigth / 1.80), scale_paint);
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage());
                                }
                            }
                        }
                        right_k++;
                    }
                    else
                    {

                        // single selected lead
                        switch(MainActivity.selected_channel)
                        {

                            // This branch handles every other flag combination. That includes any
                            // grid_size other than 1, and six_channel and chest_lead both set.
                            // Each case passes the pair k, k + 1 of the chosen channel, with k
                            // given twice: once as the index and once as the x source. A
                            // selected_channel outside 1 to 12 draws no trace.
                            case 1:
                                drawLeadValue(k,canvas,break_d4,k,ch1_data[k],ch1_data[k+1]);
                                break;
                            case 2:
                                drawLeadValue(k,canvas,break_d4,k,ch2_data[k],ch2_data[k+1]);
                                break;
                            case 3:
                                drawLeadValue(k,canvas,break_d4,k,ch3_data[k],ch3_data[k+1]);
                                break;
                            case 4:
                                drawLeadValue(k,canvas,break_d4,k,ch4_data[k],ch4_data[k+1]);
                                break;
                            case 5:
                                drawLeadValue(k,canvas,break_d4,k,ch5_data[k],ch5_data[k+1]);
                                break;
                            case 6:
                                drawLeadValue(k,canvas,break_d4,k,ch6_data[k],ch6_data[k+1]);
                                break;
                            case 7:
                                drawLeadValue(k,canvas,break_d4,k,ch7_data[k],ch7_data[k+1]);
                                break;
                            case 8:
                                drawLeadValue(k,canvas,break_d4,k,ch8_data[k],ch8_data[k+1]);
                                break;
                            case 9:
                                drawLeadValue(k,canvas,break_d4,k,ch9_data[k],ch9_data[k+1]);
                                break;
                            case 10:
                                drawLeadValue(k,canvas,break_d4,k,ch10_data[k],ch10_data[k+1]);
                                break;
                            case 11:
                                drawLeadValue(k,canvas,break_d4,k,ch11_data[k],ch11_data[k+1]);
                                 break;
                            case 12:
                                drawLeadValue(k,canvas,break_d4,k,ch12_data[k],ch12_data[k+1]);
                                break;
                            default:
                                break;
                        }//end switch
                    }//end else of selected channel

            }//end for loop data for k
        
        }//end if plotstatus
        
        } catch (Exception e) {
        	// Prints and drops any exception, so one bad value ends this frame's drawing early.
        	// onDraw still calls invalidate afterwards, so the next frame tries again.
        	e.printStackTrace();
        }//end catch     

}
    // Draws a rectangular calibration pulse in front of each of the twelve traces
    private  void yCalibration(Canvas canvas,int break_d4,int baseline1,int baseline2,int baseline3,int baseline4,int baseline5,int baseline6,int baseline7,int baseline8,int baseline9,int baseline10,int baseline11,int baseline12)
    {
        // Right-column pulses start 6 pixels past break_d4, while the left ones start at x 0.
        int brcv=break_d4+6;
        // Height of the pulse top above the baseline argument: 30 pixels at factor 1, 45 at 1.5.
        // With the 20 pixels below it, the whole pulse spans 50 pixels at factor 1.
        int step=(int)(30.0*MainActivity.multiplication_factor);
        int k;
        // The loop index picks which of five strokes to draw: a lead-in at the bottom from x 0 to
        // 5, a rise at x 6, a top from 7 to 12, a fall at 13 and a tail from 14 to 20. Bottom
        // strokes sit at baseline + 20 and the top at baseline - step.
        for(k=0;k<5;k++)
        {
            if (k == 0) {
                // Each stroke is drawn for all six left rows and then, shifted right by brcv, for
                // all six right rows.
                canvas.drawLine(k, baseline1 + 20, k + 5, baseline1 + 20, ch1_color);
                canvas.drawLine(k, baseline2 + 20, k + 5, baseline2 + 20, ch1_color);
                canvas.drawLine(k, baseline3 + 20, k + 5, baseline3 + 20, ch1_color);
                canvas.drawLine(k, baseline4 + 20, k + 5, baseline4 + 20, ch1_color);
                canvas.drawLine(k, baseline5 + 20, k + 5, baseline5 + 20, ch1_color);
                canvas.drawLine(k, baseline6 + 20, k + 5, baseline6 + 20, ch1_color);

                canvas.drawLine(brcv + k, baseline7 + 20, brcv + k + 5, baseline7 + 20, ch1_color);
                canvas.drawLine(brcv + k, baseline8 + 20, brcv + k + 5, baseline8 + 20, ch1_color);
                canvas.drawLine(brcv + k, baseline9 + 20, brcv + k + 5, baseline9 + 20, ch1_color);
                canvas.drawLine(brcv + k, baseline10 + 20, brcv + k + 5, baseline10 + 20, ch1_color);
                canvas.drawLine(brcv + k, baseline11 + 20, brcv + k + 5, baseline11 + 20, ch1_color);
                canvas.drawLine(brcv + k , baseline12 + 20, brcv + k + 5, baseline12 + 20, ch1_color);
            }
            else if(k==1)
            {
                // The rise goes from the bottom level up to baseline - step, one pixel right of
                // where the lead-in ended.
                canvas.drawLine(k+5,baseline1+20,k+5,baseline1-step,ch1_color);
                canvas.drawLine(k+5,baseline2+20,k+5,baseline2-step,ch1_color);
                canvas.drawLine(k+5,baseline3+20,k+5,baseline3-step,ch1_color);
                canvas.drawLine(k+5,baseline4+20,k+5,baseline4-step,ch1_color);
                canvas.drawLine(k+5,baseline5+20,k+5,baseline5-step,ch1_color);
                canvas.drawLine(k+5,baseline6+20,k+5,baseline6-step,ch1_color);

                canvas.drawLine(brcv+k+5, baseline7+20, brcv+k+5, baseline7-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline8+20, brcv+k+5, baseline8-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline9+20, brcv+k+5, baseline9-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline10+20, brcv+k+5, baseline10-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline11+20, brcv+k+5, baseline11-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline12+20, brcv+k+5, baseline12-step , ch1_color);
            }
            else if(k==2)
            {
                canvas.drawLine(k+5,baseline1-step,k+10,baseline1-step,ch1_color);
                canvas.drawLine(k+5,baseline2-step,k+10,baseline2-step,ch1_color);
                canvas.drawLine(k+5,baseline3-step,k+10,baseline3-step,ch1_color);
                canvas.drawLine(k+5,baseline4-step,k+10,baseline4-step,ch1_color);
                canvas.drawLine(k+5,baseline5-step,k+10,baseline5-step,ch1_color);
                canvas.drawLine(k+5,baseline6-step,k+10,baseline6-step,ch1_color);
                
                canvas.drawLine(brcv+k+5,baseline7-step,brcv+k+10,baseline7-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline8-step,brcv+k+10,baseline8-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline9-step,brcv+k+10,baseline9-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline10-step,brcv+k+10,baseline10-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline11-step,brcv+k+10,baseline11-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline12-step,brcv+k+10,baseline12-step,ch1_color);
            }
            else if(k==3)
            {
                canvas.drawLine(k+10,baseline1-step,k+10,baseline1+20,ch1_color);
                canvas.drawLine(k+10,baseline2-step,k+10,baseline2+20,ch1_color);
                canvas.drawLine(k+10,baseline3-step,k+10,baseline3+20,ch1_color);
                canvas.drawLine(k+10,baseline4-step,k+10,baseline4+20,ch1_color);
                canvas.drawLine(k+10,baseline5-step,k+10,baseline5+20,ch1_color);
                canvas.drawLine(k+10,baseline6-step,k+10,baseline6+20,ch1_color);
                
                canvas.drawLine(brcv+k+10,baseline7-step,brcv+k+10,baseline7+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline8-step,brcv+k+10,baseline8+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline9-step,brcv+k+10,baseline9+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline10-step,brcv+k+10,baseline10+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline11-step,brcv+k+10,baseline11+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline12-step,brcv+k+10,baseline12+20,ch1_color);
            }
            else
            {
                // The tail brings each pulse back to the bottom level, ending at x 20 on the left
                // and brcv + 20 on the right, just before the traces' calibration gap ends.
                canvas.drawLine(k + 10, baseline1 + 20, k + 16, baseline1 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline2 + 20, k + 16, baseline2 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline3 + 20, k + 16, baseline3 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline4 + 20, k + 16, baseline4 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline5 + 20, k + 16, baseline5 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline6 + 20, k + 16, baseline6 + 20, ch1_color);

                canvas.drawLine(brcv + k + 10, baseline7 + 20, brcv + k + 16, baseline7 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline8 + 20, brcv + k + 16, baseline8 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline9 + 20, brcv + k + 16, baseline9 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline10 + 20, brcv + k + 16, baseline10 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline11 + 20, brcv + k + 16, baseline11 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline12 + 20, brcv + k + 16, baseline12 + 20, ch1_color);
            }

        }

    }

    // Draws a rectangular calibration pulse in front of each of the six traces
    private  void yCalibration6(Canvas canvas,int break_d4,int baseline1,int baseline2,int baseline3,int baseline4,int baseline5,int baseline6)
    {
        // Same five strokes and 30-pixel step as yCalibration, for three rows per column, with the
        // right column starting exactly at break_d4 with no added gap.
        int brcv=break_d4;
        int step=(int)(30.0*MainActivity.multiplication_factor);
        int k;
        for(k=0;k<5;k++)
        {
            if (k == 0) {
                canvas.drawLine(k, baseline1 + 20, k + 5, baseline1 + 20, ch1_color);
                canvas.drawLine(k, baseline2 + 20, k + 5, baseline2 + 20, ch1_color);
                canvas.drawLine(k, baseline3 + 20, k + 5, baseline3 + 20, ch1_color);

                canvas.drawLine(brcv + k, baseline4 + 20, brcv + k + 5, baseline4 + 20, ch1_color);
                canvas.drawLine(brcv + k, baseline5 + 20, brcv + k + 5, baseline5 + 20, ch1_color);
                canvas.drawLine(brcv + k , baseline6 + 20, brcv + k + 5, baseline6 + 20, ch1_color);
            }
            else if(k==1)
            {
                canvas.drawLine(k+5,baseline1+20,k+5,baseline1-step,ch1_color);
                canvas.drawLine(k+5,baseline2+20,k+5,baseline2-step,ch1_color);
                canvas.drawLine(k+5,baseline3+20,k+5,baseline3-step,ch1_color);

                canvas.drawLine(brcv+k+5, baseline4+20, brcv+k+5, baseline4-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline5+20, brcv+k+5, baseline5-step , ch1_color);
                canvas.drawLine(brcv+k+5, baseline6+20, brcv+k+5, baseline6-step , ch1_color);
            }
            else if(k==2)
            {
                canvas.drawLine(k+5,baseline1-step,k+10,baseline1-step,ch1_color);
                canvas.drawLine(k+5,baseline2-step,k+10,baseline2-step,ch1_color);
                canvas.drawLine(k+5,baseline3-step,k+10,baseline3-step,ch1_color);

                canvas.drawLine(brcv+k+5,baseline4-step,brcv+k+10,baseline4-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline5-step,brcv+k+10,baseline5-step,ch1_color);
                canvas.drawLine(brcv+k+5,baseline6-step,brcv+k+10,baseline6-step,ch1_color);
            }
            else if(k==3)
            {
                canvas.drawLine(k+10,baseline1-step,k+10,baseline1+20,ch1_color);
                canvas.drawLine(k+10,baseline2-step,k+10,baseline2+20,ch1_color);
                canvas.drawLine(k+10,baseline3-step,k+10,baseline3+20,ch1_color);
                
                canvas.drawLine(brcv+k+10,baseline4-step,brcv+k+10,baseline4+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline5-step,brcv+k+10,baseline5+20,ch1_color);
                canvas.drawLine(brcv+k+10,baseline6-step,brcv+k+10,baseline6+20,ch1_color);
            }
            else
            {
                canvas.drawLine(k + 10, baseline1 + 20, k + 16, baseline1 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline2 + 20, k + 16, baseline2 + 20, ch1_color);
                canvas.drawLine(k + 10, baseline3 + 20, k + 16, baseline3 + 20, ch1_color);

                canvas.drawLine(brcv + k + 10, baseline4 + 20, brcv + k + 16, baseline4 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline5 + 20, brcv + k + 16, baseline5 + 20, ch1_color);
                canvas.drawLine(brcv + k + 10, baseline6 + 20, brcv + k + 16, baseline6 + 20, ch1_color);
            }

        }
      
    }
    
    /**
     * One taller pulse for the single-lead layout. step is 80 pixels at factor 1. The strokes are
     * a lead-in from x 0 to 6, a rise at 6, a top from 7 to 18, a fall at 18 and a tail from 18 to
     * 24.
     */
    private  void yCalibrationSingle(Canvas canvas,int break_d4,int baseline)
    {
    	
        int step=(int)(80.0*MainActivity.multiplication_factor);
        int k;
        for(k=0;k<5;k++)
        {
            if (k == 0) {
                canvas.drawLine(k, baseline + 20, k + 6, baseline + 20, ch1_color);
            }
            else if(k==1)
            {
                canvas.drawLine(k+5,baseline+20,k+5,baseline-step,ch1_color);
            }
            else if(k==2)
            {
                canvas.drawLine(k+5,baseline-step,k+16,baseline-step,ch1_color);
            }
            else if(k==3)
            {
               canvas.drawLine(k+15,baseline-step,k+15,baseline+20,ch1_color);
            }
            else
            {
                canvas.drawLine(k + 14, baseline + 20, k + 20, baseline + 20, ch1_color);

            }

        }
        // Also zeroes all twelve baseline counters, doing for the single-lead layout what
        // PlotPoints does inline for the two-panel ones.
        Base_Line_counter1 = 0;
        Base_Line_counter2 = 0;
        Base_Line_counter3 = 0;
        Base_Line_counter4 = 0;
        Base_Line_counter5 = 0;
        Base_Line_counter6 = 0;
        Base_Line_counter7 = 0;
        Base_Line_counter8 = 0;
        Base_Line_counter9 = 0;
        Base_Line_counter10 = 0;
        Base_Line_counter11 = 0;
        Base_Line_counter12 = 0;

    }
    /**
     * Writes the twelve lead names, each 35 pixels below the y it is given, in the paint of the
     * matching row so each name takes its trace's colour. The six left names go at x 0 and the six
     * right ones 5 pixels past break_cnavas. Text size is whatever the trace paints hold, not
     * scale_paint's.
     */
    public static void yScale(Canvas canvas,int break_cnavas,int lead1,int lead2,int lead3,int lead4,int lead5,int lead6,int v1,int v2,int v3,int v4,int v5,int v6)
    {
    	
             canvas.drawText("Lead I",0,lead1+35,ch1_color);
             canvas.drawText("Lead II",0,lead2+35,ch_color_blue);
             canvas.drawText("Lead III",0,lead3+35,ch_color_green);
        
            canvas. drawText("aVR",0,lead4+35,ch1_color);
            canvas.drawText("aVL",0,lead5+35,ch_color_blue);
            canvas.drawText("aVF",0,lead6+35,ch_color_green);
       
              canvas.drawText("V1",break_cnavas+5,v1+35,ch1_color);
              canvas.drawText("V2",break_cnavas+5,v2+35,ch_color_blue);
              // When MainActivity.lead12Back is set, the last four right-column names become V3R
              // to V6R; positions and colours stay the same.
              if (MainActivity.lead12Back) {
                  canvas.drawText("V3R", break_cnavas + 5, v3 + 35, ch_color_green);
                  canvas.drawText("V4R", break_cnavas + 5, v4 + 35, ch1_color);
                  canvas.drawText("V5R", break_cnavas + 5, v5 + 35, ch_color_blue);
                  canvas.drawText("V6R", break_cnavas + 5, v6 + 35, ch_color_green);
              } else {
                  canvas.drawText("V3", break_cnavas + 5, v3 + 35, ch_color_green);
                  canvas.drawText("V4", break_cnavas + 5, v4 + 35, ch1_color);
                  canvas.drawText("V5", break_cnavas + 5, v5 + 35, ch_color_blue);
                  canvas.drawText("V6", break_cnavas + 5, v6 + 35, ch_color_green);
              }
          
    }

    /**
     * page_no 1 names the limb leads and page_no 2 the chest leads, three per column; any other
     * page number draws nothing. Each name goes 35 pixels below its given y.
     */
    public static void yScale6(Canvas canvas,int break_cnavas,int page_no,int lead1,int lead2,int lead3,int lead4,int lead5,int lead6)
    {

        if(page_no==1){
            canvas.drawText("Lead I",0,lead1+35,ch1_color);
            canvas.drawText("Lead II",0,lead2+35,ch_color_blue);
            canvas.drawText("Lead III",0,lead3+35,ch_color_green);

            canvas. drawText("aVR",break_cnavas+5,lead4+35,ch1_color);
            canvas.drawText("aVL",break_cnavas+5,lead5+35,ch_color_blue);
            canvas.drawText("aVF",break_cnavas+5,lead6+35,ch_color_green);
        }
        if(page_no==2) {
            canvas.drawText("V1", 0, lead1 + 35, ch1_color);
            canvas.drawText("V2", 0, lead2 + 35, ch_color_blue);

            if (MainActivity.lead12Back) {
                canvas.drawText("V3R", 0, lead3 + 35, ch_color_green);
                canvas.drawText("V4R", break_cnavas + 5, lead4 + 35, ch1_color);
                canvas.drawText("V5R", break_cnavas + 5, lead5 + 35, ch_color_blue);
                canvas.drawText("V6R", break_cnavas + 5, lead6 + 35, ch_color_green);
            } else {
                canvas.drawText("V3", 0, lead3 + 35, ch_color_green);
                canvas.drawText("V4", break_cnavas + 5, lead4 + 35, ch1_color);
                canvas.drawText("V5", break_cnavas + 5, lead5 + 35, ch_color_blue);
                canvas.drawText("V6", break_cnavas + 5, lead6 + 35, ch_color_green);
            }
        }
    }

    /**
     * Draws one segment of the single-lead trace and, on the first sample, its calibration pulse.
     * Amplitude is twice that of the two-panel layouts. x is (k + 1) / 2 in integer division, then
     * times MainActivity.grid_size. With grid_size 2, sample 0 runs from x 0 to 2, sample 1 from 2
     * to 2 and sample 2 from 2 to 4.
     */
    public void drawLeadValue(int index,Canvas canvas,int break_cnavas,int k,int ch_data1,int ch_data2)
    {
        if(index==0)
        {
            // The pulse is placed from channel 3's baseline, whichever channel is selected. The
            // doubling and the screen_heigth * 1.6 offset follow the trace's own y formula, so at
            // factor 1 the pulse bottom equals the y of a sample at Base_Line3.
            yCalibrationSingle(canvas,break_cnavas,Base_Line3*2-20-(int) (MainActivity.screen_heigth*1.6));
        }
        // Example with screen_heigth 600 and factor 1: the offset is 960, so a sample of 520 is
        // drawn at 1040 - 960 = 80. Above factor 1 the extra lift is (factor * 10 - 10) *
        // screen_heigth / 5.014.
        canvas.drawLine((float) ((k + 1) / 2*MainActivity.grid_size), (float) (((int) (ch_data1*2  * MainActivity.multiplication_factor)) - ((int) (MainActivity.screen_heigth*1.6)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 5.014))))), (float) ( (k + 2) / 2*MainActivity.grid_size), (float) (((int) (ch_data2*2  * MainActivity.multiplication_factor)) - ((int) (MainActivity.screen_heigth*1.6)) - ((int) ((((MainActivity.multiplication_factor * 10) - 10) * (MainActivity.screen_heigth / 5.014))))), ch1_color);

        if (MainActivity.analys_count == 1)
        {

            // Time marks here go at x = index rather than index / 2, and at screen_heigth / 1.80.
            // The text is cut before the last ':' as in PlotPoints, and a failure is logged
            // without stopping the trace.
            int count_d4 = index % 250;
            if (count_d4 == 0) {
                try {
                    scale_paint.setTextSize(12);
                    canvas.drawText(MainActivity.timeCollect.get(index).substring(0, MainActivity.timeCollect.get(index).lastIndexOf(":")), index, (int)(MainActivity.screen_heigth / 1.80), scale_paint);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }

    }
    /**
     * Returns the sample as given. The channel argument does not change the result, so set_data
     * scales raw values directly.
     */
    private int check_limit(int value, int channel)
    {
        return value;
    }

}
