/*
 * Holds one coordinate, the last fetched copy of seven weather data sets, and a fetch timestamp
 * for each set. Each refresh method first checks its timestamp through fresh. It then records the
 * coordinate it asks for and starts an asynchronous weather API call. The reply is stored and
 * stamped only if the coordinate has not changed since. setCoordinate zeroes every timestamp, so
 * the next refresh of each set always fetches. A failed call leaves both the old data and its
 * timestamp in place.
 */
package com.sybemex.forecastsdk.models;

import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhaseArray;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEventsArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecastArray;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecastArray;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.NWS.AlertArray;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.UIThreadAPICallback;
import com.bradanor.velocityweather.Core.VelocityWeatherAPI;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The weather data sets of one coordinate, each fetched from the weather API on request. Without
 * force, a data set younger than MAX_AGE_MS is kept and the callback fires at once. Answers
 * arrive on the main thread, where the location model counts them and its listeners draw.
 */
public class BSWeatherModel {
    /**
     * Receives null after a reply is stored, kept or dropped, and receives the error on failure. A
     * null argument therefore only means the request has finished, not that the data was replaced.
     */
    public interface RequestCallback {
        void onComplete(Throwable exception);
    }

    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    private static final long MAX_AGE_MS = 10 * 60 * 1000;
    /**
     * Days requested by refreshDailyForecast; refreshTodaysForecast asks for one day instead.
     */
    private static final int DAILY_DAYS = 7;
    private static final int HOURLY_HOURS = 24;

    private LatLng coordinate;
    private List<DailyForecast> dailyForecasts = new ArrayList<>();
    private List<HourlyForecast> hourlyForecasts = new ArrayList<>();
    private List<Alert> alerts = new ArrayList<>();
    private SunEvents sunEvents;
    private Condition condition;
    private DailyForecast todayForecast;
    private MoonPhase moonPhase;
    /**
     * Epoch milliseconds of the last stored reply for each set. 0 means never fetched, or reset by
     * setCoordinate.
     */
    private long dailyTime, hourlyTime, alertsTime, sunTime, conditionTime, todayTime, moonTime;

    public BSWeatherModel(LatLng coordinate) {
        this.coordinate = coordinate;
    }

    /**
     * Replaces the coordinate without clearing the stored data. The getters keep returning the old
     * place's sets until each refresh completes, and the zeroed timestamps make those refreshes
     * fetch even without force.
     */
    public void setCoordinate(double lat, double lon) {
        coordinate = new LatLng(lat, lon);
        dailyTime = hourlyTime = alertsTime = sunTime = conditionTime = todayTime = moonTime = 0;
    }

    /**
     * Each refresh replaces the list with a new one, so a reference held by a caller keeps the
     * older data.
     */
    public List<DailyForecast> getDailyForecasts() {
        return dailyForecasts;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        return hourlyForecasts;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public SunEvents getSunEvents() {
        return sunEvents;
    }

    public Condition getCondition() {
        return condition;
    }

    public DailyForecast getTodayForecast() {
        return todayForecast;
    }

    public MoonPhase getMoonPhase() {
        return moonPhase;
    }

    /**
     * True only when force is null or false, a fetch has happened, and that fetch is less than
     * MAX_AGE_MS old. For example, stored at t and asked at t+540000 gives 540000 < 600000, so the
     * data is kept; asked at t+600000, the difference is not less, so it is fetched again. force
     * true always fetches.
     */
    private static boolean fresh(Boolean force, long time) {
        return (force == null || !force) && time != 0 && System.currentTimeMillis() - time < MAX_AGE_MS;
    }

    public void refreshDailyForecast(String country, String state, Boolean force, final RequestCallback callback) {
        if (fresh(force, dailyTime)) { callback.onComplete(null); return; }
        // Captured so that a reply arriving after setCoordinate can be recognized; LatLng.equals
        // compares latitude and longitude.
        final LatLng requested = coordinate;
        VelocityWeatherAPI.forecast().getDailyForecasts(coordinate, DAILY_DAYS).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {
            @Override
            public void onResponse(@NonNull DailyForecastArray response) {
                // A reply for an older coordinate is neither stored nor stamped, but the callback
                // still fires with null, so the request still counts as finished.
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                // Copies the reply into a plain ArrayList that replaces the earlier list.
                dailyForecasts = new ArrayList<DailyForecast>(response);
                dailyTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                // Nothing is stored, so the next call fetches again unless earlier data is still
                // under MAX_AGE_MS old.
                callback.onComplete(error);
            }
        });
    }

