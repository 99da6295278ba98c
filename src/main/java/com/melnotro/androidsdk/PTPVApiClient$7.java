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
class PTPVApiClient$7 implements PTPVCallbacks.GetIPResponse {
    final PTPVCallbacks.ExecuteRefundResponse val$callback;
    final PTPVMerchant val$merchant;
    final PTPVPurchaseDetails val$purchaseDetails;
    final PTPVUser val$user;
    final PTPVApiClient this$0;

    PTPVApiClient$7(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVPurchaseDetails purchaseDetails, PTPVCallbacks.ExecuteRefundResponse callback) {
        this.this$0 = apiClient;
        this.val$user = user;
        this.val$merchant = merchant;
        this.val$purchaseDetails = purchaseDetails;
        this.val$callback = callback;
    }

    /**
     * An IP lookup failure is logged and passed to the refund callback as its error. No refund is
     * sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.val$callback.returnExecuteRefundError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        JsonObject request = this.this$0.createRequest();
        AddRequestParams.addUserParams(request, this.val$user, getIP.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, this.val$merchant);
        AddRequestParams.addExecuteRefundParams(request, this.val$purchaseDetails);
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.executeRefundHash(this.val$merchant, this.val$purchaseDetails, this.this$0.mConfiguration));
        this.this$0.mPtpvApi.executeRefund(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(PTPVApiClient$7$$Lambda$1.lambdaFactory$(this.val$callback), PTPVApiClient$7$$Lambda$2.lambdaFactory$(this.val$callback));
    }

    // An error id of "0" means the request succeeded
    static void _lambda$returnGetIPResponse$0(PTPVCallbacks.ExecuteRefundResponse callback, PTPVExecuteRefund executeRefund) throws Exception {
        if (!executeRefund.getErrorId().equals("0")) {
            callback.returnExecuteRefundError(new PTPVError(executeRefund.getErrorId()));
        } else {
            callback.returnExecuteRefundResponse(executeRefund);
        }
    }

    static void _lambda$returnGetIPResponse$1(PTPVCallbacks.ExecuteRefundResponse callback, Throwable error) throws Exception {
        callback.returnExecuteRefundError(new PTPVError(error.getMessage()));
    }
}
