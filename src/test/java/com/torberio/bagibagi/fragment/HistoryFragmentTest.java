/*
 * Checks the Activity tab's point history in MainActivity against records created on the backend.
 * userWithRecords builds a known sequence of records: a referral bonus, a redeemed order, then
 * one-point periodic claims. openActivityTab shows the tab at index 3, and tab() reads the
 * HistoryFragment that the pager adapter returns for that index. row() turns an adapter row into
 * "title points colour" text, and scrollToEnd scrolls until the last row is visible, which
 * triggers paging. The tests compare rows, the fragment's offset, isLoadingMore and hasMore
 * fields, and the cached list from HistoryManager.fetchHistories.
 */
package com.torberio.bagibagi.fragment;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.TabPagerAdapter;
import com.torberio.bagibagi.manager.HistoryManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the Activity tab's point history from the stand-in's records, its cache and paging. */
public class HistoryFragmentTest extends AppTestBase {
    /**
     * Set by userWithRecords; later requests use its user_id and referral_code.
     */
    private JSONObject user;

    /** 2 + claims records, newest first on the server: the claims of one point, a redeem, the referral bonus. */
    private void userWithRecords(int claims) throws Exception {
        user = signIn("081234567100", null);
        // A second number registering with the user's referral code earns the +100 bonus, which
        // pays for the 100-point redeem that follows.
        callBackend("POST", "auth/register", "phone_number=081234567101&is_need_verification=false&referral_code="
                + user.getString("referral_code"));
        // Checkout, confirm and validate together make one redeem of offer 1; each step passes on
        // the ids returned by the step before.
        JSONObject order = new JSONObject(callBackend("POST", "orders/checkout", "{\"order_lines\":[{\"offer_id\":1}]}"));
        JSONObject confirmed = new JSONObject(callBackend("POST", "orders/confirm", "{\"temp_order_id\":"
                + order.getInt("temp_order_id") + ",\"order_number\":" + order.getLong("order_number") + "}"));
        callBackend("POST", "orders/validate", "{\"order_id\":" + confirmed.getInt("order_id")
                + ",\"order_number\":\"" + confirmed.getString("order_number") + "\"}");
        // The clock moves one minute for each point beyond the 10 the user starts with, so every
        // one-point claim can succeed; for example, 38 claims advance 28 minutes.
        backend.advanceClock((claims - 10) * 60);
        for (int i = 0; i < claims; i++) {
            callBackend("POST", "users/" + user.getInt("user_id") + "/periodic-points/claim", "{\"point_claimable\":1}");
        }
    }

    private MainActivity openActivityTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        return main;
    }

    private static HistoryFragment tab(MainActivity main) {
        return (HistoryFragment) ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(3);
    }

    /** Scrolls the list down as a finger would, in steps shorter than a row. */
    private static void scrollToEnd(ListView list) {
        // Stops once the last visible position reaches the adapter's last row, or after 600 steps
        // of 30 px (18000 px), so a list that never grows cannot loop forever. Idling the main
        // looper after each step lets work posted by the scroll listener run.
        for (int i = 0; i < 600 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String row(ListView list, int i) {
        // Builds a fresh row view without a recycled one; the colour is judged only as red or not
        // red, so any other colour reads as green.
        View v = list.getAdapter().getView(i, null, list);
        TextView points = (TextView) v.findViewById(R.id.points);
        return ((TextView) v.findViewById(R.id.title)).getText() + " " + points.getText() + " "
                + (points.getCurrentTextColor() == list.getResources().getColor(R.color.red) ? "red" : "green");
    }

    @Test
    public void activityTabShowsTheServerHistoryCachesItAndLoadsMoreUntilTheEnd() throws Exception {
        userWithRecords(38);
        MainActivity main = openActivityTab();
        final ListView list = (ListView) tab(main).getView().findViewById(R.id.list_history);
        // 38 claims plus two other records fill exactly one 40-row page, newest first: claims at
        // rows 0 to 37, the redeem at 38 and the referral at 39.
        idleUntil("the first page", () -> list.getAdapter().getCount() == 40);
        assertEquals("Klaim poin berkala +1 green", row(list, 0));
        assertEquals("Tukar poin: TELKOMSEL PULSA 5RB -100 red", row(list, 38));
        assertEquals("Teman bergabung dengan kode Anda +100 green", row(list, 39));
        // The first page is also stored, so the cache holds all 40 records.
        assertEquals(40, HistoryManager.fetchHistories(main).size());

        // a full page: the next one is asked for at the end of the list, and the server has no more (204)
        final HistoryFragment history = tab(main);
        // Because the first page was full, reaching the end of the list asks for offset 40, and
        // the backend has nothing there.
        scrollToEnd(list);
        idleUntil("the next page", () -> history.offset == 40 && !history.isLoadingMore);
        assertFalse(history.hasMore);
        assertEquals(40, list.getAdapter().getCount());
        // With rows already shown and the server exhausted, neither the empty view nor the
        // load-more spinner may be visible.
        assertEquals(View.GONE, tab(main).getView().findViewById(R.id.no_result).getVisibility());
        assertEquals(View.GONE, tab(main).getView().findViewById(R.id.loading_load_more).getVisibility());
    }

    @Test
    public void nextPageIsAppendedAndTheFreshCacheIsShownWithoutAskingAgain() throws Exception {
        // 41 claims make 43 records: a full first page of 40, then a second page of 3 appended
        // after it, with the referral last at row 42.
        userWithRecords(41);
        MainActivity main = openActivityTab();
        final ListView list = (ListView) tab(main).getView().findViewById(R.id.list_history);
        idleUntil("the first page", () -> list.getAdapter().getCount() == 40);
        scrollToEnd(list);
        idleUntil("the second page", () -> list.getAdapter().getCount() == 43);
        assertEquals("Teman bergabung dengan kode Anda +100 green", row(list, 42));
        assertFalse(tab(main).hasMore);
        // The appended page is added to the cache, which then holds all 43 records.
        assertEquals(43, HistoryManager.fetchHistories(main).size());

        // a newer record at the server is not fetched while the cache is under 30 s old
        callBackend("POST", "shares", "{\"user_id\":" + user.getInt("user_id") + ",\"social_type\":1}");
        // A fresh MainActivity reads the cache, so the share just recorded does not appear and row
        // 0 is still a claim.
        MainActivity again = openActivityTab();
        ListView cached = (ListView) tab(again).getView().findViewById(R.id.list_history);
        idleUntil("the cache", () -> cached.getAdapter().getCount() == 43);
        assertEquals("Klaim poin berkala +1 green", row(cached, 0));
        // The first-load spinner stays hidden when the list comes from the cache.
        assertEquals(View.GONE, tab(again).getView().findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void emptyHistoryShowsNoResult() throws Exception {
        // A newly signed-in user who has no history records.
        signIn("081234567102", null);
        MainActivity main = openActivityTab();
        idleUntil("no result", () -> tab(main).getView().findViewById(R.id.no_result).getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) tab(main).getView().findViewById(R.id.list_history)).getAdapter().getCount());
    }
}
