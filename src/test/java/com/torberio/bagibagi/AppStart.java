package com.torberio.bagibagi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the backend stand-in and the app from the manifest's launcher activity, with the
 * permission prompts answered as a user would; prints what each screen shows. Not part of the test suite
 * (surefire runs it only when named: mvn -B test -Dtest=AppStart).
 */
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + backend.url());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        for (int i = 0; i < 3 && screen != null; i++) {
            Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
            final ShadowActivity shadow = shadowOf(activity);
            Intent next = null;
            Object answered = null;
            long end = System.currentTimeMillis() + 15000;
            while (next == null && System.currentTimeMillis() < end) {
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                if (request != null && request != answered) {
                    answered = request;
                    allowAsked(activity);   // the user allows what the app asks for
                }
                idleUntil("the screen", () -> true);
                next = shadow.getNextStartedActivity();
                if (next != null && next.getComponent() == null) {
                    next = null;   // the permission prompt
                }
                Thread.sleep(50);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView(), "  ");
            if (next == null) {
                break;
            }
            launch = next;
            screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
