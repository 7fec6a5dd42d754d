/*
 * disPlayImage records which URL each view wants and shows a cached bitmap at once. On a cache
 * miss it sets the stub and starts a new thread that downloads the image, caches it and posts it
 * back to the main thread. The cache and the view-to-URL map are static, so every ImageLoader
 * instance shares them. Two misses for the same URL each start their own download.
 */
package com.peltevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image from a URL: from the memory cache when it is there, else the stub image while
 * the picture is fetched in the background.
 */
public class ImageLoader {

    private static final MemoryCache memoryCache = new MemoryCache();
    /** The URL each view shows last, so a late download doesn't cover a newer one. */
    private static final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    /**
     * Bound to the main looper, so setImageBitmap runs on the UI thread whichever thread did the
     * download.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int stubId;

    public ImageLoader(Context context, int stubId) {
        this.stubId = stubId;
    }

    public void disPlayImage(final String url, final ImageView imageView) {
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The stub also replaces any earlier picture, so the view doesn't go on showing an old
        // image while the download runs.
        imageView.setImageResource(stubId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = download(url);
                if (loaded == null) {
                    // A failed download caches nothing and leaves the stub in place, so the next
                    // call for this URL tries again.
                    return;
                }
                memoryCache.put(url, loaded);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the view was asked for a different URL after this download began, the
                        // map holds that newer URL and this bitmap is dropped.
                        if (url.equals(imageViews.get(imageView))) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 20 s to read; a timeout throws and ends in the catch, which
            // returns null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            try {
                InputStream in = connection.getInputStream();
                try {
                    // decodeStream returns null for data it can't decode, and the caller treats
                    // that the same as a failure.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            HandleException.printException(e);
            return null;
        }
    }
}
