package com.torberio.bagibagi;

import com.torberio.bagibagi.manager.ads.InterstitialListener;

/**
 * Once the interstitial has been shown, loadInterstitial shows it no more.
 */
class InterstitialLoadListener implements InterstitialListener {

    final TreasureActivity activity;

    InterstitialLoadListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdShown() {
        activity.adRequested = true;
    }
}
