/*
 * Builds a link share, with the default or the referral text and URL, and opens the Facebook share
 * dialog. It opens from the fragment when one is given, else from the activity. Each call replaces
 * the static CallbackManager and dialog, so result forwarding must use the callbackManager set by
 * the latest call.
 */
package com.torberio.bagibagi.socialmedia;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.ReferralPrefs;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookShareHelper {
	public static CallbackManager callbackManager;
	private static ShareDialog shareDialog;
	private static String shareMessage;
	private static String shareUrl;
	
	public static void shareLink(Fragment fragment,Activity activity,FacebookCallback callback,boolean isReferral){
		// The SDK is initialized before the CallbackManager and ShareDialog are created.
		FacebookSdk.sdkInitialize(activity);
		callbackManager = CallbackManager.Factory.create();
		shareDialog=new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);
		shareUrl=activity.getResources().getString(R.string.share_url_app);
		shareMessage=activity.getResources().getString(R.string.default_message_share);
		
		if(isReferral)
		{
			AuthManager authMgr = new AuthManager(activity);
			String referralCode = authMgr.getReferralCode();
			// The format arguments are the referral code, then the registration points as a
			// string.
			shareMessage=String.format(activity.getResources().getString(R.string.default_message_share_referral), referralCode,ReferralPrefs.getReferralRegisterPoints(activity)+"");
			shareUrl=activity.getResources().getString(R.string.share_url_referral)+referralCode;
		}
		Log.i("", "facebook_referral : "+shareUrl);
		
		// When the dialog cannot show link content, nothing opens and the callback never fires.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
			        .setContentTitle("BAGIBAGI")
			        .setContentDescription(shareMessage)
			        .setContentUrl(Uri.parse(shareUrl))
			        .build();
			
			// The static show builds its own dialog; callbackManager keeps the callback registered
			// above under the share request code, so it fires on both paths once the host passes
			// the result on.
			if(fragment!=null)
				ShareDialog.show(fragment, linkContent);
			else
				shareDialog.show(linkContent);
		}
	}
	
}
