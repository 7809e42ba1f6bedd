/*
 * Sends one Mixpanel event for each trackEvent call, fetching the shared MixpanelAPI instance
 * every time and attaching action and label properties. In development builds the event name gets
 * a "Testing " prefix, and because the prefix is a static field it stays set for all later calls.
 * Any exception thrown while logging, building properties or tracking is caught and discarded, so
 * callers never see a failure.
 */
package com.torberio.bagibagi.manager.analytics;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.AppLogger;
import com.torberio.bagibagi.util.LogLevel;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class MixpanelManager {
    public static MixpanelAPI mixpanelApi;
    static String testPrefix = "";

    public static void trackEvent(String eventId, String action, String value) {
        mixpanelApi = MixpanelAPI.getInstance(AppDelegate.getContext(), "YOUR_MIXPANEL_TOKEN");
        if (AppConfig.isDevelopment)
            testPrefix = "Testing ";
        try {
            AppLogger.logMessage(LogLevel.info, "","Analytic Mixpanel Log  eventId:"+testPrefix+" "+eventId+" action:"+action+" label:"+value,null);

            JSONObject properties = new JSONObject();
            properties.put("action", action);
            properties.put("label", value);
            mixpanelApi.track(testPrefix + eventId, properties);
        }
        catch(Exception e){

        }
    }




}
