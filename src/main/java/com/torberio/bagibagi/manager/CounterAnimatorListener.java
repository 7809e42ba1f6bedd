/*
 * Shows each frame of a counting animation as bold text in the owner's periodic point view.
 */
package com.torberio.bagibagi.manager;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.nineoldandroids.animation.ValueAnimator;

class CounterAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

	final PeriodicPointAnimator owner;

	CounterAnimatorListener (PeriodicPointAnimator owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {

		String text = "" + ((Integer) animation.getAnimatedValue()).intValue();
		SpannableString spanString = new SpannableString(text);
		spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);

		// Frames above the stored maximum recovery points are skipped, so the text stays at the
		// last value within the limit. The animator must produce Integer values.
		if( ((Integer) animation.getAnimatedValue()).intValue() <= PulsaPrefs.getMaxRecoveryPoints(owner.activity) ){
			owner.periodicPointText.setText(spanString);
		}

	}

}
