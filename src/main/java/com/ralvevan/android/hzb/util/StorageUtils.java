package com.ralvevan.android.hzb.util;

import android.content.Context;

import com.ralvevan.android.hzb.Hzb;

import java.io.File;

/**
 * The app's directories, under its external files directory (its internal one when no external
 * storage is mounted), created on first request.
 */
public class StorageUtils {

    private static String getDir(String name) {
        Context context = Hzb.getContext();
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Disk cache of loaded images.
     */
    public static String getImageDir() {
        return getDir("images");
    }

    public static String getTempDir() {
        return getDir("temp");
    }

    /**
     * Generated group-chat icons.
     */
    public static String getChatIconDir() {
        return getDir("chat_icons");
    }
}
