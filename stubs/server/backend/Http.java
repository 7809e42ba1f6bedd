package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Request/reply plumbing of the backend stand-in: one parsed request, one reply, one API error. */
final class Http {
    private Http() {
    }

    /** A request: method, path, headers, and its query and body parameters merged into one JSON object. */
    static final class Req {
        final String method;
        final String path;
        final HttpExchange exchange;
        final String body;
        final JSONObject params = new JSONObject();

        Req(HttpExchange ex) throws IOException {
            exchange = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            body = read(ex.getRequestBody());
            try {
                putAll(params, form(ex.getRequestURI().getRawQuery()));
                String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
                if (body.trim().startsWith("{")) {
                    JSONObject json = new JSONObject(body);
                    for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                        String key = it.next();
                        params.put(key, json.get(key));
                    }
                } else if (type.startsWith("application/x-www-form-urlencoded") || body.contains("=")) {
                    putAll(params, form(body));
                }
            } catch (JSONException e) {
                throw new ApiError(400, 400100, "Permintaan tidak valid", "body is not valid JSON: " + e.getMessage());
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String remoteIp() {
            return exchange.getRemoteAddress().getAddress().getHostAddress();
        }

        private static void putAll(JSONObject target, Map<String, String> values) throws JSONException {
            for (Map.Entry<String, String> e : values.entrySet()) {
                target.put(e.getKey(), e.getValue());
            }
        }
    }

    /** A reply: status, content type, body bytes and an optional Location header. */
    static final class Resp {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Resp(int status, String type, String body) {
            this.status = status;
            this.type = type;
            this.body = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        }

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, JSONObject body) {
            return new Resp(status, "application/json; charset=utf-8", body.toString());
        }

        static Resp text(int status, String type, String body) {
            return new Resp(status, type + "; charset=utf-8", body);
        }

        static Resp noContent() {
            return new Resp(204, null, (String) null);
        }

        static Resp redirect(String url) {
            Resp r = new Resp(302, "text/html; charset=utf-8", "<a href=\"" + url + "\">continue</a>");
            r.location = url;
            return r;
        }

        void send(HttpExchange ex) throws IOException {
            if (type != null) {
                ex.getResponseHeaders().set("Content-Type", type);
            }
            if (location != null) {
                ex.getResponseHeaders().set("Location", location);
            }
            boolean empty = status == 204 || body.length == 0;
            ex.sendResponseHeaders(status, empty ? -1 : body.length);
            if (!empty) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
                out.close();
            }
        }
    }

    /** An error reply in the backend's shape {"error_code", "user_message", "developer_message"}. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final int code;
        final String userMessage;

        ApiError(int status, int code, String userMessage, String developerMessage) {
            super(developerMessage);
            this.status = status;
            this.code = code;
            this.userMessage = userMessage;
        }

        Resp toResp() {
            JSONObject body = new JSONObject();
            try {
                body.put("error_code", code);
                body.put("user_message", userMessage);
                body.put("developer_message", getMessage());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            return Resp.json(status, body);
        }
    }

    /** Decodes "a=1&b=two" (query string or form body); null or empty gives an empty map. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
