/*
 * Shows the patient records stored in the local SQLite database as a list, sorted in one of four
 * orders or narrowed by a name, gender and age search. Each row offers actions through a context
 * menu: patient details, the ECG viewer, printing, PDF generation with view or share, and stored
 * report images. A row tap saves the row index, a composite id and the archive flag in fields that
 * the menu callbacks read later, so the tap must come before the menu opens. The list is rebuilt
 * on create, on each resume, after a sort choice and after a broadcast reports a successful sync.
 * A second receiver swaps the connectivity icon, and a repeating alarm starts StatusCheckService
 * about every ten minutes.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.service.MakeArchiveAndPurgeFileService;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.FileZipUnzipUtil;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FatchECG extends Activity {
    /**
     * Id of the managed progress dialog built in onCreateDialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    /**
     * Item ids for the row context menu. onCreateContextMenu adds a subset of them chosen by lead
     * type, and onContextItemSelected switches on the same values, so every id must stay distinct;
     * the profile entry uses 0.
     */
    static final int CONTEXT_MENU_VIEW = 1;
    static final int CONTEXT_MENU_PRINT = 2;
    static final int CONTEXT_MENU_PDF_DOWNLOAD = 3;
    static final int CONTEXT_MENU_VIEW_PATIENT_PROFILE = 0;
    static final int CONTEXT_MENU_REPORT_VIEW = 4;
    static final int CONTEXT_MENU_VIEW_Prescription = 6; // View Prescription
    static final int CONTEXT_MENU_PDF_DOWNLOAD_NON_ECG = 7;
    static final int CONTEXT_MENU_ADD_Prescription = 5;
    /**
     * Checked flags for the four options in the sort dialog, indexed the same way as
     * populateDataFromDataBase. Index 2 starts checked to match the default searchIndexValue, and
     * updateFilterValue leaves exactly one flag set after each sort.
     */
    static boolean[] states = new boolean[]{false, false, true, false};
    // Database Path is here
    static File SDCardRoot = Environment.getExternalStorageDirectory();
    /**
     * Folder on external storage where capturepatientPrescription writes <userId>.png and where
     * the prescription view case looks for it.
     */
    public static File ReportDir = new File(SDCardRoot.getAbsolutePath() + "/ECG/PatientPrescriptionImage");
    /**
     * Current sort order: 0 is name A-Z, 1 is name Z-A, 2 is newest created first and 3 is highest
     * age first. It is static, so the choice survives a fresh instance, for example when the
     * records tab restarts this screen.
     */
    public static int searchIndexValue = 2;
    private static final String TAG = "FatchECG";
    ProgressDialog dialoge;
    boolean test;
    String pdf_file_location;
    ImageView btn_filter, btn_search_patient;
    /**
     * Set by the first tap on any navigation button, so a second tap cannot start another screen
     * while this one finishes. It is never reset because the activity is finishing anyway.
     */
    boolean btn_clicked = false;
    /**
     * Search inputs, cleared each time the search dialog opens. An empty gender or a false
     * searchGenderBoolean adds no gender filter, and searchAge 0 adds no age filter.
     */
    String searchFirstName = "", searchLastName = "", searchGender = "";
    int searchAge = 0;
    boolean searchGenderBoolean = false;
    private final ArrayList<String> unSinkedPatientList = new ArrayList<>();
    CheckInternetBroadCast checkInternetBroadCast = new CheckInternetBroadCast();
    private ProgressDialog mProgressDialog;
    private PowerManager.WakeLock mWakeLock;
    private static final String DATABASE_NAME = "mob_ecg";
    private SQLiteDatabase myDataBase1;
    private AlarmManager alarmMgr;
    static String userid;
    PatientBean patientBean;

    /**
     * Index of the last option tapped in the sort dialog. It keeps its value between dialog
     * openings and stays 0 until an option is tapped.
     */
    private int pos;
    ImageView internet_status;
    Button btn_newEntry, btn_patientRecord, btn_lastRecord;
    ImageButton btn_setting, btn_profile;
    ListView patient_list;
    ImageView patient_image;
    DisplayAdapter disadpt;
    ArrayList<PatientListSingleBean> patientList;
    String patient_id;
    /**
     * Key of the tapped row in the form doctorId@doctorAlias@userId. The view case passes it whole
     * to Local_Server, and the PDF cases take the text after the last '@' as the user id.
     */
    static String fetch_id;
    static String datafetch;
    /**
     * Position in patientList of the tapped row. Every context-menu action reads its patient
     * through this index into the current list.
     */
    private int cursor_position;
    static int fetch_valid;
    /**
     * Archive flag of the tapped row; the value "A" makes the view action unzip the patient's
     * files first.
     */
    static String archival_status;
    static SharedPreferences app_preferences;
    static SharedPreferences.Editor editor;
    SharedPrefranceManager sharedPrefranceManager;
    /**
     * Request codes that tell the camera and PDF results apart in onActivityResult.
     */
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    private static final int PDF_GENRATE_REQUEST_CODE = 222;

    /**
     * Base select shared by every list load. The LEFT OUTER JOIN keeps patients that have no
     * patient_details_for_specialist row, whose joined columns come back null. Callers append a
     * where or order by clause straight onto this text, so it must not end with either.
     */
    public static String query = "SELECT user_data.userid,user_data.username,user_data.usergender,user_data.userage,user_data.created_at,user_data.servicestatus,user_data.lead_type,user_data.user_mobile,user_data.patient_file_data,user_data.firstfile,patient_details_for_specialist.cardiotrack_patient_id,patient_details_for_specialist.specialist_patient_disease_confirmed,patient_details_for_specialist.specialist_patient_request_status,patient_details_for_specialist.severity,patient_details_for_specialist.concerned_doc"
            + " FROM user_data LEFT OUTER JOIN patient_details_for_specialist ON user_data.userid=patient_details_for_specialist.cardiotrack_patient_id";

    /**
     * DatabaseManager opened and closed around the details lookup in showPatientDetails.
     */
    static DatabaseManager db1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, because the framework rejects
        // window features once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.patient_records);

        // Permits every operation on the main thread under StrictMode. That thread is where this
        // class runs its list queries, zip extraction and file checks.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright from here until onDestroy
        // releases the lock.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();


        internet_status = (ImageView) findViewById(R.id.btn_wifi);
        // Sets the initial icon from the current connectivity; later changes arrive through
        // InternetStatusReceiver.
        if (checkInternetConnection()) {
            internet_status.setBackgroundResource(R.drawable.wifi);
        } else {
            internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
        }

        Splash_ScreenActivity.app_preferences = getSharedPreferences("ECG", MODE_PRIVATE);
        // Reads the logged-in id saved under "id" in the "ECG" preferences, falling back to the
        // current static value when none is stored.
        userid = Splash_ScreenActivity.app_preferences.getString("id", userid);

        sharedPrefranceManager = new SharedPrefranceManager(this);
        patient_list = (ListView) findViewById(R.id.old_patient_list);
        patient_list.setEmptyView(findViewById(R.id.empty));
        btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
        btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
        btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);
        btn_profile = (ImageButton) findViewById(R.id.btn_profile);
        btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        // Highlights the records tab as the current screen.
        btn_patientRecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
        btn_patientRecord.setTextColor(getResources().getColor(R.color.white));
        btn_filter = (ImageView) findViewById(R.id.btn_filter);
        btn_search_patient = (ImageView) findViewById(R.id.btn_search_patient);
        // Each navigation tab finishes this screen before starting its target, and btn_clicked
        // lets only the first tap through.
        btn_newEntry.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    finish();
                    Intent inst = new Intent(FatchECG.this, MainActivity.class);
                    startActivity(inst);
                }

            }
        });

        btn_patientRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    finish();
                    // The records tab restarts this same activity, which reloads the list using
                    // the saved static sort.
                    Intent intent_old = new Intent(FatchECG.this, FatchECG.class);
                    startActivity(intent_old);
                }

            }
        });
        btn_lastRecord.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    finish();
                    Intent inst_new = new Intent(getApplicationContext(),
                            LastRecord.class);
                    // LastRecord receives "no" under datakey.
                    inst_new.putExtra("datakey", "no");
                    startActivity(inst_new);
                }

            }
        });
        btn_setting.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    startActivity(intent);

                }
            }
        });
        btn_profile.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                    startActivity(intent);
                }

            }
        });

        // First load uses the saved sort; onResume loads the list again right after creation.
        populateDataFromDataBase(searchIndexValue);

        patient_list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                fetch_valid = 1;
                // Builds the composite key, e.g. doctor "D1", alias "al" and user "77" give
                // "D1@al@77".
                fetch_id = sharedPrefranceManager.getDoctorID() + "@" + sharedPrefranceManager.getDoctorAlias() + "@" + patientList.get(position).getUserId();
                archival_status = patientList.get(position).getArchiveStatus();
                cursor_position = position;
                // openContextMenu builds the menu at once through onCreateContextMenu, which reads
                // cursor_position. The assignments above must therefore come first.
                registerForContextMenu(patient_list);
                openContextMenu(patient_list);
            }
        });

        btn_filter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The four labels are in the same order as sort indexes 0 to 3.
                final CharSequence[] items = {getResources().getString(R.string.msg_alphabetically) + "(A-Z)", getResources().getString(R.string.msg_alphabetically) + "(Z-A)", getResources().getString(R.string.msg_by_date), getResources().getString(R.string.msg_by_age)};

                AlertDialog.Builder builder = new AlertDialog.Builder(FatchECG.this);
                builder.setTitle(getResources().getString(R.string.msg_short_records));
                builder.setMultiChoiceItems(items, states,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which, boolean isChecked) {
                                dialog.dismiss();
                            }
                        });

                // Tapping an option only records its index in pos; -1 means no option is
                // preselected by this call.
                builder.setSingleChoiceItems(items, -1,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int item) {
                                pos = item;
                            }
                        });
                // Set the action buttons
                builder.setPositiveButton(getResources().getString(R.string.btn_done),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // Done applies pos, so tapping "by date" (2) reloads with order by
                                // created_at desc. If nothing was tapped this time, the previous
                                // pos, or 0 on the first opening, is applied.
                                populateDataFromDataBase(pos);
                            }
                        });

                builder.setNegativeButton(getResources().getString(R.string.btn_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        btn_search_patient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the previous search so earlier gender or age choices do not carry into
                // this one.
                searchFirstName = "";
                searchLastName = "";
                searchGender = "";
                searchAge = 0;
                searchGenderBoolean = false;
                LayoutInflater li = getLayoutInflater();
                View promptsView = li.inflate(R.layout.existing_patient_dailoge_box, null);
                AlertDialog addNewPatientDialoge = new AlertDialog.Builder(FatchECG.this).create();
                addNewPatientDialoge.setTitle(getResources().getString(R.string.msg_find_existing_record));
                Display device = getWindowManager().getDefaultDisplay();
                // Dialog width is the display width minus 50 px, with each button taking half. A
                // 1080 px display gives a 1030 px dialog and 515 px buttons.
                int dialogWeidth = device.getWidth() - 50;
                final TextView patient_Firstname = (TextView) promptsView.findViewById(R.id.search_patient_first_name);
                final TextView patient_Lastname = (TextView) promptsView.findViewById(R.id.search_patient_last_name);
                final EditText patient_age = (EditText) promptsView.findViewById(R.id.patient_age);
                Button cancel_button = (Button) promptsView.findViewById(R.id.btn_cancel);
                Button add_ok = (Button) promptsView.findViewById(R.id.btn_search);
                final Button btn_male = (Button) promptsView.findViewById(R.id.btn_male);
                final Button btn_female = (Button) promptsView.findViewById(R.id.btn_female);

                cancel_button.setWidth(dialogWeidth / 2);
                add_ok.setWidth(dialogWeidth / 2);

                // The two gender buttons act as a toggle: selecting one highlights it and resets
                // the other. searchGender holds the exact text compared with the usergender
                // column.
                btn_male.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btn_male.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
                        btn_male.setTextColor(getResources().getColor(R.color.white));

                        btn_female.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_background));
                        btn_female.setTextColor(getResources().getColor(R.color.black));
                        searchGender = "Male";
                        searchGenderBoolean = true;
                    }
                });

                btn_female.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btn_female.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
                        btn_female.setTextColor(getResources().getColor(R.color.white));

                        btn_male.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_background));
                        btn_male.setTextColor(getResources().getColor(R.color.black));
                        searchGender = "Female";
                        searchGenderBoolean = true;
                    }
                });

                cancel_button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addNewPatientDialoge.cancel();
                    }
                });
                add_ok.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        searchFirstName = patient_Firstname.getText().toString().trim(); // user_data.username
                        searchLastName = patient_Lastname.getText().toString().trim();
                        // single quotes are doubled so the typed name stays inside the SQL literal
                        String nextStringFile = query + " where user_data.username like '" + searchFirstName.replace("'", "''") + "%'";
                        // The age is read before the first-name check. An empty field leaves
                        // searchAge at 0, which skips the age filter.
                        if (patient_age.getText().toString().trim().length() > 0) {
                            searchAge = Integer.parseInt(patient_age.getText().toString().trim());
                        }
                        // A first name is required. Without one the dialog stays open and an alert
                        // asks for it.
                        if (searchFirstName.length() > 0) {
                            addNewPatientDialoge.cancel();
                            // With a last name, the pattern changes from a prefix match on the
                            // first name to a substring match on "first last". "Ann" alone gives
                            // like 'Ann%', while "Ann" and "Lee" give like '%Ann Lee%'.
                            if (searchLastName.length() > 0) {
                                nextStringFile = query + " where user_data.username like '%" + searchFirstName.replace("'", "''") + " " + searchLastName.replace("'", "''") + "%'";
                            }
                            // Gender and age are joined to the like clause with and; age must
                            // match exactly.
                            if (searchGenderBoolean) {
                                nextStringFile = nextStringFile + " and user_data.usergender='" + searchGender + "'";
                            }
                            if (searchAge > 0) {
                                nextStringFile = nextStringFile + " and user_data.userage=" + searchAge;
                            }
                            // No order by is appended here, so the results come in whatever order
                            // SQLite returns them.
                            setListData(nextStringFile);
                        } else {
                            String doneText = getResources().getString(R.string.btn_done);
                            AlertDialog.Builder builder = new AlertDialog.Builder(FatchECG.this);
                            builder.setMessage(getResources().getString(R.string.msg_please_enter_first_name));
                            builder.setPositiveButton(doneText, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });
                addNewPatientDialoge.setView(promptsView);
                addNewPatientDialoge.show();

                // Height is fixed at 1000 px and set after show(), together with the computed
                // width.
                addNewPatientDialoge.getWindow().setLayout(dialogWeidth, 1000);
            }
        });

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for StatusCheckService and builds
        // a new one for this alarm.
        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getApplicationContext(), StatusCheckService.class);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // Fires first at once, then roughly every 600000 ms (ten minutes), and wakes the device.
        // Being inexact lets the system batch it with other alarms.
        alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 600000L, pendingIntent);

    }

    /**
     * Every list load, sort or search passes through here. It runs the query through
     * DatabaseManager.getAllPatientList, replaces patientList and installs a new adapter, so
     * cursor_position afterwards indexes into this new list.
     */
    public void setListData(String nextStringFile) {
        DatabaseManager dm = new DatabaseManager(getApplicationContext());
        patientList = dm.getAllPatientList(nextStringFile);
        disadpt = new DisplayAdapter(FatchECG.this, this, patientList, false);
        patient_list.setAdapter(disadpt);
        disadpt.notifyDataSetChanged();
    }

    /**
     * Back asks for confirmation before quitting. setCancelable(false) forces the user to choose
     * yes or no.
     */
    @Override
    public void onBackPressed() {
        String yesText = getResources().getString(R.string.btn_yes);
        String noText = getResources().getString(R.string.btn_no);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                FatchECG.this);
        alertDialogBuilder.setTitle(" Alert :");
        alertDialogBuilder.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app)).setCancelable(false);
        alertDialogBuilder.setPositiveButton(yesText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears the app-wide active flag and calls enableBluetooth(false) before
                        // finishing.
                        Splash_ScreenActivity.AppActive = false;
                        UtilClass utilClass = new UtilClass();
                        utilClass.enableBluetooth(false);
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(noText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * True only when an active network exists and reports itself both available and connected;
     * with no active network it returns false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
                && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Swaps the icon on the local broadcast registered in onResume; a missing "isNetworkAvailable"
     * extra counts as offline.
     */
    private final BroadcastReceiver InternetStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            boolean internetStatus = intent.getBooleanExtra("isNetworkAvailable", false);
            if (internetStatus) {
                internet_status.setBackgroundResource(R.drawable.wifi);
            } else {
                internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
            }
        }
    };
    /**
     * Registered in onResume for both the status-check and upload actions. It reloads the list
     * only when resultCode is RESULT_OK, and a missing extra defaults to RESULT_CANCELED, so
     * nothing reloads.
     */
    private final BroadcastReceiver testReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e(TAG, "Received Broadcast sync");
            int resultCode = intent.getIntExtra("resultCode", RESULT_CANCELED);
            if (resultCode == RESULT_OK) {
                Log.e(TAG, "Received Broadcast result ok");
                // Keeps the user's current sort order on refresh.
                populateDataFromDataBase(searchIndexValue);
            } else {
                Log.e(TAG, "Received Broadcast result canceled");
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock from onCreate only if it is still held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenuInfo menuInfo) {
        // The tapped row's lead type picks the menu. 9 and 11 get reduced sets, and any other
        // value gets the full ECG set.
        int leadType = patientList.get(cursor_position).getLead_type();
        // Lead type 9 offers profile, print and a PDF generated without ECG values.
        if (leadType == 9) {
            menu.setHeaderTitle(getResources().getString(R.string.msg_do_you_want_to_view) + " " + patientList.get(cursor_position).getUser_Name());
            menu.add(0, CONTEXT_MENU_VIEW_PATIENT_PROFILE, 0, getResources().getString(R.string.btn_patient_information));
            menu.add(0, CONTEXT_MENU_PRINT, 0, getResources().getString(R.string.btn_print));
            menu.add(0, CONTEXT_MENU_PDF_DOWNLOAD_NON_ECG, 0, getResources().getString(R.string.btn_generate_pdf));

        } else if (leadType == 11) {
            // Lead type 11 replaces the ECG viewer with the uploaded report image.
            menu.setHeaderTitle(getResources().getString(R.string.msg_do_you_want_to_view_uploaded_report) + " " + patientList.get(cursor_position).getUser_Name());
            menu.add(0, CONTEXT_MENU_VIEW_PATIENT_PROFILE, 0, getResources().getString(R.string.btn_patient_information));
            menu.add(0, CONTEXT_MENU_PRINT, 0, getResources().getString(R.string.btn_print));
            menu.add(0, CONTEXT_MENU_REPORT_VIEW, 0, getResources().getString(R.string.btn_view_uploaded_report));

        } else {
            // All other lead types get profile, ECG viewer, print and ECG PDF.
            menu.setHeaderTitle(getResources().getString(R.string.msg_do_you_want_to_view) + " " + patientList.get(cursor_position).getUser_Name());
            menu.add(0, CONTEXT_MENU_VIEW_PATIENT_PROFILE, 0, getResources().getString(R.string.btn_patient_information));
            menu.add(0, CONTEXT_MENU_VIEW, 0, getResources().getString(R.string.btn_view));
            menu.add(0, CONTEXT_MENU_PRINT, 0, getResources().getString(R.string.btn_print));
            menu.add(0, CONTEXT_MENU_PDF_DOWNLOAD, 0, getResources().getString(R.string.btn_generate_pdf));

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case CONTEXT_MENU_VIEW_PATIENT_PROFILE:
                // Opens the details dialog for the tapped row's user id.
                String id = patientList.get(cursor_position).getUserId();
                showPatientDetails(id);

                break;
            case CONTEXT_MENU_VIEW:
                // Copies the key into the static datafetch, which is then passed to Local_Server.
                datafetch = fetch_id;
                System.out.println(datafetch);
                // For an archived record, the files are unzipped and the database flag is set to
                // "N" before the viewer starts, so the viewer finds them. A null status skips this
                // step.
                if (archival_status != null && archival_status.equalsIgnoreCase("A")) {
                    FileZipUnzipUtil fileZipUnzipUtil = new FileZipUnzipUtil();
                    fileZipUnzipUtil.unZip(patientList.get(cursor_position).getUserId());
                    DatabaseManager dm = new DatabaseManager(getApplicationContext());
                    dm.open();
                    dm.updatePatientFileArchiveOrPurge(patientList.get(cursor_position).getUserId(), "N");
                    dm.ClosingDatabase();
                }
                // lead_type goes to Local_Server as a String, while the print action passes an
                // int. Each receiver must read the extra with the matching type.
                finish();
                Intent inst = new Intent(getApplicationContext(), Local_Server.class);
                inst.putExtra("old_latest", "old");
                inst.putExtra("datakey", datafetch);
                inst.putExtra("lead_type", String.valueOf(patientList.get(cursor_position).getLead_type()));
                startActivity(inst);

                break;
            case CONTEXT_MENU_PRINT:
                final Intent printIntent = new Intent(getApplicationContext(), ECGPrinterActivity.class);
                // "Old" tells ECGPrinterActivity to print a stored record; the patient fields come
                // from the tapped row.
                printIntent.putExtra("ECG_DATA", "Old");
                printIntent.putExtra("name", patientList.get(cursor_position).getUser_Name());
                printIntent.putExtra("id", patientList.get(cursor_position).getUserId());
                printIntent.putExtra("age", patientList.get(cursor_position).getUser_Age());
                printIntent.putExtra("gender", patientList.get(cursor_position).getUser_Gender());
                printIntent.putExtra("ecg_date", patientList.get(cursor_position).getUser_lastUpdated());
                printIntent.putExtra("lead_type", patientList.get(cursor_position).getLead_type());
                startActivity(printIntent);
                break;
            case CONTEXT_MENU_PDF_DOWNLOAD:
                // This progress dialog cannot be cancelled; it stays up until onActivityResult
                // handles PDF_GENRATE_REQUEST_CODE.
                dialoge = new ProgressDialog(FatchECG.this);
                dialoge.setMessage("Please wait generating PDF...");
                dialoge.setCancelable(false);
                dialoge.show();

                Intent intent1 = new Intent(this, PDFActivity.class);
                // Takes the text after the last '@', so "D1@al@77" yields "77". live_or_fetch
                // false marks a stored record.
                intent1.putExtra("patient_id", fetch_id.substring(fetch_id.lastIndexOf("@") + 1));
                intent1.putExtra("live_or_fetch", false);
                startActivityForResult(intent1, PDF_GENRATE_REQUEST_CODE);
                break;
            case CONTEXT_MENU_PDF_DOWNLOAD_NON_ECG:


                dialoge = new ProgressDialog(FatchECG.this);
                dialoge.setMessage("Please wait generating PDF...");
                dialoge.setCancelable(false);
                dialoge.show();

                Intent intent = new Intent(this, PDFActivity.class);
                // Same user id extraction as above, but this request sets no_ecg_value and sends
                // no live_or_fetch extra.
                intent.putExtra("patient_id", fetch_id.substring(fetch_id.lastIndexOf("@") + 1));
                intent.putExtra("no_ecg_value", true);
                startActivityForResult(intent, PDF_GENRATE_REQUEST_CODE);

                break;
            case CONTEXT_MENU_REPORT_VIEW:
                // The uploaded report is looked up in MainActivity.ReportDir, not in this class's
                // ReportDir. If the file is missing, only a toast appears and this screen stays
                // open.
                File reportFile = new File(MainActivity.ReportDir, patientList.get(cursor_position).getUserId() + ".png");

                if (reportFile.exists()) {
                    finish();
                    Intent prescription = new Intent(getApplicationContext(), UploadedDocumnetShowActivity.class);
                    prescription.putExtra("file", reportFile.toString());
                    startActivity(prescription);
                } else {
                    Toast.makeText(getApplicationContext(), "not found", Toast.LENGTH_LONG).show();
                }
                break;
            case CONTEXT_MENU_VIEW_Prescription:
                // Prescription images are read from this class's ReportDir, the same folder
                // capturepatientPrescription writes to.
                File prescriptionFile = new File(ReportDir, patientList.get(cursor_position).getUserId() + ".png");
                if (prescriptionFile.exists()) {
                    finish();
                    Intent prescription = new Intent(getApplicationContext(), UploadedDocumnetShowActivity.class);
                    prescription.putExtra("file", prescriptionFile.toString());
                    startActivity(prescription);
                } else {
                    Toast.makeText(getApplicationContext(), "not found", Toast.LENGTH_LONG).show();
                }
                break;
            case CONTEXT_MENU_ADD_Prescription:
                capturepatientPrescription();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Legacy managed-dialog hook. For id 0 it builds a progress dialog, shows it itself and
     * returns it; any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_DOWNLOAD_PROGRESS:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Downloading PDF Report..");
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }
    }

    /**
     * Hands a file path to the camera app so it can write the photo there. The folder is created
     * if needed, and createNewFile keeps an existing <userId>.png and reuses it as the target. A
     * failure to create the file is only logged.
     */
    protected void capturepatientPrescription() {
        ReportDir.mkdirs();
        String patient_prescription_image_name = patientList.get(cursor_position).getUserId() + ".png";
        File reportphoto = new File(ReportDir,
                patient_prescription_image_name);
        try {
            reportphoto.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            uri = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", reportphoto);
        } else {
            uri = Uri.fromFile(reportphoto);
        }
        Intent cameraIntent = new Intent(
                android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only PDF results are handled. The progress dialog is dismissed first, whatever the
        // outcome.
        if (requestCode == PDF_GENRATE_REQUEST_CODE) {
            if (dialoge != null && dialoge.isShowing()) {
                dialoge.dismiss();
                dialoge = null;
            }
            try {

                // A null result intent, for example when PDFActivity returns without data, leaves
                // the location null and leads to the toast below.
                pdf_file_location = data != null ? data.getStringExtra("pdf_file") : null;
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            // A path counts as valid only when it is non-null, is not "Error" and is longer than
            // 10 characters. "Error" or a very short string falls through to the not-found toast.
            if (pdf_file_location != null && !pdf_file_location.equalsIgnoreCase("Error") && pdf_file_location.length() > 10) {
                final File PDFFile = new File(pdf_file_location);

                AlertDialog.Builder patientInfo = new AlertDialog.Builder(FatchECG.this);

                patientInfo.setMessage(getResources().getString(R.string.msg_do_you_want_view_or_share_ecg));
                patientInfo.setPositiveButton((getResources().getString(R.string.btn_view)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the PDF in a viewer app. Android 7 and later use a FileProvider
                        // content URI plus a read grant, and older versions use a file URI.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Uri downloadedPdfUri = FileProvider.getUriForFile(FatchECG.this,
                                    FatchECG.this.getApplicationContext().getPackageName() + ".provider", PDFFile);
                            intent.setDataAndType(downloadedPdfUri, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            intent.setDataAndType(Uri.fromFile(PDFFile), "application/pdf");
                        }
                        try {
                            FatchECG.this.startActivity(intent);
                            Intent intent1 = new Intent();
                            // Sets this activity's own result, which only matters to a caller that
                            // started it for a result.
                            setResult(RESULT_OK, intent1);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(FatchECG.this,
                                    "No Application Available to View PDF",
                                    Toast.LENGTH_SHORT).show();
                        }
                        dialog.cancel();
                    }
                });
                patientInfo.setNegativeButton((getResources().getString(R.string.btn_share)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The message/rfc822 type steers the chooser toward email apps, and the
                        // PDF goes as EXTRA_STREAM using the same URI split as the view action.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setType("message/rfc822");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "CardioTrack Patient Report ");
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Uri downloadedPdfUri = FileProvider.getUriForFile(FatchECG.this,
                                    FatchECG.this.getApplicationContext().getPackageName() + ".provider", PDFFile);
                            intent.putExtra(Intent.EXTRA_STREAM, downloadedPdfUri);
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PDFFile));
                        }
                        FatchECG.this.startActivity(Intent.createChooser(intent, getResources().getString(R.string.msg_choose_an_email_client)));
                        dialog.cancel();
                        dialog.cancel();
                        Intent intent1 = new Intent();
                        setResult(RESULT_OK, intent1);
                    }
                });
                patientInfo.create().show();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_sorry_file_does_not_exists), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Looks up the patient's user_data row by id, fills a PatientBean from fixed column positions
     * and shows it in the information dialog.
     */
    public void showPatientDetails(String id) {
        patientBean = new PatientBean();
        myDataBase1 = getApplicationContext().openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        db1 = new DatabaseManager(getApplicationContext());
        db1.open();
        Cursor mCursor;
        // The id goes into the where clause unquoted.
        mCursor = myDataBase1.rawQuery("Select * from  user_data where userid=" + id, null);
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                // Each matching row overwrites the bean, so the last row wins. With no row, the
                // bean keeps its unset fields.
                do {

                    String username = mCursor.getString(1);

                    try {
                        // Cuts the name at the first '#', so "Ann Lee#5" becomes "Ann Lee". Names
                        // of two characters or fewer after trimming are kept as they are. A null
                        // name makes trim throw, and the catch stores it unchanged.
                        if (username.trim().length() > 2) {
                            if (username.contains("#")) {
                                username = username.substring(0, username.indexOf("#"));
                                patientBean.setPatientName(username);
                            } else {
                                patientBean.setPatientName(username);

                            }
                        } else {
                            patientBean.setPatientName(username);

                        }
                    } catch (NullPointerException e) {
                        patientBean.setPatientName(username);

                    }
                    // These column indexes follow the column order of user_data, so adding or
                    // reordering columns there shifts every value read here.
                    String age = mCursor.getString(3);
                    patientBean.setPatientAge(age);

                    String gender = mCursor.getString(2);
                    patientBean.setPatientGender(gender);
                    String mobileNum = mCursor.getString(24);
                    patientBean.setPatientMobileNumber(mobileNum);

                    String email = mCursor.getString(6);
                    patientBean.setPatientEmailAddress(email);

                    String citizenId = mCursor.getString(25);
                    patientBean.setPatientCitizeId(citizenId);

                    String bpSystolic = mCursor.getString(13);
                    patientBean.setBpSystolic(bpSystolic);
                    String bpDiastolic = mCursor.getString(14);
                    patientBean.setBpDiastolic(bpDiastolic);

                    String bloodSugarId = mCursor.getString(31);
                    patientBean.setBloodSugarType(bloodSugarId);
                    String bloodSugar = mCursor.getString(32);
                    patientBean.setBloodSugar(bloodSugar);
                    String cholesterol = mCursor.getString(35);
                    patientBean.setCholesterol(cholesterol);

                } while (mCursor.moveToNext());
            }
        }
        // Closes the cursor before both database handles, then shows the collected details.
        mCursor.close();
        db1.ClosingDatabase();
        myDataBase1.close();
        showPatientInformationDialog(patientBean);

    }

    /**
     * Fills the information dialog from the bean and appends units. The blood sugar type comes
     * before its value, so type "T" and value "110" give "T 110 mg/dl".
     */
    public void showPatientInformationDialog(PatientBean bean) {
        int styleNormal = getWindowManager().getDefaultDisplay().getWidth() / 100;
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.patient_information_dialog, null);
        AlertDialog patientInformationDialoge = new AlertDialog.Builder(FatchECG.this).create();
        patientInformationDialoge.setTitle(getResources().getString(R.string.btn_patient_information));


        TextView patientName = (TextView) promptsView.findViewById(R.id.patientName);
        TextView patientAge = (TextView) promptsView.findViewById(R.id.patientAge);
        TextView patientGender = (TextView) promptsView.findViewById(R.id.patientGender);
        TextView patientEmail = (TextView) promptsView.findViewById(R.id.patientEmail);
        TextView patientMobileNumber = (TextView) promptsView.findViewById(R.id.patientMobile);
        TextView patientCitizenId = (TextView) promptsView.findViewById(R.id.patientCitizenId);
        TextView patientBpSystem = (TextView) promptsView.findViewById(R.id.patient_bp_systolic);
        TextView patientBpDiastolic = (TextView) promptsView.findViewById(R.id.patient_bp_diastolic);
        TextView bloodSugar = (TextView) promptsView.findViewById(R.id.patient_blood_sugar);
        TextView cholesterol = (TextView) promptsView.findViewById(R.id.patient_cholesterol);
        Button btn_ok = (Button) promptsView.findViewById(R.id.btn_ok);

        patientName.setText(bean.getPatientName());
        patientAge.setText(bean.getPatientAge());
        patientGender.setText(bean.getPatientGender());
        patientEmail.setText(bean.getPatientEmailAddress());
        patientMobileNumber.setText(bean.getPatientMobileNumber());
        patientCitizenId.setText(bean.getPatientCitizeId());
        patientBpSystem.setText(bean.getBpSystolic() + " mmHg");
        patientBpDiastolic.setText(bean.getBpDiastolic() + " mmHg");
        bloodSugar.setText(bean.getBloodSugarType() + " " + bean.getBloodSugar() + " mg/dl");
        // A blank cholesterol reaches this line as "00" because of the setter, giving "00 mg/dl".
        cholesterol.setText(bean.getCholesterol() + " mg/dl");


        btn_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                patientInformationDialoge.cancel();
            }
        });
        patientInformationDialoge.setView(promptsView);
        patientInformationDialoge.show();
        int deviceWidth = getWindowManager().getDefaultDisplay().getWidth();
        // The width is set after show() to the full display width, with height fitting the
        // content.
        patientInformationDialoge.getWindow().setLayout(deviceWidth, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Holds the text fields read from user_data for the information dialog. Only the blood sugar
     * and cholesterol setters change their input: they replace null, "" or a single space with
     * "00".
     */
    class PatientBean {
        private String patientName;
        private String patientAge;
        private String patientGender;
        private String patientEmailAddress;
        private String patientMobileNumber;
        private String patientCitizeId;
        private String bpSystolic;
        private String bpDiastolic;
        private String bloodSugar;
        private String bloodSugarType;
        private String cholesterol;

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        public String getPatientAge() {
            return patientAge;
        }

        public void setPatientAge(String patientAge) {
            this.patientAge = patientAge;
        }

        public String getPatientGender() {
            return patientGender;
        }

        public void setPatientGender(String patientGender) {
            this.patientGender = patientGender;
        }

        public String getPatientEmailAddress() {
            return patientEmailAddress;
        }

        public void setPatientEmailAddress(String patientEmailAddress) {
            this.patientEmailAddress = patientEmailAddress;
        }

        public String getPatientMobileNumber() {
            return patientMobileNumber;
        }

        public void setPatientMobileNumber(String patientMobileNumber) {
            this.patientMobileNumber = patientMobileNumber;
        }

        public String getPatientCitizeId() {
            return patientCitizeId;
        }

        public void setPatientCitizeId(String patientCitizeId) {
            this.patientCitizeId = patientCitizeId;
        }

        public String getBpSystolic() {
            return bpSystolic;
        }

        public void setBpSystolic(String bpSystolic) {
            this.bpSystolic = bpSystolic;
        }

        public String getBpDiastolic() {
            return bpDiastolic;
        }

        public void setBpDiastolic(String bpDiastolic) {
            this.bpDiastolic = bpDiastolic;
        }

        public String getBloodSugar() {
            return bloodSugar;
        }

        public void setBloodSugar(String bloodSugar) {

            // Only null, the empty string and exactly one space are replaced; two spaces are
            // stored as given.
            if (bloodSugar == null || bloodSugar.equals("") || bloodSugar.equals(" ")) {
                this.bloodSugar = "00";
            } else {
                this.bloodSugar = bloodSugar;
            }
        }

        public String getBloodSugarType() {
            return bloodSugarType;
        }

        public void setBloodSugarType(String bloodSugarType) {
            this.bloodSugarType = bloodSugarType;
        }

        public String getCholesterol() {
            return cholesterol;
        }

        public void setCholesterol(String cholesterol) {
            if (cholesterol == null || cholesterol.equals("") || cholesterol.equals(" ")) {
                this.cholesterol = "00";
            } else {
                this.cholesterol = cholesterol;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status-check and upload actions both feed testReceiver, and the icon receiver
        // listens on its own action. onPause removes all three.
        IntentFilter intentFilter = new IntentFilter("com.mibeza.screen.StatusCheckService");
        IntentFilter filter = new IntentFilter("com.mibeza.service.UploadPatientTextFileService");
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver,
                intentFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(testReceiver,
                filter);
        LocalBroadcastManager.getInstance(this).registerReceiver(InternetStatusReceiver,
                new IntentFilter("com.mibeza.screen.CheckInternetBroadCast"));
        // Registers for system connectivity changes where supported, then starts the archive and
        // purge service on every resume.
        registerBroadCast();
        Intent makeArchiveAndPurge = new Intent(this, MakeArchiveAndPurgeFileService.class);
        startService(makeArchiveAndPurge);


        // Reloads on every resume, so returning from another screen shows current data in the
        // saved sort.
        populateDataFromDataBase(searchIndexValue);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume: unregistering testReceiver once removes it for both of its actions.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                testReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                InternetStatusReceiver);
        unRegisterBroadCast();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onPause() Called ");

    }

    /**
     * The SDK check here must stay identical to the one in unRegisterBroadCast. Unregistering a
     * receiver that was never registered throws IllegalArgumentException.
     */
    public void registerBroadCast() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            registerReceiver(checkInternetBroadCast, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unRegisterBroadCast() {
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            unregisterReceiver(checkInternetBroadCast);
        }
    }


    /**
     * Marks only the given index as checked and clears the rest. Callers pass only 0 to 3, so
     * exactly one flag stays set.
     */
    public void updateFilterValue(int searchIndexValue) {
        for (int i = 0; i < states.length; i++) {
            if (searchIndexValue == i) {
                states[i] = true;
            } else {
                states[i] = false;
            }
        }
    }

    /**
     * Maps a sort index to an order by clause, syncs the dialog flags and saves the index. The
     * parameter hides the static field, hence the class-qualified assignment. Any value outside 0
     * to 3 leaves the query null and the saved index unchanged, and the null is still passed to
     * setListData.
     */
    public void populateDataFromDataBase(int searchIndexValue) {
        String nextStringFile = null;
        if (searchIndexValue == 0) {
            nextStringFile = query + " order by user_data.username asc";
            updateFilterValue(searchIndexValue);
            FatchECG.searchIndexValue = searchIndexValue;
        } else if (searchIndexValue == 1) {
            nextStringFile = query + " order by user_data.username desc";
            updateFilterValue(searchIndexValue);
            FatchECG.searchIndexValue = searchIndexValue;
        } else if (searchIndexValue == 2) {
            // Index 2 is the default from the static field: newest created records first.
            nextStringFile = query + " order by user_data.created_at desc";
            updateFilterValue(searchIndexValue);
            FatchECG.searchIndexValue = searchIndexValue;
        } else if (searchIndexValue == 3) {
            nextStringFile = query + " order by user_data.userage desc";
            updateFilterValue(searchIndexValue);
            FatchECG.searchIndexValue = searchIndexValue;
        }
        setListData(nextStringFile);
    }
}
