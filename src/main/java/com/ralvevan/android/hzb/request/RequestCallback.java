/*
 * Callback type taken by CallbackRequest; it adds nothing to ListenerHolder.Callback.
 */
package com.ralvevan.android.hzb.request;

import com.ralvevan.android.hzb.task.ListenerHolder;

public abstract class RequestCallback<Result>
		extends ListenerHolder.Callback<Result> {

}
