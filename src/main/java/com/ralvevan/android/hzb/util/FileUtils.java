package com.ralvevan.android.hzb.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Opens the file for writing, creating its parent directories first.
     */
    public static FileOutputStream openOutputStream(File file) throws FileNotFoundException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    /**
     * Deletes the file, ignoring a null path and any failure.
     */
    public static void deleteQuietly(String path) {
        if (path == null) {
            return;
        }
        try {
            new File(path).delete();
        } catch (Exception e) {
            // ignored
        }
    }
}
