/*
 * Application subclass that sets up services for the whole process at startup and keeps itself as
 * a static singleton. onCreate sets the SDK contexts and forecast keys, then builds the web
 * connector, whose auth store reads the access key pair from the prefs database each time it is
 * asked. It then loads tabs and options, reads the config only in the foreground process and
 * registers a connectivity receiver. resetAccessKey rotates the stored key pair under a lock and
 * pushes the new keys to the web connector and the forecast SDK. The class also holds app-wide
 * flags, the note bar mode and an alert configuration created on first use.
 */
package com.bradanor.mobilemet.modules.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.support.multidex.MultiDexApplication;
import android.util.Pair;

import com.bradanor.android.AndroidBaronWebConnector;
import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.receivers.ConnectivityChangeReceiver;
import com.bradanor.mobilemet.services.LocationUpdateService;
import com.bradanor.mobilemet.utils.config.AlertConfiguration;
import com.bradanor.mobilemet.utils.config.SybeMexConfig;
import com.bradanor.mobilemet.utils.database.MyPrefsDatabase;
import com.bradanor.mobilemet.utils.weather.WeatherImageLookupTable;
import com.bradanor.webapi.BaronWebConnector;
import com.sybemex.forecastsdk.controllers.ApplicationContextManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.bugsee.library.Bugsee;
import com.flurry.android.FlurryAgent;
import com.stepleaderdigital.reveal.Reveal;

import java.util.HashMap;

/*
 * use this singleton class to override the default behavior of Application
 */
public class SybeMexApplication extends MultiDexApplication
{
   public static enum UpdateRequestSource
   {
      SERVICE, LANDING_PAGE, TABHOST, UGC, MAPVIEW;
   }

   /**
    * Called through notifyPushNotificationHandler.
    */
   public interface OnPushNotificationHandler
   {
      void onPushNotification();
   }

   /* Note this static variable, which is used to retrieve the instance we need. */
   private static SybeMexApplication instance;
   /* Flags tracking whether the app was started from a push notification or a widget. */
   public boolean startingFromPush = false;
   public boolean startingFromWidget = false;

   /**
    * Stays null until loadConfig runs in a non-"bg" process. In the background process it is never
    * assigned.
    */
   public SybeMexConfig config;
   private boolean deviceInfoSentFlag = false;
   private boolean checkForUpdates = true;
   /**
    * Created in onCreate before startWebApi. Both auth stores read it each time getAuth is called,
    * not when they are built.
    */
   MyPrefsDatabase prefsDatabase;

   private BaronWebConnector webConnector;
   /**
    * Set only while the locked block in resetAccessKey runs, so a call arriving during that time
    * returns early without rotating again.
    */
   private boolean accessKeyResetInProgress = false;

   /* This is for notification bar control. */
   private int noteBarTempMode = 0;
   private final Util.ProgressBarManager progressBarManager = new Util.ProgressBarManager();
   /**
    * While this is null, notifyPushNotificationHandler returns false.
    */
   private SybeMexApplication.OnPushNotificationHandler pushNotificationHandler = null;
   private AlertConfiguration alertConfiguration = null;

   /**
    * Returns a singleton instance of this class
    *
    * @return instance of SybeMexApplication
    */
   public static SybeMexApplication getInstance()
   {
      // Returns null until onCreate has run.
      return instance;
   }

   public void setConnectionListener(ConnectivityChangeReceiver.ConnectionChangeListener connectionReceiverListener)
   {
      // Writes a static field on the receiver class, so the listener reaches every receiver
      // instance, including the one registered in onCreate.
      ConnectivityChangeReceiver.connectionReceiverListener = connectionReceiverListener;
   }

   /**
    * Returns true only if a handler was present and called.
    */
   public boolean notifyPushNotificationHandler()
   {
      if (pushNotificationHandler != null)
      {
         pushNotificationHandler.onPushNotification();
         return true;
      }
      return false;
   }

