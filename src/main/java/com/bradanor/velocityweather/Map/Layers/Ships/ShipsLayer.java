/*
 * Shows ship observations as clustered map markers, each with an info window of readings. An
 * instance initializer creates the ShipsLoader, and onCreate starts loading after the base setup.
 * onShipsLoaded wraps each ship in a ShipClusterItem and hands the list to the cluster layer. Taps
 * reach onClusterItemClick, which may show the info window and then forwards the ship to an
 * optional listener. getInfoContents builds the window text from whichever readings are present.
 */
package com.bradanor.velocityweather.Map.Layers.Ships;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Ship;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * {@link ShipsLayer} - used to show ships overlay.
 * <p>
 * {@link Ship}.
 */
public final class ShipsLayer extends ClusterLayer<ShipClusterItem> implements ShipsLayerContract.LoadShipsCallback {
  public interface OnShipClickListener {
    void onClick(Ship ship);
  }

  private OnShipClickListener  clickListener;
  /**
   * A single formatter shared by all instances; it gives text such as "Mon, 3:05 PM", with US day
   * and AM/PM names.
   */
  private static SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, h:mm aa", Locale.US);

  /**
   * {@link ShipsLoader} - Ships loader.
   */
  public ShipsLoader loader;

  {
    // Created in an initializer, so the loader already exists when onCreate calls getShips.
    loader = new ShipsLoader();
  }

  @Override
  protected final void onCreate(LayerOptions options) {
    super.onCreate(options);

    loader.getShips(this);
  }

  @Override
  protected final void onDestroy() {
    clickListener = null;
    loader = null;
  }

  @Override
  protected final void onClusterItemClick(Marker marker, ShipClusterItem item) {
    if (isUseInfoWindow()) {
      marker.showInfoWindow();
    }

    if (clickListener != null) {
      clickListener.onClick(item.getShip());
    }
  }

  @Override
  protected final DefaultClusterRenderer<ShipClusterItem> getClusterRenderer(ClusterManager<ShipClusterItem> clusterManager) {
    return new ShipClusterRenderer(getContext(), this, clusterManager);
  }

  @Override
  public final View getInfoContents(Context context, Marker marker) {
    LayoutInflater inflater       = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View           view           = inflater.inflate(R.layout.wm_info_window_layout, null);
    TextView       titleTextView  = (TextView)  view.findViewById(R.id.wm_infoWindow_TextView_title);
    TextView       valueTextView  = (TextView)  view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
    ImageView      weatherImage   = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
    ImageView      arrowImageView = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

    // These defaults remain if the marker has no ship, and both image views stay hidden because
    // ship windows show only text.
    titleTextView.setText("Ship");
    valueTextView.setText("No data");
    weatherImage.setVisibility(View.GONE);
    arrowImageView.setVisibility(View.GONE);

    ShipClusterItem item = getClusterItem(marker);
    Ship            ship = item.getShip();

    if (ship != null) {
      // Each present reading adds one line, and every line but the coordinate starts with a
      // newline. A ship at 12.345, -45.678 shows "Coordinate [12.35, -45.68]".
      String value = "";

      if (ship.coordinate != null) {
        // Locale.US keeps a decimal point whatever the device locale.
        value += "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]", ship.coordinate.latitude, ship.coordinate.longitude);
      }

      if (ship.temperature != null) {
        value += "\nTemperature " + ship.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
      }

      if (ship.windSpeed != null) {
        value += "\nWind " + ship.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
      }

      if (ship.waveHeight != null) {
        value += "\nWaves height " + ship.waveHeight.getDescription(Units.Meter, Units.Foot);
      }

      if (ship.waveDomPeriod != null) {
        value += "\nWawe Dom Period " + ship.waveDomPeriod.getDescription();
      }

      if (ship.waterTemperature != null) {
        value += "\nWater Temperature " + ship.waterTemperature.getDescription(Units.Celsius, Units.Fahrenheit);
      }

      if (ship.pressure != null) {
        value += "\nPressure " + ship.pressure.getDescription();
      }

      if (ship.issueTime != null) {
        value += "\nIssue time " + dateFormat.format(ship.issueTime);
      }

      // When a ship has no readings at all, this replaces "No data" with empty text.
      valueTextView.setText(value);
    }

    return view;
  }

  /**
   * Assigns a listener to be notified of ship click events.
   *
   * @param listener Selection listener.
   */
  public final void setOnShipClickListener(final OnShipClickListener listener) {
    clickListener = listener;
  }

  @Override
  public final void onShipsLoaded(@NonNull List<Ship> ships) {
    List<ShipClusterItem> shipClusterItems = new ArrayList<>();

    for(int i = 0; i < ships.size(); i++) {
      // The index passed is the ship's position in the loaded list.
      shipClusterItems.add(new ShipClusterItem(i, ships.get(i)));
    }

    // The whole list is handed over in one call instead of ship by ship.
    addClusterItems(shipClusterItems);
  }

  @Override
  public final void onDataNotAvailable() {

  }
}
