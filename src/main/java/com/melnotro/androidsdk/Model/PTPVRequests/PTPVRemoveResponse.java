/*
 * Only the error id is parsed; RemoveUserIpCallback treats exactly "0" as success.
 */
package com.melnotro.androidsdk.Model.PTPVRequests;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a user removal.
 */
public class PTPVRemoveResponse {

    @SerializedName("DS_ERROR_ID")
    private String errorId;

    public String getErrorId() {
        return errorId;
    }
}
