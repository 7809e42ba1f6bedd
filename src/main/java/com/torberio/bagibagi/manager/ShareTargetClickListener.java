/*
 * Click handler of a share list dialog: the tapped row's index picks an app from targets, which
 * then gets a plain-text send of the message.
 */
package com.torberio.bagibagi.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Sends the share text to the app picked in RedeemHelper's share list, through the fragment when
 * there is one.
 */
class ShareTargetClickListener implements DialogInterface.OnClickListener {
    final Fragment fragment;
    final Activity activity;
    final List<ResolveInfo> targets;
    final String message;

    ShareTargetClickListener(Fragment fragment, Activity activity, List<ResolveInfo> targets, String message) {
        this.fragment = fragment;
        this.activity = activity;
        this.targets = targets;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped row, so targets must be in the same order as the list
        // the dialog shows.
        ResolveInfo target = targets.get(which);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        // The intent is sent straight to that one activity, so no system chooser appears a second
        // time.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }
}
