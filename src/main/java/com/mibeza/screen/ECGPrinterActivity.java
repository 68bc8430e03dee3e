/*
 * Lets the user choose a Bluetooth printer, pair or re-pair it when needed, connect, and print one
 * patient's ECG report. Patient identity comes from the "patient_info" preferences, stamped with
 * the current time, for "New" data, or from intent extras for "Old" data; database lookups keyed
 * by that id then load vitals, QRS axis, ECG metadata and the latest abnormal heart-rate message.
 * The chosen device comes back through onActivityResult, bond changes drive boundDeviceReceiver
 * until the device is bonded, and initPrinter then connects. Printer status messages reach
 * mHandler, which sets the connection flags that setButtonState and PrinterTask rely on.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.EcgMetaDataBean;
import com.mibeza.other.PatientBean;
import com.mibeza.other.PrintUtils;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.printer.bluetooth.android.PrinterType;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ECGPrinterActivity extends Activity implements OnClickListener {
	private static final String TAG = "PrinterSDKDemo_Plus";
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * Static, so it outlives this activity instance; initView sets the encoding on one left from
	 * an earlier instance, and onDestroy closes it.
	 */
	public static BluetoothPrinter mPrinter;
	private Context mContext;
	private Button openConnect;
	private Button printBigECG;
	private String mConnectedDeviceName = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	private BluetoothDevice currentDevice;
	private SharedPreferences pref;
	/**
	 * Listens only for bond changes; PairOrRePairDevice registers it, and it is unregistered once
	 * bonding finishes or is cancelled, or in onDestroy.
	 */
	@SuppressLint("InlinedApi")
	private final IntentFilter boundFilter = new IntentFilter(
			BluetoothDevice.ACTION_BOND_STATE_CHANGED);
	/**
	 * Keeps registration of boundDeviceReceiver to one at a time; Android throws
	 * IllegalArgumentException when a receiver that is not registered is unregistered.
	 */
	private boolean hasRegisteredBoundReceiver;
	/**
	 * True between a removeBond request and the BOND_NONE broadcast that follows it; the receiver
	 * clears it and starts createBond.
	 */
	private boolean re_pair = false;
	String id, name, age, gender, ECG_Date_Time, heartRateMsg, QRSAxis;
	private TextView mTitle;
	private String encodeType = "GBK";
	/**
	 * These two flags are set only by mHandler messages and onDestroy, and read by setButtonState,
	 * onClick and mStateReceiver.
	 */
	private boolean isConnecting;
	private boolean isConnected;
	private SQLiteDatabase myDataBase1;
	static DatabaseManager db1;
	private final String DATABASE_NAME = "mob_ecg";

	EcgMetaDataBean ecgMetaDataBean;
	PatientBean patientBean;
	int lead_type, patientECG_Type;
	boolean isPrinting = false;

	/**
	 * Title text ("connected: <printer name>") restored by PrinterTask when printing ends.
	 */
	String connectedDeviceMessage = "";

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.main);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		mContext = this;

		Bundle bundle = this.getIntent().getExtras();
		// Any ECG_DATA value other than "New" or "Old" leaves every patient field null, and the
		// lookups below then run with a null id.
		if (bundle.getString("ECG_DATA").equalsIgnoreCase("New")) {

			pref = getSharedPreferences("patient_info", MODE_PRIVATE);

			id = pref.getString("id", null);
			name = pref.getString("name", null);
			age = pref.getString("age", null);
			gender = pref.getString("gender", null);
			// Falls back to 12 leads when no lead type was stored.
			lead_type = pref.getInt("leadType", 12);
			// Gives 12-hour time with an English AM/PM marker, whatever the device locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH);
			Date date = new Date();
			ECG_Date_Time = dateFormat.format(date);

		} else if (bundle.getString("ECG_DATA").equalsIgnoreCase("Old")) {

			id = bundle.getString("id");
			name = bundle.getString("name");
			age = bundle.getString("age");
			gender = bundle.getString("gender");
			ECG_Date_Time = bundle.getString("ecg_date");
			lead_type = bundle.getInt("lead_type");
		}

		// Each lookup below is keyed by id, so the branch above must run first.
		patientBean = new DatabaseManager(ECGPrinterActivity.this)
				.getPatientInfo(id);

		getPatientECGHeratRateMSG(id);

		QRSAxis = new DatabaseManager(ECGPrinterActivity.this)
				.getQRSAxis(id);
		ecgMetaDataBean = new DatabaseManager(ECGPrinterActivity.this)
				.getPatientEcgMetadata(id);

		// Needs setContentView first, because it looks up the buttons and title view.
		initView();
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A device with no Bluetooth adapter cannot reach a printer, so the screen closes.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_LONG)
					.show();
			finish();
		}

		// Stays registered for the whole life of the activity and is removed in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		registerReceiver(mStateReceiver, filter);
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; if the user refuses, the REQUEST_ENABLE_BT branch of
		// onActivityResult closes the screen.
		if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// One try block covers every step, so an exception in an earlier step skips the
		// unregistering after it.
		try {
			if (mPrinter != null) {
				mPrinter.closeConnection();
			}
			isConnected = false;
			
			unregisterReceiver(mStateReceiver);
			if (hasRegisteredBoundReceiver) {
				unregisterReceiver(boundDeviceReceiver);
				hasRegisteredBoundReceiver = false;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A picked device is handled by bond state: unbonded starts createBond; bonded with the
		// re-pair flag starts removeBond, and the receiver then bonds again; otherwise bonded
		// connects at once. A device still in BOND_BONDING matches neither branch and nothing
		// happens.
		if (requestCode == REQUEST_CONNECT_DEVICE) {

			if (resultCode == Activity.RESULT_OK) {
				
				String address = data.getExtras().getString(
						PrinterDeviceListActivity.EXTRA_DEVICE_ADDRESS);

				BluetoothDevice device = mBluetoothAdapter
						.getRemoteDevice(address);

				mConnectedDeviceName = device.getName();
				Log.i(TAG, "connected device name is : " + mConnectedDeviceName
						+ ", address is : " + address);
				Log.i(TAG, "device.getBondState() is : " + device.getBondState());
				
				
				if (device.getBondState() == BluetoothDevice.BOND_NONE) {
					Log.i(TAG,
							"device.getBondState() is BluetoothDevice.BOND_NONE");
					
					PairOrRePairDevice(false,device);

				} else if (device.getBondState() == BluetoothDevice.BOND_BONDED) {

					re_pair = data.getExtras().getBoolean(
							PrinterDeviceListActivity.EXTRA_RE_PAIR);

					Log.i(TAG,
							"device.getBondState() is BluetoothDevice.BOND_BONDED"
									+ ", re_pair is: " + re_pair);
					if (re_pair) {
						
						PairOrRePairDevice(true,device);

					} else {
						initPrinter(device);
					}
				}

			}

		} else if (requestCode == REQUEST_ENABLE_BT) {
			if (resultCode != Activity.RESULT_OK) {
				Toast.makeText(this, R.string.bt_not_enabled, Toast.LENGTH_SHORT)
						.show();
				finish();
			}

		}
	}

	private final BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {

		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Bond broadcasts for every device arrive here, so events for any device other
				// than the one being paired are ignored.
				if (!currentDevice.equals(device)) {
					return;
				}

				switch (device.getBondState()) {
				case BluetoothDevice.BOND_NONE:

					// This BOND_NONE is the result of removeBond, so bonding starts again; the
					// receiver stays registered because the flag is already true.
					if (re_pair) {
						re_pair = false;
						Log.i(TAG, "removeBond success, wait create bound.");
						
						PairOrRePairDevice(false,device);

					} else if (hasRegisteredBoundReceiver) {
						unregisterReceiver(boundDeviceReceiver);
						hasRegisteredBoundReceiver = false;
						Log.i(TAG, "bound cancel");
					}
					break;
				case BluetoothDevice.BOND_BONDING:
					Log.i(TAG, "bounding......");
					break;
				case BluetoothDevice.BOND_BONDED:
					Log.i(TAG, "bound success");
					// Unregistered before connecting so later bond changes for this device cannot
					// start a second initPrinter.
					if (hasRegisteredBoundReceiver) {
						unregisterReceiver(boundDeviceReceiver);
						hasRegisteredBoundReceiver = false;
					}
					initPrinter(device);
					break;

				default:
					break;
				}
			}
		}
	};

	/**
	 * currentDevice is set only when the receiver is first registered, so it keeps the device from
	 * the first call until the receiver is removed. Returns the hidden method's result, or false
	 * when reflection or the call throws.
	 */
	private boolean PairOrRePairDevice(boolean disconnectFirst, BluetoothDevice device) {
		
		boolean state = false;
		try {
			
			if (!hasRegisteredBoundReceiver) {
				
				currentDevice = device;
				
				registerReceiver(boundDeviceReceiver, boundFilter);
				hasRegisteredBoundReceiver = true;
				
			}
			
			// removeBond/createBond are hidden APIs, so they are called by reflection
			if (disconnectFirst) {
			Method method = BluetoothDevice.class.getMethod("removeBond");
			state = (Boolean) method.invoke(device);					
			Log.i(TAG, "removeBond is success? : " + state);
		} else {
			Method method = BluetoothDevice.class.getMethod("createBond");
			state = (Boolean) method.invoke(device);
			Log.i(TAG, "createBond is success? : " + state);
			}//end else
			
			
		} catch (Exception e) {
			Log.i(TAG, "removeBond or createBond failed.");
			e.printStackTrace();
		}
		
		
		return state;
	}

	private void initView() {
		openConnect = (Button) findViewById(R.id.btnOpen);
		openConnect.setOnClickListener(this);

		printBigECG = (Button) findViewById(R.id.btnPrintCustomImage);
		printBigECG.setOnClickListener(this);

		mTitle = (TextView) findViewById(R.id.title_right_text);

		// Covers a printer left in the static field by an earlier instance of this screen.
		if (mPrinter != null) {
			mPrinter.setEncoding("GBK");
		}
		
		setButtonState();
	}

	/**
	 * The connect button reads "disconnect" once connected and is disabled while connecting;
	 * printing is allowed only when connected.
	 */
	private void setButtonState() {
		Log.e(TAG, "setButtonState called ");
		openConnect.setText(isConnected ? R.string.disconnect : R.string.connect);
		openConnect.setEnabled(!isConnecting);
		printBigECG.setEnabled(isConnected);
		if(isConnected) {
			printBigECG.setBackgroundResource(R.drawable.blue_button_bg);
			printBigECG.setTextColor(Color.WHITE);
			isPrinting = false;
		} else {
			printBigECG.setBackgroundResource(R.drawable.tab_button_background);
			printBigECG.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Builds a new printer object on every connect; openConnection reports progress through
	 * mHandler rather than by return value, and the encoding is applied after the open is started.
	 */
	private void initPrinter(BluetoothDevice device){
		mPrinter = new BluetoothPrinter(device);
		mPrinter.setCurrentPrintType(PrinterType.TIII);
		mPrinter.setHandler(mHandler);
		mPrinter.openConnection();
		mPrinter.setEncoding(encodeType);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == openConnect) {
			
			// When connected, this button disconnects and closes the screen, returning RESULT_OK
			// to the caller.
			if (isConnected) {
				mPrinter.closeConnection();
				setResult(RESULT_OK,new Intent());
				finish();
			} else {
				Intent serverIntent = new Intent(this, PrinterDeviceListActivity.class);
				startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
			} // end else

		} else if (v == printBigECG) {
			// A new task on each tap, because an AsyncTask instance can be executed only once.
			new PrinterTask().execute();
		}

	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what is : " + msg.what);
			switch (msg.what) {
			case BluetoothPrinter.CONNECTING:
				
				isConnecting = true;
				
				mTitle.setText(R.string.title_connecting);
				Toast.makeText(getApplicationContext(),
						R.string.bt_connecting, Toast.LENGTH_SHORT).show();
				break;

			case BluetoothPrinter.CONNECTED:

				isConnected = true;
				isConnecting = false;

				// Saved as well as shown, so PrinterTask can put it back after printing.
				connectedDeviceMessage = getString(R.string.title_connected) + ": " + mPrinter.getPrinterName();
				mTitle.setText(connectedDeviceMessage);
				Toast.makeText(getApplicationContext(),
						R.string.bt_connect_success, Toast.LENGTH_SHORT).show();
				
				setButtonState();
				
				break;

			case BluetoothPrinter.CONNECT_FAILED:

				isConnected = false;
				isConnecting = false;

				mTitle.setText(R.string.title_not_connected);
				Toast.makeText(getApplicationContext(),
						R.string.bt_connect_failed, Toast.LENGTH_SHORT).show();
				setButtonState();
				break;

			case BluetoothPrinter.CONNECTION_CLOSED:
				
				isConnected = false;
				isConnecting = false;

				mTitle.setText(R.string.title_not_connected);
				Toast.makeText(getApplicationContext(),
						R.string.bt_connect_closed, Toast.LENGTH_SHORT).show();
				setButtonState();
				break;

			default:
				break;
			}
		}
	};
	
	
	private final BroadcastReceiver mStateReceiver = new BroadcastReceiver() {
		@SuppressLint("InlinedApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			// Only ACL_DISCONNECTED is acted on, although the filter also delivers
			// ACL_DISCONNECT_REQUESTED.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			Log.e(TAG, "mStateReceiver "+action +" to compare "+ BluetoothDevice.ACTION_ACL_DISCONNECTED);
			
			if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
				if(mPrinter != null) {
					if (device != null) {
						if (isConnected) {
							// Closes the connection only when the disconnected link is the
							// printer's own MAC address; other devices dropping just refresh the
							// buttons.
							if (mPrinter.getMacAddress().equals(device.getAddress())){
								mPrinter.closeConnection();
							}
						}
					}
				}
				setButtonState();
			}
			
		}
	};

	/**
	 * Reads the newest heart_rate_msg for the patient that is neither 'Normal' nor 'No Heart Rate
	 * Found !', ordered by hr_msg_time descending. LIMIT 0,1 returns at most one row, so the loop
	 * runs at most once; with no match heartRateMsg keeps its previous value, null on a fresh
	 * screen.
	 */
	private void getPatientECGHeratRateMSG(String patientID) {

		myDataBase1 = getApplicationContext().openOrCreateDatabase(
				DATABASE_NAME, MODE_PRIVATE, null);
		db1 = new DatabaseManager(getApplicationContext());
		db1.open();
		Cursor mCur1 = myDataBase1
				.rawQuery(
						"Select heart_rate_msg,hr_msg_time from "
						+ " patient_file where userid=?"
						+ " AND heart_rate_msg<>'Normal' AND heart_rate_msg<>'No Heart Rate Found !' "
						+ " ORDER BY hr_msg_time "
						+ " DESC LIMIT 0,1", new String[] { String.valueOf(patientID) });

		if (mCur1 != null && mCur1.moveToFirst()) {
			do {
				heartRateMsg = mCur1.getString(0);
			} while (mCur1.moveToNext());
		}
		if (mCur1 != null) {
			mCur1.close();
		}
		db1.ClosingDatabase();
		myDataBase1.close();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Locks both buttons during printing and unlocks them afterwards, whether or not printing
	 * succeeded.
	 */
	class PrinterTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e(TAG, "Printer task starts");
			isPrinting = true;
			mTitle.setText(getResources().getString(R.string.title_printing));
			printBigECG.setEnabled(false);
			openConnect.setEnabled(false);
			printBigECG.setBackgroundResource(R.drawable.tab_button_background);
			printBigECG.setTextColor(Color.BLACK);
			openConnect.setBackgroundResource(R.drawable.tab_button_background);
			openConnect.setTextColor(Color.BLACK);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.e(TAG, "Printer task end");
			isPrinting = false;
			mTitle.setText(connectedDeviceMessage);
			printBigECG.setEnabled(true);
			openConnect.setEnabled(true);
			printBigECG.setBackgroundResource(R.drawable.blue_button_bg);
			printBigECG.setTextColor(Color.WHITE);
			openConnect.setBackgroundResource(R.drawable.blue_button_bg);
			openConnect.setTextColor(Color.WHITE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread using beans loaded in onCreate and the static mPrinter set
			// by initPrinter.
			PrintUtils printUtils = new PrintUtils();
			printUtils.printECGImage(mContext.getResources(), mPrinter, mContext,
					id, name, age, gender, ECG_Date_Time, lead_type,
					patientBean.getSpo2(), patientBean.getBpSystolic(),
					patientBean.getBpDiastolic(), patientBean.getTemperature(),
					patientBean.getPatientTempratureType(), patientBean
							.getBodyWeight(), ecgMetaDataBean.getPatientHeartRate(), 
                            ecgMetaDataBean.getPatientQTc_Interval(), ecgMetaDataBean.getPatientQRS_Complex(), 
                           ecgMetaDataBean.getPatientT_Wave(), ecgMetaDataBean.getPatientQT_Interval(), QRSAxis, 
                           heartRateMsg, ecgMetaDataBean.getPatientRR_Interval(), patientBean.getPatientBloodSugarType(), 
                           patientBean.getPatientBloodSugar(), patientBean.getPatientBloodCholesterol(), 
                           patientBean.getPatientDoctorName());
			
			return null;
		}
	}// end PrinterTask

}
