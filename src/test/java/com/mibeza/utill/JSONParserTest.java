/*
 * Tests JSONParser against ServiceStandIn, which is started before each test and stopped after it.
 * The first test uploads a patient and then a zipped ECG text file with the multipart helper. It
 * then reads them back through getJSONFromUrl and getStringFromUrl: the patient list, the file
 * details, the file text and the file count. The second test checks that JSONParser gives null,
 * not an empty value, when the answer is missing, is not a list, or the service cannot be reached.
 */
package com.mibeza.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mibeza.stub.service.ServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JSONParser reading back, as PatientSyncService does, what the upload services sent. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    static final String BASE = "http://ecg-backend.example/EcgService/api/";

    @Before
    public void startService() throws Exception {
        // Each test starts its own running service, so the second test's early stop does not
        // affect the first.
        ServiceStandIn.start();
    }

    @After
    public void stopService() {
        ServiceStandIn.stop();
    }

    /** A multipart POST in the form of PatientInformationUploadService and UploadPatientTextFileService. */
    static String post(String url, String part, File file) throws Exception {
        // Only spaces are encoded, because the query values such as the patient name and the times
        // contain them; other characters such as '@' are sent as they are.
        HttpPost post = new HttpPost(url.replaceAll(" ", "%20"));
        MultipartEntity entity = new MultipartEntity();
        // The part name depends on the endpoint: the patient upload sends "patientimage" and the
        // zip upload sends "file".
        entity.addPart(part, new FileBody(file));
        post.setEntity(entity);
        // Returns the response body as text; both uploads are expected to answer "Success".
        return EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
    }

    @Test
    public void syncReadsBackTheUploadedPatientAndEcgFile() throws Exception {
        // An empty temporary file is enough, since no test reads the image back.
        File image = Files.createTempFile("blank", ".jpg").toFile();
        assertEquals("Success", post(BASE + "patient/addNewPatientWithDoctorName?p_id=501@KOL1@7&p_name=Ravi Kumar&p_age=54&p_gender=Male&p_dese=chest pain&p_email=&lead_type=12&created_time=2026-03-01 10:15:00&android_id=358240051111110", "patientimage", image));
        String ecg = "244,1,2\n245,3,4\n";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The try-with-resources block closes the ZipOutputStream before toByteArray is called,
        // which writes the end of the archive; without the close, the bytes would not be a
        // complete zip.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The entry name matches the patientFileName query value, and file_name is later read
            // back under that name.
            out.putNextEntry(new ZipEntry("501@KOL1@7_001.txt"));
            out.write(ecg.getBytes("UTF-8"));
        }
        File zipFile = Files.createTempFile("ecg", ".zip").toFile();
        Files.write(zipFile.toPath(), zip.toByteArray());
        assertEquals("Success", post(BASE + "files/uploadTxtFileInZip?heartRate=72&patientFileName=501@KOL1@7_001.txt&patientFileTime=2026-03-01 10:16:00&pWave=90&prInterval=160&prSegmment=70&qrsComplex=95&stSegment=100&tWave=160&qtInterval=380&qtcInterval=400&rrInterval=830&heartRateMsg=Normal&heartRateTime=2026-03-01 10:16:05&qrsAxis=45&spo2=98", "file", zipFile));

        JSONParser parser = new JSONParser();
        // A doctor prefix with no patients gives an empty array rather than null, so length() is
        // 0.
        assertEquals(0, parser.getJSONFromUrl(BASE + "getPatientDetails/PatientList/doc_id/501@OTHER@").length());
        JSONArray patients = parser.getJSONFromUrl(BASE + "getPatientDetails/PatientList/doc_id/501@KOL1@");
        JSONObject patient = patients.getJSONObject(0);
        assertEquals("501@KOL1@7", patient.getString("id"));
        assertEquals("Ravi Kumar", patient.getString("name"));
        // created_on comes back with a fractional-seconds part after the last '.', which is cut
        // off before comparing with the time that was sent.
        assertEquals("2026-03-01 10:15:00", patient.getString("created_on").substring(0, patient.getString("created_on").lastIndexOf(".")));

        JSONObject file = parser.getJSONFromUrl(BASE + "getPatientDetails/textFilesinfo/patient_id/" + patient.get("id")).getJSONObject(0);
        assertEquals("72", file.getString("heart_rate"));
        assertEquals("2026-03-01 10:16:05", file.getString("hr_msg_time").substring(0, file.getString("hr_msg_time").indexOf(".")));
        // The filedata answer is the zipped text exactly as written, newlines included.
        assertEquals(ecg, parser.getStringFromUrl(BASE + "patient/filedata/" + file.getString("file_name")));
        assertEquals("1", parser.getStringFromUrl(BASE + "numberOfFile/patient_id/501@KOL1@7").trim());
    }

    @Test
    public void nullWhenTheServiceFailsOrAnswersNoList() {
        JSONParser parser = new JSONParser();
        assertNull(parser.getStringFromUrl(BASE + "patient/filedata/501@KOL1@9_001.txt"));
        // current_status answers a JSON object rather than a list, so getJSONFromUrl gives null
        // for it.
        assertNull(parser.getJSONFromUrl(BASE + "specialist/current_status/pat_uid/501@KOL1@9"));
        ServiceStandIn.stop();
        // Once the service is stopped, the failed request also gives null.
        assertNull(parser.getJSONFromUrl(BASE + "getPatientDetails/PatientList/doc_id/501@KOL1@"));
    }
}
