/*
 * Builds one shared instance lazily: the first getInstance call reads the device ids of slots 0
 * and 1 through deviceId and stores them. Later calls return that object unchanged and ignore
 * their context. A slot whose id cannot be read holds null, which isDualSIM treats as absent.
 */
package com.mibeza.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * The device ids (IMEI) of the two SIM slots of a dual-SIM phone.
 */
public class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imeiSIM1;
    private String imeiSIM2;

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            telephonyInfo.imeiSIM1 = deviceId(telephonyManager, 0);
            telephonyInfo.imeiSIM2 = deviceId(telephonyManager, 1);
        }
        return telephonyInfo;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String deviceId(TelephonyManager telephonyManager, int slot) {
        try {
            if (telephonyManager == null)
                return null;
            // Before Android M there is no per-slot getDeviceId, so only slot 0 can have an id and
            // isDualSIM is false there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return slot == 0 ? telephonyManager.getDeviceId() : null;
            // A single-SIM phone reports one slot, so slot 1 gets null here.
            if (slot >= telephonyManager.getPhoneCount())
                return null;
            return telephonyManager.getDeviceId(slot);
        } catch (SecurityException e) {
            Log.e("TelephonyInfo", e.getMessage());
            return null;
        }
    }

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }

    /** True when both slots have a device id. */
    public boolean isDualSIM() {
        return imeiSIM1 != null && imeiSIM2 != null;
    }
}
