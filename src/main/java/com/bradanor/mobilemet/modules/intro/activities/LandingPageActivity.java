/*
 * Entry screen that holds back the app's start until three controllers finish, then hands off to
 * MobileMetActivity. The download, splash and startup controllers report through listener
 * callbacks, and each callback calls advanceStartup. Startup begins once the splash has shown and
 * downloads are done. The main activity launches once startup is complete and a network is active.
 * Intents with a valid "tab" extra take a shortcut through handleLaunchIntent: widget and
 * deep-link launches cancel downloads and the splash and pass their extras to the main activity,
 * while plain tab requests go to the tab controller first.
 */
package com.bradanor.mobilemet.modules.intro.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.activities.MobileMetActivity;
import com.bradanor.mobilemet.modules.intro.controllers.LandingDownloadControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.LandingPageDownloadController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenControllerListener;
import com.bradanor.mobilemet.modules.intro.controllers.StartupController;
import com.bradanor.mobilemet.modules.intro.controllers.StartupControllerListener;
import com.bradanor.mobilemet.views.NoInternetActivity;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import io.fabric.sdk.android.Fabric;

public class LandingPageActivity extends AppCompatActivity implements LandingDownloadControllerListener,
        SplashScreenControllerListener,
        StartupControllerListener {

    /**
     * Latest intent from onNewIntent; handleLaunchIntent uses it in preference to getIntent().
     */
    private Intent pendingIntent = null;
    /**
     * Target of the hand-off. It starts as a plain MobileMetActivity intent and is rebuilt with
     * tab extras for widget launches, deep links and tab requests the tab controller rejects.
     */
    private Intent destinationIntent = null;
    private LandingPageDownloadController downloadController;
    private SplashScreenController splashController;
    private StartupController startupController;

    /**
     * Set before each pass over the launch intent. Only launchMainActivity clears it, when no
     * network is found, which lets a later onNewIntent handle an intent again.
     */
    private boolean handlingLaunch = false;
    /**
     * Once set, launchMainActivity returns at once, so this activity starts the main activity at
     * most once.
     */
    private boolean launched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.landing_page);
        ImageView splashView = (ImageView) findViewById(R.id.splashScreenImage);

        downloadController = new LandingPageDownloadController();
        downloadController.delegate = this;

        // The splash controller restores its state from savedInstanceState; onSaveInstanceState
        // writes it back through saveInstance.
        splashController = new SplashScreenController(savedInstanceState, this, splashView);
        splashController.delegate = this;

        startupController = new StartupController(this);
        startupController.delegate = this;

        destinationIntent = new Intent(getApplicationContext(), MobileMetActivity.class);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The controllers get lifecycle calls in the same order here, in onPause and in onStop.
        downloadController.onResume();
        splashController.onResume();
        startupController.onResume();

        // With no usable tab in the intent, pending popup requests go to the tab controller. If
        // the tab host is already running this activity just finishes; otherwise advanceStartup
        // checks whether startup can begin or launch now.
        handlingLaunch = true;
        if (!handleLaunchIntent()) {
            showPopupMessage();
            if (SybeMexApplication.getInstance().tabController.isTabHostRunning())
                finish();
            else
                advanceStartup();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // setIntent makes showPopupMessage, which reads getIntent(), see the new intent's extras.
        pendingIntent = intent;
        setIntent(intent);

        // While a launch is being handled the new intent is only stored; the next
        // handleLaunchIntent call, such as the one in onResume, picks it up through pendingIntent.
        if(handlingLaunch) return;
        handlingLaunch = true;

        if (!handleLaunchIntent()) {
            showPopupMessage();
            if (SybeMexApplication.getInstance().tabController.isTabHostRunning())
                finish();
            else
                advanceStartup();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        splashController.saveInstance(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.iLog("Startup:LandingPage", "------ onPause ------", this.getApplicationContext());
        downloadController.onPause();
        splashController.onPause();
        startupController.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        Logger.iLog("Startup:LandingPage", "------ onStop ------", this.getApplicationContext());
        downloadController.onStop();
        splashController.onStop();
        startupController.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Permission results are passed to GPSManager only; super is not called.
        GPSManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //region LandingDownloadContollerListener
    @Override
    public void downloadsComplete() {
        advanceStartup();
    }
    //endregion

    //region StartupControllerListener
    @Override
    public void startupCompleted() {
        advanceStartup();
    }

    @Override
    public void noInternetFoundOnStartup() {
        // checkNetwork shows NoInternetActivity when no network is active; its result is not used
        // here.
        checkNetwork();
    }
    //endregion

    //region SplashScreenControllerListener
    @Override
    public void splashScreensDisplayed() {
        advanceStartup();
    }
    //endregion

    private void advanceStartup() {

        // Works in two stages, re-run by every callback. For example, with the splash done but
        // downloads pending nothing happens; downloadsComplete then begins startup;
        // startupCompleted then launches.
        boolean showedSplashScreen = splashController.didShowSplashScreen();
        boolean downloadsComplete = downloadController.isDownloadsComplete();
        boolean alreadyBeganStartup = startupController.isStartupComplete();

        if (showedSplashScreen && downloadsComplete && !alreadyBeganStartup) {
            startupController.beginStartup();
        }
        else if (startupController.isStartupComplete()) {
            launchMainActivity();
        }
    }

    private void launchMainActivity() {
        // The network is checked before the launched flag is set, so a failed check leaves
        // launched false and a later call can still launch.
        if(!checkNetwork()) {
            Logger.iLog("LandingPage", "------ checkNetwork false ------", this.getApplicationContext());
            handlingLaunch = false;
            return;
        }

        if (launched) return;
        launched = true;

        Logger.iLog("LandingPage", "------ Startup Complete ------", this.getApplicationContext());
        // continue the application loading chain
        SybeMexApplication.getInstance().continueLoading();
        startActivity(destinationIntent);
        finish();
        // Zero animation resources turn off the transition into the main activity.
        overridePendingTransition(0, 0);
    }

    private boolean handleLaunchIntent() {
        Intent i = pendingIntent;
        if (i == null)
            i = getIntent();

        TabController.TabType type = parseTabType(i);
        // A missing or unknown tab returns false, and the caller takes the normal startup path.
        if (type == null)
            return false;

        // Missing extras fall back to 0, null or false.
        int tabSwitchCookie = i.getIntExtra("tabSwitchCookie", 0);
        String dataID = i.getStringExtra("dataID");
        String dataURL = i.getStringExtra("dataURL");
        Boolean deepLink = i.getBooleanExtra("deepLink", false);
        Boolean launchedFromWidget = i.getBooleanExtra("launchedFromWidget", false);
        Boolean isFromPush = i.getBooleanExtra("openedFromPush", false);

        Logger.eLog("BaronWx:Widget", "Launching........... ", getApplicationContext());
        if (isFromPush) {
            SybeMexApplication.getInstance().startingFromPush = true;
        }

        // Widget launches cancel downloads and the splash but keep the startup controller running,
        // so the launch still waits for startupCompleted.
        if (launchedFromWidget) {
            // cancel downloads in landing page controller and splash screen;
            // the startup controller stays active
            downloadController.cancelDownloads();
            splashController.cancelSplashDisplay();

            SybeMexApplication.getInstance().startingFromWidget = true;
            double widgetLatitude = i.getDoubleExtra("widgetLocationLatitude",0);
            double widgetLongitude = i.getDoubleExtra("widgetLocationLongitude",0);
            Boolean isCurrentLocation = i.getBooleanExtra("widgetIsCurrentLocation",false);
            // When the widget shows the current location and GPS exists, the device location
            // becomes the alert location. If no valid device location exists, no alert location is
            // set and the coordinate branches are skipped.
            if (isCurrentLocation && GPSManager.getInstance().hasGPS()) {
                BSDeviceLocationModel dlm = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
                if (dlm != null) {
                    LatLng[] widgetLocations = {dlm.getCoordinate()};
                    BaronForecast.getInstance().setAlertLocations(widgetLocations);
                    Logger.eLog("BaronWx:Widget", "Launching from widget. " + dlm.getLatitude() + "," + dlm.getLongitude(), getApplicationContext());
                }
            }
            else if (widgetLatitude != 0 && widgetLongitude != 0) {
                // use these coordinates to set alert locations
                LatLng[] widgetLocations = {new LatLng(widgetLatitude, widgetLongitude)};
                // A zero latitude or longitude counts as no coordinate, so (0, 30) falls through
                // to the no-location log.
                BaronForecast.getInstance().setAlertLocations(widgetLocations);
                Logger.eLog("BaronWx:Widget", "Launching from widget. " + widgetLatitude + "," + widgetLongitude, getApplicationContext());
            }
            else {
                Logger.eLog("BaronWx:Widget", "Launching from widget. No location specified.", getApplicationContext());
            }
            // The main activity gets the tab and cookie through extras, and any tab request held
            // by the tab controller is cleared.
            destinationIntent = new Intent(this, MobileMetActivity.class);
            destinationIntent.putExtra("tab", type.toString());
            destinationIntent.putExtra("tabSwitchCookie", tabSwitchCookie);
            SybeMexApplication.getInstance().tabController.clearRequestedTab();
            advanceStartup();
        } else if (deepLink) {
            // Deep links take the same path as widget launches and also pass dataID, dataURL and
            // the deepLink flag to the main activity.
            downloadController.cancelDownloads();
            splashController.cancelSplashDisplay();
            destinationIntent = new Intent(this, MobileMetActivity.class);
            destinationIntent.putExtra("tab", type.toString());
            destinationIntent.putExtra("dataID", dataID);
            destinationIntent.putExtra("dataURL", dataURL);
            destinationIntent.putExtra("deepLink", deepLink);
            destinationIntent.putExtra("tabSwitchCookie", tabSwitchCookie);
            SybeMexApplication.getInstance().tabController.clearRequestedTab();
            advanceStartup();
        } else {
            // When requestTab returns true the request is left to the tab controller. When it
            // returns false the main activity is started directly with the tab extras, without
            // calling advanceStartup.
            if (!SybeMexApplication.getInstance().tabController.requestTab(type)) {
                downloadController.cancelDownloads();
                splashController.cancelSplashDisplay();
                destinationIntent = new Intent(this, MobileMetActivity.class);
                destinationIntent.putExtra("tab", type.toString());
                destinationIntent.putExtra("deepLink", deepLink);
                destinationIntent.putExtra("tabSwitchCookie", tabSwitchCookie);
                launchMainActivity();
            }
        }

        // The activity finishes on every path that found a tab, after that branch's work.
        finish();
        return true;
    }

    // showPopupMessage ///////////////////////////////////////////////////////////////////////////
    private void showPopupMessage() {
        Intent i = getIntent();
        // 0 means no popup was requested.
        int messageID = i.getIntExtra("requestedPopupMessage", 0);
        if (messageID != 0)
            SybeMexApplication.getInstance().tabController.requestPopupMessage(messageID);
    }

    // parseTabType ///////////////////////////////////////////////////////////////////////////////
    private static TabController.TabType parseTabType(Intent i) {
        String tabName = i.getStringExtra("tab");
        if (tabName == null)
            return null;

        try {
            // valueOf needs the exact enum constant name, case included; any other name is caught
            // and gives null.
            return TabController.TabType.valueOf(tabName);
        }
        catch (IllegalArgumentException ex) {
            // do nothing
        }
        return null;
    }


    // checkNetwork ///////////////////////////////////////////////////////////////////////////////
    private boolean checkNetwork() {
        ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any active network counts as internet; reachability is not tested. With none,
        // NoInternetActivity is started and false is returned, and the caller decides what
        // follows.
        NetworkInfo network = connMgr.getActiveNetworkInfo();
        Boolean hasInternet = network != null;
        if (!hasInternet) {
            Intent networkAlertIntent = new Intent(this, NoInternetActivity.class);
            startActivity(networkAlertIntent);
            return false;
        }
        return true;
    }
}
