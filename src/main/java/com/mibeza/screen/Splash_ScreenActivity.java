package com.mibeza.screen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.other.CheckInternetStatus;
import com.mibeza.service.MakeArchiveAndPurgeFileService;
import com.mibeza.service.MyFirebaseInstanceIDService;
import com.mibeza.service.UpdateImeiOnServerService;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Displays the splash screen for 2 seconds, then opens the next
 * screen according to the device registration status.
 */

public class Splash_ScreenActivity extends Activity {
    // Splash screen timer
    final static int _splashTime = 2000; // time to display the splash
    /**
     * Filled in onCreate with eight permissions; for request code 1, onRequestPermissionsResult
     * reads the first eight grant results, matching this array's order and length.
     */
    public String[] PERMISSIONS;
    TextView Txt_version;
    Calendar daily_cal;
    LinearLayout processingLayout;
    SharedPrefranceManager sharedPrefranceManager;
    String token;
    /**
     * Set to true by onRequestPermissionsResult when any requested permission is denied; this ends
     * the polling loop in isPermissionGranted with a false result, which shows the "Not enough
     * permissions" dialog.
     */
    public boolean timesUp = false;
    int permissioncount = 0;
    /**
     * While true, Loader keeps counting its sleeps toward _splashTime; once false, the wait loop
     * stops at its next check.
     */
    protected boolean _active = true;
    public String android_id = null;
    public String appversion = null;
    String connectivitystatus = "Success";
    /**
     * Stays null until CheckDeviceRegistrationStatus.doInBackground creates it, and parseresult
     * adds to it, so parsing needs that task to have run first.
     */
    ArrayList<String> devicedetails = null;
    HashMap<String, String> licenseDetails = null;
    String devicestatus = null;
    String doctorid = null;
    String doctorname = null;
    String alias = null;
    String doctorEmail = null;
    String doctorMobileNumber = null;
    /**
     * Set to true by parseresult as soon as one array element is entered and set back to false on
     * any parse exception; an empty array leaves it false.
     */
    boolean parsing_status = false;
    SimpleDateFormat daily_date = null;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, the length of one day.
     */
    final long DAY_IN_MILLIS = 1000 * 60 * 60 * 24;
    Date d1 = null;
    Date d2 = null;
    CheckInternetBroadCast checkInternetBroadCast = new CheckInternetBroadCast();
    /**
     * Together with screen_he this holds the longer display side, whatever the current
     * orientation; for example, a 800x1280 portrait display gives screen_wid 1280 and screen_he
     * 800.
     */
    static int screen_wid;
    static int screen_he;
    static String staticurl;
    static String status;
    /**
     * Holds the result of CheckIdStatus, one of "success", "inactive" or "invalid", written by
     * Loader on its worker thread and read by both onPostExecute routines.
     */
    static String device_id_status;
    static SharedPreferences app_preferences;
    static SharedPreferences.Editor editor;
    // keeps the device awake
    private PowerManager.WakeLock mWakeLock;
    static boolean AppActive;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The title feature is requested before setContentView because window features can no
        // longer be requested once content has been set.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The saved language is applied before the layout is inflated, so the splash strings
        // already come from the chosen locale.
        loadLocale();
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_splash_screen);
        Txt_version = (TextView) this.findViewById(R.id.version_text);
        // keep the screen on
        PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock keeps the screen bright for the life of this activity; onDestroy releases it.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();
        // The token can still be null or empty if Firebase has not generated one yet, which is
        // what the branch below handles.
        token = FirebaseInstanceId.getInstance().getToken();
		/*check token generated not save it in Shared Preference*/
        if (token == null || token == "" || token.length() == 0) {
			/*check device Connectivity the start Token Refresh Service
			which check the Refresh Token generated and save it in Shared Preference*/
            if (checkInternetConnection()) {
                // Takes whatever the service's static field holds at this moment, so the value may
                // still be null; the service started next is what refreshes and stores the token.
                token = MyFirebaseInstanceIDService.refreshedToken;
                /*Start Refresh FireBase token Service*/
                Intent intent1 = new Intent(this, MyFirebaseInstanceIDService.class);
                startService(intent1);
            } else {
                Toast.makeText(Splash_ScreenActivity.this, "Please check internet connection....", Toast.LENGTH_SHORT).show();
            }

        } else {
			/*save FireBase token to Shared Preference*/
            sharedPrefranceManager = new SharedPrefranceManager(Splash_ScreenActivity.this);
            // A token that is already available is persisted right away, so later screens can read
            // it from preferences.
            sharedPrefranceManager.putDeviceFireBaseToken(token);
        }

        Log.e("SplashScreen", "token " + token);
		/*register CheckInternetBroadCast*/
        registerBroadCast();
		/*USed CheckInternet Class*/
        Intent broadCastIntent = new Intent(Splash_ScreenActivity.this, CheckInternetBroadCast.class);
        // Sends an explicit broadcast to the CheckInternetBroadCast class; this is separate from
        // the runtime registration done just above.
        sendBroadcast(broadCastIntent);

        if (android.os.Build.VERSION.SDK_INT > 9) {
            // permitAll removes every StrictMode thread check, so disk and network calls made on
            // the main thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        processingLayout = (LinearLayout) this.findViewById(R.id.process_layout);
        // The comparison puts the larger side into screen_wid whether the device is currently held
        // in portrait or landscape.
        if (getWindowManager().getDefaultDisplay().getWidth() > getWindowManager().getDefaultDisplay().getHeight()) {
            screen_wid = getWindowManager().getDefaultDisplay().getWidth();
            screen_he = getWindowManager().getDefaultDisplay().getHeight();
        } else {
            screen_he = getWindowManager().getDefaultDisplay().getWidth();
            screen_wid = getWindowManager().getDefaultDisplay().getHeight();
        }

        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String pkgName = context.getPackageName();
        connectivitystatus = "Success";
        // This local shadows the field, so the field gets its value only after the package lookup,
        // including the fallback text.
        String appversion = "";
        try {
            PackageInfo info = manager.getPackageInfo(pkgName, 0);
            appversion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // When the package cannot be found, the version line shows "Version not available
            // prod".
            appversion = "not available";
        }
        this.appversion = appversion;
        Txt_version.setText("Version " + appversion + " prod");

        sharedPrefranceManager = new SharedPrefranceManager(this);

        PERMISSIONS = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

        // On API 23 and later the permission dialog is shown only if something is missing, but the
        // polling task runs either way; if everything is already granted, its first check returns
        // true. Below API 23 permissions are granted at install time, so setup runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, PERMISSIONS)) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
            }
            new isPermissionGranted().execute(PERMISSIONS);

        } else {
		/*Execute all Splash Screen code */
            SplashScreenExecutes();
        }

    }

    /**
     * This is Splash Screen code which execute at Splash Screen Activity Time
     */
    public void SplashScreenExecutes() {

        // The stored URL is read here, but it is overwritten a few lines later with the fixed base
        // URL.
        app_preferences = getSharedPreferences(
                "mmypref", Context.MODE_PRIVATE);
        staticurl = app_preferences.getString(
                "staticurl", staticurl);
        Log.i("SPLASHSCREEN ACTIVITY ", "All permissions granted");

        editor = getSharedPreferences(
                "mmypref", Context.MODE_PRIVATE).edit();
        // commit writes synchronously, so the URL is on disk before any later code reads
        // "mmypref".
        editor.putString("staticurl", "https://ecg-backend.example/EcgService/api/");
        editor.commit();

        staticurl = "https://ecg-backend.example/EcgService/api/";

        //saved app version in sharePreference
        sharedPrefranceManager.putAppVersion(appversion);

        /*Enable Bluetooth*/
        UtilClass utilClass = new UtilClass();
        utilClass.enableBluetooth(true);

        // Setup goes on only when external storage is mounted; otherwise a non-cancelable dialog
        // is shown whose only button closes the activity.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            new Loader().execute();
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(
                    getResources().getString(
                            R.string.msg_please_insert_sd_card))
                    .setCancelable(false)
                    .setPositiveButton(
                            getResources().getString(R.string.btn_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        final DialogInterface dialog,
                                        final int id) {
                                    finish();
                                }
                            });

            builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_icon));
            android.app.AlertDialog alert = builder.create();
            alert.show();

        }

    }

    /**
     * Resolves the device id and returns the stored licence status.
     *
     * @return "success", "inactive" or "invalid".
     */
    @SuppressLint("MissingPermission")
    private String CheckIdStatus() {
        // Starts as "invalid", which is also the value returned if the stored licence is missing
        // or not recognised.
        String status = "invalid";

        try {
            app_preferences = getSharedPreferences(
                    "mmypref", Context.MODE_PRIVATE);
            android_id = app_preferences
                    .getString("android_id", null);
            // An id stored earlier is reused only if it is longer than three characters; otherwise
            // a new one is read from the device.
            if (android_id != null && android_id.length() > 3) {
                Log.i("SplashScreenActivity", android_id);
            } else {
                TelephonyManager myTelephonyManager = (TelephonyManager) getSystemService(
                        Context.TELEPHONY_SERVICE);
                android_id = myTelephonyManager.getDeviceId();
                // If the telephony id is null or shorter than two characters,
                // Settings.Secure.ANDROID_ID is used instead.
                android_id = android_id == null || android_id.length() < 2 ? Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID): android_id;
            }

            String licence_response = app_preferences
                    .getString("licence", null);
            /* save device IMEI in shared preference */
            sharedPrefranceManager.putAndroidID(android_id);
            // "Active" must match exactly and gives "success", while "InActive" is compared
            // ignoring case and gives "inactive"; for example, a stored "active" is not matched by
            // the case-sensitive check and ends as "invalid".
            if (licence_response != null && "Active".equals(licence_response)) {
                status = "success";
            } else if (licence_response != null && "InActive".equalsIgnoreCase(licence_response)) {
                status = "inactive";
            } else {
                status = "invalid";
            }
        } catch (Exception e) {
        }

        return status;
    }

    /**
     * Method to check with Server for device id approved or not.
     */
    private void doSomeCheckOperation() {
        // Runs on Loader's worker thread, after CheckIdStatus has set android_id; token is the
        // value taken in onCreate.
        app_preferences = getSharedPreferences("mmypref", MODE_PRIVATE);
        devicestatus = app_preferences.getString("licence", devicestatus);
        doctorname = app_preferences.getString("doctorname", doctorname);
        // The task is started from a background thread, so its onPreExecute runs there too; that
        // is why it posts the view change to the UI thread.
        new CheckDeviceRegistrationStatus().execute(android_id,token);
    }

    /**
     * Method is use for parsing the response from server.
     * @param jsonString
     */
    public void parseresult(String jsonString) {
        try {
            // The reply must be a JSON array of objects, or the catch below marks parsing as
            // failed.
            JSONArray jsonArray = new JSONArray(jsonString);
            // The order of this array fixes the positions in devicedetails: 0 customer_id, 1
            // customer_name, 2 license, 3 alias, 4 customer_email, 5 mobile_no. uses_type is not
            // added to the list; it is parsed as nested licence JSON instead.
            String[] deviceInfo = {"customer_id", "customer_name", "license","alias","customer_email","mobile_no","uses_type"};
            String[] licenseInfo = {"Basic","Free","AI_connect","AISms","Integration_APK","Cardiologist_connect","Webapp_AIconnect","file_upload_to_server","consult_type","archival_period","purge_period","eula_accept"};
            // Each element appends six more entries, and onPostExecute reads only positions 0 to
            // 5, so only the first element's customer fields are used; licenseDetails keys are
            // overwritten by later elements.
            for (int i = 0; i < jsonArray.length(); i++)
            {
                parsing_status=true;
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (int j = 0; j < deviceInfo.length; j++) {
                	if(j!=6){
                    // getString throws if a key is missing, which jumps to the catch, so one
                    // missing customer field fails the whole parse.
                    devicedetails.add(jsonObject.getString(deviceInfo[j]));
                    System.out.println(deviceInfo[j] + jsonObject.getString(deviceInfo[j]));
            	   }
                	else	
                	{ 
                		// The uses_type value must itself be JSON object text; it is parsed a
                		// second time here.
                		String licence_details=jsonObject.getString(deviceInfo[j]);
                		JSONObject jobject=new JSONObject(licence_details);
                		
                		for (int k = 0; k < licenseInfo.length; k++) {
                			
                			// Keys that are present keep their text, and an empty value is stored
                			// as "". Missing keys get defaults by position in licenseInfo.
                			if(jobject.has(licenseInfo[k]))
                            {
                				if(jobject.getString(licenseInfo[k]) != null && jobject.getString(licenseInfo[k]).length() > 0)
                				{
									licenseDetails.put(licenseInfo[k], jobject.getString(licenseInfo[k]));
                				}else{
                					licenseDetails.put(licenseInfo[k], "");
                				}
								}else{
									// default values for missing licence entries
									if(k == 7){
										licenseDetails.put(licenseInfo[k], "10");
									}
									else if(k == 8){
										licenseDetails.put(licenseInfo[k], "M");
									}
									else if(k == 9){
										licenseDetails.put(licenseInfo[k], "0");
									}
									else if(k == 10){
										licenseDetails.put(licenseInfo[k], "0");
									}
									else if(k == 11){
										licenseDetails.put(licenseInfo[k], "");
									}
									else{
										licenseDetails.put(licenseInfo[k], "Y");
									}
			                    }
                         }	
                	    }
                    }
                }
            }
         catch (Exception ex) 
        {
            // Entries added before the failure stay in the containers, but the false flag makes
            // onPostExecute send the user to the unregistered screen.
            parsing_status=false;
            status = "Not_Registered";
        }

    }

    /*returns whether an active network connection is available*/
    public boolean checkInternetConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true only when there is an active network that is both available and connected;
        // with no active network it returns false.
        return (connectivity.getActiveNetworkInfo() != null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected());
    }

    public void loadLocale() {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                Activity.MODE_PRIVATE);
        // The default "" makes changeLang return at once, leaving the system locale as it is.
        String language = prefs.getString(langPref, "");
        changeLang(language);
    }

    public void saveLocale(String lang) {
        String langPref = "Language";
        SharedPreferences prefs = getSharedPreferences("CommonPrefs",
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(langPref, lang);
        editor.commit();
    }

    public void changeLang(String lang) {
        // An empty code means no preference was saved, so the configuration is not touched.
        if ("".equalsIgnoreCase(lang))
            return;
        Locale myLocale = new Locale(lang);
        // When called from loadLocale, this writes back the same value that was just read.
        saveLocale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        // Updating the base context's resources changes which strings are loaded from then on;
        // views already inflated keep their text.
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing a lock that is not held throws, so the release is guarded by isHeld.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * do not allow this page to go back.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Waits out the splash time, resolves the local licence state, and either hands off to the
     * server check or, when offline, picks the next screen itself.
     */
    public class Loader extends AsyncTask<Void, Void, Void> {

        /**
         * Written in doInBackground and read in onPostExecute, which the AsyncTask runs in that
         * order.
         */
        boolean internetAvailable = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... args) {
            // wait for the splash time before proceeding
            try {
                int waited = 0;
                // Sleeps in 100 ms steps: with _splashTime 2000 that is 20 steps, or about two
                // seconds while _active stays true.
                while (_active && waited < _splashTime) {
                    Thread.sleep(100);
                    if (_active) {
                        waited += 100;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Runs off the UI thread and also sets android_id, which doSomeCheckOperation then
            // sends to the server.
            device_id_status = CheckIdStatus();

            daily_cal = Calendar.getInstance();

            app_preferences = getSharedPreferences(
                    "mmypref", Context.MODE_PRIVATE);
            // Cached values are loaded first so these fields have values even if the server check
            // does not replace them.
            doctorid = app_preferences.getString("doctorid", doctorid);
            doctorname = app_preferences.getString("doctorname", doctorname);
            doctorEmail = app_preferences.getString("doctoremail", doctorEmail);
            alias = app_preferences.getString("alias", alias);

			/*check internet status*/
            internetAvailable = new CheckInternetStatus(Splash_ScreenActivity.this).isNetworkConnected();


            if (internetAvailable) {
                // When online, the server task decides the next screen, and this task's
                // onPostExecute does nothing further.
                doSomeCheckOperation();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
			/*internet connection not available.*/
            if (!internetAvailable) {
                Toast.makeText(Splash_ScreenActivity.this, R.string.msg_please_check_internet, Toast.LENGTH_LONG).show();
				/*based on device status move to the appropriate page*/
                if ("invalid".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), UnRegisterDeviceActivity.class);
                    startActivity(i);

                } else if ("inactive".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), ErrorPage.class);
                    i.putExtra("error", "Inactive");
                    startActivity(i);
                } else if ("success".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), SelectOption.class);
                    startActivity(i);
                }

            }

        }
    }

	/*this class is use for getting device status*/

    public class CheckDeviceRegistrationStatus extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on whichever thread called execute, here Loader's worker thread,
            // so the visibility change is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    processingLayout.setVisibility(LinearLayout.VISIBLE);
                }
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Fresh containers are created before the request so that parseresult, called later in
            // onPostExecute, has lists to fill.
            devicedetails = new ArrayList<>();
            licenseDetails = new HashMap<>();
            WebServiceTask serviceObject = new WebServiceTask();

             // params[0] is the device id and params[1] is the Firebase token; both go into the
             // request path.
             return serviceObject.GET_Authentication("http://ecg-backend.example/EcgService/api/authenticateDevice/device_imei/" + params[0] + "/device_token/" + params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("device status ", result);
            processingLayout.setVisibility(LinearLayout.GONE);
            // A "Failure" reply falls back to the locally stored licence state, as in the offline
            // path; any other state restarts this activity.
            if ("Failure".equalsIgnoreCase(result)) {
                if ("invalid".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), UnRegisterDeviceActivity.class);
                    startActivity(i);

                } else if ("inactive".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), ErrorPage.class);
                    i.putExtra("error", "Inactive");
                    startActivity(i);
                } else if ("success".equalsIgnoreCase(device_id_status)) {
                    finish();
                    Intent i = new Intent(getApplicationContext(), SelectOption.class);
                    startActivity(i);
                } else {
                    finish();
                    Intent i = new Intent(getApplicationContext(), Splash_ScreenActivity.class);
                    startActivity(i);
                }
            } else {
                // Any reply other than "Failure" is treated as the JSON array, with surrounding
                // whitespace removed first.
                parseresult(result.trim());
                if(parsing_status)
                {
					/*0 index for Doctor ID*/
                    doctorid = devicedetails.get(0);
					/*1 index for Doctor Name*/
                    doctorname = devicedetails.get(1);
					/*3 index for Alias*/
                    alias = devicedetails.get(3);

					/*2 index for Device status*/
                    devicestatus = devicedetails.get(2);
					/*4 index for Doctor Email*/
                    doctorEmail = devicedetails.get(4);
					/*5 index for Doctor MobileNumber*/
                    doctorMobileNumber = devicedetails.get(5);

					/*putSharedPreference shared preference*/
                    sharedPrefranceManager.puCustomerDetails(devicedetails.get(0), devicedetails.get(1), devicedetails.get(3),devicedetails.get(2), devicedetails.get(4), devicedetails.get(5), licenseDetails);
                    Calendar calendar = Calendar.getInstance();
                    // The registration date is saved as month/day/year with 24-hour time, using
                    // the device's current clock.
                    java.text.DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
					/*put device registration date in sharedPreference*/
                    sharedPrefranceManager.putDeviceRegistrationDate(simpleDateFormat.format(calendar.getTime()));

					// Only an exact "Active" licence marks the account active, starts the IMEI
					// update and archive/purge services, and opens SelectOption; any other value
					// is treated as inactive.
					if ("Active".equals(devicestatus))
					{
						sharedPrefranceManager.putUserAccountActiveStatus(true);
						Intent intent = new Intent(getApplicationContext(), UpdateImeiOnServerService.class);
						startService(intent);
						/*start the archive and purge service*/
						Intent i = new Intent(Splash_ScreenActivity.this, MakeArchiveAndPurgeFileService.class);
						startService(i);
                        finish();
                        Intent i1 = new Intent(getApplicationContext(), SelectOption.class);
                        startActivity(i1);
                    } else  {

						 sharedPrefranceManager.putUserAccountActiveStatus(false);
                        finish();
                         Intent i = new Intent(getApplicationContext(), ErrorPage.class);
                         i.putExtra("error", "Inactive");
                         startActivity(i);
                    }
                }
                else
                {
					// Reached when the reply was not valid JSON or was an empty array.
					sharedPrefranceManager.putUserAccountActiveStatus(false);
                    finish();
                    Intent i = new Intent(getApplicationContext(), UnRegisterDeviceActivity.class);
                    startActivity(i);
                }
            }
        }
    }

    /**
     * Waits off the UI thread until every permission is granted or the permission callback reports
     * a denial, then continues setup or shows a closing dialog.
     */
    private class isPermissionGranted extends AsyncTask<String[], Void, Boolean> {

        boolean isPermitted = false;

        @Override
        protected Boolean doInBackground(String[]... permissions) {
            // poll until all permissions are granted or one is denied
            while (!isPermitted && !timesUp) {
                isPermitted = hasPermissions(Splash_ScreenActivity.this, permissions[0]);

            }

            return isPermitted;
        }

        @Override
        protected void onPostExecute(Boolean isPermitted) {
            super.onPostExecute(isPermitted);
            if (isPermitted) {
                // SplashScreenExecutes is called from onPostExecute, so its dialog and AsyncTask
                // start on the UI thread.
                SplashScreenExecutes();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Splash_ScreenActivity.this);
                builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_icon));
                builder.setMessage("Not enough permissions").setCancelable(false).setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration made in onCreate; the unregister call catches exceptions, so
        // calling it again does not crash.
        unRegisterBroadCast();
    }

    /**
     * Stops the wifi from shutting off when the device enters the sleep mode,
     * so the wifi is always active.
     */
    private void setNeverSleepPolicy() {
        try {
            ContentResolver resolver = this.getContentResolver();
            // Through API 16 the constants come from Settings.System and from API 17 on from
            // Settings.Global; any exception is printed and ignored.
            if (Build.VERSION.SDK_INT <= 16) {
                Settings.System.putInt(
                        resolver,
                        Settings.System.WIFI_SLEEP_POLICY,
                        Settings.System.WIFI_SLEEP_POLICY_NEVER);
            } else {
                Settings.System.putInt(
                        resolver,
                        Settings.Global.WIFI_SLEEP_POLICY,
                        Settings.Global.WIFI_SLEEP_POLICY_NEVER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request code 123, the device id is read only when exactly one result came back and
        // it was granted.
        if (requestCode == 123) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                android_id = telephonyManager.getDeviceId();
            }

        } else if (requestCode == 1) {
            try {
                // Any denied entry among the first eight sets timesUp, which ends the polling task
                // with a false result.
                for (int i = 0; i < 8; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        timesUp = true;
                    }

                }
            } catch (Exception e) {
                // fewer results than permissions asked (an interrupted request): not all granted
                timesUp = true;
                e.getMessage();
            }
        }
    }

    public boolean hasPermissions(Context context, String... permissions) {
        // Returns false at the first permission that is not granted. Below API 23, or when context
        // or permissions is null, it returns true without checking.
        permissioncount = 0;
        if (android.os.Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void registerBroadCast() {
        // Registers only above API 23, and unRegisterBroadCast uses the same check, so
        // registration and removal happen on the same devices.
        if (android.os.Build.VERSION.SDK_INT > 23) {
            registerReceiver(checkInternetBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unRegisterBroadCast()
    {
		if (android.os.Build.VERSION.SDK_INT > 23) {
			try {
				unregisterReceiver(checkInternetBroadCast);
			} catch (Exception e) {
			}
		}
    }

     /**
      * Joins lines without their line breaks, so "a\nb" becomes "ab"; an empty stream gives "".
      */
     private static String convertInputStreamToString(InputStream inputStream)
             throws IOException {
         BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                 inputStream));
         String line = "";
         String result = "";
         while ((line = bufferedReader.readLine()) != null)
             result += line;

         inputStream.close();
         return result;
     }

     /*
      * Schedules the archive and purge service to run repeatedly.*/
    public void setAlarmForArchiveAndPurgeTextFile() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // 12 * 60 * 1000 = 720,000 ms between runs.
        int interval = 12 * 60 * 1000;  // 12 minutes in milliseconds
		Intent i = new Intent(getApplicationContext(), MakeArchiveAndPurgeFileService.class);
		// FLAG_CANCEL_CURRENT cancels any existing PendingIntent for this service with request
		// code 0 before making a new one.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
		// The first run is due right away, since the trigger time is the current elapsed time.
		// ELAPSED_REALTIME_WAKEUP wakes the device, and because the repeat is inexact, the system
		// may shift each run.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(),
				interval, pi);
	}
}
