/*
 * A one-shot timer task. It hands the clearing of the tutorial highlights to the UI thread,
 * because the Timer fires on its own background thread.
 */
package com.torberio.bagibagi.manager.tutorial;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;

class IntroductionTimerTask extends TimerTask {
    final IntroductionTutorialManager owner;
    final Activity activity;
    final Timer timer;

    IntroductionTimerTask(IntroductionTutorialManager introductionTutorialManager, Activity activity, Timer timer) {

        owner = introductionTutorialManager;
        this.activity = activity;
        this.timer = timer;
    }

    @Override
    public void run() {
        // Views may only be changed on the UI thread, so the work is posted through runOnUiThread.
        activity.runOnUiThread(new IntroductionUiUpdater(this));
        // the task runs once: its timer's thread ends with it
        timer.cancel();
    }
}
