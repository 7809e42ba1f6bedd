/*
 * Reads and writes the signed-in user's session in shared preferences. saveUser stores profile
 * fields from a login response, then the tokens, then clears the verified flag. The constructor
 * stores the context in a static field that every non-static method and saveTokens use, so an
 * instance must exist before those calls. Tokens pass through CryptoUtil with the stored IV and
 * AppConfig.accessToken. Every write ends with commit, so values are on disk when the method
 * returns.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.util.CryptoUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session state kept in the "com.torberio.pulsa" preferences. Tokens are stored encrypted with
 * an IV generated at each save.
 */
public class AuthManager {
	/**
	 * Static, so the context of the last constructed instance serves every instance and
	 * saveTokens.
	 */
	private static Context appContext;

	public AuthManager(Context context) {
		appContext = context;
	}

	/**
	 * Base64-encodes "userId:token".
	 */
	public static String encodeWithUserId(int userId, String token) {
		return base64Encode(userId + ":" + token);
	}

	public static String base64Encode(String text) {
		// Uses the platform default charset; NO_WRAP keeps the result free of line breaks so it
		// fits in one header value.
		return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
	}

	public static String getKeyString() {

		ConstantStrings cst = new ConstantStrings();
		String keyString = cst.aj + cst.e + cst.a + cst.a + cst.d + cst.ah + cst.aj + cst.ag + cst.aa + cst.ae + cst.f + cst.aj + cst.ac + cst.aa + cst.ae
				+ cst.ac + cst.ai + cst.ag + cst.aa + cst.b + cst.b + cst.ae + cst.ai + cst.aa + cst.e + cst.aa + cst.ad + cst.a + cst.aj + cst.ab + cst.b
				+ cst.aa;

		return keyString;

	}

	public String getBearerToken() {
		String token = getAccessToken();
		int userId = getUserId();
		// Example: user id 42 with token abc gives "Bearer " plus the Base64 of "42:abc". Both
		// parts come through their getters, so missing values take those getters' defaults.
		token = encodeWithUserId(userId, token);

		return "Bearer " + token;
	}

	public boolean isLoggedIn() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

		String accessToken = prefs.getString("Prefs.pulsa.HTTPS.Auth.AccessToken", null);
		String phoneNumber = prefs.getString("Prefs.pulsa.Auth.pohne.number", null);
		int userId = prefs.getInt("Prefs.pulsa.Auth.Id", 0);

