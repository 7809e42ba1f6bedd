/*
 * Runs a mystery-chest screen: while a looping loading animation plays, it asks the server for the
 * lucky result, fills three banner ad slots and two native ad slots, and later shows either a
 * success view or a not-lucky view. Server replies arrive through the RequestCallback methods and
 * are told apart by tag. A lucky-info reply stores statusCode and userMessage and starts a
 * one-second countdown, and a 200101 status shown by showResult fires a claim request whose reply
 * stores rewardPoints. Back is ignored until enableCloseButton sets closeEnabled; after that, back
 * returns result code 100 with the reward in the point_reward extra.
 */
package com.torberio.bagibagi;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.ads.AdsTreasurePubnativeLayout;
import com.torberio.bagibagi.manager.ads.InterstitialManager;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.treasure.TreasureManager;
import com.torberio.bagibagi.model.CountEntry;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.ScoopRequestManager;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Random;
import java.util.Timer;

import net.pubnative.mediation.request.model.PubnativeAdModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureActivity extends AppCompatActivity implements DialogActionListener, RequestCallback {

    int chestCount;
    /**
     * Points from the last successful claim reply. It stays zero until then and is handed back in
     * the point_reward extra when the screen closes.
     */
    int rewardPoints;
    /**
     * Set only by enableCloseButton. While it is false, onBackPressed ignores back and the screen
     * stays open.
     */
    boolean closeEnabled;
    int closeDelaySeconds = 15;
    InterstitialManager interstitialAdManager;

    PublisherAdView firstLuckyAds;
    PublisherAdView secondLuckyAds;
    PublisherAdView thirdLuckyAds;
    AdsTreasurePubnativeLayout firstPubnativeAd;
    AdsTreasurePubnativeLayout secondPubnativeAd;
    PubnativeAdModel firstAdModel;
    PubnativeAdModel secondAdModel;

    private RelativeLayout firstAdsLayout;
    private RelativeLayout secondAdsLayout;
    private CustomTextView closeDurationText;
    /**
     * Lucky-info result read by showResult: 200101 selects the success view and 200100 the
     * not-lucky view. It is 0 until parseLuckyInfo runs.
     */
    private int statusCode;
    /**
     * Shared by both reply kinds. A lucky-info reply sets it for showResult to display, and a
     * later claim reply overwrites it.
     */
    private String userMessage;
    private TextView successText;
    private TextView notLuckyText;
    private RelativeLayout successLayout;
    private RelativeLayout notLuckyLayout;
    private ImageView loadingGif;
    private RelativeLayout loadingLayout;
    /**
     * Current result dialog, kept so showDialog and dismissDialog can check its type before
     * replacing or closing it.
     */
    private MessageDialog resultDialog;
    /**
     * Replaced in startCountdown because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer countdownTimer;
    private AnimationDrawable loadingAnimation;

    /**
     * Guards requestLuckyClaim so only one lucky-claim request is in flight. Every request callback
     * clears it.
     */
    private boolean requestInProgress;
    /**
     * While false, loadInterstitial shows the interstitial and attaches a load listener.
     */
    boolean adRequested;

    /**
     * Per-chest flags. submitChestOpened counts only the flags equal to 1, and allChestsOpened
     * needs every one of them to be nonzero.
     */
    int firstChestOpened = 0;
    int secondChestOpened = 0;
    int thirdChestOpened = 0;
    int fourthChestOpened = 0;
    int fifthChestOpened = 0;
    int tapCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.treasure_layout);
        closeDurationText = (CustomTextView) findViewById(R.id.close_duration);
        tapCount = 0;
        interstitialAdManager = new InterstitialManager(getResources().getString(R.string.banner_ad_unit_id_bagibagi_mistery_box_interstitial));
        // Created here so that startCountdown, enableCloseButton and onDestroy can cancel it even
        // before any countdown has started.
        countdownTimer = new Timer();
        closeDurationText.setOnClickListener(new CloseButtonListener(this));

        // initViews must run before startLoading and initAds, because both use the views and
        // native ad layouts it looks up and creates.
        initViews();
        startLoading();
        initAds();

        trackScreen();
    }

    public void trackScreen() {
        // Reads the stored treasure counts and sends them on as counters when the screen is
        // created.
        TreasureManager.sendCounterTreasures(this, TreasureManager.fetchTreasures(this));
    }

    public void initAds() {
        setAdListeners();
        loadAds();
    }

    private void initViews() {
        firstLuckyAds = (PublisherAdView) findViewById(R.id.first_lucky_ads);
        secondLuckyAds = (PublisherAdView) findViewById(R.id.second_lucky_ads);
        thirdLuckyAds = (PublisherAdView) findViewById(R.id.third_lucky_ads);
        firstAdsLayout = (RelativeLayout) findViewById(R.id.ads_place_pubnative_1);
        secondAdsLayout = (RelativeLayout) findViewById(R.id.ads_place_pubnative_2);
        successText = (TextView) findViewById(R.id.text_wording_lucky_success);
        notLuckyText = (TextView) findViewById(R.id.text_wording_not_lucky);
        successLayout = (RelativeLayout) findViewById(R.id.lucky_success_layout);
        notLuckyLayout = (RelativeLayout) findViewById(R.id.not_lucky_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading);

        // Picks one of two loading animations at random. nextInt(2) yields 0 or 1, so 0 selects
        // type one and 1 selects type two. showLoading later casts this background to
        // AnimationDrawable, so both resources must be frame animations.
        Random rand = new Random();
        int choice = rand.nextInt(2);
        loadingGif = (ImageView) findViewById(R.id.loading_gif);
        if (choice % 2 == 0) {
            loadingGif.setBackgroundResource(R.drawable.anim_loading_treasure_type_one);
        } else {
            loadingGif.setBackgroundResource(R.drawable.anim_loading_treasure_type_two);
        }

        // The native ad views are built in code and added to the two placeholder layouts with
        // wrap-content size, so they exist before setAdListeners attaches treasure listeners to
        // them.
        firstPubnativeAd = new AdsTreasurePubnativeLayout(this);
        firstPubnativeAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        firstAdsLayout.addView(firstPubnativeAd);

        secondPubnativeAd = new AdsTreasurePubnativeLayout(this);
        secondPubnativeAd.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        secondAdsLayout.addView(secondPubnativeAd);

        // The global-layout listeners are called after each layout pass of these native ad views.
        ViewTreeObserver firstAdsVto = firstPubnativeAd.getViewTreeObserver();
        firstAdsVto.addOnGlobalLayoutListener(new FirstAdLayoutListener(this));

        ViewTreeObserver secondAdsVto = secondPubnativeAd.getViewTreeObserver();
        secondAdsVto.addOnGlobalLayoutListener(new SecondAdLayoutListener(this));

        loadingGif.setClickable(true);
        loadingGif.setOnClickListener(new LoadingClickListener(this));
        successLayout.setClickable(true);
        successLayout.setOnClickListener(new SuccessClickListener(this));
        notLuckyLayout.setClickable(true);
        notLuckyLayout.setOnClickListener(new NotLuckyClickListener(this));
        // Both result views start hidden, and showResult reveals at most one of them.
        successLayout.setVisibility(View.GONE);
        notLuckyLayout.setVisibility(View.GONE);
    }

    public void loadInterstitial() {
        // The interstitial is shown and its listener attached only while adRequested is false.
        if (!adRequested) {
            interstitialAdManager.showAd();
            interstitialAdManager.setListener(new InterstitialLoadListener(this));
        }
    }

    public void setAdListeners() {
        firstLuckyAds.setAdListener(new FirstAdListener(this));
        secondLuckyAds.setAdListener(new SecondAdListener(this));
        thirdLuckyAds.setAdListener(new ThirdAdListener(this));
        firstPubnativeAd.setTreasureListener(new FirstTreasureListener(this));
        secondPubnativeAd.setTreasureListener(new SecondTreasureListener(this));
    }

    public void submitChestOpened() {
        // Counts the flags equal to 1. For example, if the first and third chests are 1 and the
        // others are 0, the total is 2. That total is saved with today's date and sent as the
        // event value.
        int totalChestOpened = 0;
        if (firstChestOpened == 1) totalChestOpened++;
        if (secondChestOpened == 1) totalChestOpened++;
        if (thirdChestOpened == 1) totalChestOpened++;
        if (fourthChestOpened == 1) totalChestOpened++;
        if (fifthChestOpened == 1) totalChestOpened++;
        CountEntry countEntry = new CountEntry();
        countEntry.setCount(totalChestOpened);
        countEntry.setCreateDate(ConstantStrings.getCurrentDate());
        Log.i("", "TreasureManager  prepare");
        TreasureManager.saveTreasure(TreasureActivity.this, countEntry);
        trackEvent("LuckyCountUtil Chests", "Opened Chest", "Ads count:5", totalChestOpened);
    }

    public void loadAds() {
        // Ad loading is posted to the UI thread because the ad views are touched there.
        runOnUiThread(new LoadAdsRunnable(this));
    }

    /**
     * Runs TreasureCountdownTask after a 1 ms delay and then every 1000 ms, replacing any countdown
     * already running.
     */
    public void startCountdown() {
        countdownTimer.cancel();
        countdownTimer = new Timer();
        countdownTimer.schedule(new TreasureCountdownTask(this), 1, 1000);
    }

    /**
     * True only when every one of the five flags is nonzero. For example, flags 1,1,1,1,0 give
     * false.
     */
    final boolean allChestsOpened() {
        return !((firstChestOpened == 0) || (firstChestOpened == 0) || (secondChestOpened == 0) || (thirdChestOpened == 0) || (fourthChestOpened == 0) || (fifthChestOpened == 0));
    }

    /**
     * Shows the countdown label as the Tutup close label, lets back close the screen, and stops
     * the countdown timer.
     */
    public void enableCloseButton() {
        closeDurationText.setVisibility(View.VISIBLE);
        closeDurationText.setText("Tutup");
        closeEnabled = true;
        countdownTimer.cancel();
    }

    private void requestLuckyClaim() {
        if (!requestInProgress) {
            requestInProgress = true;
            RequestHelper.requestLuckyClaim(this, this);
        }
    }

    private void startLoading() {
        showLoading();
        // The loading view is shown first so the animation runs while the request is pending.
        RequestHelper.requestTreasureList(this, this);
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingGif.setVisibility(View.VISIBLE);
        // The animation comes from the background chosen in initViews. It is kept in a field so
        // that hideLoading and onPause can stop it.
        loadingAnimation = (AnimationDrawable) loadingGif.getBackground();
        loadingAnimation.start();
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        loadingGif.setVisibility(View.GONE);
        loadingAnimation.stop();
        // The result view is chosen as soon as loading is hidden. If no lucky-info reply has
        // arrived yet, statusCode is still 0 and neither view is shown.
        showResult();
    }

    @Override
    public void onActionSelected(int actionType) {
        // TYPE_OPTION_E returns to the splash screen. TYPE_CLEAR_SESSION clears the stored
        // session, finishes this screen and opens the splash screen. Any other type does nothing
        // here.
        if(actionType == MessageDialog.TYPE_OPTION_E){
            RequestHelper.returnToSplash(this);
        } else if (actionType == MessageDialog.TYPE_CLEAR_SESSION){
            AuthManager authManager = new AuthManager(this);
            authManager.clearSession();
            finish();
            startActivity(new Intent(this,SplashScreenActivity.class)) ;
        }
    }

    @Override
    public void onRequestFailed(Object tag, int responseCode, JSONObject response) {
        Log.d("TreasureActivity", "TreasureActivity onRequestConnectionFailed responseCode:" + responseCode + " response:" + response);
        // Reset first so a later requestLuckyClaim call is not blocked by the failed one.
        requestInProgress = false;
        // The HTTP code is the fallback when the body has no error_code.
        int errorCode = responseCode;
        // This local variable is separate from the userMessage field, so the failure text never
        // reaches showResult.
        String userMessage = "";
        try {
            if(!response.isNull("error_code")){
                errorCode = response.getInt("error_code");
            }
            // Message priority is user_message, then message, then developer_message. If all three
            // are absent, getString throws, the exception is caught and the text stays empty.
            if (!response.isNull("user_message")) {
                userMessage = response.getString("user_message");
            } else if (!response.isNull("message")) {
                userMessage = response.getString("message");
            } else {
                userMessage = response.getString("developer_message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each of the four listed error codes picks its own dialog type, and every other code gets
        // TYPE_DISMISS. For example, 400112 gives TYPE_FINISH_ACTIVITY.
        int dialogType = MessageDialog.TYPE_DISMISS;
        if(errorCode == 400108){
            dialogType = MessageDialog.TYPE_OPTION_E;
        }else if (errorCode == 400112){
            dialogType = MessageDialog.TYPE_FINISH_ACTIVITY;
        }else if (errorCode == 400111){
            dialogType = MessageDialog.TYPE_FINISH_ACTIVITY;
        }else if (errorCode == 400113){
            dialogType = MessageDialog.TYPE_CLEAR_SESSION;
        }
        showDialog(getResources().getString(R.string.wording_title_dialog_notification), userMessage, dialogType, this);

        String requestData = RequestHelper.getTagName(tag, this);
        // The negative value -100 marks a server-side failure, as opposed to -1000 for connection
        // failures.
        trackEvent("HTTP Errors", "Received HTTP " + responseCode, requestData + " HTTP " + responseCode + " error_code:" + errorCode + ", " + userMessage, -100);

        // Even when the lucky-claim request fails, the countdown starts, so the close button can
        // still become enabled.
        if (tag == "CHECK_LUCKY_INFO_TAG") {
            startCountdown();
        }
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int responseCode, String error) {
        requestInProgress = false;
        Log.d("TreasureActivity", "TreasureActivity onRequestConnectionFailed responseCode:" + responseCode + " errorMessage:" + error);
        String dialogMessage = getResources().getString(R.string.wording_request_timeout);
        String dialogTitle = getResources().getString(R.string.wording_title_request_timeout);
        // These defaults cover every code the branches below do not match. For example, a 404
        // keeps the timeout title and message with TYPE_OPEN_SPLASH.
        int dialogType = MessageDialog.TYPE_OPEN_SPLASH;
        if(responseCode == ScoopRequestManager.CODE_TIMEOUT){
            // timeout exception
            dialogTitle = getResources().getString(R.string.wording_title_request_timeout);
            dialogMessage = getResources().getString(R.string.wording_request_timeout);
            dialogType = MessageDialog.TYPE_OPEN_SPLASH;
        }else if (responseCode == ScoopRequestManager.CODE_NO_CONNECTION){
            // no internet
            dialogTitle = getResources().getString(R.string.wording_title_dialog_notification);
            dialogMessage = getResources().getString(R.string.wording_no_internet);
            dialogType = MessageDialog.TYPE_OPEN_SPLASH;
        }else if (responseCode >= 500){
            dialogTitle = getResources().getString(R.string.wording_title_dialog_notification);
            dialogMessage = getResources().getString(R.string.wording_global_error);
            dialogType = MessageDialog.TYPE_FINISH_ACTIVITY;
        }
        showDialog(dialogTitle, dialogMessage, dialogType , this);
        String requestData = RequestHelper.getTagName(tag, this);
        trackEvent("HTTP Errors", "Received HTTP " + responseCode, requestData + " HTTP " + responseCode + ", " + error, -1000);

        // As with a server-side failure, a failed lucky-info request still starts the countdown.
        if (tag == "CHECK_LUCKY_INFO_TAG") {
            startCountdown();
        }
    }

    @Override
    public void onRequestSuccess(Object tag, int responseCode, JSONObject response) {
        Log.d("TreasureActivity", "TreasureActivity onRequestSuccess responseCode:" + responseCode + " response:" + response);
        requestInProgress = false;
        // Claim reply: user_message is read before point_reward. If user_message is missing, the
        // exception skips the reward read, so rewardPoints keeps its earlier value, 0 on a first
        // claim, and that value is what gets tracked.
        if (tag == "SEND_CLAIM_LUCKY_TAG") {
            try {
                userMessage = response.getString("user_message");
                rewardPoints = response.getInt("point_reward");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            trackEvent("LuckyCountUtil Chests", "Got LuckyCountUtil Points", String.valueOf(rewardPoints), 0);
        } else if (tag == "CHECK_LUCKY_INFO_TAG") {
            parseLuckyInfo(response);
            startCountdown();
        }
    }

    public void parseLuckyInfo(JSONObject jsonResponse) {
        // 200100 is the default. If the response is null, or status_code is missing, the not-lucky
        // view is selected. If status_code is read but user_message is missing, the read status is
        // kept.
        statusCode = 200100;
        if (jsonResponse != null) {
            try {
                statusCode = jsonResponse.getInt("status_code");
                userMessage = jsonResponse.getString("user_message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void showResult() {
        // 200101 shows the success view and fires the lucky-claim request. 200100 shows the
        // not-lucky view. Any other code leaves both views hidden.
        if (statusCode == 200101) {
            successLayout.setVisibility(View.VISIBLE);
            successText.setText(userMessage);
            notLuckyLayout.setVisibility(View.GONE);
            requestLuckyClaim();
        } else if (statusCode == 200100) {
            successLayout.setVisibility(View.GONE);
            notLuckyText.setText(userMessage);
            notLuckyLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showDialog(String title, String message, int type, DialogActionListener dialogActionListener) {
        // Nothing replaces a TYPE_OPTION_E dialog that is still showing, and nothing is shown once
        // the activity is finishing.
        if ((resultDialog == null || !resultDialog.isShowing() || resultDialog.type != MessageDialog.TYPE_OPTION_E) && !isFinishing()){
            dismissDialog();
            resultDialog = new MessageDialog(this, title, message, type);
            resultDialog.setListener(dialogActionListener);
            // These three types cannot be dismissed by back or by an outside tap, so the user has
            // to press the dialog's button.
            if (type == MessageDialog.TYPE_OPTION_E || type == MessageDialog.TYPE_OPEN_SPLASH || type == MessageDialog.TYPE_FINISH_ACTIVITY) {
                resultDialog.setCanceledOnTouchOutside(false);
                resultDialog.setCancelable(false);
            }
            resultDialog.show();
        }
    }

    public void dismissDialog() {
        // A showing TYPE_OPTION_E dialog is never dismissed here, which matches the guard in
        // showDialog.
        if (resultDialog != null && resultDialog.isShowing() && resultDialog.type != MessageDialog.TYPE_OPTION_E) {
            resultDialog.dismiss();
        }
    }

    /**
     * The countdown is cancelled, ad views are destroyed and Pubnative tracking is stopped before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        // Cancelling the countdown first stops its scheduled task from running after the activity
        // is gone.
        countdownTimer.cancel();
        if(firstLuckyAds != null) {
            firstLuckyAds.destroy();
        }
        if(secondLuckyAds != null) {
            secondLuckyAds.destroy();
        }
        if(thirdLuckyAds != null) {
            thirdLuckyAds.destroy();
        }

        if(loadingGif != null) {
            try {
                // Drops the loading image drawable. Any exception is logged so the rest of
                // teardown still runs.
                loadingGif.setImageDrawable(null);
            } catch (Exception exception) {
                Log.d("", "Exception loadingTreasure" + exception.getMessage());
            }
        }

        // Native ad tracking stops before super.onDestroy. Either model may still be null, so
        // stopAdTracking checks each one.
        stopAdTracking();
        super.onDestroy();
    }

    public void stopAdTracking() {
        if(firstAdModel != null){
            firstAdModel.stopTracking();
        }
        if(secondAdModel != null){
            secondAdModel.stopTracking();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does nothing until the close button is enabled. It then returns result 100 with the
        // earned points and stops the countdown before finishing.
        if(closeEnabled) {
            Intent data = new Intent();
            data.putExtra("point_reward", rewardPoints);
            setResult(100, data);
            if (countdownTimer != null) {
                countdownTimer.cancel();
            }
            finish();
        }
    }

    /**
     * Both services receive the category, action and label, but only Google Analytics receives the
     * numeric value.
     */
    public void trackEvent(String category, String action, String label, long value) {
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loading animation whenever the screen leaves the foreground. The field is set
        // during onCreate, so it is non-null here.
        loadingAnimation.stop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
