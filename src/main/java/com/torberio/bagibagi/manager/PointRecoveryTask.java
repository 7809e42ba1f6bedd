/*
 * Timer task that forwards each tick to the UI thread, because PointRecoveryRunnable updates
 * views.
 */
package com.torberio.bagibagi.manager;

import java.util.TimerTask;

class PointRecoveryTask extends TimerTask {

	final PeriodicPointAnimator owner;

	PointRecoveryTask(PeriodicPointAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.runOnUiThread(new PointRecoveryRunnable(this));
	}
}
