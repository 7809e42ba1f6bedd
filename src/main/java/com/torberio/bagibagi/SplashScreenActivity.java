/*
 * Decides where the app goes at launch. Fine location permission is requested first if it is
 * missing; once it is granted, startAppSetup creates the session, analytics and push-registration
 * helpers and, unless the device is detected as an emulator, sends requests whose outcomes return
 * through the RequestCallback methods. A success tagged for location is saved; a referral result
 * leads either to handleReferral or to proceedToNextScreen. proceedToNextScreen shows the
 * introduction pages until they have been seen; after that, navigateToHome requires phone-state
 * permission and then opens the main, verification or login screen according to the session.
 * Failures show a MessageDialog and are logged to Google Analytics and Mixpanel through logError.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.introduction.IntroductionPageActivity;
import com.torberio.bagibagi.manager.AnalyticsLogManager;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.GcmManager;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.manager.request.EmulatorChecker;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.util.AppLogger;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.util.LogLevel;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.ScoopRequestManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements DialogActionListener, RequestCallback {

    /**
     * Created in startAppSetup rather than onCreate, so these fields stay null until location
     * permission is granted.
     */
    AuthManager session;
    GcmManager gcmManager;
    MessageDialog messageDialog;
    /**
     * Set in startAppSetup; showDialog checks it, so no dialog is shown before setup has run.
     */
    Activity activity;

    /**
     * Rebuilt on every send attempt and on every failed send, so a stored log holds fresh
     * parameters.
     */
    private String trackingParams;
    private CustomTextView versionText;
    private PermissionHelper permissionHelper;
    private AnalyticsLogManager analyticsLogger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("", "splash_oncreate");

        setContentView(R.layout.splash_screen);

        permissionHelper = new PermissionHelper(this);
        // When permission is already held, location updates start on the application context and
        // setup runs at once; otherwise setup waits for onRequestPermissionsResult.
        if (PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ((AppDelegate) AppDelegate.getContext()).startLocationUpdates();
            startAppSetup();
        } else {
            permissionHelper.requestPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public void startAppSetup() {
        session = new AuthManager(this);
        analyticsLogger = new AnalyticsLogManager();
        gcmManager = new GcmManager(this);
        activity = this;
        ConstantStrings.init(this);
        versionText = (CustomTextView) findViewById(R.id.version);

        // On an emulator, no request is sent; the only outcome is a dialog of type
        // TYPE_FINISH_ACTIVITY.
        if (!EmulatorChecker.isEmulator()) {
            initDeviceId();
            // This activity is the callback, so the results arrive in onRequestSuccess,
            // onRequestFailed or onRequestConnectionFailed.
            RequestHelper.requestAppConfig(this, this);
            LocationUtils.requestLocation(getApplicationContext(), this);

            // Remote config is requested only for a logged-in session; its result goes to
            // RemoteConfigCallback.
            if (session.isLoggedIn()) {
                fetchRemoteConfig();
            }
            // Push registration runs whether or not the user is logged in.
            initSession();
            analyticsLogger.flushLogs(this);
            trackScreenView();
            String appVersion = "v" + getResources().getString(R.string.APP_VERSION);
            versionText.setText(appVersion);
        } else {
            showDialog(getResources().getString(R.string.wording_not_support_emulator_title), getResources().getString(R.string.wording_not_support_emulator), MessageDialog.TYPE_FINISH_ACTIVITY, this);
        }
    }

    /**
     * Sends the tracking parameters under the ANALYTIC_BACKEND_LOG tag; if the send fails, the
     * failure callbacks rebuild the parameters and store them through insertLog.
     */
    public void initDeviceId() {
        this.trackingParams = RequestParams.buildTrackingParams(this);
        RequestHelper.sendAnalyticLog(this, "ANALYTIC_BACKEND_LOG", this.trackingParams, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Two permissions pass through here: fine location resumes startAppSetup, phone state
        // resumes navigateToHome. A denial offers the explanation dialog once the system stops
        // showing its own rationale; an interrupted request (empty arrays) does nothing.
        if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ((AppDelegate) AppDelegate.getContext()).startLocationUpdates();
                startAppSetup();
            } else if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
                navigateToHome();
            }
        } else {
            if (permissions.length > 0 && !permissionHelper.shouldShowRationale(permissions[0])) {
                ArrayList<String> permissionList = new ArrayList<String>();
                permissionHelper.showPermissionDialog(permissionList, getResources().getString(R.string.wording_title_dialog_notification), permissionHelper.getPermissionMessage(permissions[0]), true);
            }
        }
    }

    /**
     * Checks a referral code stored earlier; the outcome goes to ReferralCallback. With nothing
     * stored, the flow goes straight on. A JSONException, for example a missing referral_code key,
     * is printed and ends the method.
     */
    private void handleReferral() {
        try {
            if (ReferralPrefs.getReferralCodeReceivedJson(this) != null) {
                JSONObject jsonObject = new JSONObject(ReferralPrefs.getReferralCodeReceivedJson(this));
                final String referralCode = jsonObject.getString("referral_code");
                RequestHelper.checkReferralCode(this, referralCode, new ReferralCallback(this, referralCode));
            } else {
                proceedToNextScreen();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The introduction activity replaces this one through finish, so Back does not return to the
     * splash screen.
     */
    public void proceedToNextScreen() {
        if (isIntroSeen()) {
            navigateToHome();
        } else {
            Intent intent = new Intent(this, IntroductionPageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void fetchRemoteConfig() {
        RequestHelper.requestRemoteConfig(this, new RemoteConfigCallback(this));
    }

    @Override
    public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
        AppLogger.logMessage(LogLevel.info, tag.toString(), "onTaskRequestSuccess response:" + response, null);
        if (tag == "RETREIVE_LOCATION_TAG") {
            LocationUtils.saveLocation(response, this);
        } else if (tag == "RETRIVE_REFERRAL_TAG") {
            ReferralPrefs.saveReferralStatus(statusCode, response, this.activity);
            if (ReferralPrefs.getReferralStatus(this) == 1 && !session.isLoggedIn()) {
                handleReferral();
            } else {
                proceedToNextScreen();
            }
        }
    }

    @Override
    public void onRequestFailed(Object tag, int statusCode, JSONObject response) {

        try {
            Log.i("", "onRequestFailed responseCode:" + statusCode + " response:" + response);
            int errorCode = statusCode;
            String message = "";
            if (!response.isNull("error_code")) {
                errorCode = response.getInt("error_code");
            }
            if (!response.isNull("user_message")) {
                message = response.getString("user_message");
            } else if (!response.isNull("developer_message")) {
                message = response.getString("developer_message");
            }

            // Error 400108 offers a retry dialog (TYPE_OPTION_E) that onActionSelected answers
            // with returnToSplash; no other navigation happens on this path.
            if (errorCode == 400108) {
                showDialog(getResources().getString(R.string.wording_title_dialog_notification), message, MessageDialog.TYPE_OPTION_E, this);
            } else {
                if (tag == "RETRIVE_REFERRAL_TAG") {
                    ReferralPrefs.saveReferralStatus(statusCode, response, this.activity);
                    proceedToNextScreen();
                } else if (tag == "ANALYTIC_BACKEND_LOG") {
                    this.trackingParams = RequestParams.buildTrackingParams(this);
                    this.analyticsLogger.insertLog(this.trackingParams);
                }
            }

            String errorTitle = RequestHelper.getTagName(tag, this.activity);
            String errorMessage = errorTitle + " HTTP " + statusCode + " error_code:" + errorCode + ", " + message;
            String eventCategory = "HTTP Errors";
            String eventAction = "Received HTTP " + statusCode;
            logError(eventCategory, eventAction, errorMessage, -100);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
        Log.i("", "onRequestConnectionFailed :" + statusCode + " response:" + message);

        String errorTitle = RequestHelper.getTagName(tag, this.activity);
        if (statusCode == ScoopRequestManager.CODE_TIMEOUT && tag != "RETREIVE_LOCATION_TAG") {
            showDialog(getResources().getString(R.string.wording_title_request_timeout), getResources().getString(R.string.wording_request_timeout), MessageDialog.TYPE_OPEN_SPLASH, this);
        } else if (statusCode == ScoopRequestManager.CODE_NO_CONNECTION) {
            showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_no_internet), MessageDialog.TYPE_OPEN_SPLASH, this);
        } else if (statusCode >= 500) {
            showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_global_error), MessageDialog.TYPE_FINISH_ACTIVITY, this);

        } else {
            if (tag == "RETRIVE_REFERRAL_TAG") {
                proceedToNextScreen();
            } else if (tag == "ANALYTIC_BACKEND_LOG") {
                this.trackingParams = RequestParams.buildTrackingParams(this);
                this.analyticsLogger.insertLog(this.trackingParams);
            }
        }

        String errorMessage = errorTitle + " HTTP " + statusCode + ", " + message;
        String eventCategory = "HTTP Errors";
        String eventAction = "Received HTTP " + statusCode;
        logError(eventCategory, eventAction, errorMessage, -1000);
    }

    @Override
    public void onActionSelected(int action) {
        if (action == MessageDialog.TYPE_OPTION_E) {
            RequestHelper.returnToSplash(this);
        }
    }

    /**
     * Without phone-state permission, the method only asks for it; the grant comes back through
     * onRequestPermissionsResult and calls this method again. A verified session opens the main
     * screen, a logged-in but unverified session opens verification, and any other session opens
     * login.
     */
    public void navigateToHome() {

        if (!PermissionHelper.hasPermission(this, Manifest.permission.READ_PHONE_STATE)) {
            permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE);
        } else {
            Intent intent = null;

            if (session.isVerified()) {
                intent = new Intent(this, MainActivity.class);
            } else if (session.isLoggedIn() && !session.isVerified()) {
                intent = new Intent(this, VerificationActivity.class);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * While messageDialog holds a TYPE_OPTION_E dialog, later calls are dropped, so the retry
     * prompt is not replaced. runOnUiThread builds the dialog on the main thread whichever thread
     * calls this method.
     */
    public void showDialog(String title, String message, int type, DialogActionListener listener) {
        if (this.messageDialog == null || this.messageDialog.type != MessageDialog.TYPE_OPTION_E.intValue()) {
            if (activity != null && !activity.isFinishing()) {
                dismissDialog();

                this.activity
                        .runOnUiThread(
                                new DialogRunnable(this, title, message, type, listener)
                        );
            }
        }
    }

    public void dismissDialog() {
        if (this.messageDialog != null && this.messageDialog.isShowing()) {
            this.messageDialog.dismiss();
        }
    }

    /**
     * Registration runs when no registration exists, or when the app version has changed since the
     * last registration.
     */
    public void initSession() {
        if (gcmManager.isRegistered()) {
            if (gcmManager.isAppVersionChanged()) {
                gcmManager.registerInBackground();
            }
        } else {
            gcmManager.registerInBackground();
        }
    }

    public boolean isIntroSeen() {
        // Reads status.intro from the com.torberio.pulsa preference file; false when it was
        // never written.
        SharedPreferences prefs = getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
        return prefs.getBoolean("status.intro", false);
    }

    /**
     * value becomes the Google Analytics event value; Mixpanel gets only category, action and
     * message.
     */
    public void logError(String category, String action, String message, int value) {
        GoogleAnalyticsManager.logEvent(category, action, message, value);
        MixpanelManager.trackEvent(category, action, message);
    }

    public void trackScreenView() {
        // The screen is reported under the full class name.
        Tracker tracker = GoogleAnalyticsManager.getTracker();
        tracker.setScreenName(SplashScreenActivity.class.getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MixpanelManager.mixpanelApi != null) {
            MixpanelManager.mixpanelApi.flush();
        }
    }
}
