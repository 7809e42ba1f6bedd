package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the third box's listener.
 */
class TreasureBox4ClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    TreasureBox4ClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
