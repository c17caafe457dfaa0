/*
 * Drives weather raster tiles and alert polygons on a Google Map. Camera changes go through
 * updateTiles, which turns the visible screen into a tile range for each of the two loaders (index
 * 0 primary product, index 1 secondary), and the loaders get tile bytes through fetchTile from the
 * tile database or the web connector. setProducts resets playback and calls startFrameLoad, which
 * fetches product instances in the background, picks frame times with TileProductInstance and
 * builds the Frame array that showFrame, showNextFrame and refreshFrame step through. Each shown
 * frame's alert polygons are drawn by updatePolygons, and the background task works from keys and
 * revisions copied before it starts.
 */
package com.bradanor.velocityweather.GroundOverlays;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.bradanor.velocityweather.GroundOverlays.WebApi.AndroidBaronWebConnector;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronTextProducts.ImageTimeSpec;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector;
import com.bradanor.velocityweather.GroundOverlays.WebApi.BaronWebConnector.TargetServer;
import com.bradanor.velocityweather.GroundOverlays.WebApi.Util.Cache;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Owns the loaders, executor, tile database and memory monitor; close releases them, and frame
 * loads that finish after close are ignored.
 */
public class TileManager
{
	//
	// Variables
	private static final Point ORIGIN = new Point(0, 0);
	private static final double LOG_HALF = Math.log(0.5);
	/**
	 * Null until setMap; while null, updateTiles returns early and updatePolygons can only remove
	 * polygons.
	 */
	GoogleMap googleMap;
	private View mapView;
	/**
	 * Subtracted from the view height in updateTiles, so the projected area leaves out this many
	 * pixels.
	 */
	private int mapPaddingTop;
	/**
	 * Multiplies the 2-pixel base stroke width of alert polygons.
	 */
	private float strokeScale;
	/**
	 * Per-app heap limit in megabytes reported by ActivityManager, read once in the constructor.
	 */
	int memoryClassMb = 0;
	ScheduledThreadPoolExecutor executor;

	/**
	 * Bound to the looper of the thread that constructs the manager; used here to drop pending
	 * animator callbacks.
	 */
	final Handler handler = new Handler();

	/**
	 * Chooses the URL layout in fetchTile, which has branches for DEFAULT and MAPS only.
	 */
	TargetServer targetServer = TargetServer.DEFAULT;
	final BaronWebConnector webConnector;
	final TileCacheDatabase tileDatabase;
	private String productName, productVariant;
	private float opacity;
	private String secondaryProductName, secondaryProductVariant;
	private float secondaryOpacity;
	private float alertOpacity;
	private float secondaryZoomOffset;
	/**
	 * Null until a frame load succeeds and again after setProducts or setStyleMapsProduct; while
	 * null, updateLoaderState reports LOADING.
	 */
	Frame[] frames;
	/**
	 * Position in frames of the frame on screen; showFrame clamps it and showNextFrame wraps it to
	 * 0.
	 */
	int frameIndex = 0;
	/**
	 * Every loop over this array treats both layers as one unit, so a frame is committed, paused
	 * or resumed on both together.
	 */
	final TileLoader[] tileLoaders = new TileLoader[] {
		new TileLoader(this, 0.4f),
		new TileLoader(this, 0.3f)
	};

	private int primaryInstanceRevision;
	private int secondaryInstanceRevision;
	private int alertInstanceRevision;
	/**
	 * When true the animator cycles frames; when false the newest frame stays on screen.
	 */
	boolean timeLapseMode = false;
	/**
	 * Last aggregate state given to the listener; UNKNOWN makes the next updateLoaderState notify.
	 */
	private TileLoaderState loaderState = TileLoaderState.UNKNOWN;
	private TileManagerStateListener loaderStateListener = null;
	private final AnimationRunnable animator = new AnimationRunnable(this);
	/**
	 * Primary revision seen by the last frame load; starting at -1 makes the first load compare it
	 * with the database's stored config revision.
	 */
	private int lastPrimaryHash = -1;
	/**
	 * Lets only one background frame load run at a time; set just before execute and cleared in
	 * onPostExecute.
	 */
	boolean loadingFrames = false;
	/**
	 * Primary time of the frame shown, reported to the listener by refreshFrame.
	 */
	private long frameTime = 0;
	/**
	 * 3 when a secondary product is set, 6 for a single product; setProducts and
	 * setStyleMapsProduct reset it.
	 */
	int maxLoaders = 3;
	private float polygonZIndex = 0.9f;
	private int polygonFillAlpha = 50;

	final Cache<TileKey> tileCache = new Cache<TileKey>(6, new TileKeyFactory(this));

	//
	// Alerts
	static final ProductKey ALERT_PRODUCT = new ProductKey(0, 0, "alert-poly", "Standard-Mercator");
	/**
	 * Forwarded to matchTimestamps; setProducts and setStyleMapsProduct set it false, and while
	 * false every matched time is the latest timestamp.
	 */
	private boolean alertsEnabled;
	/**
	 * When set, startFrameLoad fetches alert instances and attaches polygons to each frame.
	 */
	private boolean alertsMatched;

	/**
	 * Polygons of the frame shown; setAlertPolygons compares against it by reference.
	 */
	private AlertPolygon[] alertPolygons = null;
	/**
	 * Drawn polygons keyed by alert key, so alerts present in consecutive frames keep their
	 * overlay instead of being drawn again.
	 */
	private HashMap<BigInteger, PolygonHolder> polygonOverlays = new HashMap<BigInteger, PolygonHolder>();
	final AlertPolygonCache alertPolygonCache = new AlertPolygonCache(this);

	/**
	 * When false, setOpacity is ignored and both loaders run at zero opacity.
	 */
	private boolean visible = true;
	/**
	 * Set by close so a frame load finishing later leaves state untouched.
	 */
	boolean closed;

	final TileMemoryMonitor memoryMonitor;

