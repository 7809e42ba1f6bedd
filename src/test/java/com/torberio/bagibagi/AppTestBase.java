package com.torberio.bagibagi;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.ReferralPrefs;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the backend stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() {
        backend = BackendServer.start(0);
        System.setProperty("bagibagi.backend", backend.url());
        for (Map.Entry<String, String> e : backend.twitter4jProperties().entrySet()) {
            System.setProperty(e.getKey(), e.getValue());
        }
        app = RuntimeEnvironment.getApplication();
        // the library services that Robolectric would bind with a null binder
        shadowOf(app).declareActionUnbindable("com.google.android.gms.analytics.service.START");
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    @After
    public void stopBackend() {
        // Screens a test leaves open are closed, so that their timers (the home tab's two-minute
        // sync among them) send nothing into a later test.
        ActivityLifecycleMonitor screens = ActivityLifecycleMonitorRegistry.getInstance();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity open : screens.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(open);
        }
        for (Stage stage : new Stage[] {Stage.STARTED, Stage.PAUSED, Stage.RESTARTED}) {
            for (Activity open : screens.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnStop(open);
            }
        }
        for (Stage stage : new Stage[] {Stage.CREATED, Stage.STOPPED}) {
            for (Activity open : screens.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(open);
            }
        }
        backend.stop();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * The user allows the permission prompt that the activity opened last: the answer comes back as the
     * result of the prompt's own activity, which closes that prompt.
     */
    protected void allowAsked(Activity activity) {
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] asked = prompt.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        grant(asked);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));   // all PERMISSION_GRANTED
        if (shadowOf(activity).peekNextStartedActivity() == prompt) {
            shadowOf(activity).getNextStartedActivity();   // the closed prompt is no screen to go to
        }
    }

    /**
     * Registers the phone at the stand-in as the SIM's own number (no SMS) and signs that user in on
     * the device, with the referral config the launch would have stored. Returns the register answer.
     */
    protected JSONObject signIn(String phone, String referralCode) throws Exception {
        JSONObject user = new JSONObject(callBackend("POST", "auth/register", "phone_number=" + phone
                + "&is_need_verification=false" + (referralCode == null ? "" : "&referral_code=" + referralCode)));
        AuthManager auth = new AuthManager(app);
        auth.saveUser(user);
        auth.setVerified(true);
        ReferralPrefs.saveReferralStatus(200, new JSONObject(callBackend("GET", "config/referral", null)), app);
        return user;
    }

    /** Stores the geolocation that an earlier launch fetched from the stand-in (ad reports carry it). */
    protected void saveGeolocation() throws Exception {
        try (java.util.Scanner geo = new java.util.Scanner(new URL(backend.url() + "/scoopgs/geolocations/autodetect/")
                .openStream(), "UTF-8")) {
            LocationUtils.saveLocation(new JSONObject(geo.useDelimiter("\\A").next()), app);
        }
    }

    /** Installs an app on the device that takes plain text through ACTION_SEND. */
    protected void installShareTarget(String packageName) throws Exception {
        ComponentName target = new ComponentName(packageName, packageName + ".Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    /** A request to the stand-in's API as the signed-in user (to set up what the user did before). */
    protected String callBackend(String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/bagibagi/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        AuthManager auth = new AuthManager(app);
        if (auth.isLoggedIn()) {
            c.setRequestProperty("Authorization", auth.getBearerToken());
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
        }
        int code = c.getResponseCode();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
        }
        if (code >= 400) {
            throw new IllegalStateException(method + " " + path + " -> " + code + " " + text);
        }
        return text.toString("UTF-8");
    }

    /** Waits until the activity starts another screen (permission prompts aside) and returns its intent. */
    protected Intent nextScreen(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        idleUntil("the next screen after " + activity.getClass().getSimpleName(), () -> {
            while (next[0] == null && shadowOf(activity).peekNextStartedActivity() != null) {
                Intent started = shadowOf(activity).getNextStartedActivity();
                next[0] = started.getComponent() != null ? started : null;
            }
            return next[0] != null;
        });
        return next[0];
    }

    /** Runs the main looper until the condition holds (requests answer from worker threads). */
    protected void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }
}
