/*
 * Turns product JSON into GiftModel objects: parseProducts walks an array and hands each element
 * to parseProduct, which copies fields one key at a time. Every key is optional, so an absent or
 * null value leaves that GiftModel field at its default. JSON parse errors are printed rather than
 * thrown, so callers get back a model or list, possibly only partly filled, instead of a
 * JSONException.
 */
package com.torberio.bagibagi.parser;

import android.util.Log;

import com.torberio.bagibagi.model.GiftModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {

    /**
     * These names must match the JSON field names exactly; a renamed key leaves its field at the
     * default without any error, because isNull treats a missing key as null.
     */
    static String KEY_ID = "id";
    static String KEY_NAME = "name";
    static String KEY_PROVIDER_ID = "provider_id";
    static String KEY_OFFER_TYPE = "offer_type";
    static String KEY_PRICE_POINT = "price_point";
    static String KEY_PRICE_IDR = "price_idr";
    static String KEY_PLATFORM_ID = "platform_id";
    static String KEY_PRICE_USD = "price_usd";
    static String KEY_PARTNER_PRICE_POINT = "partner_price_point";
    static String KEY_PARTNER_PRICE_IDR = "partner_price_idr";
    static String KEY_PARTNER_PRICE_USD = "partner_price_usd";
    static String KEY_DISCOUNT_PRODUCT_CODE = "discount_product_code";
    static String KEY_PRODUCT_CODE = "product_code";
    static String KEY_DISCOUNT_PRICE_POINT = "discount_price_point";
    static String KEY_DISCOUNT_ID = "discount_id";
    static String KEY_IMAGE_HIGHRES = "image_highres";
    static String KEY_IMAGE_NORMAL = "image_normal";
    static String KEY_DISCOUNT_PRICE_IDR = "discount_price_idr";
    static String KEY_DISCOUNT_PRICE_USD = "discount_price_usd";

    public ProductParser() {
    }

    /**
     * A null sourceObject throws NullPointerException, which is not caught. If a present value has
     * the wrong type, getInt or getString throws, the remaining keys are skipped, and the model is
     * returned with only the earlier fields set.
     */
    public static GiftModel parseProduct(JSONObject sourceObject){
        GiftModel targetObject = new GiftModel();
        try {
            if (!sourceObject.isNull(KEY_ID))
                targetObject.id = sourceObject.getInt(KEY_ID);
            if (!sourceObject.isNull(KEY_NAME))
                targetObject.name = sourceObject.getString(KEY_NAME);
            if (!sourceObject.isNull(KEY_PROVIDER_ID))
                targetObject.providerId = sourceObject.getInt(KEY_PROVIDER_ID);
            if (!sourceObject.isNull(KEY_OFFER_TYPE))
                targetObject.offerType = sourceObject.getInt(KEY_OFFER_TYPE);
            if (!sourceObject.isNull(KEY_PRICE_POINT))
                targetObject.pricePoint = sourceObject.getInt(KEY_PRICE_POINT);
            // Prices are read as doubles and cast to int, dropping any fraction: 15000.9 becomes
            // 15000, and a USD price of 1.99 becomes 1.
            if (!sourceObject.isNull(KEY_PRICE_IDR))
                targetObject.priceIdr = (int) sourceObject.getDouble(KEY_PRICE_IDR);
            if (!sourceObject.isNull(KEY_PLATFORM_ID))
                targetObject.platformId = sourceObject.getInt(KEY_PLATFORM_ID);
            if (!sourceObject.isNull(KEY_PRICE_USD))
                targetObject.priceUsd = (int) sourceObject.getDouble(KEY_PRICE_USD);
            if (!sourceObject.isNull(KEY_PARTNER_PRICE_IDR))
                targetObject.partnerPriceIdr = (int) sourceObject.getDouble(KEY_PARTNER_PRICE_IDR);
            if (!sourceObject.isNull(KEY_PARTNER_PRICE_USD))
                targetObject.partnerPriceUsd = (int) sourceObject.getDouble(KEY_PARTNER_PRICE_USD);
            if (!sourceObject.isNull(KEY_PARTNER_PRICE_POINT))
                targetObject.partnerPricePoint = sourceObject.getInt(KEY_PARTNER_PRICE_POINT);
            if (!sourceObject.isNull(KEY_DISCOUNT_PRICE_IDR))
                targetObject.discountPriceIdr = (int) sourceObject.getDouble(KEY_DISCOUNT_PRICE_IDR);
            if (!sourceObject.isNull(KEY_DISCOUNT_PRICE_USD))
                targetObject.discountPriceUsd = (int) sourceObject.getDouble(KEY_DISCOUNT_PRICE_USD);
            if (!sourceObject.isNull(KEY_DISCOUNT_PRODUCT_CODE))
                targetObject.discountProductCode = sourceObject.getString(KEY_DISCOUNT_PRODUCT_CODE);
            if (!sourceObject.isNull(KEY_PRODUCT_CODE))
                targetObject.productCode = sourceObject.getString(KEY_PRODUCT_CODE);
            if (!sourceObject.isNull(KEY_DISCOUNT_PRICE_POINT))
                targetObject.discountPricePoint = sourceObject.getInt(KEY_DISCOUNT_PRICE_POINT);
            if (!sourceObject.isNull(KEY_DISCOUNT_ID))
                targetObject.discountId = sourceObject.getInt(KEY_DISCOUNT_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetObject;
    }

    /**
     * Parses elements in order; if an element is not a JSON object, the loop stops there and the
     * list holds only the products before it. A null array throws NullPointerException.
     */
    public static ArrayList<GiftModel> parseProducts(JSONArray sourceArray) {
        ArrayList<GiftModel> targetArray = new ArrayList<GiftModel>();
        try {
            for (int i = 0; i < sourceArray.length(); i++) {
                JSONObject productObj = sourceArray.getJSONObject(i);

                GiftModel gift = parseProduct(productObj);
                // Logs every element with an empty tag whatever the debug setting, since it calls
                // Log directly rather than going through AppLogger.
                Log.i("", "parsedArrayFromArray pricePoint :" + gift.pricePoint + " providerID " + gift.providerId + " priceIDR "+ gift.priceIdr);

                targetArray.add(parseProduct(productObj));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return targetArray;
    }

}
