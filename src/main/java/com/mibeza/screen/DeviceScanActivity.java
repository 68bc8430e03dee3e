/*
 * Takes one Bluetooth LE blood pressure reading in a single pass. It scans on the Blood Pressure
 * service and connects GATT to the first cuff found. It then discovers services, enables
 * indications on the measurement characteristic and parses each indication into a list. GATT
 * callbacks run on a Bluetooth thread, so the list has its own lock and UI work goes through
 * runOnUiThread. The answer is built in answerMeasurement(), either when the cuff disconnects or
 * when Back is pressed with readings in hand.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mibeza.model.BloodPressureMeasurement;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Blood pressure from a Bluetooth LE cuff (the model chosen in "bpmPrefs" bpmType). It scans for a cuff that
 * offers the Blood Pressure service, turns on the indications of its measurement characteristic and collects
 * what the cuff sends until it hangs up. Then it answers "result" = JSON {sbp, dbp, hr} of the latest
 * measurement (with "date_scan" for the Sanitas SBM37 and Beurer BM85, which send their stored readings), or
 * result code 400 when the cuff had no measurement.
 */
public class DeviceScanActivity extends Activity {
    private final static String TAG = DeviceScanActivity.class.getSimpleName();

    /**
     * Static so that the glucose screens can set or read them. onCreate here overwrites both, and
     * the request type becomes 4 when the intent gives none.
     */
    public static boolean share_req_flag = false;
    public static int mRequestType = 0;

    /**
     * Sent when the session ends with an empty list, for example when the cuff lacks the
     * characteristic or disconnects before indicating.
     */
    public static final int RESULT_NO_MEASUREMENT = 400;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final long SCAN_PERIOD = 10000;

    // Bluetooth SIG: Blood Pressure service, Blood Pressure Measurement, Client Characteristic Configuration
    static final UUID BLOOD_PRESSURE_SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    static final UUID BLOOD_PRESSURE_MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private boolean mScanning;
    private boolean mDeviceFound;
    private final Handler mHandler = new Handler();
    private final ArrayList<BloodPressureMeasurement> measurements = new ArrayList<BloodPressureMeasurement>();
    private String bpmType;

