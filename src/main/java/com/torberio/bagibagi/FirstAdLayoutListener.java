package com.torberio.bagibagi;

import android.view.ViewTreeObserver;

/**
 * Once the first Pubnative cell has been laid out, gives it its index for the ad callbacks and
 * stops listening.
 */
class FirstAdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TreasureActivity activity;

    FirstAdLayoutListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.firstPubnativeAd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.firstPubnativeAd.setIndexAds(1);
    }
}
