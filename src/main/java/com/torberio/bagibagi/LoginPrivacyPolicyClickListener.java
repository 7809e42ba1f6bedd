/*
 * Opens the privacy policy URL from resources in WebviewActivity, then records a Legals analytics
 * event that carries that same URL.
 */
package com.torberio.bagibagi;

import android.content.Intent;
import android.view.View;

class LoginPrivacyPolicyClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginPrivacyPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Read once into a local, so the opened page and the tracked event use the same URL.
        final String privacyPolicyUrl = activity.getResources().getString(R.string.privacy_police_url);
        Intent intent = new Intent(activity, WebviewActivity.class);
        intent.putExtra(WebviewActivity.EXTRA_URL, privacyPolicyUrl);
        // The policy page opens as a plain page, without the guide's OK/Cancel buttons.
        intent.putExtra(WebviewActivity.EXTRA_IS_GUIDE, false);
        activity.startActivity(intent);
        activity.trackEvent("Legals", "Viewed Privacy Policy", privacyPolicyUrl, 0);
    }
}
