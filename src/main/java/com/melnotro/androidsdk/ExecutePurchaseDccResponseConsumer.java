/*
 * Adapts the success side of the DCC purchase call to RxJava. Each emitted value is cast to
 * PTPVExecutePurchaseDcc and passed to ExecutePurchaseDccIpCallback.handleResponse, which sends it
 * to the caller as a response when its error id is "0" and as an error otherwise.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecutePurchaseDcc;

import io.reactivex.functions.Consumer;

/**
 * Wraps the DCC purchase success handler as an RxJava Consumer.
 */
final class ExecutePurchaseDccResponseConsumer implements Consumer {
    /**
     * Fixed at creation; it receives both outcomes of handleResponse.
     */
    private final PTPVCallbacks.ExecutePurchaseDccResponse callback;

    private ExecutePurchaseDccResponseConsumer(PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // The cast throws ClassCastException if the stream emits anything other than
            // PTPVExecutePurchaseDcc.
            ExecutePurchaseDccIpCallback.handleResponse(this.callback, (PTPVExecutePurchaseDcc) obj);
        } catch (Throwable thrown) {
            // A failure in handleResponse, in the caller's callback or in the cast leaves accept
            // as the same throwable; rethrow never returns, so this throw only keeps the compiler
            // satisfied.
            throw rethrow(thrown);
        }
    }

    /**
     * The private constructor leaves this factory as the only way to build one.
     */
    public static Consumer create(PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        return new ExecutePurchaseDccResponseConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates unchanged, including checked
        // exceptions.
        throw (T) thrown;
    }
}
