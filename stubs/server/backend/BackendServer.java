package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import backend.Http.ApiError;
import backend.Http.Req;
import backend.Http.Resp;

/**
 * Stand-in for the app's backend (the API behind https://api.example/bagibagi/api/v1/, the geo service, the web
 * pages) and for Twitter, as one in-memory server on 127.0.0.1. JDK com.sun.net.httpserver and org.json only.
 * The app reaches it with -Dbagibagi.backend=http://127.0.0.1:PORT (RequestModel.resolveUrl rewrites the hosts).
 *
 * API, under /bagibagi/api/v1/ (Authorization: Bearer base64("user_id:access_token") where marked *):
 *   GET  config/referral                  referral_status, referral_register_points, _host_points, _claim_points
 *   GET  config/remote                    the same plus max_point and recovery_interval
 *   GET  referrals/check?referral_code=   200 when the code belongs to a user, else 404
 *   POST logs/analytics                   JSON, stored (count: logCount())
 *   POST auth/register                    form; 201 new / 200 existing user with tokens; sends the SMS code
 *   POST auth/verify, auth/verify/resend  JSON {phone_number, passcode}; wrong code = 400103; resend sends a new SMS
 *   POST auth/token                       form grant_type=refresh_token; new token pair, refused = 401/400113
 *   GET  users/{id}/points *              total_point
 *   GET  users/{id}/periodic-points *     max_point, recovery_interval (s), current_point, recovery_time "mm:ss"
 *   POST users/{id}/periodic-points/claim *   moves min(point_claimable, current) to total; periodic fields + total_point
 *   GET  offers?provider_id= *            active offers of that provider (all providers when <= 0)
 *   POST orders/checkout, orders/confirm, orders/validate *   the order chain; validate spends the points
 *   GET  tasks?limit=&offset= *           missions not yet completed by the user; 204 past the end
 *   POST tasks/complete *                 awards the task's point_reward once per user
 *   GET  users/{id}/histories?limit=&offset= *   newest first; 204 past the end
 *   GET  users/{id}/lucky *               status_code 200101 lucky / 200100 not lucky
 *   POST lucky/claim *                    point_reward of the last lucky check
 *   POST lucky/counts *                   adds up data_count[].count
 *   POST shares *                         share_points once per social_type per day; total_point
 *   POST activities                       ad activity reports, counted
 * Other paths: GET /scoopgs/geolocations/autodetect/ (geo JSON), GET /bagibagi/referral/terms ('#'-separated text),
 *   GET /bagibagi/privacy, /bagibagi/terms, /bagibagi/guide (HTML), GET /bagibagi/missions/{id} and .../done (web
 *   mission pages), GET /bagibagi/img/{name}.png (solid placeholder images).
 * Twitter (see Twitter.java), for twitter4j 4.0.4 set these system properties, with BASE = url():
 *   twitter4j.restBaseURL=BASE/twitter/1.1/
 *   twitter4j.oauth.requestTokenURL=BASE/twitter/oauth/request_token
 *   twitter4j.oauth.authorizationURL=BASE/twitter/oauth/authorize
 *   twitter4j.oauth.accessTokenURL=BASE/twitter/oauth/access_token
 *   twitter4j.oauth.authenticationURL=BASE/twitter/oauth/authenticate
 *   (twitter4jProperties() returns them; the authorize pages redirect to the callback with oauth_verifier.)
 *
 * Rules: periodic points grow by one per recovery_interval up to max_point (new users start with start_point).
 * Every odd-numbered lucky check of a user (1st, 3rd, ...) is lucky; the reward cycles through treasure_rewards.
 * Referral: the new user gets register_points, the code's owner host_points, and claim_points when the new user
 * first claims periodic points. Claim and count signatures are accepted unchecked (the app's key is unknown).
 * Test accessors: lastSms(phone), totalPoint(phone), expireAccessToken(phone), advanceClock(seconds), logCount(), lastLog(),
 * activityCount(), activityCount(activity_type), lastTweet(). The catalogue (offers, missions, points) is read from
 * -Dbackend.catalogue, default
 * stubs/server/backend/catalogue.json relative to the working directory; "{base}" in it becomes url().
 */
public class BackendServer {
    /**
     * api receives the path with this prefix removed, so "/bagibagi/api/v1/users/101/points"
     * reaches it as "users/101/points".
     */
    private static final String API = "/bagibagi/api/v1/";
    /**
     * Lets api turn "users/101/points" into the route key "users/{id}/points" while keeping 101
     * for the ownership check in authenticate.
     */
    private static final Pattern USER_PATH = Pattern.compile("users/(\\d+)/(.+)");
    /**
     * Matched against "METHOD path" after the user id is replaced by {id}. A match marks a route
     * that needs a Bearer token, and anything that is neither public nor listed here answers 404
     * before any token is read, so an unknown path never yields 401.
     */
    private static final Pattern PRIVATE_ROUTES = Pattern.compile("GET users/\\{id}/(points|periodic-points|histories|lucky)"
            + "|POST users/\\{id}/periodic-points/claim|GET (offers|tasks)"
            + "|POST (orders/(checkout|confirm|validate)|tasks/complete|lucky/(claim|counts)|shares)");

    private final HttpServer http;
    private final ExecutorService executor;
    /**
     * Receives the /twitter/ requests with that prefix removed, and lastTweet reads from it.
     */
    private final Twitter twitter = new Twitter(this);
    /**
     * Source of both the access and refresh tokens and the four-digit SMS codes.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * Set once by start before the HTTP server is started, so no handler sees it null.
     */
    private JSONObject catalogue;

