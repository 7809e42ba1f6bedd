/*
 * Tests the Twitter share from About Us end to end against the backend's Twitter endpoints. The
 * tap starts TwitterManagerActivity, which opens WebviewActivity on the authorize page; the test
 * fetches that page itself without following redirects and gives the Location header to the web
 * view client, as a real page load would. The web view's result goes back to
 * TwitterManagerActivity, which shows the profile and posts the tweet; its result code is then
 * handed to About Us, which reports the share. Robolectric only records started activities, so
 * each screen is built by hand from the recorded intent. The @Before step points twitter4j's root
 * configuration at the backend.
 */
package com.torberio.bagibagi.socialmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.torberio.bagibagi.AboutUsActivity;
import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.R;
import com.torberio.bagibagi.WebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URL;
import java.net.URLConnection;
import java.util.function.Predicate;

import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: Twitter share from About Us against the stand-in's Twitter (sign-in page in the web view, tweet, report). */
public class TwitterManagerActivityTest extends AppTestBase {
    /**
     * One account for every test; it signs in, and backend.totalPoint is read by this same number.
     */
    private static final String PHONE = "081234567300";
    /**
     * Created on the first tap and reused, so later taps in the same test start from the same
     * screen and their results go back to it.
     */
    private AboutUsActivity about;

