/*
 * Timer job that logs a page-view event on the first tick, logs it again on a later tick, and then
 * cancels its timer.
 */
package com.torberio.bagibagi.introduction;

import java.util.TimerTask;

class PageTimerTask extends TimerTask {
	PageTimerTask(final IntroductionPageActivity owner, final int pageIndex) {
		this.owner = owner;
		this.pageIndex = pageIndex;
	}

	@Override
	public void run() {
		// Runs on the Timer thread; ticks that arrive while the activity is finishing are skipped
		// and not counted.
		if (!owner.activity.isFinishing()) {

			owner.tickCount++;

			// With a fresh count and a 1000 ms period, the event logs at tick 1 (0 s) and tick 3
			// (2 s), and tick 2 does nothing. Because the count is shared, it can already be past
			// 3 here.
			if (owner.tickCount == 1) {
				owner.trackTutorialEvent("Tutorials", "Viewed Initial Tutorial Page-" + pageIndex, "Read", 0);
			} else if (owner.tickCount >= 3) {
				owner.trackTutorialEvent("Tutorials", "Viewed Initial Tutorial Page-" + pageIndex, "Read", 0);
				owner.pageTimer.cancel();
			}
		}
	}

	final IntroductionPageActivity owner;
	final int pageIndex;
}
