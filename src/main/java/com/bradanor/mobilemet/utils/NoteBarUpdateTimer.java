/*
 * Keeps the temperature in the notification bar current through a repeating alarm that broadcasts
 * back to this receiver. setAlarm registers the alarm only when isAlarmScheduled finds no matching
 * PendingIntent, and then always updates the bar at once. Each alarm delivery refreshes current
 * conditions for the device location and, on success, updates the bar again. cancelAlarm removes
 * the alarm, invalidates its PendingIntent and clears the temperature. All three static helpers
 * build the same Intent with request code 0, so their PendingIntents match one another.
 */
package com.bradanor.mobilemet.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import com.bradanor.mobilemet.services.NotificationTempUpdater;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver that refreshes the current conditions and updates the temperature
 * in the notification bar when the timer fires.
 * 
 */
public class NoteBarUpdateTimer extends BroadcastReceiver {
    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.iLog("BaronWx:NoteBarTemp", "Alarm intent received", context);
        // With no valid, user-enabled device location nothing is refreshed, and the bar keeps its
        // last value until a later alarm.
        BSDeviceLocationModel location = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();

        // refresh the weather data
        if(location != null) {
            // Only the current-conditions type is requested.
            List<BSWeatherLocationModel.BSWeatherType> requestTypes = new ArrayList<>();
            requestTypes.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);

            // The outcome arrives through the completion handler rather than a return value, so
            // the bar is updated only inside onSuccess.
            location.refreshWeatherData(
                            (requestTypes),
                            true,
                            new CompletionHandler() {
                                public void onSuccess() {
                                    NotificationTempUpdater updater = new NotificationTempUpdater();
                                    Logger.iLog("BaronWx:NoteBarTemp", "UPDATING NOTE BAR", context);
                                    // Passing true shows the temperature; cancelAlarm passes false
                                    // to remove it.
                                    updater.updateNotificationTemp(context, true);
                                }

                                // A failed refresh is only logged, and the bar keeps its previous
                                // value until the next alarm tries again.
                                public void onFailure(Throwable failure) {
                                    Logger.iLog("NotificationTempUpdater", "update failed to refresh weather data", context);
                                }
                            });
        }
    }

    /**
     * Schedules an alarm and also updates the notification bar temperature immediately.
     * 
     * @param context
     *            Context 
     */
    @SuppressWarnings("deprecation")
    public static void setAlarm(Context context) {
            // Skipping an alarm that already exists keeps its current schedule, rather than
            // restarting the repeat from now.
            if (!isAlarmScheduled(context)) {
                AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, NoteBarUpdateTimer.class);
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                // RTC alarms do not wake the device. The first one fires now and then every 20
                // minutes, that is 20 × 60,000 = 1,200,000 ms.
                alarmMgr.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS * 20, alarmIntent);
                Logger.iLog("BaronWx:NoteBarTemp", "Alarm set", context);
            }
            // This runs whether or not a new alarm was set, so each call updates the bar at once
            // from the data already on hand, without a weather refresh.
            NotificationTempUpdater updater = new NotificationTempUpdater();
            Logger.iLog("BaronWx:NoteBarTemp", "UPDATING NOTE BAR", context);
            updater.updateNotificationTemp(context, true);
    }

    /**
     * Turn off the alarm that updates the notification bar temperature and
     * removes the temperature from the notification bar.
     * 
     * @param context
     *            Context.
     */
    @SuppressWarnings("deprecation")
    public static void cancelAlarm(Context context) {
        if (isAlarmScheduled(context)) {
            Intent intent = new Intent(context, NoteBarUpdateTimer.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmIntent);
            // Cancelling the PendingIntent itself makes the FLAG_NO_CREATE lookup return null
            // again; otherwise isAlarmScheduled would keep reporting true and setAlarm would never
            // reschedule.
            alarmIntent.cancel();

            // The temperature is cleared only when an alarm was found; with none scheduled, this
            // method does nothing.
            NotificationTempUpdater updater = new NotificationTempUpdater();
            Logger.iLog("BaronWx:NoteBarTemp", "CANCELLING NOTE BAR", context);
            updater.updateNotificationTemp(context, false);

            Logger.iLog("BaronWx:NoteBarTemp", "Alarm canceled", context);
        }
    }

    /**
     * Return true when there is already an alarm scheduled.
     * 
     * @param context
     *            Context
     * @return True if there is already an alarm scheduled.
     */
    private static boolean isAlarmScheduled(Context context) {
        // FLAG_NO_CREATE returns the existing matching PendingIntent, or null without creating
        // one, so this check has no side effect.
        return PendingIntent.getBroadcast(context, 0, new Intent(context, NoteBarUpdateTimer.class),
                PendingIntent.FLAG_NO_CREATE) != null;
    }

}
