package com.torberio.bagibagi;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in on a free port, on a device with real
 * device values (Robolectric's own Build values are an emulator's).
 */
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
        ShadowBuild.setFingerprint("samsung/a50dd/a50:10/QP1A.190711.020/A505FDDU4BTC9:user/release-keys");
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setModel("SM-A505F");
        ShadowBuild.setDevice("a50");
        ShadowBuild.setProduct("a50dd");
        ShadowBuild.setHardware("exynos9610");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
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
