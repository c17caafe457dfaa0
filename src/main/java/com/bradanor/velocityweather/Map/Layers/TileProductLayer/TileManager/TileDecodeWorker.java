package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A decoding worker which loops until no requests remain, loading tiles and then decoding them. As
 * they complete, they are handed off to the queue, which will submit the tiles for drawing.
 */
final class TileDecodeWorker implements Runnable {
    /**
     * These stay null until setSource is called, so run() must not be started before that.
     */
    private TileDisplayCache queue = null;
    private TileManager tileManager = null;
    private int workerId = 0;

    TileDecodeWorker() {

    }

    @Override
    public final void run() {
        TileKey tileKey;

        // The loop ends only when nextRequest returns null. A failed load or decode marks that
        // request delayed and moves on; it does not stop the worker.
        while(true) {
            TileRequest request = queue.nextRequest();
            // If there is no next present tile, break out of this loop
            if (request == null) {
                break;
            }
            else {
                tileKey = request.key;
            }

            // No bytes means the tile is not available yet. The request goes back to the queue as
            // delayed instead of being dropped.
            byte[] bytes = tileManager.loadTile(request);
            if (bytes == null) {
                queue.markDelayed(request);
                continue;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();

            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) {
                queue.markDelayed(request);
                continue;
            }

            // Compute the tile bounds in WGS84 so we can pass along positioning
            // information with the decoded tile.
            GlobalMercator.LatLon nw = GlobalMercator.tileToLatLon(tileKey.x, tileKey.y, tileKey.z);
            // The south-east corner is the north-west corner of the diagonal neighbour tile. For
            // example, tile (z=2, x=1, y=1) spans from tile (1,1) to tile (2,2).
            GlobalMercator.LatLon se = GlobalMercator.tileToLatLon(tileKey.x + 1, tileKey.y + 1, tileKey.z);
            LatLngBounds tileBounds = new LatLngBounds(new LatLng(nw.lat, nw.lon), new LatLng(se.lat, se.lon));

            queue.postTileImage(request, bitmap, tileBounds);
        }
    }

    /**
     * This assigns this worker a parent queue, which it communicates with to
     * distribute work and provide completed tiles for rendering.
     *
     * @param tileManager The manager used to load the tile data.
     * @param queue      The queue to use when posting results and looking for work.
     */
    public final void setSource(TileManager tileManager, TileDisplayCache queue) {
        this.queue = queue;
        this.tileManager = tileManager;
    }
}
