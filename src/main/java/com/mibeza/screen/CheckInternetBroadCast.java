/*
 * Runs each time this receiver fires, first re-arming an alarm so it fires again about 30 seconds
 * later, then checking connectivity. When online it starts the status, upload, retry and sync
 * services, stops an upload service that has been seen running for too many checks in a row, and
 * shows the online icon. In both cases it sends an in-app local broadcast saying whether the
 * network is available. The static counters carry run counts from one firing to the next.
 */
package com.mibeza.screen;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.StrictMode;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.mibeza.service.PriorityUploadFileService;
import com.mibeza.service.RetryAutoConsultService;
import com.mibeza.service.SyncAllDataToServerService;
import com.mibeza.service.UploadPatientTextFileService;
import com.mibeza.support.GetSharedPrefValues;

@SuppressWarnings("deprecation")
public class CheckInternetBroadCast extends BroadcastReceiver {
	public static final String NETWORK_AVAILABLE_ACTION = "com.mibeza.screen.CheckInternetBroadCast";
	public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";
	/**
	 * Set at the start of onReceive; setAlarm and isServiceRunning read it, so they work only
	 * after onReceive has stored it on this instance.
	 */
	Context context;
	private static final String TAG = "CheckInternetBroadCast";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		this.context = context;
		// Allowing everything on this thread keeps StrictMode from flagging disk or network work
		// done on the main thread during this callback.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		// The alarm is re-armed before connectivity is checked, so the 30-second chain continues
		// whether or not a network is present.
		setAlarm();
		Intent i = new Intent(NETWORK_AVAILABLE_ACTION);
		// A null active network counts as offline; connecting counts as online.
		if (activeNetwork != null && (activeNetwork.isConnectedOrConnecting())) {
			Intent statusCheck = new Intent(context,StatusCheckService.class);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				context.startForegroundService(statusCheck);
			} else {
				context.startService(statusCheck);
			}
			// A service seen running on more than 10 checks in a row is stopped so it can be restarted
			if (isServiceRunning("PriorityUploadFileService")) {
				Log.e(TAG, "PriorityUploadFileService is running");
				// Example: the count starts at 1, and ten checks in a row that find the service
				// running bring it to 11, which stops the service and resets the count to 1; the
				// next firing finds it not running and starts it again.
				priorityCount++;
				if (priorityCount > 10) {
					Intent priorityUploadhService = new Intent(context, PriorityUploadFileService.class);
					context.stopService(priorityUploadhService);
					priorityCount = 1;
				}
			} else {
				Log.e(TAG, "PriorityUploadFileService is not running");
				// The count and the saved running status are reset before a fresh start, so the
				// stale-run count begins again from this start.
				priorityCount = 1;
				GetSharedPrefValues.savePriorityServiceRunningStatus(context,false);
				Intent priorityUploadhService = new Intent(context, PriorityUploadFileService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(priorityUploadhService);
				} else {
					context.startService(priorityUploadhService);
				}
			}

			if (isServiceRunning("UploadPatientTextFileService")) {
				Log.e(TAG, "Service is running");
				uploadCount++;
				if (uploadCount > 10) {
					Intent uploadhService = new Intent(context, UploadPatientTextFileService.class);
					context.stopService(uploadhService);
					uploadCount = 1;
				}
			} else {
				Log.e(TAG, "Service is not running");
				uploadCount = 1;
				// The static flag is cleared so the newly started service does not see a task from
				// an earlier run as still in progress.
				UploadPatientTextFileService.asyncTaskIsRunning = false;
				Intent uploadhService = new Intent(context, UploadPatientTextFileService.class);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(uploadhService);
				} else {
					context.startService(uploadhService);
				}
			}

			// consults that could not be sent, and patients whose files are out of step with the server, go again
			for (Class<?> job : new Class<?>[]{RetryAutoConsultService.class, SyncAllDataToServerService.class}) {
				Intent jobIntent = new Intent(context, job);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(jobIntent);
				} else {
					context.startService(jobIntent);
				}
			}

			// The status icon is a static view of MainActivity and is changed only while the app
			// is marked active.
			if (Splash_ScreenActivity.AppActive) {
				MainActivity.internet_status.setBackgroundResource(R.drawable.ic_wifi);
			}

			Log.e(TAG, "yes internet "+Splash_ScreenActivity.AppActive);
			// Listeners inside the app receive NETWORK_AVAILABLE_ACTION with this boolean extra.
			i.putExtra(IS_NETWORK_AVAILABLE, true);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
		} else {
			if (Splash_ScreenActivity.AppActive) {
				MainActivity.internet_status.setBackgroundResource(R.drawable.ic_wifidisabled);
			}

			i.putExtra(IS_NETWORK_AVAILABLE, false);
			LocalBroadcastManager.getInstance(context).sendBroadcast(i);
			Log.e(TAG, "No internet "+Splash_ScreenActivity.AppActive);
		}
	}

	// Schedules this receiver to run again in 30 seconds
	public void setAlarm() {
		AlarmManager am = (AlarmManager) context.getSystemService(context.ALARM_SERVICE);
		Intent intent = new Intent(context, CheckInternetBroadCast.class);
		// The same request code and the same explicit intent give a matching PendingIntent each
		// time, so set replaces any pending alarm instead of adding another.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		// Elapsed time since boot counts time spent asleep, and the wakeup type wakes the device
		// to deliver the broadcast.
		am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30000, pendingIntent);
	}

	/**
	 * These are static so they persist across receiver instances; each counts consecutive checks
	 * that found its service running.
	 */
	static int priorityCount = 1;
	static int uploadCount = 1;

	public boolean isServiceRunning(String serviceName) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
			// This is a substring match on the fully qualified class name, so any running service
			// whose name contains the text counts as a match.
			if (runningServiceInfo.service.getClassName().contains(serviceName)) {
				return true;
			}
		}
		return false;
	}
}
