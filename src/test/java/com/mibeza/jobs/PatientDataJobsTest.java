package com.mibeza.jobs;

import static com.mibeza.jobs.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibeza.Phone;
import com.mibeza.screen.BluetoothLeService;
import com.mibeza.screen.Custom_CameraActivity;
import com.mibeza.screen.DeviceGlucometerScanActivity;
import com.mibeza.screen.DeviceSIFGLUCOControlActivity;
import com.mibeza.screen.DeviceScanActivity;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.PatientInformationUploadService;
import com.mibeza.screen.R;
import com.mibeza.screen.SPO2Activity;
import com.mibeza.screen.SelectOption;
import com.mibeza.stub.device.BloodPressureCuff;
import com.mibeza.stub.device.CardioTrackRecorder;
import com.mibeza.stub.device.GlucoseMeter;
import com.mibeza.utill.SharedPrefranceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * Patient data jobs of MainActivity's entry form (jobs.md B1-B6) and SpO2 from the home screen, with the meter and
 * recorder stand-ins at the other end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PatientDataJobsTest {

    @Before
    public void setUp() throws Exception {
        clinic();
    }

    /**
     * Runs after every test, whether it passed or failed, so Phone.shutdown() is reached even when
     * an assertion throws.
     */
    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /**
     * The save button saves the patient and closes the dialog; the tests then read the upload
     * intent and the database rows.
     */
    private static void save(AlertDialog form) {
        click(form.findViewById(R.id.btn_save_patient_information));
    }

    /**
     * Scans the spinner's adapter for an item equal to the text and selects its index. An item the
     * spinner does not offer fails the test with an AssertionError naming it, instead of leaving
     * the old selection in place.
     */
    private static void select(AlertDialog form, int spinner, String item) {
        Spinner s = (Spinner) form.findViewById(spinner);
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (item.equals(s.getAdapter().getItem(i))) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /**
     * String.valueOf turns a spinner with no selection into "null", so the assertion fails with a
     * message instead of a NullPointerException.
     */
    private static String selected(AlertDialog form, int spinner) {
        return String.valueOf(((Spinner) form.findViewById(spinner)).getSelectedItem());
    }

    /** The upload of the patient the form saved, started from a background thread. */
    private static Intent upload() {
        // A one-element array lets the lambda hand out the intent it found, since a lambda cannot
        // assign a local variable; await polls until nextService returns a non-null intent.
        Intent[] found = new Intent[1];
        await("the patient upload", () -> (found[0] = nextService(PatientInformationUploadService.class)) != null);
        return found[0];
    }

    /**
     * A save from the form with no ECG taken gives lead type "9", lastfile "0" and
     * ecg_closed_properly_flag "1", leaves no patient_file rows, and stores username as name#id
     * with the id the upload carries.
     */
    @Test
    public void vitalsAreSavedWithoutAnEcg() {
        MainActivity main = main();
        AlertDialog form = newPatient(main, "Ravi Kumar", "61", "9123456780");
        type(form, R.id.connection_state12, "128");
        type(form, R.id.connection_state123, "84");
        select(form, R.id.blood_sugar_spinner, "110");
        select(form, R.id.blood_cholesterol_spinner, "180");
        click(form.findViewById(R.id.tab_patient_other_information));
        select(form, R.id.spo2_spinner, "96");
        type(form, R.id.patient_body_weight_txt, "72");
        save(form);
        assertEquals("Data Saved", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isShowing());

        Intent upload = upload();
        String id = upload.getStringExtra("userid");
        assertEquals("9", upload.getStringExtra("lead_type"));
        assertEquals("Ravi Kumar", upload.getStringExtra("username"));
        assertEquals("128", upload.getStringExtra("user_bp_systolic"));
        // Exactly one user_data row must exist, so the save writes the patient once even though an
        // upload is also started.
        List<Map<String, String>> rows = rows("select * from user_data");
        assertEquals(1, rows.size());
        Map<String, String> patient = rows.get(0);
        assertEquals(id, patient.get("userid"));
        assertEquals("Ravi Kumar#" + id, patient.get("username"));
        assertEquals("9", patient.get("lead_type"));
        assertEquals("0", patient.get("lastfile"));
        assertEquals("1", patient.get("ecg_closed_properly_flag"));
        assertEquals("unsink", patient.get("servicestatus"));
        assertEquals("128", patient.get("bp_systolic"));
        assertEquals("84", patient.get("bp_diastolic"));
        assertEquals("110", patient.get("blood_sugar"));
        assertEquals("180", patient.get("blood_cholesterol"));
        assertEquals("96", patient.get("spo2"));
        assertEquals("72", patient.get("body_weight"));
        assertTrue(rows("select * from patient_file").isEmpty());
    }

    /**
     * Each case types all three fields afresh, so no value from an earlier case carries over.
     */
    @Test
    public void formAsksForNameAgeAndAValidMobileNumber() {
        MainActivity main = main();
        String[][] cases = {
                {"", "", "9123456780", main.getString(R.string.msg_please_enter_all_patient_details)},
                {"  ", "40", "9123456780", main.getString(R.string.msg_please_enter_patient_name)},
                {"Ravi", "", "9123456780", main.getString(R.string.msg_please_enter_patient_age)},
                {"Ravi", "150", "9123456780", "Please enter valid age"},
                {"Ravi", "40", "", main.getString(R.string.msg_please_enter_patient_mobile_number)},
                {"Ravi", "40", "912345", main.getString(R.string.msg_please_enter_patient_valid_mobile_number)},
                {"Ravi", "40", "91234x6780", main.getString(R.string.msg_please_enter_patient_valid_mobile_number)},
        };
        click(main, R.id.btn_new_patient);
        AlertDialog form = latestAlert();
        for (String[] c : cases) {
            type(form, R.id.patient_name_txt, c[0]);
            type(form, R.id.text_age_patient, c[1]);
            type(form, R.id.patient_mobile_number_txt, c[2]);
            // For each refusal the form must stay on its first tab; the refusal's OK button is
            // clicked so that the next latestAlert() is the next case's refusal, not this one.
            click(form.findViewById(R.id.btn_next_patient_form));
            AlertDialog refusal = latestAlert();
            assertEquals(c[3], message(refusal));
            refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // still on the first tab
            assertEquals(View.VISIBLE, form.findViewById(R.id.patient_information_container).getVisibility());
        }
        // A number with a country code, "+919123456780", passes where "912345" and "91234x6780" do
        // not; next then shows the second tab and the start-test button.
        type(form, R.id.patient_name_txt, "Ravi");
        type(form, R.id.text_age_patient, "40");
        type(form, R.id.patient_mobile_number_txt, "+919123456780");
        click(form.findViewById(R.id.btn_next_patient_form));
        assertEquals(View.VISIBLE, form.findViewById(R.id.bp_glu_chlos_container).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.btn_strat_test).getVisibility());
    }

    /**
     * A second patient, Mohan, is saved so that the search has someone to leave out. "Me" with the
     * female button matches only Meena, so the list holds one row.
     */
    @Test
    public void existingPatientFoundBySearchIsRetestedUnderANewId() {
        recorder();
        MainActivity main = main();
        AlertDialog first = newPatient(main, "Meena Iyer", "47", "9988776655");
        ((RadioButton) first.findViewById(R.id.radioFemale)).setChecked(true);
        save(first);
        String oldId = upload().getStringExtra("userid");
        save(newPatient(main, "Mohan Das", "70", "9988776600"));
        upload();

        click(main, R.id.btn_existing_patient);
        AlertDialog search = latestAlert();
        assertEquals(main.getString(R.string.msg_find_existing_record), String.valueOf(shadowOf(search).getTitle()));
        ((TextView) search.findViewById(R.id.search_patient_first_name)).setText("Me");
        click(search.findViewById(R.id.btn_female));
        click(search.findViewById(R.id.btn_search));
        ListView found = (ListView) latestAlert().findViewById(R.id.old_patient_list);
        assertNotNull(found);
        assertEquals(1, found.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter makes one for position 0; the chosen
        // patient's name then shows in a confirmation dialog.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle();
        AlertDialog chosen = latestAlert();
        assertEquals("Meena Iyer", message(chosen));
        chosen.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // the form comes filled in, name and gender locked
        AlertDialog form = latestAlert();
        EditText name = (EditText) form.findViewById(R.id.patient_name_txt);
        assertEquals("Meena Iyer", name.getText().toString());
        assertFalse(name.isEnabled());
        assertEquals("47", ((EditText) form.findViewById(R.id.text_age_patient)).getText().toString());
        assertEquals("9988776655", ((EditText) form.findViewById(R.id.patient_mobile_number_txt)).getText().toString());
        assertFalse(form.findViewById(R.id.radioMale).isEnabled());
        click(form.findViewById(R.id.btn_next_patient_form));
        save(form);

        // Retesting an existing patient saves under a fresh id and keeps the old row. Both rows
        // carry "Meena Iyer#" followed by their own id, so the search pattern 'Meena Iyer#%' finds
        // two.
        String newId = upload().getStringExtra("userid");
        assertNotEquals(oldId, newId);
        List<Map<String, String>> meena = rows("select * from user_data where username like 'Meena Iyer#%' order by userid");
        assertEquals(2, meena.size());
        assertEquals("Meena Iyer#" + newId, rows("select username from user_data where userid=?", newId).get(0).get("username"));
        assertEquals("Meena Iyer#" + oldId, rows("select username from user_data where userid=?", oldId).get(0).get("username"));
    }

    /** The cuff's reading as DeviceScanActivity (started by the form) answers it to MainActivity (request 22). */
    private static void measureBloodPressure(MainActivity main, AlertDialog form, BloodPressureCuff cuff) {
        // The form starts DeviceScanActivity for a result with request code 22. That activity is
        // built separately from MainActivity, so its result is delivered back by hand through
        // receiveResult.
        click(form.findViewById(R.id.btn_Connect_BPM));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(22, request.requestCode);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class, request.intent).setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("C8:B2:1E:00:00:85");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -60, new byte[0]);
        idle();
        // The newest of the device's gatt connections is taken. The same address is measured more
        // than once in one test, so older connections can still be in the list.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
        // The cuff's service is added before the connection change, so it is there when the
        // connected gatt looks for services.
        shadowOf(gatt).addDiscoverableService(cuff.service());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        cuff.send(gatt, shadowOf(gatt).getGattCallback());
        idle();
        // The scan screen must finish by itself once the reading arrives; only then are its result
        // code and intent final.
        assertTrue(scan.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
    }

    @Test
    public void bloodPressureFromTheCuffFillsTheFormAndARepeatedReadingIsQueried() {
        // The cuff type is written to bpmPrefs before MainActivity is built, so the form is set up
        // for that cuff from the start.
        Phone.context().getSharedPreferences("bpmPrefs", Context.MODE_PRIVATE).edit().putString("bpmType", "Beurer BM85").commit();
        MainActivity main = main();
        AlertDialog form = newPatient(main, "Ravi Kumar", "61", "9123456780");
        // GregorianCalendar counts months from 0, so (2024, 2, 5, 8, 30) is 5 March 2024 08:30,
        // which is kept as "2024-03-05 08:30".
        measureBloodPressure(main, form, new BloodPressureCuff(132, 86, 72, new GregorianCalendar(2024, 2, 5, 8, 30).getTime()));
        assertEquals("132", ((EditText) form.findViewById(R.id.connection_state12)).getText().toString());
        assertEquals("86", ((EditText) form.findViewById(R.id.connection_state123)).getText().toString());
        assertEquals("72", ((TextView) form.findViewById(R.id.connection_state1234)).getText().toString());
        save(form);
        assertEquals("132", rows("select bp_systolic from user_data").get(0).get("bp_systolic"));
        // the reading's date is kept, so that the same reading offered again is queried
        assertEquals("2024-03-05 08:30", new SharedPrefranceManager(main).getLast_bp_measurement_date());

        AlertDialog next = newPatient(main, "Mohan Das", "70", "9988776600");
        measureBloodPressure(main, next, new BloodPressureCuff(132, 86, 72, new GregorianCalendar(2024, 2, 5, 8, 30).getTime()));
        AlertDialog query = latestAlert();
        assertEquals(main.getString(R.string.blood_pressure_not_recorded_yet), message(query));
        // Answering no to the repeated-reading query must leave systolic and diastolic empty
        // rather than filling in 132 and 86.
        query.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("", ((EditText) next.findViewById(R.id.connection_state12)).getText().toString());
        assertEquals("", ((EditText) next.findViewById(R.id.connection_state123)).getText().toString());

        // a cuff holding no reading
        measureBloodPressure(main, next, BloodPressureCuff.empty());
        assertEquals(main.getString(R.string.msg_take_measurement_first), message(latestAlert()));
    }

    /** The meter's reading through DeviceGlucometerScanActivity and its control screen (request 23). */
    private static void measureSugar(MainActivity main, AlertDialog form, int button, GlucoseMeter meter) {
        // The sugar reading takes two hops: MainActivity asks DeviceGlucometerScanActivity
        // (request code 23), which starts DeviceSIFGLUCOControlActivity, and each result is handed
        // back one level at a time.
        Application app = RuntimeEnvironment.getApplication();
        click(form.findViewById(button));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceGlucometerScanActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(23, request.requestCode);
        DeviceGlucometerScanActivity scan = Robolectric.buildActivity(DeviceGlucometerScanActivity.class, request.intent)
                .setup().get();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("F0:C7:7F:00:00:47");
        // The device is named before the scan callback reports it, so the scan screen sees a named
        // meter.
        shadowOf(device).setName("Samico GL");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -55, new byte[0]);
        idle();
        ShadowActivity.IntentForResult control = shadowOf(scan).getNextStartedActivityForResult();
        // The binding for BluetoothLeService is registered before the control screen is built, so
        // the bindService call made during its setup gets the binder of a real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class),
                Robolectric.setupService(BluetoothLeService.class).onBind(null));
        DeviceSIFGLUCOControlActivity meterScreen =
                Robolectric.buildActivity(DeviceSIFGLUCOControlActivity.class, control.intent).setup().get();
        idle();
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(meter.service());
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        meter.send(gatt, shadowOf(gatt).getGattCallback());
        idle();
        if (!meterScreen.isFinishing()) {
            // a glucose reading stays on the meter's screen until the user goes back
            meterScreen.onBackPressed();
        }
        // The result goes from the meter screen to the scan screen first, then the scan screen's
        // result goes to MainActivity; reversing the order would give MainActivity a result that
        // does not yet hold the reading.
        shadowOf(scan).receiveResult(control.intent, shadowOf(meterScreen).getResultCode(),
                shadowOf(meterScreen).getResultIntent());
        shadowOf(main).receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        idle();
    }

    @Test
    public void glucoseAndCholesterolFromTheMeterSelectTheirValuesClampedToTheScale() {
        MainActivity main = main();
        AlertDialog form = newPatient(main, "Ravi Kumar", "61", "9123456780");
        // off the scale: its last or first entry
        measureSugar(main, form, R.id.btn_Connect_Glucose, new GlucoseMeter(650, 0));
        assertEquals(">600", selected(form, R.id.blood_sugar_spinner));
        measureSugar(main, form, R.id.btn_Connect_Cholesterol, new GlucoseMeter(0, 80));
        assertEquals("<100", selected(form, R.id.blood_cholesterol_spinner));
        // a meter set to mmol/L: 5.8 mmol/L glucose is 104 mg/dL, 4.9 mmol/L cholesterol 189 mg/dL
        measureSugar(main, form, R.id.btn_Connect_Glucose, new GlucoseMeter(1, 58, 0));
        assertEquals("104", selected(form, R.id.blood_sugar_spinner));
        measureSugar(main, form, R.id.btn_Connect_Cholesterol, new GlucoseMeter(1, 0, 49));
        assertEquals("189", selected(form, R.id.blood_cholesterol_spinner));
        // An in-range reading selects its own value: 105 selects "105".
        measureSugar(main, form, R.id.btn_Connect_Glucose, new GlucoseMeter(105, 0));
        assertEquals("105", selected(form, R.id.blood_sugar_spinner));
        measureSugar(main, form, R.id.btn_Connect_Cholesterol, new GlucoseMeter(0, 190));
        assertEquals("190", selected(form, R.id.blood_cholesterol_spinner));

        // Only the last cholesterol reading, 190, reaches the saved row; the earlier ones were
        // replaced on the spinner.
        save(form);
        assertEquals("190", rows("select * from user_data").get(0).get("blood_cholesterol"));
    }

    @Test
    public void spo2IsMeasuredThroughTheRecorderFromTheHomeScreen() throws Exception {
        BluetoothDevice device = recorder();
        SelectOption home = Robolectric.buildActivity(SelectOption.class).setup().get();
        // The home screen starts SPO2Activity for a result; the SpO2 value comes back as the
        // "spo2" extra and is shown in an alert on the home screen.
        click(home, R.id.btn_select_spo2);
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SPO2Activity.class.getName(), request.intent.getComponent().getClassName());
        SPO2Activity spo2 = Robolectric.buildActivity(SPO2Activity.class, request.intent).setup().get();
        click(spo2, R.id.btnStart);
        pickRecorder(spo2);
        await("the recorder link", () -> connected(device));
        idle();

        // about 13 s of frames: the first 1000 readings settle, the next 2000 are averaged
        feed(device, new CardioTrackRecorder(75).spo2(95), 3200);
        // Advancing the main looper's clock by 21 s lets the timed measurement run to its end.
        // After that the screen has finished with RESULT_OK, "95", and a closed recorder link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(spo2.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(spo2).getResultCode());
        assertEquals("95", shadowOf(spo2).getResultIntent().getStringExtra("spo2"));
        assertFalse(connected(device));

        shadowOf(home).receiveResult(request.intent, shadowOf(spo2).getResultCode(), shadowOf(spo2).getResultIntent());
        idle();
        assertEquals("SpO2: 95 %", message(latestAlert()));
    }

    @Test
    public void spo2LinkLostWhileMeasuringLetsTheUserStartAgain() throws Exception {
        BluetoothDevice device = recorder();
        SPO2Activity spo2 = Robolectric.buildActivity(SPO2Activity.class).setup().get();
        click(spo2, R.id.btnStart);
        pickRecorder(spo2);
        await("the recorder link", () -> connected(device));
        idle();
        feed(device, new CardioTrackRecorder(75), 250);
        // Closing the link mid-measurement must give the device_connection_lost toast; after 21 s
        // more the screen is still open with Start enabled again.
        link(device).close(); // the recorder switched off
        await("the lost-link toast",
                () -> spo2.getString(R.string.device_connection_lost).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertFalse(spo2.isFinishing());
        assertTrue(spo2.findViewById(R.id.btnStart).isEnabled());
    }

    @Test
    public void spo2WithTheRecorderSwitchedOffSaysDeviceNotFound() throws Exception {
        BluetoothDevice device = recorder();
        // Opening and closing a socket on the recorder before SPO2Activity starts plays the
        // recorder being switched off. The status must then read device_not_found, then the
        // recorder's id on its own line.
        device.createRfcommSocketToServiceRecord(SPP).close();
        SPO2Activity spo2 = Robolectric.buildActivity(SPO2Activity.class).setup().get();
        click(spo2, R.id.btnStart);
        pickRecorder(spo2);
        TextView status = (TextView) spo2.findViewById(R.id.text_status);
        // The status is filled from the connection attempt, so the test waits for any text before
        // comparing the whole of it.
        await("the device-not-found note", () -> status.length() > 0);
        assertEquals(spo2.getString(R.string.device_not_found) + "\n" + RECORDER_ID, status.getText().toString());
        assertTrue(spo2.findViewById(R.id.btnStart).isEnabled());
        assertFalse(spo2.isFinishing());
    }

    @Test
    public void patientPhotoIsTakenAndUploadedWithThePatient() {
        MainActivity main = main();
        AlertDialog form = newPatient(main, "Ravi Kumar", "61", "9123456780");
        // The form starts Custom_CameraActivity with the patient id as "useridkey". Capturing
        // writes /sdcard/<id>.png and sets image_capture. The same id and path then appear in the
        // upload intent, tying the photo to this patient.
        click(form.findViewById(R.id.btn_camera));
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(Custom_CameraActivity.class.getName(), camera.getComponent().getClassName());
        String id = camera.getStringExtra("useridkey");
        Custom_CameraActivity shot = Robolectric.buildActivity(Custom_CameraActivity.class, camera).setup().get();
        click(shot, R.id.button_capture);
        assertTrue(shot.isFinishing());
        File photo = new File("/sdcard/" + id + ".png");
        assertTrue(photo.isFile());
        assertEquals(true, getStatic("image_capture"));

        save(form);
        Intent upload = upload();
        assertEquals(id, upload.getStringExtra("userid"));
        assertEquals(photo.getPath(), upload.getStringExtra("patientimage"));
    }

    @Test
    public void dateOfBirthGivesTheAge() {
        MainActivity main = main();
        click(main, R.id.btn_new_patient);
        AlertDialog form = latestAlert();
        click(form.findViewById(R.id.btn_calendar));
        // The calendar button opens a DatePickerDialog, the latest dialog shown.
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -42);
        birthday.add(Calendar.DAY_OF_MONTH, 1); // 42 tomorrow
        // A birthday 42 years back plus one day has not yet come round this year, so the form
        // shows completed years, 41. Calendar months from get() feed updateDate unchanged, since
        // both count from 0.
        picker.updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("41", ((EditText) form.findViewById(R.id.text_age_patient)).getText().toString());
        // no birthday in the future
        assertTrue(picker.getDatePicker().getMaxDate() <= System.currentTimeMillis());
    }
}
