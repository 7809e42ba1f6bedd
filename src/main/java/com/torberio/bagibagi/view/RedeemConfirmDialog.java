/*
 * Asks the user to confirm redeeming a gift, showing its rupiah price, its point price and the
 * stored input phone number. setup builds the HTML message from the first gift in the list.
 * onClick either records a cancel, or saves the prices, passes the gift id to the callback and
 * records a confirmation. Both analytics events go through trackEvent, which sends them to Google
 * Analytics and Mixpanel.
 */
package com.torberio.bagibagi.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.OrderManager;
import com.torberio.bagibagi.manager.analytics.GoogleAnalyticsManager;
import com.torberio.bagibagi.manager.analytics.MixpanelManager;
import com.torberio.bagibagi.model.GiftModel;

import java.util.ArrayList;

public class RedeemConfirmDialog extends Dialog implements View.OnClickListener {
    public static final Integer CANCEL_TAG = 1;
    public static final Integer OK_TAG = 2;
    Context context;
    GiftModel gift;
    OnRedeemedListener callback;


    /**
     * Context and callback are stored before setup, which reads context for resources and
     * AuthManager.
     */
    public RedeemConfirmDialog(final Context context, ArrayList<GiftModel> giftModels, OnRedeemedListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setup(context, giftModels);
    }


    public void setup(Context context, ArrayList<GiftModel> giftModels) {
        setContentView(R.layout.dialog_tukar_pulsa);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final int dividerId = this.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        final View divider = findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        this.messageText = ((TextView) findViewById(R.id.dialog_message_txt));

        this.okButton = ((TextView) findViewById(R.id.button_ok));
        this.cancelButton = ((TextView) findViewById(R.id.button_cancel));

        // okButton carries OK_TAG and cancelButton carries CANCEL_TAG, and onClick branches on
        // these tags.
        this.okButton.setTag(OK_TAG);
        this.cancelButton.setTag(CANCEL_TAG);

        this.cancelButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);

        // Only the first gift is used. With an empty list the message stays unset and gift stays
        // null, so the OK_TAG branch only closes the dialog.
        if (!giftModels.isEmpty()) {
            gift = giftModels.get(0);
            // AuthManager is created here only to read the stored input phone number.
            AuthManager authManager = new AuthManager(context);
            Resources res = context.getResources();
            // Each span wraps one value in bold color, dark for the phone number; they fill the
            // wording string's three placeholders in the order price, points, phone number.
            String bagiAmountSpan = " <b><font color='" + context.getResources().getColor(R.color.red_button) + "'>" + gift.priceIdr + "</font></b>";
            String pointAmountSpan = " <b> <font color='" + context.getResources().getColor(R.color.red_button) + "'> " + gift.pricePoint + "</font></b>";
            String numberSpan = " <b> <font color='" + context.getResources().getColor(R.color.text_color_dark) + "'> " + authManager.getInputPhoneNumber() + "</font></b>";
            String message = String.format(res.getString(R.string.wording_offer_dialog), bagiAmountSpan, pointAmountSpan, numberSpan);
            messageText.setText(Html.fromHtml(message));

        }

    }

    private TextView okButton;
    private TextView cancelButton;
    private TextView messageText;

    public void onClick(View view) {
        // The CANCEL_TAG branch records a cancellation, and the OK_TAG branch confirms the redeem.
        if (view.getTag() == CANCEL_TAG) {
            dismiss();
            // Tracked after dismiss; no callback is made on cancel.
            trackEvent("Gifts", "Cancelled Redeem Gift", "", 0);
        } else if (view.getTag() == OK_TAG) {
            dismiss();
            if (gift == null) {
                return;
            }
            // Prices are saved before onRedeemed is called; callback must be non-null at this
            // point.
            OrderManager.savePriceInfo(gift.priceIdr, gift.pricePoint, context);
            callback.onRedeemed(gift.id);
            trackEvent("Gifts", "Confirmed to Redeem Gift", "", 0);
        }

    }

    /**
     * Mixpanel receives category, event and label; the numeric value goes only to Google
     * Analytics. Callers here pass an empty label and value 0.
     */
    public void trackEvent(String category, String event, String label, int value) {
        GoogleAnalyticsManager.logEvent(category, event, label, value);
        MixpanelManager.trackEvent(category, event, label);
    }


}
