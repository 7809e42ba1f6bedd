/*
 * Fires every ad request on the treasure screen in one go, so the five slots load in parallel and
 * each reports back through its own listener.
 */
package com.torberio.bagibagi;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

/**
 * Requests the three banners and the two Pubnative cells around the treasure result.
 */
class LoadAdsRunnable implements Runnable {

    final TreasureActivity activity;

    LoadAdsRunnable(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Each banner gets a fresh, empty PublisherAdRequest, so no targeting is added here.
        activity.firstLuckyAds.loadAd(new PublisherAdRequest.Builder().build());
        activity.secondLuckyAds.loadAd(new PublisherAdRequest.Builder().build());
        activity.thirdLuckyAds.loadAd(new PublisherAdRequest.Builder().build());
        // Both Pubnative cells load from one placement string resource.
        String placement = activity.getResources().getString(R.string.pubnative_placement_city);
        activity.firstPubnativeAd.loadAds(placement);
        activity.secondPubnativeAd.loadAds(placement);
    }
}
