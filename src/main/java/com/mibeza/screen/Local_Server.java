/*
 * onCreate reads the extras and checks for files in /ECG/(userId) on external storage. If that
 * folder holds files, it opens DrawActivity at once; if not, it sets status_flag and runs
 * File_DownloadActivity for page 0 in a background task. It opens DrawActivity only after that
 * task ends.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;

/**
 * Opens a record in DrawActivity, from the files on this device when it has
 * them, else from the server (the first page is downloaded before).
 * Extras: old_latest ("old" from the record list, "latest" from LastRecord),
 * datakey ("doctorId@alias@userId") and lead_type.
 */
public class Local_Server extends Activity {

    /* true: DrawActivity reads the record's files from the server */
    public static boolean status_flag = false;

    /**
     * Copied from the extras in onCreate and passed on to DrawActivity as idkey and lead_type.
     */
    String datakey;
    String lead_type;
    String record_fetch;
    File_DownloadActivity down = new File_DownloadActivity();
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        datakey = getIntent().getStringExtra("datakey");
        lead_type = getIntent().getStringExtra("lead_type");
        // Any value other than "old", a missing extra included, gives "Fetch_Last".
        record_fetch = "old".equals(getIntent().getStringExtra("old_latest")) ? "Fetch" : "Fetch_Last";

        String userId = datakey.substring(datakey.lastIndexOf('@') + 1).trim();
        String[] localFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/ECG/" + userId).list();
        // True when the folder is missing (list returns null) or empty; DrawActivity reads this
        // static.
        status_flag = localFiles == null || localFiles.length == 0;
        if (status_flag) {
            // doFileDownload reads the service URL through this context, so it must be set first.
            // prev = 0 picks the first page, which holds files 0 and 1.
            File_DownloadActivity.context = getApplicationContext();
            DrawActivity.prev = 0;
            // The download runs off the main thread, and the record opens only in onPostExecute.
            new DownloadTask().execute();
        } else {
            openRecord();
        }
    }

    private void openRecord() {
        Intent intent = new Intent(getApplicationContext(), DrawActivity.class);
        intent.putExtra("record_fetch", record_fetch);
        intent.putExtra("idkey", datakey);
        intent.putExtra("lead_type", lead_type);
        startActivity(intent);
        finish();
    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            String loading = getResources().getString(R.string.msg_loading);
            dialog = ProgressDialog.show(Local_Server.this, loading, loading, true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            down.doFileDownload(datakey);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The dialog may already be gone, for example when the activity window was closed, so
            // it is dismissed only while it is showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            openRecord();
        }
    }
}
