/*
 * Receives the result of a request for the open-URL screen. Success marks the activity completed,
 * and any failure is passed with its identifier, body and code to handleError.
 */
package com.torberio.bagibagi;

import com.torberio.bagibagi.manager.request.ResponseListener;

import org.json.JSONObject;

class EventOpenUrlResponseListener implements ResponseListener {
    final EventOpenUrlActivity activity;

    EventOpenUrlResponseListener(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(boolean success, Object identifier, JSONObject response, int errorCode) {

        if (success) {
            activity.completed = true;
        } else {
            activity.handleError(identifier, response, errorCode);
        }
    }
}
