/*
 * Schedules one alarm for the time when periodic points should be full again. When the alarm
 * fires, it shows the point notification through PulsaPrefs.
 */
package com.torberio.bagibagi.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torberio.bagibagi.manager.PulsaPrefs;

public class RemainderPointBroadcastReceiver extends BroadcastReceiver{
	
	PendingIntent pendingIntent;
	AlarmManager alarmManager;
	private static boolean reminderActive;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("","RemainderPointBroadcastReceiver FULL");
		PulsaPrefs.showPointNotification(context);
		cancelReminder();
	}
	public void scheduleReminder(Context context) {

		cancelReminder();
		int currentPeriodic=PulsaPrefs.getPeriodicPoints(context);
		int maxPeriodic=PulsaPrefs.getMaxRecoveryPoints(context);
		int pointIncreaseTime=PulsaPrefs.getRecoveryInterval(context);
		// Milliseconds until full, as it is added to the current time below; for example max 10,
		// current 7 and interval 60000 give 180000, which is three minutes.
		int timeToFull=(maxPeriodic-currentPeriodic)*pointIncreaseTime;
		
		reminderActive = true;
		
		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Intent myIntent = new Intent(context, RemainderPointBroadcastReceiver.class);
	    // The intent and request code are the same each time, so set replaces any earlier alarm
	    // for them.
	    pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, 0);
		long scheduledTime = System.currentTimeMillis() + timeToFull;		
		alarmManager.set(AlarmManager.RTC_WAKEUP, scheduledTime , pendingIntent);
		Log.i("","RemainderPointBroadcastReceiver START! current periodic: "+currentPeriodic+" max:"+maxPeriodic+" - full in "+timeToFull+" millisecond");
	}
	
	private void cancelReminder() {

		reminderActive = false;
		
		// Only the alarm stored in this instance's fields is cancelled; when none is stored, only
		// the flag changes.
		if(alarmManager!=null)alarmManager.cancel(pendingIntent);
	}
}
