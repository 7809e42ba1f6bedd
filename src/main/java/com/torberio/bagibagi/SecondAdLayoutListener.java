package com.torberio.bagibagi;

import android.view.ViewTreeObserver;

/**
 * Once the second Pubnative cell has been laid out, gives it its index for the ad callbacks and
 * stops listening.
 */
class SecondAdLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TreasureActivity activity;

    SecondAdLayoutListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.secondPubnativeAd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.secondPubnativeAd.setIndexAds(2);
    }
}
