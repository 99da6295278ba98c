/*
 * Each constant's name() is also the last field of its preauthorization signature, so renaming a
 * constant changes every hash for it.
 */
package com.melnotro.androidsdk.Model.PTPVRequests.Preauthorization;

/**
 * The preauthorization operations, each sent to its own endpoint.
 */
public enum PTPVPreauthorizationOperations {
    CREATE_AUTHORIZATION,
    CONFIRM_AUTHORIZATION,
    CANCEL_AUTHORIZATION,
    CONFIRM_DEFERRED_PREAUTHORIZATION,
    CANCEL_DEFERRED_PREAUTHORIZATION
}
