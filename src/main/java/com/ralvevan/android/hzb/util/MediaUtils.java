package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtils {

    /**
     * Has the media scanner add the saved image to the gallery.
     */
    public static void addPhotoToGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
