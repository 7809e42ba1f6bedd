/*
 * Sends the app's backend requests and answers each one through the caller's RequestCallback with
 * a tag. Every request method builds a path relative to AppConfig.apiUrl and, for POSTs, a body,
 * then passes them to get or postJson. Those, like register and requestTokenRefresh, build their
 * RequestModel through createModel, which sets the base URL, the endpoint and the headers before
 * ScoopRequestManager sends the request. The REQUESTS table only gives error logs a readable name
 * for a tag; it does not take part in sending. Two screen helpers sit at the end: one restarts the
 * app at the splash screen, the other opens the store page.
 */
package com.torberio.bagibagi.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torberio.bagibagi.SplashScreenActivity;
import com.torberio.bagibagi.manager.request.RequestParams;
import com.torberio.bagibagi.model.CountEntry;
import com.torberio.bagibagi.util.AppConfig;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.util.LuckySignature;
import com.torberio.requestlib.ScoopRequestManager;
import com.torberio.requestlib.callback.RequestCallback;
import com.torberio.requestlib.model.RequestModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

/**
 * The app's requests to its backend under AppConfig.apiUrl (/bagibagi/api/v1/). Each answers
 * its callback with the tag below (String constants, so callers may compare with ==).
 *
 *   method                     HTTP  path                                    tag
 *   requestAppConfig           GET   config/referral                         RETRIVE_REFERRAL_TAG
 *   checkReferralCode          GET   referrals/check?referral_code=C         CHECK_REFERRAL_CODE_TAG
 *   requestRemoteConfig        GET   config/remote                           RETRIVE_REMOTE_CONFIG_TAG
 *   sendAnalyticLog            POST  logs/analytics (JSON)                   the tag passed in
 *   register                   POST  auth/register (form)                    REGISTER_TAG
 *   sendVerificationCode       POST  auth/verify (JSON)                      SEND_VERIFICATION_CODE_TAG
 *   resendVerificationCode     POST  auth/verify/resend (JSON)               RESEND_VERIFICATION_CODE_TAG
 *   requestTokenRefresh        POST  auth/token (form, token refresh)        REFRESH_TOKEN_TAG
 *   requestUserPoint           GET   users/{id}/points                       the tag passed in
 *   requestPeriodicPoint       GET   users/{id}/periodic-points              the tag passed in
 *   requestClaimPeriodicPoint  POST  users/{id}/periodic-points/claim (JSON) CLAIM_PERIODIC_TAG
 *   requestOffers              GET   offers?offer_type=..&is_active=true     RETRIVE_OFFER_TAG
 *   requestCheckout            POST  orders/checkout (JSON)                  ORDER_CHECKOUT_TAG
 *   requestOrderConfirm        POST  orders/confirm (JSON)                   ORDER_CONFIRM_TAG
 *   requestPaymentValidate     POST  orders/validate (JSON)                  PAYMENT_VALIDATE_TAG
 *   requestMissions            GET   tasks?limit=L&offset=O (204 past end)   RETRIVE_MISSIONS_TAG
 *   requestPointHistories      GET   users/{id}/histories?limit=L&offset=O   RETRIVE_POINT_HISTORIES_TAG
 *   requestTreasureList        GET   users/{id}/lucky                        CHECK_LUCKY_INFO_TAG
 *   requestLuckyClaim          POST  lucky/claim (JSON)                      SEND_CLAIM_LUCKY_TAG
 *   sendTreasures              POST  lucky/counts (JSON)                     SEND_COUNT_LUCKY_TAG
 *   requestShare               POST  shares (JSON)                           SHARE_TAG
 *   ApiHelper.reportAds        POST  activities (JSON)                       SEND_ACTIVITIES_TAG
 *   SurveyRequester.submitTask POST  tasks/complete (JSON)                   SEND_TASK_COMPLETE_TAG
 * Headers: RequestParams.getHeaders, plus Authorization (AuthManager.getBearerToken) once logged in.
 * Bodies come from RequestParams.
 */
