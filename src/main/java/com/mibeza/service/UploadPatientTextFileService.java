/*
 * Background IntentService that pushes locally stored patient records and ECG text files to a
 * remote server. onHandleIntent runs uploadWorkerFunction only when the account is active, no
 * other run holds the static asyncTaskIsRunning flag, and no priority service is running. The
 * worker makes three passes over the local SQLite database: it starts
 * PatientInformationUploadService for unuploaded user_data rows, reports pending per-user file
 * counts, then compares local and server counts to mark each user "sink" or "unsink" and uploads
 * files for users still not "sink". Per-file measurement fields are filled by
 * uploadTextFileOnServerFunction just before doFileUpload_javaServer reads them to build its
 * request.
 */
package com.mibeza.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.CheckInternetStatus;
import com.mibeza.other.PatientTextFileBean;
import com.mibeza.screen.PatientInformationUploadService;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.TextFileToZipFileConverter;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * The Apache HttpClient and MultipartEntity classes used below are deprecated on Android, hence
 * the suppression.
 */
@SuppressWarnings("deprecation")
public class UploadPatientTextFileService extends IntentService {

	/**
	 * Action string of the local broadcast sent each time a user is marked "sink".
	 */
	public static final String ACTION = "com.mibeza.service.UploadPatientTextFileService";
	SharedPrefranceManager sharedPrefranceManager;
	private static final String DATABASE_NAME = "mob_ecg";
	private static final String Table_Name = "patient_file";
	/**
	 * Static DatabaseManager used for all status updates; it is reassigned and opened at the start
	 * of each worker run.
	 */
	static DatabaseManager db;
	private SQLiteDatabase myDataBase;
	Cursor userIdCursor, fileCountCursor, userDataCursor, patientFileCursor, resetCursor;
	/**
	 * local_file_size starts as user_data.lastfile and may be replaced by the counted distinct
	 * paths; server_file_size is the server count as text.
	 */
	String local_file_size, total_count_local_file, server_file_size, server_response;
	ArrayList<PatientTextFileBean> uploadTextFileList;
	/**
	 * Static so every instance sees it. It is set at the start of uploadWorkerFunction and cleared
	 * after its try/catch, so a caught failure still releases it.
	 */
	public static boolean asyncTaskIsRunning = false;
	public static int startedService = 0;
	String textFileName, fileCreationTime;
	/**
	 * Measurements of the file being uploaded, copied from a PatientTextFileBean right before
	 * doFileUpload_javaServer appends them to the query string.
	 */
	int heart_rate = 0, P_Wave = 0, PR_Segment = 0, PR_Interval = 0, QRS_Complex = 0, ST_Segment = 0, T_Wave = 0,
			QT_Interval = 0, QTc_Interval = 0, RR_Interval = 0, spo2Value = 0, ecg_closed_properly_or_not = 0;
	String heart_msg, hr_msg_time, QRS_Axis;
	int total_file_count_patient_table = 0, total_file_count_patient_file_table = 0;
	/**
	 * Counts consecutive step-back retries in uploadTextFileOnServerFunction; it is static, so the
	 * count carries across users and runs until reset.
	 */
	static int loopAttempts = 0;
	/**
	 * When true, doFileUpload_javaServer sends the stored creation time of the file; otherwise it
	 * sends the current time.
	 */
	boolean fileTimeAvailable = true;
	/**
	 * Set to true only when an upload reply equals "Success", and reset to false at the start of
	 * each upload.
	 */
	boolean java_server_upload_status = false;

	public UploadPatientTextFileService(String name) {
		super(name);

	}

	/**
	 * Android builds services through a public no-argument constructor; the empty string is only
	 * the worker thread name.
	 */
	public UploadPatientTextFileService() {
		super("");

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Keeps the service in the foreground under notification id 1 with an empty Notification
		// while it works.
		startForeground(1, new Notification());


	}

