package com.c.a.f;

/**
 * Stand-in for the task-handler interface (TaskHandler) of the obfuscated utility library spelled
 * com.c.a.
 */
public interface k {

    boolean supportPause();

    boolean supportResume();

    boolean supportCancel();

    void pause();

    void resume();

    void cancel();

    boolean isPaused();

    boolean isCancelled();
}
