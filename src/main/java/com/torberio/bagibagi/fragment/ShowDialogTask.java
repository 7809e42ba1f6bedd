/*
 * Builds and shows a MessageDialog for HomeFragment when run, keeping it in the fragment's
 * alertDialog field. The three blocking types cannot be cancelled by the back key or an outside
 * touch. Unlike DialogRunnable, it reads the activity at run time and shows the dialog without
 * checking whether the activity is finishing.
 */
package com.torberio.bagibagi.fragment;

import com.torberio.bagibagi.view.DialogActionListener;
import com.torberio.bagibagi.view.MessageDialog;

class ShowDialogTask implements Runnable{
    final String title;
    final String message;
    final int dialogType;
    final DialogActionListener callback;
    final HomeFragment fragment;

    ShowDialogTask(HomeFragment fragment, String title, String message, int dialogType, DialogActionListener callback) {
        this.fragment = fragment;
        this.title = title;
        this.message = message;
        this.dialogType = dialogType;
        this.callback = callback;
    }

    @Override
    public void run(){
        fragment.alertDialog = new MessageDialog(fragment.getActivity(), this.title, this.message, this.dialogType);
        fragment.alertDialog.setListener(this.callback);

        if (this.dialogType == MessageDialog.TYPE_OPTION_E || this.dialogType == MessageDialog.TYPE_OPEN_SPLASH || this.dialogType == MessageDialog.TYPE_FINISH_ACTIVITY) {
            fragment.alertDialog.setCanceledOnTouchOutside(false);
            fragment.alertDialog.setCancelable(false);
        }
        fragment.alertDialog.show();
    }
}
