/*
 * Spreads a list of hurricane hunters across one HurricaneHunterPresenter per hunter, all drawing
 * into the same layer at the same z-index. It registers itself as each child's point click
 * listener and turns those callbacks into hunter clicks for its own listener. Marker selection is
 * broadcast to every child, and each child ignores markers it did not add.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class HurricaneHuntersPresenter implements HurricaneHunterPresenter.OnHurricaneHunterPointClickListener, HurricaneHuntersContract.Presenter
{
    public interface OnHurricaneHunterClickListener
    {
        void OnHurricaneHunterClick(@NonNull HurricaneHunter hunter, @NonNull HurricaneHunterPoint point);
    }


    // Member fields

    private float zIndex = 0f;
    private Context context;
    private Layer layer;

    /**
     * Kept in presentation order, which is the order getHurricaneHunter searches.
     */
    private List<HurricaneHunterPresenter> presenters = new ArrayList<>();

    @Nullable private OnHurricaneHunterClickListener clickListener;


    // Constructor

    public HurricaneHuntersPresenter(Context context, Layer layer, float zIndex)
    {
        this.context = context;
        this.layer = layer;
        this.zIndex = zIndex;
    }


    // Presentation

    @Override
    public void presentHurricaneHunters(@NonNull List<HurricaneHunter> hurricaneHunters)
    {
        // An empty list adds nothing; calling this again appends more children without removing
        // the current ones.
        Preconditions.checkNotNull(hurricaneHunters, "hurricaneHunters cannot be null");

        for( HurricaneHunter hunter : hurricaneHunters ) {

            HurricaneHunterPresenter presenter;

            presenter = new HurricaneHunterPresenter(context, layer, zIndex);
            presenter.setOnHurricaneHunterPointClickListener(this);
            presenter.presentHurricaneHunter(hunter);

            presenters.add(presenter);
        }
    }


    // Removal

    @Override
    public void removeHurricaneHunters()
    {
        for( HurricaneHunterPresenter presenter : presenters ) {
            // The listener is dropped before removal, so a removed child no longer reports clicks
            // here.
            presenter.setOnHurricaneHunterPointClickListener(null);
            presenter.removeHurricaneHunter();
        }

        presenters.clear();
    }


    // Interaction

    @Override
    public void OnHurricaneHunterPointClick(@NonNull HurricaneHunterPresenter presenter, @NonNull HurricaneHunterPoint point)
    {
        // The hunter comes straight from the reporting child, so no search through the children is
        // needed, unlike getHurricaneHunter.
        if( clickListener != null ) {
            clickListener.OnHurricaneHunterClick(presenter.getHurricaneHunter(), point);
        }
    }

    protected void onSelectMarker(Marker marker)
    {
        // Broadcasting is enough, because each child checks its own marker map and ignores the
        // rest.
        for( HurricaneHunterPresenter presenter : presenters ) {
            presenter.onSelectMarker(marker);
        }
    }

    protected void onDeselectMarker(@NonNull Marker marker)
    {
        for( HurricaneHunterPresenter presenter : presenters ) {
            presenter.onDeselectMarker(marker);
        }
    }


    // Utility

    @Nullable
    public HurricaneHunterPoint getHurricaneHunterPoint(Marker marker)
    {
        // Reads the tag that HurricaneHunterPresenter set on the marker; returns null when the
        // marker has no tag.
        return (HurricaneHunterPoint) marker.getTag();
    }

    @Nullable
    public HurricaneHunter getHurricaneHunter(HurricaneHunterPoint point)
    {
        // Returns the first hunter whose containsPoint accepts the point, or null when none does,
        // which includes the case where no hunters are presented.
        for( HurricaneHunterPresenter presenter : presenters ) {

            HurricaneHunter hunter = presenter.getHurricaneHunter();

            if( hunter.containsPoint(point) ) {
                return presenter.getHurricaneHunter();
            }
        }

        return null;
    }

    public void setOnHurricaneHunterClickListener(OnHurricaneHunterClickListener listener)
    {
        this.clickListener = listener;
    }

}
