/*
 * Runs a live ECG session on Android: mHandler takes Bluetooth state changes and byte buffers,
 * decodes three-byte frames into twelve lead arrays plus battery and SpO2 values, and at fixed
 * stream positions runs get_HeartRateWith_QRS, get_HeartAxis and updateUI. A session starts with
 * BTConnect, continues in onActivityResult with bClient.connect, and begins plotting when
 * STATE_CONNECTED arrives. When recording, each full window is written by saveinfile and logged
 * through DatabaseManager, and stopping leads to report, print or upload steps. Patient forms,
 * device selection, pairing and license acceptance share static patient fields that outlive the
 * frequent self-restarts of the activity.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import com.mibeza.db.DatabaseManager;
import com.mibeza.other.BluetoothService;
import com.mibeza.other.HardwarelistBean;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.utill.SharedPrefranceManager;
import com.google.android.gms.common.api.GoogleApiClient;
import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;
import com.mibeza.support.UtilClass;
import java.sql.Timestamp;
import java.util.Date;
import org.apache.commons.lang3.ArrayUtils;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.mibeza.other.ArchiveAndPurgeBroadCast;
import com.mibeza.other.CheckLicenseBroadCast;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.ScreenShot;
import com.google.android.gms.appindexing.AppIndex;
import com.robohorse.gpversionchecker.GPVersionChecker;
import android.bluetooth.BluetoothDevice;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.SpinnerAdapter;
import com.google.android.gms.appindexing.Action;
import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.mibeza.other.PatientBean;
import com.mibeza.support.AgeCalculator;
import java.text.ParseException;
import java.io.IOException;
import com.mibeza.other.CheckInternetStatus;
import java.util.Arrays;
import java.util.List;
import com.mibeza.support.EcgAnalysisSupportClass;
import com.mibeza.support.MemoryCount;
import java.util.Collections;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.content.ActivityNotFoundException;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.GridView;
import android.widget.SearchView;
import com.mibeza.other.CustomGridAdapter;
import com.mibeza.utill.WebServiceTask;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;




/**
 * Main screen activity. Holds the shared state: constants, preferences,
 * patient and user details, lead and waveform buffers, heart-rate and ECG
 * measurement counters, and connection and alert flags.
 */
public class MainActivity extends Activity {
    /**
     * Bundle key names; TOAST is the key the UNABLE_CONNECT branch of mHandler reads its toast
     * text from.
     */
    public static final String DEVICE_NAME = "device_name";
    /**
     * Values of msg.what that mHandler switches on. MESSAGE_STATE_CHANGE carries the new
     * connection state in arg1, MESSAGE_READ carries a byte buffer in obj with its valid length in
     * arg1, and UNABLE_CONNECT reports a failed connection.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int UNABLE_CONNECT = 6;
    public static final String TOAST = "toast";
    private static final String TAG = "MainActivity";
    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with the
     * literal codes 22 (blood pressure scan), 23 (glucose or cholesterol scan) and 10 (report for
     * an external caller).
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_FOR_PRINTER = 3;
    private static final int REQUEST_FOR_PDF = 4;
    private static final int MAX_SAMPLES = 4000;
    /**
     * Id accepted by onCreateDialog for the download progress dialog.
     */
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    public static final String prefname = "ECG";
    /**
     * Set when the lost-connection dialog is built and cleared on the first Retry press, so one
     * dialog starts BTConnect at most once even if Retry is tapped again before it closes.
     */
    private static boolean retryButtonClick = false;
    /**
     * Connecting progress dialog. It is shared by the handler branches and
     * GetAllDeviceListFromDataBase, and each place that closes it also sets it to null so later
     * checks see no dialog.
     */
    private static ProgressDialog dialog;
    private static final String DATABASE_NAME = "mob_ecg";
    private static final String Table_Name = "user_data";
    /**
     * Patient details of the current session. They are static, so they keep their values when the
     * activity finishes and starts a new instance of itself, which many buttons and dialogs do.
     */
    static String gender = "Male";
    static String userid;
    static String username;
    static String usergender = "Male";
    static int userage;
    static String userdesc = "";
    static String useremail = "";
    /**
     * Preference files and editors opened on demand: patient_pref writes patient_info, editor
     * writes the ECG file and editor1 writes mypref.
     */
    static SharedPreferences patient_pref, app_preferences, app_preferences1;
    static SharedPreferences.Editor patient_pref_edit, editor, editor1;
    static ImageView internet_status;
    static String conn_btn_st;
    /**
     * True while the precordial-lead group is shown; set by the channel spinner and cleared by
     * every lead button.
     */
    static boolean chest_lead = false;
    /**
     * 0 during the first analysis window of a connection and 1 afterwards. While it is 0 no data
     * is pushed to mWaveform, no samples go to toFile, RAM and disk checks are skipped and the
     * message only says analysing; it becomes 1 when the first window ends.
     */
    static int analys_count = 0;
    /**
     * Reset to 0 on connect and incremented when plotting starts; the stop button treats a
     * non-zero value with an active connection as a running session.
     */
    static int button_count = 0;
    /**
     * True for quick-start sessions, which lets the stop button skip the minimum-screens warning.
     */
    public static boolean btn_quick_start_flag = false;
    /**
     * Storage root for recordings; ReportDir is a fixed subfolder under it.
     */
    static File SDCardRoot = Environment.getExternalStorageDirectory();
    public static File ReportDir = new File((SDCardRoot.getAbsolutePath())
            + "/ECG/PatientReportImage");
    /**
     * Two-decimal pattern used to round amplitude averages. The rounded text is parsed back with
     * Double.parseDouble, which throws when the default locale writes a decimal comma, so each use
     * catches that and falls back to the unrounded value.
     */
    static DecimalFormat df = new DecimalFormat("#.00");
    /**
     * True while only the six limb leads are shown.
     */
    static boolean six_channel = false;
    /**
     * True when the back-lead list with V3R to V6R is in use; get_Chhanel_value maps those names
     * to the same channels as V3 to V6.
     */
    static boolean lead12Back = false;
    /**
     * 2 when a single lead is selected in the spinner, 1 for the group views; set back to 1
     * whenever a session stops.
     */
    static int grid_size = 1;
    /**
     * True for sessions started from a record button or an external request. It enables writing
     * samples to toFile, saving a text file at the end of each window, adding a patient_file row
     * and the report steps after stop.
     */
    static boolean save_and_upload = false;
    /**
     * Set by removeAllButtonsFromMid when a photo file for the patient exists; uploadPatientInfo
     * then sends that file path instead of a blank image name.
     */
    static boolean image_capture = false;
    /**
     * Set after a recorded session stops.
     */
    static boolean exl_flag = false;
    static int screen_heigth_limit;
    /**
     * Paths of the text files written in this session; after stop its size becomes lastFile, the
     * number of the last file.
     */
    static ArrayList<String> fileCollect;
    /**
     * One time string per lead 2 sample, in the same order as ch2_data, so a sample index found in
     * the analysis can be turned into a time. It is cleared together with the data indexes at the
     * end of each window, which keeps both in step.
     */
    static ArrayList<String> timeCollect;
    /**
     * Shared DatabaseManager, recreated and opened by each method that writes.
     */
    static DatabaseManager db;
    static FileWriter fw;
    static String user_hypertension = "", user_obesity = "", user_smoker = "", user_symptoms = "", user_spo2 = "", user_temprature = "", user_hiv_test_result = "";
    static String user_blood_sugar = "", user_blood_sugar_type = "", user_malaraia_result = "", user_doctor_name = "", user_citizen_id = "", user_mobile_number = "";
    static String user_latitude = "", user_longitude = "", user_temprature_type = "", user_blood_cholesterol = "", user_bp_systolic = "", user_bp_diastolic = "", user_body_weight = "";
    static String user_diabetes = "", user_haemoglobin_measurment = "", device_name, device_address, image_file1;
    /**
     * Guard against repeated taps on the capture, zoom and stop buttons; handlers set it before
     * acting and clear it when their dialog closes.
     */
    public static boolean btn_clicked;
    /**
     * True while incoming data is decoded and shown. MESSAGE_READ drops buffers while it is false,
     * and the back key refuses to quit while it is true.
     */
    public static boolean plotstatus = false;
    public static int clear_screen_count = 0;
    /**
     * Zoom level changed by the zoom buttons in steps of 0.1; the checks keep it roughly between
     * 0.1 and 2.0.
     */
    public static double multiplication_factor = 1.0;
    /**
     * Linear mapping from the averaged raw SpO2 byte to a percentage: floor((300.92 - raw) /
     * 2.51), capped at 100. For an average raw value of 80 this gives floor(220.92 / 2.51) = 88 %.
     */
    public static float spo2_Intercept = (float) 300.92;
    public static float spo2_slope = (float) 2.51;
    /**
     * True when another app started this activity with the share_req extra. Connecting then
     * creates and registers the patient automatically, and stopping opens the PDF report and
     * returns its path to the caller.
     */
    public static boolean shared_req_flag = false;
    /**
     * Screen size from the splash screen, replaced in onCreate; clear_screen clears screen_limit
     * entries of each buffer.
     */
    static int screen_limit = Splash_ScreenActivity.screen_wid;
    static int screen_heigth = Splash_ScreenActivity.screen_he;
    /**
     * Channel number of the single lead shown, from get_Chhanel_value. 0 means the spinner has not
     * fired since the adapter was set; the report steps reset it to 0.
     */
    static int selected_channel;
    /**
     * App-indexing URI passed to AppIndex in onStart and onStop.
     */
    static String java_web_service_main = "android-app://com.mibeza.screen.prod/http/host/path";
    /**
     * Reset to 0 before lead 2 is analysed; if it is 1 afterwards the analysis is repeated on
     * ch8_data.
     */
    static int r_amlitude_finder = 0;
    /**
     * Spinner entries for front-lead sessions; the first three select group views, the rest a
     * single lead through get_Chhanel_value.
     */
    String[] allLeadsList = {"12 Lead", "Limb Leads",
            "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL",
            "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    /**
     * Spinner entries for six-lead sessions: the limb group and its six leads.
     */
    String[] sixLeadList = {"Limb Leads", "Lead 1", "Lead 2",
            "Lead 3", "aVR", "aVL", "aVF"};
    /**
     * Spinner entries for back-lead sessions; V3R to V6R take the places of V3 to V6.
     */
    String[] allLeadsBackList = {"12 Lead", "Limb Leads",
            "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL",
            "aVF", "V1", "V2", "V3R", "V4R", "V5R", "V6R"};
    /**
     * Holds the flag byte of the last frame that was cut off at the end of a buffer.
     */
    int Temp = 0;
    /**
     * Free RAM threshold for the low-memory banner, compared with MemoryCount.freeRamMemorySize
     * after the first window.
     */
    public int ramLimit = 1024;
    /**
     * External storage thresholds checked while recording: between minRomLimit and maxRomLimit a
     * low-space banner is shown, and below minRomLimit the Bluetooth connection is reset, which
     * ends streaming.
     */
    public int maxRomLimit = 500;
    public int minRomLimit = 100;
    /**
     * Limits for the high-voltage banner: it appears when the average QRS peak-to-peak amplitude
     * exceeds 5.1 mV while the average R amplitude stays below 12.0 mV.
     */
    public double maxMilliVolts = 5.1;
    public double maxLimitMilliVolts = 12.0;
    public boolean highMilliVoltFlag = false;
    String num_file;
    String firstFile;
    String lastFile;
    String bpmPref = "";
    String glucosePref = "";
    private final ArrayList<PatientListSingleBean> patientList = new ArrayList<PatientListSingleBean>();
    /**
     * Shared slot for the current modal dialog: the patient search form, the patient entry form
     * and the license dialog each refuse to open while it is showing.
     */
    AlertDialog addNewPatientDialoge;
    /**
     * Lost-connection dialog; while it is showing, further STATE_NONE messages add nothing.
     */
    AlertDialog alertforRetryDialog;
    private Spinner spinn_blood_sugar, spinn_blood_sugar_type,
            spinn_blood_cholesterol;
    Spinner channel;
    EditText Systolic_BP, Diastolic_BP;
    ListView patient_list;
    ProgressBar progress_spo2;
    /**
     * Hour field of the synthetic sample clock for the latest lead 2 sample.
     */
    int hr;
    /**
     * Sample indexes found by the latest analysis; recreated at the start of each run of
     * get_HeartRateWith_QRS and read by get_HeartAxis and getIsoElectricStable.
     */
    ArrayList<Integer> qrs_start_index, qrs_end_index, P_start_index,
            P_end_index, T_start_index, T_end_index;
    /**
     * Axis label (EAD, LAD, Normal or RAD) stored with each patient_file row.
     */
    String string_qrs_axis;
    /**
     * Average RR interval in milliseconds, also the base for QTc.
     */
    int RR_Interval;
    /**
     * Set after every decoded frame; when recording, the next loop pass writes the frame's two
     * value bytes and the new flag byte to toFile.
     */
    boolean read_flag_byte = false;
    /**
     * Baseline value found by the run-of-ratios scan at the start of each analysis.
     */
    int ECGbaseline_counter = 0, ECGbaseline = 0, ECGbaseline_lead1 = 0,
            ECGbaseline_AVF = 0;
    /**
     * Running averages of wave amplitudes in millivolts. q_min_value and s_min_value instead hold
     * sums of the first and last sample of each QRS window, which updateUI reads and clears.
     */
    double r_wave_amplitude_avg = 0, p_wave_amplitude_avg = 0,
            t_wave_amplitude_avg = 0, baseline_amplitude_avg = 0,
            qrs_wave_amplitude_avg = 0, s_wave_amplitude_avg = 0,
            q_min_value = 0, s_min_value = 0;
    /**
     * Number of QRS windows added to q_min_value and s_min_value.
     */
    int q_min_value_count = 0;
    /**
     * T-wave check sums: t_start_point adds the value at each QRS start, t_wave_max and t_wave_min
     * the extremes 15 to 84 samples after each QRS end; updateUI divides them by t_min_count.
     */
    int t_start_point = 0, t_min_count = 0;
    int t_wave_max = 0;
    int t_wave_min = 0;
    boolean ECG_Signal = false;
    int p_wave_counter = 0;
    int t_wave_counter = 0;
    int qrs_wave_counter = 0;
    boolean tempbuffer = false;
    /**
     * Bytes kept between reads: short reads and frames cut off at the end of a buffer. tempbuffer
     * is true while bytes are waiting here, and new reads are then appended behind them.
     */
    ArrayList<Byte> tempBufferData = new ArrayList<Byte>();
    /**
     * Alternates between 0 and 1 so that the heart rate is computed from the RR intervals of two
     * consecutive windows.
     */
    public int counthrp = 0;
    /**
     * Last SpO2 percentage, 0 when there is no valid reading; stored with each file row and sent
     * to updateSPO2 when non-zero.
     */
    public int spo2_value_string = 0;
    /**
     * Sum of accepted raw SpO2 bytes for the current average.
     */
    public int spo2_value_avg = 0;
    /**
     * Battery byte from the latest 0xf1 frame; displayed capped at 100 %.
     */
    public int battery_level = 0;
    /**
     * Windows in a row without a usable RR interval; after ten such windows the next one resets
     * the heart rate to 0.
     */
    int counthr = 0;
    int counthri = 0;
    /**
     * Measurement date from the last blood pressure reading; saved as the last measurement date
     * when the form is stored, for the duplicate check.
     */
    String last_Date_bp_scan;
    /**
     * Guard against double taps on navigation buttons; cleared by the OK button of showDialoge and
     * by the duplicate-reading dialog.
     */
    boolean btn_clickedd = false;
    TextView SBP_TV, DBP_TV, GLU_TV, TCHOL_TV;
    /**
     * Patient id passed in by an external caller; returned with the report and shown, cut to 45
     * characters, in the patient panel.
     */
    String patientID;
    private GoogleApiClient client2;
    int calledfromintegrationclientcounter = 0;
    ImageView image_heart;
    TextView tpatient_name, tv_hr;
    String patient_id_string;
    /**
     * True once an 0xf1 battery and SpO2 frame has been seen; until then updateUI shows NA for
     * both values.
     */
    boolean spo2andBatteryFlag = false;
    private ProgressDialog progressDialog;
    /**
     * Analysing progress dialog shown on connect; its bar tracks dataIndex through the first
     * window.
     */
    private ProgressDialog dialog1;
    TextView patient_id;
    String delete_id;
    Cursor c;
    LinearLayout leadOff_data, heartRateBGview;
    private SQLiteDatabase myDataBase;
    ImageButton btn_profile, btn_setting;
    ImageView patient_image, btn_capture_screen, bluetooth_status;
    TextView txt_connected_devicename;
    /**
     * Frame order flags: a lead frame is accepted only if the previous lead's frame was the last
     * one decoded, so after 0xf4 (lead 1) the flags must follow in order up to 0xff.
     */
    boolean lead10read, lead11read, lead12read, lead1read, lead2read, lead3read, lead4read, lead5read, lead6read, lead7read, lead8read, lead9read;
    ProgressDialog dialoge;
    LinearLayout layout_channel_selection;
    RelativeLayout conainer3, patient_information_container, patient_information;
    Button btn_12lead_record, btn_6lead_record, btn_12LeadBack_record;
    ImageView btn_stop_ecg;
    TextView hrt_rate, hrt_rate_msg;
    LinearLayout heartRateMSGBG, main_connect_controll, main_patient_controll, main_controller;
    ImageView img_device_not_found;
    TextView txt_last_connected_device;
    TextView txt_unable_to_connect;
    TextView txt_unable_to_connect_msg;
    Button btn_connButton, btn_connButtonRecord;
    Button btn_newEntry, btn_new_patient, btn_existing_patient, btn_lastRecord;
    String report_email_id = null;
    String imagefile = null;
    RelativeLayout topmenu;
    RelativeLayout mid;
    Button btn_6lead_quick, btn_quick_start, btn_dashboard, btn_12lead_quick, btn_12LeadBack_quick;
    int qrs_degree = 0;
    /**
     * Minute, second and millisecond of the synthetic sample clock for the latest lead 2 sample.
     */
    int sec, mn, msec;
    /**
     * Sample clock reset once per activity and advanced 4 ms per lead 2 sample; its readings fill
     * timeCollect.
     */
    Calendar sampleClock;
    /**
     * Counts initialisations of sampleClock; only the value 0 triggers one.
     */
    int read_calender = 0;
    // Raw values, current and previous samples of each of the twelve leads
    int lead1 = 0, lead2 = 0, lead3 = 0, lead4 = 0, lead5 = 0, lead6 = 0,
            lead7 = 0, lead8 = 0, lead9 = 0, lead10 = 0, lead11 = 0, lead12 = 0;
    /**
     * lead_N_curr_val is the sample after subtracting the lead's offset (lead1 to lead12, set from
     * averages by find_minimum_value) and smoothing with UtilClass.lowPass. Each offset is set
     * back to 0 after every 40th zero-valued sample of its lead.
     */
    int lead_1_curr_val = 0, lead_2_curr_val = 0, lead_3_curr_val = 0, lead_4_curr_val = 0,
            lead_5_curr_val = 0, lead_6_curr_val = 0, lead_7_curr_val = 0, lead_8_curr_val = 0,
            lead_9_curr_val = 0, lead_10_curr_val = 0, lead_11_curr_val = 0, lead_12_curr_val = 0;
    /**
     * Previous filtered sample per lead, the first input of UtilClass.lowPass; for lead 1 a stored
     * 0 makes the current sample seed the filter.
     */
    int lead_1_old_val = 0, lead_2_old_val = 0, lead_3_old_val = 0, lead_4_old_val = 0,
            lead_5_old_val = 0, lead_6_old_val = 0, lead_7_old_val = 0, lead_8_old_val = 0,
            lead_9_old_val = 0, lead_10_old_val = 0, lead_11_old_val = 0, lead_12_old_val = 0;
    Button btn_ECG_info;
    RelativeLayout container1;
    double latitude, longitude;
    /**
     * Location source; latitude and longitude are refreshed on start, on license acceptance and on
     * each form save.
     */
    GPSTracker gps;
    TableRow row_P_Wave, row_QRS_Complex, row_ST_Segment, row_T_Wave, row_QT_Interval, row_QTc_Interval, row_PR_Segment,
            row_PR_Interval, row_RR_Interval, row_QRS_Degree;
    TextView txt_P_Wave, txt_QRS_Complex, txt_ST_Segment, txt_T_Wave, txt_QT_Interval, txt_QTc_Interval, txt_PR_Segment,
            txt_PR_Interval, txt_RR_Interval, txt_QRS_Degree;

    TextView txtView_spo2_value, txtView_battery_value, txtViewLeadOffMessage;
    SharedPrefranceManager sharedPrefranceManager;
    View mainView = null;
    ArrayList<HardwarelistBean> bluetooth_list = null;
    HardwarelistBean bluetooth_b = null;
    private BluetoothClient bClient = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    public ECGView mWaveform = null;
    byte[] readBuf = null;
    /**
     * Filtered samples per lead, 2000 entries each; these are plotted and analysed. The mchN_data
     * arrays hold the unfiltered values from index 151 on and are only used to compute the lead
     * offsets.
     */
    private int[] ch1_data = new int[2000];
    private int[] ch3_data = new int[2000];
    private int[] ch2_data = new int[2000];
    private int[] ch4_data = new int[2000];
    private int[] ch5_data = new int[2000];
    private int[] ch6_data = new int[2000];
    private int[] ch7_data = new int[2000];
    private int[] ch8_data = new int[2000];
    private int[] ch9_data = new int[2000];
    private int[] ch10_data = new int[2000];
    private int[] ch11_data = new int[2000];
    private int[] ch12_data = new int[2000];
    private int[] mch1_data = new int[2000];
    private int[] mch3_data = new int[2000];
    private int[] mch2_data = new int[2000];
    private int[] mch4_data = new int[2000];
    private int[] mch5_data = new int[2000];
    private int[] mch6_data = new int[2000];
    private int[] mch7_data = new int[2000];
    private int[] mch8_data = new int[2000];
    private int[] mch9_data = new int[2000];
    private int[] mch10_data = new int[2000];
    private int[] mch11_data = new int[2000];
    private int[] mch12_data = new int[2000];
    /**
     * dataIndex counts handled positions of the whole stream in the current window, one per frame
     * or stray byte, and decides when analysis runs; dataIndex1 to dataIndex12 are the write
     * positions in the per-lead arrays.
     */
    private int dataIndex = 0;
    private int dataIndex1 = 0;
    private int dataIndex2 = 0;
    private int dataIndex3 = 0;
    private int dataIndex4 = 0;
    private int dataIndex5 = 0;
    private int dataIndex6 = 0;
    private int dataIndex7 = 0;
    private int dataIndex8 = 0;
    private int dataIndex9 = 0;
    private int dataIndex10 = 0;
    private int dataIndex11 = 0;
    private int dataIndex12 = 0;
    /**
     * Multiplier of the screen width that sets where offsets are recomputed and where the window
     * ends; 14, or 15 once SpO2 frames arrive.
     */
    private int dataIndexLimit = 14;
    /**
     * Counts frames with a non-zero SpO2 byte, capped at 1000; averaging starts only after 1000
     * such frames.
     */
    private int spo2valuecounter = 0;
    /**
     * Accepted SpO2 samples in the current average.
     */
    private int spo2AVGcounter = 0;
    /**
     * Counts accepted SpO2 samples; at 2000 the average is turned into a percentage and shown,
     * then all three SpO2 counters restart.
     */
    private int spo2_milisecond_counter = 0;
    /**
     * File of the last recorded window, set by saveinfile and stored in the database by the window
     * end and the stop dialog.
     */
    private File mFilename = null;
    /**
     * Recorded samples of the current window as tilde-separated text; written to a file and
     * emptied by saveinfile.
     */
    StringBuilder toFile = new StringBuilder();
    /**
     * Status value passed to save_data for the user_data row.
     */
    String service_stat = "unsink";
    /**
     * Pairing service; reports its progress to mHandler as state codes 4 to 7.
     */
    private BluetoothService mBtService;
    /**
     * Keeps the screen on; acquired in onCreate and released before leaving and in onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Pairing progress dialog, reused for every pairing stage.
     */
    private ProgressDialog mBTServiceDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Set once any byte is decoded; from then on each loop pass advances dataIndex.
     */
    private boolean bDataAvailable = false;
    /**
     * Number of files written this session; it numbers the file names, and the stop button asks
     * for more screens while it is below 4.
     */
    int file_counter = 0;
    /**
     * Heart rate in beats per minute shown and stored; 0 means none was found.
     */
    int heart_rate = 0;
    int heart_rate_prev = 0;
    int heartrate1 = 0;
    int heartrate2 = 0;
    int heartrate3 = 0;
    int heartrate4 = 0;
    int heartrate5 = 0;
    /**
     * Wave and interval durations in milliseconds from the latest analysis; updateUI shows
     * negative values as 0.
     */
    int qrs_time_diffrence = 0;
    int P_time_diffrence = 0;
    int T_time_diffrence = 0;
    int ST_time_segment = 0;
    int QT_Interval = 0;
    int PR_Time_Segment = 0;
    int PR_Interval = 0;
    int QTc_Interval = 0;
    int p_count = 0;
    int t_count = 0;
    double r_wave_amlitude = 0.0, p_wave_amlitude = 0.0,
            t_wave_amlitude = 0.0, qrs_wave_amlitude = 0, s_wave_amlitude = 0;
    /**
     * RR duration sum and count carried from the first window of a pair to the second.
     */
    int temp_RR_Duration = 0;
    int temp_RR_Counter = 0;
    /**
     * heart_msg is the interpretation stored with the file row; hr_msg_time is today's date joined
     * with the sample clock time of the latest lead 2 sample.
     */
    String heart_msg = "", hr_msg_time = "";
    /**
     * Interpretation text shown in the banner; axis and ST messages are appended to it.
     */
    String heart_rate_msg_anal = "";
    SimpleDateFormat df1 = null;
    /**
     * Set to 1 once a PDF is requested; the stop button then restarts the activity.
     */
    int PDF_Button = 0;
    /**
     * Heart rates of recent windows; every seven entries are checked for spread and then
     * discarded.
     */
    private ArrayList<Integer> hrt_monitor = null;
    /**
     * p_count of each window; every fifteen entries are summed for the flutter check.
     */
    private ArrayList<Integer> p_wave_monitor = null;
    /**
     * t_count of each window, emptied every seven entries.
     */
    private ArrayList<Integer> t_wave_monitor = null;
    /**
     * Special message (arrhythmia, flutter) that replaces the rate message in updateUI while
     * hrt_type_flag is true; the flag is cleared once the message is shown.
     */
    String spcl_case = null;
    boolean hrt_type_flag = false;
    /**
     * Id of the patient whose recording was last stopped.
     */
    String currentuserid = null;

    boolean multflag = true;
    /**
     * Parses the time strings in timeCollect; the difference of two parsed times gives a duration
     * in milliseconds.
     */
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);
    /**
     * 0 until the first MESSAGE_DEVICE_NAME; decides whether a failed connection shows the
     * device-not-found views or only a toast.
     */
    int toast_connect = 0;
    /**
     * 1 once a device connects or a start form is completed; the navigation buttons then ask to
     * stop the scan first.
     */
    int bluetooth_connect_status = 0;
    Socket socket = null;
    /**
     * Counts decoded bytes; every 100th hands the lead arrays to mWaveform once analys_count is 1.
     */
    int ECG_count = 0;
    File pdfReportFile = null;
    /**
     * When true, alert sounds and the sliding interpretation banner are suppressed.
     */
    boolean alert_value = false;
    /**
     * automatic_consult_value sends the patient to RegisterPatient after stop;
     * closeAlertDailogFlag keeps a second stop dialog from opening while one is up.
     */
    boolean automatic_consult_value = false, closeAlertDailogFlag = false;
    CheckInternetBroadCast checkInternetBroadCast = new CheckInternetBroadCast();
    /**
     * False after a lost or failed connection; the settings button then opens the device list
     * instead of the settings screen.
     */
    boolean bt_connect_flag = true;
    /**
     * Conditions shown as banners by showCustomToast; ramLavel is a lock that stays true while
     * banners are on screen.
     */
    boolean batteryLevel = false, ramLavel = false, ramAlert = false, batteryAlert = false, lowDiscSpace = false;
    LinearLayout romLowView, ramLowView, batteryLowView, highVoltageMessage, faultMessageLayout;
    /**
     * Banner conditions for lead-off and device faults; leadOffMessage holds the text for the
     * lead-off banner.
     */
    boolean leadOffFlag = false, spo2FaultFlag = false, ecgFaultFlag = false;
    TextView txtViewFaultMessage;
    String leadOffMessage = "";
    /**
     * Charging state byte from 0xf3 frames.
     */
    int battrey_charging_status = 0, faultFlagStatus = 0;
    /**
     * Zero-valued samples per lead since the last showLeadOffSignal call, which compares them with
     * lead_off_signal_count_value and resets them.
     */
    int lead_1_off_count = 0, lead_2_off_count = 0, lead_3_off_count = 0, lead_4_off_count = 0, lead_5_off_count = 0, lead_6_off_count = 0, lead_7_off_count = 0,
            lead_8_off_count = 0, lead_9_off_count = 0, lead_10_off_count = 0, lead_11_off_count = 0, lead_12_off_count = 0;
    /**
     * Lead-off threshold of 40 zero samples, a lead 2 sample counter that wraps every
     * lead_off_check_count samples, and that wrap size.
     */
    int lead_off_signal_count_value = 40, lead_off_signal_actual_value = 0, lead_off_check_count = 1000;
    int signal_count = 0;
    /**
     * Hardware ids listed in the device dialog and their Bluetooth addresses, filled from the
     * add_hardware table.
     */
    private ArrayList<String> mPairedDevices;
    private ArrayList<HardwarelistBean> device_details;


