/*
 * Waits for an animation to end, then moves focus to the referral code input. Start and repeat
 * events are ignored.
 */
package com.torberio.bagibagi;

import android.view.animation.Animation;

class LoginFocusAnimationListener implements Animation.AnimationListener {
    final LoginActivity activity;

    LoginFocusAnimationListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.findViewById(R.id.input_referral_code).requestFocus();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
