/*
 * Uploads one patient record, built from the extras of each incoming intent, to the server as a
 * multipart POST that carries a patient image and a report image. onHandleIntent reads the extras
 * and schedules a repeating timer task. Each run of that task, once an id is present and a network
 * is connected, calls upload_with_image_javaservice, which builds the query-string URL, picks
 * image files with a bundled asset as fallback, posts them and reads the reply. A Success or
 * Exists reply marks the patient as sent in the local database through patientServerStatus. The
 * handler, the timer thread and the upload method share the static fileuploadingstatus flag and
 * the time field.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;

import com.mibeza.db.DatabaseManager;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.utill.SharedPrefranceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**<pre>
 * File Name : PatientInformationUploadService.java
 * Description : This is service for uploading a patient's information.
 * 
 */

public class PatientInformationUploadService extends IntentService {

	/**
	 * Passes "NBT" to IntentService as the name of its worker thread.
	 */
	public PatientInformationUploadService() {
		super("NBT");
	}

	/**
	 * Static, so every instance of the service shares it; it is cleared at the start of each
	 * intent and set to true after an upload call in the timer task or after any server reply.
	 */
	static boolean fileuploadingstatus;
	SharedPrefranceManager sharedPrefranceManager;

	/**
	 * Repeats the upload attempt; each new intent replaces any previous timer, and the upload
	 * method cancels it once the server answers.
	 */
	Timer time = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs the service in the foreground under notification id 1.
		startForeground(1, new Notification());

	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		// On API levels above 9, relaxes the thread policy so StrictMode does not flag disk and
		// network work on this thread.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The upload method reads the doctor id, alias, app version and Android id from this
		// object, so it must be set before the timer task first runs.
		sharedPrefranceManager = new SharedPrefranceManager(getApplicationContext());

		//fetch the values from the Patient form...
		final String id = intent.getStringExtra("userid");
		final String name = intent.getStringExtra("username");
		final String age = intent.getStringExtra("userage");
		final String user_gender = intent.getStringExtra("usergender");
		// A missing gender extra defaults to "Male"; the other extras stay null when absent.
		final String gender = (user_gender==null)? "Male":user_gender;
		final String image = intent.getStringExtra("patientimage");
		final String patdesc = intent.getStringExtra("patientdesc");

		final String patemail = intent.getStringExtra("user_email");
		final String leadtype = intent.getStringExtra("lead_type");
		// Each space becomes %20 here because this value is later appended to the URL without
		// Uri.encode, so a value like "A B" is sent as "A%20B".
		final String created_at = intent.getStringExtra("created_at").replace(" ", "%20");
		final String user_spo2 = intent.getStringExtra("user_spo2");
		final String user_bp_systolic = intent.getStringExtra("user_bp_systolic");
		final String user_bp_diastolic = intent.getStringExtra("user_bp_diastolic");
		final String user_temprature = intent.getStringExtra("user_temprature");
		final String user_body_weight = intent.getStringExtra("user_body_weight");
		final String user_malaraia_result = intent.getStringExtra("user_malaraia_result");
		final String user_hiv_test_result = intent.getStringExtra("user_hiv_test_result");
		final String user_haemoglobin_measurment = intent.getStringExtra("user_haemoglobin_measurment");
		final String user_symptoms = intent.getStringExtra("user_symptoms");
		final String user_latitude  =intent.getStringExtra("user_latitude");
		final String user_longitude = intent.getStringExtra("user_longitude");
		final String user_mobile_number = intent.getStringExtra("user_mobile_number");
		final String user_citizen_id = intent.getStringExtra("user_citizen_id");
		final String user_doctor_name = intent.getStringExtra("user_doctor_name");
		final String user_temprature_type = intent.getStringExtra("user_temprature_type");
		final String user_diabetes = intent.getStringExtra("user_diabetes");
		final String user_hypertension = intent.getStringExtra("user_hypertension");
		final String user_obesity = intent.getStringExtra("user_obesity");
		final String user_smoker = intent.getStringExtra("user_smoker");
		final String user_blood_sugar_type = intent.getStringExtra("user_blood_sugar_type");
		final String user_blood_sugar = intent.getStringExtra("user_blood_sugar");
		final String user_blood_cholesterol= intent.getStringExtra("user_blood_cholesterol");