public class RequestHelper {
    /**
     * Every tag's value equals its own name, and each tag is also a key of REQUESTS. A new request
     * therefore needs both a constant here and an entry in the static block, or its errors are
     * logged under the bare tag.
     */
    public static final String RETRIVE_REFERRAL_TAG = "RETRIVE_REFERRAL_TAG";
    public static final String CHECK_REFERRAL_CODE_TAG = "CHECK_REFERRAL_CODE_TAG";
    public static final String RETRIVE_REMOTE_CONFIG_TAG = "RETRIVE_REMOTE_CONFIG_TAG";
    public static final String REGISTER_TAG = "REGISTER_TAG";
    public static final String SEND_VERIFICATION_CODE_TAG = "SEND_VERIFICATION_CODE_TAG";
    public static final String RESEND_VERIFICATION_CODE_TAG = "RESEND_VERIFICATION_CODE_TAG";
    public static final String REFRESH_TOKEN_TAG = "REFRESH_TOKEN_TAG";
    public static final String CLAIM_PERIODIC_TAG = "CLAIM_PERIODIC_TAG";
    public static final String RETRIVE_OFFER_TAG = "RETRIVE_OFFER_TAG";
    public static final String ORDER_CHECKOUT_TAG = "ORDER_CHECKOUT_TAG";
    public static final String ORDER_CONFIRM_TAG = "ORDER_CONFIRM_TAG";
    public static final String PAYMENT_VALIDATE_TAG = "PAYMENT_VALIDATE_TAG";
    public static final String RETRIVE_MISSIONS_TAG = "RETRIVE_MISSIONS_TAG";
    public static final String RETRIVE_POINT_HISTORIES_TAG = "RETRIVE_POINT_HISTORIES_TAG";
    public static final String CHECK_LUCKY_INFO_TAG = "CHECK_LUCKY_INFO_TAG";
    public static final String SEND_CLAIM_LUCKY_TAG = "SEND_CLAIM_LUCKY_TAG";
    public static final String SEND_COUNT_LUCKY_TAG = "SEND_COUNT_LUCKY_TAG";
    public static final String SHARE_TAG = "SHARE_TAG";
    public static final String SEND_ACTIVITIES_TAG = "SEND_ACTIVITIES_TAG";
    public static final String SEND_TASK_COMPLETE_TAG = "SEND_TASK_COMPLETE_TAG";

    /** The offers' type: phone credit. */
    private static final int OFFER_TYPE = 1;

    /**
     * Filled once in the static block and only read afterwards, by getTagName. Paths keep the {id}
     * placeholder, so a log line names the endpoint but not the user.
     */
    private static final HashMap<String, String> REQUESTS = new HashMap<>();