    ImageView btn_zoom_in, btn_zoom_out;
    ImageView image_battery_indicator;
    Button btn_patientRecord;
    /**
     * Criteria of the patient search form, reset each time the form opens.
     */
    String searchFirstName="", searchLastName="", searchGender="";
    int searchAge=0;
    boolean searchGenderBoolean=false;

	/**
	 * Created during construction on the main thread, so every callback from BluetoothClient and
	 * BluetoothService runs on the UI thread and may touch views directly. All session state
	 * changes for the Bluetooth link pass through this switch.
	 */
	private final Handler mHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					// arg1 holds a BluetoothClient state, or 4 to 7 for pairing progress from
					// BluetoothService.
					case MESSAGE_STATE_CHANGE:
						Log.i("MainActivity", "BluetoothClient state: " + msg.arg1);
						switch (msg.arg1) {
						// Connected: hide the failure views and, if nothing is plotting yet, start
						// a new session. After a reconnect from the retry dialog plotting is still
						// true, so only the icons below change and streaming continues into the
						// same buffers.
						case BluetoothClient.STATE_CONNECTED:
								try {
									img_device_not_found.setVisibility(View.GONE);
									txt_unable_to_connect.setVisibility(View.GONE);
									txt_unable_to_connect_msg.setVisibility(View.GONE);
									
									btn_connButtonRecord.setVisibility(View.GONE);
									main_controller.removeAllViews();
									if(plotstatus==false)
									{
									// Marks an active session; navigation buttons and the stop
									// button check it.
									bluetooth_connect_status=1;
									button_count=0;
									if(dialog!=null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}

									// Progress bar for the first window; MESSAGE_READ advances it
									// and cancels it when that window ends.
									dialog1 = new  CustomProgressDialog(MainActivity.this);
									dialog1.setMessage(getResources().getString(R.string.msg_analysing));
									dialog1.setIndeterminate(false);
									dialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									dialog1.setCancelable(false);
									dialog1.show();
									
									// Starts streaming: plotting is enabled and the channel
									// spinner and the stop, capture and zoom controls appear.
									if(button_count==0) {
										button_count++;
										plotstatus=true;

										channel.setVisibility(View.VISIBLE);
										btn_stop_ecg.setEnabled(true);
										btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);

										btn_capture_screen.setVisibility(View.VISIBLE);
										btn_zoom_in.setVisibility(View.VISIBLE);
										btn_zoom_out.setVisibility(View.VISIBLE);

									}else {
										button_count=0;
										plotstatus=false;
										clear_screen();
										
										channel.setVisibility(View.GONE);
										btn_stop_ecg.setEnabled(false);
										btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);


										btn_capture_screen.setVisibility(View.GONE);
										btn_zoom_in.setVisibility(View.GONE);
										btn_zoom_out.setVisibility(View.GONE);

									}
									// External request: the patient is created and registered
									// here, since no entry form was filled in.
									if(shared_req_flag) {
										// patient id: date and time followed by a random five-digit number
										long random_id=(long) (Math.random()*99999);
										// Math.random gives 0 to 99998 here; values up to 10000
										// are raised by 10000, so the suffix always has five
										// digits, for example 437 becomes 10437.
										if(random_id<=10000) {
											random_id=random_id+10000;
										}
										Calendar calendar = Calendar.getInstance();
										int mmonth=calendar.get(Calendar.MONTH);
										// Calendar.MONTH counts from 0, hence the +1. Parts are
										// not zero-padded, so day 5, month 3, hour 9, minute 4 and
										// second 7 contribute 5, 3, 9, 4 and 7, with the year
										// between month and hour.
										userid=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+(mmonth+1)+calendar.get(Calendar.YEAR)+calendar.get(Calendar.HOUR_OF_DAY)+calendar.get(Calendar.MINUTE)+calendar.get(Calendar.SECOND)+random_id;
										
										// Recording mode, so the session is saved like one started
										// from a record button.
										save_and_upload=true;
										btn_quick_start_flag=false;
										bluetooth_connect_status=1;
										button_count=button_count++;

										// savePatient stores the name with the #id suffix that
										// uploadPatientInfo expects; errors from either call are
										// swallowed so the connection still proceeds.
										if(userid!=null){
											Log.e("MainActivity", "inside savePatient(...)");
											try{
												savePatient(userid, username, userage, usergender);
											}catch(Exception e){

											}

											try{
												// With shared_req_flag set, uploadPatientInfo stores
												// the lead type and uploads, but does not open the
												// device chooser again.
												uploadPatientInfo(12,false);	
											}catch(Exception e){

											}

										}

									}
									}
									// Runs for both new and resumed connections.
									bluetooth_status.setBackgroundResource(R.drawable.ic_blue_conn);
									bluetooth_status.setClickable(false);
									btn_stop_ecg.setEnabled(true);
									btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);
									
									if(dialog!=null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									}
									catch (Exception e) {
										e.printStackTrace();
										Log.e("MainActivity", e.getMessage());
									}

							break;
						// Shows the connecting dialog with the selected hardware id and re-enables
						// the connect button that was disabled when it was pressed.
						case BluetoothClient.STATE_CONNECTING:
						        try {
									dialog = ProgressDialog.show(MainActivity.this, "",
											getResources().getString(R.string.msg_connecting)+HardwareConnectActivity.hardwareid, true);
									dialog.show();
								}catch (Exception e) {
									e.printStackTrace();
								}
								btn_connButton.setEnabled(true);
								break;
						// Disconnected: the icon becomes clickable so the user can reconnect.
						case BluetoothClient.STATE_NONE:
								try{
								Log.e("MainActivity", "inside BluetoothClient.STATE_NONE");
								bluetooth_status.setBackgroundResource(R.drawable.ic_blue_dis);
								bluetooth_status.setClickable(true);
								// Only a running session gets the lost-connection dialog; an idle
								// disconnect just changes the icon.
								if(bluetooth_connect_status==1 && plotstatus==true) {

									try {
										if(alertforRetryDialog!=null && alertforRetryDialog.isShowing()) {
											// A dialog is already up; break leaves the switch case
											// without building another.
											break;
										}else {
											retryButtonClick=true;
											// Marks the connection as failed so the settings
											// button offers the device list.
											bt_connect_flag=false;
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
											builder.setTitle("Cardiotrack");
											builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false);	
											builder.setMessage(getResources().getString(R.string.msg_blutooth_connection_lost));

											builder.setPositiveButton(getResources().getString(R.string.btn_retry) ,
													new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialogInterface, int i) {   
													if(retryButtonClick) {
														retryButtonClick=false;
														BTConnect();
														
													}

													dialogInterface.dismiss();

												}
											});
											
											builder.setNegativeButton(getResources().getString(R.string.btn_close),
													new DialogInterface.OnClickListener() {
												// Close ends the session without saving and opens a
												// fresh MainActivity; finish only schedules the
												// close, so startActivity still runs from this
												// instance.
												public void onClick(DialogInterface dialogInterface, int i) {   
													dialogInterface.dismiss();
													BluetoothClient.resetConnection();										
													clear_screen();
													canvas_clear_screen();
													grid_size=1;
													six_channel=false;
													btn_stop_ecg.setEnabled(false);
													btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
													plotstatus=false;
													MainActivity.this.finish();
													selected_channel=0;
													Intent intent=new Intent(MainActivity.this,MainActivity.class);
													startActivity(intent);
													btn_clicked=false;
												}
											});

											alertforRetryDialog = builder.create();
											alertforRetryDialog.show();
										}
									}catch (Exception e) {
										Log.e("MainActivity", e.getMessage());
									}

								}
								}catch (Exception e) {
									Log.e("MainActivity", e.getMessage());
								}
								break;
						// Pairing progress codes from BluetoothService, sharing this handler with
						// the client.
						case 4: // device not found
							// The not-found message stays three seconds, then the dialog closes.
							showBTServiceProgressDialog(null, "Device not found!");
							mHandler.postDelayed(new Runnable() {
								public void run() {
									closeBTServiceProgressDialog();									
								}
							}, 3000);
							break;

						case 5: // device found, pairing
							showBTServiceProgressDialog("Found Cardiotrack Device: "+device_name, "Pairing the device. Please wait!");
							break;

						case 6: // paired
							showBTServiceProgressDialog(null, "Paired successfully!");
							mHandler.postDelayed(new Runnable() {
								public void run() {
									closeBTServiceProgressDialog();									
								}
							}, 3000);
							break;

						// Pairing ended; close the dialog.
						case 7:
							closeBTServiceProgressDialog();
							break;

						}
						break;
					// Raw bytes from the device; arg1 is the number of valid bytes in obj.
					case MESSAGE_READ:
						try{
							// The first data also closes any connecting dialog still open.
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
						}catch (Exception e) {
						}
						// Data is discarded while plotting is off, for example while the spinner
						// rebuilds the view.
						if(plotstatus==true) {
							
							bt_connect_flag=true;


						readBuf = (byte[])msg.obj; 
						int readNumber = msg.arg1;
						// short reads are collected until at least 100 bytes are available
						if(readNumber<100||tempbuffer) {
							for (int j = 0; j < readNumber; j++) {
								tempBufferData.add(readBuf[j]);
							}
							tempbuffer=true;
						}
						// Enough bytes are collected: they replace the current buffer and are
						// processed as one. Reads of 40, 40 and 30 bytes give one 110-byte pass on
						// the third read; bytes kept from a cut frame are at the front.
						if(tempBufferData.size()>=100) {
							readBuf= ArrayUtils.toPrimitive(tempBufferData.toArray(new Byte[tempBufferData.size()]));
							readNumber=tempBufferData.size();
							tempBufferData.clear();
							tempbuffer=false;
						}

						// Nothing is decoded while bytes are still being collected.
						if(!tempbuffer) {
							int j=0, q=0;
							for (j = 0; j < readNumber; j++) {
								// The clock is set to 0 hours, minutes, seconds and milliseconds
								// once per activity; the time strings read its 12-hour field, so
								// they start at 0:0:0:0 and count from the first buffer rather
								// than the wall clock.
								if(read_calender==0) {
									sampleClock = Calendar.getInstance(); 
									sampleClock.set(Calendar.HOUR, 0);
									sampleClock.set(Calendar.MINUTE, 0);
									sampleClock.set(Calendar.SECOND, 0);
									sampleClock.set(Calendar.MILLISECOND, 0);	
									read_calender++;
								}


								try {
									// Unsigned value of the byte, 0 to 255.
									q = UtilClass.UByte(readBuf[j]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Recording after the first window: read_flag_byte is set once a
								// frame's two value bytes are consumed, so j-2 and j-1 are those
								// bytes and q is the next flag byte; all three go to the file
								// separated by tildes.
								if(save_and_upload && analys_count>0){
									try{
										if(read_flag_byte==true && j>1){
											toFile.append((UtilClass.UByte(readBuf[j-2])+ "~" + UtilClass.UByte(readBuf[j-1])+ "~" + q+"~" ));
											read_flag_byte=false;	
										}
									}catch(Exception e){
										Log.e("MainActivity", e.getMessage());
									}
								}

								ECG_count++;
								bDataAvailable=true;
								
									// Every 100 bytes the lead arrays are handed to the waveform
									// view, but only after the first window.
									if(ECG_count==100) {

									if(analys_count==1) {	
										mWaveform.set_data(ch1_data, ch2_data,ch3_data,ch4_data,ch5_data,ch6_data,ch7_data,ch8_data,ch9_data,ch10_data,ch11_data,ch12_data);
									}
									ECG_count=0;

									}

								// Progress is dataIndex / (width * 14 + 800) * 100; on a
								// 720-pixel-wide screen the window is 10880 positions, so position
								// 5440 shows 50 %.
								if(dialog1!=null && dialog1.isShowing()) {
									dialog1.setProgress((int) (((float)dataIndex / ((getWindowManager().getDefaultDisplay().getWidth())*14 +800)) * 100));	
								}

								// At width * dataIndexLimit the per-lead offsets are recalculated
								// from copies of the raw arrays, so the remaining samples of the
								// window are centred.
								if(dataIndex==(getWindowManager().getDefaultDisplay().getWidth()*dataIndexLimit)){
									find_minimum_value(mch1_data.clone(),mch2_data.clone(),mch3_data.clone(),mch4_data.clone(),mch5_data.clone(),mch6_data.clone(),mch7_data.clone(),mch8_data.clone(),mch9_data.clone(),mch10_data.clone(),mch11_data.clone(),mch12_data.clone());
								}
								// At width * 13 the analysis runs on a copy of lead 2 with its
								// times; dataIndex2 is the number of lead 2 samples so far. The
								// axis is worked out only after the first window.
								if(dataIndex==(getWindowManager().getDefaultDisplay().getWidth()*13)){
									r_amlitude_finder=0;
									get_HeartRateWith_QRS(ch2_data.clone(),timeCollect,dataIndex2);
									if(r_amlitude_finder==1) {
										get_HeartRateWith_QRS(ch8_data.clone(),timeCollect,dataIndex8);
									}	
									
								    if(analys_count==1) {
								    	get_HeartAxis(ch1_data.clone(), ch12_data.clone());	
								    }
									
								}

								// End of the window at width * dataIndexLimit + 800, for example
								// 10880 on a 720-pixel screen with limit 14. Every index goes back
								// to 0 so the arrays refill from the start, and analys_count
								// becomes 1.
								if(dataIndex==((getWindowManager().getDefaultDisplay().getWidth())*dataIndexLimit + 800)){

									// The first window closes the progress dialog.
									if(analys_count==0 && dialog1!=null) {
										dialog1.cancel();
									}
									
									// Recording: saveinfile writes only when analys_count is
									// already 1, so the first window, which recorded no text,
									// creates no file.
									if(save_and_upload){
										Log.e("MainActivity", "going to saveinfile");
										saveinfile();	
										multflag=false;
										analys_count=1;
										clear_time();
										
										dataIndex = 0;dataIndex1 = 0;dataIndex2 = 0;dataIndex3 = 0;dataIndex4 = 0;
										dataIndex5 = 0;dataIndex6 = 0;dataIndex7 = 0;dataIndex8 = 0;dataIndex9 = 0;
										dataIndex10 = 0;dataIndex11 = 0;dataIndex12 = 0;

										// Adds a patient_file row with the file name and the
										// latest measurements; any failure here is ignored so
										// streaming continues.
										try{
											Date date = new Date();
											String mselect_patientID=userid;
											String timeStamp = new Timestamp(date.getTime()).toString();
											String mFilename1 = mFilename.toString();
											Log.e("RESPONSE","FILE name while DB inserting "+mFilename.toString());
											myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg",MODE_PRIVATE, null);
											db = new DatabaseManager(getApplicationContext());
											db.open();
											db.addPatientFile(mselect_patientID, mFilename1,heart_rate,timeStamp,P_time_diffrence,PR_Time_Segment,PR_Interval,qrs_time_diffrence,ST_time_segment,T_time_diffrence,QT_Interval,QTc_Interval,RR_Interval,heart_msg,hr_msg_time,string_qrs_axis,spo2_value_string);	
											
											if(spo2_value_string!=0) {
												db.updateSPO2(userid, String.valueOf(spo2_value_string));
											}
											
											db.ClosingDatabase();
											myDataBase.close();
											// Sends the broadcast handled by
											// CheckInternetBroadCast.
											setRecurringAlarm(MainActivity.this); 											
										}catch(Exception e){
										}
									}
									else {
										multflag=false;
										analys_count=1;
										clear_time();
										
										dataIndex = 0;dataIndex1 = 0;dataIndex2 = 0;dataIndex3 = 0;dataIndex4 = 0;
										dataIndex5 = 0;dataIndex6 = 0;dataIndex7 = 0;dataIndex8 = 0;dataIndex9 = 0;
										dataIndex10 = 0;dataIndex11 = 0;dataIndex12 = 0;

									}

								}
										
								// From here one position of the stream is handled; j moves past
								// any bytes a frame consumes, and each pass counts once in
								// dataIndex.
								if(bDataAvailable) {
									dataIndex++;
									
								// A frame is three bytes: a flag from 0xf1 to 0xff and two data
								// bytes. UtilClass.checkflags is given q and the byte three
								// positions on, where the next frame's flag would be; a flag
								// closer to the buffer end goes to the branches further down.
								if(readNumber>j+3) {
									
									if(UtilClass.checkflags(q,UtilClass.UByte(readBuf[j+3]))) {
										// 0xf1 frame: battery level, then the raw SpO2 byte; each
										// ++j consumes one of them.
										if(q==0xf1) {
											spo2andBatteryFlag=true;
										
									battery_level=UtilClass.UByte(readBuf[++j]);
									// A zero SpO2 byte means no reading (handled below); non-zero
									// readings first pass a warm-up of 1000 frames.
									if(UtilClass.UByte(readBuf[++j])>0){
										spo2valuecounter=spo2valuecounter+1;
											if(spo2valuecounter>1000) {
												spo2valuecounter=1000;

												// Raw values from 40 to 175 are averaged; every 2000
												// accepted values the average becomes a percentage.
												// For an average of 45, floor(255.92 / 2.51) = 101,
												// which is capped to 100.
												if(UtilClass.UByte(readBuf[j])>=40 && UtilClass.UByte(readBuf[j])<=175) {
													spo2_value_avg=spo2_value_avg+UtilClass.UByte(readBuf[j]);
														spo2AVGcounter=spo2AVGcounter+1;
														spo2_milisecond_counter = spo2_milisecond_counter+1;
														if(spo2_milisecond_counter==2000){

															if(spo2AVGcounter > 0)
																spo2_value_string=spo2_value_avg/spo2AVGcounter;
															spo2AVGcounter=0;
															spo2_value_avg=0;
															spo2_milisecond_counter=0;
															spo2_value_string = (int) Math.floor((spo2_Intercept-spo2_value_string)/spo2_slope);
															if(spo2_value_string>=100)
																spo2_value_string=100;
															progress_spo2.setVisibility(View.GONE);
															txtView_spo2_value.setVisibility(View.VISIBLE);

															txtView_spo2_value.setText(String.valueOf(spo2_value_string)+" %");
															
														}
												}
												else {
													// Out-of-range raw value: show NA and restart the
													// average.
													progress_spo2.setVisibility(View.GONE);
													txtView_spo2_value.setVisibility(View.VISIBLE);
													spo2_value_string=0;
													spo2AVGcounter=0;
													spo2_value_avg=0;
													spo2_milisecond_counter=0;
													txtView_spo2_value.setText("NA");
													
												}
												
											}
											else {
												// Warm-up: the progress spinner replaces the value
												// until 1000 frames are seen.
												txtView_spo2_value.setVisibility(View.GONE);
												progress_spo2.setVisibility(View.VISIBLE);
												
											}
									}
									else {
										// No reading: NA, and the warm-up starts again.
										progress_spo2.setVisibility(View.GONE);
										txtView_spo2_value.setVisibility(View.VISIBLE);
										spo2valuecounter=0;
										spo2_value_string=0;spo2AVGcounter=0;spo2_value_avg=0;spo2_milisecond_counter=0;
										txtView_spo2_value.setText("NA");
										
									}
									
									
									// SpO2 frames make the window one screen width longer.
									dataIndexLimit=15;
									
									read_flag_byte=true;
									}
										else if(q==0xf2) {
											// 0xf2 carries nothing used here; its two data bytes
											// are skipped.
											j=j+2;
											read_flag_byte=true;
										}	
										else if(q==0xf3) {
											// 0xf3: the second data byte is the charging status.
											j=j+2;
											battrey_charging_status=UtilClass.UByte(readBuf[j]);
											read_flag_byte=true;
										}
										else if(q==0xf4) {
											// 0xf4, lead 1: value = high byte * 256 + low byte,
											// minus the lead offset. Bytes 0x02 and 0x10 give 528;
											// with an offset of 500 the sample is 28.
											try {
												lead_1_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead1);
												if(lead_1_old_val==0) {
													lead_1_old_val=lead_1_curr_val;													
												}
												// A raw value of 0 counts as lead-off; on every 40th
												// such sample the lead's offset is cleared.
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_1_off_count++;
													if(lead_1_off_count%lead_off_signal_count_value==0){
														lead1 = 0;
													}						
												}
												
												lead_1_curr_val=UtilClass.lowPass(lead_1_old_val, lead_1_curr_val);
												lead_1_old_val=lead_1_curr_val;
												
												// Raw values are kept only past index 150; the first
												// slots stay zero and find_minimum_value skips
												// zeros, so the start of the window does not shift
												// the offset.
												if(dataIndex1>150) {
													mch1_data[dataIndex1]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch1_data[dataIndex1++]=lead_1_curr_val;

											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											// Skip the two data bytes; the loop's j++ lands on the
											// next flag. Lead 1 begins a new cycle of twelve
											// frames, so every other flag is cleared.
											j=j+2;
											read_flag_byte=true;
											lead1read=true;
											lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;

										}
										else if(q==0xf5 && lead1read) {

											// 0xf5, lead 2, accepted only right after lead 1. Lead
											// 2 also drives the sample clock and the time list
											// used by the analysis.
											try {
												
												lead_2_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead2);

												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_2_off_count++;

													if(lead_2_off_count%lead_off_signal_count_value==0){
														lead2=0;
													}						
												}
												// Counts lead 2 samples in a cycle of 1 to 1000: at
												// a multiple of 1000 it drops to 0 and is then
												// incremented.
												if(lead_off_signal_actual_value%lead_off_check_count==0){
													lead_off_signal_actual_value=0;
												}
												lead_off_signal_actual_value=lead_off_signal_actual_value+1;

												lead_2_curr_val=UtilClass.lowPass(lead_2_old_val, lead_2_curr_val);
												lead_2_old_val=lead_2_curr_val;
												
												if(dataIndex2>150) {
													mch2_data[dataIndex2]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch2_data[dataIndex2++]=lead_2_curr_val;
												// each lead 2 sample advances the sample clock by 4 ms
												sampleClock.add(Calendar.MILLISECOND, 4);

												// Time string of this sample, not zero-padded, for
												// example 0:0:1:4 after 251 samples; format parses
												// it back in the analysis.
												hr = sampleClock.get(Calendar.HOUR); 
												mn = sampleClock.get(Calendar.MINUTE);
												sec = sampleClock.get(Calendar.SECOND);
												msec=sampleClock.get(Calendar.MILLISECOND);
												timeCollect.add(hr+":"+mn+":"+sec+":"+msec);

											
												SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); 
												// Today's date joined with the sample clock time;
												// stored as the time of the heart-rate message.
												hr_msg_time=dateformat.format(new Date())+" "+hr+":"+mn+":"+sec+":"+msec;
												
												// While recording, each lead 2 sample also writes
												// its time to the file.
												if(save_and_upload && analys_count>0) {
													toFile.append((hr+":"+mn+":"+sec+":"+msec+"~" ));
												}
												
											} catch (Exception e) {
												e.printStackTrace();
											}

											j=j+2;

											read_flag_byte=true;

											lead1read=false;lead2read=true;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;

										}
										else if(q==0xf6 && lead2read) {
											// 0xf6, lead 3, accepted only right after lead 2;
											// leads 4 to 12 follow the same pattern with their own
											// offsets, counters and arrays.
											try {
												lead_3_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead3);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_3_off_count++;

													if(lead_3_off_count%lead_off_signal_count_value==0){
														lead3 = 0;
													}
												}
												
												lead_3_curr_val=UtilClass.lowPass(lead_3_old_val, lead_3_curr_val);
												lead_3_old_val=lead_3_curr_val;
												
												if(dataIndex3>150) {
													mch3_data[dataIndex3]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch3_data[dataIndex3++]=lead_3_curr_val;

											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=true;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf7 && lead3read) {
											// 0xf7 to 0xfc carry channels 4 to 9, which
											// get_Chhanel_value assigns to V1 to V6.
											try {
												lead_4_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead4);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_4_off_count++;

													if(lead_4_off_count%lead_off_signal_count_value==0){
														lead4 = 0;
													}						
												}
												
												lead_4_curr_val=UtilClass.lowPass(lead_4_old_val, lead_4_curr_val);
												lead_4_old_val=lead_4_curr_val;
												
												if(dataIndex4>150) {
													mch4_data[dataIndex4]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch4_data[dataIndex4++]=lead_4_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=true;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf8 && lead4read) {
											try {
												lead_5_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead5);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_5_off_count++;

													if(lead_5_off_count%lead_off_signal_count_value==0){
														lead5 = 0;
													}						
												}
												
												lead_5_curr_val=UtilClass.lowPass(lead_5_old_val, lead_5_curr_val);
												lead_5_old_val=lead_5_curr_val;
												
												if(dataIndex5>150) {
													mch5_data[dataIndex5]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch5_data[dataIndex5++]=lead_5_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=true;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf9 && lead5read) {
											try {
												lead_6_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead6);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_6_off_count++;

													if(lead_6_off_count%lead_off_signal_count_value==0){
														lead6 = 0;
													}						
												}
												
												lead_6_curr_val=UtilClass.lowPass(lead_6_old_val, lead_6_curr_val);
												lead_6_old_val=lead_6_curr_val;
												
												if(dataIndex6>150) {
													mch6_data[dataIndex6]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch6_data[dataIndex6++]= lead_6_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=true;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfa && lead6read) {
											try {
												lead_7_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead7);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_7_off_count++;

													if(lead_7_off_count%lead_off_signal_count_value==0){
														lead7 = 0;
													}						
												}
												
												lead_7_curr_val=UtilClass.lowPass(lead_7_old_val, lead_7_curr_val);
												lead_7_old_val=lead_7_curr_val;
												
												if(dataIndex7>150) {
													mch7_data[dataIndex7]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch7_data[dataIndex7++] = lead_7_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=true;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfb && lead7read) {
											try {
												lead_8_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead8);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_8_off_count++;

													if(lead_8_off_count%lead_off_signal_count_value==0){
														lead8 = 0;
													}						
												}
												
												lead_8_curr_val=UtilClass.lowPass(lead_8_old_val, lead_8_curr_val);
												lead_8_old_val=lead_8_curr_val;
												
												
												if(dataIndex8>150) {
													mch8_data[dataIndex8]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch8_data[dataIndex8++] = lead_8_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=true;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfc && lead8read) {
											try {
												lead_9_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead9);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_9_off_count++;

													if(lead_9_off_count%lead_off_signal_count_value==0){
														lead9 = 0;
													}						
												}
												
												lead_9_curr_val=UtilClass.lowPass(lead_9_old_val, lead_9_curr_val);
												lead_9_old_val=lead_9_curr_val;
												
												
												if(dataIndex9>150) {
													
													mch9_data[dataIndex9]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch9_data[dataIndex9++]= lead_9_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=true;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfd && lead9read) {
											// 0xfd to 0xff carry channels 10 to 12, which
											// get_Chhanel_value assigns to aVR, aVL and aVF.
											try {
												lead_10_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead10);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_10_off_count++;

													if(lead_10_off_count%lead_off_signal_count_value==0){
														lead10 = 0;
													}						
												}
												
												lead_10_curr_val=UtilClass.lowPass(lead_10_old_val, lead_10_curr_val);
												lead_10_old_val=lead_10_curr_val;
												
												if(dataIndex10>150) {
													mch10_data[dataIndex10]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch10_data[dataIndex10++]=lead_10_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=true;lead11read=false;lead12read=false;
										}
										else if(q==0xfe && lead10read) {
											try {
												lead_11_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead11);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_11_off_count++;

													if(lead_11_off_count%lead_off_signal_count_value==0){
														lead11 = 0;
													}						
												}
												
												lead_11_curr_val=UtilClass.lowPass(lead_11_old_val, lead_11_curr_val);
												lead_11_old_val=lead_11_curr_val;
												
												if(dataIndex11>150) {
													mch11_data[dataIndex11]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch11_data[dataIndex11++] = lead_11_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=true;lead12read=false;
										}

										else if(q==0xff && lead11read) {
											try {
												lead_12_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead12);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_12_off_count++;

													if(lead_12_off_count%lead_off_signal_count_value==0){
														lead12 = 0;
													}						
												}
												
												lead_12_curr_val=UtilClass.lowPass(lead_12_old_val, lead_12_curr_val);
												lead_12_old_val=lead_12_curr_val;
												
												if(dataIndex12>150) {
													mch12_data[dataIndex12]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch12_data[dataIndex12++]=lead_12_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											// Lead 12 ends the cycle: all flags are cleared so
											// only a lead 1 frame is accepted next.
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
									}	
								}
								// a frame cut off at the end of the buffer is kept for the next read
								else if(j==readNumber-3) {
									// A flag with fewer than three bytes after the check is saved
									// with what follows it and placed in front of the next read.
									// With 120 bytes and a flag at 117, bytes 117 to 119 are kept
									// and j jumps to 119, ending the loop.
									if(UtilClass.checkFlag(q)) {
										Temp=UtilClass.UByte(readBuf[j]);
										tempBufferData.add(readBuf[j]);
										tempBufferData.add(readBuf[j+1]);
										tempBufferData.add(readBuf[j+=2]);
										tempbuffer=true;
									}
								}
								else if(j==readNumber-2) {
									// Two bytes left: both are kept.
									if(UtilClass.checkFlag(q)) {
										tempBufferData.add(readBuf[j]);
										tempBufferData.add(readBuf[++j]);
										tempbuffer=true;
									}
								}
								else if(j==readNumber-1) {
									// Only the flag byte is left.
									if(UtilClass.checkFlag(q)) {
										tempBufferData.add(readBuf[j]);
										tempbuffer=true;
									}
								}
								}

							}

						}
						
					}
					break;
					// First device name for this activity: plotting is forced off so the next
					// STATE_CONNECTED starts a new session.
					case MESSAGE_DEVICE_NAME:
						if(toast_connect==0){
							toast_connect++;
							plotstatus=false;
						}
						break;
					case MESSAGE_TOAST:
						try{
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					// Connection failed: both progress dialogs close.
					case UNABLE_CONNECT:
						try{
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
								}
							if(dialog1!=null && dialog1.isShowing()) {
								dialog1.dismiss();
								dialog1 = null;
								}
							
						}catch(Exception e){
							e.printStackTrace();
						}
						// Before any device name arrived, the device-not-found views are shown;
						// afterwards the message from the data bundle is toasted.
						if(toast_connect==0){
							bt_connect_flag=false;
							img_device_not_found.setVisibility(View.VISIBLE);
							txt_unable_to_connect.setVisibility(View.VISIBLE);
							txt_unable_to_connect_msg.setVisibility(View.VISIBLE);
						}
						else{	
							Toast.makeText(getApplicationContext(), msg.getData().getString(
									"toast"), Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// false lets Handler go on to its own handleMessage, which does nothing for a
					// plain Handler.
					return false;
				}
			});





    /**
     * Builds the screen, restores the last chosen device and wires every button. Requests with a
     * share_req extra skip the patient controls and connect at once. The license dialog is shown
     * until accepted; afterwards the location is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // No live ECG is running yet; savePatientDetailsIntoDb sets this true when a session is
        // prepared.
        GetSharedPrefValues.saveLiveECGRunningStatus(getApplicationContext(), false);

        screen_limit = getWindowManager().getDefaultDisplay().getWidth();

        screen_heigth = getWindowManager().getDefaultDisplay().getHeight();

        if (getIntent().hasExtra("share_req")) {
            screen_limit = getWindowManager().getDefaultDisplay().getWidth();
            screen_heigth = getWindowManager().getDefaultDisplay().getHeight();
        } else {
            screen_limit = getWindowManager().getDefaultDisplay().getWidth();
            screen_heigth = getWindowManager().getDefaultDisplay().getHeight();
        }
        screen_heigth_limit = screen_heigth;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {

            // permitAll lifts every thread-policy check, so database and network calls made on the
            // main thread are not flagged.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_main);
        new GPVersionChecker.Builder(this).create();

        // Connectivity changes update the internet icon; the same receiver is registered again in
        // onResume and unregistered in onPause and onDestroy.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            registerReceiver(checkInternetBroadCast, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));

        }

        sharedPrefranceManager = new SharedPrefranceManager(MainActivity.this);

        Log.e("MainActivity", "inside onCreate()");

        // License check and archive-and-purge broadcasts go out once per new instance.
        sendBroadcast(new Intent(MainActivity.this, CheckLicenseBroadCast.class));
        sendBroadcast(new Intent(MainActivity.this,
                ArchiveAndPurgeBroadCast.class));
        // Each new instance starts with a warm-up window and a reset connection.
        analys_count = 0;
        BluetoothClient.resetConnection();
        fileCollect = new ArrayList<String>();
        hrt_monitor = new ArrayList<>();
        p_wave_monitor = new ArrayList<>();
        t_wave_monitor = new ArrayList<>();
        // timeCollect has to exist before clear_screen, which clears it.
        timeCollect = new ArrayList<String>();
        clear_screen();
        canvas_clear_screen();
        // Zoom returns to 1.0 with each new instance.
        multiplication_factor = 1.0;

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Screen-bright wake lock held while this screen lives.
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        channel = (Spinner) findViewById(R.id.spn_chhanel);
        channel.setVisibility(View.GONE);
        topmenu = (RelativeLayout) findViewById(R.id.topmenu);
        bluetooth_status = (ImageView) findViewById(R.id.btn_blutooth);
        internet_status = (ImageView) findViewById(R.id.btn_wifi);
        // Initial internet icon; later changes come from the receiver.
        if (checkInternetConnection()) {
            internet_status.setBackgroundResource(R.drawable.ic_wifi);
        } else {
            internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
        }

        btn_stop_ecg = (ImageView) findViewById(R.id.btn_dclose);
        image_heart = (ImageView) findViewById(R.id.img_heart);
        btn_stop_ecg.setEnabled(false);
        btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);

        btn_ECG_info = (Button) findViewById(R.id.btn_ecg_info);
        btn_newEntry = (Button) findViewById(R.id.btn_newPatient);
        btn_patientRecord = (Button) findViewById(R.id.btn_patientRecord);
        btn_lastRecord = (Button) findViewById(R.id.btn_lastRecord);
        btn_profile = (ImageButton) findViewById(R.id.btn_profile);
        btn_setting = (ImageButton) findViewById(R.id.btn_setting);
        hrt_rate = (TextView) findViewById(R.id.txt_heartrate);
        txtView_spo2_value = (TextView) findViewById(R.id.txt_spo2);
        txtView_battery_value = (TextView) findViewById(R.id.txt_battery);

        image_battery_indicator = (ImageView) findViewById(R.id.image_for_bettery);

        progress_spo2 = (ProgressBar) findViewById(R.id.progress_spo2);

        btn_capture_screen = (ImageView) findViewById(R.id.img_btn_capture);
        btn_capture_screen.setVisibility(View.GONE);

        btn_zoom_in = (ImageView) findViewById(R.id.img_btn_zoom_in);
        btn_zoom_out = (ImageView) findViewById(R.id.img_btn_zoom_out);

        btn_zoom_in.setVisibility(View.GONE);
        btn_zoom_out.setVisibility(View.GONE);

        // mypref holds the selected device (hardwareid, bluetoothid), whether one was chosen
        // (connectbtnstat) and alert_value.
        app_preferences1 = getSharedPreferences("mypref", MODE_PRIVATE);

        alert_value = app_preferences1.getBoolean("alert_value", false);
        // The automatic consult setting lives in a separate file, mmypref.
        automatic_consult_value = getSharedPreferences("mmypref", MODE_PRIVATE)
                .getBoolean("automatic_consult_value", false);

        heartRateMSGBG = (LinearLayout) findViewById(R.id.layout_heartRate_MSG_BG_mid);
        heartRateMSGBG.setVisibility(View.GONE);

        heartRateBGview = (LinearLayout) findViewById(R.id.layout_heartRate_MSG_BG);
        heartRateBGview.setVisibility(View.GONE);

        batteryLowView = (LinearLayout) findViewById(R.id.layout_battery_level);
        batteryLowView.setVisibility(View.GONE);

        ramLowView = (LinearLayout) findViewById(R.id.layout_ram_level);
        ramLowView.setVisibility(View.GONE);

        romLowView = (LinearLayout) findViewById(R.id.layout_rom_level);
        romLowView.setVisibility(View.GONE);

        txtViewLeadOffMessage = (TextView) findViewById(R.id.reading_lead_off_message);
        leadOff_data = (LinearLayout) findViewById(R.id.layout_lead_off);
        hrt_rate_msg = (TextView) findViewById(R.id.txt_heartRate_msg);
        leadOff_data.setVisibility(View.GONE);

        highVoltageMessage = (LinearLayout) findViewById(R.id.layout_high_voltage_amplitude);
        highVoltageMessage.setVisibility(View.GONE);

        faultMessageLayout = (LinearLayout) findViewById(R.id.layout_fault);
        txtViewFaultMessage = (TextView) findViewById(R.id.txt_fault_message);
        faultMessageLayout.setVisibility(View.GONE);

        txt_P_Wave = (TextView) findViewById(R.id.txt_p_wave);
        txt_PR_Segment = (TextView) findViewById(R.id.txt_pr_segment);
        txt_PR_Interval = (TextView) findViewById(R.id.txt_pr_interval);
        txt_QTc_Interval = (TextView) findViewById(R.id.txt_qtc_interval);
        txt_QRS_Complex = (TextView) findViewById(R.id.txt_qrs_complex);
        txt_ST_Segment = (TextView) findViewById(R.id.txt_st_segment);
        txt_T_Wave = (TextView) findViewById(R.id.txt_t_wave);
        txt_QT_Interval = (TextView) findViewById(R.id.txt_qt_interval);
        txt_RR_Interval = (TextView) findViewById(R.id.txt_rr_interval);
        txt_QRS_Degree = (TextView) findViewById(R.id.txt_QRS_degree);

        // The P wave, PR and ST rows are hidden; the other measurement rows stay visible.
        row_P_Wave = (TableRow) findViewById(R.id.tbl_row_p_wave);
        row_P_Wave.setVisibility(View.GONE);
        row_PR_Segment = (TableRow) findViewById(R.id.tbl_row_pr_segment);
        row_PR_Segment.setVisibility(View.GONE);
        row_PR_Interval = (TableRow) findViewById(R.id.tbl_row_pr_interval);
        row_PR_Interval.setVisibility(View.GONE);
        row_QTc_Interval = (TableRow) findViewById(R.id.tbl_row_qtc_interval);
        row_QRS_Complex = (TableRow) findViewById(R.id.tbl_row_qrs_complex);
        row_ST_Segment = (TableRow) findViewById(R.id.tbl_row_st_segment);
        row_ST_Segment.setVisibility(View.GONE);
        row_T_Wave = (TableRow) findViewById(R.id.tbl_row_t_wave);
        row_QT_Interval = (TableRow) findViewById(R.id.tbl_row_qt_interval);
        row_RR_Interval = (TableRow) findViewById(R.id.tbl_row_rr_interval);
        row_QRS_Degree = (TableRow) findViewById(R.id.tbl_row_qrs_degree);

        btn_new_patient = (Button) findViewById(R.id.btn_new_patient);
        btn_existing_patient = (Button) findViewById(R.id.btn_existing_patient);
        btn_quick_start = (Button) findViewById(R.id.btn_Quick_start);
        btn_dashboard = (Button) findViewById(R.id.btn_dash_board);

        btn_12lead_quick = (Button) findViewById(R.id.btn_12_lead_Q_ECG);
        btn_12LeadBack_quick = (Button) findViewById(R.id.btn_12_leadBack_Q_ECG);
        btn_6lead_quick = (Button) findViewById(R.id.btn_6_lead_Q_ECG);

        btn_12lead_record = (Button) findViewById(R.id.btn_12_lead_L_ECG);
        btn_12LeadBack_record = (Button) findViewById(R.id.btn_12_leadBack_L_ECG);
        btn_6lead_record = (Button) findViewById(R.id.btn_6_lead_L_ECG);

        btn_connButtonRecord = (Button) findViewById(R.id.btn_connect_record);
        btn_newEntry
                .setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.tab_selected_button_background));
        btn_newEntry.setTextColor(getResources().getColor(R.color.white));

        patient_image = (ImageView) findViewById(R.id.patient_image);

        patient_id = (TextView) findViewById(R.id.txt_patient_id);
        tpatient_name = (TextView) findViewById(R.id.txt_patient_name);
        mid = (RelativeLayout) findViewById(R.id.mid);
        container1 = (RelativeLayout) findViewById(R.id.container1);
        conainer3 = (RelativeLayout) findViewById(R.id.conatainer3);
        patient_information_container = (RelativeLayout) findViewById(R.id.ptatient_information_container);
        patient_information = (RelativeLayout) findViewById(R.id.ptatient_information);
        img_device_not_found = (ImageView) findViewById(R.id.img_unable_to_connect);
        txt_unable_to_connect = (TextView) findViewById(R.id.txt_device_not_found);
        txt_unable_to_connect_msg = (TextView) findViewById(R.id.txt_device_not_found_msg);
        txt_unable_to_connect_msg.setGravity(Gravity.CENTER);
        txt_connected_devicename = (TextView) findViewById(R.id.txt_connected_devicename);
        txt_last_connected_device = (TextView) findViewById(R.id.txt_lastConnectedDeviceName);
        txt_connected_devicename.setText(getResources().getString(R.string.msg_connected_to));
        app_preferences1 = getSharedPreferences("mypref", MODE_PRIVATE);
        // Shows the last chosen hardware id or, if none, the prompt to select a device.
        txt_last_connected_device
                .setText(app_preferences1
                        .getString(
                                "hardwareid",
                                getResources()
                                        .getString(
                                                R.string.msg_please_select_cardiotrack_device_first)));
        txt_unable_to_connect_msg
                .setText(app_preferences1
                        .getString(
                                "hardwareid",
                                getResources()
                                        .getString(
                                                R.string.msg_please_select_cardiotrack_device_first))
                        + "\n"
                        + getResources().getString(
                        R.string.msg_please_turn_on_deivce));

        img_device_not_found.setVisibility(View.GONE);
        txt_unable_to_connect.setVisibility(View.GONE);
        txt_unable_to_connect_msg.setVisibility(View.GONE);
        // Starts with an empty patient panel and the first middle container.
        patient_information_container.removeAllViews();
        mid.removeAllViews();
        mid.addView(container1);

        main_controller = (LinearLayout) findViewById(R.id.main_Controller);
        main_connect_controll = (LinearLayout) findViewById(R.id.main_connect_controll);
        main_patient_controll = (LinearLayout) findViewById(R.id.main_patient_controll);

        layout_channel_selection = (LinearLayout) findViewById(R.id.ecg_chhanel_controll);
        btn_connButton = (Button) findViewById(R.id.btn_connect);

        main_controller.removeAllViews();
        // A normal start shows the patient controls.
        if (!getIntent().hasExtra("share_req")) {
            main_controller.addView(main_patient_controll);
            Log.e("MainActivity", "is NOT shared req");
        } else {
            // External request: the caller's patient id becomes the name, gender and age come from
            // extras, and the device chooser opens right away.
            Log.e("MainActivity", "is shared req");
            patientID = getIntent().getStringExtra("patient_id");
            username = patientID;
            usergender = getIntent().getStringExtra("patient_gender");
            userage = getIntent().getIntExtra("patient_age", 0);
            calledfromintegrationclientcounter++;
            shared_req_flag = true;
            main_controller.addView(main_connect_controll);
            BTConnect();
        }

        app_preferences1 = getSharedPreferences("mypref", MODE_PRIVATE);
        // Restores the last chosen device into the static fields of HardwareConnectActivity,
        // keeping their values when nothing was stored.
        HardwareConnectActivity.bluetoothid = app_preferences1.getString(
                "bluetoothid", HardwareConnectActivity.bluetoothid);
        HardwareConnectActivity.hardwareid =

                app_preferences1.getString("hardwareid",
                        HardwareConnectActivity.hardwareid);

        // The string "false" until a device has been chosen; connect, start, quick start and
        // search check it first.
        conn_btn_st = app_preferences1.getString("connectbtnstat",
                "false");

        Splash_ScreenActivity.AppActive = true;
        // New entry restarts this screen unless a session is active. btn_clickedd stops a second
        // tap from starting a second instance.
        btn_newEntry.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bluetooth_connect_status == 1) {
                    Log.e("MainActivity", "new patient button pressed");
                } else {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        releaseWakeLock();
                        finish();
                        Intent intent = new Intent(MainActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                    }
                }

            }
        });
        // During a session the records screen is refused with a warning whose OK clears
        // btn_clickedd again.
        btn_patientRecord.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bluetooth_connect_status == 1 && !btn_clickedd) {
                    btn_clickedd = true;
                    showDialoge(getResources().getString(
                            R.string.warning_please_stop_scan_));
                } else {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        releaseWakeLock();
                        finish();
                        Intent intent = new Intent(MainActivity.this,
                                FatchECG.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // Opens the last record with datakey set to no; same guard as the records button.
        btn_lastRecord.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bluetooth_connect_status == 1 && !btn_clickedd) {
                    btn_clickedd = true;
                    showDialoge(getResources().getString(
                            R.string.warning_please_stop_scan_));
                } else {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        releaseWakeLock();
                        finish();
                        Intent intent = new Intent(getApplicationContext(),
                                LastRecord.class);
                        intent.putExtra("datakey", "no");
                        startActivity(intent);
                    }
                }
            }
        });

        // Tapping the banner slides it away.
        heartRateMSGBG.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAndHideHeartRateMSG(0);

            }
        });

        btn_capture_screen.setOnClickListener(new Button.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Screenshot of the live screen through ScreenShot.captureImage; btn_clicked
                // blocks repeated captures.
                if (!btn_clicked) {
                    btn_clicked = true;
                    ScreenShot.captureImage(MainActivity.this);
                }
            }
        });

        btn_zoom_in.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    // Zoom in by 0.1; starting from 1.0, ten steps reach just over 2.0, after
                    // which the toast appears instead.
                    if (multiplication_factor < 2) {
                        multiplication_factor = multiplication_factor + 0.1;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "No More Zoom In", Toast.LENGTH_LONG).show();
                    }
                    btn_clicked = false;
                }
            }
        });

        btn_zoom_out.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (btn_clicked == false) {
                    btn_clicked = true;
                    // Zoom out by 0.1; from 1.0 nine steps reach about 0.1, below the 0.15 limit.
                    if (multiplication_factor > 0.15) {
                        multiplication_factor = multiplication_factor - 0.1;
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "No More Zoom Out", Toast.LENGTH_LONG).show();
                    }
                    btn_clicked = false;
                }
            }
        });

        btn_profile.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (bluetooth_connect_status == 1 && !btn_clickedd) {
                    btn_clickedd = true;
                    showDialoge(getResources().getString(
                            R.string.warning_please_stop_scan_));
                } else {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        releaseWakeLock();
                        finish();
                        Intent intent = new Intent(getApplicationContext(),
                                ProfileActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        // The dashboard opens without the session check.
        btn_dashboard.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!btn_clickedd) {
                    btn_clickedd = true;
                    releaseWakeLock();
                    finish();
                    Intent intent = new Intent(getApplicationContext(),
                            ReportActivty.class);
                    startActivity(intent);
                }
            }
        });

        // Slides the measurement panel in from the right, or back out, over one second.
        btn_ECG_info.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (View.GONE == heartRateBGview.getVisibility()) {
                    Animation animation = new TranslateAnimation(1000.0f, 0, 0.0f,
                            0);
                    animation.setDuration(1000);
                    heartRateBGview.startAnimation(animation);
                    heartRateBGview.setVisibility(View.VISIBLE);
                    showAndHideHeartRateMSG(1);
                } else {
                    Animation animation = new TranslateAnimation(0.0f, 1000.0f, 0.0f,
                            0);
                    animation.setDuration(1000);
                    heartRateBGview.startAnimation(animation);
                    heartRateBGview.setVisibility(View.GONE);
                }
            }
        });

        btn_connButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled until STATE_CONNECTING re-enables it, so a second tap cannot open
                // another chooser.
                btn_connButton.setEnabled(false);
                img_device_not_found.setVisibility(View.GONE);
                txt_unable_to_connect.setVisibility(View.GONE);
                txt_unable_to_connect_msg.setVisibility(View.GONE);
                if ("false".equals(conn_btn_st)) {
                    Toast.makeText(getApplication(),
                            "Please Select Cardiotrack Device First.",
                            Toast.LENGTH_LONG).show();
                } else {
                    BTConnect();
                }

            }
        });

        btn_connButtonRecord.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requires a chosen and paired device; checkDeviceParedOrNot offers pairing
                // otherwise.
                if ("false".equals(conn_btn_st)) {
                    showDialoge(getResources().getString(
                            R.string.msg_please_select_cardiotrack_device_first));
                } else if (checkDeviceParedOrNot()) {
                    BTConnect();
                }

            }
        });

        btn_setting.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // After a failed connection the settings button opens the device list so another
                // device can be chosen.
                if (!bt_connect_flag) {
                    new GetAllDeviceListFromDataBase().execute();
                } else {
                    if (bluetooth_connect_status == 1 && !btn_clickedd) {
                        btn_clickedd = true;
                        showDialoge(getResources().getString(
                                R.string.warning_please_stop_scan_));
                    } else {
                        if (!btn_clickedd) {
                            btn_clickedd = true;
                            releaseWakeLock();
                            finish();
                            Intent intent = new Intent(MainActivity.this,
                                    SettingActivity.class);
                            startActivity(intent);
                        }
                    }
                }

            }
        });

        btn_new_patient.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                showPatientEntryForm(false, "");
            }
        });

        btn_existing_patient.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Searching needs a chosen device first.
                if ("false".equals(conn_btn_st)) {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        showDialoge(getResources()
                                .getString(
                                        R.string.msg_please_select_cardiotrack_device_first));
                    }
                } else {
                    showPatientSearchForm();
                }

            }
        });

        // Quick 12-lead session: front-lead list, no recording, then the device chooser.
        btn_12lead_quick.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                shared_req_flag = false;
                six_channel = false;
                chest_lead = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        allLeadsList);
                channel.setAdapter(adapter2);
                lead12Back = false;
                save_and_upload = false;
                main_controller.removeAllViews();
                main_controller.addView(main_connect_controll);

                BTConnect();

            }
        });
        // Quick back-lead session with the V3R to V6R list.
        btn_12LeadBack_quick.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                shared_req_flag = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        allLeadsBackList);
                channel.setAdapter(adapter2);
                six_channel = false;
                chest_lead = false;
                lead12Back = true;
                save_and_upload = false;
                main_controller.removeAllViews();
                main_controller.addView(main_connect_controll);
                BTConnect();

            }
        });
        // Quick six-lead session with the limb-lead list.
        btn_6lead_quick.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                shared_req_flag = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        sixLeadList);
                channel.setAdapter(adapter2);
                six_channel = true;
                chest_lead = false;
                lead12Back = false;
                save_and_upload = false;
                main_controller.removeAllViews();
                main_controller.addView(main_connect_controll);
                BTConnect();

            }
        });

        // Record buttons turn on recording and pass a lead type code to uploadPatientInfo: 12 for
        // front leads, 10 for back leads, 6 for limb leads; it stores that code and opens the
        // device chooser.
        btn_12lead_record.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                shared_req_flag = false;
                save_and_upload = true;
                btn_quick_start_flag = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        allLeadsList);
                channel.setAdapter(adapter2);
                six_channel = false;
                chest_lead = false;
                lead12Back = false;
                uploadPatientInfo(12, false);

            }
        });
        btn_12LeadBack_record.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                shared_req_flag = false;
                save_and_upload = true;
                btn_quick_start_flag = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        allLeadsBackList);
                channel.setAdapter(adapter2);
                six_channel = false;
                chest_lead = false;
                lead12Back = true;
                uploadPatientInfo(10, false);

            }
        });
        btn_6lead_record.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                save_and_upload = true;
                shared_req_flag = false;
                btn_quick_start_flag = false;
                ArrayAdapter adapter2 = new ArrayAdapter<String>(
                        getApplicationContext(), R.layout.spinner_text_view,
                        sixLeadList);
                channel.setAdapter(adapter2);
                six_channel = true;
                chest_lead = false;
                lead12Back = false;
                uploadPatientInfo(6, false);

            }
        });
        // Quick start only reveals the lead choice buttons, and only with a chosen, paired device.
        btn_quick_start.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {

                btn_quick_start_flag = true;
                shared_req_flag = false;
                if ("false".equals(conn_btn_st)) {
                    if (!btn_clickedd) {
                        btn_clickedd = true;
                        showDialoge(getResources()
                                .getString(
                                        R.string.msg_please_select_cardiotrack_device_first));
                    }
                } else if (checkDeviceParedOrNot()) {
                    main_controller.removeAllViews();
                    main_controller.addView(layout_channel_selection);
                }
            }
        });

        // The icon is clickable only while disconnected; tapping it reconnects when a session was
        // running.
        bluetooth_status.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bluetooth_connect_status == 1) {
                    BTConnect();
                }
            }
        });

        // handle lead selection from the channel spinner
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The listener is registered on a new thread; its callbacks still arrive on the
                // main thread.
                channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // White 12-point text for the selected item.
                        try {
                            ((TextView) parent.getChildAt(0))
                                    .setTextColor(Color.WHITE);
                            ((TextView) parent.getChildAt(0)).setTextSize(12);
                        } catch (Exception e) {
                            Log.e("MainActivity", e.getMessage());
                        }
                        // The first callback, fired when an adapter is set, only sets
                        // selected_channel to 1, so the view is not reset before the user picks
                        // anything.
                        if (!(selected_channel == 0)) {

                            // A single lead: grid_size 2 and its channel number, for example aVF
                            // gives 12. plotstatus is off while arrays and indexes are reset, so
                            // MESSAGE_READ skips data until the view is rebuilt.
                            if (!(parent.getItemAtPosition(position).toString().equalsIgnoreCase("12 Lead"))
                                    && !(parent.getItemAtPosition(position).toString().equalsIgnoreCase("Limb Leads"))
                                    && !(parent.getItemAtPosition(position).toString().equalsIgnoreCase("Precordial Leads"))) {
                                six_channel = false;
                                chest_lead = false;
                                plotstatus = false;
                                mid.removeAllViews();
                                grid_size = 2;
                                clear_screen();

                                selected_channel = get_Chhanel_value(parent.getItemAtPosition(position).toString().trim());

                                dataIndex = 0;
                                dataIndex1 = 0;
                                dataIndex2 = 0;
                                dataIndex3 = 0;
                                dataIndex4 = 0;
                                dataIndex5 = 0;
                                dataIndex6 = 0;
                                dataIndex7 = 0;
                                dataIndex8 = 0;
                                dataIndex9 = 0;
                                dataIndex10 = 0;
                                dataIndex11 = 0;
                                dataIndex12 = 0;

                                mid.addView(container1);
                                main_controller.removeAllViews();
                                plotstatus = true;
                            } else if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Limb Leads")) {
                                // Limb-lead group: six channels, grid 1.
                                six_channel = true;
                                chest_lead = false;
                                plotstatus = false;
                                mid.removeAllViews();
                                grid_size = 1;
                                clear_screen();
                                dataIndex = 0;
                                dataIndex1 = 0;
                                dataIndex2 = 0;
                                dataIndex3 = 0;
                                dataIndex4 = 0;
                                dataIndex5 = 0;
                                dataIndex6 = 0;
                                dataIndex7 = 0;
                                dataIndex8 = 0;
                                dataIndex9 = 0;
                                dataIndex10 = 0;
                                dataIndex11 = 0;
                                dataIndex12 = 0;
                                mid.addView(container1);
                                main_controller.removeAllViews();
                                plotstatus = true;

                            } else if (parent.getItemAtPosition(position).toString().equalsIgnoreCase("Precordial Leads")) {
                                // Precordial group.
                                six_channel = false;
                                chest_lead = true;
                                plotstatus = false;
                                mid.removeAllViews();
                                grid_size = 1;
                                clear_screen();

                                dataIndex = 0;
                                dataIndex1 = 0;
                                dataIndex2 = 0;
                                dataIndex3 = 0;
                                dataIndex4 = 0;
                                dataIndex5 = 0;
                                dataIndex6 = 0;
                                dataIndex7 = 0;
                                dataIndex8 = 0;
                                dataIndex9 = 0;
                                dataIndex10 = 0;
                                dataIndex11 = 0;
                                dataIndex12 = 0;
                                mid.addView(container1);
                                main_controller.removeAllViews();
                                plotstatus = true;


                            } else {
                                // 12 Lead: all channels.
                                six_channel = false;
                                plotstatus = false;
                                chest_lead = false;
                                mid.removeAllViews();
                                grid_size = 1;
                                clear_screen();
                                dataIndex = 0;
                                dataIndex1 = 0;
                                dataIndex2 = 0;
                                dataIndex3 = 0;
                                dataIndex4 = 0;
                                dataIndex5 = 0;
                                dataIndex6 = 0;
                                dataIndex7 = 0;
                                dataIndex8 = 0;
                                dataIndex9 = 0;
                                dataIndex10 = 0;
                                dataIndex11 = 0;
                                dataIndex12 = 0;
                                mid.addView(container1);
                                main_controller.removeAllViews();
                                plotstatus = true;

                            }
                        } else {
                            selected_channel = 1;
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }).start();
        // Stop button: with a running session it asks to confirm, without one it restarts the
        // screen.
        btn_stop_ecg.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!btn_clicked) {
                    btn_clicked = true;
                    // After a PDF was requested the screen is restarted.
                    if (PDF_Button == 1) {
                        finish();
                        releaseWakeLock();
                        Intent intent = new Intent(MainActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        btn_clicked = false;
                    }
                    // A running session stops only through the confirmation dialog.
                    if (bluetooth_connect_status == 1 && button_count != 0) {
                        // Recorded sessions need at least four files before stopping; quick starts
                        // skip this.
                        if (file_counter < 4 && !btn_quick_start_flag) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(
                                    MainActivity.this);
                            builder.setTitle("Cardiotrack");
                            builder.setMessage("Take atleast three screens")
                                    .setIcon(
                                            getResources().getDrawable(
                                                    R.drawable.ic_warning_icon))
                                    .setCancelable(false)
                                    .setPositiveButton(
                                            "OK!",
                                            new DialogInterface.OnClickListener() {

                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int id) {
                                                    dialog.dismiss();
                                                    btn_clicked = false;
                                                }
                                            });

                            builder.create().show();
                        } else {
                            showStopEcgDialog(false);
                        }

                    } else {
                        btn_stop_ecg.setEnabled(false);
                        btn_stop_ecg
                                .setBackgroundResource(R.drawable.ic_desable_closebtn);
                        releaseWakeLock();
                        finish();
                        Intent intent = new Intent(MainActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        btn_clicked = false;
                    }
                }
            }
        });

        // BluetoothService and BluetoothClient post their events to mHandler.
        clear_screen();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtService = new BluetoothService(this, mHandler);
        bClient = new BluetoothClient(this, mHandler);
        mWaveform = (ECGView) findViewById(R.id.WaveformArea);
        gps = new GPSTracker(this);
        // Until the license is accepted the dialog is shown, and the location is read only after
        // acceptance.
        if (!sharedPrefranceManager.getEula_Accept().equalsIgnoreCase("Y")) {
            showLicenseAgreementDialog();
        } else {
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
            } else {
                gps.showSettingsAlert();
            }
        }

        client2 = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    }


    /**
     * Opens HardwareConnectActivity; the chosen device comes back in onActivityResult under
     * REQUEST_CONNECT_DEVICE, which connects bClient.
     */
    public void BTConnect() {
        Intent serverIntent = new Intent(this, HardwareConnectActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * Empties the time list so its indexes start again with the data arrays.
     */
    protected void clear_time() {
        timeCollect.clear();
    }

    /**
     * Zeros the first screen_limit entries of all 24 lead arrays; an index past 2000 throws inside
     * the try and that entry is skipped.
     */
    protected void clear_screen() {

        for (int i = 0; i < screen_limit; i++) {
            try {
                ch1_data[i] = 0;
                ch2_data[i] = 0;
                ch3_data[i] = 0;
                ch4_data[i] = 0;
                ch5_data[i] = 0;
                ch6_data[i] = 0;
                ch7_data[i] = 0;
                ch8_data[i] = 0;
                ch9_data[i] = 0;
                ch10_data[i] = 0;
                ch11_data[i] = 0;
                ch12_data[i] = 0;
                mch1_data[i] = 0;
                mch2_data[i] = 0;
                mch3_data[i] = 0;
                mch4_data[i] = 0;
                mch5_data[i] = 0;
                mch6_data[i] = 0;
                mch7_data[i] = 0;
                mch8_data[i] = 0;
                mch9_data[i] = 0;
                mch10_data[i] = 0;
                mch11_data[i] = 0;
                mch12_data[i] = 0;

                timeCollect.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles results of the device chooser, the Bluetooth enable request, printing, PDF,
     * measurement scans (22, 23) and the external report request (10).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The address stored by HardwareConnectActivity wins over the extra in the
                    // result.
                    if (HardwareConnectActivity.bluetoothid != null)
                        device_address = HardwareConnectActivity.bluetoothid;
                    else
                        device_address = data.getExtras().getString(HardwareConnectActivity.EXTRA_DEVICE_ADDRESS);
                    try {
                        // Get the BluetoothDevice object
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(device_address);
                        // connect moves through STATE_CONNECTING to STATE_CONNECTED in mHandler;
                        // an invalid address ends in the toast.
                        bClient.connect(device);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),
                                "Not an ECG device ", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;

            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now on: restart so the client starts in a clean state.
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            // Printing and PDF both end by restarting the screen, whatever the result.
            case REQUEST_FOR_PRINTER:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                }
                else {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));

                }
                break;
            case REQUEST_FOR_PDF:
                if ((dialoge != null) && dialoge.isShowing()) {
                    dialoge.dismiss();
                    dialoge = null;
                }
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                } else {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                }
                break;
            case 22:
                // Blood pressure result. The stored monitor type has a default; two types send a
                // date_scan value, which is compared with the last saved date to catch a reading
                // taken earlier.
                String selectedBpmDevice = getSharedPreferences("bpmPrefs", MODE_PRIVATE).getString("bpmType", "Technaxx BP");
                if(selectedBpmDevice.equalsIgnoreCase("Sanitas SBM37") || selectedBpmDevice.equalsIgnoreCase("Beurer BM85")){
                    if (resultCode == Activity.RESULT_OK) {
                        String message = data.getStringExtra("result");

                        try {
                            JSONObject jobject = new JSONObject(message);
                            Log.e("json object",jobject.toString());
                            Systolic_BP.setText(String.valueOf(jobject.getInt("sbp")));
                            Diastolic_BP.setText(String.valueOf(jobject.getInt("dbp")));
                            tv_hr.setText(String.valueOf(jobject.getInt("hr")));
                            last_Date_bp_scan=jobject.getString("date_scan");

                            // Same date as the last saved reading: the duplicate dialog lets the
                            // user keep or clear it.
                            if(sharedPrefranceManager.getLast_bp_measurement_date().equalsIgnoreCase(last_Date_bp_scan))
                            {
                                showDialogDuplicateBpOrSugarReading(true);
                            }

                        } catch (JSONException e) {
                            Log.e("json error","error while parsing json data");
                        }
                    } else if (resultCode == DeviceScanActivity.RESULT_NO_MEASUREMENT) {

                        // The scan ended without a measurement.
                        showDialoge(getResources().getString(R.string.msg_take_measurement_first));
                    }

                } else {
                    if (resultCode == Activity.RESULT_OK) {
                        String message = data.getStringExtra("result");

                        try {
                            JSONObject jobject = new JSONObject(message);
                            Log.e("json object",jobject.toString());
                            Systolic_BP.setText(String.valueOf(jobject.getInt("sbp")));
                            Diastolic_BP.setText(String.valueOf(jobject.getInt("dbp")));
                            tv_hr.setText(String.valueOf(jobject.getInt("hr")));
                            // Other monitor types clear the scan date, so nothing is saved for the
                            // duplicate check.
                            last_Date_bp_scan="";

                        } catch (JSONException e) {
                            Log.e("json error","error while parsing json data");
                        }
                    }

                }
                break;
            // Meter result with glucose and cholesterol values in JSON.
            case 23:
                if(resultCode == RESULT_OK){
                    String strSugar = data.getStringExtra("result");
                    try {
                        JSONObject jobject = new JSONObject(strSugar);
                        Log.d("json object",jobject.toString());
                        String result = Integer.toString(jobject.getInt("glucose"));
                        // Glucose below 20 selects item 1, above 600 the last item, otherwise the
                        // item whose text equals the value, such as 95; with no match the
                        // selection stays.
                        if(Integer.parseInt(result)<20){

                            spinn_blood_sugar.setSelection(1);

                        }
                        else if(Integer.parseInt(result)>600){
                            int count=(spinn_blood_sugar.getAdapter()).getCount();
                            spinn_blood_sugar.setSelection(count-1);

                        }
                        else{
                            SpinnerAdapter adp = spinn_blood_sugar.getAdapter();
                            int count = adp.getCount();
                            for (int i = 0; i < count; i++) {
                                if (adp.getItem(i).equals(result)) {
                                    spinn_blood_sugar.setSelection(i);
                                    break;
                                }
                            }
                        }

                        String result1 = Integer.toString(jobject.getInt("cholesterol"));
                        // Cholesterol uses 100 and 400 as limits in the same way.
                        if(Integer.parseInt(result1)<100){
                            spinn_blood_cholesterol.setSelection(1);

                        }
                        else if(Integer.parseInt(result1)>400){
                            int count=(spinn_blood_cholesterol.getAdapter()).getCount();
                            spinn_blood_cholesterol.setSelection(count-1);
                        }
                        else{
                            SpinnerAdapter adp1 = spinn_blood_cholesterol.getAdapter();
                            int count1 = adp1.getCount();
                            for (int i = 0; i < count1; i++) {
                                if (adp1.getItem(i).equals(result1)) {
                                    spinn_blood_cholesterol.setSelection(i);
                                    break;
                                }
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("json error","error while parsing json data");
                    }

                }
                if (resultCode == RESULT_CANCELED) {
                    Log.d("MainActivity","Activity.RESULT_CANCELED");
                }
                break;
            case 10:
                // Report for an external caller: result code 222 carries the PDF path and heart
                // rate, which go back to the caller with the patient id.
                if (resultCode == 222) {
                    String file_path = data.getStringExtra("pdf_file");
                    String heart_rate = data.getStringExtra("hr");

                    final Intent app_intent = new Intent();
                    app_intent.putExtra("pdf_file_path", file_path);
                    app_intent.putExtra("heart_rate", heart_rate);
                    app_intent.putExtra("patientID", patientID);

                    setResult(RESULT_OK, app_intent);
                    finish();

                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;

        }
    }

    /**
     * Ends the app-indexing view started in onStart and disconnects the API client.
     */
    @Override
    public void onStop() {
        super.onStop();
        Action viewAction3 = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse(java_web_service_main)
        );
        AppIndex.AppIndexApi.end(client2, viewAction3);
        client2.disconnect();
    }

    //method to check active internet connection
    public boolean checkInternetConnection() {
        // The active network must be both available and connected; no active network counts as
        // offline.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Looks up the Bluetooth address for a hardware id in device_details, stores both as the
     * default device in mypref and refreshes the not-found message; returns null when the id is
     * unknown.
     */
    private String getaddress(String text) {
        String address1 = null;
        int c, position = 0;
        for (c = 0; c < device_details.size(); c++) {
            if (text.equals(device_details.get(c).getHardware_id())) {
                position = c;
                address1 = device_details.get(c).getBluetooth_id();
                editor1 = getSharedPreferences("mypref", Context.MODE_PRIVATE).edit();
                editor1.putString("hardwareid", device_details.get(position).getHardware_id());
                editor1.putString("bluetoothid", address1);
                editor1.commit();


                txt_unable_to_connect_msg.setText(app_preferences1.getString("hardwareid", getResources().getString(R.string.msg_please_select_cardiotrack_device_first)) + "\n" + getResources().getString(R.string.msg_please_turn_on_deivce));
                break;
            }


        }


        return address1;
    }


    /*****Shows the patient search dialog*****/
    public void showPatientSearchForm() {
        // Only one of the shared dialogs can be open at a time.
        if (!(addNewPatientDialoge != null && addNewPatientDialoge.isShowing())) {
            // A new patient id is made the same way as in the connect handler: date and time parts
            // followed by a five-digit number from 10000 to 99998.
            int suffix = (int) (Math.random() * 99999);

            if (suffix <= 10000) {
                suffix = suffix + 10000;
            }

            // Criteria start empty; gender stays unset until a gender button is pressed.
            searchFirstName = "";
            searchLastName = "";
            searchGender = "";
            searchAge = 0;
            searchGenderBoolean=false;
            Calendar cal = Calendar.getInstance();
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minutes = cal.get(Calendar.MINUTE);
            int seconds = cal.get(Calendar.SECOND);
            month = month + 1;
            userid = String.valueOf(day) + month + year + hour + minutes + seconds + suffix;

            LayoutInflater li = getLayoutInflater();
            View layout = li.inflate(R.layout.existing_patient_dailoge_box, null);

            AlertDialog.Builder newPatientRegisturBuilder = new AlertDialog.Builder(this);
            addNewPatientDialoge = newPatientRegisturBuilder.create();
            addNewPatientDialoge.setTitle(getResources().getString(R.string.msg_find_existing_record));
            int width = getWindowManager().getDefaultDisplay().getWidth();
            width = width - 50;
            final TextView patient_FirstNameMain = (TextView) layout.findViewById(R.id.search_patient_first_name);
            final TextView patient_LastNameMain = (TextView) layout.findViewById(R.id.search_patient_last_name);
            final EditText patient_ageMain = (EditText) layout.findViewById(R.id.patient_age);
            final Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
            final Button btn_search =(Button) layout.findViewById(R.id.btn_search);
            final Button btn_maleMain = (Button) layout.findViewById(R.id.btn_male);
            final Button btn_femaleMain = (Button) layout.findViewById(R.id.btn_female);
            // Cancel and search each take half of the screen width less 50; 720 pixels gives 335
            // each.
            width = width / 2;
            btn_cancel.setWidth(width);
            btn_search.setWidth(width);

            btn_maleMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_maleMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
                    btn_maleMain.setTextColor(getResources().getColor(R.color.white));
                    btn_femaleMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_background));
                    btn_femaleMain.setTextColor(getResources().getColor(R.color.black));


                    // Choosing male highlights it and turns the gender filter on.
                    searchGender = "Male";
                    searchGenderBoolean = true;

                }
            });

            btn_femaleMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_femaleMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_selected_button_background));
                    btn_femaleMain.setTextColor(getResources().getColor(R.color.white));
                    btn_maleMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.tab_button_background));
                    btn_maleMain.setTextColor(getResources().getColor(R.color.black));

                    searchGender = "Female";
                    searchGenderBoolean = true;

                }

            });

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNewPatientDialoge.cancel();
                }
            });

            btn_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a last name the query matches names starting with the first name;
                    // with one it matches names containing first and last name separated by a
                    // space.
                    String str = "";
                    searchFirstName = patient_FirstNameMain.getText().toString().trim();
                    searchLastName = patient_LastNameMain.getText().toString().trim();
                    // quotes are doubled so the names stay inside the SQL string literal
                    String safeFirstName = searchFirstName.replace("'", "''");
                    String safeLastName = searchLastName.replace("'", "''");

                    str = FatchECG.query + " where user_data.username like '" +safeFirstName+ "%'";
                    if (patient_ageMain.getText().toString().trim().length() > 0) {
                        searchAge = Integer.parseInt(patient_ageMain.getText().toString().trim());
                    }

                    if (searchFirstName.length() > 0) {
                        addNewPatientDialoge.cancel();
                        if (searchLastName.length() > 0) {
                            str= FatchECG.query+" where user_data.username like '%" +safeFirstName+" "+safeLastName+ "%'";
                        }


                        // Optional filters: gender if a gender button was pressed, age if above 0.
                        // First name F, last name L, female and 40 give like '%F L%' and
                        // usergender='Female' and userage=40.
                        if (searchGenderBoolean) {
                            str += " and user_data.usergender='" + searchGender + "'";
                        }
                        if (searchAge > 0) {
                            str += " and user_data.userage=" + searchAge;
                        }
                        setListData(str);
                    } else {

                        // Search needs at least a first name.
                        showDialoge(getResources().getString(R.string.msg_please_enter_first_name));


                    }

                }
            });

            addNewPatientDialoge.setView(layout);
            addNewPatientDialoge.show();
            int width_device = getWindowManager().getDefaultDisplay().getWidth();
            // Display the custom alert dialog on interface
            addNewPatientDialoge.getWindow().setLayout(width_device, WindowManager.LayoutParams.WRAP_CONTENT);
            btn_clicked = false;
        }
    }




    /**
     * @param isnew If true, the form is filled from the stored patient and opened in edit mode
     * @param id    Id of the patient to load when isnew is true
     */
    public void showPatientEntryForm(boolean isnew, String id) {

        PatientBean patient_obj = null;
        if (isnew) {

            // Edit mode loads the stored patient first; name and gender are locked further down.
            patient_obj = new DatabaseManager(this).getPatientInfo(id);
        }

        if (addNewPatientDialoge == null
                || !addNewPatientDialoge.isShowing()) {

            // Every opening makes a fresh userid in the date-time-plus-suffix scheme.
            long value = (long) (Math.random() * 99999);
            if (value <= 10000) {
                value = value + 10000;
            }

            Calendar c = Calendar.getInstance();
            int month = c.get(Calendar.MONTH) + 1;
            userid = String.valueOf(c.get(Calendar.DATE))
                    + month + c.get(Calendar.YEAR)
                    + String.valueOf(c.get(Calendar.HOUR_OF_DAY))
                    + String.valueOf(c.get(Calendar.MINUTE))
                    + String.valueOf(c.get(Calendar.SECOND))
                    + String.valueOf(value);


            View addPersonView = getLayoutInflater().inflate(
                    R.layout.new_patient_dailoge_box, null);

            addNewPatientDialoge = new AlertDialog.Builder(MainActivity.this).create();

            Button btn_connect_bp = (Button) addPersonView.findViewById(R.id.btn_Connect_BPM);
            Button btn_connect_glu = (Button) addPersonView.findViewById(R.id.btn_Connect_Glucose);
            Button btn_connect_Cho = (Button) addPersonView.findViewById(R.id.btn_Connect_Cholesterol);

            LinearLayout patient_infromation_layout = (LinearLayout) addPersonView.findViewById(R.id.patient_information_container);
            LinearLayout bp_glu_chlos_container_layout = (LinearLayout) addPersonView.findViewById(R.id.bp_glu_chlos_container);
            LinearLayout other_parameter_container_layout = (LinearLayout) addPersonView.findViewById(R.id.other_parameter_container);

            TextView tab_patient_infromation = (TextView) addPersonView.findViewById(R.id.tab_patient_infromation);
            TextView tab_bp_glucose_cholesterol = (TextView) addPersonView.findViewById(R.id.tab_bp_glucose_cholesterol);
            TextView tab_patient_other_information = (TextView) addPersonView.findViewById(R.id.tab_patient_other_information);

            Button btn_save_patient_information_non_ecg = (Button) addPersonView.findViewById(R.id.btn_save_patient_information);
            Button btn_next_patient_entry_form = (Button) addPersonView.findViewById(R.id.btn_next_patient_form);
            Button btn_start = (Button) addPersonView.findViewById(R.id.btn_strat_test);

            // The form opens on the first tab with only the Next button shown.
            patient_infromation_layout.setVisibility(View.VISIBLE);
            bp_glu_chlos_container_layout.setVisibility(View.INVISIBLE);
            other_parameter_container_layout.setVisibility(View.INVISIBLE);

            btn_start.setVisibility(View.GONE);
            btn_save_patient_information_non_ecg.setVisibility(View.GONE);
            btn_next_patient_entry_form.setVisibility(View.VISIBLE);

            tab_patient_infromation.setBackground(getResources()
                    .getDrawable(R.drawable.tab_selected_button_background));
            tab_bp_glucose_cholesterol.setBackground(getResources()
                    .getDrawable(R.drawable.menu_button_event));
            tab_patient_other_information.setBackground(getResources()
                    .getDrawable(R.drawable.menu_button_event));

            tab_patient_infromation.setTextColor(getResources().getColor(R.color.white));
            tab_bp_glucose_cholesterol.setTextColor(getResources().getColor(R.color.black));
            tab_patient_other_information.setTextColor(getResources()
                    .getColor(R.color.black));

            final EditText patient_name_txt = (EditText) addPersonView.findViewById(R.id.patient_name_txt);
            final EditText text_age_patient = (EditText) addPersonView.findViewById(R.id.text_age_patient);
            final RadioGroup radio_group_sex = (RadioGroup) addPersonView.findViewById(R.id.radioSex);
            final EditText patient_email_address_txt = (EditText) addPersonView.findViewById(R.id.patient_email_address_txt);
            final EditText patient_mobile_number_txt = (EditText) addPersonView.findViewById(R.id.patient_mobile_number_txt);
            final EditText patient_citizen_id_txt = (EditText) addPersonView.findViewById(R.id.patient_citizen_id_txt);
            final EditText patient_doctor_name_txt = (EditText) addPersonView.findViewById(R.id.patient_doctor_name_txt);

            final Spinner spo2_spinner = (Spinner) addPersonView.findViewById(R.id.spo2_spinner);
            Systolic_BP = (EditText) addPersonView.findViewById(R.id.connection_state12);
            Diastolic_BP = (EditText) addPersonView.findViewById(R.id.connection_state123);
            // These views belong to the main layout, not the dialog; they show the entered vitals
            // once a test starts.
            SBP_TV = (TextView) findViewById(R.id.txt_BPS);
            DBP_TV = (TextView) findViewById(R.id.txt_BPD);
            GLU_TV = (TextView) findViewById(R.id.txt_blood_glucose);
            TCHOL_TV = (TextView) findViewById(R.id.txt_blood_cholestrol);


            final Spinner temprature_type_spinner = (Spinner) addPersonView.findViewById(R.id.temprature_type_spinner);
            final Spinner temprature_spinner = (Spinner) addPersonView.findViewById(R.id.temprature_spinner);
            spinn_blood_sugar_type = (Spinner) addPersonView.findViewById(R.id.blood_sugar_type_spinner);
            spinn_blood_sugar = (Spinner) addPersonView.findViewById(R.id.blood_sugar_spinner);
            spinn_blood_cholesterol = (Spinner) addPersonView.findViewById(R.id.blood_cholesterol_spinner);

            final EditText patient_body_weight_txt = (EditText) addPersonView.findViewById(R.id.patient_body_weight_txt);
            final EditText patient_symptoms_txt = (EditText) addPersonView.findViewById(R.id.patient_symptoms_txt);
            final EditText txt_patient_hemoglobin_txt = (EditText) addPersonView.findViewById(R.id.patient_haemoglobin_txt);
            final EditText txt_patient_Additional_Notes = (EditText) addPersonView.findViewById(R.id.txt_patient_note);

            final Spinner malaria_spinner = (Spinner) addPersonView.findViewById(R.id.malaria_spinner);
            final Spinner hiv_spinner = (Spinner) addPersonView.findViewById(R.id.hiv_spinner);
            final Spinner diabetes_spinner = (Spinner) addPersonView.findViewById(R.id.diabetes_spinner);
            final Spinner hypertension_spinner = (Spinner) addPersonView.findViewById(R.id.hypertension_spinner);
            final Spinner obesity_spinner = (Spinner) addPersonView.findViewById(R.id.obesity_spinner);
            final Spinner smoker_spinner = (Spinner) addPersonView.findViewById(R.id.smoker_spinner);

            tv_hr = (TextView) addPersonView.findViewById(R.id.connection_state1234);


            ImageButton btn_camera = (ImageButton) addPersonView.findViewById(R.id.btn_camera);
            ImageButton btn_calendar = (ImageButton) addPersonView.findViewById(R.id.btn_calendar);

            //SET SPO2 Detail
            ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, UtilClass.getSPO2());
            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spo2_spinner.setAdapter(arrayAdapter);

            //SET Blood Sugar Detail
            ArrayAdapter arrayAdapter_blood_sugar_level = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, UtilClass.getBlood_Sugar_Level());
            arrayAdapter_blood_sugar_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinn_blood_sugar.setAdapter(arrayAdapter_blood_sugar_level);

            //SET Blood Cholesterol Detail
            ArrayAdapter arrayAdapter_blood_Cholesterol_level = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, UtilClass.getBlood_Cholesterol_Level());
            arrayAdapter_blood_Cholesterol_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinn_blood_cholesterol.setAdapter(arrayAdapter_blood_Cholesterol_level);

            if (isnew) {

                // Fields are filled from the stored patient; the name and both gender buttons are
                // locked.
                patient_name_txt.setText(patient_obj.getPatientName());
                patient_name_txt.setEnabled(false);
                text_age_patient.setText(patient_obj.getPatientAge());
                patient_email_address_txt.setText(patient_obj.getPatientEmailAddress());
                patient_mobile_number_txt.setText(patient_obj.getPatientMobileNumber());
                patient_citizen_id_txt.setText(patient_obj.getPatientCitizenID());
                patient_doctor_name_txt.setText(patient_obj.getPatientDoctorName());
                if ("Female".equalsIgnoreCase(patient_obj.getPatientGender())) {
                    ((RadioButton) addPersonView.findViewById(R.id.radioFemale)).setChecked(true);
                    ((RadioButton) addPersonView.findViewById(R.id.radioFemale)).setEnabled(false);
                    ((RadioButton) addPersonView.findViewById(R.id.radioMale)).setEnabled(false);
                } else {
                    ((RadioButton) addPersonView.findViewById(R.id.radioMale)).setChecked(true);
                    ((RadioButton) addPersonView.findViewById(R.id.radioFemale)).setEnabled(false);
                    ((RadioButton) addPersonView.findViewById(R.id.radioMale)).setEnabled(false);
                }


            }


            temprature_type_spinner
                    .setOnItemSelectedListener(new OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(
                                AdapterView<?> parent, View selectedView,
                                int position, long rowId) {

                            // Position 0 uses the Celsius list, any other the Fahrenheit list.
                            if (position == 0) {

                                ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, UtilClass.getDegC());
                                arrayAdapter
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                temprature_spinner.setAdapter(arrayAdapter);

                            } else {

                                ArrayAdapter arrayAdapter = new ArrayAdapter(MainActivity.this, android.R.layout.simple_spinner_item, UtilClass.getDegF());
                                arrayAdapter
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                temprature_spinner.setAdapter(arrayAdapter);


                            }

                        }

                        @Override
                        public void onNothingSelected(
                                AdapterView<?> parent) {

                        }

                    });


            // Picking a birth date fills the age field through AgeCalculator; dates after today
            // cannot be chosen.
            btn_calendar
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View clickedView) {
                            Calendar calender = Calendar
                                    .getInstance();
                            final int yy = calender
                                    .get(Calendar.YEAR);
                            final int mm = calender
                                    .get(Calendar.MONTH);
                            int dd = calender
                                    .get(Calendar.DAY_OF_MONTH);

                            DatePickerDialog mDatePicker = new DatePickerDialog(
                                    MainActivity.this,
                                    new DatePickerDialog.OnDateSetListener() {

                                        @SuppressLint("NewApi")
                                        @Override
                                        public void onDateSet(
                                                DatePicker view,
                                                int year,
                                                int monthOfYear,
                                                int dayOfMonth) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                                view.setCalendarViewShown(false);
                                            }
                                            Date selectDate = null;
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

                                            try {
                                                selectDate = simpleDateFormat
                                                        .parse(dayOfMonth
                                                                + "/"
                                                                + (monthOfYear + 1)
                                                                + "/"
                                                                + year);

                                            } catch (ParseException e) {

                                                e.printStackTrace();

                                            }

                                            text_age_patient.setText(String
                                                    .valueOf(AgeCalculator
                                                            .calculateAge(selectDate)));

                                        }
                                    }, yy, mm, dd);
                            mDatePicker.getDatePicker().setMaxDate(
                                    new Date().getTime());
                            mDatePicker.show();
                        }

                    });

            // Final copies so the listeners below can use these views.
            final TextView patient_infromationTab = tab_patient_infromation;
            final LinearLayout patient_infromation_container_layout = patient_infromation_layout;

            final TextView bp_glucose_cholesterolTab = tab_bp_glucose_cholesterol;
            final LinearLayout bp_glu_chlos_container_layout_cnt = bp_glu_chlos_container_layout;

            final TextView patient_other_informationTab = tab_patient_other_information;
            final LinearLayout other_parameter_container_layout_cnt = other_parameter_container_layout;

            final Button btn_start_cnt = btn_start;
            final Button btn_save_patient_information_non_ecg_cnt = btn_save_patient_information_non_ecg;
            final Button btn_next_patient_entry_form_cnt = btn_next_patient_entry_form;

            // The first tab can always be reopened; it hides the action buttons and shows Next.
            tab_patient_infromation
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            patient_infromation_container_layout
                                    .setVisibility(View.VISIBLE);
                            bp_glu_chlos_container_layout_cnt
                                    .setVisibility(View.INVISIBLE);
                            other_parameter_container_layout_cnt
                                    .setVisibility(View.INVISIBLE);

                            btn_save_patient_information_non_ecg_cnt
                                    .setVisibility(View.INVISIBLE);


                            patient_infromationTab.setBackground(
                                    getResources()
                                            .getDrawable(R.drawable.tab_selected_button_background));
                            bp_glucose_cholesterolTab.setBackground(
                                    getResources()
                                            .getDrawable(R.drawable.menu_button_event));
                            patient_other_informationTab.setBackground(
                                    getResources()
                                            .getDrawable(R.drawable.menu_button_event));

                            patient_infromationTab
                                    .setTextColor(getResources()
                                            .getColor(R.color.white));
                            bp_glucose_cholesterolTab
                                    .setTextColor(getResources()
                                            .getColor(R.color.black));
                            patient_other_informationTab.setTextColor(getResources()
                                    .getColor(R.color.black));

                            btn_start_cnt.setVisibility(View.GONE);
                            btn_save_patient_information_non_ecg_cnt.setVisibility(View.GONE);
                            btn_next_patient_entry_form_cnt.setVisibility(View.VISIBLE);


                        }
                    });

            // The other two tabs open only if the first tab passes validation in
            // moveNextTabPatientInformation.
            bp_glucose_cholesterolTab
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            moveNextTabPatientInformation(
                                    patient_name_txt,
                                    patient_mobile_number_txt,
                                    text_age_patient,
                                    radio_group_sex,
                                    patient_infromation_container_layout,
                                    bp_glu_chlos_container_layout_cnt,
                                    other_parameter_container_layout_cnt,
                                    btn_save_patient_information_non_ecg_cnt,
                                    patient_infromationTab,
                                    bp_glucose_cholesterolTab,
                                    patient_other_informationTab,
                                    btn_start_cnt,
                                    btn_next_patient_entry_form_cnt,
                                    2);

                        }
                    });

            patient_other_informationTab
                    .setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            moveNextTabPatientInformation(
                                    patient_name_txt,
                                    patient_mobile_number_txt,
                                    text_age_patient,
                                    radio_group_sex,
                                    patient_infromation_container_layout,
                                    bp_glu_chlos_container_layout_cnt,
                                    other_parameter_container_layout_cnt,
                                    btn_save_patient_information_non_ecg_cnt,
                                    patient_infromationTab,
                                    bp_glucose_cholesterolTab,
                                    patient_other_informationTab,
                                    btn_start_cnt,
                                    btn_next_patient_entry_form_cnt,
                                    3);


                        }
                    });

            btn_next_patient_entry_form.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    moveNextTabPatientInformation(
                            patient_name_txt,
                            patient_mobile_number_txt,
                            text_age_patient,
                            radio_group_sex,
                            patient_infromation_container_layout,
                            bp_glu_chlos_container_layout_cnt,
                            other_parameter_container_layout_cnt,
                            btn_save_patient_information_non_ecg_cnt,
                            patient_infromationTab,
                            bp_glucose_cholesterolTab,
                            patient_other_informationTab,
                            btn_start_cnt,
                            btn_next_patient_entry_form_cnt,
                            2);


                }
            });


            // Saves the patient without an ECG; a pending BP scan date is first stored as the last
            // measurement date for the duplicate check.
            btn_save_patient_information_non_ecg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (last_Date_bp_scan != null && last_Date_bp_scan.length() > 1) {
                        sharedPrefranceManager.putLast_bp_measurement_date(last_Date_bp_scan);
                        last_Date_bp_scan = "";
                    }

                    // true: stored and uploaded with lead type 9 and no session.
                    saveEcgAndNonEcgData(patient_name_txt, radio_group_sex, text_age_patient,
                            txt_patient_Additional_Notes, patient_email_address_txt,
                            patient_mobile_number_txt, patient_citizen_id_txt, patient_doctor_name_txt,
                            spo2_spinner, temprature_type_spinner, temprature_spinner,
                            patient_body_weight_txt, malaria_spinner, hiv_spinner,
                            txt_patient_hemoglobin_txt, diabetes_spinner, hypertension_spinner,
                            obesity_spinner, smoker_spinner, patient_symptoms_txt, true);


                    addNewPatientDialoge.cancel();


                }
            });

            // Bluetooth LE scans need Android 4.4 or later; results arrive under request code 22
            // for blood pressure and 23 for the meter.
            btn_connect_bp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("MainActivity", "Selecting BP Device");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        // Cleared so a scan without a date does not reuse an older one.
                        last_Date_bp_scan = "";
                        final Intent intent = new Intent(MainActivity.this, DeviceScanActivity.class);
                        intent.putExtra("requestType", 4);
                        startActivityForResult(intent, 22);

                    } else {

                        Toast.makeText(MainActivity.this,
                                "This Android Device Not Supporting BLE", Toast.LENGTH_LONG).show();
                    }

                }
            });


            btn_connect_glu.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("MainActivity", "Selecting Glucose Device");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        final Intent intent = new Intent(MainActivity.this, DeviceGlucometerScanActivity.class);
                        intent.putExtra("requestType", 1);
                        // requestType 1 comes from the glucose button and 2 from the cholesterol
                        // button; both return under code 23.
                        startActivityForResult(intent, 23);

                    } else {

                        Toast.makeText(MainActivity.this,
                                "This Android Device Not Supporting BLE", Toast.LENGTH_LONG).show();
                    }

                }
            });

            btn_connect_Cho.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("MainActivity", "Selecting Cholesterol Device");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                        final Intent intent = new Intent(MainActivity.this, DeviceGlucometerScanActivity.class);
                        intent.putExtra("requestType", 2);
                        startActivityForResult(intent, 23);

                    } else {

                        Toast.makeText(MainActivity.this,
                                "This Android Device Not Supporting BLE", Toast.LENGTH_LONG).show();
                    }


                }
            });

            btn_camera.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {


                    capturepatientimage();

                }
            });

            // Starting a test needs a chosen and paired device; the patient is then saved and the
            // ECG screen prepared.
            btn_start.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if ("false".equals(conn_btn_st)) {
                        showDialoge(getResources()
                                .getString(R.string.msg_please_select_cardiotrack_device_first));
                    } else {


                        if (checkDeviceParedOrNot()) {

                            if (last_Date_bp_scan != null && last_Date_bp_scan.length() > 1) {
                                sharedPrefranceManager.putLast_bp_measurement_date(last_Date_bp_scan);
                                last_Date_bp_scan = "";
                            }

                            // false: saves without upload and switches to the ECG layout with
                            // bluetooth_connect_status 1.
                            saveEcgAndNonEcgData(patient_name_txt, radio_group_sex, text_age_patient,
                                    txt_patient_Additional_Notes, patient_email_address_txt,
                                    patient_mobile_number_txt, patient_citizen_id_txt, patient_doctor_name_txt,
                                    spo2_spinner, temprature_type_spinner, temprature_spinner,
                                    patient_body_weight_txt, malaria_spinner, hiv_spinner,
                                    txt_patient_hemoglobin_txt, diabetes_spinner, hypertension_spinner,
                                    obesity_spinner, smoker_spinner, patient_symptoms_txt, false);


                            addNewPatientDialoge.cancel();


                        }

                    }

                }
            });

            addNewPatientDialoge.setView(addPersonView);
            addNewPatientDialoge.setCancelable(true);
            addNewPatientDialoge.show();

            int width_addPersonDialog = getWindowManager().getDefaultDisplay().getWidth();
            addNewPatientDialoge.getWindow().setLayout(width_addPersonDialog, ViewGroup.LayoutParams.WRAP_CONTENT);

            btn_clicked = false;
        }
    }
	/**
	 * Lists patients matching the query from the search form; picking one and confirming opens the
	 * entry form in edit mode for that patient.
	 */
	public void setListData(String searchText)

	{

		final ArrayList<PatientListSingleBean> patientList = new DatabaseManager(MainActivity.this).getAllPatientList(searchText);

		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.existing_patient_list, null);

		// This dialog is a local variable that hides the field of the same name, so the isShowing
		// checks in the other form methods do not see it.
		final AlertDialog addNewPatientDialoge = new AlertDialog.Builder(MainActivity.this).create();
		addNewPatientDialoge.setTitle(R.string.msg_select_a_record);

		ListView existingPatientList = (ListView) alertLayout.findViewById(R.id.old_patient_list);
		existingPatientList.setEmptyView(alertLayout.findViewById(R.id.empty));

		ArrayList<ExistingPatientSingleBean> existingPatientSingleList = new ArrayList<ExistingPatientSingleBean>();
		DisplayAdapter listAdapter = new DisplayAdapter(this, MainActivity.this, patientList, true);


		existingPatientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id)

			{
				// A confirmation names the patient before the form opens.
				final String selectDiagnosedPatient=patientList.get(position).getUser_Name();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(selectDiagnosedPatient).setTitle("Your Selected Patient is");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// User clicked OK button

						dialog.dismiss();
						addNewPatientDialoge.dismiss();

						showPatientEntryForm(true,patientList.get(position).getUserId());
					}

				});
				builder.show();
			}

		});
		existingPatientList.setAdapter(listAdapter);

		addNewPatientDialoge.setView(alertLayout);
		addNewPatientDialoge.setButton("cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				addNewPatientDialoge.dismiss();
			}
		});
		addNewPatientDialoge.show();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		addNewPatientDialoge.getWindow().setLayout(width,  WindowManager.LayoutParams.WRAP_CONTENT);

	}

	/**
	 * Opens the camera screen for the current userid; removeAllButtonsFromMid and
	 * uploadPatientInfo later look for <userid>.png on external storage.
	 */
	protected void capturepatientimage()
	{
		Intent i = new Intent(getApplicationContext(), Custom_CameraActivity.class);
		i.putExtra("useridkey", userid);
		startActivity(i);
	}
	/**
	 * Writes toFile of the current window to <storage>/ECG/<userid>/<doctor
	 * id>@<alias>@<userid>_NNN.txt and returns true when written. Nothing happens before the first
	 * window ends or when no text was recorded.
	 */
	private boolean saveinfile() {
		boolean bRet = false;
		if (analys_count > 0 && toFile.length() > 0) {

			// Incremented first, so the first file is _001; 7 gives _007, 42 gives _042 and 120
			// gives _120.
			file_counter++;
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/ECG/" + userid);

			dir.mkdirs();

			// the counter is zero-padded to three digits in the file name
			if (file_counter>=1 && file_counter<10)
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_00" + file_counter + ".txt");
			}
			else if (file_counter>=10 && file_counter<100)
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_0" + file_counter + ".txt");
			}
			else
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_" + file_counter + ".txt");
			}

			// saving all files temporarily
			fileCollect.add(mFilename.toString());
			// fileCollect gets the path before the write; toFile is emptied only after a
			// successful write, so text that failed to write goes into the next file.
			try {
				FileWriter writer = new FileWriter(mFilename);
				writer.write(toFile.toString());
				writer.flush();
				writer.close();
				toFile.setLength(0);
				bRet = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e)
			{
				bRet=false;
				Log.e("MainActivity", e.getMessage());
			}

		}
		return bRet;
	}

	/**
	 * During plotting back only shows a reminder to stop first. Otherwise confirming quits after
	 * resetting the connection, calling UtilClass.enableBluetooth(false) and releasing the wake
	 * lock.
	 */
	public void onBackPressed()
	{


		if(plotstatus)
		{
			String strOk = getResources().getString(R.string.btn_ok);

			AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);

			build.setTitle( " Alert " );

			build.setMessage("Please STOP ECG First!").setCancelable(false);

			build.setNegativeButton(strOk, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			build.show();
		}
		else
		{
			String strYes = getResources().getString(R.string.btn_yes);
			String strNo = getResources().getString(R.string.btn_no);

			AlertDialog.Builder build1 = new AlertDialog.Builder(MainActivity.this);

			build1.setTitle( " Alert " );

			build1.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app)).setCancelable(false);

			build1.setPositiveButton(strYes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					BluetoothClient.resetConnection();
					plotstatus=false;
					// Tells the splash screen the app is no longer active.
					Splash_ScreenActivity.AppActive=false;
					new UtilClass().enableBluetooth(false);
					releaseWakeLock();
					finish();

				}
			});

			build1.setNegativeButton(strNo, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			build1.show();
		}
	}

	/** Connects the API client, asks to enable Bluetooth if it is off and starts app indexing.*/
	public void onStart()
	{
		super.onStart();
		client2.connect();
		// Bluetooth off: the enable request returns under REQUEST_ENABLE_BT, which restarts the
		// screen when granted and closes it otherwise.
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://host/path"),
				Uri.parse(java_web_service_main)
		);
		AppIndex.AppIndexApi.start(client2, viewAction);
	}
	/**
	 * Registers the connectivity receiver again, sends the connectivity broadcast and starts the
	 * client listening when it is idle.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("SCREEN LIMIT",String.valueOf(screen_limit));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

			//register the broadcast to check the changes in network connectivity
			registerReceiver(checkInternetBroadCast ,  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}


		setRecurringAlarm(this);
		if(bClient !=null)
		{
			Log.e("MainActivity", "bClient !=null");
			// Only if the state is STATE_NONE (0), do we know that we haven't started already
			if (bClient.getState() == BluetoothClient.STATE_NONE) {
				Log.e("MainActivity", "BLuetoothClient.STATE_NONE");
				// Start the Bluetooth chat services
				bClient.start();
			}
		}
		Log.e("MainActivity", "called onResume()");
	}

	/**
	 * Leaving the screen drops the current window: buffers are cleared and every index goes back
	 * to 0.
	 */
	@Override
	public void onPause() {
		super.onPause();
		clear_screen();
		dataIndex=0;dataIndex1=0;dataIndex2=0;dataIndex3=0;dataIndex4=0;dataIndex5=0;dataIndex6=0;dataIndex7=0;dataIndex8=0;dataIndex9=0;dataIndex10=0;dataIndex11=0;dataIndex12=0;

		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				unregisterReceiver(checkInternetBroadCast);
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity",e.getMessage());
		}

	}
	/**
	 * Stops the client, releases the wake lock if held and unregisters the receiver; unregistering
	 * a receiver that is not registered throws and is logged.
	 */
	public void onDestroy()
	{
		super.onDestroy();
		if (bClient != null) bClient.stop();
		if(mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				unregisterReceiver(checkInternetBroadCast);
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity",e.getMessage());
		}

	}

	/**
	 * Zeros every entry of the twelve static arrays of ECGView, using the length of ch1_data for
	 * all.
	 */
	protected void canvas_clear_screen()
	{
		int val=0;
		for(int i=0;i<ECGView.ch1_data.length;i++)
		{
			ECGView.ch1_data[i]=val;
			ECGView.ch2_data[i]=val;
			ECGView.ch3_data[i]=val;
			ECGView.ch4_data[i]=val;
			ECGView.ch5_data[i]=val;
			ECGView.ch6_data[i]=val;
			ECGView.ch7_data[i]=val;
			ECGView.ch8_data[i]=val;
			ECGView.ch9_data[i]=val;
			ECGView.ch10_data[i]=val;
			ECGView.ch11_data[i]=val;
			ECGView.ch12_data[i]=val;
		}
	}

	/**
	 * After a recorded session, updates the patient's user_data row with the last file, the first
	 * and last file numbers, the status and the vitals. Nothing is updated when no row with that
	 * id exists.
	 */
	public void save_data(String service_status, String id)
	{
		Log.e("MyActivity", "inside save_data()");
		myDataBase = getApplication().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();

		Cursor cursor = myDataBase.rawQuery("select * from user_data", null);
		cursor.close();
		String sSql_q = "select * from user_data where userid = ?";

		Cursor localCursor = myDataBase.rawQuery(sSql_q, new String[]{String.valueOf(id)});

		if ((localCursor != null) && (localCursor.moveToFirst()))
		{
			userid = localCursor.getString(localCursor.getColumnIndex("userid"));

			db.updateRow(userid, username, userage, usergender, userdesc,  mFilename.toString(), useremail, service_status, firstFile,lastFile, user_spo2,user_bp_systolic,user_bp_diastolic,user_temprature,  user_body_weight, user_malaraia_result,user_hiv_test_result,user_haemoglobin_measurment,user_symptoms);
		}
		localCursor.close();
		db.ClosingDatabase();
		myDataBase.close();
	}





  /**
   * Turns the latest analysis into screen output: ST and T checks, battery, durations and the
   * heart rate message. It clears the ST and T sums for the next window and runs after every
   * analysis once the first window is done.
   */
  private void updateUI() {
    String msgRed = "";
    int value_s_wave_amlitude;
    // An S amplitude below -0.25 mV raises the STDMI threshold from 20 to 30.
    if (s_wave_amlitude < -0.25) {
      value_s_wave_amlitude = 30;
    } else
      value_s_wave_amlitude = 20;
    Log.e(" Limit ", value_s_wave_amlitude + " " + s_wave_amlitude);

    boolean flag = false;
    try {
      System.out.println("Q min value " + (int) (q_min_value / q_min_value_count) + " S wave min value " + (int) (s_min_value / q_min_value_count));

      if (t_min_count > 0) {
        System.out.println("T min value " + ((t_wave_max / t_min_count) - (t_start_point / t_min_count)) + " " + ((t_start_point / t_min_count) - (t_wave_min / t_min_count))
                + " " + ((((t_wave_max / t_min_count) - (t_start_point / t_min_count)) < ((t_start_point / t_min_count) - (t_wave_min / t_min_count)))));
      }

      // Average Q sample minus average S sample: below -20 reads as STEMI, above the threshold as
      // STDMI. Q 500 and S 530 give -30; Q 530 and S 505 give 25, STDMI at threshold 20 but not at
      // 30.
      if ((q_min_value / q_min_value_count) - (s_min_value / q_min_value_count) < -20.0) {
        System.out.println("q and s min value STEMI");
        msgRed = "Possible STEMI";

        flag = true;
      } else if ((q_min_value / q_min_value_count) - (s_min_value / q_min_value_count) > value_s_wave_amlitude) {
        System.out.println("q and s min value STDMI");
        msgRed = "Possible STDMI";
        flag = true;
      } else if (((t_wave_max / t_min_count) - (t_start_point / t_min_count)) < ((t_start_point / t_min_count) - (t_wave_min / t_min_count))) {
        msgRed = "Possible Inverted T wave";
        flag = true;
      } else {
        flag = false;
      }
    } catch (Exception e) {
      Log.e("MainActivity", e.getMessage());
    }
    //now clear the value Q wave and S wave
    q_min_value = 0;
    q_min_value_count = 0;
    s_min_value = 0;
    t_wave_max = 0;
    t_wave_min = 0;
    t_start_point = 0;
    t_min_count = 0;

    hrt_rate.setText(String.valueOf(heart_rate));

    // The device battery is shown capped at 100 %.
    if (battery_level > 100) {
      battery_level = 100;
    }
    txtView_battery_value.setText(String.valueOf(battery_level) + " %");
    if (spo2andBatteryFlag) {
      battrey_charging_status = 4;

      if ((battrey_charging_status == 1) || (battrey_charging_status == 2)) {
        batteryAlert = false;
        image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_device_battery_charging));
        txtView_battery_value.setTextColor(getResources().getColor(R.color.green_color_label));
      } else {
        // Level icons: above 75, 51 to 75 and 26 to 50 in green; 16 to 25 and 15 or less in red
        // with the low-battery banner.
        if (battery_level > 75) {
          batteryAlert = false;
          image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_full_battery));
          txtView_battery_value.setTextColor(getResources().getColor(R.color.green_color_label));
        } else if (battery_level <= 75 && battery_level > 50) {
          batteryAlert = false;
          image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_battery_75_percent));
          txtView_battery_value.setTextColor(getResources().getColor(R.color.green_color_label));
        } else if (battery_level <= 50 && battery_level > 25) {
          batteryAlert = false;
          image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_battery_50_percent));
          txtView_battery_value.setTextColor(getResources().getColor(R.color.green_color_label));
        } else if (battery_level <= 25 && battery_level > 15) {
          batteryAlert = true;
          image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_battery_25_percent));
          txtView_battery_value.setTextColor(getResources().getColor(R.color.red_color_label));
          showCustomToast();
        } else {
          batteryAlert = true;
          image_battery_indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_mobile_empty_battery));
          txtView_battery_value.setTextColor(getResources().getColor(R.color.red_color_label));
          showCustomToast();

        }
      }
    } else {
      // No battery frame yet: both values read NA.
      txtView_spo2_value.setText("NA");
      txtView_battery_value.setText("NA");
    }

    // Negative durations are shown as 0.
    if (P_time_diffrence < 0) {
      P_time_diffrence = 0;
    }
    txt_P_Wave.setText(String.valueOf(P_time_diffrence) + " ms");

    if (PR_Time_Segment < 0) {
      PR_Time_Segment = 0;
    }
    txt_PR_Segment.setText(String.valueOf(PR_Time_Segment) + " ms");
    if (PR_Interval < 0) {
      PR_Interval = 0;
    }
    txt_PR_Interval.setText(String.valueOf(PR_Interval) + " ms");
    if (QTc_Interval < 0) {
      QTc_Interval = 0;
    }
    txt_QTc_Interval.setText(QTc_Interval + " ms");
    if (qrs_time_diffrence < 0) {
      qrs_time_diffrence = 0;
    }
    txt_QRS_Complex.setText(String.valueOf(qrs_time_diffrence) + " ms");
    if (ST_time_segment < 0) {
      ST_time_segment = 0;
    }
    txt_ST_Segment.setText(String.valueOf(ST_time_segment) + " ms");
    if (T_time_diffrence < 0) {
      T_time_diffrence = 0;
    }
    txt_T_Wave.setText(String.valueOf(T_time_diffrence) + " ms");

    if (QT_Interval < 0) {
      QT_Interval = 0;
    }
    txt_QT_Interval.setText(String.valueOf(QT_Interval) + " ms");
    if (RR_Interval < 0) {
      RR_Interval = 0;
    }
    txt_RR_Interval.setText(String.valueOf(RR_Interval) + "  ms");

    // Rates 21 to 59 read as bradycardia, 0 as no rate, 60 to 100 as normal and above 100 as
    // tachycardia; 1 to 20 leave the message as it was. A pending special message replaces the
    // rate message once and clears hrt_type_flag.
    if (heart_rate > 20 && heart_rate < 60) {
      hrt_rate.setTextColor(Color.RED);
      row_RR_Interval.setBackgroundColor(Color.RED);
      if (hrt_type_flag) {
        heart_rate_msg_anal = spcl_case;
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = spcl_case;

        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));

        showAndHideHeartRateMSG(1);
        playSound();
        hrt_type_flag = false;
      } else {
        heart_rate_msg_anal = getResources().getString(R.string.msg_possible_bradycardia);
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = "Possible Bradycardia";
        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        showAndHideHeartRateMSG(1);
        playSound();
      }

    } else if (heart_rate == 0) {
      heartRateMSGBG.setBackgroundDrawable(getResources().getDrawable(R.drawable.hr_msg_background));
      hrt_rate.setTextColor(Color.BLACK);
      image_heart.setImageDrawable(getResources().getDrawable(R.drawable.black_heart));
      row_RR_Interval.setBackgroundColor(Color.TRANSPARENT);
      heart_rate_msg_anal = getResources().getString(R.string.msg_no_heartrate_found);
      hrt_rate_msg.setText(heart_rate_msg_anal);
      heart_msg = "No Heart Rate Found !";
    } else if (heart_rate >= 60 && heart_rate <= 100) {
      hrt_rate.setTextColor(Color.BLACK);
      row_RR_Interval.setBackgroundColor(Color.TRANSPARENT);
      if (hrt_type_flag) {
        heart_rate_msg_anal = spcl_case;
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = spcl_case;
        hrt_rate.setTextColor(Color.RED);
        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        showAndHideHeartRateMSG(1);
        playSound();
        hrt_type_flag = false;
      } else {
        heartRateMSGBG.setBackgroundDrawable(getResources().getDrawable(R.drawable.hr_msg_background));
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_green));
        heart_rate_msg_anal = "Normal";
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = "Normal";
      }

    } else if (heart_rate > 100) {
      hrt_rate.setTextColor(Color.RED);
      row_RR_Interval.setBackgroundColor(Color.RED);
      if (hrt_type_flag) {
        heart_rate_msg_anal = spcl_case;
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = spcl_case;
        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        showAndHideHeartRateMSG(1);
        playSound();
        hrt_type_flag = false;
      } else {
        heart_rate_msg_anal = "Possible Tachycardia";
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = getResources().getString(R.string.msg_possible_tachycardia);
        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        showAndHideHeartRateMSG(1);
        playSound();
      }

    }

    // An ST or T finding is appended to an abnormal rate message, or replaces a normal or no-rate
    // message.
    if (flag) {
      if (hrt_type_flag) {
        if ((!heart_rate_msg_anal.contains("Normal") && !heart_msg.contains("No Heart")) && !heart_rate_msg_anal.contains("No Heart")) {
          heart_rate_msg_anal = heart_rate_msg_anal + ",\n" + msgRed;
        } else {
          heart_rate_msg_anal = msgRed;
        }
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = heart_rate_msg_anal;
        heartRateMSGBG.setBackgroundColor(Color.RED);
        image_heart.setImageDrawable(getResources().getDrawable(R.drawable.heart_red));
        showAndHideHeartRateMSG(1);
        playSound();
        hrt_type_flag = false;
      } else {
        if ((!heart_rate_msg_anal.contains("Normal") && !heart_msg.contains("No Heart")) && !heart_rate_msg_anal.contains("No Heart")) {
          heart_rate_msg_anal = heart_rate_msg_anal + ",\n" + msgRed;
        } else {
          heart_rate_msg_anal = msgRed;
        }
        hrt_rate_msg.setText(heart_rate_msg_anal);
        heart_msg = heart_rate_msg_anal;
        heartRateMSGBG.setBackgroundColor(Color.RED);
        showAndHideHeartRateMSG(1);
        playSound();
      }
    }
  }

  /**
   * Uses CheckInternetStatus rather than the ConnectivityManager check above.
   */
  public boolean hasActiveInternetConnection() {
    return new CheckInternetStatus(this).isNetworkConnected();
  }

  /**
   * Sends one broadcast to CheckInternetBroadCast; nothing is scheduled.
   */
  private void setRecurringAlarm(Context context) {
    Intent checkStatusIntent = new Intent(this, CheckInternetBroadCast.class);
    sendBroadcast(checkStatusIntent);
  }

  /*****Average of the non-zero samples of each lead *****/
  public void find_minimum_value(int[] intData_lead1, int[] intData_lead2, int[] intData_lead3, int[] intData_lead4, int[] intData_lead5,
                                 int[] intData_lead6, int[] intData_lead7, int[] intData_lead8, int[] intData_lead9, int[] intData_lead10,
                                 int[] intData_lead11, int[] intData_lead12) {
    try {
      Integer[] objectArray = ArrayUtils.toObject(intData_lead1);
      List<Integer> l1 = new ArrayList<Integer>(Arrays.asList(objectArray));
      // Arrays.asList(0) holds Integer 0, so removeAll drops every zero; 0, 500, 510, 0, 520 gives
      // 510. An exception leaves the later leads at their old offsets.
      l1.removeAll(Arrays.asList(0));
      lead1 = calculateAverage(l1);
      objectArray = ArrayUtils.toObject(intData_lead2);
      List<Integer> l2 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l2.removeAll(Arrays.asList(0));
      lead2 = calculateAverage(l2);
      objectArray = ArrayUtils.toObject(intData_lead3);
      List<Integer> l3 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l3.removeAll(Arrays.asList(0));
      lead3 = calculateAverage(l3);
      objectArray = ArrayUtils.toObject(intData_lead4);
      List<Integer> l4 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l4.removeAll(Arrays.asList(0));
      lead4 = calculateAverage(l4);
      objectArray = ArrayUtils.toObject(intData_lead5);
      List<Integer> l5 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l5.removeAll(Arrays.asList(0));
      lead5 = calculateAverage(l5);
      objectArray = ArrayUtils.toObject(intData_lead6);
      List<Integer> l6 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l6.removeAll(Arrays.asList(0));
      lead6 = calculateAverage(l6);
      objectArray = ArrayUtils.toObject(intData_lead7);
      List<Integer> l7 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l7.removeAll(Arrays.asList(0));
      lead7 = calculateAverage(l7);
      objectArray = ArrayUtils.toObject(intData_lead8);
      List<Integer> l8 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l8.removeAll(Arrays.asList(0));
      lead8 = calculateAverage(l8);
      objectArray = ArrayUtils.toObject(intData_lead9);
      List<Integer> l9 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l9.removeAll(Arrays.asList(0));
      lead9 = calculateAverage(l9);
      objectArray = ArrayUtils.toObject(intData_lead10);
      List<Integer> l10 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l10.removeAll(Arrays.asList(0));
      lead10 = calculateAverage(l10);
      objectArray = ArrayUtils.toObject(intData_lead11);
      List<Integer> l11 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l11.removeAll(Arrays.asList(0));
      lead11 = calculateAverage(l11);
      objectArray = ArrayUtils.toObject(intData_lead12);
      List<Integer> l12 = new ArrayList<Integer>(Arrays.asList(objectArray));
      l12.removeAll(Arrays.asList(0));
      lead12 = calculateAverage(l12);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Integer mean with truncation: 3 and 4 give 3; an empty list gives 0.
   */
  public int calculateAverage(List<Integer> marks) {
    Integer sum = 0;
    if (!marks.isEmpty()) {
      for (Integer mark : marks) {
        sum += mark;
      }
      return sum / marks.size();
    }
    return sum;
  }

  /**
   * Maps a lead name to its channel: Lead 1 to 3 to 1 to 3, V1 to V5 and the R variants to 4 to 8,
   * aVR, aVL and aVF to 10 to 12; any other name, such as V6 or V6R, to 9.
   */
  int get_Chhanel_value(String chName) {
    int values;
    if ("Lead 1".equalsIgnoreCase(chName)) {
      values = 1;
    } else if ("Lead 2".equalsIgnoreCase(chName)) {
      values = 2;
    } else if ("Lead 3".equalsIgnoreCase(chName)) {
      values = 3;
    } else if ("aVR".equalsIgnoreCase(chName)) {
      values = 10;
    } else if ("aVL".equalsIgnoreCase(chName)) {
      values = 11;
    } else if ("aVF".equalsIgnoreCase(chName)) {
      values = 12;
    } else if ("V1".equalsIgnoreCase(chName)) {
      values = 4;
    } else if ("V2".equalsIgnoreCase(chName)) {
      values = 5;
    } else if ("V3".equalsIgnoreCase(chName) || "V3R".equalsIgnoreCase(chName)) {
      values = 6;
    } else if ("V4".equalsIgnoreCase(chName) || "V4R".equalsIgnoreCase(chName)) {
      values = 7;
    } else if ("V5".equalsIgnoreCase(chName) || "V5R".equalsIgnoreCase(chName)) {
      values = 8;
    } else
      values = 9;

    return values;
  }




    /**
     * Get Heart rate using QRS
     */
    protected void get_HeartRateWith_QRS(int[] chart_data, ArrayList<String> time_data, int sampling_rate) {

        // chart_data holds one lead's samples and time_data one time string per sample;
        // sampling_rate receives dataIndex2, the number of lead 2 samples, and serves as the
        // signal length. Results go to the duration, amplitude and rate fields and then to
        // updateUI. After the first window free RAM is checked first.
        if (analys_count > 0) {

            if (MemoryCount.freeRamMemorySize(this) < ramLimit) {
                ramAlert = true;
                showCustomToast();
            } else {
                ramAlert = false;
            }


            // chk disc space during otg save and upload state during analysis
            if(save_and_upload) {
                // Recording also checks free external storage against the two limits.
                long extMemSize= MemoryCount.getAvailableExternalMemorySize();
                Log.e("memory_count",String.valueOf(extMemSize));
                if(extMemSize<maxRomLimit && extMemSize>= minRomLimit){
                    lowDiscSpace=true;
                    showCustomToast();
                }else if(extMemSize<minRomLimit){
                    lowDiscSpace=true;
                   BluetoothClient.resetConnection();
                }else{
                    lowDiscSpace=false;
                }
            }

        }

        // Looks for 20 neighbours in a row whose integer ratio is 1, meaning each value is at
        // least the next and less than twice it; the value reached becomes ECGbaseline. Pairs
        // whose next value is 0 or less are skipped.
        ECGbaseline_counter = 0;
        for (int x = 0; x < chart_data.length - 1; x++) {
            if (chart_data[x + 1] > 0) {
                int diff = chart_data[x] / chart_data[x + 1];
                if (diff == 1) {
                    ECGbaseline_counter++;
                } else {
                    ECGbaseline_counter = 0;
                }
                if (ECGbaseline_counter >= 20) {
                    ECGbaseline = chart_data[x];
                    ECGbaseline_counter = 0;
                    break;
                }
            }
        }

        ECG_Signal = true;
        if (ECG_Signal == true) {

            // Counts and index lists start empty for each run.
            p_count = 0;
            t_count = 0;


/*====================================================QRS Determine(Start)===========================================================================================================*/

            qrs_start_index = new ArrayList<Integer>();
            qrs_end_index = new ArrayList<Integer>();

            P_start_index = new ArrayList<Integer>();
            P_end_index = new ArrayList<Integer>();

            T_start_index = new ArrayList<Integer>();
            T_end_index = new ArrayList<Integer>();

            // Band-limits the signal with the high-pass and low-pass filters of
            // EcgAnalysisSupportClass; QRS then fills qrs_start_index.
            float[] y2 = new EcgAnalysisSupportClass().highPass_for_QRS(chart_data, sampling_rate);
            float[] y3 = new EcgAnalysisSupportClass().lowPass_for_QRS(y2, sampling_rate);

            QRS(y3, sampling_rate);


            //getting qrs end index
            for (int i = 0; i < qrs_start_index.size(); i++) {
                // A QRS ends at the first sample whose filtered value is below a fifth of the
                // value at its start: a start of 50 ends at the first positive value under 10.
                for (int s = qrs_start_index.get(i); s < y3.length - 1; s++) {
                    if ((float) 5 < (float) (y3[qrs_start_index.get(i)] / y3[s])) {

                        qrs_end_index.add(s);
                        break;
                    }
                }

            }

/*========================================================================================================================================================================*/


            float[] y1;
            float[] y11;
            float[] y5;
            float[] aVRQ;
            float[] P_wave_aVRQ;

            int[] P_Wave_Most_significant_points;
            int[] Remove_QRS_signal;
            int[] p_T_Most_signselect;
            int[] P_block_Data_Noise_removel;
            int[] P_T_Wave;

            // isoelectric line of the signal
            y1 = new EcgAnalysisSupportClass().getIsoElectricAvg(chart_data, sampling_rate);

            y5 = new EcgAnalysisSupportClass().getIsoElectricMin(y1, sampling_rate);

            // aVRQ holds one isoelectric level per RR segment; amplitudes below are measured from
            // it.
            aVRQ = getIsoElectricStable(y5, sampling_rate);

            y11 = new EcgAnalysisSupportClass().getIsoElectricFlatSignal(chart_data, y5, sampling_rate);

            new EcgAnalysisSupportClass().reduceMinFromArray(y11, sampling_rate);


/*==============================================================QRS Area (Start)===================================================================================================*/

            double t_QRS_Amplitude_avg = 0;
            double t_SRS_Amplitude_avg = 0;

            double t_RRS_Amplitude_avg = 0;
            // raw units to millivolts
            double amplitude_scale = 0.01f;
            // Every QRS except the last: the window runs from start+10 to end+10. R amplitude is
            // the window maximum minus the level at the QRS start, times 0.01; 620 over a level of
            // 500 gives 1.20 mV. Averages are rounded each pass.
            for (int x = 0; x < qrs_start_index.size() - 1; x++) {

                if (x < qrs_end_index.size()) {
                    int index_val_new;

                    ArrayList<Integer> R_wave_range_value = new ArrayList<Integer>();
                    ArrayList<Integer> Q_wave_range_value = new ArrayList<Integer>();
                    ArrayList<Integer> S_wave_range_value = new ArrayList<Integer>();

                    for (index_val_new = qrs_start_index.get(x) + 10; index_val_new < qrs_end_index.get(x) + 10; index_val_new++) {
                        if (index_val_new < chart_data.length) {
                            R_wave_range_value.add(chart_data[index_val_new]);

                            Q_wave_range_value.add(chart_data[index_val_new]);

                            S_wave_range_value.add(chart_data[index_val_new]);
                        }
                    }
                    int R_wave_mini_value = Collections.min(R_wave_range_value);
                    int R_wave_max_value = Collections.max(R_wave_range_value);


                    // First and last samples of the window feed the Q and S sums used by updateUI.
                    q_min_value += Q_wave_range_value.get(0);

                    s_min_value += S_wave_range_value.get(S_wave_range_value.size() - 1);


                    q_min_value_count++;


                    t_QRS_Amplitude_avg = t_QRS_Amplitude_avg + (R_wave_max_value - aVRQ[qrs_start_index.get(x)]) * amplitude_scale;
                    try {
                        r_wave_amplitude_avg = Double.parseDouble(df.format(t_QRS_Amplitude_avg / (x + 1)));
                    } catch (Exception e) {
                        r_wave_amplitude_avg = t_QRS_Amplitude_avg / (x + 1);
                    }


                    // QRS amplitude is maximum minus minimum of the window; S amplitude is minimum
                    // minus the level.
                    t_RRS_Amplitude_avg = t_RRS_Amplitude_avg + (R_wave_max_value - R_wave_mini_value) * amplitude_scale;
                    t_SRS_Amplitude_avg = t_SRS_Amplitude_avg + (R_wave_mini_value - aVRQ[qrs_start_index.get(x)]) * amplitude_scale;

                    try {
                        qrs_wave_amplitude_avg = Double.parseDouble(df.format(t_RRS_Amplitude_avg / (x + 1)));
                    } catch (Exception e) {
                        qrs_wave_amplitude_avg = t_RRS_Amplitude_avg / (x + 1);
                    }


                    try {
                        s_wave_amplitude_avg = Double.parseDouble(df.format(t_SRS_Amplitude_avg / (x + 1)));
                    } catch (Exception e) {
                        s_wave_amplitude_avg = t_SRS_Amplitude_avg / (x + 1);
                    }

                }
            }
            // Results are copied out and the running averages cleared for the next run.
            r_wave_amlitude = r_wave_amplitude_avg;
            qrs_wave_amlitude = qrs_wave_amplitude_avg;
            s_wave_amlitude = s_wave_amplitude_avg;
            r_wave_amplitude_avg = 0;
            qrs_wave_amplitude_avg = 0;
            s_wave_amplitude_avg = 0;


            // ////////////////////////////////////////////P-WAVE-DETERMINE//////////////////////////////////////////////////////

            // Remove QRS Wave from Signal Vector

            Remove_QRS_signal = new EcgAnalysisSupportClass().Remove_QRS(chart_data, sampling_rate, qrs_start_index, qrs_end_index);

            // P wave moving average

            P_wave_aVRQ = new EcgAnalysisSupportClass().P_WAVE_Moving_AVG_PT(Remove_QRS_signal, sampling_rate);

            // first Moving Average.
            y2 = new EcgAnalysisSupportClass().first_Moving_AVG_PT(Remove_QRS_signal, sampling_rate);
            // second Moving Average.
            y5 = new EcgAnalysisSupportClass().second_Moving_AVG_PT(Remove_QRS_signal, sampling_rate);

            // Compare P moving average with first moving average, giving blocks of 200 and 0.
            P_Wave_Most_significant_points = new EcgAnalysisSupportClass().pWave_And_First_Moving_AVG_Compare(P_wave_aVRQ, y2, sampling_rate);

            // Noise remove form the data of Moving AVG compare.
            P_block_Data_Noise_removel = new EcgAnalysisSupportClass().p_Block_Noise_Removel(P_Wave_Most_significant_points, sampling_rate);
            // P and T wave blocks.
            P_T_Wave = new EcgAnalysisSupportClass().p_t_Block_With_Noise(y2, y5, sampling_rate);

            // remove noice from P and t wave.
            p_T_Most_signselect = new EcgAnalysisSupportClass().p_t_Block_Noise_Removed(P_T_Wave, sampling_rate);


            // find T wave from P/T blocks and calculate t start and end.
            int qrs_count = 0;
            int t_wave_found = 0;
            boolean in_t_wave = false;
            // T search over the cleaned P/T blocks: a rise from 0 to 200 counts as a T start when
            // it lies 6 to 79 samples after the current QRS end, and the search then moves on to
            // the next QRS.
            for (int x = 0; x < p_T_Most_signselect.length - 1; x++) {
                // t wave start point
                if (x > 0 && p_T_Most_signselect[x - 1] == 0 && p_T_Most_signselect[x] == 200 && !in_t_wave) {

                    if (qrs_count < qrs_end_index.size() && x - qrs_end_index.get(qrs_count) > 5 && x - qrs_end_index.get(qrs_count) < 80) {

                        qrs_count++;

                        T_start_index.add(x);
                        t_wave_counter++;
                        in_t_wave = true;
                        t_wave_found = 1;
                    }

                }
                // t wave end point
                else if ((p_T_Most_signselect[x] == 0) && x != 0 && ((p_T_Most_signselect[x - 1] == 200)) && in_t_wave) {

                    // T end: the first of the next 20 samples that is not larger than the one
                    // after it, capped at the array end.
                    if (t_wave_found != 0) {
                        int tempx = x + 20;

                        if (tempx > p_T_Most_signselect.length - 1)
                            tempx = p_T_Most_signselect.length - 1;
                        for (int v = x; v < tempx; v++) {
                            if ((double) chart_data[v] / chart_data[v + 1] <= 1) {
                                T_end_index.add(v);
                                break;
                            }
                        }

                    } else {
                        P_end_index.add(x);
                    }
                    in_t_wave = false;
                }
            }


            // find p wave from p blocks and calculate p start and end.

            int km_count = 0, km_check = 0;
            boolean in_p_block = false;

            // P start: a rise in the P blocks 40 to 79 samples before its QRS end; km_count first
            // moves past QRS ends already behind x. A QRS end at 300 accepts starts from 221 to
            // 260; other rises set km_check so their end is skipped.
            for (int x = 0; x < P_block_Data_Noise_removel.length - 1; x++) {

                // p wave start point .
                if (x > 0 && P_block_Data_Noise_removel[x - 1] == 0 && P_block_Data_Noise_removel[x] == 200 && !in_p_block) {

                    if (km_count < qrs_end_index.size()) {

                        if (x > qrs_end_index.get(km_count)) {
                            if (km_count < qrs_end_index.size() - 1)
                                km_count++;
                        }

                        if (x - qrs_end_index.get(km_count) <= -40 && x - qrs_end_index.get(km_count) > -80) {
                            km_count++;
                            P_start_index.add(x);

                            p_wave_counter++;

                            in_p_block = true;
                        } else {
                            km_check = 1;
                            in_p_block = true;
                        }

                    }

                }
                // p wave end point .
                else if ((P_block_Data_Noise_removel[x] == 0) && x != 0 && ((P_block_Data_Noise_removel[x - 1] == 200)) && in_p_block) {
                    if (km_check != 0) {
                        km_check = 0;
                        in_p_block = false;
                    } else {
                        P_end_index.add(x);

                        in_p_block = false;
                    }

                }
            }


            // /////**************************************************** P and T Time difference******************************************///////////////////////////////

            int t_time_difference_Summation = 0;

            // T duration per wave: parsed time at T end minus time at T start, pairing the two
            // lists by position.
            for (int x = 0; x < T_end_index.size(); x++) {

                try {

                    /**
                     * Time difference between T start and T end point in Milisecond
                     **/

                    t_count++;
                    long calculate_time = format.parse(time_data.get(T_end_index.get(x))).getTime();

                    long calculate_time1 = format.parse(time_data.get(T_start_index.get(x))).getTime();

                    long time = calculate_time - calculate_time1;
                    t_time_difference_Summation += time;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            /**
             * ST-segment
             **/

            int S_T_segment_col = 0;

            int summation_of_s_t_segment = 0;
            // ST segment: for every QRS end 2 to 79 samples before a T start, the time from that
            // QRS end to the T start.
            for (int x = 0; x < T_start_index.size(); x++) {

                for (int y = 0; y < qrs_end_index.size(); y++) {

                    try {

                        if (T_start_index.get(x) - qrs_end_index.get(y) > 1 && T_start_index.get(x) - qrs_end_index.get(y) < 80) {

                            /**
                             * Time difference between QRS end and T wave Start point in Milisecond
                             **/
                            S_T_segment_col++;
                            long ST_Segment_Time_difference = format.parse(time_data.get(T_start_index.get(x))).getTime() - format.parse(time_data.get(qrs_end_index.get(y))).getTime();
                            summation_of_s_t_segment += ST_Segment_Time_difference;


                        }
                    } catch (Exception e) {

                        Log.e("MainActivity", e.getMessage());

                    }
                }
            }


            /**
             * P wave time difference
             **/
            int summation_of_P_Wave_Time_Diffrence = 0;

            // P duration per wave from the paired start and end lists.
            for (int x = 0; x < P_end_index.size(); x++) {

                try {
                    p_count++;
                    long P_Wave_Time_Difference = format.parse(time_data.get(P_end_index.get(x))).getTime() - format.parse(time_data.get(P_start_index.get(x))).getTime();
                    summation_of_P_Wave_Time_Diffrence += P_Wave_Time_Difference;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


            /**
             * PR Segment
             **/
            int P_R_segment_col = 0;

            int summation_of_p_r_segment = 0;
            // PR segment is taken over the 10 lead 2 samples before each P end; with 4 ms per
            // sample that is about 40 ms each time.
            for (int x = 0; x < P_end_index.size(); x++) {


                try {
                    P_R_segment_col++;
                    long P_R_Segment_Time_difference = format.parse(time_data.get(P_end_index.get(x))).getTime() - format.parse(time_data.get(P_end_index.get(x) - 10)).getTime();
                    summation_of_p_r_segment += P_R_Segment_Time_difference;
                } catch (Exception e) {

                    Log.e("MainActivity", e.getMessage());

                }
            }


            /**
             * QRS Wave time difference
             **/
            double qrs_time_difference_Summation = 0;
            int qrs_counter_check = 0;
            // QRS duration from start+10 to end; only values from 31 to 199 ms count.
            for (int x = 0; x < qrs_end_index.size(); x++) {

                try {

                    long qrs_time_diff = (format.parse(time_data.get(qrs_end_index.get(x))).getTime() - (format.parse(time_data.get(qrs_start_index.get(x) + 10))).getTime());

                    if (qrs_time_diff > 30l && qrs_time_diff < 200l) {
                        qrs_counter_check++;
                        qrs_time_difference_Summation += qrs_time_diff;
                    }
                } catch (Exception e) {

                    Log.e("MainActivity", e.getMessage());

                }

            }


            /**
             * Heart Rate time difference
             **/
            int RR_Interval_duration = 0;
            int RR_Interval_counter = 0;
            // RR intervals between neighbouring QRS starts; only 101 to 2999 ms count.
            if (qrs_start_index.size() > 1) {

                for (int x = 0; x < qrs_start_index.size() - 1; x++) {

                    try {

                        long RR_time_diff = (format.parse(time_data.get(qrs_start_index.get(x + 1))).getTime() - (format.parse(time_data.get(qrs_start_index.get(x)))).getTime());

                        if (RR_time_diff > 100l && RR_time_diff < 3000l) {
                            RR_Interval_counter++;
                            RR_Interval_duration += RR_time_diff;
                        }
                    } catch (Exception e) {

                        Log.e("MainActivity", e.getMessage());

                    }

                }

            }


            // P amplitude: maximum from P start to P end+10, minus the level at the QRS end of the
            // same position, times 0.01.
            if (P_end_index.isEmpty() == false) {
                double p_QRS_Amplitude_avg = 0;
                for (int x = 0; x < P_start_index.size() - 1; x++) {

                    if (x < P_end_index.size()) {
                        int index_val;
                        ArrayList<Integer> qx = new ArrayList<Integer>();
                        for (index_val = P_start_index.get(x); index_val < P_end_index.get(x) + 10; index_val++) {
                            if (index_val < chart_data.length) {

                                qx.add(chart_data[index_val]);
                            }
                        }

                        int index_val_neww = Collections.max(qx);

                        p_QRS_Amplitude_avg += (index_val_neww - aVRQ[qrs_end_index.get(x)]) * .01f;

                        try {
                            p_wave_amplitude_avg = Double.parseDouble(df.format(p_QRS_Amplitude_avg / (x + 1)));
                        } catch (Exception e) {
                            p_wave_amplitude_avg = p_QRS_Amplitude_avg / (x + 1);
                        }


                    }
                }

            }

            p_wave_amlitude = p_wave_amplitude_avg;


            // T amplitude in the same way from T start to T end+10.
            if (T_end_index.isEmpty() == false) {
                double t_QRS_Amplitude_avg_t = 0;
                //storing T amplitude avg

                for (int x = 0; x < T_start_index.size() - 1; x++) {

                    if (x < T_end_index.size()) {
                        int index_val;

                        ArrayList<Integer> T_wave = new ArrayList<Integer>();
                        for (index_val = T_start_index.get(x); index_val <= T_end_index.get(x) + 10; index_val++) {
                            // storing T_wave amplitude in ArrayList
                            if (index_val < chart_data.length) {

                                T_wave.add(chart_data[index_val]);

                            }
                        }

                        int index_val_neww = Collections.max(T_wave);


                        t_QRS_Amplitude_avg_t += (index_val_neww - aVRQ[qrs_end_index.get(x)]) * .01f;

                        try {
                            t_wave_amplitude_avg = Double.parseDouble(df.format(t_QRS_Amplitude_avg_t / (x + 1)));
                        } catch (Exception e) {
                            t_wave_amplitude_avg = t_QRS_Amplitude_avg_t / (x + 1);
                        }


                    }
                }

            }


            //t_wave_monitoring

            if (T_start_index.size() > 1) {
                // For each QRS but the last, the extremes 15 to 84 samples after its end and the
                // value at its start are summed for the inverted-T check in updateUI; an error
                // stops the summing.
                try {
                    for (int x = 0; x < qrs_end_index.size() - 1; x++) {
                        ArrayList<Integer> R_wave_range_value = new ArrayList<Integer>();
                        System.out.println("T value Start");
                        for (int index_val_new = qrs_end_index.get(x) + 15; index_val_new < qrs_end_index.get(x) + 85; index_val_new++) {
                            if (index_val_new < chart_data.length) {
                                R_wave_range_value.add(chart_data[index_val_new]);
                                System.out.println("T value " + chart_data[index_val_new]);
                            }
                        }
                        System.out.println("T value END ");

                        int min_value = Collections.min(R_wave_range_value);
                        int max_value = Collections.max(R_wave_range_value);
                        t_wave_max += max_value;
                        t_wave_min += min_value;
                        t_start_point += chart_data[qrs_start_index.get(x)];
                        t_min_count++;
                    }
                } catch (Exception e) {

                }
            }

            t_wave_amlitude = t_wave_amplitude_avg;

            Log.e("amplitude ", "r wave " + r_wave_amlitude + " qrs wave " + qrs_wave_amlitude + " s wave " + s_wave_amlitude + " t wave " + t_wave_amlitude + " p wave " + p_wave_amlitude);

            // High-voltage banner when the QRS amplitude exceeds 5.1 mV while R stays below 12.0
            // mV.
            if (r_wave_amlitude < maxLimitMilliVolts && qrs_wave_amlitude > maxMilliVolts) {
                highMilliVoltFlag = true;

                showCustomToast();
            } else {
                highMilliVoltFlag = false;
            }

            //Heart rate calculation
            if (RR_Interval_counter > 0) {
                // The first window of a pair only stores its sums; the second combines both. 3200
                // ms over 4 intervals plus 4000 ms over 5 give 7200 / 9 = 800 ms, so ceil(60 /
                // 0.8) = 75 bpm. The division is done on integers before conversion to double.
                if (counthrp == 0) {
                    counthrp++;
                    temp_RR_Duration += RR_Interval_duration;
                    temp_RR_Counter += RR_Interval_counter;
                    RR_Interval = RR_Interval_duration / RR_Interval_counter;
                } else if (counthrp == 1) {
                    counthrp = 0;
                    RR_Interval = (temp_RR_Duration + RR_Interval_duration) / (temp_RR_Counter + RR_Interval_counter);
                    double formula = (temp_RR_Duration + RR_Interval_duration) / (temp_RR_Counter + RR_Interval_counter);
                    formula = (formula / 1000.0);
                    if (formula != 0) {
                        try {
                            heart_rate = (int) (Math.ceil(60D / formula));
                        } catch (Exception e) {
                            Log.e("MainActivity", e.getMessage());
                        }
                    }
                    temp_RR_Duration = 0;
                    temp_RR_Counter = 0;
                }
                counthr = 0;
            } else {
                // No intervals: after ten such windows in a row the next one clears rate and RR.
                if (counthr < 10) {
                    counthr++;
                } else {
                    counthr = 0;
                    heart_rate = 0;
                    RR_Interval = 0;
                }
            }
            int ifCount;
            // Minimum number of detections before a duration is trusted: more than 5 above 140
            // bpm, more than 1 from 61 to 139, more than 0 otherwise, including exactly 60 and
            // 140.
            if (heart_rate > 140) {
                ifCount = 5;
            } else if (heart_rate > 60 && heart_rate < 140) {
                ifCount = 1;
            } else {
                ifCount = 0;
            }

            if (qrs_counter_check > ifCount) {
                qrs_time_diffrence = 0;

                qrs_time_diffrence = (int) (qrs_time_difference_Summation / qrs_counter_check);

            }

            // With too few detections the old value is kept, unless the rate is above 140, which
            // clears it.
            if (p_count > ifCount) {
                P_time_diffrence = 0;
                P_time_diffrence = summation_of_P_Wave_Time_Diffrence / p_count;
            } else {
                if (ifCount > 1 || P_time_diffrence < 0) {
                    P_time_diffrence = 0;
                }
            }


            if (t_count > ifCount) {
                T_time_diffrence = 0;
                T_time_diffrence = t_time_difference_Summation / t_count;
            } else {
                if (ifCount > 1) {
                    T_time_diffrence = 0;
                }
            }

            if (S_T_segment_col > ifCount) {
                ST_time_segment = 0;
                ST_time_segment = summation_of_s_t_segment / S_T_segment_col;

            } else {
                if (ifCount > 1) {
                    ST_time_segment = 0;
                }
            }


            if (P_R_segment_col > ifCount) {
                PR_Time_Segment = 0;
                PR_Time_Segment = summation_of_p_r_segment / P_R_segment_col;
            } else {
                if (ifCount > 1 || P_time_diffrence < 0) {
                    PR_Time_Segment = 0;
                }
            }

            // QT is the sum of the QRS, ST and T durations.
            QT_Interval = qrs_time_diffrence + ST_time_segment + T_time_diffrence;

            //Compute QTc calculation by second heart rate formula, from this screen's QT.
            if (RR_Interval_counter > 0) {
                // QT divided by the square root of RR in seconds: QT 400 ms and RR 800 ms give 400
                // / 0.894 = 447 ms.
                QTc_Interval = (int) (QT_Interval / Math.sqrt(RR_Interval / 1000.0));
            }

            PR_Interval = P_time_diffrence + PR_Time_Segment;

            ECG_Signal = false;


        } else {
            heart_rate = 0;
            P_time_diffrence = 0;
            PR_Time_Segment = 0;
            PR_Interval = 0;
            QTc_Interval = 0;
            qrs_time_diffrence = 0;
            ST_time_segment = 0;
            T_time_diffrence = 0;
            QT_Interval = 0;
            RR_Interval = 0;

            p_wave_amlitude = 0;
            r_wave_amlitude = 0;
            t_wave_amlitude = 0;
            qrs_wave_amlitude = 0;
            s_wave_amlitude = 0;

            ECG_Signal = false;

        }

        // Without a heart rate every duration is cleared.
        if (heart_rate == 0) {

            heart_rate = 0;
            P_time_diffrence = 0;
            PR_Time_Segment = 0;
            PR_Interval = 0;
            QTc_Interval = 0;
            qrs_time_diffrence = 0;
            ST_time_segment = 0;
            T_time_diffrence = 0;
            QT_Interval = 0;
            RR_Interval = 0;
        }

        hrt_monitor.add(heart_rate);
        p_wave_monitor.add(p_count);
        t_wave_monitor.add(t_count);


        // After seven windows: (average - minimum) * 100 / minimum above 30 flags possible
        // arrhythmia. One rate of 40 and six of 100 average 91, giving 51 * 100 / 40 = 127. A
        // minimum of 0 makes the division throw, which counts as 0.
        if (hrt_monitor.size() == 7) {
            int avg = 0;
            for (Integer a_hrt_monitor : hrt_monitor) {
                avg += a_hrt_monitor;
            }
            int avg_hrt_rate = avg / 7;
            int min_hrt_rate = Collections.min(hrt_monitor);

            int diff_count = (avg_hrt_rate - min_hrt_rate) * 100;

            try {
                diff_count = diff_count / min_hrt_rate;
            } catch (ArithmeticException e) {
                diff_count = 0;
                Log.e("MainActivity", e.getMessage());
            }

            if (diff_count > 30) {
                hrt_type_flag = true;
                spcl_case = getResources().getString(R.string.msg_possible_arrhythmia);

            }

            hrt_monitor = null;
            hrt_monitor = new ArrayList<>();
        }


        // After fifteen windows, more than 500 P waves in total adds possible atrial flutter to
        // the special message.
        if (p_wave_monitor.size() == 15) {
            int p_wave_sum = 0;
            for (Integer a_p_wave_monitor : p_wave_monitor) {
                p_wave_sum += a_p_wave_monitor;
            }

            if (p_wave_sum > 500) {

                if (hrt_type_flag == true) {
                    spcl_case += ",\nPossible Atrial Flutter";
                } else {
                    hrt_type_flag = true;
                    spcl_case = "Possible Atrial Flutter";
                }


            }
            p_wave_monitor = null;
            p_wave_monitor = new ArrayList<>();
        }


        if (t_wave_monitor.size() == 7) {
            int t_wave_sum = 0;
            for (Integer a_t_wave_monitor : t_wave_monitor) {
                t_wave_sum += a_t_wave_monitor;
            }

            int avg_t_rate = t_wave_sum / 7;
            int min_t_rate = Collections.min(t_wave_monitor);

            t_wave_monitor = null;
            t_wave_monitor = new ArrayList<>();
        }


        // The first window only says analysing; later ones update the screen.
        if (analys_count == 0) {
            hrt_rate_msg.setText(getResources().getString(R.string.msg_analysing));
        } else {
            updateUI();
        }

    }

	/**
	 * Sets the QRS axis from the second QRS of the last analysis, using data_lead1 and ch12_data,
	 * which get_Chhanel_value labels aVF. Fewer than two QRS make the index lookups throw, which
	 * is logged, and nothing changes.
	 */
	private void get_HeartAxis(int[] data_lead1, int[] data_lead2) {
		try {
			int axis_one = 0, axis_second = 0;
			if (!qrs_start_index.isEmpty() && !qrs_end_index.isEmpty()) {

				ArrayList<Integer> lead1 = new ArrayList<Integer>();
				ArrayList<Integer> lead2 = new ArrayList<Integer>();

				for (int x = (qrs_start_index.get(1) - 1); x < qrs_end_index
						.get(1); x++) {
					lead1.add(data_lead1[x]);
					lead2.add(data_lead2[x]);
				}

				/* Lead I***************** */
				int max = Collections.max(lead1), min = Collections.min(lead1), zero = lead1
						.get(1);
				// A lead counts as positive when its rise above the window's second sample exceeds
				// its drop below it: max 620, min 480 and reference 500 rise 120 and drop 20, so
				// positive.
				int l1_axis_1 = max - zero, l1_axis_2 = zero - min;

				/* Lead II********** */
				max = Collections.max(lead2);
				min = Collections.min(lead2);
				zero = lead2.get(1);

				int l2_axis_1 = max - zero, l2_axis_2 = zero - min;

				axis_one = (l1_axis_1 > l1_axis_2) ? 1 : -1;
				axis_second = (l2_axis_1 > l2_axis_2) ? 1 : -1;

			}

			/*************** QRS EXTREME AXIS DEVIATION ******************/

			if (axis_one < 0 && axis_second < 0) {
				qrs_degree = -135;
				string_qrs_axis="EAD";
				txt_QRS_Degree.setText("EAD");// Extreme axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_extreme_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_extreme_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);

			}

			/************** QRS left AXIS DEVIATION *****************************/
			else if (axis_one > 0 && axis_second < 0) {
				qrs_degree = -45;
				string_qrs_axis="LAD";
				txt_QRS_Degree.setText("LAD");// left axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_left_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_left_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);
			}

			/***************** QRS normal AXIS **************************/
			else if (axis_one > 0 && axis_second > 0) {
				qrs_degree = 45;
				string_qrs_axis="Normal";
				txt_QRS_Degree.setText("Normal");// normal axis
				row_QRS_Degree.setBackgroundColor(Color.TRANSPARENT);
			}

			/*********** QRS right AXIS DEVIATION **********************/
			else if (axis_one < 0 && axis_second > 0) {
				qrs_degree = 135;
				string_qrs_axis="RAD";
				txt_QRS_Degree.setText("RAD");// right axis deviation
				row_QRS_Degree.setBackgroundColor(Color.RED);
				if ("Normal".equalsIgnoreCase(heart_rate_msg_anal)) {
					heart_rate_msg_anal = getResources().getString(
							R.string.msg_right_axis_deviation);
				} else {
					heart_rate_msg_anal += ",\n"
							+ getResources().getString(
									R.string.msg_right_axis_deviation);
				}
				hrt_rate_msg.setText(heart_rate_msg_anal);
			}
			// Any deviation shows the banner and plays the tone; qrs_degree keeps its previous
			// value when no quadrant matched.
			if (qrs_degree == -45 || qrs_degree == 135 || qrs_degree == -135) {
				heartRateMSGBG.setBackgroundColor(Color.RED);
				showAndHideHeartRateMSG(1);
				playSound();
			}

		} catch (Exception e) {
			Log.e(MainActivity.class.getSimpleName(), e.getMessage());
		}
	}

	/**
	 * Marks QRS starts among the first signal_length values of x, adding each to qrs_start_index,
	 * and returns a 0/1 mark array. With a peak of 100 the threshold is 30: values 35 then 40 give
	 * a ratio of 0.875, so the 35 is a start.
	 */
	public int[] QRS(float x[], int signal_length) {
		double r = 0;int y=50;

		int[] qrs_pulse = new int[signal_length];

		// Peak amplitude of the whole signal
		for (int i = 0; i < signal_length; i++) {
			if (x[i] > r) {
				r = x[i];
			}
		}

		// Scan windows of 50 samples for a rising point above 30% of the peak
		for (int k = 0; k <signal_length; k+=y) {
			int m=k+y;
			if (k+y>signal_length)
				m=signal_length;
			double r_temp = 0;
			for (int i = k ; i < m; i++) {
				if (x[i] > r_temp) {
					r_temp = x[i];
				}
			}
			for (int i =k ; i < m - 1; i++) {
				if (x[i + 1] != 0) {
					if (x[i] >= 0.30 * r && (x[i] / x[i + 1]) < 1.0F) {
						qrs_pulse[i] = 1;
						qrs_start_index.add(i);							
						qrs_wave_counter++;
						// the next window starts 50 samples after the detected point
						k = i;
						break;
					} else
						qrs_pulse[i] = 0;
				}
			}
		}

		return qrs_pulse;
	}

	/**
	 * Returns one level per RR segment: the mean of the segment between two QRS ends, filled over
	 * it; before the first and after the last QRS end the level is 0. Values 10, 20, 30 with
	 * nothing carried give 60 / 4 = 15, and 15 starts the next sum.
	 */
	public float[] getIsoElectricStable(float[] baseline_corrected_data,
			int signal_length) {
		// the running level carries over and counts as one sample of the next segment
		float sum = 0;
		float[] temp_isoelectric = new float[signal_length];
		
		for (int i = 0; i < qrs_end_index.size()-1; i++) {
			int count = 1;			
			for (int j = qrs_end_index.get(i); j < qrs_end_index.get(i + 1); j++) {
				sum += baseline_corrected_data[j];
				++count;
			}
			sum = sum / count;
			for (int j = qrs_end_index.get(i); j < qrs_end_index.get(i + 1); j++) {
				temp_isoelectric[j] = sum;
			}
		}

		return temp_isoelectric;
	}

	/**
	 * Plays the warning tone unless alerts are muted by alert_value.
	 */
	public void playSound() {
		if (!alert_value) {
			try {
				MediaPlayer titleSound = MediaPlayer.create(MainActivity.this,
						R.raw.warning_tone);
				titleSound.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 1 slides the banner in if it is hidden, 0 slides it out; nothing happens while alerts are
	 * muted.
	 */
	public void showAndHideHeartRateMSG(int visibility) {
		if (!alert_value) {
			TranslateAnimation translateAnimation;
			if (visibility == 1) {
				if (View.GONE == heartRateMSGBG.getVisibility()) {
					translateAnimation = new TranslateAnimation(0, 0, -30, 0);
					translateAnimation.setDuration(1000);
					heartRateMSGBG.startAnimation(translateAnimation);
					heartRateMSGBG.setVisibility(View.VISIBLE);
				}
			} else if (visibility == 0) {
				translateAnimation = new TranslateAnimation(0, 0, 0, -30);
				translateAnimation.setDuration(1000);
				heartRateMSGBG.startAnimation(translateAnimation);
				heartRateMSGBG.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Unboxes a Byte array element by element; a null element throws NullPointerException.
	 */
	public static byte[] toPrimitive(Byte[] array) {
		byte[] results = new byte[array.length];
		for (int i = 0; i < array.length; i++) {
			results[i] = array[i];
		}
		return results;
	}

	/**
	 * Current time as Timestamp text, sent as the upload's created_at.
	 */
	private String getDateTime() {

		Date date = new Date();
		return new Timestamp(date.getTime()).toString();
	}

	/**
	 * Builds the download progress dialog for DIALOG_DOWNLOAD_PROGRESS; other ids give none.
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
	 * OK dialog that also clears btn_clickedd, so the buttons guarded by it work again.
	 */
	private void showDialoge(String msg) {
		String yes = getResources().getString(R.string.btn_ok);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
				MainActivity.this);
		alertBuilder.setMessage(msg).setCancelable(false);
		alertBuilder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				btn_clickedd = false;
			}
		});
		alertBuilder.show();
	}
	/**
	 * Stores the patient and lead type and, for a new session, opens the device chooser; then a
	 * worker thread saves the lead type and starts PatientInformationUploadService if online.
	 * isInfoUpdate true skips the preference and connect steps.
	 */
	private void uploadPatientInfo(final int lead_type,final boolean isInfoUpdate) {
		if (!isInfoUpdate){
		// Resets the not-found views and shows the connect controls, except for external requests.
		if(!shared_req_flag){
			img_device_not_found=(ImageView) findViewById(R.id.img_unable_to_connect);
			txt_unable_to_connect=(TextView) findViewById(R.id.txt_device_not_found);
			txt_unable_to_connect_msg=(TextView) findViewById(R.id.txt_device_not_found_msg);
			txt_connected_devicename = (TextView) findViewById(R.id.txt_connected_devicename);
			txt_last_connected_device = (TextView) findViewById(R.id.txt_last_device);
			
			txt_unable_to_connect_msg.setGravity(Gravity.CENTER);
			txt_unable_to_connect_msg.setText(app_preferences1.getString("hardwareid",
					getResources().getString(
							R.string.msg_please_select_cardiotrack_device_first))
					+ "\n"
					+ getResources().getString(R.string.msg_please_turn_on_deivce));
			txt_unable_to_connect_msg.setVisibility(View.GONE);
		img_device_not_found.setVisibility(View.GONE);
		txt_unable_to_connect.setVisibility(View.GONE);
		
		findViewById(R.id.ecg_chhanel_Controller).setVisibility(View.GONE);
		findViewById(R.id.main_connect_controll2).setVisibility(View.VISIBLE);
		}
			
		patient_pref = getSharedPreferences("patient_info", MODE_PRIVATE);
		patient_pref_edit = patient_pref.edit();
		
		patient_pref_edit.putString("id", String.valueOf(userid));
		// username must hold the name followed by #id, as savePatient and savePatientDetailsIntoDb
		// write it; without # the substring call throws.
		patient_pref_edit.putString("name", username.substring(0,
				username.indexOf("#")));
		patient_pref_edit.putString("age", String.valueOf(userage));
		patient_pref_edit.putString("gender", usergender);

		patient_pref_edit.putInt("leadType", lead_type);
		patient_pref_edit.commit();

		editor = getSharedPreferences("ECG", MODE_PRIVATE).edit();
		editor.putString("username", username);
		editor.putString("gender", usergender);
		editor.putString("id", userid);
		patient_pref_edit.putInt("leadType", lead_type);
		editor.commit();
			// External requests are already connected.
			if (!shared_req_flag) {
			BTConnect();
			}

		}
		app_preferences = getSharedPreferences("mypref", MODE_PRIVATE);
		report_email_id = app_preferences.getString("report_email_id", null);
	
		new Thread(new Runnable() {
			public void run() {
				
			// image_capture decides whether the upload names the patient photo or a blank image.
			if (image_capture)
				imagefile = Environment.getExternalStorageDirectory()
						+ File.separator + userid + ".png";
			else
				imagefile = "blank.png";
				
				myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
				db = new DatabaseManager(getApplicationContext());
				db.open();
				db.updatePatientLeadType(userid, lead_type,isInfoUpdate);
				db.ClosingDatabase();
				myDataBase.close();

				// Upload runs only with a network; the worker thread reads the static patient
				// fields as they are when it gets there.
				if (hasActiveInternetConnection() ) {
					Intent patientInformationUploadService = new Intent(
							getApplicationContext(),
							PatientInformationUploadService.class);
					patientInformationUploadService.putExtra("userid",
							String.valueOf(userid));
					// Name part before #, or empty when there is none.
					patientInformationUploadService.putExtra("username",(username.indexOf("#")>0)?username.substring(0, username.indexOf("#")):"");
					patientInformationUploadService.putExtra("userage",
							String.valueOf(userage));
					patientInformationUploadService.putExtra("usergender",
							usergender);
					patientInformationUploadService
							.putExtra("patientimage",imagefile );
					patientInformationUploadService.putExtra("userlatitude",
							String.valueOf(latitude));
					patientInformationUploadService.putExtra("userlongitude",
							String.valueOf(longitude));
					patientInformationUploadService.putExtra("lead_type",
							String.valueOf(lead_type));
					patientInformationUploadService.putExtra("user_email",
							useremail);
					patientInformationUploadService.putExtra("created_at",
							getDateTime());
					patientInformationUploadService.putExtra("patientdesc",
							userdesc);
					patientInformationUploadService.putExtra("user_spo2",
							user_spo2);
					patientInformationUploadService.putExtra(
							"user_bp_systolic", user_bp_systolic);
					patientInformationUploadService.putExtra(
							"user_bp_diastolic", user_bp_diastolic);
					patientInformationUploadService.putExtra("user_temprature",
							user_temprature);
					patientInformationUploadService.putExtra("user_body_weight",
							user_body_weight);
					patientInformationUploadService.putExtra(
							"user_malaraia_result", user_malaraia_result);
					patientInformationUploadService.putExtra(
							"user_hiv_test_result", user_hiv_test_result);
					patientInformationUploadService.putExtra(
							"user_haemoglobin_measurment",
							user_haemoglobin_measurment);
					patientInformationUploadService.putExtra("user_symptoms",
							user_symptoms);
					
					patientInformationUploadService.putExtra("user_latitude",
							user_latitude);
					patientInformationUploadService.putExtra("user_longitude",
							user_longitude);
					patientInformationUploadService.putExtra("user_mobile_number",
							user_mobile_number);
					patientInformationUploadService.putExtra("user_citizen_id",
							user_citizen_id);
					patientInformationUploadService.putExtra("user_doctor_name",
							user_doctor_name);
					
					
					
					
					patientInformationUploadService.putExtra("user_temprature_type",
							user_temprature_type);
					patientInformationUploadService.putExtra("user_diabetes",
							user_diabetes);
					patientInformationUploadService.putExtra("user_hypertension",
							user_hypertension);
					patientInformationUploadService.putExtra("user_obesity",
							user_obesity);
					patientInformationUploadService.putExtra("user_smoker",
							user_smoker);
					
					
					patientInformationUploadService.putExtra("user_blood_sugar_type",
							user_blood_sugar_type);
					patientInformationUploadService.putExtra("user_blood_sugar",
							user_blood_sugar);
					patientInformationUploadService.putExtra("user_blood_cholesterol",
							user_blood_cholesterol);
					patientInformationUploadService.putExtra("user_doctor_name",
							user_doctor_name);
					
					startService(patientInformationUploadService);
				}
			}
		}).start();

		btn_stop_ecg.setEnabled(true);
		btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);
	}
	/**
	 * Inserts or updates the patient row with placeholder zeros, stores the name as name#id, shows
	 * the patient panel and sets lead type 12.
	 */
	public void savePatient(String id, String patient_name,
			int patient_age, String gender) {
		myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();
		Cursor user_dara_cursor = myDataBase.rawQuery(" select * from user_data where userid = ?",
				new String[] { String.valueOf(id) });
		username = patient_name + "#" + id;
		
		if (user_dara_cursor.getCount()==0)
			  db.addRow(id, username,
					patient_age, gender, "0", "0","", "0", "0", "0", "0", "0", "0", "0", "0", "0", "","","0","0","0","0","0","0","0","0","0","0","",false);
		else
			db.updateRow(id, username,
					patient_age, gender, "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0","0");
		user_dara_cursor.close();
		db.ClosingDatabase();
		myDataBase.close();
		
		patient_information_container.addView(patient_information);
		// Ids longer than 45 characters are cut to 45 for display.
		if (this.patientID != null && !this.patientID.isEmpty() && this.patientID.length() > 45) {
			String tempReport = this.patientID.substring(0, 45);
			patient_id.setText(tempReport);
		} else
			patient_id.setText(this.patientID);
		tpatient_name.setText("");
		
		myDataBase=getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();
		db.updatePatientLeadType(id, 12,false);
		db.ClosingDatabase();
		myDataBase.close();
	}
	

	
	/**
	 * Offers print, PDF or cancel after a recording; each path ends in a restart of this screen,
	 * directly or through onActivityResult.
	 */
	public void showThermalPrinterOrPDF_GenerateDialoge(){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setTitle("Cardiotrack");
		builder.setMessage(getResources().getString(R.string.msg_do_you_want_print_ecg)).setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false);
		builder.setPositiveButton(getResources().getString(R.string.btn_print),
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	
		            	dialog.dismiss();
		            	
		            	selected_channel = 0;
		            	
		            	Intent intent = new Intent(getApplicationContext(), ECGPrinterActivity.class);
						intent.putExtra("ECG_DATA", "New");
						startActivityForResult(intent, REQUEST_FOR_PRINTER);
		                
						btn_clicked = false;
		            	
		            }
		        });
		
		builder.setNegativeButton(getResources().getString(R.string.btn_cancel),new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				releaseWakeLock();
				finish();
				selected_channel = 0;
				
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				releaseWakeLock();
				startActivity(intent);
				
				btn_clicked = false;
				
			}
		});
		
		builder.setNeutralButton(getResources().getString(R.string.btn_generate_pdf),new DialogInterface.OnClickListener() {
			
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				selected_channel = 0;
				PDF_Button = 1;	
				
				// Closed in onActivityResult when PDFActivity returns under REQUEST_FOR_PDF.
				dialoge = new ProgressDialog(MainActivity.this);
				dialoge.setMessage("Please wait generating PDF...");
				dialoge.setCancelable(false);
				dialoge.show();					
    	            	
				Intent intent = new Intent(MainActivity.this, PDFActivity.class);
				intent.putExtra("patient_id", String.valueOf(userid));
				intent.putExtra("live_or_fetch", true);
				startActivityForResult(intent, REQUEST_FOR_PDF);
				
				btn_clicked = false;
				
			}
		});
		        		

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	
	/**
	 * Records the consult request status for userid: Resend for a null response, Under Processing
	 * otherwise, updating an existing specialist-table row or inserting one, then offers the
	 * report.
	 */
	private void handleResponse(String response){
		
		if(response==null){
			
			System.out.println("nothing is there ");
			
			DatabaseManager db=new DatabaseManager(MainActivity.this);
			db.open();
			boolean exist = db.checkPatientExistOnSpecialistTable(userid);
			db.ClosingDatabase();
			
			if(exist){
				updateRequestStatus(userid, "Resend");
			}else{
				insertDisease_status(userid, "Resend");
			}
			
			Toast.makeText(getApplicationContext(), "Oops! Something went wrong. Blank Response coming from server", Toast.LENGTH_LONG).show();
			
			showThermalPrinterOrPDF_GenerateDialoge();
			
		}else{
			
			DatabaseManager db = new DatabaseManager(MainActivity.this);
			db.open();
			boolean exist = db.checkPatientExistOnSpecialistTable(userid);
			db.ClosingDatabase();
			
			if(exist){
				updateRequestStatus(userid, "Under Processing");
			}else{
				insertDisease_status(userid, "Under Processing");
			}
			
			showThermalPrinterOrPDF_GenerateDialoge();
			
		}
		
	}
	
	/**
	 * Inserts a status row for the patient; returns true in every case.
	 */
	private boolean insertDisease_status(String patient_id, String statusText) {
		
		SQLiteDatabase cardioTrackDB = openOrCreateDatabase("mob_ecg",
				Context.MODE_PRIVATE, null);
		
		DatabaseManager db = new DatabaseManager(MainActivity.this);
		db.open();
		db.insertImmI_Patient_disease_status(patient_id,statusText);
		db.ClosingDatabase();
		
		cardioTrackDB.close();
		
		return true;
	}
	
	/**
	 * Writes the same status into all three status values of the patient's row; returns true in
	 * every case.
	 */
	private boolean updateRequestStatus(String patient_id,String status){
		
		SQLiteDatabase cardioTrackDB = openOrCreateDatabase("mob_ecg",Context.MODE_PRIVATE, null);
		
		DatabaseManager db = new DatabaseManager(MainActivity.this);
		db.open();
		db.updateImmI_Patient_disease_status(patient_id,status,status,status);
		db.ClosingDatabase();
		
		cardioTrackDB.close();
		
		return true;
	
	}
	
	/**
	 * Shows every banner whose flag is set for 1.5 s, then hides them all; calls during that time
	 * do nothing because ramLavel is still true. ECG faults take precedence over SpO2 faults in
	 * the fault text.
	 */
	private void showCustomToast() {
		
		if (ramLavel == false) {
			ramLavel = true;
			
			if(ramAlert){
				ramLowView.setVisibility(View.VISIBLE);
			}
			if(batteryAlert){
			batteryLowView.setVisibility(View.VISIBLE);
			}
			if(lowDiscSpace){
				romLowView.setVisibility(View.VISIBLE);
			}
			if(leadOffFlag){
				leadOff_data.setVisibility(View.VISIBLE);
				txtViewLeadOffMessage.setText(leadOffMessage);
			}
			
			if(highMilliVoltFlag){
				highVoltageMessage.setVisibility(View.VISIBLE);
			}
			
			if(ecgFaultFlag|| spo2FaultFlag){
				faultMessageLayout.setVisibility(View.VISIBLE);
				if(ecgFaultFlag){
					txtViewFaultMessage.setText(getResources().getString(R.string.msg_fault_in_ecg));
				}else{
					txtViewFaultMessage.setText(getResources().getString(R.string.msg_fault_in_spo2));
				}
			}

			new CountDownTimer(1500, 500) {

				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					ramLavel = false;
					ramLowView.setVisibility(View.GONE);
					batteryLowView.setVisibility(View.GONE);
					romLowView.setVisibility(View.GONE);
					leadOff_data.setVisibility(View.GONE);
					highVoltageMessage.setVisibility(View.GONE);
					faultMessageLayout.setVisibility(View.GONE);
					
										
				}

			}.start();

		}

	}
	
		
	/**
	 * Reads the whole form into the static patient fields, takes a fresh location and validates in
	 * order: name and age both missing, blank name, age 0 or not a number, age 150 or more, empty
	 * mobile, under 10 characters, then a 0 from UtilClass.checkMobileNumber. savedData true
	 * uploads with lead type 9; false prepares the ECG screen.
	 */
	public void saveEcgAndNonEcgData(EditText Patient_name,RadioGroup radioGrop,EditText age,EditText desc,EditText email,EditText mobile,EditText citizen_id,EditText doctorName,Spinner spinn,Spinner temp_type,Spinner temp,EditText body_weight,Spinner malaraia_test,Spinner hiv_test,EditText haemoglobin_measurment,Spinner user_diabetes_obj,Spinner user_hypertension_obj,Spinner user_obesity_obj,Spinner user_smoker_obj,EditText symtoms,boolean savedData){
		
		// Starts at 0 so an unparsable age fails the age check.
		userage = 0;
		username = Patient_name.getText().toString();
		userdesc = desc.getText().toString().trim();
		useremail = email.getText().toString();
		user_mobile_number = mobile.getText().toString().trim();
		user_citizen_id = citizen_id.getText().toString().trim();
		user_doctor_name = doctorName.getText().toString().trim();
		user_spo2 = spinn.getSelectedItem().toString().trim();
		user_bp_systolic =  Systolic_BP.getText().toString().trim();
		user_bp_diastolic =  Diastolic_BP.getText().toString().trim();
		user_temprature_type = temp_type.getSelectedItem().toString().trim();
		user_temprature = temp.getSelectedItem().toString().trim();
		user_blood_sugar_type = spinn_blood_sugar_type.getSelectedItem().toString().trim();
		user_blood_sugar = spinn_blood_sugar.getSelectedItem().toString().trim();
		user_blood_cholesterol = spinn_blood_cholesterol.getSelectedItem().toString().trim();
		
		user_body_weight = body_weight.getText().toString().trim();
		user_malaraia_result = malaraia_test.getSelectedItem().toString().trim();
		user_hiv_test_result = hiv_test.getSelectedItem().toString().trim();
		user_haemoglobin_measurment = haemoglobin_measurment.getText().toString().trim();
		
		user_diabetes = user_diabetes_obj.getSelectedItem().toString().trim();
		user_hypertension = user_hypertension_obj.getSelectedItem().toString().trim();
		user_obesity = user_obesity_obj.getSelectedItem().toString().trim();
		user_smoker = user_smoker_obj.getSelectedItem().toString().trim();
		
		user_symptoms = symtoms.getText().toString().trim();
		
		long temp_number  = 0;
		
		temp_number = UtilClass.checkMobileNumber(user_mobile_number);
		
		gps = new GPSTracker(this);

		
		// check if GPS enabled
		if (gps.canGetLocation()) {

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		}
		
		user_latitude = String.valueOf(latitude);
		user_longitude = String.valueOf(longitude);
			
        
        try {
        	userage = Integer.parseInt(age.getText().toString());
        }catch(NumberFormatException nfe) {
           Log.e("MainActivity", nfe.getMessage());
        }
       
        int selectedId = radioGrop.getCheckedRadioButtonId();
		// Anything but the female button counts as male.
		if (selectedId == R.id.radioFemale)
			gender = "Female";
		else
			gender = "Male";
				
		this.usergender  = gender;
		

		if(("".equals(username)) && userage == 0) {
			
			showDialoge(getResources().getString(R.string.msg_please_enter_all_patient_details));
			
		}else {
		
			if("".equals(username) || username.trim().equals("")) {
				Patient_name.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_name));
				
			}else if(userage == 0) {
				age.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_age));
				
			}else if(userage >= 150){
				age.requestFocus();
				showDialoge("Please enter valid age");
				
			}else if(user_mobile_number.length() < 1){
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_mobile_number));
				
			}else if(user_mobile_number.length() > 0 && user_mobile_number.length() < 10){
				
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else if(temp_number == 0){
				mobile.getText().clear();
				mobile.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else  {
					
				savePatientDetailsIntoDb(savedData);
					
				if(savedData){
							
					uploadPatientInfo(9,savedData);
					Toast.makeText(getApplicationContext(), "Data Saved", Toast.LENGTH_SHORT).show();
							
				}else{
					
					// The entered vitals go to the main screen's summary.
					SBP_TV.setText(user_bp_systolic);
					DBP_TV.setText(user_bp_diastolic);
					GLU_TV.setText(user_blood_sugar);
					TCHOL_TV.setText(user_blood_cholesterol);
					
					removeAllButtonsFromMid();
					
					// Marks a session as active, which blocks the navigation buttons.
					bluetooth_connect_status = 1;
							
				}
						
			}
		}
							
	}
	

	
	/**
	 * Validates the first tab like saveEcgAndNonEcgData and, if it passes, switches to tab 2 or 3.
	 * Every caller passes the mobile number field as the parameter email, and that is what the
	 * mobile checks read.
	 */
	public void moveNextTabPatientInformation(EditText Patient_name,EditText email,EditText age,RadioGroup radioGrop,LinearLayout patient_Information_Layout,LinearLayout patient_previousMedicalInformation_Layout,LinearLayout patient_snsorInformation_Layout,Button patientInfo_Btn,TextView patientInfo_tv,TextView previousMedicalinfo_tv,TextView snsorInformation_tv,Button summery_Btn,Button uploadButton,int tab){
       
		userage = 0;
		username = Patient_name.getText().toString();
		user_mobile_number = email.getText().toString().trim();
		
		long temp_number  = 0;
		
		temp_number = UtilClass.checkMobileNumber(user_mobile_number);
        
        try {
        	userage = Integer.parseInt(age.getText().toString());
        }catch(NumberFormatException nfe) {
           Log.e("MainActivity", nfe.getMessage());
        }
       
        int selectedId = radioGrop.getCheckedRadioButtonId();
		if (selectedId == R.id.radioFemale)
			gender = "Female";
		else
			gender = "Male";
				
		this.usergender  = gender;
		

		if(("".equals(username)) && userage == 0) {
			
			showDialoge(getResources().getString(R.string.msg_please_enter_all_patient_details));
			
		}else {
		
			if("".equals(username) || username.trim().equals("")) {
				Patient_name.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_name));
				
			}else if(userage == 0) {
				age.requestFocus();
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_age));
				
			}else if(userage >= 150){
				age.requestFocus();
				showDialoge("Please enter valid age");
				
			}else if(user_mobile_number.length() < 1){
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_mobile_number));
				
			}else if(user_mobile_number.length() > 0 && user_mobile_number.length() < 10){
				
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else if(temp_number == 0){
				email.getText().clear();
				email.requestFocus();
				showDialoge(getResources().getString(R.string.msg_please_enter_patient_valid_mobile_number));
				
			}else {
				
				patient_Information_Layout.setVisibility(View.INVISIBLE);
				
				patientInfo_Btn.setVisibility(View.VISIBLE);
				
				patientInfo_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
				patientInfo_tv.setTextColor(getResources().getColor(R.color.black));
				
				
				summery_Btn.setVisibility(View.VISIBLE);
				patientInfo_Btn.setVisibility(View.VISIBLE);
				
				uploadButton.setVisibility(View.GONE);
				
				// tab 2 shows the vitals tab, 3 the other-information tab.
				if(tab ==2){
				
					patient_previousMedicalInformation_Layout.setVisibility(View.VISIBLE);
					patient_snsorInformation_Layout.setVisibility(View.INVISIBLE);

					previousMedicalinfo_tv.setBackground(getResources().getDrawable(R.drawable.tab_selected_button_background));
					snsorInformation_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
					previousMedicalinfo_tv.setTextColor(getResources().getColor(R.color.white));
					snsorInformation_tv.setTextColor(getResources().getColor(R.color.black));
					

				}else if(tab ==3){
					
					patient_previousMedicalInformation_Layout.setVisibility(View.INVISIBLE);
					patient_snsorInformation_Layout.setVisibility(View.VISIBLE);

					
					previousMedicalinfo_tv.setBackground(getResources().getDrawable(R.drawable.menu_button_event));
					snsorInformation_tv.setBackground(getResources().getDrawable(R.drawable.tab_selected_button_background));
					previousMedicalinfo_tv.setTextColor(getResources().getColor(R.color.black));
					snsorInformation_tv.setTextColor(getResources().getColor(R.color.white));
					
				}
						
			}
		}
				
	}
	
	
    
	/**
	 * Marks a live ECG as running and writes the form to user_data: a new id gets a row whose name
	 * is suffixed #userid; an existing id is updated, with null for three stored values.
	 */
	public void savePatientDetailsIntoDb(boolean fromReport)
	{
		GetSharedPrefValues.saveLiveECGRunningStatus(getApplicationContext(), true);
		
		myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg",
				Context.MODE_PRIVATE, null);

		db = new DatabaseManager(getApplicationContext());

		db.open();
		
		Cursor crec = myDataBase.rawQuery(
				" select * from user_data where userid = ?", new String[] { String.valueOf(userid) });
		
		if(crec.getCount() == 0) {
			username = username+ "#"+userid;
			db.addRow(userid, username, userage, this.usergender, userdesc,
					image_file1, useremail, user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight, user_malaraia_result, user_hiv_test_result, user_haemoglobin_measurment, user_symptoms, user_mobile_number, user_citizen_id, user_temprature_type, user_diabetes, user_hypertension, user_obesity, user_smoker, user_blood_sugar_type, user_blood_sugar, user_latitude, user_longitude, user_blood_cholesterol, user_doctor_name, fromReport);
		}else {
			db.updateRow(userid, username,userage, this.usergender, userdesc,image_file1, useremail, null, null, null, user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight, user_malaraia_result, user_hiv_test_result, user_haemoglobin_measurment, user_symptoms);
		}
		
		crec.close();
		db.ClosingDatabase();
		myDataBase.close();
		
		

	}
	
	
	/**
	 * Switches the middle area to the ECG container, shows the lead choices and the patient panel
	 * with id, name and round photo; image_capture records whether a photo file was found.
	 */
	public void removeAllButtonsFromMid() {
		
		mid.removeAllViews();
		mid.addView(conainer3);
		
		findViewById(R.id.main_connect_controll2).setVisibility(View.GONE);
		findViewById(R.id.ecg_chhanel_Controller).setVisibility(View.VISIBLE);
		heartRateBGview.setVisibility(View.GONE);
		heartRateMSGBG.setVisibility(View.GONE);
		
		patient_information_container.addView(patient_information);
		
		patient_id.setText(String.valueOf(userid));
		// stored names carry a "#<userid>" suffix; show only the name part
		int hashIndex = username.indexOf("#");
		tpatient_name.setText("("+(hashIndex >= 0 ? username.subSequence(0, hashIndex) : username)+")");
		
		
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + userid+".png");
		
		GraphicsUtil util = new GraphicsUtil();

		if (imgFile.exists()) {
			image_capture = true;

			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			// Cropped to a circle by GraphicsUtil.
			myBitmap = util.getCircleBitmap(myBitmap,6);

			
			patient_image.setImageBitmap(myBitmap);
		}else {
			
			image_capture = false;
			Bitmap pimg = BitmapFactory.decodeResource(getResources(),R.drawable.patient_image);
			
			patient_image.setImageBitmap(util.getCircleBitmap(pimg,6));
			
		}
		
	
	}
	

	
	/**
	 * Releases the wake lock if it is held.
	 */
	public void releaseWakeLock(){
		try {
			if (this.mWakeLock.isHeld())
				this.mWakeLock.release();
		} catch (Exception e) {
			// the wake lock may not have been acquired
		}
	}
	



	/**
	 * True when the stored device is bonded or bonding. When it is not bonded a dialog offers
	 * pairing through mBtService, whose progress returns to mHandler as codes 4 to 7, and false is
	 * returned.
	 */
	public boolean checkDeviceParedOrNot()
	{
		boolean devicePairedFlag = false;

		app_preferences1 = getSharedPreferences("mypref", MODE_PRIVATE);
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(app_preferences1.getString("bluetoothid", HardwareConnectActivity.bluetoothid));

		if (device.getBondState() == BluetoothDevice.BOND_NONE)
		{
			android.app.AlertDialog.Builder devicePairAlert = new android.app.AlertDialog.Builder(this);
			devicePairAlert.setMessage("Please pair the device " + app_preferences1.getString("hardwareid", HardwareConnectActivity.hardwareid)).setCancelable(false);
			devicePairAlert.setPositiveButton("Pair", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					device_name = device.getName();
					showBTServiceProgressDialog("Searching Cardiotrack Device: " + app_preferences1.getString("hardwareid", HardwareConnectActivity.hardwareid), "Make sure the device is switched on!");
					mBtService.pairBtDevice(device.getName(), device.getAddress());
				}
			});

			devicePairAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			AlertDialog devicePairAlertDialog = devicePairAlert.create();
			devicePairAlertDialog.show();
		}
		else
		{
			devicePairedFlag = true;
		}
		return devicePairedFlag;
	}

	/**
	 * Shows the Bluetooth service progress dialog, or updates it if it already exists.
	 * 
	 * @param title dialog title, left unchanged when null
	 * @param msg dialog message, left unchanged when null
	 */
	private void showBTServiceProgressDialog(String title, String msg)
	{
		// Reusing one dialog lets each pairing stage replace its title and text.
		if (mBTServiceDialog != null)
		{
			if (title != null)
			{
				mBTServiceDialog.setTitle(title);
			}
			if (msg != null)
			{
				mBTServiceDialog.setMessage(msg);
			}
			if (!mBTServiceDialog.isShowing())
			{
				mBTServiceDialog.show();
			}
		}
		else
		{
			mBTServiceDialog = ProgressDialog.show(this, title, msg, true);
			mBTServiceDialog.show();
		}
	}

	/**
	 * Closes the Bluetooth service progress dialog.
	 */
	private void closeBTServiceProgressDialog()
	{
		// Set to null so the next show builds a new dialog.
		if (mBTServiceDialog != null)
		{
			mBTServiceDialog.cancel();
			mBTServiceDialog = null;
		}
	}


	/**
	 * Judges which electrodes are off from the zero counts since the last call, with 40 as the
	 * threshold, then resets all counts. Checks run in order and the first match sets the message.
	 */
	public void showLeadOffSignal()
	{
		// All channels 4 to 9 off: with every limb channel fine it is a six-lead setup and no
		// message; otherwise a limb lead is off.
		if (lead_4_off_count >= lead_off_signal_count_value && lead_5_off_count >= lead_off_signal_count_value && lead_6_off_count >= lead_off_signal_count_value && lead_7_off_count >= lead_off_signal_count_value
				&& lead_8_off_count >= lead_off_signal_count_value && lead_9_off_count >= lead_off_signal_count_value)
		{
			if (lead_1_off_count < lead_off_signal_count_value && lead_2_off_count < lead_off_signal_count_value && lead_3_off_count < lead_off_signal_count_value && lead_10_off_count < lead_off_signal_count_value
					&& lead_11_off_count < lead_off_signal_count_value && lead_12_off_count < lead_off_signal_count_value)
			{
				Log.e("lead off", "six channel loop");
				leadOffFlag = false;
				leadOffMessage = "";
			}
			else
			{
				Log.e("lead off", "One or more limb leads are not connected. Please connect the leads for ECG signal.");
				leadOffFlag = true;
				leadOffMessage = getResources().getString(R.string.msg_one_or_more_limb_leads_off);
				showCustomToast();
			}
		}
		else if (lead_1_off_count >= lead_off_signal_count_value && lead_2_off_count >= lead_off_signal_count_value && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value
				&& lead_11_off_count >= lead_off_signal_count_value && lead_12_off_count >= lead_off_signal_count_value)
		{
			// All limb channels off reads as the right arm.
			Log.e("lead off", "Right Arm lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_right_arm_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count >= lead_off_signal_count_value && lead_2_off_count == 0 && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value && lead_11_off_count >= lead_off_signal_count_value
				&& lead_12_off_count >= lead_off_signal_count_value)
		{
			// Channel 2 clean while the other limb channels are off: left arm.
			Log.e("lead off", "Left Arm lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_left_arm_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count >= lead_off_signal_count_value && lead_3_off_count >= lead_off_signal_count_value && lead_10_off_count >= lead_off_signal_count_value && lead_11_off_count >= lead_off_signal_count_value
				&& lead_12_off_count >= lead_off_signal_count_value && lead_4_off_count >= lead_off_signal_count_value && lead_5_off_count >= lead_off_signal_count_value && lead_6_off_count >= lead_off_signal_count_value
				&& lead_7_off_count >= lead_off_signal_count_value && lead_8_off_count >= lead_off_signal_count_value && lead_9_off_count >= lead_off_signal_count_value)
		{
			// Channel 1 clean and every other channel off: left leg.
			Log.e("lead off", "Left Leg lead is disconnected. Please connect the lead for ECG signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_left_leg_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_4_off_count >= lead_off_signal_count_value)
		{
			// Every limb channel exactly clean and one chest channel off names that chest lead, V1
			// here and V2 to V6 below.
			Log.e("lead off", "V1 lead is disconnected. Please connect the lead for V1 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v1_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_5_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V2 lead is disconnected. Please connect the lead for V2 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v2_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_6_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V3 lead is disconnected. Please connect the lead for V3 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v3_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_7_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V4 lead is disconnected. Please connect the lead for V4 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v4_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_8_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V5 lead is disconnected. Please connect the lead for V5 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v5_lead_off);
			showCustomToast();
		}
		else if (lead_1_off_count == 0 && lead_2_off_count == 0 && lead_3_off_count == 0 && lead_10_off_count == 0 && lead_11_off_count == 0 && lead_12_off_count == 0 && lead_9_off_count >= lead_off_signal_count_value)
		{
			Log.e("lead off", "V6 lead is disconnected. Please connect the lead for V6 signal.");
			leadOffFlag = true;
			leadOffMessage = getResources().getString(R.string.msg_v6_lead_off);
			showCustomToast();
		}
		else
		{
			leadOffFlag = false;
			leadOffMessage = "";
		}

		lead_1_off_count = 0;
		lead_2_off_count = 0;
		lead_3_off_count = 0;
		lead_4_off_count = 0;
		lead_5_off_count = 0;
		lead_6_off_count = 0;
		lead_7_off_count = 0;
		lead_8_off_count = 0;
		lead_9_off_count = 0;
		lead_10_off_count = 0;
		lead_11_off_count = 0;
		lead_12_off_count = 0;
	}


	/**
	 * Asks before stopping; externalCall true shows the signal overload text. closeAlertDailogFlag
	 * keeps it to one dialog.
	 */
	public void showStopEcgDialog(boolean externalCall)
	{
		if (!closeAlertDailogFlag)
		{
			closeAlertDailogFlag = true;
			AlertDialog.Builder stopECGAlertDialog = new AlertDialog.Builder(MainActivity.this);

			stopECGAlertDialog.setTitle("Cardiotrack");
			stopECGAlertDialog.setMessage(externalCall ? getResources().getString(R.string.msg_signal_overload) : getResources().getString(R.string.msg_do_you_want_to_stop_ecg)).setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false)
					.setPositiveButton(getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							btn_clicked = false;
							closeAlertDailogFlag = false;
							dialog.cancel();
							button_count = 0;
							// Recording: stop streaming first, save the last window and its row,
							// store the file range with save_data, then go to the report: PDF for
							// external callers, RegisterPatient with automatic consult, else the
							// print or PDF dialog.
							if (save_and_upload)
							{
								currentuserid = String.valueOf(userid);
								clear_screen_count = 0;

								BluetoothClient.resetConnection();

								// saveinfile has to run before the row is added, since it sets
								// mFilename.
								if (saveinfile())
								{
									Date date = new Date();
									Timestamp curDate = new Timestamp(date.getTime());
									String currentdate = String.valueOf(curDate);

									myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
									db = new DatabaseManager(getApplicationContext());
									db.open();
									db.addPatientFile(userid, mFilename.toString(), heart_rate, currentdate, P_time_diffrence, PR_Time_Segment, PR_Interval, qrs_time_diffrence, ST_time_segment, T_time_diffrence, QT_Interval, QTc_Interval, RR_Interval, heart_msg, hr_msg_time, string_qrs_axis,
											spo2_value_string);
									if (spo2_value_string != 0)
									{
										db.updateSPO2(userid, String.valueOf(spo2_value_string));
									}
									db.ClosingDatabase();
									myDataBase.close();

								}

								setRecurringAlarm(MainActivity.this);
								clear_screen();
								canvas_clear_screen();
								channel.setVisibility(Spinner.GONE);
								grid_size = 1;
								six_channel = false;
								// Files are numbered from 1, so the range is 1 to the number
								// written.
								firstFile = "1";
								lastFile = String.valueOf(fileCollect.size());
								try
								{
									save_data(service_stat, String.valueOf(userid));
								}
								catch (Exception ex)
								{
									System.out.println("Error: OnClick btn_stop_ECG");
								}

								GetSharedPrefValues.saveLiveECGRunningStatus(getApplicationContext(), false);

								exl_flag = true;

								btn_stop_ecg.setEnabled(false);
								btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
								plotstatus = false;

								setRecurringAlarm(MainActivity.this);

								if (shared_req_flag)
								{
									selected_channel = 0;
									PDF_Button = 1;
									Intent in = new Intent(MainActivity.this, PDFActivity.class);
									in.putExtra("patient_id", userid);
									in.putExtra("share_req", true);
									startActivityForResult(in, 10);
									btn_clicked = false;
								}
								else if (automatic_consult_value)
								{
									new RegisterPatient().execute();
									btn_clicked = false;
								}
								else
								{
									showThermalPrinterOrPDF_GenerateDialoge();
								}
							}
							else
							{
								// Not recording: reset and restart the screen.
								BluetoothClient.resetConnection();
								clear_screen();
								canvas_clear_screen();
								grid_size = 1;
								six_channel = false;
								btn_stop_ecg.setEnabled(false);
								btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
								plotstatus = false;

								releaseWakeLock();
								finish();
								selected_channel = 0;
								Intent in = new Intent(MainActivity.this, MainActivity.class);
								startActivity(in);

								btn_clicked = false;
							}

						}
					});
			stopECGAlertDialog.setNegativeButton(getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
							btn_clicked = false;
							closeAlertDailogFlag = false;
						}
					});
			AlertDialog alert2 = stopECGAlertDialog.create();
			alert2.show();
		}

	}

	/**
	 * Non-cancelable license dialog in the shared dialog slot; back closes the activity, and the
	 * agree button sends EulaAccept when online, or toasts and reads the location.
	 */
	public void showLicenseAgreementDialog()
	{
		if (addNewPatientDialoge == null || !addNewPatientDialoge.isShowing())
		{
			LayoutInflater inflater1 = getLayoutInflater();
			View licenseAgreementView = inflater1.inflate(R.layout.license_dailog_layout, null);
			addNewPatientDialoge = new AlertDialog.Builder(MainActivity.this).create();
			int width1 = getWindowManager().getDefaultDisplay().getWidth();

			Button btn_agree = (Button) licenseAgreementView.findViewById(R.id.btn_i_agree);

			TextView txt_license_terms = (TextView) licenseAgreementView.findViewById(R.id.txt_license_agreement_dialog);

			licenseAgreementTextView(txt_license_terms);

			btn_agree.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					boolean internetStatus = new CheckInternetStatus(MainActivity.this).isNetworkConnected();
					if (internetStatus)
					{
						new EulaAccept().execute(GetSharedPrefValues.getDoctorId(MainActivity.this));
					}
					else
					{
						Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
						if (gps.canGetLocation())
						{
							latitude = gps.getLatitude();
							longitude = gps.getLongitude();
						}
						else
						{
							gps.showSettingsAlert();
						}
					}
				}
			});

			addNewPatientDialoge.setView(licenseAgreementView);
			addNewPatientDialoge.setCancelable(false);

			addNewPatientDialoge.setOnKeyListener(new DialogInterface.OnKeyListener()
			{
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2)
				{
					// the back key closes the activity; all keys are consumed
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						finish();
					}
					return true;
				}
			});
			addNewPatientDialoge.show();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			addNewPatientDialoge.getWindow().setLayout(width, RelativeLayout.LayoutParams.WRAP_CONTENT);

		}
	}



    /**
     * Builds the license text with two clickable spans, privacy policy and EULA, each downloading
     * its document with DownloadFile when online.
     */
    private void licenseAgreementTextView(TextView text1) {

        SpannableStringBuilder ssb = new SpannableStringBuilder("Dear Cardiotrack User,\n\nWe have revised our terms & conditions mentioned in ");
        ClickableSpan abc = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
                if (cs.isNetworkConnected()) {
                    new DownloadFile().execute("privacy_policy");
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        };
        ssb.append("privacy policy");
        // The span covers the text just appended: from the length minus its length to the end.
        ssb.setSpan(abc, ssb.length() - "privacy policy".length(), ssb.length(), 0);
        ssb.append(" and End User License Agreement");

        ClickableSpan cba = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
                if (cs.isNetworkConnected()) {
                    new DownloadFile().execute("eula");
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        };
        ssb.append("(EULA)");
        ssb.setSpan(cba, ssb.length() - "(EULA)".length(), ssb.length(), 0);
        ssb.append("\n\nPlease click below to continue further.");

        text1.setMovementMethod(LinkMovementMethod.getInstance());
        text1.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Opens a PDF in an external viewer: above Android 6 through FileProvider with a read grant,
     * otherwise with a file URI; a toast if no viewer exists.
     */
    public void showDialog(File pdfurl) {
        Uri path;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            path = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", pdfurl);
            i.setDataAndType(path, "application/pdf");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            path = Uri.fromFile(pdfurl);
            i.setDataAndType(path, "application/pdf");
        }
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this,
                    "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks whether a reading already saved should be used: Yes keeps it, No clears the BP fields
     * and heart rate, or resets the sugar spinner.
     */
    private void showDialogDuplicateBpOrSugarReading(final boolean bp) {

        String yes = getResources().getString(R.string.btn_yes);
        String no = getResources().getString(R.string.btn_no);

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        String msg;

        if (bp){
            msg = getResources().getString(R.string.blood_pressure_not_recorded_yet);
            dialog.setMessage(msg).setCancelable(false);
        }else {
            msg=getResources().getString(R.string.blood_sugar_not_recorded_yet);
            dialog.setMessage(msg).setCancelable(false);
        }

        dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int id) {
                btn_clickedd=false;
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int id) {
                btn_clickedd=false;
                dialog.dismiss();

                if (bp){
                    Systolic_BP.getText().clear();
                    Diastolic_BP.getText().clear();
                    tv_hr.setText("");

                }else {

                    spinn_blood_sugar.setSelection(0);
                }
            }
        });
        dialog.show();

    }


    /**
     * Registers the patient for a specialist consult. A two-minute countdown cancels the task if
     * it is still running, which leads to onCancelled. Each outcome records a status and ends in
     * the print or PDF dialog.
     */
    public class RegisterPatient extends AsyncTask<Void, Void, String> {
        JSONObject jsonObj;
        RegisterPatient asyncObject;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait registering patient");
            progressDialog.setCancelable(false);
            progressDialog.show();

            asyncObject = RegisterPatient.this;

            // The dialog counts down the remaining seconds of the two-minute limit.
            new CountDownTimer((2 * 60 * 1000), 1 * 1000) {

                public void onTick(long millisUntilFinished) {
                    progressDialog.setMessage("Please wait registering patient Time Left : " + millisUntilFinished / 1000 + " Sec");
                }

                public void onFinish() {
                    // cancel(false) does not interrupt the request; when it returns, AsyncTask
                    // calls onCancelled instead of onPostExecute.
                    if (asyncObject.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncObject.cancel(false);
                    }
                }
            }.start();

        }

        @Override
        protected String doInBackground(Void... params) {
            String response;
            CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
            if (cs.isNetworkConnected()) {
                SharedPreferences app_preferences = getSharedPreferences("ECG", MODE_PRIVATE);
                // The id saved in the ECG preferences wins; the server id is doctor
                // id@alias@userid and the name is the part before #.
                userid = app_preferences.getString("id", userid);
                response = new WebServiceTask().objRegisterPatient(sharedPrefranceManager.getDoctorID() + "@"
                                + sharedPrefranceManager.getDoctorAlias() + "@" + userid,
                        username.substring(0, username.indexOf("#")), usergender,
                        String.valueOf(userage), user_mobile_number, useremail, "Pending", "A");
            } else {
                // Marker for no connection, checked in onPostExecute.
                response = "no_internet";
            }
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (result != null && "no_internet".equalsIgnoreCase(result)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();

                DatabaseManager db = new DatabaseManager(MainActivity.this);
                db.open();
                boolean status = db.checkPatientExistOnSpecialistTable(userid);
                db.ClosingDatabase();

                if (status) {
                    updateRequestStatus(userid, "Resend");
                } else {
                    insertDisease_status(userid, "Resend");
                }

                showThermalPrinterOrPDF_GenerateDialoge();
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    // success is forwarded to handleResponse; No specialist assigned records
                    // nothing; any other message is stored as Resend. Both non-success cases toast
                    // the message.
                    String status = obj.getString("message");

                    if ("success".equalsIgnoreCase(status)) {
                        handleResponse(status);
                    } else {
                        if (!"No specialist assigned".equalsIgnoreCase(status)) {
                            DatabaseManager db = new DatabaseManager(MainActivity.this);
                            db.open();
                            boolean ansStatus = db.checkPatientExistOnSpecialistTable(userid);
                            db.ClosingDatabase();

                            if (ansStatus) {
                                updateRequestStatus(userid, "Resend");
                            } else {
                                insertDisease_status(userid, "Resend");
                            }
                        }

                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
                        showThermalPrinterOrPDF_GenerateDialoge();
                    }

                } catch (JSONException e) {
                    // Unreadable response: stored as Resend.
                    DatabaseManager db = new DatabaseManager(MainActivity.this);
                    db.open();
                    boolean status = db.checkPatientExistOnSpecialistTable(userid);
                    db.ClosingDatabase();

                    if (status) {
                        updateRequestStatus(userid, "Resend");
                    } else {
                        insertDisease_status(userid, "Resend");
                    }
                    Toast.makeText(getApplicationContext(), "Oops! Something went wrong. JSONException", Toast.LENGTH_LONG).show();
                    showThermalPrinterOrPDF_GenerateDialoge();
                }
            }
        }

        /**
         * Timeout: stored as Resend and the report dialog follows.
         */
        protected void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            DatabaseManager db = new DatabaseManager(MainActivity.this);
            db.open();
            boolean status = db.checkPatientExistOnSpecialistTable(userid);
            db.ClosingDatabase();

            if (status) {
                updateRequestStatus(userid, "Resend");
            } else {
                insertDisease_status(userid, "Resend");
            }

            Toast.makeText(getApplicationContext(), "internet speed is too slow please try again!", Toast.LENGTH_SHORT).show();
            showThermalPrinterOrPDF_GenerateDialoge();
        }
    }


    /**
     * Downloads a document by id, saves it as <id>.pdf under ECG/PDF_Report on the SD card and
     * opens it; a null result or a write error gives a toast.
     */
    public class DownloadFile extends AsyncTask<String, Integer, byte[]> {
        ProgressDialog progressDialog;
        String doc_id = "";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", "Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            // doc_id names the saved file.
            doc_id = params[0];
            return new WebServiceTask().downloadDocumentFromServer(params[0]);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    // Fixed folder, created if missing.
                    File storageDir = new File("/sdcard/ECG/PDF_Report");
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }
                    File path = new File(storageDir, doc_id + ".pdf");
                    OutputStream output = new FileOutputStream(path);
                    output.write(result);
                    output.close();
                    showDialog(path);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows stored devices in a searchable grid. doInBackground does nothing; onPostExecute reads
     * the add_hardware table on the main thread.
     */
    protected class GetAllDeviceListFromDataBase extends AsyncTask<Void, Void, Void> {
        AlertDialog deviceDialog;

        protected void onPreExecute() {
            dialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.msg_loading),
                    getResources().getString(R.string.msg_loading), true);
            dialog.show();
        }

        protected void onPostExecute(Void result) {
            btn_clickedd=false;
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view_pair = inflater.inflate(R.layout.list_of_device, null);
            SearchView searchview = null;
            mPairedDevices = new ArrayList<>();
            GridView pairedListView = (GridView) view_pair.findViewById(R.id.paired_devices);
            pairedListView.setEmptyView(view_pair.findViewById(R.id.empty));
            searchview = (SearchView) view_pair.findViewById(R.id.searchViewForDevice);
            final AlertDialog.Builder paired_dialog = new AlertDialog.Builder(MainActivity.this);
            paired_dialog.setView(view_pair);
            paired_dialog.setTitle(getResources().getString(R.string.msg_select_device_to_connect));
            deviceDialog = paired_dialog.create();
            deviceDialog.show();

            deviceDialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());

            // device_details pairs each hardware id with its address for getaddress.
            device_details = new ArrayList<>();
            myDataBase = getApplication().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);

            db = new DatabaseManager(getApplicationContext());
            db.open();
            Cursor c = myDataBase.rawQuery("Select * from add_hardware", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HardwarelistBean hb = new HardwarelistBean();
                        mPairedDevices.add(c.getString(c.getColumnIndex("hardwareid")));
                        hb.setHardware_id(c.getString(c.getColumnIndex("hardwareid")));
                        hb.setBluetooth_id(c.getString(c.getColumnIndex("bluetoothid")));
                        device_details.add(hb);
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.ClosingDatabase();
            myDataBase.close();

            final CustomGridAdapter customGridAdapter = new CustomGridAdapter(getApplicationContext(),
                    mPairedDevices, app_preferences1.getString("hardwareid", ""));
            pairedListView.setAdapter(customGridAdapter);
            pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    // The tapped text is the hardware id; getaddress stores it as the default,
                    // connectbtnstat becomes true, and pairing is checked.
                    String hardwareId = ((TextView) itemView).getText().toString();
                    device_address = getaddress(hardwareId);
                    if (device_address != null) {
                        editor1 = getSharedPreferences("mypref",
                                Context.MODE_PRIVATE).edit();
                        editor1.putString("connectbtnstat", "true");
                        editor1.commit();
                        Toast.makeText(getApplicationContext(),
                                "Cardiotrack Device " + hardwareId + " selected as default device", Toast.LENGTH_LONG).show();
                    }

                    deviceDialog.cancel();
                    checkDeviceParedOrNot();
                }
            });


            searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filters the grid as the user types.
                    customGridAdapter.filter(newText.toString());
                    return false;
                }
            });

            dialog.cancel();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }


    public void checkLeadOff() {
    }

    /**
     * Progress dialog that hides its numeric counter by setting the framework's mProgressNumber
     * view to GONE through reflection, leaving the percentage; if that fails the dialog works as
     * usual.
     */
    public class CustomProgressDialog extends ProgressDialog {
        public CustomProgressDialog(Context context) {
            super(context);

        }

        protected void onCreate(Bundle savedinstancestate) {
            super.onCreate(savedinstancestate);

            try {
                Method mSetMessageView = TextView.class.getMethod(
                        "setVisibility", new Class[]{Integer.TYPE});
                Field[] fields = getClass().getSuperclass()
                        .getDeclaredFields();
                for (Field field : fields) {
                    if (field.getName().equalsIgnoreCase("mProgressNumber")) {
                        field.setAccessible(true);
                        TextView value = (TextView) field.get(this);
                        mSetMessageView.invoke(value,
                                new Object[]{Integer.valueOf(View.GONE)});
                    }
                }
            } catch (Exception e) {
                Log.e(
                        "custom progress dialog",
                        "Failed to invoke the progressDialog method 'setVisibility' and set 'mProgressNumber' to GONE.",
                        e);
            }
        }
    }

    /**
     * Records license acceptance with a GET to the configured base URL plus
     * eula_accept/by_user_id/<id>. The dialog is built when the task object is created, so the
     * task has to be created on the main thread.
     */
    private class EulaAccept extends AsyncTask<String, Void, String> {
        ProgressDialog dialog = ProgressDialog.show(MainActivity.this, "", "Please wait...", true);
        String user_id = "";
        int status = 0;

        protected String doInBackground(String... urls) {
            String response = "";
            user_id = urls[0];
            String url_select = GetSharedPrefValues.getUrl(getApplicationContext()) + "eula_accept/by_user_id" + "/" + urls[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url_select);
            try {
                HttpResponse httpResponse = httpClient.execute(httpget);
                // status stays 0 when the request fails, which leads to the server error toast.
                status = httpResponse.getStatusLine().getStatusCode();
                InputStream inputStream = httpResponse.getEntity().getContent();
                UtilClass utilObj = new UtilClass();
                response = (utilObj.inputStreamToString(inputStream)).toString();

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            return response;
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            // Only status 200 with the body success stores Y, closes the dialog and reads the
            // location.
            if (status == 200) {
                if (result.equalsIgnoreCase("success")) {
                    sharedPrefranceManager.putEula_Accept("Y");
                    if (addNewPatientDialoge != null && addNewPatientDialoge.isShowing()) {
                        addNewPatientDialoge.dismiss();
                        addNewPatientDialoge = null;
                    }

                    if (gps.canGetLocation()) {
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                    } else {
                        gps.showSettingsAlert();
                    }

                } else {
                    Toast.makeText(MainActivity.this, "Request sending fail, Please Try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "Server Error,Please Try again!", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
