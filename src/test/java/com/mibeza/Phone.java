package com.mibeza;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;

import com.mibeza.stub.service.ServiceStandIn;
import com.mibeza.utill.SharedPrefranceManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's part under Robolectric, for the start and the tests: external storage mounted at /sdcard (the code
 * also writes that path literally) with a card's size and free space, the permissions the user grants, the phone's
 * ANDROID_ID, and the service stand-in on this machine.
 */
public final class Phone {

    public static final File SDCARD = new File("/sdcard");

    private Phone() {
    }

    /** Mounts an empty ECG folder at /sdcard, grants what the manifest asks for and starts the service stand-in. */
    public static Application boot() throws Exception {
        // The same application that context() returns.
        Application app = RuntimeEnvironment.getApplication();
        // Every boot starts from an empty ECG folder, so files from an earlier run do not carry
        // over.
        delete(new File(SDCARD, "ECG"));
        SDCARD.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a 32 GB card with 16 GB free, in StatFs blocks of 4 KB
        ShadowStatFs.registerStats(SDCARD, 8 << 20, 4 << 20, 4 << 20);
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Grants all the permissions the manifest requests, as if the user had accepted every
        // prompt.
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // A fixed ANDROID_ID, so the code that reads it sees the same phone on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ServiceStandIn.start();
        return app;
    }

    /**
     * The state a successful licence check leaves (Splash_ScreenActivity.CheckDeviceRegistrationStatus with an
     * "Active" answer), for tests and tries that begin behind it: the service stand-in itself never licenses a device.
     */
    public static SharedPrefranceManager licensed() {
        SharedPrefranceManager prefs = new SharedPrefranceManager(context());
        HashMap<String, String> flags = new HashMap<>();
        flags.put("AI_connect", "Y");
        flags.put("Cardiologist_connect", "Y");
        prefs.puCustomerDetails("101", "Dr Test", "clinic", "Active", "doctor@clinic.example", "9876543210", flags);
        prefs.putAndroidID("356938035643809");
        prefs.putUserAccountActiveStatus(true);
        // commit, not apply, so the URL is written before the caller goes on.
        context().getSharedPreferences("mmypref", Context.MODE_PRIVATE).edit()
                .putString("staticurl", "https://ecg-backend.example/EcgService/api/").commit();
        return prefs;
    }

    public static void shutdown() {
        ServiceStandIn.stop();
    }

    static void delete(File f) throws IOException {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        // Children are deleted first, since a folder only deletes when empty. A path that does not
        // exist is fine; a failed delete throws, so boot never runs over leftovers.
        if (f.exists() && !f.delete()) {
            throw new IOException("cannot delete " + f);
        }
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
