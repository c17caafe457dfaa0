/*
 * Requests recent earthquakes through a Loader and turns the returned list into map markers,
 * keeping a marker-to-earthquake map for selection and info windows. onCreate starts the first
 * request, onEarthquakesLoaded stores the list and redraws, and the two filter setters redraw from
 * the stored list. Each redraw clears all markers before addMarkers filters the list and adds them
 * again. Icons are shared per whole magnitude through the MediaManager caches.
 */
package com.bradanor.velocityweather.Map.Layers.Earthquakes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Observation.Earthquake;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Draws one marker per earthquake that passes both the magnitude and age filters. The loaded list
 * is kept so a filter change redraws without a new request, unless the age limit grows beyond the
 * range that was requested.
 */
public final class EarthquakesLayer extends Layer implements EarthquakesLayerContract.LoadEarthquakesCallback {
  /**
   * Magnitudes below this are skipped. The comparison is inclusive, so 4.0 is drawn by default.
   */
  private float minMagnitude = 4f;
  /**
   * Age limit in hours. Requests take minutes, so 72 becomes 4320.
   */
  private int maxAge = 72;
  /**
   * Widest age window requested so far. A smaller maxAge is filtered from the stored list without
   * a new request.
   */
  private int requestedMaxAge;
  private EarthquakesLayerContract.Loader loader;
  /**
   * Null until the first load; while it is null, the filter setters only clear markers.
   */
  @Nullable private List<Earthquake> earthquakes;
  /**
   * Maps each drawn marker to its earthquake for onSelectMarker and getInfoContents.
   */
  private Map<Marker, Earthquake> markers = new ConcurrentHashMap<>();
  /**
   * Formats issue times as a weekday plus hour and minute with AM or PM, in US English.
   */
  private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);
  private OnEarthquakeClickListener clickListener;

  public interface OnEarthquakeClickListener{
    void onClick(final Earthquake earthquake, final boolean infoWindowVisible);
  }

  @Override
  protected final void onCreate(final LayerOptions layerOptions) {
    Preconditions.checkInstanceOf(layerOptions, EarthquakesLayerOptions.class);

    loader = new EarthquakesLoader();
    requestedMaxAge = maxAge;
    loader.getEarthquakes(maxAge * 60, this);
  }

  @Override
  protected final void onDestroy() {
    // Cancels any pending request before the loader is dropped. A later setMaxAge then skips
    // reloading because the loader is null.
    loader.cancel();
    loader = null;
    clearMarkers();
    clickListener = null;
  }

  @Override
  public final void onEarthquakesLoaded(@NonNull final List<Earthquake> earthquakes) {
    this.earthquakes = earthquakes;
    // Clearing first means a reload replaces the markers instead of adding a second set.
    clearMarkers();
    addMarkers(earthquakes);
  }

  @Override
  public final void onDataNotAvailable() {

  }

  public final float getMinMagnintude() {
    return minMagnitude;
  }

  public final void setMinMagnintude(final float magnintude) {
    this.minMagnitude = magnintude;
    clearMarkers();
    if (earthquakes == null) {
      return;
    }
    addMarkers(earthquakes);
  }

  public final int getMaxAge() {
    return maxAge;
  }

  public final void setMaxAge(final int hours) {
    this.maxAge = hours;
    // Example: from 72, setMaxAge(48) only refilters, while setMaxAge(96) cancels the pending
    // request and asks for 5760 minutes. The old list is still redrawn below until the new one
    // arrives.
    if (loader != null && hours > requestedMaxAge) {
      requestedMaxAge = hours;
      loader.cancel();
      loader.getEarthquakes(hours * 60, this);
    }
    clearMarkers();
    if (earthquakes == null) {
      return;
    }
    addMarkers(earthquakes);
  }

  private void addMarkers(final List<Earthquake> earthquakes){
    // The cutoff is now minus maxAge hours. 60L keeps the product in long arithmetic, so large
    // hour counts can't overflow int.
    final Date maxAge = new Date(new Date().getTime() - (this.maxAge * 60L * 60 * 1000));
    for (final Earthquake earthquake : earthquakes) {
      // An earthquake is drawn only if its magnitude is at least minMagnitude and its issue time
      // is strictly after the cutoff.
      if (earthquake.magnitude.getSourceValue() >= minMagnitude && earthquake.issueTime.after(maxAge)) {
        final Context context = getContext();
        // Magnitude is truncated to a whole number and clamped to at least 1. So 4.7 and 4.1 share
        // the key Earthquake_4, and 0.5 uses Earthquake_1.
        final double magnitude = (int) earthquake.magnitude.getSourceValue();
        final String bitmapCacheKey = "Earthquake_" + (magnitude < 1? 1: (int)magnitude);
        // The descriptor cache is tried first, then the bitmap cache under the same key, and only
        // then is the icon drawn.
        BitmapDescriptor descriptor = MediaManager.getInstance().getBitmapDescriptorFromCache(bitmapCacheKey);

        if (descriptor == null) {
          final int magnitude2 = magnitude < 1? 1: (int)magnitude;
          final String bitmapCacheKey2 = "Earthquake_" + magnitude2;
          final float density = context.getResources().getDisplayMetrics().density;
          // Icon side is magnitude times 10 dp; for example, magnitude 5 at density 2.0 gives 100
          // pixels.
          final int iconSize = (int) (magnitude2 * 10 * density);
          Bitmap bitmap = MediaManager.getInstance().getBitmapFromCache(bitmapCacheKey2);

          // A recycled cached bitmap can't be reused, so it is drawn again.
          if (bitmap == null || bitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Magnitudes above 4 get the first color and 4 and below the second, both at half
            // opacity.
            paint.setColor(Color.parseColor(magnitude2 > 4 ? "#490303" : "#034912"));
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(128);

            // Draws one concentric circle per magnitude step, with radius 5i dp. The outermost
            // radius, 5 times magnitude dp, is half the icon side, so the rings fill it exactly.
            // Magnitude 3 at density 1 gives a 30-pixel icon centered at 15 with radii 5, 10 and
            // 15, and the overlapping translucent fills darken toward the center.
            for (int i = 1; i <= magnitude2; i++) {
              canvas.drawCircle(iconSize / 2, iconSize / 2, 5 * i * density, paint);
            }

            MediaManager.getInstance().addBitmapToCache(bitmapCacheKey2, bitmap);
          }
          descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
          MediaManager.getInstance().addBitmapDescriptorToCache(bitmapCacheKey, descriptor);
        }
        final MarkerOptions options = new MarkerOptions()
            .position(earthquake.coordinate)
            .visible(true)
            .anchor(0.5f, 0.5f)
            .icon(descriptor)
            .zIndex(getZIndex());
        final Marker marker = addMarker(options);
        markers.put(marker, earthquake);
      }
    }
  }

  /**
   * Remove all markers and clears the list.
   */
  private void clearMarkers() {
    // Each marker is removed from the map before the lookup map is emptied.
    for (final Marker marker : markers.keySet()) {
      removeMarker(marker);
    }
    markers.clear();
  }

  @Override
  protected final boolean onSelectMarker(@NonNull final Marker marker) {
    final Earthquake earthquake = markers.get(marker);
    if (isUseInfoWindow()) {
      marker.showInfoWindow();
    }
    if (clickListener != null) {
      clickListener.onClick(earthquake, false);
    }
    return true;
  }

  @Override
  protected final View getInfoContents(final Context context, final Marker marker) {
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View contents = inflater.inflate(R.layout.wm_info_window_layout, null);
    final TextView title = (TextView) contents.findViewById(R.id.wm_infoWindow_TextView_title);
    final TextView subtitle  = (TextView) contents.findViewById(R.id.wm_infoWindow_TextView_subtitle);
    final ImageView radarImageView = (ImageView) contents.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
    final ImageView arrowImageView = (ImageView) contents.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
    // Placeholder text and hidden images stay when the marker has no earthquake in the map.
    title.setText("Earthquake");
    subtitle.setText("No data");
    radarImageView.setVisibility(View.GONE);
    arrowImageView.setVisibility(View.GONE);
    final Earthquake earthquake = markers.get(marker);
    if (earthquake != null){
      String message = "ID: " + earthquake.identifier;
      // US locale keeps a decimal point with two decimals, for example [35.68, 139.69].
      message += "\nCoordinate " + String.format(Locale.US, "[%.2f, %.2f]", earthquake.coordinate.latitude, earthquake.coordinate.longitude);
      if (earthquake.depth != null) {
        // Depth is optional; when present, it is described in meters and feet.
        message += "\nDepth " + earthquake.depth.getDescription(Units.Meter, Units.Foot);
      }
      message += "\nMagnitude " + earthquake.magnitude.getSourceValue() + " " + earthquake.magnitude.getUnits();
      message += "\nIssue time " + dateFormat.format(earthquake.issueTime);
      subtitle.setText(message);
    }
    return contents;
  }

  public final List<Earthquake> getEarthquakes(){
    // Callers get a read-only view, or an empty list before the first load.
    return earthquakes != null? Collections.unmodifiableList(earthquakes) : Collections.<Earthquake>emptyList();
  }

  public final void setOnEarthquakeClickListener(final OnEarthquakeClickListener clickListener){
    this.clickListener = clickListener;
  }
}
