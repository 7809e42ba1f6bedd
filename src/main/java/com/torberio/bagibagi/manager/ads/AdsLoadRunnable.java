/*
 * Runs on the UI thread, posted by DFPLoadTask, to prepare and load a DFPBannerManager's ad views.
 * For each view it clears focusability, requests an ad only when none has loaded and none is in
 * flight, and attaches a listener that records success in the banner's loaded flag. The primary
 * request carries the current location from LocationUtils, while the secondary one is plain and is
 * skipped entirely when secondaryAd is null.
 */
package com.torberio.bagibagi.manager.ads;

import android.view.View;

import com.torberio.bagibagi.manager.LocationUtils;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

class AdsLoadRunnable implements Runnable{
    final DFPLoadTask task;
    AdsLoadRunnable(DFPLoadTask task){
        this.task = task;
}
    @Override
    public void run() {
        // Clearing focusability on the ad view and its direct children keeps them from taking
        // focus away from the surrounding content.
        for(int i = 0; i<task.banner.primaryAd.getChildCount(); i++){
            View v = task.banner.primaryAd.getChildAt(i);
            v.setFocusable(false);
        }
        task.banner.primaryAd.setFocusable(false);
        // PrimaryAdListener sets the loaded flag, and together with isLoading it stops repeated
        // loadAds runs from sending a second request for a view that already has an ad or is still
        // fetching one.
        if(!task.banner.primaryAdLoaded && !task.banner.primaryAd.isLoading()) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .setLocation(LocationUtils.getCurrentLocation())
                    .build();
            task.banner.primaryAd.loadAd(adRequest);
        }

        task.banner.primaryAd.setAdListener(new PrimaryAdListener(this));

        if(task.banner.secondaryAd!=null) {
            for (int i = 0; i < task.banner.secondaryAd.getChildCount(); i++) {
                View v = task.banner.secondaryAd.getChildAt(i);
                v.setFocusable(false);
            }
            task.banner.secondaryAd.setFocusable(false);
            if(!task.banner.secondaryAdLoaded &&  !task.banner.secondaryAd.isLoading()) {
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
                task.banner.secondaryAd.loadAd(adRequest);
            }
            task.banner.secondaryAd.setAdListener(new SecondaryAdListener(this));
        }

    }

}
