/*
 * Shows recent lightning strikes as a map layer and provides an animation of past strikes. On
 * creation it makes a presenter for the markers and loads strikes for the current view. Each
 * camera change asks the loader for strikes from the last timestep minutes inside the new visible
 * region. The loaded list is drawn through the presenter. getAnimation wraps a
 * LightningStrikesAnimation that shares the same presenter, so live and animated strikes use one
 * set of markers.
 */
package com.bradanor.velocityweather.Map.Layers.LightningStrikes;

import com.bradanor.velocityweather.Core.Models.Observation.LightningStrike;
import com.bradanor.velocityweather.Map.Animation.Animation;
import com.bradanor.velocityweather.Map.Animation.DependedAnimation;
import com.bradanor.velocityweather.Map.AnimationLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.Date;
import java.util.List;

public final class LightningStrikesLayer
        extends AnimationLayer
        implements LightningStrikesContract.LoadLightningStrikesCallback
{
    private LightningStrikesContract.Loader loader;
    private LightningStrikesContract.Presenter presenter;

    public LightningStrikesLayer()
    {
        this.loader = new LightningStrikesLoader();
    }

    @Override
    protected final void onCreate(LayerOptions options)
    {
        // Options must be a LightningStrikesLayerOptions; any other type is rejected before setup.
        Preconditions.checkInstanceOf(options, LightningStrikesLayerOptions.class);
        // The inherited timestep is set to 15 minutes; it sets the length of both the live window
        // and each animation frame's window.
        timestep = 15.0f;
        presenter = new LightningStrikesPresenter(getContext(), this, getZIndex());
        // Triggers the first load right away, without waiting for the user to move the camera.
        onCameraChange(getCameraPosition(), getProjection());
    }

    @Override
    protected final void onDestroy()
    {
        // The pending request is cancelled and the markers are removed before both references are
        // dropped.
        loader.cancel();
        loader = null;
        presenter.removeLightningStrikes();
        presenter = null;
    }

    @Override
    public final void onLightningStrikesLoaded(final List<LightningStrike> strikes)
    {
        presenter.presentLightningStrikes(strikes);
    }

    /**
     * A failed load leaves the markers from the previous load on the map.
     */
    @Override
    public final void onDataNotAvailable()
    {
    }

    @Override
    protected final void onCameraChange(CameraPosition position, Projection projection)
    {
        final VisibleRegion region = projection.getVisibleRegion();
        Date toDate = new Date();
        Date fromDate = new Date();
        // With timestep 15 the start is 15 × 60 × 1000 = 900,000 ms before now, so the request
        // covers the last quarter hour.
        fromDate.setTime((long) (toDate.getTime() - (timestep * 60.0f * 1000.0f)));
        loader.getLightningStrikes(region, fromDate, toDate, this);
    }

    @Override
    public final Animation getAnimation()
    {
        LightningStrikesAnimation animation = new LightningStrikesAnimation(presenter, getVisibleRegion(), timestep);
        // The same object serves as both data source and delegate of the DependedAnimation.
        return new DependedAnimation(animation, animation);
    }
}
