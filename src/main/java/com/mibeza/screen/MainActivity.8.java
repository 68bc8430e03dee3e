package com.mibeza.screen;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import com.mibeza.support.EcgAnalysisSupportClass;
import com.mibeza.support.MemoryCount;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class MainActivity extends Activity {


    static DecimalFormat df = new DecimalFormat("#.00");

    ArrayList<Integer> qrs_start_index, qrs_end_index, P_start_index, P_end_index, T_start_index, T_end_index;


    static int analys_count;
    static boolean save_and_upload;

    int ECGbaseline_counter = 0, ECGbaseline = 0;


    double r_wave_amplitude_avg = 0, p_wave_amplitude_avg = 0, t_wave_amplitude_avg = 0, qrs_wave_amplitude_avg = 0, s_wave_amplitude_avg = 0;
    double q_min_value = 0, s_min_value = 0;
    int q_min_value_count = 0, t_start_point = 0, t_min_count = 0, t_wave_max = 0, t_wave_min = 0;
    boolean ECG_Signal = false;
    int p_wave_counter = 0, t_wave_counter = 0;

    public int counthrp = 0;
    int counthr = 0;
    boolean ramAlert = false, lowDiscSpace = false;

    /**
     * Heart rate and wave / segment durations in Milisecond
     **/

    int heart_rate = 0, qrs_time_diffrence = 0, P_time_diffrence = 0, T_time_diffrence = 0;
    int ST_time_segment = 0;
    int QT_Interval = 0, PR_Time_Segment = 0, PR_Interval = 0, QTc_Interval = 0;
    int RR_Interval;

    int p_count = 0, t_count = 0;

    double r_wave_amlitude = 0, p_wave_amlitude = 0, t_wave_amlitude = 0, qrs_wave_amlitude = 0, s_wave_amlitude = 0;

    int temp_RR_Duration = 0, temp_RR_Counter = 0;

    private ArrayList<Integer> hrt_monitor = null, p_wave_monitor = null, t_wave_monitor = null;
    String spcl_case = null;
    boolean hrt_type_flag = false;

    /**
     * this message text view to show message of heart rate
     **/
    TextView hrt_rate_msg;

    SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss:SSS", Locale.ENGLISH);

    public int ramLimit = 1024;
    public int maxRomLimit = 500;
    public int minRomLimit = 100;
    public boolean highMilliVoltFlag = false;
    public double maxMilliVolts = 5.1;
    public double maxLimitMilliVolts = 12.0;


    /**
     * Get Heart rate using QRS
     */
    protected void get_HeartRateWith_QRS(int[] chart_data, ArrayList<String> time_data, int sampling_rate) {

        if (analys_count > 0) {

            if (MemoryCount.freeRamMemorySize(this) < ramLimit) {
                ramAlert = true;
                showCustomToast();
            } else {
                ramAlert = false;
            }


            // chk disc space during otg save and upload state during analysis
            if(save_and_upload) {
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

            p_count = 0;
            t_count = 0;


/*====================================================QRS Determine(Start)===========================================================================================================*/

            qrs_start_index = new ArrayList<Integer>();
            qrs_end_index = new ArrayList<Integer>();

            P_start_index = new ArrayList<Integer>();
            P_end_index = new ArrayList<Integer>();

            T_start_index = new ArrayList<Integer>();
            T_end_index = new ArrayList<Integer>();

            float[] y2 = new EcgAnalysisSupportClass().highPass_for_QRS(chart_data, sampling_rate);
            float[] y3 = new EcgAnalysisSupportClass().lowPass_for_QRS(y2, sampling_rate);

            QRS(y3, sampling_rate);


            //getting qrs end index
            for (int i = 0; i < qrs_start_index.size(); i++) {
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

            aVRQ = getIsoElectricStable(y5, sampling_rate);

            y11 = new EcgAnalysisSupportClass().getIsoElectricFlatSignal(chart_data, y5, sampling_rate);

            new EcgAnalysisSupportClass().reduceMinFromArray(y11, sampling_rate);


/*==============================================================QRS Area (Start)===================================================================================================*/

            double t_QRS_Amplitude_avg = 0;
            double t_SRS_Amplitude_avg = 0;

            double t_RRS_Amplitude_avg = 0;
            // raw units to millivolts
            double amplitude_scale = 0.01f;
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


                    q_min_value += Q_wave_range_value.get(0);

                    s_min_value += S_wave_range_value.get(S_wave_range_value.size() - 1);


                    q_min_value_count++;


                    t_QRS_Amplitude_avg = t_QRS_Amplitude_avg + (R_wave_max_value - aVRQ[qrs_start_index.get(x)]) * amplitude_scale;
                    try {
                        r_wave_amplitude_avg = Double.parseDouble(df.format(t_QRS_Amplitude_avg / (x + 1)));
                    } catch (Exception e) {
                        r_wave_amplitude_avg = t_QRS_Amplitude_avg / (x + 1);
                    }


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
            int counterrrrr = 0;
            boolean brrr = false;
            for (int x = 0; x < p_T_Most_signselect.length - 1; x++) {
                // t wave start point
                if (x > 0 && p_T_Most_signselect[x - 1] == 0 && p_T_Most_signselect[x] == 200 && !brrr) {

                    if (qrs_count < qrs_end_index.size() && x - qrs_end_index.get(qrs_count) > 5 && x - qrs_end_index.get(qrs_count) < 80) {

                        qrs_count++;

                        T_start_index.add(x);
                        t_wave_counter++;
                        brrr = true;
                        counterrrrr = 1;
                    }

                }
                // t wave end point
                else if ((p_T_Most_signselect[x] == 0) && x != 0 && ((p_T_Most_signselect[x - 1] == 200)) && brrr) {

                    if (counterrrrr != 0) {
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
                    brrr = false;
                }
            }


            // find p wave from p blocks and calculate p start and end.

            int km_count = 0, km_check = 0;
            boolean kj = false;

            for (int x = 0; x < P_block_Data_Noise_removel.length - 1; x++) {

                // p wave start point .
                if (x > 0 && P_block_Data_Noise_removel[x - 1] == 0 && P_block_Data_Noise_removel[x] == 200 && !kj) {

                    if (km_count < qrs_end_index.size()) {

                        if (x > qrs_end_index.get(km_count)) {
                            if (km_count < qrs_end_index.size() - 1)
                                km_count++;
                        }

                        if (x - qrs_end_index.get(km_count) <= -40 && x - qrs_end_index.get(km_count) > -80) {
                            km_count++;
                            P_start_index.add(x);

                            p_wave_counter++;

                            kj = true;
                        } else {
                            km_check = 1;
                            kj = true;
                        }

                    }

                }
                // p wave end point .
                else if ((P_block_Data_Noise_removel[x] == 0) && x != 0 && ((P_block_Data_Noise_removel[x - 1] == 200)) && kj) {
                    if (km_check != 0) {
                        km_check = 0;
                        kj = false;
                    } else {
                        P_end_index.add(x);

                        kj = false;
                    }

                }
            }


            // /////**************************************************** P and T Time difference******************************************///////////////////////////////

            int t_time_difference_Summation = 0;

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

            if (r_wave_amlitude < maxLimitMilliVolts && qrs_wave_amlitude > maxMilliVolts) {
                highMilliVoltFlag = true;

                showCustomToast();
            } else {
                highMilliVoltFlag = false;
            }

            //Heart rate calculation
            if (RR_Interval_counter > 0) {
                if (counthrp == 0) {
                    counthrp++;
                    temp_RR_Duration += RR_Interval_duration;
                    temp_RR_Counter += RR_Interval_counter;
                    RR_Interval = RR_Interval_duration / RR_Interval_counter;
                    double formula = (RR_Interval / 1000.0);
                    //Compute QTc calculation by second heart rate formula.
                    QTc_Interval = (int) (QT_Interval / Math.sqrt(formula));
                } else if (counthrp == 1) {
                    counthrp = 0;
                    RR_Interval = (temp_RR_Duration + RR_Interval_duration) / (temp_RR_Counter + RR_Interval_counter);
                    double formula = (temp_RR_Duration + RR_Interval_duration) / (temp_RR_Counter + RR_Interval_counter);
                    formula = (formula / 1000.0);
                    QTc_Interval = (int) (QT_Interval / Math.sqrt(formula));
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
                if (counthr < 10) {
                    counthr++;
                } else {
                    counthr = 0;
                    heart_rate = 0;
                    RR_Interval = 0;
                }
            }
            int ifCount;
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

            QT_Interval = qrs_time_diffrence + ST_time_segment + T_time_diffrence;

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


        if (hrt_monitor.size() == 7) {
            int avg = 0;
            for (Integer a_hrt_monitor : hrt_monitor) {
                avg += a_hrt_monitor;
            }
            int avg_hrt_rate = avg / 7;
            int min_hrt_rate = (Integer) Collections.min(hrt_monitor);

            int diff_count = (int) (((avg_hrt_rate - min_hrt_rate) * 100));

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


        if (analys_count == 0) {
            hrt_rate_msg.setText(getResources().getString(R.string.msg_analysing));
        } else {
            updateUI();
        }

    }
}
