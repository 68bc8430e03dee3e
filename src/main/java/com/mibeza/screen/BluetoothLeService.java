/*
 * A client binds, calls initialize, then calls connect with an address; the service holds at most
 * one BluetoothGatt at a time, with its address. The callback turns each GATT event into a
 * broadcast action, and characteristic bytes travel under EXTRA_DATA. Reads, notification changes
 * and descriptor writes start in the public methods, but their outcome reaches the client only as
 * one of these broadcasts. close drops the GATT and the address, and it runs when the client
 * unbinds.
 */
package com.mibeza.screen;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Bound service that keeps the GATT link to a Bluetooth LE meter and broadcasts what happens on it
 * (connected, disconnected, services discovered, data available, characteristic and descriptor writes).
 */
public class BluetoothLeService extends Service {
    private final static String TAG = BluetoothLeService.class.getSimpleName();

    public final static String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public final static String ACTION_WRITE_CHARACTERISTIC_SUCCESS = "com.example.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_SUCCESS";
    public final static String ACTION_WRITE_CHARACTERISTIC_FAILED = "com.example.bluetooth.le.ACTION_WRITE_CHARACTERISTIC_FAILED";
    public final static String ACTION_WRITE_DESCRIPTOR_SUCCESS = "com.example.bluetooth.le.ACTION_WRITE_DESCRIPTOR_SUCCESS";
    public final static String ACTION_WRITE_DESCRIPTOR_FAILED = "com.example.bluetooth.le.ACTION_WRITE_DESCRIPTOR_FAILED";
    public final static String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    /**
     * Each callback only translates the event into a broadcast; receivers must register for these
     * action strings to see any result.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only newState is checked, not status. Service discovery is started right after the
            // connected broadcast, and its outcome arrives later in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                broadcastUpdate(ACTION_GATT_CONNECTED);
                Log.i(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery sends no broadcast, so a client waiting for
            // ACTION_GATT_SERVICES_DISCOVERED gets nothing and only the log shows the status.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Reads and notifications share ACTION_DATA_AVAILABLE, so a receiver cannot tell
                // from the broadcast which of the two produced the bytes.
                broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only success or failure is reported; the broadcast names neither the characteristic
            // nor the value.
            broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS
                    ? ACTION_WRITE_CHARACTERISTIC_SUCCESS : ACTION_WRITE_CHARACTERISTIC_FAILED);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            broadcastUpdate(status == BluetoothGatt.GATT_SUCCESS
                    ? ACTION_WRITE_DESCRIPTOR_SUCCESS : ACTION_WRITE_DESCRIPTOR_FAILED);
        }
    };

    private void broadcastUpdate(final String action) {
        sendBroadcast(new Intent(action));
    }

    /**
     * The byte array from the characteristic is put as is; it is null when the characteristic
     * holds no value yet.
     */
    private void broadcastUpdate(final String action, byte[] data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, data);
        sendBroadcast(intent);
    }

    /**
     * The binder works in-process only, and getService is package-private, so only classes in
     * com.mibeza.screen can reach the service object.
     */
    public class LocalBinder extends Binder {
        BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client as soon as the last client unbinds, so a later bind must
        // connect again.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Must return true before connect, disconnect, readCharacteristic or
     * setCharacteristicNotification do anything, because each of them returns early while the
     * adapter is null. The manager is cached, but the adapter is fetched again on every call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the meter at the given address; true when the connection was started. The second argument
     * is not used.
     */
    public boolean connect(final String address, String deviceName) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Previously connected device: try to reconnect
        if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
            // Same address with a GATT still held: reuses that object instead of creating a new
            // client.
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // Connecting to a new address closes the previous client first, so only one GATT is ever
        // held.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // autoConnect false asks for a direct connection attempt; the address is stored at once,
        // before any connected callback.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * Keeps the GATT object, so a later connect with the same address can reconnect through it;
     * close is what drops it.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Clearing both makes the next connect build a fresh GATT, even for the same address.
        mBluetoothGatt = null;
        mBluetoothDeviceAddress = null;
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /** Turns notifications of the characteristic on or off, on the phone and in the meter (its CCC descriptor). */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // The local flag alone only lets the phone deliver onCharacteristicChanged; the descriptor
        // write tells the meter to send, and its outcome comes back as
        // ACTION_WRITE_DESCRIPTOR_SUCCESS or FAILED.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        // When the characteristic has no CCC descriptor, only the local flag is set and no write
        // broadcast follows.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before any connect and after close; until discovery has succeeded, the returned
        // list may be empty.
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
