package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the more listener.
 */
class CloseClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    CloseClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
