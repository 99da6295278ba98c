/*
 * Adapts the success side of the purchase call to RxJava. Each emitted value is cast to
 * PTPVPurchaseDetails and handed to ExecutePurchaseIpCallback.handleResponse, which turns a
 * non-zero error id into an error and passes everything else on as a response.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVPurchaseDetails;

import io.reactivex.functions.Consumer;

/**
 * Wraps the purchase-details success handler as an RxJava Consumer.
 */
final class ExecutePurchaseResponseConsumer implements Consumer {
    /**
     * Fixed at creation; it receives both outcomes of handleResponse.
     */
    private final PTPVCallbacks.PurchaseDetailsResponse callback;

    private ExecutePurchaseResponseConsumer(PTPVCallbacks.PurchaseDetailsResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // The cast throws ClassCastException if the stream emits anything other than
            // PTPVPurchaseDetails.
            ExecutePurchaseIpCallback.handleResponse(this.callback, (PTPVPurchaseDetails) obj);
        } catch (Throwable thrown) {
            // Whatever handleResponse, the caller's callback or the cast above throws leaves
            // accept unchanged; rethrow always throws, so this throw is only for the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * The only factory, because the constructor is private.
     */
    public static Consumer create(PTPVCallbacks.PurchaseDetailsResponse callback) {
        return new ExecutePurchaseResponseConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates unchanged, including checked
        // exceptions.
        throw (T) thrown;
    }
}
