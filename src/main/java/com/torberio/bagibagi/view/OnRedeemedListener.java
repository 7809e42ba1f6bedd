/*
 * Callback that receives the id of the gift whose redeem was confirmed.
 */
package com.torberio.bagibagi.view;

public interface OnRedeemedListener {
    void onRedeemed(int giftId);
}
