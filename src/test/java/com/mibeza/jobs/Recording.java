package com.mibeza.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.HardwareConnectActivity;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.R;
import com.mibeza.stub.device.CardioTrackRecorder;
import com.mibeza.utill.SharedPrefranceManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/** A 12-lead recording made on MainActivity as the user makes it, from the recorder stand-in. */
final class Recording {
    private static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final MainActivity main;
    private final CardioTrackRecorder recorder = new CardioTrackRecorder(72);
    private final OutputStream feeder;

    private Recording(MainActivity main, OutputStream feeder) {
        this.main = main;
        this.feeder = feeder;
    }

    /** The paired recorder chosen in the settings, a new patient entered, "Start test", 12 lead: connected. */
    static Recording start(Application app, String name, int age) throws Exception {
        new SharedPrefranceManager(app).putEula_Accept("Y");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:12:6F:00:10:01");
        shadowOf(device).setName("CT1001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        DatabaseManager db = new DatabaseManager(app);
        db.addDevice("CT1001", "00:12:6F:00:10:01");
        db.ClosingDatabase();
        app.getSharedPreferences("mypref", 0).edit().putString("hardwareid", "CT1001")
                .putString("bluetoothid", "00:12:6F:00:10:01").putString("connectbtnstat", "true").commit();
        OutputStream feeder = shadowOf(device.createRfcommSocketToServiceRecord(SPP)).getInputStreamFeeder();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_new_patient).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the form is laid out: the temperature type fills its values
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) form.findViewById(R.id.patient_name_txt)).setText(name);
        ((EditText) form.findViewById(R.id.text_age_patient)).setText(String.valueOf(age));
        ((EditText) form.findViewById(R.id.patient_mobile_number_txt)).setText("9876501234");
        ((RadioButton) form.findViewById(R.id.radioMale)).setChecked(true);
        form.findViewById(R.id.btn_strat_test).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_12_lead_L_ECG).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        HardwareConnectActivity picker = Robolectric.buildActivity(HardwareConnectActivity.class, pick.intent)
                .setup().get();
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return new Recording(main, feeder);
    }

    /** Streams the recorder until four files are saved, then stops and confirms; the patient's user id. */
    String stop() throws Exception {
        String userId = main.getSharedPreferences("ECG", 0).getString("id", null);
        File dir = new File(Phone.SDCARD, "ECG/" + userId);
        // a fifth of a second at a time, each handed to the app before the next
        long until = System.currentTimeMillis() + 60000;
        while (dir.list() == null || dir.list().length < 4) {
            if (System.currentTimeMillis() > until) {
                throw new AssertionError("no four files");
            }
            recorder.write(feeder, 50);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.btn_dclose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Records.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        return userId;
    }
}
