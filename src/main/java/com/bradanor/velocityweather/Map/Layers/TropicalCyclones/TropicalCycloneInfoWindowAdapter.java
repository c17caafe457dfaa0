/*
 * Builds the contents view of a map info window for one point on a tropical cyclone track.
 * getInfoContents inflates a shared layout, hides its two image views, puts the cyclone name in
 * the title and builds a multi-line subtitle from the point's fields, adding cyclone-wide pressure
 * and movement lines only in one case. getInfoWindow supplies no view of its own.
 */
package com.bradanor.velocityweather.Map.Layers.TropicalCyclones;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclone;
import com.bradanor.velocityweather.Core.Models.Tropical.TropicalCyclonePoint;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class TropicalCycloneInfoWindowAdapter implements TropicalCyclonesContract.InfoWindowAdapter
{
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);

    private Context context;

    /**
     * The context is kept only to reach the layout inflater each time a view is built.
     */
    TropicalCycloneInfoWindowAdapter(@NonNull Context context)
    {
        Preconditions.checkNotNull(context, "context cannot be null");
        this.context = context;
    }

    /**
     * Builds a new view on every call, so nothing is reused between markers.
     */
    @Override
    @Nullable
    public final View getInfoContents(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point)
    {
        // Getting the info window for the marker
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.wm_info_window_layout, null);
        TextView infoWindowTitle = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_title);
        TextView infoWindowSubtitle = (TextView) view.findViewById(R.id.wm_infoWindow_TextView_subtitle);
        ImageView infoImage = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        ImageView infoArrow = (ImageView) view.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        // Setting up the infoWindow with current's marker info
        infoImage.setVisibility(View.GONE);
        infoArrow.setVisibility(View.GONE);

        infoWindowTitle.setText(cyclone.name);

        String description = "Category: " + point.classificationText;
        LatLng coordinate = point.coordinate;
        // Example: latitude -12.6 and longitude 145.3 give "13S 145E", because the absolute value
        // is rounded to whole degrees and the sign picks the letter. A value of exactly 0 fails
        // the "> 0" test, so it shows as S or W.
        description += "\nLocation: " + String.format(Locale.US, "%.0f%s %.0f%s", Math.abs(coordinate.latitude), coordinate.latitude > 0 ? "N" : "S", Math.abs(coordinate.longitude), coordinate.longitude > 0 ? "E" : "W");
        // Each wind line is added only when that value is present, so a point without wind data
        // still gets a valid description.
        if(point.windMaxSustained != null){
            description += "\nWind Speed: " + point.windMaxSustained.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }
        if(point.windGust != null){
            description += "\nGust: " + point.windGust.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // Pressure and movement come from the cyclone, not from the point, and are shown only for
        // points whose type is 1 and only when both values are present. If either one is missing,
        // both lines are left out.
        if(point.type == 1 && cyclone.pressure != null && cyclone.speed != null) {
            description += "\nPressure: " + cyclone.pressure.getDescription();
            description += "\nMovement: " + cyclone.getWindDirectionDescription() + "-" + cyclone.speed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        // Example: "Mon 3:05 PM", with the short day name, an unpadded 12-hour hour and an AM/PM
        // marker.
        description += "\nTime: " + new SimpleDateFormat("EEE h:mm aa", Locale.US).format(point.time);


        infoWindowSubtitle.setText(description);
        return view;
    }

    /**
     * Always returns null; getInfoContents is the only method here that builds a view.
     */
    @Override
    @Nullable
    public final View getInfoWindow(@NonNull TropicalCyclone cyclone, @NonNull TropicalCyclonePoint point)
    {
        return null;
    }
}
