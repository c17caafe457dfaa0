/*
 * Keeps the shared state of one home-screen weather widget. It saves the chosen location in a
 * SharedPreferences file named after the widget ID, rebuilds the location model from it at
 * construction, and creates the click actions for the refresh, settings and map buttons.
 * setupForLocation records a new place and saves it. It treats a null or empty place ID as "follow
 * the device", and registers a listener that saves again and calls the subclass's updateWeather
 * once the location's time zone is known. Subclasses write into remoteViews and push it through
 * notifyWidgetOfUpdate.
 */
package com.bradanor.mobilemet.views.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import com.bradanor.mobilemet.activities.WidgetConfigActivity;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.activities.LandingPageActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

public abstract class WidgetModel {
    /**
     * Used as the log tag by this class and its subclasses.
     */
    protected static final String TAG = "BaronWx:Widget";

    /* Widget and Location */
    protected int widgetID = -1;
    /**
     * A null or empty value marks a widget that follows the device's location.
     */
    protected String placeID;
    protected String placeName;

    protected boolean isCurrentLocation = false;

    /**
     * Stays null until a saved location loads or setupForLocation runs.
     */
    protected BSWeatherLocationModel location;

    /**
     * One RemoteViews object is reused for the widget's whole life, and each push sends it to the
     * widget manager in its current state.
     */
    protected RemoteViews remoteViews;

    public abstract void updateWeather(Context context, CompletionHandler handler);

    /**
     * loadSavedLocation runs before remoteViews is created, so it must not touch the views.
     */
    WidgetModel(Context context, int widgetID) {
        this.widgetID = widgetID;
        loadSavedLocation(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
    }

    /**
     * The refresh button sends a broadcast to WeatherWidget that carries this widget's ID, while
     * the other two buttons open activities; the final push installs the click actions.
     */
    public void updateIntents(Context context, AppWidgetManager appWidgetManager) {
        Logger.eLog(TAG, "Updating intents for widget ID " + widgetID, context);
        final PendingIntent refreshButtonPendingIntent = getPendingSelfIntent(context, "weatherWidgetRefreshButtonClick", widgetID);
        final PendingIntent radarIntent = getPendingRadarIndent(context, widgetID);
        final PendingIntent configPendingIntent = getPendingConfigIntent(context, widgetID);
        remoteViews.setOnClickPendingIntent(R.id.refresh_button, refreshButtonPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.config_button, configPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.map_button, radarIntent);
        notifyWidgetOfUpdate(context);
    }

    /**
     * Only checks that the key exists, not that the stored string can be parsed.
     */
    public boolean hasLocation(Context context) {
        return context.getSharedPreferences("WeatherWidget_" + widgetID, Context.MODE_PRIVATE).contains("values");
    }

    /**
     * The handler succeeds right after the first save, before any weather is fetched. The fetch
     * starts later from the time-zone listener, and its result is not reported back.
     */
    public void setupForLocation(String place_id, double latitude, double longitude, String actualName, final Context context, final CompletionHandler handler) {
        Logger.eLog(TAG, "Setting Location for " + latitude + "," + longitude + " for widget ID " + widgetID, context);

        placeID = place_id;
        placeName = actualName;

        // An empty or null place ID means the widget follows the device.
        if(placeID == null || placeID.isEmpty()) {
            isCurrentLocation = true;
        } else {
            isCurrentLocation = false;
        }

        location = new BSWeatherLocationModel(latitude, longitude);

        LatLng coordinate = new LatLng(latitude, longitude);
        // For a device-following widget, a current device fix overrides the passed coordinates;
        // without one, the passed values stay.
        if(isCurrentLocation) {
            GPSManager.getInstance().startRequestedLocationUpdates(true);
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
            coordinate = deviceLocation != null ? deviceLocation.getCoordinate() : coordinate;
        }

        location.setCoordinate(coordinate);
        location.setActualName(placeName);

        // A final copy lets the listener save this exact model even if the location field is
        // replaced later.
        final BSWeatherLocationModel locationModel = location;
        location.addCoreLocationListener(new BSCoreLocationModelListener() {

            @Override
            public void didUpdateTimezone() {
                // Saving again once the time zone is known adds the time-zone ID as the fifth
                // stored field.
                saveLocationForWidgetID(context, widgetID, locationModel);
                updateWeather(context, new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Throwable error) {
                    }
                });
            }

            @Override
            public void locationChanged() {
            }

            @Override
            public void locationNameChanged() {
            }
        });

