package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.BluetoothService;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.support.GetSharedPrefValues;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

/**
 * Main screen activity for live ECG recording.
 */
public class MainActivity extends Activity
{

	ImageView btn_stop_ecg;
	public static boolean plotstatus, btn_clicked;
	static SharedPreferences app_preferences1;
	static int button_count = 0;
	static DatabaseManager db;
	public static boolean shared_req_flag = false;
	static boolean save_and_upload = false;
	static ArrayList<String> fileCollect;
	public static int clear_screen_count = 0;
	static boolean six_channel = false;
	static String device_name;
	static int grid_size = 1;
	static int selected_channel;
	static String userid;
	AlertDialog addNewPatientDialoge;
	Spinner channel;
	String firstFile;
	GPSTracker gps;
	String lastFile;
	double latitude;
	double longitude;
	private SQLiteDatabase myDataBase;
	String string_qrs_axis;
	private BluetoothService mBtService;
	public int spo2_value_string = 0;
	boolean leadOffFlag = false;
	String leadOffMessage = "";
	int heart_rate = 0;
	int qrs_time_diffrence = 0;
	int P_time_diffrence = 0;
	int T_time_diffrence = 0;
	int ST_time_segment = 0;
	int QT_Interval = 0;
	int PR_Time_Segment = 0;
	int PR_Interval = 0;
	int QTc_Interval = 0;
	String heart_msg = "";
	String hr_msg_time = "";
	int PDF_Button = 0;
	String currentuserid = null;
	boolean automatic_consult_value = false;
	int lead_1_off_count = 0;
	int lead_2_off_count = 0;
	int lead_3_off_count = 0;
	int lead_4_off_count = 0;
	int lead_5_off_count = 0;
	int lead_6_off_count = 0;
	int lead_7_off_count = 0;
	int lead_8_off_count = 0;
	int lead_9_off_count = 0;
	int lead_10_off_count = 0;
	int lead_11_off_count = 0;
	int lead_12_off_count = 0;
	// number of lead-off samples after which a lead counts as disconnected
	int lead_off_signal_count_value = 40;

	public boolean checkDeviceParedOrNot()
	{
		boolean devicePairedFlag = false;

		app_preferences1 = getSharedPreferences("mypref", 0);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(app_preferences1.getString("bluetoothid", HardwareConnectActivity.bluetoothid));

		if (device.getBondState() == BluetoothDevice.BOND_NONE)
		{
			android.app.AlertDialog.Builder devicePairAlert = new android.app.AlertDialog.Builder(this);
			devicePairAlert.setMessage("Please pair the device " + app_preferences1.getString("hardwareid", HardwareConnectActivity.hardwareid)).setCancelable(false);
			devicePairAlert.setPositiveButton("Pair", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					device_name = device.getName();
					showBTServiceProgressDialog("Searching Cardiotrack Device: " + app_preferences1.getString("hardwareid", HardwareConnectActivity.hardwareid), "Make sure the device is switched on!");
					mBtService.pairBtDevice(device.getName(), device.getAddress());
				}
			});

			devicePairAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			AlertDialog devicePairAlertDialog = devicePairAlert.create();
			devicePairAlertDialog.show();
		}
		else
		{
			devicePairedFlag = true;
		}
		return devicePairedFlag;
	}

	/**
	 * Shows the Bluetooth service progress dialog, or updates it if it already exists.
	 * 
	 * @param title dialog title, left unchanged when null
	 * @param msg dialog message, left unchanged when null
	 */
	private void showBTServiceProgressDialog(String title, String msg)
	{
		if (mBTServiceDialog != null)
		{
			if (title != null)
			{
				mBTServiceDialog.setTitle(title);
			}
			if (msg != null)
			{
				mBTServiceDialog.setMessage(msg);
			}
			if (!mBTServiceDialog.isShowing())
			{
				mBTServiceDialog.show();
			}
		}
		else
		{
			mBTServiceDialog = ProgressDialog.show(this, title, msg, true);
			mBTServiceDialog.show();
		}
	}

	/**
	 * Closes the Bluetooth service progress dialog.
	 */
	private void closeBTServiceProgressDialog()
	{
		if (mBTServiceDialog != null)
		{
			mBTServiceDialog.cancel();
			mBTServiceDialog = null;
		}
	}

	int RR_Interval;
	private File mFilename = null;
	String service_stat = "unsink";
	private ProgressDialog mBTServiceDialog;

	public void showLeadOffSignal()
	{
		if (lead_4_off_count >= lead_off_signal_count_value && lead_5_off_count >= lead_off_signal_count_value && lead_6_off_count >= lead_off_signal_count_value && lead_7_off_count >= lead_off_signal_count_value
				&& lead_8_off_count >= lead_off_signal_count_value && lead_9_off_count >= lead_off_signal_count_value)
		{
			if (lead_1_off_count < lead_off_signal_count_value && lead_2_off_count < lead_off_signal_count_value && lead_3_off_count < lead_off_signal_count_value && lead_10_off_count < lead_off_signal_count_value
					&& lead_11_off_count < lead_off_signal_count_value && lead_12_off_count < lead_off_signal_count_value)
			{
				Log.e("lead off", "six channel loop");
				leadOffFlag = false;
				leadOffMessage = "";
			}
			else
			{
				Log.e("lead off", "One or more limb leads are not connected. Please connect the leads for ECG signal.");
				leadOffFlag = true;
				leadOffMessage = getResources().getString(R.string.msg_one_or_more_limb_leads_off);
				showCustomToast();
			}
		}
		else if (lead_1_off_count >= lead_off_signal_count_value && lead_2_off_count >= lead_off_signal_count_value && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value
				&& lead_11_off_count >= lead_off_signal_count_value && lead_12_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "Right Arm lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_right_arm_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count >= lead_off_signal_count_value && lead_2_off_count == 0 && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value && lead_11_off_count >= lead_off_signal_count_value
				&& lead_12_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "Left Arm lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_left_arm_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count >= lead_off_signal_count_value && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value && lead_11_off_count >= lead_off_signal_count_value
				&& lead_12_off_count >= lead_off_signal_count_value && lead_4_off_count >= lead_off_signal_count_value && lead_5_off_count >= lead_off_signal_count_value && lead_6_off_count >= lead_off_signal_count_value
				&& lead_7_off_count >= lead_off_signal_count_value && lead_8_off_count >= lead_off_signal_count_value && lead_9_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "Left Leg lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_left_leg_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_4_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V1 lead is disconnected. Please connect the lead for V1 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v1_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_5_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V2 lead is disconnected. Please connect the lead for V2 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v2_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_6_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V3 lead is disconnected. Please connect the lead for V3 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v3_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_7_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V4 lead is disconnected. Please connect the lead for V4 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v4_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_8_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V5 lead is disconnected. Please connect the lead for V5 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v5_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_9_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V6 lead is disconnected. Please connect the lead for V6 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v6_lead_off);
			showCustomToast();
		}
		else
		{
			leadOffFlag = false;
			leadOffMessage = "";
		}

		lead_1_off_count = 0;
		lead_2_off_count = 0;
		lead_3_off_count = 0;
		lead_4_off_count = 0;
		lead_5_off_count = 0;
		lead_6_off_count = 0;
		lead_7_off_count = 0;
		lead_8_off_count = 0;
		lead_9_off_count = 0;
		lead_10_off_count = 0;
		lead_11_off_count = 0;
		lead_12_off_count = 0;
	}

	boolean closeAlertDailogFlag = false;
	static boolean exl_flag;

	public void showStopEcgDialog(boolean externalCall)
	{
		if (!closeAlertDailogFlag)
		{
			closeAlertDailogFlag = true;
			AlertDialog.Builder stopECGAlertDialog = new AlertDialog.Builder(MainActivity.this);

			stopECGAlertDialog.setTitle("Cardiotrack");
			stopECGAlertDialog.setMessage(externalCall ? getResources().getString(R.string.msg_signal_overload) : getResources().getString(R.string.msg_do_you_want_to_stop_ecg)).setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							btn_clicked = false;
							closeAlertDailogFlag = false;
							dialog.cancel();
							button_count = 0;
							if (save_and_upload)
							{
								currentuserid = String.valueOf(userid);
								clear_screen_count = 0;

								BluetoothClient.resetConnection();

								if (saveinfile())
								{
									Date date = new Date();
									Timestamp curDate = new Timestamp(date.getTime());
									String currentdate = String.valueOf(curDate);

									myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
									db = new DatabaseManager(getApplicationContext());
									db.open();
									db.addPatientFile(userid, mFilename.toString(), heart_rate, currentdate, P_time_diffrence, PR_Time_Segment, PR_Interval, qrs_time_diffrence, ST_time_segment, T_time_diffrence, QT_Interval, QTc_Interval, RR_Interval, heart_msg, hr_msg_time, string_qrs_axis,
											spo2_value_string);
									if (spo2_value_string != 0)
									{
										db.updateSPO2(userid, String.valueOf(spo2_value_string));
									}
									db.ClosingDatabase();
									myDataBase.close();

								}

								setRecurringAlarm(MainActivity.this);
								clear_screen();
								canvas_clear_screen();
								channel.setVisibility(Spinner.GONE);
								grid_size = 1;
								six_channel = false;
								firstFile = "1";
								lastFile = String.valueOf(fileCollect.size());
								try
								{
									save_data(service_stat, String.valueOf(userid));
								}
								catch (Exception ex)
								{
									System.out.println("Error: OnClick btn_stop_ECG");
								}

								GetSharedPrefValues.saveLiveECGRunningStatus(getApplicationContext(), false);

								exl_flag = true;

								btn_stop_ecg.setEnabled(false);
								btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
								plotstatus = false;

								setRecurringAlarm(MainActivity.this);

								if (shared_req_flag)
								{
									selected_channel = 0;
									PDF_Button = 1;
									Intent in = new Intent(MainActivity.this, PDFActivity.class);
									in.putExtra("patient_id", userid);
									in.putExtra("share_req", true);
									startActivityForResult(in, 10);
									btn_clicked = false;
								}
								else if (automatic_consult_value)
								{
									new RegisterPatient().execute();
									btn_clicked = false;
								}
								else
								{
									showThermalPrinterOrPDF_GenerateDialoge();
								}
							}
							else
							{
								BluetoothClient.resetConnection();
								clear_screen();
								canvas_clear_screen();
								grid_size = 1;
								six_channel = false;
								btn_stop_ecg.setEnabled(false);
								btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
								plotstatus = false;

								releaseWakeLock();
								finish();
								selected_channel = 0;
								Intent in = new Intent(MainActivity.this, MainActivity.class);
								startActivity(in);

								btn_clicked = false;
							}

						}
					});
			stopECGAlertDialog.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							btn_clicked = false;
							closeAlertDailogFlag = false;
						}
					});
			AlertDialog alert2 = stopECGAlertDialog.create();
			alert2.show();
		}

	}

	public void showLicenseAgreementDialog()
	{
		if (addNewPatientDialoge == null || !addNewPatientDialoge.isShowing())
		{
			LayoutInflater inflater1 = getLayoutInflater();
			View licenseAgreementView = inflater1.inflate(R.layout.license_dailog_layout, null);
			addNewPatientDialoge = new AlertDialog.Builder(MainActivity.this).create();
			int width1 = getWindowManager().getDefaultDisplay().getWidth();

			Button btn_agree = (Button) licenseAgreementView.findViewById(R.id.btn_i_agree);

			TextView txt_license_terms = (TextView) licenseAgreementView.findViewById(R.id.txt_license_agreement_dialog);

			licenseAgreementTextView(txt_license_terms);

			btn_agree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					boolean internetStatus = new CheckInternetStatus(MainActivity.this).isNetworkConnected();
					if (internetStatus)
					{
						new EulaAccept().execute(GetSharedPrefValues.getDoctorId(MainActivity.this));
					}
					else
					{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
						if (gps.canGetLocation())
						{
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
						}
						else
						{
							gps.showSettingsAlert();
						}
					}
				}
			});

			addNewPatientDialoge.setView(licenseAgreementView);
			addNewPatientDialoge.setCancelable(false);

			addNewPatientDialoge.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
				{
					// the back key closes the activity; all keys are consumed
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						finish();
					}
					return true;
				}
			});
			addNewPatientDialoge.show();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			addNewPatientDialoge.getWindow().setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

		}
	}

}
