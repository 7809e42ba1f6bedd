package com.torberio.bagibagi.manager;

import java.util.TimerTask;

/**
 * Runs on the Timer thread and forwards to the UI thread, because the next step touches tutorial
 * views.
 */
class DelayedRefreshTask extends TimerTask {

	final DelayedRefreshRunnable parent;

	DelayedRefreshTask(DelayedRefreshRunnable parent) {
		this.parent = parent;
	}

	@Override
	public void run() {
		parent.owner.activity.runOnUiThread(new DelayedRefreshUiRunnable(this));
		// the task runs once: its timer's thread ends with it
		parent.timer.cancel();
	}
}
