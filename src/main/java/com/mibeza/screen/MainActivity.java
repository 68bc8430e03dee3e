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

/**
 * Main screen activity. Holds the shared state: constants, preferences,
 * patient and user details, lead and waveform buffers, heart-rate and ECG
 * measurement counters, and connection and alert flags.
 */
public class MainActivity extends Activity {
    public static final String DEVICE_NAME = "device_name";
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int UNABLE_CONNECT = 6;
    public static final String TOAST = "toast";
    private static final String TAG = "MainActivity";
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_FOR_PRINTER = 3;
    private static final int REQUEST_FOR_PDF = 4;
    private static final int MAX_SAMPLES = 4000;
    public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
    public static final String prefname = "ECG";
    private static boolean retryButtonClick = false;
    private static ProgressDialog dialog;
    private static final String DATABASE_NAME = "mob_ecg";
    private static final String Table_Name = "user_data";
    static String gender = "Male";
    static String userid;
    static String username;
    static String usergender = "Male";
    static int userage;
    static String userdesc = "";
    static String useremail = "";
    static SharedPreferences patient_pref, app_preferences, app_preferences1;
    static SharedPreferences.Editor patient_pref_edit, editor, editor1;
    static ImageView internet_status;
    static String conn_btn_st;
    static boolean chest_lead = false;
    static int analys_count = 0;
    static int button_count = 0;
    public static boolean btn_quick_start_flag = false;
    static File SDCardRoot = Environment.getExternalStorageDirectory();
    public static File ReportDir = new File((SDCardRoot.getAbsolutePath())
            + "/ECG/PatientReportImage");
    static DecimalFormat df = new DecimalFormat("#.00");
    static boolean six_channel = false;
    static boolean lead12Back = false;
    static int grid_size = 1;
    static boolean save_and_upload = false;
    static boolean image_capture = false;
    static boolean exl_flag = false;
    static int screen_heigth_limit;
    static ArrayList<String> fileCollect;
    static ArrayList<String> timeCollect;
    static DatabaseManager db;
    static FileWriter fw;
    static String user_hypertension = "", user_obesity = "", user_smoker = "", user_symptoms = "", user_spo2 = "", user_temprature = "", user_hiv_test_result = "";
    static String user_blood_sugar = "", user_blood_sugar_type = "", user_malaraia_result = "", user_doctor_name = "", user_citizen_id = "", user_mobile_number = "";
    static String user_latitude = "", user_longitude = "", user_temprature_type = "", user_blood_cholesterol = "", user_bp_systolic = "", user_bp_diastolic = "", user_body_weight = "";
    static String user_diabetes = "", user_haemoglobin_measurment = "", device_name, device_address, image_file1;
    public static boolean btn_clicked;
    public static boolean plotstatus = false;
    public static int clear_screen_count = 0;
    public static double multiplication_factor = 1.0;
    public static float spo2_Intercept = (float) 300.92;
    public static float spo2_slope = (float) 2.51;
    public static boolean shared_req_flag = false;
    static int screen_limit = Splash_ScreenActivity.screen_wid;
    static int screen_heigth = Splash_ScreenActivity.screen_he;
    static int selected_channel;
    static String java_web_service_main = "android-app://com.mibeza.screen.prod/http/host/path";
    static int r_amlitude_finder = 0;
    String[] allLeadsList = {"12 Lead", "Limb Leads",
            "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL",
            "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    String[] sixLeadList = {"Limb Leads", "Lead 1", "Lead 2",
            "Lead 3", "aVR", "aVL", "aVF"};
    String[] allLeadsBackList = {"12 Lead", "Limb Leads",
            "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL",
            "aVF", "V1", "V2", "V3R", "V4R", "V5R", "V6R"};
    int Temp = 0;
    public int ramLimit = 1024;
    public int maxRomLimit = 500;
    public int minRomLimit = 100;
    public double maxMilliVolts = 5.1;
    public double maxLimitMilliVolts = 12.0;
    public boolean highMilliVoltFlag = false;
    String num_file;
    String firstFile;
    String lastFile;
    String bpmPref = "";
    String glucosePref = "";
    private final ArrayList<PatientListSingleBean> patientList = new ArrayList<PatientListSingleBean>();
    AlertDialog addNewPatientDialoge;
    AlertDialog alertforRetryDialog;
    private Spinner spinn_blood_sugar, spinn_blood_sugar_type,
            spinn_blood_cholesterol;
    Spinner channel;
    EditText Systolic_BP, Diastolic_BP;
    ListView patient_list;
    ProgressBar progress_spo2;
    int hr;
    ArrayList<Integer> qrs_start_index, qrs_end_index, P_start_index,
            P_end_index, T_start_index, T_end_index;
    String string_qrs_axis;
    int RR_Interval;
    boolean read_flag_byte = false;
    int ECGbaseline_counter = 0, ECGbaseline = 0, ECGbaseline_lead1 = 0,
            ECGbaseline_AVF = 0;
    double r_wave_amplitude_avg = 0, p_wave_amplitude_avg = 0,
            t_wave_amplitude_avg = 0, baseline_amplitude_avg = 0,
            qrs_wave_amplitude_avg = 0, s_wave_amplitude_avg = 0,
            q_min_value = 0, s_min_value = 0;
    int q_min_value_count = 0;
    int t_start_point = 0, t_min_count = 0;
    int t_wave_max = 0;
    int t_wave_min = 0;
    boolean ECG_Signal = false;
    int p_wave_counter = 0;
    int t_wave_counter = 0;
    int qrs_wave_counter = 0;
    boolean tempbuffer = false;
    ArrayList<Byte> tempBufferData = new ArrayList<Byte>();
    public int counthrp = 0;
    public int spo2_value_string = 0;
    public int spo2_value_avg = 0;
    public int battery_level = 0;
    int counthr = 0;
    int counthri = 0;
    String last_Date_bp_scan;
    boolean btn_clickedd = false;
    TextView SBP_TV, DBP_TV, GLU_TV, TCHOL_TV;
    String patientID;
    private GoogleApiClient client2;
    int calledfromintegrationclientcounter = 0;
    ImageView image_heart;
    TextView tpatient_name, tv_hr;
    String patient_id_string;
    boolean spo2andBatteryFlag = false;
    private ProgressDialog progressDialog;
    private ProgressDialog dialog1;
    TextView patient_id;
    String delete_id;
    Cursor c;
    LinearLayout leadOff_data, heartRateBGview;
    private SQLiteDatabase myDataBase;
    ImageButton btn_profile, btn_setting;
    ImageView patient_image, btn_capture_screen, bluetooth_status;
    TextView txt_connected_devicename;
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
    int sec, mn, msec;
    Calendar c1;
    int read_calender = 0;
    // Raw values, current and previous samples of each of the twelve leads
    int lead1 = 0, lead2 = 0, lead3 = 0, lead4 = 0, lead5 = 0, lead6 = 0,
            lead7 = 0, lead8 = 0, lead9 = 0, lead10 = 0, lead11 = 0, lead12 = 0;
    int lead_1_curr_val = 0, lead_2_curr_val = 0, lead_3_curr_val = 0, lead_4_curr_val = 0,
            lead_5_curr_val = 0, lead_6_curr_val = 0, lead_7_curr_val = 0, lead_8_curr_val = 0,
            lead_9_curr_val = 0, lead_10_curr_val = 0, lead_11_curr_val = 0, lead_12_curr_val = 0;
    int lead_1_old_val = 0, lead_2_old_val = 0, lead_3_old_val = 0, lead_4_old_val = 0,
            lead_5_old_val = 0, lead_6_old_val = 0, lead_7_old_val = 0, lead_8_old_val = 0,
            lead_9_old_val = 0, lead_10_old_val = 0, lead_11_old_val = 0, lead_12_old_val = 0;
    Button btn_ECG_info;
    RelativeLayout container1;
    double latitude, longitude;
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
    private int dataIndexLimit = 14;
    private int spo2valuecounter = 0;
    private int spo2AVGcounter = 0;
    private int spo2_milisecond_counter = 0;
    private File mFilename = null;
    StringBuilder toFile = new StringBuilder();
    String service_stat = "unsink";
    private BluetoothService mBtService;
    private PowerManager.WakeLock mWakeLock;
    private ProgressDialog mBTServiceDialog;
    private ProgressDialog mProgressDialog;
    private boolean bDataAvailable = false;
    int file_counter = 0;
    int heart_rate = 0;
    int heart_rate_prev = 0;
    int heartrate1 = 0;
    int heartrate2 = 0;
    int heartrate3 = 0;
    int heartrate4 = 0;
    int heartrate5 = 0;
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
    int temp_RR_Duration = 0;
    int temp_RR_Counter = 0;
    String heart_msg = "", hr_msg_time = "";
    String heart_rate_msg_anal = "";
    SimpleDateFormat df1 = null;
    int PDF_Button = 0;
    private ArrayList<Integer> hrt_monitor = null;
    private ArrayList<Integer> p_wave_monitor = null;
    private ArrayList<Integer> t_wave_monitor = null;
    String spcl_case = null;
    boolean hrt_type_flag = false;
    String currentuserid = null;

