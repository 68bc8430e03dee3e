/*
 * Shows a patient's remark-added ECG report as a PDF, either from the app's private files
 * directory or, when it is not there yet, after downloading it. onCreate builds the path
 * Report_Specialist_Remark/<pat_uid>.pdf. If that file exists, it goes straight to showPdfReport.
 * Otherwise FetchECGReport downloads the bytes on a background thread and writes them to that same
 * path. It then hands the file to showPdfReport only when the file's MD5 equals the value held in
 * WebServiceTask.md5. showPdfReport delegates display to an external PDF viewer and finishes this
 * activity once one starts.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.mibeza.utill.MD5_Utill;
import com.mibeza.utill.WebServiceTask;
import com.joanzapata.pdfview.PDFView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RemarkAddedPDFViewerActivity extends Activity {
    PDFView pdfView;
    /**
     * Identifier from the launching intent. It names the cached file and is the argument for the
     * download; without the extra, both pat_uid and file stay null.
     */
    public String pat_uid = null;
    String File_directory;
    File file = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remark_added_pdf_layout);
        File_directory = getFilesDir().getAbsolutePath()+File.separator+"Report_Specialist_Remark";
        pdfView = (PDFView)findViewById(R.id.pdfView);
        // Without the pat_uid extra nothing is loaded, and the screen stays on its bare layout.
        if (getIntent().hasExtra("pat_uid")) {
            pat_uid=getIntent().getStringExtra("pat_uid");
            File dir = new File(File_directory);
            if (!dir.exists())
                dir.mkdirs();

            // A file written by an earlier matching download is reused without contacting the
            // server.
            file = new File(dir,pat_uid+".pdf");
            if(file.exists()){
                showPdfReport(file);
            }else{
                RemarkAddedPDFViewerActivity.FetchECGReport remarkAddedPDFViewer=new RemarkAddedPDFViewerActivity.FetchECGReport();
                remarkAddedPDFViewer.execute(pat_uid);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the list screen is then started
        // explicitly so that back leads there.
        super.onBackPressed();
        startActivity(new Intent(getApplicationContext(),FatchECG.class));
        finish();
    }

    public void showPdfReport(File file){
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Above Marshmallow the viewer gets a content URI from the FileProvider authority
        // <package>.provider plus a temporary read grant; older versions pass a plain file URI.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri fileuri = FileProvider.getUriForFile(RemarkAddedPDFViewerActivity.this,
                    getApplicationContext().getPackageName() + ".provider", file);
            target.setDataAndType(fileuri, "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri uri = Uri.fromFile(file);
            target.setDataAndType(uri, "application/pdf");
        }

        try {
            // On success this screen reports RESULT_OK and closes, leaving only the external
            // viewer. If no app handles PDFs, the toast is shown and the activity stays open.
            startActivity(target);
            setResult(RESULT_OK, new Intent());
            finish();
        } catch (ActivityNotFoundException e) {
            Toast toast = Toast.makeText(RemarkAddedPDFViewerActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    //Fetch ECG report from server
    private class FetchECGReport extends AsyncTask<String, Integer, byte[]> {
        ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled by the user and is dismissed at the end of
            // onPostExecute on every path.
            progressDialog= ProgressDialog.show(RemarkAddedPDFViewerActivity.this, "", "Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            WebServiceTask webServiceTask=new WebServiceTask();
            // params[0] is the pat_uid passed to execute. A null result is reported as Some Error
            // and nothing is written.
            return webServiceTask.FetchECGReportFromServer(params[0]);
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            File file_maps=null;
            if (bytes != null) {
                try {
                    File dir = new File(File_directory);
                    if (!dir.exists())
                        dir.mkdirs();
                    file_maps = new File(dir, pat_uid+ ".pdf");
                    // Overwrites any earlier file at the same path. The stream is closed in
                    // finally even if write throws, and an IOException is only printed.
                    OutputStream os = new FileOutputStream(file_maps);
                    try {
                        os.write(bytes);
                    } finally {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    MD5_Utill md5_utill=new MD5_Utill();
                    // The checksum is computed from the file on disk, not from the byte array, and
                    // is upper-cased before a case-insensitive comparison.
                    String filemd5=md5_utill.getMD5Checksum((File_directory + File.separator + pat_uid + ".pdf")).toUpperCase();
                    // WebServiceTask.md5 is reset on both branches after the comparison. A
                    // mismatch deletes the written file so that a later launch downloads again
                    // instead of opening it from the cache.
                    if(filemd5.equalsIgnoreCase(WebServiceTask.md5)){
                        Log.e("RemarkAddedPDFViewer","matched md5 "+filemd5+" server md5 "+WebServiceTask.md5);
                        WebServiceTask.md5="";
                        showPdfReport(file_maps);
                    }else{
                        Log.e("RemarkAddedPDFViewer","not matched md5 "+filemd5+" server md5 "+WebServiceTask.md5);
                        WebServiceTask.md5="";
                        file_maps.delete();
                        Toast.makeText(RemarkAddedPDFViewerActivity.this, "Some error please try again", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(RemarkAddedPDFViewerActivity.this, "Some error please try again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(RemarkAddedPDFViewerActivity.this, "Some Error", Toast.LENGTH_SHORT).show();
            }
            progressDialog.dismiss();
        }
    }

}
