/*
 * Watches LoginActivity's number field. Only afterTextChanged acts, so the button state is read
 * from the text once the edit has been applied.
 */
package com.torberio.bagibagi;

import android.text.Editable;
import android.text.TextWatcher;

class LoginPhoneTextWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginPhoneTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * Left empty because the text before the change is not needed.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Left empty because the text during the change is not needed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of the number re-evaluates the continue button state.
        activity.updateContinueButton();
    }
}
