/*
 * Tests the launch screen's routing and setup against the backend, reading the app's shared
 * preferences by key to see what it stored. The launch helper builds a splash, waits for the
 * screen it starts and checks that it finished. The cases are the first launch with its location
 * prompt and the introduction, a prompt that closes with no answer, the refusal dialog on an
 * emulator, and the route chosen by session state once the introduction is marked seen.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.torberio.bagibagi.introduction.IntroductionPageActivity;
import com.torberio.bagibagi.manager.AuthManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the launch, and the route it takes by session state. */
public class SplashScreenActivityTest extends AppTestBase {

    /**
     * The preferences file the app's managers write; the keys below are read from it by name.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
    }

    private Intent launch() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = nextScreen(splash);
        // Each route ends the splash once it has started the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void firstLaunchAsksForLocationThenSetsUpAndOpensTheIntroduction() throws Exception {
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Nothing reaches the backend before location is allowed.
        assertEquals(0, backend.logCount());

        allowAsked(splash);
        assertEquals(IntroductionPageActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        // The version label is the APP_VERSION string with a v in front.
        assertEquals("v" + app.getString(R.string.APP_VERSION), ((TextView) splash.findViewById(R.id.version)).getText().toString());

        // referral config, device log, geolocation and GCM registration are all stored
        assertEquals(1, prefs().getInt("pref.referral.status", 0));
        assertEquals(50, prefs().getInt("pref.referral.register.points", 0));
        // These finish on worker threads, so the test waits for all three instead of reading them
        // at once.
        idleUntil("the geolocation, the device log and the GCM id", () ->
                prefs().contains("pref.pulsa.json.location") && backend.logCount() == 1
                        && !prefs().getString("pref.bagibagi.gcm.user", "").isEmpty());
        // the device log went out before the geolocation: all but the location fields
        JSONObject log = backend.lastLog();
        assertEquals(1, log.getInt("user_id"));
        assertTrue(log.has("device_model") && log.has("app_time"));
        assertFalse(log.has("city"));
        JSONObject location = new JSONObject(prefs().getString("pref.pulsa.json.location", ""));
        assertEquals("Indonesia", location.getJSONObject("country").getString("name"));
        // The latitude is also stored on its own, as a string.
        assertEquals("-6.2088", prefs().getString("pref.pulsa.json.location.latitude", null));
    }

    @Test
    public void anInterruptedLocationPromptLeavesTheSplashWaiting() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // the prompt closes with no answer (the screen was recreated behind it): empty arrays
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(splash.isFinishing());
        assertEquals(0, backend.logCount());
    }

    @Test
    public void anEmulatorGetsTheNotSupportedDialogWhichFinishes() throws Exception {
        // Build values that look like an emulator, so the splash's emulator check fires.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10/QSR1/6239798:userdebug/dev-keys");
        ShadowBuild.setProduct("sdk_gphone_x86");
        ShadowBuild.setHardware("ranchu");
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the dialog", () -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.wording_not_support_emulator),
                ((TextView) dialog.findViewById(R.id.dialog_message_txt_global)).getText().toString());
        // OK finishes the splash, and no setup step, neither the device log nor the referral
        // config, has run.
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(splash.isFinishing());
        assertEquals(0, backend.logCount());
        assertFalse(prefs().contains("pref.referral.status"));
    }

    @Test
    public void routeFollowsTheSessionOnceTheIntroWasSeen() throws Exception {
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the introduction marked seen, the route goes by session state.
        prefs().edit().putBoolean("status.intro", true).commit();
        // no session: the phone-state prompt first, then login
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        idleUntil("the phone-state prompt", () -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        allowAsked(splash);
        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

        AuthManager auth = new AuthManager(app);
        // A saved user with tokens who is not yet verified goes to verification.
        auth.saveUser(new JSONObject().put("phone_number", "+6281234567890").put("scope", "user")
                .put("user_id", 7).put("referral_code", "BB7")
                .put("access_token", "a").put("refresh_token", "r"));
        assertEquals(VerificationActivity.class.getName(), launch().getComponent().getClassName());

        // Once verified, the same session goes to the main screen.
        auth.setVerified(true);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
