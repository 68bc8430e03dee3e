/*
 * onCreate lists the paired devices and registers a receiver that adds each device a scan finds,
 * skipping addresses already listed. A tap on an unpaired device answers at once; a tap on a
 * paired one first offers to connect or to pair again. onDestroy stops any scan and unregisters
 * the receiver.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

/**
 * Picks the Bluetooth printer: the paired devices, and those a scan finds. Answers the address
 * (EXTRA_DEVICE_ADDRESS) and, for a paired printer, whether to pair it again first (EXTRA_RE_PAIR).
 */
public class PrinterDeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    public static final String EXTRA_RE_PAIR = "re_pair";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;
    /**
     * Kept in step with the adapter's rows, so a list position maps to an address. It is also used
     * to drop duplicates, because a scan can report a paired device or the same device more than
     * once.
     */
    private final ArrayList<String> mAddresses = new ArrayList<String>();
    private Button mScanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle(R.string.printer_select_title);
        // Leaving with back, or with no choice made, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.printer_device_name);
        ListView devicesListView = (ListView) findViewById(R.id.printer_devices);
        devicesListView.setAdapter(mDevicesArrayAdapter);
        devicesListView.setOnItemClickListener(mDeviceClickListener);

        mScanButton = (Button) findViewById(R.id.printer_scan);
        mScanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doDiscovery();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before the adapter check, so the unregister in onDestroy always has a
        // matching registration.
        registerReceiver(mReceiver, filter);

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // No Bluetooth adapter: the scan button is disabled, the list stays empty and taps do
        // nothing.
        if (mBtAdapter == null) {
            mScanButton.setEnabled(false);
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if (pairedDevices != null) {
            for (BluetoothDevice device : pairedDevices) {
                addDevice(device);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            mBtAdapter.cancelDiscovery();
        }
        unregisterReceiver(mReceiver);
    }

    private void addDevice(BluetoothDevice device) {
        if (mAddresses.contains(device.getAddress())) {
            return;
        }
        mAddresses.add(device.getAddress());
        mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
    }

    private void doDiscovery() {
        setTitle(R.string.printer_scanning);
        mScanButton.setEnabled(false);
        // A scan already running is cancelled before a new one starts.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        // The title and the button come back only when ACTION_DISCOVERY_FINISHED arrives in
        // mReceiver.
        mBtAdapter.startDiscovery();
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            if (mBtAdapter == null) {
                return;
            }
            // Stops any scan before answering, because discovery slows down the connection that
            // follows.
            mBtAdapter.cancelDiscovery();
            final String address = mAddresses.get(position);
            // The bond state is read live from the adapter, not from the time when the list was
            // built.
            if (mBtAdapter.getRemoteDevice(address).getBondState() != BluetoothDevice.BOND_BONDED) {
                answer(address, false);
                return;
            }
            new AlertDialog.Builder(PrinterDeviceListActivity.this)
                    .setItems(new CharSequence[] {getString(R.string.printer_connect), getString(R.string.printer_re_pair_connect)},
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Index 0 is plain connect and index 1 is pair again, so
                                    // rePair is true only for the second item.
                                    answer(address, which == 1);
                                }
                            })
                    .show();
        }
    };

    private void answer(String address, boolean rePair) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        intent.putExtra(EXTRA_RE_PAIR, rePair);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                // Each found device goes through addDevice, which skips addresses already shown.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null) {
                    addDevice(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Ends a scan: restores the title and lets the user scan again.
                setTitle(R.string.printer_select_title);
                mScanButton.setEnabled(true);
            }
        }
    };
}
