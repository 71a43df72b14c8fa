package com.ralvevan.android.hzb.image;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {
  public long bucketId;
  public String name;
  public long coverId;
  public int count;
  public String path;

  Album() {
  }

  /**
   * Equality uses only bucketId and name; loadImageAlbums depends on this to fold all image rows
   * of one bucket into a single Album.
   */
  @Override
  public boolean equals(Object o) {
    boolean result = true;
    if (o == null || !(o instanceof Album)) {
      result = false;
    } else if (this != o) {
      Album album = (Album) o;
      result = bucketId == album.bucketId && TextUtils.equals(name, album.name);
    }
    return result;
  }

  /**
   * 获取默认的相册（第一个相册）
   *
   * @param context The context
   * @return The first found image album in media store
   */
  public static Album getDefaultAlbum(Context context) {
    // With bucketCount 1 only the newest image row is read, so this is the bucket of the most
    // recently added image and its count is 1.
    List<Album> ablums = loadImageAlbums(context, 0, 1);
    return ablums.size() > 0 ? ablums.get(0) : null;
  }

  /**
   * Fetch album by bucket id
   *
   * @param context  The context
   * @param bucketId If not greater than 0, the default album is returned
   * @return Album with the specific bucketId, or the default album if none is found
   */
  public static Album getAlbumById(Context context, long bucketId) {
    Album album;

    // Falls back to the default album for ids <= 0 or an unmatched id; the result is null when the
    // media store has no images.
    if (bucketId <= 0) {
      album = getDefaultAlbum(context);
    } else {
      List<Album> ablums = loadImageAlbums(context, bucketId, 0);

      if (ablums.size() > 0) {
        album = ablums.get(0);
      } else {
        album = getDefaultAlbum(context);
      }
    }

    return album;
  }

  /**
   * 获取相册列表
   *
   * @param context The context
   * @return The albums list
   */
  public static List<Album> loadImageAlbums(Context context) {
    return loadImageAlbums(context, 0, 0);
  }

  /**
   * 获取相册列表
   *
   * @param context     the context
   * @param bucketId    if larger than 0, only return the album for the specific bucketId.
   * @param bucketCount limit of queried image rows, 0 for no limit
   * @return the albums list
   */
  public static List<Album> loadImageAlbums(Context context, long bucketId, int bucketCount) {
    Cursor cursor = null;

    try {
      List<Album> albums = new ArrayList<Album>();
      final String[] projections = new String[]{ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME,
          ImageColumns._ID, ImageColumns.DATA};
      // The LIMIT caps image rows, not albums: bucketCount 1 gives "date_added desc LIMIT 1", and
      // counts cover only the rows read.
      final String sortOrder = ImageColumns.DATE_ADDED + " desc"
          + (bucketCount == 0 ? "" : " LIMIT " + bucketCount);
      String selection = null;
      String[] selectionArgs = null;

      // Only ids above 0 filter by bucket; 0 or negative reads every bucket.
      if (bucketId > 0) {
        selection = LocalImage.BUCKET_SELECTION;
        selectionArgs = LocalImage.getSelectorArgs(bucketId);
      }

      try {
        cursor = context.getContentResolver().query(LocalImage.EXTERNAL_URI, projections, selection, selectionArgs,
            sortOrder);

        if (cursor != null) {
          int idIndex = cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_ID);
          int nameIndex = cursor.getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
          int coverIdIndex = cursor.getColumnIndexOrThrow(ImageColumns._ID);
          int pathIndex = cursor.getColumnIndexOrThrow(ImageColumns.DATA);

          ArrayMap map = new ArrayMap();

          /**
           * Album的count表示存在于媒体数据库中对应文件夹的图片数目
           */
          if (cursor.moveToFirst()) {
            do {
              Album album = new Album();
              album.bucketId = cursor.getLong(idIndex);
              album.name = cursor.getString(nameIndex);
              album.coverId = cursor.getLong(coverIdIndex);

              String picPath = cursor.getString(pathIndex);
              // path is the image's folder, cut at the last separator; null for a row with no path.
              album.path = picPath == null ? null : picPath.substring(0, picPath.lastIndexOf(File.separatorChar));

              // Rows arrive newest first, so the first row of a bucket sets coverId and path;
              // contains is a linear scan using equals.
              if (!albums.contains(album)) {
                map.put(album.bucketId, 1);
                albums.add(album);
              } else {
                // Each further row of a bucket adds one: three rows in bucket 7 give 1, 2, 3.
                int count = (Integer) map.get(album.bucketId);
                count++;
                map.put(album.bucketId, count);
              }
            } while (cursor.moveToNext());
          }

          for (Album album : albums) {
            album.count = (Integer) map.get(album.bucketId);
          }
        }
      } catch (Throwable e) {
        com.c.a.g.d.w(e);
      }

      return albums;
    } finally {
      // Runs after the return value is computed, so the cursor is always closed.
      com.c.a.g.c.closeQuietly(cursor);
    }
  }
}
