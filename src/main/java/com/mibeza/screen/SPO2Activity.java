/*
 * Reads SpO2 samples from a Bluetooth device and returns an averaged, calibrated reading to the
 * calling activity. The Start button opens HardwareConnectActivity to pick a device. Its result
 * leads to BluetoothClient.connect, and BluetoothClient reports back through mHandler. Once
 * connected, a 20-second CountDownTimer runs while MESSAGE_READ chunks are reassembled and scanned
 * for flagged packets, and the value from packet 241 is averaged and converted with MainActivity's
 * intercept and slope. When the timer ends, the connection is reset and spo2_value_string goes
 * back as the "spo2" extra with RESULT_OK.
 */
package com.mibeza.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.support.UtilClass;
import com.mibeza.utill.SharedPrefranceManager;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

@SuppressLint("NewApi")
public class SPO2Activity extends Activity{
	private static String TAG = "SPO2Activity";
	Button btnClose,startBtn;
	TextView textStatus;
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	/**
	 * mHandler switches on these msg.what values, and the handler is passed to BluetoothClient in
	 * onCreate.
	 */
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int UNABLE_CONNECT = 6;

	public static final String TOAST = "toast";

	/**
	 * When true, closeButtonEvent shows only a stop-first alert instead of the quit prompt; it is
	 * set false on the first device-name message and on quit.
	 */
	public  static boolean plotstatus = false;
	public static boolean shared_req_flag=false ;
	boolean spo2andBatteryFlag=false;
	/**
	 * True while bytes sit in tempBufferForData, so the next chunk is appended to them instead of
	 * being parsed on its own.
	 */
	boolean tempBufferFlag=false;
	// ArrayList for storing data temporarily in case of option data will not receive complete at one shot.
	ArrayList<Byte> tempBufferForData= new ArrayList<Byte>();

	/**
	 * Holds the result as an int: first the raw average of accepted samples, then the calibrated
	 * value capped at 100. It stays 0 until the first full averaging window completes.
	 */
	int spo2_value_string=0;
	int spo2_value_avg=0;
	int battery_level =0;
	int Temp =0;

