package com.c.a.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.c.a.a.c_2;

/**
 * Stand-in for the bitmap load callback (BitmapLoadCallBack) of the obfuscated utility library
 * spelled com.c.a; called on the main thread by com.c.a.a_2.
 */
public abstract class a_2<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, c_2 config, b from);

    public abstract void onLoadFailed(T container, String uri, Drawable failedDrawable);
}
