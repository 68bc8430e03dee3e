/*
 * Shows the doctor's ID, name, email, mobile number and app version from shared preferences, and
 * lets the user move to other screens or change the mobile number. Each navigation button finishes
 * this screen and starts another, and btn_clicked makes only the first tap act. The Save button
 * toggles between edit and save; a save needs a valid number, a matching re-entry in a dialog and
 * a connection, and then UpdateMobileNoTask sends the number to the server. A screen-bright wake
 * lock is taken in onCreate, released on pause, destroy or a confirmed quit, and taken again on
 * resume.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**<pre>
 * File Name : ProfileActivity.java
 * Description : This is for Profile of User.
 * 
 */
public class ProfileActivity extends Activity {

	Button btn_newEntry,btn_patientRecord,btn_lastRecord,btnSave;
	ImageButton btn_profile,btn_setting; 
	/**
	 * Set by the first navigation tap and never cleared here, so later taps are ignored while this
	 * activity finishes.
	 */
	boolean btn_clicked=false;
	SharedPrefranceManager sharedPrefranceManager;
	ProgressBar progressBar;
	ImageView internet_status;
	TextView txtCardioTrackID,txtCustomerName,txtCustomerEmailId,textApplicationVersion;
		
	EditText editMobile;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so the no-title request comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.user_profile_activity);

		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		sharedPrefranceManager = new SharedPrefranceManager(this);
		
		btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
		btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
		btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		txtCardioTrackID = (TextView)findViewById(R.id.cardiotrackid);
		txtCustomerName = (TextView)findViewById(R.id.customerName);
		txtCustomerEmailId = (TextView)findViewById(R.id.customerEmail);
		textApplicationVersion = (TextView)findViewById(R.id.app_ver);
		editMobile = (EditText) findViewById(R.id.mobileNo);
		btnSave = (Button) findViewById(R.id.btnSave);
		internet_status=(ImageView)findViewById(R.id.btn_wifi);
		
		// Marks the profile tab as the selected one.
		btn_profile.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
		
		// The wifi icon shows connectivity only as it was at creation; nothing here refreshes it
		// later.
		if(checkInternetConnection()){
			internet_status.setBackgroundResource(R.drawable.wifi);
			
		}else{
			internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
		}
		btn_newEntry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {

					btn_clicked = true;

					// Each navigation handler finishes this activity before starting its target,
					// so this screen does not stay on the back stack.
					finish();

					Intent i = new Intent(ProfileActivity.this, MainActivity.class);
					startActivity(i);

				}
			}
		});

		btn_patientRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {

					btn_clicked = true;

					finish();

					Intent intent = new Intent(ProfileActivity.this, FatchECG.class);
					startActivity(intent);

				}
			}
		});

		btn_lastRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {

					btn_clicked = true;

					finish();

					Intent i = new Intent(ProfileActivity.this, LastRecord.class);
					i.putExtra("datakey", "no");

					startActivity(i);
				}

			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {

					btn_clicked = true;
					finish();

					Intent intent = new Intent(ProfileActivity.this,SettingActivity.class);
					startActivity(intent);


				}

			}
		});
		btn_profile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {

					btn_clicked = true;
					finish();                    
					// Starts a fresh instance of this same activity after finishing the current
					// one.
					Intent intent = new Intent(getApplicationContext(),ProfileActivity.class);
					startActivity(intent);

				}
             
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button's label sets the mode: while it reads the edit string, a tap unlocks
				// the field and relabels the button to save; otherwise the tap is a save.
				if(btnSave.getText().toString().equals(getResources().getString(R.string.edit))){
					editMobile.setEnabled(true);
					editMobile.requestFocus();
					btnSave.setText(R.string.btn_save);
				}else{
					final String phoneNo = editMobile.getText().toString();
					// Numbers under 10 characters are rejected, so "12345" fails here; longer ones
					// must also pass UtilClass.checkMobileNumber, and a result of 0 counts as
					// invalid.
					if(phoneNo!=null && phoneNo.length()<10){
						Toast.makeText(ProfileActivity.this, R.string.msg_please_enter_patient_valid_mobile_number, Toast.LENGTH_SHORT).show();
					}else{
						if(UtilClass.checkMobileNumber(phoneNo)==0){
							Toast.makeText(ProfileActivity.this, R.string.msg_please_enter_patient_valid_mobile_number, Toast.LENGTH_SHORT).show();
						}else{
							AlertDialog.Builder alert = new AlertDialog.Builder(ProfileActivity.this);
							alert.setTitle(R.string.verifyMobile);
							alert.setMessage(R.string.msg_please_enter_patient_mobile_number);
							alert.setCancelable(false);
							final EditText input = new EditText(ProfileActivity.this);
							input.setInputType(InputType.TYPE_CLASS_PHONE);
							alert.setView(input);
							// A null listener here, with a click listener attached after show(),
							// keeps the dialog open when the re-entered number is rejected;
							// getButton returns the button only once the dialog is shown.
							alert.setPositiveButton(R.string.btn_save, null);
							alert.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener(){
		 						public void onClick(DialogInterface dialog, int which) {
		 							dialog.cancel();
		 						}

		 					});

							final AlertDialog dialog = alert.create();
							dialog.show();
							dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
									new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											String enteredValue = input.getText().toString();
											if(enteredValue!=null && enteredValue.length()<10){
												Toast.makeText(ProfileActivity.this, R.string.msg_please_enter_patient_valid_mobile_number, Toast.LENGTH_SHORT).show();
											}else{
												// The re-entered number must match the field
												// exactly; only then, and with a connection, is the
												// dialog closed and the task started.
												if(!enteredValue.equals(phoneNo)){
													Toast.makeText(ProfileActivity.this, R.string.mobileNoMismatch, Toast.LENGTH_SHORT).show();
												}else{
													if(!checkInternetConnection()){
														Toast.makeText(ProfileActivity.this, R.string.msg_please_check_internet, Toast.LENGTH_SHORT).show();
													}else{
														dialog.dismiss();
														new UpdateMobileNoTask().execute(enteredValue);
													}
												}
											}
										}
									});
						}
					}
				}
			}
		});
		// The mobile field shows the stored number until a successful update replaces it.
		txtCardioTrackID.setText(sharedPrefranceManager.getDoctorID());
		txtCustomerName.setText(sharedPrefranceManager.getDoctorName());
		txtCustomerEmailId.setText(sharedPrefranceManager.getDoctorEmail());
		editMobile.setText(sharedPrefranceManager.getDoctorMobileNumber());
		textApplicationVersion.setText(sharedPrefranceManager.getAppVersion());


		//WAKE LOGIC
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness while held; "My Tag" only
		// labels the lock.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();

	}

	/**<pre>
	 * public boolean checkInternetConnection()
	 * This function is used for checking internet connection.
	 * @return true if connection is available else false.
	 * 
	 */
	public boolean checkInternetConnection() {

		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())  {

			return true;

		} else {

			return false;

		}
	}
	private WakeLock mWakeLock;   
	@Override
	public void onBackPressed() {

		final String btn_yes=getResources().getString(R.string.btn_yes);
		final String btn_no=getResources().getString(R.string.btn_no);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(" Alert :");
		builder.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app))
		.setCancelable(false)
		.setPositiveButton(btn_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				Splash_ScreenActivity.AppActive=false;
				new UtilClass().enableBluetooth(false);
				// Quitting clears the app-active flag, turns Bluetooth off through UtilClass, and
				// releases the lock only if it is held, because releasing an unheld
				// reference-counted wake lock throws.
				if(mWakeLock.isHeld()==true)
					mWakeLock.release();
				finish();
			}
		})
		.setNegativeButton(btn_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}    

	public void onDestroy() {
		super.onDestroy();

		// Checks isHeld first because onPause may already have released the lock.
		if(mWakeLock.isHeld()==true)
			mWakeLock.release();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mWakeLock.isHeld()==true)
			mWakeLock.release();
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// Acquires only when not held, so a lock still held from onCreate is not counted twice; on
		// first start both onCreate and onResume run.
		if(mWakeLock.isHeld()==false)
			mWakeLock.acquire();
	}
	/**<pre>
	 * UpdateMobileNoTask
	 *
	 *Purpose of this class is to update mobile for current doctor   
	 */
	private class UpdateMobileNoTask extends AsyncTask<String, String, String> {

		/**
		 * Keeps the number that was sent so onPostExecute can store it after a successful reply.
		 */
		String mobileNo = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the progress bar on the UI thread before the request; onPostExecute hides it.
			progressBar = (ProgressBar) findViewById(R.id.progress_Scan);
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... args) {

			// msg starts as the fail string and becomes "Success" only for a reply equal to
			// Success in any letter case; an exception leaves it as the fail string.
			String msg = getResources().getString(R.string.fail);
			mobileNo = args[0];
			// The doctor id and the number go in as path segments without encoding, as in
			// .../client_id/D1/mobile_no/9876543210.
			String URL = GetSharedPrefValues.getUrl(getApplicationContext()) +
					"EditMobile/UserGP/client_id/" + sharedPrefranceManager.getDoctorID()+"/mobile_no/"+args[0];
			Log.d("ProfileActivity", "URL for upload: " + URL);
			try {
				HttpClient httpclient = new DefaultHttpClient();				
				HttpGet get = new HttpGet(URL);				
				HttpResponse response = httpclient.execute(get);
				Log.d("ProfileActivity", "status is " + response.getStatusLine().getStatusCode());
				HttpEntity resEntity = response.getEntity();
				String reply = EntityUtils.toString(resEntity);
				if (resEntity != null) {
					Log.d("ProfileActivity", 	reply);
					if(reply!=null && reply.equalsIgnoreCase("Success")){
						msg = "Success";					               		   	
					} 
				}
			} catch (Exception ex) {
				Log.d("ProfileActivity", "error: " + ex.getMessage(), ex);               		
			}
			return msg;
		}
		@Override           
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			progressBar.setVisibility(View.GONE);
			Toast.makeText(ProfileActivity.this, msg, Toast.LENGTH_SHORT).show();
			// The toast shows msg either way, but the field is locked, the label goes back to edit
			// and the number is saved to preferences only when msg equals the R.string.success
			// text.
			if(msg.equals(getResources().getString(R.string.success))){
				editMobile.setEnabled(false);
				btnSave.setText(R.string.edit);
				sharedPrefranceManager.putDoctorMobileNumber(mobileNo);
			}
		}
	}
}
