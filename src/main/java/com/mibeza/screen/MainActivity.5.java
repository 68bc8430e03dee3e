package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.PatientBean;
import com.mibeza.support.AgeCalculator;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity {


    AlertDialog addNewPatientDialoge;
    RelativeLayout patient_information_container;
    TextView tv_hr;
    public static boolean btn_clicked = false;

    static String userid;
    SharedPrefranceManager sharedPrefranceManager;

    private static ProgressDialog dialog;

    EditText Systolic_BP, Diastolic_BP;

    TextView SBP_TV, DBP_TV, GLU_TV, TCHOL_TV;

    private Spinner spinn_blood_sugar_type, spinn_blood_sugar, spinn_blood_cholesterol;

    String last_Date_bp_scan;

    static String conn_btn_st;

    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);

    /**
     * @param isnew If true, the form is filled from the stored patient and opened in edit mode
     * @param id    Id of the patient to load when isnew is true
     */
    public void showPatientEntryForm(boolean isnew, String id) {

        PatientBean patient_obj = null;
        if (isnew) {

            patient_obj = new DatabaseManager(this).getPatientInfo(id);
        }

        if (addNewPatientDialoge == null
                || !addNewPatientDialoge.isShowing()) {

            long value = (long) (Math.random() * 99999);
            if (value <= 10000) {
                value = (long) value + 10000;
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
                                            if (Build.VERSION.SDK_INT >= 11) {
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

            final TextView patient_infromationTab = tab_patient_infromation;
            final LinearLayout patient_infromation_container_layout = patient_infromation_layout;

            final TextView bp_glucose_cholesterolTab = tab_bp_glucose_cholesterol;
            final LinearLayout bp_glu_chlos_container_layout_cnt = bp_glu_chlos_container_layout;

            final TextView patient_other_informationTab = tab_patient_other_information;
            final LinearLayout other_parameter_container_layout_cnt = other_parameter_container_layout;

            final Button btn_start_cnt = btn_start;
            final Button btn_save_patient_information_non_ecg_cnt = btn_save_patient_information_non_ecg;
            final Button btn_next_patient_entry_form_cnt = btn_next_patient_entry_form;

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


            btn_save_patient_information_non_ecg.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (last_Date_bp_scan != null && last_Date_bp_scan.length() > 1) {
                        sharedPrefranceManager.putLast_bp_measurement_date(last_Date_bp_scan);
                        last_Date_bp_scan = "";
                    }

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

            btn_connect_bp.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i("MainActivity", "Selecting BP Device");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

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
}
