/*
 * Builds and shows a MessageDialog for MissionListFragment when run, and stores it in the
 * fragment's dialog field so that showDialog and dismissDialog can find it later. Some dialog
 * types are made non-cancellable. The dialog is not shown once the activity is finishing.
 */
package com.torberio.bagibagi.fragment;

import android.app.Activity;

import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;

class DialogRunnable implements Runnable {
    private final Activity activity;
    private final String title;
    private final String message;
    private final int dialogType;
    private final DialogActionListener callback;

    final MissionListFragment fragment;

    DialogRunnable(MissionListFragment fragment, String title, String message, int dialogType, DialogActionListener callback) {
        this.fragment = fragment;
        // The activity is captured at construction, so run uses the one the fragment had when the
        // dialog was asked for, even if the fragment detaches before the runnable executes.
        this.activity = fragment.getActivity();
        this.title = title;
        this.message = message;
        this.dialogType = dialogType;
        this.callback = callback;
    }

    @Override
    public void run() {
        fragment.dialog = new MessageDialog(activity, title, message, dialogType);
        fragment.dialog.setListener(callback);

        // For these three types, neither the back key nor a touch outside closes the dialog.
        if (dialogType == MessageDialog.TYPE_OPTION_E
                || dialogType == MessageDialog.TYPE_OPEN_SPLASH
                || dialogType == MessageDialog.TYPE_FINISH_ACTIVITY) {
            fragment.dialog.setCanceledOnTouchOutside(false);
            fragment.dialog.setCancelable(false);
        }

        //prevent shown if OnTouch closed before dialog show
        if (!activity.isFinishing()) {
            fragment.dialog.show();
        }
    }
}
