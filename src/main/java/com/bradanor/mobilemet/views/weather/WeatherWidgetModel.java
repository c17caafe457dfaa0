/*
 * Fills the home-screen weather widget's views from a saved location model. updateWeather checks,
 * in order, that a location exists, that device location is usable when the widget follows the
 * device, and that the coordinates are valid. It then asks for daily, hourly and current data in
 * one refresh. On success updateWeatherView writes current conditions, three hourly slots and
 * three daily slots. On failure, dashes and an error message replace them. The refreshing flag is
 * set before the request and cleared in both callbacks, so it blocks a second request while one is
 * pending, and no change reaches the screen until notifyWidgetOfUpdate pushes the views.
 */
package com.bradanor.mobilemet.views.weather;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;

import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Relies on the base class constructor having already loaded location, placeID and
 * isCurrentLocation and created remoteViews before any method here runs.
 */
public class WeatherWidgetModel extends WidgetModel {

    @Override
    public void updateWeather(final Context context, final CompletionHandler handler) {
        // The location is null when no usable saved location was found at construction; the method
        // then returns without calling the handler.
        if(location == null) {
            Logger.eLog(TAG, "WidgetID " + widgetID + " Not updating widget due to null location", context);
            return;
        }

        /* If the app no longer has GPS, tell the user */
        if(isCurrentLocation && !GPSManager.getInstance().hasGPS() && !GPSManager.getInstance().checkLocationAccess()) {
            // Reached only for a widget that follows the device when there is neither a fix nor
            // location access: updates are requested for later and the error replaces the weather.
            GPSManager.getInstance().startRequestedLocationUpdates(true);
            showError(context, "This widget's location is your current location but location permissions for this app are disabled or location services are disabled. Please fix to display correct weather data.");
            Logger.eLog(TAG, "Weather to display error for no GPS", context);
            return;
        }

        /* We were provided a nil GPS coordinate */
        if(isCurrentLocation && !GPSManager.getInstance().hasGPS() && GPSManager.getInstance().checkLocationAccess()) {
            // Access is granted but no fix exists yet, so updates are requested and the refresh
            // goes on with the stored coordinates.
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }

        // Runs before the coordinate check, so a fresh device fix can replace stored coordinates
        // that would otherwise be rejected.
        updateLocationIfDevice();

        if(!location.hasValidCoordinates()) {
            Logger.eLog(TAG, "WidgetID " + widgetID + " Not updating widget due to 0,0 coords", context);
            return;
        }

        /* If we have not started a refresh, then refresh the data */
        if(!refreshing) {
            // Only reached when no refresh is pending; otherwise the call does nothing and the
            // handler is not called.
            Logger.eLog(TAG, "Updating weather from API, Location is " + (location==null?"null":"not null") + " with coordinates (" + location.getLatitude() + "," + location.getLongitude() + "), and isCurrentLocation: " + (isCurrentLocation?"true":"false"), context);

            if(isCurrentLocation) {
                Logger.eLog(TAG, "Geocoding Name...", context);
                // The place name is pushed at once, so a device-following widget shows the new
                // name before the weather data arrive.
                location.geocodeName(true, context);
                updatePlaceName();
                /* Push the place name to the widget */
                notifyWidgetOfUpdate(context);
            }

            // Set before the request starts, so any updateWeather call made while it is pending
            // skips the fetch.
            refreshing = true;
            Logger.eLog(TAG, "Starting data refresh for widget " + widgetID + "...", context);

            // All three data types are requested together, so one callback covers current
            // conditions and both forecast lists.
            List<BSWeatherLocationModel.BSWeatherType> types = new ArrayList<>();
            types.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.HOURLY_FORECAST);
            types.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);