    static {
        REQUESTS.put(RETRIVE_REFERRAL_TAG, "GET config/referral");
        REQUESTS.put(CHECK_REFERRAL_CODE_TAG, "GET referrals/check");
        REQUESTS.put(RETRIVE_REMOTE_CONFIG_TAG, "GET config/remote");
        // Analytics and point requests take their tag from the caller, so these keys are literal
        // strings. A caller that passes any other tag gets that tag back unchanged from
        // getTagName.
        REQUESTS.put("ANALYTIC_BACKEND_LOG", "POST logs/analytics");
        REQUESTS.put(REGISTER_TAG, "POST auth/register");
        REQUESTS.put(SEND_VERIFICATION_CODE_TAG, "POST auth/verify");
        REQUESTS.put(RESEND_VERIFICATION_CODE_TAG, "POST auth/verify/resend");
        REQUESTS.put(REFRESH_TOKEN_TAG, "POST auth/token");
        // The plain and _SYNC tags name the same endpoint. The caller picks a tag so that one
        // callback can tell the two answers apart.
        REQUESTS.put("RETRIVE_USER_POINT_TAG", "GET users/{id}/points");
        REQUESTS.put("RETRIVE_USER_POINT_SYNC_TAG", "GET users/{id}/points");
        REQUESTS.put("RETRIVE_USER_PERIODIC_POINT_TAG", "GET users/{id}/periodic-points");
        REQUESTS.put("RETRIVE_USER_PERIODIC_POINT_SYNC_TAG", "GET users/{id}/periodic-points");
        REQUESTS.put(CLAIM_PERIODIC_TAG, "POST users/{id}/periodic-points/claim");
        REQUESTS.put(RETRIVE_OFFER_TAG, "GET offers");
        REQUESTS.put(ORDER_CHECKOUT_TAG, "POST orders/checkout");
        REQUESTS.put(ORDER_CONFIRM_TAG, "POST orders/confirm");
        REQUESTS.put(PAYMENT_VALIDATE_TAG, "POST orders/validate");
        REQUESTS.put(RETRIVE_MISSIONS_TAG, "GET tasks");
        REQUESTS.put(RETRIVE_POINT_HISTORIES_TAG, "GET users/{id}/histories");
        REQUESTS.put(CHECK_LUCKY_INFO_TAG, "GET users/{id}/lucky");
        REQUESTS.put(SEND_CLAIM_LUCKY_TAG, "POST lucky/claim");
        REQUESTS.put(SEND_COUNT_LUCKY_TAG, "POST lucky/counts");
        REQUESTS.put(SHARE_TAG, "POST shares");
        REQUESTS.put(SEND_ACTIVITIES_TAG, "POST activities");
        REQUESTS.put(SEND_TASK_COMPLETE_TAG, "POST tasks/complete");
        REQUESTS.put("RETREIVE_LOCATION_TAG", "GET scoopgs/geolocations/autodetect/");
    }

    //region requests
    public static void requestAppConfig(Context ctx, RequestCallback cb) {
        get(ctx, RETRIVE_REFERRAL_TAG, "config/referral", cb);
    }

    /**
     * The code is URL-encoded so that spaces, & or = typed by the user stay inside the query
     * value. For example, "AB 12&x" is sent as referral_code=AB+12%26x, and null is sent as an
     * empty value.
     */
    public static void checkReferralCode(Context ctx, String referralCode, RequestCallback cb) {
        get(ctx, CHECK_REFERRAL_CODE_TAG, "referrals/check?referral_code=" + encode(referralCode), cb);
    }

    public static void requestRemoteConfig(Context ctx, RequestCallback cb) {
        get(ctx, RETRIVE_REMOTE_CONFIG_TAG, "config/remote", cb);
    }

    /** The tracking log; the tag is "ANALYTIC_BACKEND_LOG" or a queued row's key. */
    public static void sendAnalyticLog(Context ctx, Object tag, String body, RequestCallback cb) {
        // The tag is passed through as it is, and the body must already be a JSON string.
        postJson(ctx, tag, "logs/analytics", body, cb);
    }

    public static void register(String phone, String referralCode, Context ctx, RequestCallback cb) {
        // authorized is false, so no Authorization header goes out even when an old session
        // exists.
        RequestModel model = createModel(ctx, "auth/register", false);
        // Registration sends form params through setParams, not a JSON body like the postJson
        // requests.
        model.setParams(RequestParams.buildAuthRegisterParams(phone, referralCode, ctx));
        new ScoopRequestManager(REGISTER_TAG, ctx, model, cb).requestPOST();
    }

    public static void sendVerificationCode(Context ctx, String code, RequestCallback cb) {
        // The true flag together with the code marks a real verification; resendVerificationCode
        // calls the same builder with null and false.
        postJson(ctx, SEND_VERIFICATION_CODE_TAG, "auth/verify", RequestParams.buildVerifyParams(code, true, ctx), cb);
    }

    /** The number sent is the one stored at registration. */
    public static void resendVerificationCode(Context ctx, String phoneNumber, RequestCallback cb) {
        // The body comes from the same builder as sendVerificationCode, called with no code and
        // the flag false.
        postJson(ctx, RESEND_VERIFICATION_CODE_TAG, "auth/verify/resend", RequestParams.buildVerifyParams(null, false, ctx), cb);
    }

