// Stand-in for the Play services availability check, used by Util.checkGoogleMaps. Here the maps
// stand-in is the service, so it answers that the service is there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        // Only a message dialog with no button, while the real dialog leads the user to install or
        // update Play services.
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }

    public static PendingIntent getErrorPendingIntent(int errorCode, Context context, int requestCode) {
        return PendingIntent.getActivity(context, requestCode, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    }
}
