/*
 * Turns an incoming cloud message into a status-bar notification that opens SplashScreenActivity.
 * onHandleIntent, on the service's worker thread, passes the extras of a non-empty, regular
 * message to showNotification. showNotification reads the title and message strings and builds the
 * notification one of three ways, by platform version. The wakeful intent is completed at the end
 * of onHandleIntent on every path.
 */
package com.torberio.bagibagi.receiver;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        // IntentService uses this string only as the name of its worker thread.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);
        Log.i("","GCM Received: "+extras.toString());

        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                Bundle data = intent.getExtras();
                Log.i("", "GCM Received: " + data.toString());
                showNotification(data);
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(Bundle extras){
        String message="";
        String title="";
        // Bundle.getString returns null for a missing key, so title or message may be null here.
        message=extras.getString("message");
        title=extras.getString("title");

        int pendingRequestCode;
        NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        Intent newIntent = new Intent(this, SplashScreenActivity.class);
        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        // The cast keeps the low 32 bits of the clock, which may be negative; for example -7
        // becomes 7. From API 11 this number is both the request code and the notification id, so
        // each message gets its own notification instead of replacing the last one.
        pendingRequestCode = (int) System.currentTimeMillis();
        if(pendingRequestCode < 0){
            pendingRequestCode *= -1;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(this, pendingRequestCode, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Below API 11 the id is fixed at 1, so a new message replaces the previous one, and no
        // sound, lights, vibration or auto-cancel flags are set.
        if (Build.VERSION.SDK_INT < 11) {
            NotificationCompat.Builder mBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message);
            mBuilder.setContentIntent(contentIntent);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, mBuilder.build());
        } else if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT < 21) {
            Notification currentNotification = new Notification.Builder(this).setContentTitle(title).setContentText(message).setSmallIcon(R.drawable.icon).setContentIntent(contentIntent).build();
            // Auto-cancel removes the notification when tapped; only-alert-once keeps a repeat
            // notify with the same id from sounding again.
            currentNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            currentNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            // The pattern waits 100 ms, vibrates 100 ms, pauses 200 ms, then vibrates 500 ms.
            currentNotification.vibrate = new long[]{100, 100, 200, 500};
            mNotificationManager.notify(pendingRequestCode, currentNotification);
        } else {
            Notification currentNotification = new Notification.Builder(this).setSmallIcon(R.drawable.icon).setTicker(message).setWhen(System.currentTimeMillis())
                    .setContentTitle(title).setContentText(message).setContentIntent(contentIntent).build();
            currentNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
            currentNotification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            currentNotification.vibrate = new long[]{100, 100, 200, 500};

            mNotificationManager.notify(pendingRequestCode, currentNotification);
        }
        GcmBroadcastReceiver.completeWakefulIntent(newIntent);
    }

}
