package com.torberio.bagibagi;

/**
 * Puts the code read from the SMS into the code field; the auto-fill tick then submits it.
 */
class SmsCodeListener implements com.torberio.bagibagi.receiver.SmsCodeListener {
    final VerificationActivity activity;

    SmsCodeListener(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeReceived(String code) {
        activity.codeInput.setText(code);
    }
}
