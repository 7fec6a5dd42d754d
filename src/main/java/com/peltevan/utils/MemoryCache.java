/*
 * Keeps bitmaps by id behind soft references in a synchronized, access-ordered map, so the garbage
 * collector can reclaim them under memory pressure.
 */
package com.peltevan.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new LinkedHashMap<String, SoftReference<Bitmap>>(10, 1.5f, true));


    /**
     * Returns null for an unknown id and also for an id whose bitmap was already reclaimed; in
     * that case the key stays.
     */
    public Bitmap get(String id) {
        Bitmap bitmap = null;
        if (!cache.containsKey(id)) {
            bitmap = null;
        } else {
            SoftReference<Bitmap> ref = cache.get(id);
            bitmap = ref.get();
        }
        return bitmap;
    }

    public void put(String id, Bitmap bitmap) {
        cache.put(id, new SoftReference<Bitmap>(bitmap));
    }

    public void clear() {
        cache.clear();
    }
}
