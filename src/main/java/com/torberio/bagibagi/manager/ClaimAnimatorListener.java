/*
 * Watches animations on a PeriodicPointAnimator. For the claim type it flags the animation as
 * running from start to end and calls applyCircleStyle when it ends, and handleAnimationEnd runs
 * after every type.
 */
package com.torberio.bagibagi.manager;

import android.util.Log;

import com.nineoldandroids.animation.Animator;

class ClaimAnimatorListener implements Animator.AnimatorListener{

	final PeriodicPointAnimator owner;
	final String animType;

	ClaimAnimatorListener (PeriodicPointAnimator owner, String animType) {
		this.owner = owner;
		this.animType = animType;
	}


	@Override
	public void onAnimationStart(Animator animation) {
		if (animType == "ANIM_TYPE_CLAIM"){
			owner.animationRunning = true;
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {

		if (animType == "ANIM_TYPE_CLAIM"){
			owner.animationRunning = false;
			owner.applyCircleStyle();
		}

		owner.handleAnimationEnd(animType);
	}

	/**
	 * Cancel and repeat events are only logged.
	 */
	@Override
	public void onAnimationCancel(Animator animation) {
		Log.i("","anim cancel");
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		Log.i("","anim repeat");
	}
}
