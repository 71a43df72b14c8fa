package com.c.a.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the bitmap display config (BitmapDisplayConfig) of the obfuscated utility library
 * spelled com.c.a: the drawables shown while loading and on failure, the largest size a bitmap is
 * decoded at (0: no limit) and its pixel format.
 */
public class c_2 {

    private Drawable loadingDrawable;
    private Drawable loadFailedDrawable;
    private int bitmapMaxWidth;
    private int bitmapMaxHeight;
    private Bitmap.Config bitmapConfig = Bitmap.Config.RGB_565;

    public Drawable getLoadingDrawable() {
        return loadingDrawable;
    }

    public void setLoadingDrawable(Drawable loadingDrawable) {
        this.loadingDrawable = loadingDrawable;
    }

    public Drawable getLoadFailedDrawable() {
        return loadFailedDrawable;
    }

    public void setLoadFailedDrawable(Drawable loadFailedDrawable) {
        this.loadFailedDrawable = loadFailedDrawable;
    }

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxSize(int width, int height) {
        this.bitmapMaxWidth = width;
        this.bitmapMaxHeight = height;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public void setBitmapConfig(Bitmap.Config bitmapConfig) {
        this.bitmapConfig = bitmapConfig;
    }

    public c_2 cloneNew() {
        c_2 copy = new c_2();
        copy.loadingDrawable = loadingDrawable;
        copy.loadFailedDrawable = loadFailedDrawable;
        copy.bitmapMaxWidth = bitmapMaxWidth;
        copy.bitmapMaxHeight = bitmapMaxHeight;
        copy.bitmapConfig = bitmapConfig;
        return copy;
    }
}
