/*
 * Stand-in for a Bluetooth LE blood-pressure cuff (Technaxx BP, FSRKB_BT-001, Beurer BM85, Sanitas SBM37); not a
 * maker's firmware. It offers the standard Blood Pressure service (0x1810) with its measurement characteristic
 * (0x2A35, indicate, with the client configuration descriptor) and sends one reading of the values it is given:
 * flags, systolic, diastolic and mean pressure in mmHg (SFLOAT), the time taken when given, the pulse; then it hangs
 * up as a cuff does after its transfer. Like a cuff, it indicates only once the phone has subscribed. empty() is a
 * cuff with no stored reading: it only hangs up.
 */
package com.mibeza.stub.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class BloodPressureCuff {
    public static final UUID SERVICE = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic measurement;
    private final byte[] reading;

    /** A cuff holding one reading; taken may be null (no time stamp sent). */
    public BloodPressureCuff(int systolic, int diastolic, int pulse, Date taken) {
        this(encode(systolic, diastolic, pulse, taken));
    }

    public static BloodPressureCuff empty() {
        return new BloodPressureCuff(null);
    }

    private BloodPressureCuff(byte[] reading) {
        this.reading = reading;
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        // Only the measurement characteristic is added, unlike the standard Blood Pressure
        // service, which also requires the Blood Pressure Feature characteristic (0x2A49).
        service.addCharacteristic(measurement);
    }

    /** What the cuff offers, for the phone's service discovery. */
    public BluetoothGattService service() {
        return service;
    }

    /**
     * Sends the reading (if any) to the phone's GATT client, when it has turned the indications on (written the
     * client configuration descriptor), then disconnects.
     */
    public void send(BluetoothGatt gatt, BluetoothGattCallback callback) {
        byte[] config = measurement.getDescriptor(CLIENT_CONFIG).getValue();
        if (reading != null && Arrays.equals(config, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)) {
            measurement.setValue(reading);
            callback.onCharacteristicChanged(gatt, measurement, reading);
        }
        callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    private static byte[] encode(int systolic, int diastolic, int pulse, Date taken) {
        byte[] value = new byte[taken != null ? 16 : 9];
        int n = 0;
        // flags: mmHg, time stamp present?, pulse present
        value[n++] = (byte) (0x04 | (taken != null ? 0x02 : 0));
        n = sfloat(value, n, systolic);
        n = sfloat(value, n, diastolic);
        n = sfloat(value, n, (systolic + 2 * diastolic) / 3);
        if (taken != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(taken);
            value[n++] = (byte) c.get(Calendar.YEAR);
            value[n++] = (byte) (c.get(Calendar.YEAR) >> 8);
            value[n++] = (byte) (c.get(Calendar.MONTH) + 1);
            value[n++] = (byte) c.get(Calendar.DAY_OF_MONTH);
            value[n++] = (byte) c.get(Calendar.HOUR_OF_DAY);
            value[n++] = (byte) c.get(Calendar.MINUTE);
            value[n++] = (byte) c.get(Calendar.SECOND);
        }
        sfloat(value, n, pulse);
        return value;
    }

    // IEEE-11073 16-bit float with exponent 0, little-endian
    private static int sfloat(byte[] value, int n, int number) {
        value[n] = (byte) number;
        value[n + 1] = (byte) ((number >> 8) & 0x0F);
        return n + 2;
    }
}
