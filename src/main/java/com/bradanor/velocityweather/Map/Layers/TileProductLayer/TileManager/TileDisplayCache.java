package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.bradanor.velocityweather.Map.Layer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;

final class TileDisplayCache {

    /**
     * Reused worker objects; at most six idle ones are kept, and extras come from
     * TileWorkerFactory.
     */
    private final Cache<TileDecodeWorker> taskCache;
    /**
     * Every tile known at any zoom, with its load state and overlay; updateOverlays prunes entries
     * that fall out of range.
     */
    private final TreeMap<TileKey, TileEntry> tiles;
    /**
     * Keys of idle viewport tiles, rebuilt on each refresh and consumed from the front by
     * nextRequest.
     */
    private final LinkedList<TileKey> pendingKeys;

    private TileManager manager;
    private ProductKey product;
    private Layer layer;

    private TileRange viewport;
    private float opacity;
    private float progress;

    private boolean shutdown;
    private boolean refreshScheduled;
    private boolean suspended;
    /**
     * Viewport tiles not yet loaded, counted in refreshTiles and lowered as each tile activates.
     */
    private int missingCount;
    /**
     * Workers started and not yet answered with null by nextRequest; refreshTiles starts new ones
     * only while this is below maxTasks.
     */
    private int activeTasks;
    private int maxTasks;
    private float zIndex;

    private final Handler handler;
    /**
     * Posted at most once at a time, tracked by refreshScheduled, to retry delayed tiles.
     */
    private final Runnable refreshRunnable = new Runnable() {
        public final void run() {
            resumeLoading();
        }
    };

    private ScheduledThreadPoolExecutor executor;

    public TileDisplayCache(TileManager manager, Layer layer) {
        tiles = new TreeMap<TileKey, TileEntry>();
        pendingKeys = new LinkedList<TileKey>();
        taskCache = new Cache<TileDecodeWorker>(6, new TileWorkerFactory());
        shutdown = false;
        refreshScheduled = false;
        suspended = false;
        viewport = null;
        this.manager = null;
        missingCount = 0;
        product = null;
        activeTasks = 0;
        // Bound to the constructing thread's looper, so overlay creation, activation and retries
        // all run on that thread.
        handler = new Handler();
        maxTasks = 6;
        // Seven core threads, one more than maxTasks.
        executor = new ScheduledThreadPoolExecutor(7);
        this.layer = layer;
        this.manager = manager;
        this.zIndex = 0.4f;
    }

    public final void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /**
     * Clearing first removes every overlay of the previous product. Results carrying any other
     * ProductKey instance then fail the reference checks in addOverlay and markDelayed.
     */
    public final synchronized void setProduct(ProductKey product, float opacity) {
        clearTiles();
        this.product = product;
        this.opacity = opacity;
        progress = 0.0f;
    }

    public final float getProgress() {
        return progress;
    }

    /**
     * With the viewport null, updateOverlays clears and drops every tile, and a pending retry is
     * cancelled. With the product null, setViewport does nothing until a product is set again.
     */
    public final synchronized void clearTiles() {
        pendingKeys.clear();
        product = null;
        viewport = null;
        updateOverlays();
        if (refreshScheduled) {
            handler.removeCallbacks(refreshRunnable);
            refreshScheduled = false;
        }
    }

    /**
     * Ignored until a product is set. A range that equals the current one causes no work, so
     * repeated camera updates over the same tiles are cheap.
     */
    public final synchronized void setViewport(TileRange viewport) {
        if (product == null)
            return;

        if (!viewport.equals(this.viewport)) {
            this.viewport = viewport;
            refreshTiles();
        }
    }

