package com.torberio.bagibagi;

class LoginReferralHideRunnable implements Runnable {
    final LoginReferralHideTask task;

    LoginReferralHideRunnable(LoginReferralHideTask this_) {
        super();
        this.task = this_;
    }

    @Override
    public void run() {
        // Closes the referral page once a code has been accepted.
        task.callback.activity.toggleReferralPage(false);
    }
}
