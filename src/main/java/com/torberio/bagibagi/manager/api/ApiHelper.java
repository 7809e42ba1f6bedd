package com.torberio.bagibagi.manager.api;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.core.AdvertisingIdCache;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Mission ("ads") activity reports and the impression bookkeeping of the mission list: a row gets
 * a start time when it comes into view and an end time when it leaves, and is then collected
 * for the next impression report.
 */
public class ApiHelper {

    private static final RequestCallback LOG_CALLBACK = new RequestCallback() {
        @Override
        public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
            Log.d("ApiHelper", tag + " sent: " + statusCode);
        }

        @Override
        public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
            Log.d("ApiHelper", tag + " failed: " + statusCode + " " + response);
        }

        @Override
        public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
            Log.d("ApiHelper", tag + " not sent: " + statusCode + " " + message);
        }
    };

    /** Fetches the advertising id in the background, so later reads find it cached. */
    public static void setup(MainActivity activity) {
        AdvertisingIdCache.getAdvertisingId(activity);
    }

    /** Posts one activity of the given type (click, impression, view, completion) per task. */
    public static void reportAds(Context context, ArrayList<Task> tasks, String activityType) {
        if (tasks.isEmpty()) {
            return;
        }
        String body = RequestParams.buildActivitiesParams(context, tasks, activityType);
        RequestHelper.postJson(context, RequestHelper.SEND_ACTIVITIES_TAG, "activities", body, LOG_CALLBACK);
    }

    /** The first rows shown when the list opens come into view. */
    public static void fetchPage(ListView listView, View rootView, ArrayList<Task> displayed, int visibleCount) {
        fetchRange(listView, rootView, displayed, 0, visibleCount);
    }

    /** Rows first..first+count-1 are in view; those not seen yet start now. */
    public static void fetchRange(ListView listView, View rootView, ArrayList<Task> displayed, int first, int count) {
        String now = ConstantStrings.currentDateTime();
        synchronized (displayed) {
            for (int i = Math.max(first, 0); i < first + count && i < displayed.size(); i++) {
                Task task = displayed.get(i);
                if (isMission(task) && isEmpty(task.startTime)) {
                    task.startTime = now;
                }
            }
        }
    }

    /** Rows above firstVisible have left the view: they end now and join the impressions. */
    public static void sendImpression(ArrayList<Task> displayed, int firstVisible, ArrayList<Task> impressions) {
        endImpressions(displayed, Math.min(firstVisible, displayed.size()), impressions);
    }

    /** Every row still in view ends now and joins the impressions. */
    public static void sendImpressions(ArrayList<Task> displayed, ArrayList<Task> impressions) {
        endImpressions(displayed, displayed.size(), impressions);
    }

    private static void endImpressions(ArrayList<Task> displayed, int end, ArrayList<Task> impressions) {
        String now = ConstantStrings.currentDateTime();
        synchronized (displayed) {
            for (int i = 0; i < end; i++) {
                Task task = displayed.get(i);
                if (isMission(task) && !isEmpty(task.startTime) && isEmpty(task.endTime)) {
                    task.endTime = now;
                    synchronized (impressions) {
                        impressions.add(new Task(task));
                    }
                }
            }
        }
    }

    /** Banner rows (type 7) are the list's own ad slots, not missions. */
    private static boolean isMission(Task task) {
        return task.taskType != 7;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
