/*
 * Draws a list of tropical cyclones on a map layer through one child presenter per cyclone, and
 * can limit drawing to cyclones that intersect the visible region. Each redraw, whether from a new
 * list or a camera change, first removes every existing child and then builds fresh ones. The
 * children report point clicks back here, and those clicks go on to the one optional listener.
 * Marker selection and deselection are passed to every child.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.MapHelper;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class TropicalCyclonesPresenter implements TropicalCyclonePresenter.OnTropicalCyclonePointClickListener, TropicalCyclonesContract.Presenter
{
    private Layer layer;
    private Context context;
    private boolean visibleRegionOnly;
    /**
     * One entry for each cyclone currently drawn; rebuilt in full on every redraw.
     */
    private List<TropicalCyclonePresenter> presenters = new ArrayList<>();
    @NonNull
    private List<TropicalCyclone> cyclones = new ArrayList<>();
    /**
     * Passed unchanged to each child presenter when it is created.
     */
    private float opacity = 0;

    @Nullable
    private OnTropicalCycloneClickListener clickListener = null;

    public TropicalCyclonesPresenter(Context context, Layer layer, float opacity, boolean visibleRegionOnly){
        this.context = context;
        this.layer = layer;
        this.opacity = opacity;
        this.visibleRegionOnly = visibleRegionOnly;

    }
    /**
     * The region argument is not read; drawCyclones asks the layer for its current bounds instead.
     */
    protected void onCameraChange(VisibleRegion visibleRegion)
    {
        drawCyclones();
    }

    @Override
    public void presentTropicalCyclones(@NonNull List<TropicalCyclone> tropicalCyclones)
    {
        // The stored list is kept for later camera changes, which redraw from it without a new
        // list.
        cyclones = Preconditions.checkNotNull(tropicalCyclones, "tropicalCyclones cannot be null");

        drawCyclones();
    }

    private void drawCyclones()
    {
        // Clearing first keeps a redraw from stacking a second set of markers on top of the old
        // ones.
        this.removeTropicalCyclones();

        if(this.visibleRegionOnly)
        {
            // Only cyclones whose bounds intersect the visible map area are drawn
            List<TropicalCyclone> cyclones = this.cyclones;
            LatLngBounds visibleRegionBounds = layer.getVisibleRegionBounds();
            Preconditions.checkNotNull(cyclones, "tropicalCyclones cannot be null");
            for(TropicalCyclone cyclone : cyclones)
            {
                // A cyclone is drawn when its bounds overlap the visible bounds even partly, so a
                // track that is only partly on screen still appears.
                if(MapHelper.intersects(visibleRegionBounds, cyclone.bounds))
                {
                    addCyclone(cyclone);
                }
            }
        }
        else
        {
            List<TropicalCyclone> cyclones = this.cyclones;
            Preconditions.checkNotNull(cyclones, "tropicalCyclones cannot be null");
            for(TropicalCyclone cyclone : cyclones)
            {
                addCyclone(cyclone);
            }
        }

    }
    /**
     * The click listener is set before presentCyclone so that clicks on the new markers already
     * reach this presenter.
     */
    private void addCyclone(TropicalCyclone cyclone)
    {
        TropicalCyclonePresenter tropicalCyclonePresenter = new TropicalCyclonePresenter(context, layer, opacity);
        tropicalCyclonePresenter.setOnTropicalCyclonePointClickListener(this);
        tropicalCyclonePresenter.presentCyclone(cyclone);

        presenters.add(tropicalCyclonePresenter);
    }

    /**
     * Each child's listener is detached before its markers are removed, so no click reaches this
     * presenter from a cyclone that is being taken down.
     */
    @Override
    public void removeTropicalCyclones()
    {
        for(TropicalCyclonePresenter presenter : presenters)
        {
            presenter.setOnTropicalCyclonePointClickListener(null);
            presenter.removeCyclone();
        }
        presenters.clear();
    }

    @Override
    public void onTropicalCyclonePointClick(TropicalCyclonePresenter presenter, TropicalCyclonePoint point)
    {
        if(this.clickListener != null){
            this.clickListener.OnTropicalCycloneClick(presenter.getTropicalCyclone(), point);
        }
    }

    /**
     * Every child receives the marker and decides for itself whether the marker is one of its own.
     */
    protected void onSelectMarker(Marker marker)
    {
        for(TropicalCyclonePresenter presenter : presenters)
        {
            presenter.onSelectMarker(marker);
        }
    }
    protected void onDeselectMarker(@NonNull Marker marker) {
        for(TropicalCyclonePresenter presenter : presenters)
        {
            presenter.onDeselectMarker(marker);
        }
    }

    /**
     * Relies on the marker's tag holding a TropicalCyclonePoint. A marker with no tag gives null,
     * and a tag of another type makes the cast throw.
     */
    @Nullable
    public TropicalCyclonePoint getTropicalCyclonePoint(Marker marker)
    {
        return (TropicalCyclonePoint)marker.getTag();
    }
    /**
     * Searches the children in order and returns the first cyclone that contains the point. It
     * returns null when no drawn cyclone holds the point, for example when that cyclone was
     * filtered out by the visible region.
     */
    @Nullable
    public TropicalCyclone getTropicalCyclone(TropicalCyclonePoint point)
    {
        for(TropicalCyclonePresenter presenter : presenters)
        {
            if(presenter.getTropicalCyclone().containsPoint(point))
            {
                return presenter.getTropicalCyclone();
            }
        }
        return null;
    }

    public void setOnTropicalCycloneClickListener(OnTropicalCycloneClickListener listener){
        this.clickListener = listener;
    }

    /**
     * Called with the cyclone and the point that was clicked on its track.
     */
    public interface OnTropicalCycloneClickListener{
        void OnTropicalCycloneClick(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point);
    }
}
