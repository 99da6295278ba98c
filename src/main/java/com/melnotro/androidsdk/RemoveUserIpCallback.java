/*
 * Holds a removal's inputs across the IP lookup. PTPVApiClient creates it and getIP calls one of
 * its two methods on the main thread, and only then is the removal request built and sent. That
 * request is the merchant fields from createRequest, the user's id and token with the looked-up
 * address, and a signature over id and token. Nothing is retried: a lookup failure ends the call
 * at once.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Finishes a user removal once the device's IP lookup returns, because the removal request needs
 * that IP.
 */
class RemoveUserIpCallback implements PTPVCallbacks.GetIPResponse {
    final PTPVCallbacks.RemoveUserResponse callback;
    final PTPVUser user;
    /**
     * Kept to reach the client's configuration and service when the lookup answers.
     */
    final PTPVApiClient apiClient;

    RemoveUserIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVCallbacks.RemoveUserResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.callback = callback;
    }

    /**
     * An IP lookup failure is logged here and passed to the remove callback as its error. No
     * removal request is sent.
     */
    @Override
    public void returnGetIPError(PTPVError error) {
        // Catches anything thrown while reading or logging the error, such as a null message, so
        // it stays inside this callback.
        try {
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached even when logging threw, so the caller still hears of the failure.
        this.callback.returnRemoveUserError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP getIP) {
        // The signature is computed from the user and the configuration alone, not from this JSON,
        // so the looked-up address is sent but not signed.
        JsonObject request = this.apiClient.createRequest();
        AddRequestParams.addUserParams(request, this.user, getIP.getRemoteAddress());
        // The signed text is merchant code, terminal, user id, user token and password, the same
        // fields that an infoUser request signs.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE", Signatures.infoUserHash(this.user, this.apiClient.mConfiguration));
        // The request runs on a new background thread, and both outcomes reach the callback on the
        // Android main thread.
        this.apiClient.mPtpvApi.removeUser(request).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(RemoveUserResponseConsumer.create(this.callback), RemoveUserErrorConsumer.create(this.callback));
    }

    // An error id of "0" means the request succeeded
    static void handleResponse(PTPVCallbacks.RemoveUserResponse callback, PTPVRemoveResponse removeResponse) throws Exception {
        // Only the exact string "0" counts as success. Any other id, such as "00", becomes the
        // error text that the caller receives.
        if (!removeResponse.getErrorId().equals("0")) {
            callback.returnRemoveUserError(new PTPVError(removeResponse.getErrorId()));
        } else {
            callback.returnRemoveUserResponse(removeResponse);
        }
    }

    /**
     * Used for failures of the removal request itself, such as a connection or parsing error, not
     * for gateway error ids.
     */
    static void handleError(PTPVCallbacks.RemoveUserResponse callback, Throwable error) throws Exception {
        // getMessage() can return null, so the reported error may have no text.
        callback.returnRemoveUserError(new PTPVError(error.getMessage()));
    }
}
