/*
 * Drives the settings screen's jobs end to end under Robolectric. Each test builds a
 * SettingActivity after setUp boots the app, marks it licensed and turns Bluetooth on. It then
 * clicks buttons, answers the dialogs shown and checks the results in shared preferences, the
 * mob_ecg database, files under Phone.SDCARD, toasts, started intents and the service's own
 * replies. Service data is seeded through StartSteps.get and post before the screen opens, and
 * ServiceStandIn.stop() is called mid-test to send later requests down the no-internet path. Sync
 * tests run PatientSyncService by hand after the click, then wait on the button's label.
 */
package com.mibeza.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.Email_Support_Activity;
import com.mibeza.screen.FatchECG;
import com.mibeza.screen.QrCodeReaderActivity;
import com.mibeza.screen.R;
import com.mibeza.screen.SettingActivity;
import com.mibeza.service.PatientSyncService;
import com.mibeza.stub.service.ServiceStandIn;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.mibeza.jobs.StartSteps.alertSaying;
import static com.mibeza.jobs.StartSteps.await;
import static com.mibeza.jobs.StartSteps.get;
import static com.mibeza.jobs.StartSteps.nextActivity;
import static com.mibeza.jobs.StartSteps.open;
import static com.mibeza.jobs.StartSteps.post;
import static com.mibeza.jobs.StartSteps.press;
import static com.mibeza.jobs.StartSteps.showingAlert;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings jobs (jobs.md §2 E1-E15) run from SettingActivity behind the licence check, with the service stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SettingsJobsTest {

    /**
     * Phone id for a second phone of the same doctor. The sync tests upload one patient under it,
     * so they can check which phone's patients each sync brings back.
     */
    private static final String OTHER_PHONE = "9774d56d682e549c";
    private Application app;
    /**
     * Default locale, saved in setUp and restored in tearDown so a language chosen in one test
     * does not leak into the next.
     */
    private Locale locale;

    @Before
    public void setUp() throws Exception {
        locale = Locale.getDefault();
        // Every screen a test opens afterwards sees a licensed app and an enabled Bluetooth
        // adapter.
        app = Phone.boot();
        Phone.licensed();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() {
        // Dialogs still open are closed before the app shuts down, so the next test's showingAlert
        // lookups start empty.
        StartSteps.closeDialogs();
        Phone.shutdown();
        Locale.setDefault(locale);
    }

    private SettingActivity settings() {
        // setup() drives the activity through create, start, resume and visible, so its buttons
        // are laid out and clickable at once.
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static void choose(AlertDialog dialog, int item) {
        // The main looper is idled so that work posted by the item's listener, such as finishing
        // the screen, has run before the caller asserts.
        shadowOf(dialog).clickOnItem(item);
        ShadowLooper.idleMainLooper();
    }

    // E1: the language chosen is kept and Settings opens again in it, with its own words in each language offered
    @Test
    public void languageChoiceRestartsSettingsInIt() throws Exception {
        // Order matches the items of the language dialog. The loop walks it backwards so the last
        // pick is item 0: with six languages the picks are 5, 4, 3, 2, 1, 0, and Settings ends in
        // the language whose label was captured as english.
        String[] languages = {"en", "in", "tl", "vi", "ru", "es"};
        SettingActivity settings = settings();
        String english = ((Button) settings.findViewById(R.id.btn_alert_setting)).getText().toString();
        Set<String> words = new HashSet<>();
        for (int item = languages.length - 1; item >= 0; item--) {
            click(settings, R.id.btn_langauage);
            choose(showingAlert(), item);

            assertEquals(languages[item], prefs("CommonPrefs").getString("Language", ""));
            assertTrue(settings.isFinishing());
            // Each pick finishes this screen. The intent it started is opened as the fresh
            // SettingActivity that the next pass and the final checks use.
            settings = open(nextActivity(), SettingActivity.class);
            words.add(((Button) settings.findViewById(R.id.btn_alert_setting)).getText().toString());
        }
        // Six different labels for one button show that each language has its own wording.
        assertEquals(languages.length, words.size());
        assertEquals(english, ((Button) settings.findViewById(R.id.btn_alert_setting)).getText().toString());
    }

    // E2: where PDF reports come from
    @Test
    public void pdfSourceChoiceIsStored() throws Exception {
        SettingActivity settings = settings();

        click(settings, R.id.btn_pdf_preference);
        choose(showingAlert(), 1);
        assertEquals(1, new SharedPrefranceManager(app).getPDF_Preference());

        click(settings, R.id.btn_pdf_preference);
        // When the dialog is opened again, the stored choice is shown as the checked item.
        assertEquals(1, showingAlert().getListView().getCheckedItemPosition());
        choose(showingAlert(), 0);
        assertEquals(0, new SharedPrefranceManager(app).getPDF_Preference());
    }

    // E6: the alert beep and banners on and off
    @Test
    public void alertsToggle() {
        SettingActivity settings = settings();
        Button alerts = settings.findViewById(R.id.btn_alert_setting);
        // Before any press the label is btn_disable_alert. One press stores alert_value true in
        // mypref and switches the label to btn_enable_alert; a second press stores false.
        assertEquals(app.getString(R.string.btn_disable_alert), alerts.getText().toString());

        alerts.performClick();
        assertTrue(prefs("mypref").getBoolean("alert_value", false));
        assertEquals(app.getString(R.string.btn_enable_alert), alerts.getText().toString());

        alerts.performClick();
        assertFalse(prefs("mypref").getBoolean("alert_value", true));
    }

    // E7: automatic consult on and off, only with the specialist-consult licence flag
    @Test
    public void automaticConsultToggleNeedsSpecialistLicence() throws Exception {
        SettingActivity settings = settings();
        Button consult = settings.findViewById(R.id.btn_automatic_consult);

        consult.performClick();
        // The consult flag lives in mmypref, a separate file from mypref.
        assertTrue(prefs("mmypref").getBoolean("automatic_consult_value", false));
        assertEquals(app.getString(R.string.btn_automatic_consult_on), consult.getText().toString());
        // A second, fresh SettingActivity shows the same label, so the label is rebuilt from the
        // stored value.
        assertEquals(app.getString(R.string.btn_automatic_consult_on),
                ((Button) settings().findViewById(R.id.btn_automatic_consult)).getText().toString());

        // With Cardiologist_connect set to N, the next press is refused with the licence message
        // and automatic_consult_value stays true.
        prefs("mmypref").edit().putString("Cardiologist_connect", "N").commit();
        consult.performClick();
        alertSaying(app.getString(R.string.msg_no_licensed_to_send_specialist_consult));
        assertTrue(prefs("mmypref").getBoolean("automatic_consult_value", false));
    }

    // E8, E9: the blood-pressure and glucose meter models
    @Test
    public void meterModelsAreStored() {
        SettingActivity settings = settings();

        click(settings, R.id.btn_select_bpm);
        AlertDialog bpm = showingAlert();
        // With no stored model, the second radio button starts checked. Pressing the fourth stores
        // that model's string in bpmPrefs and closes the dialog right away.
        assertTrue(((RadioButton) bpm.findViewById(R.id.radioButton2)).isChecked());
        bpm.findViewById(R.id.radioButton4).performClick();
        assertEquals("Beurer BM85", prefs("bpmPrefs").getString("bpmType", ""));
        assertFalse(bpm.isShowing());

        click(settings, R.id.btn_select_bpm);
        assertTrue(((RadioButton) showingAlert().findViewById(R.id.radioButton4)).isChecked());

        // glucoseType is set to none first; the second radio button's model string is then
        // expected in glucosePrefs.
        prefs("glucosePrefs").edit().putString("glucoseType", "none").commit();
        click(settings, R.id.btn_select_glucose);
        showingAlert().findViewById(R.id.radioButton2).performClick();
        assertEquals("Samico GL", prefs("glucosePrefs").getString("glucoseType", ""));
    }

    private AlertDialog addDeviceForm(SettingActivity settings) {
        click(settings, R.id.btn_add_device);
        return showingAlert();
    }

    private static void typeDevice(AlertDialog form, String id) {
        ((EditText) form.findViewById(R.id.edit_new_device_id)).setText(id);
        form.findViewById(R.id.btn_done).performClick();
    }

    private List<String[]> devicesOnPhone() {
        new DatabaseManager(app).ClosingDatabase();
        List<String[]> rows = new ArrayList<>();
        SQLiteDatabase db = app.openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
        // Each row is {hardwareid, bluetoothid}, ordered by hardwareid, so callers get a fixed
        // order for size and content checks.
        try (Cursor c = db.rawQuery("select hardwareid, bluetoothid from add_hardware order by hardwareid", null)) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        db.close();
        return rows;
    }

    private void assertSelected(String hardwareId) {
        SharedPreferences mypref = prefs("mypref");
        assertEquals(hardwareId, mypref.getString("hardwareid", ""));
        assertEquals("true", mypref.getString("connectbtnstat", ""));
        String address = mypref.getString("bluetoothid", "");
        // The address doubles as the failure message, so a malformed stored address appears in the
        // report.
        assertTrue(address, BluetoothAdapter.checkBluetoothAddress(address));
        boolean listed = false;
        for (String[] row : devicesOnPhone()) {
            // Accumulates over every row. The device counts as listed only if some row pairs this
            // id with the same Bluetooth address that mypref holds.
            listed |= row[0].equals(hardwareId) && row[1].equals(address);
        }
        assertTrue(listed);
    }

    // E3: a device added by its id (in any case) is registered on the account, listed, made the default and offered for pairing
    @Test
    public void addDeviceByIdSelectsItAndAsksToPair() throws Exception {
        SettingActivity settings = settings();

        // The id is typed in lower case. The pairing prompt and the toast echo it as typed, while
        // the stored id, the default and the account's list hold it upper-cased as CT-1001.
        typeDevice(addDeviceForm(settings), "ct-1001");

        alertSaying("Please pair the device ct-1001");
        assertEquals("Cardiotrack Device ct-1001 added successfully", ShadowToast.getTextOfLatestToast());
        assertSelected("CT-1001");
        // User 101 is the account these tests run as, and the service's device list for it must
        // now include the id.
        assertTrue(get("getDeviceList/user_id/101").contains("CT-1001"));
    }

    /** A camera preview frame (NV21, the size the camera gives) showing the text as a QR code. */
    private static byte[] frameShowing(String text) throws Exception {
        // Worked size: the Y plane takes 640 × 480 = 307200 bytes and the interleaved chroma
        // another 153600, 460800 bytes in all.
        int width = 640, height = 480;
        byte[] frame = new byte[width * height * 3 / 2];
        // Chroma 128 is neutral and luma 255 is white, so a null text leaves a blank white frame
        // with no code in it.
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, width * height, (byte) 255);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luma to 0. The 300 × 300 code is centred: (640 − 300) /
                        // 2 = 170 across and (480 − 300) / 2 = 90 down.
                        frame[(y + 90) * width + x + 170] = 0;
                    }
                }
            }
        }
        return frame;
    }

    // E3 by QR code: the reader answers the code it sees as "result", and the device is added as if typed
    @Test
    public void addDeviceByQrCode() throws Exception {
        SettingActivity settings = settings();
        AlertDialog form = addDeviceForm(settings);

        form.findViewById(R.id.btn_scan_qr_code).performClick();
        Intent scan = nextActivity();
        QrCodeReaderActivity reader = open(scan, QrCodeReaderActivity.class);
        // A blank frame must leave the reader open; only the frame carrying CT-2002 finishes it
        // with RESULT_OK.
        reader.onPreviewFrame(frameShowing(null), null);
        assertFalse(reader.isFinishing());
        reader.onPreviewFrame(frameShowing("CT-2002"), null);
        assertTrue(reader.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
        // The reader's result is handed back to Settings with the same intent that started the
        // reader. This fills the form's id field and runs the add as if the id had been typed.
        shadowOf(settings).receiveResult(scan, Activity.RESULT_OK, shadowOf(reader).getResultIntent());

        assertEquals("CT-2002", ((EditText) form.findViewById(R.id.edit_new_device_id)).getText().toString());
        alertSaying("Please pair the device CT-2002");
        assertSelected("CT-2002");

        form.findViewById(R.id.btn_scan_qr_code).performClick();
        Intent again = nextActivity();
        QrCodeReaderActivity cancelled = open(again, QrCodeReaderActivity.class);
        // Leaving the reader with back gives a cancelled result, which Settings answers with the
        // scan_cancelled toast.
        cancelled.onBackPressed();
        shadowOf(settings).receiveResult(again, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        assertEquals(app.getString(R.string.scan_cancelled), ShadowToast.getTextOfLatestToast());
    }

    // E3 rules: empty id, an id the service rejects, a device of another account, one already added, no internet
    @Test
    public void addDeviceRefusals() throws Exception {
        // CT-7007 is first registered on account 202, so when this account tries to add it, the
        // service answers Fail.
        assertEquals("Success", get("addCardioTrackDevice/user_id/202/cardiotrack_id/CT-7007"));
        SettingActivity settings = settings();
        AlertDialog form = addDeviceForm(settings);

        // Each refusal alert is confirmed with BUTTON_POSITIVE before the next attempt on the same
        // form.
        typeDevice(form, "");
        press(alertSaying(app.getString(R.string.hint_enter_new_device_id)), AlertDialog.BUTTON_POSITIVE);
        typeDevice(form, "a!");
        press(alertSaying("Invalid Device ID"), AlertDialog.BUTTON_POSITIVE);
        typeDevice(form, "CT-7007");
        press(alertSaying("Fail"), AlertDialog.BUTTON_POSITIVE);
        // None of the three refusals leaves a row in add_hardware: the empty id, the malformed a!,
        // or the other account's device.
        assertTrue(devicesOnPhone().isEmpty());

        typeDevice(form, "CT-1001");
        alertSaying("Please pair the device CT-1001").dismiss();
        typeDevice(addDeviceForm(settings), "CT-1001");
        // The repeated add is awaited because its toast comes only after the service replies. The
        // phone still keeps a single row for CT-1001.
        await("the second add", () -> "Cardiotrack Device CT-1001 Already Exists!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, devicesOnPhone().size());

        // After ServiceStandIn.stop(), the add ends at the internet message and the phone's list
        // is unchanged.
        ServiceStandIn.stop();
        typeDevice(addDeviceForm(settings), "CT-1002");
        press(alertSaying(app.getString(R.string.msg_please_check_internet)), AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, devicesOnPhone().size());
    }

    // E3 rule: a reply the app does not know (here the 404 of a wrong service address) closes "Adding the Device"
    @Test
    public void addDeviceWithAnUnknownReply() throws Exception {
        // staticurl in mmypref points the app at another base address, whose reply the app does
        // not recognise.
        prefs("mmypref").edit().putString("staticurl", "http://ecg-backend.example/EcgService/").commit();
        SettingActivity settings = settings();

        typeDevice(addDeviceForm(settings), "CT-1001");

        alertSaying(app.getString(R.string.fail));
        // Once the fail alert shows, no ProgressDialog may be left showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    private GridView deviceGrid() throws Exception {
        // The device list arrives asynchronously, so the test waits until an alert holding the
        // paired_devices grid is showing.
        await("the device list", () -> showingAlert() != null && showingAlert().findViewById(R.id.paired_devices) != null);
        return showingAlert().findViewById(R.id.paired_devices);
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each item view is built with no view to recycle and read as a TextView, giving the
            // names in adapter order.
            names.add(((android.widget.TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        return names;
    }

    // E4: the account's devices are fetched into the phone's list; the one picked becomes the default
    @Test
    public void changeDefaultDeviceFromTheAccountsList() throws Exception {
        // Two devices are registered on account 101 through the service only; the phone's own
        // table starts empty.
        assertEquals("Success", get("addCardioTrackDevice/user_id/101/cardiotrack_id/CT-1001"));
        assertEquals("Success", get("addCardioTrackDevice/user_id/101/cardiotrack_id/CT-1002"));
        SettingActivity settings = settings();

        click(settings, R.id.btn_change_device);
        GridView grid = deviceGrid();
        assertEquals(Arrays.asList("CT-1001", "CT-1002"), names(grid));
        // Clicking position 1 picks CT-1002, and the looper is idled so the selection's posted
        // work finishes before the checks.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        ShadowLooper.idleMainLooper();

        assertEquals("Cardiotrack Device CT-1002 selected as default device", ShadowToast.getTextOfLatestToast());
        assertSelected("CT-1002");
        // Both fetched devices are stored on the phone, not only the one picked.
        assertEquals(2, devicesOnPhone().size());
        alertSaying("Please pair the device CT-1002");
    }

    // E4 rules: an account without devices; without the service the phone's own list is offered
    @Test
    public void deviceListWithoutDevicesOrService() throws Exception {
        SettingActivity settings = settings();
        click(settings, R.id.btn_change_device);
        // Account 101 has no devices yet, so the admin message is shown instead of a grid.
        press(alertSaying("Please contact Cardiotrack Admin to add device"), AlertDialog.BUTTON_POSITIVE);

        typeDevice(addDeviceForm(settings), "CT-1001");
        alertSaying("Please pair the device CT-1001").dismiss();
        ServiceStandIn.stop();
        // A new SettingActivity is built after the service stops. Its grid comes from the phone's
        // add_hardware rows, which hold only CT-1001.
        settings = settings();
        click(settings, R.id.btn_change_device);
        assertEquals(Arrays.asList("CT-1001"), names(deviceGrid()));
    }

    // E5: the device id the service knows this phone by; E15: the hidden buttons stay hidden
    @Test
    public void deviceIdShown() {
        SettingActivity settings = settings();

        click(settings, R.id.btn_device_id);

        AlertDialog shown = showingAlert();
        assertEquals(app.getString(R.string.msg_android_device_id), shadowOf(shown).getTitle().toString());
        // The message is the same phone id that the sync tests pass to uploaded for this phone.
        assertEquals("356938035643809", shadowOf(shown).getMessage().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_change_domain).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_send_ecg_report).getVisibility());
    }

    /** A patient and its ECG file as a phone uploads them, through the service's own upload calls. */
    private static void uploaded(String phone, String alias, String userId, String name, String text) throws Exception {
        // The patient id joins 101, the alias and the user id with @. For example, alias clinic
        // and user id 5320241030151234 give 101@clinic@5320241030151234, and the ECG file is named
        // that plus _001.txt.
        String patUid = "101@" + alias + "@" + userId;
        // LinkedHashMap keeps the form fields in the listed order when they are posted.
        Map<String, String> p = new LinkedHashMap<>();
        // android_id ties the patient to a phone. The symptoms value holds apostrophes, which the
        // sync tests expect back unchanged.
        String[][] values = {{"p_id", patUid}, {"p_name", name}, {"p_age", "54"}, {"p_gender", "Male"},
                {"p_dese", "chest pain"}, {"p_email", "ravi@mail.example"}, {"lead_type", "12"},
                {"created_time", "2024-03-05 10:30:15"}, {"p_spo2", "97"}, {"p_bp_systalic", "132"},
                {"p_bp_diatalic", "86"}, {"p_temprature", "37"}, {"p_body_weight", "70"},
                {"p_malaria_test_result", ""}, {"p_hiv_test_result", ""}, {"p_haemoglobin_measurment", ""},
                {"p_symptoms", "O'Neil's chest pain"}, {"app_version", "O_1.16.2.19"}, {"cardiotrack_version", "CT-1001"},
                {"android_id", phone}, {"patient_mobile", "9000000001"}, {"patient_citzen_id", ""},
                {"temprature_type", "C"}, {"blood_sugar_type", ""}, {"blood_sugar", ""}, {"diabetes_test", "No"},
                {"hypertension_result", "No"}, {"obesity", "No"}, {"smoker", "No"}, {"cholesterol", ""},
                {"doctor_name", "Dr Test"}};
        for (String[] v : values) {
            p.put(v[0], v[1]);
        }
        Map<String, byte[]> images = new LinkedHashMap<>();
        images.put("patientimage", new byte[]{1, 2, 3});
        images.put("reportimage", new byte[]{4, 5, 6});
        // The patient record goes up with two small image parts and must be answered Success
        // before the ECG file is posted.
        assertEquals("Success", post("patient/addNewPatientWithDoctorName", p, images));

        Map<String, String> f = new LinkedHashMap<>();
        // patientFileName links these measurements and the file to the patient id built above.
        String[][] file = {{"heartRate", "72"}, {"patientFileName", patUid + "_001.txt"},
                {"patientFileTime", "2024-03-05 10:31:00"}, {"pWave", "90"}, {"prInterval", "160"},
                {"prSegmment", "70"}, {"qrsComplex", "88"}, {"stSegment", "100"}, {"tWave", "160"},
                {"qtInterval", "380"}, {"qtcInterval", "416"}, {"rrInterval", "833"}, {"heartRateMsg", "Normal"},
                {"heartRateTime", "2024-03-05 10:31:00"}, {"qrsAxis", "45"}, {"spo2", "97"}};
        for (String[] v : file) {
            f.put(v[0], v[1]);
        }
        Map<String, byte[]> part = new LinkedHashMap<>();
        // The file body is the given text in UTF-8; ecgFile later reads the synced copy back for
        // an exact comparison.
        part.put("file", text.getBytes(StandardCharsets.UTF_8));
        assertEquals("Success", post("files/uploadTxtFile", f, part));
    }

    /** Runs the service Settings started, as the system would. */
    private static void runStartedService(Application app) {
        // Robolectric only records startService calls. The recorded intent is taken, checked to
        // name PatientSyncService, and run through create and onStartCommand with flags 0 and
        // start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PatientSyncService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PatientSyncService.class, started).create().startCommand(0, 1);
    }

    private String[] patientRow(String userId) {
        new DatabaseManager(app).ClosingDatabase();
        SQLiteDatabase db = app.openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
        // Six columns: name, servicestatus, age, symptoms, android_id, and a count of that user's
        // patient_file rows with server_upload_flag 1.
        try (Cursor c = db.rawQuery("select username, servicestatus, userage, symptoms, android_id,"
                + " (select count(*) from patient_file f where f.userid = u.userid and f.server_upload_flag = 1)"
                + " from user_data u where userid = ?", new String[]{userId})) {
            // Returns null when no user_data row has the id; the database is closed in finally
            // even on return.
            return c.moveToFirst() ? new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                    c.getString(4), c.getString(5)} : null;
        } finally {
            db.close();
        }
    }

    private static String ecgFile(String userId) throws Exception {
        // The synced file is expected at ECG/<userId>/<userId>_001.txt under Phone.SDCARD, read as
        // UTF-8.
        return new String(Files.readAllBytes(new File(Phone.SDCARD, "ECG/" + userId + "/" + userId + "_001.txt").toPath()),
                StandardCharsets.UTF_8);
    }

    // E10: the doctor's patients recorded on this phone come back from the service as synced records with their files
    @Test
    public void syncOwnPatientsFromTheService() throws Exception {
        // One patient comes from this phone and one from OTHER_PHONE; only the first should come
        // back from this sync.
        uploaded("356938035643809", "clinic", "5320241030151234", "Ravi Kumar", "12~250~251~249");
        uploaded(OTHER_PHONE, "ward", "6320241130152345", "Meena Das", "13~240");
        SettingActivity settings = settings();
        Button sync = settings.findViewById(R.id.btn_sync_patients);

        sync.performClick();
        // While syncing, the status is 1 and the button is disabled. The started service is then
        // run so the sync can proceed.
        assertEquals(1, GetSharedPrefValues.getSyncStatus(app));
        assertFalse(sync.isEnabled());
        runStartedService(app);

        String done = app.getString(R.string.btn_sync_completed_text);
        await("the sync to complete", () -> done.equals(sync.getText().toString()));
        assertEquals(0, GetSharedPrefValues.getSyncStatus(app));
        assertTrue(sync.isEnabled());
        // username is stored as the name, a space, # and the user id. servicestatus is sink, and
        // one file is counted as uploaded.
        assertArrayEquals(new String[]{"Ravi Kumar #5320241030151234", "sink", "54", "O'Neil's chest pain", "356938035643809", "1"},
                patientRow("5320241030151234"));
        assertEquals("12~250~251~249", ecgFile("5320241030151234"));
        assertEquals(List.of("1"), Jobs.rows("select lastfile from user_data where userid=5320241030151234"));
        // The other phone's patient is not fetched.
        assertNull(patientRow("6320241130152345"));
    }

    // E10: a patient whose record the app cannot read ends the sync in an error, though the next one syncs
    @Test
    public void syncTellsAnErrorWhenOnePatientFails() throws Exception {
        uploaded("356938035643809", "clinic", "5320241030151234", "Ravi Kumar", "12~250~251~249");
        Map<String, byte[]> part = Map.of("file", "12~250".getBytes(StandardCharsets.UTF_8));
        // a second file the service keeps without its times
        assertEquals("Success", post("files/uploadTxtFile", Map.of("patientFileName", "101@clinic@5320241030151234_002.txt"), part));
        // A second patient from this phone follows the one whose extra file lacks its times.
        uploaded("356938035643809", "clinic", "5320241030151235", "Asha Rao", "13~240");
        Button sync = settings().findViewById(R.id.btn_sync_patients);

        sync.performClick();
        runStartedService(app);
        String error = app.getString(R.string.btn_sync_error);
        await("the sync to end", () -> error.equals(sync.getText().toString()));
        // Status 2 marks the failed sync, yet the later patient is still stored with status sink.
        assertEquals(2, GetSharedPrefValues.getSyncStatus(app));
        assertEquals("sink", patientRow("5320241030151235")[1]);
    }

    // E11: the patients another phone of the doctor uploaded, chosen from the service's list of that doctor's phones
    @Test
    public void syncAnotherDevicesPatients() throws Exception {
        uploaded("356938035643809", "clinic", "5320241030151234", "Ravi Kumar", "12~250~251~249");
        uploaded(OTHER_PHONE, "ward", "6320241130152345", "Meena Das", "13~240");
        SettingActivity settings = settings();
        Button sync = settings.findViewById(R.id.btn_sync_other_device);

        sync.performClick();
        await("the list of phones", () -> showingAlert() != null && showingAlert().getListView() != null);
        // Only OTHER_PHONE is offered, at position 0.
        assertEquals(OTHER_PHONE, showingAlert().getListView().getAdapter().getItem(0));
        choose(showingAlert(), 0);
        // peekNextStartedService reads the started intent without taking it, so runStartedService
        // still finds it. The alias extra carries the chosen phone's alias from its upload.
        assertEquals("ward", shadowOf(app).peekNextStartedService().getStringExtra("alias"));
        runStartedService(app);

        String done = app.getString(R.string.btn_sync_completed_text);
        await("the sync to complete", () -> done.equals(sync.getText().toString()));
        // The other-device status is back to 0. The other phone's patient is stored with that
        // phone's android_id, while this phone's patient is not fetched.
        assertEquals(0, GetSharedPrefValues.getSyncOtherDevice(app));
        assertArrayEquals(new String[]{"Meena Das #6320241130152345", "sink", "54", "O'Neil's chest pain", OTHER_PHONE, "1"},
                patientRow("6320241130152345"));
        assertEquals("13~240", ecgFile("6320241130152345"));
        assertNull(patientRow("5320241030151234"));
    }

    // E10/E11 rules: nothing on the service, no other phone, the service unreachable
    @Test
    public void syncWithNothingToFetchOrNoService() throws Exception {
        SettingActivity settings = settings();
        Button sync = settings.findViewById(R.id.btn_sync_patients);

        sync.performClick();
        runStartedService(app);
        // With nothing uploaded, the sync ends in no_patient_record_found and the button is
        // enabled again.
        press(alertSaying(app.getString(R.string.no_patient_record_found)), AlertDialog.BUTTON_POSITIVE);
        assertTrue(sync.isEnabled());

        settings.findViewById(R.id.btn_sync_other_device).performClick();
        // With no other phone on record, No device found! is shown and that button stays enabled.
        press(alertSaying("No device found!"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.findViewById(R.id.btn_sync_other_device).isEnabled());

        ServiceStandIn.stop();
        sync.performClick();
        runStartedService(app);
        alertSaying(app.getString(R.string.msg_please_check_internet));
        // Without the service, the button falls back to its btn_sync_patient_text label rather
        // than a completed or error label.
        assertEquals(app.getString(R.string.btn_sync_patient_text), sync.getText().toString());
        assertTrue(sync.isEnabled());
    }

    // E11 rule: the service's port closed while the internet is up: the failure is told and the button offered again
    @Test
    public void syncAnotherDeviceWithTheServiceUnreachable() throws Exception {
        // Only the base address changes here; ServiceStandIn is left running.
        prefs("mmypref").edit().putString("staticurl", "http://127.0.0.1:81/EcgService/api/").commit();
        Button sync = settings().findViewById(R.id.btn_sync_other_device);

        sync.performClick();

        alertSaying(app.getString(R.string.btn_sync_error));
        assertTrue(sync.isEnabled());
    }

    // E12: the troubleshooting guide is fetched as a PDF and handed to a viewer; without internet, a message
    @Test
    public void helpPdf() throws Exception {
        SettingActivity settings = settings();

        click(settings, R.id.btn_help);
        Intent view = nextActivity();

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The viewer intent names the downloaded file.
        assertTrue(view.getData().toString().endsWith("troubleshooting.pdf"));
        File pdf = new File(Phone.SDCARD, "ECG/PDF_Report/troubleshooting.pdf");
        // The saved file must begin with the %PDF signature, read as ISO-8859-1 so each byte maps
        // to one character.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // The help button is enabled again after each attempt, with or without the service.
        assertTrue(settings.findViewById(R.id.btn_help).isEnabled());

        ServiceStandIn.stop();
        click(settings, R.id.btn_help);
        alertSaying(app.getString(R.string.msg_please_check_internet));
        assertTrue(settings.findViewById(R.id.btn_help).isEnabled());
    }

    // E13: the support e-mail carries the typed text and who sends it
    @Test
    public void emailSupport() throws Exception {
        SettingActivity settings = settings();

        click(settings, R.id.btn_email_support);
        // Opening the e-mail screen finishes Settings.
        assertTrue(settings.isFinishing());
        Email_Support_Activity email = open(nextActivity(), Email_Support_Activity.class);
        ((EditText) email.findViewById(R.id.txt_email_content)).setText("The printer does not connect");
        click(email, R.id.btn_send_email);

        Intent chooser = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@helpdesk.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The body is the typed text followed by " Send By ", the user id 101, " :" and the alias
        // clinic.
        assertEquals("The printer does not connect Send By 101 :clinic", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The patient-record button finishes the e-mail screen and opens FatchECG.
        click(email, R.id.btn_patientRecord);
        assertTrue(email.isFinishing());
        assertEquals(FatchECG.class.getName(), nextActivity().getComponent().getClassName());
    }

    // E14: call support shows the number; this device places no call
    @Test
    public void callSupportShowsTheNumber() throws Exception {
        SettingActivity settings = settings();

        click(settings, R.id.btn_call_support);

        assertTrue(shadowOf(showingAlert()).getMessage().toString().endsWith("+00 00 0000 0000"));
        // No activity is started, so the app places no call itself.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
