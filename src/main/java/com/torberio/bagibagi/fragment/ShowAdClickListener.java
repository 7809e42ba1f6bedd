/*
 * Reads fragment.bannerAd at click time, so it calls showAd on whichever banner the fragment holds
 * when tapped.
 */
package com.torberio.bagibagi.fragment;

import android.view.View;

/**
 * Every click opens the fragment's banner ad.
 */
class ShowAdClickListener implements View.OnClickListener {

    final HomeFragment fragment;
    ShowAdClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.bannerAd.showAd();
    }
}
