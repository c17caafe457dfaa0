package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * This layer loads and presents lines on a map showing the path and last known coordinate of the
 * hurricane hunters.
 *
 * <p>
 * The {@link LayerOptions} used to create this layer should be a {@link HurricaneHunterLayerOptions} object.
 */
public final class HurricaneHunterLayer extends Layer implements HurricaneHuntersContract.LoadHurricaneHuntersCallback, HurricaneHuntersPresenter.OnHurricaneHunterClickListener
{
    /**
     * Callback for when the marker of a hurricane hunter is clicked.
     */
    public interface OnHurricaneHunterClickListener
    {
        /**
         * Invoked when a marker of a hurricane hunter is clicked.
         *
         * @param hunter The clicked hurricane hunter
         * @param point  Point of path or position of the hunter, which ever was clicked
         */
        void OnHurricaneHunterClick(HurricaneHunter hunter, HurricaneHunterPoint point);
    }

    /**
     * Callback for when the information window for a hurricane marker is clicked.
     */
    public interface OnHurricaneHunterInfoWindowClickListener
    {
        /**
         * Invoked when the information window for a hurricane marker is clicked.
         *
         * @param hunter The hurricane hunter whose information window was clicked
         * @param point  The point of the hunter for the information window that was clicked
         */
        void onInfoWindowClick(@NonNull HurricaneHunter hunter, @NonNull HurricaneHunterPoint point);
    }

    private HurricaneHuntersContract.Loader loader;

    private HurricaneHuntersPresenter presenter;
    @Nullable private OnHurricaneHunterClickListener clickListener;

    @Nullable private OnHurricaneHunterInfoWindowClickListener infoWindowClickListener;
    @NonNull
    private HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter;


    @Override
    protected final void onCreate(LayerOptions options)
    {
        // The options must be a HurricaneHunterLayerOptions; this is checked before the presenter
        // or loader is created.
        Preconditions.checkInstanceOf(options, HurricaneHunterLayerOptions.class);

        // The presenter must exist before loading starts, because onHurricaneHuntersLoaded hands
        // hunters straight to it.
        presenter = new HurricaneHuntersPresenter(getContext(), this, getZIndex());
        presenter.setOnHurricaneHunterClickListener(this);

        loader = new HurricaneHuntersLoader(options.getMaxAge());
        // The loaded hunters arrive later through onHurricaneHuntersLoaded.
        loader.getHurricaneHunters(this);

        // Default adapter; setInfoWindowAdapter can replace it at any time after creation.
        infoWindowAdapter = new HurricaneHunterInfoWindowAdapter(getContext());
    }

    @Override
    protected final void onDestroy()
    {
        // Cancel the load first, so a late response does not reach the presenter while it is being
        // cleared.
        loader.cancel();
        loader = null;

        // Detach this layer from the presenter, then take every route line and marker off the map.
        presenter.setOnHurricaneHunterClickListener(null);
        presenter.removeHurricaneHunters();
        presenter = null;

        clickListener = null;
        infoWindowClickListener = null;
    }

    @Override
    public final void onHurricaneHuntersLoaded(@NonNull @Size(min = 1) List<HurricaneHunter> hurricaneHunters)
    {
        // Each hunter gets its own route line and markers.
        presenter.presentHurricaneHunters(hurricaneHunters);
    }

    @Override
    public final void onDataNotAvailable()
    {

    }

    /**
     * Invoked when a hurricane hunter marker is clicked.
     * @param hunter The clicked hurricane hunter
     * @param point Point of path or position of the hunter, which ever was clicked
     */
    @Override
    public final void OnHurricaneHunterClick(@NonNull HurricaneHunter hunter, @NonNull HurricaneHunterPoint point)
    {
        // Clicks are dropped when no listener is set.
        if( clickListener != null ) {
            clickListener.OnHurricaneHunterClick(hunter, point);
        }
    }

    @Override
    protected final boolean onSelectMarker(@NonNull Marker marker)
    {
        // The presenter swaps base icons only on markers it added; other markers are left alone.
        presenter.onSelectMarker(marker);

        if( isUseInfoWindow() ) {
            marker.showInfoWindow();
        }

        return true;
    }

    @Override
    protected final void onDeselectMarker(@NonNull Marker marker)
    {
        presenter.onDeselectMarker(marker);
    }

    @Override
    protected final void onInfoWindowClick(@NonNull Marker marker)
    {
        // The point comes from the marker tag. The hunter is found by searching the presented
        // hunters for that point, so either may be null.
        HurricaneHunterPoint point = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hunter = presenter.getHurricaneHunter(point);

        // The listener only hears clicks where both the hunter and the point were resolved.
        if( infoWindowClickListener != null && hunter != null && point != null ) {
            infoWindowClickListener.onInfoWindowClick(hunter, point);
        }
    }

    @Override
    @Nullable
    protected final View getInfoWindow(@NonNull Context context, @NonNull Marker marker)
    {
        HurricaneHunterPoint point = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hunter = presenter.getHurricaneHunter(point);

        // Null when the marker does not map to a presented hunter point.
        if( hunter == null || point == null ) {
            return null;
        }

        return infoWindowAdapter.getInfoWindow(hunter, point);
    }

    @Override
    @Nullable
    protected final View getInfoContents(@NonNull Context context, @NonNull Marker marker)
    {
        HurricaneHunterPoint point = presenter.getHurricaneHunterPoint(marker);
        HurricaneHunter hunter = presenter.getHurricaneHunter(point);

        // Same lookup as getInfoWindow; null for markers without a known hunter point.
        if( hunter == null || point == null ) {
            return null;
        }

        return infoWindowAdapter.getInfoContents(hunter, point);
    }

    /**
     * Set a new information window adapter overriding the hurricane hunters layer default.
     * @param infoWindowAdapter Information window adapter
     */
    public final void setInfoWindowAdapter(@NonNull HurricaneHuntersContract.InfoWindowAdapter infoWindowAdapter)
    {
        // The field is non-null, so a null adapter is rejected here rather than at info window
        // time.
        Preconditions.checkNotNull(infoWindowAdapter, "infoWindowAdapter cannot be null");

        this.infoWindowAdapter = infoWindowAdapter;
    }

    /**
     * Set a click listener for when a hurricane hunter marker is clicked
     * @param listener Listener callback
     */
    public final void setOnHurricaneHunterClickListener(@Nullable OnHurricaneHunterClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Set a click listener for when the information window for a hurricane hunter marker is
     * clicked.
     * @param listener the listener callback
     */
    public final void setOnInfoWindowClickListener(@Nullable OnHurricaneHunterInfoWindowClickListener listener)
    {
        this.infoWindowClickListener = listener;
    }

}
