/*
 * Builds the request bodies, query strings and headers that the app's network layer sends for
 * registration, token refresh, offers, checkout, order confirmation, tracking, social,
 * verification, claims, activities, tasks and lucky counts. Each static builder reads identity
 * from AuthManager and device data from ConstantStrings. Location comes from LocationUtils or from
 * a JSON blob saved in the "com.torberio.pulsa" preferences under "pref.pulsa.json.location". Most
 * builders return JSONObject.toString(); the register and refresh builders return String maps, and
 * getHeaders returns a header map. JSON errors are caught and printed, so a builder returns
 * whatever it had put before the failure rather than throwing.
 */
package com.torberio.bagibagi.manager.request;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.util.Log;

import com.torberio.bagibagi.Application.AppDelegate;
import com.torberio.bagibagi.manager.AuthManager;
import com.torberio.bagibagi.manager.LocationUtils;
import com.torberio.bagibagi.manager.OrderConfirmHandler;
import com.torberio.bagibagi.model.CountEntry;
import com.torberio.bagibagi.model.Task;
import com.torberio.bagibagi.util.ConstantStrings;
import com.torberio.bagibagi.util.LuckySignature;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams {
    /**
     * Mutable static values: ACTIVITY_TYPE is the activity_type sent by buildTrackingParams, and
     * CLIENT_ID is the client_id inside the User-Agent JSON built by getHeaders, while the other
     * builders read the client id from ConstantStrings.getClientId().
     */
    public static int ACTIVITY_TYPE = 1;
    public static int CLIENT_ID = 2;

    //region Register
    public static HashMap<String, String> buildAuthRegisterParams(String mobilePhoneNumber, String referralCode, Context context) {
        // Every value is stored as a String, so the numeric client id is converted first;
        // referral_code is added only when the caller passes a non-null, non-empty code.
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("phone_number", mobilePhoneNumber);
        params.put("scope", "can_read_write_public_ext");
        params.put("client_id", String.valueOf(ConstantStrings.getClientId()));
        params.put("device_mid", ConstantStrings.getDeviceMid(context));
        params.put("device_imei", ConstantStrings.getDeviceImei(context));
        params.put("device_model", ConstantStrings.getDeviceModel());
        params.put("device_mac_address", ConstantStrings.getMacAddress(context));

        if (referralCode != null && !referralCode.isEmpty()) {
            params.put("referral_code", referralCode);
        }

        //region verifikasi

        boolean isNeedVerification = isNeedVerification(context, mobilePhoneNumber);
        // The flag is sent as the text "true" or "false".
        params.put("is_need_verification", String.valueOf(isNeedVerification));
        //endregion

        Log.d("", "prepareParamAuthRegister:" + params.toString());
        return params;
    }

    /**
     * Skips verification only when the typed number, rewritten to the saved international form,
     * matches the number already stored by ConstantStrings. For example, typed "0811" becomes
     * "+62" + "811" = "+62811"; if the saved number is "+62811" the result is false, otherwise
     * true.
     */
    private static boolean isNeedVerification(Context context, String mobilePhoneNumber) {
        String prevCountryMobileCode = "+62";
        boolean isNeedVerification;
        String savedMobilePhoneNumber = ConstantStrings.getPhoneNumber(context);
        // A number not starting with "0", or no saved number at all, always needs verification.
        if (mobilePhoneNumber.substring(0, 1).equals("0") && savedMobilePhoneNumber != null && !savedMobilePhoneNumber.isEmpty()) {
            String newMobilePhoneNumber = prevCountryMobileCode + mobilePhoneNumber.substring(1, mobilePhoneNumber.length());

            Log.d("", "isNeedVerification:" + newMobilePhoneNumber);

            if (newMobilePhoneNumber.equals(savedMobilePhoneNumber)) {
                isNeedVerification = false;
            } else {
                isNeedVerification = true;
            }
        } else {
            isNeedVerification = true;
        }
        return isNeedVerification;
    }
    //endregion

    //region OFFER
    public static String buildOfferQuery(int offerType, int platformID, int providerID) {
        // The ids are ints, so no URL encoding is needed; for example (1, 2, 3) gives
        // "offer_type=1&platform_id=2&provider_id=3&is_active=true".
        return "offer_type=" + offerType + "&platform_id=" + platformID + "&provider_id=" + providerID + "&is_active=true";
    }
    //endregion

    //region Refresh Token
    public static HashMap<String, String> buildRefreshTokenParams(int userId, String refreshToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", refreshToken);
        params.put("user_id", String.valueOf(userId));
        // The two scopes are joined with a literal "+" inside one value.
        params.put("scope", "can_read_write_public_ext+can_redem_points");
        return params;
    }
    //endregion

    //region Checkout
    public static String buildCheckoutParams(Context context, int offerId) {
        // The body holds user, gateway, platform, client and provider ids, a one-element
        // order_lines array for offerId, and a one-element user_info array describing the device
        // and its location.
        JSONObject params = new JSONObject();
        AuthManager authManager = new AuthManager(context);
        try {
            params.put("user_id", authManager.getUserId());
            params.put("payment_gateway_id", OrderConfirmHandler.defaultOrderType);
            params.put("platform_id", ConstantStrings.getPlatformId());
            params.put("client_id", ConstantStrings.getClientId());
            params.put("provider_id", authManager.getPartnerId());

            JSONArray orderLines = new JSONArray();
            JSONObject orderLine = new JSONObject();
            orderLine.put("offer_id", offerId);
            orderLines.put(orderLine);


            // The saved location blob is parsed once here and reused below, both for country, IP
            // and city and as the fallback when no live fix exists.
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.torberio.pulsa", Context.MODE_PRIVATE);
            // with no saved location the order still goes out, without the fields read from it
            JSONObject location = new JSONObject();

            JSONArray userInfos = new JSONArray();
            JSONObject userInfo = new JSONObject();
            try {
                // An empty or malformed string makes the JSONObject constructor throw, so location
                // stays the empty object. A missing key stops the block partway, and any fields
                // already put into userInfo remain.
                location = new JSONObject(
                        prefs.getString("pref.pulsa.json.location", ""));
                userInfo.put("user_country", location.getJSONObject("country").getString("name"));
                userInfo.put("ip_address", location.getJSONObject("traits").getString("ip_address"));
                userInfo.put("user_city", location.getJSONObject("city").getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            userInfo.put("os_version", ConstantStrings.getOsVersion());
            userInfo.put("client_version", ConstantStrings.getClientVersion(context));
            userInfo.put("device_model", ConstantStrings.getDeviceModel());

            // With a live fix, zipcode, state, latitude and longitude are filled only when
            // geocoding returns at least one address; with no addresses none of the four is sent.
            if (LocationUtils.hasLocation(context)) {
                double latitude = LocationUtils.getLatitude(context);
                double longitude = LocationUtils.getLongitude(context);
                List<Address> addressList = LocationUtils.getAddressList(latitude, longitude, context);

                if (addressList != null && !addressList.isEmpty()) {
                    userInfo.put("user_zipcode", LocationUtils.getPostalCode(addressList));
                    userInfo.put("user_state", LocationUtils.getAddressLine(addressList));
                    userInfo.put("latitude", String.valueOf(latitude));
                    userInfo.put("longitude", String.valueOf(longitude));
                }
            } else {
                // Without a live fix, state, latitude and longitude come from the saved blob, here
                // as doubles rather than the strings used in the live branch; on an empty blob
                // these lookups throw and the fields are left out.
                try {
                    userInfo.put("user_state", location.getJSONObject("city").getString("name"));
                    userInfo.put("latitude", location.getJSONObject("location").getDouble("latitude"));
                    userInfo.put("longitude", location.getJSONObject("location").getDouble("longitude"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            userInfos.put(userInfo);

            params.put("order_lines", orderLines);
            params.put("user_info", userInfos);

            Log.i("", "purchase-order-param checkout :" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the outer try fails before order_lines and user_info are put, the returned JSON lacks
        // both.
        return params.toString();
    }
    //endregion

    //region Order
    public static String buildOrderParams(Context context, int orderId, String orderNumber) {
        // The caller supplies the order id and number; only the user id is read from AuthManager.
        AuthManager authManager = new AuthManager(context);
        JSONObject params = new JSONObject();
        try {
            params.put("order_id", orderId);
            params.put("user_id", authManager.getUserId());
            params.put("order_number", orderNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region Confirm Purchase
    public static String buildPurchaseConfirmParams(Context context, JSONObject orderParams) {
        // Copies five fields from the order response into the confirm body and adds the current
        // user id.
        JSONObject params = new JSONObject();
        AuthManager authManager = new AuthManager(context);
        try {
            // All five reads happen before any put, so if any key is missing or has the wrong type
            // the method returns "{}".
            String currencyCode = orderParams.getString("currency_code");
            long orderNumber = orderParams.getLong("order_number");
            int tempOrderID = orderParams.getInt("temp_order_id");
            int clientID = orderParams.getInt("client_id");
            int paymentGatewayID = orderParams.getInt("payment_gateway_id");

            params.put("user_id", authManager.getUserId());
            params.put("payment_gateway_id", paymentGatewayID);
            params.put("currency_code", currencyCode);
            params.put("client_id", clientID);
            params.put("order_number", orderNumber);

            params.put("temp_order_id", tempOrderID);

            Log.i("", "purchase-order-param confirm :" + params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region Tracking
    public static String buildTrackingParams(Context context) {
        // The saved location blob supplies IP, coordinates, country and city; a live fix then
        // replaces the coordinates, followed by device fields and a timestamp.
        AuthManager authManager = new AuthManager(context);
        JSONObject params = new JSONObject();
        try {
            SharedPreferences prefs = context.getSharedPreferences(
                    "com.torberio.pulsa", Context.MODE_PRIVATE);
            params.put("activity_type", ACTIVITY_TYPE);
            params.put("user_id", authManager.getUserId());
            // If the blob is empty or a key is missing, the remaining location fields are skipped
            // but the rest of the body is still built.
            try {
                JSONObject location = new JSONObject(
                        prefs.getString("pref.pulsa.json.location", ""));
                params.put("ip_address", location.getJSONObject("traits").getString("ip_address"));
                params.put("longitude", location.getJSONObject("location").getDouble("longitude"));
                params.put("latitude", location.getJSONObject("location").getDouble("latitude"));
                params.put("country", location.getJSONObject("country").getString("name"));
                params.put("city", location.getJSONObject("city").getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("client_id", authManager.getUserId());

            // JSONObject.put replaces an existing key, so a live fix overrides the saved latitude
            // and longitude.
            if (LocationUtils.hasLocation(context)) {
                double latitude = LocationUtils.getLatitude(context);
                double longitude = LocationUtils.getLongitude(context);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
            }

            // client_id is put again here, and since put replaces the key,
            // ConstantStrings.getClientId() is the value that is sent.
            params.put("device_mid", ConstantStrings.getDeviceMid(context));
            params.put("client_id", ConstantStrings.getClientId());
            params.put("device_imei", ConstantStrings.getDeviceImei(context));
            params.put("device_model", ConstantStrings.getDeviceModel());
            params.put("device_mac_address", ConstantStrings.getMacAddress(context));
            params.put("os_version", ConstantStrings.getOsVersion());

            //region app_time
            SimpleDateFormat sdf = null;
            java.util.TimeZone tz = null;
            // app_time is the current moment formatted as "yyyy-MM-dd HH:mm:ss" in a zone with the
            // id "UTC", with no zone marker in the string.
            tz = new SimpleTimeZone(2, "UTC");
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(tz);
            params.put("app_time", sdf.format(new Date()));
            //endregion
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region SocialParam
    public static String buildSocialParams(Context context, int socialType){
        // Sends the current user id with the caller's socialType int.
        AuthManager authManager = new AuthManager(context);
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", authManager.getUserId());
            params.put("social_type", socialType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region VerifyParam
    public static String buildVerifyParams(String passcode, boolean usePasscode, Context context) {
        AuthManager authManager = new AuthManager(context);
        JSONObject params = new JSONObject();
        try {
            // The phone number comes from AuthManager, not from an argument, so it must already be
            // stored before verification.
            params.put("phone_number", authManager.getPhoneNumber());
            // With usePasscode false the passcode argument is ignored and the key is absent.
            if (usePasscode) {
                params.put("passcode", passcode);
            }
            params.put("device_mid", ConstantStrings.getDeviceMid(context));
            params.put("device_imei", ConstantStrings.getDeviceImei(context));
            params.put("device_model", ConstantStrings.getDeviceModel());
            params.put("device_mac_address", ConstantStrings.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region GetHeaders
    public static HashMap<String, String> getHeaders(Context context) {
        // The device and user JSON becomes the User-Agent header value; the coordinates go into
        // X-Location.
        JSONObject params = new JSONObject();

        try {
            AuthManager authManager = new AuthManager(context);
            params.put("user_id", authManager.getUserId());
            params.put("os_version", ConstantStrings.getOsVersion());
            params.put("client_version", ConstantStrings.getClientVersion(context));
            // Unlike the body builders, this uses the static CLIENT_ID field as a string.
            params.put("client_id", String.valueOf(CLIENT_ID));
            params.put("device_mid", ConstantStrings.getDeviceMid(context));
            params.put("device_imei", ConstantStrings.getDeviceImei(context));
            params.put("device_model", ConstantStrings.getDeviceModel());
            params.put("device_mac_address", ConstantStrings.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String xStatus = "";
        double latitude = 0;
        double longitude = 0;

        try {
            // Location is read through AppDelegate.getContext(), not the context passed in, so the
            // application context must be set up before headers are built.
            if (LocationUtils.hasLocation(AppDelegate.getContext())) {
                JSONObject location;
                latitude = LocationUtils.getLatitude(AppDelegate.getContext());
                longitude = LocationUtils.getLongitude(AppDelegate.getContext());
                Log.d("getHeaders", "GPS--> :" + latitude + "," + longitude);

                List<Address> addressList = LocationUtils.getAddressList(latitude, longitude, AppDelegate.getContext());
                // The live fix is used only when it can be geocoded to at least one address.
                if (addressList == null || addressList.isEmpty()) {
                    // fall back to the saved location; values that can't be read stay 0
                    latitude = 0;
                    longitude = 0;

                    SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences(
                            "com.torberio.pulsa", Context.MODE_PRIVATE);

                    location = new JSONObject(
                            prefs.getString("pref.pulsa.json.location", ""));

                    latitude = location.getJSONObject("location").getDouble("latitude");
                    longitude = location.getJSONObject("location").getDouble("longitude");
                }
            } else {
                SharedPreferences prefs = AppDelegate.getContext().getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);

                // Without a live fix the saved blob is the only source; if it cannot be parsed
                // both values stay 0.
                JSONObject location = new JSONObject(prefs.getString("pref.pulsa.json.location", ""));

                latitude = location.getJSONObject("location").getDouble("latitude");
                longitude = location.getJSONObject("location").getDouble("longitude");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


        HashMap<String, String> headers = new HashMap<>();
        headers.put("User-Agent", params.toString());
        // Doubles join with their default text, e.g. "-6.2,106.8", or "0.0,0.0" when no location
        // could be read.
        headers.put("X-Location", latitude + "," + longitude);
        headers.put("X-Gps-Status", xStatus);
        Log.d("getHeaders", "getHeaders:" + headers);
        return headers;
    }
    //endregion

    //region ClaimParams
    public static String buildClaimParams(int userId, int claimablePoint, int signatureTime, String signature) {
        // The signature is computed by the caller and passed through unchanged alongside the
        // values it covers.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("point_claimable", claimablePoint);
            params.put("signature_time", signatureTime);
            params.put("signature", signature);
            Log.d("PARAM_CLAIM","PARAM_CLAIM:"+params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region prepareParamCreateActivity
    public static String buildActivitiesParams(Context context, ArrayList<Task> list, String activityType) {
        // Builds one activity object per Task, all sharing the same user id, activityType and
        // saved location, collected under "activities".
        JSONObject params = new JSONObject();
        JSONArray arrayParams = new JSONArray();
        try {
            // An empty list yields {"activities":[]}.
            for (int i = 0; i < list.size(); i++) {
                Task task = list.get(i);
                JSONObject activityParams = new JSONObject();

                AuthManager authManager = new AuthManager(context);
                SharedPreferences prefs = context.getSharedPreferences("com.torberio.pulsa", Context.MODE_PRIVATE);
                // The location blob is reread and parsed for each task. A parse failure or missing
                // key on any task leaves the loop, and because "activities" is put only after the
                // loop, the method then returns "{}".
                JSONObject location = new JSONObject(prefs.getString("pref.pulsa.json.location", ""));

                activityParams.put("user_id", authManager.getUserId());
                activityParams.put("activity_type", activityType);
                activityParams.put("task_id", task.id);
                activityParams.put("start_time", task.startTime);
                activityParams.put("end_time", task.endTime);
                activityParams.put("ip_address", location.getJSONObject("traits").getString("ip_address"));
                activityParams.put("country", location.getJSONObject("country").getString("name"));
                activityParams.put("city", location.getJSONObject("city").getString("name"));
                arrayParams.put(activityParams);
            }
            // Put after the loop so the array holds every task only when all of them succeeded.
            params.put("activities", arrayParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region prepareParamTask
     public static String buildTaskParams(int userID, int taskID, String advertisingID, String adxmiId, String packages) {
        // The advertising id argument is sent under the key "advid_id".
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userID);
            params.put("task_id", taskID);
            params.put("advid_id", advertisingID);
            params.put("adxmi_id", adxmiId);
            params.put("packages", packages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion

    //region prepareParamCountLucky
    public static String buildCountLuckyParams(int userId, List<CountEntry> countEntry, int signatureTime) {
        // Sends each entry's count and creation date, plus a signature over the user, the
        // signature time and the total of all counts.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("signature_time", signatureTime);
            // The running total feeds the signature, so it must cover exactly the entries placed
            // in data_count; for counts 3 and 5 it is 8.
            int sumCount = 0;
            JSONArray array = new JSONArray();
            for (CountEntry item : countEntry) {
                JSONObject paramSub = new JSONObject();
                paramSub.put("count", item.getCount());
                paramSub.put("create_date", item.getCreateDate());
                sumCount += item.getCount();
                array.put(paramSub);
            }
            params.put("data_count", array);
            // Computed after the loop so the sum is complete; an empty list signs a sum of 0.
            String signature = LuckySignature.buildCountSignature(userId, signatureTime, sumCount);
            params.put("signature", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("prepareParamCountLucky", "prepareParamCountLucky:" + params.toString());

        return params.toString();
    }
    //endregion

    //region prepareParamSigned
    public static String buildSignedParams(int userId, int signatureTime) {
        // The signature covers only the user id and signature time, so the same pair always
        // produces the same body.
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("signature_time", signatureTime);

            String signature = LuckySignature.buildClaimSignature(userId, signatureTime);

            params.put("signature", signature);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
    //endregion
}
