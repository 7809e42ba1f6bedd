package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the retry listener.
 */
class MoreClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    MoreClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
