/*
 * Posts the user's message to Twitter off the UI thread for TwitterManagerActivity, sharing its
 * package fields. onPreExecute shows a blocking progress dialog, and doInBackground posts with the
 * token stored in the activity's static prefs. onPostExecute dismisses the dialog, toasts
 * according to the posted flag and clears the message box. Success sets result 1001 and finishes
 * the activity; a TwitterException sets -1001 and also finishes it.
 */
package com.torberio.bagibagi.socialmedia;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.torberio.bagibagi.manager.ReferralPrefs;

import twitter4j.StatusUpdate;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

class TweetPostTask extends AsyncTask
{

	final  TwitterManagerActivity activity;
	/**
	 * Set only in the background step, and read after it in onPostFinished.
	 */
	boolean posted;

	TweetPostTask(TwitterManagerActivity activity)
	{
		
		this.activity = activity;
	}

	@Override
	protected Object doInBackground(Object params[])
	{
		return postStatus((String[])params);
	}

	@Override
	protected void onPostExecute(Object obj)
	{
		onPostFinished((Void)obj);
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		activity.progressDialog = new ProgressDialog(activity);
		activity.progressDialog.setMessage("Posting to twitter...");
		activity.progressDialog.setIndeterminate(false);
		activity.progressDialog.setCancelable(false);

		activity.progressDialog.show();
	}

	protected Void postStatus(String... messages)
	{
		String labelAnalytics="Twitter Share,Share From More";
		// Share type 2 selects the gift-redeem label for the analytics events.
		if(activity.shareType==2)
		labelAnalytics="Twitter Share,Post Reedem Gift Share";
		String message =messages[0];
		try
		{
			ConfigurationBuilder configurationbuilder = new ConfigurationBuilder();
			configurationbuilder.setOAuthConsumerKey(activity.consumerKey);
			configurationbuilder.setOAuthConsumerSecret(activity.consumerSecret);
			// These keys match those written by saveAccessToken in the activity.
			String token = TwitterManagerActivity.prefs.getString("oauth_token", "");
			String tokenSecret = TwitterManagerActivity.prefs.getString("oauth_token_secret", "");
			AccessToken accessToken = new AccessToken(token, tokenSecret);
			// The message counts as posted only when the returned status has non-blank text.
			if(!((new TwitterFactory(configurationbuilder.build())).getInstance(accessToken).updateStatus(new StatusUpdate(message))).getText().trim().isEmpty())
			{
				posted = true;
				activity.setResult(1001);
				activity.finish();
			}
			// Tracking runs whenever updateStatus returned without throwing, even if posted stayed
			// false.
			if(activity.isReferral){
				activity.trackShare("Referrals",
						"Shared Referral",
						"Share Referral Link to Twitter", 500);
				ReferralPrefs.markReferralCodeShared(activity);
			}
			else activity.trackShare("Shares",
					"Twitter Share Succeed",labelAnalytics, 500);
		}
		catch(TwitterException twitterexception) 
		{
			activity.setResult(-1001);
			activity.finish();
			Log.d("Failed to post!", twitterexception.getMessage());
			activity.trackShare("Shares",
					"Twitter Share Failed",labelAnalytics, 500);
		}

		// Always null; the result travels through posted.
		return null;
	}

	protected void onPostFinished(Void result)
	{
		activity.progressDialog.dismiss();
		Toast.makeText(activity, posted ? "Posted to Twitter!" : "Failed to post!", Toast.LENGTH_SHORT).show();

		activity.messageInput.setText("");
	}
}
