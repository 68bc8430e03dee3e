/*
 * Drives MainActivity through its ECG jobs under Robolectric on a landscape 1280x800 dp display,
 * with CardioTrackRecorder traffic fed over the shadow Bluetooth link. A typical test gets the
 * recorder device, opens the activity, starts a recording through the private helpers, feeds whole
 * screens of samples and then stops. It then checks the views, database rows, saved files,
 * preferences and the started upload service. setUp prepares the clinic through the Bench helpers
 * before each test, and tearDown shuts Phone down after it, so tests do not share an open phone.
 */
package com.mibeza.jobs;

import static com.mibeza.jobs.Bench.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.PatientInformationUploadService;
import com.mibeza.screen.R;
import com.mibeza.stub.device.CardioTrackRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ECG jobs of MainActivity (jobs.md A1-A7), run from their buttons with the CardioTrack recorder stand-in at the
 * other end of the Bluetooth link. The heart rate needs a display wide enough for three beats per screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class EcgRecordingJobsTest {

    @Before
    public void setUp() throws Exception {
        clinic();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /**
     * The cast fails with a ClassCastException if the id names a view that is not a TextView, so
     * pass only text fields here.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** New patient, "Start test", a recording button and the recorder connected: the patient's id. */
    private static String startRecording(MainActivity main, int button) {
        // Only name, age and mobile are typed in, so gender stays at the form's default, which the
        // saved patient row later shows as Male.
        AlertDialog form = newPatient(main, "Asha Rao", "54", "9876543210");
        click(form.findViewById(R.id.btn_strat_test));
        String id = text(main, R.id.txt_patient_id);
        click(main, button);
        pickRecorder(main);
        // Returning only once plotstatus is true means any feed that follows reaches a live plot
        // rather than a link that is still connecting.
        await("the recorder link", () -> MainActivity.plotstatus);
        return id;
    }

    /**
     * Returns the confirmation alert that the stop button raises, so the caller can check its text
     * before answering it.
     */
    private static AlertDialog stop(MainActivity main) {
        click(main, R.id.btn_dclose);
        return latestAlert();
    }

    /**
     * The idle after the click lets the work the answer queues on the main looper run before the
     * caller asserts on its results.
     */
    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void twelveLeadEcgIsRecordedAndSavedAtTheRecordersRate() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        String id = startRecording(main, R.id.btn_12_lead_L_ECG);

        // five screens: the first is analysed only, each further one is saved as a file
        feed(device, new CardioTrackRecorder(75).spo2(97), 5 * SCREEN + 250);
        // Five screens plus 250 samples give four saved rows at this point: the first screen is
        // analysed only and is not yet a file.
        assertEquals(4, rows("select * from patient_file where userid=?", id).size());
        // At 75 beats per minute the RR interval is 60000 / 75 = 800 ms, which is the RR_Interval
        // every file row must hold below.
        assertEquals("75", text(main, R.id.txt_heartrate));
        assertEquals("97 %", text(main, R.id.txt_spo2));
        assertEquals("80 %", text(main, R.id.txt_battery));
        assertEquals("Normal", text(main, R.id.txt_heartRate_msg));
        assertTrue("the link stays open until the user stops", connected(device));

        AlertDialog stop = stop(main);
        assertEquals(main.getString(R.string.msg_do_you_want_to_stop_ecg), message(stop));
        yes(stop);
        // the recording ends with the Print / PDF choice
        assertEquals(main.getString(R.string.msg_do_you_want_print_ecg), message(latestAlert()));

        Map<String, String> patient = rows("select * from user_data where userid=?", id).get(0);
        assertEquals("Asha Rao#" + id, patient.get("username"));
        assertEquals("54", patient.get("userage"));
        assertEquals("Male", patient.get("usergender"));
        assertEquals("9876543210", patient.get("user_mobile"));
        assertEquals("12", patient.get("lead_type"));
        assertEquals("unsink", patient.get("servicestatus"));
        assertEquals("1", patient.get("firstfile"));
        // Stopping adds one more file, so the rows go from four to five, and lastfile 5 matches
        // the five file rows read next.
        assertEquals("5", patient.get("lastfile"));
        assertEquals("1", patient.get("ecg_closed_properly_flag"));
        assertEquals("97", patient.get("spo2"));
        assertEquals(RECORDER_ID, patient.get("cardiotrack_version"));
        assertEquals(LATITUDE, Double.parseDouble(patient.get("user_latitude")), 1e-6);
        assertEquals(LONGITUDE, Double.parseDouble(patient.get("user_longitude")), 1e-6);

        List<Map<String, String>> files = rows("select * from patient_file where userid=? order by file_path", id);
        assertEquals(5, files.size());
        // Sorting by file_path lists the files in _001, _002 … order, so index n matches suffix
        // n+1. The fixed "_00" prefix only fits fewer than ten files.
        for (int n = 0; n < files.size(); n++) {
            Map<String, String> file = files.get(n);
            assertEquals("/sdcard/ECG/" + id + "/101@clinic@" + id + "_00" + (n + 1) + ".txt", file.get("file_path"));
            assertTrue(new File(file.get("file_path")).isFile());
            assertEquals("75", file.get("heartrate"));
            assertEquals("800", file.get("RR_Interval"));
            assertEquals("Normal", file.get("heart_rate_msg"));
            assertEquals("Normal", file.get("QRS_Axis"));
            assertEquals("97", file.get("Spo2"));
            // the recorder's QRS spans about 90 ms, its T wave about 180 ms, its P wave about 80 ms
            int qrs = Integer.parseInt(file.get("QRS_Complex"));
            int st = Integer.parseInt(file.get("ST_Segment"));
            int t = Integer.parseInt(file.get("T_Wave"));
            int p = Integer.parseInt(file.get("P_Wave"));
            assertTrue("QRS " + qrs, qrs >= 80 && qrs <= 130);
            assertTrue("T " + t, t >= 150 && t <= 250);
            assertTrue("P " + p, p >= 40 && p <= 120);
            // Each interval must be the sum of its parts: QT is QRS + ST + T, and PR is P + PR
            // segment, all in ms from the same file.
            assertEquals(qrs + st + t, Integer.parseInt(file.get("QT_Interval")));
            assertEquals(p + Integer.parseInt(file.get("PR_Segment")), Integer.parseInt(file.get("PR_Interval")));
            // QTc = QT / sqrt(RR in s), of the file's own screen
            assertEquals(Integer.parseInt(file.get("QT_Interval")) / Math.sqrt(0.8), Integer.parseInt(file.get("QTc_Interval")), 1);
        }

        // a file: the recorder's bytes as decimals joined by "~", with the time of each lead II sample
        String content = new String(Files.readAllBytes(new File(files.get(1).get("file_path")).toPath()),
                StandardCharsets.US_ASCII);
        // Tokens that contain ":" are sample times in hours:minutes:seconds:millis. Each must come
        // exactly 4 ms after the one before, which is 250 samples a second.
        SimpleDateFormat clock = new SimpleDateFormat("H:m:s:S", Locale.ENGLISH);
        long previous = -1;
        int samples = 0;
        for (String token : content.split("~")) {
            if (token.contains(":")) {
                long time = clock.parse(token).getTime();
                if (previous >= 0) {
                    assertEquals(4, time - previous);
                }
                previous = time;
                samples++;
            }
        }
        // each sample's 0xF1 frame: battery 80 %, SpO2 97 % as the recorder codes it
        String spo2Frame = "~241~80~" + (int) Math.floor(300.92 - 2.51 * 97) + "~";
        // For SpO2 97 the coded byte is floor(300.92 − 2.51 × 97) = floor(300.92 − 243.47) =
        // floor(57.45) = 57, so the frame is "~241~80~57~". Removing every copy and dividing the
        // lost length by the frame length counts the frames, which must be within 2 of the sample
        // count.
        assertEquals(samples, (content.length() - content.replace(spo2Frame, "").length()) / spo2Frame.length(), 2);
        // One saved file holds one screen of lead II samples, give or take 10.
        assertEquals(SCREEN, samples, 10);

        // The patient_info preferences keep the last patient started, with the lead type stored as
        // an int and not as text.
        SharedPreferences info = main.getSharedPreferences("patient_info", Context.MODE_PRIVATE);
        assertEquals(id, info.getString("id", null));
        assertEquals("Asha Rao", info.getString("name", null));
        assertEquals("54", info.getString("age", null));
        assertEquals(12, info.getInt("leadType", 0));
        assertEquals("Asha Rao#" + id, main.getSharedPreferences("ECG", Context.MODE_PRIVATE).getString("username", null));

        // The patient is also sent to PatientInformationUploadService, and the intent carries the
        // id, the lead type as text and the bare name without "#id".
        Intent upload = nextService(PatientInformationUploadService.class);
        assertNotNull("the patient goes to the server while online", upload);
        assertEquals(id, upload.getStringExtra("userid"));
        assertEquals("12", upload.getStringExtra("lead_type"));
        assertEquals("Asha Rao", upload.getStringExtra("username"));
    }

    @Test
    public void rightSidedAndSixLeadEcgsKeepTheirLeadTypeAndNeedThreeScreens() throws Exception {
        BluetoothDevice device = recorder();
        // Each pair is a recording button and the lead_type it must store: 10 for right-sided
        // 12-lead and 6 for six-lead. lastLead is the last entry the lead spinner must offer for
        // each kind.
        int[][] kinds = {{R.id.btn_12_leadBack_L_ECG, 10}, {R.id.btn_6_lead_L_ECG, 6}};
        String[] lastLead = {"V6R", "aVF"};
        for (int k = 0; k < kinds.length; k++) {
            // The shadow Bluetooth state is reset so that each round's activity connects through a
            // fresh socket.
            ShadowBluetoothDevice.reset();
            MainActivity main = main();
            String id = startRecording(main, kinds[k][0]);
            assertEquals(String.valueOf(kinds[k][1]), rows("select lead_type from user_data where userid=?", id)
                    .get(0).get("lead_type"));
            Spinner leads = (Spinner) main.findViewById(R.id.spn_chhanel);
            assertEquals(lastLead[k], leads.getAdapter().getItem(leads.getAdapter().getCount() - 1));

            feed(device, new CardioTrackRecorder(75), 2 * SCREEN);
            AlertDialog stop = stop(main);
            // Two screens are under the minimum, so stop is refused. Answering Yes only closes the
            // note, and plotting goes on, as the next line checks.
            assertEquals("Take atleast three screens", message(stop));
            yes(stop);
            assertTrue(MainActivity.plotstatus);
            feed(device, new CardioTrackRecorder(75), 3 * SCREEN);
            yes(stop(main));
            Map<String, String> patient = rows("select * from user_data where userid=?", id).get(0);
            assertEquals(String.valueOf(kinds[k][1]), patient.get("lead_type"));
            // Five screens in total leave at least four files in the patient's folder, and the
            // folder's count must equal the stored lastfile.
            int saved = new File("/sdcard/ECG/" + id).list().length;
            assertTrue(saved >= 4);
            assertEquals(String.valueOf(saved), patient.get("lastfile"));
        }
    }

    /**
     * A quick ECG skips the patient form: quick start, the 12-lead quick button, the recorder
     * pick, then a wait for plotting.
     */
    private static void startQuickEcg(MainActivity main) {
        click(main, R.id.btn_Quick_start);
        click(main, R.id.btn_12_lead_Q_ECG);
        pickRecorder(main);
        await("the recorder link", () -> MainActivity.plotstatus);
    }

    @Test
    public void quickEcgShowsTheRateAndStoresNothing() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        startQuickEcg(main);
        feed(device, new CardioTrackRecorder(75), 3 * SCREEN);
        assertEquals("75", text(main, R.id.txt_heartrate));

        // no three-screen minimum: stopping starts the screen afresh
        yes(stop(main));
        // Stopping a quick ECG finishes the activity and launches MainActivity again, and leaves
        // no patient row, no file row and nothing under /sdcard/ECG.
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rows("select * from user_data").isEmpty());
        assertTrue(rows("select * from patient_file").isEmpty());
        String[] stored = new File("/sdcard/ECG").list();
        assertTrue(stored == null || stored.length == 0);
    }

    @Test
    public void leadZoomAndIntervalControlsChangeTheLiveDisplay() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        startRecording(main, R.id.btn_12_lead_L_ECG);
        feed(device, new CardioTrackRecorder(75), 2 * SCREEN);

        Spinner leads = (Spinner) main.findViewById(R.id.spn_chhanel);
        assertEquals(View.VISIBLE, leads.getVisibility());
        // Spinner positions map to display modes: 4 shows lead 2 alone at grid size 2, 1 shows
        // limb leads at grid size 1, and 2 shows the chest leads.
        leads.setSelection(4); // Lead 2 alone, on a larger grid
        idle();
        assertEquals(2, getStatic("selected_channel"));
        assertEquals(2, getStatic("grid_size"));
        leads.setSelection(1); // limb leads
        idle();
        assertEquals(true, getStatic("six_channel"));
        assertEquals(1, getStatic("grid_size"));
        leads.setSelection(2); // precordial leads
        idle();
        assertEquals(false, getStatic("six_channel"));
        assertEquals(true, getStatic("chest_lead"));
        // Changing the lead view must not stop the live plot.
        assertTrue(MainActivity.plotstatus);

        // zoom from 1.0 in steps of 0.1 up to 2.0 and down to 0.1
        for (int i = 0; i < 10; i++) {
            click(main, R.id.img_btn_zoom_in);
        }
        // Ten zoom-in clicks from 1.0 give 1.0 + 10 × 0.1 = 2.0, the upper limit.
        assertEquals(2.0, MainActivity.multiplication_factor, 0.01);
        // An eleventh zoom-in only shows the toast, because the factor is already at its maximum.
        click(main, R.id.img_btn_zoom_in);
        assertEquals("No More Zoom In", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 19; i++) {
            click(main, R.id.img_btn_zoom_out);
        }
        // Nineteen zoom-out clicks from 2.0 give 2.0 − 19 × 0.1 = 0.1, the lower limit, and one
        // more click only shows a toast.
        assertEquals(0.1, MainActivity.multiplication_factor, 0.01);
        click(main, R.id.img_btn_zoom_out);
        assertEquals("No More Zoom Out", ShadowToast.getTextOfLatestToast());
        assertEquals(0.1, MainActivity.multiplication_factor, 0.01);

        // the interval panel opens and closes
        View panel = main.findViewById(R.id.layout_heartRate_MSG_BG);
        // The info button toggles the interval panel. The RR text is "800  ms" with two spaces,
        // while QRS only has to end in " ms".
        click(main, R.id.btn_ecg_info);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("800  ms", text(main, R.id.txt_rr_interval));
        assertTrue(text(main, R.id.txt_qrs_complex).endsWith(" ms"));
        assertEquals("Normal", text(main, R.id.txt_QRS_degree));
        click(main, R.id.btn_ecg_info);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void heartRateAndBatteryAlertsShowUnlessMuted() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        startQuickEcg(main);
        View banner = main.findViewById(R.id.layout_heartRate_MSG_BG_mid);

        // A 50 bpm recorder at 20 % battery raises the bradycardia message with its banner and the
        // low-battery view.
        feed(device, new CardioTrackRecorder(50).battery(20), 2 * SCREEN);
        assertEquals("50", text(main, R.id.txt_heartrate));
        assertEquals(main.getString(R.string.msg_possible_bradycardia), text(main, R.id.txt_heartRate_msg));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("20 %", text(main, R.id.txt_battery));
        View lowBattery = main.findViewById(R.id.layout_battery_level);
        assertEquals(View.VISIBLE, lowBattery.getVisibility());
        // Two seconds of main-looper time pass, and after them the low-battery view must be hidden
        // again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, lowBattery.getVisibility());

        // At 110 bpm the message switches to tachycardia on the same running recording.
        feed(device, new CardioTrackRecorder(110).battery(90), 2 * SCREEN);
        assertEquals("110", text(main, R.id.txt_heartrate));
        assertEquals("Possible Tachycardia", text(main, R.id.txt_heartRate_msg));
        yes(stop(main));

        // alerts muted in the settings: the message is kept, no banner
        main.getSharedPreferences("mypref", Context.MODE_PRIVATE).edit().putBoolean("alert_value", true).commit();
        // A new activity needs a fresh socket for the same device, so the shadow Bluetooth state
        // is reset first.
        ShadowBluetoothDevice.reset();
        MainActivity muted = main();
        startQuickEcg(muted);
        // With alert_value true the heart-rate message is still written, but the mid-screen banner
        // stays GONE.
        feed(device, new CardioTrackRecorder(50), 2 * SCREEN);
        assertEquals(muted.getString(R.string.msg_possible_bradycardia), text(muted, R.id.txt_heartRate_msg));
        assertEquals(View.GONE, muted.findViewById(R.id.layout_heartRate_MSG_BG_mid).getVisibility());
    }

    @Test
    public void screenCaptureSavesTheLiveScreen() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        startRecording(main, R.id.btn_12_lead_L_ECG);
        feed(device, new CardioTrackRecorder(75), SCREEN);
        // A capture writes exactly one non-empty .PNG under /sdcard/ECG/Screenshots, toasts its
        // full path and leaves btn_clicked false.
        click(main, R.id.img_btn_capture);
        File[] shots = new File("/sdcard/ECG/Screenshots").listFiles();
        assertNotNull(shots);
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".PNG") && shots[0].length() > 0);
        assertEquals("Screenshot saved: " + shots[0].getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.btn_clicked);
    }

    @Test
    public void lostLinkOffersRetryWhichReconnectsOrCloseWhichStartsAfresh() throws Exception {
        BluetoothDevice device = recorder();
        MainActivity main = main();
        String id = startRecording(main, R.id.btn_12_lead_L_ECG);
        feed(device, new CardioTrackRecorder(75), 2 * SCREEN);
        assertTrue("the link stays open until it is pulled", connected(device));

        // the recorder switched off
        link(device).close();
        // Closing the link from the recorder's side must raise the connection-lost alert. The wait
        // polls until that alert's message matches.
        await("the lost-link dialog", () -> latestAlert() != null
                && main.getString(R.string.msg_blutooth_connection_lost).equals(message(latestAlert())));
        AlertDialog lost = latestAlert();
        // retry: the recorder again (switched on: a new socket)
        ShadowBluetoothDevice.reset();
        // Yes is the retry: the recorder is picked again and must connect on the new socket. Three
        // more screens then add at least three file rows.
        yes(lost);
        pickRecorder(main);
        await("the recorder link again", () -> connected(device));
        feed(device, new CardioTrackRecorder(75), 3 * SCREEN);
        assertTrue(rows("select * from patient_file where userid=?", id).size() >= 3);

        // lost again, then Close: the screen starts afresh
        link(device).close();
        // The wait insists on an alert other than the first one, so the old, already answered
        // dialog cannot satisfy it.
        await("the lost-link dialog", () -> latestAlert() != lost && latestAlert().isShowing()
                && main.getString(R.string.msg_blutooth_connection_lost).equals(message(latestAlert())));
        // The negative button is Close: plotting stops, the activity finishes and MainActivity is
        // launched afresh.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(MainActivity.plotstatus);
        assertTrue(main.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recorderIsPairedWithItsPin() throws Exception {
        BluetoothDevice device = recorder();
        // With no bond, quick start does not go on to the leads but asks for pairing with the
        // recorder id.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        MainActivity main = main();
        click(main, R.id.btn_Quick_start);
        AlertDialog pair = latestAlert();
        assertEquals("Please pair the device " + RECORDER_ID, message(pair));
        yes(pair);
        // Answering Yes starts Bluetooth discovery, and the ACTION_FOUND broadcast for the
        // recorder must then cancel it.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // what the phone reports while it finds and bonds the recorder
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        // For a PIN pairing request the activity must answer with the PIN "1234" set on the
        // device.
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN));
        idle();
        assertEquals("1234", new String(shadowOf(device).getPin(), StandardCharsets.UTF_8));
        // After the bond state turns BONDED, the broadcast makes the progress dialog report
        // success, and quick start then shows the lead buttons.
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
        assertEquals("Paired successfully!", String.valueOf(shadowOf((ProgressDialog) latestDialog()).getMessage()));

        // paired: quick start goes on to the lead choice
        click(main, R.id.btn_Quick_start);
        assertTrue(main.findViewById(R.id.btn_12_lead_Q_ECG).isShown());
    }

    @Test
    public void anotherRecorderIsChosenFromTheDeviceTableAfterAFailedConnection() throws Exception {
        BluetoothDevice device = recorder();
        // A second recorder, CT1002, is added to the device table before the activity opens, so
        // the device list has two entries.
        DatabaseManager db = new DatabaseManager(Phone.context());
        db.addDevice("CT1002", "00:12:6F:00:10:02");
        db.ClosingDatabase();
        MainActivity main = main();

        // CT1001 is switched off
        device.createRfcommSocketToServiceRecord(SPP).close();
        // The current socket is closed and the next one is set to throw on connect, so the first
        // recorder does not answer.
        shadowOf(device.createRfcommSocketToServiceRecord(SPP)).setConnectException(new IOException("no answer"));
        click(main, R.id.btn_Quick_start);
        click(main, R.id.btn_12_lead_Q_ECG);
        pickRecorder(main);
        // A failed connection shows the device-not-found note, whose text is the recorder id, a
        // newline, then the turn-on message.
        await("the device-not-found note", () -> main.findViewById(R.id.txt_device_not_found).getVisibility() == View.VISIBLE);
        assertEquals(RECORDER_ID + "\n" + main.getString(R.string.msg_please_turn_on_deivce),
                text(main, R.id.txt_device_not_found_msg));

        click(main, R.id.btn_setting);
        await("the device list", () -> latestAlert() != null && latestAlert().findViewById(R.id.paired_devices) != null);
        GridView grid = (GridView) latestAlert().findViewById(R.id.paired_devices);
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the second grid entry, CT1002. Picking it stores its hardware id, its
        // Bluetooth address and connectbtnstat as the string "true".
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();
        SharedPreferences selection = main.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        assertEquals("CT1002", selection.getString("hardwareid", null));
        assertEquals("00:12:6F:00:10:02", selection.getString("bluetoothid", null));
        assertEquals("true", selection.getString("connectbtnstat", null));
        assertEquals("Cardiotrack Device CT1002 selected as default device", ShadowToast.getTextOfLatestToast());
        // not paired yet: the pair check follows
        assertEquals("Please pair the device CT1002", message(latestAlert()));
    }

    @Test
    public void withoutAChosenRecorderATestDoesNotStart() {
        // No recorder() call is made here, so no recorder is chosen. Tapping start test only shows
        // the prompt and adds no patient row.
        MainActivity main = main();
        AlertDialog form = newPatient(main, "Asha Rao", "54", "9876543210");
        click(form.findViewById(R.id.btn_strat_test));
        assertEquals(main.getString(R.string.msg_please_select_cardiotrack_device_first), message(latestAlert()));
        assertTrue(rows("select * from user_data").isEmpty());
        // No activity is started for a result, so the recording never begins.
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
