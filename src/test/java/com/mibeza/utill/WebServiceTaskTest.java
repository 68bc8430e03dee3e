/*
 * Runs WebServiceTask and JSONParser against ServiceStandIn, which is started before each test and
 * stopped after it. The first test registers a user and then shows that device authentication
 * answers an empty list on all three hosts the app calls. The second test stops the service and
 * checks each call's failure value, and that the logs carry neither the device id nor the patient
 * name. The third test follows a consult from Pending to Reviewed, checking that the report PDF
 * arrives only after review and matches the MD5 the service sent. The fourth covers document
 * downloads.
 */
package com.mibeza.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mibeza.other.CheckInternetStatus;
import com.mibeza.stub.service.ServiceStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** WebServiceTask against the service stand-in, through the host names the app calls. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {

    static final String BASE = "http://ecg-backend.example/EcgService/api/";
    static final String PAT_UID = "501@KOL1@7";

    @Before
    public void startService() throws Exception {
        ServiceStandIn.start();
    }

    @After
    public void stopService() {
        ServiceStandIn.stop();
    }

    @Test
    public void licenceCheckRefusesOnEveryHostEvenAfterRegistration() {
        // The URL is passed already encoded (%20 for the space), with 0 as the mobile number.
        String registration = new JSONParser().getStringFromUrl(BASE + "userRegistration/user_name/Asha%20Rao/user_email/asha@clinic.example/user_mno/0/android_id/358240051111110?android_os_version=15");
        assertEquals("User Registered", registration);
        // A second registration with the same email is refused even though the name and Android id
        // differ.
        assertEquals("Email Id Already Registered", new JSONParser().getStringFromUrl(BASE + "userRegistration/user_name/A%20R/user_email/asha@clinic.example/user_mno/0/android_id/1?android_os_version=15"));

        WebServiceTask task = new WebServiceTask();
        // The host is the assertion message, so a failure names the host that answered something
        // other than "[]".
        for (String host : new String[]{"http://ecg-backend.example/EcgService/api/", "http://license-server.example/CardioTrackService/api/", "http://service.example/api/"}) {
            assertEquals(host, "[]", task.GET_Authentication(host + "authenticateDevice/device_imei/358240051111110/device_token/null"));
        }
    }

    @Test
    public void unreachableServiceReadsAsFailureAndNoInternet() {
        CheckInternetStatus probe = new CheckInternetStatus(RuntimeEnvironment.getApplication());
        // The probe reports a connection while the service runs and none once it is stopped, so it
        // depends on reaching the service.
        assertTrue(probe.hasActiveInternetConnection());
        ServiceStandIn.stop();

        assertFalse(probe.hasActiveInternetConnection());
        WebServiceTask task = new WebServiceTask();
        // Each call has its own failure value: "Failure" for authentication, "Error" for patient
        // registration, and null for a document.
        assertEquals("Failure", task.GET_Authentication(BASE + "authenticateDevice/device_imei/358240051111110/device_token/null"));
        assertEquals("Error", task.objRegisterPatient(PAT_UID, "Ravi", "Male", "54", "", "", "Pending", "M"));
        assertNull(task.downloadDocumentFromServer("eula"));
        // ShadowLog holds every message logged so far, and each one is checked for the IMEI and
        // the patient name.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) { // the failures are logged without the values they carried
            assertFalse(item.msg, item.msg.contains("358240051111110") || item.msg.contains("Ravi"));
        }
    }

    @Test
    public void consultStaysPendingUntilTheSpecialistReviewsIt() throws Exception {
        WebServiceTask task = new WebServiceTask();
        assertEquals("success", new JSONObject(task.objRegisterPatient(PAT_UID, "Ravi Kumar", "Male", "54", "", "ravi@mail.example", "Pending", "A")).getString("message"));
        // Registering the same PAT_UID again answers "Patient already Exist", even though the last
        // argument changes from "A" to "R".
        assertEquals("Patient already Exist", new JSONObject(task.objRegisterPatient(PAT_UID, "Ravi Kumar", "Male", "54", "", "ravi@mail.example", "Pending", "R")).getString("message"));
        assertNotEquals("yes", new JSONObject(task.objCardilogAiInterpretation(PAT_UID)).getString("message"));

        String statusUrl = "http://service.example/ReportService/api/specialist/current_status/pat_uid/" + PAT_UID;
        // The status endpoint answers a JSON object holding an error flag and the status, and
        // "Pending" right after registration.
        JSONObject status = new JSONObject(new JSONParser().getStringFromUrl(statusUrl));
        assertFalse(status.getBoolean("error"));
        assertEquals("Pending", status.getString("status"));
        // While the consult is still Pending, no report comes back and the static md5 field is
        // empty.
        assertNull(task.FetchECGReportFromServer(PAT_UID));
        assertEquals("", WebServiceTask.md5);

        // After the review, the same status URL reports the new status and severity.
        assertTrue(ServiceStandIn.review(PAT_UID, "Reviewed", "Moderate", "Dr. Mehta", "Follow up in two weeks"));
        status = new JSONObject(new JSONParser().getStringFromUrl(statusUrl));
        assertEquals("Reviewed", status.getString("status"));
        assertEquals("Moderate", status.getString("severity"));

        // as RemarkAddedPDFViewerActivity: save, then compare the file's MD5 with the one the service sent
        byte[] pdf = task.FetchECGReportFromServer(PAT_UID);
        File saved = Files.createTempFile("remark", ".pdf").toFile();
        try (FileOutputStream out = new FileOutputStream(saved)) {
            out.write(pdf);
        }
        // getMD5Checksum of the saved file is compared, ignoring case, with the static md5 that
        // the fetch left behind.
        assertTrue(new MD5_Utill().getMD5Checksum(saved.getPath()).toUpperCase().equalsIgnoreCase(WebServiceTask.md5));
        // ISO-8859-1 maps each byte to one character, so the first four bytes read as "%PDF"
        // exactly.
        assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
    }

    @Test
    public void documentsComeAsPdfAndUnknownOnesAsNull() {
        WebServiceTask task = new WebServiceTask();
        for (String doc : new String[]{"privacy_policy", "eula", "troubleshooting"}) {
            byte[] pdf = task.downloadDocumentFromServer(doc);
            assertEquals(doc, "%PDF", new String(pdf, 0, 4));
        }
        // A name that is not one of the three documents gives null instead of a PDF.
        assertNull(task.downloadDocumentFromServer("licence_key"));
        // a patient the service does not hold: PDFActivity then builds the report itself
        assertNull(task.downloadPdfReportFromServer(PAT_UID, true));
    }
}