    public void refreshTodaysForecast(Boolean force, final RequestCallback callback) {
        if (fresh(force, todayTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Uses the same daily endpoint for a single day, under its own timestamp, so today's
        // forecast and the seven-day set refresh independently.
        VelocityWeatherAPI.forecast().getDailyForecasts(coordinate, 1).executeAsync(new UIThreadAPICallback<DailyForecastArray>() {
            @Override
            public void onResponse(@NonNull DailyForecastArray response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                // An empty reply clears the value to null but still stamps it, so the empty result
                // counts as fresh for ten minutes.
                todayForecast = response.isEmpty() ? null : response.get(0);
                todayTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }

    public void refreshHourlyForecast(Boolean force, final RequestCallback callback) {
        if (fresh(force, hourlyTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Requests HOURLY_HOURS hourly entries for the coordinate.
        VelocityWeatherAPI.forecast().getHourlyForecasts(coordinate, HOURLY_HOURS).executeAsync(new UIThreadAPICallback<HourlyForecastArray>() {
            @Override
            public void onResponse(@NonNull HourlyForecastArray response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                hourlyForecasts = new ArrayList<HourlyForecast>(response);
                hourlyTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }

    public void refreshCurrentWeather(Boolean force, final RequestCallback callback) {
        if (fresh(force, conditionTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Current conditions come from the METAR observation call for the coordinate.
        VelocityWeatherAPI.observation().getMETAR(coordinate).executeAsync(new UIThreadAPICallback<Condition>() {
            @Override
            public void onResponse(@NonNull Condition response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                condition = response;
                conditionTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }

    public void refreshSunPositions(Boolean force, final RequestCallback callback) {
        if (fresh(force, sunTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Asks for the sun events of the device's current date; only the first entry is kept.
        VelocityWeatherAPI.astronomy().getSunEvents(coordinate, new Date()).executeAsync(new UIThreadAPICallback<SunEventsArray>() {
            @Override
            public void onResponse(@NonNull SunEventsArray response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                sunEvents = response.isEmpty() ? null : response.get(0);
                sunTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }

    public void refreshMoonPhase(Boolean force, final RequestCallback callback) {
        if (fresh(force, moonTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Asks for the moon phases from the device's current date; only the first entry is kept,
        // or null if none came back.
        VelocityWeatherAPI.astronomy().getMoonPhases(coordinate, new Date()).executeAsync(new UIThreadAPICallback<MoonPhaseArray>() {
            @Override
            public void onResponse(@NonNull MoonPhaseArray response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                moonPhase = response.isEmpty() ? null : response.get(0);
                moonTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }

    public void refreshAlerts(Boolean force, final RequestCallback callback) {
        if (fresh(force, alertsTime)) { callback.onComplete(null); return; }
        final LatLng requested = coordinate;
        // Alerts for the coordinate replace the whole list, so alerts that have since ended drop
        // out on the next stored reply.
        VelocityWeatherAPI.nwsAlerts().getAlerts(coordinate).executeAsync(new UIThreadAPICallback<AlertArray>() {
            @Override
            public void onResponse(@NonNull AlertArray response) {
                if (!requested.equals(coordinate)) { callback.onComplete(null); return; }
                alerts = new ArrayList<Alert>(response);
                alertsTime = System.currentTimeMillis();
                callback.onComplete(null);
            }

            @Override
            public void onError(@NonNull Error error) {
                callback.onComplete(error);
            }
        });
    }
}
