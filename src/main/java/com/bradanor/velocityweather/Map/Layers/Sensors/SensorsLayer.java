/*
 * Keeps markers for sensor stations in step with the visible map. On create and on each camera
 * move, a RefreshTask compares markerModels with the bounds and zoom off the UI thread. Back on
 * the UI thread it removes stale markers, fetches each new station's condition and passes it to
 * the subclass's addSensorMarker, which records markers through addMarkerModel. markerModels is
 * read in the background and changed on the UI thread. Starting a refresh cancels the one before
 * it.
 */
package com.bradanor.velocityweather.Map.Layers.Sensors;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Sensor;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.SensorArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.HashMapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SensorsLayer extends Layer
{
    /**
     * Maps each marker to its station model; a subclass may map several markers to one model.
     */
    private Map<Marker, SensorModel> markerModels = new HashMap<>();
    /**
     * The full station list, loaded once in onCreate before the first refresh iterates it.
     */
    private List<Sensor> sensors;
    private RefreshTask refreshTask;
    /**
     * One thread shared by every sensors layer, so refreshes run one at a time, in submission order.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    private OnSensorClickListener clickListener;

    @Override
    protected void onCreate(LayerOptions options)
    {
        Preconditions.checkInstanceOf(options, SensorsLayerOptions.class);
        sensors = getSensors();

        // The first refresh runs at once, so stations appear without waiting for a camera move.
        refreshSensors(new Viewport(getProjection().getVisibleRegion().latLngBounds, getCameraPosition().zoom));
    }

    @Override
    protected void onDestroy()
    {
        // Cancelling stops pending condition callbacks from adding markers, since each one checks
        // isCancelled.
        if (refreshTask != null)
            refreshTask.cancel(true);

        for (Marker marker : markerModels.keySet())
            removeMarker(marker);

        markerModels.clear();
        clickListener = null;
    }

    @NonNull
    public SensorArray getSensors()
    {
        return VelocityWeatherAPI.miscellaneous().getSensors();
    }

    @Override
    protected void onCameraChange(CameraPosition cameraPosition, Projection projection)
    {
        refreshSensors(new Viewport(projection.getVisibleRegion().latLngBounds, cameraPosition.zoom));
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        // Yields null for a marker not in markerModels, and the listener then receives null.
        SensorModel station = markerModels.get(marker);

        if (isUseInfoWindow())
            marker.showInfoWindow();

        if (clickListener != null)
            clickListener.onClick(station);

        return true;
    }

    public void refreshSensors(Viewport viewport)
    {
        // A cancelled task runs onCancelled instead of onPostExecute, so its removals are dropped.
        // The next task recomputes them from markerModels.
        if (refreshTask != null)
            refreshTask.cancel(true);

        refreshTask = new RefreshTask();
        refreshTask.executeOnExecutor(executor, viewport);
    }

    protected void addMarkerModel(Marker marker, SensorModel model)
    {
        markerModels.put(marker, model);
    }

    protected abstract void addSensorMarker(Sensor station, Condition metar);

    public void setOnSensorClickListener(OnSensorClickListener listener)
    {
        clickListener = listener;
    }

    final class RefreshTask extends AsyncTask<Viewport, Void, Void>
    {
        Collection<SensorModel> staleModels = new ArrayList<>();
        List<Sensor> sensorsToAdd = new ArrayList<>();

        @Override
        protected final Void doInBackground(Viewport... viewports)
        {
            LatLngBounds bounds = viewports[0].getBounds(); // This is the southwest corner to northeast corner.
            float zoom = viewports[0].getZoom();

            // Look for stations currently on map that have left the map or are no longer on the map due to a change in zoom.
            for (SensorModel markerModel : markerModels.values())
            {
                Sensor station = markerModel.station;

                // A station is stale once it leaves the bounds or when its priority is at or above
                // the zoom. For example, priority 8 is hidden at zoom 7.5 and shown at zoom 9.
                if (!bounds.contains(station.coordinate) || station.priority - zoom >= 0)
                    staleModels.add(markerModel);
            }

            // Look for stations that should be on the map but are not yet.
            for (Sensor station : sensors)
            {
                if (bounds.contains(station.coordinate) && station.priority - zoom < 0)
                {
                    boolean stationIsOnMap = false;

                    for (SensorModel markerModel : markerModels.values())
                    {
                        // Compares by identity, so only the same Sensor instance from the sensors
                        // list counts as already shown.
                        if (markerModel.station == station)
                        {
                            stationIsOnMap = true;
                            break;
                        }
                    }

                    if (!stationIsOnMap)
                    {
                        sensorsToAdd.add(station);
                    }
                }
            }

            return null;
        }

        @Override
        protected final void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);

            // There are some stations on the map that need to be removed.
            for (SensorModel stationMetar : staleModels)
            {
                // Removes every marker mapped to the stale model, so a station shown as two
                // markers loses both.
                for (Marker marker : HashMapHelper.getKeysByValue(markerModels, stationMetar))
                {
                    removeMarker(marker);
                    markerModels.remove(marker);
                }
            }

            // New stations are requested only while this task is still current.
            if (!isCancelled())
            {
                // There are new stations ready to be added to the map.
                for (final Sensor station : sensorsToAdd)
                {
                    // A station whose response lacks a temperature, or whose request fails, gets
                    // no model recorded, so the next refresh queues it again.
                    VelocityWeatherAPI.observation().getMETAR(station.identifier).executeAsync(new UIThreadAPICallback<Condition>()
                    {
                        @Override
                        public final void onResponse(@NonNull Condition metar)
                        {
                            if (metar.temperature != null && !isCancelled())
                                addSensorMarker(station, metar);
                        }

                        @Override
                        public final void onError(@NonNull Error error) {}
                    });
                }
            }
        }

        @Override
        protected final void onCancelled()
        {
            super.onCancelled();
            // Clears both lists so a cancelled task carries no pending work.
            staleModels.clear();
            sensorsToAdd.clear();
        }
    }

    public interface OnSensorClickListener
    {
        void onClick(SensorModel sensor);
    }

    /**
     * A snapshot of bounds and zoom taken on the UI thread, so the background pass never touches
     * the map objects.
     */
    private final class Viewport
    {
        private float zoom;
        private LatLngBounds bounds;

        public Viewport(LatLngBounds bounds, float zoom)
        {
            this.bounds = bounds;
            this.zoom = zoom;
        }

        public final float getZoom()
        {
            return zoom;
        }

        public final LatLngBounds getBounds()
        {
            return bounds;
        }
    }
}
