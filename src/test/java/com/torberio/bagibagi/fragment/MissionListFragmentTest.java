/*
 * Drives the missions tab of MainActivity under Robolectric for a user signed in with PHONE: the
 * mission list and its banner rows, paging, a web mission with terms, offerwall taps, cache ageing
 * and the usage-access prompt. Most tests begin with openMissionsTab, which sets main and list for
 * the helpers below. missions and tap read rows straight from the MissionAdapter, leave out the
 * last adapter position and skip rows of taskType 7. Before asserting, idleUntil waits on backend
 * counters or on view state.
 */
package com.torberio.bagibagi.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.EventOpenUrlActivity;
import com.torberio.bagibagi.LoadingPageNativeXActivity;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.MissionAdapter;
import com.torberio.bagibagi.adapter.TabPagerAdapter;
import com.torberio.bagibagi.database.DatabaseHelper;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.bagibagi.manager.mission.MissionManager;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.view.MissionTocDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The missions tab of a verified user: list, web mission and offerwalls (jobs 12 to 14). */
public class MissionListFragmentTest extends AppTestBase {
    /**
     * Every test here signs in with this phone number, and backend.totalPoint reads the points
     * credited to it.
     */
    private static final String PHONE = "081234567012";

    /**
     * Set by openMissionsTab and null until it has run, so the helpers that use it must be called
     * after it.
     */
    private MainActivity main;
    private ListView list;

