package com.bradanor.mobilemet.utils.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Handler;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.webapi.BaronTextProducts;
import com.bradanor.webapi.BaronTextProducts.LatLon;
import com.bradanor.webapi.BaronTextProducts.SaftnetAlertFlags;
import com.bradanor.webapi.BaronTextProducts.SaftnetLocationEntry;
import com.bradanor.webapi.BaronTextProducts.SaftnetStatusFlags;
import com.bradanor.webapi.BaronWebConnector;
import com.bradanor.webapi.BaronWebConnector.Method;
import com.bradanor.webapi.BaronWebConnector.TargetServer;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

/**
 * Manages the collaborative configuration of alert parameters between the application and the web service.
 */
public class AlertConfiguration
{
	/**
	 * Index for TW alert type.
	 */
	public static final int TW = 0;

	/**
	 * Index for SSA alert type.
	 */
	public static final int SSA = 1;

	/**
	 * Index for DSA alert type.
	 */
	public static final int DSA = 2;

	/**
	 * Index for TSW alert type.
	 */
	public static final int TSW = 3;

	/**
	 * Index for FFW alert type.
	 */
	public static final int FFW = 4;

	/**
	 * Index for SIA alert type.
	 */
	public static final int SIA = 5;

	/**
	 * Index for home location.
	 */
	public static final int HOME = 0;

	/**
	 * Index for school location.
	 */
	public static final int SCHOOL = 1;

	/**
	 * Index for work location.
	 */
	public static final int WORK = 2;

	/**
	 * Index for mobile reporting location.
	 */
	public static final int MOBILE = 3;

	/**
	 * Total number of alert types.
	 */
	public static final int NUM_ALERT_TYPES = 6;

	/**
	 * Total number of locations.
	 */
	public static final int NUM_LOCATIONS = 4;

	/**
	 * Total number of static locations (those with a lat/lon).
	 */
	public static final int NUM_STATIC_LOCATIONS = 3;

	/**
	 * Internal api strings for typed alerts.
	 */
	public static final String[] alertTypeStrings = {"tw", "ssa", "dsa", "tsw", "ffw", "sia"};

	/**
	 * Internal api strings for typed locations.
	 */
	public static final String[] locationStrings = {"home", "school", "work", "mobile"};

	/**
	 * What lat/lon to use to represent 'null'.
	 */
	private static final BaronTextProducts.LatLon zeroLocation = new BaronTextProducts.LatLon(0.0, 0.0);

	/**
	 * Canned gson instance.
	 */
	private final Gson gson = BaronTextProducts.gson;

	/**
	 * Web connector shared by application.
	 */
	final BaronWebConnector webConnector;

	/**
	 * Multithreading handler.
	 */
	final Handler handler;

	/**
	 * Preferences db that stores our settings.
	 */
	private final SharedPreferences prefs;

	/**
	 * Does in-memory conf differ from server?
	 */
	private boolean alertPrefsChanged;

	/**
	 * Has alerting state changed.
	 */
	private boolean statusChanged;

	/**
	 * User stopped intentionally.
	 */
	boolean stopped;

	/**
	 * Account id assigned by server (-1 if none).
	 */
	int saftnetId;

	/**
	 * Which alerts are enabled?
	 */
	private boolean[] alertFlags;

	/**
	 * Is master alert notification flag enabled?
	 */
	private boolean alertsMasterEnabled;

	/**
	 * Class that encapsulates a single location.
	 */
	static final class LocationSetting
	{
		/**
		 * API name of location.
		 */
		public final String name;

		/**
		 * Saved Lat/lon.
		 */
		public LatLon location = null;

		/**
		 * Is it enabled?
		 */
		public boolean enabled = false;

		/**
		 * Does the location need to be updated with server.
		 */
		public boolean needsUpdate = false;

		/**
		 * @param name - api name of location
		 */
		public LocationSetting(String name)
		{
			this.name = name;
		}
	}

	/**
	 * The location settings.
	 */
	LocationSetting[] locations;
	
	/**
	 * A task is in the process of updating.
 	 */
	boolean updating;
	
	/**
	 * Query of server settings underway.
	 */
	private boolean querying;
	
	/**
	 * Ensure we do a server fetch--the user changed something while a fetch
	 * is in progress.
	 */
	boolean queryPending;
	
	/**
	 * Currently scheduled error callback.
	 */
	OnErrorListener errorListener;
	
	/**
	 * Error callback.
	 */
	public interface OnErrorListener
	{
		public void onError();
	}
	
