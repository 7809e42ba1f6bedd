/*
 * Tells the user their points fall short of a required amount. The message shows maxPoint in red,
 * and a disabled SeekBar with a hidden thumb animates from 0 up to point over one second while a
 * label counts along. The constructor stores both numbers before calling setup, because setup
 * reads them, and PointAnimatorListener updates the bar and label on each frame. OK only closes
 * the dialog.
 */
package com.torberio.bagibagi.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torberio.bagibagi.R;
import com.nineoldandroids.animation.ValueAnimator;

public class OfferPointNotEnoughDialog extends Dialog implements View.OnClickListener {
    public static final Integer OK_TAG = 2;
    Context context;
    int point;
    int maxPoint;
    SeekBar pointBar;
    TextView statusPoint;
    int animatedPoint = 0;

    public OfferPointNotEnoughDialog(final Context context, int point, int maxPoint) {
        super(context);
        this.context = context;
        this.point = point;
        this.maxPoint = maxPoint;
        setup(context);
    }


    public void setup(Context context) {
        setContentView(R.layout.dialog_offer_point_not_enough);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        CustomTextView titleText = ((CustomTextView) findViewById(R.id.dialog_title_not_enough_point));
        String title = context.getResources().getString(R.string.wording_title_offer_point_not_enough);
        SpannableString spannableTitle = new SpannableString(title);
        // The StyleSpan runs from index 0 to the title's length, so the whole title is bold.
        spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableTitle.length(), 0);
        titleText.setText(spannableTitle);

        messageText = ((CustomTextView) findViewById(R.id.dialog_message_txt_global));
        statusPoint = ((TextView) findViewById(R.id.status_point));


        okButton = ((TextView) findViewById(R.id.button_ok));
        okButton.setTag(OK_TAG);
        okButton.setOnClickListener(this);

        // The color resource's int value is written into the font tag, and the span fills the
        // first placeholder of the wording string.
        String messageSpan = "<font color='" + context.getResources().getColor(R.color.red_button) + "'>" + maxPoint + "</font>";
        String message = String.format(context.getResources().getString(R.string.wording_offer_poin_tidak_cukup), messageSpan);

        messageText.setText(Html.fromHtml(message));

        pointBar = (SeekBar) findViewById(R.id.pointBar);
        hideSeekBarThumb();

        // Progress uses the raw point scale. Example: point 30 and maxPoint 100 end with the bar
        // 30% full and the label at 30 / 100.
        pointBar.setMax(maxPoint);
        // Disabled so the user cannot drag the bar; it only displays progress.
        pointBar.setEnabled(false);

        final ValueAnimator animate = new ValueAnimator();
        // Both ends are Integers, so each animated value is an Integer, which the listener casts.
        animate.setObjectValues(0, point);
        animate.setDuration(1000);

        animate.addUpdateListener(new PointAnimatorListener(this));
        animate.start();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void hideSeekBarThumb() {
        // SeekBar.getThumb exists from Jelly Bean on, hence the version check; mutate keeps the
        // alpha change from reaching a thumb drawable shared with other SeekBars. On older
        // versions the thumb stays visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            pointBar.getThumb().mutate().setAlpha(0);
        }
    }

    private TextView okButton;
    public final Integer CLOSE_TAG = 1;
    private CustomTextView messageText;

    public void onClick(final View view) {
        if (view.getTag() == OK_TAG) {
            dismiss();
        }
    }


    Handler handler = new Handler();
}
