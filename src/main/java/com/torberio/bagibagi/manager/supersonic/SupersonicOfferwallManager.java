/*
 * Wraps the Supersonic SDK singleton for one activity and one offer wall placement. The
 * constructor registers the log and offer wall listeners before calling initOfferwall, so the init
 * callbacks already reach them. showOfferwall then opens the wall for the stored placement. The
 * host activity has to forward its onResume and onPause calls to the matching methods here.
 */
package com.torberio.bagibagi.manager.supersonic;

import android.app.Activity;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.supersonic.mediationsdk.logger.LogListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class SupersonicOfferwallManager {
    Activity activity;
    LogListener logListener = new SupersonicLogListener(this);
    private Supersonic supersonic;
    private String offerwallPlacement;

    public SupersonicOfferwallManager(Activity activity, String offerwallPlacement) {
        supersonic= SupersonicFactory.getInstance();
        this.activity = activity;
        this.offerwallPlacement = offerwallPlacement;
        setupListeners();
        initOfferwall();
    }


    private void setupListeners() {
        supersonic.setLogListener(logListener);
        supersonic.setOfferwallListener(new SupersonicOfferwallListener());
    }

    private void initOfferwall() {

        AuthManager authManager = new AuthManager(activity);
        // The offer wall is tied to the current user by their id, given as a string, together with
        // the app key read from resources.
        supersonic.initOfferwall(activity, activity.getResources().getString(R.string.super_sonic_key), String.valueOf(authManager.getUserId()));
    }

    public void showOfferwall() {
        supersonic.showOfferwall(offerwallPlacement);
    }

    public void onResume(){
        // The null check only guards the case where getInstance returned null in the constructor.
        if (supersonic!=null) {
            supersonic.onResume(activity);
        }
    }

    public void onPause(){

        if (supersonic!=null) {
            supersonic.onPause(activity);
        }
    }
}
