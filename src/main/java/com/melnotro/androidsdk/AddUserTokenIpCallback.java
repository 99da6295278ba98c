/*
 * Adds a user token once the device's IP address is known. It serves as the GetIPResponse
 * listener: on success it builds a request with the token and remote address, signs it and sends
 * it to the add-user-token endpoint. An IP failure is passed straight to the AddUserResponse
 * callback, and request outcomes reach that callback on the Android main thread.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class AddUserTokenIpCallback implements PTPVCallbacks.GetIPResponse {

    final PTPVApiClient apiClient;
    final String jetToken;
    final PTPVCallbacks.AddUserResponse callback;

    AddUserTokenIpCallback(PTPVApiClient apiClient, String jetToken, PTPVCallbacks.AddUserResponse callback) {
        this.apiClient = apiClient;
        this.jetToken = jetToken;
        this.callback = callback;
    }

    @Override
    public void returnGetIPError(PTPVError error) {
        try {
            // Logging is wrapped so that an exception while logging cannot stop the error from
            // reaching the callback below.
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.returnAddUserError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP response) {
        JsonObject request = apiClient.createRequest();
        AddRequestParams.addJetParams(request, apiClient.mConfiguration, response.getRemoteAddress(), jetToken);

        // The signature is computed from the token and configuration alone, and is added after the
        // other parameters.
        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE",
                Signatures.addUserTokenHash(jetToken, apiClient.mConfiguration));

        // The call runs on a new thread and its results are observed on the main thread, so
        // callback methods may touch the UI.
        apiClient.mPtpvApi.addUserToken(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ptpvAddUserToken -> {
                            // An error id of "0" means success; any other id, say "1001", reaches
                            // returnAddUserError as new PTPVError("1001").
                            if (!ptpvAddUserToken.getErrorId().equals("0"))
                                callback.returnAddUserError(new PTPVError(ptpvAddUserToken.getErrorId()));
                            else callback.returnAddUserResponse(ptpvAddUserToken);
                        },
                        error -> callback.returnAddUserError(new PTPVError(error.getMessage())));
    }
}
