/*
 * Renders a map info window that shows a place's name, its current conditions and its first
 * weather alert. getInfoContents looks up the pin behind the marker in the activity's
 * pinMarkerIndex. updateCurrentConditions then queries the activity's weatherDataFetcher for that
 * pin and fills the inflated views. getInfoWindow returns null, so the map keeps its default frame
 * around these contents.
 */
package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.model.Marker;

public class MyInfoWindow extends FrameLayout implements InfoWindowAdapter {
    private TextView nameView;
    private TextView conditionsView;
    private TextView alertView;
    private ImageView iconView;
    private ImageView alertIconView;
    private TiledProductsActivityBase activityBase;

    /**
     * The layout is inflated with this FrameLayout as its root, so the view lookups below find
     * children of this window.
     */
    public MyInfoWindow(Context context, Activity activity, TiledProductsActivityBase activity2)
    {
        super(context);
        this.activityBase = activity2;
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.infowindow_layout, this);
        nameView = (TextView) findViewById(R.id.name);
        conditionsView = (TextView) findViewById(R.id.conditions);
        alertView = (TextView) findViewById(R.id.alert);
        iconView = (ImageView) findViewById(R.id.conditions_icon);
        alertIconView = (ImageView) findViewById(R.id.alert_icon);
    }
    
    protected void updateCurrentConditions(TiledProductsActivityBase.PlacePin pin)
    {
        nameView.setText(pin.name);
        // info is used without a null check, so queryLocation has to return an object.
        WeatherDataFetcher.QuickInfo info = activityBase.weatherDataFetcher.queryLocation(pin.id, pin.loc.latitude, pin.loc.longitude, true);
        // Now, get the local explain string...
        if (info.currentConditions != null && info.currentConditions.report != null)
        {
            Util.MetarWrapper metar = new Util.MetarWrapper(
                info.currentConditions.report,
                activityBase.unitsConversion,
                null);
            conditionsView.setText(String.format("%1$s, Wind %2$s",
                                   metar.getTemperature(),
                                   metar.getWind()
                                  ));
            WeatherImageLookupTable.WeatherImageIds ids = metar.getWeatherImages();
            // Chooses the day or night image. An id of -1 means there is no image, and INVISIBLE
            // hides the icon while keeping its space.
            int imageId = metar.getDaylight() ? ids.dayStandard : ids.nightStandard;
            if (imageId == -1)
            {
                iconView.setVisibility(View.INVISIBLE);
            }
            else
            {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(imageId);
            }
        }
        else
        {
            iconView.setVisibility(View.INVISIBLE);
            conditionsView.setText("--");
        }
        String alert = null;
        // ...and alert text
        if (info.nwsAlerts == null) {
            alert = "--";
            alertIconView.setVisibility(View.GONE);
        } else if (info.nwsAlerts != null && info.nwsAlerts.alerts != null
            && info.nwsAlerts.alerts.length > 0) {
            alert = info.nwsAlerts.alerts[0].type;
            alertIconView.setVisibility(View.VISIBLE);
        } else {
            alertIconView.setVisibility(View.GONE);
        }
        if (alert != null) {
            alertView.setText(alert);
            alertView.setVisibility(View.VISIBLE);
        }
        else
        {
            alertView.setVisibility(View.GONE);
        }
        activityBase.updateProgressBar();
    }

    @Override
    public View getInfoWindow(Marker marker) 
    {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) 
    {
        TiledProductsActivityBase.PlacePin pin = activityBase.pinMarkerIndex.get(marker);
        // When the marker has no pin, the views keep their previous content and this window is
        // still returned.
        if (pin != null)
        {
            updateCurrentConditions(pin);
        }
        return this;
    }
}
