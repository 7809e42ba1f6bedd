/*
 * Request callback that only logs each outcome: the response body for a server failure or success,
 * and the error code for a connection failure. It changes no state and retries nothing.
 */
package com.torberio.bagibagi.manager;

import android.util.Log;

import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;

final class ShareRequestCallback implements RequestCallback {

	public void onRequestFailed(Object pTag, int pResponseCode, JSONObject pResponseObject) {
		Log.i("", "requestShareSocialMedia onTaskRequestFailed " + pResponseObject);
	}

	public void onRequestConnectionFailed(Object pTag, int pErrorCode, String pErrorMessage) {
		// Only the code is logged; the error message is dropped.
		Log.i("", "requestShareSocialMedia onTaskConnectionFailedWithErrorCode " + pErrorCode);
	}

	public void onRequestSuccess(Object pTag, int pResponseCode, JSONObject pResponseObject) {
		Log.i("", "requestShareSocialMedia onTaskRequestSuccess " + pResponseObject);
	}

}
