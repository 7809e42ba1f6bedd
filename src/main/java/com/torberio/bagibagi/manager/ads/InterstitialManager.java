/*
 * Holds one interstitial ad and one listener in static fields, so each new instance replaces both
 * for every caller. Construction sets the ad unit, attaches InterstitialAdListener and requests
 * the first ad with the current location, and the listener requests another after each close.
 * showAd displays an ad only once it has finished loading and otherwise does nothing.
 */
package com.torberio.bagibagi.manager.ads;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.manager.LocationUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

public class InterstitialManager {
    private static PublisherInterstitialAd interstitialAd;
    static InterstitialListener listener;
    public InterstitialManager(String adUnitId){
        initialize(adUnitId);
    }

    public void initialize(String adUnitId) {
        this.interstitialAd = new PublisherInterstitialAd(AppDelegate.getContext());
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.setAdListener(new InterstitialAdListener(this));
        requestAd();
    }

    static void requestAd(){
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .setLocation(LocationUtils.getCurrentLocation())
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public void showAd() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

}
