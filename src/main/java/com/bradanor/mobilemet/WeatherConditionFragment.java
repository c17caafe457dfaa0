package com.bradanor.mobilemet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.mobilemet.SybeMexApplication.TabType;
import com.bradanor.mobilemet.PlacesChooserActivity.PlacesChooserResult;
import com.bradanor.mobilemet.Util.MetarWrapper;
import com.bradanor.mobilemet.Util.UnitsConversion;
import com.bradanor.mobilemet.WeatherDataFetcher.CurrentConditions;
import com.bradanor.mobilemet.WeatherDataFetcher.QuickInfo;
import com.bradanor.mobilemet.WeatherDataFetcher.UpdateListener;
import com.bradanor.mobilemet.WeatherImageLookupTable.WeatherImageIds;

import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Display current conditions data from METAR reports **/
public class WeatherConditionFragment extends SherlockFragment implements
		UpdateListener {

	SybeMexApplication app;

	ConditionViews views = null;

	private SharedPreferences.Editor prefsEditor;
	
	private boolean paused = true;

	private View rootView;

	private WeatherDataFetcher fetcher;

	private int index = 0;

	ImageView locationButton;

	final static int REQUEST_SELECT = 101;

	private SharedPreferences prefs;
	
	private String indexSuffix;
	
	/** Current place ID for this instance */
	int placeId = -1; // -1 means use current location

	/** Current latitude for this instance */
	double latitude;

	/** Current longitude for this instance */
	double longitude;

	/** Current place name for this instance */
	String placeName;

	/** Country name for this instance */
	String country;

	private final GregorianCalendar calendar = new GregorianCalendar();
	
	private String timeZoneId = null;

	/** Easy way to generate arguments */
	public static Bundle args(int index) {
		Bundle b = new Bundle();
		b.putInt("index", index);
		return b;
	}

	/** Holds onto view objects so we don't need to call findViewById often */
	private class ConditionViews {
		private TextView temperature; // Current temperature

		private ImageView weatherIcon; // Weather conditions icon

		private TextView wind; // Wind speed & direction

		private TextView visibility; // Current visibility

		private TextView issueTime; // Observation time

		private TextView weather; // Current weather conditions

		private TextView feelsLike; // Heat index, wind chill, etc

		private TextView placeName;
		
		private TextView locationHint;
	}

	// -------------------------------------------------------------------
	// Fragment Life Cycle Overrides
	// -------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls and only dropped in onDestroyView or
		// onLowMemory, so a second call returns it unchanged.
		if (rootView != null)
			return rootView;

		rootView = inflater.inflate(R.layout.fragment_conditions, container,
				false);

		//
		// This makes the entire view a big button that just takes you
		// to the Weather tab.
		//
		rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selects this tile's location in the app before switching to the weather tab.
				if (placeId == -1)
					app.selectCurrentLocation(false);
				else
					app.selectLocation(placeId, placeName, latitude, longitude,
							country, false);

				app.requestTab(TabType.STD_WEATHER);
			}
		});

		// Find the various views by their resource IDs
		views = new ConditionViews();
		views.weatherIcon = (ImageView) findView(R.id.conditions_weather_icon);
		views.issueTime = (TextView) findView(R.id.conditions_issue_time);
		views.temperature = (TextView) findView(R.id.conditions_temperature);
		views.feelsLike = (TextView) findView(R.id.conditions_heat_index);
		views.wind = (TextView) findView(R.id.conditions_wind);
		views.visibility = (TextView) findView(R.id.conditions_visibility);
		views.placeName = (TextView) findView(R.id.conditions_location_name);
		views.locationHint = (TextView) findView(R.id.conditions_tap_for_current_location);
		views.weather = (TextView) findView(R.id.conditions_weather);

		// Handle clicks on location button
		locationButton = (ImageView) findView(R.id.conditions_location_button);
		locationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), PlacesChooserActivity.class);
				i.putExtra("selectInApp", false);
				startActivityForResult(i, REQUEST_SELECT);
			}
		});

		// Increase the touchable area of the location button
		rootView.post(new Runnable() {
			@Override
			public void run() {
				Rect touch = new Rect();
				locationButton.getHitRect(touch);
				// Grow by half the height above and below and by a full width on each side, so a
				// 40x40 button becomes 120x80.
				touch.top -= (touch.height() / 2);
				touch.bottom += (touch.height() / 2);
				touch.left -= (touch.width());
				touch.right += (touch.width());

				TouchDelegate delegate = new TouchDelegate(touch,
						locationButton);
				// A TouchDelegate only works when set on the parent view, and the parent may be a
				// ViewParent that is not a View.
				if (View.class.isInstance(locationButton.getParent())) {
					((View) locationButton.getParent())
							.setTouchDelegate(delegate);
				}
			}
		});

		return rootView;
	}

	private View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
		rootView = null;
		views = null;
		locationButton = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = SybeMexApplication.getInstance();
		fetcher = app.getWeatherDataFetcher();

		Bundle args = getArguments();
		if (args != null) {
			// Without arguments the tile uses index 0.
			index = args.getInt("index");
		}
		// Each tile keeps its own preference keys, so index 2 reads "ID2", "lat2", "lon2", "name2"
		// and "country2".
		indexSuffix = Integer.toString(index);
		prefs = getActivity().getSharedPreferences("WeatherTileConfiguration",
				Context.MODE_PRIVATE);
		// -1 means no place is saved for this tile, and the device location is used instead.
		placeId = prefs.getInt("ID" + indexSuffix, -1);
		if (placeId != -1) {
			// Coordinates are stored as integer millionths of a degree, so 34.730456 is saved as
			// 34730456 and scaled back here; ±180 degrees fits easily in an int.
			latitude = prefs.getInt("lat" + indexSuffix, 0) * 0.000001;
			longitude = prefs.getInt("lon" + indexSuffix, 0) * 0.000001;
			placeName = prefs.getString("name" + indexSuffix, "");
			country = prefs.getString("country" + indexSuffix, null);
		}
	}

	@Override
	public void onUpdate() {
		// Updates that arrive while paused are ignored; onResume refreshes the display anyway.
		if (!paused) {
			updateConditions();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		// Re-added in onResume, so the fetcher only calls back while this fragment is visible.
		fetcher.removeUpdateListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SELECT && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Parcelable p = data
						.getParcelableExtra("selectedLocation");
				if (p != null
						&& p instanceof PlacesChooserResult) {
					final PlacesChooserResult r = (PlacesChooserResult) p;
					placeId = r.placeID;
					latitude = r.lat;
					longitude = r.lon;
					placeName = r.name;
					country = r.country;
					// Refresh the display first, then persist the choice under this tile's keys.
					updateConditions();
					
					// Save this weather tile's location
					prefsEditor = prefs.edit();
					prefsEditor.putInt("ID" + indexSuffix, placeId);
					// The cast truncates toward zero, so 34.7304567 is saved as 34730456 and
					// reloads as 34.730456; these keys must keep the scale used in onCreate.
					prefsEditor.putInt("lat" + indexSuffix, (int) (latitude * 1000000));
					prefsEditor.putInt("lon" + indexSuffix, (int) (longitude * 1000000));
					prefsEditor.putString("name" + indexSuffix, placeName);
					prefsEditor.putString("country" + indexSuffix, country);
					prefsEditor.commit();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;

		// With no chosen place the device location is read on every resume, and 0,0 is used when
		// it is unknown.
		if (placeId == -1) {
			// Always use the device location if none was explicitly requested
			final Location loc = app.getDeviceLocation();
			if (loc == null) {
				latitude = 0;
				longitude = 0;
			} else {
				latitude = loc.getLatitude();
				longitude = loc.getLongitude();
			}
		}

		fetcher.addUpdateListener(this);
		updateConditions();
	}

	// -------------------------------------------------------------------
	// Update current weather conditions data
	// -------------------------------------------------------------------

	/** Update the displayed condition data */
	private void updateConditions() {

		// Query our weather data fetcher. Any data we get here may not
		// be up-to-date, but onUpdate() will get called when the
		// fetcher has new data.
		QuickInfo info = fetcher.queryLocation(placeId, latitude, longitude,
				false);

		// Extract the display blobs from the fetcher
		CurrentConditions cc = info.currentConditions;

		// A null time zone keeps the previous one, and the calendar is only reset when the id
		// changes.
		if (info.timeZone != null && !info.timeZone.equals(timeZoneId)) {
			timeZoneId = info.timeZone;
			calendar.setTimeZone(TimeZone.getTimeZone(timeZoneId));
		}
		
		// Wrap the METAR report for display
		UnitsConversion uc = fetcher.getUnitsConversion();
		// With no current conditions a null report is wrapped.
		MetarWrapper mw = new MetarWrapper(cc == null ? null : cc.report,
				uc, calendar);

		// Icon needs a little extra care
		WeatherImageIds ids = mw.getWeatherImages();
		int id = mw.getDaylight() ? ids.dayInverse : ids.nightInverse;
		Util.setIconImage(views.weatherIcon, id);

		// Stuff text data into the views
		final String temp = mw.getTemperature();
		final String feels = mw.getFeelsLike();

		views.temperature.setText(temp);
		// The feels-like line is blanked when it adds nothing beyond the temperature.
		if (temp.equals(feels))
			views.feelsLike.setText("");
		else
			views.feelsLike.setText(String.format("Feels like: %1$s", feels));
		views.wind.setText(mw.getWind());
		views.visibility.setText(mw.getVisibility());
		views.issueTime.setText(mw.getIssueTime());
		views.weather.setText(mw.getWeather());
		// Set location name views
		if (views != null) {
			// placeName stays null only for the device location; a saved place with no stored name
			// reads as "".
			if (placeName == null) {
				views.placeName.setVisibility(View.GONE);
				views.locationHint.setText(R.string.tap_for_current_location);
			} else {
				views.placeName.setText(placeName);
				views.placeName.setVisibility(View.VISIBLE);
				views.locationHint.setText(R.string.tap_for_this_location);
			}
		}

	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();

	    // Drop the cached view only while it is detached, so the next onCreateView inflates a
	    // fresh one.
	    if (rootView != null && rootView.getParent() == null) {
	        rootView = null;
	        views = null;
	        locationButton = null;
	    }
	}
}
