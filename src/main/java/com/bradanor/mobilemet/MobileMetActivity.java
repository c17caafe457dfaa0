/*
 * Runs the main weather screen: a sliding navigation sidebar next to one fragment holder that
 * shows a single page at a time. Sidebar clicks and tab requests from the application both go
 * through NavItemAdapter to showTab. showTab either shows a fragment page or starts an activity.
 * Each page shown is recorded as a BackStackItem in backStack, and the back key walks that list.
 * The current page and the list are saved with the instance state and restored in onResume if they
 * are less than an hour old. Location callbacks and onResume share one flag so that the
 * out-of-region dialog appears once per excursion. The menu can share a screenshot together with
 * recent conditions.
 */
package com.bradanor.mobilemet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.bradanor.mobilemet.SybeMexApplication.OnLocationChangeListener;
import com.bradanor.mobilemet.SybeMexApplication.OnTabRequestHandler;
import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.SybeMexApplication.UpdateRequestSource;
import com.bradanor.mobilemet.Util.GooglePlayCheckListener;
import com.bradanor.mobilemet.Util.MetarWrapper;
import com.bradanor.mobilemet.Util.NavTab;
import com.bradanor.mobilemet.Util.OnBackPressedListener;
import com.bradanor.mobilemet.Util.PageRefresh;
import com.bradanor.mobilemet.Util.PageRequestHandler;
import com.bradanor.mobilemet.Util.ProgressBarManager;
import com.bradanor.mobilemet.Util.UnitsConversion;
import com.bradanor.mobilemet.WeatherDataFetcher.CurrentConditions;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

/**
 * Receives device location callbacks from the application and serves as the PageRequestHandler
 * that opens web and category pages.
 */
