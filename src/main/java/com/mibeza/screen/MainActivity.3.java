package com.mibeza.screen;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import com.mibeza.other.ArchiveAndPurgeBroadCast;
import com.mibeza.other.BluetoothService;
import com.mibeza.other.CheckLicenseBroadCast;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.ScreenShot;
import com.mibeza.utill.SharedPrefranceManager;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.robohorse.gpversionchecker.GPVersionChecker;
import java.util.ArrayList;

public class MainActivity extends Activity {

    static SharedPreferences app_preferences1;
    static ArrayList<String> fileCollect;
    public static double multiplication_factor = 1.0;
    public static boolean btn_clicked, shared_req_flag = false, plotstatus;
    public static boolean btn_quick_start_flag = false;
    static boolean six_channel = false, chest_lead = false, lead12Back = false,
            save_and_upload = false;
    static ArrayList<String> timeCollect;
    static String usergender = "Male", conn_btn_st;
    static int grid_size = 1, button_count;
    static int screen_limit = Splash_ScreenActivity.screen_wid;
    static int screen_heigth = Splash_ScreenActivity.screen_he;
    static int screen_heigth_limit;
    GPSTracker gps;
    double latitude, longitude;
    static int selected_channel;
    static ImageView internet_status;
    TextView patient_id, tpatient_name;
    ImageView patient_image;
    Button btn_patientRecord, btn_lastRecord, btn_connButton,
            btn_connButtonRecord;
    ImageButton btn_profile;
    ImageButton btn_setting;
    RelativeLayout patient_information;
    RelativeLayout patient_information_container;
    RelativeLayout topmenu, mid;
    RelativeLayout container1, conainer3;
    TextView txt_last_connected_device;
    TextView txt_connected_devicename;
    TextView txtViewLeadOffMessage;
    TextView txtViewFaultMessage;
    TextView hrt_rate, hrt_rate_msg;
    TextView txtView_spo2_value;
    TextView txt_P_Wave, txt_PR_Segment, txt_PR_Interval, txt_QTc_Interval,
            txt_QRS_Complex, txt_ST_Segment, txt_T_Wave, txt_QT_Interval,
            txt_RR_Interval, txt_QRS_Degree;
    TextView txt_unable_to_connect, txt_unable_to_connect_msg;
    TextView txtView_battery_value;
    Button btn_dashboard, btn_new_patient, btn_existing_patient,
            btn_quick_start;

    Button btn_6lead_quick, btn_12lead_quick, btn_12LeadBack_quick;
    Button btn_6lead_record, btn_12lead_record, btn_12LeadBack_record;
    Button btn_newEntry;
    LinearLayout heartRateBGview, heartRateMSGBG;
    LinearLayout ramLowView, romLowView, batteryLowView;
    LinearLayout leadOff_data, faultMessageLayout, highVoltageMessage;
    ImageView image_battery_indicator;
    ImageView bluetooth_status;
    LinearLayout main_controller, main_connect_controll,
            main_patient_controll, layout_channel_selection;
    ImageView img_device_not_found;
    ImageView btn_capture_screen;
    ImageView btn_zoom_in, btn_zoom_out;
    ImageView btn_stop_ecg, image_heart;
    Spinner channel;
    ProgressBar progress_spo2;
    SharedPrefranceManager sharedPrefranceManager;
    TableRow row_P_Wave, row_PR_Segment, row_PR_Interval, row_QTc_Interval,
            row_QRS_Complex, row_ST_Segment, row_T_Wave, row_QT_Interval,
            row_RR_Interval, row_QRS_Degree;
    Button btn_ECG_info;

    String patientID;
    static int userage;
    static String username;
    int calledfromintegrationclientcounter = 0;
    boolean btn_clickedd = false;
    String[] allLeadsList = {"12 Lead", "Limb Leads", "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL",
            "aVF", "V1", "V2", "V3", "V4", "V5", "V6"};
    String[] sixLeadList = {"Limb Leads", "Lead 1", "Lead 2", "Lead 3", "aVR", "aVL", "aVF"};
    String[] allLeadsBackList = {"12 Lead", "Limb Leads", "Precordial Leads", "Lead 1", "Lead 2", "Lead 3", "aVR",
            "aVL", "aVF", "V1", "V2", "V3R", "V4R", "V5R", "V6R"};
    private BluetoothClient bClient = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    public ECGView mWaveform = null;
    private int dataIndex = 0;
    private int dataIndex1 = 0;
    private int dataIndex2 = 0;
    private int dataIndex3 = 0;
    private BluetoothService mBtService;
    private GoogleApiClient client2;
    private PowerManager.WakeLock mWakeLock;
    static int analys_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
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

