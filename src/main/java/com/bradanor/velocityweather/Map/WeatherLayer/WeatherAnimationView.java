/*
 * Draws a map layer's weather imagery as a stack of bitmaps over a map rectangle: the primary
 * product frame, an optional secondary product and polygon alerts. prepareForAnimation measures
 * the view, then queues downloads on a worker pool; decoded primary frames go into bitmapCache
 * under a key built from the frame time and the rectangle corners. isExistAnimationFrame reports
 * whether the frame for a given instance and the other overlays are ready. showAnimationFrame
 * snaps the requested instance to a known one through nearestInstance and triggers a redraw.
 * onDraw reads the shared cache under its lock, and onDestroy stops the pool and recycles every
 * bitmap.
 */
package com.bradanor.velocityweather.Map.WeatherLayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.bradanor.velocityweather.Core.PolyAlert;
import com.bradanor.velocityweather.Core.ProductInstance;
import com.bradanor.velocityweather.Map.AnimationView;
import com.bradanor.velocityweather.Map.WeatherMap;
import com.google.android.gms.maps.Projection;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 *
 * @hide
 *
 */
public class WeatherAnimationView extends AnimationView {

    /**
     * Alert polygons rendered once into a frame-sized image, reused until it is null or recycled.
     */
    private Bitmap alertBitmap;
    WeatherMap.WMSMapRect mapRect;
    Bitmap secondaryBitmap;
    private List<ProductInstance> productInstances;
    /**
     * Same instances as productInstances, ordered by date, so floor() can find the latest instance
     * at or before a requested time; the comparator makes instances with equal dates collapse into
     * one entry.
     */
    private TreeSet<ProductInstance> sortedInstances;
    /**
     * Per-app heap limit in megabytes from ActivityManager; below 64 the decoders halve the image
     * size.
     */
    int memoryClass = 0;
    public ProductInstance currentProductInstance;
    private boolean animated;

    private Paint paint = new Paint();
    /**
     * Up to eight downloads run at once; every task checks isShutdown so that work started after
     * onDestroy does nothing.
     */
    ExecutorService executor = Executors.newFixedThreadPool(8);
    private List<PolyAlert> polyAlerts;
    private Projection projection;
    /**
     * Decoded primary frames keyed by bitmapKey; written by worker threads and read by the UI
     * thread, so every access synchronizes on the map itself.
     */
    Map<Integer, Bitmap> bitmapCache = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public WeatherAnimationView(Context context, WeatherLayer layer, WeatherMap.WMSMapRect rect, Projection proj) {
        super(context, layer);
        animated = layer.isAnimated();
        memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryClass();

        this.setBackgroundColor(Color.TRANSPARENT);

        // Reversed in place; after that, the entry at index 0 is the initial frame, and
        // nearestInstance's "next" neighbour is the following entry in this order.
        this.productInstances = layer.getPrimaryProductInstances();
        // With no instances sortedInstances stays null, so nearestInstance returns null and the
        // view shows no primary frame.
        if (!this.productInstances.isEmpty()) {
            Collections.reverse(this.productInstances);
            this.sortedInstances = new TreeSet<>(new Comparator<ProductInstance>() {
                @Override
                public int compare(ProductInstance lhs, ProductInstance rhs) {
                    return lhs.getDate().compareTo(rhs.getDate());
                }
            });
            this.sortedInstances.addAll(this.productInstances);
            this.currentProductInstance = this.productInstances.get(0);
        }

        this.mapRect = rect;
        // View.setAlpha only exists from API 11, so older devices skip the layer opacity.
        if (Build.VERSION.SDK_INT > 10) {
            this.setAlpha(layer.getOpacity());
        }

        this.polyAlerts = layer.getPolyAlerts();
        this.projection = proj;
    }

