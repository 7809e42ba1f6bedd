/*
 * Any change to the watched checkbox, checked or unchecked, asks the login screen to refresh its
 * continue button.
 */
package com.torberio.bagibagi;

import android.widget.CompoundButton;

class LoginCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LoginActivity activity;

    LoginCheckedChangeListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateContinueButton();
    }
}
