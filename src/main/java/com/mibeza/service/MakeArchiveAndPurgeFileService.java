/*
 * Runs as a foreground IntentService that ages out synced patient records in two passes, archiving
 * and then purging. onHandleIntent reads both periods, in days, from shared preferences and skips
 * a pass whose period is "0". Each pass queries the local database for user_data rows with
 * servicestatus 'sink' that are older than the period, excluding a fixed list of user ids. It
 * collects their userids, acts on each through FileZipUnzipUtil and records the result through
 * DatabaseManager. A pass that found any rows ends with a local broadcast carrying RESULT_OK.
 */
package com.mibeza.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.utill.FileZipUnzipUtil;
import com.mibeza.utill.SharedPrefranceManager;

import java.util.ArrayList;

public class MakeArchiveAndPurgeFileService extends IntentService {
    /**
     * Name of the app's SQLite database, opened directly with openOrCreateDatabase alongside a
     * DatabaseManager.
     */
    private static final String DATABASE_NAME ="mob_ecg";
    Cursor cursor;
    private SQLiteDatabase myDataBase = null;

    /**
     * Static, and replaced with a new DatabaseManager for the query and for each per-patient
     * update; each instance is opened before use and closed right after.
     */
    static DatabaseManager db;

    /**
     * Userids collected by the current pass; each pass starts a fresh list, so archive results
     * never carry over into the purge.
     */
    ArrayList<String> patient_list;


    public MakeArchiveAndPurgeFileService(String name) {
        super(name);
    }


    /**
     * No-argument constructor the system uses to create the service; the worker thread name is
     * empty.
     */
    public MakeArchiveAndPurgeFileService() {
        super("");
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the service in the foreground under notification id 1 while it runs; the
        // notification is built empty.
        startForeground(1,new Notification());
    }

    @Override
    protected void onHandleIntent( @Nullable Intent intent) {
        SharedPrefranceManager preff = new SharedPrefranceManager(this.getApplicationContext());
        String archivalPeriod = preff.getUserArchivalPeriod();
        String purgePeriod = preff.getUserPurgePeriod();

        // Archive runs before purge within one intent; a period of "0" turns its pass off, and any
        // other value is parsed as a whole number of days.
        if(!archivalPeriod.equalsIgnoreCase("0"))
            makeArchiveFile(Integer.parseInt(archivalPeriod));

        if(!purgePeriod.equalsIgnoreCase("0"))
            makePurgeFile(Integer.parseInt(purgePeriod));
    }

    public void makeArchiveFile(int days){
        Log.e("ArchiveAndPurge","make archive file");
        patient_list = new ArrayList<>();
        try
        {
            myDataBase = this.openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
            db = new DatabaseManager(this.getApplicationContext());
            db.open();
            // SQLite computes the cutoff: with days = 30 the condition becomes created_at <=
            // date('now','-30 day'), so only rows created at least 30 days before today match.
            // Only the userid column is read below.
            String query = "select userid,created_at from user_data WHERE servicestatus='sink' and created_at <= date('now','-"+days+" day') " +
                    "and userid not in('100001','100002','100003','100004','100005','100006','100007','100008','100009','100010','100011'," +
                    "'100012','100013','100014','100015','100016','100017','100018','100019','100020','100021','100022','100023','100024'," +
                    "'100025','100026','100027','100028','100029','100030','100031','100032','100033','100034','100035','100036','1000001'," +
                    "'1000002','1000003','1000004','1000005','1000006','1000007','1000008','1000009','1000010','1000011','1000012','1000013'," +
                    "'1000014','1000015','1000016','1000017','1000018','1000019','1000020','1000021','1000022','1000023','1000024','1000025'," +
                    "'1000026','1000027','1000028','1000029','1000030','1000031','1000032','1000033','1000034','1000035','1000036')";

            cursor = myDataBase.rawQuery(query, null );
            // moveToNext on a fresh cursor lands on the first row, so an empty result skips the
            // loop and leaves the list empty.
            if (cursor.moveToNext()) {
                do {
                    patient_list.add(cursor.getString(0));
                    Log.e("ArchiveAndPurge","make archive file "+cursor.getString(0));
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.ClosingDatabase();
            myDataBase.close();
        }catch(Exception e){}


        // An exception in the query block is caught and ignored, leaving whatever ids were
        // collected before it; an empty list means no archiving and no broadcast.
        if(!patient_list.isEmpty()) {
            for (int i = 0; i < patient_list.size(); i++) {
                // Each id is zipped independently; a failure only skips the database update for
                // that id, and the loop continues.
                boolean status = new FileZipUnzipUtil().zipAllTextFiles(patient_list.get(i));
                Log.e("Archive status ", patient_list.get(i) + "  " + status);
                if(status){
                    db = new DatabaseManager(this.getApplicationContext());
                    db.open();
                    // The "A" passed here matches the patient_file_data value the purge query
                    // selects on.
                    db.updatePatientFileArchiveOrPurge(patient_list.get(i),"A");
                    db.ClosingDatabase();
                }
            }
            // Sent once per pass after the loop, whether or not any zip succeeded, so listeners
            // refresh after every non-empty pass.
            Intent intent = new Intent("com.mibeza.screen.StatusCheckService");
            intent.putExtra("resultCode",Activity.RESULT_OK);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }



    public void makePurgeFile(int days){
        patient_list = new ArrayList<>();
        try
        {
            myDataBase = this.openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
            db = new DatabaseManager(this.getApplicationContext());
            db.open();
            // Same filter as the archive query, plus patient_file_data='A'.
            String query = "select userid,created_at from user_data WHERE servicestatus='sink' and created_at <= date('now','-"+days+" day') " +
                    "and userid not in('100001','100002','100003','100004','100005','100006','100007','100008','100009','100010','100011'," +
                    "'100012','100013','100014','100015','100016','100017','100018','100019','100020','100021','100022','100023','100024'," +
                    "'100025','100026','100027','100028','100029','100030','100031','100032','100033','100034','100035','100036','1000001'," +
                    "'1000002','1000003','1000004','1000005','1000006','1000007','1000008','1000009','1000010','1000011','1000012','1000013'," +
                    "'1000014','1000015','1000016','1000017','1000018','1000019','1000020','1000021','1000022','1000023','1000024','1000025'," +
                    "'1000026','1000027','1000028','1000029','1000030','1000031','1000032','1000033','1000034','1000035','1000036') " +
                    "and patient_file_data='A'";

            cursor = myDataBase.rawQuery(query, null );
            if (cursor.moveToNext()) {
                do {
                    patient_list.add(cursor.getString(0));
                }while(cursor.moveToNext());
            }
            cursor.close();
            db.ClosingDatabase();
            myDataBase.close();
        }catch(Exception e){}

        if(!patient_list.isEmpty()) {
            for (int i = 0; i < patient_list.size(); i++) {
                // Database rows are deleted only when deleting the archive file reports success,
                // so a failed delete leaves the patient listed and eligible again on the next run.
                boolean status = new FileZipUnzipUtil().deleteArchiveFile(patient_list.get(i));
                Log.e("Purge status ", patient_list.get(i) + "  " + status);
                if(status){
                    db = new DatabaseManager(this.getApplicationContext());
                    db.open();
                    // Removes the patient record and its file records through two calls on one
                    // open DatabaseManager.
                    db.deletePatientDetails(patient_list.get(i));
                    db.deletePatientFiles(patient_list.get(i));
                    db.ClosingDatabase();
                }
            }
                Intent intent = new Intent("com.mibeza.screen.StatusCheckService");
                intent.putExtra("resultCode", Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

}
