/*
 * Drives the verification screen that follows registration, using Robolectric. register() signs a
 * phone number up through the login screen and returns the intent that screen starts, and each
 * test then builds VerificationActivity either from that intent or with no intent. A code reaches
 * the screen in one of two ways: as an incoming-SMS broadcast that deliverPdu builds from the
 * backend's last message, or typed into the code field. The tests check which screen opens next,
 * whether AuthManager reports the user verified, and whether the auto-fill progress dialog is
 * showing.
 */
package com.torberio.bagibagi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.view.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 5: SMS verification after registration. */
public class VerificationActivityTest extends AppTestBase {

    /**
     * Every test registers this number, and backend.lastSms looks messages up by it, so register()
     * must run before any SMS is read.
     */
    private static final String PHONE = "081234567890";

    /** Registers through the login screen; the intent of the verification screen it opens. */
    private Intent register() throws Exception {
        // setup() takes the login activity through create, start and resume, so its views exist
        // before LoginActivityTest.register types into them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.register(this, login, PHONE);
        return nextScreen(login);
    }

    /** The SMS as the network delivers it: one GSM 03.40 SMS-DELIVER PDU with 7-bit text. */
    private static byte[] deliverPdu(String from, String text) {
        // The fields go in SMS-DELIVER order: service-centre length, first octet, originating
        // address, protocol, coding scheme, timestamp, user-data length, then the packed text.
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);            // no service centre
        pdu.write(0x04);            // SMS-DELIVER
        // The address length counts digits, not octets, so an odd digit count is still exact even
        // though the last octet is padded.
        pdu.write(from.length());
        pdu.write(0x91);            // international number
        // Digits are packed two per octet, with the first digit in the low nibble; an odd last
        // digit gets F in the high nibble, so "123" becomes 0x21 then 0xF3.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0x00);            // protocol
        pdu.write(0x00);            // GSM 7-bit
        // These seven octets fill the service-centre timestamp field, which must sit between the
        // coding scheme and the text length.
        pdu.write(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00}, 0, 7);
        // For 7-bit text the length counts characters (septets), not the packed octets that
        // follow.
        pdu.write(text.length());
        int bits = 0;
        int acc = 0;
        // Each character adds seven bits above the bits acc still holds, and every complete octet
        // is written out lowest first. For "AB": 0x41 leaves 7 bits; 0x42<<7 then makes acc 0x2141
        // with 14 bits, so 0x41 is written and acc becomes 0x21 with 6 bits left.
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8) {
                pdu.write(acc & 0xFF);
                acc >>= 8;
            }
        }
        // Any leftover bits (fewer than eight, so acc is below 256) form a final partial octet; in
        // the "AB" example that octet is 0x21.
        if (bits > 0) {
            pdu.write(acc);
        }
        return pdu.toByteArray();
    }

    /**
     * Accepts null, because the latest dialog may be absent and casting null to ProgressDialog
     * still succeeds.
     */
    private static boolean showing(ProgressDialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    @Test
    public void theSmsFillsTheCodeAndVerifiesOntoMain() throws Exception {
        final VerificationActivity verification =
                Robolectric.buildActivity(VerificationActivity.class, register()).setup().get();
        ProgressDialog shown = null;
        // Robolectric keeps every dialog shown during the test. Only a ProgressDialog whose
        // wrapped base context is this activity counts, and the last match wins; if nothing
        // matches, autoFill stays null and the next assertion throws.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog
                    && ((android.content.ContextWrapper) dialog.getContext()).getBaseContext() == verification) {
                shown = (ProgressDialog) dialog;
            }
        }
        final ProgressDialog autoFill = shown;
        assertTrue(autoFill.isShowing());

        // Sends the broadcast the platform uses for incoming SMS, with the "pdus" array and the
        // "3gpp" format a receiver needs to parse it.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("62811000", backend.lastSms(PHONE))})
                .putExtra("format", "3gpp"));
        assertEquals(MainActivity.class.getName(),
                nextScreen(verification).getComponent().getClassName());
        assertTrue(new AuthManager(app).isVerified());
        assertFalse(autoFill.isShowing());
        // The field must hold characters 10 to 13 of the SMS, which shows the code was copied from
        // the message text.
        assertEquals(backend.lastSms(PHONE).substring(10, 14),
                ((EditText) verification.findViewById(R.id.ex_text)).getText().toString());
    }

    @Test
    public void aWrongCodeShowsTheWrongCodeDialogAndResendSendsANewCode() throws Exception {
        register();
        // the splash opens it for a logged-in user who is not verified yet
        final VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        final String first = backend.lastSms(PHONE);

        // a typed wrong code
        EditText code = (EditText) verification.findViewById(R.id.ex_text);
        // With two digits the strip fills its four slots from the left and shows dashes for the
        // rest; confirm stays disabled until all four digits are present.
        code.setText("00");
        assertEquals("00--", ((TextView) verification.findViewById(R.id.strip_number)).getText().toString());
        assertFalse(verification.findViewById(R.id.btnKonfirmasi).isEnabled());
        code.setText("0000");
        verification.findViewById(R.id.btnKonfirmasi).performClick();
        // The wrong-code answer arrives asynchronously, so the test waits until the latest dialog
        // is a MessageDialog that is showing.
        idleUntil("the wrong-code dialog", () -> ShadowDialog.getLatestDialog() instanceof MessageDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.wording_wrong_code), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_title_global)).getText().toString());
        assertFalse(new AuthManager(app).isVerified());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();

        // delete clears the code; resend: a new SMS, and auto-fill waits for it again
        verification.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("", code.getText().toString());
        verification.findViewById(R.id.btnResend).performClick();
        idleUntil("the resend", () -> app.getString(R.string.resend_passcode_berhasil).equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, backend.lastSms(PHONE));
        // A resend brings the auto-fill progress dialog back; the showing() helper also makes the
        // check fail when there is no dialog.
        assertTrue(showing((ProgressDialog) ShadowDialog.getLatestDialog()));
        // Only the field is set, with no confirm click, and the screen is still expected to move
        // on to main.
        code.setText(backend.lastSms(PHONE).substring(10, 14));
        assertEquals(MainActivity.class.getName(),
                nextScreen(verification).getComponent().getClassName());
        assertTrue(new AuthManager(app).isVerified());
    }

    @Test
    public void theHeaderBackButtonReturnsToLogin() throws Exception {
        register();
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class).setup().get();
        verification.findViewById(R.id.back_button_header).performClick();
        assertEquals(LoginActivity.class.getName(),
                nextScreen(verification).getComponent().getClassName());
        // Besides starting login, the verification screen must finish itself.
        assertTrue(verification.isFinishing());
    }
}
