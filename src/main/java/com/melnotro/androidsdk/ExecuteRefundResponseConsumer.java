/*
 * Adapts the success side of the refund call to RxJava. Each emitted value is cast to
 * PTPVExecuteRefund and passed to ExecuteRefundIpCallback.handleResponse, which reports it as a
 * response or, for a non-zero error id, as an error.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;

import io.reactivex.functions.Consumer;

/**
 * Wraps the refund success handler as an RxJava Consumer.
 */
final class ExecuteRefundResponseConsumer implements Consumer {
    /**
     * Fixed at creation; both outcomes of handleResponse go to it.
     */
    private final PTPVCallbacks.ExecuteRefundResponse callback;

    private ExecuteRefundResponseConsumer(PTPVCallbacks.ExecuteRefundResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // The cast throws ClassCastException if the stream emits anything other than
            // PTPVExecuteRefund.
            ExecuteRefundIpCallback.handleResponse(this.callback, (PTPVExecuteRefund) obj);
        } catch (Throwable thrown) {
            // A throwable from handleResponse, the caller's callback or the cast leaves accept
            // unchanged; rethrow always throws, so the throw here is only for the compiler.
            throw rethrow(thrown);
        }
    }

    /**
     * The private constructor makes this the only way to build one.
     */
    public static Consumer create(PTPVCallbacks.ExecuteRefundResponse callback) {
        return new ExecuteRefundResponseConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates unchanged, including checked
        // exceptions.
        throw (T) thrown;
    }
}