    /**
     * twitter4j reads the system properties into its root configuration once per JVM (RequestToken's
     * authentication URL and the default TwitterFactory use it): point it at this test's stand-in. And as
     * on Android, URL.getContent() gives the body's stream (the JDK would decode images).
     */
    @Before
    public void deviceAndTwitter4jSetUp() throws Exception {
        // URLConnection accepts a content handler factory only once per JVM and throws an Error on
        // a second call; catching it leaves the first factory in place for later tests.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // once per JVM
        }
        // The root configuration's setters are not public, so each one is looked up on
        // ConfigurationBase and called by reflection with the backend's value for the matching
        // property.
        Configuration root = ConfigurationContext.getInstance();
        // Pairs of twitter4j property name and the setter that stores it.
        String[][] setters = {{"twitter4j.restBaseURL", "setRestBaseURL"}, {"twitter4j.oauth.requestTokenURL", "setOAuthRequestTokenURL"},
                {"twitter4j.oauth.authorizationURL", "setOAuthAuthorizationURL"}, {"twitter4j.oauth.accessTokenURL", "setOAuthAccessTokenURL"},
                {"twitter4j.oauth.authenticationURL", "setOAuthAuthenticationURL"}};
        for (String[] s : setters) {
            Method set = Class.forName("twitter4j.conf.ConfigurationBase").getDeclaredMethod(s[1], String.class);
            set.setAccessible(true);
            set.invoke(root, backend.twitter4jProperties().get(s[0]));
        }
    }

    private ShadowActivity.IntentForResult tapTwitter() throws Exception {
        if (about == null) {
            signIn(PHONE, null);
            about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        }
        about.findViewById(R.id.button_twitter).performClick();
        return shadowOf(about).getNextStartedActivityForResult();
    }

    /** The web view's page: returns the activity after the WebView went to the page's link target. */
    private static WebviewActivity signInPage(TwitterManagerActivity twitter) {
        // TwitterManagerActivity starts the sign-in page for a result; the page is built from that
        // recorded intent.
        return Robolectric.buildActivity(WebviewActivity.class,
                shadowOf(twitter).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when nothing in the tree matches.
     */
    private static View find(View view, Predicate<View> what) {
        if (what.test(view)) {
            return view;
        }
        // A view that is not a ViewGroup fails the loop test at once, so leaves end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A wrongly sent report would reach the local stand-in well within this time. */
    private void assertNoReport(int total) {
        // Drains the main looper without pause for 500 ms so that a late report could land, then
        // compares the total.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(total, backend.totalPoint(PHONE));
    }

    private void tweetAndHandBack(TwitterManagerActivity twitter, ShadowActivity.IntentForResult started) throws Exception {
        // Tapping share posts the tweet; the activity finishes once it has set its result, and
        // that result code is passed to About Us by hand.
        twitter.findViewById(R.id.share_button).performClick();
        idleUntil("the tweet", twitter::isFinishing);
        shadowOf(about).receiveResult(started.intent, shadowOf(twitter).getResultCode(), null);
    }

    @Test
    public void signsInThroughTheWebViewTweetsAndReportsTheShareOnce() throws Exception {
        ShadowActivity.IntentForResult started = tapTwitter();
        assertEquals(1, started.intent.getIntExtra("TYPE_SHARE", 0));
        TwitterManagerActivity twitter = Robolectric.buildActivity(TwitterManagerActivity.class, started.intent).setup().get();

        // the WebView opens the stand-in's authorize page, which redirects to the app's callback with a verifier
        WebviewActivity web = signInPage(twitter);
        WebView page = (WebView) find(web.getWindow().getDecorView(), v -> v instanceof WebView);
        // The authorize URL answers with a redirect; with redirects off, the callback URL carrying
        // the verifier can be read from the Location header.
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // The client must claim the callback URL (return true) instead of loading it, and it
        // closes the page with RESULT_OK.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorize.getHeaderField("Location")));
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The page's result intent is handed on; after it, the profile view shows the account's
        // name and handle from the backend.
        shadowOf(twitter).receiveResult(web.getIntent(), Activity.RESULT_OK, shadowOf(web).getResultIntent());
        assertEquals("BagiBagi Tester \n@bagibagi_tester", ((TextView) twitter.findViewById(R.id.profile)).getText().toString());

        // The expected tweet: the default message, then " \n ", then the app's share URL.
        String text = twitter.getString(R.string.default_message_share) + " \n " + twitter.getString(R.string.share_url_app);
        tweetAndHandBack(twitter, started);
        assertEquals(text, backend.lastTweet());
        idleUntil("Posted to Twitter!", () -> "Posted to Twitter!".equals(ShadowToast.getTextOfLatestToast()));
        idleUntil("the share report", () -> backend.totalPoint(PHONE) == 10);

        // next day, signed in already: the same text again is refused by Twitter, said so and not reported
        backend.advanceClock(24 * 3600);
        signIn(PHONE, null);
        started = tapTwitter();
        twitter = Robolectric.buildActivity(TwitterManagerActivity.class, started.intent).setup().get();
        // The share layout is visible right away, with no sign-in page, because the access token
        // from the first round is reused.
        assertEquals(View.VISIBLE, twitter.findViewById(R.id.share_layout).getVisibility());
        tweetAndHandBack(twitter, started);
        // -1001 is the code the activity sets for a refused tweet; About Us does not report it, so
        // the total stays at 10.
        assertEquals(-1001, shadowOf(twitter).getResultCode());
        idleUntil("Failed to post!", () -> "Failed to post!".equals(ShadowToast.getTextOfLatestToast()));
        assertNoReport(10);
    }

    @Test
    public void callbackDataOpeningANewScreenIsExchangedWithTheLoginsRequestToken() throws Exception {
        ShadowActivity.IntentForResult started = tapTwitter();
        TwitterManagerActivity twitter = Robolectric.buildActivity(TwitterManagerActivity.class, started.intent).setup().get();
        WebView page = (WebView) find(signInPage(twitter).getWindow().getDecorView(), v -> v instanceof WebView);
        HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        authorize.setInstanceFollowRedirects(false);
        // The original intent with the callback URL as its data, as when the callback opens a
        // fresh TwitterManagerActivity.
        Intent callback = new Intent(started.intent).setData(Uri.parse(authorize.getHeaderField("Location")));
        TwitterManagerActivity back = Robolectric.buildActivity(TwitterManagerActivity.class, callback).setup().get();
        assertEquals(View.VISIBLE, back.findViewById(R.id.share_layout).getVisibility());
        // The new instance finishes the sign-in from the callback data alone, so it shows the
        // share layout and starts no further sign-in page.
        assertNull(shadowOf(back).getNextStartedActivityForResult());
    }

    @Test
    public void cancellingTheSignInPageClosesTheTwitterScreenWithoutAReport() throws Exception {
        ShadowActivity.IntentForResult started = tapTwitter();
        TwitterManagerActivity twitter = Robolectric.buildActivity(TwitterManagerActivity.class, started.intent).setup().get();
        WebviewActivity web = signInPage(twitter);
        String cancel = web.getString(android.R.string.cancel);
        // The cancel button is found by matching its text against the platform's cancel string.
        find(web.getWindow().getDecorView(), v -> v instanceof Button && cancel.equals(((Button) v).getText().toString())).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(web).getResultCode());
        shadowOf(twitter).receiveResult(web.getIntent(), Activity.RESULT_CANCELED, null);
        // A canceled sign-in makes TwitterManagerActivity finish; its result code then goes to
        // About Us, and no points may appear.
        assertTrue(twitter.isFinishing());
        shadowOf(about).receiveResult(started.intent, shadowOf(twitter).getResultCode(), null);
        assertNoReport(0);
    }
}
