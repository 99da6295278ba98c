/*
 * Fetches stored user information once the device IP has been resolved. It listens for the IP
 * result, builds a request from the user and remote address, signs it with infoUserHash and posts
 * it. Each outcome goes to the InfoUserResponse callback: an IP failure directly, and a non-zero
 * error id or transport error on the main thread.
 */
package com.melnotro.androidsdk;

import android.util.Log;

import com.google.gson.JsonObject;
import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.Basic.PTPVError;
import com.melnotro.androidsdk.Model.Basic.PTPVUser;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVGetIP;
import com.melnotro.androidsdk.Utils.AddRequestParams;
import com.melnotro.androidsdk.Utils.Signatures;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

class InfoUserIpCallback implements PTPVCallbacks.GetIPResponse {

    final PTPVApiClient apiClient;
    final PTPVUser user;
    final PTPVCallbacks.InfoUserResponse callback;

    InfoUserIpCallback(PTPVApiClient apiClient, PTPVUser user, PTPVCallbacks.InfoUserResponse callback) {
        this.apiClient = apiClient;
        this.user = user;
        this.callback = callback;
    }

    @Override
    public void returnGetIPError(PTPVError error) {
        try {
            // Logging failures are swallowed so the IP error is still forwarded.
            Log.d("IP", error.getError());
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.returnInfoUserError(error);
    }

    @Override
    public void returnGetIPResponse(PTPVGetIP response) {
        JsonObject request = apiClient.createRequest();
        // The remote address from the IP lookup goes into the request alongside the user fields.
        AddRequestParams.addUserParams(request, user, response.getRemoteAddress());

        request.addProperty("DS_MERCHANT_MERCHANTSIGNATURE",
                Signatures.infoUserHash(user, apiClient.mConfiguration));

        // Network work runs on a new thread, and the callback is invoked on the Android main
        // thread.
        apiClient.mPtpvApi.infoUser(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ptpvInfoUser -> {
                            // Only an error id of "0" counts as success; anything else is wrapped
                            // in a PTPVError carrying that id.
                            if (!ptpvInfoUser.getErrorId().equals("0"))
                                callback.returnInfoUserError(new PTPVError(ptpvInfoUser.getErrorId()));
                            else callback.returnInfoUserResponse(ptpvInfoUser);
                        },
                        error -> callback.returnInfoUserError(new PTPVError(error.getMessage())));
    }
}
