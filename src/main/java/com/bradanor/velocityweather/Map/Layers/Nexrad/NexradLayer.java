package com.bradanor.velocityweather.Map.Layers.Nexrad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bradanor.velocityweather.Core.Models.Miscellaneous.Radar;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows one text-label marker per Nexrad radar and allows at most one selected radar, whose marker
 * color reflects the station state reported by the loader.
 */
public final class NexradLayer extends Layer {

  /******************************************************************************
   * <NexradLayer.SelectedRadar>
   * <p>
   * A currently selected radar with state
   ******************************************************************************/

  protected class SelectedRadar {
    /**
     * The state is mutable because it is replaced when the asynchronous station check completes.
     */
    public final Radar radar;
    public NexradLayerContract.NexradState state;

    SelectedRadar(Radar radar, NexradLayerContract.NexradState state) {
      this.radar = radar;
      this.state = state;
    }

  }

  /**
   * Holds the four DEFAULT-state icons, rendered once in onCreate, so zoom changes for unselected
   * markers need no re-rendering.
   */
  private final class RadarIcons {

    private BitmapDescriptor largeIcon;
    private BitmapDescriptor mediumIcon;
    private BitmapDescriptor smallIcon;
    private BitmapDescriptor tinyIcon;

    public RadarIcons(BitmapDescriptor largeIcon,
                      BitmapDescriptor mediumIcon,
                      BitmapDescriptor smallIcon,
                      BitmapDescriptor tinyIcon) {
      this.largeIcon = largeIcon;
      this.mediumIcon = mediumIcon;
      this.smallIcon = smallIcon;
      this.tinyIcon = tinyIcon;
    }

    /**
     * Locates the appropriate icon for the specified zoom level.
     *
     * @param zoom The zoom level
     * @return The selected bitmap descriptor
     */
    public final BitmapDescriptor pickIcon(float zoom) {
      // These zoom thresholds (4, 5, 6) must match computeIconSize; otherwise the size-change
      // check and the chosen icon would disagree. For example, zoom 4.5 picks the small icon.
      if (zoom < 4) {
        return tinyIcon;
      }

      if (zoom < 5) {
        return smallIcon;
      }

      if (zoom < 6) {
        return mediumIcon;
      }

      return largeIcon;
    }

  }

  /**
   * Listener that is called when the user selects a radar or deselects a
   * currently-selected radar.
   */
  public interface OnNexradStationClickListener {

    /**
     * Method invoked upon selection of a radar in the Nexrad layer.
     *
     * @param radar
     *         the selected radar
     */
    void onRadarSelect(@NonNull Radar radar);

    /**
     * Method invoked upon deselection of a radar in the Nexrad layer.
     */
    void onRadarDeselect();

  }

  /**
   * Listener for the result of a radar station check.
   */
  public interface OnNexradStationCheckListener {

    /**
     * Method invoked upon completion of a radar station check operation.
     *
     * @param radar
     *         the radar whose station was checked
     * @param time
     *         the last time updated
     * @param available
     *         true or false depending on the state of the radar station
     */
    void onStationChecked(Radar radar,
                          long time,
                          boolean available);

  }

  /**
   * The layer loader.
   */
  private NexradLayerContract.Loader loader;

  /**
   * The base height of a tiny icon.
   */
  private final int tinySize = 8;

  /**
   * The base height of a small icon.
   */
  private final int smallSize = 12;

  /**
   * The base height of a medium icon.
   */
  private final int mediumSize = 16;

  /**
   * The base height of a large icon.
   */
  private final int largeSize = 20;

  /**
   * A set of radars and their icons.
   */
  private Map<Radar, RadarIcons> iconsByRadar = new HashMap<>();

  /**
   * A mapping of radars by marker.
   */
  private Map<Marker, Radar> radarsByMarker = new HashMap<>();

  /**
   * The current icon size.
   */
  private int currentIconSize;

  /**
   * A flag indicating whether or not radars are visible.
   */
  private boolean radarsVisible = true;

  /**
   * The current tile product ID.
   */
  @Nullable
  private String tileProductId;

  /**
   * The current tile product variant.
   */
  @Nullable
  private String tileProductVariant;

