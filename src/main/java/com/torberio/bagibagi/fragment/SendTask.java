/*
 * Background task that asks ApiHelper to send impressions for one page of the fragment's displayed
 * missions together with its mission list; doInBackground only delegates to sendImpressions, which
 * returns null.
 */
package com.torberio.bagibagi.fragment;

import android.os.AsyncTask;

import com.torberio.bagibagi.manager.api.ApiHelper;

class SendTask extends AsyncTask<Void, Void, String> {
    final MissionListFragment fragment;

    final int page;

    SendTask(MissionListFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    protected String doInBackground(Void... params) {
        return sendImpressions(params);
    }

    protected String sendImpressions(final Void... params) {
        ApiHelper.sendImpression(fragment.displayedMissions, page, fragment.missionList);
        return null;
    }
}
