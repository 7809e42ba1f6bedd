/*
 * Receives the results of OrderManager's request chain, plus notice when a retry starts.
 */
package com.torberio.bagibagi.manager;

import org.json.JSONObject;

public interface OrderCallback {
    void onOrderSucceeded(Object tag, JSONObject res);
    void onOrderFailed(Object tag, int statusCode,JSONObject response);
    void onRetryStarted();

}
