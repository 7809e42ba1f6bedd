/*
 * Logs each offer wall callback from the Supersonic SDK under the same tag as the log listener, so
 * the init, open, show, credit and close events can be followed in one log stream. None of these
 * methods changes app state. Failures are reported only through their error message.
 */
package com.torberio.bagibagi.manager.supersonic;

import android.util.Log;

import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;

public class SupersonicOfferwallListener implements OfferwallListener {


    @Override
    public void onOfferwallInitSuccess() {

        Log.d("SuperSonicManager ", "OfferWallListener onOfferwallInitSuccess");

    }

    @Override
    public void onOfferwallInitFail(SupersonicError supersonicError) {
        Log.d("SuperSonicManager ", "OfferWallListener supersonicError:" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallOpened() {
        Log.d("SuperSonicManager ", "OfferWallListener onOfferwallOpened");
    }

    @Override
    public void onOfferwallShowFail(SupersonicError supersonicError) {
        Log.d("SuperSonicManager ", "OfferWallListener SupersonicError:" + supersonicError.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        // Credits are only written to the log, and nothing is recorded locally.
        Log.d("SuperSonicManager ", "OfferWallListener onOfferwallAdCredited credits:" + credits + " totalCredits:" + totalCredits + " totalCreditsFlag:" + totalCreditsFlag);
        // The return value goes back to the SDK, and this listener answers false for every credit
        // event.
        return false;
    }

    @Override
    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) {
        Log.d("SuperSonicManager ", "OfferWallListener onGetOfferwallCreditsFail:" + supersonicError.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        Log.d("SuperSonicManager ", "OfferWallListener onOfferwallClosed");
    }


}
