/*
 * Builds a printable 12-lead ECG chart for one patient from the text files under
 * /sdcard/ECG/<patient_id>. The constructor runs every step in a fixed order. Read_ECG_TextFile
 * joins the last three files (by sorted name) and passes the text to fetch_plot_data, which
 * decodes marker-led three-value frames into twelve per-lead sample lists. getMinValues then
 * rebases each list to a zero minimum, createDataset lays the leads out as a grid with a lead II
 * rhythm strip and calibration pulses, addAnnotation builds the lead labels, and createChart
 * assembles the plot. The lead lists, the time-label list and the label fields are filled by
 * earlier steps and read by later ones, so that order must be kept.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.Toast;

import com.mibeza.support.UtilClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartFactory;
import org.afree.chart.annotations.XYTextAnnotation;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.PaintType;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.Font;

public class ECGChartView extends DemoView {

	private static final String TAG = "ECGChartView";
	/**
	 * Used by createChart to load the grid background and by the toasts shown on read failures.
	 */
	public Context context; 
	String patient_id;
	/**
	 * Value 6 makes fetch_plot_data store 1 for every sample of leads 4 to 9. Value 10 makes
	 * addAnnotation use the names V3R to V6R instead of V3 to V6.
	 */
	int lead_type = 0;
	/**
	 * Collects the text of every file read, with each line followed by "\n". Nothing clears it, so
	 * it grows with each call to Read_ECG_TextFile on the same instance.
	 */
	String aBuffer = "";
	String[] filedata;	
	/**
	 * Set by the constructor; true only when at least one lead list held samples and the full
	 * chart was built.
	 */
	boolean ECG_Avilable = false;
	/**
	 * Tokens containing ':' in file order. createDataset reads it by rhythm-strip sample index at
	 * every 250th sample.
	 */
	ArrayList<String> ecg_time  = new ArrayList<String>();

	// Global values
	int raw = 0;
	/**
	 * Decoded integer tokens; it is only non-null while fetch_plot_data runs, which sets it to
	 * null before returning.
	 */
	int[] data = null;

	// Lead read sequence flags
	boolean lead1read,lead2read,lead3read,lead4read,lead5read,lead6read,
			lead7read,lead8read,lead9read,lead10read,lead11read,lead12read;
	
	// Color Initialization
	PaintType black = new SolidColor(Color.BLACK);
	PaintType blue = new SolidColor(Color.BLUE);

	/**
	 * Paint for the seconds labels under the rhythm strip.
	 */
	PaintType red = new SolidColor(Color.RED);

	PaintType yellow = new SolidColor(Color.YELLOW);
	
	// Current & old value for filter uses
	int lead_1_curr_val_chart = 0,lead_2_curr_val_chart = 0,lead_3_curr_val_chart = 0,lead_4_curr_val_chart = 0,
			lead_5_curr_val_chart = 0,lead_6_curr_val_chart = 0,lead_7_curr_val_chart = 0,lead_8_curr_val_chart = 0,lead_9_curr_val_chart = 0,
			lead_10_curr_val_chart = 0,lead_11_curr_val_chart = 0,lead_12_curr_val_chart = 0;
	
	/**
	 * Previous filtered value for each lead, passed to UtilClass.lowPass together with the next
	 * raw value, so each lead's filter state carries from frame to frame.
	 */
	int lead_1_old_val_chart = 0,lead_2_old_val_chart = 0,lead_3_old_val_chart = 0,lead_4_old_val_chart = 0,
			lead_5_old_val_chart = 0,lead_6_old_val_chart = 0,lead_7_old_val_chart = 0,lead_8_old_val_chart = 0,lead_9_old_val_chart = 0,
			lead_10_old_val_chart = 0,lead_11_old_val_chart = 0,lead_12_old_val_chart = 0;
	
	// Annotation initialization
	private XYTextAnnotation l1,l2,l3,l4,l5,l6,l7,l8,l9,l10,l11,l12,l13;	
	
	// Lead Data array list
	private final ArrayList<Integer> data1 = new ArrayList<Integer>();
	private final ArrayList<Integer> data2 = new ArrayList<Integer>();
	private final ArrayList<Integer> data3 = new ArrayList<Integer>();
	private final ArrayList<Integer> data4 = new ArrayList<Integer>();
	private final ArrayList<Integer> data5 = new ArrayList<Integer>();
	private final ArrayList<Integer> data6 = new ArrayList<Integer>();
	private final ArrayList<Integer> data7 = new ArrayList<Integer>();
	private final ArrayList<Integer> data8 = new ArrayList<Integer>();
	private final ArrayList<Integer> data9 = new ArrayList<Integer>();	
	private final ArrayList<Integer> data10 = new ArrayList<Integer>();
	private final ArrayList<Integer> data11 = new ArrayList<Integer>();
	private final ArrayList<Integer> data12 = new ArrayList<Integer>();
	
	/**
	 * Filled by createDataset(data) and read by createChart, so the dataset must be built before
	 * the chart. The constructor's argument evaluation order guarantees this.
	 */
	private final ArrayList<XYTextAnnotation> annotaionList = new ArrayList<XYTextAnnotation>();
	
	/* 
	 *	Constructor for ECGChartView
	 */
	public  ECGChartView(Context context,String patient_id ,int lead_type) {
		super(context);
		
		// Initializing parameters
		this.context = context; 
		this.patient_id = patient_id;
		this.lead_type = lead_type;		
		
		// read data from file and convert it to array
		int value = Read_ECG_TextFile(context , patient_id , lead_type);

		// 1 means the folder existed and was read, even if nothing decoded; 0 means no folder; 2
		// means an exception was thrown while reading.
		if(value == 1){

			// Orders the leads as data1..data12, so index i in every later method means data(i+1).
			// This local shadows the int[] field of the same name.
			ArrayList<ArrayList<Integer>> data = new ArrayList<ArrayList<Integer>>();
			data.add(data1);
			data.add(data2);
			data.add(data3);
			data.add(data4);
			data.add(data5);
			data.add(data6);
			data.add(data7);
			data.add(data8);
			data.add(data9);
			data.add(data10);
			data.add(data11);
			data.add(data12);

			// Shifts each lead so that its smallest sample is 0 before scaling; empty leads stay
			// empty.
			getMinValues(data);

			// All twelve lists are empty when the folder has no decodable frames, for example when
			// it is empty. The one-point placeholder is then shown without labels.
			if((data1.isEmpty() && data2.isEmpty() && data3.isEmpty() && data4.isEmpty() && data5.isEmpty() && data6.isEmpty() &&
					data7.isEmpty() && data8.isEmpty() && data9.isEmpty() && data10.isEmpty() && data11.isEmpty() && data12.isEmpty()))
			{
				setChart(createChart(createDataset(), false));
				ECG_Avilable = false;
			}
		else{

			// Java evaluates arguments left to right: createDataset(data) fills annotaionList,
			// then addAnnotation sets l1..l13, and only then does createChart read both.
			setChart(createChart(createDataset(data), addAnnotation(data,lead_type)));
			ECG_Avilable = true;
		}
		} else if(value == 0){
			setChart(createChart(createDataset(), false));
			ECG_Avilable = false;
			
			Toast.makeText(context, "File Not Found !",Toast.LENGTH_SHORT).show();
			
		}else{
			// Read_ECG_TextFile has already shown the exception message, so on this path a second
			// toast follows it.
			setChart(createChart(createDataset(), false));
			ECG_Avilable = false;
			
			Toast.makeText(context, "File Not Found !",Toast.LENGTH_SHORT).show();
		}		
		
	}

	/**
	 * Placeholder dataset: one series keyed 12 holding a single point at the origin, so the chart
	 * still has data to render.
	 */
	public static XYSeriesCollection createDataset() {
		
		XYSeriesCollection dataset = new XYSeriesCollection();
		XYSeries series = new XYSeries(12);
		
			series.add(0, 0);
		
		dataset.addSeries(series);
		return dataset;
	}

	private XYSeriesCollection createDataset(ArrayList<ArrayList<Integer>> data) {
		
		XYSeriesCollection dataset = new XYSeriesCollection();

		for(int temp=0; temp < data.size(); temp++){
			XYSeries series = new XYSeries(temp);  

			double xval = 0;
			double xlimit = 0;
			double yval;
			double calibration_point_x = 0;

			// Column start and end x by lead index: 0–2 at 6..101, 9–11 at 107..202, 3–5 at
			// 209..303, and 6–8 at 310..406.
			if(temp == 0 || temp == 1 || temp == 2){
				xval = 6;
				xlimit = 101f;
			}else if(temp == 3 || temp == 4 || temp == 5){
				xval = 209;
				xlimit = 303f;
			}else if(temp == 6 || temp == 7 || temp == 8){
				xval = 310.0;
				xlimit = 406.0f;
			}else if(temp == 9 || temp == 10 || temp == 11){
				xval = 107f;
				xlimit = 202f;
			}

			// Row baseline by index modulo 3: 3000 for the top row, 2300 for the middle row, 1500
			// for the bottom row.
			if(temp == 0 || temp == 3 || temp == 6 || temp == 9){
				calibration_point_x = 3000;
			}else if(temp == 1 || temp == 4 || temp == 7 || temp == 10){
				calibration_point_x = 2300;
			}else if(temp == 2 || temp == 5 || temp == 8 || temp == 11){
				calibration_point_x = 1500f;
			}


			// Each sample is drawn at baseline + value × 3.073, with x advancing 0.135 per sample.
			// The list's last sample is never used. A column stops once x reaches its limit; the
			// first column takes 704 samples, since 6 + 0.135 × 704 ≈ 101.04.
			for (int count1 = 0; count1 < data.get(temp).size() -1; count1++){  								
					yval = calibration_point_x + (data.get(temp).get(count1) * 3.073);  								
					series.add(xval, yval);
					xval = xval + 0.135;

				if( xval >= xlimit){
					break;
				}
			}	
			dataset.addSeries(series);
		}	

		// Rhythm strip of lead II
		XYSeries series12 = new XYSeries(12);
		
		// Starts at 8 and advances 34 per 250 samples, close to 250 × 0.135 = 33.75, so each label
		// stays near the sample it marks.
		double annotationPosition = 8;
		double xval = 6; 

		// Time labels sit at y 250, below the strip's 500 baseline.
		double yval = 250;
		double res = 500.0f;
		long seconds = 0 ;
		
		// Lead II (index 1) is drawn again as a long strip at baseline 500. The loop breaks after
		// sample 2900, whose x is 6 + 2900 × 0.135 = 397.5.
		for (int count = 0 ; count < data.get(1).size() ; count++){
			
			res = 500.0f + (data.get(1).get(count) * 3.073);

			series12.add(xval, res);
	
			// Samples 0, 250, 500 and so on get a label, but only if ecg_time has an entry at that
			// same index.
			if((count % 250) == 0 ){
				seconds = 0;
				if(ecg_time.size() > count) {
					try{
						String date = ecg_time.get(count);

						Calendar con = Calendar.getInstance();
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
						Date da = simpleDateFormat.parse(date);
						con.setTime(da);
						// Calendar.HOUR is the 12-hour field (0–11). So "08:15:30" gives 8×3600 +
						// 15×60 + 30 = 29730, and "12:01:05" gives 0 + 60 + 5 = 65.
						int hour = con.get(Calendar.HOUR);
						int minute = con.get(Calendar.MINUTE);
						int second = con.get(Calendar.SECOND);
						
						seconds = hour*3600 + (minute * 60) + second;
					}catch(Exception ex){
						// When parsing fails, seconds stays 0 and the label reads "0 Sec".
						ex.printStackTrace();
					}
					
					XYTextAnnotation annotataion = new XYTextAnnotation(seconds + " Sec",annotationPosition, yval);
					annotataion.setPaintType(red);
					annotaionList.add(annotataion);
				}
				// Advances even when no label was added, so later labels keep their place.
				annotationPosition = annotationPosition + 34;
			}
			if(count==2900)
			{
				break;
			}
		
			xval = xval + 0.135;
		}

		// Series order is the twelve leads (indexes 0–11), then the strip (12), then the
		// calibration pulses appended by getCalibrationSignal.
		dataset.addSeries(series12);
		
		// Calibration signal
		getCalibrationSignal(data,dataset);
		
		return dataset;
	}

	/**
	 * Adds one pulse per lead just left of its column (x offsets 0, 202, 303, 100 before the
	 * starts 6, 209, 310, 107) on the same row baseline. Lead II also gets a second pulse at
	 * baseline 500 in front of the rhythm strip. Series keys are 13 to 24, plus 26.
	 */
	private static void getCalibrationSignal(ArrayList<ArrayList<Integer>> data,XYSeriesCollection dataset){
		// Calibration signal array set
		for(int test=0; test < data.size(); test++){
			XYSeries series = new XYSeries(test+13);

			double xval = 0;
			double calibration_level = 0;
			double calibration_point_x = 0;

			if(test == 0 || test == 1 || test == 2){
				xval = 0; 
			}else if(test == 3 || test == 4 || test == 5){
				xval = 202;
			}else if(test == 6 || test == 7 || test == 8){
				xval = 303;
			}else if(test == 9 || test == 10 || test == 11){
				xval = 100;
			}

			if(test == 0 || test == 3 || test == 6 || test == 9){
				calibration_point_x = 3000;
			}else if(test == 1 || test == 4 || test == 7 || test == 10){
				calibration_point_x = 2300;
			}else if(test == 2 || test == 5 || test == 8 || test == 11){
				calibration_point_x = 1500;
			}

			double calibration_value = 0f;

			boolean flag_sec_series = false;

			if(test == 1){
				flag_sec_series = true;
			}

			// Look for a flat run of at least 15 equal-ratio samples within the first 200 samples
			for (int count1 = 0 ; count1 < data.get(test).size()-1 ; count1++){
				// Skips a zero divisor. After getMinValues every non-empty lead contains a 0, so
				// this guard is reached.
				if(data.get(test).get(count1 + 1) == 0){
					continue;	
				}
				// Integer division gives 1 when the current sample is at least the next one and
				// below twice it: 7/5 = 1, 5/7 = 0, 10/5 = 2. The counter is never reset, so any
				// 15 such pairs within the scan are enough.
				int res = data.get(test).get(count1)/data.get(test).get(count1 + 1);

				if(res == 1){
					calibration_value = calibration_value + 1;  
				}
				if(calibration_value >= 15.0f){

					calibration_level = data.get(test).get(count1);
					break;
				}
				// The scan gives up at index 200. The 15-count test runs first, so a hit at index
				// 200 still counts.
				if(count1 == 200){
					calibration_level = 0;
					break;
				}
			}

			// The level found only decides between two cases: a zero offset, or the lead's first
			// sample. The pulse base is then baseline + 2.4 × that value.
			XYSeries series1 = null;
			if(calibration_level == 0){
				series1 = getDataSetForCalibration(series , xval ,calibration_level,calibration_point_x);
			} else {
				calibration_level = data.get(test).get(0);
				series1 = getDataSetForCalibration(series , xval ,calibration_level,calibration_point_x);
			}

			dataset.addSeries(series1);

			// Only lead II (index 1) gets this extra pulse, keyed 26 and placed at the rhythm
			// strip's baseline.
			if(flag_sec_series){
				XYSeries series_sec = new XYSeries(26);
				if(calibration_level == 0){
					series_sec = getDataSetForCalibration(series_sec , xval ,calibration_level,500.0f);
				} else {
					series_sec = getDataSetForCalibration(series_sec , xval ,data.get(test).get(0),500.0f);
				}

				dataset.addSeries(series_sec);
			}

		}

	}    

	/**
	 * Builds l1..l13, one label per loop index. Each label sits just left of its column (x 2, 105,
	 * 205, 306) at 50 below the row baseline plus the first sample of the lead drawn there; a
	 * first sample of 40 on the top row gives 2990. Returns false only for an empty outer list.
	 */
	public  boolean addAnnotation(ArrayList<ArrayList<Integer>> data ,int lead_type){
		if(data.isEmpty())
		{
			return false;
		}
			
		Font font = new Font("arial", Typeface.BOLD, 10);
		
		for(int temp=0; temp < data.size(); temp++){
			
			if(temp == 0){
				l1 = new XYTextAnnotation("I", 2, 2950 + first(data.get(0)));
				l1.setFont(font);
			}

			if(temp == 1){
				l2 = new XYTextAnnotation("II", 2 , 2250 + first(data.get(1)));
				// l13 labels the rhythm strip, placed 50 below its 500 baseline.
				l13 = new XYTextAnnotation("II", 2 , first(data.get(1)) + 450);
				l2.setFont(font);
				l13.setFont(font);
			}

			if(temp == 2){
				l3 = new XYTextAnnotation("III", 2, 1450 + first(data.get(2)));
				l3.setFont(font);
			}

			if(temp == 3){
				// Loop index 3 labels the lead at data index 9, because leads 9–11 are drawn in
				// the second column. Likewise index 6 uses data index 3 and index 9 uses data
				// index 6.
				l4 = new XYTextAnnotation("aVR", 105 , 2950 + first(data.get(9)));
				l4.setFont(font);
			}

			if(temp == 4){
				l5 = new XYTextAnnotation("aVL", 105, 2250 + first(data.get(10)));
				l5.setFont(font);
			}

			if(temp == 5){
				l6 = new XYTextAnnotation("aVF", 105, 1450 + first(data.get(11)));
				l6.setFont(font);
			}
			if(temp == 6){
				l7 = new XYTextAnnotation("V1", 205, 2950 + first(data.get(3)));
				l7.setFont(font);
			}
			if(temp == 7){
				l8 = new XYTextAnnotation("V2", 205, 2250 + first(data.get(4)));
				l8.setFont(font);
			}
			if(temp == 8){
				// Only the label text changes for lead_type 10; the data drawn is the same.
				if(lead_type == 10){
					l9 = new XYTextAnnotation("V3R", 205, 1450 + first(data.get(5)));
				}else{
					l9 = new XYTextAnnotation("V3", 205, 1450 + first(data.get(5)));
				}

				l9.setFont(font);
			}

			if(temp == 9){
				if(lead_type == 10){
					l10 = new XYTextAnnotation("V4R", 306.0, 2950 + first(data.get(6)));
				}else{
					l10 = new XYTextAnnotation("V4", 306.0, 2950 + first(data.get(6)));
				}
				l10.setFont(font);
			}

			if(temp == 10){
				if(lead_type == 10){
					l11 = new XYTextAnnotation("V5R", 306.0, 2250 + first(data.get(7)));
				}else{
					l11 = new XYTextAnnotation("V5", 306.0, 2250 + first(data.get(7)));
				}
				l11.setFont(font);
			}

			if(temp == 11){
				if(lead_type == 10){
					l12 = new XYTextAnnotation("V6R", 306.0, 1450 + first(data.get(8)));
				}else{
					l12 = new XYTextAnnotation("V6", 306.0, 1450 + first(data.get(8)));
				}
				l12.setFont(font);
			}
			
		}
		return true;
	}
	
	// A lead's first sample; 0 for a lead the file gave no samples of
	private static int first(ArrayList<Integer> lead) {
		return lead.isEmpty() ? 0 : lead.get(0);
	}

	/**
	 * Ecg_plot is true only after addAnnotation has built l1..l13. Otherwise those fields are
	 * null, so the flag guards the label adds.
	 */
	private AFreeChart createChart(XYSeriesCollection dataset,boolean Ecg_plot) {
		AFreeChart chart = ChartFactory.createXYLineChart("", // title
				"", // x-axis label
				"", // y-axis label
				dataset, // data
				PlotOrientation.VERTICAL, false, // create legend?
				false, // generate tooltips?
				false // generate URLs?
				);

		chart.setBackgroundPaintType(new SolidColor(Color.WHITE));
		XYPlot plot = chart.getXYPlot();

		try
		{
			// The grid image is optional. If loading it fails, the error is logged and the chart
			// is drawn without the grid.
			plot.setBackgroundImage((BitmapDrawable) context.getResources().getDrawable(R.drawable.pdf_grid_bg));
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		
		// 27 indexes cover every series the full dataset holds: 12 leads, the strip, 12 pulses and
		// lead II's extra pulse, 26 in all.
		for(int temp = 0; temp < 27 ;temp++){
			renderer.setSeriesPaintType(temp, black);
			renderer.setSeriesShapesVisible(temp, false);
		}
		
		if(Ecg_plot) {
			plot.addAnnotation(l1);
			plot.addAnnotation(l2);
			plot.addAnnotation(l3);
			plot.addAnnotation(l4);
			plot.addAnnotation(l5);
			plot.addAnnotation(l6);
			plot.addAnnotation(l7);
			plot.addAnnotation(l8);
			plot.addAnnotation(l9);
			plot.addAnnotation(l10);
			plot.addAnnotation(l11);
			plot.addAnnotation(l12);
			plot.addAnnotation(l13);
		}
		
		// Time labels are added whatever Ecg_plot is. On the placeholder paths the list is still
		// empty.
		if(!annotaionList.isEmpty()){
			
			for (int temp = 0; temp < annotaionList.size(); temp++) {
				plot.addAnnotation(annotaionList.get(temp));
			}
		}

		plot.setRenderer(renderer);
		plot.getDomainAxis().setAxisLineVisible(false);
		plot.getDomainAxis().setVisible(false);
		
		plot.setDomainGridlinesVisible(false);
		plot.setRangeGridlinesVisible(false);
		// Axis ranges
		NumberAxis yaxis = (NumberAxis) plot.getRangeAxis();
		NumberAxis xaxis = (NumberAxis) plot.getDomainAxis();

		yaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		
		// Fixed ranges, not auto ranges, so the layout coordinates used above land in the same
		// place for every patient.
		yaxis.setRange(0, 3600.0);
		xaxis.setRange(0., 405.0);
		
		yaxis.setVisible(false);
			
		return chart;
	}

	@SuppressLint("SdCardPath")
	public int Read_ECG_TextFile(Context context,String patient_id , int lead_type){

		try {
			
			File folder = new File("/sdcard/ECG/" + patient_id);
			if(folder.exists()){
				String[] filearr = folder.list();
				// Files are read in name order, and only the last three names are taken. For five
				// files, indexes 2, 3 and 4 are read; with three or fewer, all are read.
				Arrays.sort(filearr);
				int totallength = filearr.length;
				int temp=0;
				if(totallength > 3){
					temp= totallength - 3;
				}
				for (; temp < filearr.length; temp++) {
					String file = filearr[temp];

					File filesdcard = new File("/sdcard/ECG/" + patient_id + "/" + file);						
					FileInputStream stream = new FileInputStream(filesdcard);
					BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
					String strLine;

					while ((strLine = reader.readLine()) != null) {
						aBuffer += strLine + "\n";
					}
					reader.close();
				}

				try {
					fetch_plot_data(aBuffer,lead_type);
				} catch (NumberFormatException e) {
					Log.e(TAG, e.getMessage());
				}
				
				// Returns 1 even when nothing decoded; the constructor detects that by checking
				// the lead lists.
				return 1;
			}else{
				return 0;
			}
		} catch (Exception e) {

			// Any failure, such as an unreadable file or a null listing that makes Arrays.sort
			// throw, shows the message and returns 2.
			Toast.makeText(context, e.getMessage(),Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return 2;
		}

	}
	
	public void fetch_plot_data(String buffer,int lead_type) {

		filedata = null;
		// The array is one slot shorter than the token count, so the last token is never read. For
		// "244~3~40~\n" the tokens are 244, 3, 40 and "\n", and data gets length 3.
		filedata = buffer.split("~");
		data = new int[filedata.length - 1];	
		
		int count =0;
		for (int k = 0; k < data.length; k++) {

			try{
				// Time tokens and tokens that fail to parse do not advance count. Valid numbers
				// are therefore packed at the front, and that many zeros are left at the end.
				if(filedata[k].contains(":")){
					ecg_time.add(filedata[k]);
				}else{
					data[count] = Integer.parseInt(filedata[k]);
					count++;
				}
			}catch(NumberFormatException e){
				Log.e(TAG, e.getMessage());
			}	
		}
		try {
			for (int i = 0; i <= data.length-1; i++) {		

				raw = data[i];
							
				// A frame is a marker followed by high and low values. checkflags receives the
				// marker and the value three places on. The bound test keeps i + 3 in range, so a
				// frame with nothing after it is skipped.
				if (data.length>i + 3 && UtilClass.checkflags(raw,data[i + 3])) {

					// Frames with markers 241–243 are passed over without storing anything.
					if (raw == 241) {
						i= i+2;

					} else if (raw == 242) {

						i= i+2;
					} else if (raw == 243) {
						
						i= i+2;
					} else if (raw == 244) {

						// For example, values 3 and 40 give 3 × 256 + 40 = 808, which is then
						// filtered against this lead's previous filtered value.
						lead_1_curr_val_chart = data[i + 1] * 256 + data[i + 2];	
						lead_1_curr_val_chart = UtilClass.lowPass(lead_1_old_val_chart,lead_1_curr_val_chart);
						lead_1_old_val_chart = lead_1_curr_val_chart; 
						
						// Each lead keeps at most 3000 samples. Later frames still update the
						// filter and the flags.
						if(data1.size() < 3000){
							data1.add(lead_1_curr_val_chart);
						}
						
						// Marker 244 is always accepted and restarts the sequence. Each marker
						// 245..255 is accepted only directly after its predecessor. A marker
						// failing that check falls through with i advanced by one, so its value
						// slots are scanned as possible markers.
						lead1read = true;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;

						// Together with the loop's i++, this skips the two value slots and lands i
						// on the next marker.
						i = i + 2;
					} else if (raw == 245 && lead1read) {
						lead_2_curr_val_chart = data[i + 1] * 256 + data[i + 2];	
						lead_2_curr_val_chart = UtilClass.lowPass(lead_2_old_val_chart,lead_2_curr_val_chart);
						lead_2_old_val_chart = lead_2_curr_val_chart;
						
						if(data2.size()<3000){
							data2.add(lead_2_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = true;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;	
						
						i = i + 2;
					} else if (raw == 246 && lead2read) {

						lead_3_curr_val_chart = data[i + 1] * 256 + data[i + 2];	
						lead_3_curr_val_chart = UtilClass.lowPass(lead_3_old_val_chart,lead_3_curr_val_chart);
						lead_3_old_val_chart = lead_3_curr_val_chart;
						
						if(data3.size()<3000){
							data3.add(lead_3_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = true;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;

						i = i + 2;

					} else if (raw == 247 && lead3read) {							
						lead_4_curr_val_chart = data[i + 1] * 256 + data[i + 2];	
						lead_4_curr_val_chart = UtilClass.lowPass(lead_4_old_val_chart,lead_4_curr_val_chart);
						lead_4_old_val_chart = lead_4_curr_val_chart;
						
						// lead_type 6 stores 1 instead of the sample, while the filter state still
						// keeps the real filtered value.
						if(lead_type == 6)
							lead_4_curr_val_chart = 1;
						if(data4.size() < 3000){
							data4.add(lead_4_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = true;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;

						i = i + 2;

					} else if (raw == 248 && lead4read) {

						lead_5_curr_val_chart = data[i + 1] * 256 + data[i + 2];		
						lead_5_curr_val_chart = UtilClass.lowPass(lead_5_old_val_chart,lead_5_curr_val_chart);
						lead_5_old_val_chart = lead_5_curr_val_chart;
						
						if(lead_type == 6)
							lead_5_curr_val_chart = 1;
						
						if(data5.size() < 3000){
							data5.add(lead_5_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = true;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 249 && lead5read) {

						lead_6_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_6_curr_val_chart = UtilClass.lowPass(lead_6_old_val_chart,lead_6_curr_val_chart);
						lead_6_old_val_chart = lead_6_curr_val_chart;
						
						if(lead_type == 6)
							lead_6_curr_val_chart = 1;
						
						if(data6.size() < 3000){
							data6.add(lead_6_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = true;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;

						i = i + 2;

					} else if (raw == 250 && lead6read) {

						lead_7_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_7_curr_val_chart = UtilClass.lowPass(lead_7_old_val_chart,lead_7_curr_val_chart);
						lead_7_old_val_chart = lead_7_curr_val_chart;
						
						if(lead_type == 6)
							lead_7_curr_val_chart = 1;
						if(data7.size()<3000){
							data7.add(lead_7_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = true;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 251 && lead7read) {

						lead_8_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_8_curr_val_chart = UtilClass.lowPass(lead_8_old_val_chart,lead_8_curr_val_chart);
						lead_8_old_val_chart = lead_8_curr_val_chart;
						
						if(lead_type == 6)
							lead_8_curr_val_chart = 1;
						
						if(data8.size()<3000){
							data8.add(lead_8_curr_val_chart);
						}

						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = true;
						lead9read = false;
						lead10read = false;
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 252 && lead8read) {

						lead_9_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_9_curr_val_chart = UtilClass.lowPass(lead_9_old_val_chart,lead_9_curr_val_chart);
						lead_9_old_val_chart = lead_9_curr_val_chart;
						
						if(lead_type == 6)
							lead_9_curr_val_chart = 1;
						
						if(data9.size()<3000){
							data9.add(lead_9_curr_val_chart);
						}

						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = true;
						lead10read = false;
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 253 && lead9read) {

						lead_10_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_10_curr_val_chart = UtilClass.lowPass(lead_10_old_val_chart,lead_10_curr_val_chart);
						lead_10_old_val_chart = lead_10_curr_val_chart;
						
						
						if(data10.size() < 3000){
							data10.add(lead_10_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = true;
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 254 && lead10read) {

						lead_11_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_11_curr_val_chart = UtilClass.lowPass(lead_11_old_val_chart,lead_11_curr_val_chart);
						lead_11_old_val_chart = lead_11_curr_val_chart;
						
						
						if(data11.size() < 3000){
							data11.add(lead_11_curr_val_chart);
						}
						
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						lead11read = true;
						lead12read = false;
						
						i = i + 2;

					} else if (raw == 255 && lead11read) {

						lead_12_curr_val_chart = data[i + 1] * 256 + data[i + 2];
						lead_12_curr_val_chart = UtilClass.lowPass(lead_12_old_val_chart,lead_12_curr_val_chart);
						lead_12_old_val_chart = lead_12_curr_val_chart;
						if(data12.size() < 3000){
							data12.add(lead_12_curr_val_chart);
						}
						
						lead1read = false;
						lead2read = false;
						lead3read = false;
						lead4read = false;
						lead5read = false;
						lead6read = false;
						lead7read = false;
						lead8read = false;
						lead9read = false;
						lead10read = false;
						// Marker 255 clears every flag, so the next accepted frame must be 244.
						lead11read = false;
						lead12read = false;
						
						i = i + 2;

					}	
				}
			}
		}catch(Exception ex){
			System.out.println("exception "+ex.getMessage());		
		}		
		data = null;
	}

	/**
	 * Subtracts each lead's minimum: [5, 7, 3] becomes [2, 4, 0]. Collections.min throws on an
	 * empty list; the exception is caught and that lead is left unchanged. Collections.copy writes
	 * in place because the sizes match, so data1..data12 stay the same list objects.
	 */
	public void getMinValues(ArrayList<ArrayList<Integer>> data){
		for(int temp=0; temp < data.size(); temp++){
				
			try{
				ArrayList<Integer> differenceArray = new ArrayList<Integer>();
				int min = Collections.min(data.get(temp));
			
				for (int count = 0; count < data.get(temp).size(); count++){
					differenceArray.add(count, data.get(temp).get(count) - min);
				}
				Collections.copy(data.get(temp), differenceArray);
			}catch(Exception ex){
				ex.printStackTrace();
			}		
		}	
	}

	/**
	 * calibration_point_x is the level, scaled by 2.4 and added to the baseline
	 * calibration_point_y. The pulse is low from x+1 to x+2, 250 higher from x+2 to x+4, then low
	 * again to x+5; points sharing an x draw its vertical edges. With level 0, baseline 3000 and
	 * xval 0, it rises from 3000 to 3250 and back.
	 */
	public static XYSeries getDataSetForCalibration(XYSeries series,double xval, double calibration_point_x , double calibration_point_y){
		double res = 0;

		double xpoint = xval;
		res = calibration_point_x * 2.4;
		double val =res + calibration_point_y;

		series.add(1 + xpoint ,val);
		series.add(2 + xpoint ,val);
		series.add(2 + xpoint ,val);
		val = res + 250 + calibration_point_y;

		series.add(2 + xpoint ,val);
		series.add(2 + xpoint ,val);
		series.add(4 + xpoint ,val);
		series.add(4 + xpoint ,val);
		val = res + calibration_point_y;
		series.add(4 + xpoint ,val);
		series.add(4 + xpoint ,val);
		series.add(5 + xpoint ,val);

		return series;
	}
}
