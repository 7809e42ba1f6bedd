package com.torberio.bagibagi.manager.tutorial;

import android.app.Activity;

import java.util.TimerTask;

/**
 * Runs once on the Timer's background thread and passes the view work to the activity's UI thread.
 */
class IntroductionTimerTask extends TimerTask {
    final IntroductionTutorialManager owner;
    final Activity activity;

    IntroductionTimerTask(IntroductionTutorialManager introductionTutorialManager, Activity activity) {

        owner = introductionTutorialManager;
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new IntroductionUiUpdater(this));
    }
}