    private void refreshTiles() {
        if (viewport == null)
            return;

        for (TileEntry tile : tiles.values()) {
            tile.parentKey = null;
            tile.childCount = 0;
        }

        pendingKeys.clear();
        missingCount = 0;

        int tilesWide = 1 << viewport.zoom;

        for (int ty = viewport.minY; ty <= viewport.maxY; ++ty) {
            for (int tx = viewport.minX; tx <= viewport.maxX; ++tx) {
                // A viewport crossing the antimeridian starts at a negative column, which is
                // wrapped into 0..tilesWide−1; at zoom 2 (4 wide), column −1 becomes 3.
                int cycledX = tx;
                if (cycledX < 0)
                    cycledX += tilesWide;

                TileKey key = new TileKey(viewport.zoom, cycledX, ty);

                TileEntry entry = tiles.get(key);
                if (entry == null) {
                    entry = new TileEntry();
                    tiles.put(key, entry);
                }

                // Only idle tiles are queued; loading, delayed, overlaid and active ones are left
                // alone. One worker starts per queued tile until maxTasks are running, and none
                // start once shutdown has nulled the executor.
                if (entry.state == TileState.IDLE) {
                    pendingKeys.add(key);
                    if (executor != null)
                    {
                        if (activeTasks < maxTasks) {
                            ++activeTasks;
                            TileDecodeWorker task = taskCache.get();
                            task.setSource(manager, this);
                            try {
                                executor.execute(task);
                            } catch (Exception | Error e) {
                                Log.e("TileDisplayCache", e.getMessage(), e);
                            }
                        }
                    }
                }

                if (!entry.loaded) {
                    ++missingCount;

                    TileKey parentKey = key;

                    for (int i = 0; i < 2; ++i) {

                        parentKey = parentOf(parentKey);
                        TileEntry parentEntry = tiles.get(parentKey);

                        if (parentEntry != null)
                        {
                            if (parentEntry.loaded)
                            {
                                ++parentEntry.childCount;
                                entry.parentKey = parentKey;
                            }
                        }
                    }
                }
            }
        }

        // Wakes any thread waiting on this object's monitor now that work is queued.
        if (!pendingKeys.isEmpty())
            notifyAll();

        updateOverlays();
    }

    /**
     * True when a tile at the viewport zoom or up to two levels finer lies within two tiles of the
     * viewport scaled to its zoom, and no tile between it and the viewport zoom is loaded. Callers
     * pass only keys at or finer than the viewport zoom, so deltaZoom is never negative.
     */
    private boolean isNearViewport(TileKey key) {
        int deltaZoom = key.zoom - viewport.zoom;
        if (deltaZoom > 2)
            return false;

        // Example: viewport columns 3..5 at zoom 4 and a key at zoom 5 give spaceFactor 2 and
        // columns 6..11, which the two-tile margin widens to 4..13.
        int spaceFactor = 1 << deltaZoom;
        int minX = viewport.minX * spaceFactor;
        int maxX = (viewport.maxX + 1) * spaceFactor - 1;
        int minY = viewport.minY;
        int maxY = (viewport.maxY + 1) * spaceFactor - 1;

        int tilesWide = 1 << key.zoom;
        // Also tests the column shifted one world to the left, to match viewports that start at a
        // negative column.
        int cycledX = key.tileX - tilesWide;

        if ((key.tileX < minX - 2 || key.tileX > maxX + 2) && (cycledX < minX - 2 || cycledX > maxX + 2))
            return false;
        if (key.tileY < minY - 2 || key.tileY > maxY + 2)
            return false;

        // Only show this overlay if no tile in the direct ancestor lineage is loaded.
        TileKey parentKey = key;
        for (int i = 0; i < deltaZoom; ++i) {
            parentKey = parentOf(parentKey);
            TileEntry entry = tiles.get(parentKey);
            if (entry != null) {
                if (entry.loaded)
                    return false;
            }
        }

        return true;
    }

    /**
     * Exact test at the viewport zoom with no margin; it decides whether a queued or finished tile
     * is still wanted. The same wrap check as in isNearViewport applies.
     */
    private boolean isInViewport(TileKey key) {
        if (key.zoom != viewport.zoom)
            return false;

        int tilesWide = 1 << key.zoom;
        int cycledX = key.tileX - tilesWide;

        if ((key.tileX < viewport.minX || key.tileX > viewport.maxX) && (cycledX < viewport.minX || cycledX > viewport.maxX))
            return false;
        if (key.tileY < viewport.minY || key.tileY > viewport.maxY) {
            return false;
        } else {
            return true;
        }
    }

