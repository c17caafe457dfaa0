/*
 * Connects a map layer to the tile pipeline. updateTiles turns the visible region into a tile
 * range for the display cache, and loadTile supplies tile bytes from the on-disk store, falling
 * back to the data source and storing what it fetches. setProduct purges that product's stored
 * tiles in the background and restarts the display with a new key. Opacity is kept apart from
 * visibility, so hiding sets the display to opacity 0 and showing restores the stored value.
 */
package com.bradanor.velocityweather.Map.Layers.TileProductLayer.TileManager;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class TileManager {

	private TileManagerDataSource dataSource;
	private Layer layer;
	private final TileStore store;
	private final TileDisplayCache displayCache;
	private boolean visible = true;
	private float opacity;
	private float zIndex;

	public TileManager(Context context, Layer layer, TileManagerDataSource source) {
		this.layer = Preconditions.checkNotNull(layer);
		this.dataSource = Preconditions.checkNotNull(source);

		store = new TileStore(context);
		displayCache = new TileDisplayCache(this, layer);
	}

	/**
	 * The product id is the name's hashCode, used for both the purge and the store lookups. A new
	 * ProductKey is built on each call, so results of earlier requests fail the display cache's
	 * identity checks even for the same name.
	 */
	public void setProduct(String product, float opacity, float zIndex) {
		// Purge the stored tiles of this product.
		new PurgeTask(store, product.hashCode()).execute();

		this.opacity = opacity;
		this.zIndex = zIndex;

		// Prepare the display cache.
		displayCache.setZIndex(zIndex);
		displayCache.setProduct(new ProductKey(product.hashCode(), product), this.opacity);
	}

	/**
	 * Hiding sets opacity 0 on the display while the stored opacity is kept for the next show.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			displayCache.setOpacity(this.opacity);
		} else {
			displayCache.setOpacity(0.f);
		}
		this.visible = visible;
	}

	/**
	 * While hidden, only the stored value changes; it is applied on the next setVisible(true).
	 */
	public void setOpacity(float opacity) {
		if (visible) {
			displayCache.setOpacity(opacity);
		}
		this.opacity = opacity;
	}

	public void updateTiles(CameraPosition cp, Projection projection) {
		LatLngBounds vRegion = layer.getVisibleRegionBounds();
		LatLng southwest = vRegion.southwest;
		LatLng northeast = vRegion.northeast;
		// The zoom is truncated to an integer level, so 6.7 becomes 6, with a floor of 0;
		// GlobalMercator also caps it at 21.
		float z = cp.zoom - displayCache.getProgress();

		int srcZ = (int) z;
		if (srcZ < 0)
			srcZ = 0;

		// Tile y grows northward, so the southwest corner gives the smallest column and row and
		// the northeast corner the largest.
		GlobalMercator.Point nw = GlobalMercator.latLonToTile(southwest.latitude, southwest.longitude, srcZ);
		GlobalMercator.Point se = GlobalMercator.latLonToTile(northeast.latitude, northeast.longitude, srcZ);

		// Example at zoom 2, four columns wide: a west edge at column 3.6 and an east edge at 0.4
		// turn the west edge into floor(−0.4) = −1. refreshTiles later wraps that back to column
		// 3.
		int tilesWide = 1 << srcZ;

		// The region crosses the antimeridian, so the west edge wraps to a negative tile column.
		if (nw.x > se.x)
			nw = new GlobalMercator.Point(Math.floor(nw.x - tilesWide), nw.y);

		// Casts truncate toward zero, which floors the non-negative values; the wrapped west edge
		// is already floored.
		TileRange range = new TileRange((int) nw.x, (int) nw.y, (int) se.x, (int) se.y, srcZ);
		displayCache.setViewport(range);
	}

	/**
	 * Holds a reservation for the whole call so the database cannot close mid-read or mid-write.
	 * Returns null when the store is closed or neither the store nor the data source has the tile;
	 * a fetched tile is written back so later requests find it cached.
	 */
	final byte[] loadTile(TileRequest request) {
		DatabaseReservationCounter.Reservation reservation = store.reserve();
		if (reservation == null)
			return null;

		try {
			byte[] data = store.readTile(request.product.productId, request.key.zoom, request.key.tileX, request.key.tileY);
			if (data != null) {
				return data;
			} else {
				data = dataSource.fetchTileData(request.key.tileX, request.key.tileY, request.key.zoom);
				if (data != null)
					store.writeTile(request.product.productId, request.key.zoom, request.key.tileX, request.key.tileY, data);
				return data;
			}
		} finally {
			reservation.release();
		}
	}

	/**
	 * Stops the display first so no new loads start, then drops its overlays, then releases the
	 * store's own reservation. The database closes once any in-flight load or purge has released
	 * as well.
	 */
	public void close() {
		displayCache.shutdown();
		displayCache.clearTiles();
		store.releaseReservation();
		dataSource = null;
		layer = null;
	}

	private final static Point origin = new Point(0, 0);

	/**
	 * Deletes one product's stored tiles off the UI thread. The reservation is taken in
	 * onPreExecute, on the UI thread before the background run, so a close in between cannot shut
	 * the database under it. If the store is already closed, nothing is purged.
	 */
	private static final class PurgeTask extends AsyncTask<Void, Void, Void> {

		DatabaseReservationCounter.Reservation reservation = null;
		int productId;
		TileStore store;

		PurgeTask(TileStore store, int productId) {
			this.productId = productId;
			this.store = store;
		}

		@Override
		protected final Void doInBackground(Void... voids) {
			return purge();
		}

		@Override
		protected final void onPreExecute() {
			reservation = store.reserve();
		}

		private Void purge() {
			if (reservation == null)
				return null;

			try {
				store.purgeTiles(productId);
			} finally {
				reservation.release();
			}

			return null;
		}
	}
}
