package com.mibeza.screen;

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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;

import java.io.File;

public class	MainActivity extends Activity {

	LinearLayout ramLowView,romLowView,batteryLowView,leadOff_data,highVoltageMessage;
	TextView txtViewLeadOffMessage;
	LinearLayout faultMessageLayout;
	
	TextView txtViewFaultMessage;
	
	RelativeLayout conainer3;
	RelativeLayout mid;
	
	LinearLayout heartRateBGview;
	LinearLayout heartRateMSGBG;
	
	GPSTracker gps;
	boolean ramAlert=false;
	boolean batteryAlert=false;
	boolean lowDiscSpace=false;
	boolean leadOffFlag=false;
	boolean spo2FaultFlag = false;
	boolean ecgFaultFlag=false;
	String leadOffMessage="";
	double latitude;
	double longitude;
	ProgressDialog dialoge;	
	int PDF_Button=0;
	int bluetooth_connect_status = 0;


	static String userid;
	static String username;
	static int userage;
	static String useremail = "";
	static String userdesc = "";
	static String user_spo2="";
	static String user_temprature = "";
	static String user_temprature_type = "";
	static String user_body_weight = "";
	static String user_malaraia_result = "";
	static String user_hiv_test_result = "";
	static String user_haemoglobin_measurment = "";
	static String user_latitude = "";
	static String user_longitude = "";
	

	static String user_symptoms="";
	static String user_mobile_number="";
	static String user_citizen_id="";
	static String user_blood_cholesterol="";
	static String user_doctor_name="";
	static String user_blood_sugar = "";
	static String user_blood_sugar_type = "";
	static String user_bp_systolic = "";
	static String user_bp_diastolic = "";
	
	static String gender = "Male";
	static String usergender = "Male";
	
	private Spinner spinn_blood_sugar_type;

	private Spinner spinn_blood_sugar;

	private Spinner spinn_blood_cholesterol;
	
	
	private SQLiteDatabase myDataBase;

	static DatabaseManager db;

	ImageView patient_image;
	TextView tpatient_name;
	TextView patient_id;
	
	public boolean highMilliVoltFlag = false;
	

	static boolean image_capture = false;
	static String image_file1;

	private PowerManager.WakeLock mWakeLock;

	boolean ramLavel = false;

	
	// Current patient information enter partialy------
	RelativeLayout patient_information_container;
	RelativeLayout patient_information;
	
	public static boolean btn_clicked = false;
	
	EditText Systolic_BP, Diastolic_BP;
	
	TextView SBP_TV, DBP_TV, GLU_TV, TCHOL_TV;
	
	public void showThermalPrinterOrPDF_GenerateDialoge(){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Cardiotrack");
		builder.setMessage(getResources().getString(R.string.msg_do_you_want_print_ecg)).setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.btn_print),
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	
		            	dialog.dismiss();
		            	
		            	selected_channel = 0;
		            	
		            	Intent intent = new Intent(getApplicationContext(), ECGPrinterActivity.class);
						intent.putExtra("ECG_DATA", "New");
						startActivityForResult(intent, 3);
		                
