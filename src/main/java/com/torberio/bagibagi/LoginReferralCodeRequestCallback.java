/*
 * Handles the server's answer to a referral check for one typed code. Either kind of failure
 * clears the stored code, hides the spinner and shows a failed status. A success tagged
 * CHECK_REFERRAL_CODE_TAG stores the code, hides the spinner and the error, shows success, then
 * schedules LoginReferralHideTask to close the referral page one second later.
 */
package com.torberio.bagibagi;

import android.util.Log;
import android.view.View;

import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.requestlib.callback.RequestCallback;

import java.util.Timer;

import org.json.JSONObject;

class LoginReferralCodeRequestCallback implements RequestCallback {
    final LoginActivity activity;
    final String code;
    /**
     * Created only on success. LoginReferralHideTask reads it to cancel this timer after its
     * single run.
     */
    Timer hideTimer;

    LoginReferralCodeRequestCallback(LoginActivity activity, String code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void onRequestFailed(Object identifier, int httpCode, JSONObject response) {
        Log.i("", "onTaskRequestFailed:" + code + "response:" + response);
        // hasReferralCode is set before showReferralStatus reads it, so the status shown matches
        // this result.
        activity.hasReferralCode = false;
        activity.referralProgress.setVisibility(View.GONE);
        // Clearing the saved code keeps a rejected code from staying stored.
        ReferralPrefs.clearInputReferralCode(activity);
        activity.showReferralStatus(activity.hasReferralCode);
    }

    @Override
    public void onRequestConnectionFailed(Object identifier, int connectionResult, String errorString) {
        Log.i("", "onTaskConnectionFailedWithErrorCode:" + code + "response:" + connectionResult);
        activity.hasReferralCode = false;
        activity.referralProgress.setVisibility(View.GONE);
        ReferralPrefs.clearInputReferralCode(activity);
        activity.showReferralStatus(activity.hasReferralCode);
    }

    @Override
    public void onRequestSuccess(Object identifier, int httpCode, JSONObject response) {
        if (identifier == "CHECK_REFERRAL_CODE_TAG") {
            Log.i("", "requestCheckReferralCode_sucess:" + code + "response:" + response);
            ReferralPrefs.setInputReferralCode(code, activity);
            activity.referralProgress.setVisibility(View.GONE);
            activity.referralErrorMessage.setVisibility(View.GONE);
            activity.hasReferralCode = true;
            activity.showReferralStatus(activity.hasReferralCode);

            // A new timer closes the referral page one second after success; its task then ends it.
            hideTimer = new Timer();

            hideTimer.schedule(new LoginReferralHideTask(this), 1000);
        }
    }

}
