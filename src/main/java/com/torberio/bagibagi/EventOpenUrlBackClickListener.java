package com.torberio.bagibagi;

import android.view.View;

/**
 * Header back button of the mission page: same as the back key.
 */
class EventOpenUrlBackClickListener implements View.OnClickListener {
    final EventOpenUrlActivity activity;

    EventOpenUrlBackClickListener(EventOpenUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
