/*
 * Saves the referral outcome and its point amounts from a server response. It also keeps the
 * received referral code JSON, a shared flag and the code the user typed. All values go into the
 * same com.torberio.pulsa preferences file that PulsaPrefs uses, committed synchronously. Getters
 * return null for missing strings, 0 for missing points and 1 for a missing status.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralPrefs {

	/**
	 * Maps the response to a status code: 1 when referral_status is true, 2 when it is false, and
	 * 3 for any HTTP status other than 200.
	 */
	public static void saveReferralStatus(int statusCode, JSONObject jsonResponse, Context context) {

		int statusReferral = 1;
		int referralRegisterPoints = 0;
		int referralHostPoints = 0;
		int referralClaimPoints = 0;

		try {

			// Point amounts are read only for a 200 response. Any other status stores 3 with all
			// three amounts set to 0.
			if( statusCode == 200 ) {
				// A missing or mistyped field throws JSONException before the editor opens, so the
				// previous referral values stay untouched.
				boolean referralStatus = jsonResponse.getBoolean("referral_status");
				referralRegisterPoints = jsonResponse.getInt("referral_register_points");
				referralHostPoints = jsonResponse.getInt("referral_host_points");
				referralClaimPoints = jsonResponse.getInt("referral_claim_points");

				if (referralStatus)
					statusReferral = 1;
				else
					statusReferral = 2;
			}else{
				statusReferral = 3;
			}

			Log.i("","saveReferralStatus "
				  	+ " referralRegisterPoints:" + referralRegisterPoints
					+ " statusReferral:" + statusReferral
					+ " referralClaimPoints:" + referralClaimPoints);

			SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			editor.putInt("pref.referral.status", statusReferral);
			editor.putInt("pref.referral.register.points", referralRegisterPoints);
			editor.putInt("pref.referral.host.points", referralHostPoints);
			editor.putInt("pref.referral.claim.points", referralClaimPoints);
			editor.commit();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The JSON is stored as a raw string, and this class neither parses nor checks it.
	 */
	public static void setReferralCodeReceivedJson(Context context, String json){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref.referral.referral.code.received_json", json);
		editor.commit();
	}

	/**
	 * Returns null until a received code JSON has been saved.
	 */
	public static String getReferralCodeReceivedJson(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getString("pref.referral.referral.code.received_json", null);
	}

	/**
	 * Records that the code was shared as a boolean true under its own key.
	 */
	public static void markReferralCodeShared(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("pref.referral.referral.code.shared", true);
		editor.commit();
	}

	public static void setInputReferralCode(String code, Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref.referral.input.referral.code", code);
		editor.commit();
	}

	/**
	 * Storing null removes the key, so getInputReferralCode returns null afterwards.
	 */
	public static void clearInputReferralCode(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("pref.referral.input.referral.code", null);
		editor.commit();
	}

	public static String getInputReferralCode(Context context){
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getString("pref.referral.input.referral.code", null);
	}

	/**
	 * Defaults to 1, the same value saved for an active referral, so an unsaved status reads like
	 * a true referral_status.
	 */
	public static int getReferralStatus(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.referral.status", 1);
	}

	public static int getReferralRegisterPoints(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.referral.register.points",0);
	}

	public static int getReferralHostPoints(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.referral.host.points",0);
	}

	public static int getReferralClaimPoints(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return preferences.getInt("pref.referral.claim.points",0);
	}

}
