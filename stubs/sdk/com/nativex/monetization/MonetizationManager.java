// Stand-in for the NativeX SDK (not served): called members only. No ad network is reached: a
// session opens for an app id and a user id, fetchAd readies an ad for the placement asked for
// once it has "downloaded" (FETCH_MILLIS later, on the main thread), and showReadyAd opens and
// closes the wall of a readied placement, all answered through the app's own listeners.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;
import com.nativex.monetization.mraid.AdInfo;

import java.util.HashSet;
import java.util.Set;

public class MonetizationManager {
    private static boolean sessionOpen;
    private static RewardListener rewardListener;
    private static final Set<String> readyPlacements = new HashSet<>();
    static final long FETCH_MILLIS = 2000;

    public static void createSession(Context context, String appId, String userId, SessionListener listener) {
        sessionOpen = appId != null && !appId.isEmpty() && userId != null && !userId.isEmpty();
        if (listener != null) {
            listener.createSessionCompleted(sessionOpen, sessionOpen, sessionOpen ? null : "Missing app id or user id");
        }
    }

    public static void setRewardListener(RewardListener listener) {
        rewardListener = listener;
    }

    public static void fetchAd(Activity activity, final String placement, final OnAdEventV2 listener) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                answerFetch(placement, listener);
            }
        }, FETCH_MILLIS);
    }

    private static void answerFetch(String placement, OnAdEventV2 listener) {
        AdInfo adInfo = new AdInfo(placement);
        if (!sessionOpen) {
            listener.onEvent(AdEvent.ERROR, adInfo, "No session");
        } else if (placement == null || placement.isEmpty()) {
            listener.onEvent(AdEvent.NO_AD, adInfo, null);
        } else {
            readyPlacements.add(placement);
            listener.onEvent(AdEvent.FETCHED, adInfo, null);
        }
    }

    public static void showReadyAd(Activity activity, String placement, OnAdEventV2 listener) {
        if (!readyPlacements.remove(placement)) {
            listener.onEvent(AdEvent.ERROR, new AdInfo(placement), "No ad fetched for this placement");
            return;
        }
        // The wall opens and the user closes it.
        listener.onEvent(AdEvent.DISMISSED, new AdInfo(placement), null);
    }
}
