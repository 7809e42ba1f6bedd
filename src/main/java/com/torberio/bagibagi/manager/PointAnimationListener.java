/*
 * Makes the main point figure land on its target when the count animation ends or is cancelled, so
 * a run cut short does not leave an in-between number on screen.
 */
package com.torberio.bagibagi.manager;

import com.nineoldandroids.animation.Animator;

class PointAnimationListener implements Animator.AnimatorListener {
    final PeriodicPointAnimator owner;
    final int endPoint;

    PointAnimationListener(PeriodicPointAnimator periodicPointAnimator, int endPoint) {
        this.owner = periodicPointAnimator;
        this.endPoint = endPoint;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.owner.pointDigitText.setText(String.valueOf(this.endPoint));
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // animatePoints cancels before it removes listeners, so an interrupted run first writes
        // its own end value and the new run then overwrites it.
        this.owner.pointDigitText.setText(String.valueOf(this.endPoint));
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
