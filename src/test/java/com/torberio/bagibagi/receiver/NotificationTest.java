/*
 * Tests two notification paths: a GCM push broadcast that the app's receiver hands to
 * GcmIntentService, and a reminder alarm scheduled when MainActivity is destroyed while points are
 * not full. The push helper sends the broadcast, checks that a wake lock is held, and then runs
 * the service by hand, since Robolectric only records started services. The tests then wait for
 * the notification and for the lock's release. assertTapOpensTheApp checks the notification's
 * title and text, fires its content PendingIntent, and expects SplashScreenActivity to start.
 */
package com.torberio.bagibagi.receiver;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.manager.PulsaPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 22 and 23: the push message and the "points full" reminder, each a notification that opens the app. */
public class NotificationTest extends AppTestBase {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The user taps the notification: the launch screen opens. */
    private void assertTapOpensTheApp(Notification notification, String title, String text) throws Exception {
        assertEquals(title, shadowOf(notification).getContentTitle());
        assertEquals(text, shadowOf(notification).getContentText());
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** GCM delivers a push to the app's receiver, which hands it to the service under a wake lock. */
    private PowerManager.WakeLock push(Intent message) {
        // The GCM receive action plus the app's package limits delivery to the app's own
        // receivers; idling afterwards lets the receiver run.
        app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        // Flags 0 and start id 1; building the service from the recorded intent gives it the
        // push's extras.
        Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
        return lock;
    }

    @Test
    public void aPushReachesTheServiceWhichPostsTheNotification() throws Exception {
        PowerManager.WakeLock lock = push(new Intent().putExtra("title", "Bagi").putExtra("message", "Poin baru"));
        // The service posts on its own schedule, so the test polls until exactly one notification
        // exists.
        idleUntil("the notification", () -> notifications().size() == 1);
        assertTapOpensTheApp(notifications().getAllNotifications().get(0), "Bagi", "Poin baru");
        idleUntil("the wake lock released", () -> !lock.isHeld());
    }

    @Test
    public void aPushOfAnotherTypePostsNothingButReleasesTheWakeLock() throws Exception {
        // A message_type extra makes GoogleCloudMessaging.getMessageType return that type instead
        // of a plain message, so nothing is posted; the wake lock must still be released.
        PowerManager.WakeLock lock = push(new Intent().putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        idleUntil("the wake lock released", () -> !lock.isHeld());
        assertEquals(0, notifications().size());
    }

    @Test
    public void leavingTheMainScreenSchedulesTheReminderWhichPostsTheNotification() throws Exception {
        signIn("+6281234500023", null);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the app has stored the periodic points' recovery time, so the point values
        // read below are loaded before the screen is left.
        idleUntil("the periodic points", () -> app.getSharedPreferences("com.torberio.pulsa", 0)
                .contains("pref.pulsa.periodic.points.recovery.time"));
        // Taken before destroy, so the alarm's trigger time, computed during destroy, falls at or
        // after this base.
        long before = System.currentTimeMillis();
        main.pause().stop().destroy();
        // Points still missing to the maximum; the reminder is meant only when this is positive.
        int missing = PulsaPrefs.getMaxRecoveryPoints(app) - PulsaPrefs.getPeriodicPoints(app);
        assertTrue(missing > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // Each missing point takes one recovery interval. For example, 3 missing points and a
        // 60000 ms interval give before + 180000. The 2 s tolerance covers the time between taking
        // before and scheduling the alarm.
        long expected = before + (long) missing * PulsaPrefs.getRecoveryInterval(app);
        assertTrue(Math.abs(alarm.getTriggerAtMs() - expected) < 2000);

        // Firing the alarm's PendingIntent and draining the looper runs whatever it targets, which
        // must post exactly one reminder notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications().size());
        assertTapOpensTheApp(notifications().getAllNotifications().get(0),
                app.getString(R.string.title_local_point_notification), app.getString(R.string.message_local_point_notification));
    }
}