   @Override
   public void onCreate()
   {
      super.onCreate();
      Logger.iLog("Startup::App", "Initializing SybeMexApplication",getApplicationContext());

      FlurryAgent.init(this, getString(R.string.flurryApiKey));

      /* Required initialization logic here! */
      instance = this;
      // instance is assigned just above, which is what lets getInstance().startWebApi() below
      // work.
      ApplicationContextManager.getInstance().setContext(this);
      WeatherImageLookupTable.load(this.getResources(), this.getPackageName());
      prefsDatabase = new MyPrefsDatabase(this);
      BaronForecast.getInstance().initialize(getApplicationContext());
      BaronForecast.getInstance().setAppKey(getString(R.string.baronKeystoreKey));
      BaronForecast.getInstance().setAlertSharedSecret(getString(R.string.baronKeystoreOpenSecret));
      BaronForecast.getInstance().appName = getApplicationContext().getString(com.baynews9.baynews9plus.R.string.app_name);
      // Must run after prefsDatabase exists. startWebApi builds the connector before
      // applyForecastKeys, which reads from it.
      getInstance().startWebApi();
      tabController.load(this);
      prefsDatabase.getOptions();
      SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
      // Gives 0 when the key was never written. setNoteBarTempMode writes this same key.
      noteBarTempMode = prefs.getInt("noteBarPreferences", 0);
      Logger.iLog("Startup::App", "loadOptions finished",getApplicationContext());
      loadConfig();

      final IntentFilter connectivityFilter = new IntentFilter();
      connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
      final ConnectivityChangeReceiver recv = new ConnectivityChangeReceiver();
      // Registered at runtime with the CONNECTIVITY_ACTION filter.
      registerReceiver(recv, connectivityFilter);
   }

   /**
    * Starts the library with SD-card use, the notification-bar trigger and the shake trigger all
    * turned off.
    */
   @SuppressWarnings("unused")
   public void enableBugsee()
   {
      HashMap<String, Object> options = new HashMap<String, Object>();
      options.put("UseSdCard", false);
      // Disable the auto-trigger from the status bar.
      options.put("NotificationBarTrigger", false);
      // Disable the auto-trigger from device shakes.
      options.put("ShakeToReport", false);

      Bugsee.launch(this, "YOUR_BUGSEE_APP_TOKEN", options);
   }

   public void loadConfig()
   {
      // Finds this process's name by matching the pid. If no entry matches, the name stays "", so
      // the process counts as foreground.
      int pid = android.os.Process.myPid();
      String processName = "";
      ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
      for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses())
      {
         if (processInfo.pid == pid)
         {
            processName = processInfo.processName;
            break;
         }
      }

      // Check to see if this process was started in the background.
      boolean backgroundProcess = false;
      // For example, a process named "pkg:bg" has "bg" after its colon and counts as background.
      // The main process, with no colon, counts as foreground.
      int colonIndex = processName.indexOf(':');
      if (colonIndex != -1)
      {
         String partAfterColon = processName.substring(colonIndex + 1);
         backgroundProcess = partAfterColon.equals("bg");
      }

      Logger.iLog("Startup::App", String.format("App created (%s)", (backgroundProcess ? "background" : "foreground")), getApplicationContext());

