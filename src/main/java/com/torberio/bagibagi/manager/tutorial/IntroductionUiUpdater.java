/*
 * Runs on the UI thread one second after scheduleStepReveal and ends the visible tutorial. When
 * the owning manager has its current point layout, it makes all tutorial areas transparent and
 * hides every pointer and wording, including the waiting text. It also makes the exchange button
 * clickable again. Otherwise it falls back to the static rootView and hides only the mission step
 * layout.
 */
package com.torberio.bagibagi.manager.tutorial;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.bagibagi.R;

class IntroductionUiUpdater implements Runnable {
    final IntroductionTimerTask timerTask;

    IntroductionUiUpdater(IntroductionTimerTask introductionTimerTask) {
        timerTask = introductionTimerTask;
    }


    @Override
    public void run() {
        // currentPointLayout is final and comes from findViewById in the constructor, so it is
        // null only when that root view has no such layout.
        if (timerTask.owner.currentPointLayout != null) {

            timerTask.owner.currentPointLayout.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.exchangeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.periodicPointLayout.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.bottomBaseLayout.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.periodicIntroView.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.exchangeIntroView.setBackgroundColor(Color.TRANSPARENT);
            timerTask.owner.currentPointIntroView.setBackgroundColor(Color.TRANSPARENT);

            timerTask.owner.claimPointer.setVisibility(View.GONE);
            timerTask.owner.exchangePointer.setVisibility(View.GONE);
            timerTask.owner.exchangeWording.setVisibility(View.GONE);
            timerTask.owner.claimWording.setVisibility(View.GONE);
            timerTask.owner.waitingWording.setVisibility(View.GONE);
            // This undoes the blocking set by startClaimPointStep and showWaitingStep.
            timerTask.owner.exchangeButton.setClickable(true);
        } else {
            final RelativeLayout introductionLayout = (RelativeLayout) IntroductionTutorialManager.rootView.findViewById(R.id.introduction_layout_step_mission);
            final ImageView pointer = (ImageView) IntroductionTutorialManager.rootView.findViewById(R.id.pointer_hand_step_mission);
            introductionLayout.setVisibility(View.GONE);
        }
    }
}
