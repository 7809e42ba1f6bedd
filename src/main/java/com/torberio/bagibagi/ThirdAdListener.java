package com.torberio.bagibagi;

import com.google.android.gms.ads.AdListener;

/**
 * The third banner is a chest: it is opened (1) when its ad loads and settled (2) when it fails.
 * The count is saved once every chest is settled.
 */
class ThirdAdListener extends AdListener {

    final TreasureActivity activity;

    ThirdAdListener(TreasureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        settle(1);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        settle(2);
    }

    private void settle(int state) {
        if (activity.thirdChestOpened == 0) {
            activity.thirdChestOpened = state;
            if (activity.allChestsOpened()) {
                activity.submitChestOpened();
            }
        }
    }
}
