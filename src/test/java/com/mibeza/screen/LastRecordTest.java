package com.mibeza.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;

import com.mibeza.db.DatabaseManager;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** The "Last record" tab: which record it opens, and how it reaches DrawActivity. */
@RunWith(RobolectricTestRunner.class)
public class LastRecordTest {

    private Application app;

    /**
     * Runs before each test so that a doctor ID and alias are stored. The datakey checked below,
     * "D7@tab1@102", is built from them.
     */
    @Before
    public void licensedDoctor() {
        app = RuntimeEnvironment.getApplication();
        // the state a successful licence check leaves (Splash_ScreenActivity)
        new SharedPrefranceManager(app).puCustomerDetails("D7", "Dr Test", "tab1", "Active",
                "dr@test.example", "9999999999", new HashMap<String, String>());
    }

    /* A patient saved as MainActivity saves one: addRow at the start, updateRow when the ECG is stopped. */
    private void save(String userId, int leadType, String createdAt, boolean stopped) {
        DatabaseManager db = new DatabaseManager(app);
        db.addRow(userId, "Pat#" + userId, 40, "Male", "", "", "", "98", "", "", "", "", "", "", "", "",
                "9999999999", "", "C", "", "", "", "", "", "", "0", "0", "", "Dr Test", stopped);
        if (stopped) {
            db.updateRow(userId, "Pat#" + userId, 40, "Male", "", "", "", "unsink", "1", "4",
                    "", "", "", "", "", "98", "", "", "");
        }
        db.updatePatientLeadType(userId, leadType, !stopped);
        db.ClosingDatabase();
        // created_at is overwritten through a raw connection after DatabaseManager is closed. This
        // way the test, not the clock, decides which record is newest.
        SQLiteDatabase raw = app.openOrCreateDatabase(DatabaseManager.DATABASE_NAME, 0, null);
        raw.execSQL("UPDATE user_data SET created_at=? WHERE userid=?", new Object[]{createdAt, userId});
        raw.close();
    }

    @Test
    public void opensTheNewestRecordThatHoldsAnEcg() throws Exception {
        // Of the five, 102 is the record the tab must open. The three later ones are each left out
        // for the reason given beside them.
        save("101", 12, "2024-03-01 10:00:00", true);
        save("102", 6, "2024-03-02 09:00:00", true);   // newest ECG
        save("103", 9, "2024-03-03 09:00:00", false);  // vitals only
        save("104", 11, "2024-03-04 09:00:00", true);  // uploaded report
        save("105", 12, "2024-03-05 09:00:00", false); // recording never stopped

        Robolectric.buildActivity(LastRecord.class, new Intent().putExtra("datakey", "no")).setup();
        Intent toLoader = shadowOf(app).getNextStartedActivity();
        assertEquals(Local_Server.class.getName(), toLoader.getComponent().getClassName());
        // The datakey is doctor ID, alias and user ID joined by @, using the values stored in
        // licensedDoctor.
        assertEquals("D7@tab1@102", toLoader.getStringExtra("datakey"));
        // The lead type travels as a string: "6" comes from save's leadType.
        assertEquals("6", toLoader.getStringExtra("lead_type"));

        // its files are on this device: DrawActivity draws them as the last record
        File dir = new File(Environment.getExternalStorageDirectory(), "ECG/102");
        dir.mkdirs();
        FileWriter w = new FileWriter(new File(dir, "D7@tab1@102_001.txt"));
        w.write("244~2~0");
        w.close();
        // Set beforehand so the last assertion shows that Local_Server cleared it when it handed
        // over to DrawActivity.
        Local_Server.status_flag = true;
        Robolectric.buildActivity(Local_Server.class, toLoader).setup();
        Intent toDraw = shadowOf(app).getNextStartedActivity();
        assertEquals(DrawActivity.class.getName(), toDraw.getComponent().getClassName());
        assertEquals("Fetch_Last", toDraw.getStringExtra("record_fetch"));
        assertEquals("D7@tab1@102", toDraw.getStringExtra("idkey"));
        assertEquals("6", toDraw.getStringExtra("lead_type"));
        assertFalse(Local_Server.status_flag);
    }

    @Test
    public void withoutAnEcgRecordItSaysSoAndGoesToANewTest() {
        // Only a vitals-only record exists, so there is no ECG record to open.
        save("201", 9, "2024-03-03 09:00:00", false);

        LastRecord lastRecord = Robolectric.buildActivity(LastRecord.class,
                new Intent().putExtra("datakey", "no")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.last_record_none), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the click left queued on the main looper, before finishing and the next
        // activity are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastRecord.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
