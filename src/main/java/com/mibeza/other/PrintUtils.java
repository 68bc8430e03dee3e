/*
 * Turns a stored ECG recording for one test ID into printed pages on a Bluetooth printer, with a
 * patient text header first. printECGImage stores the patient values in fields and calls
 * Read_ECG_TextFile, which feeds the newest files to fetch_plot_data. That method decodes
 * marker-framed samples into twelve per-lead lists that live in fields. getMinValues then shifts
 * each list so its minimum is zero. printPatientInfo prints the header, and printECGOnPage draws
 * three leads per page as vertical traces. The lists are never cleared in this code, so a reused
 * instance keeps adding samples until a list holds 3000.
 */
package com.mibeza.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.widget.Toast;

import com.mibeza.support.UtilClass;
import com.printer.bluetooth.android.BluetoothPrinter;
import com.printer.bluetooth.android.FontProperty;
import com.printer.bluetooth.android.PrintGraphics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * A single instance carries all state between the read, decode and print steps, so its methods
 * rely on fields set by earlier calls rather than on return values.
 */
public class PrintUtils {

    /**
     * The patient and measurement fields are written only by printECGImage and read by
     * printPatientInfo, so printPatientInfo prints whatever the last printECGImage call stored, or
     * null for fields never set.
     */
    private String id;
    private String name;
    private String age;
    private String gender;
    /**
     * The values 10 and 12 make printECGImage print four ECG pages instead of two. The value 10
     * also changes the lead labels and the header wording; any other value is printed as "ECG Type
     * n".
     */
    private int lead_type = 0;
    private String spo2;
    private String bpSystolica;
    private String bpDiastolic;
    private String temprature;
    private String tempratureType;
    private String bodyWeight;
    private String patientHeartRate;
    private String patientQTc_Interval;
    private String patientQRS_Complex;
    private String patientT_Wave;
    private String patientQT_Interval;
    private String QRSAxis;
    private String heartRateMsg;
    private String patientRR_Interval;
    private String patientBloodSugarType;
    private String patientBloodSugar;
    private String patientBloodCholesterol;
    private String ECG_Date_Time;
    private String doctor_name;

    /**
     * Holds the "~"-separated tokens of the file text currently being decoded; fetch_plot_data
     * replaces it on each call.
     */
    String[] filedata;
    /**
     * Collects tokens containing ":" from the current file; a new list is created on each
     * fetch_plot_data call, so only the last file's tokens remain.
     */
    ArrayList<String> ecg_time;
    /**
     * Numeric tokens of the current file in order; it is rebuilt at the start of fetch_plot_data
     * and set back to null at its end.
     */
    int[] data = null;

    /**
     * One list per lead, filled in marker order 244 to 255 (list 1 for 244, list 12 for 255). Each
     * stops growing at 3000 samples. The lists are final and never cleared, so samples from every
     * file read by an instance add up.
     */
    private final ArrayList<Integer> data1_print = new ArrayList<>();
    private final ArrayList<Integer> data2_print = new ArrayList<>();
    private final ArrayList<Integer> data3_print = new ArrayList<>();
    private final ArrayList<Integer> data4_print = new ArrayList<>();
    private final ArrayList<Integer> data5_print = new ArrayList<>();
    private final ArrayList<Integer> data6_print = new ArrayList<>();
    private final ArrayList<Integer> data7_print = new ArrayList<>();
    private final ArrayList<Integer> data8_print = new ArrayList<>();
    private final ArrayList<Integer> data9_print = new ArrayList<>();
    private final ArrayList<Integer> data10_print = new ArrayList<>();
    private final ArrayList<Integer> data11_print = new ArrayList<>();
    private final ArrayList<Integer> data12_print = new ArrayList<>();

    /**
     * The token at the current decode position, compared with the marker values 241 to 255.
     */
    int raw_print = 0;

    /**
     * Last filtered value of each lead; the next sample of that lead is filtered against it, so
     * the filter state carries across files and calls.
     */
    int lead_1_curr_val_print = 0, lead_2_curr_val_print = 0, lead_3_curr_val_print = 0, lead_4_curr_val_print = 0, lead_5_curr_val_print = 0,
            lead_6_curr_val_print = 0, lead_7_curr_val_print = 0, lead_8_curr_val_print = 0, lead_9_curr_val_print = 0, lead_10_curr_val_print = 0,
            lead_11_curr_val_print = 0, lead_12_curr_val_print = 0;