	@Override
	protected void onHandleIntent(Intent paramIntent) {

		// onHandleIntent runs on the IntentService worker thread, so the whole upload below runs
		// off the main thread and blocks that worker until done.
		if (new SharedPrefranceManager(getApplicationContext()).getUserAccountActiveStatus()) {
			// uploadTextFileOnServerFunction reads the row offset from this manager, so it must be
			// assigned before uploadWorkerFunction runs.
			sharedPrefranceManager = new SharedPrefranceManager(getApplicationContext());
			Log.e("Response", String.valueOf(GetSharedPrefValues.getPriorityServiceRunningStatus(getApplicationContext())));
			if (!asyncTaskIsRunning && !GetSharedPrefValues.getPriorityServiceRunningStatus(getApplicationContext())) {

				uploadWorkerFunction();

			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("Response", "service destroyed UploadPatientFileService");


	}

	/**
	 * Runs the three upload passes in order against one raw SQLiteDatabase for queries and one
	 * DatabaseManager for status updates, then closes both and stops the service.
	 */
	public void uploadWorkerFunction() {

		// LinkedHashSet drops duplicate user ids while keeping the order the query returned them
		// in.
		Set<String> userIdList = new LinkedHashSet<String>();

		asyncTaskIsRunning = true;

		try {

			// Raw handle for rawQuery reads; the DatabaseManager opened next performs the status
			// writes.
			myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
			db = new DatabaseManager(getApplicationContext());
			db.open();

			userDataCursor = myDataBase.rawQuery("select * from user_data where  server_upload_flag=0", null);


			// On a fresh cursor moveToNext lands on the first row, so the do/while visits each
			// row; rows seen while offline are skipped, not retried in this run.
			if (userDataCursor.moveToNext()) {
				do {
					if (hasActiveInternetConnection()) {

						String profileImage = "blank.png";
						// Uses the external-storage image named after the user id when it exists,
						// otherwise the literal "blank.png".
						if (new File(Environment.getExternalStorageDirectory() + File.separator + userDataCursor.getString(0) + ".png").exists()) {
							profileImage = Environment.getExternalStorageDirectory() + File.separator + userDataCursor.getString(0) + ".png";
						}
						Intent intent = new Intent(getApplicationContext(), PatientInformationUploadService.class);
						intent.putExtra("userid", userDataCursor.getString(0));
						Log.e("Patient name", "initial stage");
						String user_name = userDataCursor.getString(1);
						// Cuts the name at the first '#', for example "Asha#12" becomes "Asha";
						// because the test is greater than zero, a '#' at position 0 leaves the
						// name whole.
						if (userDataCursor.getString(1).indexOf("#") > 0) {
							user_name = userDataCursor.getString(1).substring(0, userDataCursor.getString(1).indexOf("#"));
							Log.e("Patient name", "after sub string stage");
						}
						Log.e("Patient name", "final stage");
						intent.putExtra("username", user_name);
						intent.putExtra("userage", userDataCursor.getString(3));
						intent.putExtra("usergender", userDataCursor.getString(2));
						intent.putExtra("patientimage", profileImage);
						// Columns 33 and 34 are sent twice, under both the
						// userlongitude/userlatitude and the user_longitude/user_latitude keys.
						intent.putExtra("userlongitude", userDataCursor.getString(33));
						intent.putExtra("userlatitude", userDataCursor.getString(34));
						intent.putExtra("lead_type", userDataCursor.getString(11));
						intent.putExtra("user_email", userDataCursor.getString(6));
						intent.putExtra("created_at", userDataCursor.getString(10));
						intent.putExtra("patientdesc", userDataCursor.getString(4));

						intent.putExtra("user_spo2", userDataCursor.getString(12));
						intent.putExtra("user_bp_systolic", userDataCursor.getString(13));
						intent.putExtra("user_bp_diastolic", userDataCursor.getString(14));
						intent.putExtra("user_temprature", userDataCursor.getString(15));
						intent.putExtra("user_body_weight", userDataCursor.getString(16));
						intent.putExtra("user_malaraia_result", userDataCursor.getString(17));
						intent.putExtra("user_hiv_test_result", userDataCursor.getString(18));
						intent.putExtra("user_haemoglobin_measurment", userDataCursor.getString(19));
						intent.putExtra("user_symptoms", userDataCursor.getString(20));
						intent.putExtra("user_mobile_number", userDataCursor.getString(24));
						intent.putExtra("user_citizen_id", userDataCursor.getString(25));
						intent.putExtra("user_temprature_type", userDataCursor.getString(26));
						intent.putExtra("user_diabetes", userDataCursor.getString(27));
						intent.putExtra("user_hypertension", userDataCursor.getString(28));
						intent.putExtra("user_obesity", userDataCursor.getString(29));
						intent.putExtra("user_smoker", userDataCursor.getString(30));
						intent.putExtra("user_blood_sugar_type", userDataCursor.getString(31));
						intent.putExtra("user_blood_sugar", userDataCursor.getString(32));
						intent.putExtra("user_longitude", userDataCursor.getString(33));
						intent.putExtra("user_latitude", userDataCursor.getString(34));
						intent.putExtra("user_blood_cholesterol", userDataCursor.getString(35));
						intent.putExtra("user_doctor_name", userDataCursor.getString(37));

						// Each patient is handed to PatientInformationUploadService; this worker
						// does not wait for that upload to finish.
						startService(intent);
					}


				} while (userDataCursor.moveToNext());
			}
			userDataCursor.close();
			// The count report and the file uploads below run only while no live ECG session is
			// active.
			if (!GetSharedPrefValues.getLiveECGRunningStatus(getApplicationContext())) {

				Log.e("Response", "uploading number of text file into server");

				// Per user, counts distinct file paths in patient_file and fetches the closed flag
				// from user_data, limited to users whose file_count_upload_flag is 0 and whose id
				// is not in the fixed list.
				fileCountCursor = myDataBase.rawQuery("select patient_file.userid,count(DISTINCT patient_file.file_path) as count,user_data.ecg_closed_properly_flag" +
						" from patient_file " +
						"LEFT OUTER JOIN user_data ON patient_file.userid=user_data.userid " +
						"WHERE user_data.file_count_upload_flag=0 and user_data.userid not in('100001','100002','100003','100004','100005','100006','100007','100008','100009','100010'," +
						"'100011','100012','100013','100014','100015','100016','100017','100018','100019','100020','100021','100022','100023','100024','100025','100026'," +
						"'100027','100028','100029','100030','100031','100032','100033','100034','100035','100036','1000001','1000002','1000003','1000004','1000005','1000006'," +
						"'1000007','1000008','1000009','1000010','1000011','1000012','1000013','1000014','1000015','1000016','1000017','1000018','1000019','1000020','1000021'," +
						"'1000022','1000023','1000024','1000025','1000026','1000027','1000028','1000029','1000030','1000031','1000032','1000033','1000034','1000035','1000036')" +
						" group by patient_file.userid", null);
				if (fileCountCursor != null && fileCountCursor.getCount() > 0) {
					fileCountCursor.moveToFirst();
					do {
						Log.e("Response", fileCountCursor.getString(0) + " " + fileCountCursor.getString(1));
						String closed_properly_flag = "N";
						// Only a flag of 1 is sent as "Y"; any other value is sent as "N".
						if (fileCountCursor.getInt(2) == 1) {
							closed_properly_flag = "Y";
						}
						// Only a case-insensitive "success" reply triggers the count-uploaded
						// update; any other reply, including "Fail" when the request throws, skips
						// it.
						String response = sendSyncStatusToServer(fileCountCursor.getString(0), fileCountCursor.getString(1), closed_properly_flag);
						if ("success".equalsIgnoreCase(response)) {
							db.updatePatientFileCountUploadedServerStatus(fileCountCursor.getString(0), 1);
						}
					} while (fileCountCursor.moveToNext());


					fileCountCursor.close();
				}

			}
			if (!GetSharedPrefValues.getLiveECGRunningStatus(getApplicationContext())) {
				// The explicit IS NULL test is needed because in SQL a comparison with NULL is
				// never true, so NULL rows would otherwise be dropped.
				userIdCursor = myDataBase.rawQuery("select userid,servicestatus from user_data where servicestatus IS NULL or servicestatus !='sink'", null);
				if (userIdCursor != null && userIdCursor.getCount() > 0) {
					userIdCursor.moveToFirst();
					do {

						userIdList.add(userIdCursor.getString(0));

					} while (userIdCursor.moveToNext());
				}
				userIdCursor.close();
				if (!userIdList.isEmpty()) {
					for (String userId : userIdList) {
						Log.e("RESPONSE", ("checking for user " + userId));
						if (hasActiveInternetConnection()) {
							// If several rows match, the loop keeps the values of the last one.
							String myQuery = "select lastfile,ecg_closed_properly_flag from user_data where userid = ?";
							Cursor c = myDataBase.rawQuery(myQuery, new String[]{userId});
							if (c.moveToFirst()) {

								do {
									local_file_size = c.getString(0);
									ecg_closed_properly_or_not = c.getInt(1);
									Log.e("RESPONSE", ("local file size " + local_file_size));
								} while (c.moveToNext());
							}
							c.close();
							String myQuery_file = "select count(DISTINCT file_path) from patient_file where userid=?";
							Cursor c_file = myDataBase.rawQuery(myQuery_file, new String[]{userId});

							if (c_file.moveToFirst()) {

								do {
									total_count_local_file = c_file.getString(0);
									Log.e("RESPONSE", ("local file size " + total_count_local_file));
								} while (c_file.moveToNext());
							}
							c_file.close();
							// A user without a lastfile value falls back to the counted distinct
							// paths.
							if (local_file_size == null) {
								local_file_size = total_count_local_file;
							}
						} else {
							Log.e("RESPONSE", ("No internet connection"));
							db.updatePatientSink(userId, "unsink");
							continue;
						}

						// Unparseable or null counts become 0 for the comparison that follows.
						try {
							total_file_count_patient_table = Integer.parseInt(local_file_size);
						} catch (Exception e) {
							total_file_count_patient_table = 0;
						}
						try {
							total_file_count_patient_file_table = Integer.parseInt(total_count_local_file);
						} catch (Exception e) {
							total_file_count_patient_file_table = 0;
						}
						// A lastfile count larger than the real one is capped: lastfile "12" with
						// 10 distinct paths makes local_file_size "10".
						if (total_file_count_patient_table > total_file_count_patient_file_table) {
							local_file_size = total_count_local_file;
						}
						if (local_file_size == null) {
							Log.e("RESPONSE", ("filesize is NULL"));

							db.updatePatientSink(userId, "unsink");
							continue;
						}
						// getNumUrl returns 0 on any failure, so a failed request reads as "0"
						// here.
						server_file_size = String.valueOf(getNumUrl(userId));
						Log.e("RESPONSE", ("server file size " + server_file_size));
						try {
							// The user is in step when either local count equals the server count;
							// local "10" and distinct "10" against server "9" gives "unsink",
							// against server "10" it goes on.
							if (!(local_file_size.equalsIgnoreCase(server_file_size)) && !(total_count_local_file.equalsIgnoreCase(server_file_size))) {
								Log.e("RESPONSE", ("local file and server file not same"));

								db.updatePatientSink(userId, "unsink");
								continue;
							}
							Log.e("RESPONSE", ("local file and server file are same"));

							String closed_properly_flag = "N";
							if (ecg_closed_properly_or_not == 1) {
								closed_properly_flag = "Y";
							}
							// Confirms the matching count with the server; on "success" the user
							// becomes "sink" and in-process receivers get RESULT_OK through the
							// ACTION broadcast.
							String server_status = sendSyncStatusToServer(userId, local_file_size, closed_properly_flag);
							if ("success".equalsIgnoreCase(server_status)) {
								Log.e("RESPONSE", ("server response success"));
								db.updatePatientSink(userId, "sink");
								Intent i = new Intent(ACTION);
								// Puts the status into the Intent
								i.putExtra("resultCode", android.app.Activity.RESULT_OK);
								LocalBroadcastManager.getInstance(UploadPatientTextFileService.this).sendBroadcast(i);

							} else {
								Log.e("RESPONSE", ("server response fail"));

								db.updatePatientSink(userId, "unsink");

							}
						} catch (Exception e) {
							Log.e("RESPONSE", "exception line 222 UploadpatientTextFileService");
							e.printStackTrace();
							db.updatePatientSink(userId, "unsink");
						}

					}
				}
				// Re-reads the status after the updates above, so only users still not "sink" have
				// their files uploaded.
				userIdList.clear();
				resetCursor = myDataBase.rawQuery("select userid,servicestatus from user_data where servicestatus IS NULL or servicestatus !='sink'", null);
				if (resetCursor != null && resetCursor.getCount() > 0) {
					resetCursor.moveToFirst();
					do {

						userIdList.add(resetCursor.getString(0));

					} while (resetCursor.moveToNext());
				}
				resetCursor.close();
				if (!userIdList.isEmpty()) {
					for (String userId : userIdList) {
						// Passing false selects the per-user query with the stored row offset and
						// filters out names the server already lists.
						uploadTextFileOnServerFunction(userId, false);
					}
				}

			}
			// Both handles are closed on the normal path and again in the catch, so neither stays
			// open after a failed pass.
			if (db != null) {
				db.ClosingDatabase();
			}
			if (myDataBase != null) {
				myDataBase.close();
			}
		} catch (Exception ex) {
			if (db != null) {
				db.ClosingDatabase();
			}
			if (myDataBase != null) {
				myDataBase.close();
			}
			Log.e("Response", "error: " + ex.getMessage(), ex);
		}

		// Cleared only after the whole run, so onHandleIntent ignores new requests until this
		// point.
		asyncTaskIsRunning = false;
		try {

			// Ends the service once the run completes; any exception raised while stopping is
			// ignored.
			stopService(new Intent(getApplicationContext(), UploadPatientTextFileService.class));
			this.stopSelf();

			Log.e("Response", "Stopping Service UploadPatientTextFileService");

		} catch (Exception e) {

		}
	}


	/**
	 * With status true it loads every patient_file row whose server_upload_flag is 0 and no server
	 * list; with false it loads one user's rows from the stored offset and fetches the names the
	 * server already holds.
	 */
	public void uploadTextFileOnServerFunction(String user_id, boolean status) {
		uploadTextFileList = new ArrayList<PatientTextFileBean>();
		ArrayList<String> server_list = new ArrayList<String>();
		String total_query = "select * from patient_file where server_upload_flag=0";
		String[] queryArgs = null;
		if (status == false) {
			// SQLite LIMIT offset,count skips offset rows, so an offset of 50 starts at the 51st
			// row and reads at most 20000.
			total_query = "select * from patient_file where userid=? LIMIT " + sharedPrefranceManager.getUserFile_upload_to_server() + ",20000";
			queryArgs = new String[]{user_id};
			server_list = getUploadedFilesFromServer(user_id);
		}

		// Columns are read by position, 1 through 16, so the patient_file column order must stay
		// as this mapping expects.
		patientFileCursor = myDataBase.rawQuery(total_query, queryArgs);
		if (patientFileCursor != null && patientFileCursor.getCount() > 0) {
			patientFileCursor.moveToFirst();
			do {
				PatientTextFileBean patientTextFileBean = new PatientTextFileBean();

				patientTextFileBean.setTextFileName(patientFileCursor.getString(1));
				patientTextFileBean.setHeart_rate(patientFileCursor.getInt(2));
				patientTextFileBean.setFileCreationTime(patientFileCursor.getString(3));
				patientTextFileBean.setP_Wave(patientFileCursor.getInt(4));
				patientTextFileBean.setPr_Segment(patientFileCursor.getInt(5));
				patientTextFileBean.setPr_Interval(patientFileCursor.getInt(6));
				patientTextFileBean.setQrs_Complex(patientFileCursor.getInt(7));
				patientTextFileBean.setSt_Segment(patientFileCursor.getInt(8));
				patientTextFileBean.setT_Wave(patientFileCursor.getInt(9));
				patientTextFileBean.setQt_Interval(patientFileCursor.getInt(10));
				patientTextFileBean.setQtc_Interval(patientFileCursor.getInt(11));
				patientTextFileBean.setRr_Interval(patientFileCursor.getInt(12));
				patientTextFileBean.setHeart_msg(patientFileCursor.getString(13));
				patientTextFileBean.setHr_msg_time(patientFileCursor.getString(14));
				patientTextFileBean.setQrs_Axis(patientFileCursor.getString(15));
				patientTextFileBean.setSpo2Value(patientFileCursor.getInt(16));
				uploadTextFileList.add(patientTextFileBean);
			} while (patientFileCursor.moveToNext());
		}
		patientFileCursor.close();
		if ((uploadTextFileList != null && !uploadTextFileList.isEmpty())) {
			// a failed upload of another patient's file must not trigger a retry here
			server_response = null;
			for (int i = 0; i < uploadTextFileList.size(); i++) {
				String file_name = uploadTextFileList.get(i).getTextFileName();
				// Compares by base name only, so "/storage/x/abc.txt" is matched as "abc.txt"
				// against the server list.
				file_name = file_name.substring(file_name.lastIndexOf("/") + 1, file_name.length());
				// The priority check runs per file, so once a priority service starts every
				// remaining file in the list is skipped.
				if (server_list.contains(file_name) || GetSharedPrefValues.getPriorityServiceRunningStatus(getApplicationContext())) {
					Log.e("RESPONSE", file_name + " uploaded on server");
					continue;
				}
				Log.e("RESPONSE_NEW", file_name + " uploading on server");
				// After a failed upload, step back and retry the previous file, up to 10 attempts
				if (server_response != null) {
					if (!server_response.equalsIgnoreCase("Success")) {
						if (loopAttempts < 10) {
							i = i - 1;
							loopAttempts = loopAttempts + 1;
						} else {
							loopAttempts = 0;
						}
					} else {
						loopAttempts = 0;
					}
				} else {
					loopAttempts = 0;
				}

				// Cleared so a reply from the previous file cannot be read as this file's result.
				server_response = "";
				if (new File(uploadTextFileList.get(i).getTextFileName()).exists()) {
					// These fields feed doFileUpload_javaServer, which builds its query string
					// from them rather than from the bean.
					textFileName = uploadTextFileList.get(i).getTextFileName();
					heart_rate = uploadTextFileList.get(i).getHeart_rate();
					fileCreationTime = uploadTextFileList.get(i).getFileCreationTime();
					P_Wave = uploadTextFileList.get(i).getP_Wave();
					PR_Segment = uploadTextFileList.get(i).getPr_Segment();
					PR_Interval = uploadTextFileList.get(i).getPr_Interval();
					QRS_Complex = uploadTextFileList.get(i).getQrs_Complex();
					ST_Segment = uploadTextFileList.get(i).getSt_Segment();
					T_Wave = uploadTextFileList.get(i).getT_Wave();
					QT_Interval = uploadTextFileList.get(i).getQt_Interval();
					QTc_Interval = uploadTextFileList.get(i).getQtc_Interval();
					RR_Interval = uploadTextFileList.get(i).getRr_Interval();
					heart_msg = uploadTextFileList.get(i).getHeart_msg();
					hr_msg_time = uploadTextFileList.get(i).getHr_msg_time();
					QRS_Axis = uploadTextFileList.get(i).getQrs_Axis();
					spo2Value = uploadTextFileList.get(i).getSpo2Value();
					server_response = doFileUpload_javaServer(textFileName);
				} else {
					server_response = "file_not_found";
				}


				// Only replies that are neither "Success" nor "file_not_found" are logged here;
				// the retry decision is made at the top of the next pass.
				if ("Success".equalsIgnoreCase(server_response) || "file_not_found".equalsIgnoreCase(server_response)) {

				} else {
					Log.e("RESPONSE", "no internet " + textFileName + " " + loopAttempts);
				}
				Log.e("RESPONSE", file_name + " upload on server server status " + server_response);

			}
		}


	}

	/**
	 * Sends a GET to numberOfFile/patient_id/ with doctor id, alias and user id joined by '@',
	 * then parses the trimmed body as an int; a body of "7" gives 7, while a network error or
	 * non-numeric body gives 0.
	 */
	public int getNumUrl(String userID) {
		String url = GetSharedPrefValues.getUrl(getApplicationContext()) + "numberOfFile/patient_id/";
		String url_string = url + GetSharedPrefValues.getDoctorId(getApplicationContext()) +
				"@" + GetSharedPrefValues.getAlias(getApplicationContext()) + "@" + userID;
		Log.e("RESPONSE", url_string);
		BufferedReader reader = null;
		String result = "0";
		try {
			// Send GET request
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url_string);
			httpGet.setHeader("Accept", "application/json");
			httpGet.setHeader("content-type", "application/json");

			HttpResponse response = httpclient.execute(httpGet);

			// Read the server response
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			// The separators added per line are removed again by the trim before parsing.
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			reader.close();
			result = sb.toString();

		} catch (ClientProtocolException exception) {
			Log.d("RESPONSE", exception.getMessage());
		} catch (IllegalStateException exception) {
			Log.d("RESPONSE", exception.getMessage());
		} catch (IOException exception) {
			Log.d("RESPONSE", exception.getMessage());

		} finally {
			Log.d("RESPONSE", "In finally block");
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (IOException e) {
				Log.d("RESPONSE", e.getMessage());
				e.printStackTrace();
			}

		}
		int count = 0;
		if (result != null) {
			Log.d("RESPONSE", result);
			result = result.trim();

			try {
				count = Integer.parseInt(result);
			} catch (Exception e) {
			}
		}

		return count;
	}

	/**
	 * Posts an empty request whose data travels in the path, for example
	 * .../{doctor}@{alias}@{user}/flag/Y/number_of_file/10, and returns the trimmed reply body, or
	 * "Fail" when the request throws.
	 */
	public String sendSyncStatusToServer(String user_id, String fileCount, String closed_properly_flag) {
		String url = GetSharedPrefValues.getUrl(getApplicationContext()) + "SyncPatientData/with_file_number/patient_id/";
		String url_string = url + GetSharedPrefValues.getDoctorId(getApplicationContext()) +
				"@" + GetSharedPrefValues.getAlias(getApplicationContext()) + "@" + user_id + "/flag/" + closed_properly_flag + "/number_of_file/" + fileCount;
		Log.e("RESPONSE", url_string);
		BufferedReader reader = null;
		String result = "Fail";

		try {
			// Send POST data request
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url_string);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("content-type", "application/json");

			HttpResponse response = httpclient.execute(httpPost);

			// Read the server response
			reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = reader.readLine()) != null) {
				sb.append(line + NL);
			}
			reader.close();
			result = sb.toString();

		} catch (ClientProtocolException exception) {
			Log.d("RESPONSE", exception.getMessage());
		} catch (IllegalStateException exception) {
			Log.d("RESPONSE", exception.getMessage());
		} catch (IOException exception) {
			Log.d("RESPONSE", exception.getMessage());

		} finally {
			Log.d("RESPONSE", "In finally block");
			try {
				if (reader != null) {
					reader.close();
				}

			} catch (IOException e) {
				Log.d("RESPONSE", e.getMessage());
				e.printStackTrace();
			}

		}
		if (result != null) {
			Log.d("RESPONSE", result);

			result = result.trim();
		}

		return result;
	}

	/**
	 * Returns exactly what CheckInternetStatus.isNetworkConnected reports.
	 */
	public boolean hasActiveInternetConnection() {
		if (new CheckInternetStatus(getApplicationContext()).isNetworkConnected()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Zips the text file, posts the zip as multipart part "file" with the measurement fields in
	 * the query string, and on "Success" deletes the zip and marks the file uploaded. It returns
	 * the reply body, "fail", "Exception ..." or "File Not Found!", the last of which callers do
	 * not treat as "file_not_found".
	 */
	private String doFileUpload_javaServer(String existingFileName) {
		Log.e("Response", "file upload from upload patient text file service");

		Date date = new Date();
		String fileCreationTime = "";
		// The local fileCreationTime hides the field, which is read explicitly through this.
		if (fileTimeAvailable) {
			fileCreationTime = this.fileCreationTime;
		} else {
			fileCreationTime = String.valueOf(new Timestamp(date.getTime()));
		}
		String responseFromServer = "";
		String urlString = "";
		String file_name = "";

		java_server_upload_status = false;
		file_name = existingFileName.substring(existingFileName.lastIndexOf("/") + 1, existingFileName.length());
		TextFileToZipFileConverter patientZipFile = new TextFileToZipFileConverter();
		// createZip returns the path of the zip it produced; the upload goes ahead only if a file
		// exists there.
		String zipFileName = patientZipFile.createZip(existingFileName, file_name);
		File existingFile = new File(zipFileName);
		Log.e("RESPONSE", zipFileName);
		if (existingFile.exists() == true) {
			// Free-text values pass through Uri.encode, while the integer measurements are
			// appended as they are.
			urlString = GetSharedPrefValues.getUrl(getApplicationContext()) + "files/uploadTxtFileInZip?heartRate=" + heart_rate + "&patientFileName=" +
					existingFileName.substring(existingFileName.lastIndexOf("/") + 1, existingFileName.length()) +
					"&patientFileTime=" + Uri.encode(fileCreationTime) +
					"&pWave=" + P_Wave +
					"&prInterval=" + PR_Interval +
					"&prSegmment=" + PR_Segment +
					"&qrsComplex=" + QRS_Complex +
					"&stSegment=" + ST_Segment +
					"&tWave=" + T_Wave +
					"&qtInterval=" + QT_Interval +
					"&qtcInterval=" + QTc_Interval +
					"&rrInterval=" + RR_Interval +
					"&heartRateMsg=" + Uri.encode(heart_msg) +
					"&heartRateTime=" + Uri.encode(hr_msg_time) +
					"&qrsAxis=" + Uri.encode(QRS_Axis) +
					"&spo2=" + spo2Value;
			// Encodes any spaces left in the URL, such as those in the file name, as %20.
			urlString = urlString.replaceAll(" ", "%20");
			// Logs only the part before '?', leaving out the measurement values.
			Log.e("RESPONSE", urlString.substring(0, urlString.indexOf('?')));
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(urlString);
				FileBody fileBody = new FileBody(existingFile);
				MultipartEntity entity = new MultipartEntity();

				entity.addPart("file", fileBody);
				httpPost.setEntity(entity);
				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity resEntity = response.getEntity();
				responseFromServer = EntityUtils.toString(resEntity);
				if (resEntity != null) {
					Log.e("RESPONSE", file_name + " upload status " + responseFromServer);
					if ("Success".equalsIgnoreCase(responseFromServer)) {
						java_server_upload_status = true;
						// The zip is deleted only after a "Success" reply; on any other outcome it
						// stays on disk.
						existingFile.delete();
						// The file is marked by its base name, the same form used when comparing
						// against the server list.
						patientFileServerStatus(file_name);
					}

				} else {
					responseFromServer = "fail";
				}
			} catch (Exception ex) {
				Log.e("RESPONSE", "error: " + ex.getMessage(), ex);
				java_server_upload_status = false;
				responseFromServer = "Exception " + ex.getMessage();
			}
		} else {
			responseFromServer = "File Not Found!";
		}

		return responseFromServer;
	}

	/**
	 * Opens its own local handles, which hide the worker's fields, records status 1 for the given
	 * file name, then closes both handles.
	 */
	public void patientFileServerStatus(String file_name) {
		SQLiteDatabase myDataBase = null;
		myDataBase = openOrCreateDatabase(DATABASE_NAME, MODE_PRIVATE, null);
		DatabaseManager db = new DatabaseManager(getApplicationContext());
		db.open();
		db.updatePatientFileServerStatus(file_name, 1);
		db.ClosingDatabase();
		myDataBase.close();
	}

	/**
	 * Fetches a JSON array for the doctor, alias and user and collects the "file_name" of each
	 * object. On any error it returns what it gathered so far, possibly nothing, so those files
	 * are uploaded again.
	 */
	public ArrayList<String> getUploadedFilesFromServer(String user_id) {
		ArrayList<String> availableFiles = new ArrayList<String>();
		HttpURLConnection urlConnection = null;
		JSONArray jsonArray = null;
		try {
			URL url = new URL("https://records.example/api/patient/file/" + GetSharedPrefValues.getDoctorId(getApplicationContext()) +
					"@" + GetSharedPrefValues.getAlias(getApplicationContext()) + "@" + user_id);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("USER-AGENT", "Mozilla/5.0");
			urlConnection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
			InputStream inputStream = urlConnection.getInputStream();
			String result = "";
			if (inputStream != null) {
				result = convertInputStreamToString(inputStream);
				jsonArray = new JSONArray(result);
				Log.e("RESPONSE", result);
			}

			if ((jsonArray != null) && (jsonArray.length() > 0)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String file_name = jsonArray.getJSONObject(i).getString("file_name");
					availableFiles.add(file_name);

				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error", e.getMessage());
		} finally {
			urlConnection.disconnect();
		}
		return availableFiles;
	}

	/**
	 * Joins the lines without separators and closes the stream once reading ends.
	 */
	private String convertInputStreamToString(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		String result = "";
		String line = "";
		while ((line = bufferedReader.readLine()) != null)
			result += line;
		inputStream.close();
		return result;
	}

}
