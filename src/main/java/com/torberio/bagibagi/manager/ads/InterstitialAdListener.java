/*
 * Ad callbacks for InterstitialManager's ad: opening tells the manager's InterstitialListener that
 * the ad was shown, and closing requests the next ad so showAd has one ready.
 */
package com.torberio.bagibagi.manager.ads;

import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final InterstitialManager manager;

    InterstitialAdListener(InterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdClosed() {
        manager.requestAd();
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
    }

    @Override
    public void onAdOpened() {
        if (manager.listener != null) {
            manager.listener.onAdShown();
        }
        super.onAdOpened();
    }
}
