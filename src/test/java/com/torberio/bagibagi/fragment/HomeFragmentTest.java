/*
 * Exercises MainActivity and its points tab (HomeFragment) against the backend. The areas covered
 * are tab switching, balance display and local regrowth, the periodic sync, claiming by tapping
 * the circle, redeeming through the exchange button, token refresh and sign-out, and the
 * introduction tutorial. Each test starts with signInAt, or with openPointsTab, which also selects
 * the tab and waits for the first balances; openMain then stores the controller that closeMain
 * tears down after the test. Assertions read HomeFragment's timerActive and claimInProgress
 * fields, PulsaPrefs values, the digits on screen, the latest dialog and the backend's totals.
 * waitFor polls while advancing the main looper's clock, because the counters animate and the sync
 * runs on timers.
 */
package com.torberio.bagibagi.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.LoginActivity;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.adapter.TabPagerAdapter;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.PeriodicPointAnimator;
import com.torberio.bagibagi.manager.PulsaPrefs;
import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.bagibagi.view.OfferPointNotEnoughDialog;
import com.torberio.bagibagi.view.RedeemConfirmDialog;
import com.torberio.bagibagi.view.TreasureInfoDialog;
import com.nineoldandroids.animation.ValueAnimator;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and its points tab against the stand-in (jobs 6 to 11). */
public class HomeFragmentTest extends AppTestBase {
    private static final String PHONE = "081234567030";
    /**
     * The tag passed to requestPeriodicPoint when it runs as part of the sync.
     */
    private static final String PERIODIC_SYNC = "RETRIVE_USER_PERIODIC_POINT_SYNC_TAG";

    /**
     * Stays null until openMain runs, which tells closeMain whether there is an activity to tear
     * down.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private HomeFragment home;
    private JSONObject user;
    /**
     * Counts referral sign-ups so that each friendJoins call registers a different number:
     * 081234567040 first, then 081234567041.
     */
    private int friends;

    /**
     * The counters' animators are static: one left running by an earlier test, whose looper
     * messages Robolectric dropped, would hold back every later animation on this thread.
     */
    @Before
    public void dropLeftAnimations() {
        ValueAnimator.clearAllAnimations();
    }

    @After
    public void closeMain() {
        if (controller != null) {
            // One more second of looper time lets pending answers and count-ups settle before the
            // animations are stopped and the activity goes through pause, stop and destroy.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            PeriodicPointAnimator.stopAnimations("test end");
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mainScreenHasFiveTabsAndSwitchingStopsTheTabLeftAndRefreshesTheTabShown() throws Exception {
        signInAt(8);
        openMain();
        // past the tutorial the screen opens on the mission tab
        assertEquals(MainActivity.TAB_MISSION_INDEX.intValue(), pager().getCurrentItem());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        String[] titles = {"Ambil Poin", "Misi", "Akun", "Aktivitas", "More"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab_text)).getText().toString());
        }
        // The mission tab is the one showing, so its list loads first; more than one row means the
        // server's missions have arrived.
        final ListView missions = (ListView) main.findViewById(R.id.list_event);
        waitFor("missions", () -> missions.getAdapter() != null && missions.getAdapter().getCount() > 1);

        selectTab(0);
        // A fresh user holds 10 periodic points, and the timer flag shows that the points tab's
        // sync is running.
        waitFor("balances and the sync timer", () -> "10".equals(text(R.id.current_periodic_point)) && home.timerActive);
        // The server total becomes 100 while the points tab is out of view, so seeing 100 later
        // proves the balances were fetched again.
        friendJoins();
        selectTab(3);
        assertFalse("the points tab's sync stops", home.timerActive);
        final ListView history = (ListView) main.findViewById(R.id.list_history);
        waitFor("history", () -> history.getAdapter() != null && history.getAdapter().getCount() > 0);

