/*
 * Receives ad events for one list slot; all of them except onAdBound carry that slot's index.
 */
package com.torberio.bagibagi.manager;

import net.pubnative.mediation.request.model.PubnativeAdModel;

public interface AdCallback {

	void onAdBound(PubnativeAdModel ad);
	void onAdImpression(PubnativeAdModel ad, int index);
	void onAdClicked(PubnativeAdModel ad, int index);
	void onAdFailed(String errorMessage, int index);

}
