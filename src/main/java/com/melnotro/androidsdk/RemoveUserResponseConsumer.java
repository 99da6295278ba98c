/*
 * Supplies the RxJava success consumer for the remove-user request. It stores the app callback and
 * passes each emitted item, cast to PTPVRemoveResponse, to RemoveUserIpCallback.handleResponse.
 */
package com.melnotro.androidsdk;

import com.melnotro.androidsdk.Interfaces.PTPVCallbacks;
import com.melnotro.androidsdk.Model.PTPVRequests.PTPVRemoveResponse;

import io.reactivex.functions.Consumer;

/**
 * Forwards a successful remove-user result to the remove-user IP callback's response handler.
 */
final class RemoveUserResponseConsumer  implements Consumer
{
    private final PTPVCallbacks.RemoveUserResponse callback;

    private RemoveUserResponseConsumer(PTPVCallbacks.RemoveUserResponse callback)
    {
        this.callback = callback;
    }

    @Override
	public void accept(Object arg1) throws Exception
    {
		RemoveUserIpCallback.handleResponse(callback, (PTPVRemoveResponse) arg1);
	}

	/**
	 * The constructor is private, so instances come only from this factory.
	 */
	public static Consumer create(PTPVCallbacks.RemoveUserResponse callback)
	{
		return new RemoveUserResponseConsumer(callback);
	}
}
