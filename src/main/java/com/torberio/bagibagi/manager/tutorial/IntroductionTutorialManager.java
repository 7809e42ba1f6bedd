/*
 * Drives the tutorial by recolouring a set of layouts: highlighted areas get the introduction
 * colour, and the area in focus is made transparent so it stands out. Hand pointers and wording
 * appear for the claim and exchange steps. The constructor looks up every view from one root view
 * and must run before any step method. Progress is an integer in shared preferences, read with a
 * default of 1 and set to 8 when the mission step is hidden. scheduleStepReveal clears the
 * tutorial one second later through IntroductionTimerTask and IntroductionUiUpdater, which reach
 * the views through this instance and the static rootView.
 */
package com.torberio.bagibagi.manager.tutorial;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.view.CustomTextView;

import java.util.Timer;

public class IntroductionTutorialManager {

    // Tutorial element
    final View bottomBaseLayout;
    /**
     * Overlay views that the step methods switch between the highlight colour and transparent.
     */
    View periodicIntroView, exchangeIntroView, currentPointIntroView;
    final RelativeLayout currentPointLayout, periodicPointLayout, exchangeButtonLayout, exchangeButton;
    /**
     * Read once from R.color.color_introduction in the constructor; it stays 0 until then.
     */
    int highlightColor = 0;
    ImageView exchangePointer, claimPointer;
    /**
     * This field is static, so there is a single running animation shared by all instances, and
     * each start step replaces it with the pointer that step animates.
     */
    private static AnimationDrawable pointerAnimation;
    /**
     * Set by the constructor and by both static mission methods. IntroductionUiUpdater reads it
     * when currentPointLayout is null.
     */
    public static View rootView;

    final CustomTextView claimWording, waitingWording, exchangeWording;
    Context context;

    public IntroductionTutorialManager(View view, Context context) {
        Log.i("", "start_tutorial_manager");
        claimPointer = null;
        exchangePointer = null;
        this.context = context;
        periodicPointLayout = (RelativeLayout) view.findViewById(R.id.parentLayoutProgressPeriodicPoint);
        currentPointLayout = (RelativeLayout) view.findViewById(R.id.parentLayoutCurrentPoint);
        exchangeButtonLayout = (RelativeLayout) view.findViewById(R.id.parentLayoutButtonExchange);
        bottomBaseLayout = view.findViewById(R.id.introduction_layout_bottom_base);
        periodicIntroView = view.findViewById(R.id.layout_intro_periodic);
        currentPointIntroView = view.findViewById(R.id.layout_intro_current_point);
        exchangeIntroView = view.findViewById(R.id.layout_intro_tukar_point);
        highlightColor = context.getResources().getColor(R.color.color_introduction);
        claimPointer = (ImageView) view.findViewById(R.id.pointer_hand_step_claim);
        exchangePointer = (ImageView) view.findViewById(R.id.pointer_hand_step_exchange);
        exchangeButton = (RelativeLayout) view.findViewById(R.id.exchange_button);
        // Both pointers get the anim_intro background, so the start steps can cast getBackground()
        // to AnimationDrawable.
        claimPointer.setBackgroundResource(R.drawable.anim_intro);
        exchangePointer.setBackgroundResource(R.drawable.anim_intro);
        claimWording = (CustomTextView) view.findViewById(R.id.wording_tutorial_claim);
        waitingWording = (CustomTextView) view.findViewById(R.id.wording_tutorial_waiting_point);
        // Wording starts hidden and is shown only by the claim and exchange steps. waitingWording
        // is left as the layout defines it.
        claimWording.setVisibility(View.GONE);
        exchangeWording = (CustomTextView) view.findViewById(R.id.wording_tutorial_exchange);
        exchangeWording.setVisibility(View.GONE);
        // Stored statically so IntroductionUiUpdater and the static mission methods can reach the
        // same view tree.
        IntroductionTutorialManager.rootView = view;
    }

