package com.mibeza.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mibeza.stub.device.BloodPressureCuff;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

/** A blood-pressure reading from the cuff, answered to the screen that asked for it (request 22 or 12). */
@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    private DeviceScanActivity measure(String bpmType, BloodPressureCuff cuff) {
        RuntimeEnvironment.getApplication().getSharedPreferences("bpmPrefs", Context.MODE_PRIVATE)
                .edit().putString("bpmType", bpmType).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceScanActivity.class)
                .putExtra("requestType", 4);
        DeviceScanActivity activity = Robolectric.buildActivity(DeviceScanActivity.class, intent).setup().get();

        BluetoothDevice device = adapter.getRemoteDevice("C8:B2:1E:00:00:85");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(cuff.service());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        cuff.send(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void readingWithItsDateForMemoryCuffs() throws Exception {
        DeviceScanActivity activity = measure("Beurer BM85",
                new BloodPressureCuff(132, 86, 72, new GregorianCalendar(2024, 2, 5, 8, 30).getTime()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(132, result.getInt("sbp"));
        assertEquals(86, result.getInt("dbp"));
        assertEquals(72, result.getInt("hr"));
        assertEquals("2024-03-05 08:30", result.getString("date_scan"));
        assertFalse(DeviceScanActivity.share_req_flag);
    }

    @Test
    public void readingWithoutDateForOtherCuffs() throws Exception {
        DeviceScanActivity activity = measure("Technaxx BP", new BloodPressureCuff(118, 77, 64, null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JSONObject result = new JSONObject(shadowOf(activity).getResultIntent().getStringExtra("result"));
        assertEquals(118, result.getInt("sbp"));
        assertEquals(77, result.getInt("dbp"));
        assertEquals(64, result.getInt("hr"));
        assertFalse(result.has("date_scan"));
    }

    @Test
    public void cuffWithoutMeasurementAnswers400() {
        DeviceScanActivity activity = measure("Sanitas SBM37", BloodPressureCuff.empty());
        assertTrue(activity.isFinishing());
        assertEquals(400, shadowOf(activity).getResultCode());
    }
}
