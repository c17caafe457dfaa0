/*
 * Hosts a GraphView with three text buttons that switch it between forecast, precipitation and
 * wind charts. The latest list and zone are kept in fields, so a button press or updateMetrics can
 * redraw the same data with the current type. The active button takes the scheme colour while the
 * other two turn white.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;

import java.util.List;
import java.util.TimeZone;

final class MasterGraphView extends BaseDataView {

    private TextView forecastBtn;
    private TextView windBtn;
    private TextView precipBtn;
    private GraphView graphView;
    /**
     * Current chart type. The button handlers set it before calling a show method, and the
     * two-argument displayData reads it.
     */
    private GraphView.GraphType graphType = GraphView.GraphType.FORECAST;
    /**
     * Last data passed to displayData, replayed by the show methods and updateMetrics; null until
     * the first call.
     */
    @Nullable
    private List<HourlyForecast> mHourlyForecasts;
    @Nullable
    private TimeZone mTimeZone;

    public MasterGraphView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layoutView = inflater.inflate(R.layout.view_graph, this, true);

        final LinearLayout seperator = layoutView.findViewById(R.id.graph_seperator);
        seperator.setBackgroundColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
        graphView = layoutView.findViewById(R.id.graphView);

        forecastBtn = layoutView.findViewById(R.id.btn_forecast);
        // Only the forecast button starts in the scheme colour, matching the initial FORECAST
        // type; the others keep their layout colour.
        forecastBtn.setTextColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
        forecastBtn.setOnClickListener(view -> {
            // Pressing the button that is already active does nothing, so repeated taps cause no
            // redraw.
            if (graphType != GraphView.GraphType.FORECAST) {
                graphType = GraphView.GraphType.FORECAST;
                showForecast();
            }
        });

        precipBtn = layoutView.findViewById(R.id.btn_precip);
        precipBtn.setOnClickListener(view -> {
            if (graphType != GraphView.GraphType.PRECIP) {
                graphType = GraphView.GraphType.PRECIP;
                showPreciptation();
            }
        });

        windBtn = layoutView.findViewById(R.id.btn_wind);
        windBtn.setOnClickListener(view -> {
            if (graphType != GraphView.GraphType.WIND) {
                graphType = GraphView.GraphType.WIND;
                showWind();
            }
        });
    }

    /**
     * Each show method redraws with whatever type was set last, so graphType must be changed
     * before the call; calling a show method directly leaves the type unchanged.
     */
    public final void showForecast() {
        this.displayData(this.mHourlyForecasts, this.mTimeZone);
        forecastBtn.setTextColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
        precipBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
        windBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
    }

    public final void showPreciptation() {
        this.displayData(this.mHourlyForecasts, this.mTimeZone);
        forecastBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
        precipBtn.setTextColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
        windBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
    }

    public final void showWind() {
        this.displayData(this.mHourlyForecasts, this.mTimeZone);
        forecastBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
        precipBtn.setTextColor(this.getContext().getResources().getColor(R.color.white));
        windBtn.setTextColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
    }

    public final void displayData(@NonNull final List<HourlyForecast> hourlyForecasts, @NonNull final TimeZone timeZone, @NonNull final GraphView.GraphType graphType) {
        this.mHourlyForecasts = hourlyForecasts;
        this.mTimeZone = timeZone;

        // Stores the arguments first, then hands them to the graph on the main thread 100 ms
        // later. Several calls within that window each post their own redraw, which run in order.
        new Handler(Looper.getMainLooper()).postDelayed(() -> graphView.displayData(hourlyForecasts, timeZone, graphType), 100);
    }

    public final void displayData(@NonNull final List<HourlyForecast> hourlyForecasts, @NonNull final TimeZone timeZone) {
        this.displayData(hourlyForecasts, timeZone, this.graphType);
    }

    /**
     * Preparing the data again reads units from the shared configuration, so the chart picks up
     * changed temperature or wind units without new data.
     */
    public final void updateMetrics() {
        this.displayData(this.mHourlyForecasts, this.mTimeZone);
    }
}