  /**
   * The active listener on station clicks.
   */
  private OnNexradStationClickListener clickListener;

  /**
   * The currently selected radar.
   */
  @Nullable
  private SelectedRadar selectedRadar;

  /**
   * Creates a new instance of NexradLayer.
   */
  public NexradLayer() {
    super();
  }

  /**
   * Asks the layer to initialize.
   *
   * @param options
   *         The layer options
   */
  @Override
  protected void onCreate(@NonNull LayerOptions options) {

    loader = new NexradLoader();

    // Each radar gets four icons, each a base height times getScale(); with a scale of 2 they are
    // 40, 32, 24 and 16 px tall.
    for (Radar radar : loader.getNexradRadars()) {
      final BitmapDescriptor largeIcon = renderIcon(radar, NexradLayerContract.NexradState.DEFAULT,
                                                    (int) (largeSize * getScale()));
      final BitmapDescriptor mediumIcon = renderIcon(radar, NexradLayerContract.NexradState.DEFAULT,
                                                     (int) (mediumSize * getScale()));
      final BitmapDescriptor smallIcon = renderIcon(radar, NexradLayerContract.NexradState.DEFAULT,
                                                    (int) (smallSize * getScale()));
      final BitmapDescriptor tinyIcon = renderIcon(radar, NexradLayerContract.NexradState.DEFAULT,
                                                   (int) (tinySize * getScale()));
      iconsByRadar.put(radar, new RadarIcons(largeIcon, mediumIcon, smallIcon, tinyIcon));

      // The first marker icon is rendered at the size for the current zoom, which is the same
      // bucket that pickIcon would choose.
      final BitmapDescriptor defaultIcon = renderIcon(radar, NexradLayerContract.NexradState.DEFAULT, computeIconSize());
      final Marker marker = addMarker(new MarkerOptions()
                                              .icon(defaultIcon)
                                              .position(radar.coordinate)
                                              .zIndex(getZIndex())
                                              .visible(radarsVisible));

      // Markers are the keys, so lookup by marker is direct, while lookup by radar in findMarker
      // is a linear scan.
      radarsByMarker.put(marker, radar);
    }

    //  Re-select a previously selected radar.
    if (selectedRadar != null) {
      selectRadar(selectedRadar.radar);
    }

    // This is set after the markers are created, so a later camera change re-renders only when the
    // zoom bucket differs.
    currentIconSize = computeIconSize();

  }

  /**
   * Asks the layer to destroy itself.
   */
  @Override
  protected void onDestroy() {
    // The pending station check is cancelled before its markers are removed and the maps are
    // cleared.
    loader.cancel();

    for (Marker m : radarsByMarker.keySet()) {
      removeMarker(m);
    }

    radarsByMarker.clear();
    iconsByRadar.clear();
    selectedRadar = null;
    clickListener = null;
  }

  /**
   * Called when the camera has changed.
   * <p>
   * When the icon size for the current zoom level changes, every marker icon is
   * replaced; the selected radar keeps an icon rendered for its state.
   *
   * @param position The new camera position
   * @param projection The projection
   */
  @Override
  protected void onCameraChange(CameraPosition position, Projection projection) {
    float zoom = position.zoom;

    // Icons are replaced only when the zoom crosses a bucket boundary, not on every camera move.
    if (computeIconSize() != currentIconSize) {
      currentIconSize = computeIconSize();

      for (Map.Entry<Marker, Radar> entry : radarsByMarker.entrySet()) {
        Marker marker = entry.getKey();
        Radar radar = entry.getValue();

        // The selected marker is re-rendered at the new size with its last known state; the others
        // reuse prerendered icons.
        if (selectedRadar != null && radar.equals(selectedRadar.radar)) {
          marker.setIcon(renderIcon(radar,
                                    selectedRadar.state,
                                    computeIconSize()));
        }
        else {
          marker.setIcon(iconForZoom(radar, zoom));
        }
      }
    }
  }