            location.refreshWeatherData(types, true, new CompletionHandler() {
                @Override
                public void onSuccess() {
                    // The flag is cleared before the views are drawn, so a refresh started from
                    // the handler is not blocked.
                    refreshing = false;
                    Logger.eLog(TAG, "Data refresh was successful for widget " + widgetID + ".", context);
                    updateWeatherView(context);
                    handler.onSuccess();
                }

                @Override
                public void onFailure(Throwable ex) {
                    // Placeholders are written first so stale numbers are not left behind the
                    // error; showError already pushes, and the later notify pushes the same views
                    // again.
                    showPlaceholders();
                    refreshing = false;
                    showError(context, "There was an error fetching weather data for this location. Please try again later.");
                    notifyWidgetOfUpdate(context);
                    handler.onFailure(ex);
                }
            });
        }
    }

    /**
     * The error text is cleared and the weather layout shown and pushed first, then each section
     * is filled, and the final push at the end sends the filled values.
     */
    public void updateWeatherView(Context context) {
        /* Show the weather view and hide the error text */
        remoteViews.setViewVisibility(R.id.weatherLayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.error_text, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.error_text, "");
        notifyWidgetOfUpdate(context);

        updatePlaceName();

        String temperatureString = "---";
        Condition condition = location.getCondition();
        // With no current conditions, the current icon and temperature keep whatever they last
        // showed.
        if(condition == null){
            Logger.eLog(TAG, "Widget didnt find metar data", ApplicationContextManager.getInstance().getAppContext());
        } else {
            /* Update the current weather data*/
            Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();

            remoteViews.setViewVisibility(R.id.current_weatherIcon, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.current_tempText, View.VISIBLE);

            if (condition.temperature != null) {
                // The value is rounded to a whole number in the user's chosen units; for example
                // 21.6 becomes "22º".
                temperatureString = Math.round(condition.temperature.getValue(tempUnits, tempUnits)) + "º";
                remoteViews.setTextViewText(R.id.current_tempText, temperatureString);
            } else {
                temperatureString = "---";
                remoteViews.setTextViewText(R.id.current_tempText, temperatureString);
            }

            try {
                // The second argument asks for the night icon when the condition is not daylight;
                // -1 means no icon exists for the code, and the icon is then hidden.
                int iconResourceID = ImageUtil.getSybeMexIcon(condition.weatherCodeValue, !condition.daylight);
                if (iconResourceID != -1) {
                    remoteViews.setImageViewResource(R.id.current_weatherIcon, iconResourceID);
                }
                remoteViews.setViewVisibility(R.id.current_weatherIcon, iconResourceID != -1 ? View.VISIBLE : View.INVISIBLE);
                remoteViews.setImageViewResource(R.id.current_weatherIcon, iconResourceID);
            } catch (Exception ex) {
                // Any failure in the lookup hides the icon instead of leaving an old one visible.
                remoteViews.setViewVisibility(R.id.current_weatherIcon, View.INVISIBLE);
            }
        }

        List<HourlyForecast> hours = location.getHourlyForecasts();

        // Hourly slots are filled only when at least three hours exist; with fewer, the slots keep
        // their earlier contents.
        if (hours.size() >= 3) {
            updateHourForecast(0, hours.get(0));
            updateHourForecast(1, hours.get(1));
            updateHourForecast(2, hours.get(2));
        }

        List<DailyForecast> days = location.getDailyForecasts();

        // Daily slots start at index 1, and each pairs one day's high with the next day's low.
        // With five entries the slots get (1,2), (2,3) and (3,4), so index 4 is the last one read.
        if (days.size() >= 5) {
            updateDayForecast(0, days.get(1), days.get(2));
            updateDayForecast(1, days.get(2), days.get(3));
            updateDayForecast(2, days.get(3), days.get(4));
        }

        /* Hide Progress Bar */
        remoteViews.setViewVisibility(R.id.progress_spinner, View.INVISIBLE);

        // Pushes everything written since the first push above, including the hidden spinner.
        notifyWidgetOfUpdate(context);
    }

    /**
     * Slot index 0 and 1 pick the first two views, and any other value falls to the third slot.
     */
    private void updateHourForecast(int i, HourlyForecast forecast) {

        int tempID;
        switch (i) {
            case 0:
                tempID = R.id.hourOne_tempText;
                break;
            case 1:
                tempID = R.id.hourTwo_tempText;
                break;
            default:
                tempID = R.id.hourThree_tempText;
                break;
        }

        Units units = BaronForecast.getInstance().getTemperatureUnits();

        String tempText;
        if (forecast.temperature != null) {
            tempText = Math.round(forecast.temperature.getValue(units, units)) + "º";
            remoteViews.setTextViewText(tempID, tempText);
        } else {
            tempText = "---";
            remoteViews.setTextViewText(tempID, tempText);
        }

        int dateID;
        switch (i) {
            case 0:
                dateID = R.id.hourOne_dateText;
                break;
            case 1:
                dateID = R.id.hourTwo_dateText;
                break;
            default:
                dateID = R.id.hourThree_dateText;
                break;
        }

        String dateText;
        if (forecast.validBegin != null) {
            Date today = forecast.validBegin;
            // The hour is formatted in the location's own time zone, not the device's, so a
            // forecast starting at 15:00 there shows as "3 PM".
            SimpleDateFormat format = new SimpleDateFormat("h a");
            format.setTimeZone(location.getTimezone());
            dateText = format.format(today);
            remoteViews.setTextViewText(dateID, dateText);
        } else {
            dateText = "---";
            remoteViews.setTextViewText(dateID, dateText);
        }

        int weatherID;
        switch (i) {
            case 0:
                weatherID = R.id.hourOne_weatherIcon;
                break;
            case 1:
                weatherID = R.id.hourTwo_weatherIcon;
                break;
            default:
                weatherID = R.id.hourThree_weatherIcon;
                break;
        }

        try {
            int iconResourceID = ImageUtil.getSybeMexIcon(forecast.weatherCodeValue, !forecast.daylight);
            if (iconResourceID != -1) {
                remoteViews.setImageViewResource(weatherID, iconResourceID);
            }
            remoteViews.setViewVisibility(weatherID, iconResourceID != -1 ? View.VISIBLE : View.INVISIBLE);
            remoteViews.setImageViewResource(weatherID, iconResourceID);
        } catch (Exception ex) {
            remoteViews.setViewVisibility(weatherID, View.INVISIBLE);
        }
    }

    /**
     * Builds "high | low" from two different days, for example a high of 78.4 and a next-day low
     * of 65.5 give "78º | 66º"; a missing value shows as "--".
     */
    private void updateDayForecast(int i, DailyForecast thisDay, DailyForecast nextDay) {

        int tempID;
        switch (i) {
            case 0:
                tempID = R.id.dayOne_tempText;
                break;
            case 1:
                tempID = R.id.dayTwo_tempText;
                break;
            default:
                tempID = R.id.dayThree_tempText;
                break;
        }

        Units units = BaronForecast.getInstance().getTemperatureUnits();

        String tempText = "";
        if (thisDay.temperatureMax != null) {
            tempText = Math.round(thisDay.temperatureMax.getValue(units, units)) + "º | ";
        } else {
            tempText = "-- | ";
        }

        if (nextDay.temperatureMin != null) {
            tempText += Math.round(nextDay.temperatureMin.getValue(units, units)) + "º";
        } else {
            tempText += "--";
        }

        remoteViews.setTextViewText(tempID, tempText);

        int dateID;
        switch (i) {
            case 0:
                dateID = R.id.dayOne_dateText;
                break;
            case 1:
                dateID = R.id.dayTwo_dateText;
                break;
            default:
                dateID = R.id.dayThree_dateText;
                break;
        }

        String dateText;

        // Expects daytimeForecast to be non-null; only its start time is checked for null.
        if (thisDay.daytimeForecast.validBegin != null) {
            Date today = thisDay.daytimeForecast.validBegin;
            // The short weekday name is formatted in the location's time zone and upper-cased, so
            // a date gives "MON" or "TUE".
            SimpleDateFormat dayFormat = new SimpleDateFormat("EEE");
            dayFormat.setTimeZone(location.getTimezone());

            String day = dayFormat.format(today).toUpperCase();

            dateText = day;
            remoteViews.setTextViewText(dateID, dateText);
        } else {
            dateText = "---";
            remoteViews.setTextViewText(dateID, dateText);
        }

        int weatherID;
        switch (i) {
            case 0:
                weatherID = R.id.dayOne_weatherIcon;
                break;
            case 1:
                weatherID = R.id.dayTwo_weatherIcon;
                break;
            default:
                weatherID = R.id.dayThree_weatherIcon;
                break;
        }

        try {
            // Daily slots always ask for the daytime icon.
            int iconResourceID = ImageUtil.getSybeMexIcon(thisDay.daytimeForecast.weatherCodeValue, false);
            if (iconResourceID != -1) {
                remoteViews.setImageViewResource(weatherID, iconResourceID);
            }
            remoteViews.setViewVisibility(weatherID, iconResourceID != -1 ? View.VISIBLE : View.INVISIBLE);
            remoteViews.setImageViewResource(weatherID, iconResourceID);
        } catch (Exception ex) {
            remoteViews.setViewVisibility(weatherID, View.INVISIBLE);
        }
    }

    /**
     * Resets every slot to dashes or empty text and hides all icons, but does not push; the caller
     * must call notifyWidgetOfUpdate afterwards.
     */
    final void showPlaceholders() {
        remoteViews.setViewVisibility(R.id.current_weatherIcon, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.current_tempText, "---");

        /* Days */
        remoteViews.setViewVisibility(R.id.dayOne_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.dayTwo_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.dayThree_weatherIcon, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.dayOne_dateText, "");
        remoteViews.setTextViewText(R.id.dayTwo_dateText, "");
        remoteViews.setTextViewText(R.id.dayThree_dateText, "");
        remoteViews.setTextViewText(R.id.dayOne_tempText, "--");
        remoteViews.setTextViewText(R.id.dayTwo_tempText, "--");
        remoteViews.setTextViewText(R.id.dayThree_tempText, "--");

        /* Hours */
        remoteViews.setViewVisibility(R.id.hourOne_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.hourTwo_weatherIcon, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.hourThree_weatherIcon, View.INVISIBLE);
        remoteViews.setTextViewText(R.id.hourOne_dateText, "");
        remoteViews.setTextViewText(R.id.hourTwo_dateText, "");
        remoteViews.setTextViewText(R.id.hourThree_dateText, "");
        remoteViews.setTextViewText(R.id.hourOne_tempText, "--");
        remoteViews.setTextViewText(R.id.hourTwo_tempText, "--");
        remoteViews.setTextViewText(R.id.hourThree_tempText, "--");
    }

    /**
     * Hides the whole weather layout, puts "Error" in the place-name field and pushes at once, so
     * the message shows even if nothing else is pushed later.
     */
    private void showError(Context context, String errorMessage) {
        remoteViews.setViewVisibility(R.id.weatherLayout, View.INVISIBLE);
        remoteViews.setViewVisibility(R.id.error_text, View.VISIBLE);
        remoteViews.setTextViewText(R.id.placeName, "Error");
        remoteViews.setTextViewText(R.id.error_text, errorMessage);
        notifyWidgetOfUpdate(context);
    }


    /**
     * Only sets the text; the change shows at the next push.
     */
    private void updatePlaceName() {
        String placeNameText = String.format(Locale.US, "%s", location.getActualName());
        remoteViews.setTextViewText(R.id.placeName, placeNameText);
    }

    /**
     * Kept only in memory for this model instance, so a new instance starts with no refresh
     * pending.
     */
    boolean refreshing = false;

    /**
     * The base constructor has loaded the saved location before this runs; when none was found the
     * slots show dashes, and updateIntents then wires the buttons and pushes the views,
     * placeholders included.
     */
    WeatherWidgetModel(Context context, int widgetID) {
        super(context, widgetID);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);

        if (location == null) {
            showPlaceholders();
        }
        updateIntents(context, manager);
    }
}
