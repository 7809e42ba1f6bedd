/*
 * Fires after the typing pause. If isSubmitted is still true, it posts the referral check to the
 * UI thread; otherwise it does nothing.
 */
package com.torberio.bagibagi;

import android.util.Log;

import java.util.TimerTask;

class LoginTypingTimerTask extends TimerTask {
    final LoginReferralTextWatcher watcher;

    LoginTypingTimerTask(LoginReferralTextWatcher watcher) {
        this.watcher = watcher;
    }

    @Override
    public void run() {
        if (watcher.activity.isSubmitted) {
            Log.i("", "timerTyping:done");

            watcher.activity.runOnUiThread(new LoginTypingDoneRunnable(this));
        }
    }
}
