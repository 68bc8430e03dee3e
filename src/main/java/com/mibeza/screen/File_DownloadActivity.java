package com.mibeza.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.JSONParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Helper of DrawActivity (made with new, never started) for a record viewed
 * from the server: lists the patient's ECG files there and downloads the two
 * files of DrawActivity's current page into /sdcard/ECG/(userid)/.
 */
public class File_DownloadActivity extends Activity {
    private static final String TAG = "File_DownloadActivity";
    private static final int FILES_PER_PAGE = 2;

    /* all ECG file names of the patient on the server */
    public static List<String> file_array = new ArrayList<String>();
    /* the files of the page shown, as saved under /sdcard/ECG/(userid)/ */
    public static List<String> file_array_filtered = new ArrayList<String>();
    /* application context for the service address; set by Local_Server */
    static Context context;

    public File_DownloadActivity() {
    }

    /**
     * @param id the record, "doctorId@alias@userId"
     */
    public void doFileDownload(String id) {
        ArrayList<String> all = new ArrayList<String>();
        ArrayList<String> page = new ArrayList<String>();
        String url = GetSharedPrefValues.getUrl(context);
        // The text after the last '@': "7@dr@42" gives "42".
        String userId = id.substring(id.lastIndexOf('@') + 1).trim();
        JSONArray fileList = new JSONParser().getJSONFromUrl(url + "getPatientDetails/textFilesinfo/patient_id/" + id);
        // A null list or a JSON error leaves the list empty or partial, so the page holds fewer
        // files or none.
        if (fileList != null) {
            try {
                for (int i = 0; i < fileList.length(); i++) {
                    all.add(fileList.getJSONObject(i).getString("file_name"));
                }
            } catch (JSONException e) {
                Log.e(TAG, "file list: " + e.getMessage());
            }
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ECG/" + userId);
        // Page index times two: prev 3 gives files 6 and 7 of the list. A negative start is raised
        // to 0.
        int first = (int) DrawActivity.prev * FILES_PER_PAGE;
        for (int i = Math.max(first, 0); i < all.size() && i < first + FILES_PER_PAGE; i++) {
            String fileName = all.get(i);
            // Saved under the part after the last '@' of the server name.
            String name = fileName.substring(fileName.lastIndexOf('@') + 1);
            File file = new File(dir, name);
            // A file already on the device is reused without downloading.
            if (!file.exists()) {
                String content = new JSONParser().getStringFromUrl(url + "patient/filedata/" + fileName);
                // A failed download or save skips the file, so the page may hold fewer than two.
                if (content == null) {
                    continue;
                }
                try {
                    dir.mkdirs();
                    FileWriter writer = new FileWriter(file);
                    try {
                        writer.write(content);
                    } finally {
                        writer.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "save " + name + ": " + e.getMessage());
                    continue;
                }
            }
            page.add(name);
        }
        // The static lists are replaced only here, so readers see the old ones until the download
        // ends.
        file_array = all;
        file_array_filtered = page;
    }
}
