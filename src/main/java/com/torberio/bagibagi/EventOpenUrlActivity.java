/*
 * Hosts a mission or survey page in a web view and reports its progress. onCreate reads the URLs,
 * ids and countdown length from the intent extras, sets up the web view with a fixed user agent
 * and its own clients, and loads the start URL. For a non-zero mission id, prepareAdDetails builds
 * view, impression and completion records and reports the view at once. reportImpression and
 * finishSurvey send the other two, each at most once, and finishSurvey then submits the task
 * through SurveyRequester. handleError tracks failed requests and shows a dialog, and
 * onActivityResult answers the web view's file chooser.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.api.ApiHelper;
import com.torberio.bagibagi.manager.api.SurveyRequester;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.requestlib.model.RequestModel;
import com.torberio.requestlib.ScoopRequestManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class EventOpenUrlActivity extends AppCompatActivity implements DialogActionListener{
	private WebView webView;
	private MessageDialog dialog;
	String startUrl;
	String endUrl;
	private int missionId;
	private String missionName;
	private int campaignId;
	int displayedTime;
	CustomTextView timerText;
	Timer timer;
	ProgressBar progressBar;
	private String adsSource;

	/**
	 * Three records for the same mission. Each gets its start time in prepareAdDetails and its end
	 * time when it is sent, so the reported span runs from page open to that send.
	 */
	private Task viewDetail, impressionDetail, completionDetail;
	/**
	 * One-shot guards, so the impression and the completion are each reported at most once per
	 * prepareAdDetails call.
	 */
	private boolean impressionSent, completionSent;
	/**
	 * Sent with every request from the web view once onCreate applies it to the settings.
	 */
	String userAgent = "Mozilla/5.0 (Linux; Android 4.1.1; HTC One X Build/JRO03C) AppleWebKit/537.31 (KHTML, like Gecko) Chrome/26.0.1410.58 Mobile Safari/537.31";
	private String adxmiId;
	boolean completed, requestInProgress, timerExpired;
	
	Activity activity;
	ImageView backButton;
	private LinearLayout openBrowserLayout;
	boolean backAllowed;
	LinearLayout loadingLayout;

	static final String TAG = EventOpenUrlActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_open_url_layout);
		activity = this;
		backButton = (ImageView) findViewById(R.id.back_button_header);
		openBrowserLayout = (LinearLayout) findViewById(R.id.open_default_browser);
		timerText = (CustomTextView) findViewById(R.id.timerCPC);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		// The intent must carry extras; a missing string key reads as null and a missing int as 0.
		// Pages on the app's own hosts go to the configured backend (RequestModel.resolveUrl).
		startUrl = RequestModel.resolveUrl(getIntent().getExtras().getString("start_url"));
		endUrl = RequestModel.resolveUrl(getIntent().getExtras().getString("end_url"));
		missionId = getIntent().getExtras().getInt("id");
		adxmiId = getIntent().getExtras().getString("adxmi_id");

		missionName = getIntent().getExtras().getString("name");
		campaignId = getIntent().getExtras().getInt("campaign_id");
		displayedTime = getIntent().getExtras().getInt("displayed_time");
		// With no countdown, back is allowed from the start.
		backAllowed = displayedTime <= 0;
		timerExpired = false;
		
		webView = (WebView) findViewById(R.id.web_survei);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		timer = new Timer();
		requestInProgress = false;
		
		WebSettings webSettings = webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
		
		webView.setWebChromeClient(new WebChromeHandler(this));
		if (Build.VERSION.SDK_INT >= 19) {
            // enable hardware acceleration
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            // older android version, disable hardware acceleration
			if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 19) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
        }
		
		webView.setWebViewClient(new EventOpenUrlWebViewClient(this));
		webView.getSettings().setUserAgentString(userAgent);
		
		// finish only schedules the activity to close, so the rest of the setup in onCreate still
		// runs.
		if (startUrl == null){
			finish();
		}
		
		// Campaigns 1 and 2 name the ads source. Any other id leaves adsSource null, and string
		// concatenation turns that into "null" in the tracking labels.
		switch (campaignId) {
		case 1:
			adsSource = "bagibagi";
			break;
		case 2:
			adsSource = "ADXMI";
			break;

		default:
			break;
		}
		
		completed = false;
		
		webView.loadUrl(startUrl);
		
		backButton.setOnClickListener(new EventOpenUrlBackClickListener(this));
		openBrowserLayout.setOnClickListener(new OpenBrowserClickListener(this));
		
		trackEvent("Tasks", "Viewed Survey Form", startUrl, 0);

		// Mission records and the open-in-browser option exist only for a non-zero mission id. A
		// missing "id" extra reads as 0 and skips both.
		if (missionId != 0){
			prepareAdDetails();
			openBrowserLayout.setVisibility(View.VISIBLE);
		}
		
		Log.i("", "displayedTime:" + displayedTime);
	}
	
	@Override
	public void onActionSelected(int type) {
		// Only the option-E action leads anywhere, back to the splash screen. Other types are
		// ignored here.
		if (type == MessageDialog.TYPE_OPTION_E) {
			RequestHelper.returnToSplash(this);
		}
	}
	
	final void finishSurvey(){
		// The completion record is reported first and the task is submitted after it.
		// reportCompletion is guarded, so a second finishSurvey call does not report again but
		// does submit again.
		reportCompletion();
		requestCompletion();
	}
	
	
	public void trackEvent(String category, String action, String label, int value){
		GoogleAnalyticsManager.logEvent(category, action, label, value);
		MixpanelManager.trackEvent(category, action, label);
	}
	
	public void dismissDialog(){
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	public void showDialog(String title, String message, int type, DialogActionListener listener) {
		// While the held dialog is option-E, new dialogs are dropped. The field keeps that dialog
		// after it is dismissed, so once one has been created every later call is ignored.
		if (dialog != null && dialog.type == MessageDialog.TYPE_OPTION_E) {
		} else {
			// Any previous dialog is dismissed before the new one replaces it, and nothing is
			// shown while the activity is finishing.
			if (activity != null && !activity.isFinishing()) {
				dismissDialog();
				dialog = new MessageDialog(activity, title, message, type);

				dialog.setListener(listener);

				// Option-E, open-splash and finish-activity dialogs cannot be cancelled by back or
				// by an outside touch, so the user must pick an action.
				if (type == MessageDialog.TYPE_OPTION_E
						|| type == MessageDialog.TYPE_OPEN_SPLASH
						|| type == MessageDialog.TYPE_FINISH_ACTIVITY) {
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				}

				dialog.show();
			}
		}
	}
	
	public void prepareAdDetails(){
		viewDetail = new Task();
		viewDetail.id = missionId;
		viewDetail.name = missionName;
		viewDetail.startTime = ConstantStrings.currentDateTime();
		// The view record is an instant event: its start and end share one timestamp.
		viewDetail.endTime = viewDetail.startTime;
		
		impressionDetail = new Task();
		impressionDetail.id = missionId;
		impressionDetail.name = missionName;
		impressionDetail.startTime = ConstantStrings.currentDateTime();
		
		completionDetail = new Task();
		completionDetail.id = missionId;
		completionDetail.name = missionName;
		completionDetail.startTime = ConstantStrings.currentDateTime();
		
		impressionSent = false;
		completionSent = false;
		// Both flags are reset before the view report, so another prepareAdDetails call re-arms
		// both one-shot reports.
		reportViewDetail();
	}
	
	private void reportViewDetail(){
		ArrayList<Task> ads = new ArrayList<Task>();
		ads.add(viewDetail);
		ApiHelper.reportAds(this, ads, "view_ads_detail");
		// The labels use impressionDetail fields, which carry the same id and name as viewDetail.
		trackEvent("Missions", impressionDetail.name + " (ID:" + impressionDetail.id + ") - ads_source: " + adsSource, "View Detail", 0);
	}

	final void reportImpression(){
		if (!impressionSent){
			impressionDetail.endTime = ConstantStrings.currentDateTime();
			ArrayList<Task> ads = new ArrayList<Task>();
			ads.add(impressionDetail);
			ApiHelper.reportAds(this, ads, "impression_ads_detail");
			impressionSent = true;
			trackEvent("Missions", impressionDetail.name + " (ID:" + impressionDetail.id + ") - ads_source: " + adsSource, "Impression Detail", 0);
		}
	}
	
	private void reportCompletion(){
		if (!completionSent){
			completionDetail.endTime = ConstantStrings.currentDateTime();
			ArrayList<Task> ads = new ArrayList<Task>();
			ads.add(completionDetail);
			ApiHelper.reportAds(this, ads, "completion_open_web");
			completionSent = true;
			trackEvent("Missions", completionDetail.name + " (ID:" + completionDetail.id + ") - ads_source: " + adsSource, "Completion Detail", 0);
		}
	}
	
	public void requestCompletion() {
		// Marks a submission as pending. The response goes to an EventOpenUrlResponseListener that
		// holds this activity.
		requestInProgress = true;
		Task task = new Task();
		task.id = missionId;
		// Only the mission id and the adxmi id are filled in; the other task fields keep their
		// defaults.
		task.adxmiId = adxmiId;
		SurveyRequester.submitTask(this, task, new EventOpenUrlResponseListener(
				this));
	}
	
	public void handleError(Object error, JSONObject response, int errorCode) {
		String errorName = RequestHelper.getTagName(error, this);
		try {
			// For codes below 500, the status falls back to the HTTP code unless error_code is
			// present. The message prefers user_message, then developer_message, then empty.
			// Example: a 404 with error_code 12 and user_message "X" tracks "... HTTP 404
			// error_code:12, X" and shows "X".
			if (errorCode < 500) {
				int status = errorCode;
				if(!response.isNull("error_code")) {
					status = response.getInt("error_code");
				}

				String message = "";
				if(!response.isNull("user_message")) {
					message = response.getString("user_message");
				} else if (!response.isNull("developer_message")) {
					message = response.getString("developer_message");
				}

				trackEvent("HTTP Errors", "Received HTTP " + errorCode, errorName + " HTTP " + errorCode + " error_code:" + status + ", " + message, -100);
				trackEvent("Tasks", "Survey Failed", startUrl, 0);
				showDialog(getResources().getString(R.string.wording_title_dialog_notification),
						message,
						MessageDialog.TYPE_DISMISS, this);

			} else {
				// optString gives an empty string when developer_message is absent, and
				// user_message replaces it when present.
				String message = response.optString("developer_message");
				if(!response.isNull("user_message")) {
					message = response.getString("user_message");
				}
				// Timeout and no-connection are tested before the generic check, so they take
				// priority when the code matches. Both use the open-splash dialog type, while the
				// generic case uses finish-activity.
				if (errorCode == ScoopRequestManager.CODE_TIMEOUT){
					showDialog(getResources().getString(R.string.wording_title_request_timeout), 
							getResources().getString(R.string.wording_request_timeout),
							MessageDialog.TYPE_OPEN_SPLASH, this);
				} else if (errorCode == ScoopRequestManager.CODE_NO_CONNECTION) {
					showDialog(getResources().getString(R.string.wording_title_dialog_notification),
							getResources().getString(R.string.wording_no_internet), 
							MessageDialog.TYPE_OPEN_SPLASH, this);
				} else if (errorCode >= 500){
					showDialog(getResources().getString(R.string.wording_title_dialog_notification), 
							getResources().getString(R.string.wording_global_error), 
							MessageDialog.TYPE_FINISH_ACTIVITY, this);
				}

				trackEvent("Tasks", "Survey Failed", startUrl, 0);
				trackEvent("HTTP Errors", "Received HTTP " + errorCode, errorName + " HTTP " + errorCode + ", " + message, -1000);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        // RESULT_OK is set on every error path, including after a JSON failure.
        setResult(RESULT_OK);
	}
	
	public void startTimer(){
		// The countdown task first runs after 1 ms and then every second on the Timer's background
		// thread. The timer is cancelled only in onBackPressed, once back is allowed.
		timer.schedule(new EventOpenUrlCountdownTask(this), 1, 1000);
	}
	
	
	/**
	 * Pending file-chooser callbacks: uploadMessage for platforms up to KitKat,
	 * uploadMessageLollipop for Lollipop and later.
	 */
	ValueCallback<Uri> uploadMessage;
	/**
	 * The request code by which onActivityResult recognizes a file-chooser result.
	 */
	private final int chooserRequestCode = 1;
	private final int permissionRequestCode = 1000;
	/**
	 * Path of the camera photo, used when the chooser returns OK without an intent.
	 */
	String cameraPhotoPath;
	ValueCallback<Uri[]> uploadMessageLollipop;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (requestCode == chooserRequestCode && uploadMessageLollipop != null) {
				Uri[] results = null;
				// On success the result is the camera photo when no intent came back, otherwise
				// the intent's data URI. A cancel or missing data leaves it null.
				if (resultCode == RESULT_OK) {
					if (intent == null) {
						if (cameraPhotoPath != null) {
							results = new Uri[]{Uri.parse(cameraPhotoPath)};
						}
					} else {
						String dataString = intent.getDataString();
						if (dataString != null) {
							results = new Uri[]{Uri.parse(dataString)};
						}
					}
				}
				// The callback is answered even with null and then cleared, so the next chooser
				// request starts fresh.
				uploadMessageLollipop.onReceiveValue(results);
				uploadMessageLollipop = null;
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			if (requestCode == chooserRequestCode && uploadMessage != null) {
				if (requestCode == chooserRequestCode && uploadMessage != null) {
					Uri result = null;
						try {
							// The same rule for older platforms: null unless OK, the camera URI
							// when no intent came back, otherwise the intent's data. Any exception
							// shows a toast and still answers null.
							result = resultCode != RESULT_OK ? null : intent == null ? cameraUri : intent.getData();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
						}
						uploadMessage.onReceiveValue(result);
						uploadMessage = null;
				}
			} else {
				super.onActivityResult(requestCode, resultCode, intent);
			}
		}
	}
	
	/**
	 * Camera output for the pre-Lollipop path; it stays null unless set before the chooser
	 * returns.
	 */
	Uri cameraUri = null;
	/**
	 * Creates an empty, uniquely named JPEG file in the public pictures directory.
	 */
	final File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The timestamp has one-second resolution. createTempFile adds its own unique characters
		// before ".jpg", so two files made in the same second still differ.
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		return File.createTempFile(imageFileName, ".jpg", storageDir);
	}
	
	@Override
	protected void onPause() {
		Log.i("", "onPause web");
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// While the countdown blocks back (backAllowed is false), the press is swallowed entirely.
		if (backAllowed){
			// Set before finishing, so the mission list gets 100 and reloads.
			setResult(100);
			super.onBackPressed();
			// A page left before completion is tracked as canceled. The timer is stopped after
			// finishing so no further countdown task runs.
			if (!completed){
				trackEvent("Tasks", "Survey Canceled", startUrl, 0);
			}
			if (timer != null){
				timer.cancel();
			}
		}
	}
}
