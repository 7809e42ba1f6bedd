package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the second box's listener.
 */
class TreasureBox3ClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    TreasureBox3ClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
