/*
 * Handles the outcome of a Facebook share. On success it reports the share through RedeemHelper
 * and logs an analytics event; referral shares get their own category and are also recorded in
 * ReferralPrefs. On error it logs a failure event labelled by the share source, and a cancel is
 * only logged.
 */
package com.torberio.bagibagi.manager;

import android.app.Activity;
import android.util.Log;

import com.torberio.bagibagi.manager.request.RequestParams;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

final class FacebookShareCallback implements FacebookCallback<Sharer.Result> {
	final Activity activity;
	/**
	 * Only the value 2 is told apart, labelling the post-redeem gift share; every other value gets
	 * the "Share From More" label.
	 */
	final int shareSource;
	final boolean isReferral;

	FacebookShareCallback(Activity pActivity, int pShareSource, boolean pIsReferral) {
		activity = pActivity;
		shareSource = pShareSource;
		isReferral = pIsReferral;
	}

	@Override
	public void onSuccess(Sharer.Result result) {
		handleSuccess(result);
	}

	public void handleSuccess(Sharer.Result result) {
		Log.i("", "facebookListener onSuccess:" + result);

		// Reported for every successful share, referral or not, before any analytics event.
		RedeemHelper.reportShare(activity, RequestParams.ACTIVITY_TYPE);

		String label = "Share From More";
		if (shareSource == 2) {
			label = "Facebook Share, Post Reedem Gift Share";
		}

		// Referral shares ignore the source label and also mark the referral code as shared.
		if (isReferral) {
			RedeemHelper.trackEvent(activity, "Referrals", "Shared Referral", "Share Referral Link to Facebook", 500);
			ReferralPrefs.markReferralCodeShared(activity);
		} else {
			RedeemHelper.trackEvent(activity, "Shares", "Facebook Share Succeed", label, 500);
		}
	}

	@Override
	public void onCancel() {
		Log.i("", "facebookListener onCancel");

	}

	@Override
	public void onError(FacebookException error) {
		Log.i("", "facebookListener onError :" + error.getMessage());

		if (shareSource == 2) {
			// Error events carry value 0 and have no referral branch, unlike the 500 sent on
			// success.
			RedeemHelper.trackEvent(activity, "Shares", "Facebook Share Failed", "Facebook Share, Post Reedem Gift Share", 0);
		} else {
			RedeemHelper.trackEvent(activity, "Shares", "Facebook Share Failed", "Share From More", 0);
		}
	}

}
