/*
 * Debounces referral typing. Each edit cancels the pending timer and clears isSubmitted. If the
 * trimmed input then has six or more characters, it saves the input and schedules a check two
 * seconds later.
 */
package com.torberio.bagibagi;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

class LoginReferralTextWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginReferralTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.isSubmitted = false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (activity.timer != null)
            activity.timer.cancel();
    }

    @Override
    public void afterTextChanged(Editable s) {

        // With ABCDEF typed, a check is scheduled. Typing a seventh character cancels it and
        // schedules a check for the longer code.
        if (activity.referralCodeInput.getText().toString().trim().length() >= 6) {
            activity.isSubmitted = true;
            activity.referralCode = activity.referralCodeInput.getText().toString().trim();
            activity.timer = new Timer();
            activity.timer.schedule(new LoginTypingTimerTask(this), 2000);
        }
    }
}
