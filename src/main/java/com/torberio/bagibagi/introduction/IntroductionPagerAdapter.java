/*
 * Supplies the tutorial pages to the ViewPager, creating an IntroductionFragment for each index
 * with that index as its page position. The title array fixes both the page count and each page's
 * title.
 */
package com.torberio.bagibagi.introduction;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class IntroductionPagerAdapter extends FragmentPagerAdapter {
	Context context;
	/**
	 * Its length, 4, is what getCount returns, so the pager asks only for positions 0 to 3.
	 */
	protected final static String[] tutorialTitles = new String[] { "Tutorial 1", "Tutorial 2", "Tutorial 3", "Tutorial 4" };

	public IntroductionPagerAdapter(FragmentManager fm, Context pContext) {
		super(fm);
		context = pContext;
	}

	@Override
	public Fragment getItem(int position) {
		IntroductionFragment fragment;

		// Every branch makes the same call, so the fragment depends only on position. The modulo
		// keeps the title index in range; for example, 5 % 4 = 1.
		switch (position) {
		case 0:
			fragment = IntroductionFragment.newInstance(tutorialTitles[position % tutorialTitles.length], position, context);
			break;
		case 1:
			fragment = IntroductionFragment.newInstance(tutorialTitles[position % tutorialTitles.length], position, context);
			break;
		case 2:
			fragment = IntroductionFragment.newInstance(tutorialTitles[position % tutorialTitles.length], position, context);
			break;
		default:
			fragment = IntroductionFragment.newInstance(tutorialTitles[position % tutorialTitles.length], position, context);
			break;
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return tutorialTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tutorialTitles[position % tutorialTitles.length];
	}
}
