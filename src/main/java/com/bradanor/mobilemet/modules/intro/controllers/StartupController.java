package com.bradanor.mobilemet.modules.intro.controllers;

import android.app.Activity;
import android.os.Handler;

import com.bradanor.mobilemet.Controllers.ActivityController;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.RCValues;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.StartupManager;
import com.sybemex.forecastsdk.controllers.StartupManagerDelegate;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;

/**
 * Configures the forecast SDK and runs its startup sequence. Completion is reported only after the
 * remote config values have been fetched.
 */
public class StartupController implements ActivityController{
    // region Members
    private boolean startupFinished = false;
    private final Activity activity;
    private final Handler handler = new Handler();
    private final Runnable startupTask = new StartupRunTask();

    public StartupControllerListener delegate;
    // endregion

    // region Constructor
    public StartupController(final Activity activity) {
        this.activity = activity;
    }
    // endregion

    public boolean isStartupComplete(){
        // True only after the cloud fetch completes or after cancelStartup.
        return startupFinished;
    }

    public void cancelStartup(){
        handler.removeCallbacks(startupTask);
        // Cancelling marks startup finished without calling the delegate.
        startupFinished  = true;
    }

    //region ActivityController
    @Override
    public void onStop(){
        handler.removeCallbacks(startupTask);
    }

    @Override
    public void onPause(){}

    @Override
    public void onResume(){}
    //endregion

    public void beginStartup(){

        // The SDK settings and the StartupManager delegate must be in place before beginStartup is
        // called at the end. Otherwise early events and settings would be missed. Each call
        // replaces the delegate.
        Logger.iLog("LandingPage","------ starting startupManager ------",activity);

        // initialize the SDK singleton
        BaronForecast.getInstance().initialize(activity.getApplicationContext());

        // set the color scheme for the graphical elements in the SDK
        BaronForecast.getInstance().setColorScheme(activity.getString(R.string.ForecastSDKColorScheme));
        BaronForecast.getInstance().setBucketID(activity.getString(R.string.ForecastSDKBackgroundBucketID));
        BaronForecast.getInstance().setVelocitySDKUrls();
        BaronForecast.getInstance().setDefaultMapType(activity.getString(R.string.defaultMapType));
        BaronForecast.getInstance().setDefaultForecastRadarProductCode(activity.getString(R.string.defaultForecastRadarProductCode));
        BaronForecast.getInstance().setGooglePlacesAPIKey(activity.getString(R.string.googlePlacesAPIKey));

        // assign the delegate for the startup manager to listen to events within the SDK
        StartupManager.getInstance().delegate = new StartupManagerDelegate() {

            /**
             * Called when the system's load sequence completed.
             */
            @Override
            public void loadComplete() {
                // The progress callbacks only log and change no state.
                Logger.iLog("Startup:Startup","------ Load Complete ------", activity);

            }

            /**
             * Called when the system's init sequence completed.
             */
            @Override
            public void initComplete() {
                Logger.iLog("Startup:Startup","------ Init Complete ------", activity);
            }

            /**
             * Called when the system's internet check completed.
             */
            @Override
            public void checkInternetComplete() {
                Logger.iLog("Startup:Startup","------ checkInternetComplete Complete ------", activity);
            }

            /**
             * Called when the system's update subscriptions completed.
             */
            @Override
            public void updateSubscriptionsComplete() {
                Logger.iLog("Startup:Startup","------ Update Subscriptions Complete ------", activity);
            }

            /**
             * Called when the system's registration completed.
             */
            @Override
            public void registerComplete() {
                Logger.iLog("Startup:Startup","------ Register Complete ------", activity);
            }

            /**
             * Called when the system's FM fetch completed.
             */
            @Override
            public void fmComplete() {
                Logger.iLog("Startup:Startup","------ FM Complete ------", activity);
            }

            /**
             * Called when the system's enable alerts completed.
             */
            @Override
            public void enableAlertsComplete() {
                Logger.iLog("Startup:Startup","------ EnableAlerts Complete ------", activity);
            }

            /**
             * Called when the system's fetch subscriptions completed.
             */
            @Override
            public void fetchSubscriptionsComplete() {
                Logger.iLog("Startup:Startup","------ fetchSubscriptionsComplete Complete ------", activity);
            }

            /**
             * Called when the system's GPS Query is complete.
             */
            @Override
            public void gpsQueryComplete() {
                Logger.iLog("Startup:Startup","------ GPS Query Complete ------", activity);
            }

            /**
             * Called when the system's GPS Start is complete.
             */
            @Override
            public void gpsStartComplete() {
                Logger.iLog("Startup:Startup","------ GPS Start Complete ------", activity);
            }

            /**
             * Called when the system's weather fetch is complete.
             */
            @Override
            public void weatherFetchComplete() {
                Logger.iLog("Startup:Startup","------ Weather Fetch Complete ------", activity);
            }

            /**
             * Called when the system's merging of locations is complete.
             */
            @Override
            public void mergeLocationsComplete() {
                Logger.iLog("Startup:Startup","------ Location Merge Complete ------", activity);
            }

            /**
             * Called when startup is complete; fetches remote config values before notifying the listener.
             */
            @Override
            public void startupComplete() {
                // Defaults are loaded before the cloud fetch starts.
                RCValues.getInstance().loadDefaults();
                RCValues.getInstance().fetchCloudValues(new RCValues.RCLoadingCompletionHandler() {
                    @Override
                    public void onComplete() {
                        Logger.iLog("Startup:Startup","------ fetchCloudValues Complete ------", activity);
                        // Bugsee is enabled only here, because the flag comes from the fetched
                        // values.
                        if (RCValues.getInstance().getBugseeEnabled()) {
                            SybeMexApplication.getInstance().enableBugsee();
                        }
                        // The flag is set before the delegate call so isStartupComplete already
                        // returns true inside it.
                        startupFinished = true;
                        if (delegate != null) {
                            delegate.startupCompleted();
                        }
                    }
                });

                // This is logged once the fetch has started. The completion handler above may run
                // later.
                Logger.iLog("Startup:Startup","------ Startup Complete ------", activity);
            }

            /**
             * Notifies the listener that no internet connection was found during startup.
             */
            @Override
            public void noInternetFound() {
                // Startup is not marked finished here, so isStartupComplete stays false.
                if (delegate != null) {
                    delegate.noInternetFoundOnStartup();
                }
            }
        };

        // begin the startup sequence
        StartupManager.getInstance().beginStartup(activity, false, false);
    }

    //region Internal Classes
    private final class StartupRunTask implements Runnable {
        @Override
        public final void run() {
            // Reruns the whole sequence, including the SDK settings and the delegate assignment.
            beginStartup();
        }
    }

    //endregion
}
