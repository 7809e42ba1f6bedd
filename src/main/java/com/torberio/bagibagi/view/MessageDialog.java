/*
 * Builds a custom-layout dialog with a title, an HTML-formatted message and one OK button, and
 * lets the type chosen at construction decide what OK and Back do. The constructor stores the
 * activity and type, then calls setup, which inflates the layout and wires the button to onClick.
 * Types 0 to 2 act on the activity directly; types 3 to 7 report the choice to the listener.
 */
package com.torberio.bagibagi.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;

/**
 * One-button message dialog where type picks what OK does. TYPE_WELCOME_NEW_USER to TYPE_OPTION_H
 * need setListener before OK is pressed.
 */
public class MessageDialog extends Dialog implements android.view.View.OnClickListener {

    public static final Integer TYPE_DISMISS = 0;
    public static final Integer TYPE_FINISH_ACTIVITY = 1;
    public static final Integer TYPE_OPEN_SPLASH = 2;
    public static final Integer TYPE_WELCOME_NEW_USER = 3;
    public static final Integer TYPE_OPTION_E = 4;
    public static final Integer TYPE_REDEEM_SUCCESS = 5;
    public static final Integer TYPE_CLEAR_SESSION = 6;
    public static final Integer TYPE_OPTION_H = 7;

    /**
     * Stored as the OK button's tag; onClick compares the view tag with this same Integer object
     * by identity, so the tag must come from this constant.
     */
    public static final Integer BUTTON_OK_TAG = 2;
    private TextView okButton;
    private CustomTextView titleText;
    private CustomTextView messageText;
    Activity activity;
    public int type;
    private DialogActionListener listener;

    public MessageDialog(Activity activity, String title, String message, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        setup(activity, title, message);
    }

    public void setup(Activity activity, String title, String message) {
        setContentView(R.layout.dialog_global);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Looks up the platform title divider id; where the divider exists it is made transparent,
        // so no line shows above the custom layout.
        int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }
        this.titleText = ((CustomTextView) findViewById(R.id.dialog_title_global));
        this.messageText = ((CustomTextView) findViewById(R.id.dialog_message_txt_global));

        titleText.setText(title);
        // The message goes through Html.fromHtml so callers can pass markup such as font or bold
        // tags; the title is set as plain text.
        messageText.setText(Html.fromHtml(message));

        okButton = ((TextView) findViewById(R.id.button_ok));
        okButton.setTag(BUTTON_OK_TAG);
        okButton.setOnClickListener(this);

    }


    public void onClick(View view) {
        if (view.getTag() == BUTTON_OK_TAG) {
            Log.i("", "typeDialog:" + type);
            // type is an int and each constant is unboxed for the comparison. Example:
            // TYPE_OPEN_SPLASH dismisses, starts SplashScreenActivity, then finishes the current
            // activity.
            if (type == TYPE_FINISH_ACTIVITY) {
                dismiss();
                activity.finish();
            } else if (type == TYPE_DISMISS) {
                dismiss();
            } else if (type == TYPE_OPEN_SPLASH) {
                dismiss();
                Intent intent = new Intent(activity, SplashScreenActivity.class);
                activity.startActivity(intent);
                activity.finish();
            } else if (type == TYPE_WELCOME_NEW_USER) {
                dismiss();
                listener.onActionSelected(TYPE_WELCOME_NEW_USER);
            } else if (type == TYPE_OPTION_E) {
                dismiss();
                listener.onActionSelected(TYPE_OPTION_E);
            } else if (type == TYPE_REDEEM_SUCCESS) {
                dismiss();
                listener.onActionSelected(TYPE_REDEEM_SUCCESS);
            } else if (type == TYPE_CLEAR_SESSION) {
                dismiss();
                listener.onActionSelected(TYPE_CLEAR_SESSION);
            } else if (type == TYPE_CLEAR_SESSION) {
                listener.onActionSelected(TYPE_CLEAR_SESSION);
            } else if (type == TYPE_OPTION_H) {
                dismiss();
                listener.onActionSelected(TYPE_OPTION_H);
            } else {
                dismiss();
            }
        }
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("", " dialog onBackPressed");

        // Dialog handles the press first; for these three types the activity is also finished, and
        // with TYPE_OPEN_SPLASH the splash screen is not started on this path.
        if (type == TYPE_OPTION_E || type ==TYPE_OPEN_SPLASH || type == TYPE_FINISH_ACTIVITY) {
            activity.finish();
        }
    }
}