		// Logged in only when all three values exist; the token is checked in its stored,
		// encrypted form and not decrypted.
		return userId != 0 && phoneNumber != null && accessToken != null;
	}

	public String getRefreshToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		String refreshToken = prefs.getString("Prefs.pulsa.HTTPS.Auth.RefreshToken", null);
		if (refreshToken == null) {
			// With nothing stored, a fixed literal is returned instead of null, so callers always
			// get a string.
			refreshToken = "YOUR_DEFAULT_REFRESH_TOKEN";
		} else {
			// Decrypting needs the IV written by the same saveTokens call that encrypted this
			// token.
			refreshToken = CryptoUtil.decrypt(refreshToken, getIv(), AppConfig.accessToken);
		}
		return refreshToken;
	}

	public String getAccessToken() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		String accessToken = prefs.getString("Prefs.pulsa.HTTPS.Auth.AccessToken", null);

		if (accessToken == null) {
			accessToken = "YOUR_DEFAULT_ACCESS_TOKEN";
		} else {
			accessToken = CryptoUtil.decrypt(accessToken, getIv(), AppConfig.accessToken);
		}

		return accessToken;
	}

	private String getIv() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		// Falls back to an empty string when no IV has been stored.
		String iv = prefs.getString("Prefs.pulsa.HTTPS.Auth.iv", "");
		return iv;
	}

	public void saveUser(JSONObject user) {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// A missing field throws JSONException, which is only printed. Fields put before the
		// failure are still committed below; later fields keep their old values.
		try {
			editor.putString("Prefs.pulsa.Auth.pohne.number", user.getString("phone_number"));
			editor.putString("Prefs.Auth.scope", user.getString("scope"));
			editor.putInt("Prefs.pulsa.Auth.Id", user.getInt("user_id"));
			editor.putString("pref.pulsa.auth.user.referral_code", user.getString("referral_code"));

			// isNull is true both for an absent key and for a JSON null. In either case the
			// partner id becomes -1, and putting a null string removes the name.
			if (!user.isNull("provider")) {
				int partnerId = user.getJSONObject("provider").getInt("id");
				String partnerName = user.getJSONObject("provider").getString("name");

				editor.putInt("pref.pulsa.partner.id", partnerId);
				editor.putString("pref.pulsa.partner.neme", partnerName);

			} else {
				editor.putInt("pref.pulsa.partner.id", -1);
				editor.putString("pref.pulsa.partner.neme", null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		editor.commit();

		// Tokens go in a separate commit after the profile, then the verified flag is cleared, so
		// each saved login starts unverified.
		saveTokens(user);

		setVerified(false);
	}

	public static void saveTokens(JSONObject jsonObject) {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

		try {
			String accessToken = jsonObject.getString("access_token");
			String refreshToken = jsonObject.getString("refresh_token");
			// One IV per save, shared by both tokens and stored beside them so the getters can
			// decrypt later.
			String iv = CryptoUtil.generateIv();
			String encAcc = CryptoUtil.encrypt(accessToken, iv, AppConfig.accessToken);
			String encRef = CryptoUtil.encrypt(refreshToken, iv, AppConfig.accessToken);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("Prefs.pulsa.HTTPS.Auth.AccessToken", encAcc);
			editor.putString("Prefs.pulsa.HTTPS.Auth.RefreshToken", encRef);
			editor.putString("Prefs.pulsa.HTTPS.Auth.iv", iv);
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPhoneNumber() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

		return prefs.getString("Prefs.pulsa.Auth.pohne.number", null);
	}

	public String getReferralCode() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

		return prefs.getString("pref.pulsa.auth.user.referral_code", null);
	}

	public boolean isVerified() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

		return prefs.getBoolean("pref.pulsa.is_verified", false);
	}

	public void setVerified(boolean isVerified) {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("pref.pulsa.is_verified", isVerified);

		editor.commit();

		// Reads the value back after commit only for this log line.
		Log.i("", "setUserverivedStatus:" + prefs.getBoolean("pref.pulsa.is_verified", false));
	}

	public String getInputPhoneNumber() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		// Defaults to the string "0" rather than null.
		return prefs.getString("Prefs.pulsa.user.input.phone.number.auth", "0");
	}

	public void setInputPhoneNumber(String inputPhoneNumber) {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("Prefs.pulsa.user.input.phone.number.auth", inputPhoneNumber);
		editor.commit();
	}

	public int getUserId() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		// Defaults to 1, while isLoggedIn reads the same key with default 0; getBearerToken
		// therefore uses 1 when no id is stored.
		return prefs.getInt("Prefs.pulsa.Auth.Id", 1);
	}

	public int getPartnerId() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		// Returns 0 when never saved; saveUser writes -1 for a user without a provider.
		return prefs.getInt("pref.pulsa.partner.id", 0);
	}

	public static void setNewUser(boolean isNew, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("Prefs.pulsa.is.new.user", isNew);
		editor.commit();
	}

	public static boolean isNewUser(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		return prefs.getBoolean("Prefs.pulsa.is.new.user", false);
	}

	public void clearSession() {
		SharedPreferences prefs = appContext.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Removes the new-user and verified flags, the access token, the user id and the partner
		// fields. setVerified then writes the verified flag back as false in a second commit.
		// Afterwards isLoggedIn returns false.
		editor.remove("Prefs.pulsa.is.new.user");
		editor.remove("pref.pulsa.is_verified");
		editor.remove("Prefs.pulsa.HTTPS.Auth.AccessToken");
		editor.remove("Prefs.pulsa.Auth.Id");
		editor.remove("pref.pulsa.partner.id");
		editor.remove("pref.pulsa.partner.neme");
		editor.commit();
		setVerified(false);
	}
}
