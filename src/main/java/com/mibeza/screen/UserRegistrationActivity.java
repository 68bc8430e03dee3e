/*
 * Runs a registration screen that takes a first name, last name and email, validates them, and
 * sends them to the server with the device's Android id and OS version in a GET request. When the
 * server accepts, a second GET request records EULA acceptance for that email, and a success
 * dialog then returns to the splash screen. Two links in the license text download the privacy
 * policy or EULA as a PDF, save it to external storage and open it in a PDF viewer. The click
 * handler stores the trimmed input in fields that the SignUp background thread reads. SignUp hands
 * its HTTP status and body back through the stats and res fields rather than through its return
 * value.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.EmailValidation;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UserRegistrationActivity extends Activity {

    /**
     * Log tag used when dismissing the sign-up progress dialog fails.
     */
    public static final String TAG = "RegistrationActivity";

    EditText editUserFirstName, editUserEmailId, editUserLastName;
    Button btnSignUp;
    SharedPrefranceManager sharedPrefranceManager;

    /**
     * Written by SignUp.doInBackground and read in its onPostExecute; res holds the raw response
     * body.
     */
    String res;
    /**
     * HTTP status of the last sign-up request, reset to 0 before each attempt so that a failed
     * request counts as "Server Not Responding".
     */
    int stats;

    /**
     * Sent to the server as the android_os_version query parameter.
     */
    String versionRelease;
    /**
     * Trimmed copies of the input, captured on the UI thread when Sign Up is pressed and read
     * later by SignUp's background thread.
     */
    String userFirstName, userLastName, userEmailID;

    TextView txt_license_agreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.user_registration);

        // Relaxes the thread policy to permitAll, so StrictMode does not flag disk or network work
        // on the main thread.
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        versionRelease = Build.VERSION.RELEASE;

        declaration();

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userFirstName = editUserFirstName.getText().toString().trim();
                userLastName = editUserLastName.getText().toString().trim();
                userEmailID = editUserEmailId.getText().toString().trim();

                // Checks lengths after trimming, so a field holding only spaces counts as empty
                // and shows "Please fill all details."
                if (userFirstName.length() > 0 && userLastName.length() > 0 && userEmailID.length() > 0) {
                    // The email must pass EmailValidation and also contain an '@' before anything
                    // is sent.
                    if (EmailValidation.isValidEmail(userEmailID) && userEmailID.contains("@")) {
                        // Checks connectivity before starting the request; without a connection
                        // only the dialog is shown and no task runs.
                        if (new CheckInternetStatus(UserRegistrationActivity.this).isNetworkConnected()) {
                            new SignUp().execute();
                        } else {
                            showDialoge(getResources().getString(R.string.msg_please_check_internet), false);
                        }
                    } else
                        showDialoge("Please enter valid Email-ID!", false);
                } else
                    showDialoge("Please fill all details.", false);
            }
        });
    }

    /**
     * Initialise the views and helpers.
     */
    private void declaration() {
        // Supplies the Android id that SignUp puts in the registration URL.
        sharedPrefranceManager = new SharedPrefranceManager(this);

        editUserFirstName = (EditText) findViewById(R.id.user_first_name);
        editUserFirstName.setSingleLine();

        editUserLastName = (EditText) findViewById(R.id.user_last_name);
        editUserLastName.setSingleLine();

        editUserEmailId = (EditText) findViewById(R.id.user_email_id);

        txt_license_agreement = (TextView) findViewById(R.id.txt_license_agreement);
        // Builds the clickable privacy policy and EULA links; txt_license_agreement must be found
        // first.
        licenseAgreementTextView(txt_license_agreement);

        btnSignUp = (Button) findViewById(R.id.btn_signUp);
    }

    /**
     * Joins all lines without separators, so a body of "a\nb" becomes "ab". An IOException is
     * printed and whatever was read so far is returned.
     */
    public static StringBuilder inputStreamToString(InputStream is) {
        String rLine = "";
        StringBuilder answer = new StringBuilder();
        BufferedReader rd = new BufferedReader(new InputStreamReader(is));

        try {
            while ((rLine = rd.readLine()) != null) {
                answer.append(rLine);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return answer;
    }

    /**
     * When user back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leaves registration for UnRegisterDeviceActivity, and finish() removes this screen
        // from the back stack.
        Intent intent = new Intent(UserRegistrationActivity.this, UnRegisterDeviceActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Used to send an user credential to server.
     */
    private class SignUp extends AsyncTask<String, Void, String> {

        /**
         * The dialog is created and shown when SignUp is constructed on the UI thread in the click
         * handler, before execute() runs; onPreExecute only makes it non-cancelable.
         */
        ProgressDialog dialog = ProgressDialog.show(UserRegistrationActivity.this, "",
                "Please wait...", true);


        @Override
        protected String doInBackground(String... params) {
            // First and last name are encoded separately and joined with %20, so "Ana Maria" and
            // "Li" become "Ana%20Maria%20Li". The email keeps '@' unencoded, and user_mno is fixed
            // at 0.
            String getEmailUrl = GetSharedPrefValues.getUrl(getApplicationContext()) + "userRegistration/user_name/" + Uri.encode(userFirstName.trim()) + "%20" + Uri.encode(userLastName.trim()) + "/user_email/" + Uri.encode(userEmailID.trim(), "@") + "/user_mno/0" + "/android_id/" + sharedPrefranceManager.getAndroidId() + "?android_os_version=" + versionRelease;

            //****replacing space from current url *******
            if (getEmailUrl.contains(" ")) {
                // Uri.encode already turns spaces into %20, so this only catches spaces in the
                // unencoded parts: the base URL, the Android id or the version string.
                getEmailUrl = getEmailUrl.replaceAll(" ", "%20");
            }

            String answer = "";

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet req = new HttpGet(getEmailUrl);
            HttpResponse response = null;
            // Resets the status, so an IOException leaves stats at 0 and onPostExecute takes the
            // "Server Not Responding" branch.
            stats = 0;

            try {
                response = httpClient.execute(req);
                int statusCode = response.getStatusLine().getStatusCode();
                answer = inputStreamToString(response.getEntity().getContent()).toString();
                // stats is only set once the body has been read, so a status without a readable
                // response never counts as a result.
                stats = statusCode;
                res = answer;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            // Returns null because onPostExecute reads the outcome from stats and res instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }

            // On 200, the whole body is compared case-insensitively with three known rejection
            // texts, and a matching text is shown as it is. Any other 200 body starts EulaAccept
            // with the email as it currently stands in the field.
            if (stats == 200) {
                if ("Email Id Already Registered".equalsIgnoreCase(res)) {
                    showDialoge(res, false);
                } else if ("Android Device Already Registered".equalsIgnoreCase(res)) {
                    showDialoge(res, false);
                } else if ("User Not Created!".equalsIgnoreCase(res)) {
                    showDialoge(res, false);
                } else {
                    //After success in registration it will call
                    new EulaAccept().execute(editUserEmailId.getText().toString().trim());
                }
            } else {
                // Covers every non-200 status, including 0 after a failed connection.
                showDialoge("Server Not Responding", false);
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * show an alert dialog.
     *
     * @param message show an dialog.
     */
    private void showDialoge(String message, final boolean backToSplash) {
        // When backToSplash is true, OK opens Splash_ScreenActivity and finishes this screen;
        // otherwise OK only dismisses. setCancelable(false) means OK is the only way to close the
        // dialog.
        String btnOK = getResources().getString(R.string.btn_ok);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false);
        builder.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (backToSplash) {
                    dialog.dismiss();
                    Intent intHome = new Intent(UserRegistrationActivity.this,
                            Splash_ScreenActivity.class);
                    startActivity(intHome);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * To show to license agreement .
     *
     * @param txt_license_agreement TextView object.
     */
    private void licenseAgreementTextView(TextView txt_license_agreement) {
        String privacy_policy = "privacy policy";
        String agreement_text = "(EULA)";
        SpannableStringBuilder value = new SpannableStringBuilder("By continuing, I agree to company's terms & conditions mention in ");

        // show privacy policy
        value.append(privacy_policy);
        // The span covers the last 14 characters just appended: with a prefix of length L it runs
        // from L to L+14, so only "privacy policy" is tappable.
        value.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (new CheckInternetStatus(UserRegistrationActivity.this).isNetworkConnected()) {
                    // The string passed here becomes the download id and the saved file name,
                    // privacy_policy.pdf.
                    new DownloadFile().execute("privacy_policy");
                } else {
                    showDialoge(getResources().getString(R.string.msg_please_check_internet), false);
                }
            }
        }, value.length() - privacy_policy.length(), value.length(), 0);

        // show end User License Agreement

        value.append(" and End User License Agreement");
        value.append(agreement_text);

        // The range covers only the six characters of "(EULA)", not the words " and End User
        // License Agreement" before it.
        value.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (new CheckInternetStatus(UserRegistrationActivity.this).isNetworkConnected()) {
                    // Downloads and saves the EULA as eula.pdf.
                    new DownloadFile().execute("eula");
                } else {
                    showDialoge(getResources().getString(R.string.msg_please_check_internet), false);
                }
            }
        }, value.length() - agreement_text.length(), value.length(), 0);

        // Without LinkMovementMethod, the TextView would not pass taps to the ClickableSpans.
        txt_license_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        txt_license_agreement.setText(value, TextView.BufferType.SPANNABLE);
    }


    /**
     * Download a document (privacy policy or EULA) from server.
     * <p>
     * On {@link DownloadFile#onPostExecute(byte[])}
     * the pdf document is saved to "ECG/PDF_Report" folder, named after the document id.
     */
    public class DownloadFile extends AsyncTask<String, Integer, byte[]> {

        /**
         * Set in doInBackground and read in onPostExecute to name the saved PDF.
         */
        String doc_id = "";
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(UserRegistrationActivity.this, "", "Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected byte[] doInBackground(String... params) {
            doc_id = params[0];
            WebServiceTask webServiceTask = new WebServiceTask();
            // A null result is treated as failure in onPostExecute and shown as a toast.
            return webServiceTask.downloadDocumentFromServer(params[0]);
        }

        @Override
        protected void onPostExecute(byte[] result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (result != null) {
                try {
                    // The directory is created if it is missing. FileOutputStream replaces an
                    // earlier copy of the same document.
                    String path = "/sdcard/ECG/PDF_Report";
                    // Creating the directory
                    File dir = new File(path);

                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    File pdf = new File(dir, doc_id + ".pdf");
                    OutputStream output = new FileOutputStream(pdf);
                    // The finally block closes the stream even when the write fails. The
                    // IOException then reaches the outer catch and the error toast.
                    try {
                        output.write(result);
                    } finally {
                        output.close();
                    }
                    // Opens the saved file in a viewer.
                    showDialog(pdf);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(UserRegistrationActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(UserRegistrationActivity.this, "Error Please Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * To show the download document.
     *
     * @param pdf selected document.
     */
    public void showDialog(File pdf) {
        Intent target = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_CLEAR_TOP is set before the version-specific data and flags are added.
        target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            /*
            * *******************************************************************************
            * Use this method for android version greater than "Android Marshmallow"
            * *******************************************************************************
            * */
            target.setDataAndType(FileProvider.getUriForFile(UserRegistrationActivity.this, getApplicationContext()
                    .getPackageName() + ".provider", pdf), "application/pdf");
            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            /*
            * **************************************************************
            * Use this method for android version up to "Android Marshmallow"
            * **************************************************************
            * */
            target.setDataAndType(Uri.fromFile(pdf), "application/pdf");
        }


        try {
            // If no app handles application/pdf, a toast is shown instead of a crash.
            startActivity(target);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(UserRegistrationActivity.this, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used to accept an EULA from server.
     */
    private class EulaAccept extends AsyncTask<String, Void, String> {

        /**
         * Created and shown during construction, like SignUp's dialog.
         */
        ProgressDialog dialog = ProgressDialog.show(UserRegistrationActivity.this, "",
                "Please wait...", true);

        /**
         * Kept for the success message, which names the address the credentials were sent to.
         */
        String email_id = "";

        @Override
        protected String doInBackground(String... params) {
            String answer = "";
            email_id = params[0];
            // Only '@' is left unencoded in the email path segment.
            String urldisplay = GetSharedPrefValues.getUrl(getApplicationContext()) + "eula_accept/by_email_id/" + Uri.encode(params[0], "@");

            HttpClient httpClient = new DefaultHttpClient();
            HttpGet req = new HttpGet(urldisplay);
            HttpResponse response = null;

            try {
                response = httpClient.execute(req);
                // The status code is read but not used; only the body decides the outcome.
                response.getStatusLine().getStatusCode();
                answer = inputStreamToString(response.getEntity().getContent()).toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.i("HTTP Failed", e.toString());
            }
            // Stays empty when the request fails, which onPostExecute reports as a failure.
            return answer;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                // Clearing the reference keeps the dialog from being dismissed a second time.
                dialog = null;
            }
            // Only a body equal to "success", ignoring case, shows the confirmation and leads back
            // to the splash screen on OK. Any other body, including an empty one, lets the user
            // try again.
            if ("success".equalsIgnoreCase(result)) {
                showDialoge("An email has been sent with login credentials to " + email_id, true);
            } else {
                showDialoge("Request sending fail, Please Try again!", false);
            }
        }

        @Override
        protected void onPreExecute() {
            dialog.setCancelable(false);
            dialog.show();
        }
    }
}
