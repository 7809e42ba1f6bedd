/*
 * Reads and writes the user's total points, the periodic recovery settings and counter, a backup
 * point and a redeem price, and posts a local notification about points. saveTotalPoint and
 * savePeriodicPoint unpack JSON from the server, while the other setters and getters store single
 * values. Recovery timings are stored as seconds or as an mm:ss string but returned in
 * milliseconds. Getters fall back to defaults when a key was never written.
 */
package com.torberio.bagibagi.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.receiver.GcmBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the private "com.torberio.pulsa" preferences file, which ReferralPrefs
 * shares. Every write uses commit(), which blocks until the data is on disk.
 */
public class PulsaPrefs {

	/**
	 * Only total_point is taken from the record. If it is missing or not an int, the JSONException
	 * is caught and printed and nothing is committed.
	 */
	public static void saveTotalPoint(JSONObject cpRecord, Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

		try {
			editor.putInt("pref.pulsa.current.total_point", cpRecord.getInt("total_point"));
			editor.commit();

			Log.i("","processResponsePoint:" + preferences.getInt("pref.pulsa.current.total_point", 0));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unpacks max_point, recovery_interval, current_point and recovery_time from the server
	 * record.
	 */
	public static void savePeriodicPoint(JSONObject cpRecord, Context context) {

		try {
			// All four fields are read before the editor opens, so a missing or wrongly typed
			// field leaves every stored value as it was.
			int maxPoint = cpRecord.getInt("max_point");
			int recoveryInterval = cpRecord.getInt("recovery_interval");
			int currentPoint = cpRecord.getInt("current_point");
			String recoveryTime = cpRecord.getString("recovery_time");

			SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putInt("pref.pulsa.periodic.recovery.interval", recoveryInterval);
			editor.putInt("pref.pulsa.periodic.max.recovery.points", maxPoint);
			editor.putInt("pref.pulsa.periodic.points.current",currentPoint);
			// recovery_time is kept as a string and parsed later by getRecoveryTime.
			editor.putString("pref.pulsa.periodic.points.recovery.time", recoveryTime);
			editor.commit();

			Log.i("","saveDataPeriodicPoint: " + cpRecord + " - " + getPeriodicPoints(context));

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setPeriodicPoints(int point, Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("pref.pulsa.periodic.points.current", point);
		editor.commit();
	}

	/**
	 * Kept under its own key, separate from the current periodic count that setPeriodicPoints
	 * writes.
	 */
	public static void setPeriodicBackupPoint(int point, Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("pref.pulsa.periodic.points.current.backup.point", point);
		editor.commit();
	}

	public static void setTotalPoint(int point, Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("pref.pulsa.current.total_point", point);
		editor.commit();
	}

	/**
	 * Returns 0 when no total was ever stored.
	 */
	public static int getTotalPoint(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.pulsa.current.total_point", 0);
	}

	/**
	 * The same key is written by savePeriodicPoint, setPeriodicPoints and resetPeriodicPoints, and
	 * it reads as 0 when absent.
	 */
	public static int getPeriodicPoints(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.pulsa.periodic.points.current", 0);
	}

	public static void resetPeriodicPoints(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("pref.pulsa.periodic.points.current", 0);
		editor.commit();
	}

	/**
	 * The interval is stored in seconds and returned in milliseconds. A stored 30 gives 30000, and
	 * the default of 60 seconds gives 60000.
	 */
	public static int getRecoveryInterval(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		int interval = preferences.getInt("pref.pulsa.periodic.recovery.interval", 60)*1000;
		return interval;
	}

	/**
	 * Falls back to 1000 points when max_point was never saved.
	 */
	public static int getMaxRecoveryPoints(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		int maxPoint = preferences.getInt("pref.pulsa.periodic.max.recovery.points", 1000);
		return maxPoint;
	}

	/**
	 * Stores the redeem price as a plain int that defaults to 0.
	 */
	public static int getPriceRedeemLog(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		int point = preferences.getInt("pref.pulsa.price.point.redeem.log", 0);
		return point;
	}

	public static void setPriceRedeemLog(Context context, int value) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("pref.pulsa.price.point.redeem.log", value);
		editor.commit();
	}

	/**
	 * Returns the recovery time in milliseconds. It comes from the saved string when that string
	 * has a colon, and from getRecoveryInterval otherwise.
	 */
	public static int getRecoveryTime(Context context){

		int serverRecoveryTime = getRecoveryInterval(context);

		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		// When nothing is saved, the default is the interval's milliseconds as text. That text has
		// no colon, so the interval is returned unchanged.
		String recoveryTime = preferences.getString("pref.pulsa.periodic.points.recovery.time", "" + serverRecoveryTime);
		String[] parts = recoveryTime.split(":");

		// For example, "02:30" splits into 2 and 30, giving 2*60000 + 30*1000 = 150000. A part
		// that is not a number throws NumberFormatException.
		int savedRecoveryTime = serverRecoveryTime;

		// "mm:ss" recovery time converted to milliseconds
		if( parts.length > 1)
			savedRecoveryTime = Integer.parseInt(parts[0]) * 60 * 1000  + (Integer.parseInt(parts[1]) * 1000);

		Log.i("","getRecoveryTime :"+ savedRecoveryTime);

		return savedRecoveryTime;
	}

	/**
	 * Posts a local point notification that opens SplashScreenActivity, choosing the builder and
	 * the notification id by API level.
	 */
	@SuppressWarnings("deprecation")
	public static void showPointNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(context, SplashScreenActivity.class);
		// show the splash screen
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The request code comes from the low 32 bits of the clock, negated when negative, so
		// successive calls usually get distinct pending intents.
		int notificationId = (int) System.currentTimeMillis();
		if (notificationId < 0) {
			notificationId = notificationId * -1;
		}
		PendingIntent pintent = PendingIntent.getActivity(context,
				notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// API 15 and below use the support builder with a fixed id of 0, so a newer notification
		// replaces the previous one.
		if (android.os.Build.VERSION.SDK_INT <= 15) {
			android.support.v7.app.NotificationCompat.Builder mBuilder = (android.support.v7.app.NotificationCompat.Builder) new android.support.v7.app.NotificationCompat.Builder(
					context)
					.setSmallIcon(R.drawable.icon)
					.setContentTitle(
							context.getResources().getString(
									R.string.message_local_point_notification))
					.setContentText(
							context.getResources().getString(
									R.string.message_local_point_notification));
			mBuilder.setContentIntent(pintent);

			notificationManager.notify(0, mBuilder.build());
		} else if (android.os.Build.VERSION.SDK_INT > 19
				&& android.os.Build.VERSION.SDK_INT < 21) {
			// API 20 alone uses the platform builder with auto-cancel, a single alert, default
			// sound and lights and a vibration pattern, also under id 0.
			Notification mNotification = new Notification.Builder(context)

					.setContentTitle(
							context.getResources().getString(
									R.string.title_local_point_notification))

					.setContentText(
							context.getResources().getString(
									R.string.message_local_point_notification))

					.setSmallIcon(R.drawable.icon).setContentIntent(pintent)
					.build();
			int flags = mNotification.flags;
			flags |= Notification.FLAG_AUTO_CANCEL;
			flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			mNotification.flags = flags;
			int defaults = mNotification.defaults;
			defaults |= Notification.DEFAULT_SOUND;
			defaults |= Notification.DEFAULT_LIGHTS;
			mNotification.defaults = defaults;
			// The vibration pattern alternates delay and on-time in milliseconds: wait 100,
			// vibrate 100, wait 200, vibrate 500.
			mNotification.vibrate = new long[] { 100, 100, 200, 500 };

			notificationManager.notify(0, mNotification);

		} else {
			// APIs 16 to 19 and 21 upward add a ticker and timestamp and post under the
			// clock-derived id, so these notifications stack instead of replacing each other.
			Notification mNotification = new Notification.Builder(context)
					.setSmallIcon(R.drawable.icon)
					.setTicker(
							context.getResources().getString(
									R.string.message_local_point_notification))
					.setWhen(System.currentTimeMillis())
					.setContentTitle(
							context.getResources().getString(
									R.string.title_local_point_notification))
					.setContentText(
							context.getResources().getString(
									R.string.message_local_point_notification))
					.setContentIntent(pintent).build();

			int flags = mNotification.flags;
			flags |= Notification.FLAG_AUTO_CANCEL;
			flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			mNotification.flags = flags;
			int defaults = mNotification.defaults;
			defaults |= Notification.DEFAULT_SOUND;
			defaults |= Notification.DEFAULT_LIGHTS;
			mNotification.defaults = defaults;
			mNotification.vibrate = new long[] { 100, 100, 200, 500 };

			notificationManager.notify(notificationId, mNotification);
		}

		GcmBroadcastReceiver.completeWakefulIntent(intent);

	}

}
