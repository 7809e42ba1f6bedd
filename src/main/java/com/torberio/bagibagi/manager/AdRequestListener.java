/*
 * Passes the result of one ad network request back to the AdSlotLoader that started it. A loaded
 * ad is bound into that loader's view holder, and a failure is reported through the loader's
 * callback with its slot index.
 */
package com.torberio.bagibagi.manager;

import android.util.Log;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

class AdRequestListener implements PubnativeNetworkRequest.Listener {

	final AdSlotLoader owner;

	AdRequestListener (AdSlotLoader owner) {
		this.owner = owner;
	}


	@Override
	public void onPubnativeNetworkRequestStarted(PubnativeNetworkRequest pubnativeNetworkRequest) {
		Log.d("Pubnative_loadAds","Pubnative_loadAds onPubnativeNetworkRequestStarted index:" + owner.index);
	}

	@Override
	public void onPubnativeNetworkRequestLoaded(PubnativeNetworkRequest pubnativeNetworkRequest, PubnativeAdModel ad) {

		Log.d("Pubnative_loadAds","Pubnative_loadAds onPubnativeNetworkRequestLoaded index:" + owner.index);

		// A null ad is ignored inside bindAd, so no view changes and onAdBound is not called.
		owner.bindAd(ad, owner.holder);
	}

	@Override
	public void onPubnativeNetworkRequestFailed(PubnativeNetworkRequest pubnativeNetworkRequest, Exception ex) {

		if(owner.callback != null) {
			owner.callback.onAdFailed(ex.getMessage(), owner.index);
			Log.d("Pubnative_loadAds","Pubnative_loadAds onPubnativeNetworkRequestFailed index:"+ ex.getMessage() +" index:" + owner.index);
		}
	}
}
