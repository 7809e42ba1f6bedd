/*
 * A LinearLayout that holds two DFP banner views, plus a static list that keeps banner instances
 * across screens. Construction inflates the layout, looks up both views and starts a DFPLoadTask,
 * which posts AdsLoadRunnable to the UI thread to request ads; the listeners it attaches set
 * primaryAdLoaded and secondaryAdLoaded. ensureBanners fills the shared list up to a given count
 * through BannerCreator on the UI thread, and getBanners returns that same list.
 */
package com.torberio.bagibagi.manager.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.torberio.bagibagi.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.List;

public class DFPBannerManager extends LinearLayout {

    PublisherAdView primaryAd;
    PublisherAdView secondaryAd;
    Context context;
    boolean primaryAdLoaded;
    boolean secondaryAdLoaded;
    /**
     * Shared by every instance; BannerCreator creates entry i with index i, and PrimaryAdListener
     * uses that index in its log output.
     */
    static List<DFPBannerManager> banners = new ArrayList<DFPBannerManager>();
    int index;
    public DFPBannerManager(Context context,int index) {
        super(context);
        this.context = context;
        this.index = index;
        inflateAds();
    }

    public DFPBannerManager(Context context, AttributeSet attrs,int index) {
        super(context, attrs);
        this.context = context;
        this.index = index;
        inflateAds();
    }

    public void inflateAds() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.mission_layout_ads_dfp_cell, this);
        if(primaryAd == null) primaryAd = (PublisherAdView)findViewById(R.id.publisherAdView);
        if(secondaryAd == null) secondaryAd = (PublisherAdView)findViewById(R.id.publisherAdView2);
        loadAds();
    }

    public PublisherAdView getAds(){
        return primaryAd;
    }

    public void loadAds(){
        DFPLoadTask task = new DFPLoadTask(this);
        task.execute();

    }

    /**
     * The context is cast to Activity to post BannerCreator. Called from a background thread, the
     * list fills later, so getBanners right after may not yet hold totalBanners entries.
     */
    public static void ensureBanners(Context context,int totalBanners){
        ((Activity)context).runOnUiThread(new BannerCreator(totalBanners,context));
    }

    public static List<DFPBannerManager> getBanners(){
        return banners;
    }


}
