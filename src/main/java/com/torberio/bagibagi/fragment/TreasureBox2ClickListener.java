package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the first box's listener.
 */
class TreasureBox2ClickListener implements View.OnClickListener {

    final HomeFragment fragment;
    TreasureBox2ClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
