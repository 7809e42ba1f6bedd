/*
 * Dialog asking the user how to proceed after a failed sync. It reports the answer to
 * OnSyncResultListener as 1 for OK and 0 for Cancel or Back.
 */
package com.torberio.bagibagi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.R;

public class SyncFailedDialog extends Dialog implements View.OnClickListener {
    public static final Integer CANCEL_TAG = 1;
    public static final Integer OK_TAG = 2;
    Context context;
    OnSyncResultListener listener;


    public SyncFailedDialog(final Context context, OnSyncResultListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setup(context);
    }


    /**
     * Only the buttons are wired; the message text comes from the layout as it is.
     */
    public void setup(Context context) {
        setContentView(R.layout.dialog_sync_failed);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.messageText = ((TextView) findViewById(R.id.dialog_message_txt));

        this.okButton = ((TextView) findViewById(R.id.button_ok));
        this.cancelButton = ((TextView) findViewById(R.id.button_cancel));
        this.okButton.setTag(OK_TAG);
        this.cancelButton.setTag(CANCEL_TAG);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

    }

    private TextView okButton;
    private TextView cancelButton;
    private TextView messageText;

    public void onClick(View view) {
        // Each branch dismisses before calling the listener, which must be non-null.
        if (view.getTag() == CANCEL_TAG) {
            dismiss();
            listener.onSyncResult(0);
        } else if (view.getTag() == OK_TAG) {
            dismiss();
            listener.onSyncResult(1);
        }

    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel: after Dialog handles the press, the listener gets 0, the same as
        // the Cancel button.
        super.onBackPressed();
        listener.onSyncResult(0);
    }
}