    /**
     * Previous filtered value per lead, passed as the first argument to UtilClass.lowPass. It
     * starts at 0, so the first sample of each lead is filtered against 0.
     */
    int lead_1_old_val_print = 0, lead_2_old_val_print = 0, lead_3_old_val_print = 0, lead_4_old_val_print = 0, lead_5_old_val_print = 0,
            lead_6_old_val_print = 0,
            lead_7_old_val_print = 0,
            lead_8_old_val_print = 0,
            lead_9_old_val_print = 0,
            lead_10_old_val_print = 0,
            lead_11_old_val_print = 0,
            lead_12_old_val_print = 0;

    /**
     * Chain flags: at most one is true at a time, and marker 245 to 255 is accepted only when the
     * flag of the lead before it is set. This forces each frame group to run in order from 244.
     */
    boolean
            lead1read_print = false,
            lead2read_print = false,
            lead3read_print = false,
            lead4read_print = false,
            lead5read_print = false,
            lead6read_print = false,
            lead7read_print = false,
            lead8read_print = false,
            lead9read_print = false,
            lead10read_print = false,
            lead11read_print = false,
            lead12read_print = false;

    /**
     * Prints a patient report. Result 1 from the file read leads to the header, then either the
     * ECG pages or a "File Not Found" notice. Result 0 prints the header with "No ECG". Result 2
     * (read error) prints nothing. If all twelve lists have samples, leads 1 to 3 and 10 to 12 are
     * always printed. Leads 4 to 9 are printed only for lead_type 10 or 12.
     */
    @SuppressWarnings("deprecation")
    public void printECGImage(Resources mresources, BluetoothPrinter mPrinter, Context mcontext,
                              String id, String name, String age, String gender, String ECG_Date_Time, int lead_type, String spo2,
                              String bpSystolica, String bpDiastolic, String temprature, String tempratureType, String bodyWeight,
                              String patientHeartRate, String patientQTc_Interval, String patientQRS_Complex, String patientT_Wave,
                              String patientQT_Interval, String QRSAxis, String heartRateMsg, String patientRR_Interval,
                              String patientBloodSugarType, String patientBloodSugar, String patientBloodCholesterol, String doctor_name) {
        this.id = id;
        this.name = name;
        this.age = age;
        this.gender = gender;
        this.ECG_Date_Time = ECG_Date_Time;
        this.lead_type = lead_type;
        this.spo2 = spo2;
        this.bpSystolica = bpSystolica;
        this.bpDiastolic = bpDiastolic;
        this.temprature = temprature;
        this.tempratureType = tempratureType;
        this.bodyWeight = bodyWeight;
        this.patientHeartRate = patientHeartRate;
        this.patientQTc_Interval = patientQTc_Interval;
        this.patientQRS_Complex = patientQRS_Complex;
        this.patientT_Wave = patientT_Wave;
        this.patientQT_Interval = patientQT_Interval;
        this.QRSAxis = QRSAxis;
        this.heartRateMsg = heartRateMsg;
        this.patientRR_Interval = patientRR_Interval;
        this.patientBloodSugarType = patientBloodSugarType;
        this.patientBloodSugar = patientBloodSugar;
        this.patientBloodCholesterol = patientBloodCholesterol;
        this.doctor_name = doctor_name;

        // Must run before any printing, because it fills the twelve lead lists that the later
        // steps read.
        int rs = Read_ECG_TextFile(mcontext, id);

        if (rs == 1) // Data Available
        {
            // Index k in this list is lead list k+1, so getMinValues shifts the field lists
            // themselves, not copies.
            ArrayList<ArrayList<Integer>> alist = new ArrayList<>();
            alist.add(data1_print);
            alist.add(data2_print);
            alist.add(data3_print);
            alist.add(data4_print);
            alist.add(data5_print);
            alist.add(data6_print);
            alist.add(data7_print);
            alist.add(data8_print);
            alist.add(data9_print);
            alist.add(data10_print);
            alist.add(data11_print);
            alist.add(data12_print);

            try {
                // Shifts every lead so its lowest sample becomes 0. printECGOnPage adds fixed
                // column offsets to sample values, so each trace starts at its column edge.
                getMinValues(alist);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
            // The header is printed before the empty-list check, so a recording missing any lead
            // still gets a header followed by the not-found notice.
            printPatientInfo(mPrinter, false);
            // Every list must hold at least one sample, because printECGOnPage reads index 0 and 1
            // of each list it is given. A list with exactly one sample gets past this check.
            if (data1_print.isEmpty() || data2_print.isEmpty() || data3_print.isEmpty() || data4_print.isEmpty() || data5_print.isEmpty()
                    || data6_print.isEmpty() || data7_print.isEmpty() || data8_print.isEmpty() || data9_print.isEmpty()
                    || data10_print.isEmpty() || data11_print.isEmpty() || data12_print.isEmpty()) {
                printNoFile(mPrinter);
            } else {
                // Page 1 takes lists 1, 2, 3 and page 2 takes lists 10, 11, 12; the third argument
                // is drawn in the left column and the first in the right column.
                printECGOnPage(mPrinter, data1_print, data2_print, data3_print, 1, lead_type);
                printECGOnPage(mPrinter, data10_print, data11_print, data12_print, 2, lead_type);

                // Only these lead types add pages 3 and 4, which show lists 4 to 6 and 7 to 9.
                if ((lead_type == 12) || (lead_type == 10)) {
                    printECGOnPage(mPrinter, data4_print, data5_print, data6_print, 3, lead_type);
                    printECGOnPage(mPrinter, data7_print, data8_print, data9_print, 4, lead_type);
                }
            }
        } else {
            // Result 2 falls through with nothing printed; the user sees only the toast shown by
            // Read_ECG_TextFile.
            if (rs == 0) {
                printPatientInfo(mPrinter, true);
            }
        }
    }

    /**
     * Reads the recording folder /sdcard/ECG/<testId> and returns 1 if it exists (even if empty),
     * 0 if not, or 2 after showing the exception message as a toast. Each file read adds samples
     * to the shared lead lists through fetch_plot_data.
     */
    @SuppressLint("SdCardPath")
    public int Read_ECG_TextFile(Context mcontext, String testId) {
        try {
            File root = new File("/sdcard/ECG/" + testId);
            if (root.exists()) {
                String[] files = root.list();
                // Sorting by name decides which files count as the newest; the last three names in
                // sort order are read.
                Arrays.sort(files);
                int firstFile,
                        fileCount = files.length;
                // Only the last three sorted files are read. With 5 files, firstFile = 5 - 3 = 2,
                // so indices 2, 3 and 4 are read; with 2 files, both are read from index 0.
                if (fileCount >= 3) {
                    firstFile = fileCount - 3;
                } else {
                    firstFile = 0;
                }
                for (int i = firstFile; i < files.length; i++) {
                    File file = new File("/sdcard/ECG/" + testId + "/" + files[i]);
                    // The whole file is read into one string with newline after each line, and
                    // decoding starts only after the full text is read.
                    FileInputStream fin = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fin));
                    String st;
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((st = br.readLine()) != null) {
                        stringBuilder.append(st).append("\n");
                    }
                    try {
                        // A NumberFormatException from decoding is logged and the loop moves to
                        // the next file; other exceptions leave the method through the outer catch
                        // and return 2.
                        fetch_plot_data(stringBuilder.toString());
                    } catch (NumberFormatException e) {
                        Log.e("PrintUtils", e.getMessage());
                    }
                    br.close();
                }
                // Returns 1 once the folder exists, even if it held no files, so emptiness is
                // detected later by printECGImage's list check.
                return 1;
            } else {
                return 0;
            }
        } catch (Exception ex) {
            // Any failure while listing or reading, such as list() returning null for a path that
            // is not a folder, ends here with return code 2.
            Toast.makeText(mcontext, ex.getMessage(), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
            return 2;
        }
    }

