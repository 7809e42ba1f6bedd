/*
 * Uses Robolectric's application to check AuthManager. After a user JSON is saved, the user is
 * logged in and the tokens are readable through the getters, but the stored access token differs
 * from the plain value. clearSession then logs the user out.
 */
package com.torberio.bagibagi.manager;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Test
    public void registeredUserKeepsTokensEncryptedAndGivesBearerToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AuthManager auth = new AuthManager(context);
        assertFalse(auth.isLoggedIn());

        auth.saveUser(new JSONObject().put("phone_number", "+6281234567890").put("scope", "user")
                .put("user_id", 42).put("referral_code", "ABC123")
                .put("access_token", "access-1").put("refresh_token", "refresh-1"));

        // Reads the raw preference directly to show that the value on disk is not the plain token.
        String stored = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE)
                .getString("Prefs.pulsa.HTTPS.Auth.AccessToken", null);
        assertNotEquals("access-1", stored);
        assertTrue(auth.isLoggedIn());
        assertFalse(auth.isVerified());
        assertEquals("access-1", auth.getAccessToken());
        assertEquals("refresh-1", auth.getRefreshToken(context));
        // The bearer value is "user_id:access_token" Base64-encoded with NO_WRAP, so no line break
        // ends up in the header.
        String expected = Base64.encodeToString("42:access-1".getBytes(), Base64.NO_WRAP);
        assertEquals("Bearer " + expected, auth.getBearerToken());

        auth.clearSession();
        assertFalse(auth.isLoggedIn());
    }
}
