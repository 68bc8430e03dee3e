/*
 * Stand-in for the Mibeza ECG web service (ecg-backend, license-server, service, service-host; see README "The service"):
 * a small HTTP server on 127.0.0.1:80, and the same over HTTPS on 127.0.0.1:443 with the build's key store (the JVM's
 * default SSL context), that keeps in memory what the app sends and answers from it; not the vendor's code.
 * The licence check (authenticateDevice) always refuses with an empty list, a specialist's review stays "Pending" until
 * review(...) is called, and no AI interpretation is available. Documents and reports are small PDFs made with OpenPDF.
 */
package com.mibeza.stub.service;

import com.lowagie.text.Document;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceStandIn {

    /** JVM-wide slot for the running server, so a copy of this class from another class loader can stop it. */
    private static final String SLOT = "mibeza.service.standin";
    private static ServiceStandIn current;

    private HttpServer server;
    private final Map<String, String> deviceTokens = new HashMap<>();
    private final List<Map<String, String>> registrations = new ArrayList<>();
    private final Set<String> eulaAccepted = new LinkedHashSet<>();
    private final Map<String, String> mobiles = new HashMap<>();
    private final Map<String, Map<String, String>> devicesByUser = new HashMap<>();
    private final Map<String, Map<String, String>> patients = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> files = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> syncs = new HashMap<>();
    private final Map<String, Map<String, String>> consults = new HashMap<>();
    private final Map<String, String[]> imeis = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    /** Starts a fresh stand-in on 127.0.0.1:80 and :443, stopping any one this JVM still runs. */
    public static synchronized void start() throws IOException {
        stop();
        ServiceStandIn s = new ServiceStandIn();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        try {
            https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        for (HttpServer server : new HttpServer[]{s.server, https}) {
            server.createContext("/", s::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "service-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        System.getProperties().put(SLOT, new HttpServer[]{s.server, https});
        current = s;
    }

    public static synchronized void stop() {
        Object running = System.getProperties().remove(SLOT);
        if (running instanceof HttpServer[]) {
            for (HttpServer server : (HttpServer[]) running) {
                server.stop(0);
            }
        }
        current = null;
    }

    /** The requests had so far, in order: "http " or "https ", then the decoded path. */
    public static synchronized List<String> requests() {
        ServiceStandIn s = current;
        if (s == null) {
            return new ArrayList<>();
        }
        synchronized (s) {
            return new ArrayList<>(s.requests);
        }
    }

    /** What a specialist would do: gives the consult of pat_uid its review. False if no consult was requested. */
    public static synchronized boolean review(String patUid, String status, String severity, String concernedDoc, String remark) {
        ServiceStandIn s = current;
        if (s == null) {
            return false;
        }
        synchronized (s) {
            Map<String, String> c = s.consults.get(patUid);
            if (c == null) {
                return false;
            }
            c.put("status", status);
            c.put("severity", severity);
            c.put("concernedDoc", concernedDoc);
            c.put("remark", remark);
            return true;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] body;
        try {
            String path = ex.getRequestURI().getRawPath();
            int api = path.indexOf("/api/");
            String[] seg = (api < 0 ? "" : path.substring(api + 5)).split("/", -1);
            for (int i = 0; i < seg.length; i++) {
                seg[i] = decode(seg[i]);
            }
            Map<String, String> query = new LinkedHashMap<>();
            String rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            byte[] request = readAll(ex.getRequestBody());
            Object reply;
            synchronized (this) {
                requests.add((ex instanceof HttpsExchange ? "https " : "http ") + ex.getRequestURI().getPath());
                reply = route(ex, seg, query, request);
            }
            if (reply == null) {
                code = 404;
                body = "Not Found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof byte[]) {
                body = (byte[]) reply;
                ex.getResponseHeaders().set("Content-Type", "application/pdf");
            } else {
                body = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange ex, String[] s, Map<String, String> q, byte[] request) throws Exception {
        String name = s[0] + (s.length > 1 ? "/" + s[1] : "");
        switch (name) {
            case "authenticateDevice/device_imei":
                // the licence check: the device is remembered, and never counted as registered
                deviceTokens.put(s[2], s.length > 4 ? s[4] : "");
                return "[]";
            case "eula_accept/by_user_id":
            case "eula_accept/by_email_id":
                eulaAccepted.add(s[2]);
                return "success";
            case "userRegistration/user_name":
                return register(s[2], s[4], s[6], s[8], q.get("android_os_version"));
            case "EditMobile/UserGP":
                if (s[5].isEmpty() || !s[5].matches("\\+?[0-9]+")) {
                    return "Fail";
                }
                mobiles.put(s[3], s[5]);
                return "Success";
            case "getDeviceList/user_id":
                return deviceList(s[2]);
            case "addCardioTrackDevice/user_id":
                return addDevice(s[2], s[4]);
            case "GetListOfAndroiidDevices/android_device":
                return otherDevices(s[2]);
            case "getPatientDetails/PatientList":
                return patientList(s[3]);
            case "getPatientDetails/textFilesinfo":
                return fileList(s[3]);
            case "patient/filedata":
                Map<String, String> file = files.get(s[2]);
                return file == null ? null : file.get("text");
            case "patient/addNewPatientWithDoctorName":
                return addPatient(q, multipart(ex.getRequestHeaders().getFirst("Content-Type"), request));
            case "files/uploadTxtFileInZip":
            case "files/uploadTxtFile":
                byte[] part = multipart(ex.getRequestHeaders().getFirst("Content-Type"), request).get("file");
                return addFile(q, part == null ? null : s[1].endsWith("Zip") ? unzip(part) : part);
            case "numberOfFile/patient_id":
                return String.valueOf(filesOf(s[2]).size());
            case "SyncPatientData/with_file_number":
                Map<String, String> sync = new HashMap<>();
                sync.put("flag", s[5]);
                sync.put("number_of_file", s[7]);
                syncs.put(s[3], sync);
                return "Success";
            case "patient/patientinfo":
                return patientInfo(s[2]);
            case "specialist/current_status":
                return currentStatus(s[3]);
            // the six calls of WebServiceTask
            case "specialist/register_patient":
                return registerConsult(pairs(s, 2));
            case "specialist/ai_interpretation":
                return new JSONObject().put("message", patients.containsKey(s[3])
                        ? "AI interpretation is not available for this patient" : "Patient record not found on server");
            case "document/doc_id":
                return document(s[2]);
            case "patient/pdf_report":
                return report(s[3], "true".equalsIgnoreCase(s[5]));
            case "specialist/remark_report":
                return remarkReport(ex, s[3]);
            case "updateIMEI/doc_id":
                imeis.put(s[2], new String[]{s[4], s[6]});
                return "Success";
            default:
                return null;
        }
    }

    private String register(String name, String email, String mobile, String androidId, String osVersion) {
        if (name.trim().isEmpty() || !email.contains("@")) {
            return "User Not Created!";
        }
        for (Map<String, String> r : registrations) {
            if (r.get("email").equalsIgnoreCase(email)) {
                return "Email Id Already Registered";
            }
            if (r.get("android_id").equals(androidId)) {
                return "Android Device Already Registered";
            }
        }
        Map<String, String> r = new HashMap<>();
        r.put("name", name);
        r.put("email", email);
        r.put("mobile", mobile);
        r.put("android_id", androidId);
        r.put("android_os_version", osVersion);
        registrations.add(r);
        return "User Registered";
    }

    private JSONArray deviceList(String userId) throws Exception {
        JSONArray list = new JSONArray();
        Map<String, String> devices = devicesByUser.get(userId);
        if (devices == null || devices.isEmpty()) {
            // no device on the account: one entry with an empty id
            return list.put(new JSONObject().put("hardware_id", "").put("bluetooth_id", ""));
        }
        for (Map.Entry<String, String> d : devices.entrySet()) {
            list.put(new JSONObject().put("hardware_id", d.getKey()).put("bluetooth_id", d.getValue()));
        }
        return list;
    }

    private String addDevice(String userId, String hardwareId) throws Exception {
        if (!hardwareId.matches("[A-Z0-9_-]{4,}")) {
            return "Invalid Device ID";
        }
        for (Map.Entry<String, Map<String, String>> account : devicesByUser.entrySet()) {
            if (account.getValue().containsKey(hardwareId)) {
                return account.getKey().equals(userId) ? "Device Already Exists" : "Fail";
            }
        }
        if (userId.isEmpty() || "null".equals(userId)) {
            return "Fail";
        }
        // the Bluetooth address the service holds for a device: a locally administered one made from its id
        byte[] h = MessageDigest.getInstance("MD5").digest(hardwareId.getBytes(StandardCharsets.UTF_8));
        String address = String.format("02:%02X:%02X:%02X:%02X:%02X", h[0], h[1], h[2], h[3], h[4]);
        devicesByUser.computeIfAbsent(userId, k -> new LinkedHashMap<>()).put(hardwareId, address);
        return "Success";
    }

    private JSONArray otherDevices(String androidId) throws Exception {
        Set<String> doctors = new LinkedHashSet<>();
        for (Map<String, String> p : patients.values()) {
            if (androidId.equals(p.get("android_id"))) {
                doctors.add(p.get("p_id").split("@")[0]);
            }
        }
        Map<String, String> others = new LinkedHashMap<>();
        for (Map<String, String> p : patients.values()) {
            String[] uid = p.get("p_id").split("@");
            if (uid.length == 3 && doctors.contains(uid[0]) && !androidId.equals(p.get("android_id"))) {
                others.put(p.get("android_id"), uid[1]);
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> o : others.entrySet()) {
            list.put(new JSONObject().put("alias", o.getValue()).put("android_iemi_number", o.getKey()));
        }
        return list;
    }

    /** Upload names of the patient fields, and the names the patient list answers with. */
    private static final String[][] PATIENT_FIELDS = {{"p_id", "id"}, {"p_name", "name"}, {"p_gender", "gender"},
            {"p_age", "age"}, {"p_dese", "pdesc"}, {"p_email", "p_email"}, {"created_time", "created_on"},
            {"lead_type", "lead_type"}, {"p_spo2", "p_spo2"}, {"p_bp_systalic", "p_bp_systalic"},
            {"p_bp_diatalic", "p_bp_diastalic"}, {"p_temprature", "p_teperature"}, {"p_body_weight", "p_body_weight"},
            {"p_malaria_test_result", "p_malaria_test_result"}, {"p_hiv_test_result", "p_hiv_test_result"},
            {"p_haemoglobin_measurment", "p_haemoglobin_measurement"}, {"p_symptoms", "p_symptoms"},
            {"app_version", "app_version"}, {"cardiotrack_version", "cardiotrack_version"}, {"android_id", "android_id"},
            {"patient_mobile", "patient_mobile"}, {"patient_citzen_id", "patient_citzen_id"},
            {"temprature_type", "temprature_type"}, {"diabetes_test", "diabetes_test"},
            {"hypertension_result", "hypertension_result"}, {"obesity", "obesity"}, {"smoker", "smoker"},
            {"blood_sugar_type", "blood_sugar_type"}, {"blood_sugar", "blood_sugar"}, {"cholesterol", "cholesterol"}};

    /** Upload names of the ECG file values, and the names the file list answers with. */
    private static final String[][] FILE_FIELDS = {{"patientFileName", "file_name"}, {"heartRate", "heart_rate"},
            {"patientFileTime", "createdon"}, {"pWave", "p_Wave"}, {"prSegmment", "PR_Segment"},
            {"prInterval", "PR_Interval"}, {"qrsComplex", "QRS_Complex"}, {"stSegment", "ST_Segment"},
            {"tWave", "t_Wave"}, {"qtInterval", "QT_Interval"}, {"qtcInterval", "QTc_Interval"},
            {"rrInterval", "RR_Interval"}, {"heartRateMsg", "heart_rate_msg"}, {"heartRateTime", "hr_msg_time"},
            {"qrsAxis", "QRS_Axis"}};

    private String addPatient(Map<String, String> q, Map<String, byte[]> parts) {
        String id = q.get("p_id");
        if (id == null || id.split("@").length != 3) {
            return "Fail";
        }
        if (patients.containsKey(id)) {
            return "Exists";
        }
        Map<String, String> p = new HashMap<>(q);
        p.put("patientimage_bytes", String.valueOf(parts.containsKey("patientimage") ? parts.get("patientimage").length : 0));
        p.put("reportimage_bytes", String.valueOf(parts.containsKey("reportimage") ? parts.get("reportimage").length : 0));
        patients.put(id, p);
        return "Success";
    }

    private String addFile(Map<String, String> q, byte[] text) {
        String name = q.get("patientFileName");
        if (text == null || name == null || name.lastIndexOf('_') < 0 || name.split("@").length != 3) {
            return "Fail";
        }
        Map<String, String> f = new HashMap<>(q);
        f.put("text", new String(text, StandardCharsets.UTF_8));
        f.put("pat_uid", name.substring(0, name.lastIndexOf('_')));
        files.put(name, f);
        return "Success";
    }

    private List<Map<String, String>> filesOf(String patUid) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> f : files.values()) {
            if (patUid.equals(f.get("pat_uid"))) {
                list.add(f);
            }
        }
        return list;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** A time as the service's database writes it: with fractional seconds. */
    private static String timestamp(String value) {
        return value == null || value.contains(".") ? value : value + ".0";
    }

    private JSONArray patientList(String prefix) throws Exception {
        JSONArray list = new JSONArray();
        for (Map<String, String> p : patients.values()) {
            if (p.get("p_id").startsWith(prefix)) {
                JSONObject o = new JSONObject();
                for (String[] f : PATIENT_FIELDS) {
                    o.put(f[1], text(p.get(f[0])));
                }
                list.put(o.put("created_on", text(timestamp(p.get("created_time")))));
            }
        }
        return list;
    }

    private JSONArray fileList(String patUid) throws Exception {
        JSONArray list = new JSONArray();
        for (Map<String, String> f : filesOf(patUid)) {
            JSONObject o = new JSONObject();
            for (String[] k : FILE_FIELDS) {
                o.put(k[1], text(f.get(k[0])));
            }
            list.put(o.put("createdon", text(timestamp(f.get("patientFileTime")))).put("hr_msg_time", text(timestamp(f.get("heartRateTime")))));
        }
        return list;
    }

    private JSONArray patientInfo(String patUid) throws Exception {
        Map<String, String> p = patients.get(patUid);
        if (p == null) {
            return new JSONArray();
        }
        Map<String, String> c = consults.get(patUid);
        return new JSONArray().put(new JSONObject().put("id", patUid).put("name", text(p.get("p_name"))).put("age", text(p.get("p_age")))
                .put("gender", text(p.get("p_gender"))).put("created_on", text(timestamp(p.get("created_time"))))
                .put("status", c == null ? "" : c.get("status")).put("pdesc", text(p.get("p_dese"))));
    }

    private JSONObject currentStatus(String patUid) throws Exception {
        Map<String, String> c = consults.get(patUid);
        if (c == null) {
            return new JSONObject().put("error", true).put("status", "").put("concernedDoc", "").put("severity", "");
        }
        return new JSONObject().put("error", false).put("status", c.get("status"))
                .put("concernedDoc", c.get("concernedDoc")).put("severity", c.get("severity"));
    }

    private JSONObject registerConsult(Map<String, String> request) throws Exception {
        String patUid = request.get("pat_uid");
        if (patUid == null || patUid.split("@").length != 3) {
            return new JSONObject().put("message", "Fail");
        }
        if (consults.containsKey(patUid)) {
            return new JSONObject().put("message", "Patient already Exist");
        }
        Map<String, String> c = new HashMap<>(request);
        c.put("status", "Pending");
        c.put("severity", "");
        c.put("concernedDoc", "");
        consults.put(patUid, c);
        return new JSONObject().put("message", "success");
    }

    private static final Map<String, String> DOCUMENTS = new HashMap<>();

    static {
        DOCUMENTS.put("privacy_policy", "Privacy Policy");
        DOCUMENTS.put("eula", "End User Licence Agreement");
        DOCUMENTS.put("troubleshooting", "Troubleshooting");
    }

    private byte[] document(String docId) throws Exception {
        String title = DOCUMENTS.get(docId);
        return title == null ? null : pdf("Mibeza ECG - " + title,
                Arrays.asList("This copy comes from the service stand-in; the service's own text is not available here."));
    }

    private List<String> patientLines(String patUid, boolean allDetails) {
        Map<String, String> p = patients.get(patUid);
        List<String> lines = new ArrayList<>();
        lines.add("Patient: " + p.get("p_name") + " (" + patUid + ")");
        lines.add("Age: " + p.get("p_age") + "   Gender: " + p.get("p_gender") + "   Recorded: " + p.get("created_time"));
        lines.add("Description: " + p.get("p_dese"));
        if (allDetails) {
            lines.add("SpO2: " + p.get("p_spo2") + "   BP: " + p.get("p_bp_systalic") + "/" + p.get("p_bp_diatalic")
                    + "   Temperature: " + p.get("p_temprature") + "   Weight: " + p.get("p_body_weight"));
            lines.add("Symptoms: " + p.get("p_symptoms"));
        }
        for (Map<String, String> f : filesOf(patUid)) {
            lines.add(f.get("patientFileName") + ": heart rate " + f.get("heartRate") + " bpm, PR " + f.get("prInterval")
                    + " ms, QRS " + f.get("qrsComplex") + " ms, QT " + f.get("qtInterval") + " ms, QTc " + f.get("qtcInterval")
                    + " ms, axis " + f.get("qrsAxis"));
        }
        return lines;
    }

    private byte[] report(String patUid, boolean allDetails) throws Exception {
        return patients.containsKey(patUid) ? pdf("ECG Report", patientLines(patUid, allDetails)) : null;
    }

    private byte[] remarkReport(HttpExchange ex, String patUid) throws Exception {
        Map<String, String> c = consults.get(patUid);
        if (c == null || "Pending".equals(c.get("status"))) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        lines.add("Patient: " + c.get("name") + " (" + patUid + ")");
        lines.add("Age: " + c.get("age") + "   Gender: " + c.get("gender"));
        if (patients.containsKey(patUid)) {
            lines = patientLines(patUid, true);
        }
        lines.add("Specialist: " + c.get("concernedDoc") + "   Finding: " + c.get("status") + "   Severity: " + c.get("severity"));
        lines.add("Remark: " + c.get("remark"));
        byte[] pdf = pdf("ECG Report - Specialist Remark", lines);
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(pdf)) {
            md5.append(String.format("%02X", b));
        }
        ex.getResponseHeaders().set("md5", md5.toString());
        return pdf;
    }

    private static byte[] pdf(String title, List<String> lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title, FontFactory.getFont(FontFactory.HELVETICA_BOLD, 16)));
        for (String line : lines) {
            doc.add(new Paragraph(line));
        }
        doc.close();
        return out.toByteArray();
    }

    private static Map<String, String> pairs(String[] s, int from) {
        Map<String, String> map = new HashMap<>();
        for (int i = from; i + 1 < s.length; i += 2) {
            map.put(s[i], s[i + 1]);
        }
        return map;
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] unzip(byte[] zip) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            return in.getNextEntry() == null ? null : readAll(in);
        }
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!b.find()) {
            return parts;
        }
        byte[] delimiter = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd);
            if (next < 0) {
                break;
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1));
            if (name.find()) {
                parts.put(name.group(1), Arrays.copyOfRange(body, headersEnd + 4, next - 2));
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
