// Stand-in for the Adxmi SDK (not served): called members only.
package net.adxmi.android;

import android.content.Context;

public class AdManager {
    private static AdManager instance;
    private String appId;
    private String appSecret;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    /** True once init was given an app id and secret. */
    public boolean isInitialized() {
        return appId != null && !appId.isEmpty() && appSecret != null && !appSecret.isEmpty();
    }
}
