/*
 * Keeps a map layer of favorite-place markers, each paired with a FavoritePlace that holds its
 * placemark, current condition and alerts. Adding a place starts a FavoritePlaceLoadTask on the
 * serial executor; only when that task returns is the marker created and recorded in the markers
 * map, which every lookup, selection and info-window builder reads. Points are matched to existing
 * markers by findPlaceNear, so adding, selecting and removing work by nearness rather than by
 * identity. clearMarkers cancels outstanding loads before removing markers, and it runs on create,
 * refresh, destroy and remove-all.
 */
package com.bradanor.velocityweather.Map.Layers.FavoritePlaces;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.PlacemarkArray;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.ConditionInfo.ConditionInfoLayout;
import com.bradanor.velocityweather.Utilities.Geocoder;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * A layer showing favorite places
 * <p/>
 * Favorite places show any current alerts and a quick summary of the current conditions.
 *
 * @see Layer
 */
public class FavoritePlacesLayer extends Layer {
    /**
     * Allows the user of the layer to be informed when a marker is clicked
     */
    public interface FavoritePlacesListener {
        /**
         * Called when a favorite place is clicked
         *
         * @param place The favorite place selected
         */
        void onClickFavoritePlace(FavoritePlace place);
    }

    /**
     * A mutable holder filled by two request callbacks; a field stays null when its request
     * failed.
     */
    final class FavoritePlaceData {
        Condition condition;
        List<Alert> alerts;
        Placemark placemark;

        public FavoritePlaceData(Placemark placemark) {
            this.placemark = placemark;
        }
    }

    interface FavoritePlaceCallback {
        void onPlaceLoaded(FavoritePlaceData data);
    }

    /**
     * Each shown marker with its loaded place; a marker enters only after its load finishes.
     */
    private final Map<Marker, FavoritePlace> markers = new HashMap<>();
    /**
     * Every load started since the last clearMarkers, finished or not; only clearMarkers empties
     * this list.
     */
    private final List<AsyncTask<?, ?, ?>> loadTasks = new ArrayList<>();
    private FavoritePlacesListener listener;

    @Override
    protected void onCreate(LayerOptions options) {
        // Creation starts with no markers; places arrive only through the add methods.
        refresh();
    }

    @Override
    protected void onDestroy() {
        clearMarkers();
        listener = null;
    }

    /**
     * @hide
     */
    @Override
    public void refresh() {
        // Refreshing does not reload anything: it cancels loads and drops every marker, so the
        // caller must add places again.
        clearMarkers();
    }

    /**
     * Add {@link Placemark}s
     *
     * @param placemarks The placemarks to add
     */
    public void addFavoritePlaces(List<Placemark> placemarks) {
        for (Placemark placemark : placemarks) {
            addPlacemark(placemark);
        }
    }

    /**
     * Add a marker for a {@link LatLng}
     *
     * @param point The coordinate
     */
    public void addFavoritePlace(LatLng point) {
        // A point within distance 10 of an existing marker shows that place instead of geocoding a
        // duplicate.
        Entry<Marker, FavoritePlace> marker = findPlaceNear(point);
        if (marker != null) {
            showPlace(marker.getKey(), marker.getValue());
            return;
        }

        Geocoder.reverseGeocodeCoordinate(point, new Geocoder.OnGeocodeCompletionCallback() {
            @Override
            public void onDataNotAvailable() {
            }

            @Override
            public void onComplete(PlacemarkArray placemarks) {
                // A layer destroyed while the geocode was pending adds nothing.
                if (!isAdded()) return;
                // Only the first reverse-geocode result becomes a favorite.
                Placemark placemark = placemarks.get(0);
                addPlacemark(placemark);
            }
        });
    }

    /**
     * Add a {@link Placemark}
     *
     * @param placemark The Placemark to add
     */
    public void addFavoritePlace(Placemark placemark) {
        Entry<Marker, FavoritePlace> nearest = findPlaceNear(placemark.coordinate);
        // A nearby marker counts as the same place only when the full names also match; a nearby
        // place with another name gets its own marker.
        if (nearest != null && nearest.getValue().placemark.fullName.equals(placemark.fullName)) {
            showPlace(nearest.getKey(), nearest.getValue());
        } else {
            addPlacemark(placemark);
        }
    }

