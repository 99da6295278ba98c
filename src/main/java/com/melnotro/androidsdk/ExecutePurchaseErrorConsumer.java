/*
 * Adapts the error side of the purchase call to RxJava. Each throwable goes to
 * ExecutePurchaseIpCallback.handleError, so the caller's purchase-details callback gets it as a
 * PTPVError made from its message.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;

import io.reactivex.functions.Consumer;

/**
 * Wraps the purchase-details error handler as the RxJava onError Consumer.
 */
final class ExecutePurchaseErrorConsumer implements Consumer {
    /**
     * Set once at creation; every error this consumer sees goes to it.
     */
    private final PTPVCallbacks.PurchaseDetailsResponse callback;

    private ExecutePurchaseErrorConsumer(PTPVCallbacks.PurchaseDetailsResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // Only a Throwable arrives here, because this consumer is subscribed on the error
            // side.
            ExecutePurchaseIpCallback.handleError(this.callback, (Throwable) obj);
        } catch (Throwable thrown) {
            // rethrow always throws, so control never reaches this throw; the return type only
            // lets checked throwables from handleError pass out of accept.
            throw rethrow(thrown);
        }
    }

    /**
     * The constructor is private, so instances come only from here.
     */
    public static Consumer create(PTPVCallbacks.PurchaseDetailsResponse callback) {
        return new ExecutePurchaseErrorConsumer(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the original throwable is rethrown unchanged.
        throw (T) thrown;
    }
}
