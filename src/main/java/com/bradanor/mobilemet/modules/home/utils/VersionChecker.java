/*
 * Shows an update dialog when the remote-config latest version string differs from the running
 * app's version, at most once every seven days. The time of the last prompt is kept in the private
 * "settings" preferences under "lastVersionCheck" and is written only when the dialog appears. The
 * week therefore counts from the last display, not from the last call.
 */
package com.bradanor.mobilemet.modules.home.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.bradanor.mobilemet.Controllers.VersionManager;
import com.bradanor.mobilemet.utils.RCValues;

import java.util.Date;

public class VersionChecker {

    public static void checkForLatestVersion(final Activity activity) {

        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = settings.edit();

        // 0 is the default when nothing was saved, meaning no prompt has been shown yet, so the
        // first call passes the interval test.
        long lastCheckTime = settings.getLong("lastVersionCheck", 0);

        Date nowDate = new Date(System.currentTimeMillis());
        long nowTime = nowDate.getTime();

        String latestVersionNumber = RCValues.getInstance().getLatestVersionNumber();

        // Prompt at most once a week
        boolean shouldShow = lastCheckTime == 0 || (nowTime - lastCheckTime) > (24 * 60 * 60 * 1000 * 7);

        // A week is 24*60*60*1000*7 = 604,800,000 ms, which still fits in an int. The version test
        // is a case-insensitive string mismatch, so any different string, lower or higher,
        // triggers the prompt. An empty remote value never does.
        if (shouldShow && !latestVersionNumber.isEmpty() && !VersionManager.version.toString().equalsIgnoreCase(latestVersionNumber)) {

            AlertDialog alert = new AlertDialog.Builder(activity)
                    .setTitle("NEW VERSION AVAILABLE")
                    .setMessage("There is a new version available on the Play Store. Please update to get the latest fixes and improvements.")

                    .setNegativeButton("Dismiss", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setPositiveButton("Open Play Store", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            final String appPackageName = activity.getPackageName();
                            try {
                                // The market: scheme targets an installed store app; when no
                                // activity handles it, the exception sends the user to the same
                                // listing as a web page.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    }).create();

            alert.show();
            // Recorded as soon as the dialog shows, so choosing Dismiss still suppresses the
            // prompt for a week; commit writes before returning.
            edit.putLong("lastVersionCheck", nowTime);
            edit.commit();
        }
    }
}