    /**
     * Select a favorite place given a latlng
     *
     * @param point The coordinate to select
     */
    public void selectFavoritePlace(LatLng point) {
        Entry<Marker, FavoritePlace> nearest = findPlaceNear(point);
        // Points with no marker nearby are ignored.
        if (nearest == null || nearest.getValue() == null) {
            return;
        }

        Marker marker = nearest.getKey();
        onSelectMarker(marker);
    }

    /**
     * Remove a favorite place
     *
     * @param point The place to remove
     */
    public void removeFavoritePlace(LatLng point) {
        Entry<Marker, FavoritePlace> nearest = findPlaceNear(point);
        if (nearest == null) {
            return;
        }

        // Both the map entry and the map marker go, and only for the first marker found near the
        // point.
        markers.remove(nearest.getKey());
        removeMarker(nearest.getKey());
    }

    /**
     * Remove all favorite places
     */
    public void removeAllFavoritePlaces() {
        clearMarkers();
    }

    private void addPlacemark(final Placemark placemark) {
        // Runs on the UI thread once the load finishes, so a marker is created only after its data
        // exists.
        FavoritePlaceCallback callback = new FavoritePlaceCallback() {
            @Override
            public void onPlaceLoaded(FavoritePlaceData data) {
                FavoritePlacesLayer layer = FavoritePlacesLayer.this;

                MarkerOptions options = new MarkerOptions().position(placemark.coordinate);
                Context context = getContext();
                int marker = R.drawable.wm_pin_favorite_place;
                float density = getContext().getResources().getDisplayMetrics().density;
                // Converts 35 density-independent pixels to screen pixels; for example, density
                // 2.0 gives 70 px.
                int yPixel = (int) (35 * density);    // scaling

                int iconSize = yPixel;
                // An anchor of 0.35, 1.0 places the point 35% in from the icon's left edge at its
                // bottom edge onto the coordinate, and the layer's z-index puts all of its pins on
                // one level.
                Marker mark = layer.addMarker(options.icon(
                        MediaManager.getInstance().getBitmapDescriptor(
                                context, marker, iconSize)).
                        draggable(false).visible(true).anchor(0.35f, 1.0f).zIndex(FavoritePlacesLayer.this.getZIndex()));

                // a failed alerts request leaves no list; use an empty one
                List<Alert> alerts = data.alerts != null ? data.alerts : new ArrayList<Alert>();
                // The place is keyed by its new marker, for later use by the info window and the
                // listener.
                FavoritePlace place = new FavoritePlace(data.placemark, data.condition, alerts);
                markers.put(mark, place);
            }
        };
        // The serial executor runs loads one at a time in the order they were added, each one
        // waiting for both of its requests.
        loadTasks.add(new FavoritePlaceLoadTask(this, callback, placemark).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR));
    }

    private void clearMarkers() {
        // Cancelling before removing markers keeps a load that finishes later from adding a marker
        // back; false lets a running load finish its wait but discards its result.
        for (AsyncTask<?, ?, ?> task : loadTasks) {
            task.cancel(false);
        }
        loadTasks.clear();
        for (Marker marker : markers.keySet()) {
            removeMarker(marker);
        }
        markers.clear();
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker) {
        FavoritePlace place = markers.get(marker);
        if (place != null) {
            showPlace(marker, place);
        }
        // Returns true for every marker, including ones this layer does not track.
        return true;
    }

    private void showPlace(Marker marker, FavoritePlace place) {
        // The listener is told about the place whether or not an info window is used.
        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }
        if (listener != null) {
            listener.onClickFavoritePlace(place);
        }
    }

    /**
     * @param marker The selected marker
     * @hide
     */
    @Override
    protected void onInfoWindowClick(Marker marker) {
        if (markers.keySet().contains(marker)) {
            FavoritePlace place = markers.get(marker);

            ConditionInfoLayout infoLayout = new ConditionInfoLayout(getContext());
            infoLayout.setTitle(place.placemark.fullName);
            infoLayout.setParameters(place.condition, place.alerts);
        }
    }

    /**
     * @hide
     */
    @Override
    protected View getInfoWindow(Context context, Marker marker) {
        // Returns null for markers that this layer did not create.
        if (markers.keySet().contains(marker)) {
            FavoritePlace place = markers.get(marker);
            if (place != null) {
                // Getting view from the layout file wm_info_window_layout
                View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_info_window_layout, null);
                view.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wm_pin_info_window_bg));

                TextView title = ((TextView) view.findViewById(R.id.wm_infoWindow_TextView_title));
                TextView subtitle = ((TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle));
                ImageView weatherImage = ((ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage));
                ImageView arrowImage = ((ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage));

                title.setTextColor(Color.WHITE);
                subtitle.setTextColor(Color.WHITE);
                arrowImage.setColorFilter(Color.WHITE);

                // A failed condition request leaves condition null; the bubble then shows fixed
                // not-found text and hides both images.
                if (place.condition == null) {
                    title.setText("Location not found");
                    subtitle.setText("No data");

                    weatherImage.setVisibility(View.GONE);
                    arrowImage.setVisibility(View.GONE);
                } else {
                    String titleStr = place.placemark.fullName;
                    // The title falls back from the placemark name to the observing station's
                    // name, and then to fixed not-found text.
                    if (TextUtils.isEmpty(titleStr)) {
                        if (place.condition.station != null && place.condition.station.name != null) {
                            titleStr = place.condition.station.name;
                        } else {
                            titleStr = "Location not found";
                        }
                    }
                    title.setText(titleStr);
                    // The subtitle starts as "No data" and is replaced by the temperature's
                    // description when a temperature is present.
                    subtitle.setText("No data");

                    if (place.condition.temperature != null)
                        subtitle.setText(place.condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit));

                    String alertName = null;

                    // alerts is never null here, because addPlacemark substitutes an empty list;
                    // for example, two alerts of types A and B give "A and others".
                    if (place.alerts.size() == 1) {
                        alertName = place.alerts.get(0).type;
                    } else if (place.alerts.size() > 1) {
                        alertName = place.alerts.get(0).type + " and others";
                    }

                    // With alerts, the alert name follows the temperature or "No data"; without
                    // alerts, the weather text follows the temperature or replaces "No data".
                    if (place.alerts.size() > 0) {
                        subtitle.setText(subtitle.getText() + " " + alertName);
                    } else {
                        if (place.condition.weatherCodeText != null) {
                            if (place.condition.temperature != null) {
                                subtitle.setText(place.condition.temperature.getDescription(
                                        Units.Celsius, Units.Fahrenheit) + " " +
                                        place.condition.weatherCodeText);
                            } else {
                                subtitle.setText(place.condition.weatherCodeText);
                            }
                        }
                    }

                    if (place.condition.weatherCodeValue == null) {
                        weatherImage.setVisibility(View.GONE);
                    } else {
                        // The icon depends on both the weather code and whether it is daylight.
                        weatherImage.setImageBitmap(
                                MediaManager.getInstance().getBitmap(
                                        context,
                                        Resources.getConditionImageId(
                                                place.condition.weatherCodeValue,
                                                place.condition.daylight)));
                    }

                    // The arrow shows only when alerts exist.
                    if (place.alerts.size() > 0) {
                        arrowImage.setVisibility(View.VISIBLE);
                    } else {
                        arrowImage.setVisibility(View.GONE);
                    }
                }
                return view;
            }
        }
        return null;
    }

    /**
     * Bind a given listener to the layer
     *
     * @param listener A {@link FavoritePlacesLayer.FavoritePlacesListener}
     */
    public void setFavoritePlacesListener(FavoritePlacesListener listener) {
        this.listener = listener;
    }

    /**
     * @param point A coordinate to search around, up to a distance of 10 as measured by {@link MapHelper#distanceBetween}
     * @return The first marker found within that distance of the point or null if there is none
     */
    @Nullable
    private Entry<Marker, FavoritePlace> findPlaceNear(LatLng point) {
        if (point == null)
            return null;

        // A linear scan; because HashMap order is unspecified, either of two markers within range
        // may be returned.
        for (Entry<Marker, FavoritePlace> marker : markers.entrySet()) {
            float distance = MapHelper.distanceBetween(point, marker.getKey().getPosition());
            if (distance <= 10) {
                return marker;
            }
        }
        return null;
    }
}
