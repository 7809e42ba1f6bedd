/*
 * Runs the HTTP request described by a RequestModel on a shared pool of daemon threads and reports
 * to a RequestCallback through a Handler bound to the main looper. requestGET or requestPOST
 * queues execute. execute opens the connection, sets headers, writes a form or JSON body, reads
 * the status and body, and then calls one of the three answer methods according to the status or
 * the I/O error. Tag, model and callback are fixed at construction, so an instance describes one
 * request. The Context passed in is not kept.
 */
package com.torberio.requestlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.model.RequestModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends one request off the main thread and answers the callback on the main thread with the
 * very tag it was given. 2xx goes to onRequestSuccess (an empty body as an empty object), other
 * HTTP codes to onRequestFailed with the body as JSON, and 204, time-outs and failed
 * connections to onRequestConnectionFailed.
 */
public class ScoopRequestManager {
    /** Connect and read time-out; package-visible so that a test can shorten it. */
    static int timeoutMillis = 30000;
    /**
     * Codes outside HTTP's range, so onRequestConnectionFailed can tell a time-out (600) or
     * another I/O failure (601) from a real status such as 204.
     */
    public static final int CODE_TIMEOUT = 600;
    public static final int CODE_NO_CONNECTION = 601;

    /**
     * The cached pool adds a thread when none is idle and reuses idle ones; daemon threads let the
     * JVM exit while a request is still pending.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ScoopRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Object tag;
    private final RequestModel model;
    private final RequestCallback callback;
    /**
     * Bound to the main looper rather than the constructing thread's looper, so answers run on the
     * main thread wherever the manager is built.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ScoopRequestManager(Object tag, Context context, RequestModel model, RequestCallback callback) {
        this.tag = tag;
        this.model = model;
        this.callback = callback;
    }

    public void requestGET() {
        send("GET");
    }

    public void requestPOST() {
        send("POST");
    }

    private void send(final String method) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(method);
            }
        });
    }

    private void execute(String method) {
        String url = model.getUrl();
        HttpURLConnection connection = null;
        try {
            // A malformed URL throws MalformedURLException, which is an IOException, so it is
            // reported as 601.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            // Accept is set before the model's headers, so a model header named Accept replaces
            // it. Entries with a null value are left out.
            connection.setRequestProperty("Accept", "application/json");
            if (model.getHeaders() != null) {
                for (Map.Entry<String, String> header : model.getHeaders().entrySet()) {
                    if (header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
            }
            // Must run before getOutputStream because buildBody sets Content-Type, and request
            // properties cannot be changed once the connection is open.
            byte[] body = buildBody(connection, method);
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }

            int statusCode = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead; it can be null, which read turns into "".
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = read(in);
            Log.d("ScoopRequestManager", method + " " + url + " -> " + statusCode);

            // 204 is checked before the 2xx range, so it reaches onRequestConnectionFailed with
            // "No Content" instead of success with an empty object.
            if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                answerConnectionFailed(statusCode, "No Content");
            } else if (statusCode >= 200 && statusCode < 300) {
                JSONObject json = parse(text);
                if (json != null) {
                    answerSuccess(statusCode, json);
                } else {
                    // A 2xx status with a body that is not a JSON object, e.g. "OK", goes to
                    // onRequestFailed with the fallback object and keeps its 2xx code.
                    answerFailed(statusCode, fallbackError(statusCode, text));
                }
            } else {
                JSONObject json = parse(text);
                // For example, a 500 with an HTML body becomes developer_message "HTTP 500:
                // <html>..." and user_message "HTTP 500".
                answerFailed(statusCode, json != null ? json : fallbackError(statusCode, text));
            }
        } catch (SocketTimeoutException e) {
            // SocketTimeoutException is a subclass of IOException, so it has to be caught first to
            // get 600 rather than 601.
            answerConnectionFailed(CODE_TIMEOUT, e.toString());
        } catch (IOException e) {
            answerConnectionFailed(CODE_NO_CONNECTION, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, including a caught exception, so the connection is released.
                connection.disconnect();
            }
        }
    }

    private byte[] buildBody(HttpURLConnection connection, String method) throws IOException {
        // Params take precedence: when both params and a JSON body are set, the JSON body is not
        // sent. For example, {"a": "x y"} becomes "a=x+y", with pairs in HashMap order.
        if (model.getParams() != null) {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> param : model.getParams().entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            return form.toString().getBytes("UTF-8");
        }
        if (model.getJsonBody() != null) {
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            return model.getJsonBody().getBytes("UTF-8");
        }
        // With no body, POST sends zero bytes while GET sends none at all; calling setDoOutput and
        // getOutputStream on a GET would make HttpURLConnection send a POST.
        return "POST".equals(method) ? new byte[0] : null;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int count;
        while ((count = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, count);
        }
        in.close();
        // Decoding only after all chunks are buffered keeps a multibyte UTF-8 character split
        // across two 4096-byte reads intact.
        return buffer.toString("UTF-8");
    }

    /** The body as a JSON object, an empty object for an empty body, or null when it is not one. */
    private static JSONObject parse(String text) {
        // A whitespace-only body counts as empty, while a JSON array such as "[]" is not an object
        // and yields null.
        if (text == null || text.trim().isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject fallbackError(int statusCode, String text) {
        JSONObject json = new JSONObject();
        try {
            json.put("developer_message", "HTTP " + statusCode + ": " + text);
            json.put("user_message", "HTTP " + statusCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void answerSuccess(final int statusCode, final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestSuccess(tag, statusCode, response);
            }
        });
    }

    private void answerFailed(final int statusCode, final JSONObject response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestFailed(tag, statusCode, response);
            }
        });
    }

    private void answerConnectionFailed(final int statusCode, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onRequestConnectionFailed(tag, statusCode, message);
            }
        });
    }
}
