/*
 * Builds a patient report PDF for one patient ID and passes it to the caller, or to a viewer or
 * email app. onCreate loads the patient record, ECG metadata, QRS axis and recent heart-rate
 * messages from the local database. It then either downloads a server-made PDF (synced record,
 * network up, server preference set) or builds one on the device. The local build renders an ECG
 * chart view in an AsyncTask, sets it as the screen and captures it as a PNG. It then lays out
 * landscape A4 pages with iText tables for patient data, measurements and ECG intervals. The
 * result goes to showDialoge, which offers View and Share or returns the path with result code
 * 222; failures return "Error" under the same code.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.EcgMetaDataBean;
import com.mibeza.other.PatientBean;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Results go back through setResult: code 222 with a "pdf_file" extra (a path, or "Error") when
 * the caller only wants the file, and RESULT_OK after the user picks View or Share. Fields are
 * filled in onCreate and read by the table builders, so those builders depend on onCreate having
 * run first.
 */
public class PDFActivity extends Activity {
    PatientBean patientBean;
    EcgMetaDataBean ecgMetaDataBean;
    /**
     * Key for every database lookup and the base of the report file name, e.g. "P7" gives
     * "P7.pdf".
     */
    String patient_id;
    private static boolean add_another_logo_flag = false;
    /**
     * Set only by whether the "no_ecg_value" extra is present, whatever its value. When true, the
     * ECG page, the chart capture and the ECG rows are skipped.
     */
    boolean no_ecg_value = false;
    /**
     * When true, showDialoge asks the user to view or share the file; when false, it returns the
     * file path to the caller without a dialog.
     */
    boolean live_or_fetch = false;
    private static final String LOG_TAG = "GeneratePDF";
    /**
     * Target of generatePDF; generatePdfLocally assigns it before any PDF is written.
     */
    private File pdfFile;
    String filename = "";
    /**
     * Directory used only when the starting intent carries "share_req" (see reportDir).
     */
    public static final String filepath = "/sdcard/ECG/PDF_Report";
    /**
     * Holds a plain file path parsed as a Uri, so toString gives that path back for drawECG and
     * for deleting the capture afterwards.
     */
    Uri imageUri;
    Document document;
    PdfWriter docWriter;
    String not_applicable = "NA";
    /**
     * Chart built by GenrerateECGReport; its ECG_Avilable flag decides whether an ECG report
     * counts as a success in generatePDF.
     */
    ECGChartView mView;
    /**
     * Read from the PDF preference; only the value 1 lets onCreate try the server download.
     */
    int server_or_local = 0;
    SharedPrefranceManager sharedPrefranceManager;
    ProgressDialog progressDialog1;
    private SQLiteDatabase database;
    private static final String DATABASE_NAME = "mob_ecg";
    static DatabaseManager databaseManager;
    /**
     * Filled by getPatientECGHeratRateMSG with abnormal heart-rate messages and their times, then
     * printed in the recording table.
     */
    ArrayList<HeartRateMsgAndTime> hr_msg_time;
    SharedPreferences appPreferences;
    /**
     * Static fonts shared by all table builders: 6-point normal for values, 8-point bold for
     * headings and the patient name, 10-point bold black for the footer notice.
     */
    static Font font = FontFactory.getFont("arial");
    static BaseFont basefont = font.getBaseFont();
    public static Font small = new Font(basefont, 6f, Font.NORMAL);
    private static Font smallBold = new Font(basefont, 8f, Font.BOLD);
    private static Font footerFont = new Font(basefont, 10f, Font.BOLD, java.awt.Color.BLACK);
    /**
     * Loaded once in onCreate and printed as stored in the recording table.
     */
    String QRSAxis;
    int patientECG_Type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Reuses the splash layout as the waiting screen, with its version label hidden.
        setContentView(R.layout.activity_splash_screen);
        findViewById(R.id.version_text).setVisibility(View.INVISIBLE);

        patient_id = getIntent().getStringExtra("patient_id");
        live_or_fetch = getIntent().getBooleanExtra("live_or_fetch", false);
        if (getIntent().hasExtra("no_ecg_value")) {
            no_ecg_value = true;

        }

        appPreferences = getSharedPreferences("mypref", MODE_PRIVATE);
        // Each lookup uses a new DatabaseManager; the heart-rate query on the next line opens the
        // database by name instead.
        patientBean = new DatabaseManager(PDFActivity.this).getPatientInfo(patient_id);
        ecgMetaDataBean = new DatabaseManager(PDFActivity.this).getPatientEcgMetadata(patient_id);
        getPatientECGHeratRateMSG(patient_id);
        QRSAxis = new DatabaseManager(PDFActivity.this).getQRSAxis(patient_id);

        sharedPrefranceManager = new SharedPrefranceManager(PDFActivity.this);
        // The name depends only on the patient ID, so a later request for the same patient finds
        // this file in generatePdfLocally and reuses it.
        filename = patient_id + ".pdf";
        // The ECG type is handed to ECGChartView when GenrerateECGReport builds the chart.
        patientECG_Type=patientBean.getPatientECG_Type();
        server_or_local = new SharedPrefranceManager(this).getPDF_Preference();

