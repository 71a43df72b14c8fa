/*
 * Models a server image as a width, a height and three urls held in one array at the origin,
 * normal and thumb indexes. fromJSON and toJSONObject map these to the keys width, height, url,
 * midUrl and thumbUrl, and the string helpers wrap them in lists of JSON strings. display asks
 * pickUrl for a url by mode, which falls back from thumb to normal to origin when one is empty.
 */
package com.ralvevan.android.hzb.image;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a.a.c_2;
import com.ralvevan.android.hzb.entity.list.ImageList;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteImage extends ImageRequest {
  /**
   * Marks the int index parameters of getUrl and setUrl. With SOURCE retention it is dropped from
   * the class file.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface SourceType {
  }

  /**
   * These are positions in urls, which has URL_COUNT (3) slots. getUrl and setUrl accept only 0 to
   * 2, and any other index throws ArrayIndexOutOfBoundsException.
   */
  public static final int ORIGIN_INDEX = 0;
  public static final int NORMAL_INDEX = 1;
  public static final int THUMB_INDEX = 2;

  private static final int NO_SIZE = -1;
  private static final int URL_COUNT = 3;

  public int width;
  public int height;
  private String[] urls;

  public RemoteImage() {
    urls = new String[URL_COUNT];
  }

  public String getUrl(@SourceType int type) {
    return urls[type];
  }

  public void setUrl(String url, @SourceType int type) {
    urls[type] = url;
  }

  /**
   * A missing width or height becomes NO_SIZE (-1). A missing url key becomes an empty string
   * through optString, and pickUrl treats that as absent.
   */
  public static RemoteImage fromJSON(JSONObject object) {
    RemoteImage image = new RemoteImage();
    image.width = object.optInt("width", NO_SIZE);
    image.height = object.optInt("height", NO_SIZE);
    image.urls[ORIGIN_INDEX] = object.optString("url");
    image.urls[NORMAL_INDEX] = object.optString("midUrl");
    image.urls[THUMB_INDEX] = object.optString("thumbUrl");
    return image;
  }

  /**
   * Invalid JSON is swallowed and yields null, which parseImageStrings drops.
   */
  public static RemoteImage fromJSONString(String str) {
    RemoteImage image = null;
    try {
      JSONObject object = new JSONObject(str);
      image = fromJSON(object);
    } catch (JSONException e) {
    }
    return image;
  }

  public JSONObject toJSONObject() {
    JSONObject object;
    try {
      // org.json's put removes a key when given a null value, so a url slot that was never set is
      // left out rather than written as null.
      object = new JSONObject()
          .put("width", width)
          .put("height", height)
          .put("url", urls[ORIGIN_INDEX])
          .put("midUrl", urls[NORMAL_INDEX])
          .put("thumbUrl", urls[THUMB_INDEX]);
    } catch (JSONException e) {
      e.printStackTrace();
      object = new JSONObject();
    }
    return object;
  }

  @Override
  public String toJSONString() {
    return toJSONObject().toString();
  }

  public static List<RemoteImage> parseImageStrings(List<String> strings) {
    List<RemoteImage> result = new ArrayList<>();
    if (strings != null) {
      for (String str : strings) {
        RemoteImage image = RemoteImage.fromJSONString(str);
        if (image != null) {
          result.add(image);
        }
      }
    }
    return result;
  }

  public static ArrayList<String> buildImageStrings(ImageList imageList) {
    ArrayList<String> list = new ArrayList<>();
    if (imageList != null) {
      // Elements are used without a null check, so imageList must not hold null entries.
      for (RemoteImage image : imageList) {
        list.add(image.toJSONString());
      }
    }
    return list;
  }

  public static ArrayList<String> buildImageStrings(RemoteImage image) {
    ArrayList<String> list = new ArrayList<>();
    list.add(image.toJSONString());
    return list;
  }

  @Override
  public boolean isLocal() {
    return false;
  }

  @Override
  public void display(@NonNull ImageLoader imageLoader, @NonNull ImageView imageView, DisplayMode mode, c_2 displayConfig, ImageLoader.ImageViewTarget imageViewTarget) {
    imageLoader.display(imageView, pickUrl(mode), displayConfig, imageViewTarget);
  }

  @Override
  public int getWidth() {
    return width;
  }

  @Override
  public int getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return toJSONString();
  }

  /**
   * Falls back from thumb to normal to origin, skipping null or empty urls; the origin url is
   * returned as it is, even if empty. Example: an empty thumbUrl and a midUrl of "m.jpg" give
   * "m.jpg" for Thumb. mode must not be null, since switching on a null enum throws.
   */
  private String pickUrl(DisplayMode mode) {
    String url = null;
    switch (mode) {
      case Thumb:
        url = getUrl(THUMB_INDEX);
        if (TextUtils.isEmpty(url))
          url = pickUrl(DisplayMode.Normal);
        break;
      case Normal:
        url = getUrl(NORMAL_INDEX);
        if (TextUtils.isEmpty(url))
          url = pickUrl(DisplayMode.Origin);
        break;
      case Origin:
        url = getUrl(ORIGIN_INDEX);
        break;
      default:
        break;
    }
    return url;
  }
}
