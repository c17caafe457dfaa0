/*
 * Wraps a location with its own weather data. Each constructor builds the base location first and
 * then a BSWeatherModel for the same coordinate, and later coordinate changes are pushed into that
 * model. Getters read whatever forecasts, alerts, sun, moon and condition data the model currently
 * holds. A refresh asks the model for each requested kind in turn and tells every registered
 * listener before each request and again in that request's callback. The optional completion
 * handler runs once every callback of that refresh has arrived.
 */
package com.sybemex.forecastsdk.models;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.util.Log;

import com.bradanor.velocityweather.Core.Models.Astronomy.MoonPhase;
import com.bradanor.velocityweather.Core.Models.Astronomy.SunEvents;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Forecasts.HourlyForecast;
import com.bradanor.velocityweather.Core.Models.NWS.Alert;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.Legacy.BSLocationModel_v1;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BSWeatherLocationModel extends BSCoreLocationModel {
    /**
     * A listener is held once. The notify methods loop over a copy, so a listener may add or
     * remove listeners from inside its own callback.
     */
    private List<BSWeatherLocationModelListener> weatherListeners = new ArrayList<>();
    /**
     * Holds and refreshes the weather data. Each constructor shown assigns it right after the base
     * constructor, using the coordinate the base class stored.
     */
    private BSWeatherModel weather;
    /**
     * Set true when a refresh with valid coordinates starts, and set back to false by whichever
     * callback completes that refresh's count. It is left unchanged when the coordinates are
     * invalid.
     */
    private boolean refreshingWeather = false;

    public BSWeatherLocationModel(BSLocationModel_v1 location_v1) {
        super(location_v1);
        // Built after super() returns, so it starts from the coordinate the base class took from
        // location_v1.
        weather = new BSWeatherModel(getCoordinate());
    }

    public BSWeatherLocationModel(LatLng coordinate, String name, String city, String state, String country) {
        super(coordinate, name, city, state, country);
        weather = new BSWeatherModel(getCoordinate());
    }

    public BSWeatherLocationModel(JsonObject jsonObject, JsonDeserializationContext context) {
        super(jsonObject, context);
        weather = new BSWeatherModel(getCoordinate());
    }


    public BSWeatherLocationModel(double lat, double lon) {
        // Name, city and state are null here. The five-argument constructor below also passes a
        // null country.
        this(lat, lon, null, null, null);
    }

    public BSWeatherLocationModel(double lat, double lon, String name, String city, String state) {
        // Country is always null on this path, and the LatLng constructor builds the weather
        // model.
        this(new LatLng(lat, lon), name, city, state, null);
    }


    // Location functions

    @Override
    public void setCoordinate(LatLng coordinate) {
        super.setCoordinate(coordinate);
        // Java assigns this class's fields only after the base constructor returns, so weather can
        // be null if this runs before then. A null coordinate is also skipped, which leaves the
        // weather model at its old position.
        if (weather != null && coordinate != null) {
            weather.setCoordinate(coordinate.latitude, coordinate.longitude);
        }
    }

    @Override
    public void set(Location location) {
        super.set(location);
        // Same guard as setCoordinate. The base class takes the full Location, but the weather
        // model receives only its latitude and longitude.
        if (weather != null && location != null) weather.setCoordinate(location.getLatitude(), location.getLongitude());
    }

    // Weather function calls

    public List<DailyForecast> getDailyForecasts() {
        // Each getter only reads what the weather model holds and fetches nothing. Call a refresh
        // to fill or update the data.
        if (weather != null) return weather.getDailyForecasts();
        return null;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        if (weather != null) return weather.getHourlyForecasts();
        return null;
    }

    public List<Alert> getAlerts() {
        if (weather != null) return weather.getAlerts();
        return null;
    }

    public SunEvents getSunEvents() {
        if (weather != null) return weather.getSunEvents();
        return null;
    }

    public Condition getCondition() {
        if (weather != null) return weather.getCondition();
        return null;
    }

    public DailyForecast getTodayForecast() {
        if (weather != null) return weather.getTodayForecast();
        return null;
    }

    public MoonPhase getMoonPhase() {
        if (weather != null) return weather.getMoonPhase();
        return null;
    }

    public void refreshWeatherData() {
        // Requests all seven kinds without forcing and with no completion handler.
        refreshWeatherData(false, null);
    }

    public void refreshWeatherData(Boolean force) {
        refreshWeatherData(force, null);
    }

    public void refreshWeatherData(Boolean force, final CompletionHandler complete) {
        // The list order sets the order of both the will-update notifications and the requests:
        // daily, hourly, sun, current conditions, today, moon, then alerts.
        ArrayList<BSWeatherType> types = new ArrayList<>();
        types.add(BSWeatherType.DAILY_FORECAST);
        types.add(BSWeatherType.HOURLY_FORECAST);
        types.add(BSWeatherType.SUN_EVENTS);
        types.add(BSWeatherType.CURRENT_CONDITIONS);
        types.add(BSWeatherType.TODAYS_FORECAST);
        types.add(BSWeatherType.MOON_PHASE);
        types.add(BSWeatherType.ALERTS);
        refreshWeatherData(types, force, complete);
    }

    public void refreshWeatherData(List<BSWeatherType> types, Boolean force) {
        refreshWeatherData(types, force, null);
    }

    public void refreshWeatherData(List<BSWeatherType> types, Boolean force, final CompletionHandler complete) {
        Log.d("TAG", "refreshing weather data");
        // Nothing is requested or announced to listeners unless the base class reports valid
        // coordinates.
        if (hasValidCoordinates()) {
            Logger.iLog("BSCombo!", "refreshing weather data lat: " + getLatitude() + " lon: " + getLongitude(), ApplicationContextManager.getInstance().getAppContext());
            // Set before the first request, so it is already true while any callback is pending.
            refreshingWeather = true;
            // The total is set before any request starts, so a callback that arrives while the
            // loop is still running cannot reach the total early. Each call counts only its own
            // callbacks, so a refresh still pending from an earlier call cannot end this one.
            final int total = types.size();
            // A one-element array lets every anonymous callback increment one shared count,
            // because captured locals must be effectively final. Example: with all seven types,
            // total is 7. Whatever order the callbacks arrive in, only the callback that raises
            // done[0] from 6 to 7 clears refreshingWeather and calls onSuccess.
            final int[] done = {0};
            // A type listed twice issues two requests and is counted twice in total, so the count
            // still balances.
            for (BSWeatherType type : types) {
                switch (type) {
                    case DAILY_FORECAST:

                        // Listeners get willUpdate before the request starts, so even a callback
                        // that runs at once still delivers didUpdate after willUpdate.
                        notifyWillUpdateDailyForecast();
                        // Only the daily request also receives the location's country and state.
                        weather.refreshDailyForecast(getCountry(), getState(), force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                // No callback here reads the exception argument. A request that
                                // ends with an exception still sends didUpdate and counts toward
                                // the total, and the handler gets onSuccess either way. Each
                                // callback sends its didUpdate before counting, so listeners hear
                                // of the last update before the handler runs.
                                notifyDidUpdateDailyForecast();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });


                        break;
                    case HOURLY_FORECAST:
                        notifyWillUpdateHourlyForecast();
                        weather.refreshHourlyForecast(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                notifyDidUpdateHourlyForecast();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });

                        break;
                    case CURRENT_CONDITIONS:
                        notifyWillUpdateCurrentConditions();
                        weather.refreshCurrentWeather(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                // didUpdateCurrentConditions is sent only when the model now holds
                                // a condition. The callback is counted either way, so completion
                                // is still reached.
                                if (weather.getCondition() != null) {
                                    notifyDidUpdateCurrentConditions();
                                }
                                    done[0]++;
                                    if (done[0] == total) {
                                        refreshingWeather = false;
                                        if (complete != null) complete.onSuccess();
                                    }
                            }
                        });

                        break;

                    case SUN_EVENTS:

                        notifyWillUpdateSunEvents();
                        // Sun events are fetched through the model's sun-position request.
                        weather.refreshSunPositions(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                notifyDidUpdateSunEvents();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });


                        break;
                    case TODAYS_FORECAST:
                        notifyWillUpdateTodaysForecast();

                        // Today's forecast is a separate request from the daily list and has its
                        // own listener pair.
                        weather.refreshTodaysForecast(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                notifyDidUpdateTodaysForecast();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });

                        break;
                    case MOON_PHASE:
                        notifyWillUpdateMoonPhase();
                        weather.refreshMoonPhase(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                notifyDidUpdateMoonPhase();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });

                        break;
                    case ALERTS:
                        notifyWillUpdateAlerts();
                        // Alerts are requested last when the full list is used, but their callback
                        // may still not be the last to arrive.
                        weather.refreshAlerts(force, new BSWeatherModel.RequestCallback() {
                            @Override
                            public void onComplete(Throwable exception) {
                                notifyDidUpdateAlerts();
                                done[0]++;
                                if (done[0] == total) {
                                    refreshingWeather = false;
                                    if (complete != null) complete.onSuccess();
                                }
                            }
                        });
                        break;

                }
            }
        } else {
            // With invalid coordinates the handler, if given, is called at once, so a caller
            // waiting on it still continues even though nothing was fetched.
            if (complete != null) complete.onSuccess();
        }
    }


    public void forceRefreshData() {
        // Without an application context nothing is refreshed at all, neither the base data nor
        // the weather.
        Context context = ApplicationContextManager.getInstance().getAppContext();
        if (context != null) {
            forceRefreshData(context);
        }
    }

    @Override
    public void forceRefreshData(@NonNull Context context) {
        // The base data is refreshed first. Then all seven weather kinds are requested with force
        // set and no completion handler.
        super.forceRefreshData(context);
        refreshWeatherData(true);
    }

    @Override
    public void updateWithData(JSONObject response) {
        // The base class applies the response first. The weather model is then moved to the
        // latitude and longitude that the base class holds afterwards.
        super.updateWithData(response);
        String value = null;
        try {
            // A missing key is only printed, and value stays null, so every later step is skipped.
            value = response.getString("location_value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (value != null) {
            JSONObject json = null;
            try {
                // location_value carries JSON as text, so it is parsed a second time here. A parse
                // failure leaves json null and ends the method.
                json = new JSONObject(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (json != null) {
                JSONArray array = null;
                try {
                    // Only the presence of a coordinates array is checked here. Its elements are
                    // not read, and the position comes from the base getters instead.
                    array = json.getJSONArray("coordinates");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (array != null) {
                   weather.setCoordinate(getLatitude(), getLongitude());
                }
            }
        }
    }


    /**
     * Names the data kinds a refresh can request. Each kind maps to one refresh method on the
     * weather model and one will/did listener pair.
     */
    public enum BSWeatherType {
        DAILY_FORECAST,
        HOURLY_FORECAST,
        SUN_EVENTS,
        CURRENT_CONDITIONS,
        TODAYS_FORECAST,
        MOON_PHASE,
        ALERTS
    }


    public void addWeatherListener(BSWeatherLocationModelListener listener) {
        // The field starts as a list but is rebuilt if it is ever null. The contains check uses
        // equals, so each listener is notified at most once per event.
        if (weatherListeners == null) {
            weatherListeners = new ArrayList<>();
        }
        if (!weatherListeners.contains(listener)) {
            weatherListeners.add(listener);
        }
    }

    public void removeWeatherListener(BSWeatherLocationModelListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        if (weatherListeners != null) {
            weatherListeners.remove(listener);
        }
    }


    private void notifyWillUpdateDailyForecast() {

        // Looping over a copy means a listener that adds or removes listeners during its callback
        // does not modify the list being iterated. Such changes take effect from the next
        // notification.
        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.willUpdateDailyForecast();
        }
    }

    private void notifyWillUpdateHourlyForecast() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.willUpdateHourlyForecast();
        }
    }

    private void notifyWillUpdateSunEvents() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.willUpdateSunEvents();
        }
    }

    private void notifyWillUpdateCurrentConditions() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.willUpdateCurrentConditions();
        }
    }

    private void notifyWillUpdateTodaysForecast() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            // The listener method name uses the singular "Today" while this notify method uses
            // "Todays". Both refer to the TODAYS_FORECAST kind.
            list.willUpdateTodayForecast();
        }
    }

    private void notifyWillUpdateMoonPhase() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            // Sent only from the MOON_PHASE branch, just before the moon request starts.
            list.willUpdateMoonPhases();
        }
    }

    private void notifyWillUpdateAlerts() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.willUpdateAlerts();
        }
    }


    private void notifyDidUpdateDailyForecast() {

        // The did-update notifications run from the weather model's request callbacks, on whatever
        // thread the model calls onComplete from.
        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateDailyForecast();
        }
    }

    private void notifyDidUpdateHourlyForecast() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateHourlyForecast();
        }
    }

    private void notifyDidUpdateSunEvents() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateSunEvents();
        }
    }

    private void notifyDidUpdateCurrentConditions() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            // Reached only when the current-conditions callback finds a non-null condition in the
            // model.
            list.didUpdateCurrentConditions();
        }
    }

    private void notifyDidUpdateTodaysForecast() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateTodayForecast();
        }
    }

    private void notifyDidUpdateMoonPhase() {

        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateMoonPhases();
        }
    }

    private void notifyDidUpdateAlerts() {

        // Sent from the alerts callback before that callback is counted, so listeners see the new
        // alerts before the completion handler can run.
        List<BSWeatherLocationModelListener> listeners = new ArrayList<>(weatherListeners);
        for (BSWeatherLocationModelListener list : listeners) {
            list.didUpdateAlerts();
        }
    }
}
