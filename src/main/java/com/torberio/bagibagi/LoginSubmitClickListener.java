/*
 * On submit, hides the keyboard. It continues only if the privacy checkbox is checked, and
 * otherwise shows a dismissable privacy notice. The click is tracked either way.
 */
package com.torberio.bagibagi;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.torberio.bagibagi.view.MessageDialog;

class LoginSubmitClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginSubmitClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden before branching, so it closes whichever path follows.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        if (activity.privacyCheckBox.isChecked()) {
            activity.onContinueClicked();
        } else {
            activity.showNotification(activity.getResources().getString(R.string.wording_title_dialog_notification), activity.getResources().getString(R.string.wording_notif_privacy_and_policy), MessageDialog.TYPE_DISMISS, activity);
        }
        // Tracked after both branches, so rejected submissions are counted too.
        activity.trackEvent("Accounts", "Submitted Registration Form", "Button Hit", 0);
    }
}
