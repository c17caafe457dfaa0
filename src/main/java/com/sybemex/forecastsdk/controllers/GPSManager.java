/*
 * Lazily created singleton that wraps the platform LocationManager, registers itself for updates
 * on one provider, remembers the latest fix and passes each event to a list of GPSManagerListener
 * objects. startRequestedLocationUpdates and stopLocationUpdates switch updates on and off; the
 * host must forward permission results to onRequestPermissionsResult. All platform access goes
 * through the application context, so ApplicationContextManager must be set first.
 */
package com.sybemex.forecastsdk.controllers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device position through the platform LocationManager and tells its listeners about
 * fixes, starts, stops and the outcome of the location permission request (request code 12).
 */
public class GPSManager implements LocationListener {
    /**
     * Must match the request code the host app uses when asking for location permission.
     */
    static final int LOCATION_PERMISSION_REQUEST = 12;
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 100;

    private static GPSManager instance;

    private final List<GPSManagerListener> listeners = new ArrayList<>();
    private boolean updating = false;
    private Location lastLocation;

    public static GPSManager getInstance() {
        if (instance == null) instance = new GPSManager();
        return instance;
    }

    private Context context() {
        return ApplicationContextManager.getInstance().getAppContext();
    }

    private LocationManager locationManager() {
        return (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
    }

    public void addGPSListener(GPSManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeGPSListener(GPSManagerListener listener) {
        listeners.remove(listener);
    }

    public boolean checkLocationAccess() {
        return ContextCompat.checkSelfPermission(context(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasGPS() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Null until the first fix arrives.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * With precise set the GPS provider is followed, else the network provider. The last known fix
     * of that provider is reported at once.
     */
    public void startRequestedLocationUpdates(boolean precise) {
        // Without fine or coarse permission it returns silently, telling no listener.
        if (!checkLocationAccess()) return;
        String provider = precise ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationManager manager = locationManager();
        // When the chosen provider is disabled the other provider is used instead.
        if (!manager.isProviderEnabled(provider)) provider = precise ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            // Removing first means repeated starts leave only one registration, on the newest
            // provider.
            manager.removeUpdates(this);
            // Updates arrive on the main looper, with the 60 second and 100 metre thresholds
            // passed to the platform.
            manager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            updating = true;
            for (GPSManagerListener listener : new ArrayList<>(listeners)) listener.servicesStarted();
            Location last = manager.getLastKnownLocation(provider);
            // The cached fix goes through onLocationChanged, so listeners hear servicesStarted
            // before this first fix.
            if (last != null) onLocationChanged(last);
        } catch (SecurityException e) {
            // A SecurityException from the platform calls is reported as servicesDenied.
            for (GPSManagerListener listener : new ArrayList<>(listeners)) listener.servicesDenied();
        }
    }

    public void stopLocationUpdates() {
        locationManager().removeUpdates(this);
        // servicesStopped is sent only when updates were running, so repeated stops notify once.
        if (updating) {
            updating = false;
            for (GPSManagerListener listener : new ArrayList<>(listeners)) listener.servicesStopped();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LOCATION_PERMISSION_REQUEST) return;
        // Only the first result is read; an empty array, as for a cancelled request, counts as
        // denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        for (GPSManagerListener listener : new ArrayList<>(listeners)) {
            if (granted) listener.servicesAuthorized();
            else listener.servicesDenied();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        // Iterates a copy so listeners may unregister during the callback.
        for (GPSManagerListener listener : new ArrayList<>(listeners)) listener.locationUpdatedWith(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