    /**
     * Parses a decimal integer; a non-numeric or out-of-range string throws NumberFormatException
     * to the caller.
     */
    public int getInteger(String string) {
        return Integer.parseInt(string);
    }

    /**
     * Draws one printed page with three leads side by side, each trace running down the paper. The
     * sample index sets the vertical position and the sample value sets the horizontal position.
     * Each list must hold at least two samples. pageno 1 to 4 picks the label set, and lead_type
     * 10 switches pages 3 and 4 to right-sided labels.
     */
    public void printECGOnPage(BluetoothPrinter mPrinter, ArrayList<Integer> data1, ArrayList<Integer> data2, ArrayList<Integer> data3,
                               int pageno, int lead_type) {
        int j, z;
        // Resets the printer before the line spacing is set and the graphics canvas is created for
        // the current print type.
        mPrinter.init();
        mPrinter.setPrinter(BluetoothPrinter.LINE_SPACING, 20);
        PrintGraphics pg;
        pg = new PrintGraphics();
        pg.init(mPrinter.getCurrentPrintType());
        FontProperty fontProperty = new FontProperty();
        pg.setLineWidth(0f);
        fontProperty.setFont(false, false, false, false, 15, null);
        pg.setFontProperty(fontProperty);

        // Each label sits above its column at half the first sample plus the column offset (40,
        // 150, 275). A first sample of 60 puts the left label at 60 / 2 + 40 = 70.
        if (pageno == 1) {
            pg.drawText((data3.get(0) / 2) + 40, 10, "III");
            pg.drawText((data2.get(0) / 2) + 150, 10, "II");
            pg.drawText((data1.get(0) / 2) + 275, 10, "I");
        }
        if (pageno == 2) {
            pg.drawText((data3.get(0) / 2) + 40, 10, "aVF");
            pg.drawText((data2.get(0) / 2) + 150, 10, "aVL");
            pg.drawText((data1.get(0) / 2) + 275, 10, "aVR");
        }
        if (pageno == 3) {
            if (lead_type == 10) {
                pg.drawText((data3.get(0) / 2) + 40, 10, "V3r");
            } else {
                pg.drawText((data3.get(0) / 2) + 40, 10, "V3");
            }
            pg.drawText((data2.get(0) / 2) + 150, 10, "V2");
            pg.drawText((data1.get(0) / 2) + 275, 10, "V1");
        }
        if (pageno == 4) {
            if (lead_type == 10) {
                pg.drawText((data3.get(0) / 2) + 40, 10, "V6R");
                pg.drawText((data2.get(0) / 2) + 150, 10, "V5R");
                pg.drawText((data1.get(0) / 2) + 275, 10, "V4R");
            } else {
                pg.drawText((data3.get(0) / 2) + 40, 10, "V6");
                pg.drawText((data2.get(0) / 2) + 150, 10, "V5");
                pg.drawText((data1.get(0) / 2) + 275, 10, "V4");
            }
        }

        // Draws a rectangular step above each column. Its horizontal start is half the column's
        // second sample plus 20, 150 or 275. With a second sample of 40 in the left column, v = 40
        // / 2 + 20 = 40.
        for (z = 0; z < 3; z++) {
            // One line feed is sent to the printer for each column, three in all before the image
            // is printed.
            mPrinter.setPrinter(BluetoothPrinter.FEED_LINES, 1);
            int v = 0;
            if (z == 0) {
                v = (data3.get(1) / 2) + 20;
            } else if (z == 1) {
                v = (data2.get(1) / 2) + 150;
            } else if (z == 2) {
                v = (data1.get(1) / 2) + 275;
            }
            // The step rises from y 21 to 25, runs 80 units across, drops to y 35, returns to v
            // and ends at y 40, just above where the traces begin at y 50.
            pg.drawLine(v, 21, v, 25);
            pg.drawLine(v, 25, v + 80, 25);
            pg.drawLine(v + 80, 25, v + 80, 35);
            pg.drawLine(v + 80, 35, v, 35);
            pg.drawLine(v, 35, v, 40);
        }

        // Left column: x = value * 0.9835 + 30, and y = index / 1.26 + 50, both cut to int. Sample
        // 100 at index 126 gives x = 98 + 30 = 128 and y = 100 + 50 = 150. Each step joins sample
        // j to sample j+1.
        for (j = 0; j < data3.size() - 1; j++) {
            int x = (int) (data3.get(j) * 0.9835) + 30;
            int y1 = (int) (j / 1.26) + 50;

            int x1 = (int) (data3.get(j + 1) * 0.9835) + 30;
            int y2 = (int) ((j + 1) / 1.26) + 50;
            pg.drawLine(x, y1, x1, y2);
            // Stops after the segment that starts at index 1000, so at most 1001 segments are
            // drawn. This limits the trace to y ≈ 1001 / 1.26 + 50 = 844 even when the list holds
            // up to 3000 samples.
            if (j == 1000) {
                break;
            }
        }
        // Middle column, with the same scaling as the left column but an x offset of 160.
        for (j = 0; j < data2.size() - 1; j++) {
            int x = (int) (data2.get(j) * 0.9835) + 160;
            int y1 = (int) (j / 1.26) + 50;

            int x1 = (int) (data2.get(j + 1) * 0.9835) + 160;
            int y2 = (int) ((j + 1) / 1.26) + 50;
            pg.drawLine(x, y1, x1, y2);
            if (j == 1000) {
                break;
            }

        }
        // Right column, with an x offset of 285; its label and step use 275.
        for (j = 0; j < data1.size() - 1; j++) {
            int x = (int) (data1.get(j) * 0.9835) + 285;
            int y1 = (int) (j / 1.26) + 50;

            int x1 = (int) (data1.get(j + 1) * 0.9835) + 285;
            int y2 = (int) ((j + 1) / 1.26) + 50;
            pg.drawLine(x, y1, x1, y2);
            if (j == 1000) {
                break;
            }

        }
        // All labels, steps and traces are drawn on the canvas first and sent as one image,
        // followed by two line feeds.
        mPrinter.printImage(pg.getCanvasImage());
        mPrinter.setPrinter(BluetoothPrinter.FEED_LINES, 2);
    }

