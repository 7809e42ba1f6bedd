/*
 * Sets the banner's secondaryAdLoaded flag when the second ad view loads, so AdsLoadRunnable no
 * longer requests it.
 */
package com.torberio.bagibagi.manager.ads;

import com.google.android.gms.ads.AdListener;

class SecondaryAdListener extends AdListener {
    final AdsLoadRunnable loadRunnable;
    SecondaryAdListener(AdsLoadRunnable loadRunnable){
        this.loadRunnable = loadRunnable;
    }
    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        loadRunnable.task.banner.secondaryAdLoaded = true;
    }
}