public class MobileMetActivity extends SlidingFragmentActivity implements
		OnLocationChangeListener, PageRequestHandler {

	/**
	 * Dialog id; onCreateDialog builds the Google Play services unavailable message for id 5.
	 */
	public static final int GOOGLE_PLAY_SERVICES_NOT_AVAIL = 5;
	public static final int ALERTS_SERVER_ERROR_DIALOG = 6;
	private WeatherDataFetcher weatherFetcher;
	private boolean supportsFroyo;
	/**
	 * Shared by onDeviceLocationChanged and onResume so that dialog 3 appears once until the
	 * position or country is back in range.
	 */
	private boolean outOfRegionWarned;
	private ProgressBarManager progressBarManager;
	NavigationHelper navigation;
	private NavItemAdapter<?> navAdapter;
	/**
	 * On a fresh start this comes from the application. It is saved in onSaveInstanceState and
	 * checked on restore, and a stale value finishes the activity.
	 */
	private int tabHostCookie;
	SybeMexApplication app;
	/**
	 * Starts as English; onCreate replaces it from the app's metric setting.
	 */
	private UnitsConversion unitsConversion = Util.ENGLISH_UNITS_CONVERSION;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The menu resource comes from the phone or tablet navigation chosen in onCreate.
		getSupportMenuInflater().inflate(navigation.getMenuResource(), menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		// Every explicit case counts as handled; only the default branch asks the superclass.
		handled = true;
		switch (item.getItemId()) {
		case R.id.menu_favorites:
			startActivity(new Intent(this, PlacesChooserActivity.class));
			break;

		case R.id.menu_share:
			FlurryAgent.logEvent("Share Social");
			try {
				// Get screenshot
				View v = getWindow().getDecorView();
				v.buildDrawingCache();
				Bitmap bitmap = v.getDrawingCache();
				Rect rect = new Rect();
				// The visible frame's top edge marks where the screen content starts. The crop
				// keeps rows from that point to the display height. With an 800 px display and top
				// = 38, the result is 762 rows starting at row 38.
				v.getWindowVisibleDisplayFrame(rect);
				int top = rect.top;
				Display display = getWindowManager().getDefaultDisplay();
				int height = display.getHeight() - top;
				int width = display.getWidth();
				bitmap = Bitmap.createBitmap(bitmap, 0, top, width, height);
				v.destroyDrawingCache();
				if (bitmap != null) {
					// Save screenshot
					String packageName = getPackageName();
					File sdcard = Environment.getExternalStorageDirectory();
					File folder = new File(sdcard.getAbsolutePath()
							+ "/Android/data/" + packageName + "/files");
					folder.mkdirs();
					File file = new File(folder.getAbsolutePath()
							+ "/screenshot.jpeg");
					// Removes any earlier screenshot, because each share writes to the same fixed
					// path.
					file.delete();
					Uri uri = Uri.fromFile(file);
					OutputStream outputStream = new FileOutputStream(file);
					// The finally block closes the stream even if compression throws; the outer
					// catch then reports the failure.
					try {
						bitmap.compress(Bitmap.CompressFormat.JPEG, 75,
								outputStream);
					} finally {
						outputStream.close();
					}

					// Prepare current conditions
					String currentConditions = null;
					CurrentConditions conditions = weatherFetcher
							.getCurrentConditions();
					Date now = new Date();
					// Conditions are added only if they are no older than 600000 ms (ten minutes).
					// A report that is 9 minutes old is included; one that is 11 minutes old is
					// not.
					if (conditions != null
							&& now.getTime() - conditions.date.getTime() <= 1000 * 60 * 10) {
						String timeZone = weatherFetcher.getTimeZone();
						GregorianCalendar c = null;
						// Uses the fetcher's time zone when known and the device default
						// otherwise, so the report is interpreted in the location's local time.
						if (timeZone != null)
							c = new GregorianCalendar(
									TimeZone.getTimeZone(timeZone));
						else
							c = new GregorianCalendar();
						MetarWrapper metar = new MetarWrapper(
								conditions.report, unitsConversion, c);

						// With a location name the text reads "name - weather, temperature";
						// without one it reads "weather, temperature".
						if (app.getLocationName() != null)
							currentConditions = String.format(
									"%s - %s, %s", app
											.getLocationName(), metar
											.getWeather(), metar
											.getTemperature());
						else
							currentConditions = String.format(
									"%s, %s", metar.getWeather(),
									metar.getTemperature());
					}

					// Share screenshot and current conditions
					Intent intent = new Intent(
							android.content.Intent.ACTION_SEND);
					intent.setType("image/jpeg");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Weather");
					intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					// The text extra is attached only when fresh conditions were formatted;
					// otherwise only the image is shared.
					if (currentConditions != null)
						intent.putExtra(android.content.Intent.EXTRA_TEXT,
								currentConditions);
					startActivity(Intent.createChooser(intent, "Share via"));
				}
			} catch (Exception ex) {
				Toast.makeText(this, "Error: could not create screenshot",
						Toast.LENGTH_SHORT).show();
				Log.e("BaronWx", "Failed to save screenshot", ex);
			}
			break;

		case R.id.menu_preferences:
			new PrefsDialog().show(getSupportFragmentManager(),
					"prefs_dialog_popup");
			break;

		case R.id.menu_forward:
			navigation.onMenuForward();
			break;

		case R.id.menu_back:
			navigation.onMenuBack();
			break;

		case R.id.menu_help:
			Util.emailSupport(this);
			break;

		case android.R.id.home:
			// The current fragment gets the home press first; only if it declines does the sliding
			// menu open or close.
			if (handleFragmentBackPress() == false)
				toggle();
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}

		return handled;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Start Flurry
		FlurryAgent.onStartSession(this, getString(R.string.flurryKey));
		// The device info event is logged only while the application reports it unsent, then
		// marked sent.
		if (app.isDeviceInfoSent() == false) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("Release Version", android.os.Build.VERSION.RELEASE);
			FlurryAgent.logEvent("Device Info", params);
			app.deviceInfoSent();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// End Flurry
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onDeviceLocationChanged(Location location) {
		// Updates are ignored unless the user follows the current location, and null fixes are
		// skipped.
		if (app.isUsingCurrentLocation()) {
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				// Inside this fixed latitude/longitude box the warning flag resets, so leaving the
				// box again will warn again. Outside it, dialog 3 is shown only on the first such
				// fix.
				boolean inRegion = latitude >= 24.4 && latitude <= 49.3
						&& longitude >= -126.0 && longitude <= -66.2;
				if (inRegion) {
					outOfRegionWarned = false;
				} else if (!outOfRegionWarned) {
					showDialog(3);
					outOfRegionWarned = true;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.app = (SybeMexApplication) getApplication();

		super.onCreate(savedInstanceState);

		// On restore the saved cookie must still be accepted by the application. finish() does not
		// return, so the rest of onCreate still runs.
		if (savedInstanceState != null) {
			tabHostCookie = savedInstanceState.getInt("cookie");
			if (!app.checkTabHostCookie(tabHostCookie)) {
				// The saved cookie is no longer valid: close this activity.
				Log.e("BaronWx", "Stale cookie");
				finish();
			}
		} else {
			tabHostCookie = app.getTabHostCookie();
		}

		// Warn once on devices older than API level 8.
		supportsFroyo = Build.VERSION.SDK_INT >= 8;
		if (!supportsFroyo) {
			SharedPreferences preferences = getSharedPreferences(
					"AlertConfiguration", MODE_PRIVATE);
			if (!preferences.getBoolean("unavailableMessageDisplayed",
					false)) {
				showDialog(4);
				SharedPreferences.Editor prefsEditor = preferences.edit();
				prefsEditor.putBoolean("unavailableMessageDisplayed", true);
				prefsEditor.commit();
			}
		}

		// If the user presses the update button in the check's prompt, this activity finishes. An
		// unavailable result is reported to the application config.
		boolean googlePlayAvail = Util.checkGoogleMaps(this, 0,
				new GooglePlayCheckListener() {

					@Override
					public void onUpdateButtonClicked() {
						finish();
					}

				});
		if (!googlePlayAvail)
			SybeMexApplication.getInstance().config
					.onGoogleMapsUnavailable();

		// The application's shared progress bar manager is bound to this activity and unbound in
		// onDestroy.
		progressBarManager = app.getProgressBarManager();
		progressBarManager.setActivity(this);

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.main);

		// The behind view is the sidebar container that createPages fills with NavigationSidebar.
		setBehindContentView(R.layout.navigation_sidebar);
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow_right);
		sm.setBehindWidthRes(R.dimen.nav_width);
		sm.setFadeDegree(0.35f);
		sm.setTouchmodeMarginThreshold(200);

		weatherFetcher = app.getWeatherDataFetcher();
		// The fetcher gets the same units as this activity, so fetched data and share text agree.
		unitsConversion = app.getUseMetric() ? Util.METRIC_UNITS_CONVERSION
				: Util.ENGLISH_UNITS_CONVERSION;
		weatherFetcher.setUnitsConversion(unitsConversion);

		// Only "full" builds register for updates, but the flag is cleared for every build type,
		// so the check runs once.
		if (app.getCheckForUpdates()) {
			if (getString(R.string.buildType).equals("full"))
				UpdateManager.register(this, getString(R.string.hockeyId));
			app.setCheckForUpdates(false);
		}

		// init runs before createPages, which asks navigation for the adapter.
		if (getResources().getBoolean(R.bool.isTablet)) {
			navigation = new TabletNavigation(this);
		} else
			navigation = new PhoneNavigation(this);
		navigation.init();

		// Saved page state is only held here; onResume decides whether it is still fresh enough to
		// apply.
		if (savedInstanceState != null) {
			savedItem = savedInstanceState.getParcelable("currentView");
			savedBackStack = savedInstanceState
					.getParcelableArrayList("backStack");
			viewSaveTime = savedInstanceState.getLong("viewSaveTime");
		}

		createPages(savedInstanceState);

		// A valid "tab" extra is routed through the application, which forwards it to the adapter
		// registered in createPages.
		TabType tabType = getTabTypeFromIntent(getIntent());
		if (tabType != null)
			app.requestTab(tabType);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Unknown ids return null.
		Dialog dialog = null;
		switch (id) {
		case 2:
			dialog = Util.createMessageDialog(this, R.string.network_not_found,
					R.string.enable_network);

			break;
		case 3:
			dialog = Util.createMessageDialog(this,
					R.string.out_of_region_title, R.string.out_of_region_text);
			break;
		case 4:
			dialog = Util.createMessageDialog(this,
					R.string.device_unavailable_title,
					R.string.device_unavailable_message);
			break;
		case 5:
			dialog = Util.createMessageDialog(this,
					R.string.google_play_service_unavailable_title,
					R.string.google_play_service_unavailable_message);
			break;
		case ALERTS_SERVER_ERROR_DIALOG:
			dialog = Util.createMessageDialog(this,
					R.string.alerts_server_unavailable_title,
					R.string.alerts_server_error_message);
			break;
		case 7:
			dialog = Util.createMessageDialog(this,
					R.string.google_maps_service_unavailable_title,
					R.string.google_maps_service_unavailable_message);
			break;
		case 8:
			dialog = Util.createMessageDialog(this, R.string.terms_msg_title,
					R.string.big_brother_msg);
			break;
		case 9:
			dialog = Util.createMessageDialog(this,
					R.string.lightning_download_failed_title,
					R.string.lightning_download_failed_message);
			break;
		case 10:
			dialog = Util.createMessageDialog(this, R.string.need_ac_title,
					R.string.need_ac_message);
			break;
		}

		return dialog;
	}

	final Handler handler = new Handler();
	/**
	 * Shared with restartPageSelectTask and onPause, which cancel and reschedule it on this
	 * handler.
	 */
	final PageSelectTask pageSelectTask = new PageSelectTask(this);

	private boolean termsPopupShown = false;

	/**
	 * The newest page is last. showPageInternal removes an equal item before appending, so each
	 * page appears at most once.
	 */
	private final ArrayList<BackStackItem> backStack = new ArrayList<BackStackItem>();
	private ArrayList<BackStackItem> savedBackStack = null;
	private BackStackItem currentItem = null;
	private BackStackItem savedItem = null;
	private long viewSaveTime = 0;

	@Override
	protected void onPause() {
		super.onPause();

		// Undoes what onResume registers: the location listener, location requests and pending
		// delayed tasks.
		app.pause();
		app.removeLocationChangeListener(this);
		app.cancelLocationUpdates(UpdateRequestSource.TABHOST);
		handler.removeCallbacks(pageSelectTask);
		handler.removeCallbacks(locationTimeoutTask);

		closeMenu();
	}

	boolean locationTimedOut = false;
	/**
	 * Posted in onResume while no fix exists; removed in onPause.
	 */
	private LocationTimeoutTask locationTimeoutTask = new LocationTimeoutTask(this);

	@Override
	protected void onResume() {
		super.onResume();

		// Crash reporting for full and crash-only builds
		String buildType = getString(R.string.buildType);
		// Crash reporting is registered on each resume for "full" and "crashesOnly" builds only.
		if (buildType.equals("full") || buildType.equals("crashesOnly")) {
			CrashManager.register(this, getString(R.string.hockeyId));
		}

		app.unpause();

		// A null currentItem means no page has been shown by this instance yet. Saved state is
		// used only if it is less than 3600000 ms old. State saved 3599999 ms ago is restored; at
		// 3600000 ms the first tab is shown instead.
		if (currentItem == null) {
			// If more than an hour has passed, don't restore: restart.
			long time = System.currentTimeMillis();
			if (savedItem == null || time >= viewSaveTime + 1000 * 60 * 60) {
				navAdapter.onPageSelected(0);
			} else {
				// Return to a previously checkpointed state
				if (savedBackStack != null) {
					backStack.clear();
					backStack.addAll(savedBackStack);
				}
				currentItem = savedItem;
				// Cleared so that later resumes do not apply the same snapshot again.
				savedItem = null;
			}
		}

		app.addLocationChangeListener(this);
		app.requestLocationUpdates(UpdateRequestSource.TABHOST);

		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives dialog 2, the network-not-found message.
		boolean wasConnected = manager.getActiveNetworkInfo() != null;
		if (!wasConnected) {
			showDialog(2);
		}

		if (!app.isUsingCurrentLocation()) {
			String country = app.getCountry();
			// For a chosen place, a null country or "US" counts as in range, and any other country
			// warns once.
			if (country == null || country.equalsIgnoreCase("US")) {
				outOfRegionWarned = false;
			} else if (!outOfRegionWarned) {
				showDialog(3);
				outOfRegionWarned = true;
			}
		}

		// Kept only in memory, so a recreated activity checks for the terms popup again.
		if (!termsPopupShown) {
			AcceptTermsPopupDialog.showIfNeeded(this, getSupportFragmentManager());
			termsPopupShown = true;
		}

		// Without a fix, the timeout task runs after 10000 ms unless onPause cancels it first.
		if (app.isUsingCurrentLocation() && app.getDeviceLocation() == null) {
			handler.postDelayed(locationTimeoutTask, 10000);
			Toast.makeText(this, R.string.waiting_for_location_fix,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Any configuration change sets the orientation back to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Clearing these stops the application from keeping references to the destroyed activity.
		progressBarManager.setActivity(null);
		app.setTabRequestHandler(null);
	}

	/**
	 * Records the intent's tabSwitchCookie (default 0) as lastTabSwitchCookie, then maps the "tab"
	 * extra to a TabType.
	 */
	private TabType getTabTypeFromIntent(Intent intent) {
		TabType tabType = null;
		String tab = intent.getStringExtra("tab");
		if (tab != null) {
			SharedPreferences preferences = getSharedPreferences(
					"AlertConfiguration", MODE_PRIVATE);
			preferences.getInt("lastTabSwitchCookie", 0);
			int tabSwitchCookie = intent.getIntExtra("tabSwitchCookie", 0);
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putInt("lastTabSwitchCookie", tabSwitchCookie);
			prefsEditor.commit();
			try {
				// A name matching no constant throws, which leaves tabType null, so no tab is
				// requested.
				tabType = TabType.valueOf(tab);
			} catch (IllegalArgumentException ex) {
			}
		}

		return tabType;
	}

	@Override
	public void onSelectedLocationChanged(int index, double latitude,
			double longitude, String title) {

	}

	/**
	 * A new adapter is made and registered as the tab handler on every create. On a fresh start
	 * the sidebar fragment is added. After a restore the fragment manager has already recreated
	 * the sidebar, so it is found by tag and given the new adapter.
	 */
	protected void createPages(Bundle savedInstanceState) {
		navAdapter = navigation.createNavItemAdapter();
		app.setTabRequestHandler(navAdapter);

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Create the navigation fragment.
			NavigationSidebar navFragment = new NavigationSidebar();

			navFragment.setNavItemAdapter(navAdapter);
			ft.replace(R.id.navigation_sidebar, navFragment,
					NavigationSidebar.class.getSimpleName());
			ft.commit();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			NavigationSidebar navigationSidebar = (NavigationSidebar) fm
					.findFragmentByTag(NavigationSidebar.class.getSimpleName());
			navigationSidebar.setNavItemAdapter(navAdapter);
		}
	}

	// Shows the page of a navigation tab, or starts its activity.
	void showTab(int position, NavTab tab) {
		// The page gets its list position as "page_id" plus the tab's own extras. Tabs with
		// neither a fragment class nor a launcher do nothing.
		Bundle bundle = new Bundle();
		bundle.putInt("page_id", position);
		tab.getBundle(bundle);
		Class<? extends Fragment> fragmentClass = navigation
				.getFragmentClass(tab.getType());
		if (fragmentClass != null) {
			showPage(fragmentClass, tab.getTitle(), bundle);
		} else {
			ActivityLauncher launcher = navigation.getActivityLauncher(tab
					.getType());
			if (launcher != null)
				startActivity(launcher.createIntent(bundle));
		}
	}

	/**
	 * Shown as a dialog fragment tagged "www", with the title resolved from the resource id.
	 */
	void showWebDialog(int titleId, String url) {
		TabletWebView webView = new TabletWebView();
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(titleId));
		bundle.putString("url", url);
		webView.setArguments(bundle);
		webView.show(getSupportFragmentManager(), "www");
	}

	/**
	 * Compares bundles by their string form. Two nulls are equal and one null is never equal.
	 * Bundles with the same entries give the same string only if their entries print in the same
	 * order.
	 */
	static boolean bundlesEqual(Bundle first, Bundle second) {
		boolean result = false;
		if (first == null) {
			if (second == null)
				result = true;
		} else if (second != null) {
			result = first.toString().equals(second.toString());
		}
		return result;
	}

	/**
	 * Debounces selections: each call cancels the pending run, so quick repeated selections run
	 * the task once, 500 ms after the last one.
	 */
	void restartPageSelectTask() {
		handler.removeCallbacks(pageSelectTask);
		handler.postDelayed(pageSelectTask, 500);
	}

	// Turns background alerts off and stops the location service.
	void disableAlerts() {
		SharedPreferences preferences = getSharedPreferences(
				"AlertConfiguration", MODE_PRIVATE);
		// Nothing happens if alerts are already off; dialog 7 appears only when this call turns
		// them off.
		if (preferences.getBoolean("enabled", false)) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			prefsEditor.putBoolean("enabled", false);
			prefsEditor.commit();
			stopService(new Intent(this, LocationUpdateService.class));
			showDialog(7);
		}
	}

	@Override
	public void showWebPage(Bundle bundle) {
		showPage(TabletWebView.class, null, bundle);
	}

	@Override
	public void showCategoriesPage(Bundle bundle) {
		showPage(TabletCategories.class, null, bundle);
	}

	public boolean showPage(Class<? extends Fragment> clazz, String title,
			Bundle arg) {
		// The simple class name is the fragment tag, so each fragment class has at most one
		// instance in the manager.
		return showPageInternal(clazz.getName(), clazz.getSimpleName(), title,
				arg, true);
	}

	/**
	 * navigating is true for forward navigation, which updates backStack. Back navigation passes
	 * false because onBackPressed has already trimmed the list.
	 */
	private boolean showPageInternal(String className, String fragmentTag,
			String title, Bundle arg, boolean navigating) {
		BackStackItem item = new BackStackItem(className, fragmentTag, title,
				arg);

		if (navigating) {
			// Reselecting the current page with equal arguments returns without touching fragments
			// or the title.
			if (item.equals(currentItem))
				return true;

			// Remove-then-add moves an existing entry to the end: with [A, B, C], showing B gives
			// [A, C, B].
			backStack.remove(item);
			backStack.add(item);
		}

		currentItem = item;

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentByTag(fragmentTag);
		// A fragment that is already added is reused as is. Otherwise whatever occupies the holder
		// is detached, and the tagged fragment is reattached or newly created.
		boolean alreadyAdded = fragment != null && fragment.isAdded();
		if (!alreadyAdded) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment oldFragment = fm.findFragmentById(R.id.fragment_holder);
			if (oldFragment != null)
				ft.detach(oldFragment);
			if (fragment == null) {
				try {
					fragment = Fragment.instantiate(this, className);
				} catch (Fragment.InstantiationException ex) {
					Log.e("BaronWx", ex.getMessage(), ex);
					return false;
				}
				// A new fragment gets an empty arguments bundle, so the merge below always has a
				// bundle to write into.
				fragment.setArguments(new Bundle());
				ft.add(R.id.fragment_holder, fragment, fragmentTag);
			} else {
				ft.attach(fragment);
			}
			ft.commit();
		}

		// New arguments are merged over the fragment's existing ones, and pages implementing
		// PageRefresh reload with them.
		if (arg != null) {
			fragment.getArguments().putAll(arg);
			if (fragment instanceof PageRefresh) {
				PageRefresh refreshable = (PageRefresh) fragment;
				refreshable.refresh();
			}
		}
		ActionBar actionBar = getSupportActionBar();
		// Pages without a title show the app name.
		if (title == null)
			title = getString(R.string.app_name);
		actionBar.setTitle(title);

		return true;
	}

	/**
	 * A page record: fragment class name, tag, title and arguments. It is parceled for the saved
	 * back stack and compared when a page is shown or trimmed.
	 */
	static final class BackStackItem implements Parcelable {
		public final String className, fragmentTag, title;
		public final Bundle arg;

		public BackStackItem(String className, String fragmentTag,
				String title, Bundle arg) {
			this.className = className;
			this.fragmentTag = fragmentTag;
			this.title = title;
			this.arg = arg;
		}

		@Override
		public boolean equals(Object object) {
			boolean result = false;
			if (object instanceof BackStackItem) {
				BackStackItem item = (BackStackItem) object;
				// Titles match when both are null or both are equal strings; arguments are
				// compared through bundlesEqual.
				result = className.equals(item.className)
						&& fragmentTag.equals(item.fragmentTag)
						&& (title != null && item.title != null && title
								.equals(item.title) || title == null
								&& item.title == null)
						&& bundlesEqual(arg, item.arg);
			}
			return result;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			// A creator reading these back must use this order: class name, tag, title, bundle.
			out.writeString(className);
			out.writeString(fragmentTag);
			out.writeString(title);
			out.writeBundle(arg);
		}

		public static final Parcelable.Creator<BackStackItem> CREATOR = new BackStackItemCreator();
	}

	final void closeMenu() {
		// Toggles only when the menu is open, so calling this never opens the menu.
		if (getSlidingMenu().isMenuShowing()) {
			toggle();
		}
	}

	private boolean handleFragmentBackPress() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.fragment_holder);

		// The current fragment consumes the press only if it implements OnBackPressedListener and
		// returns true.
		return fragment instanceof OnBackPressedListener
				&& ((OnBackPressedListener) fragment).onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (handleFragmentBackPress() == false) {
			// Go back through the page history
			boolean finish = false;
			int n = backStack.size();
			// With [A, B, C] the list becomes [A, B] and B is shown without being appended again.
			// With one item or none, the activity finishes.
			if (n > 1) {
				BackStackItem item = backStack.get(n - 2);
				backStack.remove(n - 1);
				showPageInternal(item.className, item.fragmentTag, item.title,
						item.arg, false);
			} else
				finish = true;

			if (finish)
				finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// No need to save state if a view has not been instantiated yet
		if (currentItem != null) {
			outState.putParcelable("currentView", currentItem);
			outState.putParcelableArrayList("backStack", backStack);
			outState.putLong("viewSaveTime", System.currentTimeMillis());
		}

		outState.putInt("cookie", tabHostCookie);
	}

	/**
	 * Supplies rows to the sidebar list, turns row clicks into pages, and handles tab and popup
	 * requests passed on by the application.
	 */
	public static class NavItemAdapter<U extends NavTab> extends
			ArrayAdapter<U> implements OnTabRequestHandler, PageSelectListener {

		final MobileMetActivity activity;

		public NavItemAdapter(MobileMetActivity activity, Context context,
				U[] tabs) {
			super(context, 0, tabs);

			this.activity = activity;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NavItemViewHolder holder;
			// Reuses recycled rows through their tagged holder, so the child views are looked up
			// only when a row is inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.navigation_item, null);
				holder = new NavItemViewHolder(this);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.nav_item_icon);
				holder.label = (TextView) convertView
						.findViewById(R.id.nav_item_text);
				convertView.setTag(holder);
			} else {
				holder = (NavItemViewHolder) convertView.getTag();
			}
			NavTab tab = getItem(position);
			holder.icon.setImageResource(tab.getIcon());
			holder.label.setText(tab.getMenuTitle());

			return convertView;
		}

		@Override
		public void onPageSelected(int position) {
			// Shows the tab at once and restarts the delayed page-select task.
			NavTab tab = getItem(position);
			activity.showTab(position, tab);
			activity.restartPageSelectTask();
		}

		@Override
		public void onTabRequested(TabType tabType) {
			// Shows the first tab whose type matches.
			int count = getCount();
			for (int i = 0; i < count; i++) {
				NavTab tab = getItem(i);
				if (tab.getType() == tabType) {
					activity.showTab(i, tab);
					return;
				}
			}

			// If no tab has the current conditions type, the weather tab is tried instead; other
			// missing types are ignored.
			if (tabType == TabType.STD_CURRENT_CONDITIONS) {
				onTabRequested(TabType.STD_WEATHER);
			}
		}

		@Override
		public void onPopupMessageRequested(int messageId) {
			// The terms title maps to dialog 8 and the air-conditioning title to dialog 10; other
			// ids are ignored.
			switch (messageId) {
			case R.string.terms_msg_title:
				activity.showDialog(8);
				break;
			case R.string.need_ac_title:
				activity.showDialog(10);
				break;
			}
		}
	}

	public static class NavigationSidebar extends ListFragment {

		/**
		 * Null until setNavItemAdapter runs; clicks before then are dropped.
		 */
		private PageSelectListener navListener = null;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.navigation_list, null);
		}

		@Override
		public void onListItemClick(ListView l, View v, int position,
				long id) {
			super.onListItemClick(l, v, position, id);
			if (navListener != null) {
				navListener.onPageSelected(position);
			}
		}

		/**
		 * The same adapter object fills the list and receives the clicks.
		 */
		public void setNavItemAdapter(NavItemAdapter<?> adapter) {
			setListAdapter(adapter);
			navListener = adapter;
		}

	}

}
