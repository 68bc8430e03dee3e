package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.mibeza.db.DatabaseManager;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MainActivity extends Activity {
	ImageView btn_stop_ecg;
	TextView patient_id, tpatient_name,txt_QRS_Degree;
	boolean btn_clickedd = false;
	static String username, userid, userdesc = "", useremail = "",
			user_spo2 = "", user_bp_systolic = "", user_bp_diastolic = "",
			user_temprature = "", user_symptoms = "",
			user_body_weight = "", user_malaraia_result = "",
			user_hiv_test_result = "", user_haemoglobin_measurment = "",
			user_latitude = "", user_longitude = "", user_mobile_number = "",
			user_citizen_id = "", user_temprature_type = "", user_doctor_name = "",
			user_diabetes = "", user_hypertension = "", user_obesity = "",
			user_smoker = "", user_blood_sugar_type = "", user_blood_sugar = "",
			user_blood_cholesterol = "";

	int qrs_degree = 0, qrs_wave_counter = 0;
	String string_qrs_axis,patientID;
	static boolean image_capture;
	public static boolean shared_req_flag;
	static int userage;
	static String usergender = "Male";
	private ProgressDialog mProgressDialog;
	static SharedPreferences patient_pref;
	static SharedPreferences.Editor patient_pref_edit;

	static DatabaseManager db;
	String report_email_id = null;
	static SharedPreferences.Editor editor;
	String imagefile = null;
	double latitude, longitude;
	LinearLayout heartRateMSGBG;
	TextView hrt_rate_msg;
	String heart_rate_msg_anal = "";
	boolean alert_value = false;
	
	TextView txt_connected_devicename,txt_last_connected_device;
	ImageView img_device_not_found;
	TextView txt_unable_to_connect,txt_unable_to_connect_msg;
	RelativeLayout patient_information_container,patient_information;
	TableRow row_QRS_Degree;
	
	private SQLiteDatabase myDataBase;
	static SharedPreferences app_preferences;
	static SharedPreferences app_preferences1; 
	ArrayList<Integer> qrs_start_index ,qrs_end_index ;

	private void get_HeartAxis(int[] data_lead1, int[] data_lead2) {
		try {
			int axis_one = 0, axis_second = 0;
			if (!qrs_start_index.isEmpty() && !qrs_end_index.isEmpty()) {

				ArrayList<Integer> lead1 = new ArrayList<Integer>();
				ArrayList<Integer> lead2 = new ArrayList<Integer>();

				for (int x = (qrs_start_index.get(1) - 1); x < qrs_end_index
						.get(1); x++) {
					lead1.add(data_lead1[x]);
					lead2.add(data_lead2[x]);
				}

				/* Lead I***************** */
				int max = Collections.max(lead1), min = Collections.min(lead1), zero = lead1
						.get(1);
				int l1_axis_1 = max - zero, l1_axis_2 = zero - min;

				/* Lead II********** */
				max = Collections.max(lead2);
				min = Collections.min(lead2);
				zero = lead2.get(1);

				int l2_axis_1 = max - zero, l2_axis_2 = zero - min;

				axis_one = (l1_axis_1 > l1_axis_2) ? 1 : -1;
				axis_second = (l2_axis_1 > l2_axis_2) ? 1 : -1;

			}

			/*************** QRS EXTREME AXIS DEVIATION ******************/

			if (axis_one < 0 && axis_second < 0) {
				qrs_degree = -135;
				string_qrs_axis="EAD";
				txt_QRS_Degree.setText("EAD");// Extreme axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_extreme_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_extreme_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);

			}

			/************** QRS left AXIS DEVIATION *****************************/
			else if (axis_one > 0 && axis_second < 0) {
				qrs_degree = -45;
				string_qrs_axis="LAD";
				txt_QRS_Degree.setText("LAD");// left axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_left_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_left_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);
			}

			/***************** QRS normal AXIS **************************/
			else if (axis_one > 0 && axis_second > 0) {
				qrs_degree = 45;
				string_qrs_axis="Normal";
				txt_QRS_Degree.setText("Normal");// normal axis
				row_QRS_Degree.setBackgroundColor(Color.TRANSPARENT);
			}

			/*********** QRS right AXIS DEVIATION **********************/
			else if (axis_one < 0 && axis_second > 0) {
				qrs_degree = 135;
				string_qrs_axis="RAD";
				txt_QRS_Degree.setText("RAD");// right axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_right_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_right_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);
			}
			if (qrs_degree == -45 || qrs_degree == 135 || qrs_degree == -135) {
				heartRateMSGBG.setBackgroundColor(Color.RED);
				showAndHideHeartRateMSG(1);
				playSound();
			}

		} catch (Exception e) {
			Log.e(MainActivity.class.getSimpleName(), e.getMessage());
		}
	}

	public int[] QRS(float x[], int signal_length) {
		double r = 0;int y=50;

		int[] qrs_pulse = new int[signal_length];

		// Peak amplitude of the whole signal
		for (int i = 0; i < signal_length; i++) {
			if (x[i] > r) {
				r = x[i];
			}
		}

		// Scan windows of 50 samples for a rising point above 30% of the peak
		for (int k = 0; k <signal_length; k+=y) {
			int m=k+y;
			if (k+y>signal_length)
				m=signal_length;
			double r_temp = 0;
			for (int i = k ; i < m; i++) {
				if (x[i] > r_temp) {
					r_temp = x[i];
				}
			}
			for (int i =k ; i < m - 1; i++) {
				if (x[i + 1] != 0) {
					if (x[i] >= 0.30 * r && (x[i] / x[i + 1]) < 1.0F) {
						qrs_pulse[i] = 1;
						qrs_start_index.add(i);							
						qrs_wave_counter++;
						// the next window starts 50 samples after the detected point
						k = i;
						break;
					} else
						qrs_pulse[i] = 0;
				}
			}
		}

		return qrs_pulse;
	}

	public float[] getIsoElectricStable(float[] baseline_corrected_data,
			int signal_length) {
		// the running level carries over and counts as one sample of the next segment
		float sum = 0;
		float[] temp_isoelectric = new float[signal_length];
		
		for (int i = 0; i < qrs_end_index.size()-1; i++) {
			int count = 1;			
			for (int j = qrs_end_index.get(i); j < qrs_end_index.get(i + 1); j++) {
				sum += baseline_corrected_data[j];
				++count;
			}
			sum = sum / count;
			for (int j = qrs_end_index.get(i); j < qrs_end_index.get(i + 1); j++) {
				temp_isoelectric[j] = sum;
			}
		}

		return temp_isoelectric;
	}

	public void playSound() {
		if (!alert_value) {
			try {
				MediaPlayer titleSound = MediaPlayer.create(MainActivity.this,
						R.raw.warning_tone);
				titleSound.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void showAndHideHeartRateMSG(int visibility) {
		if (!alert_value) {
			TranslateAnimation translateAnimation;
			if (visibility == 1) {
				if (View.GONE == heartRateMSGBG.getVisibility()) {
					translateAnimation = new TranslateAnimation(0, 0, -30, 0);
					translateAnimation.setDuration(1000);
					heartRateMSGBG.startAnimation(translateAnimation);
					heartRateMSGBG.setVisibility(View.VISIBLE);
				}
			} else if (visibility == 0) {
				translateAnimation = new TranslateAnimation(0, 0, 0, -30);
				translateAnimation.setDuration(1000);
				heartRateMSGBG.startAnimation(translateAnimation);
				heartRateMSGBG.setVisibility(View.GONE);
			}
		}
	}

	public static byte[] toPrimitive(Byte[] array) {
		byte[] results = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			results[i] = array[i];
		}
		return results;
	}

	private String getDateTime() {

		Date date = new Date();
		return new Timestamp(date.getTime()).toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case 0:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage("Downloading PDF Report..");
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
			return mProgressDialog;
		default:
			return null;
		}
	}

	

	private void showDialoge(String msg) {
		String yes = getResources().getString(R.string.btn_ok);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertBuilder.setMessage(msg).setCancelable(false);
		alertBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				btn_clickedd = false;
			}
		});
		alertBuilder.show();
	}
	private void uploadPatientInfo(final int lead_type,final boolean isInfoUpdate) {
		if (!isInfoUpdate){
		if(!shared_req_flag){
			img_device_not_found=(ImageView) findViewById(R.id.img_unable_to_connect);
			txt_unable_to_connect=(TextView) findViewById(R.id.txt_device_not_found);
			txt_unable_to_connect_msg=(TextView) findViewById(R.id.txt_device_not_found_msg);
			txt_connected_devicename = (TextView) findViewById(R.id.txt_connected_devicename);
			txt_last_connected_device = (TextView) findViewById(R.id.txt_last_device);
			
			txt_unable_to_connect_msg.setGravity(Gravity.CENTER);
			txt_unable_to_connect_msg.setText(app_preferences1.getString("hardwareid",
					getResources().getString(
							R.string.msg_please_select_cardiotrack_device_first))
					+ "\n"
					+ getResources().getString(R.string.msg_please_turn_on_deivce));
			txt_unable_to_connect_msg.setVisibility(View.GONE);
		img_device_not_found.setVisibility(View.GONE);
		txt_unable_to_connect.setVisibility(View.GONE);
		
		findViewById(R.id.ecg_chhanel_Controller).setVisibility(View.GONE);
		findViewById(R.id.main_connect_controll2).setVisibility(View.VISIBLE);
		}
			
		patient_pref = getSharedPreferences("patient_info", MODE_PRIVATE);
		patient_pref_edit = patient_pref.edit();
		
		patient_pref_edit.putString("id", String.valueOf(userid));
		patient_pref_edit.putString("name", username.substring(0,
				username.indexOf("#")));
		patient_pref_edit.putString("age", String.valueOf(userage));
		patient_pref_edit.putString("gender", usergender);

		patient_pref_edit.putInt("leadType", lead_type);
		patient_pref_edit.commit();

		editor = getSharedPreferences("ECG", MODE_PRIVATE).edit();
		editor.putString("username", username);
		editor.putString("gender", usergender);
		editor.putString("id", userid);
		patient_pref_edit.putInt("leadType", lead_type);
		editor.commit();
			if (!shared_req_flag) {
			BTConnect();
			}

		}
		app_preferences = getSharedPreferences("mypref", MODE_PRIVATE);
		report_email_id = app_preferences.getString("report_email_id", null);
	
		new Thread(new Runnable() {
			public void run() {
				
			if (image_capture)
				imagefile = Environment.getExternalStorageDirectory()
						+ File.separator + userid + ".png";
			else
				imagefile = "blank.png";
				
				myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
				db = new DatabaseManager(getApplicationContext());
				db.open();
				db.updatePatientLeadType(userid, lead_type,isInfoUpdate);
				db.ClosingDatabase();
				myDataBase.close();

				if (hasActiveInternetConnection() ) {
					Intent patientInformationUploadService = new Intent(
							getApplicationContext(),
							PatientInformationUploadService.class);
					patientInformationUploadService.putExtra("userid",
							String.valueOf(userid));
					patientInformationUploadService.putExtra("username",(username.indexOf("#")>0)?username.substring(0, username.indexOf("#")):"");
					patientInformationUploadService.putExtra("userage",
							String.valueOf(userage));
					patientInformationUploadService.putExtra("usergender",
							usergender);
					patientInformationUploadService
							.putExtra("patientimage",imagefile );
					patientInformationUploadService.putExtra("userlatitude",
							String.valueOf(latitude));
					patientInformationUploadService.putExtra("userlongitude",
							String.valueOf(longitude));
					patientInformationUploadService.putExtra("lead_type",
							String.valueOf(lead_type));
					patientInformationUploadService.putExtra("user_email",
							useremail);
					patientInformationUploadService.putExtra("created_at",
							getDateTime());
					patientInformationUploadService.putExtra("patientdesc",
							userdesc);
					patientInformationUploadService.putExtra("user_spo2",
							user_spo2);
					patientInformationUploadService.putExtra(
							"user_bp_systolic", user_bp_systolic);
					patientInformationUploadService.putExtra(
							"user_bp_diastolic", user_bp_diastolic);
					patientInformationUploadService.putExtra("user_temprature",
							user_temprature);
					patientInformationUploadService.putExtra("user_body_weight",
							user_body_weight);
					patientInformationUploadService.putExtra(
							"user_malaraia_result", user_malaraia_result);
					patientInformationUploadService.putExtra(
							"user_hiv_test_result", user_hiv_test_result);
					patientInformationUploadService.putExtra(
							"user_haemoglobin_measurment",
							user_haemoglobin_measurment);
					patientInformationUploadService.putExtra("user_symptoms",
							user_symptoms);
					
					patientInformationUploadService.putExtra("user_latitude",
							user_latitude);
					patientInformationUploadService.putExtra("user_longitude",
							user_longitude);
					patientInformationUploadService.putExtra("user_mobile_number",
							user_mobile_number);
					patientInformationUploadService.putExtra("user_citizen_id",
							user_citizen_id);
					patientInformationUploadService.putExtra("user_doctor_name",
							user_doctor_name);
					
					
					
					
					patientInformationUploadService.putExtra("user_temprature_type",
							user_temprature_type);
					patientInformationUploadService.putExtra("user_diabetes",
							user_diabetes);
					patientInformationUploadService.putExtra("user_hypertension",
							user_hypertension);
					patientInformationUploadService.putExtra("user_obesity",
							user_obesity);
					patientInformationUploadService.putExtra("user_smoker",
							user_smoker);
					
					
					patientInformationUploadService.putExtra("user_blood_sugar_type",
							user_blood_sugar_type);
					patientInformationUploadService.putExtra("user_blood_sugar",
							user_blood_sugar);
					patientInformationUploadService.putExtra("user_blood_cholesterol",
							user_blood_cholesterol);
					patientInformationUploadService.putExtra("user_doctor_name",
							user_doctor_name);
					
					startService(patientInformationUploadService);
				}
			}
		}).start();

		btn_stop_ecg.setEnabled(true);
		btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);
	}
	public void savePatient(String string, String patient_name,
			int min_patient_age, String gender) {
		myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();
		Cursor user_dara_cursor = myDataBase.rawQuery(" select * from user_data where userid = ?",
				new String[] { String.valueOf(string) });
		username = patient_name + "#" + string;
		
		if (user_dara_cursor.getCount()==0)
			  db.addRow(string, username,
					min_patient_age, gender, "0", "0","", "0", "0", "0", "0", "0", "0", "0", "0", "0", "","","0","0","0","0","0","0","0","0","0","0","",false);
		else
			db.updateRow(string, username,
					min_patient_age, gender, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0","0");
		user_dara_cursor.close();
		db.ClosingDatabase();
		myDataBase.close();
		
		patient_information_container.addView(patient_information);
		if (this.patientID != null && !this.patientID.isEmpty() && this.patientID.length() > 45) {
			String tempReport = this.patientID.substring(0, 45);
			patient_id.setText(tempReport);
		} else
			patient_id.setText(this.patientID);
		tpatient_name.setText("");
		
		myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();
		db.updatePatientLeadType(string, 12,false);
		db.ClosingDatabase();
		myDataBase.close();
	}
	
}
