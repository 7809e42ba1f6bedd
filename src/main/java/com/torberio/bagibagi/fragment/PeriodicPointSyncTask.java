/*
 * A timer task that, when run, asks HomeFragment for periodic point and user point data, skipping
 * both while the fragment has no context or is not added. callFrom is only logged.
 */
package com.torberio.bagibagi.fragment;

import android.util.Log;

import java.util.TimerTask;

class PeriodicPointSyncTask extends TimerTask {
    final HomeFragment fragment;
    final String callFrom;

    PeriodicPointSyncTask(HomeFragment fragment, String callFrom) {
        this.fragment = fragment;
        this.callFrom = callFrom;
    }

    @Override
    public void run() {
        Log.i("", "start periodicPointSync one callFrom:" + callFrom);
        // TimerTask.run executes on the timer's thread, so the fragment may have detached by then.
        if (fragment.context != null && fragment.isAdded()) {
            fragment.requestPeriodicPoint("RETRIVE_USER_PERIODIC_POINT_SYNC_TAG", "startSyncPoint");
            fragment.requestPoints("RETRIVE_USER_POINT_SYNC_TAG");
        }
    }
}
