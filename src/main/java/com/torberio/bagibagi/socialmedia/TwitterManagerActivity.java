/*
 * Lets a user edit a prefilled share message and tweet it, first logging in to Twitter through
 * OAuth if needed. onCreate reads keys and callback settings from resources and fills the message
 * box. It then uses the stored login flag and a live credential check to show the profile, open
 * the login page in WebviewActivity, or exchange callback data for an access token. The Twitter
 * client and request token are static, so the exchange uses those from the login that began it,
 * whether in onActivityResult or on a relaunch through the callback URI. The access token and
 * profile details go into shared preferences, which TweetPostTask also reads when it posts.
 */
package com.torberio.bagibagi.socialmedia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.WebviewActivity;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.view.OnSyncResultListener;
import com.torberio.bagibagi.view.SyncFailedDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterManagerActivity extends Activity implements View.OnClickListener, OnSyncResultListener{
	/**
	 * Package-visible so TweetPostTask can show, dismiss and clear them and read the share flags.
	 */
	ProgressDialog progressDialog;
	EditText messageInput;
	int shareType;
	boolean isReferral;
	String consumerKey = null;
	String consumerSecret = null;
	private String callbackUrl = null;
	/**
	 * Name of the query parameter and result extra that carries the verifier, read from resources.
	 */
	private String oauthVerifier = null;

	private static Twitter twitter;
	private static RequestToken requestToken;
	private TextView profileView;
	private View shareLayout;


	private String emptyText="";
	private String pendingMessage=null;
	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTwitterConfig();
		// Permits network calls on the UI thread; isLoggedIn, showProfile and the token requests
		// below run there.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// TYPE_SHARE 2 marks a gift-redeem share and is used only for analytics labels. isReferral
		// must be read before initViews, which builds the text from it.
		shareType=getIntent().getIntExtra("TYPE_SHARE", 0);
		isReferral=getIntent().getBooleanExtra("IS_SHARE_REFERRAL", false);
		initViews();
		findViewById(R.id.share_button).setOnClickListener(this);
		// Check if consumer key and secret are defined
		if(TextUtils.isEmpty(consumerKey)||TextUtils.isEmpty(consumerSecret))
		{
			Toast.makeText(this,"Twitter key and secret not configured",Toast.LENGTH_SHORT).show();
			// Returning here skips login and the start event; the message box is already filled.
			return;
		}

		// initialize Shared Preferences
		prefs = getSharedPreferences("sample_twitter_pref", 0);

		// Check if already logged in
		boolean isLoggedIn=prefs.getBoolean("is_twitter_loggedin", false);
		// Stored flag true and token verified: show the profile. Flag true but verification
		// failed: log in again. Flag false: callback data is exchanged with the request token kept
		// from the login that sent it; without such data checkLoginState starts login.
		if (isLoggedIn&&isLoggedIn()) {
			showProfile();
		}
		else if(isLoggedIn&&(!isLoggedIn())) {
			shareLayout.setVisibility(View.GONE);
			startOAuthLogin();
			
		}else {

			shareLayout.setVisibility(View.GONE);
		    Uri uri = getIntent().getData();
			// Only a URI under the configured callback URL is treated as an OAuth callback.
			if (uri != null && uri.toString().startsWith(callbackUrl)) {
				String verifier = uri.getQueryParameter(oauthVerifier);

				// The exchange uses the static client and request token; if either is null, the
				// exception is caught and the error dialog shown.
				try {
					// Get the access token
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

					// Get user id
					long userID = accessToken.getUserId();

					// Let's store the access token from OAuth
					saveAccessToken(accessToken);
					shareLayout.setVisibility(View.VISIBLE);

				} catch (Exception e) {
					Log.e("Failed to login Twitter", String.valueOf(e.getMessage()));
					showLoginErrorDialog();
				}
			} else {
				checkLoginState();  
			}
		}
		
		// Logged on every path except the missing-key return above.
		trackShare("Shares",
				"Started Twitter Share",
				shareType!=2?
				"Twitter Share, Share From More":"Twitter Share, Post Reedem Gift Share", 500);
		
	}
	
	
	
	
	public void initViews(){
		setContentView(R.layout.activity_twitter);
		// Uses the default text and URL unless this is a referral share, which uses the user's
		// referral code and registration points.
		String shareUrl=getResources().getString(R.string.share_url_app);
		String shareMessage=getResources().getString(R.string.default_message_share);
		if(isReferral){
			AuthManager authMgr = new AuthManager(this);
			String referralCode = authMgr.getReferralCode();
			shareMessage=String.format(getResources().getString(R.string.default_message_share_referral), referralCode,ReferralPrefs.getReferralRegisterPoints(this));
			shareUrl=getResources().getString(R.string.share_url_referral)+referralCode;
		}
		String fullText=shareMessage+" \n "+shareUrl;
		shareLayout=(LinearLayout)findViewById(R.id.share_layout);
		messageInput=(EditText)findViewById(R.id.share_text);
		messageInput.setText(fullText);
		messageInput.setSelection(messageInput.length());

	}
	
	/**
	 * Reads the name, screen name and picture URL saved by saveAccessToken; the picture is
	 * downloaded synchronously on the calling thread.
	 */
	private void showProfile(){
		shareLayout.setVisibility(View.VISIBLE);
		profileView=(TextView)findViewById(R.id.profile);
		profileView.setText(prefs.getString("twitter_user_name", "")+" \n"+"@"+prefs.getString("@twitter_user_id", ""));
		try {
			// An empty stored URL throws MalformedURLException, which leaves the picture unset.
			URL url = new URL(prefs.getString("URL profile picture", ""));
			InputStream picture = (InputStream) url.getContent();
			Bitmap bmp = BitmapFactory.decodeStream(picture); 
			picture.close();
			ImageView imageProfile=(ImageView)findViewById(R.id.img_profile_picture);
			imageProfile.setImageBitmap(bmp);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static and assigned in onCreate after the key check; TweetPostTask reads the token from it.
	 */
	static SharedPreferences prefs;

	/**
	 * Function to save access token
	 * */
	private void saveAccessToken(AccessToken accessToken) {
		// Get the user ID
		long userID = accessToken.getUserId();

		User user;
		try {
			// Extra network call for the user's name, screen name and picture. If it throws,
			// nothing is stored, not even the token, so the logged-in flag stays false.
			user = twitter.showUser(userID);
			// Storing the username
			String username = user.getName();

			// Creating editor
			SharedPreferences.Editor editor = prefs.edit();

			// Storing in SharedPreferences
			editor.putString("oauth_token", accessToken.getToken());
			editor.putString("oauth_token_secret", accessToken.getTokenSecret());
			editor.putBoolean("is_twitter_loggedin", true);
			editor.putString("twitter_user_name", username);
			editor.putString("@twitter_user_id", user.getScreenName());
			editor.putString("URL profile picture", user.getBiggerProfileImageURL());

			// Commit changes
			editor.commit();

		} catch (TwitterException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks whether the stored access token is still accepted by Twitter
	 * */
	public boolean isLoggedIn() {
		loadTwitterConfig();
		AccessToken accessToken = new AccessToken(prefs.getString("oauth_token", ""), prefs.getString("oauth_token_secret", ""));

		// A local client built from the stored token, separate from the static one. Any
		// TwitterException from verifyCredentials yields false, and a network call is made each
		// time.
		Twitter twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(consumerKey, consumerSecret);
		twitter.setOAuthAccessToken(accessToken);

		try {
			twitter.verifyCredentials();
			return true;
		} catch (TwitterException e) {
			return false;
		}
	}

	/**
	 * Function to login twitter
	 * */

	private void startOAuthLogin() {

		ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
		configurationBuilder.setOAuthConsumerKey(consumerKey);
		configurationBuilder.setOAuthConsumerSecret(consumerSecret);

		Configuration configuration = configurationBuilder.build();
		// Replaces the static client so the later token exchange pairs with this request token.
		twitter = new TwitterFactory(configuration).getInstance();

		try {
			requestToken = twitter.getOAuthRequestToken(callbackUrl);
			Intent intent = new Intent(TwitterManagerActivity.this, WebviewActivity.class);
			intent.putExtra(WebviewActivity.EXTRA_URL, requestToken.getAuthenticationURL());
			// NO_HISTORY keeps the login page out of the back stack once the user leaves it; its
			// result comes back to onActivityResult with request code 100.
			intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivityForResult(intent,100);

		} catch (TwitterException e) {
			showLoginErrorDialog();
			e.printStackTrace();
		}
	}



	private void loadTwitterConfig() {
		consumerKey = getString(R.string.twitter_consumer_key);
		consumerSecret = getString(R.string.twitter_consumer_secret);
		callbackUrl = getString(R.string.twitter_callback);
		oauthVerifier = getString(R.string.twitter_oauth_verifier);
	}

	/**
	 * Check user already logged in your application using twitter Login flag is
	 * fetched from Shared Preferences
	 * */

	private void checkLoginState() {
		// Check if already logged in
		boolean isLoggedIn=prefs.getBoolean("is_twitter_loggedin", false);
		// Trusts the stored flag alone, without the credential check onCreate makes.
		if (!isLoggedIn) {
			shareLayout.setVisibility(View.GONE);
			startOAuthLogin();
		} else {
			showProfile();
		}
		
	}

	/**
	 * Receiving the login result from the web view after the callback url was called
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i("","onActivityResult:"+resultCode);
		// The request code is not checked, so any OK result is taken as the login result.
		if (resultCode == Activity.RESULT_OK) {
	    	String  verifier =data.getExtras().getString(oauthVerifier);
		    try {			      
		        // Get the access token
		        AccessToken accessToken = twitter.getOAuthAccessToken(requestToken,verifier); 			     			      
		        // Get the user ID
		        long userID = accessToken.getUserId();			     			      
		        // Let's store the access token from OAuth
		        saveAccessToken(accessToken);	     
		      
		        // The profile is read back from prefs after saving; if saving failed, it shows
		        // empty names.
		        showProfile();		     
		        
		    } catch (Exception e) {
		        Log.e("Twitter Login Failed", String.valueOf(e.getMessage()));
		        showLoginErrorDialog();
		    }
		}
		else if(resultCode==Activity.RESULT_CANCELED){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
		
	}



	public void showLoginErrorDialog() {
		SyncFailedDialog syncFailedDialog = new SyncFailedDialog(this, this);
		// Touching outside does not dismiss it, so the user must choose; the choice comes back
		// through onSyncResult.
		syncFailedDialog.setCanceledOnTouchOutside(false);
		syncFailedDialog.show();
	}

	@Override
	public void onSyncResult(int status) {
		// 0 closes this screen, 1 opens the system date settings, and any other status does
		// nothing.
		if (status == 0) {
			finish();
		} else if (status == 1) {
			startActivity(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS));
		}
		
	}

	
	
	

	@Override
	public void onClick(View v) {
		String personalizedMessage=messageInput.getText().toString();
		// A whitespace-only message is refused; a non-blank one is posted untrimmed.
		if(personalizedMessage.trim().length()>0)
			new TweetPostTask(this).execute(new String[]{personalizedMessage});
		else
		{
			Toast.makeText(this,"Message is empty!!",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * value goes only to Google Analytics. Mixpanel receives category, action and label.
	 */
	public void trackShare(String category,String action,String label,int value){
		GoogleAnalyticsManager.logEvent(category,action,label,value);
		MixpanelManager.trackEvent(category,action,label);
	}
}
