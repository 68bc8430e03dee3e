/*
 * Builds one list row per patient record, showing the patient's details, a thumbnail and two
 * action buttons, and runs the network requests those buttons start. The first button shows a
 * dialog, opens a remark PDF viewer, or runs RegisterPatient. RegisterPatient posts the patient to
 * a web service; on success, handleResponse writes "Under Processing" to the local database and
 * sends a local broadcast. The second button runs GetCardioLogAiInterpretationPatient and shows
 * the returned text in a dialog. Row listeners and the tasks share state through fields:
 * lastClickedId and the copied patient details, clicked_button, and the single progressDialoge
 * reference, which the most recently started task overwrites.
 */
package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are built by index from patientList, which the constructor stores by reference, so later
 * changes to that list show up the next time rows are rebuilt.
 */
public class DisplayAdapter extends BaseAdapter {

	private final Context mContext;
	private final Activity activity;
	private final ArrayList<PatientListSingleBean> patientList;
	ProgressDialog dialog;
	SharedPrefranceManager prefranceManager;
	/**
	 * Sentinel that both tasks' doInBackground return instead of a server reply when there is no
	 * network; each onPostExecute compares the result against it.
	 */
	String noInternet = "no_internet";
	/**
	 * The button tapped most recently in any row; listeners disable their own button, and the
	 * tasks and dialogs re-enable this one.
	 */
	Button clicked_button;
	/**
	 * Shared by both AsyncTasks: starting a task replaces the reference, and RegisterPatient sets
	 * it to null once it is dismissed.
	 */
	ProgressDialog progressDialoge;
	private static final String TAG = DisplayAdapter.class.getSimpleName();
	public String pdf_file_location = "";
	public File pdfReportFile;
	String patientFirstName;
	String patientGender;
	String patientAge;
	/**
	 * Id of the patient whose name, age, gender and number were last copied into the fields below;
	 * RegisterPatient and handleResponse read it.
	 */
	String lastClickedId = "";
	String lastReferId = "";
	String patientContactNumber;
	String registredEmailId = null;
	private static int PDF_GENRATE_REQUEST_CODE = 321;
	/**
	 * When true, getView hides both action buttons on every row.
	 */
	boolean mainActivity = false;
	/**
	 * Reset on each specialist-button tap and set only for records marked "Resend"; it makes
	 * RegisterPatient send record type "R" instead of "M".
	 */
	boolean resendRecord = false;

	/**
	 * The context inflates rows and opens the database, while the activity hosts dialogs and
	 * provides resources and colours.
	 */
	public DisplayAdapter(Context context, Activity activity, ArrayList<PatientListSingleBean> patientList, boolean mainActivity) {
		this.mContext = context;
		this.activity = activity;
		prefranceManager = new SharedPrefranceManager(context);
		this.mainActivity = mainActivity;
		this.patientList = patientList;
	}

	@Override
	public int getCount() {
		return patientList.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder;

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.patient_record_single_list_item, null);
		holder = new Holder();

		holder.txt_id = (TextView) view.findViewById(R.id.txt_scan_id);
		holder.txt_Name = (TextView) view.findViewById(R.id.txt_pat_name);
		holder.img_patient = (ImageView) view.findViewById(R.id.patient_image);
		holder.txt_Gender = (TextView) view.findViewById(R.id.txt_pat_gender);
		holder.txt_Age = (TextView) view.findViewById(R.id.txt_pat_age);
		holder.txt_Last_Uploded = (TextView) view.findViewById(R.id.txt_scan_date);
		holder.txt_no_ecg = (TextView) view.findViewById(R.id.textNoEcg);

		holder.btn_call_immi = (Button) view.findViewById(R.id.btn_call_immi);
		holder.btn_call_immi.setFocusable(false);
		holder.btn_call_cardiologs = (Button) view.findViewById(R.id.btn_cardiolog_ai);
		holder.btn_call_cardiologs.setFocusable(false);

		view.setTag(holder);

		// Fill in the patient details
		holder.txt_id.setText(patientList.get(position).getUserId());
		holder.txt_Name.setText(patientList.get(position).getUser_Name());
		holder.txt_Age.setText(patientList.get(position).getUser_Age());
		holder.txt_Last_Uploded.setText(patientList.get(position).getUser_lastUpdated());
		holder.txt_Gender.setText(patientList.get(position).getUser_Gender());

