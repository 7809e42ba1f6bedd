// Stand-in for the Pubnative mediation SDK (not served): called members only. A request answers
// through the caller's listener on the main thread: it loads an ad built from the placement it was
// asked for, or fails when no app token or placement is configured. No ad network is contacted.
package net.pubnative.mediation.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.mediation.request.model.PubnativeAdModel;

public class PubnativeNetworkRequest {

    public interface Listener {
        void onPubnativeNetworkRequestStarted(PubnativeNetworkRequest request);

        void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest request, PubnativeAdModel ad);

        void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest request, Exception exception);
    }

    public void start(Context context, final String appToken, final String placementName, final Listener listener) {
        final PubnativeNetworkRequest request = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPubnativeNetworkRequestStarted(request);
                if (appToken == null || appToken.isEmpty() || placementName == null || placementName.isEmpty()) {
                    listener.onPubnativeNetworkRequestFailed(request, new Exception("no app token or placement configured"));
                } else {
                    listener.onPubnativeNetworkRequestLoaded(request,
                            new PubnativeAdModel(placementName, "Ad for " + placementName, null, "Open"));
                }
            }
        });
    }
}
