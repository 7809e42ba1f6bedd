package com.torberio.bagibagi;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    ResendClickListener(VerificationActivity this_) {
        super();
        this.activity = this_;
    }

    @Override
    public void onClick(View view) {
        activity.resendCode();
    }
}
