/*
 * Receives the result of a token renewal request made for HomeFragment, then resumes or abandons
 * the request that needed it. The tag given at construction names that request: on success the new
 * tokens are saved and the matching HomeFragment request is sent again. An error reply clears the
 * session and opens the login screen, and a connection failure shows a dialog. Every path clears
 * validateRequested.
 */
package com.torberio.bagibagi.fragment;

import android.content.Intent;
import android.util.Log;

import com.torberio.bagibagi.LoginActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

class SessionCallback implements RequestCallback{

    final HomeFragment fragment;

    /**
     * tag picks the request to resume after renewal, while the object argument of each callback
     * only labels the logged event.
     */
    final Object tag;
    SessionCallback(HomeFragment fragment, Object tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onRequestFailed(Object object, int errorCode, JSONObject jsonObject) {
        fragment.validateRequested = false;

        Log.i("", "onTaskRequestFailed SESSION_INVALID :" + jsonObject);

        try {

            String userMessage = "";
            int error_code = errorCode;

            if (!jsonObject.isNull("error_code")) {
                error_code = jsonObject.getInt("error_code");
            }
            if (!jsonObject.isNull("user_message")) {
                userMessage = jsonObject.getString("user_message");
            } else if (!jsonObject.isNull("developer_message")) {
                userMessage = jsonObject.getString("developer_message");
            }

            String description = RequestHelper.getTagName(object, fragment.context);
            description += " HTTP " + errorCode + " error_code:" + error_code + ", " + userMessage;
            fragment.trackEvent("HTTP Errors", "Received HTTP " + errorCode, description, -100);
            // The saved session is cleared before the login screen opens and this activity
            // finishes; a JSONException above skips all three steps.
            new AuthManager(fragment.context).clearSession();
            Intent launchIntent = new Intent(fragment.getActivity(), LoginActivity.class);
            fragment.getActivity().startActivity(launchIntent);
            fragment.getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestConnectionFailed(Object object, int errorCode, String errorMessage) {
        Log.i("", "onTaskConnectionFailedWithErrorCode SESSION_INVALID :" + errorCode);
        fragment.validateRequested = false;

        // For example, 503 shows the finish-activity dialog and is logged with -1000, while 404
        // shows no dialog and is logged with -100.
        if (errorCode == ScoopRequestManager.CODE_TIMEOUT) {
            fragment.showAlert(fragment.getResources().getString(R.string.wording_title_request_timeout), fragment.getResources().getString(R.string.wording_request_timeout), MessageDialog.TYPE_OPEN_SPLASH, fragment);
        } else if (errorCode == ScoopRequestManager.CODE_NO_CONNECTION) {
            fragment.showAlert(fragment.getResources().getString(R.string.wording_title_dialog_notification), fragment.getResources().getString(R.string.wording_no_internet), MessageDialog.TYPE_OPEN_SPLASH, fragment);
        } else if (errorCode >= 500) {
            fragment.showAlert(fragment.getResources().getString(R.string.wording_title_dialog_notification), fragment.getResources().getString(R.string.wording_global_error), MessageDialog.TYPE_FINISH_ACTIVITY, fragment);
        }
        int score = -100;
        if (errorCode >= 500) {
            score = -1000;
        }
        String description = RequestHelper.getTagName(object, fragment.context);
        description += " HTTP " + errorCode + ", " + errorMessage;
        fragment.trackEvent("HTTP Errors", "Received HTTP " + errorCode, description, score);
    }

    @Override
    public void onRequestSuccess(Object object, int errorCode, JSONObject jsonObject) {
        // the response carries the new session, so its body is not logged
        Log.i("", "onTaskRequestSuccess SESSION_INVALID");
        AuthManager authManager = new AuthManager(fragment.context);
        // The new tokens are stored before any request is sent again.
        AuthManager.saveTokens(jsonObject);

        // User points, the claim, periodic points (followed by a fresh points request) and offers
        // are each requested again; a tag that matches none of the listed values sends nothing.
        if(tag== "RETRIVE_USER_POINT_TAG")
            fragment.requestPoints("RETRIVE_USER_POINT_TAG");
        else if(tag=="CLAIM_PERIODIC_TAG")
            fragment.requestClaim("refresh token");
        else if (tag=="RETRIVE_USER_PERIODIC_POINT_TAG") {
            fragment.requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_TAG", " refreshToken");
            fragment.requestPoints("RETRIVE_USER_POINT_TAG");
        } else if (tag=="RETRIVE_OFFER_TAG") {
            fragment.requestOffer("Refresh Token");
        }else if (tag=="PAYMENT_VALIDATE_TAG"||tag=="ORDER_CHECKOUT_TAG"||tag=="ORDER_CONFIRM_TAG") {
            // The order steps are not sent again automatically; the user is told the session
            // was refreshed and sent to the splash screen.
            fragment.showAlert(fragment.getResources().getString(R.string.wording_title_dialog_notification), fragment.getResources().getString(R.string.wording_refresh_token), MessageDialog.TYPE_OPEN_SPLASH, fragment);
        }
        // Cleared only after any retry has been sent.
        fragment.validateRequested = false;
    }
}
