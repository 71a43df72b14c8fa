package com.ralvevan.android.hzb.ui;

/**
 * Marks classes that work on behalf of a hosting activity (adapters, item containers, views).
 */
public interface ActivityCallback {
}
