package com.mibeza.utill;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own settings: doctor (customer) details, licence details and device values, kept in the
 * "mmypref" file under the keys Splash_ScreenActivity reads directly (doctorid, doctorname, doctoremail,
 * alias, licence, android_id). The licence-detail values are stored under the service's own names
 * (AI_connect, Cardiologist_connect, file_upload_to_server, archival_period, purge_period, eula_accept ...).
 * Licence values are only ever stored from what the service answers; when none is stored the getters
 * answer "not licensed / not accepted".
 */
public class SharedPrefranceManager {

    private final SharedPreferences preferences;

    public SharedPrefranceManager(Context context) {
        preferences = context.getSharedPreferences("mmypref", Context.MODE_PRIVATE);
    }

    /**
     * Stores the customer record and the licence details of the authenticateDevice answer.
     */
    public void puCustomerDetails(String customerId, String customerName, String alias, String licenseStatus,
                                  String email, String mobileNumber, HashMap<String, String> licenseDetails) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("doctorid", customerId);
        editor.putString("doctorname", customerName);
        editor.putString("alias", alias);
        editor.putString("licence", licenseStatus);
        editor.putString("doctoremail", email);
        editor.putString("doctormobile", mobileNumber);
        if (licenseDetails != null) {
            for (Map.Entry<String, String> entry : licenseDetails.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.commit();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public void putAndroidID(String androidId) {
        putString("android_id", androidId);
    }

    public String getAndroidId() {
        return preferences.getString("android_id", "");
    }

    public void putAppVersion(String appVersion) {
        putString("appversion", appVersion);
    }

    public String getAppVersion() {
        return preferences.getString("appversion", "");
    }

    public void putDeviceFireBaseToken(String token) {
        putString("device_token", token);
    }

    public String getDeviceFireBaseToken() {
        return preferences.getString("device_token", "");
    }

    public void putDeviceRegistrationDate(String date) {
        putString("registration_date", date);
    }

    public String getDoctorID() {
        return preferences.getString("doctorid", "");
    }

    public String getDoctorAlias() {
        return preferences.getString("alias", "");
    }

    public String getDoctorName() {
        return preferences.getString("doctorname", "");
    }

    public String getDoctorEmail() {
        return preferences.getString("doctoremail", "");
    }

    public void putDoctorMobileNumber(String mobileNumber) {
        putString("doctormobile", mobileNumber);
    }

    public String getDoctorMobileNumber() {
        return preferences.getString("doctormobile", "");
    }

    /** "Y" once the service has confirmed the EULA. */
    public void putEula_Accept(String accept) {
        putString("eula_accept", accept);
    }

    public String getEula_Accept() {
        return preferences.getString("eula_accept", "");
    }

    public void putLast_bp_measurement_date(String date) {
        putString("last_bp_measurement_date", date);
    }

    public String getLast_bp_measurement_date() {
        return preferences.getString("last_bp_measurement_date", "");
    }

    /** 0 = make the PDF report here, 1 = download it from the server. */
    public void putPDF_Preference(int preference) {
        preferences.edit().putInt("pdf_preference", preference).commit();
    }

    public int getPDF_Preference() {
        return preferences.getInt("pdf_preference", 0);
    }

    public void putUserAccountActiveStatus(boolean active) {
        preferences.edit().putBoolean("account_active", active).commit();
    }

    public boolean getUserAccountActiveStatus() {
        return preferences.getBoolean("account_active", false);
    }

    /** "N" = not licensed for the AI interpretation. */
    public String getUserAI_connect() {
        return preferences.getString("AI_connect", "N");
    }

    /** "N" = not licensed for the specialist consult. */
    public String getUserCardiologist_connect() {
        return preferences.getString("Cardiologist_connect", "N");
    }

    /** Number of files per patient the priority upload sends. */
    public String getUserFile_upload_to_server() {
        return preferences.getString("file_upload_to_server", "10");
    }

    /** Days before a patient's files are archived, "0" = never. */
    public String getUserArchivalPeriod() {
        return preferences.getString("archival_period", "0");
    }

    /** Days before an archived patient is purged, "0" = never. */
    public String getUserPurgePeriod() {
        return preferences.getString("purge_period", "0");
    }
}
