/*
 * Runnable that sends impressions for the fragment's displayed missions, reports its mission list
 * as list ads, then empties that list so the next batch starts fresh.
 */
package com.torberio.bagibagi.fragment;

import com.torberio.bagibagi.manager.api.ApiHelper;

class ClearImpressionsRunnable implements Runnable {
    final MissionListFragment fragment;

    ClearImpressionsRunnable(MissionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {

        ApiHelper.sendImpressions(fragment.displayedMissions, fragment.missionList);
        ApiHelper.reportAds(fragment.getActivity(), fragment.missionList, "impression_ads_list");
        fragment.missionList.clear();
    }
}
