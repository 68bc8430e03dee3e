package com.mibeza.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibeza.screen.BuildConfig;
import com.mibeza.utill.SharedPrefranceManager;

/**
 * Static access to the app's settings in "mmypref": the service address Splash_ScreenActivity keeps as
 * "staticurl", the doctor id, alias and device id (the same keys as SharedPrefranceManager), and the flags
 * the sync, upload and live-ECG parts share.
 */
public class GetSharedPrefValues {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("mmypref", Context.MODE_PRIVATE);
    }

    /** The web service's base address, ending in "/". */
    public static String getUrl(Context context) {
        return preferences(context).getString("staticurl", BuildConfig.staticurl);
    }

    public static String getDoctorId(Context context) {
        return new SharedPrefranceManager(context).getDoctorID();
    }

    public static String getAlias(Context context) {
        return new SharedPrefranceManager(context).getDoctorAlias();
    }

    public static String getAndroidId(Context context) {
        return new SharedPrefranceManager(context).getAndroidId();
    }

    /** Patient sync: 1 = running, 0 = done, 2 = error. */
    public static int getSyncStatus(Context context) {
        return preferences(context).getInt("sync_status", 0);
    }

    public static void saveSyncStatus(Context context, int status) {
        preferences(context).edit().putInt("sync_status", status).commit();
    }

    /** Sync from another device: 1 = running, 0 = done, 2 = error. */
    public static int getSyncOtherDevice(Context context) {
        return preferences(context).getInt("sync_other_device", 0);
    }

    public static void saveSyncOtherDevice(Context context, int status) {
        preferences(context).edit().putInt("sync_other_device", status).commit();
    }

    /** True while PriorityUploadFileService runs. */
    public static boolean getPriorityServiceRunningStatus(Context context) {
        return preferences(context).getBoolean("priority_service_running", false);
    }

    public static void savePriorityServiceRunningStatus(Context context, boolean running) {
        preferences(context).edit().putBoolean("priority_service_running", running).commit();
    }

    /** True while a live ECG is being recorded and saved. */
    public static boolean getLiveECGRunningStatus(Context context) {
        return preferences(context).getBoolean("live_ecg_running", false);
    }

    public static void saveLiveECGRunningStatus(Context context, boolean running) {
        preferences(context).edit().putBoolean("live_ecg_running", running).commit();
    }
}
