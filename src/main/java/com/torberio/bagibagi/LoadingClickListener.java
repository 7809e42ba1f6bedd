package com.torberio.bagibagi;

import android.view.View;

/**
 * A tap on the loading chest is counted and shows the interstitial, once.
 */
class LoadingClickListener implements View.OnClickListener {

    final TreasureActivity activity;

    LoadingClickListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.tapCount++;
        activity.loadInterstitial();
    }
}
