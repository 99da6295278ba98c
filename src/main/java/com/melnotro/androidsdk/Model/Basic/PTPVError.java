/*
 * Wraps one string, which can be null when the failing exception had no message.
 */
package com.melnotro.androidsdk.Model.Basic;

/**
 * A failed call: the gateway's error id, or the message of what failed on the way.
 */
public class PTPVError {

    private final String error;

    public PTPVError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }
}
