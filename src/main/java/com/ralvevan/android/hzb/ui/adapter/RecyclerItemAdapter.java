/*
 * Base for RecyclerView adapters that hold their item list directly and share the ItemContainer
 * contract with the list adapter. Subclasses create holders and fill them in onBindItemView.
 * onBindViewHolder then puts a click listener on the holder's root view that forwards to
 * onItemClick. None of the mutators notify the RecyclerView, so callers must call its notify
 * methods themselves after changing items.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public abstract class RecyclerItemAdapter<T, VH extends RecyclerItemAdapter.RecyclerItemHolder> extends RecyclerView.Adapter<VH> implements ItemContainer<T> {

    private LayoutInflater inflater = ThemeUtils.getThemeLayoutInflater();
    protected final List<T> items;
    protected ImageLoader imageLoader;
    protected ImageLoader userIconImageLoader;
    protected ImageRequest.DefaultLoadListener loadOptions = new ImageRequest.DefaultLoadListener();

    public RecyclerItemAdapter() {
        this.items = new ArrayList<T>();
    }

    /**
     * Keeps the given list rather than copying it, so changes made through either reference are
     * seen by both.
     */
    public RecyclerItemAdapter(List<T> items) {
        this.items = items;
    }

    public RecyclerItemAdapter(ImageLoader imageLoader) {
        this();
        this.imageLoader = imageLoader;
    }

    @Override
    public @Nullable T getItem(int position) {
        // Returns null outside 0..size-1 instead of throwing.
        return isValidPosition(position) ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        // Both counts read the same list.
        return getItemCount();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(R.drawable.image_view_place_holder);
        }

        return imageLoader;
    }

    public ImageLoader getUserIconImageLoader() {
        if (userIconImageLoader == null) {
            userIconImageLoader = new ImageLoader(R.drawable.ic_default_user_icon);
        }

        return userIconImageLoader;
    }

    @Override
    public void setItems(Collection<T> items) {
        // Unlike ItemListAdapter, a null or empty collection clears the list.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items.clear();
        }
    }

    @Override
    public void appendItems(int position, Collection<T> items) {
        if (items != null && items.size() > 0) {
            // Position is clamped as in ItemListAdapter, but items already present are not
            // filtered out and the caller's collection is not changed.
            if (position > getItemCount()) {
                this.items.addAll(getItemCount(), items);
            } else if (position <= 0) {
                this.items.addAll(0, items);
            } else {
                this.items.addAll(position, items);
            }
        }
    }

    @Override
    public void appendItems(Collection<T> items) {
        appendItems(getItemCount(), items);
    }

    @Override
    public void appendItem(int position, T item) {
        // Duplicates are allowed here; with 4 items, position 7 adds at index 4 and -1 adds at
        // index 0.
        if (position > getItemCount()) {
            this.items.add(getItemCount(), item);
        } else if (position <= 0) {
            this.items.add(0, item);
        } else {
            this.items.add(position, item);
        }
    }

    @Override
    public void appendItem(T item) {
        appendItem(getItemCount(), item);
    }

    @Override
    public void removeItem(T item) {
        items.remove(item);
    }

    @Override
    public final Iterator<T> getItemIterator() {
        return items.iterator();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        T item = getItem(position);
        if (item != null) {
            onBindItemView(holder, item);

            // The listener goes on getRootView(), which may be a child of itemView, so only that
            // view reacts to clicks.
            holder.getRootView().setOnClickListener(new RecyclerClickListener(item, holder));
        }
    }

    protected abstract void onBindItemView(VH holder, @NonNull T item);

    protected abstract boolean onItemClick(int viewType, T item, int pos, View view);

    protected boolean isValidPosition(int position) {
        return position >= 0 && position < this.items.size();
    }

    private class RecyclerClickListener implements View.OnClickListener {

        private final T item;
        private final VH holder;

        public RecyclerClickListener(T item, VH holder) {
            this.item = item;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Position is read from the holder when clicked rather than captured at bind time.
            onItemClick(holder.getItemViewType(), item, holder.getPosition(), holder.getRootView());
        }
    }

    /**
     * Subclasses say which view receives the item click through getRootView.
     */
    public static abstract class RecyclerItemHolder extends RecyclerView.ViewHolder {

        public RecyclerItemHolder(View itemView) {
            super(itemView);
        }

        public abstract @NonNull View getRootView();

    }
}
