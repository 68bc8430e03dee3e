package com.mibeza.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mibeza.db.DatabaseManager;
import com.mibeza.support.UtilClass;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.ArrayUtils;

public class MainActivity extends Activity {
	public static float spo2_slope=2.51f ; 
	public static float spo2_Intercept=300.92f ; 
	
	ImageView img_device_not_found,bluetooth_status;
	TextView txt_unable_to_connect,txt_unable_to_connect_msg;
	 AlertDialog alertforRetryDialog;
	private ProgressDialog dialog1;
	static boolean six_channel;
	
	boolean spo2andBatteryFlag=false,read_flag_byte=false,tempbuffer=false;
	ArrayList<Byte> tempBufferData=new ArrayList<Byte>();
	private static ProgressDialog dialog;
	Calendar c1;
	String string_qrs_axis;
	
	private static boolean retryButtonClick; 
	static int grid_size=1;
	static int button_count;
	static int selected_channel;
	static int r_amlitude_finder;
	static int analys_count;
	static DatabaseManager db;
	static String device_name;
	static ArrayList<String> timeCollect;
	Spinner channel;
	public static boolean plotstatus,shared_req_flag,btn_quick_start_flag,btn_clicked;
	static boolean save_and_upload;
	static String username, userid,usergender="Male";
	static int userage;
	Button btn_connButton,btn_connButtonRecord;
	ImageView btn_stop_ecg,btn_capture_screen,btn_zoom_in,btn_zoom_out;
	LinearLayout main_controller;
	public int spo2_value_string=0,spo2_value_avg=0,battery_level=0;
	int RR_Interval;
	int hr,mn,sec,msec;
	private SQLiteDatabase myDataBase;
	int read_calender=0,lead1=0,lead2=0,lead3=0,lead4=0,lead5=0,lead6=0,lead7=0,lead8=0,lead9=0,lead10=0,lead11=0,lead12=0;
	int lead_1_curr_val=0,lead_2_curr_val=0,lead_3_curr_val=0,lead_4_curr_val=0,lead_5_curr_val=0,lead_6_curr_val=0;
	int lead_7_curr_val=0,lead_8_curr_val=0,lead_9_curr_val=0,lead_10_curr_val=0,lead_11_curr_val=0,lead_12_curr_val=0;
	int lead_1_old_val=0,lead_2_old_val=0,lead_3_old_val=0,lead_4_old_val=0,lead_5_old_val=0,lead_6_old_val=0;
	int lead_7_old_val=0,lead_8_old_val=0,lead_9_old_val=0,lead_10_old_val=0,lead_11_old_val=0,lead_12_old_val=0;
	boolean lead1read,lead2read,lead3read,lead4read,lead5read,lead6read,lead7read,lead8read,lead9read,lead10read,lead11read,lead12read;
	int Temp=0;
	public ECGView mWaveform = null;
	byte[] readBuf = null;
	private int[] ch1_data = new int[2000];
	private int[] ch3_data = new int[2000];
	private int[] ch2_data = new int[2000];
	private int[] ch4_data = new int[2000];
	private int[] ch5_data = new int[2000];
	private int[] ch6_data = new int[2000];
	private int[] ch7_data = new int[2000];
	private int[] ch8_data = new int[2000];
	private int[] ch9_data = new int[2000];
	private int[] ch10_data = new int[2000];
	private int[] ch11_data = new int[2000];
	private int[] ch12_data = new int[2000];
	// unfiltered lead samples
	private int[] mch1_data = new int[2000];
	private int[] mch3_data = new int[2000];
	private int[] mch2_data = new int[2000];
	private int[] mch4_data = new int[2000];
	private int[] mch5_data = new int[2000];
	private int[] mch6_data = new int[2000];
	private int[] mch7_data = new int[2000];
	private int[] mch8_data = new int[2000];
	private int[] mch9_data = new int[2000];
	private int[] mch10_data = new int[2000];
	private int[] mch11_data = new int[2000];
	private int[] mch12_data = new int[2000];
	
	
	private int dataIndex = 0,dataIndex1 = 0,dataIndex2=0,dataIndex3=0,dataIndex4=0,dataIndex5=0,dataIndex6=0;
	private int dataIndex7=0,dataIndex8=0,dataIndex9=0,dataIndex10=0,dataIndex11=0;
	ProgressBar progress_spo2;
	TextView txtView_spo2_value;