	// Constructor
	public TileManager(final Context context, final String baronId, final String baronSecret)
	{
		//
		// Store memory class
		memoryClassMb = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();

		// Initialize web connector
		ConnectorCallbacks callbacks = new ConnectorCallbacks(this, baronId, baronSecret);

		// The user agent has the form "/ Android/<release> <manufacturer>/<model>", built from the
		// running device.
		final String VERSION = android.os.Build.VERSION.RELEASE;
		final String MANUFACTURER = android.os.Build.MANUFACTURER;
		final String MODEL = android.os.Build.MODEL;
		String userAgent = "/" +
				" Android/" + VERSION +
				" " + MANUFACTURER + "/" + MODEL;

		final String VELOCITY_NAME = "api.radarkit.example";
		final String MOBILE_NAME   = "mobile.radarkit.example";
		final String SECURE_NAME   = "secure.radarkit.example";
		final String ALERTS_NAME  = "alerts.radarkit.example";
		final String UGC_NAME  = "ugc.radarkit.example";
		final String MAPS_NAME = "maps.radarkit.example";
		final String SITE_KEY = "YOUR_SITE_KEY";
		final String SITE_SECRET = "YOUR_SITE_SECRET";

		// All network access in this class goes through this connector: fetchTile uses fetchBlob
		// and fetchProductInstance uses fetchJson.
		this.webConnector = new AndroidBaronWebConnector(callbacks,
				VELOCITY_NAME,
				ALERTS_NAME,
				MOBILE_NAME,
				SECURE_NAME,
				UGC_NAME,
				MAPS_NAME,
				SITE_KEY,
				SITE_SECRET,
				userAgent);

		this.executor = new ScheduledThreadPoolExecutor(7);
		// Supplies both the tile cache and the reservations that fetchTile and startFrameLoad need
		// before touching it.
		this.tileDatabase = new TileCacheDatabase(context);
		this.memoryMonitor = new TileMemoryMonitor(this, context);
	}

	/**
	 * Attaches or detaches the map. With null, both loaders get a null range and every drawn
	 * polygon is removed; otherwise ranges are recomputed from the current camera and the current
	 * frame's polygons are drawn again.
	 */
	public void setMap(final GoogleMap googleMap, final View mapView, final int mapPaddingTop, final float strokeScale)
	{
		this.googleMap = googleMap;
		this.mapView = mapView;
		this.mapPaddingTop = mapPaddingTop;
		this.strokeScale = strokeScale;
		if(googleMap == null)
		{
			for(TileLoader tileLoader : tileLoaders)
			{
				tileLoader.setRange(null);
			}

			updatePolygons(null);
		}
		else
		{
			this.updateTiles(googleMap.getCameraPosition());
			this.updatePolygons(this.alertPolygons);
		}
	}

	/**
	 * Commits the pending frame on the loaders only when all of them are ready, so primary and
	 * secondary layers switch together; if one is not ready it returns without committing,
	 * changing polygons or notifying.
	 */
	final void refreshFrame()
	{
		if(frames != null &&
		   frameIndex >= 0 &&
		   frameIndex < frames.length)
		{
			for(TileLoader tileLoader : tileLoaders)
			{
				if(!tileLoader.isReady()) { return; }
			}

			// Update tile loaders
			for(TileLoader tileLoader : tileLoaders)
			{
				tileLoader.commitFrame();
			}

			// Polygons change in the same step as the tiles, so they always belong to the frame on
			// screen.
			this.setAlertPolygons(frames[frameIndex].polygons);

			if(loaderStateListener != null)
			{
				loaderStateListener.onDisplayTimeChanged(frameTime, frameIndex, frames.length);
			}

			this.updateLoaderState();
		}
	}

	/**
	 * Brings a longitude into [-180, 180] with a single shift of 360, e.g. 185 becomes -175 and
	 * -190 becomes 170.
	 */
	private static double normalizeLongitude(double longitude)
	{
		if(longitude < -180)
		{
			return longitude + 360;
		}
		else if(longitude > 180)
		{
			return longitude - 360;
		}

		return longitude;
	}

	/**
	 * Shifts a longitude by 360 so it lies within 180 degrees of the center, keeping corners
	 * contiguous across the antimeridian: with center 170, a corner at -175 becomes 185.
	 */
	private static double unwrapLongitude(double longitude, double centerLongitude)
	{
		if(longitude > centerLongitude + 180)
		{
			return longitude - 360;
		}
		else if(longitude < centerLongitude - 180)
		{
			return longitude + 360;
		}

		return longitude;
	}

	/**
	 * Projects the four screen corners, unwraps their longitudes around the center to find the
	 * extremes, normalizes them back and converts the box to tile columns and rows at a zoom
	 * derived from the camera zoom and each loader's offset, giving each loader its own TileRange.
	 */
	public void updateTiles(final CameraPosition cameraPosition)
	{
		// Initialize
		if(this.googleMap == null || this.mapView == null) { return; }

		// Load map dimensions
		final Projection projection = this.googleMap.getProjection();
		final View mapView = this.mapView;
		final int mapWidth = mapView.getWidth();
		// Height below the padding; the corners span 0 to this value.
		final int mapHeight = mapView.getHeight() - this.mapPaddingTop;
		// The center serves only as the reference longitude for unwrapping corners.
		final LatLng center = projection.fromScreenLocation(new Point(mapWidth / 2, mapHeight / 2));
		final double centerLongitude = center.longitude;

		// Project screen coordinates into lat/long
		final Point[] corners = { new Point(mapWidth, 0), new Point(mapWidth, mapHeight), new Point(0, mapHeight) };
		final LatLng topLeft = projection.fromScreenLocation(ORIGIN);

		// Calculate bounding rectangle
		double minLongitude = unwrapLongitude(topLeft.longitude, centerLongitude), maxLongitude = minLongitude;
		double minLatitude = topLeft.latitude, maxLatitude = minLatitude;
		LatLng r;
		double l, lng;
		for(Point p : corners)
		{
			// Project
			r = projection.fromScreenLocation(p);
			l = r.latitude;
			lng = unwrapLongitude(r.longitude, centerLongitude);

			// Bounds check
			if(l < minLatitude) { minLatitude = l; }
			else if(l > maxLatitude) { maxLatitude = l; }

			if(lng < minLongitude) { minLongitude = lng; }
			else if(lng > maxLongitude) { maxLongitude = lng; }
		}

		// After normalizing, a view that crosses the antimeridian has minLongitude greater than
		// maxLongitude, e.g. 170 and -175, which LatLngBounds takes as a box crossing that line.
		minLongitude = normalizeLongitude(minLongitude);
		maxLongitude = normalizeLongitude(maxLongitude);

		final LatLngBounds bounds = new LatLngBounds(new LatLng(minLatitude, minLongitude), new LatLng(maxLatitude, maxLongitude));
		final LatLng southwest = bounds.southwest, northeast = bounds.northeast;
		int minZoom, west, south, east, north;
		double mrectX, mrectY;
		for(TileLoader tileLoader : this.tileLoaders)
		{
			// Calculate zoom level
			minZoom = (int)(cameraPosition.zoom - tileLoader.getZoomOffset() + 0.5);
			// The zoom is rounded: camera zoom 7.6 with offset 0 gives (int)8.1 = 8, with offset
			// 0.4 gives (int)7.7 = 7; anything below 0 is clamped to 0.
			if(minZoom < 0) { minZoom = 0; }

			// Convert to tile grid
			final GlobalMercator.Point p1 = GlobalMercator.getTileGridCoords(
					southwest.latitude,
					southwest.longitude,
					minZoom);
			final GlobalMercator.Point p2 = GlobalMercator.getTileGridCoords(
					northeast.latitude,
					northeast.longitude,
					minZoom);
			mrectX = p1.x; mrectY = p1.y;

			west = (int)mrectX;
			south = (int)mrectY;
			east = (int)p2.x;
			north = (int)p2.y;

			// A crossing view puts the west column east of the east column; subtracting the column
			// count 2^zoom makes the range run left to right, e.g. at zoom 3 columns 7 to 0 become
			// -1 to 0.
			if(mrectX > p2.x)
			{
				// Map wraps longitude. North and south will still be valid.
				west = (int)Math.floor(mrectX - (1 << minZoom));
			}

			// Update tile loader range
			tileLoader.setRange(new TileRange(
					west,
					south,
					east,
					north,
					minZoom));
		}
	}

