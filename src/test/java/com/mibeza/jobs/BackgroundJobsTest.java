/*
 * Exercises the app's background work end to end under Robolectric. Each test boots the phone with
 * Phone.boot and seeds the licensed preferences with Phone.licensed. It then triggers a receiver
 * or service the way the app would. It checks the outcome through database rows, what
 * ServiceStandIn kept, preferences, alarms, notifications and local broadcasts. A receiver that
 * reschedules itself is checked with rearmed, which demands exactly one pending alarm aimed back
 * at that receiver. tearDown stops ServiceStandIn after every test, including tests that stop and
 * restart it midway.
 */
package com.mibeza.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.other.ArchiveAndPurgeBroadCast;
import com.mibeza.other.CheckLicenseBroadCast;
import com.mibeza.screen.CheckInternetBroadCast;
import com.mibeza.screen.FatchECG;
import com.mibeza.service.MakeArchiveAndPurgeFileService;
import com.mibeza.service.MyFirebaseInstanceIDService;
import com.mibeza.service.MyFirebaseMessagingService;
import com.mibeza.service.PriorityUploadFileService;
import com.mibeza.service.RetryAutoConsultService;
import com.mibeza.service.SyncAllDataToServerService;
import com.mibeza.service.UpdateImeiOnServerService;
import com.mibeza.stub.service.ServiceStandIn;
import com.mibeza.utill.SharedPrefranceManager;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

