/*
 * Each display call goes through start, which tags the view with a new token in a weak map,
 * answers from the memory cache, or with a failure for an empty URI, and otherwise queues a task
 * on a pool of three daemon threads. The task waits while pauseTasks holds, loads only if the view
 * still has its token, caches the bitmap and posts the result to the main thread, where a newer
 * token drops it. Decoding reads the bounds first, then doubles the sample while halving still
 * leaves either side at or above the maximum: 4000x3000 at 1080x1920 gives 2.
 */
package com.c.a;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.c.a.a.a.b;
import com.c.a.a.c_2;
import com.c.a.b.h;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the bitmap loader (BitmapUtils, top-level class a of the obfuscated utility
 * library spelled com.c.a).
 * <ul>
 * <li>Sources: http(s) URLs (downloaded into the disk cache directory, files named by the MD5 of
 * the URL, oldest dropped beyond the disk cache size), content:// URIs, file:// URIs and file
 * paths, and MediaStore images by id (their thumbnail).</li>
 * <li>Bitmaps are decoded with BitmapFactory, sub-sampled to fit the config's max size (default:
 * the screen), and kept in a memory LruCache sized as the given share of the heap. Loaders with
 * the same disk cache directory share both caches.</li>
 * <li>display shows the config's loading drawable, loads on a background pool and calls the
 * callback on the main thread, unless the view was given another image meanwhile; a bitmap in
 * memory is delivered at once. Failures pass the config's failed drawable.</li>
 * </ul>
 */
public class a_2 {

    private static final int MEDIA_THUMB_WIDTH = 512;
    private static final int MEDIA_THUMB_HEIGHT = 384;

    private static final Map<String, Cache> caches = new HashMap<String, Cache>();
    private static final Map<ImageView, Object> bindings =
            Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
    private static final h fileNames = new h();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "bitmap-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile Handler mainHandler;

    private final Context context;
    private final Cache cache;
    private final c_2 defaultConfig = new c_2();
    private final Object pauseLock = new Object();
    private boolean paused;

