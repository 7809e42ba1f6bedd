package com.torberio.bagibagi;

import android.app.Activity;
import android.view.View;

/**
 * Header back button of About Us: closes the screen.
 */
class BackClickListener implements View.OnClickListener {
    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
