// Stand-in for the Adxmi SDK (not served): called members only. No ad network is reached:
// showOffersWall opens the offers wall of an initialised app (AdManager.init) and closes it again;
// with nothing completed on the wall no points are earned.
package net.adxmi.android.os;

import android.content.Context;
import android.util.Log;

import net.adxmi.android.AdManager;

public class OffersManager {
    private static OffersManager instance;
    private static boolean usingServerCallBack;
    private final Context context;
    private String customUserId;

    private OffersManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized OffersManager getInstance(Context context) {
        if (instance == null) {
            instance = new OffersManager(context);
        }
        return instance;
    }

    public static void setUsingServerCallBack(boolean serverCallBack) {
        usingServerCallBack = serverCallBack;
    }

    public void setCustomUserId(String userId) {
        customUserId = userId;
    }

    public void onAppLaunch() {
        Log.i("Adxmi", "app launch");
    }

    public void onAppExit() {
        Log.i("Adxmi", "app exit");
    }

    public void showOffersWall() {
        if (!AdManager.getInstance(context).isInitialized()) {
            Log.w("Adxmi", "showOffersWall: SDK not initialised (AdManager.init with app id and secret)");
            return;
        }
        Log.i("Adxmi", "offers wall \"" + OffersBrowserConfig.browserTitleText + "\" opened for user " + customUserId
                + (usingServerCallBack ? " (points credited by server callback)" : ""));
        Log.i("Adxmi", "offers wall closed");
    }
}