  /**
   * Asks the layer to handle a marker click event.
   *
   * @param marker
   *         The marker
   * @return True if the event was handled and should not be propagated, false if the event
   * should be propagated
   */
  @Override
  protected boolean onSelectMarker(@NonNull Marker marker) {
    // Markers not owned by this layer return false so that the click can propagate elsewhere.
    Radar markerRadar = radarsByMarker.get(marker);

    if (markerRadar == null) {
      return false;
    }

    // With nothing selected, a click selects. A click on the selected marker only deselects. A
    // click on another marker deselects and then selects, so onRadarDeselect fires before
    // onRadarSelect.
    if (selectedRadar == null) {
      selectRadar(markerRadar);
      notifyRadarSelected(markerRadar);
    }
    else {
      Radar deselectedRadar = selectedRadar.radar;

      if (selectedRadar != null) {
        Marker m = findMarker(selectedRadar.radar);

        if (m != null) {
          m.setIcon(iconForZoom(selectedRadar.radar, getCameraPosition().zoom));
          // The selection is cleared only when the old radar's marker is found.
          selectedRadar = null;
        }
      }

      if (clickListener != null) {
        clickListener.onRadarDeselect();
      }

      if (!markerRadar.equals(deselectedRadar)) {
        selectRadar(markerRadar);
        notifyRadarSelected(markerRadar);
      }
    }

    return true;
  }

  /**
   * Programmatically select the radar with the specified identifier.
   *
   * The application is responsible for deselecting a radar.
   *
   * @param identifier the case-insensitive identifier for the radar (like KTLX)
   */
  public final void setRadar(String identifier) {
    // The match is case-insensitive over all markers, and an unknown identifier does nothing.
    // Unlike a marker click, no listener is notified.
    Radar selectedRadar = null;
    for (Map.Entry<Marker, Radar> entry : radarsByMarker.entrySet()) {
      if (identifier.equalsIgnoreCase(entry.getValue().identifier)) {
        selectedRadar = entry.getValue();
        break;
      }
    }

    if (selectedRadar == null) {
      return;
    }

    if (this.selectedRadar != null && !this.selectedRadar.radar.equals(selectedRadar)) {
      Marker oldMarker = findMarker(this.selectedRadar.radar);

      if (oldMarker != null) {
        oldMarker.setIcon(iconForZoom(this.selectedRadar.radar, getCameraPosition().zoom));
      }
    }

    selectRadar(selectedRadar);
  }

  /**
   * Programmatically show radar markers.
   */
  public final void showRadars() {
    // radarsVisible is read when markers are created in onCreate, so markers created later follow
    // the last show or hide call.
    radarsVisible = true;
    setMarkersVisible(true);
  }

  /**
   * Programmatically hide any radar markers.
   */
  public final void hideRadars() {
    setMarkersVisible(false);
    radarsVisible = false;
  }

  /**
   * Sets the tile product to check against when performing a check on a selected radar.
   *
   * @param tileProductId the tile product ID
   * @param tileProductVariantID the tile product variant ID
   */
  public final void setTileProduct(String tileProductId, String tileProductVariantID) {
    this.tileProductId = tileProductId;
    this.tileProductVariant = tileProductVariantID;

    // Changing the product immediately re-checks the selected station.
    if (selectedRadar != null) {
      loadStationState(selectedRadar.radar);
    }
  }

  /**
   * Explicitly removes a tile product from checking against in the presence of selecting
   * a radar.
   */
  public final void removeTileProduct() {
    // Current icons are left as they are. Later selections stay in the UNAVAILABLE look, because
    // loadStationState returns early without a product.
    tileProductId = null;
    tileProductVariant = null;
  }

  /**
   * Sets the state of the radar stations' visibility.
   *
   * @param visible
   *         the flag
   */
  private void setMarkersVisible(boolean visible) {
    for (Marker m : radarsByMarker.keySet()) {
      m.setVisible(visible);
    }
  }

  /**
   * Forces a radar to be selected.
   *
   * @param radar the radar to select
   */
  private void selectRadar(@NonNull Radar radar) {
    Preconditions.checkNotNull(radar, "radar cannot be null");
    Marker marker = findMarker(radar);

    if (marker == null) {
      return;
    }

    // The marker shows UNAVAILABLE until the station check reports otherwise, and it stays that
    // way if no tile product is set.
    marker.setIcon(renderIcon(radar,
                              NexradLayerContract.NexradState.UNAVAILABLE,
                              computeIconSize()));

    selectedRadar = new SelectedRadar(radar, NexradLayerContract.NexradState.UNAVAILABLE);
    loadStationState(radar);
  }

