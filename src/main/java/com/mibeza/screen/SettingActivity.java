/*
 * Settings screen: a grid of buttons that moves to other tabs, toggles stored flags, chooses the
 * default recording device, adds a device by typed or scanned id, starts patient sync and opens a
 * downloaded help PDF. Settings live in several SharedPreferences files ("mypref", "mmypref",
 * "CommonPrefs", "bpmPrefs", "glucosePrefs"), and some are written through static editors that
 * belong to other activities. Network work runs in AsyncTask subclasses whose onPostExecute drives
 * the dialogs. AddNewDevice chains into LoaderTask through the new_device_request flag, and
 * LoaderTask builds device_details, which getaddress then searches. Pairing progress comes back
 * from BluetoothService as Handler messages, and sync and connectivity status arrive through
 * receivers that are registered in onResume and unregistered in onPause.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.BluetoothService;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.CustomGridAdapter;
import com.mibeza.other.HardwarelistBean;
import com.mibeza.service.PatientSyncService;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A bright-screen wake lock is held while the activity is in front. One shared btn_clicked flag
 * stops several buttons from acting twice before their dialog or navigation has finished.
 */
public class SettingActivity extends Activity {

	ImageButton btn_setting, btn_profile;
	Button btn_newEntry, btn_changeLangauge, btn_patientRecord, btn_lastRecord, btn_email_support, btn_call_support,
			btn_device_id, btn_add_logo, btn_send_ecg_report, btn_change_domain,
			btn_add_newDevice, btn_change_default_device, btn_select_bpm, btn_select_glucose, btn_sync_other_device,
			btn_alert_setting, btn_automatic_consult, btn_sync_patient,btn_pdf_preference;
	ImageView internet_status;
	Button btn_help;
	/**
	 * Request code passed when QrCodeReaderActivity is started; onActivityResult reacts only to
	 * results that carry this code.
	 */
	public static  int QR_CODE_READ_REQUEST = 12;
	private static final String DATABASE_NAME = "mob_ecg";
	private SQLiteDatabase myDataBase;
	/**
	 * Static, so a single message dialog is tracked for showDialoge; while it is showing, any
	 * further messages are dropped.
	 */
	static AlertDialog showDialogMessage;
	/**
	 * Static handle to the add-device form. AddNewDevice dismisses it on a positive reply, and
	 * showAddNewDeviceForm builds no second form while it is showing.
	 */
	static AlertDialog addNewDeviceDialoge;
	AlertDialog addNewDeviceDialogHelp;
	EditText newDeviceIdText;
	/**
	 * Opened and closed around each use of the add_hardware table instead of being held open for
	 * the activity's life.
	 */
	static DatabaseManager db;
	private ProgressDialog dialog;
	/**
	 * Device list parsed from the server. It is replaced by an empty list whenever a request
	 * fails, which makes LoaderTask fall back to the local table.
	 */
	ArrayList<HardwarelistBean> bluetooth_list = null;
	HardwarelistBean bluetooth_b = null;
	/**
	 * One field shared by the device-list, blood pressure and glucose dialogs. The default-device
	 * button starts LoaderTask only when the dialog held here last is not showing.
	 */
	AlertDialog builder;
	AlertDialog bpbuilder;
	private static final String TAG = "SettingActivity";
	/**
	 * Bright-screen wake lock. It is acquired in onCreate and onResume and released in onPause,
	 * onDestroy and on confirmed quit.
	 */
	private PowerManager.WakeLock mWakeLock;
	/**
	 * Built in LoaderTask.onPostExecute from the same rows as mPairedDevices. getaddress searches
	 * it, so that search needs the list to have been loaded first.
	 */
	private ArrayList<HardwarelistBean> device_details;
	private BluetoothAdapter mBtAdapter;
	/**
	 * Hardware ids shown in the device grid, in the same order as device_details.
	 */
	private ArrayList<String> mPairedDevices;
	private BluetoothService mBtService;
	/**
	 * Bluetooth address of the last chosen device, or null when getaddress found no matching
	 * hardware id.
	 */
	static String device_address;
	/**
	 * Id of the device being added or paired. It is used in toasts, in pairing titles and for the
	 * lookup after a successful add.
	 */
	String device_id_name;
	static SharedPreferences.Editor editor1;
	/**
	 * Reassigned in onCreate. It first reads "mmypref" and then points at "mypref", the file from
	 * which LoaderTask reads the saved hardwareid.
	 */
	static SharedPreferences app_preferences1;
	AlertDialog levelDialog;
	RadioGroup radioGroup;
	int pos;
	int pos1;
	int hardware_count;
	/**
	 * Set when a guarded button acts and cleared when its dialog closes or its request ends. While
	 * it is true, the guarded buttons ignore taps.
	 */
	boolean btn_clicked = false;
	/**
	 * Set by parseresult when the server returns a single entry with a short hardware id.
	 * LoaderTask then shows a contact message instead of the device list.
	 */
	boolean noDeviceAtteched = false;
	String lang = "";
	/**
	 * Row that is pre-checked in the language dialog. It stays 0 when no language has been saved,
	 * because changeLang returns before setting it.
	 */
	int lang_position = 0;
	/**
	 * True while LoaderTask runs after a positive add reply. LoaderTask then skips its own
	 * progress dialog and selects the new device itself instead of waiting for a tap.
	 */
	boolean new_device_request = false;
	/**
	 * Set when the server reports that the device already exists; after the reload it changes only
	 * the toast text.
	 */
	boolean device_exists = false;
	/**
	 * In-memory copy of "alert_value" from "mypref", kept in step by the alert button.
	 */
	boolean alert_value = false;
	/**
	 * In-memory copy of "automatic_consult_value" from "mmypref", kept in step by the consult
	 * button.
	 */
	boolean automatic_consult_value = false;
	SharedPrefranceManager sharedPrefranceManager;
	/**
	 * Non-null while an add request runs. Both the Done button and a QR result start a new request
	 * only when it is null, and AddNewDevice.onPostExecute sets it back to null.
	 */
	AddNewDevice addNewDeviceAsync = null;
	/**
	 * Receiver for system connectivity changes. It is registered only above API level 23, through
	 * registerBroadCast and unRegisterBroadCast.
	 */
	CheckInternetBroadCast checkInternetBroadCast=new CheckInternetBroadCast();

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why these two calls
		// come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.setting_activity);
		//writing code to prevent android.os.NetworkOnMainThreadException
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		/**
		 * Bluetooth Code Starts
		 */
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// mHandler is a field initializer, so it already exists at this point even though it is
		// declared further down. Pairing progress from the service arrives through it.
		mBtService = new BluetoothService(SettingActivity.this, mHandler);
		/**
		 * Bluetooth Code Ends
		 */
		sharedPrefranceManager = new SharedPrefranceManager(this);

		btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
		btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
		btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);

		btn_profile = (ImageButton) findViewById(R.id.btn_profile);

		btn_setting = (ImageButton) findViewById(R.id.btn_setting);

		btn_change_domain = (Button) findViewById(R.id.btn_change_domain);

		btn_add_newDevice = (Button) findViewById(R.id.btn_add_device);

		btn_change_default_device = (Button) findViewById(R.id.btn_change_device);

		btn_email_support = (Button) findViewById(R.id.btn_email_support);
		btn_call_support = (Button) findViewById(R.id.btn_call_support);

		btn_device_id = (Button) findViewById(R.id.btn_device_id);

		btn_send_ecg_report = (Button) findViewById(R.id.btn_send_ecg_report);

		btn_changeLangauge = (Button) findViewById(R.id.btn_langauage);

		btn_alert_setting = (Button) findViewById(R.id.btn_alert_setting);

		btn_automatic_consult = (Button) findViewById(R.id.btn_automatic_consult);

		btn_select_bpm = (Button) findViewById(R.id.btn_select_bpm);

		btn_select_glucose = (Button) findViewById(R.id.btn_select_glucose);

		btn_sync_patient = (Button) findViewById(R.id.btn_sync_patients);

		btn_sync_other_device = (Button) findViewById(R.id.btn_sync_other_device);

		btn_pdf_preference = (Button) findViewById(R.id.btn_pdf_preference);

		btn_help = (Button)findViewById(R.id.btn_help);
		
		// app_preferences1 first opens "mmypref", which holds the automatic consultation flag.
		app_preferences1 = getSharedPreferences("mmypref", MODE_PRIVATE);

		automatic_consult_value = app_preferences1.getBoolean("automatic_consult_value", false);

		// When set, the button shows the ON text on a red background. Otherwise it shows the OFF
		// text and keeps the layout's background until the button is toggled.
		if (automatic_consult_value){
			btn_automatic_consult.setText(getResources().getString(R.string.btn_automatic_consult_on));
			btn_automatic_consult.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
		}else{
			btn_automatic_consult.setText(getResources().getString(R.string.btn_automatic_consult_off));
		}


		// Reassigned to "mypref". Later reads through app_preferences1, such as the saved
		// hardwareid in LoaderTask, depend on this second assignment.
		app_preferences1 = getSharedPreferences("mypref", MODE_PRIVATE);

		alert_value = app_preferences1.getBoolean("alert_value", false);

		// A true flag shows the enable text on the default background; false shows the disable
		// text on red. These are the same two states the alert button switches between.
		if (alert_value) {

			btn_alert_setting.setText(R.string.btn_enable_alert);

		} else {

			btn_alert_setting.setText(R.string.btn_disable_alert);
			btn_alert_setting.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
		}

		// A stored sync status of 2 gives the patient-sync button a red background and the sync
		// error text.
		if(GetSharedPrefValues.getSyncStatus(SettingActivity.this) == 2){
			btn_sync_patient.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
			btn_sync_patient.setText(getResources().getString(R.string.btn_sync_error));
		}
		// Status 1 greys out and disables the button only while PatientSyncService is running, so
		// a status left at 1 after the service has stopped still leaves the button usable.
		if (isMyServiceRunning(PatientSyncService.class)) {
			if(GetSharedPrefValues.getSyncStatus(SettingActivity.this) == 1){
				btn_sync_patient.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
				btn_sync_patient.setEnabled(false);
			}
		}

		// The same checks for other-device sync. It has its own stored status but runs through the
		// same service class.
		if(GetSharedPrefValues.getSyncOtherDevice(SettingActivity.this) == 2){
			btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
			btn_sync_other_device.setText(getResources().getString(R.string.btn_sync_error));
		}
		if (isMyServiceRunning(PatientSyncService.class)) {
			if(GetSharedPrefValues.getSyncOtherDevice(SettingActivity.this) == 1){
				btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
				btn_sync_other_device.setEnabled(false);
			}
		}


		// Both buttons are hidden, so the listeners attached to them below run only if something
		// makes them visible again.
		btn_change_domain.setVisibility(View.GONE);

		btn_send_ecg_report.setVisibility(View.GONE);
		loadLocale();

		// Highlights the settings tab in the bottom bar.
		btn_setting.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));

		internet_status = (ImageView) findViewById(R.id.btn_wifi);

		// Sets the initial wifi icon; later changes come in through the internetStatus receiver.
		if (checkInternetConnection()) {
			internet_status.setBackgroundResource(R.drawable.wifi);
		} else {
			internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);

		}

		// click to open NewEntry
		btn_newEntry.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Empty branch: a tap while btn_clicked is set does nothing.
				if (btn_clicked) {

				} else {
					// This activity is finished before the next one starts, so Back from the new
					// screen does not come back here.
					btn_clicked = true;
					SettingActivity.this.finish();
					Intent intent = new Intent(SettingActivity.this, MainActivity.class);
					startActivity(intent);
				}

			}

		});

		// click changelangauage setting

		btn_changeLangauge.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (btn_clicked) {

				} else {
					btn_clicked = true;
					// The chooser opens with lang_position checked, which is the saved language or
					// row 0.
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

					builder.setTitle(getResources().getString(R.string.msg_change_langauage));
					builder.setSingleChoiceItems(getResources().getStringArray(R.array.choose_language),
							lang_position, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int item) {

									// Relaunches this same screen so that its layout is inflated
									// again with the new locale.
									Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
									btn_clicked = false;

									// Items map by index to codes: 0 "en", 1 "in", 2 "tl", 3 "vi",
									// 4 "ru", 5 "es", the same table that getLangauagePosition
									// reverses. Picking item 3, for example, saves "vi" under
									// "Language" and restarts the screen.
									switch (item) {

										case 0 :
											lang = "en";
											changeLang(lang);
											startActivity(intent);
											finish();
											break;

										case 1 :

											lang = "in";
											changeLang(lang);
											startActivity(intent);
											finish();

											break;

										case 2 :
											// change language to filipino

											lang = "tl";
											changeLang(lang);
											startActivity(intent);
											finish();

											break;
										case 3 :

											lang = "vi";
											changeLang(lang);
											startActivity(intent);
											finish();

											break;

										case 4 :
											lang = "ru";
											changeLang(lang);
											startActivity(intent);
											finish();

											break;
										case 5 :
											lang = "es";
											changeLang(lang);
											startActivity(intent);
											finish();

											break;

										default :

											break;
									}

									// Closes the chooser. An index outside 0 to 5 changes nothing,
									// though btn_clicked has already been cleared.
									levelDialog.dismiss();
								}
							});
					// Closing the dialog by Back or by an outside touch must also clear
					// btn_clicked; otherwise every guarded button would stay unresponsive.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							btn_clicked = false;

						}
					});

					levelDialog = builder.create();
					levelDialog.show();
				}

			}

		});

		btn_pdf_preference.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				if (btn_clicked) {

				} else {
					// The stored PDF preference becomes the checked row; only the values 0 and 1
					// are written below.
					SharedPrefranceManager net_pref= new SharedPrefranceManager(SettingActivity.this);
					int choice=net_pref.getPDF_Preference();
					
					btn_clicked = true;
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

					builder.setTitle(getResources().getString(R.string.btn_lable_pdf_preference));
					builder.setSingleChoiceItems(getResources().getStringArray(R.array.choose_pdf_preference),
							choice, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int item) {
									
									btn_clicked = false;

									switch (item) {

										case 0 :
											
											new SharedPrefranceManager(SettingActivity.this).putPDF_Preference(0);

											break;

										case 1 :

											new SharedPrefranceManager(SettingActivity.this).putPDF_Preference(1);

											break;

										default :

											break;
									}

									levelDialog.dismiss();
								}
							});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

							btn_clicked = false;

						}
					});

					levelDialog = builder.create();
					levelDialog.show();
				}

			}

		});

		btn_patientRecord.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (btn_clicked) {

				} else {
					btn_clicked = true;
					SettingActivity.this.finish();
					Intent intent = new Intent(SettingActivity.this, FatchECG.class);
					startActivity(intent);
				}

			}

		});

		btn_lastRecord.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (btn_clicked) {

				} else {
					btn_clicked = true;
					SettingActivity.this.finish();
					Intent intent = new Intent(getApplicationContext(), LastRecord.class);
					intent.putExtra("datakey", "no");
					startActivity(intent);

				}

			}

		});

		btn_profile.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (btn_clicked) {

				} else {
					btn_clicked = true;
					SettingActivity.this.finish();
					Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
					startActivity(intent);

				}

			}

		});

		btn_setting.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				if (btn_clicked) {

				} else {
					// Tapping the settings tab here finishes this activity and starts a fresh copy
					// of it.
					btn_clicked = true;
					SettingActivity.this.finish();
					Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
					startActivity(intent);
				}

			}

		});

		btn_change_domain.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// setting of edit text

				final EditText newurl = new EditText(getApplicationContext());
				newurl.setSingleLine(true);
				// The hint shows the current server address held in
				// Splash_ScreenActivity.staticurl.
				newurl.setHint(Splash_ScreenActivity.staticurl);

				// Setting of Alert Dailog
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(getResources().getString(R.string.msg_alter_server));
				builder.setView(newurl);
				builder.setPositiveButton(getResources().getString(R.string.btn_done),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								if (newurl.getText().length() != 0) {
									if (newurl.getText().toString().contains("www.")
											&& newurl.getText().toString().contains(".com")) {
										// The new address updates the static field for this run
										// and is committed under "staticurl" in "mypref" for later
										// starts.
										Splash_ScreenActivity.staticurl = newurl.getText().toString();
										Toast.makeText(getApplicationContext(), "URL Changed Successfully",
												Toast.LENGTH_LONG).show();
										Splash_ScreenActivity.app_preferences = getSharedPreferences("mypref",
												MODE_PRIVATE);
										Splash_ScreenActivity.editor = getSharedPreferences("mypref", MODE_PRIVATE)
												.edit();
										Splash_ScreenActivity.editor.putString("staticurl",
												Splash_ScreenActivity.staticurl);
										Splash_ScreenActivity.editor.commit();
									} else {
										AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
										builder.setTitle("URL associated is incorrect");
										builder.setMessage("Please try again");
										builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {

												newurl.setText("");

											}
										});
										builder.show();

									}
								}

							}
						});

				builder.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setCancelable(false);
				builder.show();

			}

		});

		btn_add_newDevice.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showAddNewDeviceForm();
			}
		});

		btn_device_id.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// setting of edit text

				final EditText newurl = new EditText(getApplicationContext());
				final TextView titleTextView = new TextView(getApplicationContext());
				titleTextView.setText(sharedPrefranceManager.getAndroidId());
				titleTextView.setTextColor(getResources().getColor(R.color.button_disable));
				titleTextView.setGravity(Gravity.CENTER);
				newurl.setSingleLine(true);
				newurl.setHint(Splash_ScreenActivity.staticurl);

				// Setting of Alert Dailog
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(getResources().getString(R.string.msg_android_device_id));
				// The message is the value from sharedPrefranceManager.getAndroidId(), the same id
				// GetIMEIs sends to the server.
				builder.setMessage(sharedPrefranceManager.getAndroidId());
				builder.setPositiveButton(getResources().getString(R.string.btn_close),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.setCancelable(false);
				builder.show();

			}

		});

		btn_change_default_device.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Starts LoaderTask only when no dialog held in builder is showing, so repeated
				// taps do not stack device lists. A blood pressure or glucose dialog held in the
				// same field has the same effect.
				if (builder == null) {
					new LoaderTask().execute();
				} else if (builder != null && !builder.isShowing()) {
					new LoaderTask().execute();
				}

			}
		});

		// enable or disable the alert

		btn_alert_setting.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Each branch commits the new value to "mypref" through MainActivity's static
				// editor before it updates the label, the background and the field, so the stored
				// value and the label change together.
				if (alert_value) {

					MainActivity.editor1 = getSharedPreferences("mypref", MODE_PRIVATE).edit();
					MainActivity.editor1.putBoolean("alert_value", false);
					MainActivity.editor1.commit();
					btn_alert_setting.setText(R.string.btn_disable_alert);
					btn_alert_setting.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
					alert_value = false;

				} else {

					MainActivity.editor1 = getSharedPreferences("mypref", MODE_PRIVATE).edit();
					MainActivity.editor1.putBoolean("alert_value", true);
					MainActivity.editor1.commit();
					btn_alert_setting.setText(R.string.btn_enable_alert);
					btn_alert_setting.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
					alert_value = true;
				}

			}

		});

		// enable or disable the automatic consultation

		btn_automatic_consult.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// The consult toggle works only when getUserCardiologist_connect is not "N"
				// (case-insensitive). For "N", a message dialog is shown and nothing is stored.
				SharedPrefranceManager spm = new SharedPrefranceManager(SettingActivity.this);
				  String userCardiologist_connect = spm.getUserCardiologist_connect();
				  if (userCardiologist_connect.equalsIgnoreCase("N")) {
					  String btnDone = getResources().getString(R.string.btn_done);
					  AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					  builder.setMessage(getResources().getString(R.string.msg_no_licensed_to_send_specialist_consult));
					  builder.setPositiveButton(btnDone, new DialogInterface.OnClickListener() {																	
						  @Override
						  public void onClick(DialogInterface dialog, int which) {
							  dialog.dismiss();																		
						  }});							
					  builder.show();
				  } else {


					if (automatic_consult_value) {

						// Writes to "mmypref", the file onCreate reads this flag from; alert_value
						// lives in "mypref" instead.
						MainActivity.editor1 = getSharedPreferences("mmypref", MODE_PRIVATE).edit();
						MainActivity.editor1.putBoolean("automatic_consult_value", false);
						MainActivity.editor1.commit();
						btn_automatic_consult.setText(getResources().getString(R.string.btn_automatic_consult_off));
						btn_automatic_consult.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
						automatic_consult_value = false;

					} else {

						MainActivity.editor1 = getSharedPreferences("mmypref", MODE_PRIVATE).edit();
						MainActivity.editor1.putBoolean("automatic_consult_value", true);
						MainActivity.editor1.commit();
						btn_automatic_consult.setText(getResources().getString(R.string.btn_automatic_consult_on));
						btn_automatic_consult.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
						automatic_consult_value = true;
					}
				}
			}

		});

		btn_select_bpm.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.select_bpm, null);
				radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
				radioGroup.clearCheck();
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setView(view);
				builder.setTitle(getResources().getString(R.string.msg_select_device_to_connect));
				// The dialog is stored in the shared builder field so that the radio listeners
				// below can cancel it and the default-device button can see it showing.
				SettingActivity.this.builder = builder.create();
				SettingActivity.this.builder.show();
				// Stretches the dialog window to the full display width and height; this is called
				// after show().
				SettingActivity.this.builder.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
						getWindowManager().getDefaultDisplay().getHeight());
				final RadioButton rb2 = (RadioButton) view.findViewById(R.id.radioButton2);
				final RadioButton rb3 = (RadioButton) view.findViewById(R.id.radioButton3);
				final RadioButton rb4 = (RadioButton) view.findViewById(R.id.radioButton4);
				final RadioButton rb5 = (RadioButton) view.findViewById(R.id.radioButton5);

				SharedPreferences prefs = getApplicationContext().getSharedPreferences("bpmPrefs",
						Context.MODE_PRIVATE);
				// bpmType defaults to the first option's string, so a fresh install opens with
				// radioButton2 checked. Each of the four known strings checks one button and
				// clears the others; any other stored value leaves the buttons as they are after
				// clearCheck.
				String bpm_selected = prefs.getString("bpmType", "Technaxx BP");
				if("Technaxx BP".equalsIgnoreCase(bpm_selected)){
					rb2.setChecked(true);
					rb3.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
					if(rb2.isChecked()){
						
					}else{
						
					}
				}else if("FSRKB_BT-001".equalsIgnoreCase(bpm_selected)){
					rb3.setChecked(true);
					rb2.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(false);
				}else if("Beurer BM85".equalsIgnoreCase(bpm_selected)){
					rb3.setChecked(false);
					rb2.setChecked(false);
					rb4.setChecked(true);
					rb5.setChecked(false);
				}else if("Sanitas SBM37".equalsIgnoreCase(bpm_selected)){
					rb3.setChecked(false);
					rb2.setChecked(false);
					rb4.setChecked(false);
					rb5.setChecked(true);
				}
				
				
				
				// The listeners are attached only after the initial state is set above, so
				// presetting the checks neither writes the preference nor closes the dialog.
				final SharedPreferences.Editor editor = prefs.edit();
				rb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// If the button is unchecked, it is checked again, so it does not stay
						// off. In either case its type string is committed and the dialog closes,
						// so one tap picks the device type.
						if (isChecked) {
							rb3.setChecked(false);
							rb4.setChecked(false);
							rb5.setChecked(false);
						} else {
							rb2.setChecked(true);
						}
						editor.putString("bpmType", "Technaxx BP");
						editor.commit();
						SettingActivity.this.builder.cancel();
					}
				});

				// Same pattern as above for the second type string.
				rb3.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							rb2.setChecked(false);
							rb4.setChecked(false);
							rb5.setChecked(false);
						} else {
							rb3.setChecked(true);
						}
						editor.putString("bpmType", "FSRKB_BT-001");
						editor.commit();
						SettingActivity.this.builder.cancel();
					}
				});

				// Same pattern for the third type string.
				rb4.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							rb2.setChecked(false);
							rb3.setChecked(false);
							rb5.setChecked(false);
						} else {
							rb4.setChecked(true);
						}
						editor.putString("bpmType", "Beurer BM85");
						editor.commit();
						SettingActivity.this.builder.cancel();
					}
				});
				
				// Same pattern for the fourth type string.
				rb5.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							rb2.setChecked(false);
							rb3.setChecked(false);
							rb4.setChecked(false);
						} else {
							rb5.setChecked(true);
						}
						editor.putString("bpmType", "Sanitas SBM37");
						editor.commit();
						SettingActivity.this.builder.cancel();
					}
				});
			}

		});

		btn_select_glucose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.select_glucose, null);
				radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
				radioGroup.clearCheck();
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setView(view);
				builder.setTitle(getResources().getString(R.string.msg_select_device_to_connect));
				SettingActivity.this.builder = builder.create();
				SettingActivity.this.builder.show();
				SettingActivity.this.builder.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
						getWindowManager().getDefaultDisplay().getHeight());
				final RadioButton rb2 = (RadioButton) view.findViewById(R.id.radioButton2);
				SharedPreferences prefs = getApplicationContext().getSharedPreferences("glucosePrefs",
						Context.MODE_PRIVATE);
				// Only one glucose type exists. Its string is also the default, so the button is
				// checked unless some other value was stored.
				String bpm_selected = prefs.getString("glucoseType", "Samico GL");
				if("Samico GL".equalsIgnoreCase(bpm_selected)){
					rb2.setChecked(true);
					if(rb2.isChecked()){
						
					}else{
					
					}
				}else{
					rb2.setChecked(false);
				}
				final SharedPreferences.Editor editor = prefs.edit();
				rb2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// The single type is stored and the dialog closes whether the tap checked
						// or unchecked the button.
						if (isChecked) {
							Log.e(TAG, "arg1");
						} else {
							rb2.setChecked(true);
						}
						editor.putString("glucoseType", "Samico GL");
						editor.commit();
						SettingActivity.this.builder.cancel();
					}
				});

			}

		});

		btn_sync_patient.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Status 1 is saved before the service starts, so onCreate and syncReceiver treat
				// the sync as running and keep the button grey.
				GetSharedPrefValues.saveSyncStatus(SettingActivity.this, 1);
				Intent intent = new Intent(SettingActivity.this, PatientSyncService.class);
				startService(intent);
				btn_sync_patient.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
				btn_sync_patient.setEnabled(false);


			}

		});

		btn_sync_other_device.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Disabled at once so a second tap cannot start another lookup. It is re-enabled
				// below when offline, or by GetIMEIs.onPostExecute on an error or empty result.
				btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
				btn_sync_other_device.setEnabled(false);


				if (new CheckInternetStatus(SettingActivity.this).isNetworkConnected()) {

					GetIMEIs getIMEIs = new GetIMEIs();
					getIMEIs.execute();

				} else {

					btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
					btn_sync_other_device.setEnabled(true);

					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_please_check_internet));
					builder.setPositiveButton(getResources().getString(R.string.btn_done),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			}
		});

		btn_help.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Disabled for the duration of the download; DownloadFile.onPostExecute re-enables
				// it whatever the outcome.
				btn_help.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
				btn_help.setEnabled(false);

				if (new CheckInternetStatus(SettingActivity.this).isNetworkConnected()) {

					// "troubleshooting" is the document id passed to the server, and the saved PDF
					// is named after it.
					new DownloadFile().execute("troubleshooting");

				} else {

					btn_help.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
					btn_help.setEnabled(true);

					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_please_check_internet));
					builder.setPositiveButton(getResources().getString(R.string.btn_done),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}
			}
		});
			
			
			
		btn_email_support.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Finishes this screen before opening the e-mail support screen, as the tab
				// buttons do.
				SettingActivity.this.finish();
				Intent intent = new Intent(SettingActivity.this, Email_Support_Activity.class);
				startActivity(intent);

			}

		});

		btn_call_support.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

				builder.setTitle("Cardiotrack");
				builder.setMessage(
						getResources().getString(R.string.msg_this_device_does_not_support_calling) + " +00 00 0000 0000")
						.setCancelable(false)
						.setPositiveButton(getResources().getString(R.string.btn_close),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();

			}

		});

		// ask for the e-mail address that ECG reports are sent to

		btn_send_ecg_report.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// Prefills the field with report_email_id from "mypref" when that value is
				// non-empty; otherwise it shows the hint.
				final EditText email_id = new EditText(getApplicationContext());
				email_id.setSingleLine(true);

				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this).setCancelable(false);
				builder.setTitle(getResources().getString(R.string.msg_patinet_ecg_report_via_email));

				Splash_ScreenActivity.app_preferences = getSharedPreferences("mypref", MODE_PRIVATE);
				String emailid = Splash_ScreenActivity.app_preferences.getString("report_email_id", null);

				// Setting of Alert Dailog

				if (emailid != null && emailid.length() != 0) {

					email_id.setText(emailid);

				} else {
					email_id.setHint(getResources().getString(R.string.hint_write_mail_here));
				}

				LinearLayout layout = new LinearLayout(SettingActivity.this);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(email_id);

				builder.setView(layout);
				builder.setPositiveButton(getResources().getString(R.string.btn_done), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						if (email_id.getText().toString().trim().matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")
								&& email_id.getText().toString().trim().length() > 0) {

							Splash_ScreenActivity.app_preferences = getSharedPreferences("mypref", MODE_PRIVATE);
							Splash_ScreenActivity.editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
							Splash_ScreenActivity.editor.putString("report_email_id",
									email_id.getText().toString().trim());
							Splash_ScreenActivity.editor.commit();
						} else {

							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.msg_please_enter_valid_email_id),
									Toast.LENGTH_LONG).show();

							Splash_ScreenActivity.app_preferences = getSharedPreferences("mypref", MODE_PRIVATE);
							Splash_ScreenActivity.editor = getSharedPreferences("mypref", MODE_PRIVATE).edit();
							Splash_ScreenActivity.editor.putString("report_email_id",
									email_id.getText().toString().trim());
							Splash_ScreenActivity.editor.commit();

						}

					}
				});

				builder.setNegativeButton(getResources().getString(R.string.btn_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

				builder.show();

			}

		});
		// The wake lock is created once here. onResume acquires it only if it is not already held,
		// so onCreate followed by onResume holds it once.
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

		mWakeLock.acquire();

	}

	/**
	 * Applies the language saved under "Language" in "CommonPrefs". The empty default means
	 * nothing was saved, and changeLang then returns without changing anything.
	 */
	public void loadLocale() {

		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		String langPref = prefs.getString("Language", "");
		changeLang(langPref);
	}

	public void saveLocale(String lang) {

		// Stores the code that loadLocale reads back on the next start.
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Language", lang);
		editor.commit();
	}

	/**
	 * An empty code returns before lang_position or the locale is touched. Otherwise the method
	 * records the dialog row, saves the code, sets the JVM default locale and pushes a new
	 * Configuration into the base context's resources, so resources loaded afterwards use the new
	 * language. For example, "ru" sets lang_position to 4.
	 */
	public void changeLang(String lang) {

		if (lang.equalsIgnoreCase(""))
			return;

		lang_position = getLangauagePosition(lang);
		Locale myLocale = new Locale(lang);// Set Selected Locale
		saveLocale(lang);// Save the selected language in SharedPreferences
		Locale.setDefault(myLocale);// set new locale as default
		Configuration config = new Configuration();// create a config instance
		config.locale = myLocale;// Update the config instance
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());// Update the config

	}

	/**
	 * Reverses the chooser's table. An empty or unknown code such as "fr" returns -1, which leaves
	 * no row checked when used as the selection in setSingleChoiceItems.
	 */
	private int getLangauagePosition(String lang) {

		if (lang.equalsIgnoreCase(""))
			return -1;

		if ("en".equalsIgnoreCase(lang))
			return 0;
		else if ("in".equalsIgnoreCase(lang))
			return 1;
		else if ("tl".equalsIgnoreCase(lang))
			return 2;
		else if ("vi".equalsIgnoreCase(lang))
			return 3;
		else if ("ru".equalsIgnoreCase(lang))
			return 4;
		else if ("es".equalsIgnoreCase(lang))
			return 5;

		return -1;

	}

	/**
	 * Back does not leave the screen directly; it asks whether to quit the app.
	 */
	public void onBackPressed() {
		String btnYes = getResources().getString(R.string.btn_yes);
		String btnNo = getResources().getString(R.string.btn_no);
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(" Alert :");
		builder.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app)).setCancelable(false);
		builder.setPositiveButton(btnYes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {

				// On Yes: clears the app-active flag, asks UtilClass to switch Bluetooth off,
				// releases the wake lock if it is held, then finishes.
				Splash_ScreenActivity.AppActive = false;
				UtilClass utilClass=new UtilClass();
				utilClass.enableBluetooth(false);
				
				if (mWakeLock.isHeld()) {
					mWakeLock.release();
				}
				SettingActivity.this.finish();
			}
		});
		builder.setNegativeButton(btnNo, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// Alert Dailog will be show
		AlertDialog alert = builder.create();
		alert.show();
	}

	//code to show the Progress dialog
	private void showProgressDialog(String title, String status) {
		// Show progress dialog
		if (dialog != null) {
			// A null title or status keeps the text already on the reused dialog. The Bluetooth
			// handler relies on this to change only the message under the "Searching" title.
			if (title != null) {
				dialog.setTitle(title);
			}
			if (status != null) {
				dialog.setMessage(status);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			// A new dialog is created as indeterminate and already showing.
			this.dialog = ProgressDialog.show(SettingActivity.this, title, status, true);
			dialog.show();
		}
	}

	//code to close the Progress dialog
	private void closeProgressDialog() {
		// Setting the field to null makes the next showProgressDialog build a fresh dialog instead
		// of reusing a cancelled one.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
	}
	/**
	 * get all hardware and bluetooth from local database
	 */

	protected void getAllHardwareAndBlueThooth() {

		// Reads every row of add_hardware into a fresh bluetooth_list, taking hardwareid and
		// bluetoothid from each. Both the raw database and the DatabaseManager are opened here and
		// closed at the end.
		myDataBase = getApplication().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();

		Cursor c_stationry = myDataBase.rawQuery("Select * from add_hardware", null);

		bluetooth_list = new ArrayList<HardwarelistBean>();
		// On an empty table moveToFirst returns false, and the list stays empty.
		if (c_stationry != null && c_stationry.moveToFirst()) {
			do {
				bluetooth_b = new HardwarelistBean();
				bluetooth_b.setHardware_id(c_stationry.getString(c_stationry.getColumnIndex("hardwareid")));
				bluetooth_b.setBluetooth_id(c_stationry.getString(c_stationry.getColumnIndex("bluetoothid")));

				bluetooth_list.add(bluetooth_b);
				bluetooth_b = null;

			} while (c_stationry.moveToNext());

		}

		c_stationry.close();
		db.ClosingDatabase();
		myDataBase.close();

	}

	/**
	 * parse the string result
	 */

	protected void parseresult(String result) {

		try {
			// Expects a JSON array of objects with hardware_id and bluetooth_id. If the text does
			// not parse, the exception comes before the reset below, so bluetooth_list keeps its
			// previous contents.
			JSONArray jsonArray = new JSONArray(result);
			String data[] = new String[] { "hardware_id", "bluetooth_id" };
			bluetooth_list = new ArrayList<HardwarelistBean>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				// Keeps only entries whose trimmed hardware id is longer than 3 characters; "ABCD"
				// is kept and "ABC" is not.
				if (jsonObj.getString(data[0]).trim().length() > 3) {

					bluetooth_b = new HardwarelistBean();
					bluetooth_b.setHardware_id(jsonObj.getString(data[0]));
					bluetooth_b.setBluetooth_id(jsonObj.getString(data[1]));

					bluetooth_list.add(bluetooth_b);
					bluetooth_b = null;
				} else if (jsonArray.length() == 1 && jsonObj.getString(data[0]).trim().length() < 3) {
					noDeviceAtteched = true;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Async Request Class
	 */
	protected class LoaderTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Skipped when new_device_request is set, because AddNewDevice's progress dialog is still
		 * showing; this task reuses it and cancels it at the end.
		 */
		protected void onPreExecute() {
			if (!new_device_request)
				showProgressDialog(getResources().getString(R.string.msg_loading),
						getResources().getString(R.string.msg_loading));
		}

		protected Void doInBackground(Void... arg0) {

			// Reset on every run so that an earlier no-device result does not carry over.
			noDeviceAtteched = false;
			String result = sendhardwarerequest();
			// On "failure", parsing is skipped; sendhardwarerequest has already left
			// bluetooth_list empty.
			if (!"failure".equals(result))
				parseresult(result);

			return null;
		}

		protected void onPostExecute(Void result) {

			if (noDeviceAtteched) {
				// Only the progress dialog is closed here; no device list is shown.
				dialog.cancel();
				showDialoge("Please contact Cardiotrack Admin to add device");

			} else {
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				View view = inflater.inflate(R.layout.list_of_device, null);
				mPairedDevices = new ArrayList<String>();
				GridView paired_devices = (GridView) view.findViewById(R.id.paired_devices);
				paired_devices.setEmptyView(view.findViewById(R.id.empty));
				SearchView mySearchView = (SearchView) view.findViewById(R.id.searchViewForDevice);
				// Looks up the platform's internal search text view by resource name to recolor it
				// white. If that id is not found, the lookup gives null and the recoloring is
				// skipped.
				TextView searchText = (TextView) mySearchView
						.findViewById(mySearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
				if (searchText != null) {
					searchText.setTextColor(Color.WHITE);
					searchText.setHintTextColor(Color.WHITE);
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setView(view);
				builder.setTitle(getResources().getString(R.string.msg_select_device_to_connect));
				SettingActivity.this.builder = builder.create();
				SettingActivity.this.builder.show();
				SettingActivity.this.builder.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
						getWindowManager().getDefaultDisplay().getHeight());
				device_details = new ArrayList<HardwarelistBean>();
				//For bluetooth list
				myDataBase = getApplication().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
				db = new DatabaseManager(getApplicationContext());
				db.open();

				Cursor c_bt = myDataBase.rawQuery("Select * from add_hardware", null);
				// Row count of the local table, compared with the size of the server list below.
				hardware_count = c_bt.getCount();
				c_bt.close();
				// The local table is replaced only when the server list is non-empty and its size
				// differs from the row count. With 2 local rows and 3 from the server, the table
				// is cleared and the 3 are inserted. With 3 and 3 but different ids, the local
				// rows are kept. After a failed request the list is empty, so the local rows are
				// shown.
				if (bluetooth_list != null && (hardware_count != bluetooth_list.size()) && !bluetooth_list.isEmpty()) {

					db.deleteDevice();
					for (int i = 0; i < bluetooth_list.size(); i++) {
						HardwarelistBean model = new HardwarelistBean();
						String hardware = bluetooth_list.get(i).getHardware_id();
						String bluetooth = bluetooth_list.get(i).getBluetooth_id();

						db.addDevice(hardware, bluetooth);
						mPairedDevices.add(hardware);
						model.setHardware_id(hardware);
						model.setBluetooth_id(bluetooth);
						device_details.add(model);
					}
				} else {
					Cursor c_bt1 = myDataBase.rawQuery("Select * from add_hardware", null);
					if (c_bt1 != null && c_bt1.moveToFirst()) {
						do {
							HardwarelistBean model = new HardwarelistBean();
							mPairedDevices.add(c_bt1.getString(c_bt1.getColumnIndex("hardwareid")));
							model.setHardware_id(c_bt1.getString(c_bt1.getColumnIndex("hardwareid")));
							model.setBluetooth_id(c_bt1.getString(c_bt1.getColumnIndex("bluetoothid")));
							device_details.add(model);
						} while (c_bt1.moveToNext());

					}
					
					c_bt1.close();
				}
				db.ClosingDatabase();
				myDataBase.close();
				// The adapter gets the stored hardwareid from app_preferences1, which by now
				// points at "mypref", so it can mark the current default.
				final CustomGridAdapter customGridAdapter = new CustomGridAdapter(getApplicationContext(), mPairedDevices,
						app_preferences1.getString("hardwareid", ""));
				paired_devices.setAdapter(customGridAdapter);

				paired_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Each grid item is a TextView whose text is the hardware id. getaddress
						// also saves the tapped device as the default.
						final String info = ((TextView) view).getText().toString();
						device_address = getaddress(info);

						if (device_address != null) {
							editor1 = getSharedPreferences("mypref", MODE_PRIVATE).edit();
							// connectbtnstat is set to "true" only when the tapped id matched an
							// entry in device_details.
							editor1.putString("connectbtnstat", "true");
							editor1.apply();
							Toast.makeText(getApplicationContext(), "Cardiotrack Device " + info + " selected as default device",Toast.LENGTH_LONG).show();

						}
						// The list closes whether or not a match was found.
						SettingActivity.this.builder.cancel();
						try {
							// Pairing is offered only for devices that are not bonded. Any
							// exception from the lookup, such as a null or malformed address being
							// rejected by getRemoteDevice, shows the "Not an ECG device" toast
							// instead.
							final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device_address);
							if (device.getBondState() == BluetoothDevice.BOND_NONE) {
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);

								builder.setMessage("Please pair the device " + info).setCancelable(false);
								builder.setPositiveButton("Pair", new DialogInterface.OnClickListener() {
									public void onClick(final DialogInterface dialog, final int id) {

										device_id_name = info;

										showProgressDialog("Searching Cardiotrack Device: "+ info,
												"Make sure the device is switched on!");
										// BluetoothService reports the pairing stages back to
										// mHandler as arg1 values 4 to 7.
										mBtService.pairBtDevice(info, device.getAddress());												
									}
								});
								builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

								// Alert Dailog will be show
								AlertDialog alert = builder.create();
								alert.show();
							}
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "Not an ECG device ", Toast.LENGTH_SHORT).show();

						}
					}
				});

				mySearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextSubmit(String query) {
						return false;
					}

					@Override
					public boolean onQueryTextChange(String newText) {
						// Filters the grid on every keystroke. Returning false leaves the search
						// view's default handling in place.
						customGridAdapter.filter(newText);
						return false;
					}
				});
				// Cancels the current progress dialog, whether this task opened it or AddNewDevice
				// did.
				dialog.cancel();
				// After an add, the new id is looked up in the list just built and becomes the
				// default without a tap.
				if (new_device_request) {

					device_address = getaddress(device_id_name);

					if (device_address != null) {
						editor1 = getSharedPreferences("mypref", MODE_PRIVATE).edit();
						editor1.putString("connectbtnstat", "true");
						editor1.commit();
						if (device_exists) {
							device_exists = false;
							Toast.makeText(getApplicationContext(),"Cardiotrack Device " + device_id_name + " Already Exists!", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getApplicationContext(),"Cardiotrack Device " + device_id_name + " added successfully", Toast.LENGTH_LONG).show();
						}
					}
					// The list dialog closes at once, since the selection has already been made.
					SettingActivity.this.builder.cancel();
					// Cleared so the next manual list load shows its own progress dialog.
					new_device_request = false;

					try{
						final BluetoothDevice device = mBtAdapter.getRemoteDevice(device_address);
						if (device.getBondState() == BluetoothDevice.BOND_NONE) {
							// Reuses the local Builder variable from above for the pairing prompt.
							builder = new AlertDialog.Builder(SettingActivity.this);

							builder.setMessage("Please pair the device " + device_id_name).setCancelable(false);
							builder.setPositiveButton("Pair", new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog, final int id) {

									showProgressDialog("Searching Cardiotrack Device: "+ device_id_name,"Make sure the device is switched on!");
									// This path passes the Bluetooth device's own name, while the
									// grid path passes the hardware id.
									mBtService.pairBtDevice(device.getName(), device.getAddress());

								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

							// Alert Dailog will be show
							AlertDialog alert = builder.create();
							alert.show();
						}
					}catch(Exception e){
						Toast.makeText(getApplicationContext(), "Not an ECG device ", Toast.LENGTH_SHORT).show();
					}										
				}
			}
		}
	}

	/**
	 * Fetches the doctor's device list with a GET to the base URL plus "getDeviceList/user_id/"
	 * and the doctor id, using a 2000 ms connect timeout. It returns the body with each line ended
	 * by the platform line separator. Any exception gives "failure" and an empty bluetooth_list.
	 * It runs on LoaderTask's background thread.
	 */
	private String sendhardwarerequest() {

		String URL = GetSharedPrefValues.getUrl(getApplicationContext()) + "getDeviceList/user_id/"
				+ sharedPrefranceManager.getDoctorID();

		BufferedReader reader = null;
		String result = "";

		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000);

			HttpGet get = new HttpGet(URL);
			get.setHeader("Accept", "application/json");
			get.setHeader("content-type", "application/json");

			HttpResponse response = client.execute(get);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			reader.close();
			result = sb.toString();

		} catch (UnsupportedEncodingException e) {

			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (MalformedURLException e) {

			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (IOException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (IllegalArgumentException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (Exception e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} finally {
			// Closes the reader again in case an exception left it open; closing an already closed
			// BufferedReader does no harm.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Sends one device id to the server and turns the reply text into a dialog, or into a list
	 * reload through LoaderTask. The progress dialog shown in onPreExecute stays up across that
	 * reload on a positive reply.
	 */
	protected class AddNewDevice extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			showProgressDialog("Adding the Device", "Please wait!");

		}

		@Override
		protected String doInBackground(String... params) {

			return sendrequestforNewDevice(params[0]);
		}

		protected void onPostExecute(String result) {

			btn_clicked = false;

			// Replies are compared as whole strings, ignoring case. sendrequestforNewDevice joins
			// lines without separators, so a one-line "Success" reply compares equal. "Success"
			// and "Device Already Exists" dismiss the form and reload the list with
			// new_device_request set. "Fail" and "Invalid Device ID" are shown as they are. Any
			// other text shows the generic fail string.
			if ("failure".equals(result)) {

				if (dialog.isShowing())
					dialog.cancel();
				showDialoge("Please Check Internet Connection");

			} else if ("Success".equalsIgnoreCase(result)) {
				if (addNewDeviceDialoge.isShowing())
					addNewDeviceDialoge.dismiss();
				new_device_request = true;
				new LoaderTask().execute();
			} else if ("Fail".equalsIgnoreCase(result)) {
				if (dialog.isShowing())
					dialog.cancel();
				showDialoge(result);
			} else if ("Device Already Exists".equalsIgnoreCase(result)) {
				if (addNewDeviceDialoge.isShowing())
					addNewDeviceDialoge.dismiss();
				new_device_request = true;
				device_exists = true;
				new LoaderTask().execute();
			} else if ("Invalid Device ID".equalsIgnoreCase(result)) {

				if (dialog.isShowing())
					dialog.cancel();
				showDialoge(result);
			} else {
				if (dialog.isShowing())
					dialog.cancel();
				showDialoge(getResources().getString(R.string.fail));
			}
			// Set back to null so that the next Done tap or QR result can start another request.
			addNewDeviceAsync = null;
		}

	}

	/**
	 * Registers a device for the doctor with a GET whose last path segment is the id, trimmed and
	 * upper-cased: " ab12 " is sent as "AB12". Body lines are joined with no separator. Any
	 * exception gives "failure" and also resets bluetooth_list.
	 */
	private String sendrequestforNewDevice(String newDeviceId) {

		String URL = GetSharedPrefValues.getUrl(getApplicationContext()) + "addCardioTrackDevice/user_id/"
				+ sharedPrefranceManager.getDoctorID() + "/cardiotrack_id/" + newDeviceId.trim().toUpperCase();

		BufferedReader reader = null;
		String result = "";

		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000);

			HttpGet get = new HttpGet(URL);
			get.setHeader("Accept", "application/json");
			get.setHeader("content-type", "application/json");

			HttpResponse response = client.execute(get);
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";

			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			result = sb.toString();

		} catch (UnsupportedEncodingException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (MalformedURLException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (IOException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (IllegalArgumentException e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} catch (Exception e) {
			result = "failure";
			bluetooth_list = new ArrayList<HardwarelistBean>();
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Case-insensitive linear search of device_details by hardware id. The first match's Bluetooth
	 * id is returned, and both ids are committed to "mypref" as the default device. With no match
	 * it returns null and writes nothing.
	 */
	private String getaddress(String device_bluetooth) {

		String bluetoothid = null;
		for (int i = 0; i < device_details.size(); i++) {
			if (device_bluetooth.equalsIgnoreCase(device_details.get(i).getHardware_id())) {
				bluetoothid = device_details.get(i).getBluetooth_id();
				MainActivity.editor1 = getSharedPreferences("mypref", MODE_PRIVATE).edit();
				MainActivity.editor1.putString("hardwareid", device_details.get(i).getHardware_id());
				MainActivity.editor1.putString("bluetoothid", bluetoothid);
				MainActivity.editor1.commit();
				break;
			}

		}
		return bluetoothid;
	}

	//Method to check Internet 

	public boolean checkInternetConnection() {

		// Counts as connected only if an active network exists and is both available and
		// connected; with no active network it returns false.
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {

			return true;

		} else {
			return false;
		}

	}

	@Override
	public void onDestroy() {
		// Releases the wake lock if it is still held; onPause has normally released it already.
		super.onDestroy();
		if (mWakeLock.isHeld())
			mWakeLock.release();
	}

	private void showDialoge(String message) {
		// Skipped while an earlier message is still showing, so a second message sent during the
		// first is lost.
		if (showDialogMessage == null || (showDialogMessage != null && !showDialogMessage.isShowing())) {
			String btnOk = getResources().getString(R.string.btn_ok);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(message).setCancelable(false);
			builder.setPositiveButton(btnOk, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			showDialogMessage = builder.create();
			showDialogMessage.show();
		}
	}

	public void showAddNewDeviceHelpForm() {
		// Builds the help dialog only when none is showing.
		if (addNewDeviceDialogHelp == null || (addNewDeviceDialogHelp != null && !addNewDeviceDialogHelp.isShowing())) {
			addNewDeviceDialogHelp = new AlertDialog.Builder(this).create();
			// The title feature is removed before the content view is set and the dialog shown.
			addNewDeviceDialogHelp.requestWindowFeature(Window.FEATURE_NO_TITLE);
			addNewDeviceDialogHelp.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;
			View dialogView = addNewDeviceDialogHelp.getLayoutInflater().inflate(R.layout.add_new_device_help, null);
			addNewDeviceDialogHelp.setView(dialogView);

			// The OK button is set to a quarter of the display width: a 1080 px display gives 540,
			// and then 270 px.
			int displayWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
			int displayHeight = getWindowManager().getDefaultDisplay().getHeight();

			Button btnOkayDevice = (Button) dialogView.findViewById(R.id.btnOk);
			btnOkayDevice.setWidth(displayWidth / 2);
			btnOkayDevice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNewDeviceDialogHelp.cancel();
				}
			});

			addNewDeviceDialogHelp.show();
		}
	}

	public void showAddNewDeviceForm() {
		// Builds the form only when none is showing. The form is kept in a static field so that
		// AddNewDevice can dismiss it.
		if (addNewDeviceDialoge == null || (addNewDeviceDialoge != null && !addNewDeviceDialoge.isShowing())) {
			LayoutInflater inflater = getLayoutInflater();
			View view = inflater.inflate(R.layout.add_new_device_dialoge, null);
			addNewDeviceDialoge = new AlertDialog.Builder(this).create();
			addNewDeviceDialoge.getWindow().getAttributes().gravity = Gravity.CENTER_HORIZONTAL;

			View dialogView = inflater.inflate(R.layout.custom_title_dialog, null);
			// Custom title whose right-hand image opens the help dialog.
			addNewDeviceDialoge.setCustomTitle(dialogView);

			final ImageButton btnHelp = (ImageButton) dialogView.findViewById(R.id.title_right_image);
			btnHelp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showAddNewDeviceHelpForm();
				}
			});

			int width = getWindowManager().getDefaultDisplay().getWidth();
			newDeviceIdText = (EditText) view.findViewById(R.id.edit_new_device_id);
			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			Button btnDone = (Button) view.findViewById(R.id.btn_done);
			Button btnScanQrCOde = (Button) view.findViewById(R.id.btn_scan_qr_code);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNewDeviceDialoge.cancel();
				}
			});

			btnScanQrCOde.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent qrCodeReader = new Intent(SettingActivity.this, QrCodeReaderActivity.class);
					// The scanned id comes back in onActivityResult, which puts it in this form's
					// field and submits it at once.
					startActivityForResult(qrCodeReader,QR_CODE_READ_REQUEST);

				}
			});

			btnDone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String newDeviceId = newDeviceIdText.getText().toString().trim();
					// btn_clicked blocks resubmission until AddNewDevice.onPostExecute clears it;
					// the offline branch clears it straight away. An empty id shows a prompt
					// instead and does not set the flag.
					if (!btn_clicked) {
						if (newDeviceId.length() > 0) {
							btn_clicked = true;
							if (new CheckInternetStatus(SettingActivity.this).isNetworkConnected()) {
								// Remembered for the lookup and pairing prompt that follow a
								// positive reply.
								device_id_name = newDeviceId;
								if (addNewDeviceAsync == null) {
									addNewDeviceAsync = new AddNewDevice();
									addNewDeviceAsync.execute(newDeviceId);
								}

							} else {
								btn_clicked = false;
								String btnDone = getResources().getString(R.string.btn_done);
								AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
								builder.setMessage(getResources().getString(R.string.msg_please_check_internet));
								builder.setPositiveButton(btnDone, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.show();
							}
						} else {
							String btnDone = getResources().getString(R.string.btn_done);
							AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
							builder.setMessage(getResources().getString(R.string.hint_enter_new_device_id));
							builder.setPositiveButton(btnDone, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					}
				}
			});

			addNewDeviceDialoge.setView(view);
			addNewDeviceDialoge.show();
		}
	}

	//Bluetooth Code 
	/**
	 * Bluetooth Code Starts
	 */
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only what == 1 is handled. arg1 carries the pairing stage from BluetoothService: 4
			// not found, 5 started, 6 paired, 7 finished. The not-found and paired messages stay
			// visible for 3000 ms and then the dialog closes.
			if (msg.what == 1) {
				switch (msg.arg1) {
					case 4 :
						// device not found
						showProgressDialog(null,"Device not found!");
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeProgressDialog();
							}
						}, 3000);
						break;
					case 5 :
						// pairing started
						showProgressDialog("Found Cardiotrack Device: " + device_id_name,"Pairing the device. Please wait!");
						break;
					case 6 :
						// paired successfully
						showProgressDialog(null,"Paired successfully!");

						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								closeProgressDialog();
							}
						}, 3000);
						break;
					case 7 :
						// pairing finished
						closeProgressDialog();
						break;
					default :
						Log.i(TAG, "Unknown message arg1");
				}
			} else {
				Log.i(TAG, "Unknown message");
			}
			return false;
		}

	});
	private final BroadcastReceiver internetStatus = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The "isNetworkAvailable" extra defaults to false, so a broadcast without it shows
			// the disabled icon.
			boolean internet_status = intent.getBooleanExtra("isNetworkAvailable", false);
			if (internet_status) {
				SettingActivity.this.internet_status.setBackgroundResource(R.drawable.wifi);
			} else {
				SettingActivity.this.internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
			}

		}
	};

	
	/**
	 * Updates whichever sync button a PatientSyncService status broadcast refers to.
	 */
	private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// otherDeviceFlag chooses the button; without the extra, the patient-sync button is
			// updated.
			boolean otherDeviceFlag = intent.getBooleanExtra("otherDeviceFlag", false);
			Button syncButton = null;
			if(otherDeviceFlag){
				syncButton = btn_sync_other_device;
			}else{
				syncButton = btn_sync_patient;
			}

			// resultCode defaults to 0, which is not RESULT_OK (-1), so a broadcast without it is
			// handled as a failure.
			int resultCode = intent.getIntExtra("resultCode", 0);
			if (resultCode == Activity.RESULT_OK) {
				String status = intent.getStringExtra("status");

				// The style follows the stored status, not the broadcast: 1 is grey and disabled,
				// 2 is red and enabled, anything else is blue and enabled.
				if(otherDeviceFlag){
					if(1 == GetSharedPrefValues.getSyncOtherDevice(SettingActivity.this)){
						syncButton.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
						syncButton.setEnabled(false);
					}else if(2 == GetSharedPrefValues.getSyncOtherDevice(SettingActivity.this)){
						syncButton.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
						syncButton.setEnabled(true);

					}else{
						syncButton.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
						syncButton.setEnabled(true);
					}
				}else{
					if(1 == GetSharedPrefValues.getSyncStatus(SettingActivity.this)){
						syncButton.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
						syncButton.setEnabled(false);
					}else if(2 == GetSharedPrefValues.getSyncStatus(SettingActivity.this)){
						syncButton.setBackground(getResources().getDrawable(R.drawable.btn_status_red));
						syncButton.setEnabled(true);

					}else{
						syncButton.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
						syncButton.setEnabled(true);
					}
				}

				// "No Patient" (case-insensitive) shows a dialog and keeps the current label; any
				// other status text becomes the button label.
				if(status.equalsIgnoreCase("No Patient")){
					showDialoge(getResources().getString(R.string.no_patient_record_found));
				}else {
					syncButton.setText(status);
				}
			}else{
				// On failure, restores the default label and style and shows the check-internet
				// dialog.
				syncButton.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
				syncButton.setEnabled(true);
				if(otherDeviceFlag){
					syncButton.setText(getResources().getString(R.string.btn_sync_other_device_patient_text));
				}else {
					syncButton.setText(getResources().getString(R.string.btn_sync_patient_text));
				}

				String btnDone = getResources().getString(R.string.btn_done);
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
				builder.setMessage(getResources().getString(R.string.msg_please_check_internet));
				builder.setPositiveButton(btnDone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG,"onResume() start called");
		IntentFilter statusIntentFilter = new IntentFilter("com.mibeza.service.StatusCheckService");
		// These registrations are undone in onPause, so status and connectivity updates reach this
		// screen only while it is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, statusIntentFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(internetStatus,new IntentFilter("com.mibeza.screen.CheckInternetBroadCast"));
		registerBroadCast();
		UtilClass utilClass=new UtilClass();
		// Asks UtilClass to turn Bluetooth on each time the screen resumes; confirmed quit turns
		// it off.
		utilClass.enableBluetooth(true);
		if (!mWakeLock.isHeld())
			mWakeLock.acquire();
		Log.e(TAG,"onResume() end called");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG,"onPause() start called");
		LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(internetStatus);
		unRegisterBroadCast();
		if (mWakeLock.isHeld())
			mWakeLock.release();

		Log.e(TAG,"onPause() end called");
	}
	/**
	 * Fetches the other devices registered for this Android id with a GET to the base URL plus
	 * "GetListOfAndroiidDevices/android_device/" and the id, using a 3000 ms connect timeout. It
	 * returns an array of aliases or a single message entry.
	 */
	private class GetIMEIs extends AsyncTask<Void, Void, String[]> {

		protected void onPreExecute() {
			showProgressDialog(null, getResources().getString(R.string.msg_loading));
		}
		/**
		 * Display entries for the chooser, at the same index as the aliases in the returned array.
		 */
		String []imeiArr;
		@Override
		protected String[] doInBackground(Void... params) {

			String[] arr = null;
			String URL = GetSharedPrefValues.getUrl(getApplicationContext()) + "GetListOfAndroiidDevices/android_device/"+ sharedPrefranceManager.getAndroidId();

			BufferedReader reader = null;
			String result = "";

			try {
				HttpClient client = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);

				HttpGet get = new HttpGet(URL);
				get.setHeader("Accept", "application/json");
				get.setHeader("content-type", "application/json");

				HttpResponse response = client.execute(get);
				int httpCode = response.getStatusLine().getStatusCode();
				Log.d(TAG, "http response status is " + httpCode);
				// Only HTTP 200 is parsed. Any other code gives the single entry "Sever Error Code
				// " plus the code, for example "Sever Error Code 500".
				if (HttpURLConnection.HTTP_OK == httpCode) {

					reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					while ((line = reader.readLine()) != null) {
						sb.append(line + NL);
					}
					reader.close();
					result = sb.toString();
					Log.d(TAG, "server response is " + result);

					try {
						JSONArray jsonArray = new JSONArray(result);


						int length = jsonArray.length();
						if(length > 0){
							// For [{"alias":"A1","android_iemi_number":"N1"}], imeiArr gets "N1"
							// for display and arr gets "A1" to return.
							String data[] = new String[] {"alias", "android_iemi_number"};
							imeiArr = new String[length];
							arr = new String[imeiArr.length];
							for (int i = 0; i < length; i++) {
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								imeiArr[i]=jsonObj.getString(data[1]);
								arr[i]=jsonObj.getString(data[0]);
							}
						}else{

							// An empty array becomes the "No device found!" entry that
							// onPostExecute checks for.
							arr = new String[1];
							arr[0] = "No device found!";

						}
					} catch (Exception e) {
						// A JSON error is only logged; arr can then still be null, which
						// onPostExecute handles as a sync error.
						Log.d(TAG, e.getMessage());
					}

				}else{
					arr = new String[1];
					arr[0] = "Sever Error Code " + httpCode;

				}
			} catch (Exception e) {
				// the request failed; whatever was collected so far is returned
			}
			finally {
				try {
					if (reader != null) {
						reader.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Null when the request threw before arr was assigned.
			return arr;
		}

		/**
		 * Closes the progress dialog opened in onPreExecute.
		 */
		protected void onPostExecute(final String[] result) {
			dialog.cancel();

			if (result != null) {
				// The two message entries are recognised by substring on the first element; the
				// sync button is then restored.
				if(result[0].contains("No device found!") || result[0].contains("Sever Error Code")) {
					showDialoge(result[0]);
					btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
					btn_sync_other_device.setEnabled(true);
				}else {
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setTitle(getResources().getString(R.string.msg_select_device_to_sync));

					// Row 0 is pre-checked, but sync starts only on a tap. A tap saves
					// other-device status 1 and starts PatientSyncService with the alias at the
					// tapped index, so tapping "N1" above sends "A1".
					builder.setSingleChoiceItems(imeiArr, 0, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int item) {
							levelDialog.dismiss();
							GetSharedPrefValues.saveSyncOtherDevice(SettingActivity.this, 1);
							Intent intent = new Intent(SettingActivity.this, PatientSyncService.class);
							intent.putExtra("alias", result[item]);
							startService(intent);
							btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.btn_status_grey));
							btn_sync_other_device.setEnabled(false);

						}
					});
					levelDialog = builder.create();
					levelDialog.show();
				}
			} else {
				// A null result shows the sync error text and re-enables the button.
				showDialoge(getResources().getString(R.string.btn_sync_error));
				btn_sync_other_device.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
				btn_sync_other_device.setEnabled(true);
			}
		}
	}
	/**
	 * Runs only above API level 23. unRegisterBroadCast uses the same test, so unregistering never
	 * targets a receiver that was not registered.
	 */
	public void registerBroadCast(){
		if ( Build.VERSION.SDK_INT > 23) {
			registerReceiver(checkInternetBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
	public void unRegisterBroadCast(){
		if ( Build.VERSION.SDK_INT > 23) {
			unregisterReceiver(checkInternetBroadCast);
		}
	}

	/**
	 * Compares the class names from ActivityManager.getRunningServices. On newer platforms this
	 * returns only the caller's own services, which covers PatientSyncService.
	 */
	private boolean isMyServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The "result" extra is put into the add form's field, ignoring any exception (for example
		// when the form was never built), and is submitted at once if the device is online and no
		// add is running. Unlike Done, this path neither checks nor sets btn_clicked; the offline
		// branch clears it.
		if (requestCode == QR_CODE_READ_REQUEST) {
			if  (resultCode == Activity.RESULT_OK) {
				String QrCodeResult=data.getStringExtra("result");
				try {
					newDeviceIdText.setText(QrCodeResult);
				}catch (Exception e){

				}

				if (new CheckInternetStatus(SettingActivity.this).isNetworkConnected()) {
					device_id_name = QrCodeResult;
					if (addNewDeviceAsync == null) {
						addNewDeviceAsync = new AddNewDevice();
						addNewDeviceAsync.execute(QrCodeResult);
					}

				} else {
					btn_clicked = false;
					String btnDone = getResources().getString(R.string.btn_done);
					AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
					builder.setMessage(getResources().getString(R.string.msg_please_check_internet));
					builder.setPositiveButton(btnDone, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
			}
			// A cancelled scan shows only a toast.
			if  (resultCode == Activity.RESULT_CANCELED) {
				Toast.makeText(this,getResources().getString(R.string.scan_cancelled),Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Downloads a document by id through WebServiceTask, writes the bytes to
	 * /sdcard/ECG/PDF_Report/<id>.pdf, and opens the file with showDialog.
	 */
	public class DownloadFile extends AsyncTask<String,Integer,byte[]> {

		ProgressDialog progressDialog;
		String doc_id = "";

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show is static, so calling it through the still-null field works and
			// assigns the new dialog.
			progressDialog = progressDialog.show(SettingActivity.this, "", "Please wait...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected byte[] doInBackground(String... params) {
			// The id is kept for the file name: "troubleshooting" becomes troubleshooting.pdf.
			doc_id=params[0];
			return new WebServiceTask().downloadDocumentFromServer(params[0]);
		}

		@Override
		protected void onPostExecute(byte[] pdfFileByte) {
			super.onPostExecute(pdfFileByte);
			
			// The help button is re-enabled whether or not the download succeeded.
			btn_help.setBackground(getResources().getDrawable(R.drawable.blue_button_bg));
			btn_help.setEnabled(true);

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			if (pdfFileByte != null) {
				try {
					File docFolder = new File("/sdcard/ECG/PDF_Report");
					// mkdirs also creates missing parents. If creation fails, opening the stream
					// below throws and the error toast is shown.
					if (!docFolder.exists()) {
						docFolder.mkdirs();
					}
					// A file that already has this name is overwritten.
					File pdffile = new File(docFolder, ""+ doc_id + ".pdf");
					OutputStream out = new FileOutputStream(pdffile);
					try {
						out.write(pdfFileByte);
					} finally {
						// The stream is closed even if the write throws; the IOException then
						// reaches the toast.
						out.close();
					}
					showDialog(pdffile);

				} catch (IOException exc) {
					exc.printStackTrace();
					Toast.makeText(SettingActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SettingActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void showDialog(File pdfFile) {

		Intent viewPdfIntent = new Intent(Intent.ACTION_VIEW);
		viewPdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		if ( Build.VERSION.SDK_INT > 23) {
			Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",pdfFile);
			viewPdfIntent.setDataAndType(photoURI, "application/pdf");
			viewPdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			viewPdfIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");

		}

		try {
			startActivity(viewPdfIntent);
		} catch (ActivityNotFoundException e) {
			// Without an app that handles PDFs, only a toast is shown and the saved file stays on
			// storage.
			Toast.makeText(this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
		}
	}
}
