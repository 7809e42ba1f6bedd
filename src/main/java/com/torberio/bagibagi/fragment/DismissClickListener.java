package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * Unlike the other listeners, a click claims points instead.
 */
class DismissClickListener implements View.OnClickListener {

    final HomeFragment fragment;

    DismissClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.claimPoints();
    }
}
