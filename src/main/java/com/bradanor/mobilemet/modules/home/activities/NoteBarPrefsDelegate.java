/*
 * Runs when the note bar preferences dialog closes. Only if the mode from getNoteBarTempMode
 * differs from the one captured when the dialog opened does it act: mode 1 stops the alarm and
 * removes the notification, and any other mode schedules the alarm.
 */
package com.bradanor.mobilemet.modules.home.activities;

import android.app.NotificationManager;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.bradanor.mobilemet.dialogs.DialogDelegate;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.NoteBarUpdateTimer;

final class NoteBarPrefsDelegate
extends DialogDelegate {
    final MobileMetActivity activity;
    final int initialTempMode;

    NoteBarPrefsDelegate(MobileMetActivity activity, int initialTempMode) {
        super();

        this.activity = activity;
        this.initialTempMode = initialTempMode;
    }

    @Override
    public final void dialogClosed() {
        // Example: opened at 0 and closed at 1 cancels the alarm and notification 100. Closed at 0
        // again does nothing.
        if (initialTempMode != SybeMexApplication.getInstance().getNoteBarTempMode()) {
            // When the mode changed to 1, cancel the note bar alarm and notification;
            // otherwise schedule the alarm.
        	if (SybeMexApplication.getInstance().getNoteBarTempMode() == 1) {
	            NoteBarUpdateTimer.cancelAlarm(activity);
	            // API 26 and up cancels through NotificationManagerCompat, older versions through
	            // the system NotificationManager; both remove id 100.
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                NotificationManagerCompat.from(activity.getApplicationContext()).cancel(100);
	            } else {
	                NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
	                notificationManager.cancel(100);
	            }                
        	} else {
		          NoteBarUpdateTimer.setAlarm(activity);
			}        	
        }
    }
}
