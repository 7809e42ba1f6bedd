/*
 * Background task that asks ApiHelper to load one page of missions into the fragment's list view
 * and displayed missions; doInBackground only delegates to loadPage, which returns null.
 */
package com.torberio.bagibagi.fragment;

import android.os.AsyncTask;

import com.torberio.bagibagi.manager.api.ApiHelper;

class FetchTask extends AsyncTask<Void, Void, String> {
    final MissionListFragment fragment;

    final int page;

    FetchTask(MissionListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    protected String doInBackground(Void... params) {
        return loadPage(params);
    }

    protected String loadPage(final Void... params) {
        ApiHelper.fetchPage(fragment.listView, fragment.rootView, fragment.displayedMissions, this.page);
        return null;
    }
}
