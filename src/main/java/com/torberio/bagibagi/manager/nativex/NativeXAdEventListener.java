/*
 * Turns ad lifecycle callbacks into the static state of NativeXRewardManager, which checks adReady
 * before it shows an ad. After a dismissal or an error the ad is used up, so adReady is cleared
 * and a new fetch is started on the same placement. The listener passes itself to that fetch, so
 * the next callback arrives here again.
 */
package com.torberio.bagibagi.manager.nativex;

import android.util.Log;

import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.OnAdEventV2;
import com.nativex.monetization.mraid.AdInfo;

class NativeXAdEventListener implements OnAdEventV2 {


    @Override
    public void onEvent(AdEvent adEvent, AdInfo adInfo, String error) {
        // Any event other than these four goes to default and leaves the shared state unchanged.
        switch (adEvent) {
            case FETCHED:
                NativeXRewardManager.lastAdEvent = AdEvent.FETCHED;
                NativeXRewardManager.adReady = true;
                Log.d("ShowAd", "FETCHED");
                break;
            case NO_AD:
                NativeXRewardManager.lastAdEvent = AdEvent.NO_AD;
                NativeXRewardManager.adReady = false;
                Log.d("ShowAd", "NO AD");
                break;
            case DISMISSED:
                NativeXRewardManager.adReady = false;
                NativeXRewardManager.lastAdEvent = null;
                // Fetching again right away keeps the placement stocked, so a later showOfferWall
                // can find adReady true again.
                MonetizationManager.fetchAd(NativeXRewardManager.activity, adInfo.getPlacement(),
                        this);
                break;
            case ERROR:
                NativeXRewardManager.lastAdEvent = AdEvent.ERROR;
                NativeXRewardManager.adReady = false;
                NativeXRewardManager.lastAdEvent = null;
                MonetizationManager.fetchAd(NativeXRewardManager.activity, adInfo.getPlacement(),
                        this);

                System.out.println("Error: " + error);
                break;
            default:
                break;
        }

    }

}
