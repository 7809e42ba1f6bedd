/*
 * Sets up a monetization session for the signed-in user and shows a rewarded offer wall once one
 * is loaded. The constructor stores the activity in a static field and starts the session.
 * createSessionCompleted then sets sessionReady and starts the first fetch, whose result reaches
 * NativeXAdEventListener and sets adReady. showOfferWall shows an ad only when both flags are true
 * and otherwise opens a loading page. All of this state is static, so every static call uses the
 * activity from the most recently built instance.
 */
package com.torberio.bagibagi.manager.nativex;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.LoadingPageNativeXActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.reward.Reward;
import com.nativex.monetization.communication.RedeemRewardData;
import com.nativex.monetization.enums.AdEvent;
import com.nativex.monetization.listeners.RewardListener;
import com.nativex.monetization.listeners.SessionListener;

public class NativeXRewardManager implements RewardListener, SessionListener {


    /**
     * sessionReady is written by createSessionCompleted and adReady by NativeXAdEventListener;
     * showReadyAd is tried only when both are true.
     */
    public static boolean sessionReady = false, adReady = false;
    static AdEvent lastAdEvent = null;
    static Activity activity;
    /**
     * A single listener serves the fetch and show calls, so every ad callback updates the same
     * static fields.
     */
    static NativeXAdEventListener adEventListener = new NativeXAdEventListener();

    /**
     * Set once the offer wall has been requested by the user
     */
    private static boolean offerWallRequested = false;

    /**
     * An instance must be built before showOfferWall is called, because that static method
     * dereferences the activity stored here.
     */
    public NativeXRewardManager(Activity activity) {
        this.activity = activity;
        createSession();
    }

    public void createSession() {
        AuthManager authManager = new AuthManager(activity);
        // The user id is passed as text, and session completion is reported to
        // createSessionCompleted on this instance.
        MonetizationManager.createSession(AppDelegate.getContext(), activity.getResources().getString(R.string.native_x_app_id), "" + authManager.getUserId(), this);
        MonetizationManager.setRewardListener(this);
    }

    public static void showOfferWall() {
        Log.d("Click button", "showOfferWall");
        offerWallRequested = true;
        if (sessionReady && adReady) {
            Log.d("ShowAd", "SHOW");
            MonetizationManager.showReadyAd(activity, activity.getResources().getString(R.string.native_x_placement_name), adEventListener);


        } else {
            Log.d("ShowAd", "Can't show ads but still button clicked");
            // When the session or the ad is not ready, the user is sent to
            // LoadingPageNativeXActivity, so the tap still gets a response.
            Intent intent = new Intent(activity, LoadingPageNativeXActivity.class);
            activity.startActivity(intent);
        }
    }


    @Override
    public void createSessionCompleted(boolean success, boolean allowAds, String failureReason) {
        if (success) {
            sessionReady = true;
            System.out.println("Wahoo! We are now ready to show an ad!");
            // This first fetch is what can later set adReady, through the shared listener.
            MonetizationManager.fetchAd(activity, "User Tap NativeX Offers Wall", this.adEventListener);

        } else {
            sessionReady = false;
            System.out.println("Oh no! Something isn't set up correctly - re-read the documentation or ask customer support for help https://selfservice.nativex.com/Help");


        }
    }


    @Override
    public void onRedeem(RedeemRewardData rewardData) {

        // Each reward in the redeem data is logged one by one before the alert is shown on the
        // stored activity.
        Reward[] rewards = rewardData.getRewards();
        int total = 0;
        //The Rewards are in an array because there can be more than one
        for (Reward reward : rewards) {
            //Log each of the attributes of the reward
            Log.d("SampleApp", "Reward: rewardName:" + reward.getRewardName() + " rewardId:" + reward.getRewardId() + " amount:" + Double.toString(reward.getAmount()));
            //Update running total of rewards
            total += reward.getAmount();
        }

        //Show the reward popup
        rewardData.showAlert(activity);
    }
}
