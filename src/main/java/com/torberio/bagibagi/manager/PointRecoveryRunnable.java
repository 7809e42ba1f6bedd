/*
 * Performs one tick of periodic point recovery on the UI thread. The donut progress advances by
 * 100 until it reaches its maximum, and then one point is granted, persisted and followed by
 * triggerPendingClaim.
 */
package com.torberio.bagibagi.manager;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

class PointRecoveryRunnable implements Runnable {

	final PointRecoveryTask task;

	PointRecoveryRunnable(PointRecoveryTask task) {
		this.task = task;
	}

	@Override
	public void run() {

		int currentPeriodicPoint = Integer.parseInt(task.owner.periodicPointText.getText().toString());
		int maxRecoveryPoints = PulsaPrefs.getMaxRecoveryPoints(task.owner.activity);
		task.owner.elapsedSeconds = task.owner.donutProgress.getProgress();

		// While the progress is below the donut's maximum and the count is below the point cap,
		// the tick only advances progress. If the maximum were 1000, progress 900 would reach 1000
		// and the next tick would roll over to 0.
		if( task.owner.elapsedSeconds  < task.owner.donutProgress.getMax() && currentPeriodicPoint < maxRecoveryPoints ) {
			task.owner.elapsedSeconds += 100;
			task.owner.donutProgress.setProgress(task.owner.elapsedSeconds);

			task.owner.updateTutorialWaiting();
			task.owner.fullPeriodicText.setVisibility(View.GONE);

		}else{

			task.owner.elapsedSeconds = 0;
			task.owner.donutProgress.setProgress(task.owner.elapsedSeconds);

			// A point is added only while the displayed count does not exceed the stored one and
			// stays under the cap. Otherwise FULL is shown and the periodic timer stops.
			if ( currentPeriodicPoint <= PulsaPrefs.getPeriodicPoints(task.owner.activity) && currentPeriodicPoint < maxRecoveryPoints ) {
				currentPeriodicPoint += 1;
				PulsaPrefs.setPeriodicPoints(currentPeriodicPoint, task.owner.activity);
				task.owner.periodicPointText.setText(String.valueOf(currentPeriodicPoint));
				task.owner.triggerPendingClaim();
			}else{
				SpannableString spanString = new SpannableString("FULL");
				spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);

				task.owner.fullPeriodicText.setText(spanString);
				task.owner.fullPeriodicText.setVisibility(View.VISIBLE);

				task.owner.periodicTimer.cancel();
			}

		}
		task.owner.applyCircleStyle();

	}
}