	/**
	 * Remaining retries on network failure.
	 */
	int queryRetries;
	
	/**
	 * @param context - usual...
	 * @param webConnector - singleton connection owned by the application
	 * @param tabletDefaults - should mobile location be enabled by default
	 */
	@SuppressWarnings("boxing")
	public AlertConfiguration(Context context, BaronWebConnector webConnector, boolean tabletDefaults)
	{
		super();
		// Handler() binds to the Looper of the constructing thread, so the constructor must run on
		// a thread that has one. The delayed re-query runs on that thread.
		this.handler = new Handler();
		this.stopped = false;
		this.saftnetId = -1;
		this.errorListener = null;
		this.queryRetries = 0;
		this.alertPrefsChanged = false;
		this.statusChanged = false;
		this.alertFlags = new boolean [AlertConfiguration.NUM_ALERT_TYPES];
		this.alertsMasterEnabled = false;
		this.locations = new LocationSetting [AlertConfiguration.NUM_LOCATIONS];
		this.updating = false;
		this.querying = false;
		this.queryPending = false;
		
		this.webConnector = webConnector;

		// Each alert flag is stored under its api string, the master flag under "enabled", and
		// each location's enabled state under name + "OK" with its lat/lon as JSON under name.
		this.prefs = context.getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
		
		for (int alertIndex = 0; alertIndex < AlertConfiguration.NUM_ALERT_TYPES; alertIndex++) {
			// every alert type but SIA is on by default
			final boolean defaultPref = alertIndex < AlertConfiguration.SIA;
			// The default depends on SIA being the last index (5), so indices 0 to 4 default to
			// true.
			this.alertFlags[alertIndex] = this.prefs.getBoolean(AlertConfiguration.alertTypeStrings[alertIndex], defaultPref);
		}

		this.alertsMasterEnabled = this.prefs.getBoolean("enabled", false);
		
		for (int locationIndex = 0; locationIndex < AlertConfiguration.NUM_LOCATIONS; locationIndex++){
			final boolean defaultPref = (locationIndex == AlertConfiguration.MOBILE) ? tabletDefaults : false;
			LocationSetting newLocation = new LocationSetting(AlertConfiguration.locationStrings[locationIndex]);
			
			newLocation.enabled = this.prefs.getBoolean(newLocation.name + "OK", defaultPref);

			final String serializedLocation = this.prefs.getString(newLocation.name, "");
			if (serializedLocation.length() == 0)
			{
				newLocation.location = null;
			}
			else
			{
				// A LatLon deserialized from the stored JSON. An empty string means no location
				// was saved.
				newLocation.location = gson.fromJson(serializedLocation, BaronTextProducts.LatLon.class);
			}
			
			this.locations[locationIndex] = newLocation;
			
			// force disable enabled but invalid locations
			if (locationIndex != MOBILE && this.locations[locationIndex].location == null) {
				this.locations[locationIndex].enabled = false;
			}
		}
	}
	
	/**
	 * @param newHandler - method to call on errors
	 */
	public void setOnErrorListener(OnErrorListener newHandler)
	{
		this.errorListener = newHandler;
	}

	/**
	 * @param index - which alert
	 * @return whether the alert is enabled
	 */
	public boolean getAlertFlag(int index)
	{
		// index must be in 0..NUM_ALERT_TYPES-1, or an ArrayIndexOutOfBoundsException is thrown.
		return this.alertFlags[index];
	}

	/**
	 * @param index - which alert flag
	 * @param state - what value to assign to that flag
	 */
	public void setAlertFlag(int index, boolean state)
	{
		// did the value actually change?
		if (this.alertFlags[index] != state) {
			this.alertFlags[index] = state;
			this.alertPrefsChanged = true;

			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean(AlertConfiguration.alertTypeStrings[index], state);
			// The write is synchronous, so the preference is on disk before the upload is
			// attempted.
			editor.commit();
			this.syncToServer();
		}
	}

	/**
	 * @return - the enabled state of the master alerting control
	 */
	public boolean getAlertsMasterEnableFlag()
	{
		return this.alertsMasterEnabled;
	}

	/**
	 * @param state - the new enabled state of the master alerting control
	 */
	public void setAlertsMasterEnableFlag(boolean state)
	{
		// did is state change?
		if (state != this.alertsMasterEnabled) {
			this.alertsMasterEnabled = state;
			// Master-flag changes go to the separate status endpoint, not the alert-flags one.
			this.statusChanged = true;

			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean("enabled", state);
			editor.commit();
			this.syncToServer();
		}
	}

