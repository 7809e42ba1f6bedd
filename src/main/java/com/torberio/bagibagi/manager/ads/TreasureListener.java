/*
 * Events that AdsTreasurePubnativeLayout reports to its owner; failure, impression and click
 * events carry the layout's indexAds.
 */
package com.torberio.bagibagi.manager.ads;

import net.pubnative.mediation.request.model.PubnativeAdModel;

public interface TreasureListener {
    public void onAdFailed(String errorMessage, int index);
    public void onAdLoaded(PubnativeAdModel ad);
    public void onAdImpression(PubnativeAdModel ad,int index);
    public void onAdClicked(PubnativeAdModel ad, int index);
}
