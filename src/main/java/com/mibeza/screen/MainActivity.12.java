package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.CustomGridAdapter;
import com.mibeza.other.HardwarelistBean;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private ArrayList<String> mPairedDevices;
    private ArrayList<HardwarelistBean> device_details;
    private SQLiteDatabase myDataBase;
    static DatabaseManager db;
    private static ProgressDialog dialog;
    private ProgressDialog progressDialog;

    //Applicaiton Local Data
    static String userid;
    static String username;
    static String usergender = "Male";
    static int userage;

    private void licenseAgreementTextView(TextView text1) {

        SpannableStringBuilder ssb = new SpannableStringBuilder("Dear Cardiotrack User,\n\nWe have revised our terms & conditions mentioned in ");
        ClickableSpan abc = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
                if (cs.isNetworkConnected()) {
                    new DownloadFile().execute("privacy_policy");
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        };
        ssb.append("privacy policy");
        ssb.setSpan(abc, ssb.length() - "privacy policy".length(), ssb.length(), 0);
        ssb.append(" and End User License Agreement");

        ClickableSpan cba = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
                if (cs.isNetworkConnected()) {
                    new DownloadFile().execute("eula");
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();
                }
            }
        };
        ssb.append("(EULA)");
        ssb.setSpan(cba, ssb.length() - "(EULA)".length(), ssb.length(), 0);
        ssb.append("\n\nPlease click below to continue further.");

        text1.setMovementMethod(LinkMovementMethod.getInstance());
        text1.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    public void showDialog(File pdfurl) {
        Uri path;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            path = FileProvider.getUriForFile(this,
                    getApplicationContext().getPackageName() + ".provider", pdfurl);
            i.setDataAndType(path, "application/pdf");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            path = Uri.fromFile(pdfurl);
            i.setDataAndType(path, "application/pdf");
        }
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(MainActivity.this,
                    "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    boolean btn_clickedd = false;
    private void showDialogDuplicateBpOrSugarReading(final boolean bp) {

        String yes = getResources().getString(R.string.btn_yes);
        String no = getResources().getString(R.string.btn_no);

        AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this);
        String msg;

        if (bp){
            msg = getResources().getString(R.string.blood_pressure_not_recorded_yet);
            dialog.setMessage(msg).setCancelable(false);
        }else {
            msg=getResources().getString(R.string.blood_sugar_not_recorded_yet);
            dialog.setMessage(msg).setCancelable(false);
        }

        dialog.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int id) {
                btn_clickedd=false;
                dialog.dismiss();
            }
        });

        dialog.setNegativeButton(no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int id) {
                btn_clickedd=false;
                dialog.dismiss();

                if (bp){
                    Systolic_BP.getText().clear();
                    Diastolic_BP.getText().clear();
                    tv_hr.setText("");

                }else {

                    spinn_blood_sugar.setSelection(0);
                }
            }
        });
        dialog.show();

    }

    SharedPrefranceManager sharedPrefranceManager;
    private Spinner spinn_blood_sugar;
    EditText Systolic_BP, Diastolic_BP;
    TextView tv_hr;

    GPSTracker gps;
    double latitude;
    double longitude;

    public class RegisterPatient extends AsyncTask<Void, Void, String> {
        JSONObject jsonObj;
        RegisterPatient asyncObject;

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this);
            progressDialog.setMessage("Please wait registering patient");
            progressDialog.setCancelable(false);
            progressDialog.show();

            asyncObject = RegisterPatient.this;

            new CountDownTimer((2 * 60 * 1000), 1 * 1000) {

                public void onTick(long millisUntilFinished) {
                    progressDialog.setMessage("Please wait registering patient Time Left : " + millisUntilFinished / 1000 + " Sec");
                }

                public void onFinish() {
                    if (asyncObject.getStatus() == AsyncTask.Status.RUNNING) {
                        asyncObject.cancel(false);
                    }
                }
            }.start();

        }

        @Override
        protected String doInBackground(Void... params) {
            String response;
            CheckInternetStatus cs = new CheckInternetStatus(MainActivity.this);
            if (cs.isNetworkConnected()) {
                SharedPreferences app_preferences = getSharedPreferences("ECG", 0);
                userid = app_preferences.getString("id", userid);
                response = new WebServiceTask().objRegisterPatient(sharedPrefranceManager.getDoctorID() + "@"
                                + sharedPrefranceManager.getDoctorAlias() + "@" + userid,
                        username.substring(0, username.indexOf("#")), usergender,
                        String.valueOf(userage), user_mobile_number, useremail, "Pending", "A");
            } else {
                response = "no_internet";
            }
            return response;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (result != null && "no_internet".equalsIgnoreCase(result)) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_please_check_internet), Toast.LENGTH_LONG).show();

                DatabaseManager db = new DatabaseManager(MainActivity.this);
                db.open();
                boolean status = db.checkPatientExistOnSpecialistTable(userid);
                db.ClosingDatabase();

                if (status) {
                    updateRequestStatus(userid, "Resend");
                } else {
                    insertDisease_status(userid, "Resend");
                }

                showThermalPrinterOrPDF_GenerateDialoge();
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("message");

                    if ("success".equalsIgnoreCase(status)) {
                        handleResponse(status);
                    } else {
                        if (!"No specialist assigned".equalsIgnoreCase(status)) {
                            DatabaseManager db = new DatabaseManager(MainActivity.this);
                            db.open();
                            boolean ansStatus = db.checkPatientExistOnSpecialistTable(userid);
                            db.ClosingDatabase();

                            if (ansStatus) {
                                updateRequestStatus(userid, "Resend");
                            } else {
                                insertDisease_status(userid, "Resend");
                            }
                        }

                        Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
                        showThermalPrinterOrPDF_GenerateDialoge();
                    }

                } catch (JSONException e) {
                    DatabaseManager db = new DatabaseManager(MainActivity.this);
                    db.open();
                    boolean status = db.checkPatientExistOnSpecialistTable(userid);
                    db.ClosingDatabase();

                    if (status) {
                        updateRequestStatus(userid, "Resend");
                    } else {
                        insertDisease_status(userid, "Resend");
                    }
                    Toast.makeText(getApplicationContext(), "Oops! Something went wrong. JSONException", Toast.LENGTH_LONG).show();
                    showThermalPrinterOrPDF_GenerateDialoge();
                }
            }
        }

        protected void onCancelled() {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            DatabaseManager db = new DatabaseManager(MainActivity.this);
            db.open();
            boolean status = db.checkPatientExistOnSpecialistTable(userid);
            db.ClosingDatabase();

            if (status) {
                updateRequestStatus(userid, "Resend");
            } else {
                insertDisease_status(userid, "Resend");
            }

            Toast.makeText(getApplicationContext(), "internet speed is too slow please try again!", Toast.LENGTH_SHORT).show();
            showThermalPrinterOrPDF_GenerateDialoge();
        }
    }


    public class DownloadFile extends AsyncTask<String, Integer, byte[]> {
        ProgressDialog progressDialog;
        String doc_id = "";

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainActivity.this, "", "Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            doc_id = params[0];
            return new WebServiceTask().downloadDocumentFromServer(params[0]);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (result != null) {
                try {
                    File storageDir = new File("/sdcard/ECG/PDF_Report");
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }
                    File path = new File(storageDir, doc_id + ".pdf");
                    OutputStream output = new FileOutputStream(path);
                    output.write(result);
                    output.close();
                    showDialog(path);

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(MainActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected class GetAllDeviceListFromDataBase extends AsyncTask<Void, Void, Void> {
        AlertDialog builder;

        protected void onPreExecute() {
            dialog = ProgressDialog.show(MainActivity.this, getResources().getString(R.string.msg_loading),
                    getResources().getString(R.string.msg_loading), true);
            dialog.show();
        }

        protected void onPostExecute(Void result) {
            btn_clickedd=false;
            final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
            View view_pair = inflater.inflate(R.layout.list_of_device, null);
            SearchView searchview = null;
            mPairedDevices = new ArrayList<>();
            GridView pairedListView = (GridView) view_pair.findViewById(R.id.paired_devices);
            pairedListView.setEmptyView(view_pair.findViewById(R.id.empty));
            searchview = (SearchView) view_pair.findViewById(R.id.searchViewForDevice);
            final AlertDialog.Builder paired_dialog = new AlertDialog.Builder(MainActivity.this);
            paired_dialog.setView(view_pair);
            paired_dialog.setTitle(getResources().getString(R.string.msg_select_device_to_connect));
            builder = paired_dialog.create();
            builder.show();

            builder.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
                    getWindowManager().getDefaultDisplay().getHeight());

            device_details = new ArrayList<>();
            myDataBase = getApplication().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);

            db = new DatabaseManager(getApplicationContext());
            db.open();
            Cursor c = myDataBase.rawQuery("Select * from add_hardware", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        HardwarelistBean hb = new HardwarelistBean();
                        mPairedDevices.add(c.getString(c.getColumnIndex("hardwareid")));
                        hb.setHardware_id(c.getString(c.getColumnIndex("hardwareid")));
                        hb.setBluetooth_id(c.getString(c.getColumnIndex("bluetoothid")));
                        device_details.add(hb);
                    } while (c.moveToNext());
                }
                c.close();
            }
            db.ClosingDatabase();
            myDataBase.close();

            final CustomGridAdapter customGridAdapter = new CustomGridAdapter(getApplicationContext(),
                    mPairedDevices, app_preferences1.getString("hardwareid", ""));
            pairedListView.setAdapter(customGridAdapter);
            pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView,
                                        int position, long id) {
                    String hardwareId = ((TextView) itemView).getText().toString();
                    device_address = getaddress(hardwareId);
                    if (device_address != null) {
                        editor1 = getSharedPreferences("mypref",
                                Context.MODE_PRIVATE).edit();
                        editor1.putString("connectbtnstat", "true");
                        editor1.commit();
                        Toast.makeText(getApplicationContext(),
                                "Cardiotrack Device " + hardwareId + " selected as default device", Toast.LENGTH_LONG).show();
                    }

                    builder.cancel();
                    checkDeviceParedOrNot();
                }
            });


            searchview.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    customGridAdapter.filter(newText.toString());
                    return false;
                }
            });

            dialog.cancel();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    static SharedPreferences app_preferences1;
    static SharedPreferences.Editor editor1;
    static String device_address;

    static String useremail = "";
    static String user_mobile_number = "";

    AlertDialog addNewPatientDialoge;

    public void checkLeadOff() {
    }

    public class CustomProgressDialog extends ProgressDialog {
        public CustomProgressDialog(Context context) {
            super(context);

        }

        protected void onCreate(Bundle savedinstancestate) {
            super.onCreate(savedinstancestate);

            try {
                Method mSetMessageView = TextView.class.getMethod(
                        "setVisibility", new Class[]{Integer.TYPE});
                Field[] fields = getClass().getSuperclass()
                        .getDeclaredFields();
                for (Field field : fields) {
                    if (field.getName().equalsIgnoreCase("mProgressNumber")) {
                        field.setAccessible(true);
                        TextView value = (TextView) field.get(this);
                        mSetMessageView.invoke(value,
                                new Object[]{Integer.valueOf(8)});
                    }
                }
            } catch (Exception e) {
                Log.e(
                        "custom progress dialog",
                        "Failed to invoke the progressDialog method 'setVisibility' and set 'mProgressNumber' to GONE.",
                        e);
            }
        }
    }

    private class EulaAccept extends AsyncTask<String, Void, String> {
        ProgressDialog dialog = ProgressDialog.show(MainActivity.this, "", "Please wait...", true);
        String user_id = "";
        int status = 0;

        protected String doInBackground(String... urls) {
            String response = "";
            user_id = urls[0];
            String url_select = GetSharedPrefValues.getUrl(getApplicationContext()) + "eula_accept/by_user_id" + "/" + urls[0];

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url_select);
            try {
                HttpResponse httpResponse = httpClient.execute(httpget);
                status = httpResponse.getStatusLine().getStatusCode();
                InputStream inputStream = httpResponse.getEntity().getContent();
                UtilClass utilObj = new UtilClass();
                response = (utilObj.inputStreamToString(inputStream)).toString();

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            return response;
        }

        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            if (status == 200) {
                if (result.equalsIgnoreCase("success")) {
                    sharedPrefranceManager.putEula_Accept("Y");
                    if (addNewPatientDialoge != null && addNewPatientDialoge.isShowing()) {
                        addNewPatientDialoge.dismiss();
                        addNewPatientDialoge = null;
                    }

                    if (gps.canGetLocation()) {
                        latitude = gps.getLatitude();
                        longitude = gps.getLongitude();
                    } else {
                        gps.showSettingsAlert();
                    }

                } else {
                    Toast.makeText(MainActivity.this, "Request sending fail, Please Try again!", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(MainActivity.this, "Server Error,Please Try again!", Toast.LENGTH_SHORT).show();
            }
        }

        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

}
