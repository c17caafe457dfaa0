/*
 * Shows buoys as clustered map markers. On create it asks its loader for buoys and receives them
 * through the LoadBuoysCallback methods, wrapping each one in a BuoyClusterItem with its list
 * index before adding them to the cluster. A marker click opens the info window when enabled and
 * passes the Buoy to a registered listener. The info window lists the coordinate and whichever
 * measurements the buoy has. Markers are drawn by BuoyClusterRenderer, and onDestroy drops the
 * listener and the loader.
 */
package com.bradanor.velocityweather.Map.Layers.Buoys;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Buoy;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.ClusterLayer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.clustering.ClusterManager;
import com.bradanor.velocityweather.Utilities.clustering.view.DefaultClusterRenderer;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class BuoysLayer extends ClusterLayer<BuoyClusterItem> implements BuoysLayerContract.LoadBuoysCallback {

  /**
   * The loader is public and non-final, so it can be swapped before onCreate calls getBuoys on it;
   * it is null after onDestroy.
   */
  public BuoysLoader loader = new BuoysLoader();
  private OnBuoyClickListener clickListener;

  @Override
  protected void onCreate(LayerOptions options) {
    super.onCreate(options);

    // Loading starts on create, with this layer as the callback that receives the result.
    loader.getBuoys(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    clickListener = null;
    loader = null;
  }

  @Override
  protected void onClusterItemClick(Marker marker, BuoyClusterItem clusterItem) {
    if (isUseInfoWindow()) {
      marker.showInfoWindow();
    }
    if (clickListener != null) {
      // Marker clicks always pass false for alertUser.
      clickListener.onClick(clusterItem.getBuoy(), false);
    }
  }

  @Override
  protected DefaultClusterRenderer<BuoyClusterItem> getClusterRenderer(ClusterManager<BuoyClusterItem> clusterManager) {
    return new BuoyClusterRenderer(getContext(), this, clusterManager);
  }

  @Override
  protected View getInfoContents(Context context, Marker marker) {
    // Custom the popup here
    View v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wm_info_window_layout, null);

    TextView title = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
    TextView snippet = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);
    ImageView weatherImage = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
    ImageView arrowImage = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

    // These defaults stay in place when the item has no buoy.
    title.setText("Buoy");
    snippet.setText("No data");
    weatherImage.setVisibility(View.GONE);
    arrowImage.setVisibility(View.GONE);

    BuoyClusterItem clusterItem = getClusterItem(marker);
    Buoy buoy = clusterItem.getBuoy();
    if (buoy != null) {
      // Locale.US keeps a dot as the decimal separator, e.g. 59.9139, 10.7522 becomes "[59.91,
      // 10.75]".
      String infoWindow = "Coordinate " + String.format(Locale.US, "[%.2f, %.2f]", buoy.coordinate.latitude, buoy.coordinate.longitude);
      // Each line is added only when its measurement is present; temperatures, wind and wave
      // height are described with a metric and an imperial unit, while the period and pressure use
      // the plain form.
      if (buoy.temperature != null) {
        infoWindow += "\nTemperature " + buoy.temperature.getDescription(Units.Celsius, Units.Fahrenheit);
      }
      if (buoy.windSpeed != null) {
        infoWindow += "\nWind " + buoy.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
      }
      if (buoy.waveHeight != null) {
        infoWindow += "\nWaves height " + buoy.waveHeight.getDescription(Units.Meter, Units.Foot);
      }
      if (buoy.waveDomPeriod != null) {
        infoWindow += "\nWawe Dom Period " + buoy.waveDomPeriod.getDescription();
      }
      if (buoy.waterTemperature != null) {
        infoWindow += "\nWater Temperature " + buoy.waterTemperature.getDescription(Units.Celsius, Units.Fahrenheit);
      }
      if (buoy.pressure != null) {
        infoWindow += "\nPressure " + buoy.pressure.getDescription();
      }

      snippet.setText(infoWindow);
    }

    return v;
  }

  public final void setOnBuoyClickListener(OnBuoyClickListener listener) {
    this.clickListener = listener;
  }

  @Override
  public void onBuoysLoaded(@NonNull List<Buoy> buoys) {
    List<BuoyClusterItem> list = new ArrayList<>();
    for (int i = 0; i < buoys.size(); i++) {
      // The index is the buoy's position in the loaded list.
      list.add(new BuoyClusterItem(i, buoys.get(i)));
    }
    // All buoys are added to the cluster in one batch.
    addClusterItems(list);
  }

  @Override
  public void onDataNotAvailable() {
  }

  public interface OnBuoyClickListener {
    void onClick(Buoy buoy, boolean alertUser);
  }
}
