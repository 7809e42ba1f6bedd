package com.torberio.bagibagi;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    ConfirmClickListener(VerificationActivity this_) {
        super();
        this.activity = this_;
    }

    @Override
    public void onClick(View view) {
        activity.submitCode();
    }
}
