package com.torberio.bagibagi.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.ShareIntentAdapter;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.socialmedia.FacebookShareHelper;
import com.torberio.bagibagi.socialmedia.TwitterManagerActivity;

import java.util.List;

/**
 * Shares the app (or, with isReferral, the user's referral link) to Facebook, Twitter or another
 * app, and reports a finished share to the server. shareSource is 1 (share from the toolbar or a
 * menu) or 2 (after a redeem).
 */
public class RedeemHelper {
    /** TwitterManagerActivity answers 1001 when the tweet was posted, -1001 when it failed. */
    public static final int TWITTER_REQUEST_CODE = 1001;

    /** Facebook link share; FacebookShareCallback reports a successful share. */
    public static void share(Fragment fragment, Activity activity, int shareSource, boolean isReferral) {
        FacebookShareHelper.shareLink(fragment, activity, new FacebookShareCallback(activity, shareSource, isReferral), isReferral);
    }

    /** Twitter share; the result code reaches the activity's onActivityResult. */
    public static void share(Activity activity, int shareSource, boolean isReferral) {
        Intent intent = new Intent(activity, TwitterManagerActivity.class);
        intent.putExtra("TYPE_SHARE", shareSource);
        intent.putExtra("IS_SHARE_REFERRAL", isReferral);
        activity.startActivityForResult(intent, TWITTER_REQUEST_CODE);
    }

    /** Share to another app: lists the apps that take plain text and sends the text to the one picked. */
    public static void share(Fragment fragment, Activity activity, AuthManager authManager, int shareSource, boolean isReferral) {
        String message = activity.getString(R.string.default_message_share) + activity.getString(R.string.share_url_app);
        if (isReferral) {
            String referralCode = authManager.getReferralCode();
            message = String.format(activity.getString(R.string.default_message_share_referral), referralCode,
                    ReferralPrefs.getReferralRegisterPoints(activity))
                    + activity.getString(R.string.share_url_referral) + referralCode;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        List<ResolveInfo> targets = activity.getPackageManager().queryIntentActivities(sendIntent, 0);
        new AlertDialog.Builder(activity)
                .setAdapter(new ShareIntentAdapter(activity, targets.toArray()),
                        new ShareTargetClickListener(fragment, activity, targets, message))
                .show();
    }

    /** Tells the server about a finished share; socialType 1 is Facebook, 2 Twitter. */
    public static void reportShare(Activity activity, int socialType) {
        RequestHelper.requestShare(activity, socialType, new ShareRequestCallback());
    }

    public static void trackEvent(Activity activity, String category, String action, String label, int value) {
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }
}
