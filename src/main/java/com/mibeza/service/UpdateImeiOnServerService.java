/*
 * Sends the device's two SIM IMEIs together with the doctor id to the server. This happens only
 * when the device is online, the account is active and TelephonyInfo reports a dual-SIM device.
 * The server's reply is only logged.
 */
package com.mibeza.service;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mibeza.support.GetSharedPrefValues;
import com.mibeza.support.TelephonyInfo;
import com.mibeza.utill.SharedPrefranceManager;
import com.mibeza.utill.WebServiceTask;

/**
 * 
 * Update IMEI with Server 
 *
 */

public class UpdateImeiOnServerService extends IntentService {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs in the foreground under notification id 1, the same id SyncAllDataToServerService
		// uses.
		startForeground(1, new Notification());
	}
	
	public UpdateImeiOnServerService() {
		super("UpdateImeiOnServerService");
	}

	@Override
	protected void onHandleIntent(@Nullable Intent intent) {

		// Connectivity is checked before preferences are read, so nothing happens offline.
		if(isConnectedToInternet())
		{
			SharedPrefranceManager sharedPrefranceManager = new SharedPrefranceManager(getApplicationContext());
			if(sharedPrefranceManager.getUserAccountActiveStatus())
			{

				String doc_id = GetSharedPrefValues.getDoctorId(getApplicationContext());
				Log.e("Resonse","doctor id "+doc_id);
				TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(getApplicationContext());
				Boolean isDualSIM = telephonyInfo.isDualSIM();
				// Single-SIM devices send nothing; the server call is made only in the dual-SIM
				// branch.
				if(isDualSIM)
				{
					String IMEINumberSIM1 = telephonyInfo.getImeiSIM1();
					String IMEINumberSIM2=telephonyInfo.getImeiSIM2();
					String loginStatus=new WebServiceTask().UpdateIMEI_OnServer(doc_id,IMEINumberSIM1,IMEINumberSIM2);
					Log.e("Response","server response update IMEI "+loginStatus);
				}

			}
		}

	}
	
	boolean isConnectedToInternet(){

		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network short-circuits to false; otherwise the network must be both
		// available and connected.
		if(connectivity.getActiveNetworkInfo()!=null && connectivity.getActiveNetworkInfo().isAvailable() && connectivity.getActiveNetworkInfo().isConnected())
		{
			return true;
		}
		else {

			return false;
		}

	}

}
