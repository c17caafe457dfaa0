/*
 * An abstract base whose protected callbacks are all empty, covering seven data sets: current
 * conditions, today, daily, hourly, alerts, moon phases and sun events. A subclass overrides only
 * the pairs it needs. Because the callbacks are protected, they can be called from this package
 * and from subclasses.
 */
package com.sybemex.forecastsdk.models;

/**
 * Hears the will/did pair of each weather data set a BSWeatherLocationModel refreshes. Every
 * callback does nothing unless overridden.
 */
public abstract class BSWeatherLocationModelListener {
    protected void willUpdateCurrentConditions() {
    }

    protected void didUpdateCurrentConditions() {
    }

    protected void willUpdateTodayForecast() {
    }

    protected void didUpdateTodayForecast() {
    }

    protected void willUpdateDailyForecast() {
    }

    protected void didUpdateDailyForecast() {
    }

    protected void willUpdateHourlyForecast() {
    }

    protected void didUpdateHourlyForecast() {
    }

    protected void willUpdateAlerts() {
    }

    protected void didUpdateAlerts() {
    }

    protected void willUpdateMoonPhases() {
    }

    protected void didUpdateMoonPhases() {
    }

    protected void willUpdateSunEvents() {
    }

    protected void didUpdateSunEvents() {
    }
}
