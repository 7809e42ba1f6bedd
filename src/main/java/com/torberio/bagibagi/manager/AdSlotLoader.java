/*
 * Loads one mediated ad for a single list slot and binds it into that slot's TaskViewHolder.
 * loadAds starts a network request whose listener calls bindAd on success, and adType then picks a
 * full layout or a compact sponsored one. Binding registers this loader as the ad's listener, so
 * impressions and clicks reach the AdCallback tagged with the slot index.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.view.View;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.model.TaskViewHolder;
import com.squareup.picasso.Picasso;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

public class AdSlotLoader implements PubnativeAdModel.Listener{


	private Context context;
	private String zoneId;

	/**
	 * These fields are package-private so AdRequestListener can read the callback, index and
	 * holder. A null callback silences every event.
	 */
	AdCallback callback;
	int index;
	private int adType;

	final TaskViewHolder holder;


	public AdSlotLoader(Context context, String zoneId, int index, int adType, TaskViewHolder holder, AdCallback callback) {
		this.zoneId = zoneId;
		this.context = context;
		this.index = index;
		this.adType = adType;
		this.holder = holder;
		this.callback = callback;
	}

	public void loadAds(){

		PubnativeNetworkRequest networkRequest = new PubnativeNetworkRequest();
		// Each call starts a fresh request with the token from resources. Results arrive through
		// AdRequestListener, not as a return value.
		networkRequest.start(context, context.getResources().getString(R.string.pubnative_token), zoneId, new AdRequestListener(this));

	}

	@Override
	public void onAdImpressionConfirmed(PubnativeAdModel ad) {
		if(callback != null) {
			callback.onAdImpression(ad, index);
		}
	}

	@Override
	public void onAdClick(PubnativeAdModel ad) {
		if(callback != null) {
			callback.onAdClicked(ad, index);
		}
	}

	final void bindAd(PubnativeAdModel ad, TaskViewHolder holder) {
		if (ad != null) {

			// Type 0 fills the title, description, icon and call-to-action, while any other value
			// shows only the icon and a Sponsored label.
			if (adType==0)
				bindFullAd(ad, holder);
			else
				bindSponsoredAd(ad, holder);
		}
	}


	public void bindFullAd(PubnativeAdModel ad, TaskViewHolder holder){

		// Icons skip Picasso's memory cache and fall back to the app logo when loading fails.
		Picasso.with(context).load(ad.getIconUrl()).skipMemoryCache().error(R.drawable.logo).into(holder.icon);


		holder.pointsText.setText(ad.getDescription());
		holder.title.setText(ad.getTitle());
		holder.subtitle.setText(String.valueOf(ad.getCallToAction()));
		holder.subtitle.setVisibility(View.VISIBLE);
		holder.statusText.setVisibility(View.GONE);
		holder.dateText.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.VISIBLE);

		ad.setListener(this);
		// Maps each holder view to an ad part and starts tracking on the whole container.
		ad.withTitle(holder.title)
				.withDescription(holder.pointsText)
				.withIcon(holder.icon)
				.withCallToAction(holder.subtitle)
				.startTracking(context, holder.container);

		if(callback != null)
			callback.onAdBound(ad);
	}


	public void bindSponsoredAd(PubnativeAdModel ad, TaskViewHolder holder){

		holder.container.setVisibility(View.VISIBLE);
		Picasso.with(context).load(ad.getIconUrl()).skipMemoryCache().error(R.drawable.logo).into(holder.icon);
		holder.dateText.setVisibility(View.VISIBLE);
		holder.icon.setVisibility(View.VISIBLE);

		// dateText carries the Sponsored label and is then also registered as the call-to-action
		// view.
		holder.dateText.setText("Sponsored");

		ad.setListener(this);
		ad.withIcon(holder.icon)
				.withCallToAction(holder.dateText)
				.startTracking(context, holder.container);

		if(callback != null)
			callback.onAdBound(ad);
	}

}
