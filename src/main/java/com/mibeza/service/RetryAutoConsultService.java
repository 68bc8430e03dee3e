/*
 * Re-sends patients marked 'Resend' for specialist consultation. onHandleIntent runs only when a
 * network is connected and the user account is active; it loads the joined user_data and
 * patient_details_for_specialist rows and closes the database. It then passes the list to
 * sendResendPatientDataForConsult. That method registers each patient through WebServiceTask. On a
 * 'success' message it sets the local status to 'Under Processing' via updateRequestStatus and
 * sends a local broadcast with the patient id.
 */
package com.mibeza.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.PatientDetailsSpecialistBean;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class RetryAutoConsultService extends IntentService {

    private static final String DATABASE_NAME = "mob_ecg";
    static DatabaseManager db;
    ArrayList<PatientDetailsSpecialistBean> resendPatientList;

    SharedPrefranceManager prefranceManager;
    private SQLiteDatabase myDataBase;


    @Override
    public void onCreate() {
        super.onCreate();
        // startForeground needs a Notification; an empty one with id 1 keeps the service in the
        // foreground while intents are handled.
        Notification notification = new Notification();
        startForeground(1, notification);
    }

    public RetryAutoConsultService() {
        super("RetryAutoConsultService");
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (isConnectedToInternet() && new SharedPrefranceManager(getApplicationContext()).getUserAccountActiveStatus()) {

            prefranceManager = new SharedPrefranceManager(getApplicationContext());
            myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
            db = new DatabaseManager(getApplicationContext());
            db.open();

            // Only patients whose specialist_patient_disease_confirmed is 'Resend' are selected;
            // the inner join drops user_data rows that have no matching specialist record.
            String SqlQuery = "select user_data.userid,user_data.username,user_data.usergender," +
                    "user_data.userage,user_data.user_mobile,user_data.useremail," +
                    "patient_details_for_specialist.specialist_patient_disease_confirmed " +
                    "from user_data inner join patient_details_for_specialist on user_data.userid=" +
                    "patient_details_for_specialist.cardiotrack_patient_id where patient_details_for_specialist.specialist_patient_disease_confirmed='Resend'";

            resendPatientList = db.getAllResendPatientList(SqlQuery);

            // Handles are closed before any network call, so the database is not held open during
            // the requests.
            db.ClosingDatabase();
            myDataBase.close();


            if (!resendPatientList.isEmpty()) {
                sendResendPatientDataForConsult(resendPatientList);
            }
        }
    }

    public void sendResendPatientDataForConsult(ArrayList<PatientDetailsSpecialistBean> resendPatientList) {
        for (int i = 0; i < resendPatientList.size(); i++) {
            PatientDetailsSpecialistBean specialistBean = resendPatientList.get(i);
            // The first argument packs doctor id, doctor alias and patient id joined by '@', for
            // example 'D1@alias@42'; each patient is sent with status 'Pending'.
            String response = new WebServiceTask().objRegisterPatient(
                    prefranceManager.getDoctorID() + "@" + prefranceManager.getDoctorAlias() + "@" + specialistBean.getUserId(),
                    specialistBean.getUser_Name(), specialistBean.getUser_Gender(),
                    specialistBean.getUser_Age(), specialistBean.getUser_mobile_number(),
                    specialistBean.getUserEmailAddress(), "Pending", "A");

            //check whether requested id is successfully registered as a patient with mobile application
            if (response != null) {
                try {

                    // The reply must be JSON with a 'message' key; anything else throws and is
                    // swallowed below, leaving that patient's local status unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    String server_response = jsonObject.getString("message");

                    if ("success".equalsIgnoreCase(server_response)) {

                        //if successfully send to consultant then update status in local database
                        boolean status = updateRequestStatus(specialistBean.getUserId(), "Under Processing");

                        //Send broadcast if patient status update to under processing
                        if (status) {
                            //send broadcast
                            Intent localIntent = new Intent("com.mibeza.screen.StatusCheckService");
                            // Listeners on this action receive RESULT_OK and the id of the patient
                            // just moved to 'Under Processing'.
                            localIntent.putExtra("resultCode", Activity.RESULT_OK);
                            localIntent.putExtra("pat_id", specialistBean.getUserId());
                            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
                        }
                    }

                } catch (Exception e) {
                    //problem because unknown response
                }
            }
        }
    }

    /**
     * Always returns true, so the broadcast follows every successful registration; the same status
     * string is passed for all three fields.
     */
    private boolean updateRequestStatus(String userId, String under_Processing) {
        SQLiteDatabase myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);

        DatabaseManager db = new DatabaseManager(getApplicationContext());
        db.open();
        db.updateImmI_Patient_disease_status(userId, under_Processing, under_Processing, under_Processing);
        db.ClosingDatabase();
        myDataBase.close();
        return true;
    }

    boolean isConnectedToInternet() {

        boolean connected = false;
        try {
            // Reports connected only when an active network exists and is both available and
            // connected; any exception, such as a null ConnectivityManager, yields false.
            ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm.getActiveNetworkInfo() != null) {
                connected = cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }
}