	/**
	 * @param index - location whose state we want to query
	 * @return enabled state for that location
	 */
	public boolean isLocationEnabled(int index)
	{
		// index must be in 0..NUM_LOCATIONS-1. MOBILE (3) is the only slot allowed to be enabled
		// without a lat/lon.
		return this.locations[index].enabled;
	}

	/**
	 * Setter for both location and type.
	 * @param index - which location
	 * @param state - new enabled state for that location
	 * @param location - new location (can be null, then only things being configured is state).
	 */
	public void setLocationPrefs(int index, boolean state, BaronTextProducts.LatLon location)
	{
		boolean commit = false;
		final LocationSetting setting = this.locations[index];

		// are we changing anything?
		if (setting.enabled == state && location == null) {
			return;
		}

		final SharedPreferences.Editor editor = this.prefs.edit();
		final String name = AlertConfiguration.locationStrings[index];

		// is state changing?
		if (setting.enabled != state) {
			setting.enabled = state;
			editor.putBoolean(name + "OK", state);
			commit = true;
		}

		// did we learn the corrected lat/lon?
		if (location != null && !location.equalsApproximately(setting.location)) {
			setting.location = location;
			editor.putString(name, this.gson.toJson(location));
			commit = true;
		}

		// did anything change?
		if (commit) {
			editor.commit();
			// This marks the location for syncToServer, which clears the mark once it has been
			// queued for upload.
			setting.needsUpdate = true;
			this.syncToServer();
		}
	}

	/**
	 * @param index - location whose state we want to query
	 * @return - assigned location (null if none)
	 */
	public LatLon getLocation(int index)
	{
		return this.locations[index].location;
	}

	/**
	 * Setter for just type.
	 * @param index - which location
	 * @param state - new enabled state for that location
	 */
	public void setLocationEnabled(int index, boolean state)
	{
		// a static location without coordinates can't be enabled
		if (index != MOBILE && state && this.locations[index].location == null) {
			return;
		}

		this.setLocationPrefs(index, state, null);
	}

