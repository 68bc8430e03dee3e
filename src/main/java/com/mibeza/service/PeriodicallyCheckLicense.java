/*
 * Checks the user's license against the server on a background worker thread and stores what comes
 * back. onHandleIntent proceeds only when a network is up and the stored account is active, then
 * fetches authentication data for this device's ID and push token. parseResult fills the
 * devicedetails and licenseDetails fields and sets parsing_status, and onHandleIntent reads all
 * three afterwards, so parsing must finish before anything is saved.
 */
package com.mibeza.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeriodicallyCheckLicense extends IntentService {

    public static String TAG = "PeriodicallyCheckLicense";


    /**
     * Filled by parseResult in key order: customer_id, customer_name, license, alias,
     * customer_email, mobile_no; every array element appends its six values, so indexes 0 to 5
     * always hold the first element's values.
     */
    ArrayList<String> devicedetails = null;
    HashMap<String, String> licenseDetails = null;

    /**
     * Left unchanged by an empty array, so "[]" saves nothing on the first run.
     */
    boolean parsing_status = false;

    public PeriodicallyCheckLicense() {
        super("periodicallyCheckLicense");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A foreground service must supply a notification, so an empty one is posted under id 1
        // before any intent is handled.
        Notification notification = new Notification();
        startForeground(1, notification);
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        Log.e(TAG, "Start checking License from server");

        // Lists are recreated on each run so values from an earlier check do not carry over.
        if (isConnectedToInternet() && new SharedPrefranceManager(getApplicationContext()).getUserAccountActiveStatus()) {

            devicedetails = new ArrayList<>();
            licenseDetails = new HashMap<>();
            //get Android ID and device Token

            SharedPrefranceManager shrd = new SharedPrefranceManager(getApplicationContext());
            String android_id = GetSharedPrefValues.getAndroidId(getApplicationContext());
            String device_tokan = shrd.getDeviceFireBaseToken();

            //get authentication information from server
            String response = new WebServiceTask().GET_Authentication("http://license-server.example/CardioTrackService/api/authenticateDevice/device_imei/" + android_id + "/device_token/" + device_tokan);
            parseResult(response);

            if (parsing_status) {
                Log.e(TAG, "Update Value License");
                // Indexes 3 and 2 are passed in swapped order, so alias goes before license in
                // this call.
                shrd.puCustomerDetails(devicedetails.get(0), devicedetails.get(1), devicedetails.get(3), devicedetails.get(2),
                        devicedetails.get(4), devicedetails.get(5), licenseDetails);
            }

        } else {
            Log.e(TAG, "No Internet");
        }

        Log.e(TAG, "End checking License from server");

    }


    //Parse the server response into device details and license details; missing license keys get default values
    public void parseResult(String result) {


        try {

            JSONArray jsonarray = new JSONArray(result);

            String key[] = {"customer_id", "customer_name", "license", "alias", "customer_email", "mobile_no", "uses_type"};
            String key_licenseType[] = {"Basic", "Free", "AI_connect", "AISms", "Integration_APK", "Cardiologist_connect", "Webapp_AIconnect", "file_upload_to_server", "consult_type", "archival_period", "purge_period", "eula_accept"};

            for (int i = 0; i < jsonarray.length(); i++) {
                parsing_status = true;
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                for (int j = 0; j < key.length; j++) {


                    // Index 6 (uses_type) holds a JSON object encoded as a string, which is parsed
                    // again rather than stored.
                    if (j != 6) {
                        devicedetails.add(jsonobject.getString(key[j]));
                        System.out.println(key[j] + jsonobject.getString(key[j]));
                    } else if (j == 6) {

                        String licncejsonobj = jsonobject.getString(key[j]);
                        JSONObject license = new JSONObject(licncejsonobj);

                        for (int k = 0; k < key_licenseType.length; k++) {

                            if (license.has(key_licenseType[k])) {
                                // A key that is present but empty is kept as "", not replaced by
                                // the defaults below.
                                if (license.getString(key_licenseType[k]) != null && license.getString(key_licenseType[k]).length() > 0) {
                                    licenseDetails.put(key_licenseType[k], license.getString(key_licenseType[k]));
                                } else {
                                    licenseDetails.put(key_licenseType[k], "");
                                }
                            } else {

                                // Absent keys get defaults by position, e.g. k 7
                                // (file_upload_to_server) becomes "10", k 8 (consult_type) "M",
                                // and k 0 to 6 (Basic through Webapp_AIconnect) fall to "Y".
                                if (k == 7) {
                                    licenseDetails.put(key_licenseType[k], "10");
                                } else if (k == 8) {
                                    licenseDetails.put(key_licenseType[k], "M");
                                } else if (k == 9) {
                                    licenseDetails.put(key_licenseType[k], "0");
                                } else if (k == 10) {
                                    licenseDetails.put(key_licenseType[k], "0");
                                } else if (k == 11) {
                                    licenseDetails.put(key_licenseType[k], "");
                                } else {

                                    licenseDetails.put(key_licenseType[k], "Y");
                                }
                            }

                        }

                    }
                }
            }
        } catch (Exception e) {

            // Any malformed JSON or missing customer key drops the whole result, though
            // devicedetails may already hold some values from the failed element.
            parsing_status=false;
        }


    }

    boolean isConnectedToInternet() {

        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network the result stays false; any exception from the connectivity
            // lookup also counts as offline.
            if (cm.getActiveNetworkInfo() != null) {
                connected = cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }



}
