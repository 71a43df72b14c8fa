package com.c.a.g;

import android.database.Cursor;

import java.io.Closeable;

/**
 * Stand-in for the IO helper (IOUtils) of the obfuscated utility library spelled com.c.a:
 * closes streams and cursors, ignoring failures.
 */
public class c {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
