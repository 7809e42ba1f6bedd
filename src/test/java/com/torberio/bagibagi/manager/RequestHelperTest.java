/*
 * Checks that RequestHelper.sendAnalyticLog delivers one queued analytics row to the backend and
 * answers on the main thread with the very tag object it was given. It also checks that getTagName
 * turns a known tag into its HTTP method and path, and returns any other string unchanged.
 */
package com.torberio.bagibagi.manager;

import android.os.Looper;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class RequestHelperTest extends AppTestBase {

    /**
     * Slot 0 gets the tag on success or a failure description otherwise; slot 1 records whether
     * the success callback ran on the main looper. The test waits only for slot 0.
     */
    private final Object[] answered = new Object[2];   // tag, on the main thread

    @Test
    public void queuedLogReachesStandInAndAnswersOnMainThreadWithItsOwnTag() throws Exception {
        // a queued analytics row is sent under its own date text, compared with == on the answer
        final String rowKey = new String(new Date().toString());
        // The row key is passed as the request tag, so assertSame below can show that the callback
        // receives this exact object and not merely an equal string.
        RequestHelper.sendAnalyticLog(app, rowKey, "{\"activity_type\":1,\"city\":\"Bandung\"}", new RequestCallback() {
            @Override
            public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
                answered[1] = Looper.myLooper() == Looper.getMainLooper();
                answered[0] = tag;
            }

            @Override
            public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
                answered[0] = "failed " + statusCode + " " + response;
            }

            @Override
            public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
                answered[0] = "connection failed " + statusCode + " " + message;
            }
        });
        idleUntil("the answer", () -> answered[0] != null);

        // Holds only if the success callback ran; on a failure, slot 0 holds a "failed" or
        // "connection failed" text.
        assertSame(rowKey, answered[0]);
        assertEquals(true, answered[1]);
        assertEquals(1, backend.logCount());
    }

    @Test
    public void tagNameIsTheRequestOrElseTheTagItself() {
        assertEquals("GET tasks", RequestHelper.getTagName(RequestHelper.RETRIVE_MISSIONS_TAG, app));
        String date = new Date(0).toString();
        // A date text is not a known tag, so getTagName hands it back unchanged.
        assertEquals(date, RequestHelper.getTagName(date, app));
    }
}