    /**
     * Prints a centered title, then one left-aligned text block built from the fields that
     * printECGImage stored. When no_ecg is true, the age line says "No ECG", the ECG interval
     * block is left out and four lines are fed at the end.
     */
    @SuppressLint("SimpleDateFormat")
    public void printPatientInfo(BluetoothPrinter mPrinter, boolean no_ecg) {
        mPrinter.init();
        StringBuffer textData = new StringBuffer();
        // The title uses ALIGN 1 and character multiple (1, 1); the body switches to ALIGN 0 and
        // (0, 0) before any of it is sent.
        mPrinter.setPrinter(BluetoothPrinter.ALIGN, 1);
        mPrinter.setCharacterMultiple(1, 1);
        mPrinter.printText("Cardiotrack" + "\n");

        mPrinter.setPrinter(BluetoothPrinter.ALIGN, 0);
        mPrinter.setCharacterMultiple(0, 0);
        textData.append("");

        textData.append("ID " + id + "\n");
        textData.append("Name " + name + "\n");
        textData.append("Gender " + gender + "\n");
        // The doctor line is added only for a non-null, non-empty name. The blank line after the
        // age line moves after the doctor line when one is present.
        if (no_ecg) {
            if (doctor_name != null && doctor_name.length() > 0) {
                textData.append("Age " + age + "  No ECG" + "\n");
                textData.append("Doctor Name " + doctor_name + "\n\n");
            } else {
                textData.append("Age " + age + "  No ECG" + "\n\n");
            }
        } else {
            if (doctor_name != null && doctor_name.length() > 0) {
                // lead_type 10 prints a fixed right-precordial caption; every other value is
                // printed as a number after "ECG Type".
                if (lead_type == 10) {
                    textData.append("Age " + age + " 12 Lead-Right Precordial\n");
                } else {
                    textData.append("Age " + age + "  ECG Type " + lead_type + "\n");
                }
                textData.append("Doctor Name " + doctor_name + "\n\n");
            } else {
                if (lead_type == 10) {
                    textData.append("Age " + age + " 12 Lead-Right Precordial\n\n");
                } else {
                    textData.append("Age " + age + "  ECG Type " + lead_type + "\n\n");
                }
            }

            // These measurement lines are printed whenever an ECG is present, even if a value is
            // null; string concatenation then prints "null".
            textData.append("ECG Details(lead II)" + "\n");
            textData.append("Heart Rate " + patientHeartRate + " bpm" + "\n");
            textData.append("QRS Complex " + patientQRS_Complex + " ms" + "\n");
            textData.append("T Wave " + patientT_Wave + " ms" + "\n");
            textData.append("QT Interval " + patientQT_Interval + " ms" + "\n");
            textData.append("QTc Interval " + patientQTc_Interval + " ms" + "\n");
            textData.append("RR Interval " + patientRR_Interval + " ms" + "\n");
            textData.append("QRS Axis " + QRSAxis + " " + "\n");
        }
        // Optional vitals are printed only when the value is non-null and not blank after
        // trimming. A field holding only spaces is left out.
        if (spo2 != null && spo2.trim().length() > 0) {
            textData.append("SpO2 " + spo2 + " %" + "\n");
        }
        if (bpSystolica != null && bpSystolica.trim().length() > 0) {
            textData.append("BP Systolic " + bpSystolica + " mmHg" + "\n");
        }
        if (bpDiastolic != null && bpDiastolic.trim().length() > 0) {
            textData.append("BP Diastolic " + bpDiastolic + " mmHg" + "\n");
        }
        if (temprature != null && temprature.trim().length() > 0) {
            textData.append("Temprature " + temprature + " " + tempratureType + "\n");
        }
        if (bodyWeight != null && bodyWeight.trim().length() > 0) {
            textData.append("Body Weight " + bodyWeight + " Kgs" + "\n");
        }
        if (patientBloodSugar != null && patientBloodSugar.trim().length() > 0) {
            // The blood-sugar type string is used as the label, so a null type prints "null"
            // before the value.
            textData.append(patientBloodSugarType + " " + patientBloodSugar + " " + "mg/dl" + "\n");
        }
        if (patientBloodCholesterol != null && patientBloodCholesterol.trim().length() > 0) {
            textData.append("Total Cholesterol " + patientBloodCholesterol + " mg/dl" + "\n");
        }
        // The recording time line is always the last line, in both the ECG and no-ECG forms.
        textData.append("Recorded " + ECG_Date_Time + "\n");
        mPrinter.printText(textData.toString());
        // With ECG pages following, no extra feed is sent here; the pages supply their own feeds.
        if (no_ecg) {
            mPrinter.setPrinter(BluetoothPrinter.FEED_LINES, 4);
        }
    }

