/*
 * Shows the user's referral code under a message built from the stored host and claim point
 * amounts, and wires the share and copy buttons to listener objects that hold this fragment.
 * newInstance records a page position, which appears only in debug mode. Share results come back
 * through onActivityResult, where code 1001 reports a share and other codes go to the Facebook
 * callback manager if one exists.
 */
package com.torberio.bagibagi.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RedeemHelper;
import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.socialmedia.FacebookShareHelper;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.view.CustomTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class ShareReferralFragment extends Fragment {
    private View rootView;
    /**
     * Position set by newInstance; read only for the debug text in bindViews.
     */
    private int pagePosition;
    /**
     * Package-visible and set in bindViews from AuthManager, after which code in this package can
     * read it.
     */
    String referralCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_share_referral, null);
        bindViews(getActivity());
        trackScreen();
        return rootView;
    }

    /**
     * Stores the position on the new fragment; only the debug line in bindViews reads it.
     */
    public static ShareReferralFragment newInstance(int position) {
        ShareReferralFragment fragment = new ShareReferralFragment();
        fragment.pagePosition = position;
        return fragment;
    }

    public void bindViews(final Context context) {

        CustomTextView wordingDialogReferral = (CustomTextView) rootView.findViewById(R.id.wording_dialog_referral);
        CustomTextView userReferralCode = (CustomTextView) rootView.findViewById(R.id.user_referral_code);
        Button btnShareRefferal = (Button) rootView.findViewById(R.id.btnShareReferral);
        Button btnCopyReferral = (Button) rootView.findViewById(R.id.btnCopyReferral);
        CustomTextView informationTxt = (CustomTextView) rootView.findViewById(R.id.informationTxt);
        int referralHostPoints = ReferralPrefs.getReferralHostPoints(context);
        int referralClaimPoints = ReferralPrefs.getReferralClaimPoints(context);
        // Both point amounts become strings and fill the wording resource's two placeholders in
        // order, host first: with host 500 and claim 250, the first placeholder gets "500" and the
        // second "250".
        String messageFormat = String.format(context.getResources().getString(R.string.wording_dialog_referral), "" + referralHostPoints, "" + referralClaimPoints);
        AuthManager authManager = new AuthManager(context);

        wordingDialogReferral.setText(messageFormat);
        referralCode = authManager.getReferralCode();
        userReferralCode.setText(referralCode);

        // In debug builds the info line shows the debug flag, the screen resource value and the
        // page position; otherwise it keeps its layout text.
        if (AppConfig.isDebugMode) {
            informationTxt.setText("is DEBUG :"+AppConfig.isDebugMode+" screen type :"+getResources().getString(R.string.screen)+" page_position:"+pagePosition);
        }

        // Both listeners receive this fragment; the share listener also gets the AuthManager built
        // above, and the copy listener gets the context.
        btnShareRefferal.setOnClickListener(new ShareReferralClickListener(this, authManager));
        btnCopyReferral.setOnClickListener(new CopyReferralClickListener(this, context));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("", "onActivityResult More Page View resultCode : " + resultCode + " requestCode:" + requestCode);
        // Same handling as the menu page: 1001 reports a completed share for the client id, and
        // other codes go to the Facebook callback manager if one has been created.
        if (resultCode == 1001) {
            RedeemHelper.reportShare(getActivity(), RequestParams.CLIENT_ID);
        } else if (FacebookShareHelper.callbackManager != null) {
            FacebookShareHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sends one event with the numeric value to Google Analytics and one without it to Mixpanel;
     * the context argument is not used.
     */
    public void logReferralEvent(final Context context, String category, String actionName, String label, int value) {
        GoogleAnalyticsManager.logEvent(category,actionName,label,value);
        MixpanelManager.trackEvent(category, actionName, label);
    }

    /**
     * Records one screen view named after this class each time the view is created.
     */
    public void trackScreen() {
        Tracker t = GoogleAnalyticsManager.getTracker();
        t.setScreenName(ShareReferralFragment.class.getName());
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }
}
