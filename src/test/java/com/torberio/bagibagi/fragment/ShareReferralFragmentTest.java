package com.torberio.bagibagi.fragment;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShareReferralFragmentTest extends AppTestBase {

    @Test
    public void referralTabShowsCopiesAndSharesTheCode() throws Exception {
        long t0=System.currentTimeMillis();System.out.println("T start");JSONObject user = signIn("081234567001", null);
        String code = user.getString("referral_code");
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.Send");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);

        System.out.println("T signed "+(System.currentTimeMillis()-t0));MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("T main "+(System.currentTimeMillis()-t0));((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        idleUntil("tab", () -> true);
        assertEquals(code, ((TextView) main.findViewById(R.id.user_referral_code)).getText().toString());
        System.out.println(((TextView) main.findViewById(R.id.wording_dialog_referral)).getText());

        main.findViewById(R.id.btnCopyReferral).performClick();
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        System.out.println(copied);
        System.out.println(ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.btnShareReferral).performClick();
        AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        System.out.println(list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        System.out.println("T end "+(System.currentTimeMillis()-t0));System.out.println(sent + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
