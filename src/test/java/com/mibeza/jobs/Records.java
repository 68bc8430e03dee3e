package com.mibeza.jobs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import android.content.Intent;

import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.PatientInformationUploadService;
import com.mibeza.stub.device.CardioTrackRecorder;
import com.mibeza.utill.SharedPrefranceManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Patient records as MainActivity leaves them (savePatientDetailsIntoDb, uploadPatientInfo, saveinfile with
 * addPatientFile per file, save_data at the stop), made through DatabaseManager's own methods; and waits.
 */
final class Records {

    private Records() {
    }

    /** A stopped ECG recording of `files` files from a recorder at `rate` bpm; the row is backdated to createdAt. */
    static void ecg(Context c, String userId, String name, int age, String gender, int leadType, String createdAt,
                    int files, int rate, String heartMsg) throws IOException {
        DatabaseManager db = new DatabaseManager(c);
        addRow(db, userId, name, age, gender, false);
        db.updatePatientLeadType(userId, leadType, false);
        SharedPrefranceManager prefs = new SharedPrefranceManager(c);
        File dir = new File(Environment.getExternalStorageDirectory(), "ECG/" + userId);
        dir.mkdirs();
        CardioTrackRecorder recorder = new CardioTrackRecorder(rate);
        for (int n = 1; n <= files; n++) {
            // The file number is padded only as "_00" + n, so names sort in file order only for n
            // up to 9.
            File f = new File(dir, prefs.getDoctorID() + "@" + prefs.getDoctorAlias() + "@" + userId + "_00" + n + ".txt");
            try (FileWriter w = new FileWriter(f)) {
                w.write(text(recorder.frames(1250)));
            }
            // The creation time ends in ".n", so a single file can be picked out by its suffix.
            // The RR interval is 60000 / rate in ms: 833 at 72 bpm.
            db.addPatientFile(userId, f.toString(), rate, createdAt + "." + n, 80, 60, 140, 90, 100, 160, 380, 400,
                    60000 / rate, heartMsg, createdAt.substring(0, 10) + " 10:0:" + n + ":0", "Normal Axis", 97);
        }
        db.updateRow(userId, name + "#" + userId, age, gender, "", "", "", "unsink", "1", String.valueOf(files),
                "", "", "", "", "", "97", "", "", "");
        db.ClosingDatabase();
        // created_at is rewritten over a separate connection only after DatabaseManager has closed
        // its own. The list orders rows by this time.
        backdate(c, userId, createdAt);
    }

    /** Vitals saved without an ECG (MainActivity's "Save": lead type 9, last file "0"). */
    static void vitals(Context c, String userId, String name, int age, String gender, String createdAt) {
        DatabaseManager db = new DatabaseManager(c);
        addRow(db, userId, name, age, gender, true);
        db.updatePatientLeadType(userId, 9, true);
        db.ClosingDatabase();
        backdate(c, userId, createdAt);
    }

    /** Uploads the patient to the service as PatientInformationUploadService does when MainActivity starts it. */
    static void upload(Context c, String userId, String name, int age, String gender, int leadType) throws Exception {
        Intent intent = new Intent(c, PatientInformationUploadService.class).putExtra("userid", userId)
                .putExtra("username", name).putExtra("userage", String.valueOf(age)).putExtra("usergender", gender)
                .putExtra("patientimage", "blank.png").putExtra("lead_type", String.valueOf(leadType))
                .putExtra("created_at", "2024-03-04 10:00:00").putExtra("user_spo2", "97");
        PatientInformationUploadService service = Robolectric.buildService(PatientInformationUploadService.class, intent)
                .create().get();
        // Robolectric's create() runs only onCreate, so the start command is delivered by hand.
        service.onStartCommand(intent, 0, 1);
        await(() -> {
            // Each poll opens and closes its own connection. A missing row counts as not done.
            SQLiteDatabase raw = c.openOrCreateDatabase(DatabaseManager.DATABASE_NAME, 0, null);
            android.database.Cursor cursor = raw.rawQuery("SELECT server_upload_flag FROM user_data WHERE userid=?",
                    new String[]{userId});
            boolean done = cursor.moveToFirst() && cursor.getInt(0) == 1;
            cursor.close();
            raw.close();
            return done;
        });
    }

    private static void addRow(DatabaseManager db, String userId, String name, int age, String gender, boolean closed) {
        db.addRow(userId, name + "#" + userId, age, gender, "chest pain", "", "pat@example.org", "97", "120", "80",
                "98.4", "70", "Negative", "Negative", "13", "none", "9876501234", "C-" + userId, "F", "No", "No", "No",
                "No", "Fasting", "110", "12.97", "77.59", "180", "Dr Test", closed);
    }

    static void set(Context c, String sql, Object... args) {
        SQLiteDatabase raw = c.openOrCreateDatabase(DatabaseManager.DATABASE_NAME, 0, null);
        // The args are bound to the statement's ? placeholders, in order.
        raw.execSQL(sql, args);
        raw.close();
    }

    private static void backdate(Context c, String userId, String createdAt) {
        set(c, "UPDATE user_data SET created_at=? WHERE userid=?", createdAt, userId);
    }

    /** Frames as MainActivity's handler writes them to the file: each 3 bytes as decimals, lead II with its time. */
    static String text(byte[] frames) {
        StringBuilder out = new StringBuilder();
        int ms = 0;
        // Each pass writes the three bytes ending at j, then a time whenever the last of them is
        // 0xF5. The time is four more milliseconds each time, written as seconds and remainder: at
        // 1004 ms it reads "0:0:1:4".
        for (int j = 3; j < frames.length; j += 3) {
            out.append(frames[j - 2] & 0xFF).append('~').append(frames[j - 1] & 0xFF).append('~')
                    .append(frames[j] & 0xFF).append('~');
            if ((frames[j] & 0xFF) == 0xF5) {
                ms += 4;
                out.append("0:0:").append(ms / 1000).append(':').append(ms % 1000).append('~');
            }
        }
        return out.toString();
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    static void await(BooleanSupplier condition) throws Exception {
        StartSteps.await("the condition", condition::getAsBoolean);
    }

    /** The list's row at a position, as the adapter makes it. */
    static android.view.View row(ListView list, int position) {
        // With no view to recycle, the adapter builds a fresh row on every call.
        return list.getAdapter().getView(position, null, list);
    }
}
