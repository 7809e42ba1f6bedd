package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * Unlike the treasure box listeners, a click claims points instead.
 */
class ClaimPointsClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    ClaimPointsClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.claimPoints();
    }
}
