/*
 * Queues analytics strings as rows of the analytic_log table and uploads them through
 * RequestHelper. insertLog stores each string with the current time as text. sendLogs reads every
 * row into cachedLogs and sends up to three of them, passing this object as the callback for each
 * request. The request results come back to the RequestCallback methods: failures are reported to
 * Google Analytics and Mixpanel, and a success walks cachedLogs, so sendLogs must have run on the
 * same instance before any success arrives.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.util.Log;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.database.DatabaseOps;
import com.torberio.bagibagi.database.TableName;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.requestlib.callback.RequestCallback;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsLogManager implements RequestCallback {
    /**
     * Snapshot of every stored row, taken by sendLogs and read by onRequestSuccess; it stays null
     * until sendLogs has run once.
     */
    private JSONArray cachedLogs;
    /**
     * insertLog writes rows under these two keys and sendLogs reads them back; a row stored under
     * any other key throws in sendLogs and is skipped there.
     */
    private final String lastAccessedKey = "last_accessed";
    private final String dataAnalyticKey ="data_analytic";

    public void flushLogs(Context ctx){
        // isNull(0) is true for an empty array, so sending starts only when at least one row
        // exists; a null array means the query itself failed.
        if(getAllLogs() != null && !getAllLogs().isNull(0)){
            sendLogs(ctx);
        }
    }

    public void insertLog(String dataAnalytic) {
        Calendar cal = Calendar.getInstance();
        // The row key is Date.toString() text, which only goes down to seconds, so two inserts in
        // the same second get equal keys and a delete by that value removes both.
        String lastAccessed = cal.getTime().toString();

        // Null or empty input is dropped without any write or log.
        if (dataAnalytic != null && !dataAnalytic.isEmpty()) {
            try {
                JSONObject logDataObj = new JSONObject();
                logDataObj.put(lastAccessedKey, lastAccessed);
                logDataObj.put(dataAnalyticKey, dataAnalytic);

                // DatabaseOps.insert takes an array of row objects, so the single row is wrapped
                // in one.
                JSONArray param = new JSONArray();
                param.put(logDataObj);
                DatabaseOps.insert(AppDelegate.getContext(), TableName.analytic_log, param);
                Log.i("", "insert success current data :" + getAllLogs());
                getAllLogs();
            } catch (Exception e) {
                Log.i("", "insert failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row whose last_accessed equals id. Returns false only when delete throws.
     */
    public boolean deleteLog(String id) {
        boolean result = false;
        try {
            // quotes are doubled so the value stays inside the SQL string literal
            String whereClause = "last_accessed = '" + String.valueOf(id).replace("'", "''") + "'";
            DatabaseOps.delete(AppDelegate.getContext(), TableName.analytic_log, whereClause);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }


    /**
     * Static; reads the whole table and unwraps response.data. Any failure, including a missing
     * key or a failed cast, gives null rather than an empty array.
     */
    public static JSONArray getAllLogs() {
        JSONArray logAccessApp = null;
        try {
            JSONObject response = DatabaseOps.query(AppDelegate.getContext(), TableName.analytic_log, null, null);
            logAccessApp = (JSONArray) (((JSONObject) response.get("response")).get("data"));
            Log.d("getAllLogAccessApp", "getAllLogAccessApp:" + logAccessApp);
        } catch (Exception e) {
            e.printStackTrace();
            logAccessApp = null;
        }

        return logAccessApp;
    }

    public void sendLogs(Context ctx) {
        cachedLogs = getAllLogs();

        if (cachedLogs != null) {
            // Caps one pass at three requests. With 5 rows, rows 0 to 2 are sent and the rest wait
            // for a later call; with 2 rows, max becomes 2.
            int max = 3;
            if (cachedLogs.length() <= 3) {
                max = cachedLogs.length();
            }
            Log.d("sendLogAccessApp", "sendLogAccessApp max:" + max);
            for (int i = 0; i < max; i++) {
                try {
                    // A row missing either key throws here; it is logged and skipped while the
                    // loop goes on to the next row.
                    JSONObject log = cachedLogs.getJSONObject(i);
                    final String paramDataAnalytic = log.getString(dataAnalyticKey);
                    final String paramLastAccess = log.getString(lastAccessedKey);
                    Log.d("paramDataAnalytic", "paramDataAnalytic:" + paramDataAnalytic);
                    RequestHelper.sendAnalyticLog(ctx,paramLastAccess,paramDataAnalytic, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    @Override
    public void onRequestFailed(Object tag, int httpErrorCode, JSONObject response) {
        try {
            int errorCodeInt = httpErrorCode;
            String message = "";

            // error_code from the body replaces the HTTP code, and user_message is preferred over
            // developer_message; with neither key present, the HTTP code and an empty message are
            // used.
            if (!response.isNull("error_code")) {
                errorCodeInt = response.getInt("error_code");
            }
            if (!response.isNull("user_message")) {
                message = response.getString("user_message");
            } else {
                if (!response.isNull("developer_message")) {
                    message = response.getString("developer_message");
                }
            }
            String tagString = RequestHelper.getTagName(tag, AppDelegate.getContext());
            // For tag text T, HTTP 400, error_code 12 and message m, the label reads "T HTTP 400
            // error_code:12, m".
            String label = tagString + " HTTP " + httpErrorCode + " error_code:" + errorCodeInt + ", " + message;

            // A value of -100 marks a server reply, while connection failures below send -1000, so
            // the two kinds stay apart in the reports.
            reportError("HTTP Errors", "Received HTTP " + httpErrorCode, label, -100);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int httpErrorCode, String message) {
        String tagString = RequestHelper.getTagName(tag, AppDelegate.getContext());
        String label = tagString + " HTTP " + httpErrorCode + ", " + message;

        reportError("HTTP Errors", "Received HTTP " + httpErrorCode, label, -1000);
    }

    @Override
    public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
        Log.i("", "success  LOG_ANALYTIC_MANAGER tag:" + tag.toString() + " response :" + response);
        // The loop covers every row cached by the last sendLogs call, including rows beyond the
        // three sent in that pass.
        for (int i = 0; i < cachedLogs.length(); i++) {
            try {
                JSONObject log = cachedLogs.getJSONObject(i);
                final String logIdToDelete = log.getString(lastAccessedKey);


                if (deleteLog(tag.toString())) {
                    Log.i("", "delete success :" +logIdToDelete);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one failure to both analytics services; only Google Analytics receives the numeric
     * value.
     */
    public void reportError(String category, String action, String label, int value) {
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }
}
