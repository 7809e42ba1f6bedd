/*
 * Registers a user by phone number. The phone field and the privacy checkbox together gate the
 * continue button. A submission goes to RequestHelper.register along with any referral code saved
 * in ReferralPrefs, first asking for RECEIVE_SMS unless demo mode is on. The activity is its own
 * RequestCallback: onRequestSuccess saves the user and opens verification or main, while both
 * failure callbacks clear the saved referral code and show a MessageDialog whose type decides what
 * onActionSelected does. A referral page inside the same layout is removed and re-added by
 * toggleReferralPage, so initReferralViews looks its children up again each time it opens.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.ReferralPrefs;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.view.CustomTextView;
import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.bagibagi.view.ScrollViewCustom;
import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.ScoopRequestManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements DialogActionListener, RequestCallback{
	/**
	 * Holds the same object as this, set in onCreate; showNotification checks it for null and for
	 * finishing before building a dialog.
	 */
	Activity activity;

	private TextInputLayout phoneInputLayout;
	private EditText phoneInput;
	private ProgressDialog progressDialog;
	private Button continueButton;
	private CustomTextView privacyWording, referralWording, referralSuccessWording;
	/**
	 * Read from a boolean resource; when true, a valid phone skips the SMS permission and the
	 * network call and goes straight to verification.
	 */
	boolean isDemoMode;
	/**
	 * Written as a side effect of isValidPhone and holds the message for the last failed check; a
	 * passing check leaves the previous message in place.
	 */
	String phoneErrorMessage ="";
	AuthManager authManager;
	private PermissionHelper permissionHelper;
	CheckBox privacyCheckBox;
    EditText referralCodeInput;
    ProgressBar referralProgress;
    /**
     * A success response with 201 is treated as a new account in onRequestSuccess; any other
     * success code is treated as an existing user.
     */
    private final int createdCode = 201, okCode = 200;
	private ScrollViewCustom referralScrollView;
	private RelativeLayout mainLoginLayout;
	private TextInputLayout referralInputLayout;
	private LinearLayout referralErrorLayout, referralSuccessLayout, referralPageContainer;

	private CustomTextView referralHintWording;
	CustomTextView referralErrorMessage, tocReferral1, tocReferral2, tocReferral3, tocReferral4, tocReferral5, tocReferral6,
			tocNumber1, tocNumber2, tocNumber3, tocNumber4, tocNumber5, tocNumber6;
	private View referralPageLayout, referralInputLine;
	private MessageDialog notificationDialog;
    /**
     * Only read for logging and to add the "With Referral" suffix to the success label when the
     * response code is 201.
     */
    boolean hasReferralCode;
    private CustomTextView linkReferralCode;
	private ImageView referralStatusIcon, closeReferralButton;
	String referralCode = "";
    boolean isSubmitted = false;
	/**
	 * Cancelled in onDestroy, after which no further task can be scheduled on this Timer.
	 */
	Timer timer = new Timer();
	/**
	 * Stays null until the first initReferralViews call, which uses the null check to attach the
	 * watcher once across repeated page openings.
	 */
	private LoginReferralTextWatcher referralTextWatcher;
	/**
	 * Defaults to true, so a success response without "is_need_verification", or with a
	 * non-boolean value there, still leads to the verification screen.
	 */
	private boolean isNeedVerification = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The demo flag must be read before initViews wires the continue button, because
		// onContinueClicked branches on it.
		isDemoMode = getResources().getBoolean(R.bool.IS_DEMO_MODE);
		authManager = new AuthManager(this);
		activity = this;
		// All view fields must be bound here before trackScreen, loadTermsOfUse or any listener
		// can touch them.
		initViews();
		trackScreen();
		trackEvent("Accounts", "Viewed Registration Form", "", 0);
		// Passes the referral terms-of-use URL from resources to LoginReferralFetchTask, together
		// with this activity.
		loadTermsOfUse();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	private void initViews(){
		phoneInputLayout = (TextInputLayout) findViewById(R.id.input_layout_phone_number);
		phoneInput = (EditText) findViewById(R.id.input_phone_number);

		CustomTextView registerView = (CustomTextView) findViewById(R.id.registerTextView);
		privacyWording = (CustomTextView) findViewById(R.id.url_wording_privacy);
		privacyCheckBox = (CheckBox) findViewById(R.id.privacyCheckBox);
		continueButton = (Button) findViewById(R.id.btnLanjutkan);
		phoneInput = (EditText) findViewById(R.id.input_phone_number);
		mainLoginLayout = (RelativeLayout) findViewById(R.id.main_login_layout);
        referralWording = (CustomTextView) findViewById(R.id.wording_referral);
		linkReferralCode = (CustomTextView) findViewById(R.id.link_referral_code);
        referralSuccessWording = (CustomTextView) findViewById(R.id.wording_success_status_referral);
		referralSuccessLayout = (LinearLayout) findViewById(R.id.layout_success_status_referral);

		SpannableString registerWordString = new SpannableString(getResources().getString(R.string.register_wording));
		// The bold span runs from index 0 to the full length, so the whole registration heading is
		// bold.
		registerWordString.setSpan(new StyleSpan(Typeface.BOLD), 0, registerWordString.length(), 0);
		registerView.setText(registerWordString);

		SpannableString referralCodeWordString = new SpannableString(getResources().getString(R.string.wording_link_referral_code));
		// The end index comes from reading the same resource again, so it equals the spannable's
		// length and the whole link text is underlined.
		referralCodeWordString.setSpan(new UnderlineSpan(), 0, getResources().getString(R.string.wording_link_referral_code).length(), 0);

		// Binds the referral page's views and attaches the referral watcher before the saved
		// referral state below decides which views to show.
		initReferralViews();
		linkReferralCode.setText(referralCodeWordString);
		linkReferralCode.setOnClickListener(new LoginShowDialogClickListener(this));
		Log.i("", " ReferralManager.getInputReferralCode(this):" + ReferralPrefs.getInputReferralCode(this));

		// Saved status 3 hides the referral link. Status 1 with a stored code shows the success
		// line, formatted with that code. Any other state shows the link again.
		if(ReferralPrefs.getReferralStatus(this) == 3){
			linkReferralCode.setVisibility(View.GONE);
		}else if(ReferralPrefs.getInputReferralCode(this) != null && ReferralPrefs.getReferralStatus(this) == 1)/*status code referral */{
			linkReferralCode.setVisibility(View.GONE);
			referralSuccessLayout.setVisibility(View.VISIBLE);
			String successReferralNumberWord = String.format(getResources().getString(R.string.wording_success_status_referral), ReferralPrefs.getInputReferralCode(this));
			referralSuccessWording.setText(successReferralNumberWord);
		}else{
			linkReferralCode.setVisibility(View.VISIBLE);
		}

		SpannableString privacyWordString = new SpannableString(getResources().getString(R.string.url_pelajari_kebijakan_privasi));
		privacyWordString.setSpan(new UnderlineSpan(), 0, getResources().getString(R.string.url_pelajari_kebijakan_privasi).length(), 0);
		privacyWording.setText(privacyWordString);

		ConstantStrings.hideKeyboard(this);

		privacyCheckBox.setOnCheckedChangeListener(new LoginCheckedChangeListener(this));
		// The button starts disabled and stays that way until updateContinueButton sees both a
		// valid phone and a ticked checkbox.
		continueButton.setEnabled(false);
		phoneInput.addTextChangedListener(new LoginPhoneTextWatcher(this));
		continueButton.setOnClickListener(new LoginSubmitClickListener(this));
		privacyWording.setOnClickListener(new LoginPrivacyPolicyClickListener(this));
		permissionHelper = new PermissionHelper(this);
	}

	/**
	 * Enables the button only when isValidPhone passes and the checkbox is ticked; otherwise it
	 * applies the disabled colours. Because isValidPhone runs here, this call also refreshes
	 * phoneErrorMessage.
	 */
	public void updateContinueButton(){
		if (isValidPhone(phoneInput) && privacyCheckBox.isChecked()) {
			continueButton.setTextColor(getResources().getColor(R.color.white));
			phoneInputLayout.setErrorEnabled(false);

			// View.setBackground exists only from API 16, so older devices fall back to
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				continueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button));
			} else {
				continueButton.setBackground(getResources().getDrawable(R.drawable.custom_button));
			}
			continueButton.setEnabled(true);
		}else{
			continueButton.setTextColor(getResources().getColor(R.color.disable_text_button));
			if (Build.VERSION.SDK_INT < 16) {
				continueButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.custom_button_disable));
			} else {
				continueButton.setBackground(getResources().getDrawable(R.drawable.custom_button_disable));
			}
			continueButton.setEnabled(false);
		}
	}

	/**
	 * Validates again instead of trusting the button state, because onKeyUp can also call this
	 * method.
	 */
	public void onContinueClicked(){
		if (!isValidPhone(phoneInput)) {
			phoneInputLayout.setError(phoneErrorMessage);
			focusView(phoneInput);
		} else {
			phoneInputLayout.setErrorEnabled(false);

			final String mobileNumber = phoneInput.getText().toString();
			// The number is stored before the branch, so it is set on the demo path and on the
			// path that waits for the permission.
			authManager.setInputPhoneNumber(mobileNumber);

			if (isDemoMode) {
				openVerification();
			} else {
				// Without RECEIVE_SMS, the permission is requested and nothing is sent yet;
				// onRequestPermissionsResult sends later by reading phoneInput again.
				if (!PermissionHelper.hasPermission(this, Manifest.permission.RECEIVE_SMS)) {
					permissionHelper.requestPermission(Manifest.permission.RECEIVE_SMS);
				}else {
					sendRegistration(mobileNumber);
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An interrupted request delivers empty arrays
		if (permissions.length == 0 || grantResults.length == 0) {
			return;
		}
		// Only the first permission in the result is checked, matching the single permission that
		// onContinueClicked requests.
		if(permissions[0].equals(Manifest.permission.RECEIVE_SMS)){
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				sendRegistration(phoneInput.getText().toString());
			} else {
				// When shouldShowRationale returns false after a denial, a notification dialog
				// with the permission message is shown. Otherwise nothing happens and the user can
				// tap continue to be asked again.
				if (!permissionHelper.shouldShowRationale(permissions[0])) {
					ArrayList<String> permissionList = new ArrayList<>();
					String message = permissionHelper.getPermissionMessage(permissions[0]);
					String title = getResources().getString(R.string.wording_title_dialog_notification);
					permissionHelper.showPermissionDialog(permissionList, title, message, true);
				}
			}
		}


	}

	/**
	 * The keyboard is forced visible only if the view actually accepted focus.
	 */
	private void focusView(View view) {
		if (view.requestFocus()) {
			getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	/**
	 * Checks the trimmed text in order: empty, first character not '0', shorter than 7, then any
	 * non-digit. The first failing check sets its message and returns false. Traces: "" gives the
	 * null-number message, "812345678" gives the format message, "08123" gives the minimum-length
	 * message, "0812-345" gives the digits-only message, and "0812345" passes.
	 */
	private boolean isValidPhone(EditText editText) {
		final String phone = editText.getText().toString().trim();
		boolean result = false;

		if (phone.length() == 0) {
			phoneErrorMessage = getString(R.string.err_msg_number_null);
		} else {
			if (!phone.substring(0, 1).equals("0")) {
				phoneErrorMessage = getString(R.string.err_msg_format_salah);
			} else {
				if (phone.length() < 7 ) {
					phoneErrorMessage = getString(R.string.err_msg_minimal_input);
				} else {
					boolean isDigitNumber = true;
					// This loop runs only on text that already starts with '0' and has at least 7
					// characters; it stops at the first non-digit.
					for (int charIndex = 0; charIndex < phone.length(); charIndex++) {
						if (!Character.isDigit(phone.charAt(charIndex))) {
							isDigitNumber = false;
							phoneErrorMessage = getString(R.string.err_msg_number_harus_angka);
							break;
						}
					}
					if (isDigitNumber) {
						result = true;
					}
				}
			}
		}

		return result;
	}

    public void sendRegistration(String phone) {
        Log.i("", "statusReferral:" + hasReferralCode + " referralCodeTxt:" + ReferralPrefs.getInputReferralCode(this));
        // The progress dialog is non-cancelable and is dismissed by hideProgress in each of the
        // three request callbacks.
        showProgress(getResources().getString(R.string.wording_mohon_tunggu));
        // The referral code comes from ReferralPrefs rather than the referral input, so only a
        // code already saved there is sent, and it may be null.
        RequestHelper.register(phone, ReferralPrefs.getInputReferralCode(this), this, this);
    }

     /**
      * Swaps the status icon for the spinner while the check runs; the result goes to
      * LoginReferralCodeRequestCallback, which receives the code, not to this activity's
      * callbacks.
      */
     final void verifyReferralCode(final String referralCode) {
        referralStatusIcon.setVisibility(View.GONE);
        referralProgress.setVisibility(View.VISIBLE);
        RequestHelper.checkReferralCode(this, referralCode, new LoginReferralCodeRequestCallback(this, referralCode));
    }

    /**
     * A valid result shows the check icon and the success line, which is formatted with the code
     * stored in ReferralPrefs rather than the typed text. An invalid result hides the success
     * line, shows the link again and displays the invalid-code message with the wrong icon.
     */
    void showReferralStatus(boolean isValid) {
        if(isValid) {
            referralStatusIcon.setVisibility(View.VISIBLE);
			referralSuccessLayout.setVisibility(View.VISIBLE);
            linkReferralCode.setVisibility(View.GONE);
			referralErrorMessage.setVisibility(View.GONE);

            referralStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.check));
			String successReferralNumberWord = String.format(getResources().getString(R.string.wording_success_status_referral), ReferralPrefs.getInputReferralCode(this));
			referralSuccessWording.setText(successReferralNumberWord);
        } else {
			referralSuccessLayout.setVisibility(View.GONE);
			linkReferralCode.setVisibility(View.VISIBLE);
			referralErrorMessage.setVisibility(View.VISIBLE);
			referralStatusIcon.setVisibility(View.VISIBLE);
			referralErrorMessage.setText(getResources().getString(R.string.invalid_referral_code));
			referralStatusIcon.setImageDrawable(getResources().getDrawable(R.drawable.wrong));
        }
    }

	void toggleReferralPage(boolean isShown)/*true show referral page, false hide referral page */{
        if(isShown) {
			// Removing and then adding the page puts it last among mainLoginLayout's children, so
			// it is not added twice and sits above the login form; re-binding refreshes every
			// referral field and the exception is swallowed.
			try{
				mainLoginLayout.removeView(referralPageLayout);
				mainLoginLayout.addView(referralPageLayout);
				initReferralViews();
			}catch(Exception e){}
			referralPageLayout.setVisibility(View.VISIBLE);
            Animation slideUpRefferral = AnimationUtils.loadAnimation(this,
                    R.anim.move_up_refferal_page);
            referralPageLayout.setAnimation(slideUpRefferral);
            slideUpRefferral.setAnimationListener(new LoginFocusAnimationListener(this));

			referralPageContainer.setClickable(true);
			// Saved status 2 shows the error layout in place of the code input, its line and its
			// hint.
			if(ReferralPrefs.getReferralStatus(this) == 2){
                referralErrorLayout.setVisibility(View.VISIBLE);
				referralWording.setVisibility(View.GONE);
				referralInputLayout.setVisibility(View.GONE);
				referralInputLine.setVisibility(View.GONE);
				referralHintWording.setVisibility(View.GONE);
			}else{
				referralWording.setVisibility(View.VISIBLE);
				referralInputLayout.setVisibility(View.VISIBLE);
				referralInputLine.setVisibility(View.VISIBLE);
				referralHintWording.setVisibility(View.VISIBLE);
				referralErrorLayout.setVisibility(View.GONE);
			}
			// Focus moves to the referral input and the soft keyboard is requested for it, so
			// typing can start while the slide-up animation runs.
			referralCodeInput.requestFocus();
			final View focusMainView = findViewById(R.id.input_referral_code);
			focusMainView.requestFocus();
			final InputMethodManager mgrRefferal = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgrRefferal.showSoftInput(referralCodeInput, InputMethodManager.SHOW_IMPLICIT);
            // The continue button is hidden while the referral page covers the form and is shown
            // again on the hide path.
            continueButton.setVisibility(View.GONE);
        } else {
            /**HIDE REFERRAL PAGE */
			referralPageContainer.setClickable(false);
			// Focus is taken away from the scroll view so it cannot keep the keyboard once the
			// page is gone.
			referralScrollView.setFocusable(false);
			referralScrollView.setFocusableInTouchMode(false);
			referralScrollView.setEnabled(false);
			referralScrollView.clearFocus();
			referralPageLayout.clearFocus();
			referralPageContainer.clearFocus();
			Animation slideDownRefferral = AnimationUtils.loadAnimation(this,
					R.anim.move_down_refferal_page);
			referralPageLayout.setAnimation(slideDownRefferral);
			// The page is detached from the layout here, which is why the show path must add it
			// back; the field still holds the view, now GONE, which onBackPressed and onKeyUp
			// read.
			mainLoginLayout.removeView(referralPageLayout);
			View focusMainView = findViewById(R.id.main_login_layout);
			focusMainView.requestFocus();
			referralPageLayout.setVisibility(View.GONE);
			// Focus and the keyboard go back to the phone field so the user can continue with
			// registration.
			phoneInput.requestFocus();
			InputMethodManager mgrRefferal = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgrRefferal.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
			continueButton.setVisibility(View.VISIBLE);
        }
    }

    private void initReferralViews(){
        referralPageLayout = findViewById(R.id.referral_page_layout);
		referralPageContainer = (LinearLayout) findViewById(R.id.layout_referral_page);
        closeReferralButton = (ImageView) findViewById(R.id.close_input_referral_page);
		referralScrollView = (ScrollViewCustom)findViewById(R.id.scroll_view_referral);
		referralErrorLayout = (LinearLayout) findViewById(R.id.layout_error_message_already_referral);

        referralErrorMessage = (CustomTextView) findViewById(R.id.error_message_referral);
        referralStatusIcon = (ImageView) findViewById(R.id.icon_status_referral);
        referralInputLayout = (TextInputLayout) findViewById(R.id.layout_input_referral_code);
        referralProgress = (ProgressBar) findViewById(R.id.loading_referral);
        referralCodeInput = (EditText) findViewById(R.id.input_referral_code);
		referralInputLine = findViewById(R.id.line_input_text);
		referralHintWording = (CustomTextView) findViewById(R.id.wording_hint);

		tocReferral1 = (CustomTextView) findViewById(R.id.toc_referral1);
		tocReferral2 = (CustomTextView) findViewById(R.id.toc_referral2);
		tocReferral3 = (CustomTextView) findViewById(R.id.toc_referral3);
		tocReferral4 = (CustomTextView) findViewById(R.id.toc_referral4);
		tocReferral5 = (CustomTextView) findViewById(R.id.toc_referral5);
		tocReferral6 = (CustomTextView) findViewById(R.id.toc_referral6);
		tocNumber1 = (CustomTextView) findViewById(R.id.toc_number1);
		tocNumber2 = (CustomTextView) findViewById(R.id.toc_number2);
		tocNumber3 = (CustomTextView) findViewById(R.id.toc_number3);
		tocNumber4 = (CustomTextView) findViewById(R.id.toc_number4);
		tocNumber5 = (CustomTextView) findViewById(R.id.toc_number5);
		tocNumber6 = (CustomTextView) findViewById(R.id.toc_number6);

        // The error text and status icon are reset to hidden on every binding, so a reopened page
        // starts without an old result.
        referralErrorMessage.setVisibility(View.GONE);
        referralStatusIcon.setVisibility(View.GONE);

		// Scrolls the page back to the top each time it is bound.
		referralScrollView.pageScroll(View.FOCUS_UP);
		referralScrollView.setOnScrollViewListener(new LoginScrollListener(this));
		referralScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		referralScrollView.setFocusable(true);
		referralScrollView.setFocusableInTouchMode(true);
		referralScrollView.setOnTouchListener(new LoginTouchListener(this));
		closeReferralButton.setOnClickListener(new LoginCloseReferralClickListener(this));

        // Apply the custom cursor drawable through the hidden TextView field
        try {
            // Sets a custom cursor through the private TextView field by reflection; if the field
            // is missing or cannot be set, the exception is ignored and the default cursor stays.
            final Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(referralCodeInput, R.drawable.custom_color_cursor_edit_text);
        } catch (Exception ignored) {

        }

        // Re-run on every page opening, so the watcher is attached only once.
        if (referralTextWatcher == null) {
            referralTextWatcher = new LoginReferralTextWatcher(this);
            referralCodeInput.addTextChangedListener(referralTextWatcher);
        }
    }

	public void openVerification() {
		Intent intent = new Intent(this, VerificationActivity.class);
		// Verification is told it was reached from login, and finish() keeps this screen off the
		// back stack.
		intent.putExtra("isFromLogin", true);
		startActivity(intent);
		finish();
	}

	public void openMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {

			// Enter is consumed whatever the input. With a valid phone it continues if the
			// checkbox is ticked; otherwise it shows the privacy notice, but only while the
			// referral page is not visible. An invalid phone does nothing.
			case KeyEvent.KEYCODE_ENTER:
				if (isValidPhone(phoneInput)) {
					if(privacyCheckBox.isChecked()) {
						onContinueClicked();
					}else if(referralPageLayout.getVisibility() != View.VISIBLE){
						showNotification(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_notif_privacy_and_policy), MessageDialog.TYPE_DISMISS, this);
					}
				}
				return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	public void showProgress(String message) {
		// A new dialog is created on each call and replaces the reference, so hideProgress can
		// only dismiss the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setProgress(0);
		progressDialog.show();
	}
	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	public void showNotification(String title, String message, int type, DialogActionListener dialogActionListener) {
		// Any dialog already showing is closed first, so at most one notification from this method
		// is on screen.
		dismissNotification();

		if (activity != null && !activity.isFinishing()) {
			notificationDialog = new MessageDialog(this, title, message, type);
			notificationDialog.setListener(dialogActionListener);

			// These two types cannot be cancelled by back or an outside touch, so the user can
			// only leave them through the dialog's own action.
			if(type == MessageDialog.TYPE_OPTION_E || type == MessageDialog.TYPE_FINISH_ACTIVITY){
				notificationDialog.setCanceledOnTouchOutside(false);
				notificationDialog.setCancelable(false);
			}
			notificationDialog.show();
		}
	}

	public void dismissNotification() {
		if (notificationDialog != null && notificationDialog.isShowing()) {
			notificationDialog.dismiss();
		}
	}

	public void loadTermsOfUse() {
		new LoginReferralFetchTask(this).execute(getResources().getString(R.string.term_of_use_url_referral));
	}

	@Override
	public void onRequestFailed(Object tag, int httpCode, JSONObject response) {
		hideProgress();
		try {
            linkReferralCode.setVisibility(View.VISIBLE);
            // A failed registration clears the saved referral code, resets the referral UI to
            // invalid and shows the link again, so a later attempt is sent without that code.
            ReferralPrefs.clearInputReferralCode(this);
            showReferralStatus(false);

            int errorCode = httpCode;
			// A body "error_code" replaces the HTTP status for choosing the dialog type and for
			// tracking; with no body code, the HTTP status itself is compared.
			if(!response.isNull("error_code")) errorCode = response.getInt("error_code");

			String userMessage = "";
			// "user_message" takes precedence over "developer_message"; if neither is present, the
			// dialog shows an empty message.
			if(!response.isNull("user_message")) {
				userMessage = response.getString("user_message");
			} else if(!response.isNull("developer_message")) {
				userMessage = response.getString("developer_message");
			}

			int type = MessageDialog.TYPE_DISMISS;

			// A TYPE_OPTION_E dialog is the only one whose action retries the request, in
			// onActionSelected. Unlisted codes keep TYPE_DISMISS.
			if (errorCode == 400108) {
				type = MessageDialog.TYPE_OPTION_E;
			}else if(errorCode == 400111){
				type = MessageDialog.TYPE_FINISH_ACTIVITY;
			}else if(errorCode == 400100){
				type = MessageDialog.TYPE_DISMISS;
			}

			showNotification(getResources().getString(R.string.wording_title_dialog_notification), userMessage, type, this);
			String requestUri = RequestHelper.getTagName(tag, this);
			// Server-reported failures are tracked with value -100, and connection failures with
			// -1000.
			trackEvent("HTTP Errors", "Received HTTP " + httpCode, requestUri + " HTTP " + httpCode + " error_code:" + errorCode + ", " + userMessage, -100);
			trackEvent("Accounts", "Registration Failed", httpCode + " " + userMessage, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestConnectionFailed(Object tag, int httpCode, String errorMessage){
		Log.d("onTaskConnectionFailed", "responseCode:" + httpCode + " tag:" + tag + " errorMessage " + errorMessage);
		hideProgress();

        linkReferralCode.setVisibility(View.VISIBLE);
        ReferralPrefs.clearInputReferralCode(this);

		// A timeout or a missing connection gives a dialog of the open-splash type. A status of
		// 500 or more gives a dialog that finishes the activity. Any other code shows no dialog
		// but is still tracked.
		if(httpCode == ScoopRequestManager.CODE_TIMEOUT){
			showNotification(getResources().getString(R.string.wording_title_request_timeout), getResources().getString(R.string.wording_request_timeout), MessageDialog.TYPE_OPEN_SPLASH, this);
		}else if(httpCode == ScoopRequestManager.CODE_NO_CONNECTION){
			showNotification(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_no_internet), MessageDialog.TYPE_OPEN_SPLASH, this);
		}else if(httpCode >= 500) {
			showNotification(getResources().getString(R.string.wording_title_dialog_notification), getResources().getString(R.string.wording_global_error), MessageDialog.TYPE_FINISH_ACTIVITY, this);
		}

		String requestUri = RequestHelper.getTagName(tag, this);
		trackEvent("HTTP Errors", "Received HTTP " + httpCode, requestUri + " HTTP " + httpCode + ", " + errorMessage, -1000);
	}

	@Override
	public void onRequestSuccess(Object tag, int httpCode, JSONObject response) {
		Log.d("", "onTaskRequestSuccess auth:" + response);
		// The user data is saved before navigation so that the next screen can read it.
		authManager.saveUser(response);
		hideProgress();
		Toast.makeText(this, "Registrasi Berhasil", Toast.LENGTH_LONG).show();

		String trackLabel = "";
		// For example, a 201 sent while hasReferralCode is true is labelled "HTTP 201 - Created -
		// With Referral" and marks a new user; a 200 is labelled "HTTP 200 - OK" and marks an
		// existing one.
		if(httpCode == createdCode) {
			trackLabel = "HTTP 201 - Created";
			if(hasReferralCode){
				trackLabel += " - With Referral";
			}
			AuthManager.setNewUser(true, this);
		} else {
			trackLabel = "HTTP 200 - OK";
			AuthManager.setNewUser(false, this);
		}

		// isNull is true for a missing key and for JSON null, and in both cases the current
		// isNeedVerification value is kept.
		if(!response.isNull("is_need_verification")){
			try {
				isNeedVerification = response.getBoolean("is_need_verification");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(isNeedVerification) {
			openVerification();
		} else {
			/**DIRECT UNVERIFIED -> TO MAIN*/
			authManager.setVerified(true);
			openMain();
		}
		Log.d("", "isNeedVerificationCode:" + isNeedVerification);
		// This still runs after openVerification or openMain, because finish() does not end the
		// method.
		trackEvent("Accounts", "Registration Succeed", trackLabel, 250);

	}

	/**
	 * Sends to both backends; Mixpanel receives the category, action and label but not the numeric
	 * value.
	 */
	public void trackEvent(String category, String action, String label, int value) {
		GoogleAnalyticsManager.logEvent(category, action, label, value);
		MixpanelManager.trackEvent(category, action, label);
	}

	/**
	 * Only TYPE_OPTION_E triggers a retry, and other dialog types do nothing here.
	 */
	@Override
	public void onActionSelected(int type) {
		if (type == MessageDialog.TYPE_OPTION_E) {
			RequestHelper.returnToSplash(this);
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes the referral page first, and only leaves the activity when the page is not
		// visible.
		if(referralPageLayout.getVisibility() == View.VISIBLE){
			toggleReferralPage(false);
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * Queued Mixpanel events are flushed, the progress dialog is dismissed so it does not
	 * outlive the window, and the typing timer's thread is ended.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mixpanel may not be set up, so flush is only called when its API object exists.
		if (MixpanelManager.mixpanelApi != null) {
			MixpanelManager.mixpanelApi.flush();
		}
		hideProgress();
		timer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void trackScreen() {
		Tracker tracker = GoogleAnalyticsManager.getTracker();
		// Reports the screen under the fully qualified class name.
		tracker.setScreenName(LoginActivity.class.getName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

}
