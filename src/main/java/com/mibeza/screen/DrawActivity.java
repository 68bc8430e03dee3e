/*
 * Shows one patient's stored ECG recordings as a paged 12-lead graph, with average vitals, the
 * latest QRS axis and the patient's name, id and age beside it. onCreate reads the caller's
 * extras, fills the vitals panel from the local mob_ecg database and wires the navigation buttons.
 * It then picks the first page of recording files: from the /ECG/<id> directory on external
 * storage, or from the lists kept by File_DownloadActivity when Local_Server.status_flag is set.
 * Each load runs read_from_file on the calling thread to join the page's files into tempdata.
 * LoaderTask then runs fetch_plot_data in the background, which splits that text into twelve lead
 * series and hands them to FetchView.set_data. The static prev holds the current page index shared
 * by the next and previous handlers, and button_clicked stops a second load from starting until
 * LoaderTask's onPostExecute clears it.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mibeza.db.DatabaseManager;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @Description: Extracts historical data from SD Card and draw on graph and
 *               also extracts patient's demographic from local DB or server
 *               and previous test vitals from local DB. It also lists
 *               historical data downloaded from the server. Finally
 *               activity pass's all extracted data to FetchView and draw on 12
 *               graph
 * 
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DrawActivity extends Activity {
	private static final String TAG = "DrawActivity";
	TableRow row_P_Wave_draw, row_PR_Segment_draw, row_PR_Interval_draw,
			row_QTc_Interval_draw, row_QRS_Complex_draw, row_ST_Segment_draw,
			row_T_Wave_draw, row_QT_Interval_draw, row_RR_Interval_draw,
			row_QRS_Axis_draw;
	TextView txt_heart_rate_draw, txt_P_Wave_draw, txt_PR_Segment_draw,
			txt_PR_Interval_draw, txt_QTc_Interval_draw,
			txt_QRS_Complex_draw, txt_ST_Segment_draw, txt_T_Wave_draw,
			txt_QT_Interval_draw, txt_RR_Interval_draw, txt_QRS_Axis_draw,
			txt_page_number;
	Button btn_patientRecord, btn_newEntry, btn_lastRecord, btn_ECG_info;
	ImageButton btn_profile, btn_setting;
	LinearLayout heartRateBGview;
	
	/**
	 * Progress dialog shown while LoaderTask runs; onBackPressed also dismisses it if it is still
	 * showing.
	 */
	private ProgressDialog dialog;
	/**
	 * Keeps the screen bright from onCreate until onPause or onDestroy releases it.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Set by the first tap on any navigation button, so a double tap cannot start two activities;
	 * nothing in this class clears it again.
	 */
	boolean btn_clicked = false;
	int min_count = 0;
	/**
	 * Per-lead offsets subtracted from every decoded sample in fetch_plot_data; a value of 0
	 * leaves the samples unchanged.
	 */
	int lead1draw = 0;
	int lead2draw = 0;
	int lead3draw = 0;
	int lead4draw = 0;
	int lead5draw = 0;
	int lead6draw = 0;
	int lead7draw = 0;
	int lead8draw = 0;
	int lead9draw = 0;
	int lead10draw = 0;
	int lead11draw = 0;
	int lead12draw = 0;
	/**
	 * Latest decoded sample per lead after UtilClass.lowPass; each value is copied into the
	 * matching old-value field before the next sample of that lead.
	 */
	int lead_1_curr_val_draw = 0;
	int lead_2_curr_val_draw = 0;
	int lead_3_curr_val_draw = 0;
	int lead_4_curr_val_draw = 0;
	int lead_5_curr_val_draw = 0;
	int lead_6_curr_val_draw = 0;
	int lead_7_curr_val_draw = 0;
	int lead_8_curr_val_draw = 0;
	int lead_9_curr_val_draw = 0;
	int lead_10_curr_val_draw = 0;
	int lead_11_curr_val_draw = 0;
	int lead_12_curr_val_draw = 0;
	/**
	 * Previous filtered sample per lead, passed as the first argument of UtilClass.lowPass;
	 * nothing in this class resets them when the page changes.
	 */
	int lead_1_old_val_draw = 0;
	int lead_2_old_val_draw = 0;
	int lead_3_old_val_draw = 0;
	int lead_4_old_val_draw = 0;
	int lead_5_old_val_draw = 0;
	int lead_6_old_val_draw = 0;
	int lead_7_old_val_draw = 0;
	int lead_8_old_val_draw = 0;
	int lead_9_old_val_draw = 0;
	int lead_10_old_val_draw = 0;
	int lead_11_old_val_draw = 0;
	int lead_12_old_val_draw = 0;
	/**
	 * Receives the final value of data when that value is not one of the lead markers 244 to 255.
	 */
	int temp = 0;

	/**
	 * Per-lead sample buffers filled by fetch_plot_data, from l1 for lead 1 through l12 for lead
	 * 12; they are replaced by fresh lists after each page is handed to FetchView, so pages do not
	 * accumulate.
	 */
	ArrayList<Integer> l1 = new ArrayList<Integer>();
	ArrayList<Integer> l2 = new ArrayList<Integer>();
	ArrayList<Integer> l3 = new ArrayList<Integer>();
	ArrayList<Integer> l4 = new ArrayList<Integer>();
	ArrayList<Integer> l5 = new ArrayList<Integer>();
	ArrayList<Integer> l6 = new ArrayList<Integer>();
	ArrayList<Integer> l7 = new ArrayList<Integer>();
	ArrayList<Integer> l8 = new ArrayList<Integer>();
	ArrayList<Integer> l9 = new ArrayList<Integer>();
	ArrayList<Integer> l10 = new ArrayList<Integer>();
	ArrayList<Integer> l11 = new ArrayList<Integer>();
	ArrayList<Integer> l12 = new ArrayList<Integer>();

	/**
	 * Sorted names of this patient's local recording files; an even file count drops the last
	 * name, so a non-empty list has an odd length, e.g. 4 files give 3 names.
	 */
	String[] array_local = null;
	/**
	 * Index of the last page, computed as Math.ceil(size / 2) with the integer division done
	 * first, so 5 names give 2 and pages 0, 1 and 2 exist.
	 */
	double nop = 0;
	/**
	 * Instance used to ask for the recording files again when paging in server mode.
	 */
	File_DownloadActivity down = new File_DownloadActivity();

	/**
	 * Counts decode-loop iterations across all pages; the two value slots skipped after a handled
	 * marker are not counted.
	 */
	int ecg_count = 0;
	String filename = null;
	/**
	 * Primitive copies of l1 to l12, built just before FetchView.set_data and set back to null
	 * right after, so they hold data only during that call.
	 */
	private int ch1_data[] = null;
	private int ch2_data[] = null;
	private int ch3_data[] = null;
	private int ch4_data[] = null;
	private int ch5_data[] = null;
	private int ch6_data[] = null;
	private int ch7_data[] = null;
	private int ch8_data[] = null;
	private int ch9_data[] = null;
	private int ch10_data[] = null;
	private int ch11_data[] = null;
	private int ch12_data[] = null;

	/**
	 * Numeric tokens of the current page in file order; for each token sent to ecg_time or
	 * rejected, one slot at the end stays 0.
	 */
	int[] data = null;
	static int startpoint, endpoint;
	String[] delimiter = { "~" };
	/**
	 * Wave view found as R.id.WaveArea; it receives the decoded leads.
	 */
	public FetchView mWavefetch = null;
	/**
	 * Width given to the wave view: twice the display width, set in onCreate.
	 */
	static int fetch_screen_limit;
	/**
	 * Four times the display height, set in onCreate.
	 */
	static int fetch_screen_height_limit;
	/**
	 * Display width in pixels; at 600 or less the patient name, id and age labels are left
	 * untouched.
	 */
	static int data_display_limit;
	/**
	 * Twice the display height; used as the wave view's height.
	 */
	static int screen_heigth_fetch;
	int raw = 0, rawn = 0;
	int max = 0;
	/**
	 * Caller's mode string: "Fetch" and "Fetch_Last" choose the highlighted tab and the screens
	 * that back navigation and the not-found dialog open.
	 */
	String record_fetch = null;
	String patientName;
	String patientId;
	String patientAge;
	String patientGender;
	String patientDesc, patientEmail;
	/**
	 * Name, age and description of the last patient loaded, taken from either the local table or
	 * the server reply.
	 */
	String fetch_name, fetch_age, fetch_desc;
	static ArrayList<String> file_array;
	/**
	 * Server-mode names for the current page; read_from_file reads them from last to first.
	 */
	ArrayList<String> file_list = null;
	/**
	 * Local-mode names for the current page, at most two, read in list order.
	 */
	ArrayList<String> list_local = null;
	/**
	 * All lines of the current page's files joined with '\n'; null when none of the files existed.
	 */
	String tempdata;
	String array[] = new String[10];
	String[] array1 = null;
	String[] filedata;
	String[] print_file = null;
	private SQLiteDatabase myDataBase;
	/**
	 * Opened and closed around the local demographic query in fetch_patient_data.
	 */
	static DatabaseManager db;
	/**
	 * Opened and closed around the vitals queries in onCreate.
	 */
	static DatabaseManager db1;
	private final String DATABASE_NAME = "mob_ecg";
	int id_val1 = 0;
	/**
	 * counter and count both hold the number of names available after a listing; the paging
	 * handlers test them together with prev and nop.
	 */
	int counter = 0, count = 0;
	/**
	 * Current page index shared by the paging handlers and LoaderTask; it is static, so onCreate
	 * resets it to 0 for each new screen.
	 */
	static double prev = 0;
	/**
	 * Last file name put on a page list; in local mode onCreate first sets it to the raw idkey
	 * extra.
	 */
	static String currentFile;
	/**
	 * Patient id: the part of idkey after the last '@', trimmed; it names both the /ECG/<id>
	 * directory and the <id>.png picture.
	 */
	static String fetchid;
	/**
	 * Container scaled by zoom().
	 */
	View mainView = null;
	TextView tv01;
	String id = null;
	/**
	 * Caller's lead count; unless it is "12" or "10", leads 4 to 9 are stored as the constant 1
	 * and end up drawn flat.
	 */
	String lead_type;
	Button next, previous;
	ImageView btn_back;
	TextView patname1, patid1;
	TextView patage1;
	static int previousframe_counter = 0;
	/**
	 * Mark which lead was decoded last; a lead's sample is accepted only when the preceding lead's
	 * flag is set, so a frame must run from lead 1 through lead 12 in order.
	 */
	boolean lead1read, lead2read, lead3read, lead4read, lead5read, lead6read,
			lead7read, lead8read, lead9read, lead10read, lead11read, lead12read;
	/**
	 * True while a page load is in flight; set before read_from_file and cleared in
	 * LoaderTask.onPostExecute or when a page change fails.
	 */
	boolean button_clicked = false;
	HashMap<String, String> map;

	/**
	 * Tokens containing ':' found in the page text, passed to FetchView together with the leads.
	 */
	ArrayList<String> ecg_time;

	/**
	 * Builds the whole screen in one pass: vitals from the database, button handlers, a wave view
	 * sized to the screen, the profile picture, and finally the first page of recordings, which
	 * starts the first load.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.ecggraph);

		// prev is static and would otherwise keep the page index from an earlier visit.
		prev = 0;
		Bundle getBundle = this.getIntent().getExtras();
		/**
		 * Reads the record source, patient id and lead type passed by the caller
		 */
		try {
			record_fetch = getBundle.getString("record_fetch");
			id = getBundle.getString("idkey");
			String s = id;
			// E.g. an idkey of "a@b@42" yields "42"; without any '@', lastIndexOf returns -1 and
			// the whole string is kept.
			int index = s.lastIndexOf('@');
			s = s.substring(index + 1);
			fetchid = s.trim();
			lead_type = getBundle.getString("lead_type");
		} catch (NullPointerException e) {
			Log.e(TAG,e.getMessage());
		}
		/**
		 * Clears freezed data to draw new data on screen
		 */
		try {
			fetch_clear();
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
		// Find byId all controls needed to draw historical test data
		btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
		btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
		btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		btn_ECG_info = (Button) findViewById(R.id.btn_ecg_info);
		heartRateBGview = (LinearLayout) findViewById(R.id.layout_heartRate_MSG_BG);
		// The vitals panel starts hidden; btn_ECG_info slides it in.
		heartRateBGview.setVisibility(View.GONE);
		txt_page_number = (TextView) findViewById(R.id.txt_page_number);

		// The highlighted tab follows the mode: Fetch_Last marks the last-record tab and Fetch
		// marks the patient-record tab.
		if (record_fetch.trim().equalsIgnoreCase("Fetch_Last")) {
			btn_lastRecord.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_selected_button_background));
			btn_lastRecord.setTextColor(getResources().getColor(R.color.white));
		}
		if (record_fetch.trim().equalsIgnoreCase("Fetch")) {
			btn_patientRecord.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_selected_button_background));
			btn_patientRecord.setTextColor(getResources().getColor(
					R.color.white));
		}

		txt_heart_rate_draw = (TextView) findViewById(R.id.txt_heart_rate);
		txt_P_Wave_draw = (TextView) findViewById(R.id.txt_p_wave);
		txt_PR_Segment_draw = (TextView) findViewById(R.id.txt_pr_segment);
		txt_PR_Interval_draw = (TextView) findViewById(R.id.txt_pr_interval);
		txt_QTc_Interval_draw = (TextView) findViewById(R.id.txt_qtc_interval);
		txt_QRS_Complex_draw = (TextView) findViewById(R.id.txt_qrs_complex);
		txt_ST_Segment_draw = (TextView) findViewById(R.id.txt_st_segment);
		txt_T_Wave_draw = (TextView) findViewById(R.id.txt_t_wave);
		txt_QT_Interval_draw = (TextView) findViewById(R.id.txt_qt_interval);
		txt_RR_Interval_draw = (TextView) findViewById(R.id.txt_rr_interval);
		txt_QRS_Axis_draw = (TextView) findViewById(R.id.txt_qrs_axis);

		row_P_Wave_draw = (TableRow) findViewById(R.id.tbl_row_p_wave);
		// The P wave, PR segment, PR interval and ST segment rows are hidden, although their text
		// is still filled below.
		row_P_Wave_draw.setVisibility(View.GONE);
		row_PR_Segment_draw = (TableRow) findViewById(R.id.tbl_row_pr_segment);
		row_PR_Segment_draw.setVisibility(View.GONE);
		row_PR_Interval_draw = (TableRow) findViewById(R.id.tbl_row_pr_interval);
		row_PR_Interval_draw.setVisibility(View.GONE);
		row_QTc_Interval_draw = (TableRow) findViewById(R.id.tbl_row_qtc_interval);
		row_QRS_Complex_draw = (TableRow) findViewById(R.id.tbl_row_qrs_complex);
		row_ST_Segment_draw = (TableRow) findViewById(R.id.tbl_row_st_segment);
		row_ST_Segment_draw.setVisibility(View.GONE);
		row_T_Wave_draw = (TableRow) findViewById(R.id.tbl_row_t_wave);
		row_QT_Interval_draw = (TableRow) findViewById(R.id.tbl_row_qt_interval);
		row_RR_Interval_draw = (TableRow) findViewById(R.id.tbl_row_rr_interval);
		row_QRS_Axis_draw = (TableRow) findViewById(R.id.tbl_row_qrs_axis);

		// The raw queries below run on this handle, opened directly on the mob_ecg database.
		SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(DATABASE_NAME,
				MODE_PRIVATE, null);
		db1 = new DatabaseManager(getApplicationContext());
		db1.open();
		/*
		 * fetch average vitals of the patient's records to show up on drawing
		 * historical test data
		 */
		Cursor c3 = database
				.rawQuery(
						"Select AVG(heartrate),AVG(P_Wave),AVG(PR_Segment),AVG(PR_Interval),AVG(QRS_Complex),AVG(ST_Segment) ,AVG(T_Wave),AVG(QT_Interval),AVG(QTc_Interval),AVG(RR_Interval) from patient_file where userid=?"
								+ " order by file_creation_time desc  Limit 3",
						new String[] { String.valueOf(fetchid) });
		// AVG without GROUP BY returns exactly one row, so the loop body runs once; each column is
		// read as a whole number with getInt, and column 8 (QTc) is read out of order to match its
		// label.
		if (c3 != null) {
			if (c3.moveToFirst()) {
				do {
					txt_heart_rate_draw.setText(String.valueOf(c3.getInt(0))
							+ " bpm");
					txt_P_Wave_draw.setText(String.valueOf(c3.getInt(1))
							+ " ms");
					txt_PR_Segment_draw.setText(String.valueOf(c3.getInt(2))
							+ " ms");
					txt_PR_Interval_draw.setText(String.valueOf(c3.getInt(3))
							+ " ms");
					txt_QTc_Interval_draw.setText(String.valueOf(c3.getInt(8))
							+ " ms");
					txt_QRS_Complex_draw.setText(String.valueOf(c3.getInt(4))
							+ " ms");
					txt_ST_Segment_draw.setText(String.valueOf(c3.getInt(5))
							+ " ms");
					txt_T_Wave_draw.setText(String.valueOf(c3.getInt(6))
							+ " ms");
					txt_QT_Interval_draw.setText(String.valueOf(c3.getInt(7))
							+ " ms");
					txt_RR_Interval_draw.setText(String.valueOf(c3.getInt(9))
							+ "  ms");
				} while (c3.moveToNext());
			} else {
				txt_heart_rate_draw.setText("No Data Found !");
			}
		} else {
			txt_heart_rate_draw.setText("No Data Found !");
		}
		c3.close();
		/*
		 * fetch last QRS_Axis value to show up on drawing historical test data
		 */
		Cursor c5 = database
				.rawQuery(
						"Select QRS_Axis from  patient_file where userid=?"
								+ " AND heart_rate_msg<>'No Heart Rate Found !'  ORDER BY hr_msg_time  DESC LIMIT 0,1",
						new String[] { String.valueOf(fetchid) });
		// LIMIT 0,1 returns at most one row: the newest by hr_msg_time among rows whose
		// heart_rate_msg is not the no-heart-rate text; with no such row the label shows NA.
		if (c5 != null) {
			if (c5.moveToFirst()) {
				do {
					txt_QRS_Axis_draw.setText(c5.getString(0));
				} while (c5.moveToNext());
			} else {
				txt_QRS_Axis_draw.setText("NA");
			}
		} else {
			txt_QRS_Axis_draw.setText("NA");
		}
		c5.close();

		// Both handles are closed here; fetch_patient_data later opens its own.
		db1.ClosingDatabase();
		database.close();

		btn_ECG_info.setOnClickListener(new View.OnClickListener() {
			/**
			 * Slides the average vitals panel in or out
			 */
			@Override
			public void onClick(View v) {
				// Visibility is the toggle state: a hidden panel slides in from 1000 px to the
				// right over 500 ms, a visible one slides out over 1000 ms and is set to GONE.
				if (heartRateBGview.getVisibility() == View.GONE) {

					Animation slide = new TranslateAnimation(1000, 0, 0, 0);
					slide.setDuration(500);
					heartRateBGview.startAnimation(slide);
					heartRateBGview.setVisibility(View.VISIBLE);

				} else {
					Animation slide = new TranslateAnimation(0, 1000, 0, 0);
					slide.setDuration(1000);
					heartRateBGview.startAnimation(slide);
					heartRateBGview.setVisibility(View.GONE);
				}
			}
		});
		btn_newEntry.setOnClickListener(new View.OnClickListener() {
			/**
			 * Opens the screen for a new recording
			 */
			@Override
			public void onClick(View v) {
				// Each navigation button checks and then sets btn_clicked, so only the first tap
				// among them starts an activity.
				if (!btn_clicked) {
					btn_clicked = true;

					Intent i = new Intent(DrawActivity.this,
							MainActivity.class);
					startActivity(i);
					finish();
				}

			}
		});
		btn_patientRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;

					Intent i = new Intent(DrawActivity.this,
							FatchECG.class);
					startActivity(i);
					finish();
				}

			}
		});
		btn_lastRecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
					Intent i = new Intent(DrawActivity.this,
							LastRecord.class);
					// LastRecord receives the extra datakey with the value "no".
					i.putExtra("datakey", "no");
					startActivity(i);
					finish();
				}

			}
		});
		btn_profile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
					// finish() only schedules the teardown of this activity, so starting the next
					// one afterwards still works.
					finish();
					Intent i = new Intent(DrawActivity.this,
							ProfileActivity.class);
					startActivity(i);
				}

			}
		});
		btn_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
					finish();
					Intent i = new Intent(DrawActivity.this,
							SettingActivity.class);
					startActivity(i);
				}

			}
		});

		previous = (Button) findViewById(R.id.button_prev);
		next = (Button) findViewById(R.id.button_next);

		btn_back = (ImageView) findViewById(R.id.btn_back);
		// Previous starts disabled because the first page shown is page 0.
		previous.setTextColor(getResources().getColor(R.color.button_disable));
		previous.setEnabled(false);
		previous.setBackgroundResource(R.drawable.grey);
		mWavefetch = (FetchView) findViewById(R.id.WaveArea);

		patname1 = (TextView) this.findViewById(R.id.txt_patient_name);
		patid1 = (TextView) this.findViewById(R.id.txt_patient_id);
		patage1 = (TextView) this.findViewById(R.id.txt_patient_age);
		tv01 = (TextView) this.findViewById(R.id.tv001f);

		mainView = findViewById(R.id.Waveform);

		final ImageView patient_image = (ImageView) findViewById(R.id.patient_image);
		patient_image.setImageDrawable(getResources().getDrawable(
				R.drawable.patient_image));
		/**
		 * Following lines of code is used to define height and width to draw data
		 * according to screen size on view
		 * 
		 */
		fetch_screen_limit = getWindowManager().getDefaultDisplay().getWidth();
		// data_display_limit keeps the single-screen width recorded here, before
		// fetch_screen_limit is doubled below.
		data_display_limit = fetch_screen_limit;
		screen_heigth_fetch = 2 * getWindowManager().getDefaultDisplay()
				.getHeight();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();

		// Example: a 720 x 1280 display gives a 1440 x 2560 wave view and a height limit of 5120.
		fetch_screen_limit = 2 * fetch_screen_limit;
		fetch_screen_height_limit = 2 * screen_heigth_fetch;
		mWavefetch.setLayoutParams(new RelativeLayout.LayoutParams(fetch_screen_limit, screen_heigth_fetch));
				
		/**
		 * fetches patient's profile image from sdcard or set's default image on view
		 */
		GraphicsUtil graphicsUtil = new GraphicsUtil();
		// The picture is looked up as <fetchid>.png directly under external storage; both the file
		// and the default drawable pass through getCircleBitmap with 6 as the second argument.
		File fl = new File(Environment.getExternalStorageDirectory()
				+ File.separator + fetchid + ".png");
		if (fl.exists()) {
			Bitmap bt = graphicsUtil.getCircleBitmap(
					BitmapFactory.decodeFile(fl.getAbsolutePath()), 6);
			patient_image.setImageBitmap(bt);
		} else {
			Bitmap bt = graphicsUtil.getCircleBitmap(
					BitmapFactory.decodeResource(this.getResources(),
							R.drawable.patient_image),6);
			patient_image.setImageBitmap(bt);
		}
		
		patient_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			}
		});
		// With Local_Server.status_flag set, the first page comes from File_DownloadActivity's
		// lists through serverfiles(); otherwise the patient's directory on external storage is
		// listed here.
		if (Local_Server.status_flag) {
			serverfiles();
		} else {
			/**
			 * Fetches historical data from SDCard in format of Lead1, Lead2, Lead3,
			 * Lead4, Lead5, Lead6, Lead7, Lead8, Lead9, Lead10, Lead11, Lead12 in single text file
			 */
			list_local = new ArrayList<String>();
			currentFile = getBundle.getString("idkey");

			File sd = Environment.getExternalStorageDirectory();
			File fileList = new File(sd.getAbsolutePath() + "/ECG" + "/"
					+ fetchid);
			File file[] = null;
			if (fileList.exists() && fileList.isDirectory()) {
				file = fileList.listFiles();
				// Sorting File objects compares their paths, which within one directory orders
				// them by name, so pages follow name order.
				Arrays.sort(file);
			} else {
				// The not-found dialog cannot be cancelled, and returning here skips the paging
				// and back listeners set further down.
				showFileNotFoundDialog();
				return;
			}
			if (file != null) {
				// An odd count keeps every name; an even count drops the last sorted one, e.g. 4
				// files give 3 names.
				if (file.length % 2 != 0) {
					array_local = new String[file.length];
					for (int i = 0; i < file.length; i++) {
						array_local[i] = file[i].getName();
					}
				} else {
					array_local = new String[file.length - 1];
					for (int i = 0; i < file.length - 1; i++) {
						array_local[i] = file[i].getName();
					}
				}
				counter = array_local.length;
				count = counter;
				// Each page shows at most two files: 1 or 2 names form the only page, otherwise
				// names 0 and 1 form page 0.
				if (array_local.length <= 2) {
					list_local = new ArrayList<String>();
					for (int i = 0; i < array_local.length; i++) {
						currentFile = array_local[i];
						list_local.add(currentFile);
					}
					previous.setTextColor(getResources().getColor(
							R.color.button_disable));
					previous.setEnabled(false);
					previous.setBackgroundResource(R.drawable.grey);
				} else {
					list_local = new ArrayList<String>();
					for (int i = 0; i < 2; i++) {
						currentFile = array_local[i];
						list_local.add(currentFile);
					}
				}
			}

			// Local mode reads only the local database, so fetch_patient_data runs on the UI
			// thread here; read_from_file must fill tempdata before LoaderTask parses it.
			if (count == 0) {
				showFileNotFoundDialog();
				return;
			} else {
				if (!button_clicked) {
					button_clicked = true;
					fetch_patient_data(id);
					read_from_file();
					LoaderTask task = new LoaderTask();
					task.execute();
				}
			}
		}

		previous.setOnClickListener(new View.OnClickListener() {
			/**
			 * onClick event of button on graph view to draw historical data
			 */
			public void onClick(View v) {
				
				// Each page change drops the previous page's arrays before the new load starts.
				ch1_data = null;
				ch2_data = null;
				ch3_data = null;
				ch4_data = null;
				ch5_data = null;
				ch6_data = null;
				ch7_data = null;
				ch8_data = null;
				ch9_data = null;
				ch10_data = null;
				ch11_data = null;
				ch12_data = null;
				next.setEnabled(true);
				next.setBackgroundResource(R.drawable.small);
				// prev is lowered first; when the guard below fails, the else branch handles the
				// out-of-range page.
				prev--;
				System.out.println("prev in next is : " + prev);
				try {
					// After a normal listing counter equals count, so this guard reduces to prev
					// >= 0.
					if (counter <= count && prev >= 0) {
						previousFile();
						if (!Local_Server.status_flag) {
							if (!button_clicked) {
								button_clicked = true;
								read_from_file();
								LoaderTask task = new LoaderTask();
								task.execute();
							}
						}
					} else {
						// Stepping back from page 0 requests the file list again; local mode
						// restores prev and shows the no-file dialog, while server mode reloads
						// through serverfiles().
						previous.setEnabled(false);
						previous.setBackgroundResource(R.drawable.grey);
						down.doFileDownload(id);
						if (!Local_Server.status_flag) {
							prev++;
							previous.setEnabled(false);
							previous.setBackgroundResource(R.drawable.grey);
							String ok1 = getResources().getString(
									R.string.btn_ok);
							DrawActivity.this.showNoFileFoundDialog();
						} else {
							serverfiles();
						}
					}
				} catch (Exception exx) {
					System.out.println(exx);
				}
			}

			// Rebuilds the page list for the new prev and updates the button states; on any
			// exception it clears button_clicked and re-enables previous so the user can try
			// again.
			private void previousFile() {
				try {
					if (!Local_Server.status_flag) {
						// The integer division runs before Math.ceil, so 5 names give 2.0; page
						// prev then holds names prev*2 and prev*2+1, and the last page holds
						// whatever remains.
						double ceil = Math.ceil(array_local.length / 2);
						if (prev == ceil) {
							list_local.clear();
							for (int i = (int) (prev * 2); i < array_local.length; i++) {
								list_local.add(array_local[i]);
							}
							next.setTextColor(getResources().getColor(
									R.color.button_disable));
							next.setEnabled(false);
							next.setBackgroundResource(R.drawable.grey);
						} else {
							list_local.clear();
							for (int j = (int) (prev * 2); j < (int) ((prev + 1) * 2); j++) {
								list_local.add(array_local[j]);
							}
						}
						if (prev == 0) {
							previous.setTextColor(getResources().getColor(
									R.color.button_disable));
							previous.setEnabled(false);
							previous.setBackgroundResource(R.drawable.grey);
						}
					} else {
						// Server mode finds the last page from the full file_array size, not from
						// the filtered list.
						nop = Math.ceil(File_DownloadActivity.file_array.size() / 2);
						if (prev == nop) {
							next.setTextColor(getResources().getColor(
									R.color.button_disable));
							next.setEnabled(false);
							next.setBackgroundResource(R.drawable.grey);
						} else {
							file_list.clear();
							down.doFileDownload(id);
							serverfiles();
						}
						if (prev == 0) {
							previous.setTextColor(getResources().getColor(
									R.color.button_disable));
							previous.setEnabled(false);
							previous.setBackgroundResource(R.drawable.grey);
						}
					}
				} catch (Exception e) {
					button_clicked = false;
					LoaderTask task = new LoaderTask();
					task.cancel(true);
					previous.setEnabled(true);
					previous.setBackgroundResource(R.drawable.small);
				}
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			public synchronized void onClick(View v) {
				ch1_data = null;
				ch2_data = null;
				ch3_data = null;
				ch4_data = null;
				ch5_data = null;
				ch6_data = null;
				ch7_data = null;
				ch8_data = null;
				ch9_data = null;
				ch10_data = null;
				ch11_data = null;
				ch12_data = null;
				// prev advances first and is set back below when it passes the last page or when
				// there is at most one name.
				prev++;
				previous.setEnabled(true);
				previous.setBackgroundResource(R.drawable.small);
				if (Local_Server.status_flag) {
					nop = Math.ceil(File_DownloadActivity.file_array.size() / 2);
				} else {
					nop = Math.ceil(array_local.length / 2);
				}
				try {
					// Example with 5 local names: nop is 2, so two taps reach pages 1 and 2, and a
					// third tap moves prev back to 2 and shows the no-file dialog.
					if (counter <= 1 || prev > nop) {
						prev--;
						previous.setTextColor(getResources().getColor(
								R.color.button_disable));
						previous.setEnabled(false);

						previous.setBackgroundResource(R.drawable.grey);
						DrawActivity.this.showNoFileFoundDialog();
					} else {
						nextFile();
						if (!Local_Server.status_flag) {
							if (!button_clicked) {
								button_clicked = true;
								read_from_file();
								LoaderTask task = new LoaderTask();
								task.execute();
							}
						} else {
							previous.setTextColor(getResources().getColor(
									R.color.button_disable));
							previous.setEnabled(false);
							previous.setBackgroundResource(R.drawable.grey);
						}
					}
				} catch (Exception exx) {
					Log.e(TAG,exx.getMessage());
				}

			}

			// Local mode slices array_local: with 5 names, page 1 gets indices 2 and 3, and page
			// 2, which equals nop, gets index 4 alone and disables next. Server mode requests the
			// files again and lists them through serverfiles().
			private void nextFile() {
				try {
					if (!Local_Server.status_flag) {
						nop = Math.ceil(array_local.length / 2);
						if (prev == nop) {
							list_local.clear();
							for (int i = (int) (prev * 2); i < array_local.length; i++) {
								list_local.add(array_local[i]);
							}
							next.setTextColor(getResources().getColor(
									R.color.button_disable));
							next.setEnabled(false);
							next.setBackgroundResource(R.drawable.grey);
						} else {
							list_local.clear();
							for (int j = (int) (prev * 2); j < (int) ((prev + 1) * 2); j++) {
								list_local.add(array_local[j]);
							}
						}
					} else {
						if (prev <= nop) {
							down.doFileDownload(id);
							serverfiles();
						}
						if (prev == nop) {
							next.setTextColor(getResources().getColor(
									R.color.button_disable));
							next.setEnabled(false);
							next.setBackgroundResource(R.drawable.grey);
						}
					}
				} catch (Exception e) {
					// A failed page build clears button_clicked so that a later load can start.
					button_clicked = false;
					LoaderTask task = new LoaderTask();
					task.cancel(true);
					previous.setTextColor(getResources().getColor(
							R.color.button_disable));
					previous.setEnabled(false);
					previous.setBackgroundResource(R.drawable.grey);
					next.setEnabled(true);
					next.setBackgroundResource(R.drawable.small);
				}
			}

		});
		/**
		 * Used for navigating back from graph view to the previous screen
		 */
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			/**
			 * Clears the drawn data before leaving.
			 */
			public void onClick(View v) {
				fetch_clear();
				finish();
				Intent intent;
				// Fetch returns to FatchECG; any other mode opens SelectOption in a cleared task
				// that is kept out of the history.
				if ("Fetch".equals(record_fetch)) {
					intent = new Intent(getApplicationContext(),
							FatchECG.class);
				} else {
					intent = new Intent(getApplicationContext(),
							SelectOption.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				}
				startActivity(intent);
			}

		});

	}

	/**
	 * 
	 * @Description: Clears data on view
	 */
	protected void fetch_clear() {
		// Loops over the length of ch1_data_fetch and needs the other eleven arrays to be at least
		// as long; if an array is missing or shorter, the exception is logged and the remaining
		// slots keep their values.
		try {
			for (int i = 0; i < FetchView.ch1_data_fetch.length; i++) {
				FetchView.ch1_data_fetch[i] = 0;
				FetchView.ch2_data_fetch[i] = 0;
				FetchView.ch3_data_fetch[i] = 0;
				FetchView.ch4_data_fetch[i] = 0;
				FetchView.ch5_data_fetch[i] = 0;
				FetchView.ch6_data_fetch[i] = 0;
				FetchView.ch7_data_fetch[i] = 0;
				FetchView.ch8_data_fetch[i] = 0;
				FetchView.ch9_data_fetch[i] = 0;
				FetchView.ch10_data_fetch[i] = 0;
				FetchView.ch11_data_fetch[i] = 0;
				FetchView.ch12_data_fetch[i] = 0;

			}
		} catch (Exception e) {
			Log.e(TAG,e.getMessage());
		}
	}

	/**
	 * @Description: Collects the historical data files downloaded from server in format of Lead1, Lead2, Lead3,
	 * Lead4, Lead5, Lead6, Lead7, Lead8, Lead9, Lead10, Lead11, Lead12 and starts loading them
	 */
	private void serverfiles() {
		try {
			file_list = new ArrayList<String>();
			// counter counts the filtered names, while the button check below uses the unfiltered
			// file_array size.
			array1 = new String[File_DownloadActivity.file_array_filtered.size()];
			counter = array1.length;
			// Two files or fewer fit on a single page, so both paging buttons are disabled.
			if (File_DownloadActivity.file_array.size() <= 2) {
				previous.setTextColor(getResources().getColor(
						R.color.button_disable));
				previous.setEnabled(false);
				previous.setBackgroundResource(R.drawable.grey);
				next.setTextColor(getResources().getColor(
						R.color.button_disable));
				next.setEnabled(false);
				next.setBackgroundResource(R.drawable.grey);

			}
			for (int i = 0; i < array1.length; i++) {
				array1[i] = File_DownloadActivity.file_array_filtered.get(i);
			}
			// Up to two names make the only page and re-enable previous; otherwise at most the
			// first six names go on the page, e.g. 9 names give names 0 to 5.
			if (array1.length <= 2) {
				file_list = new ArrayList<String>();
				for (int i = 0; i < array1.length; i++) {
					currentFile = array1[i];
					file_list.add(currentFile);
				}
				previous.setEnabled(true);
				previous.setBackgroundResource(R.drawable.small);
			} else {
				file_list = new ArrayList<String>();
				for (int i = 0; i < 6 && i < array1.length; i++) {
					currentFile = array1[i];
					file_list.add(currentFile);
				}
			}
			count = counter;

		} catch (Exception r) {

			// When listing fails after a backward page step, a negative prev is moved back up by
			// one.
			if (prev < 0) {
				prev++;
			}
		}
		// With nothing to draw, the blocking not-found dialog is shown; otherwise the demographic
		// request runs on a worker thread while the files are read and decoded.
		if (count == 0) {
			showFileNotFoundDialog();
		} else {
			if (!button_clicked) {
				button_clicked = true;
				// the patient's details come from the server: not on the UI thread
				new Thread(new Runnable() {
					public void run() {
						fetch_patient_data(id);
					}
				}).start();
				read_from_file();
				LoaderTask task = new LoaderTask();
				task.execute();
			}

		}
	}

	/**
	 * @Description: Fetches patient's demographic from server or local DB
	 */
	private void fetch_patient_data(String id) {
		// Server mode sends a GET to the base URL plus patient/patientinfo/<id> with JSON headers,
		// reads the body line by line and passes the trimmed text to fetchresult on the UI thread,
		// because fetchresult sets TextViews.
		if (Local_Server.status_flag) {
			String resultURL = GetSharedPrefValues
					.getUrl(getApplicationContext())
					+ "patient/patientinfo/" + id;
			BufferedReader rd = null;
			try {

				//setup the GET request
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(resultURL);
				get.setHeader("Accept", "application/json");
				get.setHeader("content-type", "application/json");
				HttpResponse responseGet = client.execute(get);
				rd = new BufferedReader(new InputStreamReader(responseGet
						.getEntity().getContent()));
				StringBuffer str = new StringBuffer("");
				String rl = "";
				String nl = System.getProperty("line.separator");
				// Lines are joined again with the platform line separator; the final trim removes
				// the trailing one.
				while ((rl = rd.readLine()) != null) {
					str.append(rl + nl);
				}

				rd.close();
				rl = str.toString().trim();
				final String patientInfo = rl;
				runOnUiThread(new Runnable() {
					public void run() {
						fetchresult(patientInfo);
					}
				});

			} catch (ClientProtocolException e) {
				Log.e(TAG,e.getMessage());
			} catch (IllegalStateException e) {
				Log.e(TAG,e.getMessage());
			} catch (IOException e) {
				Log.e(TAG,e.getMessage());
			} finally {
				// The reader is closed again in finally; closing a BufferedReader a second time
				// has no effect.
				if (rd != null) {
					try {
						rd.close();
					} catch (IOException e) {
						Log.e(TAG,e.getMessage());
					}
					rd = null;
				}
			}
		} else {

			// Local mode reads the user_data rows for the id after the last '@'; when several rows
			// match, the last one read wins.
			myDataBase = getApplicationContext().openOrCreateDatabase(
					DATABASE_NAME, MODE_PRIVATE, null);
			db = new DatabaseManager(getApplicationContext());
			db.open();
			String s = id;
			int index = s.lastIndexOf('@');
			s = s.substring(index + 1);
			s = s.trim();
			Cursor c5 = myDataBase.rawQuery(
					" select * from " + "user_data" + " where userid =?",
					new String[] { s });
			if (c5 != null) {
				while (c5.moveToNext()) {
					patientName = c5.getString(c5
							.getColumnIndex("username"));
					patientAge = c5.getString(c5
							.getColumnIndex("userage"));
					patientGender = c5.getString(c5
							.getColumnIndex("usergender"));
					patientDesc = c5.getString(c5
							.getColumnIndex("userdesc"));
					patientEmail = c5.getString(c5
							.getColumnIndex("useremail"));
				}
			}
			c5.close();

			db.ClosingDatabase();
			myDataBase.close();

			try

			{
				String[] temp;
				String delimiter = "#";
				// Only the part of username before the first '#' is used, e.g. "abc#1" gives
				// "abc"; if patientName is null the split throws and the catch below logs it.
				temp = patientName.split(delimiter);

				// Screens 600 px wide or less skip the labels; the values are still stored in the
				// fetch_ fields.
				if (data_display_limit <= 600) {

				} else {
					// s no longer contains '@' here, so lastIndexOf returns -1 and the whole id is
					// shown.
					patid1.setText(" (" + s.substring(s.lastIndexOf('@') + 1)
							+ ")");
					String patient = temp[0];
					// Names longer than 25 characters are cut to 25 and get "..", e.g. a
					// 30-character name shows only its first 25.
					if (patient != null && !patient.isEmpty()
							&& patient.length() > 25) {
						patient = patient.substring(0, 25);

						patname1.setText(patient + "..");
					} else {
						patname1.setText(temp[0]);
					}
					patage1.setText(patientAge + "y");

				}
				fetch_name = temp[0];
				fetch_age=patientAge;
				fetch_desc=patientDesc;
			} catch (NullPointerException e) {Log.e(TAG,e.getMessage());}

		}
	}

	/**
	 * @Description: Parse server JSON result and show the patient's details
	 */
	public void fetchresult(String getresult) {
		ArrayList<String> user_details = new ArrayList<String>();
		try {
			// The reply must be a JSON array of objects; the seven keys are added for each object
			// in order, so indices 0 to 6 belong to the first object and later objects are never
			// shown. A missing key, malformed text or an empty array throws and is logged.
			JSONArray files = new JSONArray(getresult);
			String arrJsonParam[] = { "id", "name", "age", "gender",
					"created_on", "status", "pdesc" };

			for (int i = 0; i < files.length(); i++) {
				JSONObject element = files.getJSONObject(i);
				for (int j = 0; j < arrJsonParam.length; j++) {
					user_details.add(element.getString(arrJsonParam[j]));
				}
			}
			if (data_display_limit <= 600) {

			} else {
				// The id is cut after the last '@' and trimmed, as in onCreate.
				String s = user_details.get(0);
				int index = s.lastIndexOf('@');
				s = s.substring(index + 1);
				s = s.trim();
				s = s.substring(s.lastIndexOf('@') + 1);
				patid1.setText(" (" + s + ")");
				String patient = user_details.get(1);
				if (patient != null && !patient.isEmpty()
						&& patient.length() > 25) {
					patient = patient.substring(0, 25);
					patname1.setText(patient + "..");
				} else {
					patname1.setText(user_details.get(1));
				}
				patage1.setText(user_details.get(2) + "y");
			}
			fetch_name = user_details.get(1);
			fetch_age=user_details.get(2);
			fetch_desc=user_details.get(6);
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());
		}
	}

	/**
	 * @Description:
	 * Reads all 12 lead's data from sdcard as per selected range into tempdata
	 * for fetch_plot_data(); to further process
	 */
	public void read_from_file() {
		BufferedReader br = null;
		StringBuilder text1 = new StringBuilder();
		// Local mode reads the page's names in order; every line gets a '\n', so the text of
		// consecutive files ends up in one string.
		if (!Local_Server.status_flag) {
			tempdata = null;
			String str1 = null;
			for (int j = 0; j < list_local.size(); j++) {
				str1 = list_local.get(j);
				File sd = Environment.getExternalStorageDirectory();
				File file = new File(sd + "/ECG" + "/" + fetchid, str1);
				// Missing files are skipped; tempdata keeps the text gathered so far and stays
				// null when no file exists.
				if (file.exists()) {
					try {
						br = new BufferedReader(new FileReader(file));
						String line;
						while ((line = br.readLine()) != null) {
							text1.append(line);
							text1.append('\n');
						}
					} catch (IOException e) {
						Log.e(TAG,e.getMessage());
					}
					tempdata = text1.toString();
				} else {
					System.out.println("Sorry file does not exists");
				}
			}
		} else {
			// Server mode reads file_list from last to first, e.g. [a, b, c] is read as c, b, a.
			int position = file_list.size() - 1;
			tempdata = null;
			for (int j = 0; j < file_list.size(); j++) {
				String str1 = file_list.get(position - j);

				File sd = Environment.getExternalStorageDirectory();
				File file = new File(sd + "/ECG" + "/" + fetchid, str1);
				if (file.exists()) {
					try {
						br = new BufferedReader(new FileReader(file));
						String line;
						while ((line = br.readLine()) != null) {
							text1.append(line);
							text1.append('\n');
						}
					} catch (IOException e) {
						Log.e(TAG,e.getMessage());
					}
					tempdata = text1.toString();
					System.out.println("File Name Is ....:" + file);
				} else {
					System.out.println("Sorry file does not exists");
				}
			}

		}
	}

	/**
	 * @Description: Splits tempdata into per-lead samples and passes them to the
	 * wave view
	 */
	public void fetch_plot_data()
	{
		try {
			int pg = (int) prev;
			int pge = (int) prev;
			// Example: prev 0 with count 5 gives 5 / 2 = 2 in integer arithmetic, so the label
			// reads 1/3.
			pge = (int) (Math.ceil(count / 2));
			// shown by the UI thread: this runs in LoaderTask's background
			final String page = String.valueOf(pg + 1) + "/"
					+ String.valueOf(pge + 1);
			runOnUiThread(new Runnable() {
				public void run() {
					txt_page_number.setText(page);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		filedata = null;

		// Tokens are separated by '~'; data has one slot fewer than there are tokens, so the last
		// token is never examined.
		filedata = tempdata.split("~");
		data = new int[filedata.length - 1];
		ecg_time = new ArrayList<String>();
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			try {
				// Tokens containing ':' go to ecg_time, the others are parsed and packed from
				// index 0 through j; a token that fails to parse is printed and skipped.
				if (filedata[i].contains(":")) {
					ecg_time.add(filedata[i]);

				} else {
					data[j] = Integer.parseInt(filedata[i]);
					j++;
				}

			} catch (NumberFormatException e) {
				System.out.println(e);

			}

		}

		/**
		 * Extracts historical test data from list per Lead by lead
		 */
		try {
			// Decoding walks data: each lead marker is followed by two values, combined as first *
			// 256 + second, e.g. 2 and 10 give 522, and after a handled marker i skips those two
			// values. The marker branch runs only when at least three more values follow and
			// UtilClass.checkflags accepts raw together with data[i + 3], the position just after
			// the two values.
			for (int i = 0; i <= data.length - 1; i++) {

				raw = data[i];

				ecg_count++;
				if (data.length > i + 3) {
					if (UtilClass.checkflags(raw, data[i + 3])) {
						// Markers 241, 242 and 243 are stepped over together with their two
						// following values; nothing is stored for them.
						if (raw == 241) {
							i = i + 2;
						} else if (raw == 242) {
							i = i + 2;
						} else if (raw == 243) {
							i = i + 2;
						} else
							/* When Ch1 is first found */
						if (raw == 244) {
							// A 244 marker starts a lead 1 sample without any precondition and
							// sets only lead1read, so leads 2 to 12 must follow in sequence.
							lead_1_curr_val_draw = ((data[i + 1]) * 256)
									+ data[i + 2] - lead1draw;
							lead_1_curr_val_draw = UtilClass.lowPass(
									lead_1_old_val_draw, lead_1_curr_val_draw);
							lead_1_old_val_draw = lead_1_curr_val_draw;
							l1.add(lead_1_curr_val_draw);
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
							i = i + 2;

						} else
						/* When Ch2 is first found */
						if (raw == 245) {

							// A lead 2 marker is used only right after lead 1; otherwise i is not
							// advanced, and the next iteration examines the following value as a
							// possible marker.
							if (lead1read) {

								lead_2_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead2draw;
								lead_2_curr_val_draw = UtilClass.lowPass(
										lead_2_old_val_draw,
										lead_2_curr_val_draw);
								lead_2_old_val_draw = lead_2_curr_val_draw;
								l2.add(lead_2_curr_val_draw);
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
							}

						} else
						/* When Ch3 is first found */
						if (raw == 246) {
							if (lead2read) {

								lead_3_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead3draw;
								lead_3_curr_val_draw = UtilClass.lowPass(
										lead_3_old_val_draw,
										lead_3_curr_val_draw);
								lead_3_old_val_draw = lead_3_curr_val_draw;
								l3.add(lead_3_curr_val_draw);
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
							}

						} else
						/* When Ch4 is first found */
						if (raw == 247) {
							if (lead3read) {

								lead_4_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead4draw;
								lead_4_curr_val_draw = UtilClass.lowPass(
										lead_4_old_val_draw,
										lead_4_curr_val_draw);
								lead_4_old_val_draw = lead_4_curr_val_draw;
								// For any lead_type other than 12 or 10, the sample is still
								// filtered, which updates the filter state, but a 1 is stored;
								// getMinValues turns such a constant series into zeros.
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l4.add(lead_4_curr_val_draw);
								} else {

									l4.add(1);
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
							}

						} else
						/* When Ch5 is first found */
						if (raw == 248) {
							if (lead4read) {

								lead_5_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead5draw;
								lead_5_curr_val_draw = UtilClass.lowPass(
										lead_5_old_val_draw,
										lead_5_curr_val_draw);
								lead_5_old_val_draw = lead_5_curr_val_draw;
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l5.add(lead_5_curr_val_draw);
								} else {

									l5.add(1);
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
							}

						} else
						/* When Ch6 is first found */
						if (raw == 249) {
							if (lead5read) {

								lead_6_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead6draw;
								lead_6_curr_val_draw = UtilClass.lowPass(
										lead_6_old_val_draw,
										lead_6_curr_val_draw);
								lead_6_old_val_draw = lead_6_curr_val_draw;
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l6.add(lead_6_curr_val_draw);
								} else {
									l6.add(1);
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
							}
						}

						else
						/* When Ch7 is first found */
						if (raw == 250) {
							if (lead6read) {

								lead_7_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead7draw;
								lead_7_curr_val_draw = UtilClass.lowPass(
										lead_7_old_val_draw,
										lead_7_curr_val_draw);
								lead_7_old_val_draw = lead_7_curr_val_draw;
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l7.add(lead_7_curr_val_draw);
								} else {
									l7.add(1);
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
							}
						}

						else
						/* When Ch8 is first found */
						if (raw == 251) {
							if (lead7read) {

								lead_8_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead8draw;
								lead_8_curr_val_draw = UtilClass.lowPass(
										lead_8_old_val_draw,
										lead_8_curr_val_draw);
								lead_8_old_val_draw = lead_8_curr_val_draw;
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l8.add(lead_8_curr_val_draw);
								} else {
									l8.add(1);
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
							}
						}

						else
						/* When Ch9 is first found */
						if (raw == 252) {
							if (lead8read) {

								lead_9_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead9draw;
								lead_9_curr_val_draw = UtilClass.lowPass(
										lead_9_old_val_draw,
										lead_9_curr_val_draw);
								lead_9_old_val_draw = lead_9_curr_val_draw;
								if ("12".equalsIgnoreCase(lead_type)
										|| "10".equalsIgnoreCase(lead_type)) {
									l9.add(lead_9_curr_val_draw);
								} else {
									l9.add(1);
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
							}
						}

						else
						/* When Ch10 is first found */
						if (raw == 253) {
							if (lead9read) {

								lead_10_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead10draw;
								lead_10_curr_val_draw = UtilClass.lowPass(
										lead_10_old_val_draw,
										lead_10_curr_val_draw);
								lead_10_old_val_draw = lead_10_curr_val_draw;

								// Leads 10 to 12 are stored for every lead_type.
								l10.add(lead_10_curr_val_draw);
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
							}
						}

						else
						/* When Ch11 is first found */
						if (raw == 254) {
							if (lead10read) {

								lead_11_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead11draw;
								lead_11_curr_val_draw = UtilClass.lowPass(
										lead_11_old_val_draw,
										lead_11_curr_val_draw);
								lead_11_old_val_draw = lead_11_curr_val_draw;

								l11.add(lead_11_curr_val_draw);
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
							}
						}

						else
						/* When Ch12 is first found */
						if (raw == 255) {
							if (lead11read) {

								lead_12_curr_val_draw = ((data[i + 1]) * 256)
										+ data[i + 2] - lead12draw;
								lead_12_curr_val_draw = UtilClass.lowPass(
										lead_12_old_val_draw,
										lead_12_curr_val_draw);
								lead_12_old_val_draw = lead_12_curr_val_draw;
								l12.add(lead_12_curr_val_draw);
								// Lead 12 clears every flag, so the next frame has to begin again
								// with a 244 marker.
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
								lead11read = false;
								lead12read = false;
								i = i + 2;
							}
						}
					}
				} else {
					// The length guard above fails only for the last three positions, and of those
					// only the final one can reach this assignment.
					if ((i == data.length - 1) && (raw != 244) && (raw != 245)
							&& (raw != 246) && (raw != 247) && (raw != 248)
							&& (raw != 249) && (raw != 250) && (raw != 251)
							&& (raw != 252) && (raw != 253) && (raw != 254)
							&& (raw != 255)) {
						temp = raw;
					}
				}

			}
		} catch (Exception e) {
			System.out.println("exception " + e.getMessage());
		}
		
		ArrayList<ArrayList<Integer>> values = new ArrayList<ArrayList<Integer>>();
		values.add(l1);
		values.add(l2);
		values.add(l3);
		values.add(l4);
		values.add(l5);
		values.add(l6);
		values.add(l7);
		values.add(l8);
		values.add(l9);
		values.add(l10);
		values.add(l11);
		values.add(l12);
		// Normalises every lead list in place before the lists are copied into arrays.
		getMinValues(values);


		/**
		 * Clears existing/old data from ArrayList and stores collected historical data
		 * from SDCard which is ready to draw on graph view
		 */
		ch1_data = ArrayUtils.toPrimitive(l1.toArray(new Integer[l1.size()]));
		ch2_data = ArrayUtils.toPrimitive(l2.toArray(new Integer[l2.size()]));
		ch3_data = ArrayUtils.toPrimitive(l3.toArray(new Integer[l3.size()]));
		ch4_data = ArrayUtils.toPrimitive(l4.toArray(new Integer[l4.size()]));
		ch5_data = ArrayUtils.toPrimitive(l5.toArray(new Integer[l5.size()]));
		ch6_data = ArrayUtils.toPrimitive(l6.toArray(new Integer[l6.size()]));
		ch7_data = ArrayUtils.toPrimitive(l7.toArray(new Integer[l7.size()]));
		ch8_data = ArrayUtils.toPrimitive(l8.toArray(new Integer[l8.size()]));
		ch9_data = ArrayUtils.toPrimitive(l9.toArray(new Integer[l9.size()]));
		ch10_data = ArrayUtils
				.toPrimitive(l10.toArray(new Integer[l10.size()]));
		ch11_data = ArrayUtils
				.toPrimitive(l11.toArray(new Integer[l11.size()]));
		ch12_data = ArrayUtils
				.toPrimitive(l12.toArray(new Integer[l12.size()]));
		// Fresh lists make the next page start empty.
		l1 = new ArrayList<Integer>();
		l2 = new ArrayList<Integer>();
		l3 = new ArrayList<Integer>();
		l4 = new ArrayList<Integer>();
		l5 = new ArrayList<Integer>();
		l6 = new ArrayList<Integer>();
		l7 = new ArrayList<Integer>();
		l8 = new ArrayList<Integer>();
		l9 = new ArrayList<Integer>();
		l10 = new ArrayList<Integer>();
		l11 = new ArrayList<Integer>();
		l12 = new ArrayList<Integer>();

		// This call runs on LoaderTask's background thread, because fetch_plot_data is called from
		// doInBackground.
		mWavefetch.set_data(ch1_data, ch2_data, ch3_data, ch4_data, ch5_data,
				ch6_data, ch7_data, ch8_data, ch9_data, ch10_data, ch11_data,
				ch12_data,ecg_time,lead_type);

		ch1_data = null;
		ch2_data = null;
		ch3_data = null;
		ch4_data = null;
		ch5_data = null;
		ch6_data = null;
		ch7_data = null;
		ch8_data = null;
		ch9_data = null;
		ch10_data = null;
		ch11_data = null;
		ch12_data = null;
		data = null;

	}

	// Drops zero samples (a lead that was off throughout keeps them: it is drawn flat) and shifts each lead so that its minimum becomes zero
	private void getMinValues(ArrayList<ArrayList<Integer>> values) {
		for (int index1=0; index1<values.size(); index1++){
			// Example: [0, 5, 3, 0, 8] loses its zeros and becomes [5, 3, 8]; its minimum 3 is
			// then subtracted, giving [2, 0, 5]. An all-zero list keeps its zeros and an empty
			// list uses minimum 0.
			if (Collections.frequency(values.get(index1), 0) < values.get(index1).size())
				values.get(index1).removeAll(Arrays.asList(0));
			
			ArrayList<Integer> arrayList = new ArrayList<Integer>();
			int minVal = values.get(index1).isEmpty() ? 0 : Collections.min((values.get(index1)));	
			for (int index=0; index<values.get(index1).size(); index++){
				arrayList.add(index,values.get(index1).get(index)-minVal);
			}
			// Collections.copy writes the shifted values back into the same list, whose size
			// matches, so the caller's l1 to l12 change in place.
			Collections.copy(values.get(index1), arrayList);
		}		
	}

	@Override
	/**
	 * Clears the drawn data and any loading dialog before leaving.
	 */
	public void onBackPressed() {
		fetch_clear();
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				// button_clicked is cleared so that a later load is not blocked.
				LoaderTask task = new LoaderTask();
				task.cancel(true);
				button_clicked = false;
			}
		}

		Intent intent = null;
		// Fetch returns to FatchECG and Fetch_Last returns to MainActivity.
		if ("Fetch".equals(record_fetch)) {
			intent = new Intent(this.getApplicationContext(),
					FatchECG.class);
		} else if ("Fetch_Last".equals(record_fetch)) {
			intent = new Intent(this.getApplicationContext(),
					MainActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Scales the Waveform container about midpnt with separate x and y factors; 1.0 for both
	 * restores the normal size. setPivotX and setScaleX need API level 11, which the class's
	 * TargetApi annotation marks.
	 */
	public void zoom(Float fl1, Float fl2, PointF midpnt) {

		mainView.setPivotX(midpnt.x);
		mainView.setPivotY(midpnt.y);
		mainView.setScaleX(fl1);
		mainView.setScaleY(fl2);
	}

	/**
	 * @Description: Thread to draw data on runtime after completion of reading data from
	 * SDCard
	 */
	protected class LoaderTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the UI thread before the background work; the indeterminate dialog is kept in
		 * the activity's dialog field so that onBackPressed can dismiss it.
		 */
		@Override
		protected void onPreExecute() {
			String ms_please_wait = getResources().getString(
					R.string.msg_loading);
			dialog = ProgressDialog.show(DrawActivity.this, ms_please_wait,
					ms_please_wait, true);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Void unused) {
			// Clearing button_clicked here lets the next page change start another load.
			if (dialog != null) {
				dialog.dismiss();
			}
			button_clicked = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Decoding is skipped when prev is past the last page; on the first load prev and
				// nop are both 0, so it runs. Any exception, including one from a null tempdata,
				// is printed, and set_data is then not called.
				if (prev <= nop) {
					fetch_plot_data();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onPause may already have released the lock, so isHeld is checked first; releasing a lock
		// that is not held throws.
		if (this.mWakeLock.isHeld())
			this.mWakeLock.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (this.mWakeLock.isHeld())
			mWakeLock.release();
	}
	/**
	 * @Description: Showing alert shows now file is found to draw on graph view.
	 */
	public void showFileNotFoundDialog() {
		// Blocking dialog: it cannot be cancelled, and OK ends this screen, opening FatchECG for
		// either Fetch mode and MainActivity otherwise.
		String title = this.getResources().getString(R.string.btn_ok);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage(this.getResources().getString(
				R.string.msg_sorry_file_does_not_exists));
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						Intent i = null;
						if ("Fetch".equals(record_fetch)) {
							i = new Intent(getApplicationContext(),
									FatchECG.class);
						} else if("Fetch_Last".equals(record_fetch)) {
							i = new Intent(getApplicationContext(),
									FatchECG.class);
						} else {
							i = new Intent(getApplicationContext(),
									MainActivity.class);
						}
						startActivity(i);

					}

				});
		alertDialog.show();
	}
	/**
	 * @Description: Showing alert shows now file is found to draw on graph view.
	 */
	public void showNoFileFoundDialog() {
		// Non-blocking notice used when paging runs out; OK only dismisses it, and the current
		// page stays on screen.
		String title = this.getResources().getString(R.string.btn_ok);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog
				.setMessage(this.getResources().getString(R.string.msg_no_file_found));
		alertDialog.setPositiveButton(title,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				});
		alertDialog.show();
	}

}
