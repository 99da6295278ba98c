/*
 * Holds a purchase's user, merchant and optional product while the IP lookup is pending, then acts
 * on the answer. On success it builds a request from the client's base request and these values,
 * signs it and posts it to the purchase endpoint; on failure it hands the lookup error to the
 * caller. The gateway's answer returns through ExecutePurchaseResponseConsumer and
 * ExecutePurchaseErrorConsumer, which call the static handleResponse and handleError below. The
 * request differs from the DCC purchase only in the endpoint it is posted to and the type of the
 * answer.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends a purchase once the IP is known. The request is built from the user, merchant and optional
 * product, then signed.
 */
class ExecutePurchaseIpCallback implements PTPVCallbacks.GetIPResponse {
    /**
     * Every outcome is reported here, whether from the IP step or from the gateway.
     */
    final PTPVCallbacks.PurchaseDetailsResponse callback;
    final PTPVMerchant merchant;
    /**
     * May be null, in which case no product fields are added.
     */
    final PTPVProduct product;
    final PTPVUser user;
    /**
     * Provides createRequest, the Retrofit service mPtpvApi and mConfiguration for the signature.
     */
    final PTPVApiClient apiClient;

    ExecutePurchaseIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVProduct product, PTPVCallbacks.PurchaseDetailsResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.merchant = merchant;
        this.product = product;
        this.callback = callback;
    }

    /**
     * An IP lookup failure is logged and passed to the purchase callback as its error. No purchase
     * request is sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        // Catches anything thrown while reading or logging the error, such as a null message.
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callback.returnPurchaseDetailsError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        JsonObject request = this.apiClient.createRequest();
        // The remote address reported by the lookup is added here together with the user's fields.
        AddRequestParams.addUserParams(request, this.user, getIP.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, this.merchant);
        // The product is optional. When it is null, the request simply has no product fields.
        if (this.product != null) {
            AddRequestParams.addProductParams(request, this.product);
        }
        // The signature takes the user, merchant and configuration. The product is not one of its
        // inputs.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.executePurchaseHash(this.user, this.merchant, this.apiClient.mConfiguration));
        // The network call runs on a new thread, and results are delivered on the Android main
        // thread.
        this.apiClient.mPtpvApi.executePurchase(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(ExecutePurchaseResponseConsumer.create(this.callback), ExecutePurchaseErrorConsumer.create(this.callback));
    }

    // An error id of "0" means the request succeeded
    static void handleResponse(PTPVCallbacks.PurchaseDetailsResponse callback, PTPVPurchaseDetails purchaseDetails) throws Exception {
        // Any error id other than exactly "0" counts as a failure, and that id becomes the error
        // text.
        if (!purchaseDetails.getErrorId().equals("0")) {
            // For example, an error id of "12" reaches the caller as a PTPVError with text "12". A
            // null error id makes equals throw, and the response consumer rethrows it.
            callback.returnPurchaseDetailsError(new PTPVError(purchaseDetails.getErrorId()));
        } else {
            // Only exactly "0" counts as success, so a response with an error id of "00" or " 0"
            // is reported as an error.
            callback.returnPurchaseDetailsResponse(purchaseDetails);
        }
    }

    /**
     * Used for errors delivered on the Observable's error side, such as a failed call, rather than
     * for an error id inside a parsed response.
     */
    static void handleError(PTPVCallbacks.PurchaseDetailsResponse callback, Throwable error) throws Exception {
        // getMessage() can return null, so the reported error may have no text.
        callback.returnPurchaseDetailsError(new PTPVError(error.getMessage()));
    }
}
