/*
 * One-shot timer task that posts the referral page close to the UI thread, then cancels the
 * callback's hideTimer so its thread ends.
 */
package com.torberio.bagibagi;

import java.util.TimerTask;

class LoginReferralHideTask extends TimerTask {
    final LoginReferralCodeRequestCallback callback;

    LoginReferralHideTask(LoginReferralCodeRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.runOnUiThread(new LoginReferralHideRunnable(this));
        callback.hideTimer.cancel();
    }
}
