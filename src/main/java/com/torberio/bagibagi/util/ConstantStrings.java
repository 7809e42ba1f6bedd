/*
 * Gathers device and build facts for request bodies, writes and reads "yyyy-MM-dd HH:mm:ss"
 * timestamps, formats dates for display, hides the soft keyboard and hashes text with SHA-256.
 * Apart from the instance fields, everything is static. The only shared state is the application
 * context that init stores. Most device readers turn a missing value or a refused permission into
 * an empty string, while getPhoneNumber returns null instead. Every date method builds its own
 * SimpleDateFormat, because that class is not thread-safe and so is never shared between calls.
 */
package com.torberio.bagibagi.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torberio.bagibagi.manager.request.RequestParams;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Device and client facts for the request bodies, date helpers and the hash used by the
 * signatures. The one-letter fields are key fragments whose values are not part of this source:
 * each holds a neutral placeholder.
 */
public class ConstantStrings {
    public String a = "0";
    public String b = "0";
    public String c = "0";
    public String d = "0";
    public String e = "0";
    public String f = "0";
    public String g = "0";
    public String h = "0";
    public String k = "0";
    public String l = "0";
    public String q = "0";
    public String r = "0";
    public String t = "0";
    public String z = "0";
    public String C = "0";
    public String K = "0";
    public String L = "0";
    public String N = "0";
    public String O = "0";
    public String P = "0";
    public String W = "0";
    public String Y = "0";
    public String Z = "0";
    public String aa = "0";
    public String ab = "0";
    public String ac = "0";
    public String ad = "0";
    public String ae = "0";
    public String af = "0";
    public String ag = "0";
    public String ah = "0";
    public String ai = "0";
    public String aj = "0";

    /**
     * Used by currentTimestamp, stringToDate and currentDateTime, so text that one method writes
     * can be parsed back in the same layout.
     */
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static Context appContext;

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, so an Activity handed to
        // init is not held by this static field after it is destroyed.
        appContext = context.getApplicationContext();
    }

    public static int getClientId() {
        return RequestParams.CLIENT_ID;
    }

    /** Android, as in the offers' platform_id. */
    public static int getPlatformId() {
        return 2;
    }

    public static String getDeviceMid(Context context) {
        // ANDROID_ID can be null, and that case becomes "" so callers never get null from this
        // method.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getDeviceImei(Context context) {
        try {
            // getDeviceId needs the phone-state permission; without it the SecurityException gives
            // "", and a null id gives "" too.
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephony.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getMacAddress(Context context) {
        try {
            // A null WifiManager or connection info throws NullPointerException, and a missing
            // permission throws SecurityException; catching RuntimeException turns both into "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The SIM's line number, or null when it is not known or may not be read. */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Unlike the other readers, a null from getLine1Number is passed through unchanged.
            return telephony.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details; versionName is the manifest's version
            // text, and a missing package gives "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Local "now" for data_recorded; stringToDate reads it back. */
    public static String currentTimestamp() {
        // Uses the device's default zone, whereas currentDateTime pins UTC, so at UTC+7 this reads
        // "... 14:00:00" while currentDateTime reads "... 07:00:00".
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).format(new Date());
    }

    /** Local time, the zone currentTimestamp writes in; null when the text is no such date. */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Parses in the default zone, matching currentTimestamp; parse(String) may stop before
            // the end, so trailing text after a valid date is ignored.
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** "now" in UTC for the start_time/end_time the server receives, like app_time. */
    public static String currentDateTime() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String getCurrentDate() {
        // The local calendar day, so near midnight it can differ from the date part of
        // currentDateTime.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        // Month abbreviation and order follow the device's default locale.
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view's window token still names the window, so the
            // keyboard can be hidden.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** SHA-256 of the UTF-8 text, as lower-case hex. */
    public static String hash(String text) {
        try {
            // A null text throws NullPointerException here, since only the two checked exceptions
            // are caught.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A byte formats as unsigned two-digit hex, e.g. -85 becomes "ab", so the result
                // is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // SHA-256 and UTF-8 are required on every Java platform, so reaching this line means a
            // broken runtime rather than bad input.
            throw new IllegalStateException(e);
        }
    }
}
