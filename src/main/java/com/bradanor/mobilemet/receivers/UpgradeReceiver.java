/*
 * Starts LocationUpdateService each time a broadcast reaches this receiver, after logging an
 * upgrade message.
 */
package com.bradanor.mobilemet.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradanor.mobilemet.services.LocationUpdateService;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;

public class UpgradeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The log uses the SDK's stored app context, not the context this receiver was given.
        Logger.iLog("WeatherApp:Upgrade", "Upgrade detected", ApplicationContextManager.getInstance().getAppContext());
        // start the location update service after an app upgrade
        context.startService(new Intent(context, LocationUpdateService.class));
    }
}
