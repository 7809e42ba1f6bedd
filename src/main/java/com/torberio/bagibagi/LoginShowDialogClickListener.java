/*
 * Click handler that opens the referral-code page by calling toggleReferralPage with true.
 */
package com.torberio.bagibagi;

import android.view.View;

class LoginShowDialogClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginShowDialogClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleReferralPage(true);
    }
}
