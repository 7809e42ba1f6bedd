/*
 * Timer task that forwards each tick to the UI thread via activity.activity, where
 * VerificationCountdownTickRunnable checks the code field.
 */
package com.torberio.bagibagi;

import java.util.TimerTask;

class VerificationCountdownTask extends TimerTask {
    final VerificationActivity activity;

    VerificationCountdownTask(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.activity.runOnUiThread(new VerificationCountdownTickRunnable(this));
    }
}
