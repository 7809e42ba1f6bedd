/*
 * A RelativeLayout that shows one Pubnative native ad and passes its events to a TreasureListener
 * along with indexAds. loadAds starts a network request, and TreasureLoadListener then either
 * calls bindAd with the result or hides the call-to-action and reports the failure. bindAd fills
 * the icon, title, description and call-to-action, swaps the placeholder for the ad views,
 * registers this view as the ad's listener and starts tracking on the container. Impressions and
 * clicks come back here and are forwarded with the index, so the index and listener should be set
 * before loadAds is called.
 */
package com.torberio.bagibagi.manager.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.R;
import com.squareup.picasso.Picasso;

import net.pubnative.mediation.request.PubnativeNetworkRequest;
import net.pubnative.mediation.request.model.PubnativeAdModel;

public class AdsTreasurePubnativeLayout extends RelativeLayout implements PubnativeAdModel.Listener {

    private TextView placeholderText;
    private ImageView icon;
    private TextView title;
    private TextView desc;
    private TextView sponsored;
    private LinearLayout container;
    TextView cta;
    private PubnativeAdModel adModel;
    public TreasureListener treasureListener;

    /**
     * Slot position set by the owner and reported back with failure, impression and click
     * callbacks; it stays 0 until setIndexAds is called.
     */
    private int indexAds;



    public AdsTreasurePubnativeLayout(Context context) {
        super(context);
        inflateViews();
    }

    public AdsTreasurePubnativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public AdsTreasurePubnativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    public void inflateViews() {

        // When the view tree observer is no longer alive, inflation is skipped and every child
        // view field stays null.
        if (this == null || !this.getViewTreeObserver().isAlive())
            return;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ads_treasure_pubnative, this);
        container = (LinearLayout)findViewById(R.id.ads_layout_container);
        icon = (ImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);
        sponsored = (TextView) findViewById(R.id.sponsored);
        placeholderText = (TextView) findViewById(R.id.placeholder_text);
        cta = (TextView) findViewById(R.id.cta);
    }
    public void loadAds(String zoneId)
    {
        PubnativeNetworkRequest networkRequest = new PubnativeNetworkRequest();
        // The request uses the application context from AppDelegate, the token from string
        // resources and the caller's zone id; the outcome arrives through TreasureLoadListener.
        networkRequest.start(AppDelegate.context,getResources().getString(R.string.pubnative_token),zoneId, new TreasureLoadListener(this));

    }


    final void bindAd(PubnativeAdModel ad) {
        // A null model is ignored: the views keep their current state and the TreasureListener
        // hears nothing.
        if (ad != null) {

            adModel = ad;

            // The icon is fetched without reading Picasso's memory cache and falls back to the
            // logo drawable if loading fails.
            Picasso.with(getContext()).load(adModel.getIconUrl()).skipMemoryCache().error(R.drawable.logo).into(icon);
            desc.setText(adModel.getDescription());
            title.setText(adModel.getTitle());

            cta.setText(String.valueOf(adModel.getCallToAction()));
            cta.setVisibility(View.VISIBLE);
            placeholderText.setVisibility(View.GONE);
            sponsored.setVisibility(View.VISIBLE);
            icon.setVisibility(View.VISIBLE);

            ad.setListener(this);
            // Hands the bound views and container to the ad model for tracking; impressions and
            // clicks then come back through onAdImpressionConfirmed and onAdClick.
            ad.withTitle(title).withDescription(desc).withIcon(icon).withCallToAction(cta).startTracking(getContext(), container);

            if (getTreasureListener() != null) {
                treasureListener.onAdLoaded(ad);
            }
        }
    }

    @Override
    public void onAdImpressionConfirmed(PubnativeAdModel ad) {
        if (getTreasureListener() != null) {
            treasureListener.onAdImpression(ad,getIndexAds());
        }
    }

    @Override
    public void onAdClick(PubnativeAdModel ad) {
        if (getTreasureListener() != null) {
            treasureListener.onAdClicked(ad,getIndexAds());
        }
    }

    public int getIndexAds() {
        return indexAds;
    }

    public void setIndexAds(int indexAds) {
        this.indexAds = indexAds;
    }

    public TreasureListener getTreasureListener() {
        return treasureListener;
    }

    public void setTreasureListener(TreasureListener treasureListener) {
        this.treasureListener = treasureListener;
    }

}
