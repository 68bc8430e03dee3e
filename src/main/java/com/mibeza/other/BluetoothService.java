/*
 * Pairs with a Bluetooth device picked by name or address. pairBtDevice stores the target and
 * starts discovery, registering a receiver for discovery, bonding and pairing broadcasts. When a
 * found device matches, it is recorded on the handler's thread and discovery is cancelled. The
 * discovery-finished broadcast then either starts bonding or reports that nothing matched. Bond
 * results end the attempt by unregistering the receiver, and every state change is stored and also
 * sent to the handler.
 */
package com.mibeza.other;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

public class BluetoothService {
    private String TAG = BluetoothService.class.getSimpleName();
    private BluetoothAdapter mBtAdapter;
    private IntentFilter boundFilter = null;
    private Context context = null;
    private Handler mHandler;

    /**
     * Last value given to setState, starting at 0; getState reads it.
     */
    private int mbState;

    private String mDeviceName;
    private String mDeviceAddress;
    /**
     * Matched device, cleared at each discovery start and set on the handler's thread; whether it
     * is non-null when discovery finishes decides between bonding and reporting state 4.
     */
    private BluetoothDevice mBtDevice;

    public BluetoothService(Context cntx, Handler handler) {
        context = cntx;
        mHandler = handler;
        mbState = 0;
        // If no adapter exists this only prints, leaving mBtAdapter null.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBtAdapter == null)
            System.out.println("Bluetooth not supported");

        // This filter is registered only in doDiscovery, so no broadcasts arrive before
        // pairBtDevice is called.
        boundFilter = new IntentFilter();
        boundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        boundFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        boundFilter.addAction(BluetoothDevice.ACTION_FOUND);
        boundFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        boundFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
    }

    // Listens for discovery, bonding and pairing events of the wanted device
    private final BroadcastReceiver boundDeviceReceiver = new BroadcastReceiver() {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context cntx, Intent intent) {

            final String action = intent.getAction();
            Log.i(TAG, action);

            // Cancelling discovery after a match also ends in this broadcast, so bonding starts
            // here rather than in the found branch.
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (mBtDevice != null) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mBtDevice.createBond();
                        }
                    });

                } else {
                    // device not found
                    setState(4);
                    // Unregistering ends this attempt; a later pairBtDevice call registers the
                    // receiver again.
                    cntx.unregisterReceiver(boundDeviceReceiver);
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                String bl_name = device.getName();
                String bl_address = device.getAddress();
                Log.e(TAG, "Device found " + bl_name + " bl_device " + mDeviceName);
                // Either an exact name match or an address match ignoring case is enough, so a
                // null target name still allows matching by address.
                if ((bl_name != null && bl_name.equals(mDeviceName)) || (bl_address != null && bl_address.equalsIgnoreCase(mDeviceAddress))) {

                    // device found
                    setState(5);

                    // Recording the device and cancelling discovery are posted together, so
                    // mBtDevice is set before the finished broadcast that the cancel triggers.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mBtDevice = device;
                            stopDiscovey();
                        }
                    });

                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                final BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes of other devices are ignored; before any match mBtDevice is null
                // and every device is skipped here.
                if (!device.equals(mBtDevice)) {
                    return;
                }
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDING: {

                        Log.e(TAG, "bonding......");
                        break;
                    }
                    case BluetoothDevice.BOND_BONDED: {

                        Log.e(TAG, "bond success");
                        setState(6);
                        // Both final bond outcomes unregister, while bonding progress only logs
                        // and keeps listening.
                        cntx.unregisterReceiver(boundDeviceReceiver);
                        break;
                    }
                    case BluetoothDevice.BOND_NONE: {

                        Log.e(TAG, "no bond");
                        setState(7);
                        cntx.unregisterReceiver(boundDeviceReceiver);
                        break;
                    }
                    default: {
                        Log.e(TAG,
                                "unknown bond state " + device.getBondState());
                        break;
                    }
                }
            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                try {
                    BluetoothDevice device = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Without the extra the variant is -1, which matches neither branch below, so
                    // the request is left unanswered.
                    int pin = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, -1);
                    Log.e("PAIRING", pin + "");
                    if (pin == BluetoothDevice.PAIRING_VARIANT_PIN) {
                        Log.e("BL_Paring", "PAIRING_VARIANT_PIN");
                        int passKey = intent.getIntExtra(BluetoothDevice.EXTRA_PAIRING_KEY, 1234);
                        Log.e("PIN", " " + passKey);
                        Log.e("Bonding", device.getName());

                        // The key becomes its decimal digits in UTF-8, e.g. 1234 gives "1234" and
                        // four bytes, inside the 1 to 16 range checked next.
                        String mPin = passKey + "";
                        byte[] PinBytes = mPin.getBytes("UTF-8");
                        if (PinBytes.length <= 0 || PinBytes.length > 16) {
                            Log.e("PIN", "Conversion error");
                        }
                        device.setPin(PinBytes);
                    } else if (pin == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION) {
                        Log.e("BL_Paring", "PAIRING_VARIANT_PASSKEY_CONFIRMATION");
                        // Just confirm the passkey
                        device.setPairingConfirmation(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Exception " + e.getMessage());
                }
            }
        }
    };

    /**
     * Clearing mBtDevice first means the finished broadcast reports state 4 unless this round
     * finds a match; the receiver is registered before discovery starts so its early broadcasts
     * are not missed.
     */
    private void doDiscovery() {

        this.mBtDevice = null;
        context.registerReceiver(boundDeviceReceiver, boundFilter);

        // If we're already discovering, stop it
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }

        // Request discover from BluetoothAdapter
        mBtAdapter.startDiscovery();

    }

    private void stopDiscovey() {
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                mBtAdapter.cancelDiscovery();
            }
        }
    }

    /**
     * Sends message 1 with the state in arg1 and -1 in arg2, so the handler learns each step as it
     * happens.
     */
    private void setState(int state) {
        mbState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    public int getState() {
        return mbState;
    }

    /**
     * Entry point: stores the target, then runs a discovery that leads to bonding through the
     * receiver.
     */
    public void pairBtDevice(String deviceName, String deviceAddress) {

        Log.e(TAG, "device name for pair " + deviceName + " deviceAddress " + deviceAddress);
        this.mDeviceName = deviceName;
        this.mDeviceAddress = deviceAddress;

        doDiscovery();
    }
}
