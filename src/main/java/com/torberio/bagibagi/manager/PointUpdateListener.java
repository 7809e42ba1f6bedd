/*
 * Writes each animated value of the point count to the owner's digit text.
 */
package com.torberio.bagibagi.manager;

import com.nineoldandroids.animation.ValueAnimator;

class PointUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final PeriodicPointAnimator owner;

    PointUpdateListener(PeriodicPointAnimator periodicPointAnimator) {
        this.owner = periodicPointAnimator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Expects the animator to hold Integer values, as animatePoints sets them; any other type
        // fails the cast.
        this.owner.pointDigitText.setText(String.valueOf(((Integer) animation.getAnimatedValue()).intValue()));
    }
}
