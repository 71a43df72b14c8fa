package com.common.lib.task;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for SafeAsyncTask of an in-house task library (com.common.lib.task): execute runs
 * runInBackground on a background thread, then onFinished with its result on the main looper. An
 * exception in runInBackground is logged and onFinished is not called; after cancel() onFinished is
 * not called either.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> implements CancelListener {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "safe-async-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    protected abstract Result runInBackground(Params... params);

    protected void onFinished(Result result) {
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                final Result result;
                try {
                    result = runInBackground(params);
                } catch (Throwable t) {
                    Log.w("SafeAsyncTask", t);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            onFinished(result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
