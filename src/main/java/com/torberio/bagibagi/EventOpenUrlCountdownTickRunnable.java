/*
 * Performs one countdown tick on the UI thread. It hides the back button, shows the remaining
 * seconds and decrements displayedTime. When the count reaches zero, it restores the back button,
 * allows back again and cancels the timer.
 */
package com.torberio.bagibagi;

import android.util.Log;
import android.view.View;

class EventOpenUrlCountdownTickRunnable implements Runnable {
    final EventOpenUrlCountdownTask task;

    EventOpenUrlCountdownTickRunnable(EventOpenUrlCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.timerExpired = true;
        task.activity.backButton.setVisibility(View.GONE);
        task.activity.timerText.setVisibility(View.VISIBLE);
        task.activity.backAllowed=false;
        task.activity.timerText.setText("Tunggu " + task.activity.displayedTime + " detik");
        // The text shows the value before the decrement. Starting at 3, the ticks display 3, 2 and
        // 1, and the third tick ends the countdown.
        task.activity.displayedTime--;
        Log.i("", "timeDisplay " + task.activity.displayedTime);

        if (task.activity.displayedTime <= 0) {
            Log.i("", "timeDisplay end" + task.activity.displayedTime);
            task.activity.timerExpired = false;
            task.activity.backButton.setVisibility(View.VISIBLE);
            task.activity.timerText.setVisibility(View.GONE);
            task.activity.backAllowed = true;
            task.activity.timer.cancel();
        }
    }
}
