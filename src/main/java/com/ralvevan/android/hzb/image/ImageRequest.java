package com.ralvevan.android.hzb.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.c.a.a.c_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws an image into an ImageView in Thumb, Normal or Origin size. Subclasses supply display and
 * the JSON form that buildStrings stores.
 */
public abstract class ImageRequest {

    public static final int THUMB_WIDTH = 1024;
    public static final int THUMB_HEIGHT = 1024;

    protected enum DisplayMode {
        Thumb,
        Normal,
        Origin
    }

    public abstract boolean isLocal();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract String toJSONString();
    public abstract void display(@NonNull ImageLoader il,
                                 @NonNull ImageView imageView,
                                 DisplayMode mode,
                                 c_2 optionsForThisRequest,
                                 ImageLoader.ImageViewTarget listener);

    /**
     * One shared instance serves every call made without a listener. It holds no state.
     */
    private static final DefaultLoadListener DEFAULT_LISTENER = new DefaultLoadListener();

    /**
     * Build a list of string for a list of ImageRequest.
     * Can be used for storage to save the ImageRequests.
     * @param imageRequests The list of ImageRequest.
     * @return A list of String for the ImageRequest list.
     */
    public static ArrayList<String> buildStrings(List<? extends ImageRequest> imageRequests) {
        // Null lists and null elements are skipped, so the result may be shorter than the input
        // but is never null.
        ArrayList<String> list = new ArrayList<String>();
        if (imageRequests != null) {
            for (ImageRequest imageRequest : imageRequests) {
                if (imageRequest != null) {
                    list.add(imageRequest.toJSONString());
                }
            }
        }
        return list;
    }

    /**
     * Display the thumbnail of the request into the image view.
     * @param il The image loader.
     * @param imageView The image view to display the icon.
     */
    public void displayThumbnail(@NonNull ImageLoader il, @NonNull ImageView imageView) {
        // Uses no per-request options. The default listener puts the bitmap or the failure
        // drawable straight into the view.
        display(il, imageView, DisplayMode.Thumb, null, DEFAULT_LISTENER);
    }

    public void displayThumbnail(@NonNull ImageLoader il,
                                 @NonNull ImageView imageView,
                                 c_2 optionsForThisRequest,
                                 ImageLoader.ImageViewTarget listener) {
        // A null listener is replaced, so display always receives one.
        if (listener == null) {
            listener = DEFAULT_LISTENER;
        }
        display(il, imageView, DisplayMode.Thumb, optionsForThisRequest, listener);
    }

    /**
     * Display the normal-sized request into the image view.
     * @param il The image loader.
     * @param imageView The image view to display the icon.
     */
    public void displayNormal(@NonNull ImageLoader il, @NonNull ImageView imageView) {
        display(il, imageView, DisplayMode.Normal, null, DEFAULT_LISTENER);
    }

    public void displayNormal(@NonNull ImageLoader il, @NonNull ImageView imageView, c_2 optionsForThisRequest, ImageLoader.ImageViewTarget listener) {
        // Same null-listener fallback as displayThumbnail.
        if (listener == null) {
            listener = DEFAULT_LISTENER;
        }
        display(il, imageView, DisplayMode.Normal, optionsForThisRequest, listener);
    }

    /**
     * Display the original image of the request into the image view.
     * @param il The image loader.
     * @param imageView The image view to display the icon.
     */
    public void displayOrigin(@NonNull ImageLoader il, @NonNull ImageView imageView) {
        display(il, imageView, DisplayMode.Origin, null, DEFAULT_LISTENER);
    }

    public void displayOrigin(@NonNull ImageLoader il, @NonNull ImageView imageView, c_2 optionsForThisRequest, ImageLoader.ImageViewTarget listener) {
        // Same null-listener fallback as displayThumbnail.
        if (listener == null) {
            listener = DEFAULT_LISTENER;
        }
        display(il, imageView, DisplayMode.Origin, optionsForThisRequest, listener);
    }

    /**
     * Sets the view's image on success and on failure, and does nothing else.
     */
    public static class DefaultLoadListener extends ImageLoader.ImageViewTarget {
        @Override
        public void onLoadCompleted(ImageView imageView, String url, Bitmap bitmap, c_2 options, com.c.a.a.a.b loadedFrom) {
            imageView.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(ImageView view, String url, Drawable failDrawable) {
            view.setImageDrawable(failDrawable);
        }
    }
}
