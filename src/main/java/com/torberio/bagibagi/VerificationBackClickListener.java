package com.torberio.bagibagi;

import android.view.View;

class VerificationBackClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    VerificationBackClickListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The header back button returns to login, where another number can be entered.
        activity.openLogin();
    }
}
