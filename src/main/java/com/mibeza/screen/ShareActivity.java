/*
 * Receives a measurement request from another app, starts the matching in-app test screen and
 * passes its result back to the caller. onCreate reads the account flag and the stored device ids
 * into fields, refreshes the pairing flag, then calls RunProgram. RunProgram picks a test from the
 * "parameter" extra and starts it with a request code from 10 to 13. onActivityResult turns that
 * code's reply into caller extras and finishes. When a check fails, a dialog is shown instead and
 * its OK button finishes the activity.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends Activity {
    /**
     * Compared with the incoming intent's action; when it matches, RunProgram forwards the extras
     * almost unchanged instead of trimming and checking them.
     */
    private static final String LAUNCH_FROM_URL = "com.cardiotrack";
    /**
     * Starts true and is cleared only when a stored device id reads back null. It gates both the
     * pairing check and every test launch.
     */
    boolean device_id_set = true;
    boolean is_app_registered = false;
    private static final String TAG = "ShareActivity";
    /**
     * Stays false unless checkDevicePairedOrNot runs with device_id_set true. It gates only the
     * ECG and SpO2 launches.
     */
    boolean isDevicePaired = false;
    /**
     * Set when the trimmed gender holds anything but ASCII letters; only the ECG path reads it.
     */
    boolean numberFound = false;
    /**
     * Sent back with the SpO2, blood pressure and glucose results. The ECG result carries the id
     * returned by the test screen instead.
     */
    String patientID = "";
    String patientGender = "";
    int patientAge;
    SharedPreferences app_preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPrefranceManager sharedPrefranceManager = new SharedPrefranceManager(ShareActivity.this);
        // The stored account flag is copied into is_app_registered; RunProgram checks it before
        // anything else.
        boolean userAccountActive = sharedPrefranceManager.getUserAccountActiveStatus();
        if (userAccountActive) {
            is_app_registered = true;
        } else {
            is_app_registered = false;
        }

        try {
            //Intilaize preferances
            app_preferences = getSharedPreferences("mypref",
                    Context.MODE_PRIVATE);

            // Each default comes from a static field, so a null here means neither the preference
            // nor the static fallback holds an id.
            String pre_blue_id = app_preferences.getString("bluetoothid", HardwareConnectActivity.bluetoothid);
            String pre_hard_id = app_preferences.getString("hardwareid", HardwareConnectActivity.hardwareid);

            if (pre_blue_id == null || pre_hard_id == null) {
                device_id_set = false;
            }
        } catch (Exception er) {
            Log.e(TAG, er.getMessage());
        }
        try {
            // Must run before RunProgram, because the ECG and SpO2 branches read isDevicePaired
            // and would see its initial false.
            checkDevicePairedOrNot();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called only from onCreate, so the request is dispatched once per activity instance.
        RunProgram();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setBluetooth();
        // Runs right after setBluetooth has asked for the adapter to be on.
        new UtilClass().enableBluetooth(false);
        try {
            // Blocks the calling thread for two seconds before the pairing state is read again.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            // Refreshes isDevicePaired on every resume; the dispatch in RunProgram has already
            // used the value from onCreate.
            checkDevicePairedOrNot();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean setBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Short-circuit: enable() is requested only when the adapter is off. The result is true if
        // it was already on, otherwise whatever enable() returns.
        return mBluetoothAdapter.isEnabled() || mBluetoothAdapter.enable();
    }

    /**
     * Does nothing when no device id is stored, leaving isDevicePaired at its previous value.
     */
    public void checkDevicePairedOrNot() {
        if (device_id_set) {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Reads the id from preferences again, with the same static fallback as onCreate,
            // rather than keeping the value read there.
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(app_preferences.getString("bluetoothid", HardwareConnectActivity.bluetoothid));
            // Any bond state other than BOND_NONE, including a bond still in progress, counts as
            // paired.
            if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                isDevicePaired = false;
            } else {
                isDevicePaired = true;
            }
        }
    }

    /**
     * The request codes match the launches in RunProgram: 10 ECG, 11 SpO2, 12 blood pressure, 13
     * glucose/cholesterol. Every branch finishes, so the activity handles a single measurement.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Intent returnIntent;
        switch (requestCode) {
            // blood pressure test
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    String jsonString = data.getStringExtra("result");
                    Intent i = new Intent();
                    try {
                        // The numbers are turned into strings for the caller. If a key is missing,
                        // the JSONException is only logged: extras added before it stay, and the
                        // result is still RESULT_OK.
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.e("json object", jsonObject.toString());
                        i.putExtra("sbp", String.valueOf(jsonObject.getInt("sbp")));
                        i.putExtra("dbp", String.valueOf(jsonObject.getInt("dbp")));
                        i.putExtra("hr", String.valueOf(jsonObject.getInt("hr")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The id comes from the original share request, not from the test screen's
                    // reply.
                    i.putExtra("patientID", patientID);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            // glucose / cholesterol test
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    String jsonString = data.getStringExtra("result");
                    Intent i = new Intent();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.d("json object", jsonObject.toString());
                        i.putExtra("glucose", String.valueOf(jsonObject.getInt("glucose")));
                        i.putExtra("cholesterol", String.valueOf(jsonObject.getInt("cholesterol")));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    i.putExtra("patientID", patientID);
                    setResult(Activity.RESULT_OK, i);
                    finish();
                } else {
                    Log.d(TAG, "requestCode: " + requestCode + " resultCode: " + resultCode);
                    // No result is set on this path, so the caller receives the platform default,
                    // RESULT_CANCELED.
                    super.onActivityResult(requestCode, resultCode, data);
                    finish();
                }
                break;
            // ECG test
            case 10:
                // "Error": no report could be made (no card to write, no ECG to chart)
                if (resultCode == Activity.RESULT_OK && !"Error".equals(data.getStringExtra("pdf_file_path"))) {
                    String pdfFile = data.getStringExtra("pdf_file_path");
                    String heart_rate = data.getStringExtra("heart_rate");
                    // Unlike the other tests, ECG returns the patient id the test screen sends
                    // back.
                    String mPatientID = data.getStringExtra("patientID");
                    returnIntent = new Intent();
                    returnIntent.putExtra("pdf_file_path", pdfFile);
                    returnIntent.putExtra("heart_rate", heart_rate);
                    returnIntent.putExtra("patientID", mPatientID);
                    // Scan id is doctor id, alias and the report file's base name, joined with
                    // "@". For "/reports/abc123.pdf" the text between the last "/" and the last
                    // "." is "abc123", giving "<doctorId>@<alias>@abc123".
                    String scanId = GetSharedPrefValues.getDoctorId(getApplicationContext()) + "@" + GetSharedPrefValues.getAlias(getApplicationContext()) + "@" + pdfFile.substring(pdfFile.lastIndexOf("/") + 1, pdfFile.lastIndexOf("."));
                    returnIntent.putExtra("scan_id", scanId);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            // SpO2 test
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    returnIntent = new Intent();
                    // The SpO2 reading is passed through as the string the test screen returned.
                    returnIntent.putExtra("spo2", data.getStringExtra("spo2"));
                    returnIntent.putExtra("patientID", patientID);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            default:
                // An unknown request code ends the activity without a result, so the caller sees
                // RESULT_CANCELED.
                finish();
                break;
        }
    }

    private void RunProgram() {
        // Both launch modes need a registered account and a stored device id; otherwise the else
        // branch explains which one is missing.
        if (is_app_registered && device_id_set) {
            Bundle bundle = this.getIntent().getExtras();

            Intent m_intent = getIntent();
            // A null intent or any other action goes to the second branch, which trims and checks
            // the patient fields.
            if (m_intent != null && LAUNCH_FROM_URL.equals(m_intent.getAction())) {
                bundle = m_intent.getExtras();
                if (bundle != null) {
                    // Read without a default, so the id may be null here and is sent on as null.
                    patientID = bundle.getString("patient_id");

                    String parameterValue = bundle.getString("parameter", ""); //ecg, spo2, bp, glu, chol

                    Intent intent;
                    // An unrecognised parameter matches no case: nothing is launched, no dialog
                    // appears and the activity stays open.
                    switch (parameterValue) {
                        case "ecg":
                            if (isDevicePaired) {
                                intent = new Intent(ShareActivity.this, MainActivity.class);
                                intent.putExtra("share_req", "true");
                                intent.putExtra("patient_id", patientID);
                                // Age is forwarded only when the caller supplied it; gender is
                                // forwarded as given, or "" when absent, with no letter check in
                                // this branch.
                                if (bundle.containsKey("age"))
                                    intent.putExtra("patient_age", bundle.getInt("age"));
                                if (bundle.containsKey("gender"))
                                    intent.putExtra("patient_gender", bundle.getString("gender"));
                                else
                                    intent.putExtra("patient_gender", "");

                                startActivityForResult(intent, 10);
                            } else {
                                String msg = getResources().getString(R.string.please_pair_device_before_performing_any_operation);
                                showDialoge(msg);
                            }
                            break;
                        case "spo2":
                            if (isDevicePaired) {
                                intent = new Intent(ShareActivity.this, SPO2Activity.class);
                                intent.putExtra("share_req", "true");
                                intent.putExtra("patient_id", patientID);
                                startActivityForResult(intent, 11);
                            } else {
                                String msg = getResources().getString(R.string.please_pair_device_before_performing_any_operation);
                                showDialoge(msg);
                            }
                            break;
                        case "bp":
                            // Blood pressure and glucose tests open device scan screens and are
                            // not gated on isDevicePaired.
                            intent = new Intent(ShareActivity.this, DeviceScanActivity.class);
                            intent.putExtra("share_req", "true");
                            // requestType tells the scan screen which test to run: 4 blood
                            // pressure here, 1 glucose, 2 cholesterol, and 3 both in the second
                            // branch.
                            intent.putExtra("requestType", 4);

                            startActivityForResult(intent, 12);
                            break;
                        case "glu":
                        case "chol":
                            intent = new Intent(ShareActivity.this, DeviceGlucometerScanActivity.class);
                            intent.putExtra("share_req", "true");

                            // The case labels already matched exactly, so this only picks the
                            // requestType between the two shared cases.
                            if ("glu".equalsIgnoreCase(parameterValue)) {
                                intent.putExtra("requestType", 1);
                            } else if ("chol".equalsIgnoreCase(parameterValue)) {
                                intent.putExtra("requestType", 2);
                            }

                            startActivityForResult(intent, 13);
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // In this branch a request with no extras ends the activity at once; in the URL
                // branch a null bundle does nothing.
                if (bundle != null) {
                    // The "" default keeps patientID non-null for the length check below.
                    patientID = bundle.getString("patient_id", "");
                    if (bundle.containsKey("gender")) {
                        patientGender = bundle.getString("gender");
                    }
                    String parameterValue = bundle.getString("parameter", ""); //ecg, spo2, bp, glu, chol, gluNchol

                    // Trimmed, then cut to 150 characters. A 160-character id keeps its first 150,
                    // and an id of only spaces passes the check but trims to "".
                    if (patientID.length() > 0) {
                        patientID = patientID.trim();
                        if (patientID.length() > 150) {
                            patientID = patientID.substring(0, 150);
                        }
                    }
                    // A gender key holding null, or an empty gender, becomes "".
                    if (patientGender != null && patientGender.length() > 0) {
                        patientGender = patientGender.trim();
                        // Only ASCII letters pass: "Male" is kept (cut to 15 characters if
                        // longer), while "M1" or "fe male" sets numberFound.
                        if (patientGender.matches("[a-zA-Z]*")) {
                            numberFound = false;
                            if (patientGender.length() > 15) {
                                patientGender = patientGender.substring(0, 15);
                            }
                        } else {
                            //Display alert for special charaters not allow in Patient Gender.
                            numberFound = true;
                        }
                    } else
                        patientGender = "";

                    Intent intent;
                    switch (parameterValue) {
                        case "ecg":
                            // A rejected gender blocks only the ECG test; the other tests ignore
                            // numberFound.
                            if (numberFound) {
                                String msg = getResources().getString(R.string.special_character_or_number_not_allow_for_patient_gender);
                                showDialoge(msg);
                            } else {
                                if (isDevicePaired) {
                                    intent = new Intent(ShareActivity.this, MainActivity.class);
                                    intent.putExtra("share_req", "true");
                                    intent.putExtra("patient_id", patientID);
                                    if (bundle.containsKey("age"))
                                        intent.putExtra("patient_age", bundle.getInt("age"));
                                    intent.putExtra("patient_gender", patientGender);

                                    startActivityForResult(intent, 10);
                                } else {
                                    String msg = getResources().getString(R.string.please_pair_device_before_performing_any_operation);
                                    showDialoge(msg);
                                }
                            }
                            break;
                        case "spo2":
                            if (isDevicePaired) {
                                intent = new Intent(ShareActivity.this, SPO2Activity.class);
                                intent.putExtra("share_req", "true");
                                intent.putExtra("patient_id", patientID);
                                startActivityForResult(intent, 11);
                            } else {
                                String msg = getResources().getString(R.string.please_pair_device_before_performing_any_operation);
                                showDialoge(msg);
                            }
                            break;
                        case "bp":
                            intent = new Intent(ShareActivity.this, DeviceScanActivity.class);
                            intent.putExtra("share_req", "true");
                            intent.putExtra("requestType", 4);

                            startActivityForResult(intent, 12);
                            break;
                        // "gluNchol" is accepted only in this branch; in the URL branch it reaches
                        // the default and nothing starts.
                        case "gluNchol":
                        case "glu":
                        case "chol":
                            intent = new Intent(ShareActivity.this, DeviceGlucometerScanActivity.class);
                            intent.putExtra("share_req", "true");

                            if ("glu".equalsIgnoreCase(parameterValue)) {
                                intent.putExtra("requestType", 1);
                            } else if ("chol".equalsIgnoreCase(parameterValue)) {
                                intent.putExtra("requestType", 2);
                            } else if ("gluNchol".equalsIgnoreCase(parameterValue)) {
                                intent.putExtra("requestType", 3);
                            }

                            startActivityForResult(intent, 13);
                            break;
                        default:
                            break;
                    }
                } else {
                    finish();
                }
            }
        } else {
            // Registration is checked first, so a user who lacks both the account and a device id
            // sees only the sign-up message.
            if (!is_app_registered) {
                String msg = getResources().getString(R.string.please_sign_up_or_sign_in_before_performing_performing_any_operations);
                showDialoge(msg);
            } else {
                String msg = getResources().getString(R.string.msg_please_select_cardiotrack_device_first);
                showDialoge(msg);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK also finishes the activity.
     * Each error path therefore ends without setting a result.
     */
    public void showDialoge(String errorMsg) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ShareActivity.this);
        alertDialogBuilder.setTitle("Cardiotrack");
        // set dialog message
        alertDialogBuilder
                .setMessage(errorMsg)
                .setIcon(getResources().getDrawable(R.drawable.ic_warning_icon))
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Ends the activity after the dialog is dismissed, so the caller gets
                        // RESULT_CANCELED by default.
                        finish();

                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }
}
