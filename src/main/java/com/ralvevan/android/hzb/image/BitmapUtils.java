/*
 * Decodes image files into bitmaps shrunk by power-of-two sampling, and shrinks image files below
 * a byte limit. decodeBounds reads only the dimensions and calculateInSampleSize turns them into a
 * sampling factor. decodeFile then decodes with that factor, doubling it after each
 * OutOfMemoryError. compressImageFile repeats decodeFile and JPEG re-encoding into temp files,
 * carrying the factor between passes in one shared Options object, and deletes the intermediate
 * files at the end.
 */
package com.ralvevan.android.hzb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;

import com.ralvevan.android.hzb.util.FileUtils;
import com.ralvevan.android.hzb.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {

    public final static int MAX_WIDTH = 1024;
    public final static int MAX_HEIGHT = 1024;
    /**
     * 512 KiB, the default limit used by compressImageFile.
     */
    public final static long MAX_FILE_SIZE = 1024 * 512;

    public static int calculateInSampleSize(int realWidth, int realHeight,
                                            int desireWidth, int desireHeight) throws IllegalArgumentException {
        // A size of -1 means the bounds-only decode could not read the image.
        if (realWidth == -1 || realHeight == -1) {
            throw new IllegalArgumentException("No valid original size!");
        }
        int inSampleSize = 1;
        if (realHeight > desireHeight || realWidth > desireWidth) {
            int halfHeight = realHeight / 2;
            int halfWidth = realWidth / 2;
            // Doubles while both halves still exceed the target. Example: 4000x3000 toward
            // 1024x1024 gives halves 2000 and 1500. At factor 1 both exceed 1024, so it moves to
            // 2; then 1500/2 = 750 does not, so it stops at 2 and decodes at 2000x1500.
            while ((halfHeight / inSampleSize) > desireHeight && (halfWidth / inSampleSize) > desireWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static void recycleQuietly(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static BitmapFactory.Options decodeBounds(String file) {
        BitmapFactory.Options options = null;
        // Returns null for a null, empty or missing path, and also when no bounds are read.
        if (file != null && file.length() > 0) {
            File imageFile = new File(file);
            if (imageFile.exists()) {
                options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file, options);
            }
        }
        return options;
    }

    public static Bitmap decodeFile(String file, int width, int height) {
        return decodeFile(file, width, height, null);
    }

    public static Bitmap decodeFile(String file, int width, int height, @Nullable BitmapFactory.Options options) {
        Bitmap result = null;
        BitmapFactory.Options decodeOptions = decodeBounds(file);
        // An undecodable file (sizes of -1) gives null.
        if (decodeOptions != null && decodeOptions.outWidth != -1 && decodeOptions.outHeight != -1) {
            // A width or height of -1 means "full size": the target equals the real size, so the
            // computed factor starts at 1.
            if (width == -1 || height == -1) {
                width = decodeOptions.outWidth;
                height = decodeOptions.outHeight;
            }
            decodeOptions.inJustDecodeBounds = false;
            // A positive inSampleSize from the caller overrides the computed one.
            // compressImageFile relies on this to keep the factor it has raised.
            if (options != null && options.inSampleSize > 0) {
                decodeOptions.inSampleSize = options.inSampleSize;
            } else {
                decodeOptions.inSampleSize = calculateInSampleSize(decodeOptions.outWidth, decodeOptions.outHeight, width, height);
            }
            // Retries until a decode succeeds. Each OutOfMemoryError doubles the factor (1, 2, 4,
            // …), which quarters the pixel count each time.
            while (result == null) {
                try {
                    result = BitmapFactory.decodeFile(file, decodeOptions);
                    // A null decode returns null and leaves the source file in place.
                    if (result == null) {
                        // Seems we failed to decode this image...
                        return null;
                    }
                } catch (OutOfMemoryError e) {
                    com.c.a.g.d.d("!!!!! OOM = " + decodeOptions.inSampleSize);
                    decodeOptions.inSampleSize *= 2;
                    result = null;
                }
            }
            // store the option to the one given
            if (options != null) {
                // Writing back the factor that worked lets the caller's next decode start from it
                // instead of running into the same OutOfMemoryError again.
                options.inSampleSize = decodeOptions.inSampleSize;
            }
        }
        return result;
    }

    public static String compressImageFile(String file) {
        return compressImageFile(file, MAX_FILE_SIZE);
    }

    /**
     * Compresses the image until its file size is below the given limit.
     * @param file The file to be compressed.
     * @param maxFileSize The needed max file size, in byte.
     * @return The compressed or original file, or null on failure.
     */
    public static String compressImageFile(String file, long maxFileSize) {
        String newFile = null;
        List<String> tmpFiles = new ArrayList<String>();
        File origFile = new File(file);
        if (origFile.exists()) {
            BitmapFactory.Options options = BitmapUtils.decodeBounds(file);
            if (options != null) {
                long size = origFile.length();
                // An image already under the limit is returned as its original path, without being
                // decoded.
                if (size < maxFileSize) {
                    // already small enough
                    return file;
                }
                options.inJustDecodeBounds = false;
                String sourceFile;
                int compressCount = 0;
                // Allows at most 101 encodes (count 0 to 100). When the cap is reached, the last
                // temp file is returned whatever its size.
                while (size >= maxFileSize && compressCount <= 100) {
                    if (compressCount == 0) {
                        sourceFile = file;
                    } else {
                        // Each earlier result becomes the next source and is queued for deletion.
                        // The final result is never queued, so it is the file that survives.
                        tmpFiles.add(newFile);
                        sourceFile = newFile;
                    }
                    Bitmap bitmap = BitmapUtils.decodeFile(sourceFile, MAX_WIDTH, MAX_HEIGHT, options);
                    if (bitmap != null) {
                        File tempFile = new File(StorageUtils.getTempDir(), "compress_temp_" + System.currentTimeMillis() + ".png");
                        FileOutputStream fos = null;
                        try {
                            fos = FileUtils.openOutputStream(tempFile);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                            newFile = tempFile.getAbsolutePath();
                            size = tempFile.length();
                            // Forces a factor of at least 2 after the first pass so the next
                            // decode really shrinks. After that, the factor changes only through
                            // OutOfMemoryError retries inside decodeFile, and later passes only
                            // re-encode at quality 75.
                            if (options.inSampleSize == 1) {
                                options.inSampleSize *= 2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        } finally {
                            com.c.a.g.c.closeQuietly(fos);
                            BitmapUtils.recycleQuietly(bitmap);
                        }
                    } else {
                        return null;
                    }
                    compressCount++;
                }
            }
        }
        // A missing file or unreadable bounds reach this point with no temp files and a null
        // newFile, so the result is null.
        if (tmpFiles.size() > 0) {
            for (String tmp : tmpFiles) {
                FileUtils.deleteQuietly(tmp);
            }
        }
        return newFile;
    }

    private BitmapUtils() {
        // disallow public instances
    }
}
