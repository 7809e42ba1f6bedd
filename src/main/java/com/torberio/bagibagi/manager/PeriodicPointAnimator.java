/*
 * Animates the home screen's point figures and the periodic-point recovery circle. animatePoints
 * counts the main figure up over 500 ms through PointUpdateListener and PointAnimationListener,
 * and animatePeriodicPoint does the same for the periodic counter. It also sets the donut progress
 * from the recovery interval and time read from PulsaPrefs. startLocalPeriodicTimer runs a
 * PointRecoveryTask every 100 ms, and handleAnimationEnd moves the introduction tutorial on by
 * animation type. Both animators and the timer are static, so all instances share them and a new
 * call cancels what an earlier one started.
 */
package com.torberio.bagibagi.manager;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.torberio.bagibagi.R;
import com.torberio.bagibagi.fragment.HomeFragment;
import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;
import com.torberio.bagibagi.view.CustomTextView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.Timer;

public class PeriodicPointAnimator {

    private static ValueAnimator pointAnimator = new ValueAnimator();
    private static ValueAnimator claimAnimator = new ValueAnimator();
    private final CustomTextView pointWordingText;
    private final CustomTextView claimWordingText;



    final CustomTextView periodicPointText;
    final CustomTextView pointDigitText;

    /**
     * Reset to 0 each time the timer starts, and read by updateTutorialWaiting.
     */
    int elapsedSeconds = 0;
    static Timer periodicTimer;
    private final LinearLayout circleLayout;
    final CustomTextView fullPeriodicText;
    private View rootView;
    DonutProgress donutProgress;
    Activity activity;
    HomeFragment pointScreen;
    private int recoveryTime = 0;
    private int cycleSeconds = 60;

    /**
     * Set only by updateTutorialWaiting; triggerPendingClaim acts only while it is true.
     */
    private boolean pendingPointClaim = false;
    static boolean animationRunning;
    private int periodicInterval ;

