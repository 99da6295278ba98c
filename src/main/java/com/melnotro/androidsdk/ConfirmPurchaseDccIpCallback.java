/*
 * Holds the data for a DCC confirmation while the IP lookup is pending, then acts on the answer.
 * On success it builds a request from the client's base request, the user with the looked-up
 * remote address, the merchant and the earlier DCC purchase, then signs and posts it. On failure
 * it passes the lookup error straight to the caller. The gateway's answer comes back through
 * ConfirmPurchaseDccResponseConsumer and ConfirmPurchaseDccErrorConsumer, which call the static
 * handleResponse and handleError here.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVMerchant;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVConfirmPurchaseDcc;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Confirms an earlier DCC purchase once the IP is known. The request carries the user, merchant
 * and that purchase's DCC data.
 */
class ConfirmPurchaseDccIpCallback implements PTPVCallbacks.GetIPResponse {
    /**
     * The caller's callback; every outcome, from the IP lookup or from the gateway, is reported on
     * it.
     */
    final PTPVCallbacks.ConfirmPurchaseDccResponse callback;
    final PTPVMerchant merchant;
    final PTPVExecutePurchaseDcc purchaseDcc;
    final PTPVUser user;
    /**
     * Supplies the base request, the Retrofit service mPtpvApi and the configuration
     * mConfiguration used for signing.
     */
    final PTPVApiClient apiClient;

    /**
     * Only stores its arguments; nothing is sent until the IP lookup answers.
     */
    ConfirmPurchaseDccIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVExecutePurchaseDcc purchaseDcc, PTPVCallbacks.ConfirmPurchaseDccResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.merchant = merchant;
        this.purchaseDcc = purchaseDcc;
        this.callback = callback;
    }

    /**
     * An IP lookup failure is logged and passed to the confirm callback as its error. No
     * confirmation is sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        // Catches anything thrown while reading or logging the error, such as a null message.
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The lookup error is handed on as the same object, so the caller sees the IP step's error
        // rather than one made by the confirmation.
        this.callback.returnConfirmPurchaseDccError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        JsonObject request = this.apiClient.createRequest();
        // The remote address from the lookup is the only part of this request that depends on the
        // IP answer; the rest comes from the stored fields and the client.
        AddRequestParams.addUserParams(request, this.user, getIP.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, this.merchant);
        AddRequestParams.addConfirmPurchaseDCCParams(request, this.purchaseDcc);
        // The signature comes from the merchant, the earlier DCC purchase and the configuration.
        // The user is not one of its inputs.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.confirmPurchaseHash(this.merchant, this.purchaseDcc, this.apiClient.mConfiguration));
        // The network call runs on a new thread, and results are delivered on the Android main
        // thread.
        this.apiClient.mPtpvApi.confirmPurchaseDcc(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(ConfirmPurchaseDccResponseConsumer.create(this.callback), ConfirmPurchaseDccErrorConsumer.create(this.callback));
    }

    // An error id of "0" means the request succeeded
    static void handleResponse(PTPVCallbacks.ConfirmPurchaseDccResponse callback, PTPVConfirmPurchaseDcc confirmPurchaseDcc) throws Exception {
        // Any error id other than exactly "0" is reported as a failure carrying that id.
        if (!confirmPurchaseDcc.getErrorId().equals("0")) {
            // For example, an error id of "12" reaches the caller as a PTPVError whose text is
            // "12". A null error id makes equals throw NullPointerException, which the response
            // consumer rethrows.
            callback.returnConfirmPurchaseDccError(new PTPVError(confirmPurchaseDcc.getErrorId()));
        } else {
            // The success callback receives the parsed response object as the gateway sent it.
            callback.returnConfirmPurchaseDccResponse(confirmPurchaseDcc);
        }
    }

    static void handleError(PTPVCallbacks.ConfirmPurchaseDccResponse callback, Throwable error) throws Exception {
        // getMessage() can return null, so the reported error may have no text.
        callback.returnConfirmPurchaseDccError(new PTPVError(error.getMessage()));
    }
}
