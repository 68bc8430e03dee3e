package com.mibeza.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import com.mibeza.other.CheckInternetStatus;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class MainActivity extends Activity {

    TextView txtView_spo2_value, txtView_battery_value;
    TextView hrt_rate, hrt_rate_msg, txt_ST_Segment, txt_PR_Interval,
            txt_P_Wave, txt_PR_Segment, txt_QRS_Complex, txt_T_Wave, txt_RR_Interval,
            txt_QT_Interval, txt_QTc_Interval;
    TableRow row_RR_Interval;
    ImageView image_heart, image_battery_indicator;
    LinearLayout heartRateMSGBG;
    boolean spo2andBatteryFlag = false;

    double q_min_value = 0, s_min_value = 0;
    int q_min_value_count = 0;
    int t_start_point = 0;
    int t_min_count = 0;

    int t_wave_max = 0, t_wave_min = 0;
    public int battery_level = 0;
    int lead1 = 0, lead2 = 0, lead3 = 0, lead4 = 0, lead5 = 0, lead6 = 0, lead7 = 0,
            lead8 = 0, lead9 = 0, lead10 = 0, lead11 = 0, lead12 = 0;

    boolean batteryAlert = false;

    /*************Temporary values for time differences*********/
    int heart_rate = 0, qrs_time_diffrence = 0, P_time_diffrence = 0, T_time_diffrence = 0, ST_time_segment = 0,
            QT_Interval = 0, PR_Time_Segment = 0, PR_Interval = 0, RR_Interval;
    int QTc_Interval = 0;
    double s_wave_amlitude = 0.0;
    String heart_msg = "", heart_rate_msg_anal = "";
    String spcl_case = null;
    boolean hrt_type_flag = false;
    int battrey_charging_status = 0;

  private void updateUI() {
    String msgRed = "";
    int value_s_wave_amlitude;
    if (s_wave_amlitude < -0.25) {
      value_s_wave_amlitude = 30;
    } else
      value_s_wave_amlitude = 20;
    Log.e(" Limit ", value_s_wave_amlitude + " " + s_wave_amlitude);

    boolean flag = false;
    try {
      System.out.println("Q min value " + (int) (q_min_value / q_min_value_count) + " S wave min value " + (int) (s_min_value / q_min_value_count));

      System.out.println("T min value " + ((t_wave_max / t_min_count) - (t_start_point / t_min_count)) + " " + ((t_start_point / t_min_count) - (t_wave_min / t_min_count))
              + " " + ((((t_wave_max / t_min_count) - (t_start_point / t_min_count)) < ((t_start_point / t_min_count) - (t_wave_min / t_min_count)))));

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
      txtView_spo2_value.setText("NA");
      txtView_battery_value.setText("NA");
    }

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

  public boolean hasActiveInternetConnection() {
    return new CheckInternetStatus(this).isNetworkConnected();
  }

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
}
