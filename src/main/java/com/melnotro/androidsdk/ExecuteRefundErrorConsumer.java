/*
 * Adapts the error side of the refund call to RxJava. Each throwable goes to
 * ExecuteRefundIpCallback.handleError, which gives the caller's refund callback a PTPVError made
 * from the throwable's message.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;

import io.reactivex.functions.Consumer;

/**
 * Wraps the refund error handler as the RxJava onError Consumer.
 */
final class ExecuteRefundErrorConsumer implements Consumer {
    /**
     * Set at creation and used for every error received.
     */
    private final PTPVCallbacks.ExecuteRefundResponse callback;

    private ExecuteRefundErrorConsumer(PTPVCallbacks.ExecuteRefundResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // Only a Throwable arrives here, because this consumer is subscribed on the error
            // side.
            ExecuteRefundIpCallback.handleError(this.callback, (Throwable) obj);
        } catch (Throwable thrown) {
            // rethrow never returns, so this throw is never reached; it only lets the checked
            // throwables of handleError leave accept.
            throw rethrow(thrown);
        }
    }

    /**
     * Instances come only from here, since the constructor is private.
     */
    public static Consumer create(PTPVCallbacks.ExecuteRefundResponse callback) {
        return new ExecuteRefundErrorConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
