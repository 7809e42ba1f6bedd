package com.torberio.bagibagi.model;

/**
 * One redeemable offer as ProductParser fills it. pricePoint is the cost in points and priceIdr the
 * phone-credit value in rupiah.
 */
public class GiftModel {

    public int id;
    public String name;
    public int providerId;
    public int offerType;
    public int pricePoint;
    public int priceIdr;
    public int platformId;
    public int priceUsd;
    public int partnerPriceIdr;
    public int partnerPriceUsd;
    public int partnerPricePoint;
    public int discountPriceIdr;
    public int discountPriceUsd;
    public String discountProductCode;
    public String productCode;
    public int discountPricePoint;
    public int discountId;

    public GiftModel() {
    }
}
