/*
 * Forwards each click on the view it is set on to VerificationActivity.submitCode and keeps no
 * state besides the activity.
 */
package com.torberio.bagibagi;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final VerificationActivity activity;

    ConfirmClickListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.submitCode();
    }
}
