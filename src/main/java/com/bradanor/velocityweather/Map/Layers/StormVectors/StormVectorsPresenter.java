/*
 * Owns the map objects for storm vectors inside a Layer. Each vector gets a square marker icon
 * and, when it has a fan, an arrow polyline; markerVectors maps each marker back to its vector for
 * lookups from the layer. Selecting a marker swaps in a filled icon and draws the fan's cone
 * outline and shaded polygon. Deselecting removes these along with any city markers, and
 * clearVectors removes every object this class added. Icons are built on demand and cached in
 * MediaManager.
 */
package com.bradanor.velocityweather.Map.Layers.StormVectors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.StormVectors.StormVector;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StormVectorsPresenter {
	//region Fields
	private Context context;
	private Layer layer;
	private float zIndex = 0;

	/**
	 * Cities must rank strictly above this value to get a marker.
	 */
	private static int minCityRank = 5;
	/**
	 * Sizes in density-independent units: vector icons are 12 by 12 and city dots have radius 3,
	 * both scaled by the display density.
	 */
	private static int vectorMarkerSize = 12;
	private static int cityMarkerScale = 3;

	/**
	 * Keys are the map objects returned by the layer, so a lookup needs the same Marker instance
	 * that the layer reports.
	 */
	private Map<Marker, StormVector> markerVectors = new HashMap<>();
	private Map<Polyline, StormVector> polylineVectors = new HashMap<>();
	private List<Marker> cityMarkers = new ArrayList<>();

	private @Nullable
	Polyline coneOutline;
	private @Nullable
	Polygon fanPolygon;
	//endregion

	//region Constructors
	StormVectorsPresenter(Context context, Layer layer, float zIndex) {
		this.context = context;
		this.layer = layer;
		this.zIndex = zIndex;
	}
	//endregion

	//region Methods
	final void addStormVector(StormVector vector) {
		BitmapDescriptor descriptor = createVectorIcon(vector, false);
		LatLng loc = vector.coordinate;

		Marker m = addMarker(new MarkerOptions()
								.position(loc)
								.visible(true)
								.anchor(0.5f, 0.5f)
								.icon(descriptor)
								.zIndex(this.zIndex));

		if (vector.fan != null) {
			Preconditions.checkNotNull(vector.fan, "fan cannot be null");
			// The arrow line takes the vector type's color and sits at the layer's z index (998 by
			// default through the options), so the selection overlays at z index 1000 draw above
			// it.
			Polyline p = addPolyline(new PolylineOptions()
					.color(getVectorColor(vector.type))
					.width(StormVectorsDisplay.getDensity() * 2.0f)
					.zIndex(this.zIndex)
					.addAll(vector.fan.arrowPoints));

			this.polylineVectors.put(p, vector);
		}

		this.markerVectors.put(m, vector);
	}

	final void clearVectors() {
		for (Marker m : this.markerVectors.keySet()) {
			removeMarker(m);
		}

		this.markerVectors.clear();

		for (Polyline p : this.polylineVectors.keySet()) {
			p.remove();
		}

		this.polylineVectors.clear();

		if (coneOutline != null) {
			coneOutline.remove();
			coneOutline = null;
		}

		if (fanPolygon != null) {
			fanPolygon.remove();
			fanPolygon = null;
		}

		clearCityMarkers();
	}

	final void deselectVector(Marker marker) {
		clearCityMarkers();

		if (coneOutline != null) {
			coneOutline.remove();
			coneOutline = null;
		}

		if (fanPolygon != null) {
			fanPolygon.remove();
			fanPolygon = null;
		}

		// Restores the unselected icon. The marker must be one this presenter added, because an
		// unknown marker yields a null vector.
		StormVector SV = this.markerVectors.get(marker);
		marker.setIcon(createVectorIcon(SV, false));
	}

	public void onSelectMarker(Marker marker) {
		// Show the selected icon for the marker
		StormVector sv = this.markerVectors.get(marker);
		marker.setIcon(createVectorIcon(sv, true));

		// Draw the cone outline and the fan polygon of the selected vector
		if (sv.fan != null) {
			// The fields keep these overlays so that deselectVector or clearVectors can remove
			// them later.
			Polyline p = addPolyline(createConeOutline(sv.type, sv.fan));
			this.coneOutline = p;

			PolygonOptions po = createFanPolygon(sv.fan);
			Polygon poly = this.layer.addPolygon(po);
			this.fanPolygon = poly;
		}
	}
	//endregion

	//region Create Helpers
	@NonNull
	private PolygonOptions createFanPolygon(StormVector.Fan fan) {
		Preconditions.checkNotNull(fan, "fan cannot be null");

		// Semi-transparent black (alpha 50 of 255) for both fill and stroke shades the fan area
		// without hiding the map.
		PolygonOptions po = new PolygonOptions().zIndex(1000).fillColor(Color.argb(50, 0, 0, 0))
				.strokeColor(Color.argb(50, 0, 0, 0))
				.strokeWidth(StormVectorsDisplay.getDensity() * 2.0f)
				.addAll(fan.polygonPoints);

		return po;
	}

	@NonNull
	private PolylineOptions createConeOutline(String type, StormVector.Fan fan) {
		Preconditions.checkNotNull(type, "type cannot be null");
		Preconditions.checkNotNull(fan, "fan cannot be null");

		// Three points give an open V, running from the left cone edge to the fan's origin and out
		// to the right cone edge.
		PolylineOptions pol = new PolylineOptions()
				.color(getVectorColor(type))
				.width(StormVectorsDisplay.getDensity() * 2.0f)
				.zIndex(1000)
				.add(fan.leftConePoint)
				.add(fan.fromPoint)
				.add(fan.rightConePoint);

		return pol;
	}
	//endregion

	//region Getters
	final StormVector getVector(Marker marker) {
		return this.markerVectors.get(marker);
	}
	//endregion

	//region Cities
	final void addCityMarkers(List<Placemark> cities) {
		for (Placemark city : cities) {
			// Worked size: density 2.625 gives (int)7.875 = 7, which yields a 14 by 14 bitmap
			// holding a white circle of radius 7 at its center.
			if (city.rank > minCityRank) {
				int markerSize = (int) (cityMarkerScale * getDisplayDensity());

				MarkerOptions mOpt = new MarkerOptions();

				// Bitmap Config
				String bitmapKey = String.format(Locale.US, "ManualStormVectorCity_%d_%d",
						markerSize, Color.WHITE);

				BitmapDescriptor cityIcon = MediaManager.getInstance().getBitmapDescriptorFromCache(bitmapKey);
				if (cityIcon == null) {
					Bitmap bitmap = Bitmap.createBitmap(markerSize * 2, markerSize * 2, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);

					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(markerSize, markerSize, markerSize, paint);

					cityIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
					bitmap.recycle();

					MediaManager.getInstance().addBitmapDescriptorToCache(bitmapKey, cityIcon);
				}

				mOpt.icon(cityIcon)
						.anchor(0.5f, 0.5f)
						.position(city.coordinate)
						.zIndex(this.zIndex);

				// Each city marker is tracked so that clearCityMarkers can remove it on deselect
				// or clear.
				Marker m = addMarker(mOpt);
				this.cityMarkers.add(m);
			}
		}
	}

	private void clearCityMarkers() {
		for (Marker m : cityMarkers) {
			removeMarker(m);
		}

		this.cityMarkers.clear();
	}
	//endregion

	//region Layer Helper Methods
	private Polyline addPolyline(PolylineOptions options) {
		return this.layer.addPolyline(options);
	}

	private Marker addMarker(MarkerOptions options) {
		return this.layer.addMarker(options);
	}

	private void removeMarker(@NonNull Marker marker) {
		this.layer.removeMarker(marker);
	}
	//endregion

	//region Static Icon Builder
	private static float getDisplayDensity() {
		return android.content.res.Resources.getSystem().getDisplayMetrics().density;
	}

	private static int getVectorColor(@Nullable String type) {
		// A null or unknown type falls back to transparent, which makes the marker border and the
		// arrow line invisible.
		Integer color = type != null ? Resources.vectorColors.get(type) : null;
		return color != null ? color : Color.TRANSPARENT;
	}

	private static BitmapDescriptor createVectorIcon(StormVector vector, boolean selected) {
		// Worked size: density 3 gives a 36 pixel square. The unselected border is a stroke 6 wide
		// centered on a rect inset by 3, so it runs from the bitmap edge 6 pixels inward around a
		// white center.
		int markerSize = (int) (vectorMarkerSize * getDisplayDensity());
		float displayDensity = getDisplayDensity();
		int color = getVectorColor(vector.type);

		// For that size, an unselected icon has the key "StormVector_36x36_<color>_false", so each
		// color and selection state gets its own cached icon.
		String bitmapKey = String.format(Locale.US, "StormVector_%dx%d_%d_%b",
				markerSize, markerSize, color, selected);
		BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(bitmapKey);

		if (descriptor == null) {
			String key = String.format(Locale.US, "StormVector_%dx%d_%d_%b",
					markerSize, markerSize, color, selected);

			Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(key);

			// A recycled cached bitmap is redrawn rather than reused.
			if (bitmap == null || bitmap.isRecycled()) {

				bitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);

				/* Border */
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

				Rect backgroundRect = new Rect(0, 0, markerSize, markerSize);
				// Selected icons are a solid square in the vector color, while unselected ones are
				// white with a colored border.
				if (selected) {
					paint.setColor(color);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(backgroundRect, paint);
				} else {
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.WHITE);
					canvas.drawRect(backgroundRect, paint);

					RectF foregroundRect = new RectF(displayDensity,
							displayDensity,
							markerSize - displayDensity,
							markerSize - displayDensity);

					paint.setColor(color);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(2 * displayDensity);
					canvas.drawRect(foregroundRect, paint);
				}

				MediaManager.getInstance().addBitmapToCache(key, bitmap);
			}
			descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

			MediaManager.getInstance().addBitmapDescriptorToCache(bitmapKey, descriptor);
		}

		return descriptor;
	}
	//endregion
}
