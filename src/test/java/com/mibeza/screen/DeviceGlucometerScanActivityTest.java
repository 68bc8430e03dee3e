package com.mibeza.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.mibeza.stub.device.GlucoseMeter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A cholesterol reading from the meter, through DeviceSIFGLUCOControlActivity, answered by the scan screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceGlucometerScanActivityTest {

    @Test
    public void cholesterolReadingComesBackThroughTheScanScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Intent intent = new Intent(app, DeviceGlucometerScanActivity.class)
                .putExtra("share_req", "true").putExtra("requestType", 2);
        DeviceGlucometerScanActivity scan = Robolectric.buildActivity(DeviceGlucometerScanActivity.class, intent).setup().get();

        BluetoothDevice device = adapter.getRemoteDevice("F0:C7:7F:00:00:47");
        shadowOf(device).setName("Samico GL");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -55, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult control = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(DeviceSIFGLUCOControlActivity.class.getName(), control.intent.getComponent().getClassName());
        assertEquals(2, DeviceScanActivity.mRequestType);
        assertTrue(DeviceScanActivity.share_req_flag);

        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        DeviceSIFGLUCOControlActivity meterScreen =
                Robolectric.buildActivity(DeviceSIFGLUCOControlActivity.class, control.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        GlucoseMeter meter = new GlucoseMeter(105, 190);
        shadowOf(gatt).addDiscoverableService(meter.service());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        meter.send(gatt, shadowOf(gatt).getGattCallback());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(meterScreen.isFinishing());
        shadowOf(scan).receiveResult(control.intent, shadowOf(meterScreen).getResultCode(),
                shadowOf(meterScreen).getResultIntent());
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        JSONObject result = new JSONObject(shadowOf(scan).getResultIntent().getStringExtra("result"));
        assertEquals(190, result.getInt("cholesterol"));
    }
}
