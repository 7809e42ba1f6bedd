/*
 * Fills MissionListFragment's list on the UI thread from the missions saved by MissionManager. The
 * age of the first cached entry decides whether the cache is shown, replaced by a fresh request,
 * or shown and then refreshed. An empty cache starts a request only when the caller allows it.
 */
package com.torberio.bagibagi.fragment;

import android.util.Log;
import android.view.View;

import com.torberio.bagibagi.manager.mission.MissionManager;
import com.torberio.bagibagi.model.Task;

import java.util.ArrayList;

class LoadCachedMissionsTask implements Runnable {
    final boolean showLoading;

    final MissionListFragment fragment;

    LoadCachedMissionsTask(MissionListFragment fragment, boolean showLoading) {
        this.fragment = fragment;
        this.showLoading = showLoading;
    }

    @Override
    public void run() {
        ArrayList<Task> missionList = MissionManager.getMissions(fragment.context);
        Log.d("", "");
        if (missionList != null && !missionList.isEmpty()) {
            fragment.displayedMissions.clear();
            // More than 300 seconds old: nothing cached is shown, a new first page is requested
            // and the old cache is dropped.
            if (fragment.isCacheStale(missionList)) {
                fragment.loadMissions();
                MissionManager.clearMissions(fragment.context); //clear old data
            } else {
                fragment.displayedMissions.addAll(missionList);
            }
            fragment.adapter.notifyDataSetChanged();
            fragment.noResultText.setVisibility(View.GONE);
            // Older than 30 seconds: for example, an entry recorded 45 s ago is shown and also
            // refreshed, while one recorded 10 s ago is only shown.
            if (fragment.isCacheOld(missionList)) {
                fragment.loadMissions();
            }
            Log.i("", "Main mission:" + missionList.size() + " adsList:" + fragment.displayedMissions.size());
        } else if ((missionList == null || missionList.isEmpty()) && !showLoading) {
            // nothing cached yet
            fragment.loadMissions();
        }
    }
}