  private void loadStationState(Radar radar) {
    if (tileProductId == null || tileProductVariant == null) {
      return;
    }

    // The loader cancels its previous request, so only the most recent check delivers a state.
    loader.getNexradStationState(radar.identifier,
                                 tileProductId,
                                 tileProductVariant,
                                 state -> {

                                   // The marker is looked up when the callback runs; if
                                   // radarsByMarker no longer holds the radar, the result is
                                   // dropped.
                                   Marker marker = findMarker(radar);

                                   if (marker != null) {
                                     // The icon and state are updated only while this radar is
                                     // still the selected one.
                                     if (selectedRadar != null && selectedRadar.radar.equals(radar)) {
                                       marker.setIcon(renderIcon(radar,
                                                                 state,
                                                                 computeIconSize()));
                                       selectedRadar.state = state;
                                     }
                                   }
                                 });
  }

  /**
   * Locates the marker for the given radar.
   *
   * @param markerRadar the radar to locate the marker for
   * @return the located marker or <code>null</code> if not found
   */
  @Nullable
  private Marker findMarker(Radar markerRadar) {
    for (Map.Entry<Marker, Radar> entry : radarsByMarker.entrySet()) {
      if (markerRadar.equals(entry.getValue())) {
        return entry.getKey();
      }
    }

    return null;
  }

  /**
   * Programmatically set the OnNexradStationClickListener.
   *
   * @param listener the listener to attach
   */
  public final void setOnNexradStationClickListener(OnNexradStationClickListener listener) {
    this.clickListener = listener;
  }

  /**
   * Notifies the attached listener of a {@link Radar} being selected.
   *
   * @param selectedRadar the selected {@link Radar}
   */
  private void notifyRadarSelected(Radar selectedRadar) {
    if (clickListener != null) {
      clickListener.onRadarSelect(selectedRadar);
    }
  }

  /**
   * Returns the bucket size for the current camera zoom; for example, zoom 5.5 with scale 1.5
   * gives (int) (16 * 1.5) = 24.
   */
  private int computeIconSize() {
    float zoom = getCameraPosition().zoom;
    if (zoom < 4) {
      return (int) (tinySize * getScale());
    }

    if (zoom < 5) {
      return (int) (smallSize * getScale());
    }

    if (zoom < 6) {
      return (int) (mediumSize * getScale());
    }

    return (int) (largeSize * getScale());
  }

  private BitmapDescriptor iconForZoom(Radar r, float zoom) {
    return iconsByRadar.get(r).pickIcon(zoom);
  }

  /**
   * The height is mediaSize and the text size is 80% of it. The width is the measured identifier
   * width plus 20%, and the text starts at 10% of the width, leaving about 10% padding on each
   * side. For example, mediaSize 20 gives text size 16. An empty identifier yields zero width,
   * which Bitmap.createBitmap rejects.
   */
  private static BitmapDescriptor renderIcon(Radar r, NexradLayerContract.NexradState s, int mediaSize) {
    float textSize = mediaSize * 0.8f;
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setTextSize(textSize);

    int calculatedWidth = (int) (textPaint.measureText(r.identifier) * 1.2f);
    int lastWidth = calculatedWidth;
    int lastHeight = mediaSize;

    Bitmap bitmap = Bitmap.createBitmap(lastWidth, lastHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    RectF bounds = new RectF(0, 0, lastWidth, lastHeight);

    switch (s) {
      case UNAVAILABLE:
        textPaint.setColor(Color.RED);
        break;
      case SELECTED:
        // Color.parseColor reads eight hex digits as alpha first, so this background is partly
        // transparent.
        textPaint.setColor(Color.parseColor("#C8009DFF"));
        break;
      case DEFAULT:
      default:
        textPaint.setColor(Color.BLACK);
        break;
    }

    // The same paint fills the background in the state color and is then switched to white for the
    // label.
    canvas.drawRect(bounds, textPaint);

    textPaint.setColor(Color.WHITE);
    canvas.drawText(r.identifier, lastWidth * .1f, textSize, textPaint);

    BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmap);
    bitmap.recycle();

    return markerIcon;
  }
}
