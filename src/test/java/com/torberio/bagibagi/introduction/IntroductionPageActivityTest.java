/*
 * Walks IntroductionPageActivity through its four pager pages with the Next button: Start is
 * hidden until the last page, and Next does nothing there. On the last page, Start requests
 * READ_PHONE_STATE. Only once that is granted does the screen open LoginActivity, finish, and
 * store status.intro in the "com.torberio.pulsa" preferences. Two more tests check that a prompt
 * closed with no answer keeps the introduction open, and that pages recreated after a rotation
 * keep their own wording.
 */
package com.torberio.bagibagi.introduction;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.LoginActivity;
import com.torberio.bagibagi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the four introduction pages, then login with status.intro stored. */
public class IntroductionPageActivityTest extends AppTestBase {

    @Test
    public void nextThroughFourPagesThenStartAsksPhoneStateAndOpensLogin() throws Exception {
        IntroductionPageActivity intro = Robolectric.buildActivity(IntroductionPageActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        View next = intro.findViewById(R.id.layoutNext);
        View start = intro.findViewById(R.id.layoutMulai);

        // Three Next clicks move the pager from page 0 to page 3, and Start must stay hidden
        // before each click.
        for (int page = 1; page < 4; page++) {
            assertEquals(View.GONE, start.getVisibility());
            next.performClick();
            // Idling the main looper lets the page change settle before the current item is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, intro.findViewById(R.id.textNext).getVisibility());
        // On the last page Next leaves the pager where it is.
        next.performClick();
        assertEquals(3, pager.getCurrentItem());

        start.performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);
        // Asking for the permission alone does not finish the screen; it waits for the answer.
        assertFalse(intro.isFinishing());
        allowAsked(intro);

        assertEquals(LoginActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertTrue(app.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE).getBoolean("status.intro", false));
    }

    @Test
    public void anInterruptedPhoneStatePromptKeepsTheIntroduction() {
        IntroductionPageActivity intro = Robolectric.buildActivity(IntroductionPageActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.pager)).setCurrentItem(3);
        intro.findViewById(R.id.layoutMulai).performClick();
        // the prompt closes with no answer (the screen was recreated behind it): empty arrays
        shadowOf(intro).receiveResult(shadowOf(intro).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(intro.isFinishing());
    }

    @Test
    public void pagesRecreatedAfterARotationKeepTheirOwnWording() {
        ActivityController<IntroductionPageActivity> controller = Robolectric.buildActivity(IntroductionPageActivity.class).setup();
        ((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity, so the pager's fragments are restored
        // rather than created fresh.
        controller.recreate();
        int[] wording = {R.string.introduction_1, R.string.introduction_2, R.string.introduction_3};
        for (int page = 0; page < wording.length; page++) {
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", which lets the test find every page after the rebuild.
            View view = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page).getView();
            assertEquals(app.getString(wording[page]), ((TextView) view.findViewById(R.id.introduction_wording)).getText().toString());
        }
    }
}
