/*
 * Runs the phone-verification screen: the user enters a code of at least four characters, typed in
 * or filled from an incoming SMS, and confirms it with the server. initViews builds the masked
 * phone title and the code field listeners, and registers an SMS receiver that onDestroy
 * unregisters. Verify and resend requests show a blocking progress dialog, and each
 * RequestCallback method dismisses it before acting on the tag. A verified code marks the session
 * verified and opens MainActivity, and a resent code restarts the timed auto-fill. In demo mode, a
 * code of valid length opens MainActivity without any request.
 */
package com.torberio.bagibagi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.receiver.SmsReceiver;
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

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends AppCompatActivity implements DialogActionListener, RequestCallback {

    AuthManager userSession;
    /**
     * Read once from a boolean resource. When true, submitCode skips the server and the verified
     * flag.
     */
    boolean isDemoMode;
    /**
     * Runs VerificationCountdownTask every second after startAutoFill.
     */
    Timer autoFillTimer;
    /**
     * Holds this activity, for the isFinishing check in showDialog and for
     * RequestHelper.getTagName.
     */
    Activity activity;
    SmsReceiver smsReceiver;
    EditText codeInput;
    TextView stripNumber;

    private Button confirmButton;
    private TextView titleText;
    private TextView errorText;
    private String phoneNumber;
    private ImageView backButton;
    private ProgressDialog progressDialog;
    private MessageDialog alertDialog;
    /**
     * Elapsed auto-fill time, reset to 0 each time startAutoFill runs.
     */
    int autoFillElapsedMillis = 0;
    int retryCount;
    boolean requestInProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate);

        isDemoMode = getResources().getBoolean(R.bool.IS_DEMO_MODE);

        userSession = new AuthManager(this);
        activity = this;

        initViews();

        // openMain starts MainActivity and calls finish, but onCreate keeps running, so the
        // auto-fill and tracking below still happen.
        if (userSession.isVerified()) {
            openMain();
        }

        // Auto-fill starts only when the launching intent sets isFromLogin to true.
        if (getIntent().getBooleanExtra("isFromLogin", false)) {
            startAutoFill();
        }

        trackScreen();
        trackEvent("Accounts", "Viewed Code Verification Form"
                , "", 0);
    }

    private void initViews() {
        titleText = (CustomTextView) findViewById(R.id.verificationCodeWording);
        backButton = (ImageView) findViewById(R.id.back_button_header);
        confirmButton = (Button) findViewById(R.id.btnKonfirmasi);
        TextView resendButton = (TextView) findViewById(R.id.btnResend);
        errorText = (TextView) findViewById(R.id.errorText);
        errorText.setVisibility(TextView.GONE);

        ConstantStrings.hideKeyboard(this);

        // Mask three digits of the phone number, keeping the last three visible
        phoneNumber = userSession.getInputPhoneNumber();
        // The number needs at least six characters or substring throws. For example, 0812345678
        // becomes 0812 + xxx + 678, which gives 0812xxx678.
        String maskedNumber = phoneNumber.substring(0, phoneNumber.length() - 6) + "xxx" + phoneNumber.substring(phoneNumber.length() - 3, phoneNumber.length());
        String title = String.format(getResources().getString(R.string.wording_validate), maskedNumber);
        SpannableString spanString = new SpannableString(title);
        // The bold span covers the whole formatted title, including the masked number.
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), 0);
        titleText.setText(spanString);

        String resend = getResources().getString(R.string.wording_kirim_ulang_kode);
        SpannableString spannableString = new SpannableString(resend);
        spannableString.setSpan(new UnderlineSpan(), 0, resend.length(), 0);
        resendButton.setText(spannableString);

        codeInput = (EditText) findViewById(R.id.ex_text);
        stripNumber = (TextView) findViewById(R.id.strip_number);
        codeInput.requestFocus(); // Focus on the input on launch
        codeInput.setSelection(0);
        // The watcher reacts to each edit of the code field.
        codeInput.addTextChangedListener(new CodeTextWatcher(this));

        confirmButton.setOnClickListener(new ConfirmClickListener(this));
        resendButton.setOnClickListener(new ResendClickListener(this));

        // The receiver listens for incoming SMS with priority 1000 and passes codes to the
        // listener. It is registered here and must be unregistered in onDestroy.
        IntentFilter smsFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        smsFilter.setPriority(1000);

        VerificationSmsCodeListener otpListener = new VerificationSmsCodeListener(this);

        smsReceiver = new SmsReceiver();
        smsReceiver.setListener(otpListener);

        registerReceiver(smsReceiver, smsFilter);

        backButton.setOnClickListener(new VerificationBackClickListener(this));
    }

    public void submitCode() {
        String verificationCode = codeInput.getText().toString().trim();
        // A code shorter than four characters only shows the error text that isCodeValid has
        // already set. No request is sent.
        if (!isCodeValid(verificationCode)) {
            errorText.setVisibility(View.VISIBLE);
        } else {
            // Demo mode opens MainActivity directly, without sending the code and without marking
            // the session verified.
            if (isDemoMode) {
                openMain();
            } else {
                verifyCode(verificationCode);
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        Log.i("", "keyCode:" + keyCode);
        // Enter submits the code. Delete clears the whole code, resets the strip to four dashes
        // and disables the confirm button. Every other key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                submitCode();
                break;
            case KeyEvent.KEYCODE_DEL:
                codeInput.setText("");
                stripNumber.setText("----");
                updateConfirmButton();
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    public void updateConfirmButton() {
        String inputCode = codeInput.getText().toString().trim();
        // Four or more trimmed characters enable the button. For example, 123 keeps it disabled
        // and 1234 enables it.
        if (inputCode.length() >= 4) {
            confirmButton.setTextColor(getResources().getColor(R.color.white));
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable instead.
            if(Build.VERSION.SDK_INT < 16){
                confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button));
            }else{
                confirmButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
            }
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setTextColor(getResources().getColor(R.color.disable_text_button));

            if(Build.VERSION.SDK_INT < 16){
                confirmButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button_disable));
            }else{
                confirmButton.setBackground(getResources().getDrawable(R.drawable.custom_button_disable));
            }
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Besides returning the result, this method sets the error text, which submitCode then makes
     * visible.
     */
    private boolean isCodeValid(String code) {
        boolean isValid = true;
        if (code.length() < 4) {
            errorText.setText("Kode konfirmasi harus diisi");
            isValid = false;
        }
        return isValid;
    }

    public void verifyCode(String code) {
        String message = getResources().getString(R.string.wording_mengirim_kode_verifikasi);
        showProgress(message);
        RequestHelper.sendVerificationCode(this, code, this);
    }

    public void resendCode() {
        String message = getResources().getString(R.string.wording_mengirim_kode_verifikasi);
        showProgress(message);
        AuthManager authManager = new AuthManager(this);
        // The resend uses the stored phone number from getPhoneNumber, not the input number shown
        // masked in the title.
        String phoneNumber = authManager.getPhoneNumber();
        RequestHelper.resendVerificationCode(this, phoneNumber, this);
    }

    public void onVerified() {
        // The verified flag is stored before MainActivity opens, so a later onCreate goes straight
        // to MainActivity.
        userSession.setVerified(true);
        openMain();
    }

    public void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void showProgress(String message) {
        // Each call creates a new dialog and replaces the reference, so dismissProgress can reach
        // only the most recent one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setProgress(0);
        progressDialog.show();
    }

    public void showDialog(String title, String message, int type, DialogActionListener dialogActionListener) {
        // Any current alert is dismissed first. Only TYPE_OPTION_E and TYPE_FINISH_ACTIVITY are
        // made non-cancelable here, so a TYPE_OPEN_SPLASH dialog can be closed with back.
        dismissDialog();
        if (activity != null && !activity.isFinishing()){
            alertDialog = new MessageDialog(this, title, message, type);
            alertDialog.setListener(dialogActionListener);
            if (type == MessageDialog.TYPE_OPTION_E || type == MessageDialog.TYPE_FINISH_ACTIVITY) {
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            }
            alertDialog.show();
        }

    }

    public void dismissDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActionSelected(int actionType) {
        // Only TYPE_OPTION_E acts here, returning to the splash screen. Other dialog types do
        // nothing in this method.
        if (actionType == MessageDialog.TYPE_OPTION_E){
            RequestHelper.returnToSplash(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending Mixpanel events are flushed before the screen goes away.
        if (MixpanelManager.mixpanelApi != null) {
            MixpanelManager.mixpanelApi.flush();
        }
        // Unregisters the receiver registered in initViews.
        if(smsReceiver != null){
            unregisterReceiver(smsReceiver);
        }
        // The progress dialog is dismissed before super.onDestroy so its window is not left
        // attached to a destroyed activity.
        dismissProgress();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    public void startAutoFill() {
        showProgress("Mohon tunggu, kode konfirmasi akan terisi secara otomatis");
        // Resets the elapsed time on every start, including after a resend. The task runs at once
        // and then every second behind a blocking progress dialog.
        autoFillElapsedMillis = 0;
        // A new Timer is created on each call, after the resend success path or the login launch
        // has shown the progress dialog.
        autoFillTimer = new Timer();
        autoFillTimer.schedule(new VerificationCountdownTask(this), 0, 1000);
    }

    public void trackEvent(String category, String action, String label, int value) {
        // The int value is widened to long for Google Analytics. Mixpanel receives no value.
        GoogleAnalyticsManager.logEvent(category, action, label, value);
        MixpanelManager.trackEvent(category, action, label);
    }

    public void trackScreen() {
        Tracker tracker = GoogleAnalyticsManager.getTracker();
        // The full class name is used as the screen name.
        tracker.setScreenName(VerificationActivity.class.getName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onRequestFailed(Object tag, int responseCode, JSONObject jsonResponse) {
        dismissProgress();
        try {
            // The whole body sits inside the try, so a JSONException from the body skips both the
            // dialog and the tracking. The HTTP code is used when error_code is missing.
            int errorCode = responseCode;
            if(!jsonResponse.isNull("error_code")){
                errorCode = jsonResponse.getInt("error_code");
            }
            String userMessage = "";
            // user_message is preferred, then developer_message. If both are missing, the dialog
            // shows an empty message.
            if (!jsonResponse.isNull("user_message")) {
                userMessage = jsonResponse.getString("user_message");
            } else if (!jsonResponse.isNull("developer_message")) {
                userMessage = jsonResponse.getString("developer_message");
            }

            String dialogTitle = getResources().getString(R.string.wording_title_dialog_notification);

            // 400103 keeps TYPE_DISMISS but uses the wrong-code title. Every code not listed gets
            // the generic title with TYPE_DISMISS.
            int dialogType = MessageDialog.TYPE_DISMISS;
            if(errorCode == 400108){
                dialogType = MessageDialog.TYPE_OPTION_E;
            }else if (errorCode == 400111){
                dialogType = MessageDialog.TYPE_FINISH_ACTIVITY;
            }else if(errorCode == 400103){
                dialogTitle = getResources().getString(R.string.wording_wrong_code);
                dialogType = MessageDialog.TYPE_DISMISS;
            }

            showDialog(dialogTitle, userMessage , dialogType , this);

            // Each request tag gets its own account event, in addition to the generic HTTP error
            // event below.
            if (tag == "SEND_VERIFICATION_CODE_TAG") {
                trackEvent("Accounts", "Code Verification Failed"
                        , "HTTP " + responseCode + " " + userMessage, 0);
            } else if (tag == "RESEND_VERIFICATION_CODE_TAG") {
                trackEvent("Accounts", "Resend Code Failed"
                        , "HTTP " + responseCode + " " + userMessage, 0);
            }

            String requestData = RequestHelper.getTagName(tag, activity);
            trackEvent("HTTP Errors", "Received HTTP " + responseCode, requestData + " HTTP " + responseCode + " error_code:" + errorCode + ", " + userMessage,
                    -100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestConnectionFailed(Object tag, int responseCode, String error) {
        dismissProgress();
        // Codes below 500 other than timeout and no-connection show no dialog, but the progress
        // dialog is still dismissed and the error is still tracked.
        if(responseCode == ScoopRequestManager.CODE_TIMEOUT){
            // timeout exception
            showDialog(getResources().getString(R.string.wording_title_request_timeout), getResources().getString(R.string.wording_request_timeout), MessageDialog.TYPE_OPEN_SPLASH, this);
        }else if (responseCode == ScoopRequestManager.CODE_NO_CONNECTION){
            // no internet
            showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_no_internet), MessageDialog.TYPE_OPEN_SPLASH, this);
        }else if (responseCode >= 500){
            showDialog(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_global_error), MessageDialog.TYPE_FINISH_ACTIVITY, this);
        }

        String requestData = RequestHelper.getTagName(tag, activity);
        trackEvent("HTTP Errors", "Received HTTP " + responseCode, requestData + " HTTP " + responseCode + ", " + error,
                -1000);
    }

    @Override
    public void onRequestSuccess(Object tag, int responseCode, JSONObject jsonResponse) {
        dismissProgress();
        AppLogger.logMessage(LogLevel.info, "tag", "onTaskRequestSuccess:" + tag + "--" + jsonResponse, null);

        if (tag == "SEND_VERIFICATION_CODE_TAG") {
            // The flag is stored and MainActivity opened before the success event is tracked with
            // value 250.
            onVerified();
            trackEvent("Accounts", "Code Verification Succeed"
                    , "", 250);
        } else if (tag == "RESEND_VERIFICATION_CODE_TAG") {
            // The progress dialog was dismissed above, so the dialog that startAutoFill shows is
            // the only one on screen.
            Toast.makeText(this, getResources().getString(R.string.resend_passcode_berhasil), Toast.LENGTH_SHORT).show();
            startAutoFill();
            trackEvent("Accounts", "Resend Code Succeed"
                    , "", 0);
        }
    }
}
