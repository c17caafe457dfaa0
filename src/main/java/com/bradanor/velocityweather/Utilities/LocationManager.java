/*
 * A process-wide singleton that fans out location and heading updates. Each listener list starts
 * its system subscription when its first listener arrives and stops it when the last one leaves,
 * so add and remove calls must be paired. Adding a listener twice is ignored and does not count
 * twice. Callbacks go to a copy of the list, so a listener may remove itself while being notified.
 * No context is stored; each call looks up the system service through the context it is given.
 */
package com.bradanor.velocityweather.Utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared source of the device position and compass heading for the map layers. It listens to the
 * system only while it has listeners.
 */
public final class LocationManager implements LocationListener, SensorEventListener {

    public interface OnLocationUpdateListener {
        void onLocationUpdate(LatLng position);

        /**
         * Location is off: no provider is enabled.
         */
        void gpsNotEnabled();
    }

    public interface OnHeadingUpdateListener {
        void onHeadingUpdate(float heading);
    }

    private static LocationManager instance;

    private final List<OnLocationUpdateListener> locationListeners = new ArrayList<>();
    private final List<OnHeadingUpdateListener> headingListeners = new ArrayList<>();

    /**
     * Synchronized, so concurrent first calls create a single instance.
     */
    public static synchronized LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    private LocationManager() { }

    /**
     * The newest fix any provider has, or null when there is none or location access is not granted.
     */
    @Nullable
    @SuppressLint("MissingPermission")
    public LatLng getLastKnownLocation(Context context) {
        android.location.LocationManager system = (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // Only enabled providers are asked, and the newest fix by getTime wins, whichever
            // provider gave it.
            for (String provider : system.getProviders(true)) {
                Location location = system.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // Missing permission returns null even if an earlier provider had already given a fix.
            return null;
        }
        return best == null ? null : new LatLng(best.getLatitude(), best.getLongitude());
    }

    @SuppressLint("MissingPermission")
    public void addLocationListener(Context context, OnLocationUpdateListener listener) {
        if (locationListeners.contains(listener)) return;
        locationListeners.add(listener);
        android.location.LocationManager system = (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // The new listener is told that location is off, but it still stays registered.
        if (system.getProviders(true).isEmpty()) {
            listener.gpsNotEnabled();
        }
        // Only the first listener starts updates; later listeners share the running subscription.
        if (locationListeners.size() == 1) {
            try {
                // Subscribes to all providers, enabled or not, with a minimum time of 10000 ms and
                // a minimum distance of 10 m. Delivery goes to the main looper, so
                // onLocationChanged runs on the main thread.
                for (String provider : system.getProviders(false)) {
                    system.requestLocationUpdates(provider, 10000L, 10f, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                // Without permission the stack trace is printed, and the listener remains in the
                // list.
                e.printStackTrace();
            }
        }
    }

    public void removeLocationListener(Context context, OnLocationUpdateListener listener) {
        // Updates stop only when the removed listener was present and was the last one.
        if (locationListeners.remove(listener) && locationListeners.isEmpty()) {
            android.location.LocationManager system = (android.location.LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            system.removeUpdates(this);
        }
    }

    public void addHeadingListener(Context context, OnHeadingUpdateListener listener) {
        if (headingListeners.contains(listener)) return;
        headingListeners.add(listener);
        if (headingListeners.size() == 1) {
            SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // The heading comes from the rotation vector sensor. On a device without one, the
            // listener is kept but never called.
            Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
            if (rotation != null) {
                sensors.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void removeHeadingListener(Context context, OnHeadingUpdateListener listener) {
        if (headingListeners.remove(listener) && headingListeners.isEmpty()) {
            SensorManager sensors = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
            // Unregisters this class from every sensor; the rotation vector is the only one it
            // ever registers.
            sensors.unregisterListener(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
        for (OnLocationUpdateListener listener : new ArrayList<>(locationListeners)) {
            listener.onLocationUpdate(position);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] rotation = new float[9];
        float[] orientation = new float[3];
        // Converts the rotation vector to a matrix, then to azimuth, pitch and roll in radians;
        // orientation[0] is the azimuth.
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // The azimuth lies between -180 and 180 degrees. Adding 360 and taking the remainder maps
        // it to 0 up to 360, so -90 becomes 270 and 45 stays 45.
        float heading = (float) ((Math.toDegrees(orientation[0]) + 360) % 360);
        for (OnHeadingUpdateListener listener : new ArrayList<>(headingListeners)) {
            listener.onHeadingUpdate(heading);
        }
    }

    /**
     * Accuracy and provider changes are ignored, so gpsNotEnabled is sent only from
     * addLocationListener.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
