package com.torberio.bagibagi;

import android.view.View;

/**
 * A tap on the result shows the interstitial, once.
 */
class NotLuckyClickListener implements View.OnClickListener {

    final TreasureActivity activity;

    NotLuckyClickListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.loadInterstitial();
    }
}
