/*
 * Builds a vertical list of daily forecast rows, each with a day half and a night half. updateData
 * posts to the main thread, clears the list container and inflates one row per entry through
 * getView, passing along the next entry so the night half can show the following day's minimum.
 * getView fills the text, temperature, precipitation and icon fields, and hides any half whose
 * forecast or weather code is missing. getDaytimeString picks a relative label using isToday and
 * isTomorrow. Both SimpleDateFormat fields are shared by every row, and getDaytimeString changes
 * the weekday formatter's time zone, which stays changed for later formatting.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.bradanor.mobilemet.utils.images.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class ForecastView extends BaseDataView {

    /**
     * Container that receives one inflated row per forecast entry; it is emptied at the start of
     * every non-empty update.
     */
    private LinearLayout forecastListView;
    /**
     * Formats a full weekday name. It is passed into getDaytimeString, which sets its time zone,
     * so the next row's title is formatted in the zone last set there (the device default before
     * any such call).
     */
    @NonNull
    SimpleDateFormat srcFmt;
    /**
     * Month/day/year formatter; no time zone is ever set on it here, so dates are rendered in the
     * device default zone.
     */
    @NonNull
    SimpleDateFormat dateFmt;

    public ForecastView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        final View layoutView = inflater.inflate(R.layout.view_forecast, this, true);

        final View seperatorView = layoutView.findViewById(R.id.forecast_seperator);
        // The separator colour comes from the shared BaronForecast colour string; Color.parseColor
        // throws IllegalArgumentException if that string is not a parseable colour.
        seperatorView.setBackgroundColor(Color.parseColor(BaronForecast.getInstance().getColorScheme()));
        forecastListView = layoutView.findViewById(R.id.lv_forecast);

        srcFmt = new SimpleDateFormat("EEEE");
        dateFmt = new SimpleDateFormat("MM/dd/yyyy");
    }

    public final void updateData(@NonNull final List<DailyForecast> dailyForecasts, @NonNull final TimeZone timeZone) {
        // Row building touches views, so it runs on the main looper whatever thread the caller is
        // on. The list is read when the runnable runs, not when it is posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // An empty list returns before removeAllViews, so the rows from the previous
                // update stay on screen.
                if (dailyForecasts.isEmpty()) {
                    return;
                }

                forecastListView.removeAllViews();

                for (int i = 0; i < dailyForecasts.size(); i++) {

                    final DailyForecast today = dailyForecasts.get(i);

                    // The last entry has no successor, so getView shows "---" for its night low.
                    // Example: three days give the pairs (0,1), (1,2) and (2,null).
                    DailyForecast tomorrow = null;

                    if (dailyForecasts.size() > i+1) {
                        tomorrow = dailyForecasts.get(i+1);
                    }

                    View view = getView(today, tomorrow, timeZone);
                    forecastListView.addView(view);
                }
            }
        });
    }

    /**
     * Inflates one row with attachToRoot false, so the caller adds it to the list container; this
     * view serves only to generate layout parameters.
     */
    public final View getView(DailyForecast today, DailyForecast tomorrow, TimeZone timeZone) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View ll = inflater.inflate(R.layout.rowview_forecast, this, false);

        TextView titleTV = ll.findViewById(R.id.tv_ForecastTitle);
        TextView dateTV = ll.findViewById(R.id.tv_ForecastDate);

        TextView dayTitleTV = ll.findViewById(R.id.tv_TitleDay);
        TextView dayConditionTV = ll.findViewById(R.id.tv_forecastConditionDay);
        TextView dayDetailsTV = ll.findViewById(R.id.tv_forecastDetails);
        TextView highTV = ll.findViewById(R.id.tv_forecastHigh);
        TextView dayPrecipTV = ll.findViewById(R.id.tv_forecastPrecipDay);
        ImageView dayIcon = ll.findViewById(R.id.iv_forecastIconDay);

        TextView nightTitleTV = ll.findViewById(R.id.tv_TitleNight);
        TextView nightConditionTV = ll.findViewById(R.id.tv_forecastConditionNight);
        TextView nightDetailsTV = ll.findViewById(R.id.tv_forecastDetailsNight);
        TextView lowTV = ll.findViewById(R.id.tv_forecastLow);
        TextView nightPrecipTV = ll.findViewById(R.id.tv_forecastPrecipNight);
        ImageView nightIcon = ll.findViewById(R.id.iv_forecastIconNight);

        // Units are read from the shared configuration each time a row is built, so a later update
        // reflects any change to that setting.
        Units units = BaronForecast.getInstance().getTemperatureUnits();

        DailyForecast.Forecast daytimeForecast = today.daytimeForecast;

        // The day half is filled only when there is a daytime forecast with a weather code.
        // Otherwise the day block and separator are hidden, and the row title and date keep their
        // layout defaults.
        if (daytimeForecast != null && daytimeForecast.weatherCodeValue != null) {

            titleTV.setText(srcFmt.format(today.daytimeForecast.validBegin));
            dateTV.setText(dateFmt.format(today.daytimeForecast.validBegin));
            dayTitleTV.setText(getDaytimeString(daytimeForecast, timeZone, false, srcFmt));
            dayConditionTV.setText(daytimeForecast.weatherCodeText);

            // Detail text prefers description, then text, then a combined "Day:"/"Night:" summary
            // made from the weather code texts and separated by two line separators. If all three
            // are null, the field keeps its layout default.
            if (daytimeForecast.description != null) {
                dayDetailsTV.setText(today.daytimeForecast.description);
            }
            else if (daytimeForecast.text != null) {
                dayDetailsTV.setText(today.daytimeForecast.text);
            }
            else if (daytimeForecast.weatherCodeText != null) {
                String forecast = "Day:  " + today.daytimeForecast.weatherCodeText + (today.nighttimeForecast != null ? System.getProperty("line.separator") + System.getProperty("line.separator") + "Night:  " + today.nighttimeForecast.weatherCodeText : "");
                dayDetailsTV.setText(forecast);
            }

            // Rounds the daily maximum to the nearest whole number and appends the º symbol, e.g.
            // 71.6 becomes "72º".
            highTV.setText(Math.round(today.temperatureMax.getValue(units, units)) + "\u00ba");

            // Shows the rounded source probability with a percent sign, e.g. 34.5 gives "35%"; a
            // missing probability shows "--- %".
            if (daytimeForecast.precipitationProbability != null) {
                dayPrecipTV.setText(Math.round(daytimeForecast.precipitationProbability.getSourceValue()) + "%");
            } else {
                dayPrecipTV.setText("--- %");
            }

            dayIcon.setImageResource(ImageUtil.getSybeMexIcon(daytimeForecast.weatherCodeValue, false));
        }
        else {
            RelativeLayout rl = ll.findViewById(R.id.tv_ForecastDayView);
            rl.setVisibility(GONE);

            LinearLayout ll2 = ll.findViewById(R.id.tv_ForecastSepView);

            ll2.setVisibility(GONE);
        }

        // The night half follows the same rules as the day half, except that its detail fallback
        // is just the weather code text.
        DailyForecast.Forecast nighttimeForecast = today.nighttimeForecast;

        if (nighttimeForecast != null && nighttimeForecast.weatherCodeValue != null) {
            nightTitleTV.setText(getDaytimeString(nighttimeForecast, timeZone, true, srcFmt));
            nightConditionTV.setText(nighttimeForecast.weatherCodeText);

            if (nighttimeForecast.description != null) {
                nightDetailsTV.setText(nighttimeForecast.description);
            }
            else if (nighttimeForecast.text != null) {
                nightDetailsTV.setText(nighttimeForecast.text);
            }
            else if (nighttimeForecast.weatherCodeText != null) {
                nightDetailsTV.setText(nighttimeForecast.weatherCodeText);
            }

            // The night low comes from the next list entry's minimum temperature, not from this
            // entry's.
            if (tomorrow != null) {
                lowTV.setText(Math.round(tomorrow.temperatureMin.getValue(units,
                        units)) + "\u00ba");
            }
            else {
                lowTV.setText("---");
            }

            if (nighttimeForecast.precipitationProbability != null) {
                nightPrecipTV.setText(Math.round(today.nighttimeForecast.precipitationProbability.getSourceValue()) + "%");
            }
            else {
                nightPrecipTV.setText("--- %");
            }

            nightIcon.setImageResource(ImageUtil.getSybeMexIcon(nighttimeForecast.weatherCodeValue, true));
        }
        else {
            RelativeLayout rl = ll.findViewById(R.id.tv_ForecastNightView);
            rl.setVisibility(GONE);

            LinearLayout ll2 = ll.findViewById(R.id.tv_ForecastSepView);
            ll2.setVisibility(GONE);
        }

        return ll;
    }

    /**
     * Returns "Today"/"Tonight" or "Tomorrow"/"Tomorrow Night" when validBegin falls on the
     * current or next calendar day in the given zone. Otherwise it returns the weekday name, with
     * " Night" appended for night halves, e.g. "Friday Night".
     */
    private String getDaytimeString(@NonNull DailyForecast.Forecast forecast, @NonNull TimeZone timeZone, final Boolean isNight, SimpleDateFormat srcFmt) {
        final Date date = forecast.validBegin;

        if (this.isToday(date, timeZone)) {
            if (isNight) {
                return "Tonight";
            }
            else {
                return "Today";
            }
        }
        else if (this.isTomorrow(date, timeZone)) {
            if (isNight) {
                return "Tomorrow Night";
            }
            else {
                return "Tomorrow";
            }
        }

        // This mutates the shared formatter passed in, so the new zone outlives the call.
        srcFmt.setTimeZone(timeZone);
        String str = srcFmt.format(date);

        if (isNight) {
            str += " Night";
        }

        return str;
    }

    /**
     * Compares day of month, month and year of the current instant and of the date, both read in
     * the given zone; time of day is ignored. Example: 02:00 UTC read in a UTC-5 zone falls on the
     * previous calendar day.
     */
    private boolean isToday(@NonNull Date date, @NonNull TimeZone timeZone) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeZone(timeZone);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.setTimeZone(timeZone);

        if (todayCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH) &&
                todayCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) &&
                todayCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Same comparison as isToday, but against the current instant moved forward one day. The day
     * is added while the calendar is still in the default zone, and the given zone is set before
     * the fields are read.
     */
    private boolean isTomorrow(@NonNull Date date, @NonNull TimeZone timeZone) {
        Calendar todayCal = Calendar.getInstance();
        todayCal.add(Calendar.DAY_OF_YEAR, +1);
        todayCal.setTimeZone(timeZone);

        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.setTimeZone(timeZone);

        if (todayCal.get(Calendar.DAY_OF_MONTH) == dateCal.get(Calendar.DAY_OF_MONTH) &&
                todayCal.get(Calendar.MONTH) == dateCal.get(Calendar.MONTH) &&
                todayCal.get(Calendar.YEAR) == dateCal.get(Calendar.YEAR)) {

            return true;
        }
        else {
            return false;
        }
    }
}
