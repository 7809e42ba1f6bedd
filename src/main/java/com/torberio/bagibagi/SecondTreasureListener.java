package com.torberio.bagibagi;

import android.util.Log;

import com.torberio.bagibagi.manager.ads.TreasureListener;

import net.pubnative.mediation.request.model.PubnativeAdModel;

/**
 * The second Pubnative cell is the fifth chest: opened (1) when its ad loads, settled (2) when it
 * fails. The loaded ad is kept so onDestroy can stop its tracking.
 */
class SecondTreasureListener implements TreasureListener {

    final TreasureActivity activity;

    SecondTreasureListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdFailed(String errorMessage, int index) {
        // A failure only counts while the chest has not been opened.
        if (activity.fifthChestOpened == 0) {
            activity.fifthChestOpened = 2;
        }
    }

    @Override
    public void onAdLoaded(PubnativeAdModel ad) {
        activity.secondAdModel = ad;
        activity.fifthChestOpened = 1;
    }

    @Override
    public void onAdImpression(PubnativeAdModel ad, int index) {
        Log.d("TreasureActivity", "Pubnative impression index:" + index);
    }

    @Override
    public void onAdClicked(PubnativeAdModel ad, int index) {
        Log.d("TreasureActivity", "Pubnative click index:" + index);
    }
}
