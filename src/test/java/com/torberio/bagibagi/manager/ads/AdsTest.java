package com.torberio.bagibagi.manager.ads;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.model.Task;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 25: the sponsored slot on the home tab, the interstitial behind the balloon, the DFP banner rows of the missions list. */
public class AdsTest extends AppTestBase {

    @Test
    public void theHomeTabShowsASponsoredAdAndTheMissionsListRequestsItsBanners() throws Exception {
        signIn("+6281234500025", null);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.PACKAGE_USAGE_STATS);
        DFPBannerManager.getBanners().clear(); // a new process: no banners pooled by earlier tests' screens
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View slot = main.findViewById(R.id.ads_layout_container);
        idleUntil("the sponsored slot", () -> slot.getVisibility() == View.VISIBLE);
        assertEquals("Sponsored", ((TextView) main.findViewById(R.id.sponsored)).getText().toString());

        // the interstitial has not loaded here: a tap on the balloon opens nothing
        main.findViewById(R.id.icon_balon).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(MainActivity.TAB_MISSION_INDEX).select();
        final ListView list = (ListView) main.findViewById(R.id.list_event);
        idleUntil("the missions", () -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        ListAdapter adapter = list.getAdapter();
        int position = 0;
        while (((Task) adapter.getItem(position)).taskType != 7) {
            position++;
        }
        // the banner row as the list shows it when scrolled there
        View row = adapter.getView(position, null, list);
        DFPBannerManager banner = (DFPBannerManager) ((ViewGroup) row.findViewById(R.id.dfp_placement)).getChildAt(0);
        idleUntil("the banner request", () -> banner.primaryAd.getAdListener() != null);
        PublisherAdView ad = (PublisherAdView) row.findViewById(R.id.publisherAdView);
        assertTrue(ad.isLoading());
        assertEquals(app.getString(R.string.banner_ad_unit_id_bagibagi_banner), ad.getAdUnitId());

        // the SDK fails (no ad network here), as it would after its time-out: the banner stays unloaded
        ad.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        assertFalse(banner.primaryAdLoaded);
        ad.getAdListener().onAdLoaded();
        assertTrue(banner.primaryAdLoaded);
    }

    @Test
    public void adRequestsCarryTheLiveFixWhenItHasNoAddressAndNoGeolocationIsSaved() {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-6.2);
        fix.setLongitude(106.8);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ((AppDelegate) app).startLocationUpdates();
        // the location the banner and interstitial requests are built with (the geocoder finds no address here)
        Location asked = LocationUtils.getCurrentLocation();
        assertEquals(-6.2, asked.getLatitude(), 0);
        assertEquals(106.8, asked.getLongitude(), 0);
    }
}
