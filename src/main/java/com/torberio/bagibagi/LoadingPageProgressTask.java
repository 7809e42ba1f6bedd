/*
 * Polled by the loading page's timer. Each run adds 10 to secondsElapsed. Once
 * NativeXRewardManager reports both the session and the ad ready, it stops polling, closes the
 * page and shows the offer wall.
 */
package com.torberio.bagibagi;

import com.torberio.bagibagi.manager.nativex.NativeXRewardManager;

import java.util.TimerTask;

class LoadingPageProgressTask extends TimerTask  {
    final LoadingPageNativeXActivity activity;

    LoadingPageProgressTask(LoadingPageNativeXActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.secondsElapsed += 10;
        if (NativeXRewardManager.sessionReady && NativeXRewardManager.adReady) {
            activity.timer.cancel();
            activity.finish();
            NativeXRewardManager.showOfferWall();
        }
    }
}
