/*
 * Every request event passes through here on its way to the Callback. The event methods are
 * protected hooks that forward to the Callback when one was given and do nothing otherwise. The
 * value stored by setResult is what onFinished delivers and what getResult returns after
 * executeSync. The synchronous flag decides whether a failure goes to the Callback or is thrown to
 * the caller.
 */
package com.ralvevan.android.hzb.task;

import com.common.lib.task.CancelListener;
import com.ralvevan.android.hzb.error.ApiException;

/**
 * Base of every request: keeps the Callback and the last result, and turns the request's events
 * into Callback calls. Asynchronous requests deliver them on the main thread; a synchronous run
 * (executeSync) throws the ApiException instead of reporting it.
 */
public abstract class ListenerHolder<Result> implements com.c.a.f.k, CancelListener {

	/**
	 * When true, notifyFailure throws instead of calling the Callback. Nothing in this class sets
	 * it.
	 */
	protected boolean synchronous;

	/**
	 * May be null; every event method checks for that, so a request can run without a listener.
	 */
	private final Callback<Result> callback;
	/**
	 * Holds the last value passed to setResult; notifyFailure leaves it unchanged.
	 */
	private Result result;

	/**
	 * No caller passes async true: requests run asynchronously through execute() and
	 * synchronously through executeSync().
	 */
	protected ListenerHolder(boolean async, Callback<Result> callback) {
		this.callback = callback;
	}

	public abstract void execute();

	/**
	 * Runs on the calling thread; throws the ApiException on failure.
	 */
	public abstract void executeSync();

	public Result getResult() {
		return result;
	}

	protected void setResult(Result result) {
		this.result = result;
	}

	protected void onStart() {
		if (callback != null) {
			callback.onStart();
		}
	}

	protected void onCancelled() {
		if (callback != null) {
			callback.onCancelled();
		}
	}

	protected void onLoading(long total, long current, boolean isUploading) {
		if (callback != null) {
			callback.onLoading(total, current, isUploading);
		}
	}

	/**
	 * A success delivers the same result twice: first to onSuccess, then to onTaskFinished with a
	 * null exception.
	 */
	protected void onFinished() {
		if (callback != null) {
			callback.onSuccess(result);
			callback.onTaskFinished(result, null);
		}
	}

	protected void notifyFailure(String message, ApiException exception) {
		// The throw happens before the Callback is reached, so in a synchronous run neither
		// onFailure nor onTaskFinished is called.
		if (synchronous) {
			throw exception;
		}
		if (callback != null) {
			// The failure code comes from the exception itself, and onTaskFinished follows with a
			// null result.
			callback.onFailure(exception.getCode(), exception, message);
			callback.onTaskFinished(null, exception);
		}
	}

	/**
	 * Every method is a no-op: a callback overrides the events it needs. onTaskFinished comes
	 * last, after onSuccess or onFailure.
	 */
	public static abstract class Callback<Result> {

		public void onStart() {
		}

		public void onLoading(long total, long current) {
		}

		/**
		 * By default the upload flag is dropped and the two-argument form runs, so a callback may
		 * override either form.
		 */
		public void onLoading(long total, long current, boolean isUploading) {
			onLoading(total, current);
		}

		public void onSuccess(Result result) {
		}

		public void onFailure(int code, ApiException exception, String message) {
		}

		public void onCancelled() {
		}

		public void onTaskFinished(Result result, ApiException exception) {
		}
	}
}
