/*
 * Holds a refund's user, merchant and the earlier purchase's details while the IP lookup is
 * pending, then acts on the answer. On success it builds, signs and posts a refund request; on
 * failure it passes the lookup error to the caller. The gateway's answer comes back through
 * ExecuteRefundResponseConsumer and ExecuteRefundErrorConsumer, which call the static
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
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Refunds an earlier purchase once the IP is known. The merchant gives the order, and the amount
 * and currency to give back; the purchase's response gives its authorization code.
 */
class ExecuteRefundIpCallback implements PTPVCallbacks.GetIPResponse {
    final PTPVCallbacks.ExecuteRefundResponse callback;
    final PTPVMerchant merchant;
    /**
     * The response of an earlier purchase; it feeds both the refund parameters and the signature.
     */
    final PTPVPurchaseDetails purchaseDetails;
    final PTPVUser user;
    final PTPVApiClient apiClient;

    ExecuteRefundIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVPurchaseDetails purchaseDetails, PTPVCallbacks.ExecuteRefundResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.merchant = merchant;
        this.purchaseDetails = purchaseDetails;
        this.callback = callback;
    }

    /**
     * An IP lookup failure is logged and passed to the refund callback as its error. No refund is
     * sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        // A failure while logging, such as a null error text, is only printed, and the caller is
        // still told below.
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.callback.returnExecuteRefundError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        JsonObject request = this.apiClient.createRequest();
        // The remote address from the lookup enters the request along with the user's fields.
        AddRequestParams.addUserParams(request, this.user, getIP.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, this.merchant);
        AddRequestParams.addExecuteRefundParams(request, this.purchaseDetails);
        // The signature takes the merchant, the purchase details and the configuration; the user
        // is not one of its inputs.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.executeRefundHash(this.merchant, this.purchaseDetails, this.apiClient.mConfiguration));
        // The call is sent on a new thread and its result is delivered on the Android main thread,
        // through two consumers that both report to the same callback.
        this.apiClient.mPtpvApi.executeRefund(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(ExecuteRefundResponseConsumer.create(this.callback), ExecuteRefundErrorConsumer.create(this.callback));
    }

    // An error id of "0" means the request succeeded
    static void handleResponse(PTPVCallbacks.ExecuteRefundResponse callback, PTPVExecuteRefund executeRefund) throws Exception {
        // Only an error id of exactly "0" counts as success. Any other id, such as "12", reaches
        // the caller as a PTPVError with that id as its text, and a null id makes equals throw,
        // which the response consumer rethrows.
        if (!executeRefund.getErrorId().equals("0")) {
            callback.returnExecuteRefundError(new PTPVError(executeRefund.getErrorId()));
        } else {
            callback.returnExecuteRefundResponse(executeRefund);
        }
    }

    static void handleError(PTPVCallbacks.ExecuteRefundResponse callback, Throwable error) throws Exception {
        // Errors from the Observable's error side carry the throwable's message, which can be
        // null, so the error may have no text.
        callback.returnExecuteRefundError(new PTPVError(error.getMessage()));
    }
}
