/*
 * Handles incoming Firebase Cloud Messaging pushes that carry a data payload and routes them by
 * the payload's "id" value. "specialist" starts StatusCheckService, and "AI" posts a local
 * notification built from the "title" and "body" values. Any other id, or a message without data,
 * leads to no action.
 */
package com.mibeza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import com.mibeza.screen.FatchECG;
import com.mibeza.screen.R;
import com.mibeza.screen.StatusCheckService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "StartingAndroid";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("push notification", "get notification from server");
        // Only the data map is inspected; a push with an empty data map does nothing here.
        if (remoteMessage.getData().size() > 0) {
            String id=remoteMessage.getData().get("id");
            String title=remoteMessage.getData().get("title");
            String body=remoteMessage.getData().get("body");

            if(id.equalsIgnoreCase("specialist"))
                statusCheckService();
            else if(id.equalsIgnoreCase("AI"))
                showNotification(title,body);
        }
    }

    private void statusCheckService(){
        // From Android O on, the service is started with startForegroundService, which obliges the
        // started service to call startForeground shortly after it starts.
        Intent i = new Intent(this, StatusCheckService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(i);
        else
            startService(i);
    }

    private void showNotification(String title,String body) {
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(body);

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification opens FatchECG; CLEAR_TOP with SINGLE_TOP reuses an existing
        // instance at the top of its task instead of stacking a new one.
        Intent intent = new Intent(getApplicationContext(), FatchECG.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        builder.setContentIntent(pendingIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Notification notification = builder.getNotification();
        // FLAG_AUTO_CANCEL is added to the flags already set by the builder rather than replacing
        // them.
        notification.flags |= Notification.FLAG_AUTO_CANCEL; //auto cancel itself once clicked.

        // The id is fixed at 1, so each new AI message replaces the previous notification rather
        // than adding another.
        manager.notify(1, notification);
    }
}
