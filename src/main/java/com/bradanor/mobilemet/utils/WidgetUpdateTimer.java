package com.bradanor.mobilemet.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.PowerManager;
import android.text.format.DateUtils;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.GPSManagerListener;
import com.sybemex.forecastsdk.utils.Logger;

/**
 * Receiver that will update the widget when the timer fires.
 * 
 */
public class WidgetUpdateTimer extends BroadcastReceiver {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.iLog("BaronWx:Widget", "Alarm intent received", context);
        PowerManager powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the screen is taken as on, so the update still goes out.
        boolean screenIsOn = powerMgr != null ? powerMgr.isScreenOn() : true;

        // obtain stored pref to define if widget should be updated on screen off
        boolean updateWhenScreenOff = WeatherWidget.shouldUpdateIfScreenIsOff();

        // The broadcast is skipped only when the screen is off and the preference says not to
        // update. The alarm keeps firing either way.
        if (screenIsOn || updateWhenScreenOff) {
            Logger.iLog("BaronWx:Widget", "UPDATING WIDGETS! For Timer", context);

            Intent weatherIntent = new Intent(context, WeatherWidget.class);
            weatherIntent.setAction("WeatherWidgetUpdateForTimer");
            // Same action as the location listener below, so both paths request the same widget
            // update.
            context.sendBroadcast(weatherIntent);
        }
    }

    /** Indicates that the alarm has been set. */
    private static boolean alarmSet = false;

    /**
     * Schedules an alarm and updates the Weather Widgets on the next location update.
     * 
     * @param context
     *            Context from which this was called from.
     */
    @SuppressWarnings("deprecation")
    public static void setAlarm(Context context) {
        // alarmSet lives in the process and resets to false on restart. Setting the same
        // PendingIntent again replaces the existing alarm instead of adding one.
        if (!alarmSet) {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, WidgetUpdateTimer.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            // The first tick is now, then every 10 minutes (600,000 ms), using the non-waking RTC
            // clock.
            alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS * 10, alarmIntent);
            alarmSet = true;
            Logger.iLog("BaronWx:Widget", "Alarm set", context);

            // One-shot listener: it removes itself after the first location update, so only that
            // fix triggers an extra widget update.
            locationListener = new GPSManagerListener() {
                @Override
                public void locationUpdatedWith(Location location) {
                    Context context = SybeMexApplication.getInstance().getApplicationContext();
                    if (context != null) {
                        Intent weatherIntent = new Intent(context, WeatherWidget.class);
                        weatherIntent.setAction("WeatherWidgetUpdateForTimer");
                        context.sendBroadcast(weatherIntent);
                        // Removal happens only when the application context is non-null. Otherwise
                        // the listener stays registered for the next fix.
                        GPSManager.getInstance().removeGPSListener(this);
                    }
                }

                @Override
                public void servicesStopped() {

                }

                @Override
                public void servicesStarted() {

                }

                @Override
                public void servicesDenied() {

                }

                @Override
                public void servicesAuthorized() {

                }
            };

            GPSManager.getInstance().addGPSListener(locationListener);
        }
    }

    /** Receiver for location update so that the widgets can be updated. */
    private static GPSManagerListener locationListener;

    /**
     * Turn off the alarm that will update the Wx Widget for timing updates.
     * 
     * @param context
     *            Context from which this was called from.
     */
    @SuppressWarnings("deprecation")
    public static void cancelAlarm(Context context) {
        if (alarmSet || PendingIntent.getBroadcast(context, 0, new Intent(context, WidgetUpdateTimer.class), PendingIntent.FLAG_NO_CREATE) != null) {
            Intent intent = new Intent(context, WidgetUpdateTimer.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Cancelling leaves locationListener registered until its first location update
            // arrives.
            alarmMgr.cancel(alarmIntent);
            alarmSet = false;
            Logger.iLog("BaronWx:Widget", "Alarm canceled", context);
        }
    }
}
