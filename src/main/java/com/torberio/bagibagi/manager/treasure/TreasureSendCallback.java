/*
 * Finishes the upload started by TreasureManager.sendCounterTreasures. It keeps the context and
 * the exact list of entries that were sent, so the success path deletes those same rows by id.
 * Rows saved while the request was in flight are therefore kept for a later upload.
 */
package com.torberio.bagibagi.manager.treasure;

import android.content.Context;
import android.util.Log;

import com.torberio.bagibagi.model.CountEntry;
import com.torberio.requestlib.callback.RequestCallback;

import java.util.List;

import org.json.JSONObject;

/**
 * Failures are only logged and leave the stored treasures in place. Only a successful response
 * removes the ones sent through deleteCounterTreasure.
 */
final class TreasureSendCallback implements RequestCallback {
    final Context context;
    /**
     * This is the same list object that was passed to sendTreasures. Changing it before the
     * response arrives would change which rows get deleted.
     */
    final List<CountEntry> sent;

    TreasureSendCallback(Context context, List<CountEntry> sent) {
        this.context = context;
        this.sent = sent;
    }

    @Override
    public void onRequestFailed(Object tag, int responseCode, JSONObject response) {
        Log.d("TreasureBanner", "sendCounterAdsTreasure onRequestFailed responseCode:" + responseCode + " response:" + response);
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int responseCode, String errorMessage) {
        Log.d("TreasureBanner", "sendCounterAdsTreasure onRequestConnectionFailed responseCode:" + responseCode + " errorMessage:" + errorMessage);
    }

    @Override
    public void onRequestSuccess(Object tag, int responseCode, JSONObject response) {
        Log.d("TreasureBanner", "sendCounterAdsTreasure onRequestSuccess: " + response);
        // Deletion runs on whatever thread the request library uses to deliver the callback.
        TreasureManager.deleteCounterTreasure(context, sent);
    }
}