        // This first save may have only four fields, because the time zone may not be known yet.
        saveLocationForWidgetID(context, widgetID, locationModel);
        handler.onSuccess();
        Logger.eLog(TAG, "Created and saved new location for widget ID " + widgetID, context);
    }

    protected void notifyWidgetOfUpdate(Context context) {
        AppWidgetManager.getInstance(context).updateAppWidget(widgetID, remoteViews);
    }

    /**
     * The widget ID extra tells the receiver which widget's refresh button was tapped.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action, int widgetID) {
        Intent intent = new Intent(context, WeatherWidget.class);
        intent.setAction(action);
        intent.putExtra("widgetID", widgetID);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    protected PendingIntent getPendingConfigIntent(Context context, int widgetID) {
        Intent config = new Intent(context, WidgetConfigActivity.class);
        config.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.putExtra("isUpdate", true);
        config.putExtra("updatePlaceID", placeID);
        config.putExtra("widgetID", widgetID);
        config.putExtra("appWidgetId", widgetID);
        // The intent's own URI is set as its data. Data takes part in PendingIntent matching while
        // extras do not, so each widget gets its own intent instead of one whose extras are
        // overwritten.
        config.setData(Uri.parse(config.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getActivity(context, 0, config, 0);
    }

    /**
     * Opens the map tab; coordinates and the device flag are added only when a location exists.
     */
    protected PendingIntent getPendingRadarIndent(Context context, int widgetID) {
        Intent radarIntent = new Intent(context, LandingPageActivity.class);
        radarIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        radarIntent.putExtra("appWidgetId", widgetID);
        radarIntent.putExtra("tab", TabController.TabType.STD_MAP.toString());
        radarIntent.putExtra("launchedFromWidget", true);
        if(location != null) {
            radarIntent.putExtra("widgetLocationLatitude", location.getLatitude());
            radarIntent.putExtra("widgetLocationLongitude", location.getLongitude());
            radarIntent.putExtra("widgetIsCurrentLocation", isCurrentLocation);
        }

        radarIntent.setData(Uri.parse(radarIntent.toUri(Intent.URI_INTENT_SCHEME)));
        return PendingIntent.getActivity(context, 0, radarIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Stores "placeID;;latitude;;longitude;;name", plus ";;timezoneID" when the time zone is
     * known. For example a device-following widget at 27.9, -82.4 named Home stores
     * ";;27.9;;-82.4;;Home". A null model saves nothing.
     */
    protected void saveLocationForWidgetID(Context context, int widgetID, BSWeatherLocationModel modelToSave) {
        if (null == modelToSave) {
            return;
        }

        String locationString;
        TimeZone tz = modelToSave.getTimezone();
        if(null != tz) {
            locationString = (placeID == null ? "" : placeID) + ";;" + modelToSave.getLatitude() + ";;" + modelToSave.getLongitude() + ";;" + placeName + ";;" + tz.getID();
        } else {
            locationString = (placeID == null ? "" : placeID) + ";;" + modelToSave.getLatitude() + ";;" + modelToSave.getLongitude() + ";;" + placeName;
        }

        SharedPreferences settings = context.getSharedPreferences("WeatherWidget_" + widgetID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("values", locationString);
        editor.apply();

    }

    /**
     * Changes only device-following widgets, and only when a valid fix that the user allows
     * exists; otherwise the stored coordinates stay.
     */
    protected void updateLocationIfDevice() {
        if (isCurrentLocation) {
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
            if (null != deviceLocation) {
                LatLng coordinate = deviceLocation.getCoordinate();
                location.setCoordinate(coordinate);
            }
        }
    }

    /**
     * Returns false and leaves location null when nothing is stored or the string cannot be
     * parsed.
     */
    private boolean loadSavedLocation(Context context) {
        Double lat=0.0, lon=0.0;
        String tz = null;

        final SharedPreferences prefs = context.getSharedPreferences("WeatherWidget_" + widgetID,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            String locationString = prefs.getString("values", "");

            if (locationString.length() > 0) {
                // String.split keeps a leading empty field, so an empty place ID still takes index
                // 0 and the latitude stays at index 1.
                String[] locationInfo = locationString.split(";;");
                String place_id = null;
                // Only four fields (no time zone) or five fields (with time zone) are accepted.
                if(locationInfo.length < 4 || locationInfo.length > 5) {
                    Logger.eLog(TAG, "Loading location - ERROR", context);
                    return false;
                }

                try {
                    Logger.eLog(TAG, "Loaded - " + locationString, context);

                    place_id = locationInfo[0];
                    lat = Double.valueOf(locationInfo[1]);
                    lon = Double.valueOf(locationInfo[2]);
                    Logger.eLog(TAG, "Values are - " + lat + "," + lon, context);

                    placeName = locationInfo[3];
                    if (locationInfo.length == 5) {
                        tz = locationInfo[4];
                    }
                } catch (Exception ex) {
                    // Parse error.
                    Logger.eLog(TAG, "Loading location - ERROR", context);
                    return false;
                }

                // The time-zone ID is null when only four fields were stored.
                BSWeatherLocationModel loadedLocation = new BSWeatherLocationModel(lat, lon, null,
                        null, tz);

                // We were saved with a null location meaning saved data to current location. If
                // our latitude or longitude no longer matches our saved location, setup for the new
                // current location.
                if (place_id == null || place_id.length() == 0) {
                    // A device-following widget takes the current device fix when it differs from
                    // the saved coordinates.
                    BSDeviceLocationModel currentLocation = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                    if (currentLocation != null) {
                        Double gotLat = currentLocation.getLatitude();
                        Double gotLon = currentLocation.getLongitude();
                        if (gotLat.doubleValue() != loadedLocation.getLatitude() || gotLon.doubleValue() != loadedLocation.getLongitude()) {
                            LatLng coordinate = new LatLng(gotLat, gotLon);
                            loadedLocation.setCoordinate(coordinate);
                        }
                    }
                }

                loadedLocation.setActualName(placeName);
                location = loadedLocation;

                placeID = place_id;
                // The same rule as in setupForLocation: an empty place ID means the widget follows
                // the device.
                isCurrentLocation = place_id == null || place_id.isEmpty();

                Logger.eLog(TAG, "Location Loaded for widgetID " + widgetID, context);
                return true;
            }
        }
        return false;
    }
}
