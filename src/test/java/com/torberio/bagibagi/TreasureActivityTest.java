/*
 * Tests the treasure chests: the home tab shows boxes, a tap opens the chest screen for a result,
 * and that screen asks the backend whether the chest is lucky, claims the reward, counts down to a
 * Tutup close button and returns the points. The helpers open the home tab past its info dialog,
 * open a chest with a one-second countdown, and close it while handing the result back to the home
 * tab by hand. The main and chestIntent fields carry state from one helper to the next within a
 * test. Other tests cover an expired session, a countdown stopped by destroying the screen, and a
 * count saved while an upload is in flight.
 */
package com.torberio.bagibagi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.manager.PulsaPrefs;
import com.torberio.bagibagi.manager.tutorial.IntroductionTutorialManager;
import com.torberio.bagibagi.manager.treasure.TreasureManager;
import com.torberio.bagibagi.model.CountEntry;
import com.torberio.bagibagi.view.MessageDialog;
import com.torberio.bagibagi.view.ShareChoiceDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 15: the treasure boxes on the home tab, the chest screen, the reward back on the home tab. */
public class TreasureActivityTest extends AppTestBase {

    private static final String PHONE = "081234567150";

    private MainActivity main;
    private Intent chestIntent;

    private void homeTabWithBoxes() throws Exception {
        IntroductionTutorialManager.saveIntroductionState(app, 8);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The home tab shows an info dialog; its OK is pressed so the dialog is out of the way
        // before the boxes are tapped.
        idleUntil("the info dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
    }

    /** The user taps a box and the chest screen opens for a result; its countdown is shortened. */
    private TreasureActivity openChest(int boxId) {
        assertEquals(View.VISIBLE, main.findViewById(boxId).getVisibility());
        main.findViewById(boxId).performClick();
        // The chest is started for a result, so its intent is kept for close to deliver that
        // result back.
        chestIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(TreasureActivity.class.getName(), chestIntent.getComponent().getClassName());
        TreasureActivity chest = Robolectric.buildActivity(TreasureActivity.class, chestIntent).setup().get();
        // The countdown length is a field on the screen; one second keeps each wait short.
        chest.closeDelaySeconds = 1;
        return chest;
    }

    /** Waits for the close button, taps it and hands the result back to the home tab. */
    private int close(TreasureActivity chest) throws Exception {
        TextView close = (TextView) chest.findViewById(R.id.close_duration);
        // Tutup is the label once the countdown ends; before that the field shows the remaining
        // seconds, as the destroy test checks with a digit match.
        idleUntil("the close button", () -> "Tutup".contentEquals(close.getText()));
        close.performClick();
        assertTrue(chest.isFinishing());
        // The chest returns result code 100, and receiveResult replays it on the home tab as the
        // system would.
        assertEquals(100, shadowOf(chest).getResultCode());
        Intent data = shadowOf(chest).getResultIntent();
        shadowOf(main).receiveResult(chestIntent, 100, data);
        // -1 would mean the result carries no reward extra at all.
        return data.getIntExtra("point_reward", -1);
    }

    private boolean shown(TreasureActivity chest, int id) {
        return chest.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void luckyChestPaysTheRewardAndTheNextIsNotLucky() throws Exception {
        signIn(PHONE, null);
        homeTabWithBoxes();

        TreasureActivity lucky = openChest(R.id.treasure_box1);
        idleUntil("the lucky result", () -> shown(lucky, R.id.lucky_success_layout));
        assertFalse(shown(lucky, R.id.not_lucky_layout));
        assertEquals("Selamat! Peti ini berisi hadiah.", ((TextView) lucky.findViewById(R.id.text_wording_lucky_success)).getText().toString());
        // The claim reaches the backend before the chest is closed.
        idleUntil("the claim", () -> backend.totalPoint(PHONE) == 100);
        assertEquals(100, close(lucky));
        // The home tab refreshes the stored total after it gets the result.
        idleUntil("the refreshed points", () -> PulsaPrefs.getTotalPoint(app) == 100);
        Dialog share = ShadowDialog.getLatestDialog();
        // A reward of 100 brings up the share dialog; the next test shows that 30 does not.
        assertTrue(share instanceof ShareChoiceDialog && share.isShowing());
        share.dismiss();
        // the two Pubnative cells were the chests opened on this visit
        assertEquals(2, TreasureManager.fetchTreasures(app).get(0).getCount());

        TreasureActivity unlucky = openChest(R.id.treasure_box4);
        idleUntil("the result", () -> shown(unlucky, R.id.not_lucky_layout));
        assertFalse(shown(unlucky, R.id.lucky_success_layout));
        assertEquals("Belum beruntung, coba lagi nanti.", ((TextView) unlucky.findViewById(R.id.text_wording_not_lucky)).getText().toString());
        // Opening a chest uploads the stored counts, which empties the local list.
        idleUntil("the counts uploaded", () -> TreasureManager.fetchTreasures(app).isEmpty());
        assertEquals(0, close(unlucky));
        // Closing saves this visit's count as a new entry.
        assertEquals(1, TreasureManager.fetchTreasures(app).size());
        assertEquals(100, backend.totalPoint(PHONE));
        // A zero reward brings up no new dialog.
        assertSame(share, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRewardUnderHundredRefreshesThePointsWithoutTheShareDialog() throws Exception {
        // the user's first chest (lucky, 100) and second (not lucky) were opened before
        String lucky = "users/" + signIn(PHONE, null).getInt("user_id") + "/lucky";
        // Lucky check, claim, lucky check again: the backend now has two chests opened for this
        // user, so this test's chest is the third and pays 30.
        callBackend("GET", lucky, null);
        callBackend("POST", "lucky/claim", "{}");
        callBackend("GET", lucky, null);
        homeTabWithBoxes();
        // On opening, the home tab fetches the 100 points from the earlier claim.
        idleUntil("the points", () -> PulsaPrefs.getTotalPoint(app) == 100);

        TreasureActivity chest = openChest(R.id.treasure_box2);
        idleUntil("the lucky result", () -> shown(chest, R.id.lucky_success_layout));
        idleUntil("the claim", () -> backend.totalPoint(PHONE) == 130);
        assertEquals(30, close(chest));
        idleUntil("the refreshed points", () -> PulsaPrefs.getTotalPoint(app) == 130);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareChoiceDialog);
    }

    @Test
    public void anExpiredSessionFailsTheClaimThenTheCheckButTheUserCanLeaveAndCountsWait() throws Exception {
        signIn(PHONE, null);
        // Only created, not started, so the test can step the main looper itself and end the
        // session between the two requests.
        ActivityController<TreasureActivity> controller = Robolectric.buildActivity(TreasureActivity.class).create();
        TreasureActivity chest = controller.get();
        chest.closeDelaySeconds = 1;
        // the session ends between the lucky check and the claim
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        // Runs main-looper tasks one at a time until the screen logs the lucky check's success, so
        // the claim cannot run before the token is expired.
        while (ShadowLog.getLogsForTag("TreasureActivity").stream().noneMatch(l -> l.msg.contains("onRequestSuccess"))) {
            assertTrue("the lucky check's answer", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        backend.expireAccessToken(PHONE);
        // back waits for the countdown, which starts with the answer
        chest.onBackPressed();
        assertFalse(chest.isFinishing());
        // Resuming lets the queued work run, among it the claim, which now fails with the expired
        // token.
        controller.start().resume().visible();
        idleUntil("the claim's error", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The lucky result stays shown although the claim failed.
        assertTrue(shown(chest, R.id.lucky_success_layout));
        assertEquals("Sesi Anda telah berakhir", message(ShadowDialog.getLatestDialog()));
        TextView close = (TextView) chest.findViewById(R.id.close_duration);
        idleUntil("the close button", () -> "Tutup".contentEquals(close.getText()));
        close.performClick();
        // A failed claim returns 0 points and leaves the backend total unchanged.
        assertEquals(0, shadowOf(chest).getResultIntent().getIntExtra("point_reward", -1));
        assertEquals(0, backend.totalPoint(PHONE));

        // the next visit: the check fails too, and the stored counts are kept for a later upload
        ShadowDialog.reset();
        TreasureActivity again = Robolectric.buildActivity(TreasureActivity.class).setup().get();
        // Zero seconds lets the close button appear on the first tick.
        again.closeDelaySeconds = 0;
        idleUntil("the check's error", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        assertEquals("Sesi Anda telah berakhir", message(ShadowDialog.getLatestDialog()));
        TextView closeAgain = (TextView) again.findViewById(R.id.close_duration);
        idleUntil("the close button", () -> "Tutup".contentEquals(closeAgain.getText()));
        // When the check fails, neither the loading view nor either result layout is visible.
        assertFalse(shown(again, R.id.loading) || shown(again, R.id.lucky_success_layout) || shown(again, R.id.not_lucky_layout));
        closeAgain.performClick();
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("point_reward", -1));
        // Two entries remain, one saved by each visit.
        assertEquals(2, TreasureManager.fetchTreasures(app).size());
    }

    @Test
    public void aClosedScreensCountdownStopsAndSavesNoChestCount() throws Exception {
        signIn(PHONE, null);
        ActivityController<TreasureActivity> controller = Robolectric.buildActivity(TreasureActivity.class).setup();
        TreasureActivity chest = controller.get();
        TextView close = (TextView) chest.findViewById(R.id.close_duration);
        // Waits until the countdown shows a number, so it has started before the screen is
        // destroyed.
        idleUntil("the countdown", () -> close.getText().toString().matches("\\d+"));
        controller.pause().stop().destroy();
        long destroyed = System.currentTimeMillis();
        // Lets a tick that was already posted run first.
        idleUntil("a tick already on its way", () -> System.currentTimeMillis() > destroyed + 100);
        // were the countdown still running, its next tick would end it and save the chests
        chest.closeDelaySeconds = 0;
        idleUntil("two ticks' time", () -> System.currentTimeMillis() > destroyed + 2100);
        assertFalse("Tutup".contentEquals(close.getText()));
        assertTrue(TreasureManager.fetchTreasures(app).isEmpty());
    }

    @Test
    public void aCountSavedWhileTheUploadIsInFlightStaysForTheNextOne() throws Exception {
        signIn(PHONE, null);
        // One stored count of two chests is what the upload sends.
        TreasureManager.saveTreasure(app, count(2));
        // the chest screen uploads the stored counts; another visit saves its count before the answer
        TreasureManager.sendCounterTreasures(app, TreasureManager.fetchTreasures(app));
        TreasureManager.saveTreasure(app, count(3));
        // Waits for the upload's answer to change the list; only the entries it sent are removed.
        idleUntil("the upload's answer", () -> TreasureManager.fetchTreasures(app).size() != 2);
        assertEquals(1, TreasureManager.fetchTreasures(app).size());
        // The entry left is the one saved after the upload started.
        assertEquals(3, TreasureManager.fetchTreasures(app).get(0).getCount());
    }

    /**
     * Builds a stored count for the given number of chests with a fixed creation date.
     */
    private static CountEntry count(int chests) {
        CountEntry entry = new CountEntry();
        entry.setCount(chests);
        entry.setCreateDate("2024-05-01");
        return entry;
    }

    /**
     * Reads a dialog's text from the shared message layout.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_message_txt_global)).getText().toString();
    }
}
