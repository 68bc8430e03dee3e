/*
 * Uploads locally stored patient measurement text files, each zipped and sent as one multipart
 * POST, for every user whose servicestatus is null or not 'sink'. onHandleIntent checks the
 * account-active flag and a shared-preferences running flag, then uploadWorkerFunction collects
 * user ids and calls uploadTextFileOnServerFunction for each. That method reads up to a
 * preference-set number of rows per user and copies each row's values into instance fields. It
 * then calls doFileUpload_javaServer, which reads those fields to build the query string. A
 * 'Success' reply deletes the zip and marks the row uploaded through patientFileServerStatus.
 */
package com.mibeza.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.PatientTextFileBean;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.TextFileToZipFileConverter;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PriorityUploadFileService extends IntentService {


    /**
     * Opened in uploadWorkerFunction and queried by uploadTextFileOnServerFunction, so the latter
     * can only run while the worker holds it open.
     */
    private SQLiteDatabase myDataBase;
    /**
     * Static, so every instance of the class shares it; patientFileServerStatus uses its own local
     * handle instead.
     */
    static DatabaseManager db;

    private static final String DATABASE_NAME = "mob_ecg";
    private static final String Table_Name = "patient_file";
    /**
     * Per-file values copied from the current PatientTextFileBean just before each upload;
     * doFileUpload_javaServer reads them to build its query string, so they must be set first.
     */
    String textFileName, heart_msg, hr_msg_time, QRS_Axis;
    int heart_rate, P_Wave, PR_Segment, PR_Interval, QRS_Complex, ST_Segment, T_Wave, QT_Interval,
            QTc_Interval, RR_Interval, spo2Value;
    SharedPrefranceManager sharedPrefranceManager;

    /**
     * Static retry counter shared across calls and users: it counts consecutive resends of the
     * previous file and is reset to 0 once it reaches 10 or the previous upload succeeded.
     */
    static int loopAttempts = 0;
    Cursor c, c1;
    String fileCreationTime, server_response;
    /**
     * When true the row's stored creation time is sent; when false the current time at upload is
     * sent instead.
     */
    boolean fileTimeAvailable = true;


    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground needs a Notification; an empty one with id 1 keeps the service in the
        // foreground while intents are handled.
        Notification notification = new Notification();
        startForeground(1, notification);
    }

    /**
     * IntentService runs onHandleIntent on a worker thread named by this string, here empty.
     */
    public PriorityUploadFileService() {
        super("");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        //if user have active account then only run this service
        if (new SharedPrefranceManager(getApplicationContext()).getUserAccountActiveStatus()) {

            sharedPrefranceManager = new SharedPrefranceManager(getApplicationContext());
            Log.e("Response", "Number of file for read " + sharedPrefranceManager.getUserFile_upload_to_server());

            // The shared-preferences flag keeps a second pass from starting while an earlier one
            // is still uploading; onDestroy and the worker both clear it.
            if (!GetSharedPrefValues.getPriorityServiceRunningStatus(getApplicationContext()))//if not running
            {
                uploadWorkerFunction();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        GetSharedPrefValues.savePriorityServiceRunningStatus(getApplicationContext(), false);
        Log.e("Response", "service destroyed " + "PriorityUploadFileService");
    }


    public void uploadWorkerFunction() {

        try {
            myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

            db = new DatabaseManager(getApplicationContext());
            db.open();

            // A LinkedHashSet drops repeated user ids while keeping query order, so each user's
            // files are processed once per pass.
            Set<String> noCardiologist_userid = new LinkedHashSet<String>();

            // Rows with a null servicestatus need the explicit IS NULL test because in SQL a !=
            // comparison with null is not true.
            String SqlQueryCardiologist = "select userid,servicestatus from user_data where servicestatus IS NULL " +
                    "or servicestatus !='sink'";


            c = myDataBase.rawQuery(SqlQueryCardiologist, null);

            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                do {
                    noCardiologist_userid.add(c.getString(0));

                } while (c.moveToNext());
            }

            c.close();

            if (noCardiologist_userid.isEmpty() == false) {

                for (String userid : noCardiologist_userid) {
                    uploadTextFileOnServerFunction(userid);
                }
            }

            // Both handles are closed on the normal path and again in the catch, since an
            // exception in the queries or uploads skips this first close.
            if (db != null)
                db.ClosingDatabase();
            if (myDataBase != null)
                myDataBase.close();
        } catch (Exception e) {
            if (db != null)
                db.ClosingDatabase();
            if (myDataBase != null)
                myDataBase.close();
        }

        //stop service after finish
        GetSharedPrefValues.savePriorityServiceRunningStatus(getApplicationContext(), false);
        // The running flag is cleared just above whether or not the pass succeeded, so a later
        // intent can start a new one; stopping is wrapped so a failure there cannot escape the
        // worker.
        try {
            stopService(new Intent(getApplicationContext(), PriorityUploadFileService.class));
            stopSelf();
            Log.e("Response", "Stopping ServicePriorityUploadFileService");
        } catch (Exception e) {
        }
    }

    public void uploadTextFileOnServerFunction(String patientID_userid) {

        ArrayList<PatientTextFileBean> values_FileList = new ArrayList<PatientTextFileBean>();

        // LIMIT applies before the column-17 filter below, so with a limit of 5 and two
        // already-uploaded rows among the five returned, only three files are sent for this user
        // this pass.
        String SqlQueryFetchFileData =
                "select * from patient_file where userid=?"
                        + " limit " + sharedPrefranceManager.getUserFile_upload_to_server();
        Log.e("Response", SqlQueryFetchFileData);
        c1 = myDataBase.rawQuery(SqlQueryFetchFileData, new String[]{patientID_userid});

        if (c1 != null && c1.getCount() > 0) {
            c1.moveToFirst();
            do {
                PatientTextFileBean patientTextFileBean = new PatientTextFileBean();
                // Columns are read by position: 1 is the file path, 3 the creation time, 13 to 15
                // text values, the others integers; reordering patient_file columns changes this
                // mapping.
                patientTextFileBean.setTextFileName(c1.getString(1));
                patientTextFileBean.setHeart_rate(c1.getInt(2));
                patientTextFileBean.setFileCreationTime(c1.getString(3));
                patientTextFileBean.setP_Wave(c1.getInt(4));
                patientTextFileBean.setPr_Segment(c1.getInt(5));
                patientTextFileBean.setPr_Interval(c1.getInt(6));
                patientTextFileBean.setQrs_Complex(c1.getInt(7));
                patientTextFileBean.setSt_Segment(c1.getInt(8));
                patientTextFileBean.setT_Wave(c1.getInt(9));
                patientTextFileBean.setQt_Interval(c1.getInt(10));
                patientTextFileBean.setQtc_Interval(c1.getInt(11));
                patientTextFileBean.setRr_Interval(c1.getInt(12));
                patientTextFileBean.setHeart_msg(c1.getString(13));
                patientTextFileBean.setHr_msg_time(c1.getString(14));
                patientTextFileBean.setQrs_Axis(c1.getString(15));
                patientTextFileBean.setSpo2Value(c1.getInt(16));

                if (c1.getInt(17) == 0) {//send only non upload file

                    values_FileList.add(patientTextFileBean);
                }
            } while (c1.moveToNext());
        }
        c1.close();

        if (values_FileList != null && !values_FileList.isEmpty()) {
            // Set only when this user has files to send, and cleared again after the loop below.
            GetSharedPrefValues.savePriorityServiceRunningStatus(getApplicationContext(), true);

            // a failed upload of another patient's file must not trigger a retry here
            server_response = null;

            // At the top of each iteration, if the previous response is neither null nor 'Success'
            // and fewer than 10 retries have run, k steps back and the previous file is sent
            // again; 'file_not_found' counts as a failure too. Example: file 0 throws; at k=1 the
            // counter goes 0 to 1 and k becomes 0, resending file 0; after ten such failures the
            // counter is 10, is reset, and file 1 is tried.
            for (int k = 0; k < values_FileList.size(); k++) {

                textFileName = values_FileList.get(k).getTextFileName();
                String textFileNameOnly = textFileName.substring(textFileName.lastIndexOf("/") + 1, textFileName.length());

                if (server_response == null || server_response.equalsIgnoreCase("Success")
                        || loopAttempts >= 10) {
                    loopAttempts = 0;// reset retry counter
                } else {//upload fail on server, retry previous file
                    k--;
                    loopAttempts++;
                }

                server_response = "";

                // Uses k after any step-back, so on a retry this is the previous file.
                File textFile = new File(values_FileList.get(k).getTextFileName());

                if (textFile.exists()) {

                    // All values are copied before the call because doFileUpload_javaServer reads
                    // these fields rather than taking them as parameters.
                    textFileName = values_FileList.get(k).getTextFileName();
                    heart_rate = values_FileList.get(k).getHeart_rate();
                    fileCreationTime = values_FileList.get(k).getFileCreationTime();
                    P_Wave = values_FileList.get(k).getP_Wave();
                    PR_Segment = values_FileList.get(k).getPr_Segment();
                    PR_Interval = values_FileList.get(k).getPr_Interval();
                    QRS_Complex = values_FileList.get(k).getQrs_Complex();
                    ST_Segment = values_FileList.get(k).getSt_Segment();
                    T_Wave = values_FileList.get(k).getT_Wave();
                    QT_Interval = values_FileList.get(k).getQt_Interval();
                    QTc_Interval = values_FileList.get(k).getQtc_Interval();
                    RR_Interval = values_FileList.get(k).getRr_Interval();
                    heart_msg = values_FileList.get(k).getHeart_msg();
                    hr_msg_time = values_FileList.get(k).getHr_msg_time();
                    QRS_Axis = values_FileList.get(k).getQrs_Axis();
                    spo2Value = values_FileList.get(k).getSpo2Value();

                    server_response = doFileUpload_javaServer(values_FileList.get(k).getTextFileName());
                } else {
                    server_response = "file_not_found";
                }

                // Only real upload failures are logged, with the current retry count.
                if (!"Success".equalsIgnoreCase(server_response) && !"file_not_found".equalsIgnoreCase(server_response)) {
                    Log.e("RESPONSE", server_response + " " + textFileName + " " + loopAttempts);
                }
            }

            GetSharedPrefValues.savePriorityServiceRunningStatus(getApplicationContext(), false);
        }
    }

    public boolean hasActiveInternetConnection() {
        CheckInternetStatus checkInternetStatus = new CheckInternetStatus(getApplicationContext());
        return checkInternetStatus.isNetworkConnected();
    }

    //Text file upload on java server
    private String doFileUpload_javaServer(String sourceFileUri) {

        Log.e("Response", "file upload from priority file upload service");
        // Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form; this value is used only
        // when fileTimeAvailable is false.
        Date date = new Date();
        Timestamp ts = new Timestamp(date.getTime());

        String file_creation_time;
        if (fileTimeAvailable) {
            file_creation_time = fileCreationTime;
        } else {
            file_creation_time = String.valueOf(ts);
        }

        // Strips the directory, so '/a/b/x.txt' becomes 'x.txt'; with no '/' lastIndexOf returns
        // -1 and the whole string is kept.
        String fileTextOnly = sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length());

        TextFileToZipFileConverter textFileToZipFileConverter = new TextFileToZipFileConverter();
        // createZip returns the path of the zip it writes; that file's existence is checked below
        // before any request is made.
        String text_file_name_With_zip_extn = textFileToZipFileConverter.createZip(sourceFileUri, fileTextOnly);


        File sourceFile = new File(text_file_name_With_zip_extn);
        HttpEntity entity = null;
        String res = "Not Started";

        Log.e("RESPONSE", text_file_name_With_zip_extn);

        if (sourceFile.exists()) {

            // Measurements travel as query parameters while the zip is the multipart body; the
            // free-text values go through Uri.encode.
            String sURL = GetSharedPrefValues.getUrl(getApplicationContext()) + "files/uploadTxtFileInZip?"
                    + "heartRate=" + heart_rate
                    + "&patientFileName=" + sourceFileUri.substring(sourceFileUri.lastIndexOf("/") + 1, sourceFileUri.length())
                    + "&patientFileTime=" + Uri.encode(file_creation_time)
                    + "&pWave=" + P_Wave
                    + "&prInterval=" + PR_Interval
                    + "&prSegmment=" + PR_Segment
                    + "&qrsComplex=" + QRS_Complex
                    + "&stSegment=" + ST_Segment
                    + "&tWave=" + T_Wave
                    + "&qtInterval=" + QT_Interval
                    + "&qtcInterval=" + QTc_Interval
                    + "&rrInterval=" + RR_Interval
                    + "&heartRateMsg=" + Uri.encode(heart_msg)
                    + "&heartRateTime=" + Uri.encode(hr_msg_time)
                    + "&qrsAxis=" + Uri.encode(QRS_Axis)
                    + "&spo2=" + spo2Value;

            // Uri.encode already escapes spaces in the encoded parameters; this covers spaces in
            // the unencoded file name and base URL.
            sURL = sURL.replaceAll(" ", "%20");

            // Only the endpoint before '?' is logged, so the measurement values stay out of the
            // log.
            Log.e("RESPONSE", sURL.substring(0, sURL.indexOf('?')));

            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(sURL);
                FileBody fileBody = new FileBody(sourceFile);//file to be uploaded

                MultipartEntity multipartEntity = new MultipartEntity();
                multipartEntity.addPart("file", fileBody);//add file here
                httpPost.setEntity(multipartEntity);

                HttpResponse response = httpClient.execute(httpPost);
                entity = response.getEntity();


                res = EntityUtils.toString(entity);

                if (entity != null) {
                    Log.e("RESPONSE", fileTextOnly + " upload status " + res);

                    // Only a case-insensitive 'Success' body deletes the local zip and marks the
                    // row uploaded; any other body is returned unchanged and treated as a failure
                    // by the caller's retry check.
                    if ("Success".equalsIgnoreCase(res)) {
                        sourceFile.delete();
                        patientFileServerStatus(fileTextOnly);
                    }
                } else
                    res = "fail";


            } catch (Exception e) {
                Log.e("RESPONSE", "error: " + e.getMessage(), e);
                // Prefixed message guarantees a non-'Success' result, so the caller retries this
                // file.
                res = "Exception " + e.getMessage();
            }
        } else {
            // Returned when createZip produced no file; the caller counts it as a failure.
            res = "File Not Found!";
        }

        return res;
    }

    //mark patient file as uploaded in database
    public void patientFileServerStatus(String txtFile_name) {

        // Opens its own database handles in local variables that shadow the fields, and closes
        // both before returning.
        SQLiteDatabase myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();

        // Status value 1 marks the named file as sent.
        db.updatePatientFileServerStatus(txtFile_name, 1);
        db.ClosingDatabase();
        myDataBase.close();

    }


}