		// Reset before scheduling, so the check below passes for every new intent.
		fileuploadingstatus = false;
		// Cancelling and purging an earlier timer stops any retry still pending from a previous
		// intent; a cancelled Timer cannot schedule new tasks, so a fresh instance replaces it.
		if(time==null){
			time = new Timer();
		}else{
			time.cancel();
			time.purge();
			time = new Timer();
		}
		if(!fileuploadingstatus){
			// The task runs at once (delay 0) and then every 60*60 = 3600 milliseconds, about 3.6
			// seconds, until it is cancelled; a run that finds no connection simply waits for the
			// next period.
			time.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					try{

						// With a null id nothing is sent, and the task keeps repeating.
						if(id!=null){                                             

							if(checkInternetConnection()){
								// Both branches make the same upload call; the upload method finds
								// the image files by patient id, not from this extra.
								if("blank.png".equals(image)){
									upload_with_image_javaservice(id, name, age, gender, patdesc, patemail, leadtype,created_at,
											user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight,user_malaraia_result,
											user_hiv_test_result,user_haemoglobin_measurment,user_symptoms,user_latitude,user_longitude,
											user_mobile_number,user_citizen_id,user_temprature_type,user_diabetes,user_hypertension,user_obesity,
											user_smoker,user_blood_sugar_type,user_blood_sugar,user_blood_cholesterol,user_doctor_name);
									fileuploadingstatus = true;
								}else{

									upload_with_image_javaservice(id, name, age, gender, patdesc, patemail, leadtype,created_at, 
											user_spo2, user_bp_systolic, user_bp_diastolic, user_temprature, user_body_weight,user_malaraia_result,
											user_hiv_test_result,user_haemoglobin_measurment,user_symptoms,user_latitude,user_longitude,
											user_mobile_number,user_citizen_id,user_temprature_type,user_diabetes,user_hypertension,user_obesity,user_smoker,
											user_blood_sugar_type,user_blood_sugar,user_blood_cholesterol,user_doctor_name);
									fileuploadingstatus = true;
								}
								// Cancels only this TimerTask after an attempt made while online;
								// the upload method separately cancels the whole timer when the
								// server replies.
								cancel();
							} 
						}
					}catch(Exception e){
						// An exception from an attempt is swallowed after the flag is printed, and
						// the task runs again in the next period.
						System.out.println("file upload status "+fileuploadingstatus);
					}
				}

			}, 0,60*60);
			
		
		}

	}//onHandleIntent END

	/**<pre>
	 * public boolean checkInternetConnection()
	 * This function is used for checking internet connection.
	 * @return true if connection is available else false.
	 * 
	 */
	private boolean checkInternetConnection() {

		// Returns true only when an active network exists and reports itself both available and
		// connected; no active network gives false.
		ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// ARE WE CONNECTED TO THE NET
		if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected())  {

			return true;

		} else {

			return false;
		}
	}

