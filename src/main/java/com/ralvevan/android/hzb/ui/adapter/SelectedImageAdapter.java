/*
 * Shows thumbnails of the images already picked in ImageSelectActivity, using the list the
 * activity passes in. Clicking a thumbnail sends that image to onItemStateChanged with a null view
 * instead of a grid cell.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.image.LocalImage;
import com.ralvevan.android.hzb.ui.activity.ImageSelectActivity;
import com.ralvevan.android.hzb.util.ThemeUtils;

import java.util.List;

public class SelectedImageAdapter extends RecyclerItemAdapter<LocalImage, SelectedImageAdapter.SelectedImageHolder> {

    private ImageSelectActivity activity;

    public SelectedImageAdapter(ImageSelectActivity activity, List<LocalImage> items) {
        super(items);
        this.activity = activity;
    }

    @Override
    public SelectedImageAdapter.SelectedImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ThemeUtils.getThemeLayoutInflater().inflate(R.layout.activity_image_selected_item, parent, false);
        return new SelectedImageAdapter.SelectedImageHolder(view);
    }

    @Override
    protected void onBindItemView(SelectedImageAdapter.SelectedImageHolder holder, @NonNull LocalImage item) {
        // Loads the thumbnail by image id through the lazily created default loader.
        getImageLoader().display(holder.imageView, item.id, loadOptions);
    }

    @Override
    protected boolean onItemClick(int viewType, LocalImage item, int pos, View view) {
        activity.onItemStateChanged(item, null);
        return true;
    }

    public static class SelectedImageHolder extends RecyclerItemAdapter.RecyclerItemHolder {

        ImageView imageView;

        public SelectedImageHolder(View itemView) {
            super(itemView);
            // Looked up once when the holder is built; every bind reuses it.
            imageView = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public @NonNull View getRootView() {
            // Returning the ImageView makes it the click target set in onBindViewHolder.
            return imageView;
        }
    }
}
