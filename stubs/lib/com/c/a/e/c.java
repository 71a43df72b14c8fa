package com.c.a.e;

/**
 * Stand-in for the HTTP task handle (HttpHandler) of the obfuscated utility library spelled
 * com.c.a: a running request can be cancelled (its connection is dropped and the callback gets
 * onCancelled instead of a result); pause and resume are not supported.
 */
public class c<T> {

    private volatile boolean cancelled;

    public boolean supportPause() {
        return false;
    }

    public boolean supportResume() {
        return false;
    }

    public boolean supportCancel() {
        return true;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            onCancel();
        }
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called once, by cancel(); the client stops the running request here.
     */
    protected void onCancel() {
    }
}
