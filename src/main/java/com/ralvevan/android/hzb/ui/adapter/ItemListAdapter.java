/*
 * Base for ListView and GridView adapters that keep their own ordered item list. Subclasses supply
 * an ItemHolder per view type; getView creates a holder on first use, stores it as the view's tag
 * and rebinds it for each position. It then attaches a click listener that calls back into
 * onItemClick or onItemLongClick with the item and position. The append methods clamp positions
 * into range, skip items already in the list and report each change through the onDataChanged
 * hook. Image loaders are created lazily on first request, each with its own placeholder drawable.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.ui.ActivityCallback;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter implements ActivityCallback, ItemContainer<T> {

    /**
     * Owned by the adapter; callers' collections are copied in with addAll, not kept.
     */
    private final List<T> items;
    private LayoutInflater inflater;

    protected BaseActivity activity;
    protected ImageLoader imageLoader;
    protected ImageLoader userIconImageLoader;
    protected ImageLoader peopleIconImageLoader;
    protected ImageRequest.DefaultLoadListener loadOptions = new ImageRequest.DefaultLoadListener();
    protected boolean itemClickable = true;

    public ItemListAdapter(BaseActivity activity) {
        inflater = activity.getLayoutInflater();
        this.activity = activity;
        this.items = new ArrayList<T>();
    }

    public ItemListAdapter(BaseActivity activity, ImageLoader imageLoader) {
        this(activity);
        this.imageLoader = imageLoader;
    }

    public BaseActivity getContextActivity() {
        return activity;
    }

    public void setItemClickable(boolean itemClickable){
        this.itemClickable = itemClickable;
    }

    @Override
    public ImageLoader getImageLoader() {
        // Created on first call and reused afterwards; a loader passed to the two-argument
        // constructor is used instead.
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

    public ImageLoader getPeopleIconImageLoader() {
        if (peopleIconImageLoader == null) {
            peopleIconImageLoader = new ImageLoader(R.drawable.ic_default_avatar);
        }

        return peopleIconImageLoader;
    }

    protected boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when items are inserted or removed before them.
        return position;
    }

    @Override
    public @Nullable T getItem(int position) {
        return isValidPosition(position) ? items.get(position) : null;
    }

    /**
     * Hook called after setItems and each append with the full list, the index of the first added
     * item and how many were added; does nothing here.
     */
    public void onDataChanged(List<T> newData, int offset, int length) { }

    @Override
    public void setItems(Collection<T> items) {
        // A null or empty collection leaves the current items in place rather than clearing them.
        if (items != null && items.size() > 0) {
            this.items.clear();
            this.items.addAll(items);
            onDataChanged(this.items, 0, items.size());
        }
    }

    @Override
    public final void appendItems(int position, Collection<T> items) {
        if (items != null && items.size() > 0) {
            try {
                // Drops from the caller's collection every element already held, so the caller's
                // collection is changed; if it cannot be changed, the exception goes to
                // com.c.a.g.d.w and all elements are inserted anyway.
                items.removeAll(this.items);
            } catch (UnsupportedOperationException e) {
                com.c.a.g.d.w(e);
            }

            int insertPosition;
            // Position is clamped to 0..count; with 5 items, 9 becomes 5 and -2 becomes 0, while 3
            // stays 3.
            if (position > getCount()) {
                insertPosition = getCount();
            } else if (position <= 0) {
                insertPosition = 0;
            } else {
                insertPosition = position;
            }

            this.items.addAll(insertPosition, items);
            // Length is the size after duplicates were removed and can be 0 when every element was
            // already present.
            onDataChanged(this.items, insertPosition, items.size());
        }
    }

    @Override
    public final void appendItems(Collection<T> items) {
        appendItems(getCount(), items);
    }

    @Override
    public final void appendItem(int position, T item) {
        // An item equal to one already held is ignored, with no onDataChanged call.
        if (!items.contains(item)) {
            int insertPosition;
            if (position > getCount()) {
                insertPosition = getCount();
            } else if (position <= 0) {
                insertPosition = 0;
            } else {
                insertPosition = position;
            }
            items.add(insertPosition, item);
            onDataChanged(items, insertPosition, 1);
        }
    }

    @Override
    public final void appendItem(T item) {
        appendItem(getCount(), item);
    }

    @Override
    public void removeItem(T item) {
        items.remove(item);
    }

    public void updateItem(T item) {
        int index = items.indexOf(item);
        if (index != -1) {
            // Removing first lets appendItem's duplicate check pass, so the passed instance
            // replaces the stored equal one at the same index and onDataChanged reports one item
            // there.
            items.remove(index);
            appendItem(index, item);
        }
    }

    @Override
    public Iterator<T> getItemIterator() {
        return items.iterator();
    }

    public int binarySearch(T item, Comparator<T> comparator) {
        // Items must already be sorted by this comparator; returns the index, or -(insertion
        // point) - 1 when absent.
        return Collections.binarySearch(items, item, comparator);
    }

    /**
     * Get a View that displays the data at the specified position in the data
     * set. You can either create a View manually or inflate it from an XML
     * layout file. When the View is inflated, the parent View (GridView,
     * ListView...) will apply layout parameters defined in the view's root
     * layout (ex. android:layout_width, android:layout_height).
     *
     * @param position The position of the item within the adapter's data set of
     *                 the item whose view we want.
     * @param convertView The old view to reuse, if possible. Note: You should
     *            check that this view is non-null and of an appropriate type
     *            before using. If it is not possible to convert this view to
     *            display the correct data, this method can create a new view.
     * @param parent The parent that this view will eventually be attached to
     * @return A View corresponding to the data at the specified position.
     */
    @Override
    public final @NonNull View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ItemHolder viewHolder;
        // The view type picks which holder class createViewHolder builds, so a recycled view is
        // expected to carry a holder of the same type.
        int viewType = getItemViewType(position);
        if (convertView == null) {
            viewHolder = createViewHolder(viewType);
            view = viewHolder.onCreateView(inflater, parent);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ItemHolder) convertView.getTag();
        }

        T item = getItem(position);
        // Only an out-of-range position or a null element skips this; the view is then returned
        // unbound with its old listeners.
        if (item != null) {
            viewHolder.onBindItem(item);
            if (itemClickable) {
                // A new listener per bind captures the current item and position, so a recycled
                // view never reports the item it showed before.
                ItemClickListener listener = new ItemClickListener(viewType, item, position, view);
                view.setOnClickListener(listener);
                view.setOnLongClickListener(listener);
            } else {
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
            }
        }
        return view;
    }

    protected abstract ItemHolder createViewHolder(int viewType);

    protected abstract boolean onItemClick(int viewType, T item, int pos, View view);

    protected boolean onItemLongClick(int viewType, T item, int pos, View view) {
        return false;
    }

    public abstract class ItemHolder {

        protected int viewType;

        protected ItemHolder(int viewType) {
            this.viewType = viewType;
        }

        public abstract @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent);

        public abstract void onBindItem(@NonNull T item);
    }

    /**
     * One object serves both click and long click; the clicked view argument is ignored in favour
     * of the row view captured at bind time.
     */
    private class ItemClickListener implements View.OnClickListener, View.OnLongClickListener {

        private int viewType;
        private T item;
        private int position;
        private View itemView;

        public ItemClickListener(int viewType, T item, int position, View itemView) {
            this.viewType = viewType;
            this.item = item;
            this.position = position;
            this.itemView = itemView;
        }

        @Override
        public void onClick(View v) {
            ItemListAdapter.this.onItemClick(viewType, item, position, itemView);
        }

        @Override
        public boolean onLongClick(View v) {
            return ItemListAdapter.this.onItemLongClick(viewType, item, position, itemView);
        }
    }
}
