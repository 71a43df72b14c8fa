/*
 * Backs the image-picking grid: each cell shows a LocalImage thumbnail sized to an equal share of
 * the screen width, with an overlay shown when the activity's selection contains that image.
 * Clicks go to ImageSelectActivity.onItemStateChanged together with the cell view. While binding,
 * each holder records itself in holderMap under its image id. The activity can then fetch the
 * holder for an id and call updateCheckStatus to refresh one cell's overlay without rebinding the
 * whole grid.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.ui.activity.ImageSelectActivity;

import java.util.Collection;

public class ImageSelectAdapter extends ItemListAdapter<LocalImage> {

    public static final int itemSize;

    static {
        Resources resources = Hzb.getContext().getResources();
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int colSpacing = resources.getDimensionPixelSize(R.dimen.image_select_grid_spacing);
        int numCols = resources.getInteger(R.integer.image_select_grid_num_columns);
        // Width left after the gaps between columns is split evenly; e.g. a 1080 px screen, 8 px
        // spacing and 3 columns give (1080 - 16) / 3 = 354 px. Integer division drops the
        // remainder, and the value is fixed once, when the class loads.
        itemSize = (screenWidth - colSpacing*(numCols - 1))/numCols;
    }

    /**
     * Maps an image id to the holder now showing it; a holder rebound to another image removes its
     * old entry first.
     */
    private LongSparseArray<ImageSelectAdapter.ImageGridHolder> holderMap = new LongSparseArray<ImageSelectAdapter.ImageGridHolder>();
    private ImageSelectActivity imageSelectActivity;

    public ImageSelectAdapter(ImageSelectActivity activity) {
        super(activity);
        imageSelectActivity = activity;
    }

    /**
     * Null when no live holder is showing that id.
     */
    public @Nullable ImageGridHolder getHolderByImageId(long imageId) {
        return holderMap.get(imageId);
    }

    @Override
    public void setItems(Collection<LocalImage> items) {
        // Old id-to-holder entries are dropped before the new list is loaded.
        holderMap.clear();
        super.setItems(items);
    }

    @Override
    protected boolean onItemClick(int viewType, LocalImage item, int pos, View view) {
        imageSelectActivity.onItemStateChanged(item, view);
        return true;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return createImageHolder(viewType);
    }

    protected ImageGridHolder createImageHolder(int viewType) {
        return new ImageGridHolder(viewType);
    }

    public class ImageGridHolder extends ItemHolder {

        ImageView imageView;
        View overlayView;

        LocalImage image;

        protected ImageGridHolder(int viewType) {
            super(viewType);
        }

        @Override
        public @NonNull View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.activity_image_select_grid_item, parent, false);
            imageView = (ImageView) view.findViewById(R.id.image);
            overlayView = view.findViewById(R.id.image_select_overlay);
            view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
            return view;
        }

        @Override
        public void onBindItem(@NonNull LocalImage item) {
            if (image != null) {
                holderMap.remove(image.id);
            }
            image = item;
            holderMap.put(item.id, ImageGridHolder.this);

            getImageLoader().display(imageView, item.id, loadOptions);
            updateCheckStatus(item);
        }

        public void updateCheckStatus(LocalImage item) {
            // A holder never bound, or one bound to this same image, is updated; a holder since
            // rebound to another image is left alone.
            if (image == null || image.equals(item)) {
                if (imageSelectActivity.getSelected().contains(item)) {
                    overlayView.setVisibility(View.VISIBLE);
                } else {
                    overlayView.setVisibility(View.GONE);
                }
            }
        }
    }
}
