/*
 * Background task that asks ApiHelper to load count missions, starting at index start, into the
 * fragment's list view and displayed missions; doInBackground only delegates to loadRange, which
 * returns null.
 */
package com.torberio.bagibagi.fragment;

import android.os.AsyncTask;

import com.torberio.bagibagi.manager.api.ApiHelper;

class FetchRangeTask extends AsyncTask<Void, Void, String> {
    final MissionListFragment fragment;

    final int start;
    final int count;

    FetchRangeTask(MissionListFragment fragment, int start, int count) {
        this.fragment = fragment;
        this.start = start;
        this.count = count;
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadRange(params);
    }

    protected String loadRange(final Void... params) {
        ApiHelper.fetchRange(fragment.listView, fragment.rootView, fragment.displayedMissions, start, count);
        return null;
    }
}