		// The id turns red when the sync status is anything other than "sink" (compared ignoring
		// case); a null status keeps the default colour.
		if (patientList.get(position).getSyncStatus() != null && !patientList.get(position).getSyncStatus().equalsIgnoreCase("sink")) {
			holder.txt_id.setTextColor(activity.getResources().getColor(R.color.red_color_label));
		}

		// Checked after the sync check, so an archived record ("A") shows a green id even when it
		// is also unsynced.
		if (patientList.get(position).getArchiveStatus() != null && patientList.get(position).getArchiveStatus().equalsIgnoreCase("A")) {
			holder.txt_id.setTextColor(activity.getResources().getColor(R.color.green));
		}

		// The photo is looked up as <external storage>/<userId>.png, e.g. id "P12" gives P12.png;
		// either that photo or the default drawable is cropped to a 150×200 thumbnail.
		File imgFile = new File(Environment.getExternalStorageDirectory() + File.separator + patientList.get(position).getUserId() + ".png");
		if (imgFile.exists()) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

			Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(myBitmap, 150, 200);

			holder.img_patient.setImageBitmap(ThumbImage);

		} else {
			Bitmap image_bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.patient_image);
			Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(image_bitmap, 150, 200);
			holder.img_patient.setImageBitmap(ThumbImage);
		}

		// Alternates row shading: odd positions such as 3 (3 % 2 = 1) are light grey and even
		// positions are white.
		int selectedID = position % 2;

		if (selectedID == 1) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
		} else {
			view.setBackgroundColor(Color.WHITE);
		}

		holder.btn_call_immi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An "N" licence flag only shows an information dialog; the button is never
				// disabled on this path.
				if (prefranceManager.getUserCardiologist_connect().equalsIgnoreCase("N")) {
					String dialogbutton = activity.getResources().getString(R.string.btn_done);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getResources().getString(R.string.msg_no_licensed_to_send_specialist_consult));
					builder.setPositiveButton(dialogbutton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					// The button stays disabled until a status dialog is dismissed, the viewer
					// opens, or RegisterPatient's onPreExecute re-enables clicked_button.
					holder.btn_call_immi.setEnabled(false);
					clicked_button = (Button) v;
					resendRecord = false;
					// Details are copied only when a different patient is tapped, so repeated taps
					// on the same row reuse the values copied the first time.
					if (!lastClickedId.equalsIgnoreCase(patientList.get(position).getUserId())) {
						lastClickedId = patientList.get(position).getUserId();
						patientFirstName = patientList.get(position).getUser_Name();
						patientAge = patientList.get(position).getUser_Age();
						patientGender = patientList.get(position).getUser_Gender();
						patientContactNumber = patientList.get(position).getUser_mobile_number();
					}
					// A request that was already sent and is not marked "Resend" is never sent
					// again: "Pending" and "Under Processing" show a dialog, and any other
					// confirmed status opens the remark viewer.
					if (patientList.get(position).getImmi_request_status() != null && patientList.get(position).getImmi_request_status().equalsIgnoreCase("true")
							&& !patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Resend")) {
						if (patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Pending")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage(activity.getResources().getString(R.string.msg_is_pending));
							builder.setCancelable(false);
							builder.setPositiveButton(activity.getResources().getString(R.string.btn_done),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											holder.btn_call_immi.setEnabled(true);
											clicked_button.setEnabled(true);
											dialog.dismiss();
										}
									});
							builder.show();
						} else if (patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Under Processing")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage("under processing please wait ");
							builder.setCancelable(false);
							builder.setPositiveButton(activity.getResources().getString(R.string.btn_done),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											holder.btn_call_immi.setEnabled(true);
											clicked_button.setEnabled(true);
											dialog.dismiss();
										}
									});
							builder.show();
						} else {
							holder.btn_call_immi.setEnabled(true);
							clicked_button.setEnabled(true);
							Intent intent = new Intent(mContext, RemarkAddedPDFViewerActivity.class);
							// The viewer key is doctorID@alias@patientId, e.g. "D1", "x", "P12"
							// gives "D1@x@P12"; RegisterPatient and the AI request build the same
							// key.
							intent.putExtra("pat_uid", prefranceManager.getDoctorID() + "@" + prefranceManager.getDoctorAlias() + "@" + lastClickedId);
							mContext.startActivity(intent);
						}
					} else {
						// Reached when no request exists or the record is marked "Resend"; only
						// the latter sets resendRecord before the request is sent.
						if (patientList.get(position).getImmi_disease_confirmed() != null && patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Resend")) {
							resendRecord = true;
						}
						new RegisterPatient().execute();
					}
				}
			}
		});

		holder.btn_call_cardiologs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (prefranceManager.getUserAI_connect().equalsIgnoreCase("N")) {
					String dialogbutton = activity.getResources().getString(R.string.btn_done);
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(activity.getResources().getString(R.string.msg_no_licensed_to_view_ai_interpretation));
					builder.setPositiveButton(dialogbutton,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				} else {
					holder.btn_call_cardiologs.setEnabled(false);
					clicked_button = (Button) v;
					// The patient id is passed to the task as its parameter rather than read from
					// a field, so the AI request uses the row tapped here.
					lastReferId = patientList.get(position).getUserId();
					new GetCardioLogAiInterpretationPatient().execute(lastReferId);
				}
			}
		});

		// In main-activity mode the specialist button is INVISIBLE (it keeps its space) and the AI
		// button is GONE. Otherwise, lead type 9 hides both buttons and shows the no-ECG label.
		if (mainActivity) {
			holder.btn_call_immi.setVisibility(View.INVISIBLE);
			holder.btn_call_cardiologs.setVisibility(View.GONE);
		} else {
			if (patientList.get(position).getLead_type() == 9) {
				holder.btn_call_immi.setVisibility(View.GONE);
				holder.btn_call_cardiologs.setVisibility(View.GONE);
				holder.txt_no_ecg.setVisibility(View.VISIBLE);
			}
		}

		try {

			// For a request already sent, the label becomes "view remark". "Resend" overrides the
			// label; otherwise the severity picks the background: Severe red, No Problems green,
			// Moderate yellow, and anything else grey with a Pending or Processing label where
			// that status applies.
			if (patientList.get(position).getImmi_request_status() != null && patientList.get(position).getImmi_request_status().equalsIgnoreCase("true")) {
				holder.btn_call_immi.setEnabled(true);
				holder.btn_call_immi.setText(mContext.getResources().getString(R.string.msg_view_remark));
				if (patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Resend")) {
					holder.btn_call_immi.setText("Resend");
				} else if (patientList.get(position).getSeverity().equalsIgnoreCase("Severe")) {
					holder.btn_call_immi.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.btn_call_immi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_status_red));
				} else if (patientList.get(position).getSeverity().equalsIgnoreCase("No Problems")) {
					holder.btn_call_immi.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.btn_call_immi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.green_status_btn));
				} else if (patientList.get(position).getSeverity().equalsIgnoreCase("Moderate")) {
					holder.btn_call_immi.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.btn_call_immi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.yellow_button));
				} else {
					holder.btn_call_immi.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.btn_call_immi.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.btn_status_grey));
					if (patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Pending")) {
						holder.btn_call_immi.setText(mContext.getResources().getString(R.string.msg_pending));
					} else if (patientList.get(position).getImmi_disease_confirmed().equalsIgnoreCase("Under Processing")) {
						holder.btn_call_immi.setText(mContext.getResources().getString(R.string.msg_processing));
					}
				}
			}
		} catch (Exception ex) {
			holder.btn_call_immi.setVisibility(View.INVISIBLE);
		}
		if (selectedID == 1) {
			view.setBackgroundColor(mContext.getResources().getColor(R.color.light_gray));
		} else {
			view.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

	/**
	 * Row view references, created fresh for each row and attached to it as its tag.
	 */
	public class Holder {

		TextView txt_id;
		TextView txt_Name;
		ImageView img_patient;
		TextView txt_Gender;
		TextView txt_Age;
		TextView txt_Last_Uploded;
		TextView txt_no_ecg;
		Button btn_call_cardiologs, btn_call_immi;
	}

	/**
	 * Opens the database through the context and through DatabaseManager, inserts the status row,
	 * closes both, and always returns true.
	 */
	private boolean insertDisease_status(String patRecordId, String status) {
		SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("mob_ecg", mContext.MODE_PRIVATE, null);
		DatabaseManager db = new DatabaseManager(mContext);
		db.open();
		db.insertImmI_Patient_disease_status(patRecordId, status);
		db.ClosingDatabase();
		mydatabase.close();
		return true;
	}

	/**
	 * Passes the same status string to all three value arguments of the update; it always returns
	 * true.
	 */
	private boolean updateRequestStatus(String patRecordId, String status) {
		SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("mob_ecg", mContext.MODE_PRIVATE, null);
		DatabaseManager db = new DatabaseManager(mContext);
		db.open();
		db.updateImmI_Patient_disease_status(patRecordId, status, status, status);
		db.ClosingDatabase();
		mydatabase.close();
		return true;
	}

	/**
	 * Same open, write and close pattern as the two methods above, recording a refer entry for the
	 * record id.
	 */
	private boolean insertRefer_status(String patRecordId) {
		SQLiteDatabase mydatabase = mContext.openOrCreateDatabase("mob_ecg", mContext.MODE_PRIVATE, null);
		DatabaseManager db = new DatabaseManager(mContext);
		db.open();
		db.insertRefer_Patient_status(patRecordId);
		db.ClosingDatabase();
		mydatabase.close();
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PDF_GENRATE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					pdf_file_location = data.getStringExtra("pdf_file");
				} catch (Exception x) {
					Log.e("pdf location ", x.getMessage());
				}
			}
			Toast.makeText(activity, "PDF Location " + pdf_file_location, Toast.LENGTH_LONG).show();
			Log.e("pdf location ", pdf_file_location);
		}
	}

	/**
	 * Sends the patient copied at tap time to the specialist service and turns the JSON "message"
	 * of the reply into a database update, a service start, or a dialog.
	 */
	public class RegisterPatient extends AsyncTask<Void, Void, String> {

		JSONObject jsonObj;
		RegisterPatient asyncObject;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialoge = new ProgressDialog(activity);
				progressDialoge.setMessage(mContext.getResources().getString(R.string.msg_please_wait));
				progressDialoge.setCancelable(false);
				progressDialoge.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The task is kept in a field so that the timer's onFinish can check its status and
			// cancel it.
			asyncObject = this;
			// The button is re-enabled as soon as the request starts, not when it ends.
			clicked_button.setEnabled(true);
			// Cancel the request if it is still running after two minutes
			new CountDownTimer(120000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					try {
						// Ticks once a second with the remaining whole seconds, e.g. 45300 ms left
						// shows "45 Sec". The empty catch absorbs the error thrown after
						// onPostExecute has set the dialog to null while the timer is still
						// running.
						progressDialoge.setMessage("Please wait Time Left : " + (millisUntilFinished / 1000) + " Sec");
					} catch (Exception f) {
					}
				}

				@Override
				public void onFinish() {
					// The timer keeps running after the task ends, so this status check makes it
					// do nothing then. cancel(false) does not interrupt the running call; it makes
					// onCancelled run instead of onPostExecute.
					if (asyncObject.getStatus() == Status.RUNNING) {
						asyncObject.cancel(false);
					}
				}
			}.start();

		}

		@Override
		protected void onCancelled() {
			if (progressDialoge != null && progressDialoge.isShowing()) {
				progressDialoge.dismiss();
			}
			clicked_button.setEnabled(true);
			showMessage("internet speed is too slow please try again!");
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			if (new CheckInternetStatus(activity).isNetworkConnected()) {
				String recordType = null;
				if (resendRecord)
					recordType = "R";
				else
					recordType = "M";
				response = new WebServiceTask().objRegisterPatient(prefranceManager.getDoctorID() + "@" + prefranceManager.getDoctorAlias() + "@" + lastClickedId,
						patientFirstName, patientGender, patientAge, patientContactNumber, registredEmailId, "Pending", recordType);
			} else {
				response = noInternet;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (progressDialoge != null && progressDialoge.isShowing()) {
				progressDialoge.dismiss();
				progressDialoge = null;
			}
			clicked_button.setEnabled(true);
			if (result.equalsIgnoreCase(noInternet)) {
				showNoInternetDialoge();
			} else if ("Error".equalsIgnoreCase(result)) {
				showMessage("server not responding please try again!");
			} else {
				try {
					Log.e("consult response", result);
					JSONObject json = new JSONObject(result);
					String status = json.getString("message");
					if ("success".equalsIgnoreCase(status)) {
						handleResponse(status);
					} else if ("Patient already Exist".equalsIgnoreCase(status)) {
						handleResponse(status);
						Intent serviceIntent = new Intent(activity, StatusCheckService.class);
						activity.startService(serviceIntent);
					} else if ("Fail".equalsIgnoreCase(status) || "Failure".equalsIgnoreCase(status)) {
						showMessage("Request sending fail. please try again!");
					} else if ("No specialist assigned".equalsIgnoreCase(status)) {
						showDialog();
					} else {
						showMessage(status);
					}
				} catch (JSONException e) {
					if (e != null) {
						showMessage(e.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Updates the record's row when the specialist table already holds it, inserts one otherwise,
	 * and then broadcasts RESULT_OK under the StatusCheckService action to any local receiver
	 * registered for it.
	 */
	private void handleResponse(String str) {
		DatabaseManager db = new DatabaseManager(mContext);
		boolean response = db.checkPatientExistOnSpecialistTable(lastClickedId);
		db.ClosingDatabase();
		if (response) {
			updateRequestStatus(lastClickedId, "Under Processing");
		} else {
			insertDisease_status(lastClickedId, "Under Processing");
		}
		Intent broadcastIntent = new Intent("com.mibeza.screen.StatusCheckService");
		broadcastIntent.putExtra("resultCode", Activity.RESULT_OK);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);
	}

	/**
	 * Like the other alert helpers, this dialog cannot be cancelled and closes only through its
	 * close button.
	 */
	public void showSomethingWrong() {
		AlertDialog.Builder message = new AlertDialog.Builder(activity);
		message.setTitle("Cardiotrack");
		message.setMessage("Oops! Something went wrong. Please try again!").setIcon(activity.getResources().getDrawable(R.drawable.ic_warning_icon))
				.setCancelable(false).setNegativeButton(activity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		message.create().show();
	}

	public void showMessage(String str) {
		AlertDialog.Builder message = new AlertDialog.Builder(activity);
		message.setTitle("Cardiotrack");
		message.setMessage(str).setIcon(activity.getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false)
				.setNegativeButton(activity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		message.create().show();
	}

	/**
	 * Shown when the server reports that no specialist is assigned.
	 */
	public void showDialog() {
		AlertDialog.Builder message = new AlertDialog.Builder(activity);
		message.setTitle("Cardiotrack");
		message.setMessage(R.string.msg_no_specialist_assinged).setCancelable(false)
				.setNegativeButton(activity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		message.create().show();
	}

	/**
	 * Used by the AI task to show either the interpretation text or the server's message.
	 */
	public void showDialogWithMessage(String str) {
		AlertDialog.Builder message = new AlertDialog.Builder(activity);
		message.setTitle("Cardiotrack");
		message.setMessage(str).setCancelable(false)
				.setNegativeButton(activity.getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		message.create().show();
	}

	/**
	 * Shows a dialog asking the user to check the internet connection.
	 */
	public void showNoInternetDialoge() {
		String dialogbutton = activity.getResources().getString(R.string.btn_done);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(activity.getResources().getString(R.string.msg_please_check_internet));

		builder.setPositiveButton(dialogbutton,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	// Requests the AI interpretation of a patient's record from the web service
	public class GetCardioLogAiInterpretationPatient extends AsyncTask<String, Void, String> {

		JSONObject jsonObj;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike RegisterPatient, this task sets no timeout and has no guard around showing
			// the dialog.
			progressDialoge = new ProgressDialog(activity);
			progressDialoge.setMessage(mContext.getResources().getString(R.string.msg_please_wait));
			progressDialoge.setCancelable(false);
			progressDialoge.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;
			if (new CheckInternetStatus(activity).isNetworkConnected()) {
				response = new WebServiceTask().objCardilogAiInterpretation(prefranceManager.getDoctorID() + "@" + prefranceManager.getDoctorAlias() + "@" + params[0]);
			} else {
				response = noInternet;
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			clicked_button.setEnabled(true);
			if (progressDialoge != null && progressDialoge.isShowing()) {
				try {
					progressDialoge.dismiss();
				} catch (Exception ignore) {
				}
			}
			if (result == null || "Error".equalsIgnoreCase(result)) {
				showSomethingWrong();
			} else if (result.equalsIgnoreCase(noInternet)) {
				showNoInternetDialoge();
				clicked_button.setEnabled(true);
			} else {
				try {
					JSONObject json = new JSONObject(result);
					if (json.getString("message").equalsIgnoreCase("yes")) {
						showDialogWithMessage(json.getString("AI_english"));
					} else {
						showDialogWithMessage(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showMessage(e.getMessage());
				}
			}
		}
	}
}
