/*
 * Reports a mission as done with the user id, the task ids and the advertising id. Each of the
 * three callback outcomes becomes one ResponseListener call, with success true only on a
 * successful request.
 */
package com.torberio.bagibagi.manager.api;

import android.app.Activity;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.core.AdvertisingIdCache;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.manager.request.ResponseListener;
import com.torberio.bagibagi.model.Task;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports a mission as done. The answer reaches the listener with a JSON body even when the
 * request never got through.
 */
public class SurveyRequester {

    public static void submitTask(Activity activity, Task task, final ResponseListener listener) {
        int userId = new AuthManager(activity).getUserId();
        // The advertising id may still be "" if AdvertisingIdCache's background fetch has not
        // answered yet; the last field is always sent empty.
        String body = RequestParams.buildTaskParams(userId, task.id, AdvertisingIdCache.getAdvertisingId(activity), task.adxmiId, "");
        RequestHelper.postJson(activity, RequestHelper.SEND_TASK_COMPLETE_TAG, "tasks/complete", body, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
                listener.onResponse(true, tag, response, statusCode);
            }

            @Override
            public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
                listener.onResponse(false, tag, response, statusCode);
            }

            @Override
            public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
                // A connection failure has no JSON body. One is built holding the library's
                // message under developer_message, so the listener still gets a JSONObject.
                JSONObject response = new JSONObject();
                try {
                    response.put("developer_message", message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // statusCode here is whatever code the request library passes for a connection
                // failure, not a server status.
                listener.onResponse(false, tag, response, statusCode);
            }
        });
    }
}
