package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.mibeza.other.HardwarelistBean;
import com.mibeza.utill.SharedPrefranceManager;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.Calendar;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    String patientID;

    public static boolean btn_clicked;
    String last_Date_bp_scan;
    ProgressDialog dialoge;
    com.mibeza.utill.SharedPrefranceManager sharedPrefranceManager;

    static SharedPreferences app_preferences1;
    static SharedPreferences.Editor editor1;

    static String userid;
    static ArrayList<String> timeCollect;
    static String device_address;

    TextView txt_unable_to_connect_msg;
    String searchFirstName = "";
    String searchLastName = "";
    String searchGender = "";
    int searchAge = 0;
    boolean searchGenderBoolean = false;


    private GoogleApiClient client2;

    private BluetoothClient bClient = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private ArrayList<HardwarelistBean> device_details;

    static int screen_limit = Splash_ScreenActivity.screen_wid;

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

    static String java_web_service_main = "android-app://com.mibeza.screen.prod/http/host/path";
    TextView tv_hr;
    private Spinner spinn_blood_sugar;
    private Spinner spinn_blood_cholesterol;

    AlertDialog addNewPatientDialoge;
    EditText Systolic_BP;
    EditText Diastolic_BP;

    public void BTConnect() {
        Intent serverIntent = new Intent(this, HardwareConnectActivity.class);
        startActivityForResult(serverIntent, 1);
    }

    protected void clear_time() {
        timeCollect.clear();
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (HardwareConnectActivity.bluetoothid != null)
                        device_address = HardwareConnectActivity.bluetoothid;
                    else
                        device_address = data.getExtras().getString(HardwareConnectActivity.EXTRA_DEVICE_ADDRESS);
                    try {
                        // Get the BluetoothDevice object
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(device_address);
                        bClient.connect(device);
                    } catch (Exception ex) {
                        Toast.makeText(getApplicationContext(),
                                "Not an ECG device ", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;

            case 2:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                }
                else {
                    finish();
                    startActivity(new Intent(MainActivity.this, MainActivity.class));

                }
                break;
            case 4:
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

                            if(sharedPrefranceManager.getLast_bp_measurement_date().equalsIgnoreCase(last_Date_bp_scan))
                            {
                                showDialogDuplicateBpOrSugarReading(true);
                            }

                        } catch (JSONException e) {
                            Log.e("json error","error while parsing json data");
                        }
                    } else if (resultCode == 400) {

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
                            last_Date_bp_scan="";

                        } catch (JSONException e) {
                            Log.e("json error","error while parsing json data");
                        }
                    }

                }
                break;
            case 23:
                if(resultCode == RESULT_OK){
                    String strSugar = data.getStringExtra("result");
                    try {
                        JSONObject jobject = new JSONObject(strSugar);
                        Log.d("json object",jobject.toString());
                        String result = Integer.toString(jobject.getInt("glucose"));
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
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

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
        if (!(addNewPatientDialoge != null && addNewPatientDialoge.isShowing())) {
            int suffix = (int) (Math.random() * 99999);

            if (suffix <= 10000) {
                suffix = suffix + 10000;
            }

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


                        if (searchGenderBoolean) {
                            str += " and user_data.usergender='" + searchGender + "'";
                        }
                        if (searchAge > 0) {
                            str += " and user_data.userage=" + searchAge;
                        }
                        setListData(str);
                    } else {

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

}
