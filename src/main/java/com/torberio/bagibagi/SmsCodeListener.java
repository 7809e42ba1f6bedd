package com.torberio.bagibagi;

/**
 * Puts the code read from the SMS into the code field; the auto-fill tick then submits it.
 */
class SmsCodeListener implements com.torberio.bagibagi.receiver.SmsCodeListener {
    final VerificationActivity activity;

    SmsCodeListener(VerificationActivity this_) {
        super();
        this.activity = this_;
    }

    @Override
    public void onCodeReceived(String code) {
        activity.codeInput.setText(code);
    }
}
