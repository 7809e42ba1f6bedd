/*
 * Shows the about-us screen: a back header, the terms-of-condition text and three share buttons.
 * setupViews tags each button with one of the Integer constants and sends every click to onClick,
 * which picks a RedeemHelper.share overload by tag. Results that come back from a share flow land
 * in onActivityResult, which either reports the share or passes the result to the Facebook
 * callback manager.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RedeemHelper;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.socialmedia.FacebookShareHelper;
import com.torberio.bagibagi.view.CustomTextView;

public class AboutUsActivity extends Activity implements OnClickListener{

	private ImageView backButton;
	private ImageView facebookButton, twitterButton, shareMoreButton;

	/**
	 * Tags identify the share buttons. onClick compares them by reference, which matches because
	 * setupViews stores these same Integer objects as the tags.
	 */
	public static final Integer FACEBOOK_TAG = 1;
	public static final Integer TWITTER_TAG = 2;
	public static final Integer SHARE_MORE_TAG = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_us);
		backButton = (ImageView) findViewById(R.id.back_button_header);
		backButton.setOnClickListener(new BackClickListener(this));

		// setupViews must run after setContentView, because it looks up the buttons and text view
		// in the inflated layout.
		setupViews(this);

	}

	public void setupViews(Context context){
		facebookButton = (ImageView) findViewById(R.id.button_facebook);
		twitterButton = (ImageView) findViewById(R.id.button_twitter);
		shareMoreButton = (ImageView) findViewById(R.id.button_share_more);

		facebookButton.setTag(FACEBOOK_TAG);
		twitterButton.setTag(TWITTER_TAG);
		shareMoreButton.setTag(SHARE_MORE_TAG);

		facebookButton.setOnClickListener(this);
		twitterButton.setOnClickListener(this);
		shareMoreButton.setOnClickListener(this);

		CustomTextView textMessage = (CustomTextView)findViewById(R.id.text_message);
		// The terms string resource is wrapped in html and body tags and parsed by Html.fromHtml
		// into styled text for the custom text view.
		textMessage.setText(Html.fromHtml(" <html><body style=\"text-align:justify\">" +
				context.getResources().getString(R.string.wording_term_of_condition) +
				" </body></Html>"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("", "onActivityResult About Us resultCode : " + resultCode + " requestCode:" + requestCode);
		// A result code of 1001 is reported as a share for the client id and is not forwarded. Any
		// other result goes to the Facebook callback manager, but only when one exists.
		if (resultCode == 1001){
			RedeemHelper.reportShare( AboutUsActivity.this, RequestParams.CLIENT_ID);
		} else if (FacebookShareHelper.callbackManager != null){
			FacebookShareHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		// Created on every click but passed only to the share-more overload.
		AuthManager authManager = new AuthManager( AboutUsActivity.this);
		if(v.getTag() == FACEBOOK_TAG){
			RedeemHelper.share(null, AboutUsActivity.this, 1, false) ;
		} else if(v.getTag() == TWITTER_TAG){
			RedeemHelper.share( AboutUsActivity.this, 1, false) ;
		} else if(v.getTag() == SHARE_MORE_TAG){
			RedeemHelper.share(null, AboutUsActivity.this, authManager, 1, false) ;
		} 

	}

}
