/*
 * Holds the images chosen for a new message in a grid of SPAN_COUNT columns. While fewer than
 * maxItemCount items are present, it keeps one shared PLACEHOLDER at the end as an "add" cell.
 * getItemViewType tells the two kinds apart by equality with PLACEHOLDER. Binding then shows a
 * fixed add icon, or loads the image by stored id or by path. A click on the add cell asks the
 * activity to pick images, and a click on an image opens ImageViewerActivity at the tapped
 * position. The append overrides move an insertion at the end back one step so that new images
 * land before the placeholder.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.c.a.a.a.b;
import com.c.a.a.c_2;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ImageViewerActivity;
import com.ralvevan.android.hzb.ui.activity.NewMessageActivity;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collection;

public class NewMessageImageAdapter extends RecyclerItemAdapter<LocalImage, ImageViewHolder> {
    public static final int SPAN_COUNT = 4;

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_ADD = 1;

    public final int spacing;
    public final int imageSize;

    /** The most images a message takes, as ImageSelectActivity allows. */
    private final int maxItemCount = 9;

    /**
     * The placeholder is recognised by equals and contains, so every add cell is this one object.
     */
    private static final LocalImage PLACEHOLDER = LocalImage.newNonStoredInstance(null);

    private BaseActivity activity;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener();

    public NewMessageImageAdapter(BaseActivity activity) {
        super();

        this.activity = activity;

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        int paddingHorizontal = activity.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        spacing = activity.getResources().getDimensionPixelSize(
                R.dimen.new_message_staging_images_spacing_half) * 2;
        // Example: a 1080 px width, a 32 px margin on each side and a spacing of 16 give (1080 −
        // 64 − 48) / 4 = 242 px per cell. Integer division drops any remainder.
        imageSize = (screenWidth - paddingHorizontal * 2 - spacing * (SPAN_COUNT - 1)) / SPAN_COUNT;

        addPlaceholderIfNeeded();
    }

    public int getRowCount() {
        // Counts rows over all items, the placeholder included. For example, 5 items give (5 − 1)
        // / 4 + 1 = 2 rows. With 0 items, Java truncation gives −1 / 4 = 0, so the result is 1.
        return (getItemCount() - 1) / SPAN_COUNT + 1;
    }

    private void addPlaceholderIfNeeded() {
        // With 9 items nothing is added. With fewer, the placeholder is appended at the end.
        if (getItemCount() < maxItemCount) {
            appendItem(PLACEHOLDER);
        }
    }

    public int getImageCount() {
        // Leaves out the add cell. For example, 3 images plus the placeholder give 3.
        return items.contains(PLACEHOLDER) ? items.size() - 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).equals(PLACEHOLDER) ? TYPE_ADD : TYPE_IMAGE;
    }

    @Override
    public void setItems(Collection<LocalImage> items) {
        super.setItems(items);
        // super.setItems replaces the list, which drops the placeholder, so it is added again
        // afterwards when there is room.
        addPlaceholderIfNeeded();
    }

    @Override
    public void appendItem(int position, LocalImage item) {
        // The placeholder itself is exempt, so adding it at the end keeps it last. Example: 3
        // images plus the placeholder give a count of 4. Appending at position 4 becomes position
        // 3, just before the placeholder.
        if (!item.equals(PLACEHOLDER) && position == getItemCount()) {
            // Try to insert before the placeholder image
            position--;
        }

        super.appendItem(position, item);
    }

    @Override
    public void appendItems(int position, Collection<LocalImage> items) {
        // This method has no placeholder check, so a batch appended at the end always goes in
        // before the current last item.
        if (position == getItemCount()) {
            // Try to insert before the placeholder image
            position--;
        }

        super.appendItems(position, items);
    }


    @Override
    protected void onBindItemView(ImageViewHolder holder, @NonNull LocalImage item) {
        // The add icon uses FIT_XY, while images use CENTER_CROP to fill the square cell.
        if (holder.getItemViewType() == TYPE_ADD) {
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setImageResource(R.drawable.new_message_add_image);

        } else {
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // A stored image loads by its id, and a non-stored image loads by its file path.
            if (item.id != LocalImage.NON_STORED_ID) {
                getImageLoader().display(holder.imageView, item.id, imageLoadingListener);

            } else {
                getImageLoader().display(holder.imageView, item.path, imageLoadingListener);
            }
        }
    }

    @Override
    protected boolean onItemClick(int type, LocalImage item, int position, View view) {
        if (type == TYPE_ADD) {
            ArrayList<String> images = LocalImage.buildImageStrings(items);
            activity.pickImage(images);

        } else if (type == TYPE_IMAGE) {
            ArrayList<String> images = LocalImage.buildImageStrings(items);

            // The viewer receives the image list, the tapped position and two flags that are both
            // set to true.
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putStringArrayListExtra("hzb.activity.extra.image-list", images);
            intent.putExtra("hzb.activity.extra.position", position);
            intent.putExtra("hzb.activity.extra.flag", true);
            intent.putExtra("hzb.activity.extra.can.delete", true);

            activity.startActivityForResult(intent, NewMessageActivity.REQUEST_CODE_PICK_IMAGES);
        }

        return true;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ThemeUtils.getThemeLayoutInflater()
                .inflate(R.layout.activity_new_message_image_item, parent, false);
        // Every cell is sized to imageSize through ImageViewHolder.
        return new ImageViewHolder(view, imageSize);
    }


    /**
     * One instance serves all cells. It sets the loaded bitmap on success or the failure drawable
     * on failure, and keeps no reference to the adapter.
     */
    private static class ImageLoadingListener extends ImageLoader.ImageViewTarget {
        @Override
        public void onLoadCompleted(ImageView view, String uri, Bitmap loadedBitmap, c_2 loadedFrom, b info) {
            view.setImageBitmap(loadedBitmap);
        }

        @Override
        public void onLoadFailed(ImageView view, String uri, Drawable failedDrawable) {
            view.setImageDrawable(failedDrawable);
        }
    }
}
