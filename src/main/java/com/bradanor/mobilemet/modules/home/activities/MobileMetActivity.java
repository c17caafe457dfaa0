/*
 * Hosts the app's main screen. It builds a sliding navigation sidebar, picks a phone or tablet
 * display mode from resources, and hands page navigation to an ApplicationRouter, which also saves
 * and restores the current view. onCreate checks a tab cookie against the application's
 * TabController and registers static handlers on BaronForecast. onStart and onStop pair analytics
 * sessions and start location access, while onResume and onPause unpause or pause the
 * TabController and keep the selected tab index. Sidebar taps flow from the NavItemAdapter
 * delegate into the router, and back presses and menu actions go to the displayed fragment first.
 * One-time flags are kept in the "AlertConfiguration" preferences.
 */
package com.bradanor.mobilemet.modules.home.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.activities.InternetActivity;
import com.bradanor.mobilemet.activities.WebViewActivity;
import com.bradanor.mobilemet.dialogs.AcceptTermsPopupDialog;
import com.bradanor.mobilemet.dialogs.NoteBarPrefsDialog;
import com.bradanor.mobilemet.dialogs.UnitPrefsDialog;
import com.bradanor.mobilemet.models.MenuItemAction;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.home.controllers.ApplicationRouter;
import com.bradanor.mobilemet.modules.home.fragments.NavigationSidebar;
import com.bradanor.mobilemet.modules.home.interfaces.DisplayMode;
import com.bradanor.mobilemet.modules.home.interfaces.NavTab;
import com.bradanor.mobilemet.modules.home.models.BackStackItem;
import com.bradanor.mobilemet.modules.home.models.NavItemAdapter;
import com.bradanor.mobilemet.modules.home.models.PhoneDisplayMode;
import com.bradanor.mobilemet.modules.home.models.TabletDisplayMode;
import com.bradanor.mobilemet.modules.home.utils.VersionChecker;
import com.bradanor.mobilemet.services.LocationUpdateService;
import com.bradanor.mobilemet.utils.NoteBarUpdateTimer;
import com.bradanor.mobilemet.views.web.TabletWebView;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.controllers.GPSManagerListener;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.locations.BSLocationsActivity;
import com.sybemex.forecastsdk.utils.Logger;
import com.baynews9.baynews9plus.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Standard MobileMet application activity. It contains router where
 * navigation are delegated to.
 */
