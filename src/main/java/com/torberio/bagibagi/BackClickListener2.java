package com.torberio.bagibagi;

import android.view.View;

/**
 * Header back button of the mission page: same as the back key.
 */
class BackClickListener2 implements View.OnClickListener {
    final EventOpenUrlActivity activity;

    BackClickListener2(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
