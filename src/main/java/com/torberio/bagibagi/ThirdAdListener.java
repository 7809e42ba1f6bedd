package com.torberio.bagibagi;

import com.google.android.gms.ads.AdListener;

/**
 * The third banner is a chest: it is opened (1) when its ad loads and settled (2) when it fails.
 */
class ThirdAdListener extends AdListener {

    final TreasureActivity activity;

    ThirdAdListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.thirdChestOpened = 1;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // A failure only counts while the chest has not been opened.
        if (activity.thirdChestOpened == 0) {
            activity.thirdChestOpened = 2;
        }
    }
}
