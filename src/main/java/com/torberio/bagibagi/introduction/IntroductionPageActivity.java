/*
 * Runs the first-launch tutorial: a ViewPager of introduction pages, a next button that moves one
 * page on, and a start button on the last page. The start button leads to login once the
 * phone-state permission is granted. The listener and timer-task classes read and write this
 * activity's package-private fields, so those fields are the state the whole introduction package
 * shares. Reaching login records the intro as seen and finishes this activity.
 */
package com.torberio.bagibagi.introduction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.bagibagi.LoginActivity;
import com.torberio.bagibagi.PermissionHelper;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;

import java.util.ArrayList;
import java.util.Timer;

public class IntroductionPageActivity extends FragmentActivity
{
	IntroductionPagerAdapter pagerAdapter;
	ViewPager viewPager;
	LinearLayout nextLayout;
	LinearLayout startLayout;
	TextView nextText;
	/**
	 * Written only by PageChangeListener and read by NextButtonListener; starts at 0 to match the
	 * pager's first page.
	 */
	int currentPage;
	/**
	 * Set in onCreate; PageChangeListener uses it to fetch the next-button string.
	 */
	static IntroductionPageActivity instance;

	PermissionHelper permissionHelper;

	Timer pageTimer;
	/**
	 * Shared by every PageTimerTask and not reset when a timer restarts. For example, after page 0
	 * has ticked three times, the first tick on page 1 sees 4, logs its event and cancels at once.
	 */
	int tickCount = 0;
	/**
	 * Same object as this; PageTimerTask checks isFinishing on it from the timer thread.
	 */
	Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);

		activity = this;

		pagerAdapter = new IntroductionPagerAdapter(getSupportFragmentManager(), this);
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		instance = this;

		nextLayout = (LinearLayout) findViewById(R.id.layoutNext);
		startLayout = (LinearLayout) findViewById(R.id.layoutMulai);

		nextText = (TextView) findViewById(R.id.textNext);

		// Hidden until PageChangeListener selects the last page.
		startLayout.setVisibility(View.GONE);

		permissionHelper = new PermissionHelper(this);

		viewPager.setOnPageChangeListener(new PageChangeListener(this));

		// The page-change listener is attached after the adapter is set, so page 0 gets its timer
		// started here.
		startTutorialTimer(0);
		nextLayout.setOnClickListener(new NextButtonListener(this));

		startLayout.setOnClickListener(new StartButtonListener(this));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only a single-permission result counts. Granting READ_PHONE_STATE, the permission
		// StartButtonListener asks for, moves on to login.
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (permissions[0].equals(Manifest.permission.READ_PHONE_STATE)) {
				goToLogin();
			}
		} else {
			// On denial, the dialog, with an empty request list, is shown only when
			// shouldShowRationale returns false. An interrupted request (empty arrays) does nothing.
			if (permissions.length > 0 && !permissionHelper.shouldShowRationale(permissions[0])) {
				ArrayList<String> permissionList = new ArrayList<String>();
				permissionHelper.showPermissionDialog(permissionList, getResources().getString(R.string.wording_title_dialog_notification), permissionHelper.getPermissionMessage(permissions[0]), true);
			}
		}
	}

	public void goToLogin() {
		// The intro-seen flag lives in the same "com.torberio.pulsa" file that AuthManager and
		// GcmManager use. commit writes it before this activity finishes.
		SharedPreferences pref = getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("status.intro", true);
		editor.commit();

		Intent intent = new Intent(this, LoginActivity.class);

		startActivity(intent);
		// Finishing removes the tutorial from the back stack, so Back from login does not return
		// here.
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void startTutorialTimer(int pIndex) {
		// Cancelling the old timer first keeps at most one timer scheduling page events.
		if (pageTimer != null)
			pageTimer.cancel();

		pageTimer = new Timer();
		// Fires at once and then every 1000 ms, on the Timer's own background thread rather than
		// the UI thread.
		pageTimer.schedule(new PageTimerTask(this, pIndex), 0, 1000);
	}

	public void trackTutorialEvent(String pCategory, String pAction, String pLabel, int pValue) {
		// Both services get the same category, action and label; pValue goes only to Google
		// Analytics.
		GoogleAnalyticsManager.logEvent(pCategory, pAction, pLabel, pValue);
		MixpanelManager.trackEvent(pCategory, pAction, pLabel);
	}
}
