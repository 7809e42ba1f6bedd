package com.torberio.bagibagi;

import com.torberio.bagibagi.receiver.SmsCodeListener;

/**
 * Puts the code read from the SMS into the code field; the auto-fill tick then submits it.
 */
class VerificationSmsCodeListener implements SmsCodeListener {
    final VerificationActivity activity;

    VerificationSmsCodeListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeReceived(String code) {
        activity.codeInput.setText(code);
    }
}
