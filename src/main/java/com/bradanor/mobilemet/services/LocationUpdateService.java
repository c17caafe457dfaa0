/*
 * Keeps a service running that, once an hour, decides whether to send a PUT ping for the user's
 * alert account to the mobile server. onCreate reads the account ID from stored alert credentials
 * and stops the service if they are missing or alerting is disabled; otherwise it starts a
 * Handler-driven hourly loop. schedulePing reposts itself on every call. It skips while a ping is
 * running or when the last successful ping was under a week ago; otherwise an AsyncTask sends the
 * request, and its result updates the progress flag and last success time on the main thread.
 */
package com.bradanor.mobilemet.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

import java.io.IOException;
import java.util.Locale;

public class LocationUpdateService extends Service {

	private final Handler handler = new Handler();
	private Runnable pingRunnable;

	private SybeMexApplication application;
	private BaronWebConnector webConnector;

	/**
	 * schedulePing and onPostExecute both run on the main thread, so these three fields are read
	 * and written without locking.
	 */
	private boolean pingInProgress=false;
	private int saftnetId=-1;
	/**
	 * Zero means no successful ping yet, so the first schedulePing always sends one.
	 */
	private long lastPingTime=0;

	@Override
	public void onCreate() {
		super.onCreate();
		// On API 26+ the service is put in the foreground with a blank notification on its own
		// channel before any other setup.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			NotificationChannel channel = new NotificationChannel("channel-baron",
					"Acme Critical Wx",
					NotificationManager.IMPORTANCE_DEFAULT);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);

			Notification notification = new NotificationCompat.Builder(this, "channel-baron")
					.setContentTitle("")
					.setContentText("")
					.build();

			startForeground(1, notification);
		}

		application = (SybeMexApplication) getApplication();
		webConnector = application.getBaronWebConnector();

		MyPrefsDatabase.AlertCredentials credentials = application.getPrefsDatabase().getAlertCredentials(getString(R.string.hostName), getString(R.string.baronKeystoreKey));
		if (credentials == null) {
			Logger.iLog("AcmeWx:LocUpdate", "No alert credentials -- canceling location service", this.getApplicationContext());
			stopSelf();
			return;
		}
		saftnetId=credentials.saftnetID;

		SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
		if (!prefs.getBoolean("enabled", false)) {
			Logger.iLog("AcmeWx:LocUpdate", "Alerting not enabled -- canceling location service", this.getApplicationContext());
			stopSelf();
			return;
		}

		pingRunnable = new Runnable() {
			@Override
			public void run() {
				schedulePing();
			}
		};

		// Start pinging
		schedulePing();

		Logger.iLog("AcmeWx:LocUpdate", String.format("Tracking locations for account ID %1$d", credentials.saftnetID), this.getApplicationContext());
	}

	private void schedulePing() {
		// Reposting before any early return keeps the hourly cycle going even when this call skips
		// the ping.
		handler.postDelayed(pingRunnable, 60*60*1000); // 60 minutes

		// Don't ping when a ping is in progress
		if (pingInProgress) return;

		// Only ping if it's been a week since the last successful ping
		final long now = System.currentTimeMillis();
		if (now - lastPingTime < 604800000) {
			// Splits the elapsed time into units; e.g. 90,061 s gives 1 second, then 1,501 minutes
			// → 1 minute, then 25 hours → 1 hour and 1 day, logged as "1 days, 1 hours".
			int period = (int)((now - lastPingTime)/1000);
			int remainder = period % 60;
			period /= 60;
			int minutes = period % 60;
			period /= 60;
			int hours = period % 24;
			int days = period / 24;

			String timeStr;
			if(days > 0)
				timeStr = String.format(Locale.US, "%d days, %d hours", days, hours);
			else if(hours > 0)
				timeStr = String.format(Locale.US, "%d hours, %d minutes", hours, minutes);
			else
				timeStr = String.format(Locale.US, "%d minutes, %d seconds", minutes, remainder);
			Logger.iLog("AcmeWx:LocUpdate", String.format("Skipping ping (last one was %s ago)", timeStr), this.getApplicationContext());
			return;
		}

		Logger.iLog("AcmeWx:LocUpdate", "Pinging server", this.getApplicationContext());
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				return ping();
			}

			private Object ping() {
				String path = String.format(Locale.US, "saftnet/accounts/%1$d/ping", saftnetId);
				BaronWebConnector.Request request = new BaronWebConnector.Request(path);
				request.setServer(BaronWebConnector.TargetServer.MOBILE);
				request.setMethod(BaronWebConnector.Method.PUT);
				try {
					// Any object returned marks success; null marks failure, so lastPingTime stays
					// put and the next hourly call tries again.
					webConnector.fetchBlob(request); // Don't care about content
					return new Object();
				} catch (IOException e) {
					Logger.eLog("AcmeWx:LocUpdate", String.format("Error: %1$s", e.getMessage()), null);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				pingInProgress=false;
				if (result != null) {
					// The time recorded is when the ping was scheduled, not when it finished.
					lastPingTime = now;
				}
			}
		}.execute();

		// Set right after execute on the main thread; onPostExecute is queued to the same thread,
		// so it can only clear the flag after this line.
		pingInProgress=true;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.iLog("AcmeWx:LocUpdate", "Service stopped", this.getApplicationContext());
		// Stops the hourly loop by dropping the pending runnable.
		handler.removeCallbacks(pingRunnable);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}
}
