/*
 * Builds a statistics dashboard from the local SQLite database mob_ecg: a bar chart of ECG counts
 * per day and two pie charts of patient age brackets and gender. onCreate first runs
 * setMaleFemaleRatio, setAgeRatio and getECGData, which fill the count fields and the three date
 * lists. Only then does it create the charts, because addData, addDataMaleAndFemale and getDataSet
 * read that state. Each query method opens its own database handles and closes them before
 * returning. The buttons and the back key finish this screen and start another activity.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.mibeza.db.DatabaseManager;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

public class ReportActivty  extends Activity{
    private static final String DATABASE_NAME = "mob_ecg";
    Button btn_newEntry,btn_patientRecord,btn_lastRecord;
    ImageButton btn_profile,btn_setting;
    ImageView internet_status;
    private SQLiteDatabase myDataBase1;
    /**
     * A static helper that each query method reassigns, opens and finally closes with
     * ClosingDatabase; the SQL itself runs on myDataBase1.
     */
    static DatabaseManager db1 ;
    /**
     * Parallel lists, all holding strings. ecg_dates holds each distinct day. At the same index,
     * ecg_date_scan holds that day's count of distinct users, and ecg_date_scan_ubnormal holds the
     * count of distinct users with a non-Normal heart_rate_msg.
     */
    ArrayList<String> ecg_dates,ecg_date_scan,ecg_date_scan_ubnormal;

    /**
     * Filled by setMaleFemaleRatio. A gender with no rows keeps the default 0 and is left out of
     * the gender pie.
     */
    int maleCount,femaleCount,totalCount;
    /**
     * Filled by setAgeRatio. age holds 1 to 10 years, age1 to age9 the following ten-year spans up
     * to 100, and age10 101 to 150. ageTotal holds everyone from 1 to 150.
     */
    int age,age1,age2,age3,age4,age5,age6,age7,age8,age9,age10,age11,ageTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.report_activity);


        //Initialize Button

        btn_newEntry=(Button) findViewById(R.id.btn_newPatient);
        btn_patientRecord=(Button) findViewById(R.id.btn_patientRecord);
        btn_lastRecord=(Button) findViewById(R.id.btn_lastRecord);
        btn_profile=(ImageButton) findViewById(R.id.btn_profile);
        btn_setting=(ImageButton) findViewById(R.id.btn_setting);
        internet_status = (ImageView) findViewById(R.id.btn_wifi);


        // The icon reflects connectivity only at creation time.
        if (checkInternetConnection()) {
            internet_status.setBackgroundResource(R.drawable.wifi);
        } else {
            internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
        }

         ecg_dates = new ArrayList<>();
         ecg_date_scan = new ArrayList<>();
         ecg_date_scan_ubnormal = new ArrayList<>();
        // These three calls must come before chart building, since the chart data methods read the
        // fields and lists they fill.
        setMaleFemaleRatio();
        setAgeRatio();
        getECGData();

        BarChart chart = (BarChart)  findViewById(R.id.chart);
        // ecg_dates become the X labels, and getDataSet's entries use the same indexes, so each
        // pair of bars sits under its own day.
        BarData data = new BarData(ecg_dates, getDataSet());
        chart.setDoubleTapToZoomEnabled(false);
        chart.setBackgroundColor(getResources().getColor(R.color.white));
        chart.setData(data);
        chart.setDescription("ECG Report");
        chart.animateXY(2000, 2000);
        chart.invalidate();

        PieChart mChart = (PieChart) findViewById(R.id.pie_chart);
        PieChart mChart1 = (PieChart) findViewById(R.id.pie_chart1);


        // With percent values on, the chart shows each slice's share of the sum of all slices,
        // which PercentFormatter prints with a percent sign. The entries passed in are already
        // whole-number percentages.
        mChart.setUsePercentValues(true);
        mChart.setDescription("");
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColorTransparent(true);
        mChart.setHoleRadius(20f);
        mChart.setTransparentCircleRadius(35f);
        mChart.setDrawSliceText(false);
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.animateXY(2000, 2000);
        mChart.setData(addData());
        mChart.highlightValues(null);
        mChart.invalidate();

        Legend pie_chart_legend = mChart.getLegend();
        pie_chart_legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        pie_chart_legend.setXEntrySpace(7f);
        pie_chart_legend.setYEntrySpace(5f);

        mChart1.setUsePercentValues(true);
        mChart1.setDescription("");
        mChart1.setDrawHoleEnabled(true);
        mChart1.setHoleColorTransparent(true);
        mChart1.setHoleRadius(20f);
        mChart1.setTransparentCircleRadius(35f);
        mChart1.setRotationAngle(0);
        mChart1.setRotationEnabled(true);
        mChart1.animateXY(2000, 2000);
        mChart1.setData(addDataMaleAndFemale());
        mChart1.highlightValues(null);
        mChart1.setDrawSliceText(false);
        mChart1.invalidate();

        Legend pie_chart_legend1 = mChart1.getLegend();
        pie_chart_legend1.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
        pie_chart_legend1.setXEntrySpace(7f);
        pie_chart_legend1.setYEntrySpace(5f);

        //Click Listener
        btn_newEntry.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Each navigation listener finishes this screen before starting its target, so
                // this screen does not stay on the back stack.
                finish();
                Intent i = new Intent(getApplicationContext(),MainActivity.class);

                startActivity(i);
            }
        });
        //Click Listener
        btn_patientRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(getApplicationContext(),FatchECG.class);

                startActivity(i);
            }
        });
        //Click Listener
        btn_lastRecord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(getApplicationContext(),LastRecord.class);
                i.putExtra("datakey", "no");
                startActivity(i);
            }
        });
        //Click Listener
        btn_profile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(getApplicationContext(),ProfileActivity.class);
                startActivity(i);
            }
        });
        //Click Listener
        btn_setting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent i = new Intent(getApplicationContext(),SettingActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Builds the age pie from the counts filled by setAgeRatio. Each non-zero bracket becomes one
     * slice whose value is its integer percentage of ageTotal; for example, 3 of 7 patients gives
     * 3*100/7 = 42 after truncation. The index c grows only when a slice is added, so slice
     * indexes stay contiguous and match label positions in xVals. Empty brackets get neither a
     * slice nor a legend label.
     */
    private PieData addData() {
        int c=0;
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();



        // The ageTotal check prevents division by zero when no stored age lies between 1 and 150.
        if(age !=0 && ageTotal != 0){//age
            yVals1.add(new Entry(age*100/ageTotal, c));
            xVals.add("1 to 10 years");
            c=c+1;
        }
        if(age1 !=0 && ageTotal != 0){//age1
            yVals1.add(new Entry(age1*100/ageTotal, c));
            xVals.add("11 to 20 years");
            c=c+1;
        }
        if(age2 !=0 && ageTotal != 0){//age2
            yVals1.add(new Entry(age2*100/ageTotal, c));
            xVals.add("21 to 30 years");
            c=c+1;
        }
        if(age3 !=0 && ageTotal != 0){//age3
            yVals1.add(new Entry(age3*100/ageTotal, c));
            xVals.add("31 to 40 years");
            c=c+1;
        }
        if(age4 !=0 && ageTotal != 0){//age4
            yVals1.add(new Entry(age4*100/ageTotal, c));
            xVals.add("41 to 50 years");
            c=c+1;
        }
        if(age5 !=0 && ageTotal != 0){//age5
            yVals1.add(new Entry(age5*100/ageTotal, c));
            xVals.add("51 to 60 years");
            c=c+1;
        }
        if(age6 !=0 && ageTotal != 0){//age6
            yVals1.add(new Entry(age6*100/ageTotal, c));
            xVals.add("61 to 70 years");
            c=c+1;
        }
        if(age7 !=0 && ageTotal != 0){//age7
            yVals1.add(new Entry(age7*100/ageTotal, c));
            xVals.add("71 to 80 years");
            c=c+1;
        }
        if(age8 !=0 && ageTotal != 0){//age8
            yVals1.add(new Entry(age8*100/ageTotal, c));
            xVals.add("81 to 90 years");
            c=c+1;
        }
        if(age9 !=0 && ageTotal != 0){//age9
            yVals1.add(new Entry(age9*100/ageTotal, c));
            xVals.add("91 to 100 years");
            c=c+1;
        }
        // This is the last bracket, so the index is not advanced afterwards.
        if(age10 !=0 && ageTotal != 0){//age10
            yVals1.add(new Entry(age10*100/ageTotal, c));
            xVals.add(">100 years");
        }


        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(20);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // Colors from four templates plus holo blue are concatenated, and the data set hands them
        // to slices in list order.
        for (int cc : ColorTemplate.JOYFUL_COLORS)
            colors.add(cc);

        for (int cc : ColorTemplate.COLORFUL_COLORS)
            colors.add(cc);

        for (int cc : ColorTemplate.LIBERTY_COLORS)
            colors.add(cc);

        for (int cc : ColorTemplate.PASTEL_COLORS)
            colors.add(cc);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        //create pie data object
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(7);
        data.setValueTextColor(Color.BLACK);
        return data;
    }

    /**
     * Builds the gender pie the same way as addData. Male and Female slices hold their integer
     * percentage of totalCount; for example, 4 males of 10 gives 40. A zero count omits the slice,
     * so the Female slice gets index 1 only when a Male slice exists, and 0 otherwise.
     */
    private PieData addDataMaleAndFemale() {
        int c=0;
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();
        ArrayList<String> xVals = new ArrayList<String>();

        if(maleCount !=0 && totalCount != 0){//Male Count
            yVals1.add(new Entry(maleCount*100/totalCount, c));
            xVals.add("Male");
            c=c+1;
        }

        if(femaleCount !=0 && totalCount != 0){//Female Count
            yVals1.add(new Entry(femaleCount*100/totalCount, c));
            xVals.add("Female");
        }

        // create pie data set
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3);
        dataSet.setSelectionShift(20);

        // add many colors
        ArrayList<Integer> colors = new ArrayList<Integer>();

        // The color list starts from COLORFUL_COLORS here, so the first gender slice is colored
        // differently from the first age slice.
        for (int cc : ColorTemplate.COLORFUL_COLORS)
            colors.add(cc);

        for (int cc : ColorTemplate.LIBERTY_COLORS)
            colors.add(cc);

        for (int cc : ColorTemplate.PASTEL_COLORS)
            colors.add(cc);

        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        //create pie data object
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11);
        data.setValueTextColor(Color.BLACK);
        return data;
    }

    /**
     * Builds two bar series over the same day indexes: Total ECG from ecg_date_scan and Abnormal
     * ECG in red from ecg_date_scan_ubnormal. Each stored count string is parsed to a float and
     * paired with its list index i, which is the day's position in ecg_dates. For example, two
     * days with counts 5 and 2 give entries (5,0) and (2,1). Empty lists yield empty series rather
     * than an error.
     */
    private ArrayList<BarDataSet> getDataSet() {
        ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
        if(!ecg_date_scan.isEmpty()){
            for (int i = 0; i <ecg_date_scan.size(); i++) {
                BarEntry v1e1 = new BarEntry(Float.parseFloat(ecg_date_scan.get(i)), i);
                valueSet1.add(v1e1);

            }
        }



        ArrayList<BarEntry> valueSet2 = new ArrayList<BarEntry>();
        if(!ecg_date_scan_ubnormal.isEmpty()){
            for (int i = 0; i <ecg_date_scan_ubnormal.size(); i++) {
                BarEntry v1e1 = new BarEntry(Float.parseFloat(ecg_date_scan_ubnormal.get(i)), i);
                valueSet2.add(v1e1);

            }

        }

        BarDataSet barDataSet1 = new BarDataSet(valueSet1, "Total ECG");
        barDataSet1.setColor(Color.rgb(42, 109, 130));
        barDataSet1.setBarSpacePercent(75);

        BarDataSet barDataSet2 = new BarDataSet(valueSet2, "Abnormal ECG");
        barDataSet2.setColor(Color.RED);
        barDataSet2.setBarSpacePercent(75);

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(barDataSet1);
        dataSets.add(barDataSet2);
        return dataSets;
    }


    /**
     * Counts users by gender with one UNION query. Each row carries the count in column 0 and a
     * label (MALE, FEMALE or TOTAL) in column 1. A filtered branch whose gender is absent returns
     * no row, so that field keeps its previous value, which is zero on a fresh activity. TOTAL
     * counts every non-null USERGENDER, including values other than Male and Female, so the two
     * slices can sum to less than 100.
     */
    public void setMaleFemaleRatio(){

        // Queries run on this handle; the DatabaseManager opened next is closed alongside it at
        // the end.
        myDataBase1 = getApplicationContext().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        db1 = new DatabaseManager(getApplicationContext());
        db1.open();
        String getGenderDistri= "SELECT COUNT(USERGENDER) COUNTGENDER, 'MALE' GENDER FROM USER_DATA " +
                " WHERE USERGENDER='Male' GROUP BY USERGENDER UNION SELECT COUNT(USERGENDER) COUNTGENDER, 'FEMALE' GENDER " +
                "  FROM USER_DATA " +
                " WHERE USERGENDER='Female' GROUP BY USERGENDER UNION SELECT COUNT(USERGENDER) COUNTGENDER, " +
                " 'TOTAL' GENDER " +
                " FROM USER_DATA";
        Cursor c = myDataBase1.rawQuery(getGenderDistri,null);
        if( c != null  && c.moveToFirst() ){
            do
            {
                // Rows are matched by their label, not by position, because the UNION result
                // carries no ORDER BY.
                if(c.getString(1).equalsIgnoreCase("MALE")){
                    maleCount=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("FEMALE")){
                    femaleCount=c.getInt(0);}

               else
                if(c.getString(1).equalsIgnoreCase("TOTAL")){
                    totalCount=c.getInt(0);}
            }while (c.moveToNext());}

        c.close();
        db1.ClosingDatabase();
        myDataBase1.close();

    }


    /**
     * Counts users per age bracket with one UNION query, each row carrying the count in column 0
     * and a label from bracket0 to bracket11 in column 1. ORDER BY BRACKET sorts the labels as
     * text, so bracket10 and bracket11 come before bracket2; the loop therefore matches each row
     * by its label. BETWEEN includes both bounds, and the bounds are written as quoted literals.
     */
    public void setAgeRatio(){

        myDataBase1 = getApplicationContext().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        db1 = new DatabaseManager(getApplicationContext());
        db1.open();
        String getAgeDistri= "SELECT count(userage) COUNT, 'bracket1' BRACKET FROM user_data WHERE userage BETWEEN ('11') AND ('20') union " +
                " SELECT count(userage) COUNT, 'bracket2' BRACKET FROM user_data WHERE userage BETWEEN ('21') AND ('30')  union " +
                " SELECT count(userage) COUNT, 'bracket3' BRACKET FROM user_data WHERE userage BETWEEN ('31') AND ('40')  union " +
                " SELECT count(userage) COUNT, 'bracket4' BRACKET FROM user_data WHERE userage BETWEEN ('41') AND ('50')  union " +
                " SELECT count(userage) COUNT, 'bracket5' BRACKET FROM user_data WHERE userage BETWEEN ('51') AND ('60')  union " +
                " SELECT count(userage) COUNT, 'bracket6' BRACKET FROM user_data WHERE userage BETWEEN ('61') AND ('70')  union " +
                " SELECT count(userage) COUNT, 'bracket7' BRACKET FROM user_data WHERE userage BETWEEN ('71') AND ('80')  union " +
                " SELECT count(userage) COUNT, 'bracket8' BRACKET FROM user_data WHERE userage BETWEEN ('81') AND ('90')  union " +
                " SELECT count(userage) COUNT, 'bracket9' BRACKET FROM user_data WHERE userage BETWEEN ('91') AND ('100') union " +
                " SELECT count(userage) COUNT, 'bracket10' BRACKET FROM user_data WHERE userage BETWEEN ('1') AND ('10') union " +
                " SELECT count(userage) COUNT, 'bracket11' BRACKET FROM user_data WHERE userage BETWEEN ('101') AND ('150') union " +
                " SELECT count(userage) COUNT, 'bracket0' BRACKET FROM user_data WHERE userage BETWEEN ('1') AND ('150') ORDER BY BRACKET";


        Cursor c = myDataBase1.rawQuery(getAgeDistri,null);
        if( c != null  && c.moveToFirst() ){
             do
            {
                if(c.getString(1).equalsIgnoreCase("bracket1")){
                    age1=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket2")){
                    age2=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket3")){
                    age3=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket4")){
                    age4=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket5")){
                    age5=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket6")){
                    age6=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket7")){
                    age7=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket8")){
                    age8=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket9")){
                    age9=c.getInt(0);}
                else
                if(c.getString(1).equalsIgnoreCase("bracket10")){
                    // bracket10 covers 1 to 10 and fills age, while bracket11 covers 101 to 150
                    // and fills age10, matching the labels used in addData.
                    age=c.getInt(0);}

                else
                if(c.getString(1).equalsIgnoreCase("bracket11")){
                    age10=c.getInt(0);}

                else
                if(c.getString(1).equalsIgnoreCase("bracket0")){
                    // bracket0 spans 1 to 150 and becomes the divisor for every age slice.
                    ageTotal=c.getInt(0);}

            }while (c.moveToNext());}

        c.close();
        db1.ClosingDatabase();
        myDataBase1.close();

    }


    /**
     * Fills the three parallel lists used by the bar chart. The first query collects each distinct
     * calendar day of file_creation_time in ascending order. Then, for each day, one query counts
     * distinct userid values and another counts those whose heart_rate_msg is not Normal. A COUNT
     * query always returns exactly one row, so each loop adds one string per day and the lists
     * keep equal lengths. In SQL, rows with a null heart_rate_msg fail the != test and are not
     * counted as abnormal.
     */
    public void getECGData(){

        myDataBase1 = getApplicationContext().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        db1 = new DatabaseManager(getApplicationContext());
        db1.open();

        String getDistinctDate= "SELECT distinct(date(file_creation_time)) ecg_date FROM patient_file order by date(file_creation_time)";
        Cursor c = myDataBase1.rawQuery(getDistinctDate,null);

        if( c != null  && c.moveToFirst() ){
            do{
                System.out.println(c.getString(0));
                ecg_dates.add(c.getString(0));
            }while (c.moveToNext());}

        for (int i=0;i<ecg_dates.size();i++){
            // The day string from the first query, in the YYYY-MM-DD form returned by date(), is
            // placed into the SQL text as a quoted literal and compared with
            // date(file_creation_time).
            String countOfEcg= "SELECT count(distinct(userid)) ecg_date FROM patient_file where date(file_creation_time)='"+ecg_dates.get(i)+"'";
            Cursor cu=myDataBase1.rawQuery(countOfEcg,null);
            if( cu != null  && cu.moveToFirst() ){
                do{
                    System.out.println(cu.getString(0));
                    ecg_date_scan.add(cu.getString(0));
                }while (cu.moveToNext());}
            cu.close();


        }

        for (int i=0;i<ecg_dates.size();i++){
            String countOfEcg= "SELECT count(distinct(userid)) ecg_date FROM patient_file where date(file_creation_time)='"+ecg_dates.get(i)+"' and heart_rate_msg!='Normal'";
            Cursor cu=myDataBase1.rawQuery(countOfEcg,null);
            if( cu != null  && cu.moveToFirst() ){
                do{
                    System.out.println(cu.getString(0));
                    ecg_date_scan_ubnormal.add(cu.getString(0));
                }while (cu.moveToNext());}
            cu.close();


        }

        // The day cursor is closed only here, after both loops, together with both database
        // handles.
        c.close();
        db1.ClosingDatabase();
        myDataBase1.close();

    }


    //to check internet connection is available or not
    public boolean checkInternetConnection() {
        // Reports connected only when an active network exists and is both available and
        // connected. getActiveNetworkInfo returns null when there is no active network, which the
        // first check covers.
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isAvailable()
                && conMgr.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back leads to MainActivity rather than the previous screen, and this screen is finished
        // first.
        finish();
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(i);
    }

}
