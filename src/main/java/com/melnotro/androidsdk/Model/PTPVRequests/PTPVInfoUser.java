/*
 * Parsed by Gson from the gateway's answer to infoUser; any field that the answer lacks stays
 * null.
 */
package com.melnotro.androidsdk.Model.PTPVRequests;

import com.google.gson.annotations.SerializedName;

/**
 * A user's data: its id and the masked card that it stands for.
 */
public class PTPVInfoUser {

    @SerializedName("DS_ERROR_ID")
    private String errorId;
    @SerializedName("DS_IDUSER")
    private String idUser;
    /**
     * The tests expect a masked value such as "****4242" here.
     */
    @SerializedName("DS_MERCHANT_PAN")
    private String pan;

    public String getErrorId() {
        return errorId;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getPan() {
        return pan;
    }
}
