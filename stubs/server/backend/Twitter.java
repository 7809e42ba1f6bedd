/*
 * Emulates Twitter's OAuth 1.0a flow and three REST calls in memory for one fixed account. A
 * request token is stored with its callback. Authorize attaches a verifier and then redirects to
 * the callback, or shows a PIN when the callback is "oob". The access_token step swaps a matching
 * verifier for an access token and removes the request token, so it works only once. Later 1.1
 * calls need an oauth_token held in accessTokens. Posted statuses collect in one JSONArray, which
 * feeds user() and lastStatus().
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Http.Req;
import backend.Http.Resp;

/**
 * Twitter stand-in under /twitter/: the OAuth 1.0a dance and the three REST calls twitter4j 4.0.4 makes for
 * the app (verify credentials, show user, status update). One account; signatures are not checked.
 */
class Twitter {
    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final long USER_ID = 1001;
    private static final String SCREEN_NAME = "bagibagi_tester";

    private final BackendServer server;
    private final Map<String, String[]> requestTokens = new HashMap<>();  // token -> {secret, callback, verifier}
    private final Map<String, String> accessTokens = new HashMap<>();     // token -> secret
    private final JSONArray statuses = new JSONArray();

    Twitter(BackendServer server) {
        this.server = server;
    }

    /** The text of the last status posted, or null. */
    String lastStatus() {
        return statuses.length() == 0 ? null : statuses.optJSONObject(statuses.length() - 1).optString("text");
    }

    /** Handles a path below /twitter/ ("oauth/..." or "1.1/..."). */
    Resp handle(Req r, String path) throws JSONException {
        Map<String, String> oauth = oauthHeader(r.header("Authorization"));
        switch (path) {
            case "oauth/request_token": {
                String callback = oauth.containsKey("oauth_callback") ? oauth.get("oauth_callback") : r.params.optString("oauth_callback", "oob");
                String token = "rt" + server.newToken();
                String secret = server.newToken();
                requestTokens.put(token, new String[]{secret, callback, null});
                return Resp.text(200, "text/html", "oauth_token=" + token + "&oauth_token_secret=" + secret
                        + "&oauth_callback_confirmed=true");
            }
            case "oauth/authorize":
            case "oauth/authenticate": {
                // The user "allows" the app at once: redirect to the callback with a verifier.
                String token = r.params.optString("oauth_token");
                String[] pending = requestTokens.get(token);
                if (pending == null) {
                    return Resp.text(401, "text/html", "<html><body>Unknown or used request token.</body></html>");
                }
                pending[2] = server.newToken().substring(0, 12);
                if ("oob".equals(pending[1])) {
                    return Resp.text(200, "text/html", "<html><body>PIN: <code>" + pending[2] + "</code></body></html>");
                }
                return Resp.redirect(pending[1] + (pending[1].contains("?") ? "&" : "?")
                        + "oauth_token=" + token + "&oauth_verifier=" + pending[2]);
            }
            case "oauth/access_token": {
                String token = oauth.get("oauth_token");
                String verifier = oauth.containsKey("oauth_verifier") ? oauth.get("oauth_verifier") : r.params.optString("oauth_verifier");
                String[] pending = requestTokens.get(token);
                if (pending == null || pending[2] == null || !pending[2].equals(verifier)) {
                    return Resp.text(401, "text/html", "Invalid request token or verifier.");
                }
                requestTokens.remove(token);
                String access = USER_ID + "-" + server.newToken();
                String secret = server.newToken();
                accessTokens.put(access, secret);
                return Resp.text(200, "text/html", "oauth_token=" + access + "&oauth_token_secret=" + secret
                        + "&user_id=" + USER_ID + "&screen_name=" + SCREEN_NAME);
            }
            default:
                break;
        }
        if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
            return error(401, 89, "Invalid or expired token.");
        }
        switch (r.method + " " + path) {
            case "GET 1.1/account/verify_credentials.json":
                return Resp.json(200, user(true));
            case "GET 1.1/users/show.json":
                if (String.valueOf(USER_ID).equals(r.params.optString("user_id"))
                        || SCREEN_NAME.equalsIgnoreCase(r.params.optString("screen_name"))) {
                    return Resp.json(200, user(true));
                }
                return error(404, 50, "User not found.");
            case "POST 1.1/statuses/update.json": {
                String text = r.params.optString("status");
                // No length limit is enforced here, unlike Twitter, which rejects over-long
                // statuses.
                if (text.isEmpty()) {
                    return error(403, 170, "Missing required parameter: status.");
                }
                // Only the last status is compared here, whereas Twitter rejects a repeat of any
                // recent status on the account.
                if (text.equals(lastStatus())) {
                    return error(403, 187, "Status is a duplicate.");
                }
                JSONObject status = new JSONObject();
                // Ids count up from 7000001, one per posted status, while Twitter's status ids are
                // large time-based values.
                status.put("id", 7000000L + statuses.length() + 1);
                status.put("id_str", String.valueOf(7000000L + statuses.length() + 1));
                status.put("text", text);
                status.put("created_at", date(server.now()));
                status.put("user", user(false));
                statuses.put(status);
                return Resp.json(200, status);
            }
            default:
                return error(404, 34, "Sorry, that page does not exist.");
        }
    }

    private JSONObject user(boolean withStatus) throws JSONException {
        JSONObject u = new JSONObject();
        u.put("id", USER_ID);
        u.put("id_str", String.valueOf(USER_ID));
        u.put("name", "BagiBagi Tester");
        u.put("screen_name", SCREEN_NAME);
        u.put("created_at", date(1262304000000L));
        u.put("profile_image_url", server.url() + "/bagibagi/img/twitter_normal.png");
        u.put("statuses_count", statuses.length());
        u.put("followers_count", 0);
        u.put("friends_count", 0);
        if (withStatus && statuses.length() > 0) {
            JSONObject last = new JSONObject(statuses.getJSONObject(statuses.length() - 1).toString());
            last.remove("user");
            u.put("status", last);
        }
        return u;
    }

    private static Resp error(int status, int code, String message) throws JSONException {
        JSONObject e = new JSONObject().put("code", code).put("message", message);
        return Resp.json(status, new JSONObject().put("errors", new JSONArray().put(e)));
    }

    /** Twitter's date format, e.g. "Wed Aug 27 13:08:45 +0000 2008". */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** The parameters of an "OAuth k="v", ..." Authorization header, percent-decoded. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new HashMap<>();
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) {
                map.put(m.group(1), Http.decode(m.group(2)));
            }
        }
        return map;
    }
}
