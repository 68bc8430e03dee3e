/*
 * Runs a repeating job: each broadcast first re-arms a one-shot alarm aimed at this same receiver,
 * then starts the archive-and-purge service, so the cycle goes on only while these broadcasts keep
 * arriving.
 */
package com.mibeza.other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.mibeza.service.MakeArchiveAndPurgeFileService;

public class ArchiveAndPurgeBroadCast extends BroadcastReceiver  {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Must be stored before setAlarm, which reads this field.
        this.context = context;
        setAlarm();

        Intent myIntent = new Intent(context, MakeArchiveAndPurgeFileService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(myIntent);
        } else {
            context.startService(myIntent);
        }
    }

    public void setAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(context, ArchiveAndPurgeBroadCast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
        // 6 * 60 * 60 * 1000 = 21,600,000 ms, six hours of elapsed time that keeps counting while
        // the device sleeps; an equal PendingIntent replaces any alarm already pending, so only
        // one is kept.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 6 * 60 * 60 * 1000, pendingIntent);
    }
}
