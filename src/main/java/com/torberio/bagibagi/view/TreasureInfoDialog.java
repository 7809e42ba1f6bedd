/*
 * Info dialog with a fixed title and an HTML message, both read from the activity's string
 * resources, and one OK button that only closes it. setup runs from the constructor, so the dialog
 * is ready to show once it is built.
 */
package com.torberio.bagibagi.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.R;

public class TreasureInfoDialog extends Dialog implements View.OnClickListener {

    public static final Integer OK_TAG = 1;
    private TextView okButton;
    private CustomTextView titleText;
    private CustomTextView messageText;
    Activity activity;

    public TreasureInfoDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setup();
    }

    public void setup() {
        setContentView(R.layout.treasure_info_dialog_layout);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Where the framework title divider exists it is made transparent, so no line appears
        // above the custom layout.
        int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        this.titleText = ((CustomTextView) findViewById(R.id.dialog_title_global));
        this.messageText = ((CustomTextView) findViewById(R.id.dialog_message_txt_global));

        this.titleText.setText(activity.getResources().getString(R.string.title_treasure_dialog));
        // The message string resource may contain markup, which Html.fromHtml turns into styled
        // text.
        this.messageText.setText(Html.fromHtml(activity.getResources().getString(R.string.message_treasure_dialog)));


        this.okButton = ((TextView) findViewById(R.id.button_ok));
        this.okButton.setTag(OK_TAG);
        this.okButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // The tag is compared by identity with the same OK_TAG object set in setup.
        if (view.getTag() == OK_TAG) {
            dismiss();
        }
    }


}
