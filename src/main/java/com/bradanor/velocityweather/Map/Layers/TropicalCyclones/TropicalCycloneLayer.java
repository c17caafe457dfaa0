package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Represents a TropicalCycloneLayer, load and manager tropical cyclones
 */
public final class TropicalCycloneLayer extends Layer implements
        TropicalCyclonesContract.LoadTropicalCyclonesCallback,
        TropicalCyclonesPresenter.OnTropicalCycloneClickListener {
    /**
     * The presenter for this layer
     */
    private TropicalCyclonesPresenter presenter;
    /**
     * Interface to implement for tropical cyclone click event
     * @see com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayer#setOnTropicalCycloneClickListener(OnTropicalCycloneClickListener)
     */
    @Nullable
    private OnTropicalCycloneClickListener clickListener;
    /**
     * Interface to implement for tropical cyclone info window click event
     * @see com.bradanor.velocityweather.Map.Layers.TropicalCyclones.TropicalCycloneLayer#setOnInfoWindowClickListener(OnTropicalCycloneInfoWindowClickListener)
     */
    @Nullable
    private OnTropicalCycloneInfoWindowClickListener infoWindowClickListener;
    /**
     * Loader to load tropical cyclones
     */
    private TropicalCyclonesLoader loader;
    /**
     * Adapter to create custom tropical cyclone info windows
     */
    @NonNull
    private TropicalCyclonesContract.InfoWindowAdapter infoWindowAdapter;

    @Override
    protected final void onCreate(LayerOptions layerOptions) {
        // The options are expected to be TropicalCycloneLayerOptions, because the visible-polygons
        // flag is read from them below.
        TropicalCycloneLayerOptions options = Preconditions.checkInstanceOf(layerOptions, TropicalCycloneLayerOptions.class);
        //1. create a new presenter
        this.presenter = new TropicalCyclonesPresenter
                (getContext(), this, getZIndex(), options.isDrawOnlyVisiblePolygons());

        // Presenter clicks are routed through this layer, so the user listener can be swapped at
        // any time without touching the presenter.
        this.presenter.setOnTropicalCycloneClickListener(this);
        //2. create a tropical cyclone loader and load tropical cyclones
        this.loader = new TropicalCyclonesLoader(layerOptions.getMaxAge());
        // The presenter must exist before loading starts, because both load callbacks forward
        // straight to it.
        this.loader.getTropicalCyclones(this);
        //3. set default info window adapter implementation
        this.infoWindowAdapter = new TropicalCycloneInfoWindowAdapter(getContext());
    }

    @Override
    protected final void onCameraChange(CameraPosition cameraPosition, Projection projection) {
        super.onCameraChange(cameraPosition, projection);

        // This needs the presenter, so it is valid only between onCreate and onDestroy.
        presenter.onCameraChange(projection.getVisibleRegion());
    }

    @Override
    protected final void onDestroy() {
        //1. cancel the loader
        this.loader.cancel();
        // Loader and presenter are released here. The callbacks and marker handlers below all use
        // the presenter, so they apply only before onDestroy.
        this.loader = null;
        //2. remove tropical cyclones
        this.presenter.setOnTropicalCycloneClickListener(null);
        // The presenter's listener is unhooked first, so removing shapes forwards no click back to
        // this layer.
        this.presenter.removeTropicalCyclones();
        this.presenter = null;
        //3. nullify listeners
        this.clickListener = null;
        this.infoWindowClickListener = null;
    }

    //region LoadTropicalCyclonesCallback Implementation
    @Override
    public final void onTropicalCyclonesLoaded(@NonNull List<TropicalCyclone> cones) {
        Preconditions.checkNotNull(cones, "tropicalCyclones cannot be null");
        presenter.presentTropicalCyclones(cones);
    }

    @Override
    public final void onDataNotAvailable() {
        // A load error or an empty result clears whatever was drawn before, so stale cyclones are
        // not left on the map.
        presenter.removeTropicalCyclones();
    }
    //endregion

    //region OnTropicalCycloneClickListener Implementation
    @Override
    public final void OnTropicalCycloneClick(@NonNull TropicalCyclone cone, @NonNull TropicalCyclonePoint point) {
        // The user listener is optional. Without one, clicks are ignored.
        if (this.clickListener != null) {
            this.clickListener.OnTropicalCycloneClick(cone, point);
        }
    }
    //endregion

    //region Marker Interaction events
    @Override
    protected final boolean onSelectMarker(@NonNull Marker marker) {
        presenter.onSelectMarker(marker);

        if (isUseInfoWindow()) {
            marker.showInfoWindow();
        }
        // The marker is always reported as handled. The info window opens only when the layer uses
        // info windows.
        return true;
    }

    @Override
    protected final void onDeselectMarker(@NonNull Marker marker) {
        presenter.onDeselectMarker(marker);
    }

    @Override
    protected final void onInfoWindowClick(@NonNull Marker marker) {
        // The listener fires only when the marker maps to a point and that point maps to a
        // cyclone. Any other marker is ignored.
        TropicalCyclonePoint point = presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = presenter.getTropicalCyclone(point);
        if (this.infoWindowClickListener != null && tropicalCyclone != null && point != null) {
            this.infoWindowClickListener.onInfoWindowClick(tropicalCyclone, point);
        }
    }
    //endregion

    //region InfoWindow Interaction events
    @Nullable
    @Override
    protected final View getInfoWindow(@NonNull Context context, @NonNull Marker marker) {
        TropicalCyclonePoint point = presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = presenter.getTropicalCyclone(point);
        // Returning null here follows the adapter contract: the default info window is used.
        return (tropicalCyclone != null && point != null) ? this.infoWindowAdapter.getInfoWindow(tropicalCyclone, point) : null;
    }

    @Nullable
    @Override
    protected final View getInfoContents(@NonNull Context context, @NonNull Marker marker) {
        TropicalCyclonePoint point = this.presenter.getTropicalCyclonePoint(marker);
        TropicalCyclone tropicalCyclone = this.presenter.getTropicalCyclone(point);
        return (tropicalCyclone != null && point != null) ? this.infoWindowAdapter.getInfoContents(tropicalCyclone, point) : null;
    }
    //endregion

    /**
     * Sets the info window adapter
     * @param infoWindowAdapter Info window adapter to set
     */
    public final void setInfoWindowAdapter(@NonNull TropicalCyclonesContract.InfoWindowAdapter infoWindowAdapter) {
        Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");
        this.infoWindowAdapter = infoWindowAdapter;
    }

    /**
     * Register tropical cyclone click listener
     * @param listener Listener to respond to click events
     */
    public final void setOnTropicalCycloneClickListener(@Nullable OnTropicalCycloneClickListener listener) {
        // Passing null clears the listener.
        this.clickListener = listener;
    }

    /**
     * Register tropical cyclone info window click listener
     * @param listener Listener to respond to info window click events
     */
    public final void setOnInfoWindowClickListener(@Nullable OnTropicalCycloneInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }


    /**
     * Interface definition for a callback to be invoked when the marker of a tropical cyclone point is clicked.
     */
    public interface OnTropicalCycloneClickListener {
        /**
         * Called when the marker of a {@link TropicalCyclonePoint} is tapped.
         * @param tropicalCyclone Tropical cyclone on which the point clicked is part off
         * @param point Point clicked
         */
        void OnTropicalCycloneClick(@NonNull TropicalCyclone tropicalCyclone, @NonNull TropicalCyclonePoint point);
    }

    /**
     * Interface definition for a callback to be invoked when the info window of a tropical cyclone point is clicked.
     */
    public interface OnTropicalCycloneInfoWindowClickListener {
        /**
         * Called when the info window of a {@link TropicalCyclonePoint} is clicked.
         * @param tropicalCyclone Tropical cyclone on which the point clicked is part off
         * @param point Point clicked
         */
        void onInfoWindowClick(@NonNull TropicalCyclone tropicalCyclone, @NonNull TropicalCyclonePoint point);
    }
}