      // Only load the config once, not in the background.
      if (!backgroundProcess)
      {

         // Start the location update service if alerts are enabled.
         final SharedPreferences alertPrefs = getSharedPreferences("AlertConfiguration", Context.MODE_PRIVATE);
         // The stored flag defaults to false, so the location service starts only after alerts
         // were enabled and saved.
         if (alertPrefs.getBoolean("enabled", false)) {
            this.startService(new Intent(this, LocationUpdateService.class));
         }

         // Grab the configuration.
         config = new SybeMexConfig();
      }
      Logger.iLog("Startup::App", "loadConfig finished",getApplicationContext());
   }

   public void startWebApi()
   {
      // The connector must exist first, because applyForecastKeys asks it for the private secret.
      webConnector = createWebConnector();
      applyForecastKeys();
   }

   public void continueLoading()
   {
      // Reveal starts only when the key resource is not empty. onCreate does not call this.
      String revealKey = getString(R.string.revealApiKey);
      if (revealKey != null && revealKey.length() > 0)
      {
         Reveal reveal = Reveal.getInstance();
         reveal.setAPIKey(revealKey);
         reveal.start(this);
      }
   }

   /**
    * Acts only when oldKey equals the stored access key. If two requests fail with key K, the
    * first call rotates to K2, and the second then sees K2, which differs from K, and returns
    * without rotating again.
    */
   public void resetAccessKey(String oldKey)
   {
      final String secret = getString(R.string.baronKeystoreKey);
      final String hostName = getString(R.string.hostName);
      Pair<String, String> authPair = getPrefsDatabase().getAuth(hostName, secret);

      if (!oldKey.equals(authPair.first))
         return;

      if (this.accessKeyResetInProgress)
         return;

      synchronized (accessKeyLock)
      {
         this.accessKeyResetInProgress = true;

         // The pair is read again after generation, so authPair holds the new keys for the steps
         // below.
         this.getPrefsDatabase().generateNewAuthKeys(secret, hostName);
         authPair = getPrefsDatabase().getAuth(hostName, secret);

         if (this.webConnector != null)
         {
            final String keystoreKey = getString(R.string.baronKeystoreKey);
            final String hostNameKey = getString(R.string.hostName);

            // Replaces the auth store from createWebConnector. Each getAuth now also reapplies the
            // forecast keys and the alert keys from the stored pair.
            this.webConnector.setAuthStore(new BaronWebConnector.AuthStore()
            {
               @Override
               public final BaronWebConnector.Auth getAuth()
               {
                  Pair<String, String> authPair = prefsDatabase.getAuth(hostNameKey, keystoreKey);
                  if (authPair != null)
                  {
                     applyForecastKeys();
                     Logger.eLog("Startup::App", "refreshWebApiForNewAuthKeys: ACCESS KEY UPDATED: " +
                             authPair.first, getApplicationContext());
                     BaronForecast.getInstance().setAlertKeys(authPair.first, authPair.second);
                     return new BaronWebConnector.Auth(authPair.first, authPair.second);
                  }

                  return null;
               }
            });
         }

         Logger.eLog("Startup::App", "resetAccessKey: ACCESS KEY UPDATED: " +
                 oldKey + " to " + authPair.first, getApplicationContext());
         // With alerts active, the keys are updated through the SDK's asynchronous call, and the
         // handler only logs the outcome. Otherwise they are set directly.
         if (BaronForecast.getInstance().isBaronAlertsActive())
         {
            BaronForecast.getInstance().updateAccessKeys(authPair.first, authPair.second, new CompletionHandler()
            {
               @Override
               public void onSuccess()
               {
                  Logger.eLog("Startup::App", "Succeded at updating notifications lib access keys",getApplicationContext());
               }

               @Override
               public void onFailure(Throwable t)
               {
                  Logger.eLog("Startup::App", "Failed at updating notifications lib access keys",getApplicationContext());
               }
            });
         }
         else
         {
            BaronForecast.getInstance().setAlertKeys(authPair.first, authPair.second);
            applyForecastKeys();
         }

         // Cleared before the lock is released, so a later rotation can go ahead.
         this.accessKeyResetInProgress = false;
      }
   }

   /**
    * Needs webConnector to be non-null, which is the case only after startWebApi. It pairs the
    * privateAccessKey resource with the secret supplied by the connector.
    */
   final void applyForecastKeys()
   {
      String privateKey = getString(R.string.privateAccessKey);
      String privateSecret = webConnector.getPrivateAccessKeySecret();
      BaronForecast.getInstance().setForecastKeys(privateKey, privateSecret);
   }

   /* save Landing Page tabs */
   public void saveOptions()
   {
      tabController.save(this);
   }

   /**
    * An instance field, so it is already set up when the constructor finishes, before any method
    * that locks on it.
    */
   private final Object accessKeyLock = new Object();


   /**
    * Reads every host name and key from string resources and builds a user agent of the form
    * "AppName/1.0 Android/10 Maker/Model". If the package info cannot be found, "Unknown" replaces
    * the version.
    */
   private BaronWebConnector createWebConnector()
   {
      final String keystoreKey = getString(R.string.baronKeystoreKey);
      final String openSecret = getString(R.string.baronKeystoreOpenSecret);
      final String hostName = getString(R.string.hostName);
      final String alertsHostName = getString(R.string.alertsHostName);
      final String mapHostKey = getString(R.string.mobileHostName);
      final String baronApiKeystoreKey = getString(R.string.keystoreHostName);
      final String ugcHostName = getString(R.string.ugcHostName);
      final String publicApiKey = getString(R.string.privateAccessKey);

      StringBuilder agentBuilder = new StringBuilder();

      agentBuilder.append(getString(com.baynews9.baynews9plus.R.string.app_name));
      agentBuilder.append("/");
      try
      {
         agentBuilder.append(this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
      }
      catch (PackageManager.NameNotFoundException nameNotFound)
      {
         agentBuilder.append("Unknown");
      }

      agentBuilder.append(" Android/").append(android.os.Build.VERSION.RELEASE)

              .append(" ").append(android.os.Build.MANUFACTURER).append("/")
              .append(android.os.Build.MODEL);

      final String userAgent = agentBuilder.toString();

      // Reads the pair from the prefs database on each call, so a key rotated later is picked up.
      // Returns null when nothing is stored.
      BaronWebConnector.AuthStore authStore = new BaronWebConnector.AuthStore()
      {
         @Override
         public final BaronWebConnector.Auth getAuth()
         {
            Pair<String, String> authPair = prefsDatabase.getAuth(hostName, keystoreKey);
            if (authPair != null)
               return new BaronWebConnector.Auth(authPair.first, authPair.second);

            return null;
         }
      };

      return new AndroidBaronWebConnector(authStore, hostName, alertsHostName, mapHostKey, baronApiKeystoreKey,
              ugcHostName, keystoreKey, openSecret, userAgent, publicApiKey);
   }

   public boolean getUseMetric()
   {
      // Derived each time from the forecast SDK's units. No value is kept here.
      return BaronForecast.getInstance().getUnits() == BaronForecast.BSForecastUnits.Metric;
   }

   public int getNoteBarTempMode()
   {
      return noteBarTempMode;
   }

   public void setNoteBarTempMode(int noteBarTempMode)
   {
      this.noteBarTempMode = noteBarTempMode;
      SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("noteBarPreferences", noteBarTempMode);
      // commit writes the value to disk before returning, so the next getInt sees the new mode.
      editor.commit();
   }

   public boolean getCheckForUpdates()
   {
      return checkForUpdates;
   }

   public void setCheckForUpdates(boolean checkForUpdates)
   {
      // Held in memory only, so it goes back to true when the process restarts. deviceInfoSentFlag
      // behaves the same way.
      this.checkForUpdates = checkForUpdates;

   }

   public boolean isDeviceInfoSent()
   {
      return deviceInfoSentFlag;
   }

   public void deviceInfoSent()
   {
      deviceInfoSentFlag = true;
   }

   public BaronWebConnector getBaronWebConnector()
   {
      return webConnector;
   }

   public MyPrefsDatabase getPrefsDatabase()
   {
      return prefsDatabase;
   }

   public Location getDeviceLocation()
   {
      return BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
   }

   public Util.ProgressBarManager getProgressBarManager()
   {
      return progressBarManager;
   }

   /**
    * Created on the first call, using whatever webConnector is set at that moment, so the first
    * call should come after startWebApi.
    */
   public AlertConfiguration getAlertConfiguration()
   {
      if (this.alertConfiguration == null)
         this.alertConfiguration = new AlertConfiguration(this, this.webConnector, GPSManager.getInstance().hasGPS());

      return this.alertConfiguration;
   }

   /**
    * Set up when the object is constructed, so it is ready when onCreate calls load. saveOptions
    * writes it back.
    */
   public TabController tabController = new TabController();
}