						btn_clicked = false;
		            	
		            }
		        });
		
		builder.setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				releaseWakeLock();
				finish();
				selected_channel = 0;
				
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				releaseWakeLock();
				startActivity(intent);
				
				btn_clicked = false;
				
			}
		});
		
		builder.setNeutralButton(getResources().getString(R.string.btn_generate_pdf),new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				selected_channel = 0;
				PDF_Button = 1;	
				
				dialoge = new ProgressDialog(MainActivity.this);
				dialoge.setMessage("Please wait generating PDF...");
				dialoge.setCancelable(false);
				dialoge.show();					
    	            	
				Intent intent = new Intent(MainActivity.this, PDFActivity.class);
				intent.putExtra("patient_id", String.valueOf(userid));
				intent.putExtra("live_or_fetch", true);
				startActivityForResult(intent, 4);
				
				btn_clicked = false;
				
			}
		});
		        		

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	
	private void handleResponse(String response){
		
		if(response==null){
			
			System.out.println("nothing is there ");
			
			DatabaseManager db=new DatabaseManager(MainActivity.this);
			db.open();
			boolean exist = db.checkPatientExistOnSpecialistTable(userid);
			db.ClosingDatabase();
			
			if(exist){
				updateRequestStatus(userid, "Resend");
			}else{
				insertDisease_status(userid, "Resend");
			}
			
			Toast.makeText(getApplicationContext(), "Oops! Something went wrong. Blank Response coming from server", Toast.LENGTH_LONG).show();
			
			showThermalPrinterOrPDF_GenerateDialoge();
			
		}else{
			
			DatabaseManager db = new DatabaseManager(MainActivity.this);
			db.open();
			boolean exist = db.checkPatientExistOnSpecialistTable(userid);
			db.ClosingDatabase();
			
			if(exist){
				updateRequestStatus(userid, "Under Processing");
			}else{
				insertDisease_status(userid, "Under Processing");
			}
			
			showThermalPrinterOrPDF_GenerateDialoge();
			
		}
		
	}
	
	private boolean insertDisease_status(String patient_id, String statusText) {
		
		SQLiteDatabase cardioTrackDB = openOrCreateDatabase("mob_ecg",
				Context.MODE_PRIVATE, null);
		
		DatabaseManager db = new DatabaseManager(MainActivity.this);
		db.open();
		db.insertImmI_Patient_disease_status(patient_id,statusText);
		db.ClosingDatabase();
		
		cardioTrackDB.close();
		
		return true;
	}
	
	private boolean updateRequestStatus(String patient_id,String status){
		
		SQLiteDatabase cardioTrackDB = openOrCreateDatabase("mob_ecg",Context.MODE_PRIVATE, null);
		
		DatabaseManager db = new DatabaseManager(MainActivity.this);
		db.open();
		db.updateImmI_Patient_disease_status(patient_id,status,status,status);
		db.ClosingDatabase();
		
		cardioTrackDB.close();
		
		return true;
	
	}
	
	private void showCustomToast() {
		
		if (ramLavel == false) {
			ramLavel = true;
			
			if(ramAlert){
				ramLowView.setVisibility(View.VISIBLE);
			}
			if(batteryAlert){
			batteryLowView.setVisibility(View.VISIBLE);
			}
			if(lowDiscSpace){
				romLowView.setVisibility(View.VISIBLE);
			}
			if(leadOffFlag){
				leadOff_data.setVisibility(View.VISIBLE);
				txtViewLeadOffMessage.setText(leadOffMessage);
			}
			
			if(highMilliVoltFlag){
				highVoltageMessage.setVisibility(View.VISIBLE);
			}
			
			if(ecgFaultFlag|| spo2FaultFlag){
				faultMessageLayout.setVisibility(View.VISIBLE);
				if(ecgFaultFlag){
					txtViewFaultMessage.setText(getResources().getString(R.string.msg_fault_in_ecg));
				}else{
					txtViewFaultMessage.setText(getResources().getString(R.string.msg_fault_in_spo2));
				}
			}

			new CountDownTimer(1500, 500) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					ramLavel = false;
					ramLowView.setVisibility(View.GONE);
					batteryLowView.setVisibility(View.GONE);
					romLowView.setVisibility(View.GONE);
					leadOff_data.setVisibility(View.GONE);
					highVoltageMessage.setVisibility(View.GONE);
					faultMessageLayout.setVisibility(View.GONE);
					
										
				}

			}.start();

		}

	}
	
	static String user_diabetes = "";
	static String user_hypertension = "";
	static String user_obesity = "";
	static String user_smoker = "";
	static int selected_channel = 0;
		
	public void saveEcgAndNonEcgData(EditText Patient_name,RadioGroup radioGrop,EditText age,EditText desc,EditText email,EditText mobile,EditText citizen_id,EditText doctorName,Spinner spinn,Spinner temp_type,Spinner temp,EditText body_weight,Spinner malaraia_test,Spinner hiv_test,EditText haemoglobin_measurment,Spinner user_diabetes_obj,Spinner user_hypertension_obj,Spinner user_obesity_obj,Spinner user_smoker_obj,EditText symtoms,boolean savedData){
		
		userage = 0;
		username = Patient_name.getText().toString();
		userdesc = desc.getText().toString().trim();
		useremail = email.getText().toString();
		user_mobile_number = mobile.getText().toString().trim();
		user_citizen_id = citizen_id.getText().toString().trim();
		user_doctor_name = doctorName.getText().toString().trim();
		user_spo2 = spinn.getSelectedItem().toString().trim();
		user_bp_systolic =  Systolic_BP.getText().toString().trim();
		user_bp_diastolic =  Diastolic_BP.getText().toString().trim();
		user_temprature_type = temp_type.getSelectedItem().toString().trim();
		user_temprature = temp.getSelectedItem().toString().trim();
		user_blood_sugar_type = spinn_blood_sugar_type.getSelectedItem().toString().trim();
		user_blood_sugar = spinn_blood_sugar.getSelectedItem().toString().trim();
		user_blood_cholesterol = spinn_blood_cholesterol.getSelectedItem().toString().trim();
		
		user_body_weight = body_weight.getText().toString().trim();
		user_malaraia_result = malaraia_test.getSelectedItem().toString().trim();
		user_hiv_test_result = hiv_test.getSelectedItem().toString().trim();
		user_haemoglobin_measurment = haemoglobin_measurment.getText().toString().trim();
		
		user_diabetes = user_diabetes_obj.getSelectedItem().toString().trim();
		user_hypertension = user_hypertension_obj.getSelectedItem().toString().trim();
		user_obesity = user_obesity_obj.getSelectedItem().toString().trim();
		user_smoker = user_smoker_obj.getSelectedItem().toString().trim();
		
		user_symptoms = symtoms.getText().toString().trim();
		
		long temp_number  = 0;
		
		temp_number = UtilClass.checkMobileNumber(user_mobile_number);
		
		gps = new GPSTracker(this);

		
		// check if GPS enabled
		if (gps.canGetLocation()) {

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		}
		
		user_latitude = String.valueOf(latitude);
		user_longitude = String.valueOf(longitude);
			
        
        try {
        	userage = Integer.parseInt(age.getText().toString());
        }catch(NumberFormatException nfe) {
           Log.e("MainActivity", nfe.getMessage());
        }
       
        int selectedId = radioGrop.getCheckedRadioButtonId();
		if (selectedId == R.id.radioFemale)
			gender = "Female";
		else
			gender = "Male";
				
		this.usergender  = gender;
		

		if(("".equals(username)) && userage == 0) {
			
			showDialoge(getResources().getString(R.string.msg_please_enter_all_patient_details));
			
		}else {
		
			if("".equals(username) || username.trim().equals("")) {
				Patient_name.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_name));
				
			}else if(userage == 0) {
				age.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_age));
				
			}else if(userage >= 150){
				age.requestFocus();
				showDialoge("Please enter valid age");
				
			}else if(user_mobile_number.length() < 1){
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_mobile_number));
				
			}else if(user_mobile_number.length() > 0 && user_mobile_number.length() < 10){
				
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else if(temp_number == 0){
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else  {
					
				savePatientDetailsIntoDb(savedData);
					
				if(savedData){
							
					uploadPatientInfo(9,savedData);
					Toast.makeText(getApplicationContext(), "Data Saved", Toast.LENGTH_SHORT).show();
							
				}else{
					
					SBP_TV.setText(user_bp_systolic);
					DBP_TV.setText(user_bp_diastolic);
					GLU_TV.setText(user_blood_sugar);
					TCHOL_TV.setText(user_blood_cholesterol);
					
					removeAllButtonsFromMid();
					
					bluetooth_connect_status = 1;
							
				}
						
			}
		}
							
	}
	

	
	public void moveNextTabPatientInformation(EditText Patient_name,EditText email,EditText age,RadioGroup radioGrop,LinearLayout patient_Information_Layout,LinearLayout patient_previousMedicalInformation_Layout,LinearLayout patient_snsorInformation_Layout,Button patientInfo_Btn,TextView patientInfo_tv,TextView previousMedicalinfo_tv,TextView snsorInformation_tv,Button summery_Btn,Button uploadButton,int tab){
       
		userage = 0;
		username = Patient_name.getText().toString();
		user_mobile_number = email.getText().toString().trim();
		
		long temp_number  = 0;
		
		temp_number = UtilClass.checkMobileNumber(user_mobile_number);
        
        try {
        	userage = Integer.parseInt(age.getText().toString());
        }catch(NumberFormatException nfe) {
           Log.e("MainActivity", nfe.getMessage());
        }
       
        int selectedId = radioGrop.getCheckedRadioButtonId();
		if (selectedId == R.id.radioFemale)
			gender = "Female";
		else
			gender = "Male";
				
		this.usergender  = gender;
		

		if(("".equals(username)) && userage == 0) {
			
			showDialoge(getResources().getString(R.string.msg_please_enter_all_patient_details));
			
		}else {
		
			if("".equals(username) || username.trim().equals("")) {
				Patient_name.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_name));
				
			}else if(userage == 0) {
				age.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_age));
				
			}else if(userage >= 150){
				age.requestFocus();
				showDialoge("Please enter valid age");
				
			}else if(user_mobile_number.length() < 1){
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_mobile_number));
				
			}else if(user_mobile_number.length() > 0 && user_mobile_number.length() < 10){
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else if(temp_number == 0){
				email.getText().clear();
				email.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else {
				
				patient_Information_Layout.setVisibility(View.INVISIBLE);
				
				patientInfo_Btn.setVisibility(View.VISIBLE);
				
				patientInfo_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
				patientInfo_tv.setTextColor(getResources().getColor(R.color.black));
				
				
				summery_Btn.setVisibility(View.VISIBLE);
				patientInfo_Btn.setVisibility(View.VISIBLE);
				
				uploadButton.setVisibility(View.GONE);
				
				if(tab ==2){
				
					patient_previousMedicalInformation_Layout.setVisibility(View.VISIBLE);
					patient_snsorInformation_Layout.setVisibility(View.INVISIBLE);

					previousMedicalinfo_tv.setBackground(getResources().getDrawable(R.drawable.tab_selected_button_background));
					snsorInformation_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
					previousMedicalinfo_tv.setTextColor(getResources().getColor(R.color.white));
					snsorInformation_tv.setTextColor(getResources().getColor(R.color.black));
					

				}else if(tab ==3){
					
					patient_previousMedicalInformation_Layout.setVisibility(View.INVISIBLE);
					patient_snsorInformation_Layout.setVisibility(View.VISIBLE);

					
					previousMedicalinfo_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
					snsorInformation_tv.setBackground(getResources().getDrawable(R.drawable.tab_selected_button_background));
					previousMedicalinfo_tv.setTextColor(getResources().getColor(R.color.black));
					snsorInformation_tv.setTextColor(getResources().getColor(R.color.white));
					
				}
						
			}
		}
				
	}
	
	
    
	public void savePatientDetailsIntoDb(boolean fromReport)
	{
		GetSharedPrefValues.saveLiveECGRunningStatus(getApplicationContext(), true);
		
		myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg",
				Context.MODE_PRIVATE, null);

		db = new DatabaseManager(getApplicationContext());

		db.open();
		
		Cursor crec = myDataBase.rawQuery(
				" select * from user_data where userid = ?", new String[] { String.valueOf(userid) });
		
		if(crec.getCount() == 0) {
			username = username+ "#"+userid;
			db.addRow(userid, username, userage, this.usergender, userdesc,
					image_file1, useremail, user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight, user_malaraia_result, user_hiv_test_result, user_haemoglobin_measurment, user_symptoms, user_mobile_number, user_citizen_id, user_temprature_type, user_diabetes, user_hypertension, user_obesity, user_smoker, user_blood_sugar_type, user_blood_sugar, user_latitude, user_longitude, user_blood_cholesterol, user_doctor_name, fromReport);
		}else {
			db.updateRow(userid, username,userage, this.usergender, userdesc,image_file1, useremail, null, null, null, user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight, user_malaraia_result, user_hiv_test_result, user_haemoglobin_measurment, user_symptoms);
		}
		
		crec.close();
		db.ClosingDatabase();
		myDataBase.close();
		
		

	}
	
	
	public void removeAllButtonsFromMid() {
		
		mid.removeAllViews();
		mid.addView(conainer3);
		
		findViewById(R.id.main_connect_controll2).setVisibility(View.GONE);
		findViewById(R.id.ecg_chhanel_Controller).setVisibility(View.VISIBLE);
		heartRateBGview.setVisibility(View.GONE);
		heartRateMSGBG.setVisibility(View.GONE);
		
		patient_information_container.addView(patient_information);
		
		patient_id.setText(String.valueOf(userid));
		// stored names carry a "#<userid>" suffix; show only the name part
		int hashIndex = username.indexOf("#");
		tpatient_name.setText("("+(hashIndex >= 0 ? username.subSequence(0, hashIndex) : username)+")");
		
		
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + userid+".png");
		
		GraphicsUtil util = new GraphicsUtil();

		if (imgFile.exists()) {
			image_capture = true;

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			myBitmap = util.getCircleBitmap(myBitmap,6);

			
			patient_image.setImageBitmap(myBitmap);
		}else {
			
			image_capture = false;
			Bitmap pimg = BitmapFactory.decodeResource(getResources(),R.drawable.patient_image);
			
			patient_image.setImageBitmap(util.getCircleBitmap(pimg,6));
			
		}
		
	
	}
	

	
	public void releaseWakeLock(){
		try {
			if (this.mWakeLock.isHeld())
				this.mWakeLock.release();
		} catch (Exception localException) {
			// the wake lock may not have been acquired
		}
	}
	

}
