/*
 * Holds a DCC purchase's user, merchant and optional product while the IP lookup is pending, then
 * acts on the answer. On success it builds and signs a request and posts it to the DCC purchase
 * endpoint; on failure it hands the lookup error to the caller. The gateway's answer returns
 * through ExecutePurchaseDccResponseConsumer and ExecutePurchaseDccErrorConsumer, which call the
 * static handleResponse and handleError below. A successful result is a PTPVExecutePurchaseDcc,
 * the type ConfirmPurchaseDccIpCallback takes as the earlier purchase to confirm.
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
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Starts a DCC purchase once the IP is known. The request is built like a plain purchase but sent
 * to the DCC endpoint.
 */
class ExecutePurchaseDccIpCallback implements PTPVCallbacks.GetIPResponse {
    /**
     * Receives every outcome, whether from the IP lookup or from the gateway.
     */
    final PTPVCallbacks.ExecutePurchaseDccResponse callback;
    final PTPVMerchant merchant;
    /**
     * May be null, in which case returnGetIPResponse leaves out the product fields.
     */
    final PTPVProduct product;
    final PTPVUser user;
    /**
     * Supplies the base request, the Retrofit service mPtpvApi and the signing configuration
     * mConfiguration.
     */
    final PTPVApiClient apiClient;

    ExecutePurchaseDccIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVProduct product, PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.merchant = merchant;
        this.product = product;
        this.callback = callback;
    }

    /**
     * An IP lookup failure is logged and passed to the DCC callback as its error. No DCC request is
     * sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        // Catches anything thrown while reading or logging the error, such as a null message.
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The caller gets the lookup error object itself, so no DCC-specific error text is made in
        // this case.
        this.callback.returnExecutePurchaseDccError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        JsonObject request = this.apiClient.createRequest();
        // The remote address from the lookup enters the request here, along with the user's
        // fields.
        AddRequestParams.addUserParams(request, this.user, getIP.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, this.merchant);
        // The product is optional. When it is null, the request has no product fields.
        if (this.product != null) {
            AddRequestParams.addProductParams(request, this.product);
        }
        // This uses the same signature as a plain purchase: user, merchant and configuration, with
        // no product.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.executePurchaseHash(this.user, this.merchant, this.apiClient.mConfiguration));
        // The network call runs on a new thread, and results are delivered on the Android main
        // thread.
        this.apiClient.mPtpvApi.executePurchaseDcc(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(ExecutePurchaseDccResponseConsumer.create(this.callback), ExecutePurchaseDccErrorConsumer.create(this.callback));
    }

    // An error id of "0" means the request succeeded
    static void handleResponse(PTPVCallbacks.ExecutePurchaseDccResponse callback, PTPVExecutePurchaseDcc executePurchaseDcc) throws Exception {
        // Any error id other than exactly "0" is reported as a failure carrying that id.
        if (!executePurchaseDcc.getErrorId().equals("0")) {
            // For example, an error id of "12" reaches the caller as a PTPVError with text "12". A
            // null error id makes equals throw, and the response consumer rethrows that.
            callback.returnExecutePurchaseDccError(new PTPVError(executePurchaseDcc.getErrorId()));
        } else {
            // Only an error id of exactly "0" passes the parsed response on as a success.
            callback.returnExecutePurchaseDccResponse(executePurchaseDcc);
        }
    }

    static void handleError(PTPVCallbacks.ExecutePurchaseDccResponse callback, Throwable error) throws Exception {
        // getMessage() can return null, so the reported error may have no text.
        callback.returnExecutePurchaseDccError(new PTPVError(error.getMessage()));
    }
}