    /**
     * The three indexes hold the same Account objects and are filled together in register, so a
     * user found by phone, id or referral code is one shared record.
     */
    private final Map<String, Account> byPhone = new HashMap<>();
    private final Map<Integer, Account> byId = new HashMap<>();
    private final Map<String, Account> byCode = new HashMap<>();
    /**
     * Keyed by the normalised "+62..." phone, the same key sendCode writes.
     */
    private final Map<String, String> lastSms = new HashMap<>();
    /**
     * An order moves from "checkout" through "confirmed" to "paid", and each step checks the
     * status left by the previous one.
     */
    private final Map<Integer, JSONObject> orders = new HashMap<>();   // temp_order_id -> order
    private final JSONArray logs = new JSONArray();
    /**
     * The first registered user gets id 101 and so the referral code "BAGI101".
     */
    private int nextUserId = 101;
    private int nextOrderId = 1;
    private int activityCount;
    private final Map<String, Integer> activityCounts = new HashMap<>();   // activity_type -> reports
    /**
     * Milliseconds added to the wall clock by advanceClock; it only ever grows, so now() never
     * goes back.
     */
    private long clockOffset;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads let a JVM that embeds the server exit without calling stop.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        // One context on "/" sends every path to handle, which does all routing itself.
        http.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 = a free port). */
    public static BackendServer start(int port) {
        BackendServer s;
        try {
            s = new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not bind port " + port, e);
        }
        // The catalogue is read only after binding because "{base}" is replaced with url(), which
        // needs the real port; with port 0 that port is known only once the socket is bound.
        try {
            String path = System.getProperty("backend.catalogue", "stubs/server/backend/catalogue.json");
            String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
            s.catalogue = new JSONObject(text.replace("{base}", s.url()));
        } catch (IOException | JSONException e) {
            // Releases the bound port and the executor before failing, so a failed start leaves
            // nothing running.
            s.stop();
            throw new IllegalStateException("backend stand-in could not read its catalogue", e);
        }
        // Accepting requests starts last, after the catalogue is in place.
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws InterruptedException {
        // With no argument the server listens on 8080; an argument that is not a number fails in
        // parseInt.
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + s.url());
        for (Map.Entry<String, String> p : s.twitter4jProperties().entrySet()) {
            System.out.println("  -D" + p.getKey() + "=" + p.getValue());
        }
        // Blocks the main thread forever; the request threads are daemons and would not keep the
        // JVM alive on their own.
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The twitter4j system properties that point twitter4j at this stand-in. */
    public Map<String, String> twitter4jProperties() {
        // Insertion order is kept so main prints the properties in this order.
        Map<String, String> p = new java.util.LinkedHashMap<>();
        p.put("twitter4j.restBaseURL", url() + "/twitter/1.1/");
        p.put("twitter4j.oauth.requestTokenURL", url() + "/twitter/oauth/request_token");
        p.put("twitter4j.oauth.authorizationURL", url() + "/twitter/oauth/authorize");
        p.put("twitter4j.oauth.accessTokenURL", url() + "/twitter/oauth/access_token");
        p.put("twitter4j.oauth.authenticationURL", url() + "/twitter/oauth/authenticate");
        return p;
    }

    // ---- test accessors ----

    /** The last SMS text "sent" to that phone ("08..." or "+62..."), or null. */
    public synchronized String lastSms(String phone) {
        // Normalising lets "0812..." and "+62812..." find the same entry.
        return lastSms.get(normalizePhone(phone));
    }

    /** The user's total points, or -1 for an unknown phone. */
    public synchronized int totalPoint(String phone) {
        Account a = byPhone.get(normalizePhone(phone));
        return a == null ? -1 : a.totalPoint;
    }

    /** Makes the user's access token expired, so the next call answers 401 / 401103. */
    public synchronized void expireAccessToken(String phone) {
        // The phone must belong to a registered account. An expiry of 0 makes the now() >
        // accessExpiry test in authenticate fail, while the refresh token stays valid, so the app
        // can still renew its session through auth/token.
        byPhone.get(normalizePhone(phone)).accessExpiry = 0;
    }

    /** Moves the server's clock forward (periodic regrowth, token expiry, share days). */
    public synchronized void advanceClock(long seconds) {
        // For example advanceClock(300) adds 300000 ms, which is one point of periodic regrowth
        // when recovery_interval is 300.
        clockOffset += seconds * 1000;
    }

    /** How many analytics log records were received. */
    public synchronized int logCount() {
        return logs.length();
    }

    /** The last analytics log record received, or null. */
    public synchronized JSONObject lastLog() {
        // With no records the index is -1, and optJSONObject answers null for an index out of
        // range.
        return logs.optJSONObject(logs.length() - 1);
    }

    /** How many ad activity reports (impressions, clicks, views) were received. */
    public synchronized int activityCount() {
        return activityCount;
    }

    /** How many ad activity reports of that activity_type were received. */
    public synchronized int activityCount(String type) {
        return activityCounts.getOrDefault(type, 0);
    }

    /** The text of the last tweet posted to the Twitter stand-in, or null. */
    public synchronized String lastTweet() {
        return twitter.lastStatus();
    }

    // ---- plumbing ----

    long now() {
        // Every time-based rule reads this instead of the system clock, so advanceClock shifts
        // them all at once.
        return System.currentTimeMillis() + clockOffset;
    }

    String newToken() {
        // BigInteger(128, random) is never negative and below 2^128, so zero-padded hex always
        // gives exactly 32 characters.
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private void handle(HttpExchange ex) throws IOException {
        // Holds the answer to send, whether it came from a route or from a caught error.
        Resp resp;
        try {
            Req r = new Req(ex);
            // Only one route runs at a time, and the synchronized test accessors share this
            // monitor, so they observe state between whole requests. Building the Req above stays
            // outside the lock.
            synchronized (this) {
                resp = route(r);
            }
        } catch (ApiError e) {
            // ApiError is unchecked and caught ahead of the general RuntimeException branch, so it
            // keeps its own status and code instead of becoming a 500.
            resp = e.toResp();
        } catch (JSONException e) {
            // Any missing or mistyped field read with a getX call on the request or catalogue JSON
            // ends here as a 400 with code 400100.
            resp = new ApiError(400, 400100, "Permintaan tidak valid", "bad request: " + e.getMessage()).toResp();
        } catch (RuntimeException e) {
            // Any other failure during routing, such as a null access, is answered as a 500 with
            // the exception text.
            resp = new ApiError(500, 500, "Terjadi kesalahan pada server", e.toString()).toResp();
        }
        // The exchange is closed in finally, so it is released even when sending the body fails.
        try {
            resp.send(ex);
        } finally {
            ex.close();
        }
    }

    /**
     * Prefixes are tested in order: API, Twitter, images, mission pages, then exact paths. An
     * image path without the .png suffix falls through to the switch and gets 404.
     */
    private Resp route(Req r) throws JSONException, IOException {
        String p = r.path;
        if (p.startsWith(API)) {
            return api(r, p.substring(API.length()));
        }
        if (p.startsWith("/twitter/")) {
            return twitter.handle(r, p.substring("/twitter/".length()));
        }
        if (p.startsWith("/bagibagi/img/") && p.endsWith(".png")) {
            return new Resp(200, "image/png", png(p));
        }
        if (p.startsWith("/bagibagi/missions/")) {
            return missionPage(p.substring("/bagibagi/missions/".length()));
        }
        switch (p) {
            case "/scoopgs/geolocations/autodetect/":
                // The catalogue's geo object is copied through its text form, so adding traits for
                // one caller does not change the shared catalogue.
                JSONObject geo = new JSONObject(catalogue.getJSONObject("geo").toString());
                geo.put("traits", new JSONObject().put("ip_address", r.remoteIp()));
                return Resp.json(200, geo);
            case "/bagibagi/referral/terms":
                return Resp.text(200, "text/plain", referralTerms());
            case "/bagibagi/privacy":
                return page("Kebijakan Privasi", "Kami menyimpan nomor telepon, data perangkat dan lokasi kasar"
                        + " untuk mengelola akun dan poin Anda. Data tidak dijual kepada pihak lain.");
            case "/bagibagi/terms":
                return page("Syarat dan Ketentuan", "Poin tidak dapat diuangkan dan hanya dapat ditukar dengan pulsa."
                        + " Satu akun untuk satu nomor telepon.");
            case "/bagibagi/guide":
                return page("Panduan", "Kumpulkan poin berkala, kerjakan misi, buka peti harta, lalu tukar poin"
                        + " dengan pulsa di halaman utama.");
            default:
                throw notFound(r);
        }
    }

    /**
     * For example "GET users/101/points" sets pathUser to 101 and builds the key "GET
     * users/{id}/points". Public routes are answered in the first switch; every other route must
     * pass PRIVATE_ROUTES and authenticate before the second switch runs.
     */
    private Resp api(Req r, String path) throws JSONException {
        Integer pathUser = null;
        Matcher m = USER_PATH.matcher(path);
        if (m.matches()) {
            pathUser = Integer.valueOf(m.group(1));
            path = "users/{id}/" + m.group(2);
        }
        JSONObject p = r.params;
        switch (r.method + " " + path) {
            case "GET config/referral":
                return Resp.json(200, referralConfig());
            case "GET config/remote": {
                JSONObject periodic = catalogue.getJSONObject("periodic");
                return Resp.json(200, referralConfig().put("max_point", periodic.getInt("max_point"))
                        .put("recovery_interval", periodic.getInt("recovery_interval")));
            }
            case "GET referrals/check": {
                // Codes are compared trimmed and upper-cased, so "bagi101 " finds "BAGI101". With
                // referral status off, even an existing code answers 404.
                Account host = byCode.get(p.optString("referral_code").trim().toUpperCase(Locale.US));
                if (host == null || !catalogue.getJSONObject("referral").getBoolean("status")) {
                    throw new ApiError(404, 400100, "Kode referral tidak ditemukan", "unknown referral code");
                }
                return Resp.json(200, new JSONObject().put("referral_code", host.referralCode).put("is_valid", true));
            }
            case "POST logs/analytics":
                // A copy is stored, so the saved record is independent of the request's params
                // object.
                logs.put(new JSONObject(p.toString()));
                return Resp.json(201, new JSONObject().put("received", 1));
            case "POST activities": {
                JSONArray list = p.optJSONArray("activities");
                // A missing activities array counts as 0. Each entry is counted under its
                // activity_type, and an entry without one is counted under the empty string that
                // optString returns.
                activityCount += list == null ? 0 : list.length();
                for (int i = 0; list != null && i < list.length(); i++) {
                    activityCounts.merge(list.getJSONObject(i).optString("activity_type"), 1, Integer::sum);
                }
                return Resp.json(201, new JSONObject().put("received", list == null ? 0 : list.length()));
            }
            case "POST auth/register":
                return register(p);
            case "POST auth/verify":
            case "POST auth/verify/resend":
                // Both paths share one handler, and the resend flag comes from the path suffix.
                return verify(p, path.endsWith("resend"));
            case "POST auth/token":
                return refreshToken(p);
            default:
                break;
        }
        // Only now is the route required to be private; checking this before authenticate means an
        // unknown route answers 404, not 401.
        if (!PRIVATE_ROUTES.matcher(r.method + " " + path).matches()) {
            throw notFound(r);
        }
        Account a = authenticate(r, pathUser);
        switch (r.method + " " + path) {
            case "GET users/{id}/points":
                return Resp.json(200, new JSONObject().put("user_id", a.id).put("total_point", a.totalPoint));
            case "GET users/{id}/periodic-points":
                return Resp.json(200, periodic(a));
            case "POST users/{id}/periodic-points/claim":
                // A missing point_claimable reads as 0, which claim rejects with 400.
                return claim(a, p.optInt("point_claimable"));
            case "GET offers":
                return offers(p);
            case "POST orders/checkout":
                return checkout(a, p);
            case "POST orders/confirm":
                return confirmOrder(a, p);
            case "POST orders/validate":
                return validateOrder(a, p);
            case "GET tasks":
                // Missions are paged 20 at a time from offset 0 unless the request says otherwise.
                return missions(a, p.optInt("limit", 20), p.optInt("offset", 0));
            case "POST tasks/complete":
                return completeTask(a, p.optInt("task_id"));
            case "GET users/{id}/histories":
                // Histories are paged 40 at a time from offset 0 unless the request says
                // otherwise.
                return histories(a, p.optInt("limit", 40), p.optInt("offset", 0));
            case "GET users/{id}/lucky":
                return luckyCheck(a);
            case "POST lucky/claim":
                return luckyClaim(a);
            case "POST lucky/counts": {
                JSONArray counts = p.optJSONArray("data_count");
                for (int i = 0; counts != null && i < counts.length(); i++) {
                    // Entries without a count add 0, and the total keeps growing across calls.
                    a.chestCount += counts.getJSONObject(i).optInt("count");
                }
                return Resp.json(201, new JSONObject().put("total_count", a.chestCount));
            }
            case "POST shares":
                return share(a, p.optInt("social_type"));
            default:
                throw notFound(r);
        }
    }

    // ---- accounts and sessions ----

    private Resp register(JSONObject p) throws JSONException {
        // For example "0812-3456-789" becomes "+628123456789", which is "+628" followed by nine
        // digits and so passes; a number with fewer than 7 or more than 11 digits after "+628"
        // fails.
        String phone = normalizePhone(p.optString("phone_number"));
        if (!phone.matches("\\+628\\d{7,11}")) {
            throw new ApiError(400, 400100, "Nomor telepon tidak valid", "phone_number must be an Indonesian mobile number");
        }
        // Normalised the same way as in referrals/check, so a code typed in lower case still
        // matches.
        String code = p.optString("referral_code").trim().toUpperCase(Locale.US);
        JSONObject referral = catalogue.getJSONObject("referral");
        Account a = byPhone.get(phone);
        // A phone that is already registered keeps its account and ignores the referral code, but
        // still gets a new SMS code and a new token pair below.
        boolean created = a == null;
        if (created) {
            Account host = code.isEmpty() ? null : byCode.get(code);
            // An unknown code is refused even when referral status is off; a known code earns the
            // bonuses only when status is on.
            if (!code.isEmpty() && host == null) {
                throw new ApiError(400, 400100, "Kode referral tidak ditemukan", "unknown referral_code " + code);
            }
            // The id is taken only after the code has been checked, so a refused registration uses
            // no id.
            int id = nextUserId++;
            // codes have 6+ characters: the login page checks no shorter code
            a = new Account(id, phone, "BAGI" + id, provider(phone));
            // A new user's periodic points start at start_point and begin to regrow from this
            // moment.
            JSONObject periodic = catalogue.getJSONObject("periodic");
            a.periodicBase = periodic.getInt("start_point");
            a.periodicSince = now();
            byPhone.put(phone, a);
            byId.put(id, a);
            byCode.put(a.referralCode, a);
            if (host != null && referral.getBoolean("status")) {
                a.referredBy = host;
                a.record(referral.getInt("register_points"), Account.GAIN_REFERRAL, "Bonus kode referral " + code, created());
                host.record(referral.getInt("host_points"), Account.GAIN_REFERRAL, "Teman bergabung dengan kode Anda", created());
            }
        }
        // The app says "false" when the number is the SIM's own number: then no SMS is needed.
        boolean needVerification = !"false".equals(p.optString("is_need_verification"));
        // Any value other than the exact text "false", including a missing field, sends a new SMS
        // code.
        if (needVerification) {
            sendCode(a);
        } else {
            a.verified = true;
        }
        issueTokens(a);
        // Tokens are issued whether or not the phone is verified yet; every call replaces the
        // previous pair, so older tokens stop working.
        JSONObject body = tokens(a)
                .put("phone_number", a.phone)
                .put("scope", p.optString("scope", "can_read_write_public_ext"))
                .put("user_id", a.id)
                .put("referral_code", a.referralCode)
                .put("provider", a.provider == null ? JSONObject.NULL : a.provider)
                .put("is_need_verification", needVerification);
        // 201 tells a new account apart from a returning one; the body is the same shape in both
        // cases.
        return Resp.json(created ? 201 : 200, body);
    }

    /**
     * A resend replaces the stored code, so only the newest code verifies. A successful check
     * clears the code, so the same code sent again gets 400103.
     */
    private Resp verify(JSONObject p, boolean resend) throws JSONException {
        Account a = byPhone.get(normalizePhone(p.optString("phone_number")));
        if (a == null) {
            throw new ApiError(404, 400100, "Nomor telepon belum terdaftar", "unknown phone_number");
        }
        if (resend) {
            sendCode(a);
            return Resp.json(200, new JSONObject().put("phone_number", a.phone).put("sms_sent", true));
        }
        if (a.smsCode == null || !a.smsCode.equals(p.optString("passcode").trim())) {
            throw new ApiError(400, 400103, "Kode verifikasi salah", "passcode does not match the last code sent");
        }
        a.smsCode = null;
        a.verified = true;
        return Resp.json(200, new JSONObject().put("phone_number", a.phone).put("is_verified", true));
    }

    /**
     * user_id, grant_type and the current refresh token must all match. issueTokens then replaces
     * both tokens, so each refresh token works once and the previous access token is refused from
     * then on.
     */
    private Resp refreshToken(JSONObject p) throws JSONException {
        Account a = byId.get(p.optInt("user_id"));
        if (a == null || !"refresh_token".equals(p.optString("grant_type"))
                || a.refreshToken == null || !a.refreshToken.equals(p.optString("refresh_token"))) {
            throw new ApiError(401, 400113, "Sesi Anda tidak berlaku, silakan masuk lagi", "refresh_token refused");
        }
        issueTokens(a);
        return Resp.json(200, tokens(a));
    }

    private void sendCode(Account a) {
        // 1000 + nextInt(9000) gives 1000 to 9999, always four digits.
        a.smsCode = String.valueOf(1000 + random.nextInt(9000));
        lastSms.put(a.phone, "BAGIBAGI: " + a.smsCode + " adalah kode konfirmasi akun BagiBagi Anda."
                + " Jangan berikan kode ini kepada siapa pun.");
    }

    private void issueTokens(Account a) {
        a.accessToken = newToken();
        a.refreshToken = newToken();
        // The lifetime is access_token_ttl seconds from the catalogue, 3600 when it is absent.
        a.accessExpiry = now() + catalogue.optLong("access_token_ttl", 3600) * 1000;
    }

    private JSONObject tokens(Account a) throws JSONException {
        // expires_in is the time left, truncated to whole seconds: 3600 right after issue with the
        // default TTL, and less once the clock has moved.
        return new JSONObject().put("access_token", a.accessToken).put("refresh_token", a.refreshToken)
                .put("token_type", "Bearer").put("expires_in", (a.accessExpiry - now()) / 1000);
    }

    /** The account of a valid Bearer token; a path user id must be that account's. */
    private Account authenticate(Req r, Integer pathUser) {
        // The header is "Bearer " and base64 of "101:token". Bad base64 or a non-numeric id raises
        // IllegalArgumentException (NumberFormatException is one), and a missing colon makes
        // substring(0, -1) throw; every one of these leaves the account null and so answers 401.
        String header = r.header("Authorization");
        Account a = null;
        String token = null;
        if (header != null && header.startsWith("Bearer ")) {
            try {
                String pair = new String(Base64.getDecoder().decode(header.substring(7).trim()), StandardCharsets.UTF_8);
                int colon = pair.indexOf(':');
                a = byId.get(Integer.valueOf(pair.substring(0, colon)));
                token = pair.substring(colon + 1);
            } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                a = null;
            }
        }
        // A null account stops the test before token is read, and once the account is found token
        // is always set, so the equals never runs on null.
        if (a == null || !token.equals(a.accessToken) || now() > a.accessExpiry) {
            throw new ApiError(401, 401103, "Sesi Anda telah berakhir", "access token expired or refused");
        }
        // a.id is an int, so the Integer is unboxed and compared by value; a token for user 101 on
        // a path for 102 gets 403.
        if (pathUser != null && pathUser != a.id) {
            throw new ApiError(403, 400113, "Sesi Anda tidak berlaku", "user id in the path is not the token's user");
        }
        return a;
    }

    private JSONObject provider(String phone) throws JSONException {
        // The local form drops "+62" and restores the leading 0: "+628123..." becomes "08123...".
        // Providers are tried in catalogue order and the first matching prefix wins; no match
        // leaves the account without a provider.
        String local = "0" + phone.substring(3);
        JSONArray providers = catalogue.getJSONArray("providers");
        for (int i = 0; i < providers.length(); i++) {
            JSONObject pr = providers.getJSONObject(i);
            JSONArray prefixes = pr.getJSONArray("prefixes");
            for (int j = 0; j < prefixes.length(); j++) {
                if (local.startsWith(prefixes.getString(j))) {
                    return new JSONObject().put("id", pr.getInt("id")).put("name", pr.getString("name"));
                }
            }
        }
        return null;
    }

    /** "08123..." / "628123..." / "+628123..." -> "+628123...". */
    static String normalizePhone(String phone) {
        // Every non-digit is stripped first: "+62 812" gives "62812" and "0812" gives "62812", so
        // both end as "+62812". A null phone gives "+".
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) {
            digits = "62" + digits.substring(1);
        }
        return "+" + digits;
    }

    /**
     * A new object on every call, so config/remote can add its fields without touching the
     * catalogue.
     */
    private JSONObject referralConfig() throws JSONException {
        JSONObject ref = catalogue.getJSONObject("referral");
        return new JSONObject().put("referral_status", ref.getBoolean("status"))
                .put("referral_register_points", ref.getInt("register_points"))
                .put("referral_host_points", ref.getInt("host_points"))
                .put("referral_claim_points", ref.getInt("claim_points"));
    }

    // ---- points ----

    private int periodicNow(Account a) throws JSONException {
        JSONObject cfg = catalogue.getJSONObject("periodic");
        // Whole intervals since periodicSince, capped at max_point: with recovery_interval 300,
        // 1000 s elapsed and periodicBase 2, grown is 3 and the result 5. The 1000L keeps the
        // multiplication in long.
        long grown = (now() - a.periodicSince) / (cfg.getInt("recovery_interval") * 1000L);
        return (int) Math.min(cfg.getInt("max_point"), a.periodicBase + grown);
    }

    private JSONObject periodic(Account a) throws JSONException {
        JSONObject cfg = catalogue.getJSONObject("periodic");
        long interval = cfg.getInt("recovery_interval") * 1000L;
        // A full collector shows a whole interval left; otherwise the time left is the rest of the
        // interval in progress.
        int current = periodicNow(a);
        // time until the next point; a full collector shows a whole interval
        long left = current >= cfg.getInt("max_point") ? interval : interval - (now() - a.periodicSince) % interval;
        // With interval 300 s and 1000 s elapsed, 1000 % 300 leaves 100 s done and 200000 ms left,
        // which formats as "03:20" (200000 / 60000 = 3 and 200 % 60 = 20).
        return new JSONObject().put("max_point", cfg.getInt("max_point"))
                .put("recovery_interval", cfg.getInt("recovery_interval"))
                .put("current_point", current)
                .put("recovery_time", String.format(Locale.US, "%02d:%02d", left / 60000, left / 1000 % 60));
    }

    /**
     * For example current 5 and point_claimable 10 claim 5; a claim of 0 or a negative one, or
     * nothing available, is refused with 400.
     */
    private Resp claim(Account a, int claimable) throws JSONException {
        JSONObject cfg = catalogue.getJSONObject("periodic");
        long interval = cfg.getInt("recovery_interval") * 1000L;
        int current = periodicNow(a);
        // The claim is capped at what has grown, so asking for more never overdraws the collector.
        int claimed = Math.min(claimable, current);
        if (claimed <= 0) {
            throw new ApiError(400, 400100, "Belum ada poin untuk diklaim", "point_claimable must be > 0 and available");
        }
        // keep the progress toward the next point unless the collector was full
        a.periodicSince = current >= cfg.getInt("max_point") ? now() : now() - (now() - a.periodicSince) % interval;
        // periodicSince above is moved first: with 1000 s elapsed and interval 300 it becomes now
        // minus 100 s, keeping that progress, while a full collector restarts from now. The
        // remainder then regrows from periodicBase, 5 - 5 = 0 in the example.
        a.periodicBase = current - claimed;
        a.record(claimed, Account.GAIN_PERIODIC, "Klaim poin berkala", created());
        // The host's bonus is paid only on the first claim; the flag is set even without a
        // referrer, so it never pays later.
        if (!a.firstClaimDone && a.referredBy != null) {
            int bonus = catalogue.getJSONObject("referral").getInt("claim_points");
            a.referredBy.record(bonus, Account.GAIN_REFERRAL, "Teman Anda mengklaim poin pertamanya", created());
        }
        a.firstClaimDone = true;
        // periodic(a) is computed after the reset, so the reply already shows the emptied
        // collector.
        return Resp.json(200, periodic(a).put("total_point", a.totalPoint).put("point_claimed", claimed));
    }

    private Resp share(Account a, int socialType) throws JSONException {
        // The first ten characters of created() are the UTC date, so a day ends at UTC midnight
        // and advanceClock(86400) always reaches a new day.
        String day = created().substring(0, 10);
        int awarded = 0;
        // The day is kept per social_type, so Facebook and Twitter each pay once a day; a repeat
        // on the same day answers 200 with point_reward 0 instead of an error.
        if (!day.equals(a.lastShareDay.get(socialType))) {
            awarded = catalogue.getInt("share_points");
            a.lastShareDay.put(socialType, day);
            a.record(awarded, Account.GAIN_SHARE, socialType == 1 ? "Berbagi ke Facebook"
                    : socialType == 2 ? "Berbagi ke Twitter" : "Berbagi ke teman", created());
        }
        return Resp.json(200, new JSONObject().put("total_point", a.totalPoint).put("point_reward", awarded));
    }

    /**
     * An offset past the end or a limit of 0 or less answers 204 with no body.
     */
    private Resp histories(Account a, int limit, int offset) throws JSONException {
        List<JSONObject> all = a.histories;
        if (offset >= all.size() || limit <= 0) {
            return Resp.noContent();
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            // Index size - 1 - i walks from the newest record: with 5 records, offset 0 and limit
            // 2 give ids 5 and 4, and offset 4 gives id 1.
            page.put(all.get(all.size() - 1 - i));
        }
        return Resp.json(200, new JSONObject().put("histories", page).put("metadata", resultset(all.size(), limit, offset)));
    }

    // ---- offers and orders ----

    private Resp offers(JSONObject p) throws JSONException {
        // A missing or non-positive provider_id returns the active offers of every provider.
        int provider = p.optInt("provider_id", 0);
        JSONArray all = catalogue.getJSONArray("offers");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.optBoolean("is_active") && (provider <= 0 || o.getInt("provider_id") == provider)) {
                result.put(o);
            }
        }
        // All matches are returned in one page, so count and limit are both the number of offers.
        return Resp.json(200, new JSONObject().put("response_code", 200).put("offers", result)
                .put("metadata", resultset(result.length(), result.length(), 0)));
    }

    /**
     * Used at checkout and again at validation, so an offer deactivated in between fails the
     * validation with 404.
     */
    private JSONObject offer(int id) throws JSONException {
        JSONArray all = catalogue.getJSONArray("offers");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id && all.getJSONObject(i).optBoolean("is_active")) {
                return all.getJSONObject(i);
            }
        }
        throw new ApiError(404, 400106, "Penawaran tidak tersedia", "no active offer " + id);
    }

    /**
     * Only the first order line is read. The points are checked here but spent only by
     * validateOrder, which checks them again.
     */
    private Resp checkout(Account a, JSONObject p) throws JSONException {
        JSONArray lines = p.optJSONArray("order_lines");
        if (lines == null || lines.length() == 0) {
            throw new ApiError(400, 400106, "Data pesanan tidak lengkap", "order_lines missing");
        }
        JSONObject offer = offer(lines.getJSONObject(0).optInt("offer_id"));
        if (a.totalPoint < offer.getInt("price_point")) {
            throw new ApiError(400, 400104, "Poin Anda tidak cukup", "total_point " + a.totalPoint + " < price_point");
        }
        int tempId = nextOrderId++;
        // order_number is 8800000000 + tempId (8800000001 for the first order), which does not fit
        // in an int, hence the long.
        JSONObject order = new JSONObject().put("temp_order_id", tempId)
                .put("order_number", 8800000000L + tempId)
                .put("currency_code", "IDR")
                .put("client_id", p.optInt("client_id", 2))
                .put("payment_gateway_id", p.optInt("payment_gateway_id", 1))
                .put("offer_id", offer.getInt("id"))
                .put("user_id", a.id)
                .put("status", "checkout");
        orders.put(tempId, order);
        // The reply is a copy, so price_point is not stored on the order.
        return Resp.json(201, new JSONObject(order.toString()).put("price_point", offer.getInt("price_point")));
    }

    private Resp confirmOrder(Account a, JSONObject p) throws JSONException {
        JSONObject order = orders.get(p.optInt("temp_order_id"));
        // Only an order still in "checkout" for the same user and the same numeric order_number is
        // confirmed, so a second confirm gets 404.
        if (order == null || order.getInt("user_id") != a.id || order.getLong("order_number") != p.optLong("order_number")
                || !"checkout".equals(order.getString("status"))) {
            throw new ApiError(404, 400106, "Pesanan tidak ditemukan", "no open checkout for this temp_order_id/order_number");
        }
        // order_id reuses the temp_order_id, and validateOrder looks the order up by that id.
        order.put("order_id", order.getInt("temp_order_id")).put("status", "confirmed");
        // order_number is sent back as text, and validateOrder compares it in text form.
        return Resp.json(200, new JSONObject().put("order_id", order.getInt("order_id"))
                .put("order_number", String.valueOf(order.getLong("order_number"))).put("status", "confirmed"));
    }

    /**
     * Only a "confirmed" order is paid; validating it again finds "paid" and answers 400.
     */
    private Resp validateOrder(Account a, JSONObject p) throws JSONException {
        JSONObject order = orders.get(p.optInt("order_id"));
        if (order == null || order.getInt("user_id") != a.id
                || !String.valueOf(order.getLong("order_number")).equals(p.optString("order_number"))) {
            throw new ApiError(404, 400106, "Pesanan tidak ditemukan", "unknown order_id/order_number");
        }
        if (!"confirmed".equals(order.getString("status"))) {
            throw new ApiError(400, 400106, "Pesanan sudah diproses", "order status is " + order.getString("status"));
        }
        JSONObject offer = offer(order.getInt("offer_id"));
        int price = offer.getInt("price_point");
        if (a.totalPoint < price) {
            throw new ApiError(400, 400104, "Poin Anda tidak cukup", "total_point " + a.totalPoint + " < " + price);
        }
        // Recorded with SPENT_REDEEM, which record subtracts from totalPoint; the order becomes
        // paid only after the points are spent.
        a.record(price, Account.SPENT_REDEEM, "Tukar poin: " + offer.getString("name"), created());
        order.put("status", "paid");
        return Resp.json(200, new JSONObject().put("total_point", a.totalPoint).put("status", "paid")
                .put("order_id", order.getInt("order_id")).put("order_number", String.valueOf(order.getLong("order_number"))));
    }

    // ---- missions and treasure ----

    private Resp missions(Account a, int limit, int offset) throws JSONException {
        JSONArray all = catalogue.getJSONArray("missions");
        JSONArray open = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!a.completedTasks.contains(all.getJSONObject(i).getInt("id"))) {
                open.put(all.getJSONObject(i));
            }
        }
        if (offset >= open.length() || limit <= 0) {
            return Resp.noContent();
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(open.length(), offset + limit); i++) {
            page.put(open.getJSONObject(i));
        }
        return Resp.json(200, new JSONObject().put("tasks", page).put("metadata", resultset(open.length(), limit, offset)));
    }

    private Resp completeTask(Account a, int taskId) throws JSONException {
        JSONArray all = catalogue.getJSONArray("missions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject task = all.getJSONObject(i);
            if (task.getInt("id") != taskId) {
                continue;
            }
            // Set.add returns false for a repeat, so a task pays once; an unknown id never reaches
            // this line and is not marked.
            if (!a.completedTasks.add(taskId)) {
                throw new ApiError(400, 400100, "Misi ini sudah selesai", "task " + taskId + " already completed");
            }
            int reward = task.optInt("point_reward");
            // A task with no reward is still marked complete but adds no history record.
            if (reward > 0) {
                a.record(reward, Account.GAIN_MISSION, "Misi: " + task.getString("name"), created());
            }
            return Resp.json(201, new JSONObject().put("task_id", taskId).put("point_reward", reward)
                    .put("total_point", a.totalPoint));
        }
        throw new ApiError(404, 400100, "Misi tidak ditemukan", "unknown task_id " + taskId);
    }

    /**
     * Odd-numbered checks win. A win while a reward is still unclaimed keeps that reward rather
     * than stacking a second, and 0 means nothing is pending. The reward follows luckyWins: with
     * rewards [10, 20, 50], the first win pays 10 and the win after one claim pays 20.
     */
    private Resp luckyCheck(Account a) throws JSONException {
        a.luckyChecks++;
        JSONObject body = new JSONObject();
        if (a.luckyChecks % 2 == 1) {
            JSONArray rewards = catalogue.getJSONArray("treasure_rewards");
            if (a.luckyPending == 0) {
                a.luckyPending = rewards.getInt(a.luckyWins % rewards.length());
            }
            body.put("status_code", 200101).put("user_message", "Selamat! Peti ini berisi hadiah.");
        } else {
            body.put("status_code", 200100).put("user_message", "Belum beruntung, coba lagi nanti.");
        }
        return Resp.json(200, body);
    }

    /**
     * luckyWins advances only here, so the next reward in the cycle is chosen only after this one
     * is claimed.
     */
    private Resp luckyClaim(Account a) throws JSONException {
        if (a.luckyPending == 0) {
            throw new ApiError(400, 400100, "Tidak ada hadiah untuk diklaim", "no lucky check won since the last claim");
        }
        int reward = a.luckyPending;
        a.luckyPending = 0;
        a.luckyWins++;
        a.record(reward, Account.GAIN_TREASURE, "Hadiah peti harta", created());
        return Resp.json(200, new JSONObject().put("point_reward", reward).put("total_point", a.totalPoint)
                .put("user_message", "Kamu mendapatkan " + reward + " poin!"));
    }

    // ---- pages ----

    private String referralTerms() throws JSONException {
        // Every item ends with '#' before its line break, so splitting at '#' gives one item per
        // rule.
        JSONObject ref = catalogue.getJSONObject("referral");
        // The app joins the lines without separators and splits the items at '#'.
        return "Masukkan kode referral saat mendaftar untuk mendapat " + ref.getInt("register_points") + " poin.#\n"
                + "Pemilik kode mendapat " + ref.getInt("host_points") + " poin untuk setiap teman baru.#\n"
                + "Pemilik kode mendapat " + ref.getInt("claim_points") + " poin lagi saat teman mengklaim poin pertamanya.#\n"
                + "Satu nomor telepon hanya dapat memakai satu kode referral.#\n"
                + "Kode referral tidak dapat dipakai untuk akun sendiri.#\n";
    }

    /**
     * rest is "3" or "3/done". The 5 is the length of "/done", and an id that matches no mission
     * gets a 404 page.
     */
    private Resp missionPage(String rest) throws JSONException {
        boolean done = rest.endsWith("/done");
        String id = done ? rest.substring(0, rest.length() - 5) : rest;
        JSONArray all = catalogue.getJSONArray("missions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject task = all.getJSONObject(i);
            if (String.valueOf(task.getInt("id")).equals(id)) {
                // The "</p><p>" closes the single paragraph that page opens and starts a new one,
                // so the "Selesai" link sits on its own line.
                return done ? page("Terima kasih", "Misi \"" + task.getString("name") + "\" selesai.")
                        : page(task.getString("name"), task.optString("description")
                        + "</p><p><a href=\"/bagibagi/missions/" + id + "/done\">Selesai</a>");
            }
        }
        return Resp.text(404, "text/html", "<html><body>Misi tidak ditemukan</body></html>");
    }

    /**
     * title and text are inserted as they are, so text may carry HTML, as missionPage's link does.
     */
    private static Resp page(String title, String text) {
        return Resp.text(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    /** A solid 64x64 PNG whose colour follows the name, so different images are told apart. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // The hue comes from the low 8 bits of the path's hash, so one name always gives one
        // colour; two names with the same low byte share it.
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    private static JSONObject resultset(int count, int limit, int offset) throws JSONException {
        // Wraps count, limit and offset under "resultset", the paging shape used by histories,
        // tasks and offers.
        return new JSONObject().put("resultset", new JSONObject().put("count", count).put("limit", limit).put("offset", offset));
    }

    /** "yyyy-MM-dd HH:mm:ss" in UTC, the date form the app uses. */
    private String created() {
        // A new formatter on every call, formatting now(), so advanceClock shifts history dates
        // and share days too.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(now()));
    }

    private static ApiError notFound(Req r) {
        // The same 404 answers unknown plain paths and unknown API routes, with the method and
        // path in the detail text.
        return new ApiError(404, 404, "Halaman tidak ditemukan", "no route for " + r.method + " " + r.path);
    }
}