	/**
	 * Run the various tasks required to ensure that the in memory and server copies
	 * of the account settings agree.  Called after every single change.
	 */
	final void syncToServer()
	{
		// no one wants to know until we have an account id
		if (this.stopped || this.updating || this.querying || this.saftnetId == -1) {
			return;
		}

	    boolean updateArray[];
	    LatLon coordinates[];
	    BaronTextProducts.SaftnetAlertFlags newFlags;
	    BaronTextProducts.SaftnetStatusFlags newStatus;
	    final String tag = "BaronWx:AlertConf";

		// collect and clear the pending change flags
		final boolean alertPrefsChanged = this.alertPrefsChanged;
		this.alertPrefsChanged = false;
		final boolean serverStateChanged = this.statusChanged;
		this.statusChanged = false;
		boolean needsUpdate = alertPrefsChanged | serverStateChanged;

		// are we changing the alert triggers (flags)?		
		newFlags = null;
		if (alertPrefsChanged) {
			newFlags = new BaronTextProducts.SaftnetAlertFlags();
			newFlags.tw = this.alertFlags[TW] ? 1 : 0;
			newFlags.ssa = this.alertFlags[SSA] ? 1 : 0;
			newFlags.dsa = this.alertFlags[DSA] ? 1 : 0;
			newFlags.tsw = this.alertFlags[TSW] ? 1 : 0;
			newFlags.ffw = this.alertFlags[FFW] ? 1 : 0;
			newFlags.sia = this.alertFlags[SIA] ? 1 : 0;
		}
		
		// is the server going to need to know about a state change?
		newStatus = null;
		if (serverStateChanged) {
			newStatus = new BaronTextProducts.SaftnetStatusFlags();
			newStatus.active = this.alertsMasterEnabled ? 1 : 0;
		}

		// array of locations that change
		updateArray = new boolean [AlertConfiguration.NUM_LOCATIONS];
		coordinates = new BaronTextProducts.LatLon [AlertConfiguration.NUM_LOCATIONS];

		// now gather up all the changed locations
		for (int id = 0; id < AlertConfiguration.NUM_LOCATIONS; id++) {
			if (this.locations[id].needsUpdate) {
				needsUpdate = true;
			}
			updateArray[id] = this.locations[id].needsUpdate;
			this.locations[id].needsUpdate = false;
			// A disabled location is sent as (0, 0), which the server read-back treats as "not
			// set". An enabled location with no coordinates yields null here and is skipped at
			// upload.
			coordinates[id] = this.locations[id].enabled ? this.locations[id].location : AlertConfiguration.zeroLocation;
		}

		// if nothing changed, quietly note and return
		if (!needsUpdate) {
			Logger.iLog(tag, "All settings are up-to-date", ApplicationContextManager.getInstance().getAppContext());
			return;
		}

		// final copies so the task can capture them
		final boolean[] locationChanged = updateArray;
		final LatLon[] locationCoords = coordinates;
		final SaftnetAlertFlags saftnetAlertFlags = newFlags;
		final SaftnetStatusFlags saftnetStatus = newStatus;
		
		@SuppressWarnings({ "synthetic-access", "synthetic-access" })
		final AsyncTask updateTask = new AsyncTask<Void, Void, Void>() {
			private boolean fetchSucceeded = false;

			@Override
			protected final Void doInBackground(Void... args)
			{
				return uploadChanges();
			}
			
			private Void uploadChanges()
			{
				try {
					// update the user's settings
					if (alertPrefsChanged) {
						Logger.iLog(tag, "Updating alert prefs", ApplicationContextManager.getInstance().getAppContext());
						// For example, saftnetId 42 gives "saftnet/accounts/42". Locale.US keeps
						// the digits ASCII.
						final String urlString = String.format(Locale.US, "saftnet/accounts/%1$d", AlertConfiguration.this.saftnetId);
						AlertConfiguration.this.webConnector.fetchBlob(urlString, saftnetAlertFlags, TargetServer.MOBILE, Method.PUT);
					}

					// update the user's alerting state
					if (serverStateChanged) {
						Logger.iLog(tag, "Updating alerting status", ApplicationContextManager.getInstance().getAppContext());
						final String urlString = String.format(Locale.US, "saftnet/accounts/%1$d/status", AlertConfiguration.this.saftnetId);
						AlertConfiguration.this.webConnector.fetchBlob(urlString, saftnetStatus, TargetServer.MOBILE, Method.PUT);
					}

					// update location changes
					for (int id = 0 ; id < AlertConfiguration.NUM_LOCATIONS; id++) {
						if (locationChanged[id]) {
							Logger.iLog(tag, String.format("Updating %1$s", AlertConfiguration.this.locations[id].name), ApplicationContextManager.getInstance().getAppContext());
							final String name = AlertConfiguration.this.locations[id].name;
							final LatLon coords = locationCoords[id];

							// Null coordinates mean an enabled location with no lat/lon, so no PUT
							// is sent for it.
							if (coords != null) {
								final String urlString = String.format(Locale.US, "saftnet/accounts/%1$d/locations/%2$s", AlertConfiguration.this.saftnetId, name);
								AlertConfiguration.this.webConnector.fetchBlob(urlString, coords, TargetServer.MOBILE, Method.PUT);
							}
						}
					}

					// fetching everything succeeded
					this.fetchSucceeded = true;

				} catch (final IOException e) {
					AlertConfiguration.logError(e);
				} catch (final JsonParseException e) {
					AlertConfiguration.logError(e);
				}

				return null;
			}

			@Override
			@SuppressWarnings({ "synthetic-access", "synthetic-access", "synthetic-access" })
			protected final void onPostExecute(Void result)
			{
				boolean tryThisAlsoToo = false;

				AlertConfiguration.this.updating = false;

				// success!!
				if (this.fetchSucceeded) {
					if (AlertConfiguration.this.queryPending) {
						tryThisAlsoToo = true;
					}
				} else {
					// network failure
					if (AlertConfiguration.this.errorListener != null) {
						AlertConfiguration.this.errorListener.onError();
						tryThisAlsoToo = false;
					} else if (--AlertConfiguration.this.queryRetries > 0) {
						tryThisAlsoToo = true;
					}
				}

				// A pending query takes precedence over the follow-up sync. The query's own
				// onPostExecute ends by calling syncToServer.
				if (tryThisAlsoToo) {
					AlertConfiguration.this.handler.postDelayed(new Runnable() {
						@Override
						@SuppressWarnings("synthetic-access")
						public final void run()
						{
							// This is checked before querySettings, because querySettings clears
							// stopped. Calling stop() during the 5000 ms delay cancels the
							// re-query.
							if (!AlertConfiguration.this.stopped) {
								AlertConfiguration.this.querySettings();
							}
						}
					}, 5000);
					
				} else if (this.fetchSucceeded) {
					// This flushes any changes that arrived while the upload ran. If nothing
					// changed, it only logs and returns.
					AlertConfiguration.this.syncToServer();
				}
			}
		};

		// kick off our fetch geek
		this.updating = true;
		updateTask.execute();
	}

