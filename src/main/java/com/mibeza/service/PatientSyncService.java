/*
 * Downloads a doctor's patients and their ECG text files from the server into the local mob_ecg
 * database and external storage, reporting progress through local broadcasts. onHandleIntent
 * fetches the patient list. For each patient it fetches the file list, inserts a patient_file row
 * per file, downloads any file not already on disk, and then inserts the user_data row.
 * insertDataIntoDataBase skips rows that DatabaseManager already reports as present, so a repeated
 * sync adds only new records. The alias extra selects between syncing another device's data and
 * this device's own; that choice decides which sync-status preference is written and travels in
 * every broadcast.
 */
package com.mibeza.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.screen.R;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.JSONParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatientSyncService extends IntentService {

	/**
	 * Action of every broadcast this service sends; receivers register for this string.
	 */
	public final static String ACTION ="com.mibeza.service.StatusCheckService";
	JSONArray master_jasonarray;
	/**
	 * Set before any broadcast of an intent and read by sendBroadCastMsg, so every message carries
	 * the matching flag.
	 */
	boolean otherDeviceSync = false;

	public PatientSyncService() {
		super("");
	}

	public PatientSyncService(String name) {
		super(name);
	}
	public void onCreate() {
		super.onCreate();
		startForeground(1,new Notification());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		JSONObject patientJson ;

		if(intent.hasExtra("alias")){
			// The list endpoint takes the doctor id and alias joined as docId@alias@; an alias
			// passed in the intent means another device's patients are fetched.
			master_jasonarray=new JSONParser().getJSONFromUrl(GetSharedPrefValues.getUrl(this.getApplicationContext()) +"getPatientDetails/PatientList/"+"doc_id/"+ GetSharedPrefValues.getDoctorId(getApplicationContext()) +"@"+ intent.getStringExtra("alias") +"@");
			otherDeviceSync = true;
		}
		else{
			master_jasonarray=new JSONParser().getJSONFromUrl(GetSharedPrefValues.getUrl(this.getApplicationContext()) +"getPatientDetails/PatientList/"+"doc_id/"+ GetSharedPrefValues.getDoctorId(getApplicationContext()) +"@" + GetSharedPrefValues.getAlias(getApplicationContext())+"@");
			otherDeviceSync = false;
		}

		if (master_jasonarray != null ){
			JSONArray fileList;
			JSONObject fileJson=null;
			// patient_sync_flag reflects the last patient processed (or true for an empty list),
			// while patient_sync_failed stays true once any patient throws; success needs both.
			boolean patient_sync_flag=false;
			boolean patient_sync_failed=false;

			if(master_jasonarray.length()==0){
				patient_sync_flag=true;
			}

			for(int i=0;i<master_jasonarray.length();i++){
				// Progress text ends with ". i/n" per patient, then alternates ".." and "..." per
				// file; for example, the third of five patients shows "... 3/5" after its second
				// file.
				sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_processing_text)+". "+(i+1)+"/"+master_jasonarray.length(),Activity.RESULT_OK);
				try {
					patientJson=master_jasonarray.getJSONObject(i);
					Log.d("PatientSyncService",patientJson.toString());
					fileList=new JSONParser().getJSONFromUrl(GetSharedPrefValues.getUrl(getApplicationContext()) +"getPatientDetails/textFilesinfo/patient_id/"+ patientJson.get("id"));
					for(int j=0;j<fileList.length();j++){
						if(j%2==0){
							sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_processing_text)+".. "+(i+1)+"/"+master_jasonarray.length(),Activity.RESULT_OK);
						}
						else{
							sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_processing_text)+"... "+(i+1)+"/"+master_jasonarray.length(),Activity.RESULT_OK);
						}
						fileJson=fileList.getJSONObject(j);
						String serverFileName=fileJson.getString("file_name");
						String fileName=serverFileName.substring(serverFileName.lastIndexOf("@")+1);
						String patientId=fileName.substring(0, fileName.indexOf("_") );

						// Timestamps are cut at their first ".", so "10:15:30.250" becomes
						// "10:15:30"; numeric fields go in unquoted, and text fields go through
						// escapeSql. The values follow the patient_file column order, with 0 and 1
						// as the last two.
						String stmt="INSERT INTO patient_file VALUES("+patientId+",'"+escapeSql(fileName)+"',"+fileJson.getString("heart_rate")+",'"+escapeSql(fileJson.getString("createdon").substring(0,fileJson.getString("createdon").indexOf(".")))+"',"+fileJson.getString("p_Wave")+","+fileJson.getString("PR_Segment")+","+fileJson.getString("PR_Interval")+","+fileJson.getString("QRS_Complex")+","+fileJson.getString("ST_Segment")+","+fileJson.getString("t_Wave")+","+fileJson.getString("QT_Interval")+","+fileJson.getString("QTc_Interval")+","+fileJson.getString("RR_Interval")+",'"+escapeSql(fileJson.getString("heart_rate_msg"))+"','"+escapeSql(fileJson.getString("hr_msg_time").substring(0,fileJson.getString("hr_msg_time").indexOf(".")))+"','"+escapeSql(fileJson.getString("QRS_Axis"))+"',0,1);";
						// Keyed by file name; a file row already present is skipped.
						insertDataIntoDataBase(stmt,fileName,"text");

						// Downloads only files absent from external storage, so an existing local
						// copy is never overwritten.
						if(!fileExistOrNot(fileJson.get("file_name").toString()))
						{
							String fileContent=new JSONParser().getStringFromUrl(GetSharedPrefValues.getUrl(getApplicationContext())+"patient/filedata/" + fileJson.get("file_name").toString());
							saveFileInToMemory(fileJson.get("file_name").toString(),fileContent);
						}

					}

					// The local id is the part of the server id after the last "@", and the stored
					// name gets " #id" appended, stored together with status 'sink' and the file
					// count from fileList. This row is written only after all its files, so a
					// patient that throws midway has no user_data row but may keep file rows.
					String patientStmt="INSERT INTO user_data VALUES("+patientJson.getString("id").substring(patientJson.getString("id").lastIndexOf("@")+1)+",'"+escapeSql(patientJson.getString("name"))+" #"+patientJson.getString("id").substring(patientJson.getString("id").lastIndexOf("@")+1)+"','"+escapeSql(patientJson.getString("gender"))+"',"+patientJson.getString("age")+",'"+escapeSql(patientJson.getString("pdesc"))+"',NULL,'"+escapeSql(patientJson.getString("p_email"))+"','sink',1,"+fileList.length()+",'"+escapeSql(patientJson.getString("created_on").substring(0,patientJson.getString("created_on").lastIndexOf(".")))+"',"+patientJson.getString("lead_type")+",'"+escapeSql(patientJson.getString("p_spo2"))+"','"+escapeSql(patientJson.getString("p_bp_systalic"))+"','"+escapeSql(patientJson.getString("p_bp_diastalic"))+"','"+escapeSql(patientJson.getString("p_teperature"))+"','"+escapeSql(patientJson.getString("p_body_weight"))+"','"+escapeSql(patientJson.getString("p_malaria_test_result"))+"','"+escapeSql(patientJson.getString("p_hiv_test_result"))+"','"+escapeSql(patientJson.getString("p_haemoglobin_measurement"))+"','"+escapeSql(patientJson.getString("p_symptoms"))+"','"+escapeSql(patientJson.getString("app_version"))+"','"+escapeSql(patientJson.getString("cardiotrack_version"))+"','"+escapeSql(patientJson.getString("android_id"))+"','"+escapeSql(patientJson.getString("patient_mobile"))+"','"+escapeSql(patientJson.getString("patient_citzen_id"))+"','"+escapeSql(patientJson.getString("temprature_type"))+"','"+escapeSql(patientJson.getString("diabetes_test"))+"','"+escapeSql(patientJson.getString("hypertension_result"))+"','"+escapeSql(patientJson.getString("obesity"))+"','"+escapeSql(patientJson.getString("smoker"))+"','"+escapeSql(patientJson.getString("blood_sugar_type"))+"','"+escapeSql(patientJson.getString("blood_sugar"))+"','','','"+escapeSql(patientJson.getString("cholesterol"))+"',1,'',1,1,'');";
					insertDataIntoDataBase(patientStmt,patientJson.getString("id").substring(patientJson.getString("id").lastIndexOf("@")+1),"patient");
					patient_sync_flag = true;
				} catch (Exception e) {
					e.printStackTrace();
					patient_sync_flag = false;
					patient_sync_failed = true;
				}
			}

			// Status 0 is stored first and replaced with 2 below when the sync did not fully
			// succeed.
			if (otherDeviceSync)
				GetSharedPrefValues.saveSyncOtherDevice(getApplicationContext(),0);
			else
				GetSharedPrefValues.saveSyncStatus(getApplicationContext(),0);

			if (patient_sync_flag && !patient_sync_failed) {
				if (master_jasonarray.length() > 0) {
					sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_completed_text), Activity.RESULT_OK);
				} else {
					sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_no_patient), Activity.RESULT_OK);
				}
			} else {
				sendBroadCastMsg(this.getResources().getString(R.string.btn_sync_error), Activity.RESULT_OK);
				if (otherDeviceSync)
					GetSharedPrefValues.saveSyncOtherDevice(getApplicationContext(),2);
				else
					GetSharedPrefValues.saveSyncStatus(getApplicationContext(),2);

			}
		}
		else{
			// A null patient list ends the sync with RESULT_CANCELED and an empty status, and no
			// sync status is saved.
			sendBroadCastMsg("", Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Receivers tell progress from outcomes only by the status text; resultCode is RESULT_OK
	 * except when the list fetch returned null.
	 */
	public void sendBroadCastMsg(String status,int result_code){
		Intent intent = new Intent(ACTION);
		intent.putExtra("resultCode", result_code);
		intent.putExtra("status", status);
		intent.putExtra("otherDeviceFlag",otherDeviceSync);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public void saveFileInToMemory(String filename, String content) {
		// Stores the file at <external storage>/ECG/<patientId>/<name>, using the same name split
		// as fileExistOrNot, so both agree on the path.
		String name= filename.substring(filename.lastIndexOf("@")+1);
		String patientId=name.substring(0, name.indexOf("_"));
		try {
			File sdCard= Environment.getExternalStorageDirectory();
			File dir = new File( sdCard.getAbsolutePath() + "/ECG/" + patientId );
			// The result of mkdirs is not checked; if the folder is missing, FileWriter throws an
			// IOException, which is printed and not rethrown.
			dir.mkdirs();
			File file = new File(dir,name);
			// FileWriter replaces any existing file at this path with the new content.
			FileWriter f = new FileWriter(file);
			f.write(content);
			f.flush();
			f.close();

		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean fileExistOrNot(String fname){
		String name = fname.substring(fname.lastIndexOf("@") + 1);
		String patientId = name.substring(0, name.indexOf("_"));
		try {
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/ECG/" + patientId );
			File fin = new File(dir, name );
			return fin.exists();
		}catch (Exception e){
			return false;
		}
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value.replace("'", "''");
	}

	public void insertDataIntoDataBase(String stmt,String id,String type){
		DatabaseManager db = new DatabaseManager(this.getApplicationContext());
		db.open();
		boolean dataExistAlready=false;
		// Type "text" checks by file name and "patient" by patient id; any other type skips the
		// check and always executes the statement.
		if("text".equalsIgnoreCase(type))
			dataExistAlready = db.checkTextFileExist(id);
		else if("patient".equalsIgnoreCase(type))
			dataExistAlready = db.checkPatientExist(id);
		db.ClosingDatabase();
		if(!dataExistAlready) {
			try {
				// Opens the database directly for this one statement; an execSQL failure is logged
				// with the statement and not rethrown, so the caller carries on as if it
				// succeeded.
				SQLiteDatabase myDb = this.getApplication().openOrCreateDatabase("mob_ecg", Context.MODE_PRIVATE, null);
				myDb.execSQL(stmt);
				myDb.close();
			} catch (Exception e) {
				Log.d("PatientSyncService","Failed Query: "+stmt);
				Log.d("PatientSyncService",e.getMessage());
			}
		}
	}

}
