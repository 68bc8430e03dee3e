package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibeza.db.DatabaseManager;
import com.mibeza.other.PatientListSingleBean;
import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.UtilClass;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class MainActivity extends Activity
{
	public static boolean plotstatus=false;
	static DatabaseManager db;

	private SQLiteDatabase myDataBase;

	private BluetoothClient bClient = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	private int dataIndex=0,dataIndex1=0,dataIndex2=0,dataIndex3=0,dataIndex4=0,dataIndex5=0,dataIndex6=0,dataIndex7=0,dataIndex8=0,dataIndex9=0,dataIndex10=0,dataIndex11=0,dataIndex12=0;

	private PowerManager.WakeLock mWakeLock;
	private File mFilename=null;
	static String  userid, username, usergender="Male", userdesc="";
	static int userage;
	static String useremail="",user_spo2 = "", user_bp_systolic = "", user_bp_diastolic = "", user_temprature= "", user_body_weight= "", user_malaraia_result= "", user_hiv_test_result= "",user_symptoms= "",user_haemoglobin_measurment="";
	StringBuilder toFile=new StringBuilder();
	static int analys_count=0, screen_limit = Splash_ScreenActivity.screen_wid;

	static ArrayList<String> fileCollect;

	static String java_web_service_main = "android-app://com.mibeza.screen.prod/http/host/path";

	String firstFile;
	String lastFile;

	int file_counter=0;
	CheckInternetBroadCast checkInternetBroadCast = new CheckInternetBroadCast();
	public void setListData(String searchText)

	{

		final ArrayList<PatientListSingleBean> patientList = new DatabaseManager(MainActivity.this).getAllPatientList(searchText);

		LayoutInflater inflater = getLayoutInflater();
		View alertLayout = inflater.inflate(R.layout.existing_patient_list, null);

		final AlertDialog addNewPatientDialoge = new AlertDialog.Builder(MainActivity.this).create();
		addNewPatientDialoge.setTitle(R.string.msg_select_a_record);

		ListView existingPatientList = (ListView) alertLayout.findViewById(R.id.old_patient_list);
		existingPatientList.setEmptyView(alertLayout.findViewById(R.id.empty));

		ArrayList<ExistingPatientSingleBean> existingPatientSingleList = new ArrayList<ExistingPatientSingleBean>();
		DisplayAdapter listAdapter = new DisplayAdapter(this, MainActivity.this, patientList, true);


		existingPatientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override

			public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id)

			{
				final String selectDiagnosedPatient=patientList.get(position).getUser_Name();
				AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
				builder.setMessage(selectDiagnosedPatient).setTitle("Your Selected Patient is");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which)
					{
						// User clicked OK button

						dialog.dismiss();
						addNewPatientDialoge.dismiss();

						showPatientEntryForm(true,patientList.get(position).getUserId());
					}

				});
				builder.show();
			}

		});
		existingPatientList.setAdapter(listAdapter);

		addNewPatientDialoge.setView(alertLayout);
		addNewPatientDialoge.setButton("cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which){
				addNewPatientDialoge.dismiss();
			}
		});
		addNewPatientDialoge.show();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		addNewPatientDialoge.getWindow().setLayout(width,  WindowManager.LayoutParams.WRAP_CONTENT);

	}

	protected void capturepatientimage()
	{
		Intent i = new Intent(getApplicationContext(), Custom_CameraActivity.class);
		i.putExtra("useridkey", userid);
		startActivity(i);
	}
	private boolean saveinfile() {
		boolean bRet = false;
		if (analys_count > 0 && toFile.length() > 0) {

			file_counter++;
			File sdCard = Environment.getExternalStorageDirectory();
			File dir = new File(sdCard.getAbsolutePath() + "/ECG/" + userid);

			dir.mkdirs();

			// the counter is zero-padded to three digits in the file name
			if (file_counter>=1 && file_counter<10)
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_00" + file_counter + ".txt");
			}
			else if (file_counter>=10 && file_counter<100)
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_0" + file_counter + ".txt");
			}
			else
			{
				mFilename=new File(dir, File.separator + ""+ GetSharedPrefValues.getDoctorId(MainActivity.this) +"@"+ GetSharedPrefValues.getAlias(MainActivity.this) +"@"+userid+"_" + file_counter + ".txt");
			}

			// saving all files temporarily
			fileCollect.add(mFilename.toString());
			try {
				FileWriter writer = new FileWriter(mFilename);
				writer.write(toFile.toString());
				writer.flush();
				writer.close();
				toFile.setLength(0);
				bRet = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e)
			{
				bRet=false;
				Log.e("MainActivity", e.getMessage());
			}

		}
		return bRet;
	}

	public void onBackPressed()
	{


		if(plotstatus)
		{
			String strOk = getResources().getString(R.string.btn_ok);

			AlertDialog.Builder build = new AlertDialog.Builder(MainActivity.this);

			build.setTitle( " Alert " );

			build.setMessage("Please STOP ECG First!").setCancelable(false);

			build.setNegativeButton(strOk, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			build.show();
		}
		else
		{
			String strYes = getResources().getString(R.string.btn_yes);
			String strNo = getResources().getString(R.string.btn_no);

			AlertDialog.Builder build1 = new AlertDialog.Builder(MainActivity.this);

			build1.setTitle( " Alert " );

			build1.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app)).setCancelable(false);

			build1.setPositiveButton(strYes, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					BluetoothClient.resetConnection();
					plotstatus=false;
					Splash_ScreenActivity.AppActive=false;
					new UtilClass().enableBluetooth(false);
					releaseWakeLock();
					finish();

				}
			});

			build1.setNegativeButton(strNo, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			});

			build1.show();
		}
	}

	/** Connects the API client, asks to enable Bluetooth if it is off and starts app indexing.*/
	public void onStart()
	{
		super.onStart();
		client2.connect();
		if (!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://host/path"),
				Uri.parse(java_web_service_main)
		);
		AppIndex.AppIndexApi.start(client2, viewAction);
	}
	@Override
	public void onResume()
	{
		super.onResume();
		Log.e("SCREEN LIMIT",String.valueOf(screen_limit));

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

			//register the broadcast to check the changes in network connectivity
			registerReceiver(checkInternetBroadCast ,  new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}


		setRecurringAlarm(this);
		if(bClient !=null)
		{
			Log.e("MainActivity", "bClient !=null");
			// Only if the state is STATE_NONE (0), do we know that we haven't started already
			if (bClient.getState() == 0) {
				Log.e("MainActivity", "BLuetoothClient.STATE_NONE");
				// Start the Bluetooth chat services
				bClient.start();
			}
		}
		Log.e("MainActivity", "called onResume()");
	}

	@Override
	public void onPause() {
		super.onPause();
		clear_screen();
		dataIndex=0;dataIndex1=0;dataIndex2=0;dataIndex3=0;dataIndex4=0;dataIndex5=0;dataIndex6=0;dataIndex7=0;dataIndex8=0;dataIndex9=0;dataIndex10=0;dataIndex11=0;dataIndex12=0;

		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				unregisterReceiver(checkInternetBroadCast);
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity",e.getMessage());
		}

	}
	public void onDestroy()
	{
		super.onDestroy();
		if (bClient != null) bClient.stop();
		if(mWakeLock.isHeld())
		{
			mWakeLock.release();
		}
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				unregisterReceiver(checkInternetBroadCast);
			}
		}
		catch (Exception e)
		{
			Log.e("MainActivity",e.getMessage());
		}

	}

	protected void canvas_clear_screen()
	{
		int val=0;
		for(int i=0;i<ECGView.ch1_data.length;i++)
		{
			ECGView.ch1_data[i]=val;
			ECGView.ch2_data[i]=val;
			ECGView.ch3_data[i]=val;
			ECGView.ch4_data[i]=val;
			ECGView.ch5_data[i]=val;
			ECGView.ch6_data[i]=val;
			ECGView.ch7_data[i]=val;
			ECGView.ch8_data[i]=val;
			ECGView.ch9_data[i]=val;
			ECGView.ch10_data[i]=val;
			ECGView.ch11_data[i]=val;
			ECGView.ch12_data[i]=val;
		}
	}

	public void save_data(String deviceadd, String doctorid)
	{
		Log.e("MyActivity", "inside save_data()");
		myDataBase = getApplication().openOrCreateDatabase("mob_ecg", MODE_PRIVATE, null);
		db = new DatabaseManager(getApplicationContext());
		db.open();

		Cursor cursor = myDataBase.rawQuery("select * from user_data", null);
		cursor.close();
		String sSql_q = "select * from user_data where userid = ?";

		Cursor localCursor = myDataBase.rawQuery(sSql_q, new String[]{String.valueOf(doctorid)});

		if ((localCursor != null) && (localCursor.moveToFirst()))
		{
			userid = localCursor.getString(localCursor.getColumnIndex("userid"));

			db.updateRow(userid, username, userage, usergender, userdesc,  mFilename.toString(), useremail, deviceadd, firstFile,lastFile, user_spo2,user_bp_systolic,user_bp_diastolic,user_temprature,  user_body_weight, user_malaraia_result,user_hiv_test_result,user_haemoglobin_measurment,user_symptoms);
		}
		localCursor.close();
		db.ClosingDatabase();
		myDataBase.close();
	}

	private GoogleApiClient client2;


}
