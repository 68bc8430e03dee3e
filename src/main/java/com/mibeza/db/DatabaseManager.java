/*
 * Stores patient records, ECG file metrics, device pairing and specialist review state in a local
 * SQLite database. The nested helper creates the version 9 schema on first open and migrates older
 * files step by step. Every method works through one shared handle, `db`, which the constructor
 * opens. Most list and detail readers close that handle when they finish, so a caller must call
 * open() before using the same instance again. Write methods catch exceptions, log them and return
 * without telling the caller.
 */
package com.mibeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibeza.other.EcgMetaDataBean;
import com.mibeza.other.PatientBean;
import com.mibeza.other.PatientDetailsSpecialistBean;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.screen.HardwareConnectActivity;
import com.mibeza.screen.Patient;
import com.mibeza.utill.FileZipUnzipUtil;
import com.mibeza.utill.SharedPrefranceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class DatabaseManager {

    /**
     * Schema version passed to the helper. Raising it makes SQLiteOpenHelper call onUpgrade with
     * the stored version, so each raise needs a new `oldVersion <` step there. onCreate needs the
     * same change, because only onCreate builds the schema on fresh installs.
     */
    private static final int DATABASE_VERSION = 9;

    /**
     * Shared handle used by every query method. The constructor opens it, several readers and
     * ClosingDatabase close it, and only open() reacquires it.
     */
    private SQLiteDatabase db;
    public static final String DATABASE_NAME = "mob_ecg";

    /**
     * Main per-patient table with one row per userid: demographics, vitals, sync state, lead type
     * and the first and last file numbers.
     */
    private static final String Table_Name = "user_data";
    /**
     * Per-recording table with one row per ECG file. Rows are keyed by userid and are also found
     * by the end of file_path.
     */
    private static final String Table_Name4 = "patient_file";
    public static final String Table_patient_refer_table = "patient_refer_table";
    private final String Table_Name2 = "patient_detail_for_upload";
    /**
     * Holds the paired hardware id and Bluetooth id. updateDevice and deleteDevice pass no where
     * clause, so they act on every row.
     */
    private static final String Table_Name1 = "add_hardware";
    public static final String Table_specialist_patient_details = "patient_details_for_specialist";


    /**
     * The CREATE statements and the ContentValues keys share these column-name constants. Renaming
     * one changes the schema for new installs and every write, but existing files keep the old
     * column unless onUpgrade alters it.
     */
    private static final String userid = "userid";
    private static final String username = "username";
    private static final String usergender = "usergender";
    private static final String userage = "userage";
    private static final String userdesc = "userdesc";
    private static final String useremail = "useremail";
    private static final String hardwareid = "hardwareid";
    private static final String bluetoothid = "bluetoothid";
    private static final String lead_type = "lead_type";
    private static final String spo2 = "spo2";
    private static final String patient_file_data = "patient_file_data";


    private static final String servicestatus = "servicestatus";
    private static final String firstfile = "firstfile";
    private static final String lastfile = "lastfile";
    private static final String ecg_closed_properly_flag = "ecg_closed_properly_flag";

    private static final String file_count_upload_flag = "file_count_upload_flag";

    /**
     * Public list of single-quoted ids, comma-separated, with no surrounding parentheses. It has
     * two runs, 100001 to 100036 and 1000001 to 1000036, and its format fits the body of an SQL IN
     * (...) clause.
     */
    public static final String ecg_sample_ids = "'100001'," +
            "'100002','100003','100004','100005','100006','100007','100008','100009','100010','100011','100012','100013','100014','100015'," +
            "'100016','100017','100018','100019','100020','100021','100022','100023','100024','100025','100026'," +
            "'100027','100028','100029','100030','100031','100032','100033','100034','100035','100036'" +
            ",'1000001','1000002','1000003','1000004','1000005','1000006','1000007'," +
            "'1000008','1000009','1000010','1000011','1000012','1000013','1000014','1000015','1000016'," +
            "'1000017','1000018','1000019','1000020','1000021','1000022','1000023','1000024','1000025','1000026'," +
            "'1000027','1000028','1000029','1000030','1000031','1000032','1000033','1000034','1000035','1000036'";

    private static final String server_upload_flag = "server_upload_flag";


    public static final String specialist_patient_request_status = "specialist_patient_request_status";
    private static final String specialist_patient_id = "specialist_patient_id";
    private static final String specialist_patient_image_id = "specialist_patient_image_id";
    public static final String specialist_patient_disease_confirmed = "specialist_patient_disease_confirmed";
    private static final String specialist_patient_symptoms = "specialist_patient_symptoms";
    public static final String specialist_severity = "severity";
    public static final String specialist_concerned_doc = "concerned_doc";

    /**
     * Patient id column shared by the specialist and refer tables. It is declared INTEGER while
     * callers pass strings, so under SQLite affinity a numeric string such as "42" is stored as
     * the integer 42.
     */
    public static final String cardiotrack_patient_id = "cardiotrack_patient_id";
    public static final String patient_refer_status = "refer_status";

    private CustomSQLiteOpenHelper helper;

    private SharedPrefranceManager sharedPrefranceManager;

    /**
     * SQLiteOpenHelper compares the version stored in the file with DATABASE_VERSION. It runs
     * onCreate for a new file and onUpgrade for an older one, never both on the same open.
     */
    private class CustomSQLiteOpenHelper extends SQLiteOpenHelper {
        private CustomSQLiteOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // This column order fixes the positional indexes that getPatientInfo reads: 0 userid,
            // 1 username, 10 created_at, 11 lead_type, 35 blood_cholesterol, 37 doctor_name.
            // Inserting a column mid-list shifts every later index. created_at defaults to
            // SQLite's CURRENT_TIMESTAMP, which is UTC, but addRow always supplies its own value.
            db.execSQL("create table " + Table_Name + " ("
                    + userid + " INTEGER, " + username + " TEXT, "
                    + usergender + " TEXT, " + userage + " INTEGER,"
                    + userdesc + " TEXT,"
                    + "imagefile1 TEXT,"
                    + useremail + " TEXT, "
                    + servicestatus + " TEXT, "
                    + firstfile + " TEXT, "
                    + lastfile + " TEXT,"
                    + "created_at DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + lead_type + " INTEGER,"
                    + spo2 + " TEXT,"
                    + "bp_systolic TEXT,"
                    + "bp_diastolic TEXT,"
                    + "temperature TEXT,"
                    + "body_weight TEXT,"
                    + "malaria_test_result TEXT,"
                    + "hiv_test_result TEXT,"
                    + "haemoglobin_measurement TEXT,"
                    + "symptoms TEXT,"
                    + "app_version TEXT,"
                    + "cardiotrack_version TEXT," + "android_id TEXT,"
                    + "user_mobile TEXT," + "user_citzen_id TEXT,"
                    + "temprature_type TEXT," + "diabetes_test TEXT,"
                    + "hypertension_result TEXT," + "obesity TEXT,"
                    + "smoker TEXT," + "blood_sugar_type TEXT,"
                    + "blood_sugar TEXT, "
                    + "user_longitude TEXT," + "user_latitude TEXT, "
                    + "blood_cholesterol TEXT,"
                    + server_upload_flag + " INTEGER DEFAULT 0,"
                    + "doctor_name TEXT,"
                    + file_count_upload_flag + " INTEGER DEFAULT 0,"
                    + ecg_closed_properly_flag + " INTEGER DEFAULT 0,"
                    + patient_file_data + " TEXT"
                    + ")");

            // One user can have several rows here, one per recorded file. getPatientEcgMetadata
            // averages the newest three and getQRSAxis reads the newest usable one.
            db.execSQL("create table " + Table_Name4 + "("
                    + userid + " INTEGER,"
                    + "file_path TEXT,"
                    + "heartrate TEXT," + "file_creation_time TEXT,"
                    + "P_Wave INTEGER," + "PR_Segment INTEGER,"
                    + "PR_Interval INTEGER," + "QRS_Complex INTEGER,"
                    + "ST_Segment INTEGER," + "T_Wave INTEGER,"
                    + "QT_Interval INTEGER," + "QTc_Interval INTEGER,"
                    + "RR_Interval INTEGER," + "heart_rate_msg TEXT,"
                    + "hr_msg_time DATETIME," + "QRS_Axis TEXT,"
                    + "Spo2 INTEGER,"
                    + server_upload_flag + " INTEGER DEFAULT 0" + ")");
            db
                    .execSQL("create table " + Table_Name1 + " ("
                            + hardwareid + " TEXT, " + bluetoothid + " TEXT)");

            // IF NOT EXISTS lets the same statement appear here and in the version 4 upgrade step
            // without failing when the table is already present.
            db
                    .execSQL("CREATE TABLE IF NOT EXISTS " + Table_specialist_patient_details + "("
                            + cardiotrack_patient_id + " INTEGER,"
                            + specialist_patient_id + " TEXT,"
                            + specialist_patient_image_id + " TEXT,"
                            + specialist_patient_disease_confirmed + " TEXT,"
                            + specialist_patient_symptoms + " TEXT,"
                            + specialist_patient_request_status + " TEXT,"
                            + specialist_severity + " TEXT,"
                            + specialist_concerned_doc + " TEXT"
                            + ")");

            // refer_status defaults to 0; insertRefer_Patient_status writes 1 explicitly.
            db
                    .execSQL("CREATE TABLE IF NOT EXISTS " + Table_patient_refer_table + "("
                            + cardiotrack_patient_id + " INTEGER,"
                            + patient_refer_status + " INTEGER DEFAULT 0"
                            + ")");

            System.out.println("INSIDE CREATE USER TABLE IN DATABASE MANAGER class");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are cumulative and unordered by else. A file at version 4 runs the steps
            // for 5, 6, 7, 8 and 9 in that order, so new steps belong at the end and earlier ones
            // must stay in place.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE patient_file_for_upload ADD Spo2 INTEGER");
                db.execSQL("ALTER TABLE " + Table_Name4 + " ADD Spo2 INTEGER");
            }

            // This plain CREATE is followed by the version 4 step, which repeats the same table
            // with IF NOT EXISTS. A file below version 3 therefore runs both without a
            // duplicate-table error.
            if (oldVersion < 3) {
                db
                        .execSQL("create table " + Table_patient_refer_table + "(" + cardiotrack_patient_id + " INTEGER," + patient_refer_status + " INTEGER DEFAULT 0)");
            }

            if (oldVersion < 4) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_specialist_patient_details + "("
                        + cardiotrack_patient_id + " INTEGER,"
                        + specialist_patient_id + " TEXT,"
                        + specialist_patient_image_id + " TEXT,"
                        + specialist_patient_disease_confirmed + " TEXT,"
                        + specialist_patient_symptoms + " TEXT,"
                        + specialist_patient_request_status + " TEXT,"
                        + specialist_severity + " TEXT,"
                        + specialist_concerned_doc + " TEXT"
                        + ")");

                db.execSQL("CREATE TABLE IF NOT EXISTS " + Table_patient_refer_table + "("
                        + cardiotrack_patient_id + " INTEGER,"
                        + patient_refer_status + " INTEGER DEFAULT 0"
                        + ")");
            }
            // ADD COLUMN appends at the end, in the order these steps run. That order
            // (blood_cholesterol, server_upload_flag, doctor_name, the file-count flag, the closed
            // flag, patient_file_data) matches the tail of onCreate's user_data list. Positional
            // reads of these columns therefore agree with fresh installs as long as the earlier
            // columns match.
            if (oldVersion < 5){
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN blood_cholesterol TEXT");
                db.execSQL("ALTER TABLE " + Table_Name2 + " ADD COLUMN blood_cholesterol TEXT");
            }

            // DEFAULT 0 fills the new flags on existing rows, so older records read 0 in both
            // user_data and patient_file.
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN " + server_upload_flag + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN doctor_name TEXT");
                db.execSQL("ALTER TABLE " + Table_Name4 + " ADD COLUMN " + server_upload_flag + " INTEGER DEFAULT 0");
            }

            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN " + file_count_upload_flag + " INTEGER DEFAULT 0");
            }

            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN " + ecg_closed_properly_flag + " INTEGER DEFAULT 0");
            }

            // Besides adding the archive/purge column, the move to version 9 calls
            // FileZipUnzipUtil.deletePdfReportFile. It runs once, during the first open after the
            // upgrade.
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE " + Table_Name + " ADD COLUMN " + patient_file_data + " TEXT");

                FileZipUnzipUtil fileZipUnzipUtil = new FileZipUnzipUtil();
                fileZipUnzipUtil.deletePdfReportFile();

            }


            Log.d("database upgrade", "test");


        }
    }

    /*
    * Opens the writable database (creating it if needed) and the shared preferences.
    * */
    public DatabaseManager(Context context) {
        helper = new CustomSQLiteOpenHelper(context);
        // getWritableDatabase runs onCreate or onUpgrade before returning, so any migration
        // happens on the thread that constructs this object.
        this.db = helper.getWritableDatabase();
        // The preferences supply the app version and the device id that addRow stores with each
        // new record.
        this.sharedPrefranceManager = new SharedPrefranceManager(context);
    }

    /**
     * Appends a new pairing row and never replaces an existing one; use updateDevice when a row
     * already exists. SQLiteDatabase.insert reports most failures by returning -1 rather than
     * throwing, and that result is ignored here.
     */
    public void addDevice(String hardwareId, String deviceId) {
        System.out.println("Inside AddDevice method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(hardwareid, hardwareId);
        contentValues.put(bluetoothid, deviceId);
        try {
            db.insert(Table_Name1, null, contentValues);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Returns the userid of the first row in patient_file_upload whose upload_status is the text
     * 'true', or null when no row matches.
     */
    public String file_upload_status() {
        String flag = null;
        Cursor cursor = this.db.rawQuery("select userid from patient_file_upload where upload_status='true'",
                null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {

                flag = cursor.getString(cursor.getColumnIndex(userid));
            }
        } else {
            flag = "false";
        }
        cursor.close();
        return flag;
    }

    /**
     * Overwrites both ids on every row of the pairing table. When the table is empty nothing is
     * written, because update does not insert.
     */
    public void updateDevice(String hardwareId, String deviceId) {
        System.out.println("Inside UpdateDevice method");
        ContentValues contentValues = new ContentValues();
        contentValues.put(hardwareid, hardwareId);
        contentValues.put(bluetoothid, deviceId);
        try {
            db.update(Table_Name1, contentValues, null, null);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Empties the pairing table; no rows is not an error.
     */
    public void deleteDevice() {
        try {
            db.delete(Table_Name1, null, null);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Inserts a new user_data row without looking for an existing one, and the table has no key.
     * Calling this twice for one id leaves two rows, and every userid-keyed update below then
     * changes both.
     */
    public void addRow(String userID, String username, int userage,
                       String usergender, String userdesc, String useremail, String email,
                       String spo2, String bp_systolic, String bp_diastolic,
                       String temperature, String body_weight,
                       String malaria_test_result, String hiv_test_result,
                       String haemoglobin_measurement, String symptoms,
                       String user_mobile_number, String user_citizen_id,
                       String temprature_type, String diabetes_test,
                       String hypertension_result, String obesity, String smoker,
                       String blood_sugar_type, String blood_sugar, String user_latitude, String user_longitude,
                       String blood_cholesterol,
                       String doctor_name,
                       boolean ECG_CLOSED_PROPERLY) {
        Log.d("DatabaseManager", "Inside AddRow method");
        ContentValues contentValues = new ContentValues();
        contentValues.put(userid, userID);
        contentValues.put(DatabaseManager.username, username);
        contentValues.put(DatabaseManager.userage, userage);
        contentValues.put(DatabaseManager.usergender, usergender);
        contentValues.put(DatabaseManager.userdesc, userdesc);
        // The useremail column is filled from the `email` argument.
        contentValues.put(DatabaseManager.useremail, email);
        // Written explicitly, so the stored time is local wall-clock time in the same yyyy-MM-dd
        // HH:mm:ss text form as the column default, instead of the default's UTC value.
        contentValues.put("created_at", getDateTime());
        // New records start with lead type 12; updatePatientLeadType changes it later.
        contentValues.put(lead_type, 12);
        contentValues.put(DatabaseManager.spo2, spo2);
        contentValues.put("bp_systolic", bp_systolic);
        contentValues.put("bp_diastolic", bp_diastolic);
        contentValues.put("temperature", temperature);
        contentValues.put("body_weight", body_weight);
        contentValues.put("malaria_test_result", malaria_test_result);
        contentValues.put("hiv_test_result", hiv_test_result);
        contentValues.put("haemoglobin_measurement", haemoglobin_measurement);
        contentValues.put("symptoms", symptoms);
        contentValues.put("app_version", sharedPrefranceManager.getAppVersion());
        // Taken from the static hardwareid field of HardwareConnectActivity at insert time, so the
        // row records whatever value that field holds at that moment.
        contentValues.put("cardiotrack_version", HardwareConnectActivity.hardwareid);
        contentValues.put("android_id", sharedPrefranceManager.getAndroidId());
        // Every new record starts with service status "unsink". updatePatientSink and updateRow
        // replace it.
        contentValues.put(servicestatus, "unsink");

        contentValues.put("user_mobile", user_mobile_number);
        contentValues.put("user_citzen_id", user_citizen_id);
        contentValues.put("temprature_type", temprature_type);
        contentValues.put("diabetes_test", diabetes_test);
        contentValues.put("hypertension_result", hypertension_result);
        contentValues.put("obesity", obesity);
        contentValues.put("smoker", smoker);

        contentValues.put("blood_sugar", blood_sugar);
        contentValues.put("blood_sugar_type", blood_sugar_type);

        contentValues.put("user_latitude", user_latitude);
        contentValues.put("user_longitude", user_longitude);
        contentValues.put("blood_cholesterol", blood_cholesterol);
        contentValues.put("doctor_name", doctor_name);

        // Only the true case is written; otherwise the column keeps its default of 0.
        if (ECG_CLOSED_PROPERLY) {
            contentValues.put(ecg_closed_properly_flag, 1);
        }

        Log.d("DatabaseManager", "blood_sugar" + blood_sugar);
        Log.d("DatabaseManager", "blood_cholesterol" + blood_cholesterol);

        try {
            db.insert(Table_Name, null, contentValues);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Removes every user_data row with this userid. The patient's patient_file rows stay until
     * deletePatientFiles is called.
     */
    public void deletePatientDetails(String userId) {
        try {
            db.delete(Table_Name, userid + "=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Matches on the userid column of patient_file, not on file_path, so every file row for the
     * patient goes at once.
     */
    public void deletePatientFiles(String userId) {
        try {
            db.delete(Table_Name4, userid + "=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Rewrites identity, service status and the first and last file numbers on every row with this
     * userid. It always sets ecg_closed_properly_flag to 1. An unknown id updates nothing and
     * raises no error.
     */
    public void updateRow(String userID, String username, int userage,
                          String usergender, String userdesc, String useremail,
                          String email, String servicestatusStr, String firstfileNo,
                          String lastfileNo, String bodyWeight, String temperature,
                          String haemoglobinMeasurement, String hivTest, String malariyaTest,
                          String spo2Str, String symptoms,
                          String smokerHabit,
                          String obesity) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userid, userID);
        contentValues.put(DatabaseManager.username, username);
        contentValues.put(DatabaseManager.userage, userage);
        contentValues.put(DatabaseManager.usergender, usergender);
        contentValues.put(DatabaseManager.userdesc, userdesc);
        contentValues.put(DatabaseManager.useremail, email);

        contentValues.put(servicestatus, servicestatusStr);
        contentValues.put(firstfile, firstfileNo);
        contentValues.put(lastfile, lastfileNo);
        contentValues.put(ecg_closed_properly_flag, 1);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Changes only the service status; userid is rewritten with the value it already has.
     */
    public void updatePatientSink(String userID, String servicestatusStr) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userid, userID);
        contentValues.put(servicestatus, servicestatusStr);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * When changeLastFileNumber is true, lastfile is reset to the text "0" in the same update as
     * the new lead type.
     */
    public void updatePatientLeadType(String userID, int lead_type, boolean changeLastFileNumber) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userid, userID);
        contentValues.put(DatabaseManager.lead_type, lead_type);
        if (changeLastFileNumber)
            contentValues.put(lastfile, "0");

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Overwrites the spo2 text on the user_data row. The per-file integer Spo2 column in
     * patient_file is separate and is not touched.
     */
    public void updateSPO2(String userID, String spo) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userid, userID);
        contentValues.put(spo2, spo);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Replaces the userdesc text rather than appending to it.
     */
    public void addPatientNotes(String userID, String notes) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userdesc, notes);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Sets server_upload_flag on user_data. updatePatientFileServerStatus sets the flag of the
     * same name on patient_file.
     */
    public void updatePatientServerStatus(String userID, int statusOfSyncServer) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(server_upload_flag, statusOfSyncServer);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Writes the given string into patient_file_data, the column that the version 9 step adds.
     */
    public void updatePatientFileArchiveOrPurge(String userID, String archiveOrPurge) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(patient_file_data, archiveOrPurge);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * A separate integer flag from server_upload_flag; both default to 0 and are set
     * independently.
     */
    public void updatePatientFileCountUploadedServerStatus(String userID, int statusOfSyncServer) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(file_count_upload_flag, statusOfSyncServer);

        try {
            db.update(Table_Name, contentValues, userid + "=?", new String[]{String.valueOf(userID)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Selects patient_file rows with LIKE '%' + userID, so any file_path ending in the given text
     * matches; a path like /dir/abc.txt matches "abc.txt". SQLite LIKE ignores ASCII case, and any
     * % or _ inside userID acts as a wildcard.
     */
    public void updatePatientFileServerStatus(String userID, int statusOfSyncServer) {
        System.out.println("Inside UpdateRow method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(server_upload_flag, statusOfSyncServer);

        try {
            db.update(Table_Name4, contentValues, "file_path like ?", new String[]{"%" + userID});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Adds one metrics row per ECG file. Nothing stops a second row for the same file_path;
     * checkTextFileExist can test for one first.
     */
    public void addPatientFile(String userId, String filePath,
                               int heartRate, String fileCreationTime, int PWave,
                               int PR_Segment, int PR_Interval, int QRS_Complex,
                               int ST_Segment, int T_Wave, int QT_Interval,
                               int QTc_Interval, int RR_Interval, String heartRateMsg,
                               String create_time, String QRSAxis, int SPO2) {
        System.out.println("Inside inside addPatientFile method");
        ContentValues contentValues = new ContentValues();

        contentValues.put(userid, userId);
        contentValues.put("file_path", filePath);
        contentValues.put("heartrate", heartRate);
        contentValues.put("file_creation_time", fileCreationTime);
        contentValues.put("P_Wave", PWave);
        contentValues.put("PR_Segment", PR_Segment);
        contentValues.put("PR_Interval", PR_Interval);
        contentValues.put("QRS_Complex", QRS_Complex);
        contentValues.put("ST_Segment", ST_Segment);
        contentValues.put("T_Wave", T_Wave);
        contentValues.put("QT_Interval", QT_Interval);
        contentValues.put("QTc_Interval", QTc_Interval);
        contentValues.put("RR_Interval", RR_Interval);

        // Newlines become spaces so the message is stored on one line. getQRSAxis compares
        // heart_rate_msg against an exact single-line text.
        String temp = heartRateMsg.replaceAll("\n", " ");
        contentValues.put("heart_rate_msg", temp);
        Log.d("heart_rate_msg", temp);

        contentValues.put("hr_msg_time", create_time);
        contentValues.put("QRS_Axis", QRSAxis);
        contentValues.put("Spo2", SPO2);

        try {
            db.insert(Table_Name4, null, contentValues);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }


    /**
     * Reacquires the handle from the helper. It is needed after any method that closed db, because
     * SQLiteOpenHelper returns a new open database once the previous one is closed. It returns
     * this, so a call can be chained onto construction.
     */
    public DatabaseManager open() throws SQLException {
        System.out.println("OPENING DB BY CALLING IT FROM AAB DB MANAGER CLASS");
        this.db = helper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the shared handle; later queries on this instance need open() first. This is the only
     * synchronized method in the class.
     */
    public synchronized void ClosingDatabase() {
        if (this.db != null) {
            System.out
                    .println("CLOSE CALLED FROM AABDB MANAGER CLASS");
        }
        this.db.close();
    }

    /*
    * current date and time in local database format
    * */
    private String getDateTime() {
        // The pattern matches SQLite's CURRENT_TIMESTAMP text layout, with fields from largest to
        // smallest, so sorting these strings as text also sorts them by time.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }


    /**
     * True when at least one user_data row has this userid.
     */
    public boolean checkPatientExist(String userID) {
        Boolean flag = false;
        String query = "select username from " + Table_Name + "  where userid=?";
        Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(userID)});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flag = true;
            }
        } else {
            flag = false;
        }
        cursor.close();
        return flag;
    }

    /**
     * True when any patient_file row has a file_path ending in fileName, using the same suffix
     * LIKE as updatePatientFileServerStatus.
     */
    public boolean checkTextFileExist(String fileName) {
        Boolean flag = false;
        String query = "select file_path from " + Table_Name4 + "  where file_path like ?";
        Cursor cursor = this.db.rawQuery(query, new String[]{"%" + fileName});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                flag = true;
            }
        } else {
            flag = false;
        }
        cursor.close();
        return flag;
    }

    /**
     * Writes the verdict, severity and concerned doctor, and sets request status "true", on every
     * specialist row for this patient id. An unknown id changes nothing, so the row must first
     * come from insertImmI_Patient_disease_status.
     */
    public void updateImmI_Patient_disease_status(String patient_id, String disesase_status,
                                                  String severity, String concerned_doc) {
        Log.i("DATABASEMANAGER :",
                "Inside updateImmI_Patient_disease_status method");
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseManager.specialist_patient_disease_confirmed,
                disesase_status);
        contentValues.put(DatabaseManager.specialist_severity, severity);
        contentValues.put(DatabaseManager.specialist_concerned_doc, concerned_doc);
        contentValues.put(specialist_patient_request_status, "true");

        try {
            db.update(Table_specialist_patient_details, contentValues,
                    DatabaseManager.cardiotrack_patient_id + "=?",
                    new String[]{String.valueOf(patient_id)});
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
        Log.i("DATABSEMANAGER ",
                "DISEASE STATUS ========================> " + disesase_status);
    }

    /**
     * Creates the specialist row with severity and concerned doctor both set to "Pending" and
     * request status "true". The table has no key, so two calls for one id leave two rows, which
     * the update method then changes together.
     */
    public void insertImmI_Patient_disease_status(String patient_id, String disesase_status) {
        Log.i("DATABASEMANAGER ",
                "Inside insertImmI_Patient_disease_status method");
        ContentValues contentValues = new ContentValues();
        contentValues.put(cardiotrack_patient_id, patient_id);
        contentValues.put(DatabaseManager.specialist_patient_disease_confirmed,
                disesase_status);
        contentValues.put(DatabaseManager.specialist_severity, "Pending");
        contentValues.put(DatabaseManager.specialist_concerned_doc, "Pending");
        contentValues.put(specialist_patient_request_status, "true");

        try {
            db.insert(Table_specialist_patient_details, null, contentValues);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
        Log.i("DATABSEMANAGER ",
                "DISEASE STATUS ========================> " + disesase_status);
    }


    /**
     * Callers can use this to choose between insertImmI_Patient_disease_status and
     * updateImmI_Patient_disease_status. Unlike the list readers, it leaves db open.
     */
    public boolean checkPatientExistOnSpecialistTable(String user_id) {
        boolean flag = false;

        String query = "select cardiotrack_patient_id from "
                + Table_specialist_patient_details
                + " where cardiotrack_patient_id=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(user_id)});

        if (cursor != null && cursor.moveToFirst()) {
            flag = true;
        }

        cursor.close();

        return flag;

    }

    /**
     * Returns specialist rows whose disease status is exactly 'Pending' or 'Under Processing'.
     * Each Patient is built from the first four columns in CREATE order: patient id, specialist
     * id, image id and disease status.
     */
    public ArrayList<Patient> getPendingPatientList() {
        ArrayList<Patient> list = new ArrayList<Patient>();

        String query = "select * from  " + Table_specialist_patient_details + " where "
                + DatabaseManager.specialist_patient_disease_confirmed + "='Pending' or "
                + DatabaseManager.specialist_patient_disease_confirmed + "='Under Processing'";

        Cursor cursor = this.db.rawQuery(query, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                list.add(new Patient(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closing here means the next call on this instance needs open() first.
        db.close();
        return list;


    }

    /**
     * Adds a refer row with refer_status 1 without checking for an existing one, so repeated calls
     * add duplicate rows.
     */
    public void insertRefer_Patient_status(String patient_id) {
        Log.i("DATABASEMANAGER ",
                "Inside insertImmI_Patient_disease_status method");
        ContentValues contentValues = new ContentValues();
        contentValues.put(cardiotrack_patient_id, patient_id);

        contentValues.put(patient_refer_status, 1);

        try {
            db.insert(Table_patient_refer_table, null, contentValues);
        } catch (Exception e) {
            Log.e("DB ERROR", e.toString());
            e.printStackTrace();
        }
    }


    /*
    * fetch the details of one patient from local database using cursor*/
    public PatientBean getPatientInfo(String patientId) {
        // Reads by position in onCreate's column order, so index 10 (created_at) becomes the ECG
        // date and index 11 (lead_type) the ECG type. If several rows share the id, the loop
        // leaves the values of the last one. When no row matches, the bean is returned with
        // nothing set.
        PatientBean patientBean = new PatientBean();
        String query = "Select * from  user_data" + " where userid=?";
        Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(patientId)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String name = cursor.getString(1);
                try {
                    // A name longer than two characters after trimming loses everything from its
                    // first '#', so "abc#12" becomes "abc". Shorter names such as "a#" are kept
                    // whole. A null name throws on trim(); the catch stores it as null.
                    if (name.trim().length() > 2) {
                        if (name.contains("#")) {
                            int hashIndex = name.indexOf("#");
                            name = name.substring(0, hashIndex);
                            patientBean.setPatientName(name);
                        } else {
                            patientBean.setPatientName(name);
                        }
                    } else {
                        patientBean.setPatientName(name);
                    }


                } catch (NullPointerException e) {
                    patientBean.setPatientName(name);
                }
                patientBean.setPatientID(cursor.getString(0));
                patientBean.setPatientAge(cursor.getString(3));
                patientBean.setPatientGender(cursor.getString(2));
                patientBean.setPatientNotes(cursor.getString(4));

                patientBean.setPatientEmailAddress(cursor.getString(6));
                patientBean.setSyncStatus(cursor.getString(7));
                patientBean.setPatientECG_Type(cursor.getInt(11));
                patientBean.setPatientECG_Date(cursor.getString(10));

                patientBean.setSpo2(cursor.getString(12));
                patientBean.setBpSystolic(cursor.getString(13));
                patientBean.setBpDiastolic(cursor.getString(14));
                patientBean.setTemperature(cursor.getString(15));
                patientBean.setBodyWeight(cursor.getString(16));

                patientBean.setMalariyaTestResult(cursor.getString(17));
                patientBean.setHivTestResult(cursor.getString(18));
                patientBean.setHaemoglobinMeasurment(cursor.getString(19));
                patientBean.setSymptoms(cursor.getString(20));

                patientBean.setApp_version(cursor.getString(21));
                patientBean.setCardioTrack_vesrsion(cursor.getString(22));
                patientBean.setAndroidID(cursor.getString(23));

                patientBean.setPatientMobileNumber(cursor.getString(24));
                patientBean.setPatientCitizenID(cursor.getString(25));


                patientBean.setPatientTempratureType(cursor.getString(26));

                patientBean.setPatientDiabetes(cursor.getString(27));
                patientBean.setPatientHypertensionResult(cursor.getString(28));
                patientBean.setPatientObesity(cursor.getString(29));
                patientBean.setPatientSmoker(cursor.getString(30));
                patientBean.setPatientBloodSugarType(cursor.getString(31));
                patientBean.setPatientBloodSugar(cursor.getString(32));

                patientBean.setPatientBloodCholesterol(cursor.getString(35));

                patientBean.setPatientDoctorName(cursor.getString(37));



            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the shared handle; call open() before further use.
        db.close();
        return patientBean;
    }

    /**
     * Returns QRS_Axis from this patient's patient_file row with the latest hr_msg_time, skipping
     * rows whose message is exactly 'No Heart Rate Found !'. LIMIT 0,1 means offset 0 and one row,
     * so the loop runs at most once. Returns "" when no row qualifies, and closes db.
     */
    public String getQRSAxis(String patientId) {
        String qrsType = "";

        String query = "Select QRS_Axis from  "
                + "patient_file" + " where userid=?"
                + " AND " + "heart_rate_msg<>'No Heart Rate Found !'  ORDER BY hr_msg_time  DESC LIMIT 0,1";

        Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(patientId)});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                qrsType = cursor.getString(0);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return qrsType;
    }

    /**
     * Averages ten metrics over the three patient_file rows with the latest file_creation_time,
     * compared as text. AVG yields a real and getInt truncates it: heart rates 70, 72 and 75
     * average 72.33 and are stored as "72".
     */
    public EcgMetaDataBean getPatientEcgMetadata(String patientID) {
        EcgMetaDataBean ecgMetaDataBean = new EcgMetaDataBean();

        String query = "Select AVG(heartrate),AVG(P_Wave),AVG(PR_Segment),AVG(PR_Interval),AVG(QRS_Complex),AVG(ST_Segment) "
                + ",AVG(T_Wave),AVG(QT_Interval),AVG(QTc_Interval),AVG(RR_Interval) from "
                + "(select * from patient_file" + " where userid=?"
                + " order by file_creation_time desc "
                + " Limit 3)";

        Cursor cursor = this.db.rawQuery(query, new String[]{String.valueOf(patientID)});
        // An aggregate without GROUP BY always returns one row. When the patient has no files
        // every AVG is NULL, getInt reads NULL as 0, and each field becomes "0".
        if (cursor != null && cursor.moveToFirst()) {
            do {
                ecgMetaDataBean.setPatientHeartRate(String.valueOf(cursor.getInt(0)));
                ecgMetaDataBean.setPatientP_Wave(String.valueOf(cursor.getInt(1)));
                ecgMetaDataBean.setPatientPR_Segment(String.valueOf(cursor.getInt(2)));
                ecgMetaDataBean.setPatientPR_Interval(String.valueOf(cursor.getInt(3)));
                ecgMetaDataBean.setPatientQTc_Interval(String.valueOf(cursor.getInt(8)));
                ecgMetaDataBean.setPatientQRS_Complex(String.valueOf(cursor.getInt(4)));
                ecgMetaDataBean.setPatientST_Segment(String.valueOf(cursor.getInt(5)));
                ecgMetaDataBean.setPatientT_Wave(String.valueOf(cursor.getInt(6)));
                ecgMetaDataBean.setPatientQT_Interval(String.valueOf(cursor.getInt(7)));
                ecgMetaDataBean.setPatientRR_Interval(String.valueOf(cursor.getInt(9)));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return ecgMetaDataBean;
    }

    /**
     * Runs caller-built SQL and maps columns by position. The select list must supply 0 userid, 1
     * name, 2 gender, 3 age, 4 a "date time" string, 5 sync status, 6 lead type, 7 mobile, 8
     * archive status and 9 a value tested for emptiness. Positions 11 to 14 must hold disease
     * status, request status, severity and concerned doctor; position 10 is not read.
     */
    public ArrayList<PatientListSingleBean> getAllPatientList(String sql) {
        ArrayList<PatientListSingleBean> list = new ArrayList<PatientListSingleBean>();

        Cursor cursor = this.db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PatientListSingleBean singledata = new PatientListSingleBean();

                singledata.setUserId(cursor.getString(0));
                String name = cursor.getString(1);
                // The same '#' trimming rule as getPatientInfo.
                try {
                    if (name.trim().length() > 2) {
                        if (name.contains("#")) {

                            int hashIndex = name.indexOf("#");
                            name = name.substring(0, hashIndex);

                            singledata.setUser_Name(name);
                        } else {
                            singledata.setUser_Name(name);
                        }
                    } else {
                        singledata.setUser_Name(name);
                    }
                } catch (NullPointerException e) {
                    singledata.setUser_Name(name);
                }
                singledata.setUser_Gender(cursor.getString(2));
                singledata.setUser_Age(cursor.getString(3));
                String userLastUpdated = cursor.getString(4);

                // Every space becomes a line break, so a value in the yyyy-MM-dd HH:mm:ss form
                // shows its date on one line and its time on the next.
                String formattedDateTime = userLastUpdated.replace(" ", "\n");
                singledata.setUser_lastUpdated(formattedDateTime);
                // Notes are always blank here, and refer status is always set to 0, whatever the
                // query selects.
                singledata.setUser_Notes("");
                singledata.setSyncStatus(cursor.getString(5));

                singledata.setLead_type(cursor.getInt(6));

                singledata.setUser_mobile_number(cursor.getString(7));

                singledata.setArchiveStatus(cursor.getString(8));

                // When column 9 is null or blank, the lead type read from column 6 is replaced
                // with 9.
                String temp = cursor.getString(9);
                if (temp == null || temp.trim().isEmpty()) {
                    singledata.setLead_type(9);
                }

                singledata.setImmi_disease_confirmed(cursor.getString(11));
                singledata.setImmi_request_status(cursor.getString(12));
                singledata.setSeverity(cursor.getString(13));
                singledata.setConcerend_doc(cursor.getString(14));


                singledata.setRefer_status(0);

                list.add(singledata);

            } while (cursor.moveToNext());
        }
        cursor.close();
        // Closes the shared handle once the list is built; reopen with open() before further use.
        db.close();

        return list;
    }

    /**
     * Same caller-built SQL approach with a shorter select list: 0 userid, 1 name, 2 gender, 3
     * age, 4 mobile, 5 email. The '#' trimming of names matches getAllPatientList.
     */
    public ArrayList<PatientDetailsSpecialistBean> getAllResendPatientList(String sql) {
        ArrayList<PatientDetailsSpecialistBean> list = new ArrayList<PatientDetailsSpecialistBean>();

        Cursor cursor = this.db.rawQuery(sql, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                PatientDetailsSpecialistBean singledata = new PatientDetailsSpecialistBean();

                singledata.setUserId(cursor.getString(0));
                String name = cursor.getString(1);
                try {
                    if (name.trim().length() > 2) {
                        if (name.contains("#")) {

                            int hashIndex = name.indexOf("#");
                            name = name.substring(0, hashIndex);

                            singledata.setUser_Name(name);
                        } else {
                            singledata.setUser_Name(name);
                        }
                    } else {
                        singledata.setUser_Name(name);
                    }
                } catch (NullPointerException e) {
                    singledata.setUser_Name(name);
                }
                singledata.setUser_Gender(cursor.getString(2));
                singledata.setUser_Age(cursor.getString(3));
                singledata.setUser_mobile_number(cursor.getString(4));
                singledata.setUserEmailAddress(cursor.getString(5));
                list.add(singledata);

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return list;
    }

    public ArrayList<String> getTableColumnList(String tablename) {
        ArrayList<String> list = new ArrayList<String>();
        Cursor c = this.db.rawQuery("PRAGMA table_info(" + tablename + ")", null);
        if (c != null) {
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("name")));
            }

            c.close();
        }

        db.close();
        return list;
    }

    /*
    * check patient file already exist on local database or not
    * */
    public boolean checkPatientFileExistOrNot(String patientID) {
        // True when patient_file has at least one row for this userid. Unlike the list readers,
        // this one leaves db open.
        boolean flag = false;

        String query = "select userid from " + Table_Name4 + " where userid=?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(patientID)});

        if (cursor != null && cursor.moveToFirst()) {
            flag = true;
        }

        cursor.close();

        return flag;

    }
}
