/*
 * Built by the caller from a PTPVAddUserToken answer; every user-based call sends both values and
 * signs them, id first, then token.
 */
package com.melnotro.androidsdk.Model.Basic;

/**
 * A user stored at the gateway, known by the id and token that adding it returned.
 */
public class PTPVUser {

    private final String idUser;
    private final String tokenUser;

    public PTPVUser(String idUser, String tokenUser) {
        this.idUser = idUser;
        this.tokenUser = tokenUser;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getTokenUser() {
        return tokenUser;
    }
}
