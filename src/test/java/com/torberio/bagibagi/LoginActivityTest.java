/*
 * Tests the phone-number login screen against the backend: the static register helper fills the
 * form and presses Continue, and the tests then check the next screen, the session AuthManager
 * stored and what the backend recorded. The cases are a new number going to verification, a number
 * matching the SIM going straight to the main screen, the local validation messages, and a number
 * the server refuses. Other tests reuse register and dialogMessage to drive this screen.
 */
package com.torberio.bagibagi;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.torberio.bagibagi.manager.AuthManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: registration by phone number. */
public class LoginActivityTest extends AppTestBase {

    /** Types the number, ticks the privacy box, presses Continue and allows the SMS prompt. */
    static void register(AppTestBase test, LoginActivity login, String phone) {
        ((EditText) login.findViewById(R.id.input_phone_number)).setText(phone);
        ((CheckBox) login.findViewById(R.id.privacyCheckBox)).setChecked(true);
        // Continue is enabled only once the number passes validation and the privacy box is
        // ticked, as the validation test below shows.
        assertTrue(login.findViewById(R.id.btnLanjutkan).isEnabled());
        login.findViewById(R.id.btnLanjutkan).performClick();
        // The prompt is handled only when the screen asked for a permission, and then the first
        // one asked must be RECEIVE_SMS.
        if (shadowOf(login).getLastRequestedPermission() != null) {
            assertEquals(Manifest.permission.RECEIVE_SMS,
                    shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
            test.allowAsked(login);
        }
    }

    @Test
    public void registeringANewNumberStoresTheUserAndOpensVerification() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        register(this, login, "081234567890");

        // nextScreen skips started intents with no component, so the permission prompt is not
        // taken for the next screen.
        Intent next = nextScreen(login);
        assertTrue(login.isFinishing());
        assertEquals(VerificationActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromLogin", false));
        AuthManager auth = new AuthManager(app);
        assertTrue(auth.isLoggedIn());
        assertFalse(auth.isVerified());
        // The stored number is the typed one with its leading 0 replaced by +62, and the raw input
        // is kept beside it.
        assertEquals("+6281234567890", auth.getPhoneNumber());
        assertEquals("081234567890", auth.getInputPhoneNumber());
        assertTrue(AuthManager.isNewUser(app));
        // The backend sent a verification SMS for this new number.
        assertNotNull(backend.lastSms("081234567890"));
    }

    @Test
    public void theSimsOwnNumberNeedsNoSmsAndAnExistingUserGoesToMain() throws Exception {
        // Lets the screen read the SIM's own line number, which is set further down.
        grant(Manifest.permission.READ_PHONE_STATE);
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        register(this, first, "081299990000");
        assertEquals(VerificationActivity.class.getName(), nextScreen(first).getComponent().getClassName());

        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+6281299990000");
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        register(this, again, "081299990000");
        // The number was registered by the first login, so this user is existing and skips
        // verification.
        assertEquals(MainActivity.class.getName(), nextScreen(again).getComponent().getClassName());
        assertTrue(new AuthManager(app).isVerified());
        assertFalse(AuthManager.isNewUser(app));
    }

    @Test
    public void phoneValidationEnablesContinueAndNamesTheBrokenRule() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.input_phone_number);
        CheckBox privacy = (CheckBox) login.findViewById(R.id.privacyCheckBox);
        TextInputLayout layout = (TextInputLayout) login.findViewById(R.id.input_layout_phone_number);
        privacy.setChecked(true);
        // Each pair is an input and the name of the string resource it must show: blank, not
        // starting with 0, six digits, and containing a non-digit.
        String[][] cases = {
                {" ", "err_msg_number_null"}, {"812345678", "err_msg_format_salah"},
                {"081234", "err_msg_minimal_input"}, {"0812-345678", "err_msg_number_harus_angka"}};
        for (String[] c : cases) {
            phone.setText(c[0]);
            assertFalse(c[0], login.findViewById(R.id.btnLanjutkan).isEnabled());
            // Calling the handler directly shows the error even while the button is disabled.
            login.onContinueClicked();
            int id = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            assertEquals(c[0], app.getString(id), String.valueOf(layout.getError()));
        }
        // Six digits fail the minimum length and seven pass it.
        phone.setText("0812345");
        assertTrue(login.findViewById(R.id.btnLanjutkan).isEnabled());

        // without the privacy box, Enter shows the notice instead of registering
        privacy.setChecked(false);
        assertFalse(login.findViewById(R.id.btnLanjutkan).isEnabled());
        // Enter is handled on key-up like Continue; with the box unticked it must neither register
        // nor ask for a permission.
        login.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(app.getString(R.string.wording_notif_privacy_and_policy), dialogMessage());
        assertNull(shadowOf(login).getLastRequestedPermission());

        login.findViewById(R.id.url_wording_privacy).performClick();
        Intent page = nextScreen(login);
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.privacy_police_url), page.getStringExtra(WebviewActivity.EXTRA_URL));
        assertFalse(page.getBooleanExtra(WebviewActivity.EXTRA_IS_GUIDE, true));
    }

    @Test
    public void aNumberTheServerRefusesShowsItsMessageAndStays() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This number passes the local checks, so the refusal and its message come from the
        // server.
        register(this, login, "0712345678");
        idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof com.torberio.bagibagi.view.MessageDialog);
        assertEquals("Nomor telepon tidak valid", dialogMessage());
        assertFalse(login.isFinishing());
        assertFalse(new AuthManager(app).isLoggedIn());
    }

    /**
     * Reads the latest dialog's text from the shared message layout; with no dialog shown this
     * throws.
     */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_message_txt_global)).getText().toString();
    }
}
