/*
 * Shows secondary current-weather details (cloud cover, visibility, dew point and pressure) and
 * sunrise and sunset times in text views inflated from one layout. Each display method posts its
 * work to the main thread, so callers may be on any thread, and fills its fields either from data
 * or with placeholders. Units and unit labels come from the forecast controller singleton at the
 * moment each posted task runs.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.google.android.gms.common.internal.Preconditions;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

final class CurrentAdvDataView extends BaseDataView {
    private TextView cloudCoverTextView;
    private TextView visibilityTextView;
    private TextView dewTextView;
    private TextView pressureTextView;
    private TextView sunriseTextView;
    private TextView sunsetTextView;

    /**
     * Shared by both sun text views; displaySunData resets its time zone before each use, and
     * every use runs on the main thread.
     */
    private SimpleDateFormat mDateFormat;

    public CurrentAdvDataView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.view_currentadvdata, this, true);

        sunriseTextView = (TextView) view.findViewById(R.id.tv_currentSunrise);
        sunsetTextView = (TextView) view.findViewById(R.id.tv_currentSunset);
        visibilityTextView = (TextView)view.findViewById(R.id.tv_currentVis);
        dewTextView = (TextView)view.findViewById(R.id.tv_currentDew);
        pressureTextView = (TextView)view.findViewById(R.id.tv_currentPressure);
        cloudCoverTextView = (TextView)view.findViewById(R.id.tv_cloudCover);
        // Follows the device's 24-hour setting: a time of 18:05 shows as "18:05", or with "h:mma"
        // in an English locale as "6:05PM", which displaySunData lowercases to "6:05pm".
        mDateFormat = new SimpleDateFormat((DateFormat.is24HourFormat(getContext()))? "HH:mm" : "h:mma");
    }

    /**
     * A null time zone falls back to the device default, so the times then show in device-local
     * time rather than the location's time.
     */
    public final void displaySunData(@NonNull final SunEvents mSunEvents, @Nullable final TimeZone timeZone) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                //Update time zone of the formatter
                if(mDateFormat != null){
                    mDateFormat.setTimeZone(timeZone != null ? timeZone : TimeZone.getDefault());
                }

                sunriseTextView.setText(mDateFormat.format(mSunEvents.riseTime).toLowerCase() + "");
                sunsetTextView.setText(mDateFormat.format(mSunEvents.setTime).toLowerCase() + "");
            }
        });
    }

    /**
     * Clears both sun times to empty text rather than to a placeholder.
     */
    public final void displayEmptySunData(){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                sunriseTextView.setText("");
                sunsetTextView.setText("");
            }
        });
    }

    public final void displayCurrentData(@NonNull final Condition metar) {
        // Throws at call time, before anything is posted, if metar is null.
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Units windUnit = BaronForecast.getInstance().getWindUnits();
                Units distance = BaronForecast.getInstance().getDistanceUnits();
                Units pressure = BaronForecast.getInstance().getPressureUnits();
                Units temp = BaronForecast.getInstance().getTemperatureUnits();

                // A missing cloud cover shows as 0%, not the ---% placeholder used by
                // displayEmptyCurrentData; "%.0f" rounds, so 37.6 shows as 38.
                double cloudCover = (metar.cloudCover != null)? metar.cloudCover.getSourceValue() : 0;
                cloudCoverTextView.setText("Cloud Cover: " + String.format("%.0f", cloudCover) + "%");

                if(metar.visibility != null) {
                    // The value is read in the configured distance unit and rounded once for
                    // display, and the label is chosen from that same whole number.
                    Double visDistance = metar.visibility.getValue(distance, distance);
                    visibilityTextView.setText("Visibility: " + Math.round(visDistance) + " " + BaronForecast.getInstance().getDistanceLabel(Math.round(visDistance)));
                } else {
                    visibilityTextView.setText("Visibility: --- " + BaronForecast.getInstance().getDistanceLabel(0.0));
                }

                if(metar.dewPoint != null) {
                    double dewpoint = metar.dewPoint.getValue(temp, temp);
                    dewTextView.setText("Dewpoint: " + Math.round(dewpoint) + "º");
                } else {
                    dewTextView.setText("Dewpoint: ---º");
                }


                if(metar.pressure != null) {
                    double pressureDouble = metar.pressure.getValue(pressure, pressure);
                    // Prints two decimals, so 29.921 shows as 29.92; String.format uses the
                    // default locale, so some locales print a comma as the separator.
                    pressureTextView.setText("Pressure: " + String.format("%.2f", pressureDouble) + " " + BaronForecast.getInstance().getPressureLabel(pressureDouble));
                } else {
                    // With no reading, the label is chosen for a value of 0, matching
                    // displayEmptyCurrentData.
                    pressureTextView.setText("Pressure: --- " +  BaronForecast.getInstance().getPressureLabel(Math.round(0.0f)));
                }
            }
        });
    }

    /**
     * Sets the same placeholders used when individual fields are missing, except cloud cover,
     * which shows ---% here instead of 0%.
     */
    public final void displayEmptyCurrentData() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cloudCoverTextView.setText("Cloud Cover: ---%");
                visibilityTextView.setText("Visibility: --- " + BaronForecast.getInstance().getDistanceLabel(0.0));
                dewTextView.setText("Dewpoint: ---º");
                pressureTextView.setText("Pressure: --- " +  BaronForecast.getInstance().getPressureLabel(Math.round(0.0f)));
            }
        });

    }
}
