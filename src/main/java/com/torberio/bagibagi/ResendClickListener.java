/*
 * Forwards each click on the view it is set on to VerificationActivity.resendCode and keeps no
 * state besides the activity.
 */
package com.torberio.bagibagi;

import android.view.View;

class ResendClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    ResendClickListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.resendCode();
    }
}
