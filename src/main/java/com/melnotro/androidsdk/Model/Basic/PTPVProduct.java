/*
 * Either field may be null, and the tests also pass a null product to the client's calls; a null
 * field is left out of the request rather than sent empty.
 */
package com.melnotro.androidsdk.Model.Basic;

/**
 * What is sold, as the optional product fields of a request.
 */
public class PTPVProduct {

    private final String description;
    private final String owner;

    public PTPVProduct(String description, String owner) {
        this.description = description;
        this.owner = owner;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }
}
