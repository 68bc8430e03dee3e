/*
 * Uploads locally stored ECG recordings for patients not yet marked as synced, then marks each
 * patient "sink" or "unsink" in the local database. It works in two passes over the same ordered
 * set of patient ids. The first pass uploads every file in the folder of each patient's newest
 * recording. The second pass compares the local file count with the count the server reports from
 * getNumUrl. Both passes open their own SQLite handle and DatabaseManager and close them before
 * the next pass starts.
 */
package com.mibeza.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 
 * One time sink data 
 *
 */

public class SyncAllDataToServerService extends IntentService{
    /**
     * Set at the start of onHandleIntent and read by getNumUrl and doFileUpload_javaserver for
     * shared-preference values, so those methods rely on onHandleIntent having run first.
     */
    Context context ;
    Cursor userCursor = null;
    Cursor puserCursor = null;

    /**
     * Result of the latest upload call; it is reset to false at the start of every call.
     */
    boolean java_server_upload_status = false;

    /**
     * Set to true when a patient has a recording row but the device is offline at that moment.
     */
    boolean patient_ECG_file_for_upload = false;

    /**
     * Opened directly with openOrCreateDatabase for raw queries, alongside the DatabaseManager
     * wrapper.
     */
    private static final String DATABASE_NAME = "mob_ecg";

    /**
     * Both counts are kept as strings because the sync decision is a case-insensitive string
     * comparison, not a numeric one.
     */
    String server_file_size = null;
    String local_file_size = null;

    /**
     * Static, and replaced with a new DatabaseManager at the start of each pass.
     */
    static DatabaseManager db;
    public SyncAllDataToServerService() {
        super("");
    }

