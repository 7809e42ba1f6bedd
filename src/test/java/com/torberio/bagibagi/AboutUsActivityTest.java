/*
 * Robolectric tests drive MainActivity's More menu and AboutUsActivity. Each test catches the
 * intent that is started from the shadow activity, builds the target activity from it, and checks
 * what that activity loads, returns or sends. The views and collect helpers walk the window's view
 * tree to find widgets by class, so the WebView and Buttons are reached without ids. signIn,
 * installShareTarget, backend and app are inherited from AppTestBase.
 */
package com.torberio.bagibagi;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 21 (More menu: guide, privacy page, rating page, About Us) and job 19 (share to other apps from About Us). */
public class AboutUsActivityTest extends AppTestBase {

    /**
     * Pre-order walk: a match is added before its children, so index 0 is the first match in
     * layout order. The instanceof test in the loop condition ends the loop at once for a leaf
     * view.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    private static List<View> views(android.app.Activity activity, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    @Test
    public void moreMenuOpensTheGuidePrivacyPageRatingPageAndAboutUs() throws Exception {
        signIn("081234567400", null);
        // Moves the pager to page 4 before the menu items are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);

        // the guide: the stand-in's page in guide mode, whose OK hands back RESULT_OK_CODE
        main.findViewById(R.id.menu_faq).performClick();
        // The guide is started for a result, so it is taken with getNextStartedActivityForResult;
        // the other pages use getNextStartedActivity.
        ShadowActivity.IntentForResult guide = shadowOf(main).getNextStartedActivityForResult();
        WebviewActivity guidePage = Robolectric.buildActivity(WebviewActivity.class, guide.intent).setup().get();
        assertEquals(backend.url() + "/bagibagi/guide", shadowOf((WebView) views(guidePage, WebView.class).get(0)).getLastLoadedUrl());
        List<View> buttons = views(guidePage, Button.class);
        // Guide mode shows two buttons; the second in tree order is the OK that must set
        // RESULT_OK_CODE and finish the page.
        assertEquals(2, buttons.size());
        buttons.get(1).performClick();
        assertEquals(WebviewActivity.RESULT_OK_CODE, shadowOf(guidePage).getResultCode());
        assertTrue(guidePage.isFinishing());

        // the privacy page alone, without the guide's buttons
        main.findViewById(R.id.menu_privacy_policy).performClick();
        WebviewActivity privacy = Robolectric.buildActivity(WebviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(backend.url() + "/bagibagi/privacy", shadowOf((WebView) views(privacy, WebView.class).get(0)).getLastLoadedUrl());
        // Finding no buttons is what tells the plain privacy page apart from guide mode.
        assertEquals(0, views(privacy, Button.class).size());

        main.findViewById(R.id.menu_rating).performClick();
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rating.getAction());
        assertEquals("market://details?id=com.torberio.bagibagi", rating.getDataString());

        main.findViewById(R.id.menu_about_us).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String text = ((TextView) about.findViewById(R.id.text_message)).getText().toString();
        // Checking that the text is non-empty and has no "<" shows that the About text is
        // displayed as rendered text, not raw markup.
        assertTrue(text, text.length() > 0 && !text.contains("<"));
        about.findViewById(R.id.back_button_header).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutUsSharesTheAppToTheAppPickedFromTheList() throws Exception {
        signIn("081234567401", null);
        // Two targets give exactly two rows. Row 1's title is read before the click, so the check
        // does not depend on row order; the title must equal the package the sent intent names.
        installShareTarget("com.example.chat");
        installShareTarget("com.example.mail");
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        about.findViewById(R.id.button_share_more).performClick();

        AlertDialog apps = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ListView list = apps.getListView();
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        String picked = ((TextView) row.findViewById(R.id.share_intent_title)).getText().toString();
        shadowOf(apps).clickOnItem(1);
        Intent sent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(picked, sent.getComponent().getPackageName());
        // The link is appended with no space and keeps the api.example host instead of
        // backend.url().
        assertEquals("Ayo kumpulkan poin di BagiBagi dan tukarkan dengan pulsa gratis!https://api.example/bagibagi/app",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
