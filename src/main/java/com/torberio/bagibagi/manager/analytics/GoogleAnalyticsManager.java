/*
 * Static helpers that send Google Analytics events through one app tracker, created lazily and
 * then cached. logEvent writes the event to the app log, then builds an event hit whose category
 * is the event id, with "Testing " in front in development builds, and sends it with the action,
 * label and value. enableAdvertisingId turns on advertising id collection for that same tracker.
 */
package com.torberio.bagibagi.manager.analytics;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.AppLogger;
import com.torberio.bagibagi.util.LogLevel;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GoogleAnalyticsManager {
    private static Tracker tracker;
    public static void logEvent(String eventId, String action, String label, long value) {
        tracker = getTracker();
        String testPrefix = "";
        if (AppConfig.isDevelopment)
            testPrefix = "Testing ";

        // The log adds an extra space after the prefix: for event id "signup" in development it
        // shows "Testing  signup", while the category sent is "Testing signup".
        AppLogger.logMessage(LogLevel.info, "","Analytic Log  eventId:"+testPrefix+" "+eventId+" action:"+action+" label:"+label+" value:"+value,null);

        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();
        eventBuilder.setCategory(testPrefix+eventId);
        eventBuilder.setAction(action);
        eventBuilder.setLabel(label);
        eventBuilder.setValue(value);
        tracker.send(eventBuilder.build());
    }

    public static Tracker getTracker() {
        if (tracker == null) {
            // Runs only while no tracker is cached; once AppDelegate returns a non-null tracker,
            // the static field keeps it and later calls skip building the map.
            HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();
            tracker = AppDelegate.getTracker(TrackerType.APP_TRACKER, trackers);

        }
        return tracker;
    }
    public static void enableAdvertisingId(){
        getTracker().enableAdvertisingIdCollection(true);
    }
}