    /** Refreshes the session's tokens (answered with access_token and refresh_token). */
    public static void requestTokenRefresh(Context ctx, RequestCallback cb) {
        AuthManager auth = new AuthManager(ctx);
        // This request is authorized, so the current bearer token is attached if the user is
        // logged in.
        RequestModel model = createModel(ctx, "auth/token", true);
        // The user id and the refresh token are read from AuthManager when the call is made, and
        // sent as form params.
        model.setParams(RequestParams.buildRefreshTokenParams(auth.getUserId(), auth.getRefreshToken(ctx)));
        new ScoopRequestManager(REFRESH_TOKEN_TAG, ctx, model, cb).requestPOST();
    }

    /**
     * The same endpoint is shared by several tags chosen by the caller, such as the plain and
     * _SYNC point tags in REQUESTS.
     */
    public static void requestUserPoint(Context ctx, int userId, String tag, RequestCallback cb) {
        get(ctx, tag, "users/" + userId + "/points", cb);
    }

    public static void requestPeriodicPoint(Context ctx, int userId, String tag, RequestCallback cb) {
        get(ctx, tag, "users/" + userId + "/periodic-points", cb);
    }

    public static void requestClaimPeriodicPoint(Context ctx, int claimablePoints, RequestCallback cb) {
        int userId = new AuthManager(ctx).getUserId();
        // The time is read once so that the body and the signature carry the same seconds value.
        // Reading the clock twice could cross a second boundary and give a pair that does not
        // match.
        int signatureTime = currentSeconds();
        String body = RequestParams.buildClaimParams(userId, claimablePoints, signatureTime,
                LuckySignature.buildClaimSignature(userId, signatureTime));
        // The user id appears in both the path and the body, and both come from the same
        // AuthManager read.
        postJson(ctx, CLAIM_PERIODIC_TAG, "users/" + userId + "/periodic-points/claim", body, cb);
    }

    public static void requestOffers(Context ctx, RequestCallback cb) {
        // The query is built from the fixed OFFER_TYPE, the platform id and the session's partner
        // id, so it changes with the logged-in partner.
        String query = RequestParams.buildOfferQuery(OFFER_TYPE, ConstantStrings.getPlatformId(), new AuthManager(ctx).getPartnerId());
        get(ctx, RETRIVE_OFFER_TAG, "offers?" + query, cb);
    }

    public static void requestCheckout(Context ctx, int offerId, RequestCallback cb) {
        postJson(ctx, ORDER_CHECKOUT_TAG, "orders/checkout", RequestParams.buildCheckoutParams(ctx, offerId), cb);
    }

    /**
     * The confirm body is built by the caller and sent as it is.
     */
    public static void requestOrderConfirm(Context ctx, String body, RequestCallback cb) {
        postJson(ctx, ORDER_CONFIRM_TAG, "orders/confirm", body, cb);
    }

    public static void requestPaymentValidate(Context ctx, int orderId, String orderNumber, RequestCallback cb) {
        // The body carries both the numeric order id and the order number.
        postJson(ctx, PAYMENT_VALIDATE_TAG, "orders/validate", RequestParams.buildOrderParams(ctx, orderId, orderNumber), cb);
    }

    /**
     * limit and offset are put into the query unchecked; limit 10 with offset 20 asks for the
     * third page of ten. Past the end the server answers 204, so callers must handle a reply
     * without data.
     */
    public static void requestMissions(Context ctx, int limit, int offset, RequestCallback cb) {
        get(ctx, RETRIVE_MISSIONS_TAG, "tasks?limit=" + limit + "&offset=" + offset, cb);
    }

    public static void requestPointHistories(Context ctx, int limit, int offset, RequestCallback cb) {
        // Unlike requestUserPoint, the user id is read from the current session rather than passed
        // in.
        int userId = new AuthManager(ctx).getUserId();
        get(ctx, RETRIVE_POINT_HISTORIES_TAG, "users/" + userId + "/histories?limit=" + limit + "&offset=" + offset, cb);
    }

    /** The lucky check of the treasure screen. */
    public static void requestTreasureList(Context ctx, RequestCallback cb) {
        get(ctx, CHECK_LUCKY_INFO_TAG, "users/" + new AuthManager(ctx).getUserId() + "/lucky", cb);
    }

