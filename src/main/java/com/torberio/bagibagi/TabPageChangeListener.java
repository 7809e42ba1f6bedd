package com.torberio.bagibagi;

import android.support.v4.view.ViewPager;

/**
 * Hands every page the pager settles on, by swipe or tab tap, to MainActivity.selectTab.
 */
class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final MainActivity activity;

    TabPageChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.selectTab(position);
    }
}
