package com.torberio.bagibagi.manager;

import android.Manifest;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.database.DatabaseOps;
import com.torberio.bagibagi.database.TableName;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 24: the device log of each launch, queued in SQLite while the server refuses it; GA and Mixpanel events. */
public class AnalyticsLogManagerTest extends AppTestBase {

    private void launch() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
    }

    @Test
    public void aRefusedDeviceLogIsQueuedAndSentAtTheNextLaunch() throws Exception {
        // the server answers every request of this launch with an error (logged to GA and Mixpanel)
        System.setProperty("bagibagi.backend", backend.url() + "/unavailable");
        launch();
        idleUntil("the queued log", () -> AnalyticsLogManager.getAllLogs().length() == 1);
        assertEquals(0, backend.logCount());

        System.setProperty("bagibagi.backend", backend.url());
        launch();
        // this launch's own log and the queued one; the queued row is deleted once sent
        idleUntil("both logs sent", () -> backend.logCount() == 2 && AnalyticsLogManager.getAllLogs().length() == 0);
    }

    @Test
    public void aFlushSendsAtMostThreeLogsAndLeavesTheRestForTheNext() throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 1; i <= 4; i++) {
            rows.put(new JSONObject().put("last_accessed", "Mon Jan 0" + i + " 08:00:00 WIB 2024")
                    .put("data_analytic", "{\"device\":" + i + "}"));
        }
        DatabaseOps.insert(app, TableName.analytic_log, rows);

        new AnalyticsLogManager().flushLogs(app);
        idleUntil("three logs sent", () -> backend.logCount() == 3 && AnalyticsLogManager.getAllLogs().length() == 1);
        assertEquals("Mon Jan 04 08:00:00 WIB 2024", AnalyticsLogManager.getAllLogs().getJSONObject(0).getString("last_accessed"));

        new AnalyticsLogManager().flushLogs(app);
        idleUntil("the last log sent", () -> backend.logCount() == 4 && AnalyticsLogManager.getAllLogs().length() == 0);
    }
}
