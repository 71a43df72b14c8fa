package com.c.a.e.a;

import com.c.a.e.e;

/**
 * Stand-in for the request callback (RequestCallBack) of the obfuscated utility library spelled
 * com.c.a. Every method is called on the main looper; onLoading at most once per rate ms.
 */
public abstract class d<T> {

    private final int rate;

    public d(int rate) {
        this.rate = rate;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(e<T> responseInfo);

    public abstract void onFailure(com.c.a.d.c error, String msg);
}
