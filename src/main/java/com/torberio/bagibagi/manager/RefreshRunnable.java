/*
 * Immediately records introduction state 5, hides the point screen and starts the exchange step,
 * without the delay that DelayedRefreshRunnable adds.
 */
package com.torberio.bagibagi.manager;

import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;

class RefreshRunnable implements Runnable {

	final PeriodicPointAnimator owner;

	RefreshRunnable (PeriodicPointAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		IntroductionTutorialManager.saveIntroductionState(owner.activity, 5);
		owner.pointScreen.hidePointScreen();
		owner.pointScreen.introAnimator.startExchangeStep();
	}
}
