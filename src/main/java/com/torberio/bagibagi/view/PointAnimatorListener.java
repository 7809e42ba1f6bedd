/*
 * Animation update listener that copies each animated value into OfferPointNotEnoughDialog's
 * SeekBar and status label, shown as value / maxPoint.
 */
package com.torberio.bagibagi.view;

import com.nineoldandroids.animation.ValueAnimator;

class PointAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    final OfferPointNotEnoughDialog dialog;

    PointAnimatorListener(OfferPointNotEnoughDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onAnimationUpdate(final ValueAnimator animator) {
        // Requires Integer animated values, and pointBar and statusPoint already set.
        dialog.pointBar.setProgress((Integer) animator.getAnimatedValue());
        dialog.statusPoint.setText(animator.getAnimatedValue() + " / " + dialog.maxPoint);
    }
}
