/*
 * Keeps track of whether a push registration id is stored, and whether the installed version code
 * differs from the stored one. registerInBackground starts a RegisterGcmTask. The static
 * saveRegistrationId and saveAppVersion write the id and the current version code. isRegistered
 * and isAppVersionChanged read them back.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * Keeps the GCM registration id and the app version code in the shared "com.torberio.pulsa"
 * preferences.
 */
public class GcmManager {

	Context context;

	public GcmManager(Context ctx) {
		context = ctx;

	}

	public void registerInBackground() {
		// CUPCAKE is API level 3, so the task starts on any device at that level or above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
			new RegisterGcmTask(this).execute(null, null, null);
		}
	}

	static void saveRegistrationId(String regid, Context ctx) {

		Log.i("", "GCM saveRegistrationId :" + regid);
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("pref.bagibagi.gcm.user", regid);

		editor.commit();
	}

	static void saveAppVersion(Context ctx) {
		SharedPreferences prefs = getPreferences(ctx);
		SharedPreferences.Editor editor = prefs.edit();

		// Stores the installed package's version code as of this call.
		editor.putInt("pref.bagibagi.app.version", getAppVersionCode(ctx));

		editor.commit();
	}

	public boolean isRegistered() {
		// An absent id and an empty stored id both count as not registered.
		String registrationId = getPreferences(context).getString("pref.bagibagi.gcm.user", "");

		if (registrationId.equals("")) {
			return false;
		} else {
			return true;
		}
	}

	public int getStoredAppVersion(Context ctx) {
		// When no version was ever stored, the default is the current code, so isAppVersionChanged
		// returns false before the first saveAppVersion.
		return getPreferences(ctx).getInt("pref.bagibagi.app.version", getAppVersionCode(ctx));
	}

	private static SharedPreferences getPreferences(Context ctx) {
		return ctx.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
	}

	public boolean isAppVersionChanged() {
		boolean appVersionChanged = false;

		int registeredVersion = getStoredAppVersion(context);
		int currentVersion = getAppVersionCode(context);

		// Example: stored 12 and installed 13 differ, so a change is reported; any difference
		// counts, including a lower installed code.
		if (registeredVersion != currentVersion) {
			appVersionChanged = true;
		}

		return appVersionChanged;
	}

	private static int getAppVersionCode(Context ctx) {
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);

			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Looks up the app's own package name, and rethrows the checked exception as an
			// unchecked one.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
}
