/*
 * Tests how the request library sorts answers into its three callbacks, with every call made
 * through RequestHelper. An HTTP error reaches onRequestFailed with its status and parsed body. A
 * 204, a time-out (600) and a refused connection (601) reach onRequestConnectionFailed. The send
 * helper wraps each call, waits for its one answer and checks that it arrived on the main thread.
 * Each answer carries the RequestHelper tag constant the request was sent with.
 */
package com.torberio.requestlib;

import android.os.Looper;

import com.torberio.bagibagi.AppTestBase;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.RequestHelper;
import com.torberio.requestlib.callback.RequestCallback;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The request library's answers, through RequestHelper against the stand-in. */
public class ScoopRequestManagerTest extends AppTestBase {

    /** Records the one answer a request gets. */
    static class Answer implements RequestCallback {
        /**
         * Written last in answer(), and send waits on it, so the other fields are already set when
         * the wait ends.
         */
        String kind;
        Object tag;
        int status;
        JSONObject body;
        boolean onMain;

        private void answer(String kind, Object tag, int status, JSONObject body) {
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
            this.tag = tag;
            this.status = status;
            this.body = body;
            this.kind = kind;
        }

        @Override
        public void onRequestSuccess(Object tag, int statusCode, JSONObject response) {
            answer("success", tag, statusCode, response);
        }

        @Override
        public void onRequestFailed(Object tag, int statusCode, JSONObject response) {
            answer("failed", tag, statusCode, response);
        }

        @Override
        public void onRequestConnectionFailed(Object tag, int statusCode, String message) {
            // This callback gives a message instead of JSON, so body stays null for connection
            // answers.
            answer("connection", tag, statusCode, null);
        }
    }

    interface Request {
        void send(Answer answer);
    }

    /**
     * Fails through idleUntil if no answer arrives, and fails if the callback ran off the main
     * thread.
     */
    private Answer send(Request request) throws Exception {
        final Answer answer = new Answer();
        request.send(answer);
        idleUntil("an answer", () -> answer.kind != null);
        assertTrue("answered on the main thread", answer.onMain);
        return answer;
    }

    @Test
    public void httpErrorBringsItsBodyAndNoContentIs204() throws Exception {
        Answer unknownCode = send(answer -> RequestHelper.checkReferralCode(app, "NOSUCH", answer));
        assertEquals("failed", unknownCode.kind);
        assertEquals(404, unknownCode.status);
        assertEquals(400100, unknownCode.body.getInt("error_code"));
        assertSame(RequestHelper.CHECK_REFERRAL_CODE_TAG, unknownCode.tag);

        // a form POST registers, then a page past the end of the missions is "no content"
        Answer registered = send(answer -> RequestHelper.register("081234567890", null, app, answer));
        assertEquals("success", registered.kind);
        assertEquals("+6281234567890", registered.body.getString("phone_number"));
        // Saves the registered user, so the missions request below is sent with that session.
        new AuthManager(app).saveUser(registered.body);
        // Asks for a page far past the last mission; the backend answers 204 with no body, which
        // the library reports as a connection answer carrying status 204.
        Answer pastEnd = send(answer -> RequestHelper.requestMissions(app, 10, 1000, answer));
        assertEquals("connection", pastEnd.kind);
        assertEquals(204, pastEnd.status);
        assertSame(RequestHelper.RETRIVE_MISSIONS_TAG, pastEnd.tag);
    }

    @Test
    public void timeOutIs600AndRefusedConnectionIs601() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        // timeoutMillis is static and shared by every request, so it is restored in finally even
        // if an assertion fails.
        int saved = ScoopRequestManager.timeoutMillis;
        // the kernel accepts into the backlog; nothing ever answers
        try (ServerSocket silent = new ServerSocket(0, 5, local)) {
            ScoopRequestManager.timeoutMillis = 300;
            // The backend base URL is taken from this system property, so it is set before each
            // call to point it at the silent port.
            System.setProperty("bagibagi.backend", "http://127.0.0.1:" + silent.getLocalPort());
            Answer timedOut = send(answer -> RequestHelper.requestAppConfig(app, answer));
            assertEquals("connection", timedOut.kind);
            assertEquals(600, timedOut.status);
            assertSame(RequestHelper.RETRIVE_REFERRAL_TAG, timedOut.tag);
        } finally {
            ScoopRequestManager.timeoutMillis = saved;
        }

        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused at once and the answer is 601.
        ServerSocket closed = new ServerSocket(0, 5, local);
        closed.close();
        System.setProperty("bagibagi.backend", "http://127.0.0.1:" + closed.getLocalPort());
        Answer refused = send(answer -> RequestHelper.requestAppConfig(app, answer));
        assertEquals("connection", refused.kind);
        assertEquals(601, refused.status);
    }
}
