package com.torberio.bagibagi;

import android.util.Log;

import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;

/**
 * Result of the launch check of the install-referrer code. An accepted code becomes the input
 * referral code, a rejected one is cleared; either way the splash moves on.
 */
class ReferralCallback implements RequestCallback {
    final SplashScreenActivity activity;
    final String code;

    ReferralCallback(SplashScreenActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
        Log.i("", "referral check success:" + code);
        ReferralPrefs.setInputReferralCode(code, activity);
        activity.proceedToNextScreen();
    }

    @Override
    public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
        Log.i("", "referral check failed:" + code + " response:" + response);
        ReferralPrefs.clearInputReferralCode(activity);
        activity.proceedToNextScreen();
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
        Log.i("", "referral check connection failed:" + code + " status:" + statusCode);
        ReferralPrefs.clearInputReferralCode(activity);
        activity.proceedToNextScreen();
    }
}
