/*
 * Gson fills these fields from the gateway's JSON by their DS_ names, and any field that the
 * answer lacks stays null.
 */
package com.melnotro.androidsdk.Model.PTPVRequests;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to adding a user from a jet token: the new user's id and token.
 */
public class PTPVAddUserToken {

    /**
     * The two getters below are what a caller copies into a new PTPVUser.
     */
    @SerializedName("DS_ERROR_ID")
    private String errorId;
    @SerializedName("DS_IDUSER")
    private String idUser;
    @SerializedName("DS_TOKEN_USER")
    private String tokenUser;

    public String getErrorId() {
        return errorId;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getTokenUser() {
        return tokenUser;
    }
}
