/*
 * Runs the open-URL task screen with a signed-in user and a stored geolocation, then calls its
 * WebViewClient's page-finished callback directly to see which URLs complete the task. The user's
 * backend points are read before and after, so the test checks that the matching end page adds 30
 * points once, with exactly one completion report, one detail impression and no dialog.
 */
package com.torberio.bagibagi;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class EventOpenUrlActivityTest extends AppTestBase {
    private static final String PHONE = "081234567013";

    @Test
    public void onlyAPageContainingTheEndUrlSubmitsTheTaskAndOnlyOnce() throws Exception {
        signIn(PHONE, null);
        saveGeolocation();
        // Read before the screen opens, so the wait below checks for an increase of 30 rather than
        // a fixed total.
        int points = backend.totalPoint(PHONE);
        Intent intent = new Intent(app, EventOpenUrlActivity.class).putExtra("id", 1).putExtra("campaign_id", 1)
                .putExtra("name", "Isi survei singkat").putExtra("start_url", "https://api.example/bagibagi/missions/1")
                .putExtra("end_url", "/bagibagi/missions/1/done");
        EventOpenUrlActivity web = Robolectric.buildActivity(EventOpenUrlActivity.class, intent).setup().get();
        WebView page = (WebView) web.findViewById(R.id.web_survei);
        // The screen loads the start URL's path from the test backend, not from the host named in
        // the extra.
        assertEquals(backend.url() + "/bagibagi/missions/1", shadowOf(page).getLastLoadedUrl());
        WebViewClient client = shadowOf(page).getWebViewClient();

        client.onPageFinished(page, backend.url() + "/bagibagi/missions/1");
        // This path does not contain the end path, since its segment is 11 rather than 1, so it
        // must not submit.
        client.onPageFinished(page, backend.url() + "/bagibagi/missions/11/done");   // another mission's end
        client.onPageFinished(page, backend.url() + "/bagibagi/missions/1/done?from=page");
        idleUntil("the points", () -> backend.totalPoint(PHONE) == points + 30);
        // the end page loaded again (reload, back and forth) is not submitted again
        client.onPageFinished(page, backend.url() + "/bagibagi/missions/1/done");
        // Gives any second submission time to reach the backend before the report counts are read.
        Thread.sleep(300);
        idleUntil("the reports", () -> true);
        assertEquals(1, backend.activityCount("completion_open_web"));
        assertEquals(1, backend.activityCount("impression_ads_detail"));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
