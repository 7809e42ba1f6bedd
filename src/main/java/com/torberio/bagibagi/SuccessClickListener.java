package com.torberio.bagibagi;

import android.view.View;

/**
 * A tap on the result shows the interstitial, once.
 */
class SuccessClickListener implements View.OnClickListener {

    final TreasureActivity activity;

    SuccessClickListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadInterstitial();
    }
}
