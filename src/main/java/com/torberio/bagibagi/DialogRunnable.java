package com.torberio.bagibagi;

import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;

/**
 * Builds and shows the splash dialog on the UI thread, kept in activity.messageDialog so that
 * showDialog and dismissDialog can see it.
 */
class DialogRunnable implements Runnable {
    final SplashScreenActivity activity;
    private final String title;
    private final String message;
    private final int type;
    private final DialogActionListener listener;

    DialogRunnable(SplashScreenActivity activity, String title, String message, int type, DialogActionListener listener) {
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        activity.messageDialog = new MessageDialog(activity, title, message, type);
        activity.messageDialog.setListener(listener);

        // The retry, reopen and finish dialogs must be answered with their button.
        if (type == MessageDialog.TYPE_OPTION_E
                || type == MessageDialog.TYPE_OPEN_SPLASH
                || type == MessageDialog.TYPE_FINISH_ACTIVITY) {
            activity.messageDialog.setCanceledOnTouchOutside(false);
            activity.messageDialog.setCancelable(false);
        }

        if (!activity.isFinishing()) {
            activity.messageDialog.show();
        }
    }
}
