/*
 * Turns drawable resources into bitmaps and Maps marker descriptors, and keeps both in two LRU
 * caches held by one lazily created instance. getBitmapDescriptor builds on the sized getBitmap,
 * which draws through draw, so a descriptor miss can also fill the bitmap cache. The add and get
 * cache methods let other code share those caches under keys it chooses.
 */
package com.bradanor.velocityweather.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * Draws the SDK's icons and keeps the bitmaps and marker descriptors the layers build, by key.
 */
public final class MediaManager {

    private static MediaManager instance;

    /**
     * With LruCache's default entry size of 1, each cache holds 200 entries, not 200 bytes. Sized
     * bitmaps are stored under "resourceId:size", for example "2131:48", so a caller key of that
     * form would shadow a drawn icon.
     */
    private final LruCache<String, Bitmap> bitmaps = new LruCache<>(200);
    private final LruCache<String, BitmapDescriptor> descriptors = new LruCache<>(200);

    public static synchronized MediaManager getInstance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    private MediaManager() { }

    /**
     * The drawable at its own size (48 px when it has none).
     */
    @Nullable
    public Bitmap getBitmap(Context context, int resourceId) {
        Drawable drawable = ContextCompat.getDrawable(context, resourceId);
        if (drawable == null) return null;
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 48;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 48;
        return draw(drawable, width, height);
    }

    /**
     * The drawable drawn into a size by size square.
     */
    @Nullable
    public Bitmap getBitmap(Context context, int resourceId, int size) {
        String key = resourceId + ":" + size;
        Bitmap bitmap = bitmaps.get(key);
        // A cached bitmap that was recycled elsewhere is drawn again and replaces its entry.
        if (bitmap == null || bitmap.isRecycled()) {
            Drawable drawable = ContextCompat.getDrawable(context, resourceId);
            if (drawable == null) return null;
            bitmap = draw(drawable, size, size);
            bitmaps.put(key, bitmap);
        }
        return bitmap;
    }

    public BitmapDescriptor getBitmapDescriptor(Context context, int resourceId, int size) {
        // The "descriptor:" prefix keeps these keys apart from the bitmap keys.
        String key = "descriptor:" + resourceId + ":" + size;
        BitmapDescriptor descriptor = descriptors.get(key);
        if (descriptor == null) {
            descriptor = BitmapDescriptorFactory.fromBitmap(getBitmap(context, resourceId, size));
            descriptors.put(key, descriptor);
        }
        return descriptor;
    }

    @Nullable
    public Bitmap getBitmapFromCache(String key) {
        return bitmaps.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        bitmaps.put(key, bitmap);
    }

    @Nullable
    public BitmapDescriptor getBitmapDescriptorFromCache(String key) {
        return descriptors.get(key);
    }

    public void addBitmapDescriptorToCache(String key, BitmapDescriptor descriptor) {
        descriptors.put(key, descriptor);
    }

    private static Bitmap draw(Drawable drawable, int width, int height) {
        // createBitmap rejects sizes below 1, so a size of 0 gives a 1 by 1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A freshly loaded drawable has empty bounds and would draw nothing, so these bounds
        // stretch it over the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