    public PeriodicPointAnimator(View rootView, Activity activity, HomeFragment periodicPointFragment) {
        this.rootView = rootView;
        this.activity = activity;
        this.pointScreen = periodicPointFragment;

        periodicPointText = (CustomTextView) rootView.findViewById(R.id.current_periodic_point);
        pointDigitText = (CustomTextView) rootView.findViewById(R.id.primaryPointDigit1);
        pointWordingText = (CustomTextView) rootView.findViewById(R.id.wording_poin);
        claimWordingText = (CustomTextView) rootView.findViewById(R.id.wording_ambil);
        circleLayout = (LinearLayout) rootView.findViewById(R.id.layout_circle_periodic_point);
        fullPeriodicText  = (CustomTextView) rootView.findViewById(R.id.wording_full_periodic_point);
        donutProgress = (DonutProgress) rootView.findViewById(R.id.donut_progress);
        // Default until animatePeriodicPoint or startLocalPeriodicTimer reads the value from
        // PulsaPrefs.
        periodicInterval = 50;

        Spannable wordtoSpan = new SpannableString("FULL");
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, wordtoSpan.length(), 0);
        fullPeriodicText.setText(wordtoSpan);

    }

    public void animatePoints(int startPoint, int endPoint, final String callFrom) {
        Log.i("", "startShowUserPoint :" + startPoint + "endPoint :" + endPoint + " callFrom :" + callFrom);
        // A drop is shown at once without animation. Equal values change nothing and leave the
        // current text as it is.
        if(startPoint > endPoint){

            pointDigitText.setText(endPoint+"");
        }else if(endPoint > startPoint){

            // the animator is static: a run left from an earlier call ends here, and the earlier
            // calls' listeners are removed, so they do not run again with their end values
            pointAnimator.cancel();
            pointAnimator.removeAllUpdateListeners();
            pointAnimator.removeAllListeners();
            pointAnimator.setObjectValues(startPoint, endPoint);
            pointAnimator.setDuration(500);
            pointAnimator.addUpdateListener(new PointUpdateListener(this));

            pointAnimator.addListener(new PointAnimationListener(this, endPoint));
            pointAnimator.start();
        }

    }

    final void applyCircleStyle() {
        // Active styling applies when at least one periodic point is stored, and disabled styling
        // at zero or below.
        if(PulsaPrefs.getPeriodicPoints(activity) > 0){
            circleLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_layout));
            claimWordingText.setTextColor(activity.getResources().getColorStateList(R.color.text_color_claim));
            periodicPointText.setTextColor(activity.getResources().getColorStateList(R.color.text_color_claim));
            pointWordingText.setTextColor(activity.getResources().getColorStateList(R.color.text_color_claim));

        }else{
            circleLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.circle_layout_disable));
            periodicPointText.setTextColor(activity.getResources().getColor(R.color.font_color_disable_circle_peroodic));
            pointWordingText.setTextColor(activity.getResources().getColor(R.color.font_color_disable_circle_peroodic));
            claimWordingText.setTextColor(activity.getResources().getColor(R.color.font_color_disable_circle_peroodic));


        }
    }

    public void animatePeriodicPoint(int startPoint, int endPoint, final String type) {

        periodicInterval = PulsaPrefs.getRecoveryInterval(activity);
        recoveryTime = PulsaPrefs.getRecoveryTime(activity);
        // The counter's current text must parse as an integer; anything else throws
        // NumberFormatException out of this method.
        int showCurrentPoints = Integer.valueOf(periodicPointText.getText().toString());

        // At or above the cap the ring is empty. Below it, progress is interval minus recovery
        // time: interval 60 and recovery time 20 give 40.
        if(showCurrentPoints >= PulsaPrefs.getMaxRecoveryPoints(activity)){
            donutProgress.setProgress(0);
        } else{
            donutProgress.setProgress(periodicInterval - recoveryTime);
        }

        // A claim always empties the ring, overriding whatever was set just above.
        if(type.equals("ANIM_TYPE_CLAIM")){
            donutProgress.setProgress(0);
        }


        int localStartPoint = startPoint;
        int localEndPoint = endPoint;

        int shownPoints = Integer.valueOf(periodicPointText.getText().toString());
        // The count starts from the figure on screen unless the target is below it. With 5 shown
        // and a target of 8, it animates 5 to 8; with 5 shown and a target of 3, it animates
        // startPoint to 3.
        if(endPoint >= shownPoints){
            localStartPoint = shownPoints;
        }


        // the animator is static: a run left from an earlier call ends here, and the earlier
        // calls' listeners are removed, so they do not run again with their types
        claimAnimator.cancel();
        claimAnimator.removeAllUpdateListeners();
        claimAnimator.removeAllListeners();
        claimAnimator.setObjectValues(localStartPoint, localEndPoint);
        claimAnimator.setDuration(500);
        claimAnimator.addUpdateListener(new CounterAnimatorListener(this));
        claimAnimator.addListener(new ClaimAnimatorListener(this, type));
        claimAnimator.start();

        Log.i("", "startShowPeriodicPoint startPoint:" + localStartPoint + " endPoint:" + endPoint + " type: " + type);

    }

    public void startLocalPeriodicTimer(String head) {

        // One timer is shared across instances; the old one is cancelled before a new one replaces
        // it.
        if (periodicTimer != null) {
            periodicTimer.cancel();
        }
        int delayTimer = 1000;
        // The start type also restyles the circle and waits 3 s before the first tick instead of 1
        // s.
        if (head == "ANIM_TYPE_START_LOCAL_PERIODIC") {
            applyCircleStyle();
            delayTimer = 3000;
        }

        periodicInterval = PulsaPrefs.getRecoveryInterval(activity);
        recoveryTime = PulsaPrefs.getRecoveryTime(activity);

        // The ring's maximum is the interval: interval 60 and recovery time 15 start the ring at
        // 45 of 60.
        donutProgress.setMax(periodicInterval);
        donutProgress.setProgress(periodicInterval - recoveryTime);

        elapsedSeconds = 0;
        Log.d("", "startScheduleLocalPeriodicPoint2 interval:" + periodicInterval + "recoveryTime:" + recoveryTime);

        periodicTimer = new Timer();
        // PointRecoveryTask runs on the Timer's own background thread, first after the delay and
        // then every 100 ms.
        periodicTimer.schedule(new PointRecoveryTask(this), delayTimer, 100);

    }

    public void updateTutorialWaiting(){
        // Acts only in introduction state 6; the remainder test below decides whether
        // triggerPendingClaim will later advance the tutorial.
        if (IntroductionTutorialManager.getIntroductionState(activity) == 6){
            long remainingMillis = (long) recoveryTime - (elapsedSeconds * 1000);
            long remaining = remainingMillis % (long) cycleSeconds;
            CustomTextView title = (CustomTextView) rootView.findViewById(R.id.wording_tutorial_waiting_point);
            title.setText("Tunggu sebentar, poin akan bertambah ketika lingkaran penuh");
            if(remaining > 4){
                pendingPointClaim = true;

            }

        }
    }

    public void triggerPendingClaim() {
        if (pendingPointClaim) {
            // Moves the tutorial from state 6 to 7, saving the state before the next step is
            // scheduled.
            if (IntroductionTutorialManager.getIntroductionState(activity) == 6) {
                IntroductionTutorialManager tutorialManager = new IntroductionTutorialManager(rootView, activity);
                IntroductionTutorialManager.saveIntroductionState(activity, 7);
                tutorialManager.scheduleStepReveal();
            }
        }
    }

    public boolean cancelPeriodicTimer() {
        // Returns true whenever a timer was ever created, even if it was already cancelled,
        // because the field keeps the cancelled timer.
        boolean cancelled = false;
        if (periodicTimer != null) {
            periodicTimer.cancel();
            cancelled = true;
        }
        return cancelled;
    }

    final void handleAnimationEnd(String endValue) {
        // The end of a claim posts DelayedRefreshRunnable in state 3 and RefreshRunnable in states
        // 4 and 5, both through runOnUiThread.
        if (endValue == "ANIM_TYPE_CLAIM") {
            if (IntroductionTutorialManager.getIntroductionState(activity) == 3) {
                activity.runOnUiThread(new DelayedRefreshRunnable(this));
            }  else if(IntroductionTutorialManager.getIntroductionState(activity) == 4 || IntroductionTutorialManager.getIntroductionState(activity) == 5){
                activity.runOnUiThread(new RefreshRunnable(this));
            }
        }

        if (endValue == "ANIM_TYPE_SHOW_PERIODIC"){
            // Showing periodic points in state 2 or 3 sets state 3 and starts the fragment's intro
            // timer and claim step.
            if (IntroductionTutorialManager.getIntroductionState(activity) == 3 ||  IntroductionTutorialManager.getIntroductionState(activity) == 2){
                IntroductionTutorialManager.saveIntroductionState(activity, 3);
                pointScreen.startIntroTimer();
                pointScreen.introAnimator.startClaimPointStep();
            }
        }
    }

    /**
     * Static, so it stops animations started by any instance. The listeners stay attached, and
     * cancelling a running animator calls onAnimationCancel, so PointAnimationListener still
     * writes its end value.
     */
    public static void stopAnimations(String head) {
        if (pointAnimator != null) {
            pointAnimator.cancel();
        }
        if (claimAnimator != null) {
            claimAnimator.cancel();
        }
        Log.i("", "anim_point stopAnimPoint " + head);
    }
}
