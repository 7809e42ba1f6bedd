// Stand-in for the Supersonic SDK (not served): called members only. No ad network is reached:
// initOfferwall opens a session when it is given a key and a user, and showOfferwall opens the
// wall for an open session and closes it again, answering through the app's OfferwallListener.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.logger.SupersonicLogger;

public class Supersonic {
    private LogListener logListener;
    private OfferwallListener offerwallListener;
    private String userId;

    public void setLogListener(LogListener listener) {
        logListener = listener;
    }

    public void setOfferwallListener(OfferwallListener listener) {
        offerwallListener = listener;
    }

    public void initOfferwall(Activity activity, String appKey, String userId) {
        if (appKey == null || appKey.isEmpty() || userId == null || userId.isEmpty()) {
            this.userId = null;
            log("initOfferwall: missing app key or user id");
            if (offerwallListener != null) {
                offerwallListener.onOfferwallInitFail(new SupersonicError("Missing app key or user id"));
            }
            return;
        }
        this.userId = userId;
        log("initOfferwall: session open for user " + userId);
        if (offerwallListener != null) {
            offerwallListener.onOfferwallInitSuccess();
        }
    }

    public void showOfferwall(String placement) {
        if (offerwallListener == null) {
            return;
        }
        if (userId == null) {
            offerwallListener.onOfferwallShowFail(new SupersonicError("Offerwall is not initialized"));
            return;
        }
        log("showOfferwall: " + placement);
        offerwallListener.onOfferwallOpened();
        offerwallListener.onOfferwallClosed();
    }

    public void onResume(Activity activity) {
        log("onResume");
    }

    public void onPause(Activity activity) {
        log("onPause");
    }

    private void log(String message) {
        if (logListener != null) {
            logListener.onLog(SupersonicLogger.SupersonicTag.API, message, 0);
        }
    }
}
