/*
 * Static helpers that copy model fields into a JsonObject under the gateway's DS_ keys. Each IP
 * callback applies the ones that its operation needs to the object from
 * PTPVApiClient.createRequest. They only write fields and never sign, so the signature is computed
 * separately from the same model objects. Adding a key that is already present replaces its value,
 * because JsonObject.addProperty overwrites.
 */
package com.melnotro.androidsdk.Utils;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVSubscription;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.PTPVConfiguration;

/**
 * Writes the fields of a request. A null value leaves its field out of the JSON that is sent.
 */
public class AddRequestParams {

    /**
     * This method and addUserParams both write DS_ORIGINAL_IP; if both were applied to one
     * request, the address from the later call would stay.
     */
    public static void addJetParams(JsonObject request, PTPVConfiguration configuration, String remoteAddress, String jetToken) {
        request.addProperty("DS_MERCHANT_JETID", configuration.getJetId());
        request.addProperty("DS_MERCHANT_JETTOKEN", jetToken);
        // The address comes from the IP lookup, not from the caller.
        request.addProperty("DS_ORIGINAL_IP", remoteAddress);
    }

    /**
     * The user must not be null, since its id and token are read at once.
     */
    public static void addUserParams(JsonObject request, PTPVUser user, String remoteAddress) {
        request.addProperty("DS_IDUSER", user.getIdUser());
        request.addProperty("DS_TOKEN_USER", user.getTokenUser());
        request.addProperty("DS_ORIGINAL_IP", remoteAddress);
    }

    /**
     * Amount, order and currency go in exactly as the caller gave them; nothing is converted or
     * checked.
     */
    public static void addMerchantParams(JsonObject request, PTPVMerchant merchant) {
        request.addProperty("DS_MERCHANT_AMOUNT", merchant.getAmount());
        request.addProperty("DS_MERCHANT_ORDER", merchant.getOrder());
        request.addProperty("DS_MERCHANT_CURRENCY", merchant.getCurrency());
    }

    /**
     * Reads the product's fields directly, so a null product has to be skipped before this is
     * called. The tests make calls with a null product and expect no product fields in the
     * request.
     */
    public static void addProductParams(JsonObject request, PTPVProduct product) {
        request.addProperty("DS_MERCHANT_PRODUCTDESCRIPTION", product.getDescription());
        request.addProperty("DS_MERCHANT_OWNER", product.getOwner());
    }

    /**
     * The operation string becomes DS_OPERATION; the createSubscription test expects
     * "create_subscription" there.
     */
    public static void addSubscriptionParams(JsonObject request, PTPVSubscription subscription, String operation) {
        request.addProperty("DS_OPERATION", operation);
        request.addProperty("DS_SUBSCRIPTION_STARTDATE", subscription.getStartDate());
        request.addProperty("DS_SUBSCRIPTION_ENDDATE", subscription.getEndDate());
        request.addProperty("DS_SUBSCRIPTION_PERIODICITY", subscription.getPeriodicity());
        request.addProperty("DS_SUBSCRIPTION_AMOUNT", subscription.getAmount());
        request.addProperty("DS_SUBSCRIPTION_ORDER", subscription.getOrder());
        request.addProperty("DS_SUBSCRIPTION_CURRENCY", subscription.getCurrency());
    }

    /**
     * Sends back the session and the DCC currency from executePurchaseDcc; the DCC amount itself
     * is not written.
     */
    public static void addConfirmPurchaseDCCParams(JsonObject request, PTPVExecutePurchaseDcc purchaseDcc) {
        request.addProperty("DS_MERCHANT_DCC_SESSION", purchaseDcc.getDccSession());
        request.addProperty("DS_MERCHANT_DCC_CURRENCY", purchaseDcc.getDccCurrency());
    }

    /**
     * Only the authorization code is written here; the amount to refund is a separate field that
     * addMerchantParams writes.
     */
    public static void addExecuteRefundParams(JsonObject request, PTPVPurchaseDetails purchaseDetails) {
        request.addProperty("DS_MERCHANT_AUTHCODE", purchaseDetails.getAuthCode());
    }
}
