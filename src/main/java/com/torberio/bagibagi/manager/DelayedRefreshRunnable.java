/*
 * Moves the introduction to state 4 and hides the point screen and every intro. After 1.5 seconds
 * it has DelayedRefreshTask finish the step on the UI thread, and that task reads the timer field
 * to cancel it.
 */
package com.torberio.bagibagi.manager;

import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;

import java.util.Timer;

class DelayedRefreshRunnable implements Runnable {

	final PeriodicPointAnimator owner;
	Timer timer;

	DelayedRefreshRunnable (PeriodicPointAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		IntroductionTutorialManager.saveIntroductionState(owner.activity, 4);

		owner.pointScreen.hidePointScreen();
		owner.pointScreen.introAnimator.hideAllIntro();

		timer = new Timer();
		timer.schedule(new DelayedRefreshTask(this), 1500);
	}
}
