/*
 * Builds a fixed offers response for testing: a JSON object whose offers array holds one
 * hard-coded offer, plus response code 200, which is logged before being returned.
 */
package com.torberio.bagibagi.model;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersMock {


    /**
     * Sample values kept in mutable statics; nothing in this class reads them.
     */
    public static int sampleIdA = 6792;
    public static int sampleIdB = 678;
    public static int sampleDelayMs = 5000;


    public static JSONObject createMockOffers() {
        JSONObject json = new JSONObject();
        try {
            JSONArray offers = new  JSONArray();
            String offerA = "{\"price_idr\":\"20000.00\",\"provider_id\":2,\"offer_type\":1,\"discount_id\":null,\"name\":\"TELKOMSEL SIMPATI AS 20RB\",\"is_discount\":false,\"price_point\":100,\"price_usd\":null,\"partner_price_usd\":null,\"discount_product_code\":null,\"discount_price_idr\":null,\"platform_id\":2,\"partner_price_point\":null,\"image_normal\":null,\"offer_status\":7,\"discount_price_usd\":null,\"image_highres\":null,\"discount_price_point\":null,\"product_code\":\"S20H\",\"id\":8,\"partner_price_idr\":\"20200.00\"}";
            offers.put(new JSONObject(offerA));
            json.put("offers", offers);
            json.put("response_code", 200);
            Log.i("","offersMock:"+json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