    public SyncAllDataToServerService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in the foreground under notification id 1, the same id UpdateImeiOnServerService
        // uses.
        startForeground(1, new Notification());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPrefranceManager sharedPrefranceManager = new SharedPrefranceManager(this.getApplicationContext());
        // If the account is not active, nothing is opened or uploaded.
        if(sharedPrefranceManager.getUserAccountActiveStatus())
        {
            Log.e("SyncAllDataService","service running");
            //Upload the data from the local db
            Set<String> puserids = new LinkedHashSet<String>();
            this.context = getApplicationContext();
            SQLiteDatabase myDB = context.openOrCreateDatabase(DATABASE_NAME,
                    Context.MODE_PRIVATE, null);
            this.db=new DatabaseManager(context);
            db.open();
            // ifnull turns a NULL servicestatus into '', so patients with 'unsink', NULL or empty
            // status are all picked up. Column 0 is taken as the patient id.
            this.puserCursor =myDB.rawQuery("select * from user_data where servicestatus='unsink' or ifnull(servicestatus, '') = '';" , null);
            if (puserCursor != null && puserCursor.getCount() > 0) {
                puserCursor.moveToFirst();
                do {
                    // LinkedHashSet drops duplicate ids and keeps query order, so each patient is
                    // handled once per pass in the same order in both passes.
                    puserids.add(puserCursor.getString(0));

                } while (puserCursor.moveToNext());
            }
            if (puserCursor != null) {
                puserCursor.close();
            }

            if (!puserids.isEmpty()) {
                Iterator<String> it = puserids.iterator();
                while (it.hasNext()) {

                    // DESC with LIMIT 1 keeps only the patient's most recent patient_file row.
                    this.userCursor = myDB.rawQuery("select * from patient_file where userid="+ it.next() +" order by file_creation_time DESC  LIMIT 1",null);

                    if(userCursor!=null && userCursor.getCount()>0){
                        userCursor.moveToFirst();
                        do {

                            // Connectivity is checked per patient row. An offline row uploads
                            // nothing and only sets the flag.
                            if (hasActiveInternetConnection()) {

                                // The folder is the row's column 1 path cut at its last "/". For
                                // example, "/data/ecg/p7/rec.txt" gives "/data/ecg/p7". Every
                                // regular file in that folder is then uploaded, not only the one
                                // named in the row.
                                final String folderPath = userCursor.getString(1).substring(0,userCursor.getString(1).lastIndexOf("/"));
                                File folder = new File(folderPath);

                                if (folder.isDirectory()) {
                                    File[] listOfFiles = folder.listFiles();
                                    for (File file : listOfFiles) {
                                        if (file.isFile()) {
                                            System.out.println(file.getName());
                                            Log.e("File name",file.getName());
                                            // Each file is sent with the same measurement columns
                                            // 2 to 16 of the newest row. Success is judged later
                                            // by the count comparison, not by this call's return
                                            // value.
                                            doFileUpload_javaserver(folderPath+File.separator+file.getName(),userCursor.getInt(2),
                                                    userCursor.getString(3),userCursor.getInt(4),userCursor.getInt(5), userCursor.getInt(6),
                                                    userCursor.getInt(7),userCursor.getInt(8),userCursor.getInt(9), userCursor.getInt(10),
                                                    userCursor.getInt(11),userCursor.getInt(12),userCursor.getString(13),
                                                    userCursor.getString(14),userCursor.getString(15),userCursor.getInt(16));
                                        }
                                    }
                                }
                            } else {
                                patient_ECG_file_for_upload = true;
                            }

                        } while(userCursor.moveToNext());
                    }

                    if (userCursor != null) {
                        userCursor.close();
                    }

                }
            }

            // Both handles are closed here, and the second pass reopens fresh ones.
            db.ClosingDatabase();
            myDB.close();

            // Compare local and server file counts and mark each patient as sink or unsink
            if (!puserids.isEmpty()) {
                SQLiteDatabase myDB_sink = context.openOrCreateDatabase(DATABASE_NAME,
                        Context.MODE_PRIVATE, null);
                this.db=new DatabaseManager(context);
                db.open();
                Iterator<String> it = puserids.iterator();
                while (it.hasNext()) {
                    String pid=it.next();

                    // An offline patient is marked "unsink" without contacting the server, so it
                    // is picked up again on the next run.
                    if (hasActiveInternetConnection()) {
                        // The local count is column 9 of user_data. If several rows match, the
                        // last one read wins.
                        Cursor c_file_count = myDB_sink.rawQuery("select * from user_data where userid = ?", new String[]{pid});
                        if (c_file_count.moveToFirst()) {
                            do {
                                local_file_size=c_file_count.getString(9);
                            } while(c_file_count.moveToNext());
                        }

                        c_file_count.close();
                        // getNumUrl yields 0 on any failure, so an unreachable server shows up as
                        // "0".
                        server_file_size = String.valueOf(getNumUrl(pid));

                        try{
                            // Local "5" against server "5" gives "sink"; "05" against "5" gives
                            // "unsink". A null local count throws, and the catch below marks the
                            // patient "unsink".
                            if(local_file_size.equalsIgnoreCase(server_file_size)){
                                db.updatePatientSink(pid,"sink");
                            }
                            else{
                                db.updatePatientSink(pid,"unsink");
                            }
                        }catch(Exception e)
                        {
                            db.updatePatientSink(pid,"unsink");
                        }
                    }else{
                        db.updatePatientSink(pid,"unsink");
                    }
                }
                db.ClosingDatabase();
                myDB_sink.close();
            }
        }

    }


    /**
     * Asks the server how many files it holds for pid and returns that count, or 0 when the
     * request or parsing fails. A 0 result therefore means either no files or an unknown count.
     */
    public int getNumUrl(String pid) {

        String result=null;
        String getSiteName = GetSharedPrefValues.getUrl(context);
        // The id segment joins doctor id, alias and patient id with "@", for example
        // "<doctor>@<alias>@7".
        String con = getSiteName + "numberOfFile/" + "patient_id/" +
                GetSharedPrefValues.getDoctorId(context)+"@"+GetSharedPrefValues.getAlias(context)+"@"+pid;

        BufferedReader reader = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(con);
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("content-type", "application/json");
            HttpResponse httpResponse = null;
            httpResponse = httpClient.execute(httpGet);

            reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuffer sb = new StringBuffer("");
            String line = "";
            String NL = System.getProperty("line.separator");

            // A line separator is appended after every line, so the body always ends with one, and
            // the trim below removes it.
            while ((line = reader.readLine()) != null) {
                sb.append(line + NL);
            }
            reader.close();
            result = sb.toString();

        } catch (ClientProtocolException e) {
            e.printStackTrace();
            // Each exception path forces "0", so result is never null when it reaches trim.
            result="0";

        } catch (IllegalStateException e) {
            e.printStackTrace();
            result="0";
        } catch (IOException e) {
            e.printStackTrace();
            result="0";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // A body of "12" plus a separator becomes "12" and parses to 12.
        result = result.trim();

        int fileCount = 0;
        if (result != null && result.length() > 0) {
            try {
                // A body that is not a plain integer leaves fileCount at 0.
                fileCount = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return fileCount;
    }


    /*
     *  Uploads a single ECG file together with its measurements to the server
     *
     * */
    private boolean doFileUpload_javaserver(String uriLocalFilePath, int prHeartRate, String patientFileCreationTime, int pWave,int prSegment, int prInterval,
                                            int qrsComplex, int stSegment, int tWave,int qtInterval, int qtcInterval, int rrInterval,
                                            String heartRateMsg, String heartRateTime, String qrsAxis,int spo2) {


        // The reset keeps a previous call's true from leaking, so a missing file returns false.
        java_server_upload_status = false;

        File sourceFile;
        sourceFile = new File(uriLocalFilePath);

        if (sourceFile.exists()) {

            // The file name is the text after the last "/". Text fields go through Uri.encode, and
            // numeric fields are appended as they are.
            String url = GetSharedPrefValues.getUrl(context) + "files/uploadTxtFile?heartRate=" +prHeartRate
                    +"&patientFileName="
                    +uriLocalFilePath.substring(uriLocalFilePath.lastIndexOf("/")+1, uriLocalFilePath.length())
                    +"&patientFileTime="+Uri.encode(patientFileCreationTime)
                    +"&pWave="+pWave+"&prInterval="+prInterval+"&prSegmment="+prSegment
                    +"&qrsComplex="+qrsComplex+"&stSegment="+stSegment+"&tWave="+tWave
                    +"&qtInterval="+qtInterval+"&qtcInterval="+qtcInterval+"&rrInterval="+rrInterval+"&heartRateMsg="+Uri.encode(heartRateMsg)+
                    "&heartRateTime="+ Uri.encode(heartRateTime)+"&qrsAxis="+ Uri.encode(qrsAxis)
                    +"&spo2="+spo2;
            // The file name is not encoded, so any spaces left in it are turned into %20 here.
            url = url.replaceAll(" ", "%20");
            // Only the part before '?' is logged, so the measurement values stay out of the log.
            Log.d("SyncDataToServerService", "URL for upload: "+url.substring(0, url.indexOf('?')));
            try {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(url);

                FileBody fileBody = new FileBody(sourceFile);

                MultipartEntity multipartEntity = new MultipartEntity();
                // The server receives the recording as a multipart part named "file".
                multipartEntity.addPart("file", fileBody);

                httpPost.setEntity(multipartEntity);

                HttpResponse httpResponse = httpClient.execute(httpPost);
                HttpEntity httpEntity = httpResponse.getEntity();
                String response = EntityUtils.toString(httpEntity);
                if (httpEntity != null) {
                    Log.e("RESPONSE", response);
                    // Only a body equal to "Success", ignoring case, counts as an upload. Any
                    // other body leaves the result false.
                    if (response.equalsIgnoreCase("Success")) {
                        java_server_upload_status = true;
                    }

                }
            } catch (Exception ex) {
                Log.e("Debug", "error: " + ex.getMessage(), ex);
                java_server_upload_status = false;
            }

        }
        return java_server_upload_status;
    }




    public boolean hasActiveInternetConnection() {
        // Delegates the online check to CheckInternetStatus.
        return new CheckInternetStatus(getApplicationContext()).isNetworkConnected();
    }
}
