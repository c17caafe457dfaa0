/*
 * Shows the user's location on the map as one marker whose look and listeners depend on a
 * three-valued state. In FOLLOWING the marker gets the small follow icon, and the camera recenters
 * on each location update until a touch ends tracking. In COMPASS the marker gets the compass icon
 * and turns with heading updates, but the heading listener is held only while the marker lies
 * inside the visible region. DISABLED hides the marker. setState first removes both listeners and
 * resets the flags, then registers what the new state needs; onCameraChange and onLocationUpdate
 * keep the heading listener in step with the viewport.
 */
package com.bradanor.velocityweather.Map.Layers.Compass;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.LocationManager;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class CompassLayer extends Layer implements
    LocationManager.OnHeadingUpdateListener,
    LocationManager.OnLocationUpdateListener
{
  /**
   * State Annotation
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface State{}

  /**
   * Following state
   */
  public static final int FOLLOWING = 0x00;

  /**
   * Compass state
   */
  public static final int COMPASS = 0x01;

  /**
   * DISABLED state
   */
  public static final int DISABLED = 0x02;

  /**
   * setState and onLocationUpdate use this without a null check, so onCreate must run before them.
   */
  private Marker marker;
  /**
   * When non-null, this is used as the marker position instead of the device's last known
   * location, and no location listener is registered.
   */
  private LatLng position;
  private int state = DISABLED;
  /**
   * True while the camera should recenter on each location update. It is set by FOLLOWING or
   * setTrackingModeEnabled, and cleared by any touch or state change.
   */
  private boolean trackingModeEnabled = false;
  /**
   * Guards against registering the heading listener twice. setState resets it because that method
   * removes the listener.
   */
  private boolean headingListenerAdded = false;

  @Override
  protected final void onCreate(final LayerOptions layerOptions) {
    Preconditions.checkInstanceOf(layerOptions, CompassLayerOptions.class);

    // Create the marker and set the initial state to disable
    final MarkerOptions markerOptions = new MarkerOptions()
        .icon(CompassIcons.getCompassIcon(getContext()))
        .position(position == null ? new LatLng(0, 0) : position)
        .anchor(0.5f, 0.5f)
        .zIndex(getZIndex())
        .visible(false);
    marker = addMarker(markerOptions);

    // Leaves the marker hidden and both listeners removed until a state is chosen.
    setState(DISABLED);
  }

  @Override
  protected final void onDestroy() {
    removeMarker(marker);
    LocationManager.getInstance().removeHeadingListener(getContext(), this);
    LocationManager.getInstance().removeLocationListener(getContext(), this);
  }

  @Override
  protected final boolean onTouch(final View view, final MotionEvent event) {
    // Any touch stops tracking, so the next location update no longer pulls the camera back over a
    // user's pan.
    trackingModeEnabled = false;
    return super.onTouch(view, event);
  }

  @Override
  public final void onLocationUpdate(final LatLng position) {
    marker.setPosition(position);
    // A hidden marker, as in DISABLED, only has its position kept current.
    if (marker.isVisible()){
      final CameraPosition cameraPosition = getCameraPosition();
      // The marker may have moved into or out of the visible region, so the heading listener is
      // checked again.
      if (state == COMPASS){
        onCameraChange(cameraPosition, getProjection());
      }
      if (trackingModeEnabled){
        // Recenters over 100 milliseconds.
        animateCamera(CameraUpdateFactory.newLatLng(position), 100, null);
      }
    }
  }

  /**
   * Gets if the Compass is in tracking mode
   * @return true if tracking mode is enabled, false otherwise
   */
  public final boolean isTrackingModeEnabled(){
    return trackingModeEnabled;
  }

  /**
   * Sets the Compass in track mode or disables it. When {@link CompassLayer#setState(int state)}
   * is called, tracking is reset and only turned on again for the FOLLOWING state.
   * @param enabled True if tracking mode should be turned on
   */
  public final void setTrackingModeEnabled(final boolean enabled){
    this.trackingModeEnabled = enabled;
  }

  /**
   * Gets the current state
   * @return the state
   */
  @State
  public final int getState() {
    return state;
  }

  /**
   * Sets the compass state.
   * @param state new state
   */
  public final void setState(@State final int state) {
    this.state = state;

    // Remove Listeners
    LocationManager.getInstance().removeHeadingListener(getContext(), this);
    LocationManager.getInstance().removeLocationListener(getContext(), this);
    trackingModeEnabled = false;
    headingListenerAdded = false;


    switch (state){
      case FOLLOWING: {
        // Falls back to the last known location. If both are null, the marker keeps its old
        // position and the camera is not moved.
        final LatLng followPosition = position != null ? position : LocationManager.getInstance().getLastKnownLocation(getContext());
        if (followPosition != null) {
          marker.setPosition(followPosition);
        }
        // Rotation is reset because COMPASS may have turned the marker.
        marker.setRotation(0);
        marker.setVisible(true);
        final Context context = getContext();
        final int followImageId = Resources.getFollowImageId();
        // The follow icon is 21 dp, for example 42 pixels at density 2.0, against 92 dp for the
        // compass icon.
        final int followIconSize = (int) (context.getResources().getDisplayMetrics().density * 21);
        marker.setIcon(MediaManager.getInstance().getBitmapDescriptor(context, followImageId, followIconSize));
        trackingModeEnabled = true;
        if (followPosition != null) {
          animateCamera(CameraUpdateFactory.newLatLng(followPosition), 100, null);
        }
        if (position == null) {
          LocationManager.getInstance().addLocationListener(getContext(), this);
        }
        break;
      }
      case COMPASS: {
        final LatLng followPosition = position != null ? position : LocationManager.getInstance().getLastKnownLocation(getContext());
        if (followPosition != null){
          marker.setPosition(followPosition);
        }
        marker.setVisible(true);
        marker.setIcon(CompassIcons.getCompassIcon(getContext()));
        if (position == null) {
          LocationManager.getInstance().addLocationListener(getContext(), this);
        }
        // Attaches the heading listener at once if the marker is already on screen.
        onCameraChange(getCameraPosition(), getProjection());
        break;
      }
      case DISABLED:
        // No listener is added here, so a disabled layer receives no updates.
        marker.setVisible(false);
        break;
    }
  }

  @Override
  public final void gpsNotEnabled() {
    Log.d("CompassLayer", "gpsNotEnabled");
  }

  @Override
  public final void onHeadingUpdate(final float heading) {
    // Heading is applied only in COMPASS; the null check covers calls made before onCreate.
    if (state == COMPASS && marker != null) {
      marker.setRotation(heading);
    }
  }

  @Override
  protected final void onCameraChange(final CameraPosition cameraPosition, final Projection projection) {
    if (state == COMPASS) {
      // The listener is added when the marker enters the visible bounds and removed when it
      // leaves, so heading updates run only while the compass can be seen. The flag limits each
      // transition to one add or remove.
      final LatLngBounds bounds = projection.getVisibleRegion().latLngBounds;
      if (!headingListenerAdded && marker != null && bounds.contains(marker.getPosition())) {
        LocationManager.getInstance().addHeadingListener(getContext(), this);
        headingListenerAdded = true;
      }
      else if (headingListenerAdded && marker != null && !bounds.contains(marker.getPosition())) {
        LocationManager.getInstance().removeHeadingListener(getContext(), this);
        headingListenerAdded = false;
      }
    }
  }
}
