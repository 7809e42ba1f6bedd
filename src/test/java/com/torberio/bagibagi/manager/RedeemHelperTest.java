/*
 * Tests that Facebook and Twitter shares, started from the About Us screen or from the home tab's
 * reward dialog, are reported to the backend for points only when the share went through. Each
 * test first calls signedIn, which keeps the phone number that later point totals are read by.
 * Share results are pushed in with Robolectric's receiveResult; Facebook results are built by
 * facebookAnswer in the protocol form the SDK reads. After that a test either idles until the
 * total reaches the expected value, or uses assertNoReport to check that the total stays put for
 * half a second.
 */
package com.torberio.bagibagi.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.torberio.bagibagi.AboutUsActivity;
import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.MainActivity;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.adapter.TabPagerAdapter;
import com.torberio.bagibagi.fragment.HomeFragment;
import com.torberio.bagibagi.socialmedia.TwitterManagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18 (Facebook share through the SDK up to its callback) and the share forms and reports of RedeemHelper. */
public class RedeemHelperTest extends AppTestBase {
    /**
     * Phone number as the backend returned it at sign-in; backend.totalPoint is keyed by it, so
     * signedIn must run before any point assertion.
     */
    private String phone;

    private void signedIn() throws Exception {
        grant(Manifest.permission.INTERNET);
        // The number from the sign-in answer is kept rather than the typed one, because the
        // backend answers in its own form (the register test in ScoopRequestManagerTest gets a
        // leading 0 back as +62).
        phone = signIn("081234567200", null).getString("phone_number");
    }

    /** What the SDK's web share dialog hands back: the post id, or the exception it ended with. */
    private static Intent facebookAnswer(Intent dialog, FacebookException error) {
        Bundle results = new Bundle();
        // A fixed post id; the tests only need some post id present for the SDK to treat the share
        // as posted.
        results.putString("postId", "1001_2002");
        // With no error, the results bundle goes in and the error is null; with an error, the
        // bundle is null and the exception is packed in, so the SDK callback sees a cancel or an
        // error instead of a success.
        return NativeProtocol.createProtocolResultIntent(dialog, error == null ? results : null, error);
    }

    private String shares() throws Exception {
        // Reads at most 40 history entries for the user id that AuthManager keeps from the saved
        // session; callers search the raw JSON text for a share's history title.
        return callBackend("GET", "users/" + new AuthManager(app).getUserId() + "/histories?limit=40&offset=0", null);
    }

    /** A wrongly sent report would reach the local stand-in well within this time. */
    private void assertNoReport(int total) throws Exception {
        // For 500 ms the main looper is drained every 20 ms so that any pending callback or
        // network answer is delivered; only then is the total compared, so a report sent late
        // would still fail the check.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(total, backend.totalPoint(phone));
    }

    @Test
    public void facebookShareFromAboutUsIsReportedWhenTheSdkSaysPosted() throws Exception {
        signedIn();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.button_facebook).performClick();
        // The Facebook button starts the SDK's FacebookActivity for a result; the share content
        // travels in METHOD_ARGS under "params", and it is checked against the app's share URL and
        // message strings.
        ShadowActivity.IntentForResult dialog = shadowOf(about).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", dialog.intent.getComponent().getClassName());
        Bundle link = dialog.intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(about.getString(R.string.share_url_app), link.getString("link"));
        assertEquals(about.getString(R.string.default_message_share), link.getString("description"));

        // RESULT_OK with a post id counts as posted; the report that follows raises the user's
        // total to 10, which idleUntil waits for.
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_OK, facebookAnswer(dialog.intent, null));
        idleUntil("the share report", () -> backend.totalPoint(phone) == 10);
        assertTrue(shares().contains("Berbagi ke Facebook"));
    }

    @Test
    public void cancelledOrFailedFacebookShareIsNotReported() throws Exception {
        signedIn();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.button_facebook).performClick();
        ShadowActivity.IntentForResult dialog = shadowOf(about).getNextStartedActivityForResult();
        // A cancel and then a plain FacebookException are each answered with RESULT_CANCELED; the
        // total must stay 0 after both.
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                facebookAnswer(dialog.intent, new FacebookOperationCanceledException("closed")));
        assertNoReport(0);

        // A new click is needed for a second result, because the first dialog request was already
        // consumed by getNextStartedActivityForResult.
        about.findViewById(R.id.button_facebook).performClick();
        dialog = shadowOf(about).getNextStartedActivityForResult();
        shadowOf(about).receiveResult(dialog.intent, Activity.RESULT_CANCELED,
                facebookAnswer(dialog.intent, new FacebookException("network error")));
        assertNoReport(0);
    }

    @Test
    public void eachSlotOfTheHomeShareDialogPicksItsFormAndTheTabReportsTheResult() throws Exception {
        signedIn();
        // Registers exactly one app that accepts a share intent, so the "other apps" list in slot
        // 3 must hold one entry.
        installShareTarget("com.example.chat");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab is item 0 of the pager's adapter; showRewardDialog is called on that
        // fragment directly.
        HomeFragment home = (HomeFragment) ((TabPagerAdapter) ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter()).getItem(0);

        // slot 1: Facebook, through the tab, whose result reaches the SDK's callback
        home.showRewardDialog(2);
        // The click comes from inside the fragment, so the resulting activity launch is recorded
        // on MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_facebook).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName());
        // With the support library, an activity started from a fragment gets a request code whose
        // upper 16 bits hold the fragment's index plus one, so that FragmentActivity can route the
        // result back to that fragment; a nonzero value here shows the tab made the launch.
        assertNotEquals(0, facebook.requestCode >> 16);
        // A posted Facebook share from the tab adds 10 points, taking the total from 0 to 10.
        shadowOf(main).receiveResult(facebook.intent, Activity.RESULT_OK, facebookAnswer(facebook.intent, null));
        idleUntil("the Facebook share report", () -> backend.totalPoint(phone) == 10);

        // slot 2: Twitter, started by the activity; its result goes to the tab on screen
        home.showRewardDialog(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_twitter).performClick();
        ShadowActivity.IntentForResult twitter = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TwitterManagerActivity.class.getName(), twitter.intent.getComponent().getClassName());
        // The argument passed to showRewardDialog, 2 here, travels to TwitterManagerActivity as
        // the TYPE_SHARE extra.
        assertEquals(2, twitter.intent.getIntExtra("TYPE_SHARE", 0));
        // Result code 1001 with no data is what the tab reads as a posted tweet; its report adds
        // another 10, so the total becomes 20.
        shadowOf(main).receiveResult(twitter.intent, 1001, null);
        idleUntil("the Twitter share report", () -> backend.totalPoint(phone) == 20);
        assertTrue(shares().contains("Berbagi ke Twitter"));

        // slot 3: the list of other apps
        home.showRewardDialog(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_share_more).performClick();
        // The share-more button opens an AlertDialog that lists the apps able to receive the
        // share; a count of 1 matches the single target installed above.
        AlertDialog apps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(apps.isShowing());
        assertEquals(1, apps.getListView().getAdapter().getCount());
    }
}
