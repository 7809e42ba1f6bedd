package com.torberio.bagibagi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.internal.NativeProtocol;
import com.torberio.bagibagi.socialmedia.TwitterManagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutUsActivityTest extends AppTestBase {

    @Test
    public void aboutUsSharesToFacebookAndTwitter() throws Exception {
        grant(Manifest.permission.INTERNET);
        JSONObject user = signIn("081234567002", null);
        String phone = user.getString("phone_number");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        main.findViewById(R.id.menu_about_us).performClick();
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, aboutIntent).setup().get();
        int before = backend.totalPoint(phone);

        // Facebook
        about.findViewById(R.id.button_facebook).performClick();
        ShadowActivity.IntentForResult fb = shadowOf(about).getNextStartedActivityForResult();
        System.out.println("FB " + fb.intent + " " + fb.requestCode);
        Bundle results = new Bundle();
        results.putString("postId", "123_456");
        shadowOf(about).receiveResult(fb.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(fb.intent, results, null));
        idleUntil("facebook share report", () -> backend.totalPoint(phone) == before + 10);

        // Twitter
        about.findViewById(R.id.button_twitter).performClick();
        ShadowActivity.IntentForResult tw = shadowOf(about).getNextStartedActivityForResult();
        TwitterManagerActivity twitter = Robolectric.buildActivity(TwitterManagerActivity.class, tw.intent).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(twitter).getNextStartedActivityForResult();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, login.intent).setup().get();
        WebView webView = find(web.getWindow().getDecorView(), WebView.class);
        String page = shadowOf(webView).getLastLoadedUrl();
        System.out.println("page " + page);
        HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
        c.setInstanceFollowRedirects(false);
        String callback = c.getHeaderField("Location");
        System.out.println("callback " + callback);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, callback);
        assertTrue(web.isFinishing());
        shadowOf(twitter).receiveResult(login.intent, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        twitter.findViewById(R.id.share_button).performClick();
        idleUntil("tweet", () -> twitter.isFinishing());
        idleUntil("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println(ShadowToast.getTextOfLatestToast() + " " + backend.lastTweet());
        shadowOf(about).receiveResult(tw.intent, shadowOf(twitter).getResultCode(), shadowOf(twitter).getResultIntent());
        idleUntil("twitter share report", () -> backend.totalPoint(phone) == before + 20);
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