    boolean multflag = true;
    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);
    int toast_connect = 0;
    int bluetooth_connect_status = 0;
    Socket socket = null;
    int ECG_count = 0;
    File pdfReportFile = null;
    boolean alert_value = false;
    boolean automatic_consult_value = false, closeAlertDailogFlag = false;
    CheckInternetBroadCast checkInternetBroadCast = new CheckInternetBroadCast();
    boolean bt_connect_flag = true;
    boolean batteryLevel = false, ramLavel = false, ramAlert = false, batteryAlert = false, lowDiscSpace = false;
    LinearLayout romLowView, ramLowView, batteryLowView, highVoltageMessage, faultMessageLayout;
    boolean leadOffFlag = false, spo2FaultFlag = false, ecgFaultFlag = false;
    TextView txtViewFaultMessage;
    String leadOffMessage = "";
    int battrey_charging_status = 0, faultFlagStatus = 0;
    int lead_1_off_count = 0, lead_2_off_count = 0, lead_3_off_count = 0, lead_4_off_count = 0, lead_5_off_count = 0, lead_6_off_count = 0, lead_7_off_count = 0,
            lead_8_off_count = 0, lead_9_off_count = 0, lead_10_off_count = 0, lead_11_off_count = 0, lead_12_off_count = 0;
    int lead_off_signal_count_value = 40, lead_off_signal_actual_value = 0, lead_off_check_count = 1000;
    int signal_count = 0;
    private ArrayList<String> mPairedDevices;
    private ArrayList<HardwarelistBean> device_details;


}
