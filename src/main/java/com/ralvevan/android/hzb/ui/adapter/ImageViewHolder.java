/*
 * Holder for one square image cell. The constructor finds R.id.image and sets both its width and
 * height to the given pixel size. getRootView returns that ImageView, not the view passed to the
 * constructor.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvevan.android.hzb.R;

public class ImageViewHolder extends RecyclerItemAdapter.RecyclerItemHolder {
    ImageView imageView;

    public ImageViewHolder(View view, int size) {
        super(view);

        imageView = (ImageView) view.findViewById(R.id.image);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = size;
        params.width = size;
        imageView.setLayoutParams(params);
    }

    @NonNull
    @Override
    public View getRootView() {
        return imageView;
    }
}
