package com.common.lib.task;

/**
 * Stand-in for CancelListener of an in-house task library (com.common.lib.task): something that
 * can be cancelled, such as a running task a loading dialog waits for.
 */
public interface CancelListener {
    void cancel();
}
