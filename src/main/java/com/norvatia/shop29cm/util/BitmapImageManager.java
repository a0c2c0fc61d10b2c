/*
 * Keeps bitmaps and drawables in two separate in-memory maps keyed by string, behind one lazily
 * created shared instance, so an image can be stored once and fetched by key elsewhere. release
 * and releaseAll recycle stored bitmaps before dropping the entries.
 */
package com.norvatia.shop29cm.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BitmapImageManager {

    private static BitmapImageManager bitmapImageManager;

    private Map<String, Bitmap> mapBitmap = new HashMap<String, Bitmap>();
    private Map<String, Drawable> mapDrawable = new HashMap<String, Drawable>();

    private BitmapImageManager() {
    }

    public static BitmapImageManager getInstance() {
        if (bitmapImageManager == null) {
            bitmapImageManager = new BitmapImageManager();
        }
        return bitmapImageManager;
    }

    public void addBitamp(String key, Bitmap bitmap) {
        mapBitmap.put(key, bitmap);
    }

    public void addDrawable(String key, Drawable drawable) {
        mapDrawable.put(key, drawable);
    }

    public boolean isSavedBitmap(String key) {
        // A key mapped to null counts the same as an absent key.
        return (mapBitmap.get(key) == null) ? false : true;
    }

    public boolean isSavedDrawable(String key) {
        return (mapDrawable.get(key) == null) ? false : true;
    }

    public Bitmap getBitmap(String key) {
        return mapBitmap.get(key);
    }

    public Drawable getDrawable(String key) {
        return mapDrawable.get(key);
    }

    public void release(String key) {
        Bitmap bitmap = mapBitmap.get(key);
        Drawable drawable = mapDrawable.get(key);
        // Both recycle calls share one try block that ignores exceptions; the map entries are
        // removed afterwards whether or not recycling succeeded.
        try {
            bitmap.recycle();
            ((BitmapDrawable)drawable).getBitmap().recycle();
        } catch (Exception e) {}
        mapBitmap.remove(key);
        mapDrawable.remove(key);
    }

    public void releaseAll() {
        Set<String> keys = mapBitmap.keySet();
        // Only entries of mapBitmap are recycled here; stored drawables are just removed from
        // their map.
        for (String key : keys) {
            try {
                mapBitmap.get(key).recycle();
            } catch (Exception e) {}
        }

        mapBitmap.clear();
        mapDrawable.clear();
    }

}
