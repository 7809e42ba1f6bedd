/*
 * Runs on the UI thread to verify the referral code that the text watcher last saved on the
 * activity.
 */
package com.torberio.bagibagi;

class LoginTypingDoneRunnable implements Runnable {
    final LoginTypingTimerTask task;

    LoginTypingDoneRunnable(LoginTypingTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.watcher.activity.verifyReferralCode(task.watcher.activity.referralCode);
    }
}