    @Override
    public void prepareForAnimation(final List<ProductInstance> productInstances) {

        // Size is read here on the calling thread and captured as finals, so the worker tasks
        // request frames at the size the view had when preparation began.
        final int measuredHeight = this.getMeasuredHeight();
        final int measuredWidth = this.getMeasuredWidth();

        // Pre-fetch secondary product first
        if (!executor.isShutdown()) {
            try {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        if (!executor.isShutdown()) {
                            WeatherLayer weatherMapLayer = (WeatherLayer) getLayer();

                            if (weatherMapLayer.getSecondaryProductCode() != null) {
                                byte[] osMap = weatherMapLayer.requestSecondaryWMSFrame(mapRect.ne,
                                        mapRect.sw, measuredWidth, measuredHeight,
                                        weatherMapLayer.getSecondaryProductInstance().getTime());

                                if (osMap != null) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inPurgeable = true;
                                    // An inSampleSize of 2 halves both dimensions, for example a
                                    // 1024x768 frame decodes to 512x384, a quarter of the pixels.
                                    if (memoryClass < 64) {
                                        options.inSampleSize = 2;
                                    }

                                    // Assigned from the worker thread; onDraw and
                                    // isExistAnimationFrame only see it once this assignment
                                    // happens.
                                    secondaryBitmap = BitmapFactory.decodeByteArray(osMap, 0,
                                            osMap.length, options);
                                }
                            }
                        }
                    }
                });
            } catch(RejectedExecutionException e) {
                // Submitting after shutdownNow throws; the failure is only logged and preparation
                // continues.
                e.printStackTrace();
                Log.e("WeatherAnimationView", e.getMessage());
            }
        }

        if (animated) {
            // Pre-fetch frame only for new instances
            for (final ProductInstance instance : productInstances) {
                // Each requested instance is mapped to a known instance, so frames are fetched and
                // cached under the same key that showAnimationFrame and onDraw will later look up.
                final ProductInstance instance1 = nearestInstance(instance);
                if (!executor.isShutdown()) {
                    try {
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                if (!executor.isShutdown()) {
                                    WeatherLayer weatherMapLayer = (WeatherLayer) getLayer();

                                    if (weatherMapLayer.getPrimaryProductCode() != null &&
                                            !hasCachedBitmap(bitmapKey(instance1))) {
                                                byte[] osMap = weatherMapLayer
                                                        .requestPrimaryWMSFrame(mapRect.ne,
                                                        mapRect.sw, measuredWidth, measuredHeight,
                                             instance1.getTime());

                                        if (osMap != null) {
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inPurgeable = true;
                                            if (memoryClass < 64) {
                                                options.inSampleSize = 2;
                                            }

                                            // The decode happens inside the lock, so readers wait
                                            // for the finished bitmap rather than seeing a partial
                                            // entry.
                                            synchronized(bitmapCache) {
                                                bitmapCache.put(bitmapKey(instance1),
                                                        BitmapFactory.decodeByteArray(osMap, 0,
                                                                osMap.length, options));
                                            }
                                        }
                                    }
                                }
                            }
                        });
                    }  catch(RejectedExecutionException e) {
                        e.printStackTrace();
                        Log.e("WeatherAnimationView", e.getMessage());
                    }
                }
            }
        } else {
            // Pre-fetch frame using current product instance
            if (!executor.isShutdown()) {
                try {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                            if (!executor.isShutdown()) {
                                WeatherLayer weatherMapLayer = (WeatherLayer) getLayer();
                                // Non-animated layers fetch just the layer's current primary
                                // instance, which onDraw looks up the same way.
                                ProductInstance instance = weatherMapLayer
                                        .getPrimaryProductInstance();

                                if (weatherMapLayer.getPrimaryProductCode() != null &&
                                        !hasCachedBitmap(bitmapKey(instance))) {
                                    byte[] osMap = weatherMapLayer
                                            .requestPrimaryWMSFrame(mapRect.ne,
                                            mapRect.sw, measuredWidth, measuredHeight,
                                            instance.getTime());

                                    if (osMap != null) {
                                        BitmapFactory.Options options = new BitmapFactory.Options();
                                        options.inPurgeable = true;
                                        if (memoryClass < 64) {
                                            options.inSampleSize = 2;
                                        }

                                        synchronized (bitmapCache) {
                                            bitmapCache.put(bitmapKey(instance),
                                                    BitmapFactory.decodeByteArray(osMap, 0,
                                                                osMap.length, options));
                                        }
                                    }
                                }
                            }
                        }
                    });
                } catch(RejectedExecutionException e) {
                    e.printStackTrace();
                    Log.e("WeatherAnimationView", e.getMessage());
                }
            }
        }

        // Render the poly alert overlay once
        if (polyAlerts != null && !polyAlerts.isEmpty() &&
                (alertBitmap == null || alertBitmap.isRecycled())) {
            // ARGB_8888 keeps the transparent background, so only the polygons cover the weather
            // frame beneath.
            Bitmap bitmap = Bitmap.createBitmap(mapRect.frame.width(),
                    mapRect.frame.height(), Bitmap.Config.ARGB_8888);

            Canvas gCanvas = new Canvas(bitmap);

            for (PolyAlert poly : polyAlerts) {
                Path path = new Path();
                Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

                // Alert coordinates are turned into screen points through the map projection given
                // to the constructor.
                List<Point> points = WeatherAnimationView.getPolyPoints(projection,
                        poly.getPoints());

                // Fewer than two points cannot form an outline, so such alerts are skipped without
                // drawing.
                if (points != null && points.size() >= 2) {
                    strokePaint.setColor(poly.strokeColor);
                    strokePaint.setStyle(Paint.Style.STROKE);
                    // Stroke is two units scaled by getScale, so the outline keeps a similar
                    // thickness across screen densities.
                    strokePaint.setStrokeWidth(2 * this.getScale());

                    fillPaint.setColor(poly.fillColor);
                    fillPaint.setStyle(Paint.Style.FILL);

                    path.moveTo(points.get(0).x, points.get(0).y);
                    for (Point point : points) {
                        path.lineTo(point.x, point.y);
                    }
                    // Returning to the first point closes the outline, so the fill covers the
                    // whole polygon.
                    path.lineTo(points.get(0).x, points.get(0).y);

                    // Fill first, then stroke, so the outline stays visible on top of the fill.
                    gCanvas.drawPath(path, fillPaint);
                    gCanvas.drawPath(path, strokePaint);
                }
            }

            // Published only after drawing is complete
            alertBitmap = bitmap;
        }
    }

    /**
     * Returns the floor of the requested instance by date, adjusted as below, or null when
     * sortedInstances is null or no instance lies at or before the requested date.
     */
    private ProductInstance nearestInstance(ProductInstance instance) {
        ProductInstance instance1 = null;
        if (sortedInstances != null) {
            instance1 = sortedInstances.floor(instance);

            int index = productInstances.indexOf(instance1);
            // At either end of the list there is only one neighbour, so the floor is kept only if
            // it lies within one hour (3,600,000 ms) of the request; 45 minutes away keeps it, 90
            // minutes away gives null.
            if (index == 0 || index >= (productInstances.size() - 1)) {
                // No way to determine if within window, so just accept floor
                if (instance1 == null || Math.abs(instance1.getDate().getTime() -
                        instance.getDate().getTime()) > 1000 * 60 * 60) {
                    instance1 = null; // stale
                }
            } else if (index <= 0 || index >= (productInstances.size() - 1)) {
                // no boundary with which to make an assessment
            } else {
                // pick whichever neighbour is closer in time
                ProductInstance nextInstance = productInstances.get(index + 1);
                long nextTime = nextInstance.getDate().getTime();
                long floorTime = instance1.getDate().getTime();
                long otherTime = instance.getDate().getTime();
                // Picks whichever is closer in time: with the floor at 12:00, the next entry at
                // 12:10 and a request at 12:07, the gaps are 7 and 3 minutes, so the next entry
                // wins.
                if (Math.abs(otherTime - floorTime) > Math.abs(nextTime - otherTime)) {
                    instance1 = nextInstance;
                }
            }
        }

        return instance1;
    }

    @Override
    public void showAnimationFrame(ProductInstance instance) {
        // May become null, in which case onDraw draws no primary frame for this step.
        this.currentProductInstance = nearestInstance(instance);

        ((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
                invalidate();
            }
        });
    }


    @Override
    public boolean isExistAnimationFrame(ProductInstance instance) {

        // A secondary product or alert that is not configured counts as done, so it never blocks
        // the frame.
        boolean isSecondaryFetch = ((WeatherLayer) this.getLayer()).getSecondaryProductCode() != null;
        boolean isAlertFetch = polyAlerts != null && !polyAlerts.isEmpty();

        boolean isSecondaryFetchDone = !isSecondaryFetch || secondaryBitmap != null;
        boolean isAlertFetchDone = !isAlertFetch || alertBitmap != null;

        boolean retval;
        if (animated) {
            ProductInstance nearest = nearestInstance(instance);

            // Without a matching instance there is nothing to wait for
            retval = nearest == null || (hasCachedBitmap(bitmapKey(nearest))
                    && (!isAlertFetch || isAlertFetchDone)
                    && (!isSecondaryFetch || isSecondaryFetchDone));

        } else {
            if (((WeatherLayer) this.layer).getPrimaryProductCode() != null) {
                ProductInstance nearest = ((WeatherLayer)this.layer).getPrimaryProductInstance();

                retval = (nearest != null && hasCachedBitmap(bitmapKey(nearest)));
                retval = retval && (!isAlertFetch || isAlertFetchDone);
                retval = retval && (!isSecondaryFetch || isSecondaryFetchDone);
            } else {
                // Without a primary product, readiness depends only on the secondary and alert
                // images.
                retval = (!isAlertFetch || isAlertFetchDone) &&
                        (!isSecondaryFetch || isSecondaryFetchDone);
            }
        }

        return retval;
    }

    /**
     * The key combines the frame time with both rectangle corners, so the same time shown over a
     * different map area gets its own entry.
     */
    final Integer bitmapKey(ProductInstance instance) {
        return ("Primary" + instance.getTime() + mapRect.ne + mapRect.sw).hashCode();
    }

    @Override
    protected void onDestroy() {
        // Running tasks are interrupted and queued ones dropped before recycling, so no task keeps
        // using the pool once the view is gone.
        executor.shutdownNow();
        synchronized (bitmapCache) {
            for (Bitmap bitmap : bitmapCache.values()) {
                // Recycled bitmaps stay in the map; hasCachedBitmap and onDraw treat them as
                // absent.
                bitmap.recycle();
            }
        }
        if (alertBitmap != null) { alertBitmap.recycle(); }
        if (secondaryBitmap != null) { secondaryBitmap.recycle(); }
    }

    /**
     * Layers are painted in fixed order: the primary frame is scaled into the frame, the secondary
     * product goes over it and the alerts on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        WeatherLayer weatherLayer = (WeatherLayer)this.getLayer();

        if (animated) {
            if (currentProductInstance != null &&
                    weatherLayer.getPrimaryProductCode() != null) {
                synchronized (bitmapCache) {
                    Bitmap bitmap = bitmapCache.get(bitmapKey(currentProductInstance));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, mapRect.frame, paint);
                    }
                }
            }
        } else if (weatherLayer.getPrimaryProductCode() != null) {
            synchronized (bitmapCache) {
                ProductInstance instance = weatherLayer.getPrimaryProductInstance();

                if (instance != null) {
                    Bitmap bitmap = bitmapCache.get(bitmapKey(instance));
                    if (bitmap != null && !bitmap.isRecycled()) {
                        canvas.drawBitmap(bitmap, null, mapRect.frame, paint);
                    }
                }
            }
        }

        if (secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
            canvas.drawBitmap(secondaryBitmap, null, mapRect.frame, this.paint);
        }

        if (alertBitmap != null && !alertBitmap.isRecycled()) {
            // Drawn unscaled at the frame's corner, since it was created at exactly the frame's
            // width and height.
            canvas.drawBitmap(alertBitmap, mapRect.frame.left, mapRect.frame.top, null);
        }
    }

    /**
     * True only when an entry exists and has not been recycled, so recycled frames are fetched
     * again.
     */
    private boolean hasCachedBitmap(Integer key) {
        boolean rval = false;

        synchronized(bitmapCache) {
            Bitmap bitmap = bitmapCache.get(key);
            rval = (bitmap != null) && !bitmap.isRecycled();
        }

        return rval;
    }
}
