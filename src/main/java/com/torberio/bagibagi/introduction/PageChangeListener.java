/*
 * On each page selection, records the page as the activity's current page and swaps between the
 * next and start controls. It also restarts the analytics timer for the new page.
 */
package com.torberio.bagibagi.introduction;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.torberio.bagibagi.R;

class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	PageChangeListener(final IntroductionPageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		this.owner.currentPage = position;

		// With 4 pages, index 3 is last: the start button appears and the next text hides, and any
		// earlier page reverses that.
		if (position == owner.pagerAdapter.getCount() - 1) {
			owner.startLayout.setVisibility(View.VISIBLE);
			owner.nextText.setVisibility(View.GONE);
		} else {
			owner.startLayout.setVisibility(View.GONE);
			owner.nextText.setVisibility(View.VISIBLE);
			owner.nextText.setText(IntroductionPageActivity.instance.getString(R.string.introduction_next));
		}

		// Cancels the previous page's timer and begins ticking for the new index.
		owner.startTutorialTimer(position);
	}

	final IntroductionPageActivity owner;
}
