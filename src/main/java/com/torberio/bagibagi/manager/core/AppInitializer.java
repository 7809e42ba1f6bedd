package com.torberio.bagibagi.manager.core;

import com.facebook.FacebookSdk;
import com.torberio.bagibagi.MainActivity;

/**
 * One-off setup of the SDKs when the main screen opens.
 */
public class AppInitializer {

    public static void init(MainActivity activity) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
    }
}
