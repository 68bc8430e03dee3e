/*
 * Reacts to a Firebase token refresh by fetching the new registration token and keeping it in a
 * static field. Only when preferences mark the user account active does it also save the token to
 * preferences and send it, with the Android ID, to a device-authentication call.
 */
package com.mibeza.service;

import android.util.Log;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Public and static so other classes can read the latest token; it stays null until a refresh
     * runs in this process.
     */
    public static String refreshedToken;
    @Override
    public void onTokenRefresh() {

        //Getting registration token
         refreshedToken = FirebaseInstanceId.getInstance().getToken();

        //Noting the refresh on logcat
        Log.e(TAG, "Refreshed token received");

        SharedPrefranceManager preff=new SharedPrefranceManager(getApplicationContext());

        // For inactive accounts the token stays only in the static field and is neither saved nor
        // sent.
        if(preff.getUserAccountActiveStatus()){
            String id=GetSharedPrefValues.getAndroidId(getApplicationContext());
            SharedPrefranceManager sharedPrefranceManager = new SharedPrefranceManager(this.getApplicationContext());
            sharedPrefranceManager.putDeviceFireBaseToken(refreshedToken);
            // The ID and token go into the request path unescaped.
            new WebServiceTask().GET_Authentication("http://service.example/api/authenticateDevice/device_imei/"+id+"/device_token/"+refreshedToken);
        }
    }
}
