/*
 * Shows a single draggable pin on the map and loads weather data for its position. showMetarPin
 * replaces any earlier pin and requests data. Each completed load is stored in metarPinData, opens
 * the info window when one is used, and notifies the show listener. Dragging the pin sends a new
 * request for its new position. getInfoWindow builds a view from the stored placemark, condition
 * and alerts, so the window relies on data having arrived first.
 */
package com.bradanor.velocityweather.Map.Layers.MetarPin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.MediaManager;
import com.bradanor.velocityweather.Core.Models.Miscellaneous.Placemark;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Resources;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.Map.Layer;
import com.bradanor.velocityweather.Map.LayerOptions;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.UI.ConditionInfo.ConditionInfoLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class MetarPinLayer extends Layer implements MetarPinContract.LoadMetarPinDataCallback
{
    private MetarPinContract.Loader loader;
    /**
     * The one pin this layer owns; null while no pin is shown.
     */
    private Marker marker;
    /**
     * The latest loaded data. It stays from the previous load until a new one completes, and is
     * null before the first load.
     */
    private MetarPinData metarPinData;
    private OnMetarPinShowListener showListener;

    public interface OnMetarPinShowListener
    {
        void onShow(MetarPinData data);
    }

    @Override
    protected void onCreate(LayerOptions options)
    {
        // The loader is made in onCreate, so showMetarPin and requestMetarPinData work only after
        // the layer has been created.
        loader = new MetarPinLoader();
    }

    @Override
    protected void onDestroy()
    {
        loader.cancel();
        loader = null;
        if (marker != null)
        {
            removeMarker(marker);
            marker = null;
        }
    }

    public void requestMetarPinData(LatLng position)
    {
        // The callback is this layer, so the result ends up in onMetarPinDataLoaded or
        // onDataNotAvailable.
        loader.getMetarPinData(position, this);
    }

    @Override
    public void onMetarPinDataLoaded(@NonNull MetarPinData data)
    {
        metarPinData = data;
        // The window is opened only after data arrives, because getInfoWindow reads metarPinData.
        if (isUseInfoWindow() && marker != null)
        {
            marker.showInfoWindow();
        }

        if (showListener != null)
        {
            showListener.onShow(data);
        }
    }

    @Override
    public void onDataNotAvailable()
    {
    }

    @Override
    protected boolean onSelectMarker(@NonNull Marker marker)
    {
        // Tapping the pin opens its window only when data is present. The listener is still called
        // and may receive null if no load has finished yet.
        if (isUseInfoWindow() && metarPinData != null)
        {
            marker.showInfoWindow();
        }

        if (showListener != null)
        {
            showListener.onShow(metarPinData);
        }

        return true;
    }

    public void showMetarPin(LatLng position)
    {
        deselectWeatherMapMarkers();
        // The old pin is removed before the field is replaced, so only one pin stays on the map.
        if(marker!=null)
        {
            removeMarker(marker);
        }
        MarkerOptions markerOptions = new MarkerOptions().position(position);
        Context context = getContext();
        int resourceId = R.drawable.marker_icon;
        // The pin icon is 35 dp in pixels: on a screen with density 3.0 it is 105 px.
        int size = (int)((context.getResources().getDisplayMetrics().density * 35.0f));
        // The anchor (0.5, 1.0) puts the bottom centre of the icon on the position. Being
        // draggable is what leads to onMarkerDragEnd.
        marker = addMarker(markerOptions.icon(MediaManager.getInstance().getBitmapDescriptor(context, resourceId, size)).draggable(true).visible(true).zIndex(getZIndex()).anchor(0.5f, 1.0f));
        requestMetarPinData(position);
    }

    public void hideMetarPin()
    {
        if (marker != null)
        {
            this.removeMarker(marker);
            marker = null;
        }
    }

    public LatLng getPosition()
    {
        if (marker != null)
        {
            return marker.getPosition();
        }
        return null;
    }

    @Override
    protected void onMarkerDragEnd(Marker marker)
    {
        // Only this layer's pin starts a reload; drags of other markers are ignored.
        if (marker.equals(this.marker))
        {
            requestMetarPinData(marker.getPosition());
        }
    }

    @Override
    protected void onInfoWindowClick(Marker marker)
    {
        if (marker.equals(this.marker))
        {
            // Builds a condition detail layout titled with the placemark's full name and filled
            // with the condition and alerts.
            ConditionInfoLayout dialog = new ConditionInfoLayout(getContext());
            dialog.setTitle(metarPinData.getPlacemark().fullName);
            dialog.setParameters(metarPinData.getCondition(), metarPinData.getAlerts());
        }
    }

    @Override
    protected View getInfoWindow(Context context, Marker marker)
    {
        if (marker.equals(this.marker))
        {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View infoWindow = null;

            infoWindow = inflater.inflate(R.layout.wm_info_window_layout, null);

            infoWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wm_pin_info_window_bg));

            TextView tvTitle = (TextView)infoWindow.findViewById(R.id.wm_infoWindow_TextView_title);
            TextView tvSubtitle = (TextView)infoWindow.findViewById(R.id.wm_infoWindow_TextView_subtitle);
            ImageView weatherImage = (ImageView)infoWindow.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
            ImageView arrowImage = (ImageView)infoWindow.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);

            tvTitle.setTextColor(Color.WHITE);
            tvSubtitle.setTextColor(Color.WHITE);
            arrowImage.setColorFilter(Color.WHITE);

            Placemark placemark = metarPinData.getPlacemark();
            Condition condition = metarPinData.getCondition();
            List<Alert> alerts = metarPinData.getAlerts();

            String title = placemark.fullName;
            // Title fallback order: the placemark name, then the station name, then a fixed
            // "Location not found" text.
            if(TextUtils.isEmpty(title))
            {
                if(condition.station != null && condition.station.name != null)
                {
                    title = condition.station.name;
                }
                else
                {
                    title = "Location not found";
                }
            }

            tvTitle.setText(title);
            tvSubtitle.setText("No data");

            // The subtitle starts as the temperature in Celsius and Fahrenheit.
            tvSubtitle.setText(condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit));


            // With one alert its type is appended; with several, the first type plus " and others"
            // is appended. For example, two alerts whose first type is T give "<temperature> T and
            // others".
            if(alerts != null && alerts.size() == 1)
            {
                String desc = tvSubtitle.getText() + " " + alerts.get(0).type;
                tvSubtitle.setText(desc);
            }
            else if(alerts != null && alerts.size() > 1)
            {
                String desc = tvSubtitle.getText() + " " + alerts.get(0).type + " and others";
                tvSubtitle.setText(desc);
            }
            else
            {
                // With no alerts, or an empty alert list, the weather text follows the temperature
                // when it exists; otherwise the temperature stays alone.
                if(condition.weatherCodeText != null)
                {
                    String desc = condition.temperature.getDescription(Units.Celsius, Units.Fahrenheit) + " " + condition.weatherCodeText;
                    tvSubtitle.setText(desc);
                }
            }

            // Without a weather code the image is hidden; otherwise the image is chosen from the
            // code and the daylight flag.
            if(condition.weatherCodeValue == null)
            {
                weatherImage.setVisibility(View.GONE);
            }
            else
            {
                int imagesId = Resources.getConditionImageId(condition.weatherCodeValue, condition.daylight);
                Bitmap backgroundBmp = MediaManager.getInstance().getBitmap(context, imagesId);
                weatherImage.setImageBitmap(backgroundBmp);
            }

            // The arrow is visible only when at least one alert exists.
            if(alerts != null && alerts.size() > 0)
            {
                arrowImage.setVisibility(View.VISIBLE);
            }
            else
            {
                arrowImage.setVisibility(View.GONE);
            }

            return infoWindow;
        }
        else
        {
            // Any other marker gets null from this method.
            return null;
        }
    }

    public void setOnMetarPinShowListener(OnMetarPinShowListener listener)
    {
        showListener = listener;
    }

}
