/*
 * Tests the referral code on the login screen and at launch, after first registering another user
 * on the backend so that a valid code exists. One test types codes into the referral page and
 * checks the delayed check and that the stored code earns points at registration. One sends the
 * install-referrer broadcast and checks that the splash turns its code into the input code. One
 * stores the referral status directly and checks which parts of the login screen are offered.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torberio.bagibagi.manager.ReferralPrefs;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: a referral code typed on the login screen, or handed over by the install referrer. */
public class ReferralCodeTest extends AppTestBase {

    /** Another user of the stand-in, whose code the new user brings. */
    private String hostCode() throws Exception {
        // Registers without verification; the answer carries this user's own code, which the new
        // user then cites.
        return new JSONObject(callBackend("POST", "auth/register", "phone_number=081355550000&is_need_verification=false"))
                .getString("referral_code");
    }

    private static String text(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    @Test
    public void aTypedCodeIsCheckedTwoSecondsAfterTypingStopsAndStoredForRegistration() throws Exception {
        String code = hostCode();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The terms list is filled from the stored referral config after the screen loads; the
        // fifth item being set shows the list is complete.
        idleUntil("the terms list", () -> !text(login, R.id.toc_referral5).isEmpty());
        assertEquals("5", text(login, R.id.toc_number5));
        assertTrue(text(login, R.id.toc_referral1).startsWith("Masukkan kode referral"));

        login.findViewById(R.id.link_referral_code).performClick();
        final View page = login.findViewById(R.id.referral_page_layout);
        assertEquals(View.VISIBLE, page.getVisibility());
        EditText input = (EditText) login.findViewById(R.id.input_referral_code);

        // An unknown code shows the refusal and leaves the input code slot empty.
        input.setText("NOPE99");
        idleUntil("the refusal", () -> login.findViewById(R.id.error_message_referral).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.invalid_referral_code), text(login, R.id.error_message_referral));
        assertNull(ReferralPrefs.getInputReferralCode(app));

        // Taken before both edits, so the check below proves the lookup waited at least two
        // seconds after the last change and the partial code was never checked on its own.
        long typed = System.currentTimeMillis();
        input.setText(code.substring(0, 5));
        input.setText(code);
        idleUntil("the check", () -> code.equals(ReferralPrefs.getInputReferralCode(app)));
        assertTrue(System.currentTimeMillis() - typed >= 2000);
        assertEquals(String.format(app.getString(R.string.wording_success_status_referral), code),
                text(login, R.id.wording_success_status_referral));
        assertEquals(View.GONE, login.findViewById(R.id.link_referral_code).getVisibility());
        idleUntil("the page to close", () -> page.getVisibility() == View.GONE);

        // the stored code goes with the registration: the new user gets the referral points
        LoginActivityTest.register(this, login, "081234567890");
        nextScreen(login);
        // The new user's total equals the register points of the backend's referral config, 50, as
        // the splash test also stores.
        assertEquals(50, backend.totalPoint("081234567890"));
    }

    @Test
    public void theInstallReferrerCodeIsCheckedAtTheNextLaunch() throws Exception {
        String code = hostCode();
        // The referrer is URL-encoded, so the receiver must decode it before the referral_code
        // field can be read from the JSON it stores.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", URLEncoder.encode("utm_source=friend&referral_code=" + code, "UTF-8")));
        // The broadcast is delivered on the main looper, so it must run before the stored JSON is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, new JSONObject(ReferralPrefs.getReferralCodeReceivedJson(app)).getString("referral_code"));

        // Both permissions and the seen-introduction flag let the splash go straight to login with
        // no prompt or introduction.
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        app.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE).edit().putBoolean("status.intro", true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent login = nextScreen(splash);
        // By the time login opens, the splash has checked the received code and stored it as the
        // input code.
        assertEquals(code, ReferralPrefs.getInputReferralCode(app));

        // The login screen is built from the intent the splash started, so it gets the same
        // extras.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_success_status_referral).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.link_referral_code).getVisibility());
    }

    @Test
    public void theReferralStatusFromTheConfigDecidesWhatTheLoginScreenOffers() throws Exception {
        // status 2: the programme is off, the page shows only its notice
        ReferralPrefs.saveReferralStatus(200, new JSONObject().put("referral_status", false)
                .put("referral_register_points", 50).put("referral_host_points", 100).put("referral_claim_points", 25), app);
        // A 200 answer with referral_status false is stored as status 2.
        assertEquals(2, ReferralPrefs.getReferralStatus(app));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_referral_code).performClick();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_error_message_already_referral).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_input_referral_code).getVisibility());

        // status 3: the config could not be read, no referral link at all
        ReferralPrefs.saveReferralStatus(503, new JSONObject(), app);
        assertEquals(3, ReferralPrefs.getReferralStatus(app));
        assertEquals(0, ReferralPrefs.getReferralHostPoints(app));
        // Even with an input code stored, status 3 hides the success banner as well as the link.
        ReferralPrefs.setInputReferralCode("BAGI101", app);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, login.findViewById(R.id.link_referral_code).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.layout_success_status_referral).getVisibility());
    }
}
