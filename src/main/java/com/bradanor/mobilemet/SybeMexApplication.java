/*
 * Holds the process-wide application state for the weather app: on start it works out whether it
 * runs in the ":bg" process, loads saved options and the chosen place, builds the web connector
 * and the weather data fetcher, and re-checks the GCM registration. After that, settings setters
 * write through saveSettings, and location listeners hear about changes to the selected place and
 * the device fix. Per-source request counts pick a NONE, NETWORK or GPS mode for the
 * LocationClient, and device fixes are throttled and PUT to the server while tracking is on. Tab
 * and popup requests are held while paused and delivered by unpause. All state lives in plain,
 * unsynchronized fields.
 */
package com.bradanor.mobilemet;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.velocityweather.Core.Engine;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.BaronWebConnector.Auth;
import com.bradanor.webapi.BaronWebConnector.AuthStore;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Also serves as the LocationClient's connection and location callbacks, so all location traffic
 * passes through this object.
 */
public class SybeMexApplication extends Application implements
		ConnectionCallbacks, OnConnectionFailedListener, LocationListener {

	/**
	 * Set at the start of onCreate, so getInstance returns null before the application has been
	 * created.
	 */
	private static SybeMexApplication instance = null;

	/**
	 * Pool with 12 core threads, shared with WeatherDataFetcher and the GCM re-registration task.
	 */
	private ScheduledThreadPoolExecutor executor;

	/**
	 * Assigned only in the foreground process; it stays null in the ":bg" process.
	 */
	public SybeMexConfig config;

	private WeatherDataFetcher weatherDataFetcher;
	MyPrefsDatabase prefsDatabase;
	BaronWebConnector baronWebConnector;

	private LocationClient locationClient;
	private LocationRequest locationRequest;

	/**
	 * Starts true and stays true until selectLocation runs; updateLocationState only wants NETWORK
	 * for the landing page or tab host while this is true.
	 */
	private boolean usingCurrentLocation = true;
	private Location deviceLocation = null;
	private String locationName = null;
	private String country = null;
	/**
	 * -1 means "current location"; this is the value saveSettings stores as the place index.
	 */
	private int locationID = -1;
	private double selectedLatitude;
	private double selectedLongitude;
	/**
	 * Pending map pan target, paired with mapAutoPanRequested, which isMapAutoPanRequested clears
	 * on each read.
	 */
	private double mapAutoPanLat;
	private double mapAutoPanLon;
	private double alertLat;
	private double alertLon;
	private boolean mapAutoPanRequested = false;
	private boolean alertLocationSet = false;

	/**
	 * Only ever switched on, by deviceInfoSent(); nothing here resets it.
	 */
	private boolean deviceInfoSent = false;

	/**
	 * Created with the Application object, so it posts to the thread that built it; it is used for
	 * delayed tab requests and is handed to WeatherDataFetcher.
	 */
	private Handler handler = new Handler();

	private boolean useMetric = false;
	private boolean useSatellite = false;
	private boolean showLegends = true;
	private boolean checkForUpdates = true;
	private int selectedProduct = -1;
	private String tabView;
	private OnTabRequestHandler tabRequestHandler = null;
	/**
	 * Allows only one location upload at a time; it is set before the task runs and cleared in
	 * that task's onPostExecute.
	 */
	boolean sendingLocation = false;
	/**
	 * -1 means no alert account, which blocks location uploads in notifyDeviceLocationChanged.
	 */
	private int saftnetID = -1;
	private int tabIndex;

	private final ArrayList<OnLocationChangeListener> locationListeners = new ArrayList<OnLocationChangeListener>();

	/**
	 * Starts paused, so tab and popup requests made before the first unpause are queued rather
	 * than delivered.
	 */
	private boolean paused = true;
	/**
	 * Holds only the latest queued tab; a newer request overwrites an older one.
	 */
	private TabType pendingTab;
	/**
	 * -1 means no popup is queued; like pendingTab, only the most recent one is kept.
	 */
	private int pendingPopup = -1;
	private OnPushNotificationHandler pushNotificationHandler = null;
	/**
	 * One counter per UpdateRequestSource, indexed by ordinal, raised by requestLocationUpdates
	 * and lowered by cancelLocationUpdates.
	 */
	private int updateRequestCounts[] = new int[UpdateRequestSource.values().length];
	/**
	 * The mode the LocationClient is currently running in; NONE means no request is registered.
	 */
	private LocationUpdateState locationState = LocationUpdateState.NONE;
	private UpdateFrequency locationUpdateFrequency = UpdateFrequency.LOW;
	private boolean locationTrackingEnabled = false;

	/**
	 * Follows onConnected and onDisconnected; location requests are sent only while it is true.
	 */
	private boolean locationProviderConnected = false;
	private final Util.ProgressBarManager progressBarManager = new Util.ProgressBarManager();
	private AlertConfiguration alertConfiguration = null;

	/**
	 * Keyed by asset path, so each font file is loaded from assets at most once when loading
	 * succeeds.
	 */
	private HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		// there are now two instances of the application - one for UI, one for background data

		int pid = android.os.Process.myPid();
		// If no running process matches our pid, the name stays empty and the process is treated
		// as foreground.
		String processName = "";
		ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
			if (processInfo.pid == pid) {
				processName = processInfo.processName;
				break;
			}
		}

		boolean bgApp = false;
		// Example: a process named "pkg:bg" gives the suffix "bg" and counts as background, while
		// "pkg" has no colon and counts as foreground.
		int colonIdx = processName.indexOf(':');
		if (colonIdx != -1) {
			processName = processName.substring(colonIdx + 1);
			if (processName.equals("bg")) {
				bgApp = true;
			}
		}		
		
		Log.i("BaronWx:App", String.format("App created (%s)", (bgApp ? "background" : "foreground")));

		prefsDatabase = new MyPrefsDatabase(this);
		executor = new ScheduledThreadPoolExecutor(12);
		
		// Only the foreground process restarts the service and builds the config.
		if (!bgApp) {
			SharedPreferences builtinSettings = getSharedPreferences(
					"AlertConfiguration", 0);
	
			// start the location update service each time the app starts in case
			// user has alert service enabled
			if (builtinSettings.getBoolean("enabled",
					false) == true) {
				// Runs on every foreground start whenever the stored alert configuration is
				// enabled.
				startService(new Intent(this, LocationUpdateService.class));
			}
			config = new SybeMexConfig();
			config.init(this);
		}

		// Loaded in both processes, because the fetcher created below may run in either one.
		WeatherImageLookupTable.load(getResources(), getPackageName());

		baronWebConnector = createWebConnector();
		weatherDataFetcher = new WeatherDataFetcher(baronWebConnector, executor, handler, this);
		// The fetcher is registered before the saved place is applied below, so it receives the
		// initial onSelectedLocationChanged.
		locationListeners.add(weatherDataFetcher);

		final String clientId = getString(R.string.auth_user_id);
		final String authKey = getString(R.string.auth_user_key);

		// set some defaults
		tabView = getSharedPreferences("settings", 0).getString(
				"active-tab", TabType.STD_CURRENT_CONDITIONS.toString());

		MyPrefsDatabase.Options options = prefsDatabase.getOptions();
		useMetric = options.useMetric;
		tabIndex = options.tabIndex;
		useSatellite = options.useSatellite;
		selectedProduct = options.selectedProduct;
		showLegends = options.showLegends;
		// gpsMode is stored as an UpdateFrequency ordinal by saveSettings, so it must be within
		// range of values().
		locationUpdateFrequency = UpdateFrequency.values()[options.gpsMode];

		// Restores either "current location" or the saved place without panning the map. Both
		// paths call saveSettings, and also updateLocationState, which does nothing here because
		// every request count is still zero.
		if (options.placeIndex == -1 || options.placeName == null) {
			selectCurrentLocation(false);
		} else {
			selectLocation(options.placeIndex, options.placeName, options.latitude, options.longitude, options.placeCountry, false);
		}

		// Saved alert credentials, if any, supply the account ID that location uploads need.
		final MyPrefsDatabase.AlertCredentials alertCredentials = prefsDatabase.getAlertCredentials(clientId, authKey);
		if (alertCredentials != null) {
			saftnetID = alertCredentials.saftnetID;
		}
		
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// Either runs the pending migration now, or, for existing credentials that have a
		// registration ID, re-registers in the background to find out whether the ID changed.
		if (prefsDatabase.checkIfAlertCredentialsNeedsToBeMigratedFromUAToASNS(clientId, authKey)) {
			FlurryAgent.logEvent("Migrating from UA to ASNS");
			Log.i("BaronWx:App", "Migrating from UA to ASNS");
			prefsDatabase.migrateFromUAtoASNS(clientId, authKey, this);
		} else if (alertCredentials != null && alertCredentials.registrationId != null) {
			// re-register with GCM and switch keys if the registration ID changed
			Util.executeTask(getExecutor(), new AsyncTask<Void, Void, String>() {
				private boolean done = false;

				@Override
				protected String doInBackground(Void... params) {
					String regId = null;
					try {
						// register blocks on the network; an IOException leaves regId null, and
						// onPostExecute then does nothing.
						String GCM_SENDER_ID = getString(R.string.gcm_sender_id);
						regId = gcm.register(GCM_SENDER_ID);
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					return regId;
				}

				@Override
				protected final void onPostExecute(String regId) {
					// Runs the migration again only when registration succeeded and returned an ID
					// different from the stored one.
					if (regId != null && !alertCredentials.registrationId.equals(regId)) {
						FlurryAgent.logEvent("Switching GCM key with updated registration ID");
						Log.i("BaronWx:App", "Switching GCM key with updated registration ID");
						prefsDatabase.migrateFromUAtoASNS(clientId, authKey, SybeMexApplication.this);
					}
				}
			}, new Void[0]);
		}
	}

	/**
	 * Builds the connector from string resources and a user-agent string, and hands it an
	 * AuthStore backed by the prefs database.
	 */
	private BaronWebConnector createWebConnector() {
		final String publicKey = getString(R.string.auth_user_key);
		final String privateKey = getString(R.string.auth_user_secret);
		final String clientId = getString(R.string.auth_user_id);
		final String clientSecret = getString(R.string.auth_client_secret);
		final String apiKey = getString(R.string.api_token_key);
		final String apiSecret = getString(R.string.api_token_secret);
		final String serverKey = getString(R.string.server_key);

		// The user agent has the form "<app_type>/<versionName> Android/<release>
		// <manufacturer>/<model>"; "Unknown" takes the place of the version name when the package
		// lookup fails.
		StringBuilder sb = new StringBuilder();
		sb.append(getString(R.string.app_type));
		sb.append("/");
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			sb.append(packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			sb.append("Unknown");
		}
		sb.append(" Android/").append(Build.VERSION.RELEASE);
		sb.append(" ").append(Build.MANUFACTURER).append("/").append(Build.MODEL);
		String userAgentBase = sb.toString();

		AuthStore authStore = new AuthStore() {

			@Override
			public Auth getAuth() {
				// Reads the stored pair on every call and copies it into the Engine singleton as a
				// side effect; it returns null when nothing is stored.
				Pair auth = prefsDatabase.getAuth(clientId, publicKey);
				if (auth != null) {
					Engine.getInstance().setKeyAndSecret((String) auth.first, (String) auth.second);
					return new Auth((String) auth.first, (String) auth.second);
				}
				return null;
			}
		};

		BaronWebConnector baronWebConnector = new AndroidBaronWebConnector(authStore, clientId, clientSecret, apiKey, apiSecret, serverKey, publicKey, privateKey, userAgentBase);
		return baronWebConnector;
	}

	public static SybeMexApplication getInstance() {
		return instance;
	}

	/**
	 * Saves the options to the prefs database and the active tab to the "settings" preferences;
	 * commit() writes synchronously on the calling thread.
	 */
	private void saveSettings() {
		prefsDatabase.setOptions(useMetric, tabIndex, locationID, useSatellite, selectedProduct, showLegends, locationUpdateFrequency.ordinal());

		SharedPreferences settings = getSharedPreferences("settings", 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("active-tab", tabView);
		editor.commit();
	}

	public boolean getUseMetric() {
		return useMetric;
	}

	public void setUseMetric(boolean useMetric) {
		this.useMetric = useMetric;
		saveSettings();
	}

	public boolean getCheckForUpdates() {
		return checkForUpdates;
	}

	/**
	 * Not persisted, so it goes back to true on every process start.
	 */
	public void setCheckForUpdates(boolean checkForUpdates) {
		this.checkForUpdates = checkForUpdates;
	}

	public int getSelectedProduct() {
		return selectedProduct;
	}

	public void setSelectedProduct(int selectedProduct) {
		// Skips the disk write when the product is unchanged.
		if (selectedProduct != this.selectedProduct) {
			this.selectedProduct = selectedProduct;
			saveSettings();
		}
	}

	public boolean getUseSatellite() {
		return useSatellite;
	}

	public void setUseSatellite(boolean useSatellite) {
		this.useSatellite = useSatellite;
		saveSettings();
	}

	public boolean getShowLegends() {
		return showLegends;
	}

	public void setShowLegends(boolean showLegends) {
		this.showLegends = showLegends;
		saveSettings();
	}

	public String getTabView() {
		return tabView;
	}

	public void setTabView(String tab) {
		this.tabView = tab;
		saveSettings();
	}

	public ScheduledThreadPoolExecutor getExecutor() {
		return executor;
	}

	public WeatherDataFetcher getWeatherDataFetcher() {
		return weatherDataFetcher;
	}

	public BaronWebConnector getBaronWebConnector() {
		return baronWebConnector;
	}

	public MyPrefsDatabase getPrefsDatabase() {
		return prefsDatabase;
	}

	public Location getDeviceLocation() {
		return deviceLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// A null location is stored as given; notify then skips both the listeners and the upload.
		deviceLocation = location;
		if (location != null) {
			Log.i("BaronWx:App", String.format("Loc: %1$.06f %2$.06f", location.getLatitude(), location.getLongitude()));
		}
		notifyDeviceLocationChanged();
	}

	/**
	 * Tells listeners about the new fix, then uploads it when tracking is on, an account exists,
	 * no upload is already running, and the throttle below allows it.
	 */
	private void notifyDeviceLocationChanged() {
		if (deviceLocation != null) {
			for (OnLocationChangeListener listener : locationListeners) {
				listener.onDeviceLocationChanged(deviceLocation);
			}
		}

		// send the location updates to the server
		final Location currentLocation = deviceLocation;
		// Values are copied into locals so the background task uses the ones current at the time
		// of this call.
		final int accountId = saftnetID;
		final boolean backgroundMode = locationTrackingEnabled;
		if (backgroundMode && !sendingLocation && accountId != -1 && currentLocation != null) {
			final long currentTimeMillis = System.currentTimeMillis();
			if (lastSentLocation != null) {
				// Skips the upload when the last successful send is both closer than 600 m and
				// younger than 60 minutes. Example: 400 m and 20 minutes is skipped; 700 m, or 61
				// minutes, is sent.
				float distance = currentLocation.distanceTo(lastSentLocation);
				int lastAgeMilliseconds = (int) (currentTimeMillis - lastSentTime);
				final float minimumDistanceInMeters = 600;
				final int minimumAgeMilliseconds = (int) java.util.concurrent.TimeUnit.MINUTES.toMillis(60);
				if (distance < minimumDistanceInMeters && lastAgeMilliseconds < minimumAgeMilliseconds) {
					Log.i("BaronWx:App", String.format("Not sending loc to server (dist = %.1f m, age = %d sec)", distance, lastAgeMilliseconds / 1000));
					// Returning here leaves sendingLocation false, so the next fix is evaluated
					// again.
					return;
				}
			}
			sendingLocation = true;
			// Uses AsyncTask's default executor rather than the shared pool.
			new AsyncTask<Location, Void, Location>() {
				@Override
				protected Location doInBackground(Location... params) {
					Location result = null;
					Location location = params[0];
					// Locale.US keeps the account ID in ASCII digits whatever the device locale.
					String path = String.format(Locale.US, "saftnet/accounts/%1$d/locations/mobile", accountId);
					BaronTextProducts.SaftnetLocationUpdate content = new BaronTextProducts.SaftnetLocationUpdate();
					content.lat = location.getLatitude();
					content.lon = location.getLongitude();
					try {
						baronWebConnector.fetchBlob(path, content, BaronWebConnector.TargetServer.MOBILE, BaronWebConnector.Method.PUT);
						Log.i("BaronWx:App", "Sent location update to server");
						result = location;
					} catch (IOException e) {
						Log.e("BaronWx:App", "Error: " + e.getMessage(), e);
					} catch (JsonParseException e) {
						Log.e("BaronWx:App", "Error: " + e.getMessage(), e);
					}
					// Returns null on an IO or JSON failure, so the last-sent values stay as they
					// were and the next fix can retry.
					return result;
				}

				@Override
				protected final void onPostExecute(Location result) {
					// Cleared whether the upload succeeded or failed.
					sendingLocation = false;
					if (result != null) {
						lastSentLocation = result;
						// Records the time captured before the upload started, not the time it
						// finished.
						lastSentTime = currentTimeMillis;
					}
				}

			}.execute(currentLocation);
		}
	}

	public boolean isUsingCurrentLocation() {
		return usingCurrentLocation;
	}

	public String getLocationName() {
		return locationName;
	}

	public int getLocationID() {
		return locationID;
	}

	public String getCountry() {
		return country;
	}

	public double getSelectedLatitude() {
		return selectedLatitude;
	}

	public double getSelectedLongitude() {
		return selectedLongitude;
	}

	public void setMapPanDestination(double lat, double lon) {
		mapAutoPanRequested = true;
		mapAutoPanLat = lat;
		mapAutoPanLon = lon;
	}

	/**
	 * Read-once flag: the first caller after setMapPanDestination gets true, and later callers get
	 * false.
	 */
	public boolean isMapAutoPanRequested() {
		boolean requested = mapAutoPanRequested;
		mapAutoPanRequested = false;
		return requested;
	}

	public double getMapAutoPanLat() {
		return mapAutoPanLat;
	}

	public double getMapAutoPanLon() {
		return mapAutoPanLon;
	}

	public double getAlertLat() {
		return alertLat;
	}

	public double getAlertLon() {
		return alertLon;
	}

	public void setAlertLocation(double lat, double lon) {
		alertLocationSet = true;
		alertLat = lat;
		alertLon = lon;
	}

	public void clearAlertLocation() {
		// Keeps alertLat and alertLon; only the flag is cleared.
		alertLocationSet = false;
	}

	public boolean isAlertLocationSet() {
		return alertLocationSet;
	}

	/**
	 * Stores the place, pans the map if asked, tells every listener, saves, and then re-evaluates
	 * location mode; since usingCurrentLocation is now false, a landing page or tab host request
	 * alone no longer keeps NETWORK updates running.
	 */
	public void selectLocation(int locationID, String locationName, double lat, double lon, String country, boolean centerMapOnLocation) {
		usingCurrentLocation = false;
		this.locationName = locationName;
		this.locationID = locationID;
		this.selectedLatitude = lat;
		this.selectedLongitude = lon;
		this.country = country;
		if (centerMapOnLocation) {
			setMapPanDestination(lat, lon);
		}
		for (OnLocationChangeListener listener : locationListeners) {
			listener.onSelectedLocationChanged(locationID, lat, lon, locationName);
		}
		saveSettings();
		updateLocationState();
	}

	public void selectCurrentLocation(boolean centerMapOnLocation) {
		usingCurrentLocation = true;
		// With no fix yet, the selection falls back to 0,0, and the map is not panned.
		if (deviceLocation == null) {
			selectedLatitude = 0;
			selectedLongitude = 0;
		} else {
			selectedLatitude = deviceLocation.getLatitude();
			selectedLongitude = deviceLocation.getLongitude();
		}
		locationName = null;
		locationID = -1;
		country = null;
		if (centerMapOnLocation && deviceLocation != null) {
			setMapPanDestination(selectedLatitude, selectedLongitude);
		}
		for (OnLocationChangeListener listener : locationListeners) {
			// Listeners receive ID -1 and a null name to mean "current location".
			listener.onSelectedLocationChanged(-1, selectedLatitude, selectedLongitude, null);
		}
		saveSettings();
		updateLocationState();
	}

	public boolean connectionsOpen() {
		return true;
	}

	public boolean isDeviceInfoSent() {
		return deviceInfoSent;
	}

	public void deviceInfoSent() {
		deviceInfoSent = true;
	}

	public void setTabRequestHandler(OnTabRequestHandler handler) {
		tabRequestHandler = handler;
		// A new handler starts paused, so requests stay queued until unpause is called.
		paused = true;
	}

	public void setPushNotificationHandler(OnPushNotificationHandler handler) {
		pushNotificationHandler = handler;
	}

	/**
	 * Returns true whenever a tab host exists, even if the request was only queued; with no
	 * handler the request is dropped, not queued.
	 */
	public boolean requestTab(TabType tabType) {
		boolean requestHandled = false;
		if (tabRequestHandler != null) {
			if (paused) {
				pendingTab = tabType;
			} else {
				tabRequestHandler.onTabRequested(tabType);
			}
			requestHandled = true;
		}
		return requestHandled;
	}

	public boolean requestPopupMessage(int type) {
		boolean requestHandled = false;
		// Unlike requestTab, a popup is queued both when there is no handler and when paused, and
		// the call returns false in both cases.
		if (tabRequestHandler != null && !paused) {
			tabRequestHandler.onPopupMessageRequested(type);
			requestHandled = true;
		} else {
			pendingPopup = type;
		}
		return requestHandled;
	}

	public boolean isTabHostRunning() {
		return tabRequestHandler != null;
	}

	public void requestTabDelayed(final TabType tabType, int delayMillis) {
		// The request runs on the handler after the delay, and is dropped at that point if no tab
		// host is registered.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				requestTab(tabType);
			}
		}, delayMillis);
	}

	public void addLocationChangeListener(OnLocationChangeListener listener) {
		// Duplicates are allowed; remove drops only the first matching entry.
		locationListeners.add(listener);
	}

	public void removeLocationChangeListener(OnLocationChangeListener listener) {
		locationListeners.remove(listener);
	}

	public void setSaftnetID(int saftnetID) {
		this.saftnetID = saftnetID;
	}
	
	public int getSaftnetID() {
		return saftnetID;
	}

	public void pause() {
		paused = true;
	}

	public void unpause() {
		// paused is cleared first so the replayed requests are delivered instead of being queued
		// again.
		paused = false;
		if (pendingTab != null) {
			requestTab(pendingTab);
			pendingTab = null;
		}
		if (pendingPopup != -1) {
			requestPopupMessage(pendingPopup);
			pendingPopup = -1;
		}
	}

	public boolean notifyPushNotificationHandler() {
		boolean requestHandled = false;
		// Returns false when no handler is registered; the notification is not queued.
		if (pushNotificationHandler != null) {
			pushNotificationHandler.onPushNotification();
			requestHandled = true;
		}
		return requestHandled;
	}

	/**
	 * Picks the highest mode any source needs: MAPVIEW or UGC need GPS; NETWORK is needed by
	 * SERVICE with tracking on, or by LANDING_PAGE or TABHOST while the current location is
	 * selected. Example: only LANDING_PAGE counted with a saved place chosen gives NONE.
	 */
	private void updateLocationState() {
		LocationUpdateState desiredState = LocationUpdateState.NONE;
		if (updateRequestCounts[UpdateRequestSource.MAPVIEW.ordinal()] > 0) {
			desiredState = LocationUpdateState.GPS;
		} else if (updateRequestCounts[UpdateRequestSource.UGC.ordinal()] > 0) {
			desiredState = LocationUpdateState.GPS;
		} else if (updateRequestCounts[UpdateRequestSource.SERVICE.ordinal()] > 0 && locationTrackingEnabled || usingCurrentLocation
				&& (updateRequestCounts[UpdateRequestSource.LANDING_PAGE.ordinal()] > 0 || updateRequestCounts[UpdateRequestSource.TABHOST.ordinal()] > 0)) {
			desiredState = LocationUpdateState.NETWORK;
		}

		// Restarts the client only when the mode actually changes.
		if (desiredState != locationState) {
			stopLocationUpdates();
			startLocationUpdates(desiredState);
		}
	}

	public void requestLocationUpdates(UpdateRequestSource source) {
		// Every call must be matched by a cancelLocationUpdates for the same source, or the count
		// keeps the mode raised.
		updateRequestCounts[source.ordinal()]++;
		updateLocationState();
	}

	public void cancelLocationUpdates(UpdateRequestSource source) {
		updateRequestCounts[source.ordinal()]--;
		updateLocationState();
	}

	public UpdateFrequency getLocationUpdateFrequency() {
		return locationUpdateFrequency;
	}

	public void setLocationUpdateFrequency(UpdateFrequency frequency) {
		if (frequency != locationUpdateFrequency) {
			locationUpdateFrequency = frequency;
			saveSettings();
			// Restarts in the same mode with the new interval; from NONE, startLocationUpdates
			// does nothing.
			LocationUpdateState currentState = locationState;
			stopLocationUpdates();
			startLocationUpdates(currentState);
		}
	}

	private void stopLocationUpdates() {
		if (locationState != LocationUpdateState.NONE) {
			// While disconnected there is nothing to remove, but locationRequest is still cleared
			// so that onConnected will not start it.
			if (locationProviderConnected) {
				locationClient.removeLocationUpdates(this);
			}
			locationRequest = null;
			locationState = LocationUpdateState.NONE;
			Log.i("BaronWx:App", "Stopping location updates");
		}
	}

	private void startLocationUpdates(LocationUpdateState newState) {
		if (newState != LocationUpdateState.NONE) {
			int priority = LocationRequest.PRIORITY_LOW_POWER;
			// Intervals: GPS polls every 1 minute at high accuracy; NETWORK uses low power at 7
			// minutes for LOW, 5 for MEDIUM and 3 for HIGH. Example: MEDIUM gives 1000*60*5 =
			// 300000 ms.
			int intervalMinutes = 7;
			if (newState == LocationUpdateState.GPS) {
				priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
				intervalMinutes = 1;
			} else {
				if (locationUpdateFrequency == UpdateFrequency.HIGH) {
					intervalMinutes = 3;
				} else if (locationUpdateFrequency == UpdateFrequency.MEDIUM) {
					intervalMinutes = 5;
				}
			}

			// Created and connected once, on first need; connect is asynchronous, so the first
			// request is usually sent from onConnected.
			if (locationClient == null) {
				locationClient = new LocationClient(this, this, this);
				locationClient.connect();
			}

			locationRequest = LocationRequest.create();

			locationRequest.setPriority(priority);
			locationRequest.setInterval(1000 * 60 * intervalMinutes);
			// Delivery is never faster than once a minute, whatever the mode.
			locationRequest.setFastestInterval(1000 * 60 * 1);

			startLocationRequests();

			// The mode is recorded even before the client connects, so updateLocationState will
			// not start it a second time.
			locationState = newState;
		}
	}

	/**
	 * Called from startLocationUpdates and onConnected, and acts only once both the connection and
	 * a request exist. If there is no fix yet, it seeds one from the last known location and
	 * notifies.
	 */
	private void startLocationRequests() {
		if (locationProviderConnected && locationRequest != null) {
			Log.i("BaronWx:App", String.format("Requesting location updates: %s precision, %d minutes", locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY ? "high" : "low", (int) (locationRequest.getInterval() / 1000 / 60)));

			locationClient.requestLocationUpdates(locationRequest, this);
			if (deviceLocation == null) {
				deviceLocation = locationClient.getLastLocation();
				if (deviceLocation != null) {
					Log.i("BaronWx:App", String.format("Last loc: %1$.06f %2$.06f", deviceLocation.getLatitude(), deviceLocation.getLongitude()));
				}
				notifyDeviceLocationChanged();
			}
		}
	}

	public void setLocationTrackingEnabled(boolean enabled) {
		// Affects whether the SERVICE source keeps NETWORK updates on, and whether fixes are
		// uploaded.
		locationTrackingEnabled = enabled;
		updateLocationState();
	}

	public boolean isLocationProviderEnabled() {
		// Needs a connected client and at least one fix.
		return locationProviderConnected && deviceLocation != null;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i("BaronWx:App", "Location client connected");
		locationProviderConnected = true;
		startLocationRequests();
	}

	@Override
	public void onDisconnected() {
		// Only clears the flag; locationState keeps its value.
		locationProviderConnected = false;
	}

	public Util.ProgressBarManager getProgressBarManager() {
		return progressBarManager;
	}

	public AlertConfiguration getAlertConfiguration() {
		if (alertConfiguration == null) {
			// Built on first use; it captures the provider status at that moment and does not
			// follow later changes.
			alertConfiguration = new AlertConfiguration(this, baronWebConnector, isLocationProviderEnabled());
		}
		return alertConfiguration;
	}

	public Typeface getFont(String filePath) {
		Typeface tf = null;

		try {
			// A failed load returns Typeface.DEFAULT without caching it, so the same path is tried
			// again on the next call.
			if (!fontCache.containsKey(filePath)) {
				tf = Typeface.createFromAsset(getAssets(), filePath);
				if (tf != null) {
					fontCache.put(filePath, tf);
				} else {
					tf = Typeface.DEFAULT;
				}
			} else {
				tf = (Typeface) fontCache.get(filePath);
			}
		} catch (Exception e) {
			tf = Typeface.DEFAULT;
		}

		return tf;
	}
	
	/**
	 * Updated only after a successful upload; these values drive the distance and age throttle.
	 */
	Location lastSentLocation = null;
	long lastSentTime = 0;

	private int tabHostCookie = 0;

	public int getTabHostCookie() {
		// Pre-increment, so the first cookie handed out is 1 and each call returns a new, higher
		// value.
		return ++tabHostCookie; 
	}

	/**
	 * When no cookie has been issued yet (0), the presented cookie is adopted and accepted;
	 * otherwise only the latest one matches. Example: after two getTabHostCookie calls, 2 passes
	 * and 1 fails.
	 */
	public boolean checkTabHostCookie(int cookie) {
		boolean retval = true;
		if (tabHostCookie == 0) {
			tabHostCookie = cookie;
		} else if (cookie != tabHostCookie) {
			retval = false;
		}
		return retval;
	}
}
