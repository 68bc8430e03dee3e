package com.mibeza.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;

import com.mibeza.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recorder MainActivity and SPO2Activity connect to. */
@RunWith(RobolectricTestRunner.class)
public class HardwareConnectActivityTest {

    @Test
    public void devicePickedFromTheTableIsTheDefaultFromThenOn() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseManager db = new DatabaseManager(app);
        db.addDevice("CT1001", "00:12:6F:00:10:01");
        db.addDevice("CT1002", "00:12:6F:00:10:02");
        // The database is closed before the picker starts, and the picker must list exactly these
        // two rows.
        db.ClosingDatabase();

        HardwareConnectActivity picker = Robolectric.buildActivity(HardwareConnectActivity.class).setup().get();
        GridView devices = (GridView) picker.findViewById(R.id.hardware_devices);
        assertEquals(2, devices.getAdapter().getCount());
        // Position 1 must map to CT1002, the second device added, as the assertions below check.
        devices.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("00:12:6F:00:10:02",
                shadowOf(picker).getResultIntent().getStringExtra(HardwareConnectActivity.EXTRA_DEVICE_ADDRESS));
        // The pick is also kept in static fields, which outlive this activity instance.
        assertEquals("CT1002", HardwareConnectActivity.hardwareid);
        assertEquals("00:12:6F:00:10:02", HardwareConnectActivity.bluetoothid);
        // The pick is stored under "mypref", and the second launch below relies on it to skip the
        // grid.
        SharedPreferences prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        assertEquals("CT1002", prefs.getString("hardwareid", null));
        assertEquals("true", prefs.getString("connectbtnstat", null));

        // a default device is answered without asking
        HardwareConnectActivity again = Robolectric.buildActivity(HardwareConnectActivity.class).setup().get();
        // No item is clicked here. Finishing at once with the stored address is the whole check.
        assertTrue(again.isFinishing());
        assertEquals("00:12:6F:00:10:02",
                shadowOf(again).getResultIntent().getStringExtra(HardwareConnectActivity.EXTRA_DEVICE_ADDRESS));
    }
}
