package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.Purchase.PTPVExecuteRefund;

import io.reactivex.functions.Consumer;

/**
 * Wraps the refund success handler as an RxJava Consumer.
 */
final class PTPVApiClient$7$$Lambda$1 implements Consumer {
    private final PTPVCallbacks.ExecuteRefundResponse callback;

    private PTPVApiClient$7$$Lambda$1(PTPVCallbacks.ExecuteRefundResponse callback) {
        this.callback = callback;
    }

    @Override
    public void accept(Object obj) {
        try {
            // The cast throws ClassCastException if the stream emits anything other than
            // PTPVExecuteRefund.
            ExecuteRefundIpCallback._lambda$returnGetIPResponse$0(this.callback, (PTPVExecuteRefund) obj);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public static Consumer lambdaFactory$(PTPVCallbacks.ExecuteRefundResponse callback) {
        return new PTPVApiClient$7$$Lambda$1(callback);
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // T is erased, so the original throwable propagates unchanged, including checked
        // exceptions.
        throw (T) thrown;
    }
}
