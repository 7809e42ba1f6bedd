package com.torberio.bagibagi;

import android.view.View;

/**
 * The close text leaves the treasure screen the same way back does: only once the countdown has
 * enabled it, returning the reward.
 */
class CloseButtonListener implements View.OnClickListener {

    final TreasureActivity activity;

    CloseButtonListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
