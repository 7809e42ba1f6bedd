/*
 * Offers Facebook, Twitter and a generic share option, then reports the pick and the dialog type
 * to OnShareSelectedListener. setup stores the type, tags and wires the three image buttons, and
 * picks the title and message from the type. onClick maps the tapped button's tag back to a
 * listener call.
 */
package com.torberio.bagibagi.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.torberio.bagibagi.R;

public class ShareChoiceDialog extends Dialog implements View.OnClickListener {

    /**
     * These tags are also the shareType values sent to the listener: 1, 2 or 3.
     */
    public static final Integer FACEBOOK_TAG = 1;
    public static final Integer TWITTER_TAG = 2;
    public static final Integer MORE_TAG = 3;
    OnShareSelectedListener listener;


    private ImageView facebookButton;
    private ImageView twitterButton;
    private ImageView shareMoreButton;
    Context context;
    private int type;
    private String shareText;

    public ShareChoiceDialog(final Context context, int type, OnShareSelectedListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setup(context, type);
    }


    public void setup(Context context, final int type) {
        this.type = type;
        setContentView(R.layout.dialog_tukar_pulsa_sukses);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        CustomTextView titleText = ((CustomTextView) findViewById(R.id.dialog_title));

        facebookButton = ((ImageView) findViewById(R.id.button_facebook));
        twitterButton = ((ImageView) findViewById(R.id.button_twitter));
        shareMoreButton = ((ImageView) findViewById(R.id.button_share_more));

        facebookButton.setTag(FACEBOOK_TAG);
        twitterButton.setTag(TWITTER_TAG);
        shareMoreButton.setTag(MORE_TAG);

        facebookButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        shareMoreButton.setOnClickListener(this);

        CustomTextView messageText = ((CustomTextView) findViewById(R.id.dialog_message));

        // Type 2 uses the after-redeem wording and type 1 the toolbar wording; any other type
        // keeps the texts from the layout.
        if (type == 2) {
            titleText.setText(getContext().getResources().getString(R.string.title_dialog_share_after_exchange));
            messageText.setText(getContext().getResources().getString(R.string.wording_share_after_redeem));
        } else if (type == 1) {
            titleText.setText(getContext().getResources().getString(R.string.title_dialog_share_from_toolbar));
            messageText.setText(getContext().getResources().getString(R.string.wording_share_toolbar));
        }

        // A non-empty share text replaces the message chosen above; null or empty leaves it as it
        // is.
        if (getShareText() != null && !getShareText().isEmpty()) {
            messageText.setText(getShareText());
        }

    }

    /**
     * Tags are compared by identity with the constants stored in setup. MORE_TAG calls the
     * listener before the dialog closes, while the other two dismiss first; every click ends with
     * the dismiss below, so the dialog closes in all cases.
     */
    public void onClick(View view) {
        if (view.getTag() == FACEBOOK_TAG) {
            dismiss();
            listener.onShareSelected(FACEBOOK_TAG, this.type);
        } else if (view.getTag() == TWITTER_TAG) {
            dismiss();
            listener.onShareSelected(TWITTER_TAG, this.type);
        } else if (view.getTag() == MORE_TAG) {
            listener.onShareSelected(MORE_TAG, this.type);
        }
        dismiss();

    }

    public String getShareText() {
        return shareText;
    }
}
