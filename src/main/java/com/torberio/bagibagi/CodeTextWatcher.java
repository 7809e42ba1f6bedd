package com.torberio.bagibagi;

import android.text.Editable;
import android.text.TextWatcher;

class CodeTextWatcher implements TextWatcher {
    final VerificationActivity activity;

    CodeTextWatcher(VerificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The strip shows the typed digits and a dash for each of the four slots still empty.
        StringBuilder strip = new StringBuilder(s.toString());
        while (strip.length() < 4) {
            strip.append('-');
        }
        activity.stripNumber.setText(strip.toString());
        activity.updateConfirmButton();
    }
}
