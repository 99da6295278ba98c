/*
 * Adapts the success side of the DCC confirmation call to RxJava. Each emitted response is cast
 * and passed to ConfirmPurchaseDccIpCallback.handleResponse, which uses the error id to decide
 * whether the caller gets a response or an error.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVConfirmPurchaseDcc;

import io.reactivex.functions.Consumer;

/**
 * Wraps the DCC confirmation success handler as an RxJava Consumer.
 */
final class ConfirmPurchaseDccResponseConsumer implements Consumer {
    /**
     * Fixed at creation; handleResponse reports both the success case and the non-zero error id
     * case to it.
     */
    private final PTPVCallbacks.ConfirmPurchaseDccResponse callback;

    private ConfirmPurchaseDccResponseConsumer(PTPVCallbacks.ConfirmPurchaseDccResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // The cast throws ClassCastException if the stream emits anything other than
            // PTPVConfirmPurchaseDcc.
            ConfirmPurchaseDccIpCallback.handleResponse(this.callback, (PTPVConfirmPurchaseDcc) obj);
        } catch (Throwable thrown) {
            // Anything thrown by handleResponse or by the caller's callback, including the
            // ClassCastException above, leaves accept unchanged; rethrow always throws, so this
            // throw only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * The private constructor leaves this as the only way to build an instance.
     */
    public static Consumer create(PTPVCallbacks.ConfirmPurchaseDccResponse callback) {
        return new ConfirmPurchaseDccResponseConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates unchanged, including checked
        // exceptions.
        throw (T) thrown;
    }
}
