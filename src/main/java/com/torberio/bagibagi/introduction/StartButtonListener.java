/*
 * If READ_PHONE_STATE is already granted, login opens directly. Otherwise the permission is
 * requested, and the activity's onRequestPermissionsResult carries on from there.
 */
package com.torberio.bagibagi.introduction;

import android.Manifest;
import android.view.View;

import com.torberio.bagibagi.PermissionHelper;

class StartButtonListener implements View.OnClickListener {
	StartButtonListener(final IntroductionPageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		if (!PermissionHelper.hasPermission(owner, Manifest.permission.READ_PHONE_STATE)) {
			owner.permissionHelper.requestPermission(Manifest.permission.READ_PHONE_STATE);
		} else {
			owner.goToLogin();
		}

	}

	final IntroductionPageActivity owner;
}
