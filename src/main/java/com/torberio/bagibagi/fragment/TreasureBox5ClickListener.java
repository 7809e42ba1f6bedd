package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the fourth box's listener.
 */
class TreasureBox5ClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    TreasureBox5ClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
