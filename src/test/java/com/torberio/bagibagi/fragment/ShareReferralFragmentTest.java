/*
 * Signs a user in, registers a share target and opens MainActivity on pager page 2. It then checks
 * the referral code and wording, the copy button (clipboard text plus a toast) and the share
 * button. The share button opens a picker whose first item sends ACTION_SEND to the registered
 * package. The copied text and the shared EXTRA_TEXT must both equal the same built referral
 * string.
 */
package com.torberio.bagibagi.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 16: the Account tab shows the user's referral code, copies it and shares it with the referral text. */
public class ShareReferralFragmentTest extends AppTestBase {

    @Test
    public void accountTabShowsCopiesAndSharesTheReferralCode() throws Exception {
        // signIn returns the user JSON, and its referral_code is the value the screen must show.
        String code = signIn("081234567001", null).getString("referral_code");
        // Registers a package that can receive shares, so the picker has an item at index 0.
        installShareTarget("com.example.chat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);

        assertEquals(code, ((TextView) main.findViewById(R.id.user_referral_code)).getText().toString());
        String wording = ((TextView) main.findViewById(R.id.wording_dialog_referral)).getText().toString();
        // The wording is passed as the failure message, so a failing run prints the text it
        // actually found.
        assertTrue(wording, wording.contains("100 poin") && wording.contains("25 poin"));

        // the referral text: the code, the points a new user gets, and the referral link
        String referralText = "Pakai kode referal " + code + " saat daftar di BagiBagi dan dapatkan 50 poin! "
                + "https://api.example/bagibagi/referral/" + code;
        main.findViewById(R.id.btnCopyReferral).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(referralText, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Kode Link Referral Berhasil Disalin", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnShareReferral).performClick();
        AlertDialog apps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 0 picks the target registered above, whose package the sent intent must
        // name.
        shadowOf(apps).clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getComponent().getPackageName());
        assertEquals(referralText, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
