package com.ralvevan.android.hzb.util;

import android.graphics.BitmapFactory;

public class ImageUtils {

    /**
     * Width and height of the image file, read from its header without decoding it; -1 each when
     * the file cannot be read.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
