/*
 * Binds a Message to a row of author, text, thumbnails and time. The static showImages helpers are
 * public, so other screens can fill any LinearLayout with the same thumbnails. The first helper
 * chooses between a draft's local images and published remote images. The second builds one square
 * ImageView per image and, for published messages, wires each one to ImageViewerActivity.
 */
package com.ralvevan.android.hzb.ui.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.database.UserDao;
import com.ralvevan.android.hzb.entity.Message;
import com.ralvevan.android.hzb.entity.User;
import com.ralvevan.android.hzb.entity.list.ImageList;
import com.ralvevan.android.hzb.image.ImageLoader;
import com.ralvevan.android.hzb.image.ImageRequest;
import com.ralvevan.android.hzb.image.RemoteImage;
import com.ralvevan.android.hzb.ui.activity.BaseActivity;
import com.ralvevan.android.hzb.ui.activity.ImageViewerActivity;
import com.ralvevan.android.hzb.util.TimeFormatter;

import java.util.List;

/**
 * A message row: author name, title and text, the images (a draft's local ones) and the time.
 */
public class MessageItemView extends LinearLayout {

    private ImageLoader imageLoader;

    private TextView authorView;
    private TextView textView;
    private LinearLayout imagesView;
    private TextView timeView;

    public MessageItemView(BaseActivity context, BaseActivity activity, ImageLoader imageLoader) {
        super(context);
        // The adapter passes its loader field, which is null until one is set.
        this.imageLoader = imageLoader != null ? imageLoader : new ImageLoader(R.drawable.image_view_place_holder);

        View layout = LayoutInflater.from(context).inflate(R.layout.view_message_item, this, true);
        authorView = (TextView) layout.findViewById(R.id.message_item_author);
        textView = (TextView) layout.findViewById(R.id.message_item_text);
        imagesView = (LinearLayout) layout.findViewById(R.id.message_item_images);
        timeView = (TextView) layout.findViewById(R.id.message_item_time);
    }

    public void setMessageItem(Message message) {
        // A user missing from UserDao leaves the author blank rather than failing.
        User author = UserDao.getUserById(message.userId);
        authorView.setText(author != null ? author.getDisplayName() : "");

        if (TextUtils.isEmpty(message.title)) {
            textView.setText(message.text);
        } else {
            // With a title, the title goes on its own first line above the text, e.g. "Hi" and
            // "body" show as "Hi\nbody".
            textView.setText(message.title + "\n" + message.text);
        }

        showImages(imagesView, message, imageLoader);

        timeView.setText(TimeFormatter.timeForTrend(message.getDisplayCreateAt()));
    }

    /**
     * Fills imagesView with the message's thumbnails (a draft's local ones). A tap on a published
     * message's image opens the viewer over its remote images at that image.
     */
    public static void showImages(LinearLayout imagesView, Message message, ImageLoader imageLoader) {
        // Drafts pass null as viewerImages, so their thumbnails open nothing when tapped.
        if (message.isDraft()) {
            showImages(imagesView, message.draftImages, null, imageLoader);
        } else {
            showImages(imagesView, message.images, message.images, imageLoader);
        }
    }

    /**
     * Fills imagesView with the thumbnails of images; when viewerImages is given, a tap on one
     * opens the viewer over viewerImages at that position.
     */
    public static void showImages(LinearLayout imagesView, List<? extends ImageRequest> images,
                                  final ImageList viewerImages, ImageLoader imageLoader) {
        // Rows are reused, so earlier thumbnails are cleared before new ones are added.
        imagesView.removeAllViews();
        if (images != null) {
            // Each thumbnail is a square whose side is the platform's app icon size in pixels.
            int size = imagesView.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
            for (int i = 0; i < images.size(); i++) {
                ImageView imageView = new ImageView(imagesView.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imagesView.addView(imageView, new LayoutParams(size, size));
                images.get(i).displayThumbnail(imageLoader, imageView);
                if (viewerImages != null) {
                    // A per-iteration final copy lets each listener keep its own index; tapping
                    // the second of three images opens the viewer at position 1.
                    final int position = i;
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), ImageViewerActivity.class);
                            intent.putStringArrayListExtra("hzb.activity.extra.image-list",
                                    RemoteImage.buildImageStrings(viewerImages));
                            intent.putExtra("hzb.activity.extra.position", position);
                            intent.putExtra("hzb.activity.extra.flag", false);
                            v.getContext().startActivity(intent);
                        }
                    });
                }
            }
        }
        // A null or empty list leaves no children, so the strip is GONE and takes no space.
        imagesView.setVisibility(imagesView.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
