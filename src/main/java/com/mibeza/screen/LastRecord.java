/*
 * Shows no layout of its own. onCreate finds the newest record with an ECG, then either hands it
 * to Local_Server and closes, or shows a dialog that leads back to MainActivity.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.mibeza.db.DatabaseManager;
import com.mibeza.utill.SharedPrefranceManager;

/**
 * The "Last record" tab: opens the most recent ECG record of the database
 * (through Local_Server, as DrawActivity's "Fetch_Last").
 */
public class LastRecord extends Activity {

    /*
     * The newest record that holds an ECG: lead type 9 (vitals only) and 11
     * (uploaded report) have none, nor has a recording never closed (no first file).
     */
    static final String LATEST_ECG_RECORD = "SELECT userid, lead_type FROM user_data"
            + " WHERE lead_type NOT IN (9, 11) AND firstfile IS NOT NULL AND TRIM(firstfile) <> ''"
            + " ORDER BY created_at DESC, rowid DESC LIMIT 1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        String userId = null;
        String leadType = null;
        /* the app's helper creates or upgrades the tables first */
        new DatabaseManager(getApplicationContext()).ClosingDatabase();
        SQLiteDatabase database = getApplicationContext().openOrCreateDatabase(
                DatabaseManager.DATABASE_NAME, MODE_PRIVATE, null);
        // Ties on created_at go to the row inserted later, through rowid; LIMIT 1 keeps only the
        // newest row.
        Cursor cursor = database.rawQuery(LATEST_ECG_RECORD, null);
        if (cursor.moveToFirst()) {
            // Columns are read by position and follow the SELECT order: 0 is userid and 1 is
            // lead_type.
            userId = cursor.getString(0);
            leadType = cursor.getString(1);
        }
        cursor.close();
        database.close();

        // No matching row: the dialog cannot be cancelled, so only OK leaves it, and OK finishes
        // and opens MainActivity.
        if (userId == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.last_record_none).setCancelable(false);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                }
            });
            builder.show();
            return;
        }

        SharedPrefranceManager sharedPrefranceManager = new SharedPrefranceManager(this);
        Intent intent = new Intent(getApplicationContext(), Local_Server.class);
        intent.putExtra("old_latest", "latest");
        // Local_Server takes the text after the last '@' as the user id, so the doctor id and
        // alias come first.
        intent.putExtra("datakey", sharedPrefranceManager.getDoctorID() + "@"
                + sharedPrefranceManager.getDoctorAlias() + "@" + userId);
        intent.putExtra("lead_type", leadType);
        startActivity(intent);
        // Finishing means that back from the record does not return to this empty screen.
        finish();
    }
}