public class MobileMetActivity
extends InternetActivity
implements Util.PageRequestHandler, GPSManagerListener 
{
    /**
     * Whether the terms dialog check has already run for this activity instance.
     */
    private boolean termsShown = false;

    /**
     * Cookie of TabController associated with this activity
     */
    private int tabHostCookie;


    /**
     * Shared by the whole application; it points at this activity from onCreate until onDestroy
     * sets it back to null.
     */
    private Util.ProgressBarManager progressBarManager;

    /**
     * Chosen in onCreate from the tablet_mode boolean resource. It supplies the menu resource, the
     * nav item adapter, extra menu items and how web pages are shown.
     */
    private DisplayMode displayMode;


    /** 
     * Called when the activity is first created. 
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The application is cast once and reused below for the tab cookie, progress bar, update
        // check and the purged-key handler.
        SybeMexApplication application = (SybeMexApplication)getApplication();
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.view_frame);
        // On restore, the saved cookie must still be accepted by the application's TabController.
        // A mismatch means the instance is stale, so the activity finishes. A fresh start takes
        // the current cookie instead, and onSaveInstanceState writes it back under "tabCookie".
        if (savedInstanceState != null) {
            tabHostCookie = savedInstanceState.getInt("tabCookie");
            if (!application.tabController.checkTabHostCookie(tabHostCookie)) {
                //the activity being restored is stale.
                
                Logger.wLog("WeatherApp", "Stale tabCookie", getApplicationContext());
                
                finish();
            }
        } else {
            tabHostCookie = application.tabController.getTabHostCookie();
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
        } else {
            //alerts are not available, present a one-time-only message
            SharedPreferences prefs = 
                getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
            // This preference flag lets dialog 4 appear only once while the preferences are kept;
            // it is committed right after the dialog is requested.
            boolean unavailableMessageDisplayed = 
                prefs.getBoolean("unavailableMessageDisplayed", false);
            if (unavailableMessageDisplayed == false) {
                showDialog(4);
               SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("unavailableMessageDisplayed", true);
                editor.commit();
            }
        }
        
  
    	// Check google play and google maps availability at every startup. 
    	boolean mappingAvail = Util.checkGoogleMaps(this, 0, new GooglePlayUpdateListener(this));
    	// When Util.checkGoogleMaps reports maps unusable, maps are switched off in the shared
    	// application config. The passed listener finishes this activity if the user chooses to
    	// update.
    	if (!mappingAvail ) {
    		// Disable use of the mapping system for the app.
    		SybeMexApplication.getInstance().config.disableMaps();
    	} 

        // The manager belongs to the application, so it must be told which activity to draw into;
        // onDestroy clears this again.
        progressBarManager = application.getProgressBarManager();
        progressBarManager.setActivity(this);

        // attachToActivity wraps the content view, so setContentView has to run before it. The
        // behind width is read again in onConfigurationChanged.
        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(R.layout.menu_frame);
        slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
        slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingMenu.setShadowDrawable(R.drawable.shadow);
        slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width);
        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setTouchmodeMarginThreshold(200);

        

        // The update check runs only while the application flag is set. App Center Distribute
        // starts only in "full" mode, and the flag is then cleared, so later creations skip this
        // block.
        if (application.getCheckForUpdates()) {
            if (getString(R.string.hockeyAppMode).equals("full")) {
                String hockeyAppId = getString(R.string.hockeyAppId);
                AppCenter.start(this.getApplication(), hockeyAppId, Distribute.class);
            }
            application.setCheckForUpdates(false);
        }

        // displayMode must exist before the router and setupSidebar below, because both use it.
        if (getResources().getBoolean(R.bool.tablet_mode)) {
            displayMode = new TabletDisplayMode();
            displayMode.init(this);
            
            // In tablet mode the alert mode setting, if enabled, is turned off.
            {

                // Tablets force alerts off. If "enabled" was true, it is cleared,
                // LocationUpdateService is stopped and dialog 7 informs the user. If it was
                // already false, nothing happens and no dialog is shown.
                SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
                if (prefs.getBoolean("enabled", false)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("enabled", false);
                    editor.commit();
    
                    //stop the saftnet service
                    Intent service = new Intent(this, LocationUpdateService.class);
                    stopService(service);
                    showDialog(7);
                }
    
            }

        } else {
            displayMode = new PhoneDisplayMode();
            displayMode.init(this);
        }
        
        // Parsed once per creation and later handed to the options menu and to showAboutDialog.
        aboutMenuItems = Util.parseAboutMenuItems(getResources());

		// The router receives the saved state so it can restore its previous view; on a fresh
		// start it receives null.
		router = new ApplicationRouter(displayMode, savedInstanceState);

		setupSidebar(savedInstanceState);

        // These handlers live in static BaronForecast fields, so they reach the tab host through
        // SybeMexApplication.getInstance() instead of through this activity instance.
        BaronForecast.showMapButtonInAlertDetails = true;
		BaronForecast.mapButtonHander =
        	new BaronForecast.MapButtonHandler() {
				@Override
				public final void showMapAtLatLon(final LatLng[] latLngs) {
					SybeMexApplication applicationInstance = SybeMexApplication.getInstance();
					// The alert coordinates are stored in BaronForecast first, then the
					// TabController is asked to switch to the standard map tab.
					BaronForecast.getInstance().setAlertLocations(latLngs);
					applicationInstance.tabController.requestTab(TabController.TabType.STD_MAP);
				}
            };
            
		BaronForecast.alertsViewHandler =
        	new BaronForecast.AlertsViewHandler() {
				@Override
				public final void showAlertsView() {
					SybeMexApplication applicationInstance = SybeMexApplication.getInstance();
					applicationInstance.tabController.requestTab(TabController.TabType.STD_ALERTS);
				}
            };

        BaronForecast.disableAccessKeyRegenerate = true;
        // A final copy of the application, captured by the anonymous handler below.
        final SybeMexApplication application2 = application;

        BaronForecast.purgedKeyHandler =
        	new BaronForecast.PurgedKeyHandler() {
				@Override
				public final void purgeAccessKey() {
					String keystoreKey = getString(R.string.baronKeystoreKey);
					String hostName = getString(R.string.hostName);
					// The stored auth pair for this host and keystore key is looked up. If none is
					// stored, nothing is reset. Otherwise the reset with its first element runs on
					// a new thread, so the callback returns at once.
					final Pair<String, String> auth = application2.getPrefsDatabase().getAuth(hostName, keystoreKey);
					if (auth != null) {
						// Reset the access key on a background thread.
						Runnable r = new Runnable() {
							@Override
							public final void run() {
								application2.resetAccessKey(auth.first);
							}
						};
						new Thread(r).start();
					}
				}
			};

		VersionChecker.checkForLatestVersion(this);
		
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar can return null when the theme has no action bar, hence the check.
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
		}

		// Refreshes the note bar once at startup; it is refreshed again after a permission result.
		updateNoteBar();
		
		// Switch to the tab requested by the intent, unless it is a deep link.
        Intent intent = getIntent();
        // Deep links are shown by the router in onResume, so here only a plain "tab" extra
        // switches tabs. A missing or unknown tab name yields null and no switch.
        Boolean deepLink = intent.getBooleanExtra("deepLink", false);
        TabController.TabType tabType = parseTabFromIntent(intent);
        if (tabType != null && !deepLink) {
            application.tabController.requestTab(tabType);
        }
        
        // Regenerate the firebase instance ID once if a token is stored.
        SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
        
        // The Firebase instance ID is regenerated at most once. This needs a stored token flag in
        // the forecast SDK preferences and "firebaseInstanceIDPurged" still false, and that flag
        // is then set. Example: token true and flag false regenerates and sets the flag, so the
        // next launch skips it.
        boolean firebaseInstanceIDPurged = prefs.getBoolean("firebaseInstanceIDPurged", false);
        
        SharedPreferences forecastPrefs = getSharedPreferences("com.sybemex.forecastsdk.forecast", MODE_PRIVATE);
        
        Boolean hasFirebaseToken = forecastPrefs.getBoolean("firebase_token", false);
        
        Logger.iLog("WeatherApp", "hasFirebaseToken: " + hasFirebaseToken, getApplicationContext());
        
        if (firebaseInstanceIDPurged == false && hasFirebaseToken) { 
            BaronForecast.getInstance().generateNewFirebaseInstanceID();
            Logger.iLog("WeatherApp", "generateNewFirebaseInstanceID", getApplicationContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("firebaseInstanceIDPurged", true);
            editor.commit();
        }
        
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // The Flurry session opened here is closed in onEndSession in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurryApiKey));
        
        SybeMexApplication application = (SybeMexApplication)getApplication();

        // Device information, the OS release string, is logged only until the application records
        // it as sent.
        if (!application.isDeviceInfoSent()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("Release Version", android.os.Build.VERSION.RELEASE);
            Util.logEvent(getApplicationContext(), "Device Info", params);
            application.deviceInfoSent();
        }

        // Start monitoring of location updates.
        Logger.iLog("WeatherApp", "MainActivity queryGPS", getApplicationContext());
        // This activity listens to GPSManager only while location access is being settled.
        // startLocationUpdates, servicesAuthorized and servicesDenied all remove it again.
        GPSManager.getInstance().addGPSListener(this);

		Logger.iLog("WeatherApp", "MainActivity queryGPS, GPS Listener added", getApplicationContext());
        if (GPSManager.getInstance().checkLocationAccess()) {
            Logger.iLog("WeatherApp", "checkLocationPermission true", getApplicationContext());

            startLocationUpdates();
        } else {
            Logger.iLog("WeatherApp", "checkLocationPermission false", getApplicationContext());

            // Without access, fine location is requested with request code 12. The answer arrives
            // in onRequestPermissionsResult and is forwarded to GPSManager.
            ActivityCompat.requestPermissions(
                this,
                new String[]{ Manifest.permission.ACCESS_FINE_LOCATION },
                12);
        }
    }
    

    @Override
    protected void onResume() 
    {
        super.onResume();
                
        // Enabled accessibility services are logged on every resume, not only at start.
        checkIfAccessibilityEnabled();
        
        SybeMexApplication application = (SybeMexApplication)getApplication();

        // The push and widget flags are one-shot. After the dynamic UI is refreshed they are
        // cleared, so a plain resume does not refresh again.
        if (SybeMexApplication.getInstance().startingFromPush || SybeMexApplication.getInstance().startingFromWidget) {
            // Refresh the dynamic UI when started from a push or the widget.
            application.config.refreshDynamicUI(this);
            SybeMexApplication.getInstance().startingFromPush = false;
            SybeMexApplication.getInstance().startingFromWidget = false;
        }
        // The nav adapter is rebuilt and registered as tab request handler on every resume.
        // Passing null means a sidebar already held in the field is rebound; if the field is
        // empty, a new sidebar replaces the menu frame content.
        setupSidebar(null);
        
        // Notify the application that is active and re-show the tab headings
        application.tabController.unpause();

        // Show the deep link page if the intent requests one.
        Intent intent = getIntent();
        Boolean deepLink = intent.getBooleanExtra("deepLink", false);


        if (deepLink) {
            router.showDeepLinkPage(this);
            // The extra is removed after the page is shown, so later resumes of the same intent do
            // not show it again.
            intent.removeExtra("deepLink");
        }
        
        String hockeyAppMode = getString(R.string.hockeyAppMode);
        // App Center analytics and crash reporting are started on each resume in "full" or
        // "crashesOnly" mode.
        if (hockeyAppMode.equals("full") || hockeyAppMode.equals("crashesOnly")) {
        	String hockeyAppId = getString(R.string.hockeyAppId);
			AppCenter.start(getApplication(), hockeyAppId, Analytics.class, Crashes.class); 
        }
        
        // send a ping at most once a day
        SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        // Times are in seconds. A ping is sent when the stored time is more than 86400 s away in
        // either direction. Example: lastPing 1,000,000 and now 1,090,000 differ by 90,000, which
        // is over 86,400, so it pings and stores now. The default 0 makes the first resume ping; a
        // negative stored value never pings.
        long now = new Date().getTime()/1000;
        long lastPing = prefs.getLong("lastPing", 0);
        if (lastPing >= 0) {
            if (Math.abs(now - lastPing) > 86400) {
                Logger.iLog("!Ping", "Ping sent", getApplicationContext());
                BaronForecast.getInstance().ping();
                prefsEditor.putLong("lastPing", now);
                prefsEditor.commit();
            } else {
                Logger.iLog("!Ping", "Skipping ping", getApplicationContext());
            }
        }

        // When the router has no current view and cannot restore one, the index saved in onPause
        // is selected again. This is skipped if the index is out of range or the tab there is
        // STD_UGC.
        if (router.getCurrentView() == null) {
            boolean restored = router.restoreView();
            if (!restored && this.navItemAdapter.getCount() > savedTabIndex) {
    			if (TabController.TabType.STD_UGC != ((NavTab) this.navItemAdapter.getItem(savedTabIndex)).getType()){
    				this.navItemAdapter.onPageSelected(savedTabIndex);
    			}
            }
        }  
        
        // Report a dialog if we don't have internet access.
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only a null active network triggers dialog 2; a network that exists but is not connected
        // does not.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null) {
            showDialog(2);
        } 
        
        // termsShown is per instance, so the terms check runs on the first resume of each activity
        // instance, not on every resume.
        if (termsShown == false) {
            AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
            termsShown = true;
        }

        
        // Forces onCreateOptionsMenu to run again, since the items depend on the router's current
        // view.
        invalidateOptionsMenu();
    }

    
    
    @Override
    protected void onPause() 
    {
        super.onPause();

        // Read back in onResume when the router has no view to restore.
        this.savedTabIndex = navItemAdapter.getCurrentIndex();

        SybeMexApplication application = (SybeMexApplication)getApplication();

        // Notify the application that is inactive and un-show the tab headings
        application.tabController.pause();

        // The pending delayed hide is cancelled and the menu is closed now, so no posted hide runs
        // after the pause.
        handler.removeCallbacks(hideMenuRunnable);
        hideSlidingMenu();
    }
    
    
    
    @Override
    protected void onStop() {
        super.onStop();
        
        FlurryAgent.onEndSession(this);
    }
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Don't leak the activity when we're destroyed.
        progressBarManager.setActivity(null);
        // The tab request handler is cleared so the application's TabController no longer routes
        // requests to this activity's adapter.
        SybeMexApplication application = (SybeMexApplication)getApplication();
        application.tabController.setTabRequestHandler(null);
    }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);

    	// Only phones change the action bar. Landscape always hides it; portrait shows it unless
    	// view_frame holds a TabletWebView playing full-screen video. Tablets leave it untouched.
    	Fragment f = getSupportFragmentManager().findFragmentByTag("ForecastViewFragment");
		if (!getResources().getBoolean(R.bool.tablet_mode)) {
	    	if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().hide();
                }
	    	} else {
	    		f = getSupportFragmentManager().findFragmentById(R.id.view_frame);
	    		if (f != null && f instanceof TabletWebView) {
	    			if (((TabletWebView)f).isPlayingVideoFullScreen()) {
		                if (getSupportActionBar() != null) {
		                    getSupportActionBar().hide();
		                }

	    			} else {
		                if (getSupportActionBar() != null) {
		                    getSupportActionBar().show();
		                }
	    			}
	    		} else {
	                if (getSupportActionBar() != null) {
	                    getSupportActionBar().show();
	                }
	    		}
	    	}
		}
    	// The behind width is read again because dimension resources can differ per configuration.
    	slidingMenu.setBehindWidth(getResources().getDimensionPixelSize(R.dimen.slidingmenu_width));
    }

    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Both router state and the tab cookie are saved; onCreate compares the cookie with the
        // TabController on restore.
        router.saveInstanceState(outState);
        outState.putInt("tabCookie", tabHostCookie);
    }
    
    
    
    /** 
     * Called to create main menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();

        // With no current view the menu stays empty. The alerts inbox and forecast views are also
        // left empty by the class name checks, which return before inflating.
        BackStackItem stackItem = router.getCurrentView();
        if (stackItem == null) {
            return true;
        }
        
        String currentView;


        currentView = stackItem.className;

        // The alerts and forecast views get no menu items
        if (stackItem != null && currentView.contains("BSAlertsInboxFragment")) {
            return true;
        }
        
        if (stackItem != null && currentView.contains("ForecastViewFragment")) {
            return true;
        }

        // The base menu comes from the display mode. The note bar preferences item is hidden below
        // API 23.
        inflater.inflate(displayMode.getMenuID(), menu);

        MenuItem noteBarPrefsItem = menu.findItem(R.id.setNoteBarPreferences);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        	noteBarPrefsItem.setVisible(false);
        }

        // The display mode adds further items built from the parsed about entries.
        displayMode.inflateAdditionalItems(this, menu, aboutMenuItems);
        
        return true;
    }


    
    /**
     * Extract the "About submenu" information from app resources
     */
	public List<MenuItemAction> parseAboutMenuItems() 
	{
		final TypedArray items;
		// A missing R.array.aboutSubmenuItems gives an empty list instead of an exception.
		try {
			items = getResources().obtainTypedArray(R.array.aboutSubmenuItems);
		} catch (Resources.NotFoundException e) {
			return Collections.emptyList();
		}

		final List<MenuItemAction> itemsList = new ArrayList<MenuItemAction>(items.length());
		String[] itemDetails;   
		
		for (int i = 0; i < items.length(); i++) {
			// Each entry must reference a string array, which becomes one MenuItemAction. Example:
			// three valid references give three actions in the same order. An entry without a
			// resource id throws IllegalStateException.
			int itemId = items.getResourceId(i, -1);
			if (itemId != -1) {
				itemDetails = getResources().getStringArray(itemId);
			} else {
				throw new IllegalStateException("R.array.aboutSubmenuItems is not valid");
			}            

			final MenuItemAction action = new MenuItemAction(itemDetails);
			itemsList.add(action);
		}
		items.recycle();
		return itemsList;
	}
    
    private List<MenuItemAction> aboutMenuItems;
    
    
    /**
     * Constructs and shows the app About dialog
     * @param dialogList = List with about menu items
     */
    public void showAboutDialog(final List<MenuItemAction> dialogList) 
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.about);
        // Row captions keep the list order, so a clicked row index maps straight back to its
        // action.
        String[] listItems = new String[dialogList.size()];
        for (int index = 0; index < dialogList.size(); index++) {
            listItems[index] = dialogList.get(index).getCaption();
        }
        builder.setItems(listItems, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int itemIndex) {
                // Data type 0 opens a web page titled with the caption and showing the data. Type
                // 1 passes the data to Util.emailSupport. Any other type does nothing.
                if (itemIndex < dialogList.size()) {
                    final MenuItemAction action = dialogList.get(itemIndex);
                    switch(action.getDataType()) 
                    {
                    case 0:
                        displayMode.showWebPage(MobileMetActivity.this, action.getCaption(), action.getData());
                        return;
    
                    case 1:                	
                    	Util.emailSupport(MobileMetActivity.this, true, action.getData());                 
                        break;
    
                    default:
                        break;
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    
    
    /** 
     * Handles result of activity called by this one. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // Results are forwarded only to the alerts inbox or tiled home fragment, found by the back
        // stack item's tag. With no current view or any other view, only the base class handles
        // them.
        BackStackItem stackItem = router.getCurrentView();
        if (stackItem == null) {
            return;
        }
        
        String currentView = stackItem.className;
        if ((stackItem == null) ||
             !(currentView.contains("BSAlertsInboxFragment") ||
               currentView.contains("TiledHomeFragment"))) 
        {
            return;
        }

        
        // Find the fragment with the given tag.
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(stackItem.tag);
        
        if (f != null) {
            f.onActivityResult(requestCode, resultCode, intent);
        }
        
    }
    
    
    
    /**
     * Lets a displayed TabletWebView handle the back key first.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        TabletWebView f = null;
        // If the currently displayed fragment is a TabletWebView, give it a chance to move back
        FragmentManager fm = getSupportFragmentManager();
        // Only the last fragment in the manager's list is checked. When it is a TabletWebView and
        // the key is BACK, the web view may go back first; true consumes the key, false falls
        // through to default handling.
        if (fm != null && fm.getFragments().size() > 0 &&
            fm.getFragments().get(fm.getFragments().size() - 1) instanceof TabletWebView) {
            f = (TabletWebView)fm.getFragments().get(fm.getFragments().size() - 1);
        }
        
        if (f != null && f instanceof TabletWebView && keyCode == KeyEvent.KEYCODE_BACK) {
            boolean webMovedBackOrClosed = ((TabletWebView)f).moveBackBrowserIfNeeded();
            if (!webMovedBackOrClosed) {
                return super.onKeyDown(keyCode, event);
            }
            else {
                return webMovedBackOrClosed;
            }
        }
        return super.onKeyDown(keyCode, event );
    }
    
    
    
    /**
     * Executed for all menu items. It tries to delegate action to webview
     * if URL was given.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) {
            case R.id.changeLocation:
                Intent locations = new Intent(this, BSLocationsActivity.class);
                startActivity(locations);
                return true;
            // Both this item and setPreferences open the same unit preferences dialog.
            case R.id.setUnitPreferences:
                showUnitPrefsDialog();
                return true;
            case R.id.share:
                Util.shareApp(this);
                return true;
            case R.id.about:
                // Show about submenu
                showAboutDialog(aboutMenuItems);
                return true;
            case R.id.setPreferences:
                showUnitPrefsDialog();
                return true;
            case android.R.id.home:
            	// The home button lets the fragment in view_frame handle back first and toggles
            	// the sliding menu only if it does not consume it.
            	Fragment fragmentInterface = getSupportFragmentManager().findFragmentById(R.id.view_frame);

            	if (!(fragmentInterface instanceof Util.OnBackPressedListener && ((Util.OnBackPressedListener) fragmentInterface).onBackPressed())) {
            		slidingMenu.toggle();
            	}

                return true;

            case R.id.setNoteBarPreferences:
                // The mode is captured before the dialog opens, so the delegate can tell on close
                // whether it changed.
                int initialTempMode = SybeMexApplication.getInstance().getNoteBarTempMode();

                NoteBarPrefsDialog noteBarPrefsFragment = new NoteBarPrefsDialog();
                noteBarPrefsFragment.delegate = new NoteBarPrefsDelegate(this, initialTempMode);
                noteBarPrefsFragment.show(getSupportFragmentManager(), "note_bar_prefs_dialog_popup");
                return true;
            default:
                // for options item which contains specific intent data, check if intent is valid
                // if it is valid, show support page based on intent data
                if (WebViewActivity.isValidIntent(item.getIntent())) {
                    displayMode.showWebPage(
                        this,
                        WebViewActivity.getCaption(item.getIntent()), WebViewActivity.getUrl(item.getIntent()));
                    return true;
                } else if (TabletDisplayMode.isValidEmailSupportIntent(item.getIntent())) {
                    Util.emailSupport(this, true, TabletDisplayMode.getSupportEmail(item.getIntent()));
                    return true;
                }
                
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onRequestPermissionsResult(
        int requestCode, String permissions[], int[] grantResults) {
        GPSManager.getInstance().onRequestPermissionsResult(
            requestCode, permissions, grantResults
        );
        
        // The note bar is refreshed because updateNoteBar branches on location access, which the
        // permission result may have changed.
        updateNoteBar();
    }
    
    
    
    /**
     * Creates dialog depending on given type - there are
     * multiple dialog types in app.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids 2 to 7 are literals and 8 to 10 are the named constants below. An unknown id returns
        // null.
        switch (id) {
            case 3:
                return Util.createMessageDialog(this,
                        R.string.limitedData,
                        R.string.locNotSvcable);
            case 4:
            	return Util.createMessageDialog(this,
                        R.string.saftnet,
                        R.string.gcmNotAvailable);
            case 5:
            	return Util.createMessageDialog(this,
            			R.string.googlePlayNotAvailable,
            			R.string.googlePlayNotAvailableDetails);
            case 6:
            	return Util.createMessageDialog(this,
                                              R.string.connectionError,
                                              R.string.alertsServerError);
            case 7:
                return Util.createMessageDialog(this,
                                              R.string.saftnetNotAvailableCaption,
                                              R.string.saftnetNotAvailable);
            case 2: 
                return Util.createMessageDialog(this, R.string.noInternetAccess, R.string.cannotConnectToInternet );
            case DIALOG_UPLOAD_FAILED: 
                return Util.createMessageDialog(this, R.string.uploadFailed, R.string.uploadFailedMessage );
            case DIALOG_LOCATION_CHECK_FAILED:
                return Util.createMessageDialog(this, R.string.locationCheckFailed, R.string.locationCheckFailedMessage );   
            case DIALOG_ALERT_DATA_FAILED:
                return Util.createMessageDialog(this, R.string.alertDataFailed, R.string.alertDataFailedMessage ); 
            default:
                return null;
        }
    }

    public void checkIfAccessibilityEnabled() {
        int s = 0;
        try {
            // If the setting is missing, s stays 0 and nothing is logged.
            s = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter splitterFeatures = new TextUtils.SimpleStringSplitter(':');

        // Service names are split on ':'. Example: "a/b:c/d" logs two events, "a/b" and "c/d".
        if (s == 1) {
            String settingValue = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                splitterFeatures.setString(settingValue);
                while (splitterFeatures.hasNext()) {
                    String accessibilityServiceName = splitterFeatures.next();
                    Util.logEvent(getApplicationContext(), "Accessibility Feature: " + accessibilityServiceName);
                }
            }
        }
    }
    
    private void startLocationUpdates() {
        // Returns early without access. Otherwise it removes this activity as listener before
        // starting updates, since its own locationUpdatedWith does nothing.
        if (!GPSManager.getInstance().checkLocationAccess()) {
            Logger.iLog("WeatherApp", "StartupManager: startGPS. checkLocationPermission == false", getApplicationContext());
            return;
        }

        GPSManager.getInstance().removeGPSListener(this);
        GPSManager.getInstance().startRequestedLocationUpdates(true);
    }
    
    @Override
    public void servicesStopped() {
        // Once services stop, nothing further is needed from GPSManager, so the listener is
        // dropped.
        GPSManager.getInstance().removeGPSListener(this);
    }
    
    @Override
    public void locationUpdatedWith(Location location) {
    }
    
    @Override
    public void servicesStarted() {
    }
    
    @Override
    public void servicesAuthorized() {
        // On authorization the listener is dropped and startLocationUpdates checks access again
        // before starting.
        GPSManager.getInstance().removeGPSListener(this);
        startLocationUpdates();
    }

    @Override
    public void servicesDenied() {
        Logger.iLog("WeatherApp", "MainActivity: servicesDenied", getApplicationContext());

        // On denial, updates are stopped before the listener is removed.
        GPSManager.getInstance().stopLocationUpdates();

        Logger.iLog("WeatherApp", "MainActivity: servicesDenied. location updates stopped", getApplicationContext());

        GPSManager.getInstance().removeGPSListener(this);

        Logger.iLog("WeatherApp", "MainActivity: servicesDenied. GPS listener removed", getApplicationContext());

    }
    
    private void showUnitPrefsDialog() {
    	UnitPrefsDialog unitPrefsFragment = new UnitPrefsDialog();
    	unitPrefsFragment.show(getSupportFragmentManager(), "unit_prefs_dialog_popup");
    }
    
    private TabController.TabType parseTabFromIntent(Intent intent) {
        // Without a "tab" extra, null is returned and the preferences stay untouched.
        String tabName = intent.getStringExtra("tab");
        if (tabName == null) {
            return null;
        }

        // remember the tab switch cookie of this intent
        SharedPreferences prefs = getSharedPreferences("AlertConfiguration", MODE_PRIVATE);
        int lastCookie = prefs.getInt("lastTabSwitchCookie", 0);

        // The intent's cookie, 0 if absent, is stored even when the tab name later turns out
        // invalid.
        int newCookie = intent.getIntExtra("tabSwitchCookie", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("lastTabSwitchCookie", newCookie);
        editor.commit();

        try {
            // valueOf needs the exact constant name, for example "STD_MAP". Any other string is
            // caught and gives null.
            TabController.TabType tabType = TabController.TabType.valueOf(tabName);
            return tabType;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    //----------------------------------------------------------------------------------------------
    // Instance Variables
    //----------------------------------------------------------------------------------------------
    private static final int DIALOG_UPLOAD_FAILED = 8;
    /**
     * Dialog ids 8 to 10 follow the literal ids 2 to 7 used by onCreateDialog and must stay
     * distinct from them.
     */
    private static final int DIALOG_LOCATION_CHECK_FAILED = 9;
    private static final int DIALOG_ALERT_DATA_FAILED = 10;
    
    /**
     * Created in onCreate. Page requests, back navigation, saved state and deep links all pass
     * through it.
     */
    private ApplicationRouter router;
    /**
     * Starts at 0, so a first resume with nothing to restore selects the first tab.
     */
    private int savedTabIndex = 0;

    private final Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel exactly the pending hide.
     */
    private final MenuHideRunnable hideMenuRunnable = new MenuHideRunnable();
    
    private class MenuHideRunnable implements Runnable {
        @Override
        public void run() {
            hideSlidingMenu();
        }
    }


    /**
     * Replaced on every setupSidebar call, in onCreate and onResume.
     */
    protected NavItemAdapter<?> navItemAdapter;
    /**
     * Non-null only while waiting for a condition update of the fallback location in
     * updateNoteBar.
     */
    private BSWeatherLocationModelListener weatherLocationListener;
    
    private NavigationSidebar sidebar = null;
    protected void setupSidebar(Bundle bundle) {
    	MobileMetActivity activity = this;
    	// The delegate sends adapter events to dialogs 8 and 10, to the router, and to a delayed
    	// menu hide.
    	this.navItemAdapter = displayMode.initNavItemAdapter(this);
    	this.navItemAdapter.delegate = new NavItemAdapter.NavItemAdapterDelegate() {
			@Override
			public final void showUploadFailedDialog() {
                MobileMetActivity.this.showDialog(DIALOG_UPLOAD_FAILED);
            }
            
			@Override
			public final void showAlertDataFailedDialog() {
                MobileMetActivity.this.showDialog(DIALOG_ALERT_DATA_FAILED);
            }

			@Override
			public final void showPage(int position, NavTab type) {
                router.showPage(position, type, activity);
            }

			@Override
			public final void hideMenu() {
                // Each call cancels the pending hide and restarts the 500 ms delay. Several quick
                // calls therefore close the menu once, 500 ms after the last.
                handler.removeCallbacks(hideMenuRunnable);  // just in case
                handler.postDelayed(hideMenuRunnable, 500);
            }
    	};

	    SybeMexApplication app = (SybeMexApplication)getApplication();
	    // TabController.requestTab calls, from the BaronForecast handlers and from intent tabs,
	    // reach this adapter.
	    app.tabController.setTabRequestHandler(this.navItemAdapter);
	    
	    if (bundle == null) {        
			if (this.sidebar == null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				FragmentTransaction transaction = fragmentManager.beginTransaction();

				this.sidebar = new NavigationSidebar();
				this.sidebar.setNavItemAdapter(this.navItemAdapter);

	            transaction.replace(R.id.menu_frame, this.sidebar, NavigationSidebar.class.getSimpleName());
	            
	            transaction.commit();

			} else {
				this.sidebar.setNavItemAdapter(this.navItemAdapter);
			}
		} else {  //  bundle != null
			// After a restore the fragment manager has recreated the sidebar under its class
			// simple name, so it is looked up and rebound instead of adding another.
			NavigationSidebar f = (NavigationSidebar)
	                getSupportFragmentManager().findFragmentByTag(NavigationSidebar.class.getSimpleName());
			f.setNavItemAdapter(this.navItemAdapter);
		}        
	}
	
    private void hideSlidingMenu() {
    	SlidingMenu menu = slidingMenu;
    	
    	// Toggles only when open, so it never opens the menu.
    	if (menu.isMenuShowing()) {
        	menu.toggle();
    	}
	}

    private boolean handleFragmentBackPress() {
		Fragment fragmentInterface = getSupportFragmentManager().findFragmentById(R.id.view_frame);

		// True only when view_frame holds an OnBackPressedListener that consumes the press.
		return (fragmentInterface instanceof Util.OnBackPressedListener && ((Util.OnBackPressedListener) fragmentInterface).onBackPressed());
    }

	@Override
	public void onBackPressed() {
        // Back goes to the fragment first, then the router pops a page, and the activity finishes
        // only when neither handles it.
        if (!handleFragmentBackPress() && !router.popPage(this)) {
	        finish();
        }
	}

	@Override
	public void showWebPage(Bundle bundle, String url) {
        // Web pages open as TabletWebView pages through the router; the Twitter, categories and
        // article methods below also delegate to it.
        router.showPage(TabletWebView.class, url, bundle, this);
	}

	@Override
	public void showTwitterPage(Bundle bundle, String accountName) {
        router.showTwitterPage(bundle, accountName, this);
	}

	@Override
	public void showCategoriesPage(Bundle bundle, String urlString) {
        router.showCategoriesPage(bundle, urlString, this);
	}

	@Override
	public void showArticlePage(Bundle bundle, String urlString) {
        router.showArticlePage(bundle, urlString, this);
	}
	
	
    private void updateNoteBar() {
        int noteBarMode = SybeMexApplication.getInstance().getNoteBarTempMode();

        // Only note bar mode 0 does any work here.
        if (noteBarMode != 0) {
            return;
        }

        // With location access and a device location whose condition has both temperature and
        // weatherCodeText, the alarm is set on API 26 and up, and the method stops.
        if (GPSManager.getInstance().checkLocationAccess()) {
        	BSWeatherLocationModel location = BSDeviceManager.getInstance().getDeviceLocation(true, false, true);

			// If there is no complete condition, fall back to the default location below.
        	if (location != null && location.getCondition() != null && location.getCondition().temperature != null && location.getCondition().weatherCodeText != null) {
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        		    //for the device GPS
        		    NoteBarUpdateTimer.setAlarm(this);
        		}
                return;
            }
        }
        
        // Wait for condition updates of the fallback location.
        final BSWeatherLocationModel fallbackLocation = BSDeviceManager.getInstance().getDeviceLocation(false, false, true);
        if (fallbackLocation == null) {
            return;
        }

        // A one-shot listener. On the next condition update it runs updateNoteBar again, then
        // unregisters itself and clears the field, so a later call creates a fresh one.
        if (weatherLocationListener == null) {
            weatherLocationListener = new BSWeatherLocationModelListener() {
            	@Override
                protected final void didUpdateCurrentConditions() {
                    MobileMetActivity.this.updateNoteBar();
                    fallbackLocation.removeWeatherListener(weatherLocationListener);
                    weatherLocationListener = null;
                }
            };
        }
        fallbackLocation.addWeatherListener(weatherLocationListener);
    }

    /**
     * Created in onCreate; onPause, the hide runnable and the home button rely on it being set.
     */
    private SlidingMenu slidingMenu = null;
}
