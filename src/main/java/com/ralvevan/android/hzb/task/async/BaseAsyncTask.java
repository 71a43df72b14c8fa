/*
 * Lets a dialog cancel the task: cancel() calls cancel(true), which may interrupt a running
 * doInBackground.
 */
package com.ralvevan.android.hzb.task.async;

import android.os.AsyncTask;

import com.common.lib.task.CancelListener;

/**
 * An AsyncTask that can be handed to a loading dialog as its CancelListener.
 */
public abstract class BaseAsyncTask extends AsyncTask<Object, Object, Object> implements CancelListener {

    @Override
    public void cancel() {
        cancel(true);
    }
}
