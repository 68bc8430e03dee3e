/*
 * Stand-in for the Bluetooth LE glucose/cholesterol meter ("Samico GL"); not the maker's firmware. It offers the
 * meter's data service 0000fff0-... with the read characteristic 0000fff3-... and the notifying characteristic
 * 0000fff4-... (with its client configuration descriptor), and sends one reading of the values it is given in mg/dL
 * as the meter notifies it: [0 (mg/dL), glucose hi, glucose lo, cholesterol hi, cholesterol lo]; a meter set to
 * mmol/L sends [1 (mmol/L), ...] with the values in tenths of a mmol/L.
 */
package com.mibeza.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.UUID;

public class GlucoseMeter {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID READ = UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb");
    public static final UUID LEVEL = UUID.fromString("0000fff4-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic level;
    private final byte[] reading;

    public GlucoseMeter(int glucose, int cholesterol) {
        this(0, glucose, cholesterol);
    }

    /** A meter reading in its unit: 0 = mg/dL, 1 = tenths of a mmol/L. */
    public GlucoseMeter(int unit, int glucose, int cholesterol) {
        reading = new byte[] {(byte) unit, (byte) (glucose >> 8), (byte) glucose, (byte) (cholesterol >> 8), (byte) cholesterol};
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        level = new BluetoothGattCharacteristic(LEVEL, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        level.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(level);
    }

    /** What the meter offers, for the phone's service discovery. */
    public BluetoothGattService service() {
        return service;
    }

    /** Notifies the reading to the phone's GATT client, when it has turned the notifications on. */
    public void send(BluetoothGatt gatt, BluetoothGattCallback callback) {
        byte[] config = level.getDescriptor(CLIENT_CONFIG).getValue();
        if (Arrays.equals(config, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            level.setValue(reading);
            callback.onCharacteristicChanged(gatt, level, reading);
        }
    }
}