	/**
	 * Returns PNG bytes for one tile, or null when no database reservation is free, the server
	 * returns nothing, or targetServer is neither DEFAULT nor MAPS. Each download is stored in the
	 * tile database under product hash, zoom, times and x/y, so a repeat request is answered
	 * locally.
	 */
	final byte[] fetchTile(final TileRequest tileRequest) throws IOException
	{
		// The reservation spans lookup, download and insert and is released by the finally of the
		// branch taken, including the early cache-hit returns.
		final DatabaseReservationCounter.Reservation reservation = this.tileDatabase.getReservation();
		if(reservation == null) { return null; }

		byte[] tile = null;

		if(this.targetServer == TargetServer.DEFAULT)
		{
			try
			{
				// Search for tile in cache
				tile = this.tileDatabase.getTile(
						tileRequest.product.hash,
						tileRequest.coord.zoom,
						tileRequest.time,
						tileRequest.validTime,
						tileRequest.coord.x,
						tileRequest.coord.y);

				if(tile != null) { return tile; }

				// Format request
				String resource, parameters = "";
				// With a nonzero valid time, the path's time segment is the valid time and the
				// request time goes into the valid_time parameter; otherwise the path carries the
				// request time and parameters stay empty.
				if(tileRequest.validTime > 0)
				{
					resource = BaronTextProducts.xmlDateTimeFormat.format(new Date(tileRequest.validTime));
					parameters = "valid_time=" + BaronTextProducts.xmlDateTimeFormat.format(new Date(tileRequest.time));
				}
				else
				{
					resource = BaronTextProducts.xmlDateTimeFormat.format(new Date(tileRequest.time));
				}
				// The path has the form tms/1.0.0/<name>+<variant>+<time>/<zoom>/<x>/<y>.png;
				// Locale.US keeps the digits ASCII.
				resource = String.format(
						Locale.US,
						"tms/1.0.0/%1$s+%2$s+%3$s/%4$d/%5$d/%6$d.png",
						tileRequest.product.name,
						tileRequest.product.variant,
						resource,
						tileRequest.coord.zoom,
						tileRequest.coord.x,
						tileRequest.coord.y);
				tile = this.webConnector.fetchBlob(resource,
						parameters);
				if(tile == null) { return null; }

				// Insert tile into cache
				this.tileDatabase.putTile(
						tileRequest.product.hash,
						tileRequest.coord.zoom,
						tileRequest.time,
						tileRequest.validTime,
						tileRequest.coord.x,
						tileRequest.coord.y,
						tile);
			}
			finally
			{
				reservation.release();
			}
		}
		else if(this.targetServer == TargetServer.MAPS)
		{
			try
			{
				// Lookup and insert use the unflipped row, so both servers store tiles under the
				// same key layout.
				tile = this.tileDatabase.getTile(tileRequest.product.hash, tileRequest.coord.zoom, tileRequest.time, tileRequest.validTime, tileRequest.coord.x, tileRequest.coord.y);
				if(tile != null) { return tile; }

				// Flip tile key
				int y = (1 << tileRequest.coord.zoom) - tileRequest.coord.y - 1;

				// The row was flipped above as y' = 2^zoom - y - 1, so at zoom 2 row 0 becomes 3
				// and row 3 becomes 0; this path has no time, product name or variant.
				final String resource = String.format(
						Locale.US,
						"merged_radarkit/%d/%d/%d.png",
						tileRequest.coord.zoom,
						tileRequest.coord.x,
						y);
				// Only this branch passes targetServer to fetchBlob explicitly.
				tile = this.webConnector.fetchBlob(resource, null, this.targetServer);
				if(tile == null) { return null; }

				// Insert tile into cache
				this.tileDatabase.putTile(
						tileRequest.product.hash,
						tileRequest.coord.zoom,
						tileRequest.time,
						tileRequest.validTime,
						tileRequest.coord.x,
						tileRequest.coord.y,
						tile);
			}
			finally
			{
				reservation.release();
			}
		}

		return tile;
	}

	/**
	 * Requests up to 30 instance specs (page_size=30) for a product, sorts them with
	 * TimeSpecComparator and wraps them in a TileProductInstance. An empty response or an
	 * IOException gives null; the exception is logged, not thrown, so callers test for null.
	 */
	private TileProductInstance fetchProductInstance(final ProductKey key)
	{
		TileProductInstance result = null;

		try
		{
			// Format request
			String resource = String.format("meta/tiles/product-instances/%1$s/%2$s", key.name, key.variant);
			final ImageTimeSpec[] specs = this.webConnector.fetchJson(resource, "page_size=30", ImageTimeSpec[].class);
			if(specs.length == 0) { return null; }

			// Sort times
			Arrays.sort(specs, new TimeSpecComparator(this));
			result = new TileProductInstance(specs);
		}
		catch(IOException e)
		{
			Log.e("RadarKit:Tiles", String.format("Failed to fetch product instance: %s", e.getMessage()));
		}

		return result;
	}

