/*
 * Supplies the RxJava error consumer for the remove-user request, keeping the app callback so that
 * each emitted Throwable is handed to RemoveUserIpCallback.handleError along with it.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;

import io.reactivex.functions.Consumer;

/**
 * Forwards a failed remove-user request to the remove-user IP callback's error handler.
 */
final class RemoveUserErrorConsumer implements Consumer
{
    private final PTPVCallbacks.RemoveUserResponse callback;

    private RemoveUserErrorConsumer(PTPVCallbacks.RemoveUserResponse callback)
    {
        this.callback = callback;
    }

    @Override
	public void accept(Object arg1) throws Exception
    {
		// The cast holds because RxJava hands error consumers a Throwable.
		RemoveUserIpCallback.handleError(callback, (Throwable) arg1);
	}

	public static Consumer create(PTPVCallbacks.RemoveUserResponse callback)
	{
		return new RemoveUserErrorConsumer(callback);
	}
}
