/*
 * Support screen with a tab bar and a form for emailing a message to support. Every tab button
 * finishes this screen and opens another; the btn_clicked flag lets only the first tap start
 * navigation. Send wraps the typed text, followed by the doctor's ID and alias from
 * SharedPrefranceManager, in an ACTION_SEND intent shown through an app chooser. Back always leads
 * to SettingActivity.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mibeza.utill.SharedPrefranceManager;

public class Email_Support_Activity extends Activity {

	Button btn_newEntry, btn_patientRecord, btn_lastRecord;
	ImageButton btn_profile, btn_setting;
	EditText email_content;
	Button email_send;
	SharedPrefranceManager sharedPrefranceManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.emailsupport_activity);
		
		// permitAll lifts StrictMode's thread checks on this (main) thread, so disk or network
		// access here is not flagged.
		if (Build.VERSION.SDK_INT > 9) 
         {
         	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
         	StrictMode.setThreadPolicy(policy);
         }
		
		btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
		btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
		btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);
		btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		btn_setting = (ImageButton) findViewById(R.id.btn_setting);
		email_content = (EditText) findViewById(R.id.txt_email_content);
		email_send = (Button) findViewById(R.id.btn_send_email);
		
		// Draws the settings tab as the selected one.
		btn_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
		sharedPrefranceManager = new SharedPrefranceManager(Email_Support_Activity.this);

		btn_newEntry.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab handler checks and sets the shared flag, so a second tap before this
				// screen is gone starts no second activity.
				if (!btn_clicked) {
					btn_clicked = true;

					Email_Support_Activity.this.finish();
					Intent i = new Intent(Email_Support_Activity.this,
							MainActivity.class);
					startActivity(i);
				}
			}
		});

		btn_patientRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
				
					Email_Support_Activity.this.finish();
					Intent i = new Intent(Email_Support_Activity.this,
							FatchECG.class);
					startActivity(i);
				}
			}
		});

		btn_lastRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
				
					Email_Support_Activity.this.finish();
					Intent i = new Intent(Email_Support_Activity.this,
							LastRecord.class);
					// LastRecord receives "datakey" with the value "no".
					i.putExtra("datakey", "no");
					startActivity(i);
				}
			}
		});

		btn_profile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
				
					Email_Support_Activity.this.finish();
					Intent i = new Intent(Email_Support_Activity.this,
							ProfileActivity.class);
					startActivity(i);
				}
			}
		});

		btn_setting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!btn_clicked) {
					btn_clicked = true;
				
					Email_Support_Activity.this.finish();
					Intent i = new Intent(Email_Support_Activity.this,
							SettingActivity.class);
					startActivity(i);
				}
			}
		});



		email_send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@helpdesk.example" });
				i.putExtra(Intent.EXTRA_SUBJECT,
						"facing issue while using Cardiotrack application");
				// The body is the typed text followed by " Send By <doctor ID> :<alias>".
				i.putExtra(
						Intent.EXTRA_TEXT,
						email_content.getText().toString() + " Send By "
								+ sharedPrefranceManager.getDoctorID() + " :"
								+ sharedPrefranceManager.getDoctorAlias());
				// With the message/rfc822 type the chooser offers apps that handle email-style
				// messages.
				i.setType("message/rfc822");
				startActivity(Intent.createChooser(
						i,
						getResources().getString(
								R.string.msg_choose_an_email_client)));
			}
		});
		
	}

	/**
	 * Never reset, since each tap that sets it also finishes this screen.
	 */
	boolean btn_clicked = false;

	@Override
	public void onBackPressed() {
		Email_Support_Activity.this.finish();
		Intent i = new Intent(Email_Support_Activity.this, SettingActivity.class);
		startActivity(i);

	}

}