/**
 * The background jobs (jobs.md G): each run from where the app starts it, on the phone's schedule, against the
 * service stand-in, from the state a successful licence check leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * PAT_UID joins three parts with @: the doctor id 101 and the alias clinic that Phone.licensed
     * stores, then the local patient id.
     */
    static final String ID = "5032024083000123";
    static final String PAT_UID = "101@clinic@" + ID;

    /**
     * These are the preferences Phone.licensed returns. Tests use them to flip the account's
     * active flag and the Firebase token.
     */
    private SharedPrefranceManager prefs;

    @Before
    public void setUp() throws Exception {
        Phone.boot();
        // Every test starts licensed and active; a test that needs another state changes it
        // itself.
        prefs = Phone.licensed();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) Jobs.app().getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm a receiver has just set, checked to come back to that receiver after the delay. */
    private static ShadowAlarmManager.ScheduledAlarm rearmed(Class<?> receiver, long delay) {
        // Exactly one pending alarm is allowed; a second one would mean the receiver scheduled
        // itself twice.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isBroadcast());
        // triggerAtTime must fall within the last second before now plus the delay. For example,
        // with a 30000 ms delay at elapsedRealtime 100000, it must lie in (129000, 130000].
        assertTrue(alarm.triggerAtTime > SystemClock.elapsedRealtime() + delay - 1000);
        assertTrue(alarm.triggerAtTime <= SystemClock.elapsedRealtime() + delay);
        return alarm;
    }

    @Test
    public void internetWatcherStartsTheJobsWhenOnlineAndComesBackEvery30Seconds() throws Exception {
        // The listener is registered before the broadcast is sent, so the first status report
        // cannot be missed.
        List<Intent> status = Jobs.localBroadcasts(CheckInternetBroadCast.NETWORK_AVAILABLE_ACTION);
        Jobs.app().sendBroadcast(new Intent(Jobs.app(), CheckInternetBroadCast.class));
        // Once the watcher has reported, the five services are expected to have started, in
        // exactly this order.
        Jobs.waitFor(() -> !status.isEmpty());
        assertEquals(Arrays.asList("StatusCheckService", "PriorityUploadFileService", "UploadPatientTextFileService",
                "RetryAutoConsultService", "SyncAllDataToServerService"), Jobs.names(Jobs.started()));
        assertTrue(status.get(0).getBooleanExtra(CheckInternetBroadCast.IS_NETWORK_AVAILABLE, false));

        // offline, the next round starts nothing and says so
        ConnectivityManager cm = (ConnectivityManager) Jobs.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next round must count as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Firing the re-armed alarm delivers the next 30-second round without waiting in real
        // time.
        shadowOf(alarms()).fireAlarm(rearmed(CheckInternetBroadCast.class, 30000));
        Jobs.waitFor(() -> status.size() == 2);
        assertFalse(status.get(1).getBooleanExtra(CheckInternetBroadCast.IS_NETWORK_AVAILABLE, true));
        // An empty list means the offline round started no service.
        assertEquals(Collections.emptyList(), Jobs.started());
        // Offline as well, the watcher arms itself again for 30 s.
        rearmed(CheckInternetBroadCast.class, 30000);
    }

    @Test
    public void patientAndZippedEcgFilesUploadEndAsSinkRowsAndStoredData() throws Exception {
        // The name holds & and spaces; it must reach the service unchanged, as checked below.
        List<String> files = Jobs.patient(ID, "Ravi & Asha Kumar", 2);
        // Unlike the watcher test, which has no patient, this list ends with
        // PatientInformationUploadService.
        assertEquals(Arrays.asList("StatusCheckService", "PriorityUploadFileService", "UploadPatientTextFileService",
                "RetryAutoConsultService", "SyncAllDataToServerService", "PatientInformationUploadService"), Jobs.tick());
        // the patient record goes from PatientInformationUploadService's own timer
        Jobs.waitFor(() -> Jobs.rows("select server_upload_flag from user_data").equals(List.of("1")));

        // Jobs.rows joins a row's columns with |, so sink|1|1 means the record is synced and both
        // of its upload flags are set.
        assertEquals(List.of("sink|1|1"), Jobs.rows("select servicestatus, server_upload_flag, file_count_upload_flag from user_data"));
        assertEquals(List.of("1", "1"), Jobs.rows("select server_upload_flag from patient_file"));
        // After the upload, only the two ECG files remain in the patient's folder.
        assertEquals(2, new File(files.get(0)).getParentFile().list().length); // the upload zips are gone

        JSONObject patient = new JSONArray(Jobs.get(Jobs.BASE + "getPatientDetails/PatientList/doc_id/101@clinic@")).getJSONObject(0);
        assertEquals(PAT_UID, patient.getString("id"));
        assertEquals("Ravi & Asha Kumar", patient.getString("name"));
        // Every captured log message is scanned; neither the patient's name nor the complaint word
        // may appear in any of them.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) { // the patient's name and complaint stay out of the device log
            assertFalse(log.msg, log.msg.contains("Asha") || log.msg.contains("chest"));
        }
        assertEquals("54", patient.getString("age"));
        JSONArray stored = new JSONArray(Jobs.get(Jobs.BASE + "getPatientDetails/textFilesinfo/patient_id/" + PAT_UID));
        assertEquals(2, stored.length());
        assertEquals("72", stored.getJSONObject(0).getString("heart_rate"));
        // Each file is looked up by its name, and its text must match on the service apart from
        // surrounding whitespace.
        for (String path : files) {
            String name = new File(path).getName();
            assertEquals(Files.readString(new File(path).toPath()).trim(), Jobs.get(Jobs.BASE + "patient/filedata/" + name).trim());
        }
    }

    @Test
    public void filesPastThePriorityShareGoInTheSamePassAndTheRecordIsSinkOnceTheCountsMatch() throws Exception {
        // A share of 1 makes PriorityUploadFileService send one file per patient. Without this
        // value, getUserFile_upload_to_server answers 10.
        Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).edit().putString("file_upload_to_server", "1").commit();
        Jobs.patient(ID, "Ravi Kumar", 3);
        Jobs.run(new Intent(Jobs.app(), PriorityUploadFileService.class));
        // Only the first file, by path order, is flagged, and the service counts one file for the
        // patient.
        assertEquals(List.of("1", "0", "0"), Jobs.rows("select server_upload_flag from patient_file order by file_path"));
        assertEquals("1", Jobs.get(Jobs.BASE + "numberOfFile/patient_id/" + PAT_UID));

        // the rest follow; the server's count differed when it was asked, so the record waits for the next round
        Jobs.tick();
        assertEquals(List.of("1", "1", "1"), Jobs.rows("select server_upload_flag from patient_file order by file_path"));
        assertEquals(List.of("unsink"), Jobs.rows("select servicestatus from user_data"));
        // The second round finds the service's count equal to the local three and marks the record
        // sink.
        Jobs.tick();
        assertEquals(List.of("sink"), Jobs.rows("select servicestatus from user_data"));
    }

    @Test
    public void aFileGoneFromTheCardHoldsUpNoOtherPatientsUploads() throws Exception {
        // A share of 1 leaves each patient's second file to the pass that sends the rest.
        Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).edit().putString("file_upload_to_server", "1").commit();
        List<String> gone = Jobs.patient(ID, "Ravi Kumar", 2);
        Jobs.patient("5032024083000456", "Asha Rao", 2);
        // The first patient's second file is deleted from the card while its patient_file row
        // remains.
        assertTrue(new File(gone.get(1)).delete());
        Jobs.tick();
        // Both of the other patient's files must be flagged, even though the missing file is met
        // in the same round.
        assertEquals(List.of("1", "1"), Jobs.rows("select server_upload_flag from patient_file where userid=5032024083000456"));
    }

    @Test
    public void syncEndsWhenTheServerAnswersTheFileCountWithAnErrorPage() throws Exception {
        Jobs.patient(ID, "Ravi Kumar", 1);
        ServiceStandIn.stop();
        HttpServer probed = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0); // the internet probe's port
        // ServiceStandIn is down, so both ports are served here. Port 80 has no context, so the
        // JDK server answers 404 to whatever reaches it. Port 443 answers every path through the
        // context below.
        HttpsServer gateway = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        gateway.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        // Every request, whatever its path, gets status 502 with an HTML body instead of JSON.
        gateway.createContext("/", ex -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(502, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        probed.start();
        gateway.start();
        try {
            Jobs.run(new Intent(Jobs.app(), SyncAllDataToServerService.class));
        } finally {
            gateway.stop(0);
            probed.stop(0);
        }
        // The run returns and the record stays unsink.
        assertEquals(List.of("unsink"), Jobs.rows("select servicestatus from user_data"));
    }

    @Test
    public void uploadsWaitWhileTheServiceIsUnreachableAndGoOnceItIsBack() throws Exception {
        Jobs.patient(ID, "Ravi Kumar", 2);
        // With ServiceStandIn down, a full round must leave every flag at 0 and the record unsink.
        ServiceStandIn.stop();
        Jobs.tick();
        assertEquals(List.of("unsink|0|0"), Jobs.rows("select servicestatus, server_upload_flag, file_count_upload_flag from user_data"));
        assertEquals(List.of("0", "0"), Jobs.rows("select server_upload_flag from patient_file"));

        ServiceStandIn.start();
        Jobs.tick();
        Jobs.waitFor(() -> Jobs.rows("select server_upload_flag from user_data").equals(List.of("1")));
        assertEquals(List.of("sink"), Jobs.rows("select servicestatus from user_data"));
        assertEquals(List.of("1", "1"), Jobs.rows("select server_upload_flag from patient_file"));
        // Once ServiceStandIn is back, it counts both of the patient's files.
        assertEquals("2", Jobs.get(Jobs.BASE + "numberOfFile/patient_id/" + PAT_UID));
    }

    @Test
    public void archiveAndPurgeRunFromMainActivitysBroadcastAndAgainEverySixHours() throws Exception {
        Jobs.app().sendBroadcast(new Intent(Jobs.app(), ArchiveAndPurgeBroadCast.class));
        // Idling the main looper delivers the broadcast, and the receiver starts exactly one
        // service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("MakeArchiveAndPurgeFileService"), Jobs.names(Jobs.started()));

        // The period is six hours in milliseconds: 6 × 60 × 60 × 1000 = 21,600,000.
        shadowOf(alarms()).fireAlarm(rearmed(ArchiveAndPurgeBroadCast.class, 6 * 60 * 60 * 1000));
        shadowOf(Looper.getMainLooper()).idle();
        // The fired alarm runs the same receiver again; it starts the job once more and arms the
        // next alarm.
        assertEquals(List.of("MakeArchiveAndPurgeFileService"), Jobs.names(Jobs.started()));
        rearmed(ArchiveAndPurgeBroadCast.class, 6 * 60 * 60 * 1000);
    }

    @Test
    public void archiveTakesOldSyncedRecordsAndPurgeRemovesThemOnlyOnceArchived() throws Exception {
        // ids[3] is six digits, unlike the sixteen-digit others, and the closing loop expects it
        // to be left untouched.
        String[] ids = {"1000000000000001", "1000000000000002", "1000000000000003", "100001", "1000000000000005"};
        for (String id : ids) {
            Jobs.patient(id, "Patient " + id, 2);
        }
        // All records start synced and ten days old. Then ids[0] is made three days old, ids[2] is
        // made unsynced and ids[4] is made new.
        Jobs.sql("update user_data set servicestatus='sink', created_at=datetime('now','-10 day')");
        Jobs.sql("update user_data set created_at=datetime('now','-3 day') where userid=" + ids[0]);
        Jobs.sql("update user_data set servicestatus='unsink' where userid=" + ids[2]);
        Jobs.sql("update user_data set created_at=datetime('now') where userid=" + ids[4]);
        Intent job = new Intent(Jobs.app(), MakeArchiveAndPurgeFileService.class);

        // the licence sets no periods: nothing is touched
        Jobs.run(job);
        // While both periods are the getters' default of "0", no row may gain patient_file_data,
        // so nothing is archived.
        assertEquals(5, Jobs.rows("select userid from user_data where patient_file_data is null").size());
        assertFalse(new File(Phone.SDCARD, "ECG/Archive").exists());

        Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).edit()
                .putString("archival_period", "2").putString("purge_period", "5").commit();
        Jobs.run(job);
        File archive = new File(Phone.SDCARD, "ECG/Archive");
        // 3 days old and synced: archived, rows kept
        assertEquals(List.of("A"), Jobs.rows("select patient_file_data from user_data where userid=" + ids[0]));
        assertTrue(new File(archive, ids[0] + ".zip").exists());
        assertEquals(0, new File(Phone.SDCARD, "ECG/" + ids[0]).list().length);
        assertEquals(2, Jobs.rows("select * from patient_file where userid=" + ids[0]).size());
        // 10 days old and synced: archived then purged, rows and archive gone
        assertEquals(List.of(), Jobs.rows("select * from user_data where userid=" + ids[1]));
        assertEquals(List.of(), Jobs.rows("select * from patient_file where userid=" + ids[1]));
        assertFalse(new File(archive, ids[1] + ".zip").exists());
        // not synced, a sample, or new: kept as they were
        for (String id : new String[]{ids[2], ids[3], ids[4]}) {
            // Jobs.rows renders an SQL null as the text null.
            assertEquals(id, List.of("null"), Jobs.rows("select patient_file_data from user_data where userid=" + id));
            assertEquals(id, 2, new File(Phone.SDCARD, "ECG/" + id).list().length);
        }
    }

    @Test
    public void licenceRefreshKeepsRefusingAndChangesNothing() throws Exception {
        Jobs.patient(ID, "Ravi Kumar", 1);
        Map<String, ?> before = Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).getAll();
        // CheckLicenseBroadCast is expected to start PeriodicallyCheckLicense once and arm itself
        // again for six hours.
        Jobs.app().sendBroadcast(new Intent(Jobs.app(), CheckLicenseBroadCast.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = Jobs.started();
        assertEquals(List.of("PeriodicallyCheckLicense"), Jobs.names(started));
        rearmed(CheckLicenseBroadCast.class, 6 * 60 * 60 * 1000);

        Jobs.run(started.get(0));
        // The device registers under its stored ANDROID_ID with an empty token, since none is
        // stored. The preferences must then equal the snapshot, entry for entry.
        assertEquals(Map.of("356938035643809", ""), Jobs.kept("deviceTokens"));
        assertEquals(before, Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).getAll());
        // The patient row survives a licence check that licenses nothing.
        assertEquals(1, Jobs.rows("select * from user_data").size());

        // a device that is not active is not checked at all, and stays unlicensed
        prefs.putUserAccountActiveStatus(false);
        // The restart is expected to begin with nothing kept, so the empty deviceTokens map below
        // shows that no registration was sent.
        ServiceStandIn.start();
        Jobs.run(started.get(0));
        assertEquals(Map.of(), Jobs.kept("deviceTokens"));
        assertFalse(prefs.getUserAccountActiveStatus());
    }

    @Test
    public void deviceIdsOfBothSimsGoToTheServer() throws Exception {
        TelephonyManager tm = (TelephonyManager) Jobs.app().getSystemService(Context.TELEPHONY_SERVICE);
        // Two SIM slots with distinct device ids; ServiceStandIn keeps them under doctor id 101.
        shadowOf(tm).setPhoneCount(2);
        shadowOf(tm).setDeviceId(0, "356938035643809");
        shadowOf(tm).setDeviceId(1, "356938035643817");
        Jobs.run(new Intent(Jobs.app(), UpdateImeiOnServerService.class));
        Map<String, String[]> imeis = Jobs.kept("imeis");
        assertArrayEquals(new String[]{"356938035643809", "356938035643817"}, imeis.get("101"));
    }

    @Test
    public void newFirebaseTokenIsStoredAndSentOnlyForAnActiveAccount() throws Exception {
        // The action a Firebase token-refresh intent carries.
        Intent refresh = new Intent(Jobs.app(), MyFirebaseInstanceIDService.class).setAction("com.google.firebase.INSTANCE_ID_EVENT");
        prefs.putDeviceFireBaseToken("old-token");
        prefs.putUserAccountActiveStatus(false);
        // With the account inactive, the stored token stays as it was and nothing is sent.
        Jobs.run(refresh);
        assertEquals("old-token", prefs.getDeviceFireBaseToken());
        assertEquals(Map.of(), Jobs.kept("deviceTokens"));

        // the install's token is stored and the device registers with it
        prefs.putUserAccountActiveStatus(true);
        Jobs.run(refresh);
        String token = prefs.getDeviceFireBaseToken();
        // The new token must be non-empty and different from old-token. The device registers with
        // it, and the licence stays Active.
        assertFalse(token.isEmpty() || token.equals("old-token"));
        assertEquals(Map.of("356938035643809", token), Jobs.kept("deviceTokens"));
        assertEquals("Active", Jobs.app().getSharedPreferences("mmypref", Context.MODE_PRIVATE).getString("licence", ""));
    }

    @Test
    public void firebaseMessagesCheckTheSpecialistOrNotifyOfTheAiResult() throws Exception {
        Intent message = new Intent(Jobs.app(), MyFirebaseMessagingService.class).setAction("com.google.firebase.MESSAGING_EVENT");
        // A message with id specialist is expected to start only StatusCheckService.
        Jobs.run(new Intent(message).putExtra("id", "specialist"));
        assertEquals(List.of("StatusCheckService"), Jobs.names(Jobs.started()));

        Jobs.run(new Intent(message).putExtra("id", "AI").putExtra("title", "AI interpretation").putExtra("body", "Sinus rhythm"));
        assertEquals(List.of(), Jobs.started());
        NotificationManager nm = (NotificationManager) Jobs.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 1, and tapping it opens FatchECG.
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("AI interpretation", shadowOf(n).getContentTitle());
        assertEquals("Sinus rhythm", shadowOf(n).getContentText());
        assertEquals(FatchECG.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void automaticConsultThatFailedIsSentAgainWhenOnline() throws Exception {
        Jobs.patient(ID, "Ravi Kumar", 1);
        DatabaseManager db = new DatabaseManager(Jobs.app());
        // The patient's consult status is stored as Resend.
        db.insertImmI_Patient_disease_status(ID, "Resend");
        db.ClosingDatabase();
        Intent retry = new Intent(Jobs.app(), RetryAutoConsultService.class);

        // the service does not answer: the consult stays to be resent
        ServiceStandIn.stop();
        Jobs.run(retry);
        // While the service does not answer, the status stays Resend.
        assertEquals(List.of("Resend"), Jobs.rows("select specialist_patient_disease_confirmed from patient_details_for_specialist"));

        ServiceStandIn.start();
        // The listener is registered before the tick, so the first StatusCheckService update is
        // caught.
        List<Intent> updates = Jobs.localBroadcasts("com.mibeza.screen.StatusCheckService");
        Jobs.tick();
        assertEquals(List.of("Under Processing"), Jobs.rows("select specialist_patient_disease_confirmed from patient_details_for_specialist"));
        assertEquals(ID, updates.get(0).getStringExtra("pat_id"));
        Map<String, Map<String, String>> consults = Jobs.kept("consults");
        // The consult is registered with record type A and the patient's name, and the specialist
        // service reports it Pending.
        assertEquals("A", consults.get(PAT_UID).get("record_type"));
        assertEquals("Ravi Kumar", consults.get(PAT_UID).get("name"));
        assertEquals("Pending", new JSONObject(Jobs.get("http://service.example/ReportService/api/specialist/current_status/pat_uid/" + PAT_UID)).getString("status"));
    }

    @Test
    public void unsyncedPatientsFilesAreSentRawAndTheRecordIsSinkWhenTheCountsMatch() throws Exception {
        List<String> files = Jobs.patient(ID, "Ravi Kumar", 2);
        Jobs.patient("5032024083000456", "Asha Rao", 2);
        // lastfile is 2 for the first patient, which matches its two files, and 3 for the second,
        // which has only two. So only the first record may become sink.
        Jobs.sql("update user_data set servicestatus='unsink', lastfile='2' where userid=" + ID);
        Jobs.sql("update user_data set servicestatus='unsink', lastfile='3' where userid=5032024083000456");
        Jobs.run(new Intent(Jobs.app(), SyncAllDataToServerService.class));

        assertEquals(List.of(ID + "|sink", "5032024083000456|unsink"), Jobs.rows("select userid, servicestatus from user_data order by userid"));
        // The second file's raw text must reach the service as it is on the card.
        assertEquals(Files.readString(new File(files.get(1)).toPath()).trim(),
                Jobs.get(Jobs.BASE + "patient/filedata/" + new File(files.get(1)).getName()).trim());
        JSONObject stored = new JSONArray(Jobs.get(Jobs.BASE + "getPatientDetails/textFilesinfo/patient_id/" + PAT_UID)).getJSONObject(0);
        // The interval values are read from the first record the service stored for the patient.
        assertEquals("160", stored.getString("PR_Interval"));
        assertEquals("380", stored.getString("QT_Interval"));
    }
}