	static int analys_count ;
	// Name of the connected device
	static String device_name;
	static String device_address;
	private BluetoothClient bClient = null ;
	private ProgressDialog dialog_spo2,dialog1_spo2;
	// Local Bluetooth adapter
	private BluetoothAdapter mBluetoothAdapter = null;
	SharedPrefranceManager sharedPrefranceManager;
	Cursor c;
	String userid;
	String patientID;
	byte[] readBuf = null;
	/**
	 * Counts every byte processed since the activity started; it is compared with screen width
	 * times dataIndexLimit plus 800, e.g. 1080*14+800 = 15920, to decide when to cancel
	 * dialog1_spo2.
	 */
	private int dataIndex = 0;
	private  int dataIndexLimit = 14;
	private WakeLock mWakeLock;
	private CountDownTimer spo2Timer;
	static 	SharedPreferences app_preferences1;
	static String conn_btn_st;
	/**
	 * spo2valuecounter counts consecutive packets with a nonzero value, clamped at 1000. The other
	 * two both grow only for in-range samples, so they stay equal, and a window closes when they
	 * reach 2000.
	 */
	private int spo2valuecounter =0;
	private int spo2AVGcounter =0;
	private int spo2_milisecond_counter = 0;
	private boolean bDataAvailable = false;
	int toast_connect= 0;
	int bluetooth_connect_status = 0;
	int ECG_count=0;
	public static double multiplication_factor = 1;
	private final Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)

		{
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				switch (msg.arg1) 
				{
				// On connect, Start is disabled and a 20 s timer ticking each second counts down
				// in dialog_spo2; whatever spo2_value_string holds when it finishes is returned.
				case BluetoothClient.STATE_CONNECTED:
					bluetooth_connect_status = 1;

					startBtn.setEnabled(false);
					spo2Timer = new CountDownTimer(20000, 1000) {          // adjust the milli seconds here
						public void onTick(long millisUntilFinished) {
							dialog_spo2.setMessage("Please wait.Seconds remaining: " + 
									millisUntilFinished / 1000);
						}
						public void onFinish() {
							BluetoothClient.resetConnection();
							dialog_spo2.dismiss();
							Intent i=new Intent();
							i.putExtra("spo2",  String.valueOf(spo2_value_string));
							 setResult(RESULT_OK, i);
							 finish();
						}
					}.start();

					break;					
				case BluetoothClient.STATE_NONE:
					try {
						startBtn.setEnabled(true);						
					}catch(Exception e)
					{
						Log.e(TAG, e.getMessage());
					}
					break;
				}
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ:
				readBuf = (byte[]) msg.obj;
				int arg1 = msg.arg1;

				// Reassembly: a chunk under 100 bytes, or any chunk while a partial packet is
				// pending, is appended to the buffer. For example, chunks of 60 then 50 bytes: the
				// 60 are buffered, then 110 >= 100, so the 110 bytes become readBuf, the buffer is
				// cleared and parsing runs. A 120-byte chunk with nothing pending is parsed
				// directly.
				if(arg1 < 100 || tempBufferFlag)
				{
					for (int j = 0 ; j < arg1; j++) {
						tempBufferForData.add(readBuf[j]);
					}
					tempBufferFlag = true ;
				}
				if(tempBufferForData.size() >= 100)
				{
					readBuf = ArrayUtils.toPrimitive(tempBufferForData.toArray(new Byte[tempBufferForData.size()]));
					arg1 = tempBufferForData.size();
					tempBufferForData.clear();
					tempBufferFlag = false ;
				}
				if(!tempBufferFlag)
				{
					// Each byte is tried as a packet id. A matched packet spans four bytes: id,
					// two data bytes, and byte j+3, which checkflags tests against the id.
					int packetId = 0 ;
					for (int j = 0; j< arg1; j++) {
						try {                       
							packetId = UtilClass.UByte(readBuf[j]);

						} catch (Exception e) {
							e.printStackTrace();
						}

						// Wraps back to 0 each time it reaches 100.
						ECG_count++;
						bDataAvailable = true;
						if(ECG_count==100)
						{
							ECG_count=0;
						}
						if(dialog1_spo2 != null && dialog1_spo2.isShowing()) {
							dialog1_spo2.setProgress((int)((float)dataIndex/((getWindowManager().getDefaultDisplay().getWidth() * 14) + 800)) *100);
						}

						if(dataIndex == (getWindowManager().getDefaultDisplay().getWidth() * dataIndexLimit)+800) {
							if(analys_count == 0 && dialog1_spo2 != null) {
								dialog1_spo2.cancel();
							}
						}


						if(bDataAvailable) {
							dataIndex++;
								// A full packet needs three more bytes after j in this chunk;
								// otherwise the tail branches below may save the bytes for the
								// next chunk.
								if(arg1 > j+3){                            
									if(UtilClass.checkflags(packetId, UtilClass.UByte(readBuf[j+3])))
									{	  
										if(packetId == 241) {                                                                                         // packet carrying battery level and spo2 value

											spo2andBatteryFlag = true;                                          
											battery_level =(UtilClass.UByte(readBuf[j + 1]));

											if(UtilClass.UByte(readBuf[j + 2]) > 0 )           			//spo2 value will be valid only if it is greater than 0.
											{
												spo2valuecounter++; 

												// Averaging starts only after more than 1000
												// consecutive nonzero samples; clamping keeps the
												// counter past that warm-up without overflowing.
												if(spo2valuecounter>1000)
												{
													spo2valuecounter=1000;
													if(UtilClass.UByte(readBuf[j + 2]) >= 40 && UtilClass.UByte(readBuf[j + 2]) <= 175)  // raw value is accepted only in the range of 40 to 175
													{
														spo2_value_avg =spo2_value_avg+ UtilClass.UByte(readBuf[j + 2]); 
														spo2AVGcounter++;
														spo2_milisecond_counter++;


													}
													// Every 2000 accepted samples the sum is divided by
													// the count, and the window's sum and counters
													// restart.
													if(spo2_milisecond_counter==2000)
													{
														if(spo2AVGcounter > 0)
															spo2_value_string =spo2_value_avg/ spo2AVGcounter;

														Log.e("spo2 value avrage ", String.valueOf(spo2AVGcounter));
														spo2AVGcounter=0; 
														spo2_value_avg = 0;
														spo2_milisecond_counter=0;


														// Calibration: floor((intercept - average) / slope).
														// For example, intercept 200, slope 2 and average 20
														// give 90; results at or above 100 become 100, and
														// there is no lower bound.
														spo2_value_string = (int) (Math.floor((MainActivity.spo2_Intercept-spo2_value_string)/MainActivity.spo2_slope));

														if(spo2_value_string>=100)
															spo2_value_string=100;

													}
												}
											}
											else
											{
												// A zero value drops the result to 0 and restarts
												// both the warm-up and the current window.
												spo2valuecounter=0; 
												spo2_value_string = 0; 
												spo2AVGcounter = 0;
												spo2_value_avg = 0;
												spo2_milisecond_counter= 0; 
											}


											// After the first 241 packet, the dialog threshold
											// grows by one screen width.
											dataIndexLimit = 15;

											// Together with the loop's j++ this moves j to j+3,
											// the byte that was checked together with the id.
											j = j + 2;
										}


										else if (packetId == 242) {
											// Ids 242 to 255 carry nothing used here; they are
											// stepped over in the same way as 241.
											j = j + 2;

										}
										else if (packetId == 243) {
											j = j + 2;


										} 
										else if (packetId == 244) {
											j = j + 2;
										}
										else if (packetId == 245) {
											j = j + 2;

										} 
										else if (packetId == 246) {
											j = j + 2;

										}
										else if (packetId == 247) {
											j = j + 2;

										} 
										else if (packetId == 248) {
											j = j + 2;

										}
										else if (packetId == 249) {
											j = j + 2;

										}
										else if (packetId == 250) {
											j = j + 2;

										} 
										else if (packetId == 251) {
											j = j + 2;


										}  
										else if (packetId == 252) {
											j = j + 2;

										}
										else if (packetId == 253) {
											j = j + 2;


										}
										else if (packetId == 254) {
											j = j + 2;

										} 
										else if (packetId == 255) {
											j = j + 2;


										}
									}
								}     
								else if (j == arg1 -3) {
									if(UtilClass.checkFlag(packetId)) {

										Temp = UtilClass.UByte(readBuf[j]);
										tempBufferForData.add(readBuf[j++]);
										tempBufferForData.add(readBuf[j++]);
										tempBufferForData.add(readBuf[j]);
										tempBufferFlag = true ;
									}	
								}
								else if (j == arg1 -2) {
									if(UtilClass.checkFlag(packetId)){
										tempBufferForData.add(readBuf[j++]);
										tempBufferForData.add(readBuf[j]);
										tempBufferFlag = true ;
									}
								}
								else if (j == arg1 -1) {
									if(UtilClass.checkFlag(packetId)) {
										tempBufferForData.add(readBuf[j]);
										tempBufferFlag = true ;
									}
								}

						} 
					}

				}

				break;
			case MESSAGE_DEVICE_NAME:
				// Only the first device-name message takes effect.
				if(toast_connect ==0)
				{
					toast_connect++;
					plotstatus=false;
				}
				break;
			case MESSAGE_TOAST:
				{
					// After the toast, the connect dialog is closed and the timer is cancelled, so
					// no result is returned to the caller.
					Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
					if(dialog_spo2 != null && dialog_spo2.isShowing())
					{
						dialog_spo2.dismiss();
						dialog_spo2 = null;
					}
					if(spo2Timer != null)
						spo2Timer.cancel();

				}
				break;
			case UNABLE_CONNECT:
				
				if(dialog_spo2 != null && dialog_spo2.isShowing())
				{
					dialog_spo2.dismiss();
					dialog_spo2=null;
				}
				if(dialog1_spo2 != null && dialog1_spo2.isShowing())       
				{
					dialog1_spo2.dismiss();        
					dialog1_spo2 = null;
				}   
				

				// If no device name has arrived yet, the status text shows the not-found message
				// with the saved device name instead of a toast.
				if(toast_connect ==0)
				{
					System.out.print("line number 388 SPO2Activity");
					textStatus.setText(getResources().getString(R.string.device_not_found)+"\n"+device_name);
				}
				else
				{
					Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();

				}

				break;
			}
			return false;

		}
	});
	/**
	 * Sets up a full-screen view, acquires a screen-bright wake lock and loads saved device ids
	 * into HardwareConnectActivity's static fields. A share_req extra makes the patient id the
	 * user id. It ends by creating the BluetoothClient with mHandler.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		if (android.os.Build.VERSION.SDK_INT > 9)
		{	    
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		setContentView(R.layout.spo2_layout);
		sharedPrefranceManager = new SharedPrefranceManager(SPO2Activity.this);
		startBtn=(Button) findViewById(R.id.btnStart);
		btnClose = (Button)findViewById(R.id.btnClose);   
		textStatus = (TextView)findViewById(R.id.text_status);
		analys_count = 0;
		
		// Clears any connection left from an earlier screen before a new client is created.
		BluetoothClient.resetConnection();
		multiplication_factor = 1;

		PowerManager mgr = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		mWakeLock.acquire();
		app_preferences1 = getSharedPreferences("mypref", Context.MODE_PRIVATE);

		// Saved preferences replace the static ids only when the key exists; otherwise the current
		// values stay.
		HardwareConnectActivity.bluetoothid =app_preferences1.getString("bluetoothid", HardwareConnectActivity.bluetoothid);
		HardwareConnectActivity.hardwareid = app_preferences1.getString("hardwareid", HardwareConnectActivity.hardwareid);
		conn_btn_st = app_preferences1.getString("connectbtnstat", "false");
		device_name = app_preferences1.getString("hardwareid", ""); 
		if(getIntent().hasExtra("share_req"))
		{
			patientID=getIntent().getStringExtra("patient_id");
			userid=patientID; 
			shared_req_flag=true;
		}

		startBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				textStatus.setText("");
				BTConnect();
				// The non-cancellable dialog appears while the device picker is open. It closes on
				// timer finish, on a toast message or when the connection fails.
				dialog_spo2 = new ProgressDialog(SPO2Activity.this);
				dialog_spo2.setCancelable(false);
				dialog_spo2.show();
				dialog_spo2.setMessage("Connecting to device "+device_name);   
			}
		});
        btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeButtonEvent();
				
			}
		});
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		bClient = new BluetoothClient(this, mHandler);

	}
	public void BTConnect()
	{
		Intent serverIntent = new Intent(this, HardwareConnectActivity.class);
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}
	/**
	 * Handles both the device picker result and the enable-Bluetooth request made in onStart.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) 
		{   
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == Activity.RESULT_OK) 
			{
				// The static bluetoothid takes priority; the returned extra is read only when it
				// is null.
				if (HardwareConnectActivity.bluetoothid !=null)
					device_address = HardwareConnectActivity.bluetoothid;
				else
					device_address = data.getExtras().getString(HardwareConnectActivity.EXTRA_DEVICE_ADDRESS);
				try
				{
					// Any exception from the address lookup or connect is reported as a toast and
					// no connection is attempted.
					BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(device_address);
					bClient.connect(device);
				} catch(Exception e)
				{
					Toast.makeText(getApplicationContext(),"Not an ECG device ",Toast.LENGTH_SHORT).show();
				}
			}
			break;
		// Once Bluetooth is enabled, the activity restarts itself; if the user refuses, it
		// finishes.
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK)
			{
				finish();
				Intent refresh = new Intent(this, SPO2Activity.class);
				startActivity(refresh);
			}
			else 
			{
				Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
				finish();
			}
			break;

		case 22:
			break;
		}
	}




	@Override
	public void onStop()
	{
		super.onStop();


	}
	@Override
	public void onBackPressed()
	{
		closeButtonEvent();
	}
	
	/**
	 * Back and Close both come here, so leaving always passes through a dialog rather than
	 * finishing directly.
	 */
	public void closeButtonEvent()
	{
		
			if(plotstatus)
			{
				String ok = getResources().getString(R.string.btn_ok);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(" Alert ");
				builder.setMessage("Please STOP ECG First!").setCancelable(false);  
				builder.setNegativeButton(ok, new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						dialog.dismiss();  
					}  
				});
				AlertDialog alert = builder.show();  

			}else{
				String yes = getResources().getString(R.string.btn_yes);
				String no = getResources().getString(R.string.btn_no);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(" Alert ");
				builder.setMessage(getResources().getString(R.string.msg_this_will_quit_the_app)).setCancelable(false);
				builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming resets the connection, clears the app-active flag and
						// releases the wake lock before finishing.
						BluetoothClient.resetConnection();
						plotstatus=false;
						Splash_ScreenActivity.AppActive = false ;
						if(mWakeLock.isHeld())
							mWakeLock.release();
						finish();
					}
				});
				builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.show();

			}
		
	}

	@Override
	public void onStart() 
	{
		super.onStart();
		// Asks the user to enable Bluetooth; the answer comes back in onActivityResult as
		// REQUEST_ENABLE_BT.
		if(!mBluetoothAdapter.isEnabled())
		{
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		}
	}
	@Override
	public void onResume()
	{
		super.onResume();
		// Reacquires the wake lock that onPause released, and starts the client only when it is in
		// STATE_NONE.
		if(!mWakeLock.isHeld())
			mWakeLock.acquire();
		if(bClient != null)
		{
			if(bClient.getState() == BluetoothClient.STATE_NONE)
			{
				// Start the Bluetooth client
				bClient.start();
			}
		}

	}
	@Override
	public void onDestroy()
	{
		// Cancelling the timer here stops onFinish from calling setResult and finish after the
		// activity is destroyed.
		super.onDestroy();
		if(bClient != null)
		{
			bClient.stop();
		}
		if(spo2Timer != null)
			spo2Timer.cancel();
		if(mWakeLock.isHeld())
			mWakeLock.release();
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(mWakeLock.isHeld())
			mWakeLock.release();
	}
}
