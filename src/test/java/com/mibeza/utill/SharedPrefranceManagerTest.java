/*
 * Checks that SharedPrefranceManager and GetSharedPrefValues share one store. puCustomerDetails
 * and putAndroidID write the values, and the manager's getters, GetSharedPrefValues and direct
 * reads of the "mmypref" preferences all see them. The argument order matters: the device record's
 * licence (index 2) and alias (index 3) are passed swapped, so each key gets the right field. A
 * second test shows the defaults that mean "not licensed" when nothing has been stored.
 */
package com.mibeza.utill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import com.mibeza.support.GetSharedPrefValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefranceManagerTest {

    /**
     * The second test relies on the preferences starting empty; this holds because Robolectric
     * gives each test a new application.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void customerDetailsAreReadBackByGettersAndSplashKeys() {
        // the authenticateDevice record as Splash_ScreenActivity.parseresult lists it:
        // customer_id, customer_name, license, alias, customer_email, mobile_no
        ArrayList<String> devicedetails = new ArrayList<>(Arrays.asList("D1", "Dr. Rao", "Active", "clinic", "rao@example.org", "9876543210"));
        // The license map keys are stored as given, and the getters return them unchanged,
        // including the empty eula_accept and the "0" purge period.
        HashMap<String, String> licenseDetails = new HashMap<>();
        licenseDetails.put("AI_connect", "N");
        licenseDetails.put("Cardiologist_connect", "Y");
        licenseDetails.put("file_upload_to_server", "10");
        licenseDetails.put("archival_period", "30");
        licenseDetails.put("purge_period", "0");
        licenseDetails.put("eula_accept", "");
        SharedPrefranceManager manager = new SharedPrefranceManager(context);
        // the call as Splash_ScreenActivity and PeriodicallyCheckLicense make it (0, 1, 3, 2, 4, 5)
        manager.puCustomerDetails(devicedetails.get(0), devicedetails.get(1), devicedetails.get(3), devicedetails.get(2),
                devicedetails.get(4), devicedetails.get(5), licenseDetails);
        // The Android id is written by its own call, separate from the customer details.
        manager.putAndroidID("356938035643809");

        assertEquals("D1", manager.getDoctorID());
        assertEquals("Dr. Rao", manager.getDoctorName());
        assertEquals("clinic", manager.getDoctorAlias());
        assertEquals("rao@example.org", manager.getDoctorEmail());
        assertEquals("9876543210", manager.getDoctorMobileNumber());
        assertEquals("N", manager.getUserAI_connect());
        assertEquals("Y", manager.getUserCardiologist_connect());
        assertEquals("10", manager.getUserFile_upload_to_server());
        assertEquals("30", manager.getUserArchivalPeriod());
        assertEquals("0", manager.getUserPurgePeriod());
        assertEquals("", manager.getEula_Accept());
        // GetSharedPrefValues reads the same keys the manager wrote, without going through the
        // manager.
        assertEquals("D1", GetSharedPrefValues.getDoctorId(context));
        assertEquals("clinic", GetSharedPrefValues.getAlias(context));
        assertEquals("356938035643809", GetSharedPrefValues.getAndroidId(context));

        // what Splash_ScreenActivity reads from "mmypref" itself
        SharedPreferences splash = context.getSharedPreferences("mmypref", Context.MODE_PRIVATE);
        // "licence" holds the fourth argument ("Active", index 2 of the record), which shows that
        // the swapped order lands each value on its key.
        assertEquals("Active", splash.getString("licence", null));
        assertEquals("D1", splash.getString("doctorid", null));
        assertEquals("Dr. Rao", splash.getString("doctorname", null));
        assertEquals("rao@example.org", splash.getString("doctoremail", null));
        assertEquals("clinic", splash.getString("alias", null));
        assertEquals("356938035643809", splash.getString("android_id", null));
        // and the service address it writes there
        splash.edit().putString("staticurl", "http://ecg-backend.example/EcgService/api/").commit();
        assertEquals("http://ecg-backend.example/EcgService/api/", GetSharedPrefValues.getUrl(context));
    }

    @Test
    public void nothingStoredMeansNotLicensed() {
        SharedPrefranceManager manager = new SharedPrefranceManager(context);
        // With nothing stored, the account is reported inactive, both connect flags default to
        // "N", the EULA flag to "", and both periods to "0".
        assertFalse(manager.getUserAccountActiveStatus());
        assertEquals("N", manager.getUserAI_connect());
        assertEquals("N", manager.getUserCardiologist_connect());
        assertEquals("", manager.getEula_Accept());
        assertEquals("0", manager.getUserArchivalPeriod());
        assertEquals("0", manager.getUserPurgePeriod());
        // The "licence" key is absent rather than empty, so the read gives null.
        assertNull(context.getSharedPreferences("mmypref", Context.MODE_PRIVATE).getString("licence", null));
    }
}
