package com.torberio.bagibagi.fragment;

import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;

class DialogRunnable implements Runnable {
    final MissionListFragment fragment;
    final String title;
    final String message;
    final int dialogType;
    final DialogActionListener callback;

    DialogRunnable(MissionListFragment fragment, String title, String message, int dialogType,
                   DialogActionListener callback) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
        this.dialogType = dialogType;
        this.callback = callback;
    }

    @Override
    public void run() {
        fragment.dialog = new MessageDialog(fragment.getActivity(), title, message, dialogType);
        fragment.dialog.setListener(this.callback);
        // These dialog types cannot be dismissed by the user
        if (dialogType == MessageDialog.TYPE_BLOCKING.intValue()
                || dialogType == MessageDialog.TYPE_OPEN_SPLASH.intValue()
                || dialogType == MessageDialog.TYPE_FINISH_ACTIVITY.intValue()) {
            fragment.dialog.setCanceledOnTouchOutside(false);
            fragment.dialog.setCancelable(false);
        }
        fragment.dialog.show();
    }
}
