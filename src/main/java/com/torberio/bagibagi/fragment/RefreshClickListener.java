package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure on the fragment.
 */
class RefreshClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    RefreshClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
