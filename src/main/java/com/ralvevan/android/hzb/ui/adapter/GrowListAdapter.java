/*
 * Lists growth records. Each holder inflates view_grow_item and keeps its date view and image
 * container. On bind it writes the record's date and hands the record's images to
 * MessageItemView.showImages with the adapter's shared image loader.
 */
package com.ralvevan.android.hzb.ui.adapter;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.GrowImages;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.widget.MessageItemView;

/**
 * Growth records, each its date and its images. A tap on an image opens ImageViewerActivity over
 * that record's images.
 */
public class GrowListAdapter extends ItemListAdapter<GrowImages> {

    public GrowListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    protected boolean onItemClick(int viewType, GrowImages item, int position, View view) {
        // Row taps start nothing and are reported as not handled.
        return false;
    }

    @Override
    protected ItemHolder createViewHolder(int viewType) {
        return new GrowItemHolder(viewType);
    }

    private class GrowItemHolder extends ItemHolder {

        TextView dateView;
        LinearLayout imagesView;

        protected GrowItemHolder(int viewType) {
            super(viewType);
        }

        @Override
        @NonNull
        public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.view_grow_item, parent, false);
            dateView = (TextView) view.findViewById(R.id.grow_item_date);
            imagesView = (LinearLayout) view.findViewById(R.id.grow_item_images);
            // The views are looked up once here and reused on every bind of this holder.
            return view;
        }

        @Override
        public void onBindItem(@NonNull GrowImages item) {
            dateView.setText(item.getDate());
            // The same images list is passed as both list arguments.
            MessageItemView.showImages(imagesView, item.images, item.images, getImageLoader());
        }
    }
}
