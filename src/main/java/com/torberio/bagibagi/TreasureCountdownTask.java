package com.torberio.bagibagi;

import android.widget.TextView;

import java.util.TimerTask;

/**
 * One second of the treasure screen's close countdown. It starts once the lucky check has
 * answered, so its first tick ends the loading animation and shows the result; the close text
 * counts closeDelaySeconds down, and at zero the chests (ad slots) opened during the visit are
 * saved and the close button is enabled.
 */
class TreasureCountdownTask extends TimerTask {

    final TreasureActivity activity;
    private boolean resultShown;

    TreasureCountdownTask(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Ticks run on the timer thread, so the views are changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        });
    }

    final void tick() {
        if (!resultShown) {
            resultShown = true;
            activity.hideLoading();
        }
        if (activity.closeDelaySeconds > 0) {
            ((TextView) activity.findViewById(R.id.close_duration)).setText(String.valueOf(activity.closeDelaySeconds));
            activity.closeDelaySeconds--;
        } else if (!activity.closeEnabled) {
            activity.submitChestOpened();
            activity.enableCloseButton();
        }
    }
}
