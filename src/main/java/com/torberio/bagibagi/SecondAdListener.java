package com.torberio.bagibagi;

import com.google.android.gms.ads.AdListener;

/**
 * The second banner is a chest: it is opened (1) when its ad loads and settled (2) when it fails.
 */
class SecondAdListener extends AdListener {

    final TreasureActivity activity;

    SecondAdListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.secondChestOpened = 1;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failure only counts while the chest has not been opened.
        if (activity.secondChestOpened == 0) {
            activity.secondChestOpened = 2;
        }
    }
}
