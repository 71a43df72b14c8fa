package com.c.a.a.a;

/**
 * Stand-in for the bitmap load source (BitmapLoadFrom) of the obfuscated utility library spelled
 * com.c.a.
 */
public enum b {
    MEMORY_CACHE, DISK_CACHE, URI
}
