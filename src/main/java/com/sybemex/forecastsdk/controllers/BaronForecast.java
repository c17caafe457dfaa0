/*
 * Holds the forecast SDK's shared settings and fronts ServerApi for keys, device token and alert
 * activation, all reached through one eagerly created instance. initialize must run first: it
 * captures the application context and restores the saved units, and setForecastUnits later writes
 * to the same preferences through that context. Unit changes are saved, copied into
 * SDKConfiguration.measurementSystem and then announced to updateListeners. The alert calls pick
 * register, activate or deactivate from ServerApi's current state. The map pan and alert location
 * fields let one caller leave coordinates that another caller reads later.
 */
package com.sybemex.forecastsdk.controllers;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.bradanor.velocityweather.Core.SDKConfiguration;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSSubscription;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BaronForecast {
    /**
     * Callback the host supplies through the static mapButtonHander field; it receives an array of
     * coordinates rather than a single point.
     */
    public interface MapButtonHandler {
        public void showMapAtLatLon(LatLng[] latLon);
    }
    public interface PurgedKeyHandler {
        public void purgeAccessKey();
    }
    public interface AlertsViewHandler {
        public void showAlertsView();
    }

    /**
     * Built once when the class loads; the private constructor leaves getInstance as the only way
     * to reach it.
     */
    private static BaronForecast ourInstance = new BaronForecast();

    /**
     * Null until initialize runs; it then holds the application context rather than the context
     * that was passed in, so the long-lived singleton does not hold on to that context.
     */
    private Context appContext;
    public static BaronForecast getInstance() {
        return ourInstance;
    }
    private BaronForecast() {
    }

    /**
     * Static switches and messages that the host sets directly; no method of this class reads any
     * of them.
     */
    public static boolean showSettingsWhenLoggedOut = true;
    public static boolean hideMasterAlertToggle = false;
    public static boolean centerToolbarTitleText = false;
    public static boolean darkBlueTabSelector = false;
    public static boolean showMapButtonInAlertDetails = false;
    public static boolean addRegisterToggleToPreferences = false;
    public static boolean switchesOnPreferencesCell = false;
    public static boolean defaultLocationsLayout = false;
    public static boolean backButtonAlertsContainer = false;
    public static boolean customPreferenceArrows = false;
    public static boolean autoEnableAlerts = true;
    public static boolean disableAccessKeyRegenerate = false;
    public static boolean showAppSettingsForPermissionsDialogue = false;
    public static String locationServicesWarningMessage = "In order to determine your current location, please turn on " +
                    "Location Services in your device settings.";
    public static String locationServicesWarningTitle = "Location Services is Disabled";
    public static Class loggedOutBackClass = null;

    public static MapButtonHandler mapButtonHander;
    public static PurgedKeyHandler purgedKeyHandler;
    public static AlertsViewHandler alertsViewHandler;

    /**
     * Colours are kept as strings such as "#A82D30"; the setters below store whatever string they
     * get, without checking it.
     */
    public String colorScheme = "#A82D30";
    public String alertInboxHeaderColorScheme = "#407EC9";
    public String alertPreferencesHeaderColorScheme = "#407EC9";
    public String locationHeaderColorScheme = "#407EC9";
    public String locationAddLocationHeaderColorScheme = "#407EC9";
    public String locationNameTextColorScheme = "#000000";
    public String alertTypeTextColorScheme = "#000000";
    public String favoriteLocationImageColorScheme = "#407EC9";
    public String bucketID = "iOS";
    public String googlePlacesKey = "YOUR_GOOGLE_PLACES_API_KEY";
    public String defaultMapType = "normal";
    public String defaultForecastRadarProductCode = "north-american-radar";
    public String appName = "MobileMet";

    /**
     * Notified in registration order by setForecastUnits; add does not check for duplicates, so a
     * listener added twice is called twice, and remove drops one occurrence.
     */
    public List<BaronForecastListener> updateListeners = new ArrayList<>();

    /**
     * Stays Standard until initialize finds "metric" in the saved preferences or setForecastUnits
     * changes it.
     */
    private BSForecastUnits units = BSForecastUnits.Standard;
    /**
     * One-shot flag: setMapPanDestination raises it and isMapAutoPanRequested lowers it as it
     * reads it.
     */
    private boolean mapAutoPanRequested = false;

    private double mapAutoPanLat;
    private double mapAutoPanLon;

    private double alertLat;
    private double alertLon;
    /**
     * Covers both the single point in alertLat/alertLon and the alertLocations array, because both
     * setters raise it.
     */
    private boolean alertLocationSet = false;

    private LatLng[] alertLocations = null;

    public BSLocationModel centerMapOnLocation;

    public static ArrayList<BSAdInfo> forecastAdKeys;
    public static BSAdInfo mapAdKey;

    public enum BSForecastUnits {
        Standard, Metric
    }

    /**
     * Every call registers another lifecycle observer, so call this once. It restores the units
     * field and the matching SDKConfiguration.measurementSystem.
     */
    public void initialize(Context applicationContext) {
        // A new AppLifecycleListener observes the whole process lifecycle, not one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        appContext = applicationContext.getApplicationContext();

        // File "UnitsPrefDialog" and key "units" must match the names that setForecastUnits
        // writes.
        SharedPreferences prefs = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE);
        String savedUnits = prefs.getString("units", "");

        // Only "metric", in any letter case, selects Metric; a missing key reads as "", and
        // "standard" or any other value falls back to Standard/Imperial.
        if (!savedUnits.isEmpty() && savedUnits.equalsIgnoreCase("metric")) {
            units = BSForecastUnits.Metric;
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
        } else {
            units = BSForecastUnits.Standard;
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
        }
    }

    /**
     * Returns null if initialize has not run.
     */
    public Context getApplicationContext() {
        return appContext;
    }

    public void setForecastKeys(String key, String secret) {
        ServerApi.getInstance().setVelocityKeys(key, secret);
        // Setting the keys also replaces the SDK host list, so that list always follows the latest
        // key change.
        setVelocitySDKUrls();
    }

    /**
     * The key and the secret go to two separate ServerApi setters; nothing here checks them or
     * waits for a server round trip.
     */
    public void setAlertKeys(String key, String secret) {
        ServerApi.getInstance().setSharedAccessKey(key);
        ServerApi.getInstance().setSharedAccessKeySecret(secret);
    }

    public void setAlertSharedSecret(String secret) {
        ServerApi.getInstance().setSharedSecret(secret);
    }

    public void setAppKey(String key) {
        ServerApi.getInstance().setAppKey(key);
    }

    public void setDeviceToken(String token) {
        ServerApi.getInstance().setDeviceToken(token);
    }

    /**
     * Delegates the whole exchange; success or failure arrives only through onComplete.
     */
    public void updateAccessKeys(final String key, final String secret, @NonNull final CompletionHandler onComplete) {
        ServerApi.getInstance().updateAccessKeys(key, secret, onComplete);
    }

    /**
     * The weather API host named by the hostName string resource, replacing whatever host list the
     * SDK held before.
     */
    public void setVelocitySDKUrls() {
        List<String> endpoints = Arrays.asList("http://" + ApplicationContextManager.getInstance().getAppContext().getString(R.string.hostName) + "/v1/");
        SDKConfiguration.setAPIHosts(endpoints);
    }

    public String getDeviceToken() {return ServerApi.getInstance().getDeviceToken();}

    public String getSubscriptionID() { return ServerApi.getInstance().getSubscriptionId(); }

    public Boolean isBaronAlertsActive() {
        return ServerApi.getInstance().isAlertsActive();
    }

    public Boolean isUsingAlerts() {
        return ServerApi.getInstance().usingAlerts();
    }

    public Boolean isUsingVelocity() {
        return ServerApi.getInstance().usingVelocity();
    }

    public Boolean isBaronAlertsRegistered() {
        return ServerApi.getInstance().isRegistered();
    }

    /**
     * Ends with exactly one onComplete call. Nothing is attempted unless alerts are already active
     * or ServerApi holds a device token; each isBaronAlertsActive call reads ServerApi's state
     * again.
     */
    public void enableAlerts(final CompletionHandler onComplete) {
        if (isBaronAlertsActive() || ServerApi.getInstance().hasDeviceToken()) {
            // First-time path: with no subscription yet, it registers and activates, then
            // registers the favourite locations; success is reported only after both steps
            // succeed, and failure comes from whichever step fails first.
            if (!ServerApi.getInstance().hasSubscriptionId() && !isBaronAlertsActive()) {
                ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                onComplete.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                onComplete.onFailure(throwable);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        onComplete.onFailure(throwable);
                    }
                });
            } else if (!isBaronAlertsActive()) {
                // A subscription exists but alerts are off, so only activation is needed.
                ServerApi.getInstance().activate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        onComplete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        onComplete.onFailure(throwable);
                    }
                });
            } else {
                // Already active: success is reported at once, with no server call.
                onComplete.onSuccess();
            }
        } else {
            // An Error rather than an Exception is passed, which onFailure accepts as a Throwable.
            onComplete.onFailure(new Error("Notifications for this app has been deactivated. " +
                "Please activate it again in the Notification Center of your phone."));
        }
    }

    /**
     * Fire and forget: no result comes back to the caller, and an IOException is only printed.
     */
    public void deleteInstanceID() {
        // Run on a background thread; deleting the instance ID blocks
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void generateNewFirebaseInstanceID() {
        // Reads the boolean "firebase_token" from "com.sybemex.forecastsdk.forecast", which is
        // false when missing; this method neither writes nor clears that flag.
        Boolean deleteHasBeenCalled = ApplicationContextManager.getInstance().getAppContext().
            getSharedPreferences("com.sybemex.forecastsdk.forecast", Context.MODE_PRIVATE).
            getBoolean("firebase_token", false);

        // Only deletes the current instance ID, and only when the flag is true; no new ID is
        // requested here.
        if (deleteHasBeenCalled) {
            deleteInstanceID();
        }
    }

    /**
     * Same checks and first-time path as enableAlerts, except that an active subscription is
     * switched off instead of being left alone.
     */
    public void toggleAlerts(final CompletionHandler onComplete) {
        if (isBaronAlertsActive() || ServerApi.getInstance().hasDeviceToken()) {
            if (!ServerApi.getInstance().hasSubscriptionId() && !isBaronAlertsActive()) {
                ServerApi.getInstance().registerAndActivate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        BSFavLocManager.getInstance().registerLocationsOnServer(new CompletionHandler() {
                            @Override
                            public void onSuccess() {
                                onComplete.onSuccess();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                onComplete.onFailure(throwable);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        onComplete.onFailure(throwable);
                    }
                });
            } else if (isBaronAlertsActive()) {
                // Active with a subscription: this call turns alerts off.
                ServerApi.getInstance().deactivate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        onComplete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        onComplete.onFailure(throwable);
                    }
                });
            } else {
                // Subscription present but inactive: this call turns alerts back on.
                ServerApi.getInstance().activate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        onComplete.onSuccess();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        onComplete.onFailure(throwable);
                    }
                });
            }
        } else {
            onComplete.onFailure(new Error("Notifications for this app has been deactivated. " +
                "Please activate it again in the Notification Center of your phone."));
        }
    }

    public Boolean shouldTrackMobileLocation() {
        // True only when alerts are active and the device location is marked active in
        // BSActiveLocationManager.
        return isBaronAlertsActive() && BSActiveLocationManager.getInstance().isDeviceLocationActive();
    }

    public void stopLocationTrackingIfNoDeviceLocation() {
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);

        // Updates stop when there is no device location or the user has not enabled it.
        if (deviceLocation == null || deviceLocation.getUserEnabled() != true) {
            GPSManager.getInstance().stopLocationUpdates();
        }
    }

    public void stopLocationTrackingIfNoAlertsForDevice() {
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);

        // Same as above, but the test is whether the device location is registered on the server,
        // not whether the user enabled it.
        if (deviceLocation == null || deviceLocation.isRegisteredOnServer() != true) {
            GPSManager.getInstance().stopLocationUpdates();
        }
    }

    public void startLocationTracking() {
        BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, false);

        // All three conditions must hold, including location access; otherwise the call does
        // nothing and does not stop updates that are already running.
        if  (deviceLocation != null && deviceLocation.getUserEnabled() == true && GPSManager.getInstance().checkLocationAccess() == true) {
            GPSManager.getInstance().startRequestedLocationUpdates(false);
        }
    }

    public void addUpdateListener (BaronForecastListener listener) {
        updateListeners.add(listener);
    }

    public void removeUpdateListener (BaronForecastListener listener) {
        updateListeners.remove(listener);
    }

    /**
     * Sends the full state only when both a subscription ID and a device token exist; otherwise it
     * does nothing. The request is sent without any completion handler.
     */
    public void ping() {
        if (ServerApi.getInstance().getSubscriptionId() != null && ServerApi.getInstance().hasDeviceToken()) {
            HashMap<String, Object> requestParameters = new HashMap<>();
            requestParameters.put("delivery_token", ServerApi.getInstance().getDeviceToken());
            requestParameters.put("delivery_type", "GCM");
            // The status reflects the active flag at the moment the payload is built.
            requestParameters.put("status", isBaronAlertsActive() ? "active" : "inactive");
            requestParameters.put("application_appkey", ServerApi.getInstance().getAppKey());

            // language_code is left out of the payload entirely when ServerApi has none.
            if(ServerApi.getInstance().getLanguageCode() != null) {
                requestParameters.put("language_code", ServerApi.getInstance().getLanguageCode());
            }

            List<BSLocationModel> locationModels = BSFavLocManager.getInstance().getLocations();
            ArrayList<HashMap<String, Object>> locations = new ArrayList<>();

            // This call passes true for all three flags, while the tracking methods above pass
            // false.
            BSDeviceLocationModel deviceLocation = BSDeviceManager.getInstance().
                getDeviceLocation(true, true, true);

            if(deviceLocation != null) {
                // The device location, when there is one, goes after the favourites, so the server
                // sees every location in one list.
                locationModels.add(deviceLocation);
            }

            for (BSLocationModel location : locationModels) {
                // Each entry starts from ServerApi's usual location map; "active" is removed, and
                // the location's UUID and its subscription list are added.
                HashMap<String, Object> parameters = ServerApi.getInstance().locationHashMap(location);
                parameters.remove("active");
                parameters.put("location_id", location.getUuid());

                parameters.put("subscriptions", makeSubscriptionArray(location));
                locations.add(parameters);
            }

            requestParameters.put("locations", locations);

            ServerApi.getInstance().ping(requestParameters);
        }
    }

    /**
     * Returns an empty list, never null, when the location or its subscriptions are null; each
     * entry pairs an alert type ID with its subscribed flag.
     */
    private ArrayList<HashMap<String, Object>> makeSubscriptionArray(BSLocationModel location) {
        ArrayList<HashMap<String, Object>> subscriptions = new ArrayList<>();

        if (location != null && location.getSubscriptions() != null) {
            for (BSSubscription subscription : location.getSubscriptions()) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("alert_type_id", subscription.getUuid());
                map.put("is_subscribed", subscription.isSubscribed());
                subscriptions.add(map);
            }
        }

        return subscriptions;
    }

    /**
     * Raises the one-shot pan flag and stores the target; a second call before the flag is read
     * overwrites the first target.
     */
    public void setMapPanDestination(double lat, double lon) {
        mapAutoPanRequested = true;
        mapAutoPanLat = lat;
        mapAutoPanLon = lon;
    }

    /**
     * Reads the flag without clearing it, unlike isMapAutoPanRequested.
     */
    public boolean getIsMapAutoPanRequested() {
        return mapAutoPanRequested;
    }

    /**
     * Consumes the request: after setMapPanDestination, the first call returns true and the second
     * returns false until the next set. The coordinates stay stored.
     */
    public boolean isMapAutoPanRequested() {
        boolean returnValue = mapAutoPanRequested;
        mapAutoPanRequested = false;
        return returnValue;
    }

    public void setDefaultMapType(String mapType) {
        defaultMapType = mapType;
    }

    public String getDefaultMapType() {
        return defaultMapType;
    }

    public void setDefaultForecastRadarProductCode(String forecastRadarProductCode) {
        defaultForecastRadarProductCode = forecastRadarProductCode;
    }

    public String getDefaultForecastRadarProductCode() {
        return defaultForecastRadarProductCode;
    }

    public double getMapAutoPanLat() {
        return mapAutoPanLat;
    }

    public double getMapAutoPanLon() {
        return mapAutoPanLon;
    }

    /**
     * Null until setAlertLocations is called, and null again after clearAlertLocations.
     */
    public LatLng[] getAlertLocations() {
        return alertLocations;
    }

    public double getAlertLat() {
        return alertLat;
    }

    public double getAlertLon() {
        return alertLon;
    }

    /**
     * Stores the caller's array itself, and raises the same flag that the single-point setter
     * uses.
     */
    public void setAlertLocations(LatLng[] locations) {
        alertLocationSet = true;
        alertLocations = locations;
    }

    public void setAlertLocation(double lat, double lon) {
        alertLocationSet = true;
        alertLat = lat;
        alertLon = lon;
    }

    /**
     * Only lowers the flag; alertLat and alertLon keep their last values.
     */
    public void clearAlertLocation() {
        alertLocationSet = false;
    }

    /**
     * Only nulls the array; alertLocationSet stays as it was, so isAlertLocationSet can still
     * return true.
     */
    public void clearAlertLocations() {
        alertLocations = null;
    }

    public boolean isAlertLocationSet() {
        return alertLocationSet;
    }

    public void setColorScheme(String color) {
        colorScheme = color;
    }

    public String getColorScheme() {
        return colorScheme;
    }

    public void setFavoriteLocationImageColorScheme(String color) {
        favoriteLocationImageColorScheme = color;
    }

    public String getFavoriteLocationImageColorScheme() {
        return favoriteLocationImageColorScheme;
    }

    public void setAlertInboxHeaderColorScheme(String color) {
        alertInboxHeaderColorScheme = color;
    }

    public String getAlertInboxHeaderColorScheme() {
        return alertInboxHeaderColorScheme;
    }

    public void setAlertPreferencesHeaderColorScheme(String color) {
        alertPreferencesHeaderColorScheme = color;
    }

    public String getAlertPreferencesHeaderColorScheme() {
        return alertPreferencesHeaderColorScheme;
    }

    public void setLocationHeaderColorScheme(String color) {
        locationHeaderColorScheme = color;
    }

    public String getLocationHeaderColorScheme() {
        return locationHeaderColorScheme;
    }

    public void setLocationAddLocationHeaderColorScheme(String color) {
        locationAddLocationHeaderColorScheme = color;
    }

    public String getLocationAddLocationHeaderColorScheme() {
        return locationAddLocationHeaderColorScheme;
    }

    public void setLocationNameTextColorScheme(String color) {
        locationNameTextColorScheme = color;
    }

    public String getLocationNameTextColorScheme() {
        return locationNameTextColorScheme;
    }

    public void setAlertTypeTextColorScheme(String color) {
        alertTypeTextColorScheme = color;
    }

    public String getAlertTypeTextColorScheme() {
        return alertTypeTextColorScheme;
    }

    public void setBucketID(String key) {
        bucketID = key;
    }

    public String getBucketID() {
        return bucketID;
    }

    public void setGooglePlacesAPIKey(String key) {
        googlePlacesKey = key;
    }

    public String getGooglePlacesAPIKey() {
        return googlePlacesKey;
    }

    /**
     * Needs initialize to have run first, because the preference write goes through appContext.
     */
    public void setForecastUnits(BSForecastUnits newUnits) {
        units = newUnits;

        // Metric stores "metric" and every other value stores "standard"; initialize reads these
        // back on the next start. apply writes in the background, so the write may not be finished
        // when this method returns.
        if (units == BSForecastUnits.Metric) {
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Metric;
            SharedPreferences.Editor editor = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE).edit();
            editor.putString("units", "metric");
            editor.apply();
        } else {
            SDKConfiguration.measurementSystem = SDKConfiguration.Measurement.Imperial;
            SharedPreferences.Editor editor = appContext.getSharedPreferences("UnitsPrefDialog", Context.MODE_PRIVATE).edit();
            editor.putString("units", "standard");
            editor.apply();
        }

        // Listeners are called last, after the field, the SDK setting and the stored preference
        // are already updated, so any of them reads the new units.
        for (BaronForecastListener listener : updateListeners) {
            listener.unitsUpdated();
        }
    }

    public BSForecastUnits getUnits() {
        return units;
    }

    /**
     * Standard gives Fahrenheit; any other value of units gives Celsius. The wind, distance and
     * pressure getters below follow the same two-way split.
     */
    public Units getTemperatureUnits() {
        if (units == BSForecastUnits.Standard) {
            return Units.Fahrenheit;
        } else {
            return Units.Celsius;
        }
    }

    public Units getWindUnits() {
        if (units == BSForecastUnits.Standard) {
            return Units.MilePerHour;
        } else {
            return Units.MeterPerSecond;
        }
    }

    public Units getDistanceUnits() {
        if (units == BSForecastUnits.Standard) {
            return Units.Mile;
        } else {
            return Units.Kilometer;
        }
    }

    public Units getPressureUnits() {
        if (units == BSForecastUnits.Standard) {
            return Units.InchMercury;
        } else {
            return Units.Hectopascal;
        }
    }

    public String getWindLabel() {
        if (units == BSForecastUnits.Standard) {
            return "mph";
        } else {
            return "m/s";
        }
    }

    /**
     * In Standard units the word is singular only for exactly 1.0: 1.0 gives "inch", while 29.92
     * or 1.0001 give "inches". In Metric it is always "hPa", whatever the value.
     */
    public String getPressureLabel(double pressure) {
        if (units == BSForecastUnits.Standard) {
            if (pressure == 1) {
                return "inch";
            } else {
                return "inches";
            }
        } else {
            return "hPa";
        }
    }

    /**
     * Uses the same exact-equality test: 1.0 gives "mile" and 2.5 gives "miles"; Metric always
     * gives "km".
     */
    public String getDistanceLabel (double distance) {
        if (units == BSForecastUnits.Standard) {
            if (distance == 1) {
                return "mile";
            }
            else {
                return "miles";
            }
        } else {
            return "km";
        }
    }
}
