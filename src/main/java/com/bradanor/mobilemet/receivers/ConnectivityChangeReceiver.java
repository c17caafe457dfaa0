/*
 * Passes network connectivity changes to one static listener. onReceive treats any non-null active
 * network as connected and hands that boolean to the listener. Notification builds a notification
 * that opens NoInternetActivity with a "hasInternet" extra; onReceive does not call it.
 */
package com.bradanor.mobilemet.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;

import com.bradanor.mobilemet.views.NoInternetActivity;
import com.baynews9.baynews9plus.R;

public class ConnectivityChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so all receiver instances share one listener; while it is null, events are dropped.
     */
    public static ConnectionChangeListener connectionReceiverListener;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only null is checked, so an active network that is still connecting counts as connected.
        final boolean isConnected = activeNetwork != null;
        // Both branches make the same call: the listener gets false with no active network and
        // true otherwise.
        if(!isConnected)
        {
            if (connectionReceiverListener != null)
            {
                connectionReceiverListener.onNetworkConnectionChanged(isConnected);

            }
        }
        else
        {
            if(connectionReceiverListener != null) {
                connectionReceiverListener.onNetworkConnectionChanged(isConnected);
            }
        }

    }

    public void Notification(Context context, boolean isConnected)
    {
        Intent resultIntent = new Intent(context, NoInternetActivity.class);
        resultIntent.putExtra("hasInternet", isConnected);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extra on each call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.icon)
                        .setTicker("No Internet")
                        .setContentTitle("Test")
                        .setContentText("No Internet")
                        .addAction(R.drawable.ic_launcher, "Action Button", pendingIntent)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        // The fixed id 0 below makes each call replace the previous notification.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

// notificationID allows you to update the notification later on.
        notificationManager.notify(0, mBuilder.build());

    }
    /**
     * Callers implement this interface and assign the object to connectionReceiverListener.
     */
    public interface ConnectionChangeListener
    {
        void onNetworkConnectionChanged(boolean isConnected);
    }

}
