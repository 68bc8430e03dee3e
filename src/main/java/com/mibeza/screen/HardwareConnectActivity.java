/*
 * Started for a result. When "mypref" says connectbtnstat is "true" and holds a bluetoothid,
 * onCreate answers at once with no layout. Otherwise it reads every add_hardware row into two
 * parallel lists and shows the hardware ids in a grid, and a tap answers with that row. answer
 * writes the static fields and the preferences, then finishes with RESULT_OK.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CustomGridAdapter;

import java.util.ArrayList;

/**
 * The CardioTrack recorder to connect to. The default device chosen in Settings ("mypref" hardwareid,
 * bluetoothid) is answered at once; without one, the user picks from the devices in the add_hardware table,
 * which then becomes the default. Answers EXTRA_DEVICE_ADDRESS and sets hardwareid and bluetoothid.
 */
public class HardwareConnectActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";
    /**
     * Static, so other screens can read the last chosen device in this process; only answer sets
     * them.
     */
    public static String hardwareid;
    public static String bluetoothid;

    /**
     * Filled from the same cursor row at the same index, so a grid position maps to that row's
     * Bluetooth address.
     */
    private final ArrayList<String> hardwareIds = new ArrayList<String>();
    private final ArrayList<String> bluetoothIds = new ArrayList<String>();
    private SharedPreferences app_preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app_preferences = getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String selectedAddress = app_preferences.getString("bluetoothid", null);
        if ("true".equals(app_preferences.getString("connectbtnstat", "false")) && selectedAddress != null) {
            // The fallback is the static field, which is null when nothing was chosen earlier in
            // this process.
            answer(app_preferences.getString("hardwareid", hardwareid), selectedAddress);
            return;
        }

        setContentView(R.layout.device_screen);
        setTitle(R.string.hardware_connect_title);
        GridView deviceGrid = (GridView) findViewById(R.id.hardware_devices);
        deviceGrid.setEmptyView(findViewById(R.id.hardware_devices_empty));

        SQLiteDatabase myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        Cursor c = myDataBase.rawQuery("Select * from add_hardware", null);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    hardwareIds.add(c.getString(c.getColumnIndex("hardwareid")));
                    bluetoothIds.add(c.getString(c.getColumnIndex("bluetoothid")));
                } while (c.moveToNext());
            }
            c.close();
        }
        db.ClosingDatabase();
        myDataBase.close();

        // The adapter gets a copy of the id list; the third argument is the saved hardwareid, or
        // "" when none is saved.
        deviceGrid.setAdapter(new CustomGridAdapter(this, new ArrayList<String>(hardwareIds),
                app_preferences.getString("hardwareid", "")));
        deviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                answer(hardwareIds.get(position), bluetoothIds.get(position));
            }
        });
    }

    private void answer(String hardwareId, String address) {
        hardwareid = hardwareId;
        bluetoothid = address;
        // commit writes synchronously before finish. Setting connectbtnstat to "true" makes the
        // next launch answer straight from these values.
        app_preferences.edit()
                .putString("hardwareid", hardwareId)
                .putString("bluetoothid", address)
                .putString("connectbtnstat", "true")
                .commit();
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
