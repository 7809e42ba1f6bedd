/*
 * Scroll listener for the login screen that does nothing: scroll changes are ignored and
 * handleTouch returns false for every touch.
 */
package com.torberio.bagibagi;

import android.view.MotionEvent;

import com.torberio.bagibagi.view.OnScrollViewListener;
import com.torberio.bagibagi.view.ScrollViewCustom;

class LoginScrollListener implements OnScrollViewListener {
    final LoginActivity activity;

    LoginScrollListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public void onScrollChanged(ScrollViewCustom scrollView, int x, int y, int oldX, int oldY) {

    }
}
