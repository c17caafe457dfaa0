/*
 * Draws two ring charts and a rotating arrow for the current wind and humidity, with text for wind
 * speed, wind unit and humidity. The constructor inflates the layout and calls initPoPView, which
 * fills both charts with a 0/100 placeholder so they draw before any data arrives.
 * displayCurrentData checks its argument and posts a runnable; that runnable posts the
 * wind-and-humidity update and then the chart update, so both run later on the main looper in that
 * order. The wind unit and the accent color come from BaronForecast when each runnable runs.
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.common.internal.Preconditions;

import java.util.ArrayList;
import java.util.List;

final class CurrentPieView extends BaseDataView {
    private View view;

    private TextView windTextView;

    private TextView windUnitTextView;

    private TextView humidTextView;

    private ImageView windIcon;

    private PieChart windChart;

    private PieChart humidChart;

    public CurrentPieView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        view = null;
        // Set before inflating, so the inflated children are stacked vertically.
        setOrientation(LinearLayout.VERTICAL);

        view = LayoutInflater.from(context).inflate(R.layout.view_currentpie, this, true);

        humidChart = view.findViewById(R.id.pc_Humidity);
        windChart = view.findViewById(R.id.pc_WIND);
        humidTextView = (TextView) view.findViewById(R.id.tv_pieHumid);
        windTextView = (TextView) view.findViewById(R.id.tv_pieWind);
        windUnitTextView = (TextView) view.findViewById(R.id.tv_pieUnitWind);
        windIcon = (ImageView) view.findViewById(R.id.imageView);

        initPoPView();
    }

    private void initPoPView() {
        humidTextView.setText("---");
        windTextView.setText("---");
        windUnitTextView.setText("---");

        //humidity
        List<PieEntry> humEntries = new ArrayList<PieEntry>();
        // Each chart has two slices: the value and what remains up to 100. Values 0 and 100 draw a
        // ring that is all remainder.
        humEntries.add(new PieEntry(0));
        humEntries.add(new PieEntry(100));

        PieDataSet set = new PieDataSet(humEntries, null);
        set.setSliceSpace(1f);

        //wind
        List<PieEntry> windEntries = new ArrayList<PieEntry>();
        windEntries.add(new PieEntry(0));
        windEntries.add(new PieEntry(100));

        PieDataSet set1 = new PieDataSet(windEntries, null);
        set1.setSliceSpace(1f);


        int[] fillColors = null;

        // Colors follow the entry order: the scheme color fills the value slice and gray fills the
        // remainder. Color.parseColor throws IllegalArgumentException if it cannot parse the
        // scheme string.
        fillColors = new int[]{
                Color.parseColor(BaronForecast.getInstance().getColorScheme()),
                Color.rgb(80, 80, 80),
        };

        ArrayList<Integer> colors = new ArrayList<>();

        for (int c : fillColors) {
            colors.add(c);
        }
        set.setColors(colors);
        set1.setColors(colors);

        PieData data = new PieData(set);
        data.setValueFormatter(new MyValueFormatter());

        PieData data1 = new PieData(set1);
        data1.setValueFormatter(new MyValueFormatter());

        //set data to the pieChart
        humidChart.setData(data);
        windChart.setData(data1);

        humidChart.getLegend().setEnabled(false);
        windChart.getLegend().setEnabled(false);
        humidChart.setTouchEnabled(false);
        windChart.setTouchEnabled(false);
        // With a hole radius of 80 and a black hole color, the pie is drawn as a thin ring.
        humidChart.setHoleRadius(80f);
        humidChart.setHoleColor(getResources().getColor(R.color.black));
        windChart.setHoleRadius(80f);
        windChart.setHoleColor(getResources().getColor(R.color.black));
        humidChart.getDescription().setText("");
        windChart.getDescription().setText("");
        // invalidate makes both charts redraw with the data just set.
        humidChart.invalidate();
        windChart.invalidate();
    }

    public final void displayCurrentData(@NonNull final Condition metar) {
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Each helper posts again, so the real updates run on a later pass of the main
                // looper. Wind and humidity text run first, then the charts.
                displayWindAndHumidityData(metar);
                displayPoPData(metar);
            }
        });
    }

    public final void displayEmptyCurrentData() {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only the wind speed and humidity text are reset. The unit text, the arrow's
                // rotation and the charts keep their last state.
                windTextView.setText("---");

                humidTextView.setText("---");

            }
        });
    }

    private void displayPoPData(@NonNull final Condition metar) {
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                double humValue = 0;
                int[] fillColors;

                if (metar.relativeHumidity != null) {
                    // This runs after displayWindAndHumidityData, so the description set here
                    // replaces the percent text set there.
                    humidTextView.setText(metar.relativeHumidity.getDescription());
                    humValue = metar.relativeHumidity.getSourceValue();
                } else {
                    humidTextView.setText("---");
                }

                //humidity
                List<PieEntry> humEntries = new ArrayList<PieEntry>();
                // Example: humidity 65 gives slices of 65 and 35. With no humidity, humValue stays
                // 0 and the ring is all remainder.
                humEntries.add(new PieEntry((float) (humValue)));
                humEntries.add(new PieEntry((float) (100 - humValue)));

                PieDataSet set = new PieDataSet(humEntries, null);
                set.setSliceSpace(1f);

                //wind
                List<PieEntry> windEntries = new ArrayList<PieEntry>();
                // The wind chart is always rebuilt as 0 and 100, so it never shows a wind value;
                // only the text and the arrow show wind.
                windEntries.add(new PieEntry(0));
                windEntries.add(new PieEntry(100));

                PieDataSet set1 = new PieDataSet(windEntries, null);
                set1.setSliceSpace(1f);


                fillColors = new int[]{Color.parseColor(BaronForecast.getInstance().getColorScheme()), Color.rgb(80, 80, 80)};

                ArrayList<Integer> colors = new ArrayList<>();

                for (int c : fillColors) {
                    colors.add(c);
                }
                set.setColors(colors);
                set1.setColors(colors);

                PieData data = new PieData(set);
                data.setValueFormatter(new MyValueFormatter());

                PieData data1 = new PieData(set1);
                data1.setValueFormatter(new MyValueFormatter());

                //set data to the pieChart
                humidChart.setData(data);
                windChart.setData(data1);

                humidChart.setTouchEnabled(false);
                windChart.setTouchEnabled(false);

                humidChart.getLegend().setEnabled(false);
                windChart.getLegend().setEnabled(false);
                humidChart.setHoleRadius(80f);
                humidChart.setHoleColor(getResources().getColor(R.color.black));
                windChart.setHoleRadius(80f);
                windChart.setHoleColor(getResources().getColor(R.color.black));
                humidChart.getDescription().setText("");
                windChart.getDescription().setText("");
                humidChart.invalidate();
                windChart.invalidate();
            }
        });


    }

    private void displayWindAndHumidityData(@NonNull final Condition metar) {
        Preconditions.checkNotNull(metar, "metar cannot be null");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                Units windUnits = BaronForecast.getInstance().getWindUnits();

                // A missing speed or direction falls back to 0. The text then shows 0 and the
                // arrow turns as it would for direction 0.
                double windSpeed = 0;

                if (metar.windSpeed != null) {
                    windSpeed = metar.windSpeed.getValue(windUnits, windUnits);
                }

                float windDirection = 0;
                if (metar.windDirection != null) {
                    windDirection = (float) metar.windDirection.getSourceValue();
                }

                // Adds 180 degrees to the direction and, for inputs up to 359, wraps the result
                // back into 0 to 359. Example: 270 becomes 450 and then 90; 90 becomes 270.
                float toDegrees = 180;
                windDirection = windDirection + toDegrees;
                if (windDirection >= 360) {
                    windDirection = windDirection - 2 * toDegrees;
                }

                windTextView.setText(String.valueOf(Math.round(windSpeed)));

                windUnitTextView.setText(windUnits.getDescription());

                // The icon rotates about its own center and always starts from 0. Each update
                // therefore turns the arrow from its unrotated position to the new angle over 2.5
                // seconds, and setFillAfter keeps the final angle once the animation ends.
                RotateAnimation anim = new RotateAnimation(0.0f,
                        windDirection,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                anim.setDuration(2500);
                anim.setInterpolator(new LinearInterpolator());
                anim.setFillAfter(true);

                windIcon.startAnimation(anim);

                // Humidity string
                if (metar.relativeHumidity != null) {
                    double humidity = metar.relativeHumidity.getSourceValue();
                    // The cast drops the fraction, so 64.9 is shown as 64%.
                    humidTextView.setText((int) humidity + "%");
                } else {
                    humidTextView.setText("---");
                }
            }
        });
    }

    private void displayEmptyData() {

    }

    /**
     * Both charts use this formatter; it returns an empty string, so no numbers are drawn on the
     * slices.
     */
    private class MyValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return "";
        }


    }

}
