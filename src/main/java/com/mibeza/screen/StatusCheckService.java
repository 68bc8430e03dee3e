/*
 * Polls a remote report service for status changes on locally stored pending patients and pushes
 * each change into the local database, a user notification and an in-app broadcast. Each queued
 * intent runs onHandleIntent on a worker thread: it loads the pending list from DatabaseManager,
 * checks connectivity, then for each patient builds a doctor-id@alias@patient-id key, fetches JSON
 * through GET and compares the returned status with the stored one. Only a differing status with
 * error false leads to the database update, Notify and a local broadcast tagged with ACTION. The
 * connection field is shared with GET, and the counter and lists keep growing across intents for
 * the life of the service instance.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class StatusCheckService extends IntentService {


    /**
     * Action of the local broadcast sent after each applied status change; receivers read the
     * pat_id extra to know which patient changed.
     */
    public static final String ACTION="com.mibeza.screen.StatusCheckService";

    public StatusCheckService() {
        // IntentService needs a name for its worker thread.
        super("StatusCheckService");
    }
    public static final String ID = "ID";
    public static final String STATUS = "STATUS";

    /**
     * Gets one entry per applied change; nothing in this class clears it.
     */
    ArrayList<String> status_list = new ArrayList<String>();
    ArrayList<Integer> id_list = new ArrayList<Integer>();

    /**
     * Assigned by GET for each request and disconnected there.
     */
    HttpURLConnection conn = null;
    int id = 0;
    String status = null;
    /**
     * Counts applied changes since this service instance was created.
     */
    int count_of_new_updates = 0;

    SharedPrefranceManager sharedPrefranceManager;



    @Override
    public void onCreate() {
        super.onCreate();

        // Runs the service in the foreground under notification id 1, so the status notices below
        // use id 2.
        startForeground(1, new Notification());
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {

        // Starts empty so that a database failure leaves size at 0 and the loop does nothing.
        ArrayList<Patient> ecg_array = new ArrayList<Patient>();

        DatabaseManager DBManager = null;
        // Exceptions from opening or querying are swallowed; the manager is still closed below if
        // it was created.
        try {

            DBManager = new DatabaseManager(this);

            ecg_array = DBManager.getPendingPatientList();

        } catch (Exception e) {
        }

         /* Close The DatabaseManager */
        if (DBManager != null) {
            DBManager.ClosingDatabase();
        }

        int size = ecg_array.size();
        String old_status="";

        sharedPrefranceManager = new SharedPrefranceManager(getApplicationContext());

        if (ConnectedToInternet()) {

            JSONObject json = null;

            for (int i = 0; i < size; i++) {

                // The stored status decides both whether a change happened and which notification
                // text is shown.
                old_status = ecg_array.get(i)._status;

                try {

                    String doctor_id=sharedPrefranceManager.getDoctorID();
                    String alias=sharedPrefranceManager.getDoctorAlias();


                    if(doctor_id!=null)
                    {
                        // Example: doctor id 12, alias abc and patient id 7 give the key 12@abc@7.
                        json = GET(doctor_id+"@"+alias+"@"+ecg_array.get(i)._id);
                    }
                    Log.e("server response",sharedPrefranceManager.getDoctorID()+"@"+sharedPrefranceManager.getDoctorAlias()+"@"+ecg_array.get(i)._id+" "+json);

                    // A null result, from a network or parse failure in GET, or error true skips
                    // this patient; a missing key throws JSONException, which the catch below
                    // handles so the loop goes on.
                    if (json != null && !json.getBoolean("error")) {


                        String newStatus = json.getString("status");
                        String concernedDoc = json.getString("concernedDoc");
                        String severity = json.getString("severity");

                        // The comparison is case-sensitive, so Pending and pending count as
                        // different.
                        if (!old_status.equals(newStatus)) {
                            if (!json.getBoolean("error")) {
                                SQLiteDatabase mydb = getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
                                // A fresh manager on the application context is opened and closed
                                // around this single update.
                                DatabaseManager dbManager = new DatabaseManager(getApplicationContext());
                                dbManager.open();
                                dbManager.updateImmI_Patient_disease_status(ecg_array.get(i)._id, newStatus, severity, concernedDoc);
                                dbManager.ClosingDatabase();
                                mydb.close();

                                // The text depends on the status before the change, matched
                                // ignoring case; any other old status gets no notification, only
                                // the broadcast.
                                if (old_status.equalsIgnoreCase("Pending")) {

                                    Notify(getResources().getString(R.string.app_name),"Specialist has reviewed the patient report.Please check.");
                                } else if (old_status
                                        .equalsIgnoreCase("Under Processing")) {

                                    Notify(getResources().getString(R.string.app_name),"patient request send successfully to cardiologist");



                                }
                                count_of_new_updates++;

                                // Reads the in-memory entry loaded before the update, so this is
                                // the earlier status.
                                status = ecg_array.get(i)._status;
                                status_list.add(status);


								/* post data into activity */
                                Intent localIntent = new Intent(ACTION);
                                localIntent.putExtra("resultCode", Activity.RESULT_OK);
                                localIntent.putExtra("pat_id", ecg_array.get(i)._id);
                                LocalBroadcastManager.getInstance(StatusCheckService.this).sendBroadcast(localIntent);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Per-patient catch: a failure on one patient does not stop the rest of the
                    // loop.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the current status for one key and returns null when connecting, reading or parsing
     * fails, including an error response, where getInputStream throws.
     */
    public JSONObject GET(String patientUid) {

        JSONObject json = null;


        try {
            URL url = new URL("https://service.example/ReportService/api/specialist/current_status/pat_uid/"
                    + patientUid);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("USER-AGENT", "Mozilla/5.0");
            conn.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");

            // Reading the input stream sends the request and waits for the response.
            InputStream api_is = conn.getInputStream();

            if (api_is != null) {
                String result = convertInputStreamToString(api_is);
                json = new JSONObject(result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("error", e.getMessage());
        }
        conn.disconnect();
        return json;
    }

    /**
     * Reads the whole body line by line and joins the lines without breaks, which JSON parsing
     * tolerates.
     */
    private static String convertInputStreamToString(InputStream inputStream)
            throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputStream));
        String result = "";
        String line = "";

        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        // Closes the underlying stream once the end is reached.
        inputStream.close();

        return result;

    }

    private void Notify(String notificationTitle, String notificationMessage) {

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage);


        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A tap on the notice opens FatchECG; CLEAR_TOP brings an existing instance forward
        // instead of stacking a new one.
        Intent mIntent = new Intent(this, FatchECG.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notice.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // Builds the Notification from the builder's settings.
        Notification notification = builder.getNotification();
        // Auto-cancel removes the notice once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // not 1: that is the foreground notice, which goes when the service ends
        notificationManager.notify(2, notification);

    }

    // ///////////////////////// Check Internet Connection
    // ///////////////////////////

    public boolean ConnectedToInternet() {

        // Returns true as soon as any network reports CONNECTED; false when the manager or the
        // info array is null or none is connected.
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {

                        return true;
                    }
                }
        }
        return false;
    }

}
