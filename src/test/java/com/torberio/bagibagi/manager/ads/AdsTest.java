package com.torberio.bagibagi.manager.ads;

import android.Manifest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the sponsored slot on the home tab, the DFP banner rows of the missions list, the interstitial. */
public class AdsTest extends AppTestBase {

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        signIn("+6281234500025", null);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.PACKAGE_USAGE_STATS);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("T setup " + (System.currentTimeMillis() - t0));
        final View slot = main.findViewById(R.id.ads_layout_container);
        idleUntil("the sponsored slot", () -> slot.getVisibility() == View.VISIBLE);
        System.out.println("T slot " + (System.currentTimeMillis() - t0));
        System.out.println("SLOT " + ((TextView) main.findViewById(R.id.sponsored)).getText());
        main.findViewById(R.id.icon_balon).performClick();
        System.out.println("NEXT " + shadowOf(main).getNextStartedActivity());
        System.out.println("INTER loading? " + InterstitialManager.listener);
        ((android.support.design.widget.TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        final ListView list = (ListView) main.findViewById(R.id.list_event);
        idleUntil("missions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        System.out.println("T list " + (System.currentTimeMillis() - t0));
        android.widget.ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            com.torberio.bagibagi.model.Task t = (com.torberio.bagibagi.model.Task) adapter.getItem(i);
            if (t.taskType == 7) {
                View row = adapter.getView(i, null, list);
                PublisherAdView ad = (PublisherAdView) row.findViewById(R.id.publisherAdView);
                System.out.println("ROW " + i + " ad=" + ad + (ad == null ? "" : " loading=" + ad.isLoading() + " listener=" + ad.getAdListener()+ " unit=" + ad.getAdUnitId() + " size=" + ad.getAdSize()));
            }
        }
        for (DFPBannerManager b : DFPBannerManager.getBanners()) System.out.println("POOL " + b.index + " loading=" + b.primaryAd.isLoading() + " l=" + b.primaryAd.getAdListener());
        System.out.println("BANNERS " + DFPBannerManager.getBanners().size());
        System.out.println("T end " + (System.currentTimeMillis() - t0));
    }
}
