/*
 * Runs one of five preauthorization operations after the device IP is resolved. As the
 * GetIPResponse listener, it builds a request from the user, merchant and remote address and signs
 * it for the chosen operation. It then switches on the operation to pick the matching endpoint and
 * subscribes to it. Results and failures reach the PurchaseDetailsResponse callback on the main
 * thread, while IP lookup errors are forwarded directly.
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
import com.melnotro.androidsdk.Model.PTPVRequests.Preauthorization.PTPVPreauthorizationOperations;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class PurchaseDetailsIpCallback implements PTPVCallbacks.GetIPResponse {

    final PTPVApiClient apiClient;
    final PTPVUser user;
    final PTPVMerchant merchant;
    /**
     * Selects both the endpoint to call and an input to the signature.
     */
    final PTPVPreauthorizationOperations operation;
    /**
     * Read only for CREATE_AUTHORIZATION, and may be null.
     */
    final PTPVProduct product;
    final PTPVCallbacks.PurchaseDetailsResponse callback;

    PurchaseDetailsIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVMerchant merchant, PTPVPreauthorizationOperations operation, PTPVProduct product, PTPVCallbacks.PurchaseDetailsResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.merchant = merchant;
        this.operation = operation;
        this.product = product;
        this.callback = callback;
    }

    @Override
    public void returnGetIPError(PTPVError error) {
        try {
            // Logging is guarded so an exception while logging does not stop the error from
            // reaching the callback.
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.returnPurchaseDetailsError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP response) {
        JsonObject request = apiClient.createRequest();
        AddRequestParams.addUserParams(request, user, response.getRemoteAddress());
        AddRequestParams.addMerchantParams(request, merchant);

        // The signature depends on the user, merchant, operation and configuration. It is set
        // before the switch, so product fields added later are not part of its input.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE",
                Signatures.preauthorizationOperationsHash(user, merchant, operation, apiClient.mConfiguration));

        Observable<PTPVPurchaseDetails> operationRequest;
        switch (operation) {
            case CREATE_AUTHORIZATION:
                // Product fields are sent only when creating an authorization, and only if a
                // product was given.
                if (product != null) AddRequestParams.addProductParams(request, product);
                operationRequest = apiClient.mPtpvApi.createPreauthorization(request);
                break;
            case CONFIRM_AUTHORIZATION:
                operationRequest = apiClient.mPtpvApi.confirmPreauthorization(request);
                break;
            case CANCEL_AUTHORIZATION:
                operationRequest = apiClient.mPtpvApi.cancelPreauthorization(request);
                break;
            case CONFIRM_DEFERRED_PREAUTHORIZATION:
                operationRequest = apiClient.mPtpvApi.confirmDeferredPreauthorization(request);
                break;
            case CANCEL_DEFERRED_PREAUTHORIZATION:
                operationRequest = apiClient.mPtpvApi.cancelDeferredPreauthorization(request);
                break;
            // Any operation not listed above leaves the request unsent.
            default:
                operationRequest = null;
        }

        // With no matching endpoint, the method returns here before subscribing to anything.
        if (operationRequest == null) return;
        // The network call runs on a new thread, and the result is handled on the main thread.
        operationRequest.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ptpvPurchaseDetails -> {
                            // Error id "0" is success; for example, "1003" becomes new
                            // PTPVError("1003") and is sent to returnPurchaseDetailsError.
                            if (!ptpvPurchaseDetails.getErrorId().equals("0"))
                                callback.returnPurchaseDetailsError(new PTPVError(ptpvPurchaseDetails.getErrorId()));
                            else callback.returnPurchaseDetailsResponse(ptpvPurchaseDetails);
                        },
                        error -> callback.returnPurchaseDetailsError(new PTPVError(error.getMessage())));
    }
}