        // back on the points tab the balances are fetched again and the sync starts again
        selectTab(0);
        // The digits show the new 100 only if the balances were requested again when the tab was
        // reselected.
        waitFor("new total and sync", () -> "100".equals(text(R.id.primaryPointDigit1)) && home.timerActive);
    }

    @Test
    public void anInterruptedStoragePromptLeavesTheMainScreenOpen() throws Exception {
        signInAt(8);
        // With the permission denied, opening the main screen must request it.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        openMain();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // the prompt closes with no answer (the screen was recreated behind it): empty arrays
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());
    }

    @Test
    public void pointsTabShowsServerBalancesRegrowsThemLocallyUpToTheMaximumAndSyncs() throws Exception {
        signInAt(8);
        friendJoins();
        openMain();
        // Resuming the main screen fetches and stores the periodic points once, before the clock
        // is moved.
        waitFor("the resume sync", () -> PulsaPrefs.getPeriodicPoints(app) == 10);
        backend.advanceClock(39 * 60 + 57);   // 49 periodic points, the 50th due in 3 s
        selectTab(0);
        // the answer is awaited with the clock still, so the stand-in's 50th point stays 3 s away
        idleUntil("periodic answer", () -> PulsaPrefs.getPeriodicPoints(app) == 49);
        waitFor("balances", () -> "100".equals(text(R.id.primaryPointDigit1)) && "49".equals(text(R.id.current_periodic_point)));
        // The total includes the referral's 100, and the maximum of 50 comes from the server's
        // answer.
        assertEquals(100, PulsaPrefs.getTotalPoint(app));
        assertEquals(50, PulsaPrefs.getMaxRecoveryPoints(app));

        // From here the points regrow locally: waitFor advances the looper clock, and after three
        // seconds of it the counter reaches 50.
        waitFor("a point regrown", () -> "50".equals(text(R.id.current_periodic_point)));
        assertEquals(50, PulsaPrefs.getPeriodicPoints(app));
        waitFor("FULL", () -> main.findViewById(R.id.wording_full_periodic_point).getVisibility() == View.VISIBLE);
        // 800 ms of real time, with each check idling 100 ms of looper time, gives the regrowth
        // timer several more ticks at the maximum.
        long end = System.currentTimeMillis() + 800;
        waitFor("more ticks", () -> System.currentTimeMillis() > end);
        assertEquals("regrowth stops at the maximum", "50", text(R.id.current_periodic_point));
        assertEquals(50, PulsaPrefs.getPeriodicPoints(app));

        // the two-minute sync brings what changed on the server
        assertTrue(home.timerActive);
        friendJoins();
        // Runs one sync directly instead of waiting two minutes; the second referral has raised
        // the server total from 100 to 200.
        new PeriodicPointSyncTask(home, "test").run();
        waitFor("synced total", () -> "200".equals(text(R.id.primaryPointDigit1)));
        assertEquals(200, PulsaPrefs.getTotalPoint(app));
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPausedPointsTabStartsItsSyncTimerAgainWhenResumed() throws Exception {
        openPointsTab();
        // Pausing the activity stops the points tab's sync, and resuming must start it again.
        controller.pause();
        assertFalse("the sync stops", home.timerActive);
        controller.resume();
        waitFor("the sync timer again", () -> home.timerActive);
    }

    @Test
    public void aSyncThatFindsThePeriodicBalanceDroppedGoesBackToTheSplash() throws Exception {
        openPointsTab();
        // claimed from another device: the server has none left
        callBackend("POST", "users/" + user.getInt("user_id") + "/periodic-points/claim", "{\"point_claimable\":10}");
        // the sync's two requests, periodic points first
        home.requestPeriodicPoint(PERIODIC_SYNC, "test");
        // The periodic answer lowers the stored balance from 10 to 0 before the points request is
        // made.
        waitFor("periodic synced", () -> PulsaPrefs.getPeriodicPoints(app) == 0);
        home.requestPoints("RETRIVE_USER_POINT_SYNC_TAG");
        // After the points request the activity finishes, and the last screen it started is the
        // splash.
        waitFor("finished", main::isFinishing);
        assertEquals(SplashScreenActivity.class.getName(), lastStarted().getComponent().getClassName());
    }

    @Test
    public void tappingTheCircleMovesPeriodicPointsToTheTotalAndShowsTheServersAnswer() throws Exception {
        openPointsTab();
        // Each of the two minutes adds one point to the 10 the user starts with.
        backend.advanceClock(2 * 60);   // the server holds 12 by now
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        // The tap moves the 10 periodic points into the total locally and at once, before any
        // answer.
        assertEquals(10, PulsaPrefs.getTotalPoint(app));
        assertEquals(0, PulsaPrefs.getPeriodicPoints(app));
        // The server grants the 10 that were shown, leaving 2 of its 12 as periodic points, and
        // the answer brings those 2 back.
        waitFor("claim answered", () -> !home.claimInProgress && PulsaPrefs.getPeriodicPoints(app) == 2);
        assertEquals(10, backend.totalPoint(PHONE));
        waitFor("shown", () -> "10".equals(text(R.id.primaryPointDigit1)) && "2".equals(text(R.id.current_periodic_point)));
    }

    @Test
    public void aRefusedClaimFetchesBothBalancesAgain() throws Exception {
        openPointsTab();
        backend.advanceClock(2 * 60);
        // The server's 12 are claimed first, so the device's claim of 10 has nothing left to take.
        callBackend("POST", "users/" + user.getInt("user_id") + "/periodic-points/claim", "{\"point_claimable\":12}");
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        // The local move still happens, so the total reads 10 until the refusal arrives.
        assertEquals(10, PulsaPrefs.getTotalPoint(app));
        // After the refusal both balances are fetched again: the total becomes the server's 12 and
        // the periodic points 0.
        waitFor("the server's balances", () -> PulsaPrefs.getTotalPoint(app) == 12 && "12".equals(text(R.id.primaryPointDigit1))
                && "0".equals(text(R.id.current_periodic_point)));
        assertFalse(home.claimInProgress);
        assertEquals(12, backend.totalPoint(PHONE));
    }

    @Test
    public void aClaimThatCannotReachTheServerLetsALaterClaimGoOut() throws Exception {
        openPointsTab();
        // The backend address is read from this system property, so swapping it sends the claim to
        // a closed local port.
        String server = System.getProperty("bagibagi.backend");
        System.setProperty("bagibagi.backend", "http://127.0.0.1:1");   // no connection
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        waitFor("the no-connection alert", () -> showing() instanceof MessageDialog);
        // Restored before the tabs are switched, so the refetch reaches the backend again.
        System.setProperty("bagibagi.backend", server);
        selectTab(3);
        // Leaving and reselecting the points tab fetches the balances again, which puts back the
        // 10 periodic points the failed tap had moved.
        selectTab(0);
        waitFor("the server's balances", () -> PulsaPrefs.getPeriodicPoints(app) == 10);
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        // A second claim reaching the server shows that the failed one did not leave a claim
        // marked as in progress.
        waitFor("claimed", () -> backend.totalPoint(PHONE) == 10);
    }

    @Test
    public void redeemingWithEnoughPointsRunsTheOrderChainAndShowsTheNewTotal() throws Exception {
        signInAt(8);
        friendJoins();   // 100 points, the first offer's price
        openMain();
        selectTab(0);
        waitFor("total", () -> "100".equals(text(R.id.primaryPointDigit1)));
        main.findViewById(R.id.exchange_button).performClick();
        waitFor("confirm dialog", () -> showing() instanceof RedeemConfirmDialog);
        Dialog confirm = showing();
        String message = ((TextView) confirm.findViewById(R.id.dialog_message_txt)).getText().toString();
        assertTrue(message, message.contains("5000") && message.contains("100") && message.contains(PHONE));
        // OK is pressed only after the location JSON is stored in prefs, so the order goes out
        // with it.
        waitFor("location", () -> prefs().contains("pref.pulsa.json.location"));
        confirm.findViewById(R.id.button_ok).performClick();

        waitFor("success dialog", () -> showing() instanceof MessageDialog);
        Dialog success = showing();
        assertEquals(main.getString(R.string.title_dialog_success_redeem), dialogText(success, R.id.dialog_title_global));
        assertTrue(dialogText(success, R.id.dialog_message_txt_global).contains(PHONE));
        // The 100-point order uses the whole total, both on the server and locally.
        assertEquals(0, backend.totalPoint(PHONE));
        assertEquals(0, PulsaPrefs.getTotalPoint(app));
        waitFor("new total", () -> "0".equals(text(R.id.primaryPointDigit1)));
        // The offer's prices are kept in prefs: 5000, the figure the confirm message showed, and
        // 100 points.
        assertEquals(5000, prefs().getInt("priceIDR", -1));
        assertEquals(100, prefs().getInt("pricePoint", -1));
    }

    @Test
    public void redeemingBeforeAnyGeolocationIsSavedStillSendsTheOrder() throws Exception {
        signInAt(8);
        friendJoins();
        openMain();
        selectTab(0);
        waitFor("total", () -> "100".equals(text(R.id.primaryPointDigit1)));
        main.findViewById(R.id.exchange_button).performClick();
        waitFor("confirm dialog and location", () -> showing() instanceof RedeemConfirmDialog && prefs().contains("pref.pulsa.json.location"));
        // as on a device whose geolocation request failed
        prefs().edit().remove("pref.pulsa.json.location").commit();
        showing().findViewById(R.id.button_ok).performClick();
        waitFor("answer dialog", () -> showing() instanceof MessageDialog);
        assertEquals(main.getString(R.string.title_dialog_success_redeem), dialogText(showing(), R.id.dialog_title_global));
        assertEquals(0, backend.totalPoint(PHONE));
    }

    @Test
    public void aConfirmDialogWithoutAGiftJustClosesOnOk() throws Exception {
        signInAt(8);
        openMain();
        // An empty list gives the dialog no offer to redeem.
        RedeemConfirmDialog confirm = new RedeemConfirmDialog(main, new ArrayList<>(), home);
        confirm.show();
        confirm.findViewById(R.id.button_ok).performClick();
        assertFalse(confirm.isShowing());
    }

    @Test
    public void withTooFewPointsTheExchangeShowsHowFarTheTotalIsFromThePrice() throws Exception {
        openPointsTab();
        // Claiming the 10 periodic points makes a total of 10, below the 100-point price.
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        waitFor("claimed", () -> !home.claimInProgress && backend.totalPoint(PHONE) == 10);
        main.findViewById(R.id.exchange_button).performClick();
        waitFor("not-enough dialog", () -> showing() instanceof OfferPointNotEnoughDialog);
        Dialog dialog = showing();
        assertTrue(dialogText(dialog, R.id.dialog_message_txt_global).contains("100"));
        // The bar shows the total over the price, as "10 / 100".
        waitFor("bar", () -> "10 / 100".equals(dialogText(dialog, R.id.status_point)));
        assertEquals(10, backend.totalPoint(PHONE));
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheClaimSentAgainButARefusedRefreshSignsOut() throws Exception {
        openPointsTab();
        String token = new AuthManager(app).getAccessToken();
        // The backend now refuses the current token, so the claim needs a refresh before it can go
        // through.
        backend.expireAccessToken(PHONE);
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        waitFor("claim sent again", () -> backend.totalPoint(PHONE) == 10 && !home.claimInProgress);
        // The refresh stored a new access token.
        assertNotEquals(token, new AuthManager(app).getAccessToken());
        waitFor("shown", () -> "10".equals(text(R.id.primaryPointDigit1)));

        // signed in on another device: this device's tokens are refused, the refresh too
        callBackend("POST", "auth/register", "phone_number=" + PHONE + "&is_need_verification=false");
        main.findViewById(R.id.exchange_button).performClick();
        // The next refused request, here the exchange's, signs the user out and opens login.
        waitFor("signed out", main::isFinishing);
        assertEquals(LoginActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertFalse(new AuthManager(app).isLoggedIn());
    }

    @Test
    public void tutorialGoesFromTheCircleToTheExchangeToTheMissionTabThenShowsTheTreasureBoxes() throws Exception {
        signInAt(1);
        // Removing is_displayed lets the tutorial show; signInAt had set it to true.
        prefs().edit().remove("is_displayed").commit();
        openMain();
        // Starting from state 1, the screen reaches step 3 and points at the circle.
        waitFor("step 3, claim pointer", () -> state() == 3 && visible(R.id.pointer_hand_step_claim));
        main.findViewById(R.id.layout_circle_periodic_point).performClick();
        waitFor("claim answered", () -> !home.claimInProgress && state() >= 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));   // the answer's count-up ends
        assertEquals("the exchange step waits for its delay", 4, state());
        waitFor("step 5, exchange pointer", () -> state() == 5 && visible(R.id.pointer_hand_step_exchange));
        // Four seconds of real time, while the looper clock moves 100 ms per check, lets the
        // exchange step's delay run out before the tap.
        long end = System.currentTimeMillis() + 4000;
        waitFor("the step's delay", () -> System.currentTimeMillis() > end);
        main.findViewById(R.id.exchange_button).performClick();
        assertEquals(6, state());
        // With only 10 points the exchange shows the not-enough dialog, and dismissing it lets the
        // tutorial continue.
        waitFor("offers", () -> showing() instanceof OfferPointNotEnoughDialog);
        showing().dismiss();
        waitFor("waiting wording", () -> visible(R.id.wording_tutorial_waiting_point));
        // Tapping the centre moves the tutorial to step 7, which points to the mission tab.
        main.findViewById(R.id.center_center_layout).performClick();
        assertEquals(7, state());
        assertTrue(visible(R.id.introduction_layout_step_mission));

        selectTab(MainActivity.TAB_MISSION_INDEX);
        assertEquals(8, state());
        assertFalse(visible(R.id.introduction_layout_step_mission));
        selectTab(0);
        // Back on the points tab after step 8, the treasure boxes and their info dialog appear.
        waitFor("treasure boxes", () -> visible(R.id.treasure_box1) && showing() instanceof TreasureInfoDialog);
    }

    /** A verified user of the stand-in (10 periodic points, no total) at the given tutorial state. */
    private void signInAt(int tutorialState) throws Exception {
        user = signIn(PHONE, null);
        // Granted in advance so that openMain does not request the permission.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        new AuthManager(app).setInputPhoneNumber(PHONE);
        // Saved before openMain so the screen opens at that step; the tests use 8 to start past
        // the tutorial.
        IntroductionTutorialManager.saveIntroductionState(app, tutorialState);
        prefs().edit().putBoolean("is_displayed", true).commit();
    }

    private void openMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Keeps the fragment at TAB_POINT_INDEX from the pager adapter; text() and the field
        // checks read it.
        home = (HomeFragment) ((TabPagerAdapter) pager().getAdapter()).getItem(MainActivity.TAB_POINT_INDEX);
    }

    private void openPointsTab() throws Exception {
        signInAt(8);
        openMain();
        selectTab(0);
        // Waits for the fresh user's 10 periodic points, a zero total and a running sync timer.
        waitFor("balances", () -> "10".equals(text(R.id.current_periodic_point)) && "0".equals(text(R.id.primaryPointDigit1))
                && home.timerActive);
    }

    /** Someone joins with the user's referral code: 100 points for the user. */
    private void friendJoins() throws Exception {
        // The post-increment appends 0 on the first call, then 1, giving each friend a distinct
        // 12-digit number.
        callBackend("POST", "auth/register", "phone_number=08123456704" + (friends++)
                + "&is_need_verification=false&referral_code=" + user.getString("referral_code"));
    }

    private ViewPager pager() {
        return (ViewPager) main.findViewById(R.id.viewpager);
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    private String text(int id) {
        // Looks only inside the points tab's view, so it works only once home's view exists.
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static Dialog showing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog or the latest one is closed, so instanceof checks
        // fail and waitFor keeps polling.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private int state() {
        return IntroductionTutorialManager.getIntroductionState(app);
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read and write the app's own preference file.
        return app.getSharedPreferences("com.torberio.pulsa", 0);
    }

    private Intent lastStarted() {
        Intent last = null;
        // Drains Robolectric's queue of started intents and keeps the last one, or returns null
        // when none were started.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** Idles the main looper with its clock running (the counters animate on it). */
    private void waitFor(String what, final Callable<Boolean> condition) throws Exception {
        // Wraps the condition so that each check idleUntil makes first advances the main looper
        // clock by 100 ms, letting posted delays, timers and count-ups move forward.
        idleUntil(what, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }
}