        if (Build.VERSION.SDK_INT > 9) {

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.activity_main);
        new GPVersionChecker.Builder(this).create();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            registerReceiver(checkInternetBroadCast, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));

        }

        sharedPrefranceManager = new SharedPrefranceManager(MainActivity.this);

        Log.e("MainActivity", "inside onCreate()");

        sendBroadcast(new Intent(MainActivity.this, CheckLicenseBroadCast.class));
        sendBroadcast(new Intent(MainActivity.this,
                ArchiveAndPurgeBroadCast.class));
        analys_count = 0;
        BluetoothClient.resetConnection();
        fileCollect = new ArrayList<String>();
        hrt_monitor = new ArrayList<>();
        p_wave_monitor = new ArrayList<>();
        t_wave_monitor = new ArrayList<>();
        timeCollect = new ArrayList<String>();
        clear_screen();
        canvas_clear_screen();
        multiplication_factor = 1.0;

        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
        mWakeLock.acquire();

        channel = (Spinner) findViewById(R.id.spn_chhanel);
        channel.setVisibility(View.GONE);
        topmenu = (RelativeLayout) findViewById(R.id.topmenu);
        bluetooth_status = (ImageView) findViewById(R.id.btn_blutooth);
        internet_status = (ImageView) findViewById(R.id.btn_wifi);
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

        app_preferences1 = getSharedPreferences("mypref", 0);

        alert_value = app_preferences1.getBoolean("alert_value", false);
        automatic_consult_value = getSharedPreferences("mmypref", 0)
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
        app_preferences1 = getSharedPreferences("mypref", 0);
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
        patient_information_container.removeAllViews();
        mid.removeAllViews();
        mid.addView(container1);

        main_controller = (LinearLayout) findViewById(R.id.main_Controller);
        main_connect_controll = (LinearLayout) findViewById(R.id.main_connect_controll);
        main_patient_controll = (LinearLayout) findViewById(R.id.main_patient_controll);

        layout_channel_selection = (LinearLayout) findViewById(R.id.ecg_chhanel_controll);
        btn_connButton = (Button) findViewById(R.id.btn_connect);

        main_controller.removeAllViews();
        if (!getIntent().hasExtra("share_req")) {
            main_controller.addView(main_patient_controll);
            Log.e("MainActivity", "is NOT shared req");
        } else {
            Log.e("MainActivity", "is shared req");
            patientID = (String) getIntent().getStringExtra("patient_id");
            username = patientID;
            usergender = (String) getIntent().getStringExtra("patient_gender");
            userage = (int) getIntent().getIntExtra("patient_age", 0);
            calledfromintegrationclientcounter++;
            shared_req_flag = true;
            main_controller.addView(main_connect_controll);
            BTConnect();
        }

        app_preferences1 = getSharedPreferences("mypref", 0);
        HardwareConnectActivity.bluetoothid = app_preferences1.getString(
                "bluetoothid", HardwareConnectActivity.bluetoothid);
        HardwareConnectActivity.hardwareid =

                app_preferences1.getString("hardwareid",
                        HardwareConnectActivity.hardwareid);

        conn_btn_st = (String) (app_preferences1.getString("connectbtnstat",
                "false"));

        Splash_ScreenActivity.AppActive = true;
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
                    if (multiplication_factor > 0.1) {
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

                channel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        try {
                            ((TextView) parent.getChildAt(0))
                                    .setTextColor(Color.WHITE);
                            ((TextView) parent.getChildAt(0)).setTextSize(12);
                        } catch (Exception e) {
                            Log.e("MainActivity", e.getMessage());
                        }
                        if (!(selected_channel == 0)) {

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
        btn_stop_ecg.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!btn_clicked) {
                    btn_clicked = true;
                    if (PDF_Button == 1) {
                        finish();
                        releaseWakeLock();
                        Intent intent = new Intent(MainActivity.this,
                                MainActivity.class);
                        startActivity(intent);
                        btn_clicked = false;
                    }
                    if (bluetooth_connect_status == 1 && button_count != 0) {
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

        clear_screen();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mBtService = new BluetoothService(this, mHandler);
        bClient = new BluetoothClient(this, mHandler);
        mWaveform = (ECGView) findViewById(R.id.WaveformArea);
        gps = new GPSTracker(this);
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

}
