/*
 * Runs one measurement session with a Bluetooth LE glucose and cholesterol meter. It binds
 * BluetoothLeService, connects to the address from the launching intent and reacts to the
 * service's broadcasts. Service discovery stores a characteristic for later reads and turns on
 * notifications for the measurement characteristic; a successful descriptor write then marks the
 * link as connected. Each notified packet goes to displayData, which shows the reading and stores
 * it in a JSON object. Once the values the request type needs have arrived, displayData returns
 * that JSON as the activity result and finishes. A lost link reconnects automatically, and the
 * reconnect button does the same.
 */
package com.mibeza.screen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceSIFGLUCOControlActivity extends Activity {

	private final static String TAG = DeviceSIFGLUCOControlActivity.class
			.getSimpleName();

	/**
	 * Intent extra keys the launcher supplies: the name becomes the action bar title, and the
	 * address is used for every connect call.
	 */
	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	/**
	 * While true, onBackPressed returns without doing anything. It is reset to false on disconnect
	 * and at the end of each displayData call.
	 */
	private boolean mDontProcessBackKey = false;

	/**
	 * Set during service discovery and read each time a characteristic write succeeds; it stays
	 * null if discovery never finds it.
	 */
	private BluetoothGattCharacteristic mReadCharacteristic = null;

	private String mDeviceAddress;
	private boolean mConnected = false;
	/**
	 * Set by the first reConnect and never cleared; from then on clearUI keeps the last reading
	 * instead of resetting the display to "00".
	 */
	private boolean mbReConnect = false;
	/**
	 * Set once a nonzero glucose or cholesterol value is decoded. These flags decide whether a
	 * result is returned, from displayData or from onBackPressed.
	 */
	private boolean mbGluRecvd  = false;
	private boolean mbCholRecvd = false;
	/**
	 * Marks that the next data broadcast answers an explicit read, so displayData skips decoding
	 * it.
	 */
	private boolean mbReadRequested = false;
	
	TextView mSysMsg = null;
	TextView mLabel = null;
	TextView glucoOrCholTextView = null;
	ImageView countDownImage = null;
	ImageView deviceImage = null;
	TextView mValue = null;
	/**
	 * Holds the "glucose" and "cholesterol" keys sent back as the "result" extra. Each decoded
	 * packet overwrites both keys.
	 */
	private JSONObject jsonObject;
	
	/**
	 * Last decoded readings. Flag-0 packets fill the int pair and flag-1 packets fill the float
	 * pair, and the JSON takes both keys from the pair that matches the packet's flag.
	 */
	private int mInGlucoseValue = 0;
	private int mInCholesterolValue = 0;
	private float mFlGlucoseValue = 0.0f;
	private float mFlCholesterolValue = 0.0f;

	private ProgressBar mProgress;
	private Button mBtnConnect;

	private BluetoothLeService mBluetoothLeService;

	/**
	 * Keeps mBluetoothLeService in step with the binding made in onCreate. Because binding is
	 * asynchronous, this callback starts the first connection.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			Log.i(TAG, "onServiceConnected");

			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			// If the service cannot set up Bluetooth, the screen closes before any connect is
			// attempted.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
				finish();
				return;
			}

			// Automatically connects to the device upon successful start-up
			// initialization.
			boolean resut = mBluetoothLeService.connect(mDeviceAddress, "");
			Log.d(TAG, "Connect request result=" + resut);
			// A true result only means the request was accepted. The spinner and disabled button
			// stay until a GATT broadcast changes them.
			if (resut == true) {
				mProgress.setVisibility(View.VISIBLE);
				mBtnConnect.setEnabled(false);
				mBtnConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.black_button_bg));
				mSysMsg.setText(R.string.ConnectStatusTxt);
			} else {
				mSysMsg.setText(R.string.device_connection_failed);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.i(TAG, "onServiceDisconnected");
			// Cleared so the null checks in reConnect and onResume skip connect calls while the
			// service is unbound.
			mBluetoothLeService = null;
		}
	};

	/**
	 * Handles the service's GATT broadcasts. Discovery, then descriptor write, then data arrival
	 * is the path to a reading; a characteristic write success triggers an explicit read.
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only logged; the link counts as connected after the notification descriptor write
			// succeeds.
			if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
				Log.d(TAG, "ACTION_GATT_CONNECTED");
			} else if (BluetoothLeService.ACTION_GATT_DISCONNECTED
					.equals(action)) {
				Log.d(TAG, "ACTION_GATT_DISCONNECTED");

				// Marks the link down, turns the button into a blue, enabled reconnect button and
				// re-enables the back key before reconnecting straight away.
				mConnected = false;
				updateConnectionState(R.string.BPM_reconnect);

				mSysMsg.setText(R.string.msg_device_connetion_was_lost);
				mProgress.setVisibility(View.INVISIBLE);
				mDontProcessBackKey = false;

				reConnect();
			} else if (BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED
					.equals(action)) {
				Log.d(TAG, "ACTION_GATT_SERVICES_DISCOVERED");
				// Searches the discovered services for the measurement characteristic so
				// notifications can be switched on.
				processGattServices(mBluetoothLeService
						.getSupportedGattServices());
			} else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
				Log.d(TAG, "ACTION_DATA_AVAILABLE");
				// Clears the status text and spinner before decoding, and resets the value to "00"
				// unless a reconnect has happened.
				clearUI();
				displayData(intent
						.getByteArrayExtra(BluetoothLeService.EXTRA_DATA));
			} else if (BluetoothLeService.ACTION_WRITE_CHARACTERISTIC_SUCCESS
					.equals(action)) {
				Log.d(TAG, "ACTION_WRITE_CHARACTERISTIC_SUCCESS");

				// Each successful write is answered by reading mReadCharacteristic; the flag makes
				// displayData ignore that read's reply.
				mBluetoothLeService.readCharacteristic(mReadCharacteristic);
				mbReadRequested = true;

			} else if (BluetoothLeService.ACTION_WRITE_CHARACTERISTIC_FAILED
					.equals(action)) {
				Log.d(TAG, "ACTION_WRITE_CHARACTERISTIC_FAILED");
			} else if (BluetoothLeService.ACTION_WRITE_DESCRIPTOR_SUCCESS
					.equals(action)) {
				Log.d(TAG, "ACTION_WRITE_DESCRIPTOR_SUCCESS");

				// The notification descriptor write completing means readings can now arrive, so
				// the button shows the connected text and is disabled.
				mConnected = true;
				clearUI();
				updateConnectionState(R.string.connected);

			} else if (BluetoothLeService.ACTION_WRITE_DESCRIPTOR_FAILED
					.equals(action)) {
				Log.d(TAG, "ACTION_WRITE_DESCRIPTOR_FAILED");
				mSysMsg.setText(R.string.device_connection_failed);
			}
		}
	};

	/**
	 * Watches the adapter state. Only STATE_OFF acts, by closing the screen, because no connection
	 * can continue without Bluetooth.
	 */
	private final BroadcastReceiver mBluetoothAdapterReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra yields ERROR, which matches no case and is ignored.
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					Log.e("DeviceControlActivity", "Bluetooth off");
					finish();
					break;

				case BluetoothAdapter.STATE_TURNING_OFF:
					Log.e("DeviceControlActivity", "Turning Bluetooth off...");
					break;

				case BluetoothAdapter.STATE_ON:
					Log.e("DeviceControlActivity", "Bluetooth on");
					break;

				case BluetoothAdapter.STATE_TURNING_ON:
					Log.e("DeviceControlActivity", "Turning Bluetooth on...");
					break;
				}
			}
		}
	};
	
	/**
	 * Resets the screen for a new packet or a new connection. The "00" reset is skipped after a
	 * reconnect, so the last reading stays visible.
	 */
	private void clearUI() {
		if(mbReConnect == false)
			mValue.setText("00");
		mSysMsg.setText("");
		stopTimer();
		mProgress.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gatt_services_sifgluco_characteristics);

		mLabel = (TextView) findViewById(R.id.glucose_label);
		glucoOrCholTextView = (TextView) findViewById(R.id.gluco_or_chol_meter_hint_text);
		countDownImage = (ImageView) findViewById(R.id.meter_count_down_image);
		deviceImage = (ImageView) findViewById(R.id.glucose_cholesterol_image);
        
        // Request type 2 swaps the label, countdown image, device image and hint to their
        // cholesterol versions; every other type keeps the glucose layout.
        if (2 == DeviceGlucometerScanActivity.mRequestType) {
        	mLabel.setText(R.string.cholesterol_text_mg);
        	countDownImage.setImageResource(R.drawable.countdown_chol);
        	deviceImage.setImageResource(R.drawable.touch_inlet_cholestrol);
        	glucoOrCholTextView.setText(R.string.GlucometerHintTxt6);
        }
        
		mValue = (TextView) findViewById(R.id.glucose_val);

		final Intent intent = getIntent();
		String mDeviceName = intent.getStringExtra(EXTRAS_DEVICE_NAME);
		mDeviceAddress = intent.getStringExtra(EXTRAS_DEVICE_ADDRESS);
		mProgress = (ProgressBar) findViewById(R.id.progress_connect);
		mSysMsg = (TextView) findViewById(R.id.status_txt);
		mBtnConnect = (Button) findViewById(R.id.btn_reconnect);

		getActionBar().setTitle(mDeviceName);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
		// BIND_AUTO_CREATE starts the service if needed; the connect itself happens in
		// onServiceConnected.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		jsonObject = new JSONObject();

		mBtnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reConnect();
			}
		});

	}

	/**
	 * Registers both receivers and asks the bound service to connect again, showing progress on
	 * success. It does nothing beyond registering if the service is not bound.
	 */
	private void reConnect() {
		mbReConnect = true;
		Log.d(TAG, "Device address: " + mDeviceAddress.toString());

		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothAdapterReciever, filter);
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		if (mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService.connect(mDeviceAddress,
					"");
			Log.d(TAG, "Connect request result=" + result);

			if (result == true) {
				// Show Progress dialog
				mProgress.setVisibility(View.VISIBLE);
				mBtnConnect.setEnabled(false);
				mBtnConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.black_button_bg));
				mSysMsg.setText(R.string.ConnectStatusTxt);
			} else {
				mSysMsg.setText(R.string.device_connection_failed);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");
	}

	/**
	 * Receivers are registered here and removed in onPause, so broadcasts are handled only while
	 * the screen is in the foreground.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");

		super.onResume();

		IntentFilter filter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mBluetoothAdapterReciever, filter);

		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

		// Reconnects when coming back to the screen without a live link. On first start the
		// service is usually not bound yet, so the check is false and onServiceConnected connects
		// instead.
		if (mConnected == false && mBluetoothLeService != null) {
			final boolean result = mBluetoothLeService.connect(mDeviceAddress,
					"");
			Log.d(TAG, "Connect request result=" + result);

			if (result == true) {
				// Show Progress dialog
				mProgress.setVisibility(View.VISIBLE);
				mBtnConnect.setEnabled(false);
				mBtnConnect.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.black_button_bg));
				mSysMsg.setText(R.string.ConnectStatusTxt);
			} else {
				mSysMsg.setText(R.string.device_connection_failed);
			}
		}
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");

		if (mDontProcessBackKey == true) {
			return;
		}

		// When no share request is pending and at least one value has arrived, the collected JSON
		// is returned before the screen closes.
		if (DeviceScanActivity.share_req_flag == false) {
			if ((mbGluRecvd == true) || (mbCholRecvd == true)) {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("result", jsonObject.toString());
				setResult(RESULT_OK, returnIntent);
			}
		}

		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");

		super.onPause();
		// Balances the registrations made in onResume.
		unregisterReceiver(mGattUpdateReceiver);
		unregisterReceiver(mBluetoothAdapterReciever);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Drops the BLE link before unbinding so the device is released when the screen goes away.
		mBluetoothLeService.disconnect();
		unbindService(mServiceConnection);
		mBluetoothLeService = null;
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Posts to the UI thread. Connected shows a black, disabled button; disconnected shows a blue,
	 * enabled one; both use the given text.
	 */
	private void updateConnectionState(final int resourceId) {
		Log.d(TAG, "updateConnectionState");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (mConnected) {
					mBtnConnect.setEnabled(false);
					mBtnConnect.setText(resourceId);
					mBtnConnect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.black_button_bg));
				} else {
					mBtnConnect.setEnabled(true);
					mBtnConnect.setText(resourceId);
					mBtnConnect.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.blue_button_bg));
				}
			}
		});
	}

	/**
	 * Decodes one packet. Byte 0 is the format flag, bytes 1 and 2 are glucose and bytes 3 and 4
	 * are cholesterol, each big-endian. Cholesterol needs at least five bytes, and flags other
	 * than 0 or 1 decode nothing.
	 */
	private void displayData(byte[] data) {
		if (data != null) {
			final StringBuilder stringBuilder = new StringBuilder(data.length);
			for (byte byteChar : data)
				stringBuilder.append(String.format("%02X ", byteChar));

			Log.d(TAG, stringBuilder.toString());

			// First byte selects how the following value bytes are scaled

			// Handling Read values
			if (mbReadRequested == true) {
				// The flag is cleared so only the first packet after a read is dropped; later
				// notifications decode normally.
				mbReadRequested = false;
				return;
			}
			
			int lowFlag = data[0];
			float lowGlucose = 0.0f;
			int lowCholesterol = 0;
			if(lowFlag == 0) {
				if (DeviceGlucometerScanActivity.mRequestType == 1 || DeviceGlucometerScanActivity.mRequestType == 3) {
					// The mask keeps 16 bits after sign extension and the low byte is masked to
					// 0..255. Example: bytes 0x01, 0x2C give 0x0100 | 0x2C = 300.
					int transmittedGlucose = (data[1] << 8) & 0xFFFF;
					lowGlucose = (transmittedGlucose | (data[2] & 0xFF));

					if (lowGlucose != 0) {
						mbGluRecvd = true;
						mInGlucoseValue = (int) lowGlucose;
						Log.d(TAG, "Received Glucose level: "
								+ mInGlucoseValue);
						// Values outside 20..600 show as text labels, but the exact number is
						// still stored and returned.
						if (lowGlucose < 20) {
							mValue.setText("low (<20)");
						} else if (lowGlucose > 600) {
							mValue.setText("high (>600)");
						} else {
							mValue.setText(String.valueOf(mInGlucoseValue));
						}
					}
				}
				// With type 3 both blocks run, so the cholesterol text overwrites the glucose text
				// on screen.
				if (DeviceGlucometerScanActivity.mRequestType == 2 || DeviceGlucometerScanActivity.mRequestType == 3) {
					int transmittedCholesterol = (data[3] << 8) & 0xFFFF;
					lowCholesterol = (transmittedCholesterol | (data[4] & 0xFF));
					
					if (lowCholesterol != 0) {
						mbCholRecvd = true;
						mInCholesterolValue = lowCholesterol;
						Log.d(TAG, "Received Cholesterol level: "
								+ mInCholesterolValue);
						if (lowCholesterol < 100) {
							mValue.setText("low (<100)");
						} else if (lowCholesterol > 400) {
							mValue.setText("high (>400)");
						} else {
							mValue.setText(String.valueOf(mInCholesterolValue));
						}
					}
				}
				
				// Both keys are written even if only one value was measured; the other keeps its
				// earlier value, 0 at first.
				try {
					jsonObject.put("glucose", mInGlucoseValue);
					jsonObject.put("cholesterol", mInCholesterolValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if(lowFlag == 1) {
				if (DeviceGlucometerScanActivity.mRequestType == 1 || DeviceGlucometerScanActivity.mRequestType == 3) {
					int transmittedGlucose = (data[1] << 8) & 0xFFFF;
					lowGlucose = (transmittedGlucose | (data[2] & 0xFF));
					// Float arithmetic keeps the fraction: raw 65 gives 65 / 10 = 6.5, times 18 =
					// 117.0.
					lowGlucose = lowGlucose/10*18;
					
					if (lowGlucose != 0) {
						mbGluRecvd = true;
						mFlGlucoseValue = lowGlucose;
						Log.d(TAG, "Received Glucose level: "
								+ mFlGlucoseValue);
						if (lowGlucose < 20) {
							mValue.setText("low (<20)");
						} else if (lowGlucose > 600) {
							mValue.setText("high (>600)");
						} else {
							mValue.setText(String.valueOf(mFlGlucoseValue));
						}
					}
				}
				if (DeviceGlucometerScanActivity.mRequestType == 2 || DeviceGlucometerScanActivity.mRequestType == 3) {
					int transmittedCholesterol = (data[3] << 8) & 0xFFFF;
					lowCholesterol = (transmittedCholesterol | (data[4] & 0xFF));
					// Raw value times 38.67 after dividing by ten. Example: raw 52 gives 5.2 *
					// 38.67 = about 201.08, shown as is since it lies in 100..400.
					float flCholesterol = (float) (lowCholesterol/10.0*38.67);
					
					if (flCholesterol != 0) {
						mbCholRecvd = true;
						mFlCholesterolValue = flCholesterol;
						Log.d(TAG, "Received Cholesterol level: "
								+ mFlCholesterolValue);
						if (flCholesterol < 100) {
							mValue.setText("low (<100)");
						} else if (flCholesterol > 400) {
							mValue.setText("high (>400)");
						} else {
							mValue.setText(String.valueOf(mFlCholesterolValue));
						}
					}
				}
				
				try {
					jsonObject.put("glucose", mFlGlucoseValue);
					jsonObject.put("cholesterol", mFlCholesterolValue);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			Log.d(TAG, "mbGluRecvd " + mbGluRecvd + " mbCholRecvd "
					+ mbCholRecvd);

			// Decides whether to finish now. Type 1 also needs the share flag set; type 2 needs
			// cholesterol; type 3 needs both. These checks read DeviceScanActivity's static
			// fields.
			boolean result = false;
			if ((DeviceScanActivity.share_req_flag == true)
					&& (DeviceScanActivity.mRequestType == 1)
					&& (mbGluRecvd == true)) {
				result = true;
			} else if ((DeviceScanActivity.mRequestType == 2)
					&& (mbCholRecvd == true)) {
				result = true;
			} else if ((DeviceScanActivity.mRequestType == 3)
					&& (mbGluRecvd == true) && (mbCholRecvd == true)) {
				result = true;
			}

			if (result) {
				final Intent returnIntent = new Intent();
				returnIntent.putExtra("result", jsonObject.toString());
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		} else {
			Log.e(TAG, "Null data receieved");
		}

		// Runs on every path except the early return for a read reply.
		mDontProcessBackKey = false;
	}

	/**
	 * Walks the discovered services until the measurement service is found. Within it, it records
	 * the read characteristic and enables notifications on the measurement characteristic.
	 */
	private void processGattServices(List<BluetoothGattService> gattServices) {
		if (gattServices == null)
			return;

		String uuid = null;

		for (BluetoothGattService gattService : gattServices) {

			uuid = gattService.getUuid().toString();

			if (uuid
					.equalsIgnoreCase(SampleGattAttributes.GLUCOSE_MEASUREMENT_SERVICE)) {

				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

					uuid = gattCharacteristic.getUuid().toString();
					// Compared case-insensitively against the service's UUID string. Only a match
					// met before the measurement characteristic is recorded, since the loop
					// returns there.
					if ("0000fff3-0000-1000-8000-00805f9b34fb"
							.equalsIgnoreCase(uuid)) {
						mReadCharacteristic = gattCharacteristic;
					}

					if (uuid
							.equalsIgnoreCase(SampleGattAttributes.GLUCOSE_LEVEL_MEASUREMENT)) {
						
						Log.d(TAG, "Found characteristic for glucose");
						try {
							// Blocks the calling thread for 300 ms before changing the
							// notification setting. An interrupt is only printed and does not stop
							// the setup.
							Thread.sleep(300);
							Log.d(TAG, "Thread.sleep(300)");
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Enable notifications if the characteristic supports them
						final int chatProperties = gattCharacteristic
								.getProperties();

						// The descriptor write that this starts is what later produces
						// ACTION_WRITE_DESCRIPTOR_SUCCESS and the connected state.
						if ((chatProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
							mBluetoothLeService.setCharacteristicNotification(
									gattCharacteristic, true);
						}

						// Stops the whole search once notifications are handled, so no later
						// characteristic or service is examined.
						return;
					}

				}
				// Only the first matching service is examined
				break;
			}
		}
	}

	/**
	 * Actions left out of this filter never reach mGattUpdateReceiver, so a new branch there also
	 * needs its action added here.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
		intentFilter
				.addAction(BluetoothLeService.ACTION_WRITE_CHARACTERISTIC_SUCCESS);
		intentFilter
				.addAction(BluetoothLeService.ACTION_WRITE_CHARACTERISTIC_FAILED);
		intentFilter
				.addAction(BluetoothLeService.ACTION_WRITE_DESCRIPTOR_SUCCESS);
		intentFilter
				.addAction(BluetoothLeService.ACTION_WRITE_DESCRIPTOR_FAILED);
		return intentFilter;
	}
	
	private void stopTimer()
	{
	}

}
