/*
 * Forwards each click with no check of its own, so whether repeated taps open anything is left to
 * HomeFragment.openTreasure.
 */
package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure on the fragment.
 */
class TreasureBox1ClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    TreasureBox1ClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