/**<pre>
 * 
 * @param p_id :p_id
 * @param name :name
 * @param age :age
 * @param gender :gender
 * @param patdesc :patdesc
 * @param email :email
 * @param leadtype :leadtype
 * @param created_at :created_at
 * @param spo2 :spo2
 * @param bp_systalic :bp_systalic
 * @param bp_dialatic :bp_dialatic
 * @param temperature :temperature
 * @param body_weight :body_weight
 * @param malaria :malaria
 * @param haemoglobin :haemoglobin
 * @param symptoms :symptoms
 * @param hiv_test_result :hiv_test_result
 * 
 * Function to upload the patients data .
 * 
 */
	private void upload_with_image_javaservice(String p_id, String name, String age, String gender, 
			String patdesc, String email, String leadtype,String created_at, String spo2,String bp_systalic, String bp_dialatic,
			String temperature, String body_weight, String malaria,String hiv_test_result,String haemoglobin,String symptoms,
			String p_latitude, String p_longitude,String patient_mobile,String patient_citzen_id,String temprature_type,
			String diabetes,String hypertension,String obesity,String smoker,String blood_sugar_type,String blood_sugar,String cholesterol,
			String doctor_name) {

		// imgPath is a copy of the bundled blank.jpg asset written to external storage; it is the
		// fallback for both images and stays null if the copy fails.
		File imgPath = null,imgPath2;
		try {
			imgPath = createFileFromInputStream(getAssets().open("blank.jpg"), "blank.jpg");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The patient image is expected at the external storage root as <p_id>.png, so patient id
		// 42 looks for 42.png.
		File fil = new File(Environment.getExternalStorageDirectory() + File.separator + p_id + ".png");
		if(!fil.exists()){
			fil = imgPath;
		}

		// The report image is taken from MainActivity.ReportDir under the same <p_id>.png name,
		// again falling back to the blank asset copy.
		File imgReport = new File(MainActivity.ReportDir + File.separator + p_id + ".png"); 
		if(!imgReport.exists()){
			imgPath2 = imgPath; 
		}else{
			imgPath2 = imgReport;
		}

		// Names longer than 150 characters are cut to their first 150, so a 200-character name
		// sends characters 0 to 149; a null name stays null.
		String strMaxLength="";
		if(name!=null && name.length()>150){
			strMaxLength = name.substring(0,150);
		}else{
			strMaxLength = name;
		}

		// p_id is sent as the doctor id, alias and patient id joined by @ and encoded as one
		// value, so doctor D with alias A and patient 7 gives D@A@7 before encoding. created_time
		// is the only field added without Uri.encode, because its spaces were already replaced in
		// onHandleIntent.
		String URL = GetSharedPrefValues.getUrl(getApplicationContext())+
				"patient/addNewPatientWithDoctorName?p_id=" + Uri.encode(sharedPrefranceManager.getDoctorID()+"@"+sharedPrefranceManager.getDoctorAlias()+"@"+p_id) + "&p_name=" + Uri.encode(strMaxLength)
				+ "&p_age=" + Uri.encode(age) + "&p_gender=" + Uri.encode(gender)+ "&p_dese=" + Uri.encode(patdesc) + "&p_email=" + Uri.encode(email)
				+ "&lead_type=" + Uri.encode(leadtype)+ "&created_time=" + created_at+ "&p_spo2=" + Uri.encode(spo2)
				+ "&p_bp_systalic=" + Uri.encode(bp_systalic)+ "&p_bp_diatalic=" + Uri.encode(bp_dialatic)+ "&p_temprature=" + Uri.encode(temperature)
				+ "&p_body_weight=" + Uri.encode(body_weight)+ "&p_malaria_test_result=" + Uri.encode(malaria)+ "&p_hiv_test_result=" + Uri.encode(hiv_test_result)
				+ "&p_haemoglobin_measurment=" + Uri.encode(haemoglobin)+ "&p_symptoms=" + Uri.encode(symptoms)+ "&app_version=O_" + Uri.encode(sharedPrefranceManager.getAppVersion())
				+ "&cardiotrack_version=" + Uri.encode(getSharedPreferences("mypref", MODE_PRIVATE).getString("hardwareid", ""))+ "&android_id=" + Uri.encode(sharedPrefranceManager.getAndroidId())
				+"&p_user_latitude="+Uri.encode(p_latitude)+"&p_user_longitude="+Uri.encode(p_longitude)+
				"&patient_mobile="+Uri.encode(patient_mobile)+"&patient_citzen_id="+Uri.encode(patient_citzen_id)+
				"&temprature_type="+Uri.encode(temprature_type)+"&blood_sugar_type="+Uri.encode(blood_sugar_type)+"&blood_sugar="+Uri.encode(blood_sugar)+
				"&diabetes_test="+Uri.encode(diabetes)+"&hypertension_result="+Uri.encode(hypertension)+"&obesity="+Uri.encode(obesity)+"&smoker="+Uri.encode(smoker)+
				"&cholesterol="+Uri.encode(cholesterol)+"&doctor_name="+Uri.encode(doctor_name);
		// Replaces any space still left unencoded, such as one in the base URL read from
		// preferences, with %20.
		URL=URL.replaceAll(" ", "%20");

		// Logs only the part before '?', which keeps the patient fields in the query string out of
		// the log; the literal above always supplies the '?'.
		Log.e("PatientUploadService","URL for upload: "+URL.substring(0, URL.indexOf('?')));

		try {

			HttpClient httpclient = new DefaultHttpClient();

			HttpPost post = new HttpPost(URL);

			FileBody filebodypro = new FileBody(fil);
			FileBody filebodyrep = new FileBody(imgPath2);

			// The two images go as multipart parts named patientimage and reportimage; the text
			// fields travel only in the URL.
			MultipartEntity mpEntity = new MultipartEntity();
			mpEntity.addPart("patientimage", filebodypro);
			mpEntity.addPart("reportimage", filebodyrep);

			post.setEntity(mpEntity);

			HttpResponse response = httpclient.execute(post);

			HttpEntity resEntity = response.getEntity();

			// The reply body is read before the null check below and compared as plain text.
			String stRs = EntityUtils.toString(resEntity);

			if (resEntity != null) {
				Log.e("RESPONSE patient", stRs);

				// Only a Success or Exists reply, in any letter case, marks the patient as sent
				// locally.
				if(stRs!=null && stRs.equalsIgnoreCase("Success") || (stRs!=null && stRs.equalsIgnoreCase("Exists"))){
					patientServerStatus(p_id);
				}    			           		   	

				// Any non-null reply, even an error text, ends the retries by setting the flag and
				// cancelling the shared timer; only an exception leaves the timer running for
				// another attempt.
				fileuploadingstatus = true;
				time.cancel();
				time.purge();	               		   

			}//if(resEntity!=null)

		} catch (Exception ex) {
			Log.e("Debug", "error: " + ex.getMessage(), ex);               		
		}

	}
	/**
	 * Copies the stream into a file of the given name on external storage.
	 * @param is source stream
	 * @param fileName name of the file to create
	 * @return the created file, or null on failure
	 */
	private File createFileFromInputStream(InputStream is, String fileName) {
		// Writes to a file of the given name at the external storage root, overwriting any
		// existing file, and copies 1024 bytes at a time until read returns 0 or less (-1 at end
		// of stream).
		try{
			File f = new File(android.os.Environment
					.getExternalStorageDirectory(), fileName);

			// create a buffer...
			OutputStream outputStream = new FileOutputStream(f);
			byte buffer[] = new byte[1024];
			int length = 0;

			while ((length = is.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			is.close();
			return f;
		}catch(IOException e){
			System.out.println(e.getMessage());
		}
		return null;
	}

	/**<pre>
	 * public void patientServerStatus(String patient_id)
	 * This is function for making server sstatus 1 for patient particular id .
	 * 
	 * @param patient_id is patient id.
	 */
	public void patientServerStatus(String patient_id) {

		// Opens the mob_ecg database directly and also through DatabaseManager. The update sets
		// server status 1 for the patient id between open and ClosingDatabase, and both handles
		// are closed afterwards.
		SQLiteDatabase db = getApplicationContext().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		DatabaseManager dbMgr = new DatabaseManager(getApplicationContext());
		dbMgr.open();
		dbMgr.updatePatientServerStatus(patient_id, 1);
		dbMgr.ClosingDatabase();
		db.close();                             

	}		

}