    @Test
    public void missionsTabShowsCachedPagesWithBannersAndReportsImpressionsAndClicks() throws Exception {
        openMissionsTab();
        MissionAdapter adapter = (MissionAdapter) list.getAdapter();
        // Twenty non-banner rows is a full page, so the list still expects another one.
        assertEquals(20, missions().size());
        // banner rows sit between the missions, never two together, and the list ends with one
        int banners = 0;
        // Stops before getCount() - 1, the last position, which missions() and tap also leave out.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (adapter.getEvent(i).taskType == 7) {
                banners++;
                assertNotEquals(7, adapter.getEvent(i - 1).taskType);
            }
        }
        assertTrue(banners >= 7);
        // getCount() - 2 is the last row before that left-out position, and it must be a banner.
        assertEquals(7, adapter.getEvent(adapter.getCount() - 2).taskType);
        // what is shown is what the SQLite cache holds
        ArrayList<Task> cached = MissionManager.getMissions(app);
        // The cache holds one entry for each row before the last position, banners included, so
        // the two counts match.
        assertEquals(adapter.getCount() - 1, cached.size());
        // The 20th mission is second to last in the cache because the closing banner follows it.
        assertEquals(missions().get(19).name, cached.get(cached.size() - 2).name);

        // scrolling to the end asks for the next page: the stand-in answers 204 and paging ends
        View loadMore = main.findViewById(R.id.loading_load_more);
        scrollToEnd();
        // The spinner is checked before any idling, so it must appear as soon as onScroll is
        // called.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        idleUntil("the end of the missions", () -> loadMore.getVisibility() == View.GONE);
        // The answer added no rows, so the count is still 20.
        assertEquals(20, missions().size());
        assertEquals(View.GONE, main.findViewById(R.id.no_result).getVisibility());
        // Once paging has ended, a second scroll to the end must leave the spinner hidden.
        scrollToEnd();
        assertEquals(View.GONE, loadMore.getVisibility());

        // leaving the tab reports the rows seen; a tap reports a click
        selectTab(MainActivity.TAB_POINT_INDEX);
        idleUntil("impression reports", () -> backend.activityCount("impression_ads_list") >= 3);
        // Taps the row of mission id 1, not position 1.
        tap(1);
        idleUntil("the click report", () -> backend.activityCount("click_ads_list") == 1);
    }

    @Test
    public void aFlingToTheVeryEndAsksForTheNextPage() throws Exception {
        openMissionsTab();
        int total = list.getAdapter().getCount();
        // With first visible total-5 and 5 rows visible, the last visible position is total-1, the
        // very end. The spinner must still show, just as in scrollToEnd's case where the footer is
        // one short of view.
        shadowOf(list).getOnScrollListener().onScroll(list, total - 5, 5, total);
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_load_more).getVisibility());
    }

    @Test
    public void anEmptyNextPageLeavesTheListAsItIs() throws Exception {
        openMissionsTab();
        MissionListFragment missions = missionTab();
        // Setting the flag directly makes the callback treat the answer as a later page rather
        // than a first load.
        missions.isLoadingMore = true;   // a load-more request, answered with an empty page
        // Calls the request callback directly, so no network round trip is involved.
        missions.onRequestSuccess(RequestHelper.RETRIVE_MISSIONS_TAG, 200, new JSONObject("{\"tasks\":[]}"));
        shadowOf(getMainLooper()).idle();
        assertEquals(20, missions().size());
    }

    @Test
    public void aMissionAdapterWithoutATaskListGivesNoRows() {
        ListView rows = new ListView(app);
        // With a null task list, getCount must give 0 instead of failing.
        rows.setAdapter(new MissionAdapter(app, null, null));
        assertEquals(0, rows.getCount());
    }

    @Test
    public void missionWithTermsOpensWebPageWhoseEndUrlAwardsPointsAndBackReloadsList() throws Exception {
        openMissionsTab();
        // Points before the mission, compared with the +25 award further down.
        int points = backend.totalPoint(PHONE);
        // Mission 6 has terms, so a MissionTocDialog shows before anything opens.
        tap(6);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof MissionTocDialog);
        assertEquals("Syarat misi", ((TextView) terms.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Gunakan email aktif.\n\nPoin diberikan sekali per pengguna.",
                ((TextView) terms.findViewById(R.id.dialog_message_txt)).getText().toString());
        terms.findViewById(R.id.button_ok).performClick();

        // OK starts EventOpenUrlActivity for a result, and the intent is kept so the result can be
        // handed back to main later.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        // the second prompt of the screen, the camera, is answered too
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        allowAsked(main);
        // Robolectric records started activities without launching them, so the web screen is
        // built from the captured intent.
        EventOpenUrlActivity web = Robolectric.buildActivity(EventOpenUrlActivity.class, intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_survei);
        assertEquals(backend.url() + "/bagibagi/missions/6", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The shadow WebView loads nothing, so the page-finished callback is invoked by hand with
        // the loaded URL.
        client.onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        TextView countdown = (TextView) web.findViewById(R.id.timerCPC);
        idleUntil("the countdown", () -> countdown.getVisibility() == View.VISIBLE);
        assertTrue(countdown.getText().toString().matches("Tunggu \\d detik"));
        // While the countdown runs, Back is ignored and the screen stays open.
        web.onBackPressed();
        assertFalse(web.isFinishing());

        // the user follows the page to its end URL: the task is submitted and the stand-in awards it
        client.onPageFinished(page, backend.url() + "/bagibagi/missions/6/done");
        // Mission 6 is worth 25 points once the end URL has been reached.
        idleUntil("the points", () -> backend.totalPoint(PHONE) == points + 25);
        assertEquals(1, backend.activityCount("view_ads_detail"));
        assertEquals(1, backend.activityCount("completion_open_web"));
        assertTrue(backend.activityCount("impression_ads_detail") >= 1);

        // The header back button appears only after the countdown ends.
        idleUntil("the end of the countdown", () -> web.findViewById(R.id.back_button_header).getVisibility() == View.VISIBLE);
        web.findViewById(R.id.back_button_header).performClick();
        assertTrue(web.isFinishing());
        // Result code 100 is what main's result handling receives below.
        assertEquals(100, shadowOf(web).getResultCode());
        // receiveResult delivers the stored intent's result to main, which reloads the list.
        shadowOf(main).receiveResult(intent, 100, null);
        // The reload has 19 missions because mission 6 is no longer offered.
        idleUntil("the reloaded list", () -> missions().size() == 19);
        for (Task task : missions()) {
            assertNotEquals(6, task.id);
        }
        // a page shorter than 20 is the last one: scrolling to its end asks for nothing
        scrollToEnd();
        assertEquals(View.GONE, main.findViewById(R.id.loading_load_more).getVisibility());
    }

    @Test
    public void offerwallMissionsOpenTheirWallsByTaskType() throws Exception {
        openMissionsTab();
        // Advancing the clock two seconds lets the delayed ad download complete before the first
        // tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));   // the NativeX ad downloads
        tap(4);
        // shows() counts "SHOW" messages under the ShowAd log tag, one per wall shown.
        assertEquals(1, shows());
        // tapped again before the next ad has downloaded: the loading page waits for it
        tap(4);
        // The second tap starts LoadingPageNativeXActivity, which finishes itself once the ad is
        // ready.
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingPageNativeXActivity.class.getName(), loading.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(LoadingPageNativeXActivity.class, loading).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil("the NativeX wall", page::isFinishing);
        assertEquals(2, shows());

        tap(3);
        assertTrue(logged("SuperSonicManager ", "OfferWallListener onOfferwallOpened"));
        tap(5);
        assertTrue(logged("Adxmi", "offers wall \"BAGIBAGI\" opened for user"));
        // Missions 3 and 5 only log their walls opening, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Four taps were made (4 twice, then 3 and 5), and each one is reported.
        idleUntil("the click reports", () -> backend.activityCount("click_ads_list") == 4);
    }

    @Test
    public void oldCacheIsShownAndReloadedStaleCacheIsDroppedAndReloaded() throws Exception {
        openMissionsTab();
        // After 45 seconds the cached rows, renamed "Lama", are shown first and then replaced by a
        // reload.
        ageCache(45);
        selectTab(MainActivity.TAB_POINT_INDEX);
        selectTab(MainActivity.TAB_MISSION_INDEX);
        assertEquals("Lama", missions().get(0).name);
        idleUntil("the reload", () -> !missions().isEmpty() && !"Lama".equals(missions().get(0).name));
        assertEquals(20, missions().size());

        // After 400 seconds the cache is not shown at all: the list is empty until the reload
        // arrives.
        ageCache(400);
        selectTab(MainActivity.TAB_POINT_INDEX);
        selectTab(MainActivity.TAB_MISSION_INDEX);
        assertTrue(missions().isEmpty());
        idleUntil("the reload", () -> missions().size() == 20);
        assertFalse("Lama".equals(missions().get(0).name));
    }

    @Test
    public void tapNeedsUsageAccessThenActsByTypeAndAlwaysReportsTheClick() throws Exception {
        // MODE_DEFAULT counts as not granted, so tapping a mission asks for usage access.
        usageAccess(AppOpsManager.MODE_DEFAULT);   // not allowed yet on this device
        openMissionsTab();
        tap(9);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_setting_usage_state), shadowOf(ask).getMessage().toString());
        // The positive button sends the user to the usage-access settings screen.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        usageAccess(AppOpsManager.MODE_ALLOWED);   // the user allows it in the settings
        // Taps on missions 7 and 8 start nothing and show no new dialog; the latest dialog is
        // still the earlier prompt.
        tap(7);   // type 12 opens nothing
        tap(8);   // a finished mission opens nothing
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(ask, ShadowDialog.getLatestDialog());
        tap(9);   // a web mission without terms opens at once
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(EventOpenUrlActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(9, web.getIntExtra("id", 0));
        // The extras carry the mission id and the end URL whose load completes the web mission.
        assertEquals("/bagibagi/missions/9/done", web.getStringExtra("end_url"));
        idleUntil("the click reports", () -> backend.activityCount("click_ads_list") == 3);
    }

    /**
     * Signs in, saves a location, builds MainActivity through setup (create, start, resume),
     * answers the storage prompt, selects the tab and waits for a full first page.
     */
    private void openMissionsTab() throws Exception {
        signIn(PHONE, null);
        saveGeolocation();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowAsked(main);   // the storage prompt
        selectTab(MainActivity.TAB_MISSION_INDEX);
        list = (ListView) main.findViewById(R.id.list_event);
        idleUntil("the first page", () -> missions().size() == 20);
    }

    /**
     * Reaches the fragment through the pager's TabPagerAdapter so that its fields and callbacks
     * can be driven directly.
     */
    private MissionListFragment missionTab() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        return (MissionListFragment) ((TabPagerAdapter) pager.getAdapter()).getItem(MainActivity.TAB_MISSION_INDEX);
    }

    /**
     * Sets the usage-stats app-op for this app's uid and package; this is the state the tap
     * handler checks before acting.
     */
    private void usageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    private void selectTab(int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
    }

    /**
     * Returns an empty list while the ListView has no adapter, so idleUntil can poll it before the
     * first page arrives.
     */
    private ArrayList<Task> missions() {
        ArrayList<Task> missions = new ArrayList<>();
        MissionAdapter adapter = (MissionAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount() - 1; i++) {
            if (adapter.getEvent(i).taskType != 7) {
                missions.add(adapter.getEvent(i));
            }
        }
        return missions;
    }

    /** Taps the row of the mission with that id. */
    private void tap(int id) {
        // Picks the first non-banner row with the id, builds its view with no recycled view, and
        // clicks layout_touch_mission or, if that is absent, ads_layout_container.
        MissionAdapter adapter = (MissionAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            if (adapter.getEvent(i).id == id && adapter.getEvent(i).taskType != 7) {
                View row = adapter.getView(i, null, list);
                View touch = row.findViewById(R.id.layout_touch_mission);
                (touch != null ? touch : row.findViewById(R.id.ads_layout_container)).performClick();
                return;
            }
        }
        // Fails the test if no row with that id is in the list.
        throw new AssertionError("no mission " + id);
    }

    /** A fling that stops with the footer just out of view. */
    private void scrollToEnd() {
        // With 22 rows, first visible is 16 and the 5 visible rows cover 16 to 20, so position 21,
        // the footer, is just out of view.
        int total = list.getAdapter().getCount();
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScroll(list, total - 6, 5, total);
    }

    private void ageCache(int seconds) {
        // The 1000L keeps the multiplication in long arithmetic, and Locale.US keeps the digits
        // ASCII for the stored timestamp.
        String recorded = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - seconds * 1000L));
        SQLiteDatabase db = new DatabaseHelper(app).getWritableDatabase();
        // Without a WHERE clause, every cached mission gets the new name and timestamp.
        db.execSQL("UPDATE missions SET name = ?, data_recorded = ?", new Object[]{"Lama", recorded});
        db.close();
    }

    private static int shows() {
        int shows = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ShowAd")) {
            shows += "SHOW".equals(item.msg) ? 1 : 0;
        }
        return shows;
    }

    /**
     * Returns true on the first message under the tag that starts with the prefix; tags must match
     * exactly, trailing space included.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