    private synchronized void updateOverlays() {

        Iterator<Map.Entry<TileKey, TileEntry>> iter = tiles.entrySet().iterator();

        while (iter.hasNext()) {

            Map.Entry<TileKey, TileEntry> entry = iter.next();
            TileKey key = entry.getKey();
            TileEntry tile = entry.getValue();
            boolean clear = true;

            if (viewport != null && key.zoom >= viewport.zoom - 2 && key.zoom <= viewport.zoom + 1) {

                if (key.zoom < viewport.zoom) {
                    // this is a parent tile
                    if (tile.loaded && tile.childCount != 0) {
                        // Within the checked range, only the coarsest loaded tile of a lineage is
                        // visible, and finer ones stay hidden.
                        boolean hidden = hasLoadedAncestor(key);
                        tile.overlay.setVisible(!hidden);
                        clear = false;
                    }
                } else if (key.zoom == viewport.zoom) {
                    // Viewport-zoom tiles within the margin are kept even while still loading.
                    // Removing them would make addOverlay and markDelayed discard their results.
                    if (isNearViewport(key)) {
                        if (tile.loaded) {
                            boolean hidden = hasLoadedAncestor(key);
                            tile.overlay.setVisible(!hidden);
                        }
                        clear = false;
                    }
                } else {
                    // this is a child tile
                    if (tile.loaded) {
                        if (isNearViewport(key)) {
                            if (!hasLoadedAncestor(key)) {
                                tile.overlay.setVisible(true);
                                clear = false;
                            }
                        }
                    }
                }
            }

            if (clear) {
                tile.clear();
                iter.remove();
            }
        }
    }

    /**
     * shutdownNow interrupts running workers, and the executor is dropped so refreshTiles starts
     * no more. Every later nextRequest returns null, and waiting threads are woken to see the
     * flag.
     */
    public final synchronized void shutdown() {
        shutdown = true;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        notifyAll();
    }

    /**
     * Pops queued keys, skipping those that left the viewport or were pruned, marks the chosen
     * tile LOADING and returns it with the current product. When shut down, suspended or out of
     * keys, it returns null and counts one worker as finished. Each null lowers activeTasks, so
     * null must end the caller's requests.
     */
    public final synchronized TileRequest nextRequest() {
        while (!shutdown && !suspended && !pendingKeys.isEmpty()) {

            TileKey key = pendingKeys.removeFirst();
            if (!isInViewport(key))
                continue;

            TileEntry status = tiles.get(key);
            if (status == null)
                continue;

            status.state = TileState.LOADING;
            return new TileRequest(product, key);
        }

        --activeTasks;
        return null;
    }

    /**
     * Runs on the handler after a delay: turns every DELAYED tile back to IDLE and, unless
     * suspended or shut down, refreshes so those tiles are queued again.
     */
    public final synchronized void resumeLoading() {
        refreshScheduled = false;
        for (TileKey key : tiles.keySet()) {
            TileEntry entry = tiles.get(key);
            if (entry.state == TileState.DELAYED)
                entry.state = TileState.IDLE;
        }

        if (suspended || shutdown)
            return;

        refreshTiles();
    }

    /**
     * Only a tile of the same product instance that is still LOADING is marked. One retry pass is
     * scheduled 200 ms later, however many tiles are delayed.
     */
    public final synchronized void markDelayed(TileRequest request) {
        if (request.product != product)
            return;

        TileEntry entry = tiles.get(request.key);
        if (entry == null)
            return;

        if (entry.state != TileState.LOADING)
            return;

        entry.state = TileState.DELAYED;
        if (!refreshScheduled) {
            refreshScheduled = true;
            handler.postDelayed(refreshRunnable, 200L);
        }
    }

    /**
     * Not synchronized, since it only posts; the overlay is added on the handler's thread under
     * the monitor.
     */
    public final void postTileImage(TileRequest request, Bitmap bitmap, LatLngBounds bounds) {
        handler.post(new Runnable() {
            public final void run() {
                addOverlay(request, bitmap, bounds);
            }
        });
    }

    private void showChildren(TileKey parentKey) {
        TileKey top_left_key = childOf(parentKey);

        int minY = top_left_key.tileY;
        int maxY = top_left_key.tileY + 1;
        int minX = top_left_key.tileX;
        int maxX = top_left_key.tileX + 1;

        for (int y = minY; y <= maxY; ++y) {
            for (int x = minX; x <= maxX; ++x) {
                TileKey key = new TileKey(top_left_key.zoom, x, y);
                TileEntry childEntry = tiles.get(key);
                if (childEntry != null && childEntry.loaded) {
                    childEntry.overlay.setVisible(true);
                } else if (key.zoom < viewport.zoom) {
                    showChildren(key);
                }
            }
        }
    }

    /**
     * Looks for a loaded ancestor, checking no coarser than two levels below the viewport zoom and
     * not below 0. Example: viewport zoom 6 and key zoom 7 check zooms 6, 5 and 4.
     */
    private boolean hasLoadedAncestor(TileKey key) {
        int minZoom = viewport.zoom - 2;
        if (minZoom < 0)
            minZoom = 0;

        for (int z = key.zoom - 1; z >= minZoom; --z) {
            key = parentOf(key);
            TileEntry entry = tiles.get(key);
            if (entry != null && entry.loaded)
                return true;
        }
        return false;
    }

