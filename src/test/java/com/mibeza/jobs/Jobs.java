package com.mibeza.jobs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mibeza.Phone;
import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.CheckInternetBroadCast;
import com.mibeza.stub.service.ServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the phone does for the background jobs under Robolectric: runs the services the app starts, and waits. */
final class Jobs {

    /**
     * Unused by the helpers shown here; kept as the one place naming the backend's API root.
     */
    static final String BASE = "http://ecg-backend.example/EcgService/api/";

    private Jobs() {
    }

    /** Asserts that the service had requests naming part, each of them over TLS. */
    static void sentOverTls(String part) {
        List<String> sent = new ArrayList<>();
        for (String request : ServiceStandIn.requests()) {
            if (request.contains(part)) {
                sent.add(request);
            }
        }
        // Fails when nothing matched, otherwise the TLS check below would pass without checking
        // anything.
        assertFalse(sent.isEmpty());
        for (String request : sent) {
            // Each recorded request begins with its scheme and a space; the request is the
            // message, so a failure shows which one went out in clear.
            assertTrue(request, request.startsWith("https "));
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The services the app has started since the last call, in order. */
    static List<Intent> started() {
        List<Intent> list = new ArrayList<>();
        // Each call takes the next intent off Robolectric's queue, so this drains it; a second
        // call right after returns an empty list.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            list.add(i);
        }
        return list;
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            // Keeps only the text after the last dot, e.g.
            // ".screen.PatientInformationUploadService" gives "PatientInformationUploadService".
            names.add(i.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
        }
        return names;
    }

    /** Runs a started service as the system would (create, start) and waits until it stops itself. */
    @SuppressWarnings("unchecked")
    static <T extends Service> T run(Intent intent) throws Exception {
        // The unchecked cast relies on the caller's T matching the class the intent names; a
        // mismatch only fails where the result is used.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start by the system.
        T service = Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
        // The service works off the main thread, so the looper is idled until it calls stopSelf;
        // one that never stops fails after 10 s.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    /**
     * One round of the internet watcher as the phone runs it: its broadcast, then each service it starts (and each
     * service those start) in turn. Returns the names of the services run.
     */
    static List<String> tick() throws Exception {
        // The broadcast is only delivered when the main looper idles, so the services it starts
        // can be read only after the next line.
        app().sendBroadcast(new Intent(app(), CheckInternetBroadCast.class));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ran = new ArrayList<>();
        // Services started by a service run here are picked up on the next pass; the round ends at
        // the first pass that starts nothing.
        for (List<Intent> next = started(); !next.isEmpty(); next = started()) {
            for (Intent intent : next) {
                run(intent);
                ran.addAll(names(List.of(intent)));
            }
        }
        return ran;
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 10 000 ms of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before each wait, so a condition that never holds fails with "timed out"
            // instead of hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to post their work before the next idle.
            Thread.sleep(20);
        }
        // Runs whatever the change that satisfied the condition posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GET to the service stand-in: what it keeps. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A non-200 answer is read from the error stream, so the body comes back whatever the
        // status.
        try (InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        } finally {
            // Disconnects even when reading fails.
            c.disconnect();
        }
    }

    /** A patient saved as MainActivity saves one, with its ECG text files; returns their paths. */
    static List<String> patient(String userId, String name, int files) throws Exception {
        DatabaseManager db = new DatabaseManager(app());
        // The name is stored as name#userId, as the form stores it; the vitals are fixed values.
        db.addRow(userId, name + "#" + userId, 54, "Male", "chest pain", "", "ravi@mail.example", "98", "130", "85",
                "98.6", "70", "", "", "", "", "9876500000", "", "F", "", "", "", "No", "", "", "", "", "", "Dr Test", true);
        List<String> paths = new ArrayList<>();
        File dir = new File(Phone.SDCARD, "ECG/" + userId);
        dir.mkdirs();
        // Files are numbered from 1; files 0 adds the patient with no ECG files.
        for (int n = 1; n <= files; n++) {
            // Name pattern 101@clinic@<userId>_<n>.txt inside ECG/<userId> on the phone's card.
            File f = new File(dir, "101@clinic@" + userId + "_" + n + ".txt");
            try (FileWriter w = new FileWriter(f)) {
                w.write("ECG " + userId + " file " + n + "\n512,510,508\n");
            }
            // The seconds are "0" plus n, so n from 1 to 9 gives :01 to :09.
            db.addPatientFile(userId, f.getPath(), 72, "2024-03-05 08:30:0" + n, 80, 60, 160, 90, 100, 160, 380, 410, 833,
                    "Normal", "2024-03-05 08:30:0" + n, "45", 98);
            paths.add(f.getPath());
        }
        db.ClosingDatabase();
        return paths;
    }

    /** The rows of a query on the app's database, each as its values joined by "|". */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // Opens the app's own database file "mob_ecg" by name, beside any connection the app
        // holds.
        SQLiteDatabase db = app().openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // A NULL column comes back from getString as null and is appended as "null".
                    row.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            // Closed in finally, also when the query throws.
            db.close();
        }
        return rows;
    }

    static void sql(String sql) {
        SQLiteDatabase db = app().openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
        db.execSQL(sql);
        // Not in a finally: a failing statement leaves this connection open.
        db.close();
    }

    /** The local broadcasts of an action, as they arrive. */
    static List<Intent> localBroadcasts(String action) {
        List<Intent> received = new ArrayList<>();
        // The receiver stays registered; the returned list is live and fills as broadcasts are
        // delivered, so read it after idling.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** A copy of what the running service stand-in keeps under one of its fields (e.g. "deviceTokens"). */
    @SuppressWarnings("unchecked")
    static <K, V> Map<K, V> kept(String field) throws Exception {
        Field current = ServiceStandIn.class.getDeclaredField("current");
        current.setAccessible(true);
        Object standIn = current.get(null);
        Field kept = ServiceStandIn.class.getDeclaredField(field);
        kept.setAccessible(true);
        synchronized (standIn) {
            return new HashMap<>((Map<K, V>) kept.get(standIn));
        }
    }
}
