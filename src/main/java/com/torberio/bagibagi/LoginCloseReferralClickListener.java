/*
 * Click handler that logs the close and hides the referral-code page by calling toggleReferralPage
 * with false.
 */
package com.torberio.bagibagi;

import android.util.Log;
import android.view.View;

class LoginCloseReferralClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginCloseReferralClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Log.i("", "closeInputReferralPage:close");
        activity.toggleReferralPage(false);
    }
}