        // Both checks read the same external storage state. Work goes ahead only when it is
        // MEDIA_MOUNTED; any other state returns "Error".
        if (isExternalStorageAvailable() && !isExternalStorageReadOnly()) {

            // The server copy is tried only for a record with ECG data whose sync status equals
            // "sink", ignoring case. Every other record is built on the device.
            if (!no_ecg_value && patientBean.getSyncStatus() != null && patientBean.getSyncStatus().equalsIgnoreCase("sink")) {
                if (new CheckInternetStatus(PDFActivity.this).isNetworkConnected() && server_or_local == 1) {
                    // The key joins doctor ID, doctor alias and patient ID with "@".
                    // DownLoadECGReport later names the saved file after the part following the
                    // last "@", e.g. "12@drx@P7" saves "P7.pdf".
                    new DownLoadECGReport().execute(sharedPrefranceManager.getDoctorID() + "@" + sharedPrefranceManager.getDoctorAlias() + "@" + patient_id);
                } else {
                    generatePdfLocally();

                }


            } else {
                generatePdfLocally();

            }

        } else {
            Log.v(LOG_TAG, "External Storage not available or you don't have permission to write");
            // With unusable storage the caller gets code 222 with "pdf_file" set to "Error", and
            // the activity ends without writing a PDF.
            Intent intent = new Intent();
            intent.putExtra("pdf_file", "Error");
            setResult(222, intent);
            PDFActivity.this.finish();

        }

    }

    /**
     * Captures the current window into a PNG named after mac, then calls generatePDF. Once
     * GenrerateECGReport has set the chart as content, that window is the chart. With no ECG it
     * goes straight to generatePDF and imageUri stays unset; generatePDF reads imageUri only when
     * an ECG is expected.
     */
    public void createImage(Activity activity, String mac) {
        if(no_ecg_value){
            generatePDF();
        }
        else {
            // Captures go to a Screenshots folder in the app's internal storage; mkdirs leaves an
            // existing folder as it is.
            File file = new File(getFilesDir(), "Screenshots");
            file.mkdirs();
            String filename = mac + ".PNG";
            View v1 = activity.getWindow().getDecorView();
            v1.setDrawingCacheEnabled(true);
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // The display size is only logged; the capture size below does not depend on it.
            Log.e("GeneratePDF", "dm width " + dm.widthPixels);
            Log.e("GeneratePDF", "dm height " + dm.heightPixels);

            // Forces an exact 1024 by 568 pixel layout of the decor view whatever the screen size,
            // so every capture has the same size. Layout must follow measure so the views take
            // those bounds before draw runs.
            v1.measure(View.MeasureSpec.makeMeasureSpec(
                    1024, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(568,
                            View.MeasureSpec.EXACTLY));
            v1.layout(0, 0, v1.getMeasuredWidth(), v1.getMeasuredHeight());

            // An ARGB_8888 bitmap of this size takes 1024 × 568 × 4 = 2,326,528 bytes.
            Bitmap bitmap = Bitmap.createBitmap(v1.getMeasuredWidth(),
                    v1.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            v1.draw(c);
            v1.setDrawingCacheEnabled(false);

            FileOutputStream fos = null;
            File file1 = new File(file, filename);

            try {
                fos = new FileOutputStream(file1);
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Stored as a bare path string with no scheme, the form that drawECG and the later
            // delete both expect.
            imageUri = Uri.parse(file.toString() + "/" + filename);
            generatePDF();

        }

    }


    /**
     * Loads heart-rate messages other than "Normal" and "No Heart Rate Found !" into hr_msg_time.
     * They come from the three newest recording files of the given user ID. The raw query runs on
     * the app database opened by name, with a DatabaseManager opened and closed around it. The ID
     * is bound as a parameter rather than written into the SQL text.
     */
    private void getPatientECGHeratRateMSG(String device_id) {
        database = getApplicationContext().openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
        databaseManager = new DatabaseManager(this.getApplicationContext());
        databaseManager.open();


        // The inner select picks up to three file paths by newest file_creation_time; the outer
        // filter then drops normal messages. Fewer rows come back when some of those recordings
        // were normal.
        String selectQuery = "Select file_path,heart_rate_msg,hr_msg_time from  patient_file where heart_rate_msg<>'Normal' AND heart_rate_msg<>'No Heart Rate Found !'  and file_path in (select file_path from patient_file where userid=? order by file_creation_time desc  Limit 3);";
        Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(device_id)});
        // The list is rebuilt on each call; an empty cursor leaves it empty, and
        // tableRecordingDetails then prints no message rows.
        hr_msg_time = new ArrayList<>();
        // Stored times are read as "yyyy-MM-dd HH:mm:ss" and kept as time of day only, e.g. a
        // value ending in 14:05:09 becomes "14:05:09".
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    HeartRateMsgAndTime hr_msg_time_object = new HeartRateMsgAndTime();

                    hr_msg_time_object.setHeart_msg(cursor.getString(1));
                    try {
                        Date d = f.parse(cursor.getString(2));
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                        // This local string shadows the list field only inside the try block; the
                        // add below refers to the field again.
                        String hr_msg_time = String.valueOf(format.format(d));
                        hr_msg_time_object.setHr_msg_time(hr_msg_time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    hr_msg_time.add(hr_msg_time_object);

                } while (cursor.moveToNext());


            }
        }
        databaseManager.ClosingDatabase();

        database.close();


    }


    /**
     * One abnormal heart-rate message and its time of day, as shown in the recording table.
     */
    private class HeartRateMsgAndTime {
        String heart_msg, hr_msg_time;

        public String getHeart_msg() {
            return heart_msg;
        }

        public void setHeart_msg(String heart_msg) {
            this.heart_msg = heart_msg;
        }

        public String getHr_msg_time() {
            return hr_msg_time;
        }

        public void setHr_msg_time(String hr_msg_time) {
            this.hr_msg_time = hr_msg_time;
        }
    }

    /**
     * True only for MEDIA_MOUNTED_READ_ONLY; onCreate pairs it with isExternalStorageAvailable.
     */
    private static boolean isExternalStorageReadOnly() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * True only for MEDIA_MOUNTED, the state in which the storage can be read and written.
     */
    private static boolean isExternalStorageAvailable() {
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            return true;
        }
        return false;
    }

    /**
     * Writes pdfFile, which must already be set, as landscape A4. With an ECG, page one holds the
     * header table and the captured chart; the following page repeats the header and adds the
     * vitals table. After writing, it picks the outcome and then deletes the chart capture.
     */
    private void generatePDF() {
        // Rotated A4 is 842 by 595 points. Margins are 20 left and right and 5 top and bottom,
        // leaving 802 points across for tables.
        document = new Document(PageSize.A4.rotate(), 20, 20, 5, 5);


        try {
            // Opening the stream creates or overwrites pdfFile; the footer event is registered
            // before document.open.
            docWriter = PdfWriter.getInstance(document, new FileOutputStream(pdfFile));
            PageStamper event = new PageStamper();
            docWriter.setPageEvent(event);
            document.open();

            // With an ECG, the header and chart are added as one Paragraph, and newPage starts the
            // details page.
            if (!no_ecg_value) {
                Paragraph p = new Paragraph();
                PdfPTable ecg_header = pdfHeader(p, "");
                p.add(ecg_header);
                drawECG(p, imageUri.toString().trim());
                document.add(p);

                document.newPage();
            }


            Paragraph p2 = new Paragraph();
            // The second header is a fresh table built the same way, so both pages carry the
            // patient block.
            PdfPTable other_header = pdfHeader(new Paragraph(), "");
            document.add(other_header);
            document.add(Chunk.NEWLINE);
            document.add(Chunk.NEWLINE);
            document.add(new Paragraph(new Phrase("Other Details", smallBold)));
            document.add(Chunk.NEWLINE);
            PdfPTable other_patient_ECG_Details_table = patient_ECG_Details_Table(p2, "");
            document.add(other_patient_ECG_Details_table);

            // Closing completes the file. Any exception above is only printed, and the outcome
            // check below still runs.
            document.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Success needs either a report without ECG or a chart that set ECG_Avilable. A missing
        // chart, or one without ECG data, returns "Error" under code 222.
        if (no_ecg_value)
            showDialoge(pdfFile);
        else {
            if (mView != null && mView.ECG_Avilable)
                showDialoge(pdfFile);
            else {
                Intent intent = new Intent();
                intent.putExtra("pdf_file", "Error");
                setResult(222, intent);
                PDFActivity.this.finish();

            }
        }


        // Because imageUri holds a plain path, new File(imageUri.toString()) names the capture
        // written by createImage. It is removed once the PDF has been written.
        if (!no_ecg_value) {
            File file = new File(imageUri.toString());
            if (file.exists()) {
                file.delete();
            }
        }


    }

    /**
     * Builds the two-column vitals table for the details page. Widths 20:80 give the labels a
     * fifth of the table, which spans 60% of the text width and sits at the left. Blood Sugar and
     * Total Cholesterol appear only for non-empty values; every other row is always present.
     */
    public PdfPTable patient_ECG_Details_Table(Paragraph paragraph, String patient_id) {
        PdfPTable pdfPTable = new PdfPTable(2);

        try {
            pdfPTable.setWidths(new int[]{20, 80});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        /**Adding  Cell to table**/
        PdfPCell hCell;
        /** SPO2**/
        hCell = new PdfPCell(new Phrase("SPO2", small));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getSpo2() + " %", small)));
        pdfPTable.addCell(hCell);

        /** BP Systolic**/
        hCell = new PdfPCell(new Phrase(new Phrase("BP Systolic", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getBpSystolic() + " mmHg", small)));
        pdfPTable.addCell(hCell);

        /** BP Diastolic**/
        hCell = new PdfPCell(new Phrase(new Phrase("BP Diastolic", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getBpDiastolic() + " mmHg", small)));
        pdfPTable.addCell(hCell);

        /** Temperature **/
        hCell = new PdfPCell(new Phrase(new Phrase("Temperature", small)));
        pdfPTable.addCell(hCell);


        String patient_temperature_type = "";
        // The unit is left out when it is null, "null" or "0", so temperature "98" with unit "0"
        // prints "98 ".
        if (patientBean.getPatientTempratureType() != null &&
                !patientBean.getPatientTempratureType().equalsIgnoreCase("null") &&
                !patientBean.getPatientTempratureType().equalsIgnoreCase("0")
                ) {
            patient_temperature_type = patientBean.getPatientTempratureType();

        }

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getTemperature() + " " + patient_temperature_type, small)));
        pdfPTable.addCell(hCell);

        /** Blood Sugar **/
        if (patientBean.getPatientBloodSugar() != null && patientBean.getPatientBloodSugar().length() > 0) {
            hCell = new PdfPCell(new Phrase(new Phrase("Blood Sugar ", small)));
            pdfPTable.addCell(hCell);

            // The same variable is reused for the blood sugar type, which prints before the value,
            // e.g. type "Fasting" and "110" give "Fasting 110 mg/dl".
            patient_temperature_type = "";
            if (patientBean.getPatientBloodSugarType() != null &&
                    !patientBean.getPatientBloodSugarType().equalsIgnoreCase("null") &&
                    !patientBean.getPatientBloodSugarType().equalsIgnoreCase("0")
                    ) {
                patient_temperature_type = patientBean.getPatientBloodSugarType();

            }

            hCell = new PdfPCell(new Phrase(new Phrase(patient_temperature_type + " " + patientBean.getPatientBloodSugar() + " mg/dl", small)));
            pdfPTable.addCell(hCell);

        }

        /**Blood Cholesterol **/
        if (patientBean.getPatientBloodCholesterol() != null && patientBean.getPatientBloodCholesterol().length() > 0) {
            hCell = new PdfPCell(new Phrase(new Phrase("Total Cholesterol", small)));
            pdfPTable.addCell(hCell);

            hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientBloodCholesterol() + " mg/dl", small)));
            pdfPTable.addCell(hCell);

        }

        /** Body Weight **/
        hCell = new PdfPCell(new Phrase(new Phrase("Body Weight", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getBodyWeight() + " Kgs", small)));
        pdfPTable.addCell(hCell);

        /** Hemoglobin**/
        hCell = new PdfPCell(new Phrase(new Phrase("Haemoglobin", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getHaemoglobinMeasurment(), small)));
        pdfPTable.addCell(hCell);

        /** Malariya Test**/
        hCell = new PdfPCell(new Phrase(new Phrase("Malaria Test", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getMalariyaTestResult(), small)));
        pdfPTable.addCell(hCell);

        /** HIV Test **/
        hCell = new PdfPCell(new Phrase(new Phrase("HIV Test", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getHivTestResult(), small)));
        pdfPTable.addCell(hCell);

        /** Diabetes**/
        hCell = new PdfPCell(new Phrase(new Phrase("Diabetes Test", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientDiabetes(), small)));
        pdfPTable.addCell(hCell);

        /** Hypertension **/

        hCell = new PdfPCell(new Phrase(new Phrase("Hypertension", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientHypertensionResult(), small)));
        pdfPTable.addCell(hCell);

        /** Obesity **/
        hCell = new PdfPCell(new Phrase(new Phrase("Obesity", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientObesity(), small)));
        pdfPTable.addCell(hCell);

        /** Smoke **/

        hCell = new PdfPCell(new Phrase(new Phrase("Smoker", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientSmoker(), small)));
        pdfPTable.addCell(hCell);

        /** Symptoms **/
        hCell = new PdfPCell(new Phrase(new Phrase("Symptoms", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getSymptoms(), small)));
        pdfPTable.addCell(hCell);

        /** Notes **/
        hCell = new PdfPCell(new Phrase(new Phrase("Notes", small)));
        pdfPTable.addCell(hCell);

        hCell = new PdfPCell(new Phrase(new Phrase(patientBean.getPatientNotes(), small)));
        pdfPTable.addCell(hCell);


        pdfPTable.setWidthPercentage(60);
        pdfPTable.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);

        return pdfPTable;
    }

    /**
     * Completes the flow with the given file. When live_or_fetch is set, it asks the user to view
     * or share the file. Otherwise it returns the path and heart rate to the caller with code 222
     * and ends the activity without a dialog.
     */
    public void showDialoge(final File file_url) {
        if (live_or_fetch) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(PDFActivity.this);
            alertDialog.setMessage(getResources().getString(R.string.msg_do_you_want_view_or_share_ecg));
            alertDialog.setPositiveButton(getResources().getString(R.string.btn_view),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {

                            Intent intentShareFile = new Intent(Intent.ACTION_VIEW);
                            intentShareFile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                Uri pdfUri = FileProvider.getUriForFile(
                                        PDFActivity.this, getApplicationContext()
                                                .getPackageName() + ".provider", file_url);
                                intentShareFile.setDataAndType(pdfUri, "application/pdf");
                                intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                // Once you have the URI of the valid file
                                intentShareFile.setDataAndType(Uri.fromFile(file_url), "application/pdf");

                            }
                            // The activity finishes only when a viewer starts. With no PDF viewer
                            // installed, a toast shows, the dialog closes and the activity stays
                            // open.
                            try {
                                startActivity(intentShareFile);
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                                PDFActivity.this.finish();

                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(PDFActivity.this,
                                        "No Application Available to View PDF", Toast.LENGTH_SHORT).show();

                            }


                            dialog.cancel();

                        }
                    });
            alertDialog.setNegativeButton(getResources().getString(R.string.btn_share),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The "message/rfc822" type limits the chooser to email apps; the
                            // subject is fixed text.
                            shareIntent.setType("message/rfc822");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "CardioTrack Patient Report ");
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                Uri pdfUri = FileProvider.getUriForFile(
                                        PDFActivity.this, getApplicationContext()
                                                .getPackageName() + ".provider", file_url);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, pdfUri);
                            } else {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file_url));
                            }
                            // The chooser opens and the activity finishes with RESULT_OK at once,
                            // without waiting for the email to be sent.
                            startActivity(Intent.createChooser(shareIntent,
                                    getResources().getString(R.string.msg_choose_an_email_client)));

                            dialog.cancel();
                            dialog.cancel();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            PDFActivity.this.finish();

                        }
                    });
            alertDialog.create().show();
        } else {
            Intent intent = new Intent();
            intent.putExtra("pdf_file", file_url.toString());
            // The heart rate goes back as a string next to the file path, so the caller gets both
            // from one result.
            intent.putExtra("hr", String.valueOf(ecgMetaDataBean.getPatientHeartRate()));
            setResult(222, intent);
            PDFActivity.this.finish();

        }
    }

    /**
     * Builds the header table used on both pages. Its five columns have widths 40:40:40:60:30 out
     * of 210, so the fourth takes about 28.6%. A logo spans four rows of the last column, and four
     * nested tables sit side by side: patient, measurements, ECG and recording.
     */
    public PdfPTable pdfHeader(Paragraph p, String patient_id) {

        PdfPTable table = new PdfPTable(5);
        try {
            table.setWidths(new int[]{40, 40, 40, 60, 30});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        /**Adding  Cell to table**/
        PdfPCell hCell;
        // Empty Cell

        hCell = new PdfPCell(new Phrase());
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase());
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase());
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        // Empty Cell
        hCell = new PdfPCell(new Phrase());
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        // Image Cell
        try {
            // The "new_logo.jpg" asset is decoded and re-encoded as PNG bytes for iText; the
            // quality hint of 20 has no effect on PNG. scaleToFit keeps the aspect ratio within a
            // 135 by 35 point box.
            Bitmap bitmap;
            AssetManager assetManager = getAssets();
            InputStream istr = assetManager.open("new_logo.jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, stream);
            byte[] byteArray = stream.toByteArray();
            Image img = Image.getInstance(byteArray);
            img.scaleToFit(135f, 35f);
            img.setAlignment(Image.ALIGN_RIGHT);
            hCell = new PdfPCell(img);
            hCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
            hCell.setBorder(Rectangle.NO_BORDER);
            // Rowspan 4 reserves column five in the rows below, so the next four cells fill
            // columns one to four of the second row.
            hCell.setRowspan(4);
            table.addCell(hCell);
        } catch (Exception e) {
            Log.e("PDF_actvity", e.getMessage());
        }

/************  Patient Info Table 1**************/
        hCell = new PdfPCell(tablePatientInfo12(patient_id));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

/************  Patient Measurement Table 2**************/
        hCell = new PdfPCell(tableMeasurementDetails());
        hCell.setBorder(Rectangle.NO_BORDER);
        hCell.setPaddingRight(10);
        table.addCell(hCell);

/************  Patient  ECG Details Table. 3 **************/
        hCell = new PdfPCell(tableEcgDetails());
        hCell.setBorder(Rectangle.NO_BORDER);
        hCell.setPaddingRight(10);
        table.addCell(hCell);


/************  Patient Recording Details Table. 4  **************/
        hCell = new PdfPCell(tableRecordingDetails(patient_id));
        hCell.setBorder(Rectangle.NO_BORDER);
        hCell.setPaddingLeft(10);
        table.addCell(hCell);

// Last Empty Cell
        hCell = new PdfPCell(new Phrase());
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);


        table.setWidthPercentage(100);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return table;
    }


    /**
     * Patient block: a heading across both columns, then name in bold, gender, ID and age. Average
     * heart rate follows for ECG reports only, and doctor name when one is stored. Widths 44:156
     * give the labels 22%.
     */
    public PdfPTable tablePatientInfo12(String patient_id) {

        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        try {
            table.setWidths(new int[]{44, 156});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell hCell;

        hCell = new PdfPCell(new Phrase("Patient/Customer", smallBold));
        hCell.setBorder(Rectangle.NO_BORDER);
        hCell.setColspan(2);
        table.addCell(hCell);


        hCell = new PdfPCell(new Phrase("Name", small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase(patientBean.getPatientName(), smallBold));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase("Gender", small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase(patientBean.getPatientGender(), small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase("ID", small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase(patientBean.getPatientID(), small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);


        hCell = new PdfPCell(new Phrase("Age", small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase(patientBean.getPatientAge(), small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        if (!no_ecg_value) {
            hCell = new PdfPCell(new Phrase("Average Heart Rate", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientHeartRate() + " bpm", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }


        //Doctor Name
        if (patientBean.getPatientDoctorName() != null && patientBean.getPatientDoctorName().length() > 0) {
            hCell = new PdfPCell(new Phrase("Doctor Name", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(patientBean.getPatientDoctorName(), small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }

        table.setWidthPercentage(95);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return table;

    }

    /**
     * Recording block: the date always. With an ECG it also shows device, QRS axis, the chart
     * scales and one row per abnormal heart-rate message with its time. Widths 70:140 give the
     * labels a third.
     */
    public PdfPTable tableRecordingDetails(String patient_id) {


        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        try {
            table.setWidths(new int[]{70, 140});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell hCell;

        hCell = new PdfPCell(new Phrase("Recorded", small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        hCell = new PdfPCell(new Phrase(patientBean.getPatientECG_Date(), small));
        hCell.setBorder(Rectangle.NO_BORDER);
        table.addCell(hCell);

        if (!no_ecg_value) {

            hCell = new PdfPCell(new Phrase("Device", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(patientBean.getCardioTrack_vesrsion(), small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase("QRS Axis", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(QRSAxis, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);


            hCell = new PdfPCell(new Phrase("X Axis ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            // Both scales are printed as fixed text; they are not read from the chart.
            hCell = new PdfPCell(new Phrase("1 Sec = 25 mm", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase("Y Axis ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase("1 mV = 10 mm", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            // Each HeartRateMsgAndTime adds one row, with the message in the label column and its
            // time of day beside it.
            if (!hr_msg_time.isEmpty()) {
                for (int i = 0; i < hr_msg_time.size(); i++) {
                    hCell = new PdfPCell(new Phrase(hr_msg_time.get(i).getHeart_msg(), small));
                    hCell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(hCell);

                    hCell = new PdfPCell(new Phrase(hr_msg_time.get(i).getHr_msg_time(), small));
                    hCell.setBorder(Rectangle.NO_BORDER);
                    table.addCell(hCell);
                }

            }
        }

        table.setWidthPercentage(95);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return table;
    }


    /**
     * Measurement block. Each row appears only when its stored string is non-empty, and a value of
     * "0" prints "NA": SpO2 "97" prints "97 %", "0" prints "NA". Temperature also maps "null" to
     * "NA" and adds its unit as stored. The length checks run first, so each getter must return a
     * non-null string here.
     */
    public PdfPTable tableMeasurementDetails() {


        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        try {
            // Widths 80:60 give the labels 4/7 of the table, about 57%.
            table.setWidths(new int[]{80, 60});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell hCell;


        hCell = new PdfPCell(new Phrase("Other Parameters", smallBold));
        hCell.setBorder(Rectangle.NO_BORDER);
        hCell.setColspan(2);
        table.addCell(hCell);


        if (patientBean.getSpo2().length() > 0) {
            hCell = new PdfPCell(new Phrase("SpO2 ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            String spo2 = patientBean.getSpo2() != null && !patientBean.getSpo2().equalsIgnoreCase("0") ? patientBean.getSpo2() + " %" : not_applicable;
            hCell = new PdfPCell(new Phrase(spo2, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }

        if (patientBean.getBpSystolic().length() > 0) {
            hCell = new PdfPCell(new Phrase("BP Systolic ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
            String bp_systolic = patientBean.getBpSystolic() != null && !patientBean.getBpSystolic().equalsIgnoreCase("0") ? patientBean.getBpSystolic() + " mmHg" : not_applicable;

            hCell = new PdfPCell(new Phrase(bp_systolic, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }

        if (patientBean.getBpDiastolic().length() > 0) {
            hCell = new PdfPCell(new Phrase("BP Diastolic ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            String bp_diastolic = patientBean.getBpDiastolic() != null && !patientBean.getBpDiastolic().equalsIgnoreCase("0") ? patientBean.getBpDiastolic() + " mmHg" : not_applicable;
            hCell = new PdfPCell(new Phrase(bp_diastolic, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }

        if (patientBean.getTemperature().length() > 0) {
            hCell = new PdfPCell(new Phrase("Temperature ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            String temp = patientBean.getTemperature() != null && !patientBean.getTemperature().equalsIgnoreCase("0") && !patientBean.getTemperature().equalsIgnoreCase("null") ? patientBean.getTemperature() + " " + patientBean.getPatientTempratureType() : not_applicable;
            hCell = new PdfPCell(new Phrase(temp, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }


        if (patientBean.getBodyWeight().length() > 0) {
            hCell = new PdfPCell(new Phrase("Body Weight ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            String weght = patientBean.getBodyWeight() != null && !patientBean.getBodyWeight().equalsIgnoreCase("0") ? patientBean.getBodyWeight() + " Kgs" : not_applicable;
            hCell = new PdfPCell(new Phrase(weght, small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }


        table.setWidthPercentage(95);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return table;
    }

    /**
     * ECG block. With no ECG it holds only a "No ECG" heading. Otherwise it lists QRS complex, T
     * wave, QT, QTc and RR intervals from ecgMetaDataBean, each followed by " ms".
     */
    public PdfPTable tableEcgDetails() {


        PdfPTable table = new PdfPTable(2);
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);

        try {
            table.setWidths(new int[]{80, 60});
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        PdfPCell hCell;


        if (no_ecg_value) {
            hCell = new PdfPCell(new Phrase("No ECG ", smallBold));
            hCell.setBorder(Rectangle.NO_BORDER);
            hCell.setColspan(2);
            table.addCell(hCell);
        } else {
            hCell = new PdfPCell(new Phrase("ECG Details (Lead II)", smallBold));
            hCell.setBorder(Rectangle.NO_BORDER);
            hCell.setColspan(2);
            table.addCell(hCell);

             /* QRS Complex*/
            hCell = new PdfPCell(new Phrase("QRS Complex ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientQRS_Complex() + " ms", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            // T Wave
            hCell = new PdfPCell(new Phrase("T Wave ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientT_Wave() + " ms", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            /*QT Interval **/

            hCell = new PdfPCell(new Phrase("QT Interval ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientQT_Interval() + " ms", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            /*QTc Interval **/
            hCell = new PdfPCell(new Phrase("QTc Interval ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientQTc_Interval() + " ms", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

             /*RR Interval**/
            hCell = new PdfPCell(new Phrase("RR Interval ", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);

            hCell = new PdfPCell(new Phrase(ecgMetaDataBean.getPatientRR_Interval() + " ms", small));
            hCell.setBorder(Rectangle.NO_BORDER);
            table.addCell(hCell);
        }


        table.setWidthPercentage(95);
        table.setHorizontalAlignment(Element.ALIGN_RIGHT);
        return table;
    }

    /**
     * Adds the chart capture at file_path to p as a one-column, borderless table at 105% of the
     * text width. A missing file is logged and the method returns, leaving p with only the empty
     * paragraph, so the page shows the header without a chart. Other failures are only printed.
     */
    public void drawECG(Paragraph p, String file_path) {

        /*****Draw ECG Graph*******/
        try {
            p.add(new Paragraph(""));
            File file = new File(file_path);
            PdfPTable table2 = new PdfPTable(1);
            table2.setWidthPercentage(105);
            FileInputStream fs;
            try {
                fs = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.d("error: ", String.format("ShowPicture.java file[%s]Not Found", file_path));
                return;
            }

            Bitmap bitmap = BitmapFactory.decodeStream(fs);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Image img = Image.getInstance(byteArray);
            // A fixed box of 800 by 378 points, just under the 802 points between the side
            // margins; the 1024 by 568 pixel capture is stretched to fit it.
            img.scaleAbsolute(800, 378);
            img.setAlignment(Image.ALIGN_CENTER);
            PdfPCell image = new PdfPCell(img);
            image.setHorizontalAlignment(Element.ALIGN_CENTER);
            image.setBorder(Rectangle.NO_BORDER);
            image.setRowspan(4);
            table2.addCell(image);
            p.add(table2);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Adds a second logo asset at the absolute position (660, 550) from the page's lower-left
     * corner, near the top right of the 842 by 595 landscape page. It is scaled to fit 135 by 35
     * points, and any failure is only logged.
     */
    private void addAnotherLogo(Document document) {
        try {
            Bitmap bitmap;
            AssetManager assetManager = getAssets();
            InputStream istr = assetManager.open("medi360logo.jpg");
            bitmap = BitmapFactory.decodeStream(istr);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            Image img = Image.getInstance(byteArray);
            img.scaleToFit(135f, 35f);


            img.setAlignment(Image.ALIGN_RIGHT);
            img.setAbsolutePosition(660, 550);
            document.add(img);

        } catch (Exception e) {
            Log.e("PDF_actvity", e.getMessage());
        }


    }


    /**
     * Footer page event: counts pages and, at the end of each page, stamps "page N" near the
     * bottom right and the notice line centred at the bottom.
     */
    private class PageStamper extends PdfPageEventHelper {
        /**
         * Starts at 0, and onStartPage raises it before each page, so the first page prints "page
         * 1" and the second "page 2".
         */
        int pagenumber;

        @Override
        public void onChapter(PdfWriter writer, Document document,
                              float paragraphPosition, Paragraph title) {
            // The report adds only paragraphs and tables, which raise no chapter event, so the
            // numbering comes from onStartPage.
            pagenumber = 1;
        }

        @Override
        public void onStartPage(PdfWriter writer, Document document) {
            pagenumber++;
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            Rectangle rect = document.getPageSize();

            // The page number is centred 30 points in from the right edge and 5 points above the
            // bottom, i.e. at x = 812 on the 842-point landscape page.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase(String.format("page %d", pagenumber), small),
                    rect.getRight(30), rect.getBottom(5), 0);

            // The notice is centred at half the page width, x = 421, on the same baseline as the
            // page number.
            ColumnText.showTextAligned(writer.getDirectContent(),
                    Element.ALIGN_CENTER, new Phrase("\u00a92016 Acme Health Co.", footerFont),
                    rect.getWidth() / 2, rect.getBottom(5), 0);

        }
    }


    /** Reports stay in the app's own storage; one another app asked for (share_req) goes where that app reads it. */
    private File reportDir() {
        return getIntent().hasExtra("share_req") ? new File(filepath) : new File(getFilesDir(), "PDF_Report");
    }

    /**
     * Builds or reuses the report in reportDir(). A file already stored under this patient's name
     * is shown directly without rebuilding, so changed data needs the old file removed first.
     * Otherwise a report without ECG is written at once on the main thread, and an ECG report is
     * built through GenrerateECGReport.
     */
    public void generatePdfLocally() {
        File file = reportDir();
        if (!file.exists()) {
            file.mkdirs();
        }


        pdfFile = new File(file, filename);

        if (pdfFile.exists()) {
            showDialoge(pdfFile);
        } else {
            // This dialog covers the synchronous build without ECG. In the ECG case execute
            // returns at once and the task shows its own dialog, so this one closes almost
            // immediately.
            progressDialog1 = progressDialog1.show(PDFActivity.this, "",
                    "Please wait generating PDF report ...");
            progressDialog1.setCancelable(false);
            progressDialog1.show();
            Log.e("progress ", "show");

            if (no_ecg_value) {
                createImage(PDFActivity.this, patient_id);
            } else {
                new GenrerateECGReport().execute();
            }

            if (progressDialog1 != null && progressDialog1.isShowing()) {
                progressDialog1.dismiss();
                progressDialog1 = null;
                Log.e("progress ", "hide");

            }


        }
    }

    /**
     * Builds the ECG chart view in the background, then on the main thread sets it as the screen
     * and starts the capture and PDF writing. createImage must run after setContentView so that
     * the captured decor view holds the chart.
     */
    private class GenrerateECGReport extends AsyncTask<Void, Void, Void> {
        ProgressDialog progressDialog;
        String patientID = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = progressDialog.show(PDFActivity.this, "",
                    "Please wait creating PDF report...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(final Void... arg0) {
            // The view is built from the patient ID and ECG type; its ECG_Avilable flag tells
            // onPostExecute whether there is anything to chart.
            mView = new ECGChartView(PDFActivity.this, patient_id,patientECG_Type);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            setContentView(mView);
            if (mView.ECG_Avilable) {
                createImage(PDFActivity.this, patient_id);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            } else {
                // no ECG to chart: no report, as generatePDF answers then
                progressDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("pdf_file", "Error");
                setResult(222, intent);
                PDFActivity.this.finish();
            }


        }
    }


    /**
     * Fetches a server-made PDF for the "doctor@alias@patient" key and saves it in reportDir(). A
     * null result or a failed write falls back to generatePdfLocally, so the user still gets a
     * report.
     */
    private class DownLoadECGReport extends AsyncTask<String, Integer, byte[]> {
        ProgressDialog progressDialog;
        String patientID = "";

        @Override
        protected void onPreExecute() {
            progressDialog = progressDialog.show(PDFActivity.this, "",
                    "Please wait downloading PDF report...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... patient_id) {

            patientID = patient_id[0];
            SharedPreferences appPreferences;
            appPreferences = getSharedPreferences("mypref",
                    MODE_PRIVATE);
            // The "alert_value" preference, false by default, is passed as the flag asking the
            // server for all details.
            boolean display_all_details = appPreferences.getBoolean("alert_value", false);
            return new WebServiceTask().downloadPdfReportFromServer(patient_id[0], display_all_details);


        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result != null) {
                try {
                    File file = reportDir();

                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // The file takes the text after the last "@", i.e. the patient ID, the same
                    // name the local build uses, so a later local request reuses this file.
                    File file1 = new File(file, patientID.substring(patientID.lastIndexOf("@") + 1) + ".pdf");
                    OutputStream output = new FileOutputStream(file1);
                    output.write(result);
                    output.close();

                    showDialoge(file1);

                } catch (IOException e) {
                    e.printStackTrace();
                    // If the write fails, the local build runs instead; it sets pdfFile itself.
                    generatePdfLocally();

                }

            } else {
                generatePdfLocally();
            }

        }
    }


}
