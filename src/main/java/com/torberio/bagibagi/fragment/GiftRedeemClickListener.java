/*
 * Handles a tap on the gift redeem control. While no offer request is pending, the tap asks for
 * the "Exchange" offer and logs a redeem event. Every tap advances the tutorial and loads the ad
 * slot.
 */
package com.torberio.bagibagi.fragment;

import android.view.View;

class GiftRedeemClickListener implements View.OnClickListener {
        final HomeFragment fragment;

        GiftRedeemClickListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {

            if (!fragment.offerRequested) {
                fragment.requestOffer("Exchange");
                fragment.trackEvent("Gifts","Started Redeem Gift","",0);
            }

            fragment.advanceTutorial();
            fragment.loadAdSlot();
        }
    }
