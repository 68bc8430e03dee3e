package com.mibeza.utill;

import android.util.Log;

import com.mibeza.screen.BuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Blocking calls to the ECG web service. Callers run them from doInBackground or onHandleIntent.
 * Paths other than the authentication URL are relative to BuildConfig.staticurl (see README, "The service").
 */
public class WebServiceTask {

    private static final String TAG = "WebServiceTask";

    /** MD5 the service sent with the report last fetched by FetchECGReportFromServer. */
    public static String md5 = "";

    /**
     * The "md5" header of this instance's last 200 reply, set in call.
     */
    String responseMd5 = null;

    /**
     * GET of a full URL.
     * @return the body of the reply, or "Failure" when the service can not be reached or answers an error.
     */
    public String GET_Authentication(String url) {
        byte[] body = call("GET", url);
        return body == null ? "Failure" : new String(body, StandardCharsets.UTF_8);
    }

    /**
     * Sends a patient to the specialist service for a consult.
     * @return the JSON reply (its "message" tells the outcome), or "Error".
     */
    public String objRegisterPatient(String pat_uid, String name, String gender, String age, String mobile, String email, String status, String record_type) {
        byte[] body = call("POST", BuildConfig.staticurl + "specialist/register_patient/pat_uid/" + encode(pat_uid) + "/name/" + encode(name)
                + "/gender/" + encode(gender) + "/age/" + encode(age) + "/mobile/" + encode(mobile) + "/email/" + encode(email)
                + "/status/" + encode(status) + "/record_type/" + encode(record_type));
        return body == null ? "Error" : new String(body, StandardCharsets.UTF_8);
    }

    /** @return the JSON reply ("message" is "yes" when "AI_english" holds an interpretation), or "Error". */
    public String objCardilogAiInterpretation(String pat_uid) {
        byte[] body = call("GET", BuildConfig.staticurl + "specialist/ai_interpretation/pat_uid/" + encode(pat_uid));
        return body == null ? "Error" : new String(body, StandardCharsets.UTF_8);
    }

    /** @param doc_id privacy_policy, eula or troubleshooting. @return the PDF, or null. */
    public byte[] downloadDocumentFromServer(String doc_id) {
        return call("GET", BuildConfig.staticurl + "document/doc_id/" + encode(doc_id));
    }

    /** @return the PDF report of an uploaded patient, or null. */
    public byte[] downloadPdfReportFromServer(String pat_uid, boolean display_all_details) {
        // Sent as the text true or false.
        return call("GET", BuildConfig.staticurl + "patient/pdf_report/pat_uid/" + encode(pat_uid) + "/display_all_details/" + display_all_details);
    }

    /** @return the PDF report with the specialist's remark, or null; md5 gets the checksum the service sent with it. */
    public byte[] FetchECGReportFromServer(String pat_uid) {
        byte[] body = call("GET", BuildConfig.staticurl + "specialist/remark_report/pat_uid/" + encode(pat_uid));
        // The header counts only when the body arrived. Otherwise md5 is emptied.
        md5 = (body == null || responseMd5 == null) ? "" : responseMd5;
        return body;
    }

    /** Tells the service the IMEIs of both SIMs of the doctor's phone. @return the reply, or "Failure". */
    public String UpdateIMEI_OnServer(String doctor_id, String imei1, String imei2) {
        byte[] body = call("POST", BuildConfig.staticurl + "updateIMEI/doc_id/" + encode(doctor_id) + "/imei1/" + encode(imei1) + "/imei2/" + encode(imei2));
        return body == null ? "Failure" : new String(body, StandardCharsets.UTF_8);
    }

    private static String encode(String value) {
        try {
            // URLEncoder writes a space as "+", which is a literal plus in a path segment, so it
            // becomes %20: "Dr Test" goes as "Dr%20Test". A null value is sent as the text null.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (IOException e) {
            return String.valueOf(value);
        }
    }

    /** @return the body of a 200 reply, else null. */
    private byte[] call(String method, String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            // 15 s to connect, and up to 60 s between reads of the reply.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // Sends the request and waits for the status.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, method + " answered " + code);
                return null;
            }
            // Read only for a 200 reply, before the body.
            responseMd5 = connection.getHeaderField("md5");
            return readAll(connection.getInputStream());
        } catch (Exception e) {
            Log.e(TAG, method + " failed: " + e.getMessage());
            return null;
        } finally {
            // Released on every path, failures included.
            if (connection != null)
                connection.disconnect();
        }
    }

    /** The whole stream, closed after. */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        return out.toByteArray();
    }
}