    /**
     * Runs on the handler's thread. The bitmap is dropped if the product changed, the tile was
     * pruned, or the tile is no longer LOADING. A tile that left the viewport goes back to IDLE so
     * a later refresh can queue it again.
     */
    private synchronized void addOverlay(TileRequest request, Bitmap bitmap, LatLngBounds bounds) {
        if (bitmap == null)
            return;

        try {
            TileKey key = request.key;

            if (request.product != product)
                return;

            TileEntry entry = tiles.get(key);
            if (entry == null)
                return;

            if (entry.state != TileState.LOADING)
                return;

            if (viewport == null || !isInViewport(key)) {
                entry.state = TileState.IDLE;
                return;
            }

            entry.state = TileState.OVERLAY;

            // Added fully transparent, so it shows nothing until activateTile applies the real
            // opacity.
            GroundOverlayOptions opts = new GroundOverlayOptions().positionFromBounds(bounds).image(BitmapDescriptorFactory.fromBitmap(bitmap)).zIndex(zIndex)
                    .transparency(1.0f);

            GroundOverlay overlay = layer.addGroundOverlay(opts);
            // If the tile already has an overlay, the new one is removed at once, keeping one
            // overlay per tile.
            if (entry.overlay != null) {
                overlay.remove();
                return;
            }

            entry.overlay = overlay;

            Runnable activator = new Runnable() {
                public final void run() {
                    activateTile(key);
                }
            };

            // Activation runs 200 ms later on the same handler.
            handler.postDelayed(activator, 200L);

        } finally {
            // The bitmap is recycled on every path, including the early returns, so callers must
            // not use it afterwards.
            bitmap.recycle();
        }
    }

    private synchronized void activateTile(TileKey key) {
        TileEntry entry = (TileEntry) tiles.get(key);
        if (entry == null)
            return;

        if (entry.state != TileState.OVERLAY || entry.overlay == null)
            return;

        if (viewport == null || !isInViewport(key)) {
            entry.state = TileState.IDLE;
            entry.overlay.remove();
            entry.overlay = null;
            return;
        }
        boolean hidden = hasLoadedAncestor(key);
        entry.overlay.setVisible(!hidden);
        entry.overlay.setTransparency(1 - opacity);
        entry.loaded = true;
        entry.state = TileState.ACTIVE;

        --missingCount;

        if (entry.parentKey != null) {
            TileKey parentKey = entry.parentKey;
            TileEntry parentEntry = tiles.get(parentKey);
            if (parentEntry != null) {
                --parentEntry.childCount;
                if (parentEntry.childCount == 0) {
                    parentEntry.clear();
                    tiles.remove(parentKey);
                    showChildren(parentKey);
                }
            }

            entry.parentKey = null;
        }

        // Children one level finer are redundant under this loaded tile and are cleared from the
        // map.
        TileKey top_left_key = childOf(key);

        int minY = top_left_key.tileY;
        int maxY = top_left_key.tileY + 1;
        int minX = top_left_key.tileX;
        int maxX = top_left_key.tileX + 1;

        for (int y = minY; y <= maxY; ++y) {
            for (int x = minX; x <= maxX; ++x) {
                TileKey childKey = new TileKey(top_left_key.zoom, x, y);
                TileEntry childEntry = tiles.get(childKey);
                if (childEntry != null) {
                    childEntry.clear();
                    tiles.remove(childKey);
                }
            }
        }
    }

    /**
     * Only ACTIVE tiles get the new transparency now; tiles still in OVERLAY pick it up in
     * activateTile. Opacity 0.7 gives transparency 0.3.
     */
    public final synchronized void setOpacity(float value) {
        opacity = value;
        for (TileEntry entry : tiles.values()) {
            if (entry.state == TileState.ACTIVE && entry.overlay != null)
                entry.overlay.setTransparency(1f - opacity);
        }

    }

    /**
     * Integer division, which floors the non-negative columns stored in tiles: (5, 13, 7) becomes
     * (4, 6, 3).
     */
    private static TileKey parentOf(TileKey key) {
        return new TileKey(key.zoom - 1, key.tileX / 2, key.tileY / 2);
    }

    /**
     * The child with the smallest column and row; callers add 0 or 1 to each coordinate to reach
     * all four.
     */
    private static TileKey childOf(TileKey key) {
        return new TileKey(key.zoom + 1, key.tileX * 2, key.tileY * 2);
    }
}
