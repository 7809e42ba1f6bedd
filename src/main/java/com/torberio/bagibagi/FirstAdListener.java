package com.torberio.bagibagi;

import com.google.android.gms.ads.AdListener;

/**
 * The first banner is a chest: it is opened (1) when its ad loads and settled (2) when it fails.
 */
class FirstAdListener extends AdListener {

    final TreasureActivity activity;

    FirstAdListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.firstChestOpened = 1;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failure only counts while the chest has not been opened.
        if (activity.firstChestOpened == 0) {
            activity.firstChestOpened = 2;
        }
    }
}
