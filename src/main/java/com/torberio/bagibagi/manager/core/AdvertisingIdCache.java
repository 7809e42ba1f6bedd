package com.torberio.bagibagi.manager.core;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id. Play services may not be asked for it on the main thread, so it is
 * fetched once in the background and read from the cache.
 */
public class AdvertisingIdCache {
    private static volatile String advertisingId;
    private static boolean fetching;

    /** The cached id, or "" until the background fetch has answered. */
    public static String getAdvertisingId(Activity activity) {
        if (advertisingId == null) {
            fetchAdvertisingId(activity.getApplicationContext());
            return "";
        }
        return advertisingId;
    }

    private static synchronized void fetchAdvertisingId(final Context context) {
        if (fetching) {
            return;
        }
        fetching = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Log.w("Utility", "advertising id unavailable: " + e);
                    advertisingId = "";
                }
            }
        }, "AdvertisingId");
        thread.setDaemon(true);
        thread.start();
    }
}
