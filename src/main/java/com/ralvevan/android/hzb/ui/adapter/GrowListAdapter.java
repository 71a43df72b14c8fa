package com.ralvevan.android.hzb.ui.adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.entity.GrowImages;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ImageViewerActivity;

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
            return view;
        }

        @Override
        public void onBindItem(@NonNull GrowImages item) {
            dateView.setText(item.getDate());
            imagesView.removeAllViews();
            int size = activity.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            for (int i = 0; i < item.images.size(); i++) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new ImageClickListener(item, i));
                imagesView.addView(imageView, new LinearLayout.LayoutParams(size, size));
                item.images.get(i).displayThumbnail(getImageLoader(), imageView);
            }
        }
    }

    private class ImageClickListener implements View.OnClickListener {

        private final GrowImages record;
        private final int position;

        ImageClickListener(GrowImages record, int position) {
            this.record = record;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, ImageViewerActivity.class);
            intent.putStringArrayListExtra("hzb.activity.extra.image-list",
                    RemoteImage.buildImageStrings(record.images));
            intent.putExtra("hzb.activity.extra.position", position);
            intent.putExtra("hzb.activity.extra.flag", false);
            activity.startActivity(intent);
        }
    }
}