    public a_2(Context context, String diskCachePath, float memoryCachePercent, int diskCacheSize) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (caches) {
            Cache shared = caches.get(diskCachePath);
            if (shared == null) {
                float percent = Math.max(0.05f, Math.min(0.8f, memoryCachePercent));
                shared = new Cache(diskCachePath, (int) (Runtime.getRuntime().maxMemory() * percent), diskCacheSize);
                caches.put(diskCachePath, shared);
            }
            cache = shared;
        }
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        defaultConfig.setBitmapMaxSize(metrics.widthPixels, metrics.heightPixels);
    }

    public void configDefaultLoadingImage(int resId) {
        defaultConfig.setLoadingDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultLoadFailedImage(int resId) {
        defaultConfig.setLoadFailedDrawable(context.getResources().getDrawable(resId));
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        defaultConfig.setBitmapConfig(config);
    }

    public void configDefaultBitmapMaxSize(int width, int height) {
        defaultConfig.setBitmapMaxSize(width, height);
    }

    public c_2 cloneDefaultDisplayConfig() {
        return defaultConfig.cloneNew();
    }

    public void display(ImageView container, String uri, com.c.a.a.a.a_2<ImageView> callback) {
        display(container, uri, null, callback);
    }

    public void display(ImageView container, final String uri, c_2 displayConfig,
                        com.c.a.a.a.a_2<ImageView> callback) {
        final c_2 config = displayConfig != null ? displayConfig : defaultConfig;
        start(container, uri, uri + "#" + sizeKey(config), config, callback, new Source() {
            @Override
            public Bitmap load(b[] from) throws IOException {
                return loadUri(uri, config, from);
            }
        });
    }

    public void display(ImageView container, final long mediaId, com.c.a.a.a.a_2<ImageView> callback) {
        final String uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId).toString();
        final c_2 config = defaultConfig.cloneNew();
        config.setBitmapMaxSize(MEDIA_THUMB_WIDTH, MEDIA_THUMB_HEIGHT);
        start(container, uri, "media:" + mediaId + "#" + sizeKey(config), config, callback, new Source() {
            @Override
            public Bitmap load(b[] from) throws IOException {
                from[0] = b.URI;
                Bitmap bitmap = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = config.getBitmapConfig();
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), mediaId,
                            MediaStore.Images.Thumbnails.MINI_KIND, options);
                } catch (Throwable ignored) {
                }
                return bitmap != null ? bitmap : loadUri(uri, config, from);
            }
        });
    }

    /**
     * Loads on the calling thread; null when the image cannot be loaded.
     */
    public Bitmap loadBitmap(String uri, c_2 displayConfig) {
        c_2 config = displayConfig != null ? displayConfig : defaultConfig;
        if (uri == null || uri.length() == 0) {
            return null;
        }
        String key = uri + "#" + sizeKey(config);
        Bitmap bitmap = cache.memory.get(key);
        if (bitmap == null) {
            try {
                bitmap = loadUri(uri, config, new b[1]);
            } catch (Throwable t) {
                com.c.a.g.d.w(t);
            }
            if (bitmap != null) {
                cache.memory.put(key, bitmap);
            }
        }
        return bitmap;
    }

    public void pauseTasks() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void resumeTasks() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    private interface Source {
        Bitmap load(b[] from) throws IOException;
    }

    private static String sizeKey(c_2 config) {
        return config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight() + ":" + config.getBitmapConfig();
    }

    private void start(final ImageView view, final String uri, final String key, final c_2 config,
                       final com.c.a.a.a.a_2<ImageView> callback, final Source source) {
        final Object token = new Object();
        bindings.put(view, token);
        if (uri == null || uri.length() == 0) {
            bindings.remove(view);
            fail(view, uri, config, callback);
            return;
        }
        Bitmap cached = cache.memory.get(key);
        if (cached != null) {
            bindings.remove(view);
            complete(view, uri, cached, config, b.MEMORY_CACHE, callback);
            return;
        }
        if (config.getLoadingDrawable() != null) {
            view.setImageDrawable(config.getLoadingDrawable());
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (paused) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                final b[] from = new b[1];
                Bitmap bitmap = null;
                if (bindings.get(view) == token) {
                    try {
                        bitmap = source.load(from);
                    } catch (Throwable t) {
                        com.c.a.g.d.w(t);
                    }
                    if (bitmap != null) {
                        cache.memory.put(key, bitmap);
                    }
                }
                final Bitmap loaded = bitmap;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (bindings.get(view) != token) {
                            return;
                        }
                        bindings.remove(view);
                        if (loaded != null) {
                            complete(view, uri, loaded, config, from[0], callback);
                        } else {
                            fail(view, uri, config, callback);
                        }
                    }
                });
            }
        });
    }

    private static void complete(ImageView view, String uri, Bitmap bitmap, c_2 config, b from,
                                 com.c.a.a.a.a_2<ImageView> callback) {
        if (callback != null) {
            callback.onLoadCompleted(view, uri, bitmap, config, from);
        } else {
            view.setImageBitmap(bitmap);
        }
    }

    private static void fail(ImageView view, String uri, c_2 config, com.c.a.a.a.a_2<ImageView> callback) {
        if (callback != null) {
            callback.onLoadFailed(view, uri, config.getLoadFailedDrawable());
        } else {
            view.setImageDrawable(config.getLoadFailedDrawable());
        }
    }

    private static void post(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    private Bitmap loadUri(final String uri, c_2 config, b[] from) throws IOException {
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            File file = cache.diskFile(uri);
            if (file != null && file.exists()) {
                file.setLastModified(System.currentTimeMillis());
                from[0] = b.DISK_CACHE;
                return decodeFile(file, config);
            }
            from[0] = b.URI;
            if (file == null) {
                File temp = File.createTempFile("bitmap", null, context.getCacheDir());
                try {
                    download(uri, temp);
                    return decodeFile(temp, config);
                } finally {
                    temp.delete();
                }
            }
            File part = new File(file.getPath() + ".tmp");
            try {
                download(uri, part);
                if (!part.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
            } finally {
                part.delete();
            }
            cache.trimDisk();
            return decodeFile(file, config);
        }
        from[0] = b.URI;
        if (uri.startsWith("content://")) {
            final Uri contentUri = Uri.parse(uri);
            return decode(new Opener() {
                @Override
                public InputStream open() throws IOException {
                    InputStream in = context.getContentResolver().openInputStream(contentUri);
                    if (in == null) {
                        throw new IOException("Cannot open " + uri);
                    }
                    return in;
                }
            }, config);
        }
        return decodeFile(new File(uri.startsWith("file://") ? Uri.parse(uri).getPath() : uri), config);
    }

    private static void download(String uri, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status + " for " + uri);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private interface Opener {
        InputStream open() throws IOException;
    }

    private static Bitmap decodeFile(final File file, c_2 config) throws IOException {
        return decode(new Opener() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        }, config);
    }

    private static Bitmap decode(Opener opener, c_2 config) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = opener.open();
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        int maxWidth = config.getBitmapMaxWidth();
        int maxHeight = config.getBitmapMaxHeight();
        int sample = 1;
        if (maxWidth > 0 && maxHeight > 0) {
            while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = config.getBitmapConfig();
        in = opener.open();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Memory and disk cache shared by the loaders of one directory.
     */
    private static final class Cache {
        final LruCache<String, Bitmap> memory;
        final File dir;
        final long diskSize;

        Cache(String dirPath, int memorySize, long diskSize) {
            memory = new LruCache<String, Bitmap>(Math.max(1, memorySize)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight();
                }
            };
            dir = dirPath != null ? new File(dirPath) : null;
            this.diskSize = diskSize;
        }

        /**
         * The cache file of a URL, or null when there is no usable directory.
         */
        File diskFile(String uri) {
            if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                return null;
            }
            return new File(dir, fileNames.generate(uri));
        }

        synchronized void trimDisk() {
            File[] files = dir.listFiles();
            if (files == null || diskSize <= 0) {
                return;
            }
            long total = 0;
            for (File file : files) {
                total += file.length();
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (int k = 0; k < files.length - 1 && total > diskSize; k++) {
                total -= files[k].length();
                files[k].delete();
            }
        }
    }
}
