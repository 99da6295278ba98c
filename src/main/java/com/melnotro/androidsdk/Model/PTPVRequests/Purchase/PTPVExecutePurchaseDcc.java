/*
 * Parsed by Gson. It does not extend PTPVPurchaseDetails, so it has no authorization code and no
 * amount in the order's own currency.
 */
package com.melnotro.androidsdk.Model.PTPVRequests.Purchase;

import com.google.gson.annotations.SerializedName;

/**
 * A pending DCC purchase: the order's amount converted into the card's currency, and the session
 * that its confirmation sends back.
 */
public class PTPVExecutePurchaseDcc {

    @SerializedName("DS_ERROR_ID")
    private String errorId;
    @SerializedName("DS_MERCHANT_ORDER")
    private String order;
    /**
     * Sent back unchanged, together with the DCC currency, by the confirmation, which also signs
     * both after the merchant's amount, order and currency.
     */
    @SerializedName("DS_MERCHANT_DCC_SESSION")
    private String dccSession;
    @SerializedName("DS_MERCHANT_DCC_CURRENCY")
    private String dccCurrency;
    /**
     * The converted amount as text; the tests expect "1356" for an order of "1250" EUR converted
     * to USD.
     */
    @SerializedName("DS_MERCHANT_DCC_AMOUNT")
    private String dccAmount;

    public String getErrorId() {
        return errorId;
    }

    public String getOrder() {
        return order;
    }

    public String getDccSession() {
        return dccSession;
    }

    public String getDccCurrency() {
        return dccCurrency;
    }

    public String getDccAmount() {
        return dccAmount;
    }
}
