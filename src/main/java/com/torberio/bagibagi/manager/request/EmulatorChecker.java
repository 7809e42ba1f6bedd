/*
 * Guesses whether the app runs on an emulator by matching the Build fields against strings found
 * in emulator images.
 */
package com.torberio.bagibagi.manager.request;

import android.os.Build;

/**
 * Tells an emulator from a device by the build values emulator images carry.
 */
public class EmulatorChecker {

    public static boolean isEmulator() {
        // String.valueOf turns a null Build field into "null", so none of the checks below can
        // throw.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String product = String.valueOf(Build.PRODUCT);
        String hardware = String.valueOf(Build.HARDWARE);
        // A single match is enough. Only brand and device must both start with "generic" to count
        // together.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("Emulator")
                || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))
                || product.contains("sdk")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu");
    }
}