	/**
	 * Query the network for latest info.
	 */
	public void querySettings()
	{
		// no account id yet?
		if (this.saftnetId == -1) {
			return;
		}

		// reset stopped state
		this.stopped = false;

		// reset failure counter
		this.queryRetries = 3;

		// if already running, worry about it when we get back to updating
		if (this.querying || this.updating) {
			// The deferred query is started from the upload task's onPostExecute after a
			// successful upload.
			this.queryPending = true;
			return;
		}

		// log the query
		Logger.iLog("BaronWx:AlertConf", "Checking current server settings", ApplicationContextManager.getInstance().getAppContext());

		// kick off server query
		final ServerSettingsTask fetchTask = new ServerSettingsTask();
		// While querying, syncToServer refuses to run, so the in-memory flags are not cleared
		// before the server copy is compared against them.
		this.querying = true;
		fetchTask.execute();
	}

	/**
	 * Stop syncing with the server.
	 */
	public void stop()
	{
		this.stopped = true;
	}

	/**
	 * Task whose job it is to grind out the latest settings from the server.
	 */
	@SuppressWarnings("synthetic-access")
	private final class ServerSettingsTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * One copy of the information sent over the wire.
		 */
		private BaronTextProducts.SaftnetAccountInfo accountInfo = null;

		/**
		 * The other copy of the information sent over the wire.
		 */
		private SaftnetLocationEntry[] locationEntries = null;

		@Override
		protected final Void doInBackground(Void... args)
		{
			return fetchSettings();
		}

		/**
		 * Actually communicate with the server.
		 * @return - always null (ignored)
		 */
		@SuppressWarnings("synthetic-access")
		private Void fetchSettings()
		{
			try {
				// Fetch first object (account info)
				String urlString = String.format(Locale.US, "saftnet/accounts/%1$d", AlertConfiguration.this.saftnetId);
				this.accountInfo = AlertConfiguration.this.webConnector.fetchJson(urlString, "", BaronTextProducts.SaftnetAccountInfo.class, TargetServer.MOBILE);

				// Fetch second object (location info)
				urlString = String.format(Locale.US, "saftnet/accounts/%1$d/locations", AlertConfiguration.this.saftnetId);
				this.locationEntries = AlertConfiguration.this.webConnector.fetchJson(urlString, "", BaronTextProducts.SaftnetLocationEntry[].class, TargetServer.MOBILE);

			} catch (final IOException e) {
				AlertConfiguration.logError(e);
			} catch (final JsonParseException e) {
				AlertConfiguration.logError(e);
			}

			return null;
		}

