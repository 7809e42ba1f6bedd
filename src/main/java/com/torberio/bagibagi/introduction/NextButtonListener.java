/*
 * Moves the tutorial pager forward one page when the next button is tapped, and does nothing on
 * the last page.
 */
package com.torberio.bagibagi.introduction;

import android.util.Log;
import android.view.View;

class NextButtonListener implements View.OnClickListener {
	NextButtonListener(final IntroductionPageActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Log.i("", "mAdapter.getCount():" + owner.pagerAdapter.getCount());
		// With 4 pages this allows moves from pages 0 to 2 only; the new page then updates
		// currentPage through PageChangeListener.
		if (owner.currentPage < owner.pagerAdapter.getCount() - 1) {
			owner.viewPager.setCurrentItem(owner.currentPage + 1);
		}

	}

	final IntroductionPageActivity owner;
}
