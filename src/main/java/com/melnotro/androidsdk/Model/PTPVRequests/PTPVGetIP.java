/*
 * Gson fills the one field; the address is sent as DS_ORIGINAL_IP in the request that follows the
 * lookup.
 */
package com.melnotro.androidsdk.Model.PTPVRequests;

import com.google.gson.annotations.SerializedName;

/**
 * The caller's remote address as the gateway sees it.
 */
public class PTPVGetIP {

    @SerializedName("DS_REMOTE_ADDRESS")
    private String remoteAddress;

    public String getRemoteAddress() {
        return remoteAddress;
    }
}