    /**
     * Covers the main areas with the highlight colour and hides the pointers and wording, without
     * making any area transparent. periodicPointLayout, currentPointIntroView and waitingWording
     * are left as they were.
     */
    public void resetStepHighlight() {
        bottomBaseLayout.setBackgroundColor(highlightColor);
        exchangeIntroView.setBackgroundColor(highlightColor);
        periodicIntroView.setBackgroundColor(highlightColor);
        currentPointLayout.setBackgroundColor(highlightColor);
        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.GONE);
        claimWording.setVisibility(View.GONE);
        exchangeWording.setVisibility(View.GONE);
    }


    /**
     * Highlights the surrounding areas and makes the periodic and current point intro overlays
     * transparent, so those two parts show through. No pointer or wording is visible in this step.
     */
    public void showPeriodicStep() {

        bottomBaseLayout.setBackgroundColor(highlightColor);
        currentPointLayout.setBackgroundColor(highlightColor);
        currentPointIntroView.setBackgroundColor(Color.TRANSPARENT);
        periodicPointLayout.setBackgroundColor(highlightColor);
        exchangeIntroView.setBackgroundColor(highlightColor);
        periodicIntroView.setBackgroundColor(Color.TRANSPARENT);
        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.GONE);
        claimWording.setVisibility(View.GONE);
        exchangeWording.setVisibility(View.GONE);
    }

    /**
     * Makes the current point layout transparent to put it in focus, shows the claim hand with its
     * wording, and turns off clicks on the exchange button for this step.
     */
    public void startClaimPointStep() {
        Log.i("", "startIntroStepHandClaimPoint");
        bottomBaseLayout.setBackgroundColor(highlightColor);
        currentPointLayout.setBackgroundColor(Color.TRANSPARENT);
        currentPointIntroView.setBackgroundColor(highlightColor);
        periodicPointLayout.setBackgroundColor(highlightColor);
        exchangeIntroView.setBackgroundColor(highlightColor);
        periodicIntroView.setBackgroundColor(Color.TRANSPARENT);
        exchangeButton.setClickable(false);
        claimPointer.setVisibility(View.VISIBLE);
        exchangePointer.setVisibility(View.GONE);
        claimWording.setVisibility(View.VISIBLE);
        exchangeWording.setVisibility(View.GONE);
        // The cast depends on the anim_intro background set in the constructor. The running
        // animation is kept in the static field.
        pointerAnimation = (AnimationDrawable) claimPointer.getBackground();
        pointerAnimation.start();
    }


    /**
     * Hides only the pointers and wording; the background colours stay as the last step set them.
     */
    public void hideClaimStep() {
        Log.i("", "startIntroStepHandClaimPoint");
        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.GONE);
        claimWording.setVisibility(View.GONE);
        exchangeWording.setVisibility(View.GONE);
    }

    /**
     * Puts the exchange intro overlay in focus by making it transparent, and shows the exchange
     * hand and its wording.
     */
    public void startExchangeStep() {

        bottomBaseLayout.setBackgroundColor(highlightColor);
        currentPointIntroView.setBackgroundColor(highlightColor);
        exchangeIntroView.setBackgroundColor(Color.TRANSPARENT);
        exchangeButtonLayout.setBackgroundColor(highlightColor);
        periodicIntroView.setBackgroundColor(highlightColor);
        exchangeButton.setClickable(false);
        claimWording.setVisibility(View.GONE);
        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.VISIBLE);
        exchangeWording.setVisibility(View.VISIBLE);
        // This later call wins, so the exchange button ends this step clickable.
        exchangeButton.setClickable(true);
        claimPointer.setBackgroundResource(R.drawable.anim_intro);
        pointerAnimation = (AnimationDrawable) exchangePointer.getBackground();
        pointerAnimation.start();
    }


    /**
     * Shows the waiting wording, makes the periodic intro overlay transparent, and blocks the
     * exchange button. IntroductionUiUpdater makes the button clickable again after
     * scheduleStepReveal.
     */
    public void showWaitingStep() {
        bottomBaseLayout.setBackgroundColor(highlightColor);
        currentPointIntroView.setBackgroundColor(highlightColor);
        periodicPointLayout.setBackgroundColor(highlightColor);
        exchangeIntroView.setBackgroundColor(highlightColor);
        periodicIntroView.setBackgroundColor(Color.TRANSPARENT);
        claimWording.setVisibility(View.GONE);
        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.GONE);
        exchangeWording.setVisibility(View.GONE);
        waitingWording.setVisibility(View.VISIBLE);
        exchangeButton.setClickable(false);
    }

    /**
     * Makes every tutorial area transparent and hides the pointers and wording. Unlike
     * IntroductionUiUpdater, it leaves waitingWording and the exchange button's clickability
     * unchanged.
     */
    public void hideAllIntro() {

        exchangeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        periodicPointLayout.setBackgroundColor(Color.TRANSPARENT);
        bottomBaseLayout.setBackgroundColor(Color.TRANSPARENT);
        periodicIntroView.setBackgroundColor(Color.TRANSPARENT);
        exchangeIntroView.setBackgroundColor(Color.TRANSPARENT);
        currentPointIntroView.setBackgroundColor(Color.TRANSPARENT);
        currentPointLayout.setBackgroundColor(Color.TRANSPARENT);

        claimPointer.setVisibility(View.GONE);
        exchangePointer.setVisibility(View.GONE);
        exchangeWording.setVisibility(View.GONE);
        claimWording.setVisibility(View.GONE);
    }


    /**
     * Clears all tutorial highlights on the UI thread after one second.
     */
    public void scheduleStepReveal() {
        // The context given to the constructor must be an Activity, or this cast throws
        // ClassCastException.
        Activity activity = (Activity) this.context;
        // A new Timer is created on each call and handed to the task, so the task can cancel it
        // after its single run.
        Timer timer = new Timer();
        // The delay is in milliseconds, so the views are cleared one second after this call.
        timer.schedule(new IntroductionTimerTask(this, activity, timer), 1000);//Scheduling Timer
    }

    public static int getIntroductionState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
        // A user with no saved value starts at state 1.
        return sharedPreferences.getInt("state.introduction", 1);
    }

    public static void saveIntroductionState(Context context, int state) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE).edit();
        editor.putInt("state.introduction", state);
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }


    /**
     * Replaces the static rootView with the given view before looking up the two mission layouts
     * in it, so later lookups through rootView use this tree.
     */
    public static void showMissionStep(View rootView) {
        IntroductionTutorialManager.rootView = rootView;
        final RelativeLayout introductionLayout = (RelativeLayout) IntroductionTutorialManager.rootView.findViewById(R.id.introduction_layout_step_mission);
        final RelativeLayout introductionLayoutKeepScreen = (RelativeLayout) IntroductionTutorialManager.rootView.findViewById(R.id.introduction_layout_step_mission_keep_screen);
        introductionLayout.setVisibility(View.VISIBLE);
        introductionLayoutKeepScreen.setVisibility(View.VISIBLE);

    }

    public static void hideMissionStep(Context context, View rootView) {
        IntroductionTutorialManager.rootView = rootView;
        final RelativeLayout introductionLayout = (RelativeLayout) IntroductionTutorialManager.rootView.findViewById(R.id.introduction_layout_step_mission);
        final RelativeLayout introductionLayoutKeepScreen = (RelativeLayout) IntroductionTutorialManager.rootView.findViewById(R.id.introduction_layout_step_mission_keep_screen);
        introductionLayout.setVisibility(View.GONE);
        introductionLayoutKeepScreen.setVisibility(View.GONE);
        // Hiding the mission step stores state 8, so getIntroductionState returns 8 from then on.
        IntroductionTutorialManager.saveIntroductionState(context, 8);
    }
}
