/*
 * Adapts the error side of the DCC purchase call to RxJava. Each throwable goes to
 * ExecutePurchaseDccIpCallback.handleError, which reports it to the caller's callback as a
 * PTPVError built from its message.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;

import io.reactivex.functions.Consumer;

/**
 * Wraps the DCC purchase error handler as the RxJava onError Consumer.
 */
final class ExecutePurchaseDccErrorConsumer implements Consumer {
    /**
     * Fixed at creation and used for every error this consumer receives.
     */
    private final PTPVCallbacks.ExecutePurchaseDccResponse callback;

    private ExecutePurchaseDccErrorConsumer(PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // Only a Throwable arrives here, because this consumer is subscribed on the error
            // side.
            ExecutePurchaseDccIpCallback.handleError(this.callback, (Throwable) obj);
        } catch (Throwable thrown) {
            // rethrow always throws, so this throw is never reached; its RuntimeException return
            // type only lets the checked throwables declared by handleError leave accept.
            throw rethrow(thrown);
        }
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static Consumer create(PTPVCallbacks.ExecutePurchaseDccResponse callback) {
        return new ExecutePurchaseDccErrorConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