	/**
	 * Starts a background build of the frame list for the loaders' current products. It returns
	 * early when a load is running, no primary product is set or no reservation is free; a running
	 * load that finds the products changed on completion starts again with the new ones.
	 */
	final void startFrameLoad()
	{
		// Only perform one frame load at a time
		if(this.loadingFrames) { return; }

		final ProductKey primaryKey = this.tileLoaders[0].currentProduct();
		final ProductKey secondaryKey = this.tileLoaders[1].currentProduct();

		if(primaryKey == null) { return; }

		// Held until onPostExecute, covering the purge and all fetches done in the background.
		final DatabaseReservationCounter.Reservation reservation = this.tileDatabase.getReservation();
		if(reservation == null) { return; }

		// Reload the product configuration when the revision changes
		final boolean reloadConfig;
		// A primary revision different from the last load's triggers, in the background, a check
		// against the database's stored config revision.
		if(primaryKey.revision != this.lastPrimaryHash)
		{
			this.lastPrimaryHash = primaryKey.revision;
			reloadConfig = true;
		}
		else
		{
			reloadConfig = false;
		}

		// Copied on the main thread so the task uses the values of this call; in doInBackground
		// they become selectFrames' past count (secondary), future count (alert) and spacing in
		// milliseconds (primary). setProducts zeroes all three, which selects only the timestamp
		// nearest now.
		final int secondaryRevision = this.secondaryInstanceRevision;
		final int alertRevision = this.alertInstanceRevision;
		final int primaryRevision = this.primaryInstanceRevision;
		final boolean alertEnabled = this.alertsEnabled;
		final boolean alertMatch = this.alertsMatched;

		AsyncTask<Void, Void, Frame[]> task = new AsyncTask<Void, Void, Frame[]>()
		{
			@Override
			protected final void onPostExecute(Frame[] frames)
			{
				// Clear loading flag
				loadingFrames = false;
				reservation.release();
				// The flag and reservation are released before the closed check, so a closed
				// manager leaves neither held.
				if(closed) { return; }

				// Examine tile loader state
				if(primaryKey != tileLoaders[0].currentProduct() ||
				   secondaryKey != tileLoaders[1].currentProduct())
				{
					// Keys are compared by reference; setProducts always builds new ProductKey
					// objects, so any product change during the load discards these frames and
					// restarts with the new keys.
					startFrameLoad();
					return;
				}

				// Null frames, from a failure or a primary with no instances, leave the frames
				// field unchanged.
				if(frames != null)
				{
					// Set cached frames
					TileManager.this.frames = frames;

					// Update display time
					showFrame(-1);

					// Schedule tile prefetch
					final Frame currentFrame = frames[0];
					// Prefetch covers only frames[0], the earliest time; it exists because
					// selectFrames always returns at least one time.
					if(currentFrame.time != 0)
					{
						new TilePrefetchTask(TileManager.this, primaryKey.hash, currentFrame.time, currentFrame.validTime).execute();
					}
					if(currentFrame.secondaryTime != 0)
					{
						new TilePrefetchTask(TileManager.this, secondaryKey.hash, currentFrame.secondaryTime, currentFrame.secondaryValidTime).execute();
					}
					if(currentFrame.alertTime != 0)
					{
						alertPolygonCache.prefetch(currentFrame.alertTime);
					}
				}
			}

			@Override
			protected final Frame[] doInBackground(Void... params)
			{
				// Begin background load
				Frame[] frames;

				try
				{
					// Purge cached tiles if the product version changes
					if(reloadConfig)
					{
						// Tiles are purged only when the stored revision differs, and the new
						// revision is saved after the purge, so a restart with the same revision
						// keeps the cache.
						if(tileDatabase.getProductConfigRevision() != primaryKey.revision)
						{
							tileDatabase.purgeAllTiles();
							tileDatabase.setProductConfigRevision(primaryKey.revision);
						}
					}

					// Fetch primary product instance
					final TileProductInstance primaryProductInstance = fetchProductInstance(primaryKey);
					TileProductInstance secondaryProductInstance;
					TileProductInstance alertProductInstance;

					if(primaryProductInstance == null)
					{
						Log.w("RadarKit:Tiles", "Primary product has no instances");
						frames = null;
					}
					else
					{
						if(secondaryKey != null)
						{
							secondaryProductInstance = fetchProductInstance(secondaryKey);
						}
						else
						{
							secondaryProductInstance = null;
						}

						if(alertMatch)
						{
							alertProductInstance = fetchProductInstance(TileManager.ALERT_PRODUCT);
						}
						else
						{
							alertProductInstance = null;
						}

						// Calculate display frames
						final long[] times = primaryProductInstance.selectFrames(secondaryRevision, alertRevision, primaryRevision);

						// Construct frames
						frames = new Frame[times.length];
						// Frames are built in four cases: with or without a secondary product,
						// each with or without alert matching. Secondary and alert times are
						// aligned to the primary times with matchTimestamps, and each frame's
						// polygons are read from alertPolygonCache here on the background thread.
						if(secondaryProductInstance == null)
						{
							// Alert matching also needs a fetched alert instance; when that fetch
							// gave null, frames are built without polygons.
							if(alertMatch && alertProductInstance != null)
							{
								Log.d("RadarKit:Tiles", "Alert match");
								final long[] alertTimes = alertProductInstance.matchTimestamps(times, primaryProductInstance.current, alertEnabled);

								for(int i = 0; i < times.length; ++i)
								{
									final AlertPolygon[] polygons = alertPolygonCache.getPolygons(alertTimes[i]);

									frames[i] = new Frame(
											primaryProductInstance.validtime, times[i],
											0, 0,
											polygons,
											alertTimes[i]);
								}
							}
							else
							{
								for(int i = 0; i < times.length; ++i)
								{
									frames[i] = new Frame(
											primaryProductInstance.validtime, times[i]);
								}
							}
						}
						else
						{
							// Match times
							Log.d("RadarKit:Tiles", "Secondary match");
							final long[] secondaryTimes = secondaryProductInstance.matchTimestamps(times, primaryProductInstance.current, alertEnabled);

							if(alertMatch && alertProductInstance != null)
							{
								Log.d("RadarKit:Tiles", "Alert match");
								final long[] alertTimes = alertProductInstance.matchTimestamps(times, primaryProductInstance.current, alertEnabled);

								for(int i = 0; i < times.length; ++i)
								{
									final AlertPolygon[] polygons = alertPolygonCache.getPolygons(alertTimes[i]);

									frames[i] = new Frame(
											primaryProductInstance.validtime, times[i],
											secondaryProductInstance.validtime, secondaryTimes[i],
											polygons,
											alertTimes[i]);
								}
							}
							else
							{
								for(int i = 0; i < times.length; ++i)
								{
									frames[i] = new Frame(
											primaryProductInstance.validtime, times[i],
											secondaryProductInstance.validtime, secondaryTimes[i]);
								}
							}
						}
					}
				}
				catch(IOException e)
				{
					// Any IOException leaves frames null, handled in onPostExecute like a primary
					// with no instances.
					Log.e("RadarKit:Tiles", String.format("Error querying product instances: %s", e.getMessage()));
					frames = null;
				}

				// Post frames back to main thread
				return frames;
			}
		};
		// Set before execute so calls made while the task runs return early.
		this.loadingFrames = true;
		task.execute();
	}

