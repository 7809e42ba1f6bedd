/*
 * Receives the result of the Pubnative request started by AdsTreasurePubnativeLayout.loadAds and
 * routes it back to that layout. Start and success are logged with the layout's index, and on
 * success the ad model goes to bindAd. On failure the call-to-action is hidden, and the layout's
 * TreasureListener, if one is set, gets the exception message and the index.
 */
package com.torberio.bagibagi.manager.ads;

import android.util.Log;
import android.view.View;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

class TreasureLoadListener implements PubnativeNetworkRequest.Listener {

    final AdsTreasurePubnativeLayout layout;

    TreasureLoadListener(AdsTreasurePubnativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onPubnativeNetworkRequestStarted(PubnativeNetworkRequest pubnativeNetworkRequest) {
        Log.d("Pubnative_loadAds", "Pubnative_loadAds onPubnativeNetworkRequestStarted index:"+layout.getIndexAds());
    }

    @Override
    public void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest pubnativeNetworkRequest, final PubnativeAdModel pubnativeAdModel) {
        Log.d("Pubnative_loadAds", "Pubnative_loadAds onPubnativeNetworkRequestLoaded index:"+layout.getIndexAds());
        layout.bindAd(pubnativeAdModel);

    }

    @Override
    public void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest pubnativeNetworkRequest, Exception e) {
        layout.cta.setVisibility(View.GONE);
        if (layout.getTreasureListener() != null) {
            layout.treasureListener.onAdFailed(e.getMessage(),layout.getIndexAds());
        }
        Log.d("Pubnative_loadAds", "Pubnative_loadAds onPubnativeNetworkRequestFailed index:"+e.getMessage()+" index:"+layout.getIndexAds());
    }
}
