/*
 * Listener for a banner's primary ad view. A successful load sets the banner's primaryAdLoaded
 * flag so AdsLoadRunnable stops requesting that view, and every other event is only logged with
 * the banner's index. A failed load leaves the flag false, so the next loadAds run on that banner
 * requests again.
 */
package com.torberio.bagibagi.manager.ads;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

class PrimaryAdListener extends AdListener {
    final AdsLoadRunnable loadRunnable;
    PrimaryAdListener(AdsLoadRunnable loadRunnable){
        this.loadRunnable = loadRunnable;
    }
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        loadRunnable.task.banner.primaryAdLoaded = true;
        Log.i("", "loadAds onAdLoaded at index"+loadRunnable.task.banner.index);
    }
    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Log.i("", "loadAds onAdLeftApplication at index"+loadRunnable.task.banner.index);
    }
    @Override
    public void onAdOpened(){
        super.onAdOpened();
        Log.i("", "loadAds onAdOpened at index"+loadRunnable.task.banner.index);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        Log.i("", "loadAds onAdFailedToLoad errorCode:"+errorCode+" at index"+loadRunnable.task.banner.index);
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.i("", "loadAds onAdClosed");
    }


}
