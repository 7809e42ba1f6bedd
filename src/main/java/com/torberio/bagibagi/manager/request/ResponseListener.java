package com.torberio.bagibagi.manager.request;

import org.json.JSONObject;

/**
 * One answer for a request: success, the request's identifier, the body (never null) and the
 * HTTP status or connection error code.
 */
public interface ResponseListener {
    void onResponse(boolean success, Object identifier, JSONObject response, int errorCode);
}
