/*
 * Drives app startup as two linked state machines held in a lazily created singleton. The base
 * sequence loads the SDK managers, checks the network and optionally fetches weather; the
 * registration sequence gets a device token, registers and activates alerts, refreshes
 * subscriptions and merges server locations. Each step ends by calling nextStep or nextRegStep,
 * which tells the delegate the finished step is done, advances the state and runs the next step,
 * so steps chain through their callbacks. Registration starts from checkInternet once the base
 * sequence reaches weather fetching, and presentUI reports startupComplete only when both machines
 * are COMPLETE. State persists across beginStartup calls, so a repeated call resumes where an
 * earlier one stopped.
 */
package com.sybemex.forecastsdk.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.utils.Logger;

import java.util.Date;
import java.util.Timer;

import org.json.JSONObject;

/**
 * This class manages the Startup process.  It is a singleton.
 */
public class StartupManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile StartupManager instance = null;
    private static final String TAG = "StartupMgr";
    private Activity activity;

    /**
     * Application context taken from the activity in beginStartup; steps and logging read it, so
     * no step may run before beginStartup has set it.
     */
    private Context context;

    /**
     * Base sequence, advanced in declaration order by moveToBaseNextStep and held at COMPLETE.
     */
    enum StartupState {
        INITIALIZE,
        LOAD,
        INTERNET,
        FETCH_WEATHER,
        COMPLETE,
        NUM_CASES,
    }
    /**
     * Survives across beginStartup calls because the instance is a singleton; each beginStartup
     * resumes from this value.
     */
    private StartupState state = StartupState.INITIALIZE;

    /**
     * Registration sequence; WAITING_TO_REGISTER means registration has not begun yet.
     */
    enum RegistrationState {
        WAITING_TO_REGISTER,
        GENERATE_FM,
        REGISTER_ALERTS,
        ENABLE_ALERTS,
        FETCH_SUBSCRIPTIONS,
        MERGE_LOCATIONS,
        COMPLETE,
        NUM_CASES,
    }

    private RegistrationState regState = RegistrationState.WAITING_TO_REGISTER;

    /**
     * Set on each beginStartup; when true, beginRegistration jumps straight to COMPLETE and the
     * alert steps log a skip.
     */
    private Boolean skipAlerts = false;

    private Boolean skipWeatherFetch = false;

    /**
     * Result of both machines being COMPLETE, recomputed in beginStartup and presentUI rather than
     * checked live.
     */
    private Boolean startupIsComplete = false;

    private long refreshTime = 60 * 60 * 24 * 30;

    /**
     * Window of 60*60 = 3600 seconds (one hour) within which fetchSubscriptions reuses stored
     * subscriptions instead of asking the server.
     */
    private long fixSubsRefreshTime = 60 * 60;

    private Timer timer;

    /**
     * Guards beginStartup against re-entry; it is cleared only when no network is found, when
     * register or activate fails, or when presentUI reports completion.
     */
    private boolean executingStartup = false;

    /**
     * Set while fetchSubscriptions has a server load in flight, so a second entry returns without
     * starting another.
     */
    private boolean updatingSubs = false;

    /**
     * Delegate will be notified as each step in the process completes.
     */
    public StartupManagerDelegate delegate;

    /**
     * The unsynchronized first test avoids locking once the instance exists; the second test
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static StartupManager getInstance() {
        if (instance == null) { // if instance is not initialized
            synchronized (StartupManager.class) {
                if (instance == null) { // if instance is not initialized
                    instance = new StartupManager(); // create a new instance
                }
            }
        }
        return instance;
    }

    public void beginStartup(Activity activity) {
        beginStartup(activity, false, false);
    }

    public void beginStartup(Activity activity, Boolean skipAlerts, Boolean skipWeatherFetch) {
        // A call made while a run is in progress is ignored, including its activity and skip
        // flags.
        if (executingStartup) {
            return;
        }

        executingStartup = true;

        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.skipAlerts = skipAlerts;
        this.skipWeatherFetch = skipWeatherFetch;

        // A previous run may already have finished both machines; then executeBaseStep(COMPLETE)
        // below goes straight to presentUI.
        startupIsComplete = (state == StartupState.COMPLETE
                && regState == RegistrationState.COMPLETE);

        // Start Basic Steps
        executeBaseStep(state);
        // Resume Registration if it was already under way
        if (regState != RegistrationState.WAITING_TO_REGISTER &&
                regState != RegistrationState.GENERATE_FM) {
            // Steps from REGISTER_ALERTS onward are re-run directly, for example after a register
            // failure left regState at REGISTER_ALERTS; a waiting registration is instead begun by
            // checkInternet.
            executeRegStep(regState);
        }
    }

    public Boolean isStartupComplete() {
        return startupIsComplete;
    }

    // Base State Steps
    private void moveToBaseNextStep() {
        // Move to next state
        notifyUpdate(state);

        // notifyUpdate runs before this switch, so the delegate hears about the step just
        // finished, e.g. loadComplete while state is still LOAD; COMPLETE stays put, so a further
        // nextStep re-runs presentUI.
        switch (state) {
            case INITIALIZE:
                state = StartupState.LOAD;
                break;

            case LOAD:
                state = StartupState.INTERNET;
                break;

            case INTERNET:
                state = StartupState.FETCH_WEATHER;
                break;

            case FETCH_WEATHER:
                state = StartupState.COMPLETE;
                break;

            case COMPLETE:
                break;

            default:
                break;
        }
    }

    /**
     * Every base step ends here, directly or from an async callback; from LOAD, for example, it
     * fires loadComplete, sets INTERNET and runs checkInternet.
     */
    private void nextStep() {
        moveToBaseNextStep();
        executeBaseStep(state);
    }

    private void executeBaseStep(StartupState step) {

        // Each action must end in nextStep for the sequence to continue; checkInternet stops
        // instead when no network is found.
        switch (step) {
            case INITIALIZE:
                initializeManagers(context);
                break;

            case LOAD:
                loadManagers();
                break;

            case INTERNET:
                checkInternet();
                break;

            case FETCH_WEATHER:
                fetchWeather();
                break;

            case NUM_CASES:
                // not used
                break;

            case COMPLETE:
                presentUI();
                break;
        }
    }

    /**
     * Receives the step being left, so the callback names the completed step; COMPLETE fires
     * nothing, so repeated advances at COMPLETE send no extra callbacks.
     */
    private void notifyUpdate(StartupState step) {
        switch (step) {
            case INITIALIZE:
                if (delegate != null) {
                    delegate.initComplete();
                }
                break;

            case LOAD:
                if (delegate != null) {
                    delegate.loadComplete();
                }
                break;

            case INTERNET:
                if (delegate != null)  {
                    delegate.checkInternetComplete();
                }
                break;

            case FETCH_WEATHER:
                if (delegate != null)  {
                    delegate.weatherFetchComplete();
                }
                break;

            case COMPLETE:
                break;
            case NUM_CASES:
                break;
        }
    }

    /**
     * Has no work of its own and advances at once to LOAD.
     */
    private void initializeManagers(Context appContext) {
        nextStep();
    }

    private void loadManagers() {
        Logger.iLog(TAG, "-- StartupManager: Load Managers", context);
        // These four loads are called in turn without callbacks; only the favorite-location load
        // below gates the next step.
        ServerApi.getInstance().load();
        BSDeviceManager.getInstance().load();
        BSActiveLocationManager.getInstance().load();
        BSAlertSubscriptionManager.getInstance().load();
        // Both outcomes advance, so a failed favorite-location load does not stop startup.
        BSFavLocManager.getInstance().load(new CompletionHandler() {
            @Override
            public void onSuccess() {
                  nextStep();
            }

            @Override
            public void onFailure(Throwable error) {
                nextStep();
            }
        });
    }

    /**
     * Public so a caller can retry. Before noInternetFound, executingStartup is cleared, so a later
     * beginStartup runs again.
     */
    public void checkInternet() {
        // isNetworkAvailable reads context, so beginStartup must have run first.
        if (isNetworkAvailable()) {
            // nextStep runs before registration begins, moving state to FETCH_WEATHER, or to
            // COMPLETE if fetchWeather finishes synchronously, which are the only states
            // beginRegistration accepts.
            nextStep();
            // still waiting for registration
            if (regState == RegistrationState.WAITING_TO_REGISTER) {
                // start registration.
                beginRegistration();
            }
        } else {
            // state stays INTERNET, so the next beginStartup re-runs checkInternet.
            executingStartup = false;
            if (delegate != null) {
                delegate.noInternetFound();
            }
        }
    }

    /**
     * Weather is fetched only when ServerApi reports velocity in use and the caller did not skip
     * it; success and failure both advance to COMPLETE.
     */
    private void fetchWeather() {
        // if using velocity, fetch weather.
        if( ServerApi.getInstance().usingVelocity()  && !skipWeatherFetch) {
            BSFavLocManager fm = BSFavLocManager.getInstance();
            fm.fetchWeatherForLocations(new CompletionHandler() {
                @Override
                public void onSuccess() {
                    Logger.iLog(TAG, "fetchWeather success", context);
                    nextStep();
                }

                @Override
                public void onFailure(Throwable error) {
                    Logger.iLog(TAG, "fetchWeather failure", context);
                    nextStep();
                }
            });
        } else {
            // Here nextStep runs synchronously, so state reaches COMPLETE before checkInternet
            // calls beginRegistration.
            Logger.iLog(TAG, "fetchWeather using velocity = false", context);
            nextStep();
        }
    }

    // Registration Steps
    private void nextRegStep() {
        // Registration counterpart of nextStep: reports the finished step, advances regState, then
        // runs the new step.
        moveToRegistrationNextStep();
        executeRegStep(regState);
    }

    private void moveToRegistrationNextStep() {
        // Move to next Step
        notifyUpdate(regState);

        // Advances one step in declaration order; COMPLETE holds, so a later nextRegStep just
        // re-runs presentUI.
        switch (regState){
            case WAITING_TO_REGISTER:
                // no initialization needed
                regState = RegistrationState.GENERATE_FM;
                break;
            
            case GENERATE_FM:
                regState = RegistrationState.REGISTER_ALERTS;
                break;

            case REGISTER_ALERTS:
                regState = RegistrationState.ENABLE_ALERTS;
                break;

            case ENABLE_ALERTS:
                regState = RegistrationState.FETCH_SUBSCRIPTIONS;
                break;

            case FETCH_SUBSCRIPTIONS:
                regState = RegistrationState.MERGE_LOCATIONS;
                break;

            case MERGE_LOCATIONS:
                regState = RegistrationState.COMPLETE;
                break;

            case COMPLETE:
                break;

        }
    }

    /**
     * Each action ends in nextRegStep, except that register and activate failures stop the chain
     * with regState unchanged.
     */
    private void executeRegStep(RegistrationState step) {

        switch (step) {
            case WAITING_TO_REGISTER:
                beginRegistration();
                break;

            case GENERATE_FM:
                generateFM();
                break;

            case REGISTER_ALERTS:
                registerForAlerts();
                break;

            case ENABLE_ALERTS:
                enableAlerts();
                break;

            case FETCH_SUBSCRIPTIONS:
                    fetchSubscriptions();
                break;

            case MERGE_LOCATIONS:
                mergeLocationsIfNeeded();
                break;

            case COMPLETE:
                // Loading done, Presenting UI.
                presentUI();
                break;
        }
    }

    /**
     * WAITING_TO_REGISTER and COMPLETE have no delegate callback; the other steps report the one
     * just finished.
     */
    private void notifyUpdate(RegistrationState step) {
        switch (step) {
            case WAITING_TO_REGISTER:
                break;

            case GENERATE_FM:
                if (delegate != null) {
                    delegate.fmComplete();
                }
                break;

            case REGISTER_ALERTS:
                if (delegate != null)  {
                    delegate.registerComplete();
                }
                break;

            case ENABLE_ALERTS:
                if (delegate != null) {
                    delegate.enableAlertsComplete();
                }
                break;

            case FETCH_SUBSCRIPTIONS:
                    if (delegate != null) {
                        delegate.fetchSubscriptionsComplete();
                    }
                break;

            case MERGE_LOCATIONS:
                if (delegate != null) {
                    delegate.mergeLocationsComplete();
                }
                break;

            case COMPLETE:
                break;

            case NUM_CASES:
                break;
        }
    }

    /**
     * This is the start point for the registration process, but any other loading
     * will happen before registration.
     */
    private void beginRegistration() {

        // Check for states that skip Registration
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            // With alerts off, regState jumps to COMPLETE; the nextRegStep below then keeps
            // COMPLETE and runs presentUI.
            regState = RegistrationState.COMPLETE;
        } else {

            // Don't start registration until Startup is just about done.
            if (state != StartupState.FETCH_WEATHER &&
                    state != StartupState.COMPLETE ) {
                // Too early: regState stays WAITING_TO_REGISTER until a later checkInternet begins
                // registration again.
                return;
            }

        }

        // Start next Registration Step
        nextRegStep();
    }

    private void generateFM() {
        // A token failure is logged but still advances, so registration goes on to REGISTER_ALERTS
        // either way.
        ServerApi.getInstance().generateDeviceToken(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Success", context);
                nextRegStep();
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.iLog(TAG, "-- StartupManager:Generate Token: Error", context);
                nextRegStep();
            }
        });

    }

    private void registerForAlerts() {
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Skipped", context);
        } else {
            // A stored subscription id means registration already happened, so the server call is
            // skipped.
            if (!ServerApi.getInstance().hasSubscriptionId()) {
                Logger.iLog(TAG, "-- StartupManager:Register for Alerts", context);
                ServerApi.getInstance().register(new CompletionHandler() {
                    @Override
                    public void onSuccess() {
                        Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Success", context);
                        nextRegStep();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Logger.iLog(TAG, "-- StartupManager:Register for Alerts: Error", context);
                        // Clearing the flag without advancing leaves regState at REGISTER_ALERTS,
                        // so a later beginStartup retries this step.
                        executingStartup = false;
                        int length = Toast.LENGTH_LONG;
                        Toast.makeText(context, error.getLocalizedMessage(), length);
                    }
            });
                // Returns so that only the asynchronous callback advances; falling through to the
                // nextRegStep below would advance twice.
                return;
            }
        }
        nextRegStep();
    }

    private void enableAlerts() {
        if (!ServerApi.getInstance().usingAlerts() || skipAlerts) {
            Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Skipped", context);
        } else {
            // Activation is requested only when alerts are not already active.
            if (!ServerApi.getInstance().isAlertsActive()) {
                Logger.iLog(TAG, "-- StartupManager:Enable Alerts", context);
                ServerApi.getInstance().activate(new PostCompletionHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Success ", context);
                        nextRegStep();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Logger.iLog(TAG, "-- StartupManager:Enable Alerts: Error", context);
                        // The chain stops at ENABLE_ALERTS for a later beginStartup to resume.
                        executingStartup = false;
                        int length = Toast.LENGTH_LONG;
                        Toast.makeText(context, error.getLocalizedMessage(), length);
                    }
                });
                return;
            }
        }
        nextRegStep();
    }

    private void fetchSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        if (updatingSubs) {
            return;
        }
        updatingSubs = true;
        // The time of the last successful fetch lives in private shared preferences, so the
        // refresh window holds across app restarts.
        SharedPreferences mSharedPreferences = this.context.getSharedPreferences("com.sybemex.forecastsdk.forecast", Activity.MODE_PRIVATE);
        final SharedPreferences.Editor mEdit1  = mSharedPreferences.edit();
        // Seconds since the epoch, captured before the request, so the stored time marks when the
        // fetch began.
        final long dateInSeconds = new Date().getTime() / 1000;
        // Example: last fetch at 1,000,000 s and now 1,002,000 s give a gap of 2000 ≤ 3600, so
        // with at least one stored subscription the server is not asked; a stored 0 or an empty
        // list always fetches, and Math.abs counts a clock set backwards as recent.
        long lastUpdateSubscriptions = mSharedPreferences.getLong("lastUpdateSubscriptions", 0);
        // if we have subscriptions, and we have recently updated them then skip the fetch
        if (BSAlertSubscriptionManager.getInstance().countSubscriptions() != 0 && lastUpdateSubscriptions != 0 && Math.abs(dateInSeconds-lastUpdateSubscriptions)  <= fixSubsRefreshTime) {
            updatingSubs = false;
            nextRegStep();
            return;
        }

        BSAlertSubscriptionManager.getInstance().loadSubscriptionsFromServer(new CompletionHandler() {
            @Override
            public void onSuccess() {
                Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Completed", context);
                updatingSubs = false;
                // Written only on success, so a failed fetch is retried on the next run instead of
                // waiting out the window.
                mEdit1.putLong("lastUpdateSubscriptions", dateInSeconds);
                mEdit1.commit();
                nextRegStep();
            }

            @Override
            public void onFailure(Throwable error) {
                Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Error", context);
                updatingSubs = false;
                // A failure still advances to MERGE_LOCATIONS.
                nextRegStep();
            }
        });
    }

    private void updateSubscriptions() {
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Update Subscriptions: Skipped", context);
            nextRegStep();
        }

        nextRegStep();
    }

    private void mergeLocationsIfNeeded() {
        // This step checks to see if a location is missing from the phones list.
        // If it is, all the location are pulled from the server and merged with
        // the phone.
        if (!ServerApi.getInstance().usingAlerts()) {
            Logger.iLog(TAG, "-- StartupManager:Fetch Subscriptions: Skipped", context);
            nextRegStep();
        }

        // Check count of Favorite Locations
        Boolean missingLocations = BSFavLocManager.getInstance().hasLocationCountMismatch();

        if (missingLocations) {
            Logger.iLog(TAG, "-- StartupManager:Detected Mismatch in saved location count.", context);
            BSFavLocManager.getInstance().mergeLocationsFromServer(context,
                    new CompletionHandler() {
                        @Override
                        public void onSuccess() {
                            Logger.iLog(TAG, "-- StartupManager:Merge Locations: Completed", context);
                            state = StartupState.INTERNET; // Step back so the weather fetch
                            // runs again for the merged locations
                            nextStep();
                            // nextStep fires checkInternetComplete again, moves to FETCH_WEATHER
                            // and starts the fetch; this call then sets regState COMPLETE.
                            // Whichever machine reaches COMPLETE second makes presentUI see both
                            // finished, whether the fetch ends before or after this line.
                            nextRegStep();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            Logger.iLog(TAG, "-- StartupManager:Merge Locations: Error", context);
                            // A failed merge is logged and registration still completes.
                            nextRegStep();
                        }
                    });
        } else {
            nextRegStep();
        }
    }

    private void presentUI() {
        Logger.iLog(TAG, "presentUI", context);
        // Reached from both machines' COMPLETE step; only the call that finds both at COMPLETE can
        // report completion.
        startupIsComplete = (state == StartupState.COMPLETE
                               && regState == RegistrationState.COMPLETE);

        // Without a delegate, completion is only recorded in startupIsComplete and
        // executingStartup stays set.
        if (delegate  != null && startupIsComplete) {
            Logger.iLog(TAG, "presentUI delegate != null", context);
            delegate.startupComplete();
            executingStartup = false;
        }
    }

    /**
     * Checks if the internet is available
     *
     * @return True if the internet is available.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
          context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that some active network exists; no reachability test is made.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

}
