package com.torberio.requestlib.callback;

import org.json.JSONObject;

/**
 * Answer of one request, delivered on the main thread with the tag the request was made with.
 * HTTP errors come to onRequestFailed with the error body; 204, time-outs (600) and lost
 * connections (601) come to onRequestConnectionFailed.
 */
public interface RequestCallback {
    void onRequestSuccess(Object tag, int statusCode, JSONObject response);

    void onRequestFailed(Object tag, int statusCode, JSONObject response);

    void onRequestConnectionFailed(Object tag, int statusCode, String message);
}
