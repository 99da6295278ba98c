/*
 * The refund, DCC confirmation and subscription answers extend this class without adding fields,
 * so a change here changes all four.
 */
package com.melnotro.androidsdk.Model.PTPVRequests.Purchase;

import com.google.gson.annotations.SerializedName;

/**
 * An order that the gateway charged or holds: its amount (in cents), currency and authorization
 * code.
 */
public class PTPVPurchaseDetails {

    @SerializedName("DS_ERROR_ID")
    private String errorId;
    @SerializedName("DS_MERCHANT_ORDER")
    private String order;
    @SerializedName("DS_MERCHANT_AMOUNT")
    private String amount;
    @SerializedName("DS_MERCHANT_CURRENCY")
    private String currency;
    /**
     * Reused by executeRefund, which sends this code as DS_MERCHANT_AUTHCODE and signs it last
     * before the password. A refund therefore needs the details of the purchase that it reverses.
     */
    @SerializedName("DS_MERCHANT_AUTHCODE")
    private String authCode;

    public String getErrorId() {
        return errorId;
    }

    public String getOrder() {
        return order;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getAuthCode() {
        return authCode;
    }
}