	//
	// Animation
	private void showFrame(final int zIndex)
	{
		// Verify frames exist
		if(frames == null) { return; }

		// Determine time index
		if(zIndex < 0) { this.frameIndex = frames.length - 1; }
		else { this.frameIndex = Math.min(zIndex, frames.length - 1); }

		// Set raster times
		final Frame frame = frames[frameIndex];
		// frameIndex was set above: a negative zIndex picks the last, newest frame and larger
		// values clamp to the last index, e.g. 9 with 4 frames gives 3.
		if(frame == null) { return; }
		Log.i("RadarKit:Tiles", String.format("Display time index: %1$d", frameIndex));

		// Update tile loaders
		frameTime = frame.time;

		// A zero time means the frame has no value for that layer, so that loader keeps its
		// previous times.
		if(frame.time != 0)
		{
			this.tileLoaders[0].setFrameTimes(
				frame.time,
				frame.validTime);
		}

		if(frame.secondaryTime != 0)
		{
			this.tileLoaders[1].setFrameTimes(
				frame.secondaryTime,
				frame.secondaryValidTime);
		}

		// The new times reach the screen only once refreshFrame finds every loader ready.
		this.refreshFrame();
	}

	/**
	 * Steps one frame, wrapping from the last to 0, only in time-lapse mode and only once both
	 * loaders have the current frame fully loaded, so slow tiles hold the animation rather than
	 * skip frames.
	 */
	final void showNextFrame()
	{
		// Advance only once both loaders have finished the current frame
		if(frames != null &&
		   frames.length != 0 &&
		   timeLapseMode &&
		   tileLoaders[0].isFrameLoaded() &&
		   tileLoaders[1].isFrameLoaded())
		{
			frameIndex++;
			if(frameIndex > frames.length - 1) { frameIndex = 0; }
			showFrame(frameIndex);
		}
	}

	/**
	 * Delay in milliseconds: 2000 while the last, newest frame is shown, 700 for any other frame
	 * or when there are no frames.
	 */
	final int frameDelay()
	{
		// Hold the last frame longer before looping
		return frames != null && frames.length > 0 && frameIndex == frames.length - 1 ? 2000 : 700;
	}

	/**
	 * Tile one level up that contains this one, by halving x and y, e.g. zoom 3 (5, 2) gives zoom
	 * 2 (2, 1).
	 */
	static TileCoord parentCoord(final TileCoord coord)
	{
		return new TileCoord(coord.zoom - 1, coord.x / 2, coord.y / 2);
	}

	/**
	 * Top-left of the four tiles one level down, e.g. zoom 2 (2, 1) gives zoom 3 (4, 2); the other
	 * three differ by one in x, y or both.
	 */
	static TileCoord childCoord(final TileCoord coord)
	{
		return new TileCoord(coord.zoom + 1, coord.x * 2, coord.y * 2);
	}

	//
	// Activity Lifecycle
	public void pause()
	{
		// Animator callbacks are removed only in time-lapse mode.
		if(this.timeLapseMode)
		{
			this.handler.removeCallbacks(this.animator);
		}

		for(TileLoader tileLoader : this.tileLoaders) { tileLoader.pause(); }
	}

	public void resume()
	{
		if(this.timeLapseMode)
		{
			// Time lapse restarts from the first frame; otherwise the newest frame is shown again.
			frameIndex = 0;
			this.animator.run();
		}
		else
		{
			showFrame(-1);
		}

		for(TileLoader tileLoader : this.tileLoaders) { tileLoader.resume(); }
	}

	public void close()
	{
		// Set first so a frame load finishing after close returns early in onPostExecute.
		this.closed = true;

		for(TileLoader tileLoader : this.tileLoaders)
		{
			tileLoader.cancelLoads();
			tileLoader.shutdown();
		}

		this.tileDatabase.close();

		// Null removes every drawn alert polygon from the map.
		this.setAlertPolygons((AlertPolygon[]) null);

		executor = null;
	}

	/**
	 * Merges both loaders and the frame list into one state, LOADING before ADVANCING before IDLE,
	 * and notifies the listener only when it changes. It never yields UNKNOWN.
	 */
	final void updateLoaderState()
	{
		final TileLoaderState primaryState = this.tileLoaders[0].getState();
		final TileLoaderState secondaryState = this.tileLoaders[1].getState();

		TileLoaderState loaderState;

		if(frames == null ||
		   primaryState == TileLoaderState.LOADING ||
		   secondaryState == TileLoaderState.LOADING)
		{
			loaderState = TileLoaderState.LOADING;
		}
		else if(primaryState == TileLoaderState.ADVANCING ||
				secondaryState == TileLoaderState.ADVANCING)
		{
			loaderState = TileLoaderState.ADVANCING;
		}
		else
		{
			loaderState = TileLoaderState.IDLE;
		}

		if(loaderState != this.loaderState)
		{
			this.loaderState = loaderState;
			if(this.loaderStateListener != null)
			{
				this.loaderStateListener.onTileLoaderStateChanged(loaderState);
			}
		}
	}

