/*
 * Common contract for the list adapter and the RecyclerView adapter in this package: positional
 * reads, replacing, inserting and removing items, iteration, and an image loader. Both shown
 * implementations return null from getItem for out-of-range positions.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.Nullable;

import com.ralvevan.android.hzb.error.ErrorCodes;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.ui.ActivityCallback;

import java.util.Collection;
import java.util.Iterator;

public interface ItemContainer<T> extends ErrorCodes, ActivityCallback {

    @Nullable T getItem(int position);

    int getCount();

    void setItems(Collection<T> items);

    void appendItems(Collection<T> items);

    void appendItems(int position, Collection<T> items);

    void appendItem(T item);

    void appendItem(int position, T item);

    void removeItem(T item);

    Iterator<T> getItemIterator();

    ImageLoader getImageLoader();
}
