/*
 * Finds the meter with a Bluetooth LE scan filtered on the glucose service and forwards the first
 * match to DeviceSIFGLUCOControlActivity, which takes the measurement. Bluetooth is switched on
 * first if needed, and refusing ends the screen. A 10-second timeout stops a scan that found
 * nothing and offers Scan again. The result code and intent that the measuring screen returns
 * become this screen's own result before it finishes.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.UUID;

/**
 * Glucose and cholesterol from the Bluetooth LE meter (the model in "glucosePrefs" glucoseType). It scans for the
 * meter's service, hands the meter found to DeviceSIFGLUCOControlActivity and passes that screen's "result"
 * (JSON {glucose, cholesterol}) back. mRequestType: 1 glucose, 2 cholesterol, 3 both.
 */
public class DeviceGlucometerScanActivity extends Activity {
    /**
     * Public and static so that other screens can read the request set in onCreate. It becomes 1
     * when the intent has no requestType.
     */
    public static int mRequestType = 1;

    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_MEASURE = 2;
    private static final long SCAN_PERIOD = 10000;

    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private boolean mDeviceFound;
    private final Handler mHandler = new Handler();
    private String glucoseType;

    private TextView mStatus;
    private ProgressBar mProgress;
    private Button mScanAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glucometer_scan_screen);
        mStatus = (TextView) findViewById(R.id.glucometer_scan_status);
        mProgress = (ProgressBar) findViewById(R.id.glucometer_scan_progress);
        mScanAgain = (Button) findViewById(R.id.glucometer_scan_again);

        // DeviceSIFGLUCOControlActivity reads the request both here and in DeviceScanActivity
        mRequestType = getIntent().getIntExtra("requestType", 1);
        DeviceScanActivity.mRequestType = mRequestType;
        // Only the exact string true sets the flag; a missing extra gives false.
        DeviceScanActivity.share_req_flag = "true".equals(getIntent().getStringExtra("share_req"));
        glucoseType = getSharedPreferences("glucosePrefs", MODE_PRIVATE).getString("glucoseType", "Samico GL");
        setTitle(glucoseType);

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
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == RESULT_OK) {
                scanLeDevice(true);
            } else {
                finish();
            }
        } else if (requestCode == REQUEST_MEASURE) {
            // Result code and data pass on unchanged, including a cancel with null data.
            setResult(resultCode, data);
            finish();
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            // If a meter was found, the status must keep its connecting text, so the timeout
            // leaves it alone.
            if (!mDeviceFound) {
                scanLeDevice(false);
                mStatus.setText(R.string.device_scan_none_found);
            }
        }
    };

    /**
     * true clears the found flag, arms the timeout and starts a scan that reports only devices
     * advertising the glucose service. false drops the timeout, stops the scan only if one is
     * running, and shows Scan again.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mDeviceFound = false;
            mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(new UUID[] {UUID.fromString(SampleGattAttributes.GLUCOSE_MEASUREMENT_SERVICE)},
                    mLeScanCallback);
            mStatus.setText(getString(R.string.device_scan_searching, glucoseType));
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
            // onLeScan runs on a Bluetooth thread and can fire several times before the scan
            // stops. The work therefore moves to the UI thread, where mDeviceFound lets only the
            // first device through.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mDeviceFound || isFinishing()) {
                        return;
                    }
                    mDeviceFound = true;
                    scanLeDevice(false);
                    mScanAgain.setVisibility(View.GONE);
                    // A meter that advertises no name is shown and passed on under the model name
                    // from preferences.
                    String name = device.getName() != null ? device.getName() : glucoseType;
                    mStatus.setText(getString(R.string.device_scan_connecting, name));
                    final Intent intent = new Intent(DeviceGlucometerScanActivity.this, DeviceSIFGLUCOControlActivity.class);
                    intent.putExtra(DeviceSIFGLUCOControlActivity.EXTRAS_DEVICE_NAME, name);
                    intent.putExtra(DeviceSIFGLUCOControlActivity.EXTRAS_DEVICE_ADDRESS, device.getAddress());
                    startActivityForResult(intent, REQUEST_MEASURE);
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a scan that is still running and removes the pending timeout so that neither
        // touches the destroyed screen.
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
    }
}
