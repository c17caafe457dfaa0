/*
 * Builds the info-window contents for one point on a hurricane hunter aircraft's track, using a
 * shared layout with the title and both images hidden. All details go into the subtitle. The
 * aircraft supplies the flight id, and the point supplies altitude, wind speed and time, each
 * added only when it is non-null. The context given to the constructor is the one used to inflate
 * every window.
 */
package com.bradanor.velocityweather.Map.Layers.HurricaneHunters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunter;
import com.bradanor.velocityweather.Core.Models.Tropical.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.bradanor.velocityweather.R;
import com.bradanor.velocityweather.Utilities.Preconditions;

import java.text.SimpleDateFormat;
import java.util.Locale;

final class HurricaneHunterInfoWindowAdapter implements HurricaneHuntersContract.InfoWindowAdapter {

    /**
     * Formats the point time as a short weekday and a 12-hour clock, for example "Tue 3:05 PM".
     * Locale.US keeps day and AM/PM names in English whatever the device locale. Being static, one
     * instance serves all adapters.
     */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("E h:mm aa", Locale.US);
    private Context context;

    HurricaneHunterInfoWindowAdapter(@NonNull final Context context) {
        Preconditions.checkNotNull(context, "context cannot be null");
        this.context = context;
    }

    @Nullable
    @Override
    public final View getInfoWindow(@NonNull final HurricaneHunter hurricaneHunter, @NonNull final HurricaneHunterPoint point) {
        // No custom window is built here, so a point's details come only from getInfoContents.
        return null;
    }

    @Nullable
    @Override
    public final View getInfoContents(@NonNull final HurricaneHunter hurricaneHunter, @NonNull final HurricaneHunterPoint point) {
        Preconditions.checkNotNull(hurricaneHunter, "hurricaneHunter cannot be null");
        Preconditions.checkNotNull(point, "point cannot be null");


        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.wm_info_window_layout, null);

        TextView titleTV = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_title);
        titleTV.setVisibility(View.GONE);
        TextView subtitleTV = (TextView) v.findViewById(R.id.wm_infoWindow_TextView_subtitle);

        // The flight id line always comes first, and each later line starts with a newline. A
        // point with only a time therefore yields two lines: the flight id, then "Data: ...".
        String infoWindowString = "Flight ID: " + hurricaneHunter.aircraftId;

        if (point.altitude != null) {
            infoWindowString += "\nAltitude: " + point.altitude.getDescription(Units.Meter, Units.Foot);
        }

        if (point.windSpeed != null) {
            infoWindowString += "\nWind Speed: " + point.windSpeed.getDescription(Units.MeterPerSecond, Units.MilePerHour);
        }

        if (point.time != null) {
            infoWindowString += "\nData: " + timeFormat.format(point.time);
        }

        subtitleTV.setText(infoWindowString);

        ImageView weatherImageView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_weatherImage);
        weatherImageView.setVisibility(View.GONE);

        ImageView arrowImageView = (ImageView) v.findViewById(R.id.wm_infoWindow_ImageView_arrowImage);
        arrowImageView.setVisibility(View.GONE);

        return v;
    }
}