	//
	// Properties
	public void setTileLoaderStateListener(TileManagerStateListener listener)
	{
		// Set loader state listener
		this.loaderStateListener = listener;
		// Since updateLoaderState never computes UNKNOWN, this reset guarantees the new listener
		// gets the current state at once.
		this.loaderState = TileLoaderState.UNKNOWN;
		this.updateLoaderState();
	}

	public void setTimeLapseMode(boolean timeLapseMode)
	{
		// Verify value is changing
		if(timeLapseMode == this.timeLapseMode) { return; }

		// Update values
		this.timeLapseMode = timeLapseMode;

		// Stopping returns to the newest frame; starting runs the animator at once on the calling
		// thread.
		if(!this.timeLapseMode)
		{
			// Show most recent frame
			this.showFrame(-1);
		}
		else
		{
			// Start animation
			this.animator.run();
		}
	}

	/**
	 * Hiding zeroes both loaders' opacity and removes polygons without touching the stored
	 * opacities; showing restores those opacities and redraws the current frame's polygons.
	 */
	public void setVisible(Boolean visible)
	{
		if(visible)
		{
			this.tileLoaders[0].setOpacity(this.opacity);
			this.tileLoaders[1].setOpacity(this.secondaryOpacity);
			this.updatePolygons(this.alertPolygons);
		}
		else
		{
			// Set opacity to zero
			this.tileLoaders[0].setOpacity(0.0f);
			this.tileLoaders[1].setOpacity(0.0f);

			// Destroy polygons
			this.updatePolygons(null);
		}

		this.visible = visible;
	}

	public void setOpacity(float opacity)
	{
		// While hidden the value is dropped rather than stored, so showing again restores the
		// opacity from before hiding.
		if(!this.visible) { return; }

		this.tileLoaders[0].setOpacity(opacity);
		this.tileLoaders[1].setOpacity(opacity);

		this.opacity = opacity;
		// One value now drives both layers, replacing any separate secondary opacity from
		// setProducts.
		this.secondaryOpacity = opacity;
	}

	/**
	 * Rebuilds from the stored settings: polygons are cleared, setProducts resets frames and
	 * playback and starts a frame load, and setVisible applies the hidden or shown state on top.
	 */
	public void reloadTiles()
	{
		if(this.productName == null && this.secondaryProductName == null) { return; }

		this.updatePolygons(null);
		this.setProducts(
				this.productName,
				this.productVariant,
				this.opacity,
				this.secondaryZoomOffset,
				this.secondaryProductName,
				this.secondaryProductVariant,
				this.secondaryOpacity,
				this.alertOpacity,
				this.alertsMatched);
		this.setVisible(this.visible);
	}

	/**
	 * Replaces both products and resets playback: frame index 0, time lapse off with animator
	 * callbacks removed, alerts disabled, instance revisions zero and frames cleared. A null or
	 * empty secondary name gives hash -1, meaning primary only: maxLoaders 6 instead of 3 and no
	 * alert polygons. Ranges are then recomputed from the camera and a frame load starts.
	 */
	public void setProducts(final String productName, final String productVariant, final float opacity, final float secondaryZoomOffset, final String secondaryProductName, final String secondaryProductVariant, final float secondaryOpacity, final float alertOpacity, final boolean alertsMatched)
	{
		// Store values
		this.productName = productName;
		this.productVariant = productVariant;
		this.opacity = opacity;

		this.secondaryZoomOffset = secondaryZoomOffset;
		this.secondaryProductName = secondaryProductName;
		this.secondaryProductVariant = secondaryProductVariant;
		this.secondaryOpacity = secondaryOpacity;
		this.alertOpacity = alertOpacity;

		this.tileLoaders[0].setZoomOffset(secondaryZoomOffset);
		this.tileLoaders[1].setZoomOffset(alertOpacity);

		// Update hash codes
		final int primaryHash = productName.hashCode();
		final int secondaryHash = (secondaryProductName == null || secondaryProductName.isEmpty()) ? -1 : secondaryProductName.hashCode();
		this.frameIndex = 0;
		if(this.timeLapseMode)
		{
			this.handler.removeCallbacks(this.animator);
		}
		this.timeLapseMode = false;

		this.alertsMatched = alertsMatched;
		this.alertsEnabled = false;

		this.primaryInstanceRevision = this.secondaryInstanceRevision = this.alertInstanceRevision = 0;

		this.maxLoaders = 3;

		this.frames = null;

		// In this class every ProductKey given to a loader has revision 1, so lastPrimaryHash
		// registers a change only on the first load after construction.
		this.tileLoaders[0].setProduct(new ProductKey(1, primaryHash, productName, productVariant), opacity);
		if(secondaryHash == -1)
		{
			this.maxLoaders = 6;
			this.tileLoaders[1].setProduct(null, 0);
			this.setAlertPolygons((AlertPolygon[]) null);
		}
		else
		{
			this.tileLoaders[1].setProduct(new ProductKey(1, secondaryHash, secondaryProductName, secondaryProductVariant), secondaryOpacity);
		}

		// Schedule a tile update
		if(this.googleMap != null)
		{
			this.updateTiles(this.googleMap.getCameraPosition());
		}

		// Start frame load
		startFrameLoad();
		this.updateLoaderState();
	}

	/**
	 * Switches to one product with no variant at full opacity, no secondary layer and no alerts;
	 * fetchTile's MAPS branch builds its path from zoom, x and y only. Unlike setProducts it
	 * starts no frame load, so frames stays null until one is started.
	 */
	public void setStyleMapsProduct(final String productName)
	{
		// Store values
		this.productName = productName;

		tileLoaders[0].setZoomOffset(0);

		this.frameIndex = 0;
		this.timeLapseMode = false;

		this.alertsMatched = false;
		this.alertsEnabled = false;

		this.primaryInstanceRevision = 0;

		this.maxLoaders = 6;
		this.frames = null;

		this.tileLoaders[0].setProduct(new ProductKey(1, productName.hashCode(), productName, null), 1.0f);
		this.tileLoaders[1].setProduct(null, 0);
		this.setAlertPolygons((AlertPolygon[]) null);

		// Schedule a tile update
		if(this.googleMap != null)
		{
			this.updateTiles(this.googleMap.getCameraPosition());
		}

		this.updateLoaderState();
	}

