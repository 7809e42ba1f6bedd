/*
 * Timer task that hands each countdown tick to the UI thread via activity.activity, because Timer
 * threads must not touch views.
 */
package com.torberio.bagibagi;

import java.util.TimerTask;

class EventOpenUrlCountdownTask extends TimerTask {
    final EventOpenUrlActivity activity;

    EventOpenUrlCountdownTask(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.runOnUiThread(new EventOpenUrlCountdownTickRunnable(this));
    }
}
