/*
 * Pager adapter backed by two parallel lists. addFragment appends a fragment and its tab title
 * together, so index i in each list describes the same page.
 */
package com.torberio.bagibagi.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment
 * corresponding to one of the sections/tabs/pages.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must stay the same length as titles; addFragment is the only method that changes either
     * list.
     */
    private final List<Fragment> fragments = new ArrayList<Fragment>();
    private final List<String> titles = new ArrayList<String>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * getCount reads the list size directly, so pages added after a pager is attached need
     * notifyDataSetChanged before the pager sees them.
     */
    public void addFragment(Fragment frag, String title) {
        this.fragments.add(frag);
        this.titles.add(title);
    }



    @Override
    public CharSequence getPageTitle(int position) {


        return titles.get(position);

    }
}