		@Override
		@SuppressWarnings({ "synthetic-access", "synthetic-access", "synthetic-access", "synthetic-access", "synthetic-access" })
		protected final void onPostExecute(Void result)
		{
			// This is cleared first so the syncToServer calls below are not blocked by this query.
			AlertConfiguration.this.querying = false;

			// did we fail?
			if (this.accountInfo == null || this.locationEntries == null) {
				if (AlertConfiguration.this.errorListener != null) {
					AlertConfiguration.this.errorListener.onError();
				}
				// This runs even after a failed read so that queued local edits are not held back.
				AlertConfiguration.this.syncToServer();
				return;
			}

			// figure out if we have differences
			// lots of type conversions going on here...
			if ((this.accountInfo.tw != 0) != AlertConfiguration.this.alertFlags[TW]
					|| (this.accountInfo.ssa != 0) != AlertConfiguration.this.alertFlags[SSA]
					|| (this.accountInfo.dsa != 0) != AlertConfiguration.this.alertFlags[DSA]
					|| (this.accountInfo.tsw != 0) != AlertConfiguration.this.alertFlags[TSW]
					|| (this.accountInfo.ffw != 0) != AlertConfiguration.this.alertFlags[FFW]
					|| (this.accountInfo.sia != 0) != AlertConfiguration.this.alertFlags[SIA]) {
				// account settings differ from server
				AlertConfiguration.this.alertPrefsChanged = true;
				Logger.iLog("BaronWx:AlertConf", "Alert prefs differ from server", ApplicationContextManager.getInstance().getAppContext());
			}

			if ((this.accountInfo.active != 0) != AlertConfiguration.this.alertsMasterEnabled) {
				// account is not actively alerting on server, or shouldn't be
				AlertConfiguration.this.statusChanged = true;
				Logger.iLog("BaronWx:AlertConf", "Alerting status differs from server", ApplicationContextManager.getInstance().getAppContext());
			}

			// disabled locations start out correct, enabled ones must be confirmed by the server
			final boolean[] correct = new boolean [AlertConfiguration.NUM_LOCATIONS];
			// A disabled location needs no entry on the server. An enabled one stays incorrect
			// unless a matching server entry confirms it.
			for (int id = 0; id < AlertConfiguration.NUM_LOCATIONS; id++) {
				correct[id] = !AlertConfiguration.this.locations[id].enabled;
			}

			// mark server copy correct if enabled copy prefs exist, and server and disk copies match
			for (final SaftnetLocationEntry ale : this.locationEntries) {
				// (0, 0) stands for a location that isn't set
				if (ale.lat == 0.0 && ale.lon == 0.0) {
					// Because (0, 0) means "unset", an enabled location with no confirming entry
					// stays incorrect and is re-uploaded.
					continue;
				}
				// identify server entry as one of our four
				final String serverName = ale.location;
				for (int j = 0; j < AlertConfiguration.NUM_LOCATIONS; j++) {
					// The match ignores case, so a server name of "Home" matches the local "home".
					if (serverName.equalsIgnoreCase(AlertConfiguration.this.locations[j].name)) {
						// we found out location locally
						final LocationSetting remoteSetting = AlertConfiguration.this.locations[j];
						// is it enabled locally?
						final boolean ok = remoteSetting.enabled && (j == MOBILE || remoteSetting.location != null);
						if (ok) {
							// it is; is it mobile?
							if (j == MOBILE) {
								// yes; lat/lon can't be "readback"
								correct[j] = true;
							} else {
								// nope; compare lat/lon to "bless"
								correct[j] = !(Math.abs(ale.lat - remoteSetting.location.lat) > 0.000001);
								correct[j] &= !(Math.abs(ale.lon - remoteSetting.location.lon) > 0.000001);
							}
						} else {
							// local copy was disabled
							correct[j] = false;
						}
					}
				}
			}

			// flag every location the server has wrong
			for (int n = 0; n < AlertConfiguration.NUM_LOCATIONS; n++) {
				if (!correct[n]) {
					// one of our locations is out of date on server
					AlertConfiguration.this.locations[n].needsUpdate = true;
					Logger.iLog("BaronWx:AlertConf", String.format("Location \"%1$s\" was incorrect on server", AlertConfiguration.this.locations[n].name), ApplicationContextManager.getInstance().getAppContext());

					// special case mobile location
					if (n == MOBILE) {
						// update with current
						if (AlertConfiguration.this.locations[n].enabled) {
							// The mobile entry always takes the current device fix rather than the
							// saved value.
							final Location deviceLocation = SybeMexApplication.getInstance().getDeviceLocation();
							if (deviceLocation != null) {
								AlertConfiguration.this.locations[n].location = new BaronTextProducts.LatLon(deviceLocation.getLatitude(), deviceLocation.getLongitude());
							} else {
								// needsUpdate is cleared so nothing is uploaded now. A later query
								// marks the location incorrect again and retries.
								Logger.wLog("BaronWx:AlertConf", "Cannot get current location", ApplicationContextManager.getInstance().getAppContext());
								// operation suspended until location becomes available
								AlertConfiguration.this.locations[n].needsUpdate = false;
							}
						}
					}
				}
			}

			// This uploads whatever the comparison flagged. If nothing differs, it just logs
			// "up-to-date".
			AlertConfiguration.this.syncToServer();
		}
	}

	/**
	 * Squish duplicate error handling code/messsaging into one place.
	 * @param e - the offending exception
	 */
	static void logError(Exception e)
	{
		Logger.eLog("BaronWx:AlertConf", e.getMessage(), ApplicationContextManager.getInstance().getAppContext());
	}

	/**
	 * Initialize the account object on start.
	 * @param id - the saftnet account id
	 */
	public void setSaftnetID(int id)
	{
		// This does not start a sync. Until an id other than -1 is set, querySettings and
		// syncToServer do nothing.
		this.saftnetId = id;
	}
}