	private final Handler mHandler = new Handler(
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1: // connection state changed
						Log.i("MainActivity", "BluetoothClient state: " + msg.arg1);
						switch (msg.arg1) {
						case 3: // connected
								try {
									img_device_not_found.setVisibility(View.GONE);
									txt_unable_to_connect.setVisibility(View.GONE);
									txt_unable_to_connect_msg.setVisibility(View.GONE);
									
									btn_connButtonRecord.setVisibility(View.GONE);
									main_controller.removeAllViews();
									if(plotstatus==false)
									{
									bluetooth_connect_status=1;
									button_count=0;
									if(dialog!=null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}

									dialog1 = new  CustomProgressDialog(MainActivity.this);
									dialog1.setMessage(getResources().getString(R.string.msg_analysing));
									dialog1.setIndeterminate(false);
									dialog1.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
									dialog1.setCancelable(false);
									dialog1.show();
									
									if(button_count==0) {
										button_count++;
										plotstatus=true;

										channel.setVisibility(View.VISIBLE);
										btn_stop_ecg.setEnabled(true);
										btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);

										btn_capture_screen.setVisibility(View.VISIBLE);
										btn_zoom_in.setVisibility(View.VISIBLE);
										btn_zoom_out.setVisibility(View.VISIBLE);

									}else {
										button_count=0;
										plotstatus=false;
										clear_screen();
										
										channel.setVisibility(View.GONE);
										btn_stop_ecg.setEnabled(false);
										btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);


										btn_capture_screen.setVisibility(View.GONE);
										btn_zoom_in.setVisibility(View.GONE);
										btn_zoom_out.setVisibility(View.GONE);

									}
									if(shared_req_flag) {
										// patient id: date and time followed by a random five-digit number
										long random_id=(long) (Math.random()*99999);
										if(random_id<=10000) {
											random_id=random_id+10000;
										}
										Calendar calendar = Calendar.getInstance();
										int mmonth=calendar.get(Calendar.MONTH);
										userid=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))+(mmonth+1)+calendar.get(Calendar.YEAR)+calendar.get(Calendar.HOUR_OF_DAY)+calendar.get(Calendar.MINUTE)+calendar.get(Calendar.SECOND)+random_id;
										
										save_and_upload=true;
										btn_quick_start_flag=false;
										bluetooth_connect_status=1;
										button_count=button_count++;

										if(userid!=null){
											Log.e("MainActivity", "inside savePatient(...)");
											try{
												savePatient(userid, username, userage, usergender);
											}catch(Exception e){

											}

											try{
												uploadPatientInfo(12,false);	
											}catch(Exception e){

											}

										}

									}
									}
									bluetooth_status.setBackgroundResource(R.drawable.ic_blue_conn);
									bluetooth_status.setClickable(false);
									btn_stop_ecg.setEnabled(true);
									btn_stop_ecg.setBackgroundResource(R.drawable.ic_enable_closebtn);
									
									if(dialog!=null && dialog.isShowing()) {
										dialog.dismiss();
										dialog = null;
									}
									}
									catch (Exception e) {
										e.printStackTrace();
										Log.e("MainActivity", e.getMessage());
									}

							break;
						case 2: // connecting
						        try {
									dialog = ProgressDialog.show(MainActivity.this, "",
											getResources().getString(R.string.msg_connecting)+HardwareConnectActivity.hardwareid, true);
									dialog.show();
								}catch (Exception e) {
									e.printStackTrace();
								}
								btn_connButton.setEnabled(true);
								break;
						case 0: // no connection
								try{
								Log.e("MainActivity", "inside BluetoothClient.STATE_NONE");
								bluetooth_status.setBackgroundResource(R.drawable.ic_blue_dis);
								bluetooth_status.setClickable(true);
								if(bluetooth_connect_status==1 && plotstatus==true) {

									try {
										if(alertforRetryDialog!=null && alertforRetryDialog.isShowing()) {
											break;
										}else {
											retryButtonClick=true;
											bt_connect_flag=false;
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
											builder.setTitle("Cardiotrack");
											builder.setIcon(getResources().getDrawable(R.drawable.ic_warning_icon)).setCancelable(false);	
											builder.setMessage(getResources().getString(R.string.msg_blutooth_connection_lost));

											builder.setPositiveButton(getResources().getString(R.string.btn_retry) ,
													new DialogInterface.OnClickListener(){
												public void onClick(DialogInterface dialogInterface, int i) {   
													if(retryButtonClick) {
														retryButtonClick=false;
														BTConnect();
														
													}

													dialogInterface.dismiss();

												}
											});
											
											builder.setNegativeButton(getResources().getString(R.string.btn_close),
													new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialogInterface, int i) {   
													dialogInterface.dismiss();
													BluetoothClient.resetConnection();										
													clear_screen();
													canvas_clear_screen();
													grid_size=1;
													six_channel=false;
													btn_stop_ecg.setEnabled(false);
													btn_stop_ecg.setBackgroundResource(R.drawable.ic_desable_closebtn);
													plotstatus=false;
													MainActivity.this.finish();
													selected_channel=0;
													Intent intent=new Intent(MainActivity.this,MainActivity.class);
													startActivity(intent);
													btn_clicked=false;
												}
											});

											alertforRetryDialog = builder.create();
											alertforRetryDialog.show();
										}
									}catch (Exception e) {
										Log.e("MainActivity", e.getMessage());
									}

								}
								}catch (Exception e) {
									Log.e("MainActivity", e.getMessage());
								}
								break;
						case 4: // device not found
							showBTServiceProgressDialog(null, "Device not found!");
							mHandler.postDelayed(new Runnable() {
								public void run() {
									closeBTServiceProgressDialog();									
								}
							}, 3000);
							break;

						case 5: // device found, pairing
							showBTServiceProgressDialog("Found Cardiotrack Device: "+device_name, "Pairing the device. Please wait!");
							break;

						case 6: // paired
							showBTServiceProgressDialog(null, "Paired successfully!");
							mHandler.postDelayed(new Runnable() {
								public void run() {
									closeBTServiceProgressDialog();									
								}
							}, 3000);
							break;

						case 7:
							closeBTServiceProgressDialog();
							break;

						}
						break;
					case 2: // data received
						try{
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
						}catch (Exception e) {
						}
						if(plotstatus==true) {
							
							bt_connect_flag=true;


						readBuf = (byte[])msg.obj; 
						int readNumber = msg.arg1;
						// short reads are collected until at least 100 bytes are available
						if(readNumber<100||tempbuffer) {
							for (int j = 0; j < readNumber; j++) {
								tempBufferData.add(readBuf[j]);
							}
							tempbuffer=true;
						}
						if(tempBufferData.size()>=100) {
							readBuf= ArrayUtils.toPrimitive(tempBufferData.toArray(new Byte[tempBufferData.size()]));
							readNumber=tempBufferData.size();
							tempBufferData.clear();
							tempbuffer=false;
						}

						if(!tempbuffer) {
							int j=0, q=0;
							for (j = 0; j < readNumber; j++) {
								if(read_calender==0) {
									c1 = Calendar.getInstance(); 
									c1.set(Calendar.HOUR, 0);
									c1.set(Calendar.MINUTE, 0);
									c1.set(Calendar.SECOND, 0);
									c1.set(Calendar.MILLISECOND, 0);	
									read_calender++;
								}


								try {
									q = UtilClass.UByte(readBuf[j]);
								} catch (Exception e) {
									e.printStackTrace();
								}
								if(save_and_upload && analys_count>0){
									try{
										if(read_flag_byte==true && j>1){
											toFile.append((UtilClass.UByte(readBuf[j-2])+ "~" + UtilClass.UByte(readBuf[j-1])+ "~" + q+"~" ));
											read_flag_byte=false;	
										}
									}catch(Exception e){
										Log.e("MainActivity", e.getMessage());
									}
								}

								ECG_count++;
								bDataAvailable=true;
								
									if(ECG_count==100) {

									if(analys_count==1) {	
										mWaveform.set_data(ch1_data, ch2_data,ch3_data,ch4_data,ch5_data,ch6_data,ch7_data,ch8_data,ch9_data,ch10_data,ch11_data,ch12_data);
									}
									ECG_count=0;

									}

								if(dialog1!=null && dialog1.isShowing()) {
									dialog1.setProgress((int) (((float)dataIndex / ((getWindowManager().getDefaultDisplay().getWidth())*14 +800)) * 100));	
								}

								if(dataIndex==(getWindowManager().getDefaultDisplay().getWidth()*dataIndexLimit)){
									find_minimum_value((int[])mch1_data.clone(),(int[])mch2_data.clone(),(int[])mch3_data.clone(),(int[])mch4_data.clone(),(int[])mch5_data.clone(),(int[])mch6_data.clone(),(int[])mch7_data.clone(),(int[])mch8_data.clone(),(int[])mch9_data.clone(),(int[])mch10_data.clone(),(int[])mch11_data.clone(),(int[])mch12_data.clone());
								}
								if(dataIndex==(getWindowManager().getDefaultDisplay().getWidth()*13)){
									r_amlitude_finder=0;
									get_HeartRateWith_QRS((int[])ch2_data.clone(),timeCollect,dataIndex2);
									if(r_amlitude_finder==1) {
										get_HeartRateWith_QRS((int[])ch8_data.clone(),timeCollect,dataIndex8);
									}	
									
								    if(analys_count==1) {
								    	get_HeartAxis((int[])ch1_data.clone(), (int[])ch12_data.clone());	
								    }
									
								}

								if(dataIndex==((getWindowManager().getDefaultDisplay().getWidth())*dataIndexLimit + 800)){

									if(analys_count==0 && dialog1!=null) {
										dialog1.cancel();
									}
									
									if(save_and_upload){
										Log.e("MainActivity", "going to saveinfile");
										saveinfile();	
										multflag=false;
										analys_count=1;
										clear_time();
										
										dataIndex = 0;dataIndex1 = 0;dataIndex2 = 0;dataIndex3 = 0;dataIndex4 = 0;
										dataIndex5 = 0;dataIndex6 = 0;dataIndex7 = 0;dataIndex8 = 0;dataIndex9 = 0;
										dataIndex10 = 0;dataIndex11 = 0;dataIndex12 = 0;

										try{
											Date date = new Date();
											String mselect_patientID=userid;
											String timeStamp = new Timestamp(date.getTime()).toString();
											String mFilename1 = mFilename.toString();
											Log.e("RESPONSE","FILE name while DB inserting "+mFilename.toString());
											myDataBase = getApplicationContext().openOrCreateDatabase("mob_ecg",MODE_PRIVATE, null);
											db = new DatabaseManager(getApplicationContext());
											db.open();
											db.addPatientFile(mselect_patientID, mFilename1,heart_rate,timeStamp,P_time_diffrence,PR_Time_Segment,PR_Interval,qrs_time_diffrence,ST_time_segment,T_time_diffrence,QT_Interval,QTc_Interval,RR_Interval,heart_msg,hr_msg_time,string_qrs_axis,spo2_value_string);	
											
											if(spo2_value_string!=0) {
												db.updateSPO2(userid, String.valueOf(spo2_value_string));
											}
											
											db.ClosingDatabase();
											myDataBase.close();
											setRecurringAlarm(MainActivity.this); 											
										}catch(Exception e){
										}
									}
									else {
										multflag=false;
										analys_count=1;
										clear_time();
										
										dataIndex = 0;dataIndex1 = 0;dataIndex2 = 0;dataIndex3 = 0;dataIndex4 = 0;
										dataIndex5 = 0;dataIndex6 = 0;dataIndex7 = 0;dataIndex8 = 0;dataIndex9 = 0;
										dataIndex10 = 0;dataIndex11 = 0;dataIndex12 = 0;

									}

								}
										
								if(bDataAvailable) {
									dataIndex++;
									
								if(readNumber>j+3) {
									
									if(UtilClass.checkflags(q,UtilClass.UByte(readBuf[j+3]))) {
										if(q==0xf1) {
											spo2andBatteryFlag=true;
										
									battery_level=UtilClass.UByte(readBuf[++j]);
									if(UtilClass.UByte(readBuf[++j])>0){
										spo2valuecounter=spo2valuecounter+1;
											if(spo2valuecounter>1000) {
												spo2valuecounter=1000;

												if(UtilClass.UByte(readBuf[j])>=40 && UtilClass.UByte(readBuf[j])<=175) {
													spo2_value_avg=spo2_value_avg+UtilClass.UByte(readBuf[j]);
														spo2AVGcounter=spo2AVGcounter+1;
														spo2_milisecond_counter = spo2_milisecond_counter+1;
														if(spo2_milisecond_counter==2000){

															if(spo2AVGcounter > 0)
																spo2_value_string=spo2_value_avg/spo2AVGcounter;
															spo2AVGcounter=0;
															spo2_value_avg=0;
															spo2_milisecond_counter=0;
															spo2_value_string = (int) Math.floor((spo2_Intercept-spo2_value_string)/spo2_slope);
															if(spo2_value_string>=100)
																spo2_value_string=100;
															progress_spo2.setVisibility(View.GONE);
															txtView_spo2_value.setVisibility(View.VISIBLE);

															txtView_spo2_value.setText(String.valueOf(spo2_value_string)+" %");
															
														}
												}
												else {
													progress_spo2.setVisibility(View.GONE);
													txtView_spo2_value.setVisibility(View.VISIBLE);
													spo2_value_string=0;
													spo2AVGcounter=0;
													spo2_value_avg=0;
													spo2_milisecond_counter=0;
													txtView_spo2_value.setText("NA");
													
												}
												
											}
											else {
												txtView_spo2_value.setVisibility(View.GONE);
												progress_spo2.setVisibility(View.VISIBLE);
												
											}
									}
									else {
										progress_spo2.setVisibility(View.GONE);
										txtView_spo2_value.setVisibility(View.VISIBLE);
										spo2valuecounter=0;
										spo2_value_string=0;spo2AVGcounter=0;spo2_value_avg=0;spo2_milisecond_counter=0;
										txtView_spo2_value.setText("NA");
										
									}
									
									
									dataIndexLimit=15;
									
									read_flag_byte=true;
									}
										else if(q==0xf2) {
											j=j+2;
											read_flag_byte=true;
										}	
										else if(q==0xf3) {
											j=j+2;
											battrey_charging_status=UtilClass.UByte(readBuf[j]);
											read_flag_byte=true;
										}
										else if(q==0xf4) {
											try {
												lead_1_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead1);
												if(lead_1_old_val==0) {
													lead_1_old_val=lead_1_curr_val;													
												}
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_1_off_count++;
													if(lead_1_off_count%lead_off_signal_count_value==0){
														lead1 = 0;
													}						
												}
												
												lead_1_curr_val=UtilClass.lowPass(lead_1_old_val, lead_1_curr_val);
												lead_1_old_val=lead_1_curr_val;
												
												if(dataIndex1>150) {
													mch1_data[dataIndex1]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch1_data[dataIndex1++]=lead_1_curr_val;

											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=true;
											lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;

										}
										else if(q==0xf5 && lead1read) {

											try {
												
												lead_2_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead2);

												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_2_off_count++;

													if(lead_2_off_count%lead_off_signal_count_value==0){
														lead2=0;
													}						
												}
												if(lead_off_signal_actual_value%lead_off_check_count==0){
													lead_off_signal_actual_value=0;
												}
												lead_off_signal_actual_value=lead_off_signal_actual_value+1;

												lead_2_curr_val=UtilClass.lowPass(lead_2_old_val, lead_2_curr_val);
												lead_2_old_val=lead_2_curr_val;
												
												if(dataIndex2>150) {
													mch2_data[dataIndex2]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch2_data[dataIndex2++]=lead_2_curr_val;
												// each lead 2 sample advances the sample clock by 4 ms
												c1.add(Calendar.MILLISECOND, 4);

												hr = c1.get(Calendar.HOUR); 
												mn = c1.get(Calendar.MINUTE);
												sec = c1.get(Calendar.SECOND);
												msec=c1.get(Calendar.MILLISECOND);
												timeCollect.add(hr+":"+mn+":"+sec+":"+msec);

											
												SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH); 
												hr_msg_time=dateformat.format(new Date())+" "+hr+":"+mn+":"+sec+":"+msec;
												
												if(save_and_upload && analys_count>0) {
													toFile.append((hr+":"+mn+":"+sec+":"+msec+"~" ));
												}
												
											} catch (Exception e) {
												e.printStackTrace();
											}

											j=j+2;

											read_flag_byte=true;

											lead1read=false;lead2read=true;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;

										}
										else if(q==0xf6 && lead2read) {
											try {
												lead_3_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead3);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_3_off_count++;

													if(lead_3_off_count%lead_off_signal_count_value==0){
														lead3 = 0;
													}
												}
												
												lead_3_curr_val=UtilClass.lowPass(lead_3_old_val, lead_3_curr_val);
												lead_3_old_val=lead_3_curr_val;
												
												if(dataIndex3>150) {
													mch3_data[dataIndex3]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch3_data[dataIndex3++]=lead_3_curr_val;

											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=true;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf7 && lead3read) {
											try {
												lead_4_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead4);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_4_off_count++;

													if(lead_4_off_count%lead_off_signal_count_value==0){
														lead4 = 0;
													}						
												}
												
												lead_4_curr_val=UtilClass.lowPass(lead_4_old_val, lead_4_curr_val);
												lead_4_old_val=lead_4_curr_val;
												
												if(dataIndex4>150) {
													mch4_data[dataIndex4]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch4_data[dataIndex4++]=lead_4_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=true;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf8 && lead4read) {
											try {
												lead_5_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead5);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_5_off_count++;

													if(lead_5_off_count%lead_off_signal_count_value==0){
														lead5 = 0;
													}						
												}
												
												lead_5_curr_val=UtilClass.lowPass(lead_5_old_val, lead_5_curr_val);
												lead_5_old_val=lead_5_curr_val;
												
												if(dataIndex5>150) {
													mch5_data[dataIndex5]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch5_data[dataIndex5++]=lead_5_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=true;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xf9 && lead5read) {
											try {
												lead_6_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead6);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_6_off_count++;

													if(lead_6_off_count%lead_off_signal_count_value==0){
														lead6 = 0;
													}						
												}
												
												lead_6_curr_val=UtilClass.lowPass(lead_6_old_val, lead_6_curr_val);
												lead_6_old_val=lead_6_curr_val;
												
												if(dataIndex6>150) {
													mch6_data[dataIndex6]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch6_data[dataIndex6++]= lead_6_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=true;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfa && lead6read) {
											try {
												lead_7_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead7);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_7_off_count++;

													if(lead_7_off_count%lead_off_signal_count_value==0){
														lead7 = 0;
													}						
												}
												
												lead_7_curr_val=UtilClass.lowPass(lead_7_old_val, lead_7_curr_val);
												lead_7_old_val=lead_7_curr_val;
												
												if(dataIndex7>150) {
													mch7_data[dataIndex7]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												
												ch7_data[dataIndex7++] = lead_7_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=true;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfb && lead7read) {
											try {
												lead_8_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead8);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_8_off_count++;

													if(lead_8_off_count%lead_off_signal_count_value==0){
														lead8 = 0;
													}						
												}
												
												lead_8_curr_val=UtilClass.lowPass(lead_8_old_val, lead_8_curr_val);
												lead_8_old_val=lead_8_curr_val;
												
												
												if(dataIndex8>150) {
													mch8_data[dataIndex8]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch8_data[dataIndex8++] = lead_8_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=true;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfc && lead8read) {
											try {
												lead_9_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead9);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_9_off_count++;

													if(lead_9_off_count%lead_off_signal_count_value==0){
														lead9 = 0;
													}						
												}
												
												lead_9_curr_val=UtilClass.lowPass(lead_9_old_val, lead_9_curr_val);
												lead_9_old_val=lead_9_curr_val;
												
												
												if(dataIndex9>150) {
													
													mch9_data[dataIndex9]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch9_data[dataIndex9++]= lead_9_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=true;lead10read=false;lead11read=false;lead12read=false;
										}
										else if(q==0xfd && lead9read) {
											try {
												lead_10_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead10);
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_10_off_count++;

													if(lead_10_off_count%lead_off_signal_count_value==0){
														lead10 = 0;
													}						
												}
												
												lead_10_curr_val=UtilClass.lowPass(lead_10_old_val, lead_10_curr_val);
												lead_10_old_val=lead_10_curr_val;
												
												if(dataIndex10>150) {
													mch10_data[dataIndex10]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch10_data[dataIndex10++]=lead_10_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=true;lead11read=false;lead12read=false;
										}
										else if(q==0xfe && lead10read) {
											try {
												lead_11_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead11);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_11_off_count++;

													if(lead_11_off_count%lead_off_signal_count_value==0){
														lead11 = 0;
													}						
												}
												
												lead_11_curr_val=UtilClass.lowPass(lead_11_old_val, lead_11_curr_val);
												lead_11_old_val=lead_11_curr_val;
												
												if(dataIndex11>150) {
													mch11_data[dataIndex11]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}
												ch11_data[dataIndex11++] = lead_11_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=true;lead12read=false;
										}

										else if(q==0xff && lead11read) {
											try {
												lead_12_curr_val=(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])-lead12);
												
												if(UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2])==0){
													lead_12_off_count++;

													if(lead_12_off_count%lead_off_signal_count_value==0){
														lead12 = 0;
													}						
												}
												
												lead_12_curr_val=UtilClass.lowPass(lead_12_old_val, lead_12_curr_val);
												lead_12_old_val=lead_12_curr_val;
												
												if(dataIndex12>150) {
													mch12_data[dataIndex12]=UtilClass.UByte(readBuf[j+1])*256+UtilClass.UByte(readBuf[j+2]);
												}

												ch12_data[dataIndex12++]=lead_12_curr_val;
											} catch (Exception e) {
												Log.e("MainActivity", e.getMessage());
											}
											j=j+2;
											read_flag_byte=true;
											lead1read=false;lead2read=false;lead3read=false;lead4read=false;lead5read=false;lead6read=false;
											lead7read=false;lead8read=false;lead9read=false;lead10read=false;lead11read=false;lead12read=false;
										}
									}	
								}
								// a frame cut off at the end of the buffer is kept for the next read
								else if(j==readNumber-3) {
									if(UtilClass.checkFlag(q)) {
										Temp=UtilClass.UByte(readBuf[j]);
										tempBufferData.add(readBuf[j]);
										tempBufferData.add(readBuf[j+1]);
										tempBufferData.add(readBuf[j+=2]);
										tempbuffer=true;
									}
								}
								else if(j==readNumber-2) {
									if(UtilClass.checkFlag(q)) {
										tempBufferData.add(readBuf[j]);
										tempBufferData.add(readBuf[++j]);
										tempbuffer=true;
									}
								}
								else if(j==readNumber-1) {
									if(UtilClass.checkFlag(q)) {
										tempBufferData.add(readBuf[j]);
										tempbuffer=true;
									}
								}
								}

							}

						}
						
					}
					break;
					case 4:
						if(toast_connect==0){
							toast_connect++;
							plotstatus=false;
						}
						break;
					case 5:
						try{
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						break;
					case 6: // toast message
						try{
							if(dialog!=null && dialog.isShowing()) {
								dialog.dismiss();
								dialog = null;
								}
							if(dialog1!=null && dialog1.isShowing()) {
								dialog1.dismiss();
								dialog1 = null;
								}
							
						}catch(Exception e){
							e.printStackTrace();
						}
						if(toast_connect==0){
							bt_connect_flag=false;
							img_device_not_found.setVisibility(View.VISIBLE);
							txt_unable_to_connect.setVisibility(View.VISIBLE);
							txt_unable_to_connect_msg.setVisibility(View.VISIBLE);
						}
						else{	
							Toast.makeText(getApplicationContext(), msg.getData().getString(
									"toast"), Toast.LENGTH_SHORT).show();
						}
						break;
					}
					return false;
				}
			});



}
