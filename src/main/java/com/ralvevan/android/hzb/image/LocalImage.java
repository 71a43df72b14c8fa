/*
 * Models one local image as a media-store id plus a file path, with two negative sentinel ids for
 * images that have no media-store row. Static helpers query the external images content URI,
 * optionally by bucket, newest first, and turn each row into an instance; uri2Image resolves a
 * single content uri the same way. Instances round-trip through JSON strings with the keys id and
 * data, so they can be kept in string lists. display and the size getters implement ImageRequest:
 * thumbnails of stored images load by id and everything else loads by path, while width and height
 * are read from the file and cached.
 */
package com.ralvevan.android.hzb.image;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a.a.c_2;
import com.ralvevan.android.hzb.util.ImageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class LocalImage extends ImageRequest implements Serializable {

  public static final String SORT_ORDER = ImageColumns.DATE_ADDED + " desc";
  public static final String BUCKET_SELECTION = ImageColumns.BUCKET_ID + "=?";

  /**
   * NON_STORED_ID, -2, marks an image known only by its path (newNonStoredInstance). INVALID_ID,
   * -1, marks a uri for which uri2Image found no row. display loads by path for both.
   */
  public static long NON_STORED_ID = -2;
  public static long INVALID_ID = -1;

  public static final Uri EXTERNAL_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
  public static final String[] PROJECTION = new String[]{ImageColumns._ID, ImageColumns.DATA};

  public long id;
  public String path;
  /**
   * This list is only held and returned here; nothing in this class fills it.
   */
  private List<LocalImage> mediaStoreImageList;

  /**
   * Filled on the first getWidth or getHeight call with ImageUtils.getImageSize(path). Index 0 is
   * the width and index 1 the height.
   */
  private int[] imageSize = null;

  LocalImage() {
  }

  public static LocalImage newNonStoredInstance(String path) {
    LocalImage image = new LocalImage();
    image.id = NON_STORED_ID;
    image.path = path;
    return image;
  }

  public List<LocalImage> getMediaStoreImageList() {
    return mediaStoreImageList;
  }

  public void setMediaStoreImageList(List<LocalImage> mediaStoreImageList) {
    this.mediaStoreImageList = mediaStoreImageList;
  }

  /**
   * Builds the one argument for the single ? in BUCKET_SELECTION; for example, bucketId 42 gives
   * {"42"}. Album uses it too.
   */
  public static String[] getSelectorArgs(long bucketId) {
    return new String[]{String.valueOf(bucketId)};
  }

  @Override
  public boolean equals(Object o) {
    boolean result;
    if (o == null || !(o instanceof LocalImage)) {
      result = false;
    } else if (this == o) {
      result = true;
    } else {
      LocalImage localImage = (LocalImage) o;
      // If either side has only a path, the images match by path. A match copies the stored side's
      // id onto the other, so equals can change either object. Example: {id -2, /a.jpg} compared
      // with {id 7, /a.jpg} returns true and sets the first id to 7. INVALID_ID gets no special
      // case here and compares by id.
      if (id == NON_STORED_ID || localImage.id == NON_STORED_ID) {
        result = TextUtils.equals(path, localImage.path);
        if (result) {
          if (id != NON_STORED_ID) {
            localImage.id = id;
          } else if (localImage.id != NON_STORED_ID) {
            id = localImage.id;
          }
        }
      } else {
        result = id == localImage.id;
      }
    }
    return result;
  }

  /**
   * A null list yields an empty list. Strings that fail to parse are dropped, so the result can be
   * shorter than the input.
   */
  public static List<LocalImage> parseImageStrings(List<String> strings) {
    List<LocalImage> result = new ArrayList<>();
    if (strings != null) {
      for (String str : strings) {
        LocalImage image = fromJSONString(str);
        if (image != null) {
          result.add(image);
        }
      }
    }
    return result;
  }

  public static ArrayList<String> buildImageStrings(List<LocalImage> imageList) {
    ArrayList<String> result = new ArrayList<>();
    if (imageList != null) {
      for (LocalImage image : imageList) {
        // Null entries and images with a null or empty path are left out.
        if (image != null && !TextUtils.isEmpty(image.path)) {
          result.add(image.toJSONString());
        }
      }
    }
    return result;
  }

  @Override
  public String toJSONString() {
    String str;
    String path = (this.path == null ? "" : this.path);
    try {
      str = new JSONStringer()
          .object()
          .key("id")
          .value(id)
          .key("data")
          .value(path)
          .endObject()
          .toString();
    } catch (JSONException e) {
      e.printStackTrace();
      str = "";
    }
    return str;
  }

  /**
   * In valid JSON, a missing id defaults to 0 and a missing data key to an empty path. Invalid
   * JSON is logged and returns null.
   */
  public static LocalImage fromJSONString(String content) {
    LocalImage image;
    JSONObject jsonObject;
    try {
      jsonObject = new JSONObject(content);
    } catch (JSONException e) {
      e.printStackTrace();
      return null;
    }
    image = new LocalImage();
    image.id = jsonObject.optLong("id");
    image.path = jsonObject.optString("data");
    return image;
  }

  @Override
  public String toString() {
    return toJSONString();
  }

  /**
   * Reads the id and path from the first row only. If the query yields no cursor or no rows, the
   * result has INVALID_ID and the uri's own path instead of a file path.
   */
  public static LocalImage uri2Image(Context context, Uri data) {
    LocalImage image = null;
    Cursor cursor = context.getContentResolver().query(data, PROJECTION, null, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int pathIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        image = new LocalImage();
        image.id = cursor.getLong(idIndex);
        image.path = cursor.getString(pathIndex);
      }
      cursor.close();
    }
    if (image == null) {
      image = new LocalImage();
      image.id = LocalImage.INVALID_ID;
      image.path = data.getPath();
    }
    return image;
  }

  /**
   * 查询某个相册中图片列表
   */
  public static List<LocalImage> getImagesFromAlbum(Context context, long bucketId) {
    Cursor cursor = null;
    List<LocalImage> images = new ArrayList<LocalImage>();
    String selection = null;
    String[] selectionArgs = null;

    // A bucket id of 0 queries images from all albums
    if (bucketId != 0) {
      selection = BUCKET_SELECTION;
      selectionArgs = getSelectorArgs(bucketId);
    }
    try {
      // SORT_ORDER puts the newest images first.
      cursor = context.getContentResolver().query(EXTERNAL_URI, PROJECTION, selection, selectionArgs, SORT_ORDER);

      if (cursor != null) {
        int idIndex = cursor.getColumnIndexOrThrow(ImageColumns._ID);
        int pathIndex = cursor.getColumnIndexOrThrow(ImageColumns.DATA);

        if (cursor.moveToFirst()) {
          do {
            final LocalImage image = new LocalImage();
            image.id = cursor.getLong(idIndex);
            image.path = cursor.getString(pathIndex);

            File imageFile = image.path == null ? null : new File(image.path);
            // Drops media-store rows with no path, or whose file is gone or empty.
            if (imageFile != null && imageFile.exists() && imageFile.length() > 0) {
              images.add(image);
            }
          } while (cursor.moveToNext());
        }
      }
    } catch (Throwable e) {
      com.c.a.g.d.w(e);
    } finally {
      com.c.a.g.c.closeQuietly(cursor);
    }
    return images;
  }

  /**
   * bucketIds must not be null or hold null elements, since each element is unboxed.
   */
  public static List<LocalImage> getImagesFromAlbum(Context context, List<Long> bucketIds) {
    List<LocalImage> result = new ArrayList<>();
    // Results follow the order of bucketIds; a repeated id repeats its images, and a 0 id
    // adds every image.
    for (Long bucketId : bucketIds) {
      result.addAll(getImagesFromAlbum(context, bucketId.longValue()));
    }
    return result;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  @Override
  public void display(@NonNull ImageLoader imageLoader, @NonNull ImageView imageView, DisplayMode mode, c_2 displayConfig, ImageLoader.ImageViewTarget imageViewTarget) {
    // A thumbnail of an image with a media-store row loads by media id, and displayConfig is not
    // used on that path; everything else loads by path.
    if (mode == DisplayMode.Thumb && id != NON_STORED_ID && id != INVALID_ID) {
      imageLoader.display(imageView, id, imageViewTarget);
    } else {
      imageLoader.display(imageView, path, displayConfig, imageViewTarget);
    }
  }

  @Override
  public int getWidth() {
    // Both getters share one cached array, so a single getImageSize call serves both width and
    // height.
    if (imageSize == null) {
      imageSize = ImageUtils.getImageSize(path);
    }
    return imageSize[0];
  }

  @Override
  public int getHeight() {
    if (imageSize == null) {
      imageSize = ImageUtils.getImageSize(path);
    }
    return imageSize[1];
  }
}