	/**
	 * Read on each fetchTile call, so it affects the next tile request.
	 */
	public void setServer(TargetServer server)
	{
		this.targetServer = server;
	}

	/**
	 * Redraws only for a different array object; passing the same array again does nothing.
	 */
	private void setAlertPolygons(AlertPolygon[] polygons)
	{
		if(polygons != this.alertPolygons)
		{
			this.alertPolygons = polygons;
			this.updatePolygons(polygons);
		}
	}

	/**
	 * Mark and sweep over drawn overlays: all holders are unmarked, polygons in the new set are
	 * marked or added, and unmarked ones are removed from the map and the table. With null
	 * polygons or no map, everything drawn is removed.
	 */
	private void updatePolygons(final AlertPolygon[] polygons)
	{
		// Set all polygons as not retained
		for(PolygonHolder h : this.polygonOverlays.values()) { h.retained = false; }

		if(this.googleMap != null && polygons != null)
		{
			// Add all polygons
			BigInteger key;
			PolygonHolder h;
			Polygon p;
			int fillColor;

			for(AlertPolygon alertPolygon : polygons)
			{
				// Check if overlay is already drawn
				key = alertPolygon.key;
				h = this.polygonOverlays.get(key);
				if(h != null)
				{
					// Mark as retained
					h.retained = true;
				}
				else
				{
					// Allocate new polygon
					fillColor = (alertPolygon.color & 0xFFFFFF) | 0x80000000;
					// The fill keeps the alert's RGB with alpha 0x80, about half opacity, while
					// the stroke uses the color as given, e.g. 0xFFFF0000 fills with 0x80FF0000.
					p = this.googleMap.addPolygon(new PolygonOptions()
						.addAll(alertPolygon.points)
						.strokeColor(alertPolygon.color)
						.fillColor(fillColor)
						.strokeWidth(2.0f * this.strokeScale)
						.zIndex(this.polygonZIndex));
					this.polygonOverlays.put(key, new PolygonHolder(p));
				}
			}
		}

		// Erase all polygons that were not retained
		PolygonHolder h;
		// Removing through the iterator keeps the sweep from throwing
		// ConcurrentModificationException.
		for(Iterator<Map.Entry<BigInteger, PolygonHolder>> it = this.polygonOverlays.entrySet().iterator(); it.hasNext();)
		{
			h = it.next().getValue();
			if(!h.retained)
			{
				h.polygon.remove();
				it.remove();
			}
		}
	}

	/**
	 * Holds one product's ascending timestamps in milliseconds, selects evenly spaced frame times
	 * around now, and aligns another product's times to them.
	 */
	public static class TileProductInstance
	{
		// Variables
		public final long validtime;
		/**
		 * Ascending order is what binarySearch and the directional scans below rely on.
		 */
		public final long[] timestamps;
		/**
		 * Position of the origin time in the array last returned by selectFrames; -1 before any
		 * selection.
		 */
		public int current;

		// Contructor
		public TileProductInstance(final ImageTimeSpec[] specs)
		{
			// When the first spec lists valid times, its own time becomes validtime and its valid
			// times become the timestamps; otherwise validtime is 0 and each spec adds its time.
			// specs must be non-empty, which fetchProductInstance checks.
			if(specs[0].valid_times != null)
			{
				this.validtime = specs[0].time.getTime();

				this.timestamps = new long[specs[0].valid_times.length];
				for(int i = 0; i < specs[0].valid_times.length; ++i)
				{
					this.timestamps[i] = specs[0].valid_times[i].getTime();
				}

				Arrays.sort(this.timestamps);
			}
			else
			{
				this.validtime = 0;

				this.timestamps = new long[specs.length];
				for(int i = 0; i < specs.length; ++i)
				{
					this.timestamps[i] = specs[i].time.getTime();
				}

				Arrays.sort(this.timestamps);
			}

			this.current = -1;
		}

		/**
		 * Walks back from startIndex, picking up to past timestamps, each the closest to the
		 * previous pick minus desiredFrameRate. With times null it only counts; otherwise picks go
		 * into times[past - 1] downward, oldest lowest. Example: timestamps 0, 290, 600, 900,
		 * start 3, spacing 300 picks 600, then 290 (nearest 300), then 0.
		 */
		private int countPastFrames(final int past, final int startIndex, final long desiredFrameRate, final long[] times)
		{
			long targetTime = this.timestamps[startIndex] - desiredFrameRate;
			Log.d("RadarKit:Tiles", String.format("calculatePast for %s at %d with delta %d",
					BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[startIndex])),
					startIndex,
					desiredFrameRate));

