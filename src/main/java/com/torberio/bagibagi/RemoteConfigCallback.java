package com.torberio.bagibagi;

import com.torberio.bagibagi.util.AppLogger;
import com.torberio.bagibagi.util.LogLevel;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;

/**
 * Result of the remote config request made at launch for a logged-in user. Nothing reads the
 * answer; failures go to the splash's own handlers.
 */
class RemoteConfigCallback implements RequestCallback {
    final SplashScreenActivity activity;

    RemoteConfigCallback(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
        AppLogger.logMessage(LogLevel.info, String.valueOf(tag), "remote config:" + response, null);
    }

    @Override
    public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
        activity.onRequestFailed(tag, statusCode, response);
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
        activity.onRequestConnectionFailed(tag, statusCode, message);
    }
}
