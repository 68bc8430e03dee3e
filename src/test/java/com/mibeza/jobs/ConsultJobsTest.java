package com.mibeza.jobs;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.screen.FatchECG;
import com.mibeza.screen.MainActivity;
import com.mibeza.screen.R;
import com.mibeza.screen.RemarkAddedPDFViewerActivity;
import com.mibeza.screen.StatusCheckService;
import com.mibeza.service.MyFirebaseMessagingService;
import com.mibeza.stub.device.CardioTrackRecorder;
import com.mibeza.stub.service.ServiceStandIn;
import com.mibeza.utill.WebServiceTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs D1-D5: a record sent to the specialist, its status polled, the remark PDF, the AI interpretation. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

    private static final String PATIENT = "1532024101500101";
    /**
     * The service and the stored consult know the patient by this composite id, the clinic prefix
     * followed by PATIENT; the automatic-consult jobs build it the same way from a recorded user
     * id.
     */
    private static final String PAT_UID = "101@clinic@" + PATIENT;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.boot();
        Phone.licensed();
        // Every test relies on this one stored ECG record, so the first row of the patient list is
        // always this patient.
        Records.ecg(app, PATIENT, "Asha Rao", 52, "Female", 12, "2024-03-01 10:00:00", 3, 72, "Normal");
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** What the service answers about the consult of a patient (specialist/current_status). */
    static JSONObject serviceStatus(String patUid) throws Exception {
        // The service is asked directly rather than through the app, so the assertions see what
        // actually reached it; a failed connection surfaces as an exception.
        try (InputStream in = new URL("https://service.example/ReportService/api/specialist/current_status/pat_uid/"
                + patUid).openStream()) {
            // The whole body is read before parsing, and an answer that is not a JSON object fails
            // here.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static PatientListSingleBean stored() {
        // This runs the same query the list screen uses and takes its first row, so it assumes at
        // least one stored record.
        return new DatabaseManager(Phone.context()).getAllPatientList(FatchECG.query).get(0);
    }

    /** The specialist button of the first row, as the list shows it now. */
    static Button consultButton(FatchECG screen) {
        ListView list = screen.findViewById(R.id.old_patient_list);
        // The row is looked up again on every call, so text and background reflect the latest
        // refresh of the list.
        return Records.row(list, 0).findViewById(R.id.btn_call_immi);
    }

    /** StatusCheckService run as the system runs it when the alarm, the network receiver or a push starts it. */
    static void poll() {
        Intent intent = new Intent(Phone.context(), StatusCheckService.class);
        // Robolectric's create() runs only onCreate; the intent reaches the service through the
        // explicit onStartCommand call below.
        StatusCheckService service = Robolectric.buildService(StatusCheckService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
    }

    static void awaitStatus(String status) throws Exception {
        awaitStatus(PATIENT, status);
    }

    static void awaitStatus(String userId, String status) throws Exception {
        Records.await(() -> {
            for (PatientListSingleBean p : new DatabaseManager(Phone.context()).getAllPatientList(FatchECG.query)) {
                // The expected status goes first, so a row whose confirmed status is still null is
                // simply no match.
                if (p.getUserId().equals(userId) && status.equals(p.getImmi_disease_confirmed())) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void consultRequestIsAnsweredPendingThenReviewed() throws Exception {
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        consultButton(screen).performClick();
        awaitStatus("Under Processing");
        // Locally the consult reads "Under Processing" while the service already says "Pending";
        // the stored status follows the service only after a poll.
        assertEquals("Pending", serviceStatus(PAT_UID).getString("status"));
        assertEquals(screen.getString(R.string.msg_processing), consultButton(screen).getText().toString());

        // the next poll stores what the service answers
        poll();
        awaitStatus("Pending");
        // the list is refreshed by the service's broadcast
        Records.await(() -> screen.getString(R.string.msg_pending).equals(consultButton(screen).getText().toString()));
        consultButton(screen).performClick();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.msg_is_pending), shadowOf(pending).getMessage().toString());

        assertTrue(ServiceStandIn.review(PAT_UID, "Atrial Fibrillation", "Severe", "Dr Mehta", "Anticoagulate"));
        // the service's push ("specialist") starts the next poll
        android.os.Bundle push = new android.os.Bundle();
        push.putString("id", "specialist");
        // Services started earlier are cleared, so the next started service can only be the one
        // the push starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(push));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(StatusCheckService.class.getName(), started.getComponent().getClassName());
        StatusCheckService polled = Robolectric.buildService(StatusCheckService.class, started).create().get();
        polled.onStartCommand(started, 0, 2);
        awaitStatus("Atrial Fibrillation");
        PatientListSingleBean row = stored();
        assertEquals("Severe", row.getSeverity());
        assertEquals("Dr Mehta", row.getConcerend_doc());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // the service notifies beside its foreground notice, which the system takes away as the service ends
        Records.await(() -> shadowOf(polled).isStoppedBySelf());
        // The foreground notice is removed once the service has stopped itself, so the first
        // notification left is the review notice.
        polled.stopForeground(Service.STOP_FOREGROUND_REMOVE);
        assertEquals("Specialist has reviewed the patient report.Please check.", shadowOf(notifications)
                .getAllNotifications().get(0).extras.getString("android.text"));
        Records.await(() -> screen.getString(R.string.msg_view_remark).equals(consultButton(screen).getText().toString()));
        // Severity decides the colour: this "Severe" review gives the red background, and the "No
        // Problems" review in the next test gives the green one.
        assertEquals(R.drawable.btn_status_red, shadowOf(consultButton(screen).getBackground()).getCreatedFromResId());
        // the patient's data and the status checks travel encrypted
        Jobs.sentOverTls("specialist/register_patient/pat_uid/" + PAT_UID);
        Jobs.sentOverTls("specialist/current_status/pat_uid/" + PAT_UID);
    }

    @Test
    public void reviewedConsultOpensTheSpecialistsRemarkPdf() throws Exception {
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        consultButton(screen).performClick();
        awaitStatus("Under Processing");
        ServiceStandIn.review(PAT_UID, "Normal Sinus Rhythm", "No Problems", "Dr Mehta", "No action needed");
        poll();
        Records.await(() -> screen.getString(R.string.msg_view_remark).equals(consultButton(screen).getText().toString()));
        assertEquals(R.drawable.green_status_btn, shadowOf(consultButton(screen).getBackground()).getCreatedFromResId());

        consultButton(screen).performClick();
        Intent toRemark = shadowOf(app).getNextStartedActivity();
        assertEquals(RemarkAddedPDFViewerActivity.class.getName(), toRemark.getComponent().getClassName());
        assertEquals(PAT_UID, toRemark.getStringExtra("pat_uid"));
        RemarkAddedPDFViewerActivity viewer = Robolectric.buildActivity(RemarkAddedPDFViewerActivity.class, toRemark)
                .setup().get();
        // The viewer finishes itself once it has handed the file to a PDF app.
        Records.await(viewer::isFinishing);
        // the checksum the service sent matched: the cached copy is opened in a PDF viewer
        File remark = new File(app.getFilesDir(), "Report_Specialist_Remark/" + PAT_UID + ".pdf");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Uri.encode escapes '@', so the path segment becomes "101%40clinic%40" followed by the
        // patient id and ".pdf".
        assertEquals("content://" + app.getPackageName() + ".provider/specialist_remarks/"
                + Uri.encode(PAT_UID) + ".pdf", view.getData().toString());
        String text = RecordsJobsTest.pageText(remark, 1);
        assertTrue(text, text.contains("Remark: No action needed") && text.contains("Dr Mehta"));

        // opened again: from the copy on the phone, with the service gone
        Phone.shutdown();
        RemarkAddedPDFViewerActivity again = Robolectric.buildActivity(RemarkAddedPDFViewerActivity.class, toRemark)
                .setup().get();
        // This is checked right after setup with no waiting, because the cached copy is served
        // while the service is down.
        assertTrue(again.isFinishing());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void consultMarkedResendIsSentAgain() throws Exception {
        // an automatic consult that could not be sent (MainActivity marks it "Resend")
        DatabaseManager db = new DatabaseManager(app);
        db.insertImmI_Patient_disease_status(PATIENT, "Resend");
        // The database is closed before the screen is built, so the list reads the "Resend" status
        // just written.
        db.ClosingDatabase();
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        assertEquals("Resend", consultButton(screen).getText().toString());

        // offline: nothing is sent, the user is told
        Phone.shutdown();
        consultButton(screen).performClick();
        Records.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog
                .getLatestAlertDialog()).equals(screen.getString(R.string.msg_please_check_internet)));
        assertEquals("Resend", stored().getImmi_disease_confirmed());

        // the service already holds it (the first answer was lost): the app takes it as sent and polls
        ServiceStandIn.start();
        // The "success" answer confirms the record already exists on the service before the button
        // is pressed again.
        assertTrue(new WebServiceTask().objRegisterPatient(PAT_UID, "Asha Rao", "Female", "52", "9876501234", null,
                "Pending", "A").contains("success"));
        // Cleared so the next started service is the poll started by this click.
        shadowOf(app).clearStartedServices();
        consultButton(screen).performClick();
        awaitStatus("Under Processing");
        assertEquals(StatusCheckService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Records.await(() -> screen.getString(R.string.msg_processing).equals(consultButton(screen).getText().toString()));
        consultButton(screen).performClick();
        // The expected text, trailing space included, is exactly what the app shows.
        assertEquals("under processing please wait ", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void consultAndAiNeedTheirLicenceFlags() throws Exception {
        // The licence flags live in "mmypref", which is a separate file from "mypref"; commit
        // writes synchronously, so the screen built next reads "N".
        app.getSharedPreferences("mmypref", 0).edit().putString("Cardiologist_connect", "N")
                .putString("AI_connect", "N").commit();
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        consultButton(screen).performClick();
        assertEquals(screen.getString(R.string.msg_no_licensed_to_send_specialist_consult),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        aiButton(screen).performClick();
        assertEquals(screen.getString(R.string.msg_no_licensed_to_view_ai_interpretation),
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // The main looper is drained, so any send that had been queued would have run before the
        // service is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(serviceStatus(PAT_UID).getBoolean("error")); // nothing reached the service
    }

    static Button aiButton(FatchECG screen) {
        ListView list = screen.findViewById(R.id.old_patient_list);
        return Records.row(list, 0).findViewById(R.id.btn_cardiolog_ai);
    }

    @Test
    public void aiInterpretationShowsTheServicesAnswer() throws Exception {
        Records.upload(app, PATIENT, "Asha", 52, "Female", 12);
        FatchECG screen = Robolectric.buildActivity(FatchECG.class).setup().get();
        aiButton(screen).performClick();
        // The AI answer arrives asynchronously, so the test waits for the dialog titled
        // "Cardiotrack" rather than taking whatever dialog is latest.
        Records.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Cardiotrack".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("AI interpretation is not available for this patient",
                message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    /**
     * A 12-lead recording on MainActivity (Bench: the recorder chosen and paired, a new patient, "Start test"),
     * with automatic consult on; the patient's id once enough is recorded to stop.
     */
    static String recordWithAutomaticConsult(MainActivity main, BluetoothDevice device) throws Exception {
        AlertDialog form = Bench.newPatient(main, "Ravi Iyer", "58", "9876501234");
        Bench.click(form.findViewById(R.id.btn_strat_test));
        // The id is read after "Start test", which is the point where the screen shows it.
        String id = ((TextView) main.findViewById(R.id.txt_patient_id)).getText().toString();
        Bench.click(main, R.id.btn_12_lead_L_ECG);
        Bench.pickRecorder(main);
        Bench.await("the recorder link", () -> MainActivity.plotstatus);
        // Two screens are enough to stop a 12-lead recording; right-sided and six-lead recordings
        // ask for three.
        Bench.feed(device, new CardioTrackRecorder(72), 2 * Bench.SCREEN);
        return id;
    }

    static void stopRecording(MainActivity main) {
        Bench.click(main, R.id.btn_dclose);
        StartSteps.press(Bench.latestAlert(), DialogInterface.BUTTON_POSITIVE);
    }

    /** Bench's clinic with the automatic consult switched on (Settings); the paired recorder. */
    static BluetoothDevice clinicWithAutomaticConsult() throws Exception {
        Bench.clinic();
        // Written synchronously before Bench.main() builds the screen that reads it.
        Phone.context().getSharedPreferences("mmypref", 0).edit().putBoolean("automatic_consult_value", true).commit();
        return Bench.recorder();
    }

    @Test
    public void automaticConsultIsSentWhenARecordingStops() throws Exception {
        BluetoothDevice device = clinicWithAutomaticConsult();
        MainActivity main = Bench.main();
        String userId = recordWithAutomaticConsult(main, device);
        stopRecording(main);
        awaitStatus(userId, "Under Processing");
        // The service key is built as PAT_UID is, but from the recorded user id.
        assertEquals("Pending", serviceStatus("101@clinic@" + userId).getString("status"));
        assertEquals(app.getString(R.string.msg_do_you_want_print_ecg), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void automaticConsultWithoutInternetIsMarkedForResending() throws Exception {
        BluetoothDevice device = clinicWithAutomaticConsult();
        MainActivity main = Bench.main();
        String userId = recordWithAutomaticConsult(main, device);
        // Going offline before the stop makes the automatic send fail at the moment the recording
        // ends.
        Phone.shutdown();
        stopRecording(main);
        awaitStatus(userId, "Resend");
        // A failed send does not hold up the recording flow: the toast appears and the Print / PDF
        // choice still follows.
        assertEquals(app.getString(R.string.msg_please_check_internet), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.msg_do_you_want_print_ecg), message(ShadowAlertDialog.getLatestAlertDialog()));
    }
}