			int count = 0, i = past - 1, bestIndex, j = startIndex - 1;
			long bestDelta, delta;
			while(i >= 0 && j >= 0)
			{
				// Find closest match
				bestDelta = Long.MAX_VALUE;
				bestIndex = j;
				// The scan stops at the first timestamp below the target, since earlier ones only
				// move farther away; that timestamp is still compared before stopping.
				while(j >= 0)
				{
					// Determine if this is closer than the best match
					delta = Math.abs(this.timestamps[j] - targetTime);
					if(delta < bestDelta)
					{
						bestDelta = delta;
						bestIndex = j;
					}

					// Search completed
					if(this.timestamps[j] < targetTime) { break; }
					--j;
				}

				Log.d("RadarKit:Tiles", String.format("Match %s. Found %s at %d",
						BaronTextProducts.xmlDateTimeFormat.format(new Date(targetTime)),
						BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[bestIndex])),
						bestIndex));

				// Perform next search from best match
				j = bestIndex - 1;
				// The next target is one spacing before the actual pick, not before the previous
				// target.
				targetTime = this.timestamps[bestIndex] - desiredFrameRate;

				if(times != null) { times[i] = this.timestamps[bestIndex]; }

				// Advance to next timestamp
				--i;
				++count;
			}

			return count;
		}

		/**
		 * Mirror of countPastFrames going forward: each target is the previous pick plus the
		 * spacing, the scan stops at the first timestamp past the target, and picks go into
		 * times[offset], times[offset + 1] and so on.
		 */
		private int countFutureFrames(final int future, final int startIndex, final long desiredFrameRate, final int offset, final long[] times)
		{
			long targetTime = this.timestamps[startIndex] + desiredFrameRate;
			Log.d("RadarKit:Tiles", String.format("calculateFuture for %s at %d with delta %d",
					BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[startIndex])),
					startIndex,
					desiredFrameRate));

			int count = 0, i = 0, bestIndex, j = startIndex + 1;
			long bestDelta, delta;
			while(i < future && j < timestamps.length)
			{
				// Find closest match
				bestDelta = Long.MAX_VALUE;
				bestIndex = j;
				while(j < timestamps.length)
				{
					// Determine if this is closer than the best match
					delta = Math.abs(this.timestamps[j] - targetTime);
					if(delta < bestDelta)
					{
						bestDelta = delta;
						bestIndex = j;
					}

					// Search completed
					if(this.timestamps[j] > targetTime) { break; }
					++j;
				}

				Log.d("RadarKit:Tiles", String.format("Match %s. Found %s at %d",
						BaronTextProducts.xmlDateTimeFormat.format(new Date(targetTime)),
						BaronTextProducts.xmlDateTimeFormat.format(new Date(this.timestamps[bestIndex])),
						bestIndex));

				// Perform next search from best match
				j = bestIndex + 1;
				targetTime = this.timestamps[bestIndex] + desiredFrameRate;
				if(times != null) { times[i + offset] = this.timestamps[bestIndex]; }

				// Advance to next timestamp
				++i;
				++count;
			}

			return count;
		}

		/**
		 * Takes the timestamp nearest now as origin, counts matching past and future frames, then
		 * fills past picks, the origin and future picks in ascending order, setting current to the
		 * origin's position. The result always has at least one entry.
		 */
		final long[] selectFrames(final int past, final int future, final long desiredFrameRate)
		{
			long originTime = System.currentTimeMillis();

			// Find starting index by trying to find current time
			int originIndex = Arrays.binarySearch(this.timestamps, originTime);
			// A negative result encodes the insertion point as -(point) - 1. Example: timestamps
			// 100, 200, 300 and now 240 give -3, point 2; 200 is 40 away and 300 is 60, so index 1
			// is used, and ties go to the earlier slot.
			if(originIndex < 0)
			{
				// Doesn't exactly match a time slot
				// Find the time slot just past the desired time
				originIndex = -originIndex - 1;

				// Ensure index is in bounds
				if(originIndex <= 0)
				{
					originIndex = 0;
				}
				else if(originIndex >= this.timestamps.length)
				{
					originIndex = this.timestamps.length - 1;
				}
				else
				{
					// Walk backwards if that is the closer match
					final double st = Math.abs(this.timestamps[originIndex - 1] - originTime);
					final double ft = Math.abs(this.timestamps[originIndex] - originTime);
					if(st <= ft) { originIndex--; }
				}
			}

			// Calculate future and past times
			int actualPast = 0, actualFuture = 0;
			// The origin takes one slot: when it is at or after now and future frames are wanted,
			// all past slots are searched, otherwise one fewer; the future count mirrors this with
			// the origin at or before now.
			if(past > 0)
			{
				// Find the left over available future count
				actualPast = this.countPastFrames(this.timestamps[originIndex] >= originTime && future != 0 ? past : past - 1, originIndex, desiredFrameRate, null);
			}
			if(future > 0)
			{
				// Leave future alone
				actualFuture = this.countFutureFrames(this.timestamps[originIndex] <= originTime && past != 0 ? future : future - 1, originIndex, desiredFrameRate, 0, null);
			}

			Log.d("RadarKit:Tiles", String.format("Found %d past and %d future frames", actualPast, actualFuture));

			// Counting first sizes the array exactly; the fill passes repeat the same
			// deterministic search and find the same picks.
			final long[] times = new long[actualPast + actualFuture + 1];
			if(actualPast > 0)
			{
				this.countPastFrames(actualPast, originIndex, desiredFrameRate, times);
			}

			// Past picks fill indices 0 to actualPast - 1, so the origin goes right after them.
			this.current = actualPast;
			times[this.current] = this.timestamps[originIndex];

			if(actualFuture > 0)
			{
				this.countFutureFrames(actualFuture, originIndex, desiredFrameRate, actualPast + 1, times);
			}

			return times;
		}

		private static void logTimestamps(String message, final long[] times)
		{
			Log.d("RadarKit:Tiles", message);

			for(int i = 0; i < times.length; ++i)
			{
				Log.d("RadarKit:Tiles", String.format("%d - %s", i, BaronTextProducts.xmlDateTimeFormat.format(new Date(times[i]))));
			}
		}

		/**
		 * Aligns this product's times to target times, one per target. Each entry starts as the
		 * latest timestamp; only when the flag is set does each target take the timestamp before
		 * the first one later than it, with currentIndex then reset to the latest. Example:
		 * timestamps 10, 20, 30 and targets 15, 25, 35 give 10, 20, 30.
		 */
		final long[] matchTimestamps(final long[] targetTimes, final int currentIndex, boolean alertsEnabled)
		{
			final long[] times = new long[targetTimes.length];
			Arrays.fill(times, this.timestamps[this.timestamps.length - 1]);

			TileProductInstance.logTimestamps("Target:", targetTimes);

			if(alertsEnabled)
			{
				// Starting at 1 keeps j - 1 valid, and each search resumes where the previous
				// target stopped, which fits ascending targets as selectFrames returns them; a
				// target at or after the last timestamp keeps the latest value.
				int startIndex = 1;
				for(int i = 0; i < times.length; ++i)
				{
					// Walk timestamps, matching the one that equals or precedes the target
					for(int j = startIndex; j < this.timestamps.length; ++j)
					{
						if(this.timestamps[j] > targetTimes[i])
						{
							times[i] = this.timestamps[j - 1];
							startIndex = j;
							break;
						}
					}
				}

				times[currentIndex] = this.timestamps[this.timestamps.length - 1];
			}

			TileProductInstance.logTimestamps("Matched", times);
			return times;
		}
	}
}
