/*
 * Runs on the UI thread to close the referral page through the callback's activity after a
 * successful check.
 */
package com.torberio.bagibagi;

class LoginReferralHideRunnable implements Runnable {
    final LoginReferralHideTask task;

    LoginReferralHideRunnable(LoginReferralHideTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.callback.activity.toggleReferralPage(false);
    }
}
