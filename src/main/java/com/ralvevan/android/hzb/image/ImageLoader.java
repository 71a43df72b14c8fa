/*
 * Wraps one image-loading instance of com.c.a.a_2 and forwards each display call to it. That
 * instance is built from the theme context, StorageUtils.getImageDir(), a 0.5f factor and
 * CACHE_SIZE. The constructor gives it the placeholder drawable for both the loading and failed
 * states, and RGB_565 bitmaps. The display overload that takes a drawable id builds a per-call
 * config through getConfigForPlaceholder instead. loadBitmapSync stands apart: it builds a
 * separate instance on each call and never touches the one created by the constructor.
 */
package com.ralvevan.android.hzb.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.c.a.a.c_2;
import com.ralvevan.android.hzb.R;
import com.ralvevan.android.hzb.util.StorageUtils;
import com.ralvevan.android.hzb.util.ThemeUtils;

public class ImageLoader {

  public static abstract class ImageViewTarget extends com.c.a.a.a.a_2<ImageView> {
  }

  /**
   * 20 * 1024 * 1024 = 20,971,520. Both places that build an instance pass it as the last
   * constructor argument.
   */
  private static final int CACHE_SIZE = 20 * 1024 * 1024;

  private Context context;
  private Resources resources;
  private com.c.a.a_2 imageLoader;

  /**
   * 默认展示方式
   */
  public ImageLoader() {
    this(R.drawable.image_view_place_holder);
  }

  public ImageLoader(@DrawableRes int placeholderResId) {
    context = ThemeUtils.getThemeContext();
    resources = context.getResources();

    imageLoader = new com.c.a.a_2(context, StorageUtils.getImageDir(), 0.5f, CACHE_SIZE);
    imageLoader.configDefaultLoadingImage(placeholderResId);
    imageLoader.configDefaultLoadFailedImage(placeholderResId);
    imageLoader.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
  }

  public Resources getResources() {
    return resources;
  }

  /**
   * Sets both the loading and the failed drawable to resId. They go on the config returned by
   * cloneDefaultDisplayConfig, not on the defaults set in the constructor.
   */
  public c_2 getConfigForPlaceholder(@DrawableRes int resId) {
    c_2 config = imageLoader.cloneDefaultDisplayConfig();
    config.setLoadFailedDrawable(resources.getDrawable(resId));
    config.setLoadingDrawable(resources.getDrawable(resId));
    return config;
  }

  public void display(ImageView imageView, String url, ImageViewTarget imageViewTarget) {
    imageLoader.display(imageView, url, imageViewTarget);
  }

  public void display(ImageView imageView, long imageId, ImageViewTarget imageViewTarget) {
    imageLoader.display(imageView, imageId, imageViewTarget);
  }

  public void display(ImageView imageView, String url, @DrawableRes int defaultResource, ImageViewTarget imageViewTarget) {
    imageLoader.display(imageView, url, getConfigForPlaceholder(defaultResource), imageViewTarget);
  }

  public void display(ImageView imageView, String url, c_2 displayConfig, ImageViewTarget imageViewTarget) {
    imageLoader.display(imageView, url, displayConfig, imageViewTarget);
  }

  public AbsListView.OnScrollListener getPauseScrollListener(@Nullable AbsListView.OnScrollListener listener) {
    return new com.c.a.a.f(imageLoader, false, true, listener);
  }

  /**
   * Returns the decoded defaultResId when url is null or empty, or when loadBitmap yields null.
   * Otherwise it returns the loaded bitmap, capped by picWidth and picHeight through
   * configDefaultBitmapMaxSize.
   */
  public static Bitmap loadBitmapSync(String url, @DrawableRes int defaultResId, int picWidth, int picHeight) {
    Context context = ThemeUtils.getThemeContext();
    Bitmap bitmap;
    if (!TextUtils.isEmpty(url)) {
      com.c.a.a_2 imageLoader = new com.c.a.a_2(context, StorageUtils.getImageDir(), 0.5f, CACHE_SIZE);
      imageLoader.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
      imageLoader.configDefaultBitmapMaxSize(picWidth, picHeight);
      bitmap = imageLoader.loadBitmap(url, null);
      if (bitmap != null) {
        return bitmap;
      }
    }

    return BitmapFactory.decodeResource(context.getResources(), defaultResId);
  }
}
