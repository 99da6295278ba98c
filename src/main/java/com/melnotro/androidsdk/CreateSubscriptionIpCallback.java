/*
 * Creates a subscription after the device IP lookup completes. As the GetIPResponse listener, it
 * assembles the user, optional product and subscription parameters with the remote address, then
 * signs them and posts the create-subscription request. IP lookup errors and request failures both
 * reach the CreateSubscriptionResponse callback as a PTPVError, while a zero error id delivers the
 * response object itself.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVProduct;
import com.melnotro.androidsdk.Model.Basic.PTPVSubscription;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class CreateSubscriptionIpCallback implements PTPVCallbacks.GetIPResponse {

    final PTPVApiClient apiClient;
    final PTPVUser user;
    final PTPVProduct product;
    final PTPVSubscription subscription;
    final PTPVCallbacks.CreateSubscriptionResponse callback;

    CreateSubscriptionIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVProduct product, PTPVSubscription subscription, PTPVCallbacks.CreateSubscriptionResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.product = product;
        this.subscription = subscription;
        this.callback = callback;
    }

    @Override
    public void returnGetIPError(PTPVError error) {
        try {
            // Guarded so that an exception from logging cannot stop the error from reaching the
            // callback.
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.returnCreateSubscriptionError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP response) {
        JsonObject request = apiClient.createRequest();
        AddRequestParams.addUserParams(request, user, response.getRemoteAddress());
        // The product is optional; when it is null, no product fields are sent.
        if (product != null) AddRequestParams.addProductParams(request, product);
        // Subscription fields are added last, together with the "create_subscription" operation
        // string.
        AddRequestParams.addSubscriptionParams(request, subscription, "create_subscription");

        // The signature covers only the user, subscription and configuration, so product fields do
        // not change it.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE",
                Signatures.createSubscriptionTokenHash(user, subscription, apiClient.mConfiguration));

        // The network call runs on a fresh thread, and results switch to the main thread before
        // the callback runs.
        apiClient.mPtpvApi.createSubscriptionToken(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ptpvCreateSubscription -> {
                            // A non-"0" error id, say "1002", is reported as new PTPVError("1002")
                            // rather than as a response.
                            if (!ptpvCreateSubscription.getErrorId().equals("0"))
                                callback.returnCreateSubscriptionError(new PTPVError(ptpvCreateSubscription.getErrorId()));
                            else callback.returnCreateSubscriptionResponse(ptpvCreateSubscription);
                        },
                        error -> callback.returnCreateSubscriptionError(new PTPVError(error.getMessage())));
    }
}