    private TextView mStatus;
    private ProgressBar mProgress;
    private Button mScanAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bpm_scan_screen);
        mStatus = (TextView) findViewById(R.id.bpm_scan_status);
        mProgress = (ProgressBar) findViewById(R.id.bpm_scan_progress);
        mScanAgain = (Button) findViewById(R.id.bpm_scan_again);

        mRequestType = getIntent().getIntExtra("requestType", 4);
        share_req_flag = "true".equals(getIntent().getStringExtra("share_req"));
        bpmType = getSharedPreferences("bpmPrefs", MODE_PRIVATE).getString("bpmType", "Technaxx BP");
        setTitle(bpmType);

        mScanAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanLeDevice(true);
            }
        });

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            mStatus.setText(R.string.device_bluetooth_not_available);
            mProgress.setVisibility(View.GONE);
            mScanAgain.setVisibility(View.GONE);
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            scanLeDevice(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refusing to turn Bluetooth on ends the screen with the default cancelled result.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                scanLeDevice(true);
            } else {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            if (!mDeviceFound) {
                scanLeDevice(false);
                mStatus.setText(R.string.device_scan_none_found);
            }
        }
    };

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mDeviceFound = false;
            mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(new UUID[] {BLOOD_PRESSURE_SERVICE}, mLeScanCallback);
            mStatus.setText(getString(R.string.device_scan_searching, bpmType));
            mProgress.setVisibility(View.VISIBLE);
            mScanAgain.setVisibility(View.GONE);
        } else {
            mHandler.removeCallbacks(mScanTimeout);
            if (mScanning) {
                mScanning = false;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
            }
            mProgress.setVisibility(View.GONE);
            mScanAgain.setVisibility(View.VISIBLE);
        }
    }

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Several scan hits can be queued before stopLeScan takes effect. Only the
                    // first one connects; later ones return here.
                    if (mDeviceFound || isFinishing()) {
                        return;
                    }
                    mDeviceFound = true;
                    scanLeDevice(false);
                    mScanAgain.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    String name = device.getName() != null ? device.getName() : device.getAddress();
                    mStatus.setText(getString(R.string.device_scan_connecting, name));
                    // autoConnect false asks for a direct connection now. The handle is kept so
                    // onDestroy can close it.
                    mBluetoothGatt = device.connectGatt(DeviceScanActivity.this, false, mGattCallback);
                }
            });
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // getService() finds nothing until discovery has run after connecting. Any disconnect
            // leads to answerMeasurement on the UI thread, whether from a failed connect, a cuff
            // that hung up, or the disconnect below.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        answerMeasurement();
                    }
                });
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(BLOOD_PRESSURE_SERVICE);
            BluetoothGattCharacteristic characteristic = service == null ? null
                    : service.getCharacteristic(BLOOD_PRESSURE_MEASUREMENT);
            // Disconnecting instead of finishing lets the disconnected callback answer 400 through
            // the same path.
            if (status != BluetoothGatt.GATT_SUCCESS || characteristic == null) {
                Log.e(TAG, "no blood pressure measurement on this device, status " + status);
                gatt.disconnect();
                return;
            }
            // Enabling the notification locally only routes indications to this callback. The cuff
            // starts sending once the Client Characteristic Configuration descriptor is written
            // with the indication value. If that descriptor is missing, nothing is written and the
            // screen waits for a disconnect.
            gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                    UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatus.setText(R.string.device_scan_waiting);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (BLOOD_PRESSURE_MEASUREMENT.equals(characteristic.getUuid())) {
                BloodPressureMeasurement measurement = readMeasurement(characteristic);
                // The UI thread reads this list in answerMeasurement and onBackPressed, hence the
                // lock.
                synchronized (measurements) {
                    measurements.add(measurement);
                }
            }
        }
    };

    /** Reads the Blood Pressure Measurement characteristic (flags, SFLOAT pressures, time, pulse, user, status). */
    static BloodPressureMeasurement readMeasurement(BluetoothGattCharacteristic characteristic) {
        // Byte 0 holds the flags and bytes 1-6 hold three SFLOATs (systolic, diastolic, mean
        // arterial). The optional fields follow from byte 7 in flag order.
        int flags = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // kPa readings are turned into mmHg
        float unit = (flags & 0x01) != 0 ? 7.50062f : 1f;
        BloodPressureMeasurement measurement = new BloodPressureMeasurement();
        // Example: with bit 0 set, a systolic of 16.0 kPa gives 16.0 × 7.50062 = 120.01, which
        // rounds to 120 mmHg. With bit 0 clear the factor is 1.
        measurement.setSystolic(Math.round(unit * characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1)));
        measurement.setDiastolic(Math.round(unit * characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3)));
        measurement.setMad(Math.round(unit * characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5)));
        int offset = 7;
        if ((flags & 0x02) != 0) {
            Calendar calendar = Calendar.getInstance();
            // clear() zeroes the milliseconds and every field not set below, so equal time stamps
            // give equal dates.
            calendar.clear();
            // The year is UINT16, and month, day, hour, minute and second are UINT8. Calendar
            // months start at 0, so a month byte of 3 becomes index 2.
            calendar.set(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 2) - 1,
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 3),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 4),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 5),
                    characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset + 6));
            measurement.setMeasurementDate(calendar.getTime());
            // The offset moves only past fields that are present. Example: flags 0x06 put the time
            // at bytes 7-13 and the pulse at 14-15, while flags 0x04 put the pulse at 7-8.
            offset += 7;
        } else {
            // no time stamp: the time it arrived
            measurement.setMeasurementDate(new Date());
        }
        if ((flags & 0x04) != 0) {
            measurement.setPulse(Math.round(characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, offset)));
            offset += 2;
        }
        if ((flags & 0x08) != 0) {
            measurement.setUserOnMemory(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, offset));
            offset += 1;
        }
        // Bit 2 (0x04) of the 16-bit status is the irregular pulse flag, stored here as a heart
        // rhythm disorder.
        if ((flags & 0x10) != 0) {
            int status = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, offset);
            measurement.setMeasurementStatus(status);
            measurement.setHeartRhythmDisorder((status & 0x04) != 0);
        }
        return measurement;
    }

    private void answerMeasurement() {
        // Both the disconnect callback and Back can reach this method. Once finish() has run, a
        // second call returns here, so only one result is set.
        if (isFinishing()) {
            return;
        }
        BloodPressureMeasurement latest = null;
        synchronized (measurements) {
            if (!measurements.isEmpty()) {
                // Collections.max needs a non-empty list and uses BloodPressureMeasurement's own
                // ordering, so which reading wins follows its compareTo.
                latest = Collections.max(measurements);
            }
        }
        if (latest == null) {
            setResult(RESULT_NO_MEASUREMENT);
            finish();
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("sbp", latest.getSystolic());
            result.put("dbp", latest.getDiastolic());
            result.put("hr", latest.getPulse());
            // The model is matched ignoring case. The date is the cuff's time stamp, or the
            // arrival time when the cuff sent none.
            if (bpmType.equalsIgnoreCase("Sanitas SBM37") || bpmType.equalsIgnoreCase("Beurer BM85")) {
                result.put("date_scan", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
                        .format(latest.getMeasurementDate()));
            }
        } catch (JSONException e) {
            Log.e(TAG, "result", e);
        }
        Intent intent = new Intent();
        intent.putExtra("result", result.toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // a cuff that stays connected: what it has sent so far is the answer
        synchronized (measurements) {
            // With nothing collected, Back leaves as usual with a cancelled result. The lock is
            // released before answerMeasurement, which takes it again.
            if (measurements.isEmpty()) {
                super.onBackPressed();
                return;
            }
        }
        answerMeasurement();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the GATT client also drops the link when the screen goes away while the cuff is
        // still connected.
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
}
