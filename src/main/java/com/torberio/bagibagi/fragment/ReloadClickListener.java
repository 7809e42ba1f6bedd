package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * A click calls openTreasure, the same as the refresh listener.
 */
class ReloadClickListener implements View.OnClickListener {

    final HomeFragment fragment;
    ReloadClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openTreasure();
    }
}
