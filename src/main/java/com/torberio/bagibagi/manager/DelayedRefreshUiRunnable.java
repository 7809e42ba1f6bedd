/*
 * Runs on the UI thread once the delay ends, recording introduction state 5 before starting the
 * exchange step of the intro.
 */
package com.torberio.bagibagi.manager;

import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;

class DelayedRefreshUiRunnable implements Runnable {

	final DelayedRefreshTask task;

	DelayedRefreshUiRunnable(DelayedRefreshTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		IntroductionTutorialManager.saveIntroductionState(task.parent.owner.activity, 5);
		task.parent.owner.pointScreen.introAnimator.startExchangeStep();
	}
}
