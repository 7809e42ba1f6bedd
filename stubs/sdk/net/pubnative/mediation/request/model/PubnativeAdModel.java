// Stand-in for the Pubnative mediation SDK (not served): called members only. An ad holds the
// texts it was built with; tracking confirms the impression at once and reports taps on the
// tracked view through the model's listener. No ad network is contacted.
package net.pubnative.mediation.request.model;

import android.content.Context;
import android.view.View;

public class PubnativeAdModel {

    public interface Listener {
        void onAdImpressionConfirmed(PubnativeAdModel ad);

        void onAdClick(PubnativeAdModel ad);
    }

    private final String title;
    private final String description;
    private final String iconUrl;
    private final String callToAction;
    private Listener listener;
    private View trackedView;

    public PubnativeAdModel(String title, String description, String iconUrl, String callToAction) {
        this.title = title;
        this.description = description;
        this.iconUrl = iconUrl;
        this.callToAction = callToAction;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public PubnativeAdModel withTitle(View view) {
        return this;
    }

    public PubnativeAdModel withDescription(View view) {
        return this;
    }

    public PubnativeAdModel withIcon(View view) {
        return this;
    }

    public PubnativeAdModel withCallToAction(View view) {
        return this;
    }

    public void startTracking(Context context, View adView) {
        trackedView = adView;
        trackedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClick(PubnativeAdModel.this);
                }
            }
        });
        if (listener != null) {
            listener.onAdImpressionConfirmed(this);
        }
    }

    public void stopTracking() {
        if (trackedView != null) {
            trackedView.setOnClickListener(null);
            trackedView = null;
        }
    }
}