    /**
     * Prints a centered "File Not Found !" line after a reset; printECGImage uses it when any lead
     * list is empty.
     */
    public void printNoFile(BluetoothPrinter mPrinter) {
        mPrinter.init();
        StringBuffer textData = new StringBuffer();
        mPrinter.setPrinter(BluetoothPrinter.ALIGN, 1);
        mPrinter.setCharacterMultiple(0, 0);
        mPrinter.printText("File Not Found !" + "\n");
        // The buffer is empty, so this sends an empty string.
        mPrinter.printText(textData.toString());
    }

    /**
     * Shifts each inner list so its smallest value becomes 0, writing the result back into the
     * same list. For example, [510, 500, 530] becomes [10, 0, 30].
     */
    @SuppressWarnings("rawtypes")
    public void getMinValues(ArrayList<ArrayList<Integer>> data) {
        int i, j;
        try {
            for (i = 0; i < data.size(); i++) {
                ArrayList temp = new ArrayList<>();
                // Collections.min throws on an empty list. The catch below then ends the loop, and
                // lists after it are left unshifted.
                int min = Collections.min(data.get(i));
                for (j = 0; j < data.get(i).size(); j++) {
                    temp.add(j, data.get(i).get(j) - min);
                }
                // temp has exactly as many elements as the source, so Collections.copy overwrites
                // every element in place. The caller's field lists change through this shared
                // reference.
                Collections.copy(data.get(i), temp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Decodes one file's text. Tokens split on "~" become integers, or time strings when they
     * contain ":". The integers are then scanned for marker values. After markers 244 to 255, the
     * next two values form one sample of the matching lead list. That sample goes through
     * UtilClass.lowPass and is appended only while the lead chain is in order.
     */
    public void fetch_plot_data(String raw_data_file) {
        filedata = null;
        // String.split drops trailing empty strings, so text ending in "~" adds no empty last
        // token.
        filedata = raw_data_file.split("~");
        // The array has one slot fewer than the token count, so the last token is never parsed.
        // Slots not filled, because of ":" tokens or parse failures, stay 0 at the end of the
        // array.
        data = new int[filedata.length - 1];
        ecg_time = new ArrayList<>();
        int counter = 0;
        for (int i = 0; i < data.length; i++) {
            try {
                // Tokens containing ":" are set aside as time strings and take no slot. With
                // tokens 244, 3, "12:00", 40, the slots become 244, 3, 40 in order.
                if (filedata[i].contains(":")) {
                    ecg_time.add(filedata[i]);
                } else {
                    // counter advances only on a successful parse. A bad token is printed and
                    // skipped, and later values move up one slot.
                    data[counter] = Integer.parseInt(filedata[i]);
                    counter++;
                }
            } catch (NumberFormatException e) {
                System.out.println(e);
            }
        }
        int i;
        try {
            // The loop index is moved forward inside the body. A handled marker skips its two
            // value slots, and with the loop's own increment the next check lands three slots
            // later.
            for (i = 0; i <= data.length - 1; i++) {
                raw_print = data[i];
                // At least three values must follow position i, so data[i + 3] exists for the flag
                // check. The last three positions are never treated as markers.
                if ((data.length) > i + 3) {
                    // A marker is acted on only when UtilClass.checkflags accepts the current
                    // value together with the value three slots ahead. If it returns false, the
                    // position advances by one.
                    if ((UtilClass.checkflags(raw_print, data[i + 3]))) {
                        // Markers 241, 242 and 243 are passed over with their two following values
                        // and never stored.
                        if (raw_print == 241) {
                            i = i + 2;
                            continue;
                        } else if (raw_print == 242) {
                            i = i + 2;
                            continue;
                        } else if (raw_print == 243) {
                            i = i + 2;
                            continue;
                        } else if (raw_print == 244) {

                            // A sample is value1 * 256 + value2. Values 3 and 40 give 3 * 256 + 40
                            // = 808.
                            lead_1_curr_val_print = data[i + 1] * 256;
                            lead_1_curr_val_print = lead_1_curr_val_print + data[i + 2];

                            // The raw sample is passed to lowPass along with the lead's previous
                            // filtered value. The returned value is both stored and kept as the
                            // new previous value.
                            lead_1_curr_val_print = UtilClass.lowPass(lead_1_old_val_print, lead_1_curr_val_print);
                            lead_1_old_val_print = lead_1_curr_val_print;
                            // Once a lead holds 3000 samples, later samples are still filtered and
                            // still move the chain, but they are not stored.
                            if (data1_print.size() < 3000) {
                                data1_print.add(lead_1_curr_val_print);
                            }
                            // Setting only the lead-1 flag starts a new chain, so marker 244 is
                            // accepted at any point, even in the middle of an earlier chain.
                            lead1read_print = true;
                            lead2read_print = false;
                            lead3read_print = false;
                            lead4read_print = false;
                            lead5read_print = false;
                            lead6read_print = false;
                            lead7read_print = false;
                            lead8read_print = false;
                            lead9read_print = false;
                            lead10read_print = false;
                            lead11read_print = false;
                            lead12read_print = false;

                            // Skips the two value slots; the loop's i++ then moves to the slot
                            // after the frame.
                            i = i + 2;
                            continue;
                        } else if (raw_print == 245) {
                            // Marker 245 is taken only right after a lead-1 sample. Otherwise no
                            // branch matches, nothing is stored, and the scan moves by one slot,
                            // so its value slots are checked as possible markers.
                            if (lead1read_print) {
                                lead_2_curr_val_print = data[i + 1] * 256;
                                lead_2_curr_val_print = lead_2_curr_val_print + data[i + 2];
                                lead_2_curr_val_print = UtilClass.lowPass(lead_2_old_val_print, lead_2_curr_val_print);
                                lead_2_old_val_print = lead_2_curr_val_print;

                                if (data2_print.size() < 3000) {
                                    data2_print.add(lead_2_curr_val_print);
                                }
                                lead1read_print = false;
                                lead2read_print = true;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;

                            }
                        } else if (raw_print == 246) {

                            if (lead2read_print) {
                                lead_3_curr_val_print = data[i + 1] * 256;
                                lead_3_curr_val_print = lead_3_curr_val_print + data[i + 2];

                                lead_3_curr_val_print = UtilClass.lowPass(lead_3_old_val_print, lead_3_curr_val_print);
                                lead_3_old_val_print = lead_3_curr_val_print;

                                if (data3_print.size() < 3000) {
                                    data3_print.add(lead_3_curr_val_print);
                                }
                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = true;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 247) {

                            if (lead3read_print) {
                                lead_4_curr_val_print = data[i + 1] * 256;
                                lead_4_curr_val_print = lead_4_curr_val_print + data[i + 2];

                                lead_4_curr_val_print = UtilClass.lowPass(lead_4_old_val_print, lead_4_curr_val_print);
                                lead_4_old_val_print = lead_4_curr_val_print;

                                if (data4_print.size() < 3000) {
                                    data4_print.add(lead_4_curr_val_print);
                                }
                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = true;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 248) {

                            if (lead4read_print) {
                                lead_5_curr_val_print = data[i + 1] * 256;
                                lead_5_curr_val_print = lead_5_curr_val_print + data[i + 2];

                                lead_5_curr_val_print = UtilClass.lowPass(lead_5_old_val_print, lead_5_curr_val_print);
                                lead_5_old_val_print = lead_5_curr_val_print;

                                if (data5_print.size() < 3000) {
                                    data5_print.add(lead_5_curr_val_print);
                                }
                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = true;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 249) {

                            if (lead5read_print) {
                                lead_6_curr_val_print = data[i + 1] * 256;
                                lead_6_curr_val_print = lead_6_curr_val_print + data[i + 2];

                                lead_6_curr_val_print = UtilClass.lowPass(lead_6_old_val_print, lead_6_curr_val_print);
                                lead_6_old_val_print = lead_6_curr_val_print;

                                if (data6_print.size() < 3000) {
                                    data6_print.add(lead_6_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = true;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 250) {

                            if (lead6read_print) {
                                lead_7_curr_val_print = data[i + 1] * 256;
                                lead_7_curr_val_print = lead_7_curr_val_print + data[i + 2];

                                lead_7_curr_val_print = UtilClass.lowPass(lead_7_old_val_print, lead_7_curr_val_print);
                                lead_7_old_val_print = lead_7_curr_val_print;

                                if (data7_print.size() < 3000) {
                                    data7_print.add(lead_7_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = true;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }

                        } else if (raw_print == 251) {

                            if (lead7read_print) {
                                lead_8_curr_val_print = data[i + 1] * 256;
                                lead_8_curr_val_print = lead_8_curr_val_print + data[i + 2];

                                lead_8_curr_val_print = UtilClass.lowPass(lead_8_old_val_print,
                                        lead_8_curr_val_print);
                                lead_8_old_val_print = lead_8_curr_val_print;

                                if (data8_print.size() < 3000) {
                                    data8_print.add(lead_8_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = true;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }

                        } else if (raw_print == 252) {

                            if (lead8read_print) {
                                lead_9_curr_val_print = data[i + 1] * 256;
                                lead_9_curr_val_print = lead_9_curr_val_print + data[i + 2];

                                lead_9_curr_val_print = UtilClass.lowPass(lead_9_old_val_print,
                                        lead_9_curr_val_print);
                                lead_9_old_val_print = lead_9_curr_val_print;

                                if (data9_print.size() < 3000) {
                                    data9_print.add(lead_9_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = true;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 253) {

                            if (lead9read_print) {
                                lead_10_curr_val_print = data[i + 1] * 256;
                                lead_10_curr_val_print = lead_10_curr_val_print + data[i + 2];

                                lead_10_curr_val_print = UtilClass.lowPass(lead_10_old_val_print,
                                        lead_10_curr_val_print);
                                lead_10_old_val_print = lead_10_curr_val_print;

                                if (data10_print.size() < 3000) {
                                    data10_print.add(lead_10_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = true;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }


                        } else if (raw_print == 254) {

                            if (lead10read_print) {
                                lead_11_curr_val_print = data[i + 1] * 256;
                                lead_11_curr_val_print = lead_11_curr_val_print + data[i + 2];

                                lead_11_curr_val_print = UtilClass.lowPass(lead_11_old_val_print,
                                        lead_11_curr_val_print);
                                lead_11_old_val_print = lead_11_curr_val_print;

                                if (data11_print.size() < 3000) {
                                    data11_print.add(lead_11_curr_val_print);
                                }

                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = true;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        } else if (raw_print == 255) {

                            // The last lead in the chain: it is accepted only after lead 11, and a
                            // complete set of 244 to 255 gives one sample to each list.
                            if (lead11read_print) {
                                lead_12_curr_val_print = data[i + 1] * 256;
                                lead_12_curr_val_print = lead_12_curr_val_print + data[i + 2];

                                lead_12_curr_val_print = UtilClass.lowPass(lead_12_old_val_print,
                                        lead_12_curr_val_print);
                                lead_12_old_val_print = lead_12_curr_val_print;

                                if (data12_print.size() < 3000) {
                                    data12_print.add(lead_12_curr_val_print);
                                }

                                // Clearing every flag means later markers 245 to 255 are ignored
                                // until a new 244 starts the next chain.
                                lead1read_print = false;
                                lead2read_print = false;
                                lead3read_print = false;
                                lead4read_print = false;
                                lead5read_print = false;
                                lead6read_print = false;
                                lead7read_print = false;
                                lead8read_print = false;
                                lead9read_print = false;
                                lead10read_print = false;
                                lead11read_print = false;
                                lead12read_print = false;

                                i = i + 2;
                                continue;
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // An unexpected exception stops decoding of this file. Samples already appended stay
            // in the lists, and the caller moves on.
            System.out.println("exception " + ex.getMessage());
        }
        // The numeric array is released after each file; filedata and ecg_time keep the last
        // file's contents.
        data = null;
    }
}