    /** Claims the lucky reward. */
    public static void requestLuckyClaim(Context ctx, RequestCallback cb) {
        int userId = new AuthManager(ctx).getUserId();
        // RequestParams.buildSignedParams signs the body with the user id and the current seconds.
        postJson(ctx, SEND_CLAIM_LUCKY_TAG, "lucky/claim", RequestParams.buildSignedParams(userId, currentSeconds()), cb);
    }

    public static void sendTreasures(Context ctx, List<CountEntry> counts, RequestCallback cb) {
        int userId = new AuthManager(ctx).getUserId();
        // The counts list and a fresh timestamp go into one body; an empty list is sent as well.
        postJson(ctx, SEND_COUNT_LUCKY_TAG, "lucky/counts", RequestParams.buildCountLuckyParams(userId, counts, currentSeconds()), cb);
    }

    public static void requestShare(Context ctx, int socialType, RequestCallback cb) {
        // socialType is passed to RequestParams to say which network was shared to.
        postJson(ctx, SHARE_TAG, "shares", RequestParams.buildSocialParams(ctx, socialType), cb);
    }

    /**
     * Public so that ApiHelper and SurveyRequester send with the same headers. The request is
     * always authorized, and the body string is set as the JSON body without any checks.
     */
    public static void postJson(Context ctx, Object tag, String path, String body, RequestCallback cb) {
        RequestModel model = createModel(ctx, path, true);
        model.setJsonBody(body);
        new ScoopRequestManager(tag, ctx, model, cb).requestPOST();
    }

    private static void get(Context ctx, Object tag, String path, RequestCallback cb) {
        // Every GET built here is authorized, including the config and referral checks that run
        // before login; they simply go out without the token.
        new ScoopRequestManager(tag, ctx, createModel(ctx, path, true), cb).requestGET();
    }

    /**
     * The Authorization header is added only when authorized is true and AuthManager reports a
     * login. A logged-out user's authorized request is still sent, just without the token.
     */
    private static RequestModel createModel(Context ctx, String path, boolean authorized) {
        RequestModel model = new RequestModel();
        model.setBaseUrl(AppConfig.apiUrl);
        model.setEndPointUrl(path);
        HashMap<String, String> headers = RequestParams.getHeaders(ctx);
        // A new AuthManager for each request, so the login state and the token are read at the
        // moment of sending.
        AuthManager auth = new AuthManager(ctx);
        if (authorized && auth.isLoggedIn()) {
            headers.put("Authorization", auth.getBearerToken());
        }
        model.setHeaders(headers);
        return model;
    }

    private static int currentSeconds() {
        // Unix time in whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000. The int cast
        // holds while the seconds stay below 2,147,483,647.
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static String encode(String value) {
        try {
            // Java platforms must support UTF-8, so the catch is not expected to run. If it does,
            // it throws rather than building a query from a partial value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
    //endregion

    /**
     * Readable name of a request for error logs: its method and path, or the tag itself when the
     * tag is not one of the requests (queued analytics rows use their date as tag).
     */
    public static String getTagName(Object tag, Context ctx) {
        // Only String tags are looked up. A String missing from REQUESTS, or any other object,
        // falls back to String.valueOf, which turns null into "null". For example, REGISTER_TAG
        // gives "POST auth/register".
        String request = tag instanceof String ? REQUESTS.get(tag) : null;
        return request != null ? request : String.valueOf(tag);
    }

    /** The action of the error-400108 dialog: start the app over at the splash screen. */
    public static void returnToSplash(Activity activity) {
        activity.startActivity(new Intent(activity, SplashScreenActivity.class));
        // finish removes the current screen, so Back from the splash screen does not return to it.
        activity.finish();
    }

    /** Opens the app's store page, in the store app or else in the browser. */
    public static void openRatingPage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme needs a store app to handle it. Without one, startActivity throws
            // ActivityNotFoundException.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // The https store page opens in a browser instead. If nothing handles that either,
            // this call throws.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
