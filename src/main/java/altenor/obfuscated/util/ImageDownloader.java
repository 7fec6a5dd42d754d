/*
 * Loads images by URL through three tiers: an in-memory LRU of bitmaps, the CacheManager disk
 * cache, then a download written through that cache. init() builds the memory cache and the
 * singleton and must come before getInstance() or load(). On a memory miss, the lookup runs on a
 * DispatchTask worker and the result is posted to the main thread with mode 1. On a memory hit,
 * the callback runs at once on the caller's thread.
 */
package altenor.obfuscated.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import altenor.obfuscated.cache.DispatchTask;
import altenor.obfuscated.webapi.ApiClient;
import altenor.obfuscated.cache2.CacheManager;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageDownloader {
    private static LruCache<String, Bitmap> memoryCache = null;
    private static ImageDownloader instance;

    /**
     * The download streams into the cache entry, and the bitmap is then decoded from that entry,
     * so a successful download also fills the disk cache. The method returns null when the
     * download fails or decoding gives null.
     */
    private Bitmap downloadBitmap(String url) {
        OutputStream output = CacheManager.getInstance().openOutput(url);
        ApiClient ac = ApiClient.getInstance();
        try {
            if (ac.download(url, output)) {
                InputStream input = CacheManager.getInstance().openInput(url);
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    close(input);
                }
            }
        } finally {
            close(output);
        }
        return null;
    }

    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface ImageCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    private ImageDownloader() {

    }

    public static synchronized void init() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The cache gets one eighth of the maximum heap, in KB; a 256 MB heap gives 262144 / 8 =
        // 32768 KB.
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // sizeOf must report the same unit as the cache's maximum size, which is KB.
                return entrySize(key, bitmap);
            }

            protected int entrySize(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
        instance = new ImageDownloader();
    }

    public static ImageDownloader getInstance() {
        if (instance == null) {
            throw new IllegalStateException("ImageDownloader did not initialized.");
        } else {
            return instance;
        }
    }

    public void load(final String url, final ImageCallback callback) {
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap == null) {
            DispatchTask.create(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    InputStream cachedStream = CacheManager.getInstance().openInput(url);
                    if (cachedStream != null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(cachedStream);
                        } finally {
                            close(cachedStream);
                        }
                    }
                    // A missing disk entry or a failed decode falls through to a fresh download.
                    if (bitmap == null) {
                        bitmap = downloadBitmap(url);
                    }
                    if (bitmap != null) {
                        // Another load for the same URL may have filled the entry meanwhile. The
                        // first stored bitmap is kept, but this callback still receives the bitmap
                        // decoded here.
                        if (memoryCache.get(url) == null) {
                            memoryCache.put(url, bitmap);
                        }
                        final Bitmap b = bitmap;
                        DispatchTask.create(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoaded(b);
                            }
                        }).setMode(1).submit();
                    } else {
                        DispatchTask.create(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        }).setMode(1).submit();
                    }
                }
            }).submit();
        } else {
            // A memory hit calls back synchronously, before load returns.
            callback.onLoaded(bitmap);
        }
    }
}
