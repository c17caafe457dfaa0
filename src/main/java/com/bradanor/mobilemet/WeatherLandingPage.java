/*
 * Fragment showing current conditions and the forecast list for the selected place. onResume
 * registers it for location and data updates, refreshes the header and calls refreshData, which
 * asks the shared WeatherDataFetcher for forecast and current conditions and posts updateTask a
 * minute later. Fetcher callbacks arrive in onUpdate, which fills the views from the latest METAR
 * report, sets dayPart and dateCode, notifies the adapter and shows or hides the progress spinner.
 * onPause unregisters both listeners, removes the pending task and cancels the fetches. The
 * inflated root view is kept across view destruction and reused, until onLowMemory releases it
 * while it is detached.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.webapi.BaronTextProducts$Metar$Report;
import com.google.android.gms.ads.AdSize;

import java.util.Calendar;
import java.util.Date;

public class WeatherLandingPage extends SherlockFragment implements SybeMexApplication$OnLocationChangeListener, WeatherDataFetcher$UpdateListener {

	public static final String TAG = "BaronWx:WxPage";
	
	SybeMexApplication app;	
	WeatherDataFetcher dataFetcher;
		
	private View rootView;
	private ViewHolder viewHolder;
	
	private TextView locationLabel;
	
	/**
	 * Created on the thread that builds the fragment, so updateTask runs on that same thread.
	 */
	private final Handler handler = new Handler();
	private final UpdateTask2 updateTask = new UpdateTask2(this, (byte) 0);
	
	/**
	 * While true, onUpdate and refreshData return at once, so a callback arriving after onPause
	 * does not touch views or start a fetch.
	 */
	private boolean paused = false;
	ForecastAdapter adapter;
	private String selectedLocationName = null;
		
	/**
	 * Remembers whether a fetch was running at the last update, so onPause can hide the spinner
	 * and onResume can show it again.
	 */
	private boolean updateInProgress = false;
	
	/**
	 * Set by onUpdate from the location's local clock; the adapter is notified right after they
	 * change.
	 */
	DayPart dayPart;
	int dateCode = 0;		

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		app = SybeMexApplication.getInstance();
		dataFetcher = app.getWeatherDataFetcher();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The view survives onDestroyView (which detaches it from its parent), so a second call
		// returns the same views and listeners without inflating again.
		if (rootView != null) {
			// Only create view if it isn't already in memory
		    
		} 
		else 
		{
			rootView = inflater.inflate(R.layout.main_page, container, false);
			ApplicationConfig appConfig = (ApplicationConfig)SybeMexConfig.pageOf(this);
			
			// Create ads once on first run			
			Util.setupAd(this, rootView, 0, true);			
			
			viewHolder = new ViewHolder(this, (byte) 0);
			viewHolder.temperature	   = (TextView)  findView(R.id.temperature);
			viewHolder.feelsLike	   = (TextView)  findView(R.id.feels_like);
			viewHolder.icon 		   = (ImageView) findView(R.id.icon_primary);
			viewHolder.background 	   = (ImageView) findView(R.id.backgroundImage);
			viewHolder.wind 	   	   = (TextView)  findView(R.id.wind);
			viewHolder.visibility      = (TextView)  findView(R.id.visibility);
			viewHolder.locationName	   = (TextView)  findView(R.id.locationName);
			viewHolder.locationHint	   = (TextView)  findView(R.id.locationHint);
			viewHolder.issueTime	   = (TextView)  findView(R.id.time);
			viewHolder.weather 		   = (TextView)  findView(R.id.text_primary);
			
			adapter = new ForecastAdapter(this, getActivity());
			
			ListView forecastList = (ListView) findView(R.id.forecast_list);
			forecastList.setAdapter(adapter);
			forecastList.setOnItemClickListener(new OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long dataIdx) {
					// viewHolder is null after onLowMemory released the view. Row 0 opens the
					// hourly forecast, as a dialog fragment on tablet layouts and as a separate
					// page otherwise; any other row passes its position to the details page.
					if(viewHolder != null) {
						if(position == 0)
						{
							if(getResources().getBoolean(R.bool.use_tablet_layout))
							{
								FragmentManager fm = getSherlockActivity().getSupportFragmentManager();
								FragmentTransaction ft = fm.beginTransaction();	 
								HourlyForecastDialogFragment newFragment = new HourlyForecastDialogFragment();
								Bundle args = new Bundle();
								args.putInt(HourlyForecastDialogFragment.ARG_POSITION, position);
								newFragment.setArguments(args);
								newFragment.show(ft, "hourlyForecasts");
							}
							else
							{
								Intent hourlyForecastIntent = new Intent(WeatherLandingPage.this.getActivity(), HourlyForecastPage.class);
								startActivity(hourlyForecastIntent);
							}
						}
						else
						{
							Intent forecastDetailsIntent = new Intent(WeatherLandingPage.this.getActivity(), ForecastDetailsPage.class);
							forecastDetailsIntent.putExtra("forecast-data-position", position);
							startActivity(forecastDetailsIntent);
						}
					}
				}
			});

			findView(R.id.currentConditionsHeader).setOnClickListener(new OnClickListener() {				
				public void onClick(View arg0) {
					Intent currentConditionsDetailsIntent = new Intent(WeatherLandingPage.this.getActivity(), CurrentConditionsDetails.class);
					startActivity(currentConditionsDetailsIntent);
				}
			});
			
			// Update layout on orientation change
			Resources r = getResources();			
			final Resources res = r;
			View v = findView(R.id.twitter_container);
			
			if(v != null) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)v.getLayoutParams();			
				// Landscape gets no bottom margin; portrait reserves room for a banner ad plus 6
				// dp, e.g. on a density 2.0 screen the margin is the banner height plus 12 px.
				boolean isLandscape = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
				if(isLandscape) {
					lp.setMargins(0, 0, 0, 0);		
				}
				else {
					int bottomPadding = (int) (6 * res.getDisplayMetrics().density);
					lp.setMargins(0, 0, 0, AdSize.BANNER.getHeightInPixels(getActivity()) + bottomPadding);					
				}
				v.setLayoutParams(lp);		
			}		
			
			// Twitter content is added only when configured: a button in landscape, the full view
			// in portrait; replace swaps out whatever fragment already occupies the container.
			if(appConfig.twitter != null) {
				FragmentManager layout = this.getChildFragmentManager();
				
				if(res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {					
					FragmentTransaction ft = layout.beginTransaction();
					Fragment f = new TabletTwitterButton();
					Bundle args = new Bundle();
					args.putString("twitter", appConfig.twitter.account);
					f.setArguments(args);
					ft.replace(R.id.twitter_container, f);	
					
					ft.commit();
				}
				else
				{
					FragmentTransaction ft = layout.beginTransaction();
					Fragment f = new TabletTwitterView();
					Bundle args = new Bundle();
					args.putString("twitter", appConfig.twitter.account);
					f.setArguments(args);
					ft.replace(R.id.twitter_container, f);		
					
					ft.commit();
				}
			
			}
			
			
			
		}
		

		return rootView;
	}
	
        
	private View findView(int resId) {
		return rootView.findViewById(resId);
	}

	/**
	 * cc is null before any current conditions have arrived, and a null report is then passed to
	 * the MetarWrapper.
	 */
	public void onUpdate() {
		
		if(paused)
			return;
			
		Log.i(TAG, "Updating...");
		
		WeatherDataFetcher$CurrentConditions cc = dataFetcher.getCurrentConditions();

		Util$UnitsConversion uc = dataFetcher.getUnitsConversion();
		BaronTextProducts$Metar$Report r = cc == null ? null : cc.report;
		Util$MetarWrapper mw = new Util$MetarWrapper(r, uc, Util.getCalendar(dataFetcher.getTimeZone()));
		
		WeatherImageLookupTable$WeatherImageIds ids = mw.getWeatherImages();
		boolean isDaylight = mw.getDaylight()	;
		
		// Daylight at the reported place picks the day or night photo and icon from the set looked
		// up for the current weather.
		int backgroundIcon = isDaylight ? ids.dayPhoto : ids.nightPhoto;		
		int conditionIcon  = isDaylight ? ids.dayStandard : ids.nightStandard;		
		
		viewHolder.background.setImageResource(backgroundIcon);		
		
		Util.setIconImage(viewHolder.icon, conditionIcon);
		
		String temp0 = mw.getTemperature();
		String temp1 = mw.getFeelsLike();
		
		viewHolder.temperature.setText(temp0);		
		// The feels-like line is blanked when its text equals the temperature text, e.g. both
		// "72°".
		if(temp0.equals(temp1)) {
			viewHolder.feelsLike.setText("");
		} 
		else {
			viewHolder.feelsLike.setText(String.format("Feels like: %1$s", temp1));
		}
					
		viewHolder.wind.setText(	mw.getWind());
		viewHolder.visibility.setText(mw.getVisibility());
		viewHolder.issueTime.setText(mw.getIssueTime());
		viewHolder.weather.setText(	mw.getWeather());		
	
		Calendar cal = Util.getCalendar(dataFetcher.getTimeZone());
		cal.setTime(new Date());
		
		// Local hour picks the day part: before 6 gives DAY_NAME, 6 through 17 gives TODAY, 18 and
		// later gives TONIGHT; e.g. 05:30 gives DAY_NAME and 18:00 gives TONIGHT.
		int hr = cal.get(Calendar.HOUR_OF_DAY);		
		if(hr < 6)
			dayPart = DayPart.DAY_NAME;
		else if(hr >= 18)
			dayPart = DayPart.TONIGHT;
		else
			dayPart = DayPart.TODAY;
		
		// The date code is taken from noon of the local day, not from the current time.
		cal.set(Calendar.HOUR_OF_DAY, 12);
		dateCode = Util.getDateCode(cal.getTime());
		
		adapter.notifyDataSetChanged();
		
		Log.i(TAG, "Done");
		
		// The spinner stays on while either fetch is still running, and each callback re-checks
		// both, so the last one to finish hides it.
		updateInProgress = dataFetcher.isCurrentConditionsUpdateInProgress() || dataFetcher.isForecastUpdateInProgress();
		
		if(!paused)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(updateInProgress);
	}
	
	/*
	 * Updates the location name and hint shown in the header
	 */
	private void updateLocationLabel() {	
		// viewHolder is null before the view is created and after onLowMemory released it.
		if(viewHolder != null) {
			String locationName = app.getLocationName();
			
			if (locationName == null) {
				viewHolder.locationName.setVisibility(View.GONE);
				viewHolder.locationHint.setText(R.string.click_to_set_location);
			} else {
				viewHolder.locationName.setText(locationName);
				viewHolder.locationName.setVisibility(View.VISIBLE);
				viewHolder.locationHint.setText(R.string.click_to_change_location);
			}
		}		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// paused is set first so any update that lands during the teardown below returns without
		// touching views.
		paused = true;
		
		// Cancel future location change callbacks
		app.removeLocationChangeListener(this);
		
		// Cancel future updates
		dataFetcher.removeUpdateListener(this);
		// Removing the pending task ends the one-minute refresh cycle; onResume starts it again
		// through refreshData.
		handler.removeCallbacks(updateTask);
		
		// Cancel update tasks
		dataFetcher.cancelForecastData();
		dataFetcher.cancelCurrentConditionsData();
		
		Util.hidePlacesButton(getSherlockActivity());
		
		// Only hides a spinner this fragment turned on; updateInProgress is left as is so onResume
		// can restore it.
		if(updateInProgress)
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
	}
	
	private String getLocationTitle() {
		String title = app.getLocationName();
		if(title == null)
			title = "Current location";
		
		return title;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		paused = false;		
		
		app.addLocationChangeListener(this);
		dataFetcher.addUpdateListener(this);
		
		updateLocationLabel();
		refreshData();
		
		View placesButton = Util.showPlacesButton(getSherlockActivity());
		// The title text inside the action bar places button shows the selected place name, or
		// "Current location" when none is set.
		locationLabel = (TextView)(placesButton.findViewById(R.id.title_text));
		placesButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(WeatherLandingPage.this.getActivity(), LocationsPage.class);
                startActivityForResult(i, Util.REQUEST_LOCATION_PICKER);
            }
        });
		locationLabel.setText(getLocationTitle());
		
		getSherlockActivity().setSupportProgressBarIndeterminateVisibility(updateInProgress);
	}
	
	@Override
	public void onDestroyView() 
	{
		super.onDestroyView();
				
		// A view can have only one parent, so the kept root view is detached here to let the next
		// onCreateView return it into a new container.
		ViewGroup vg = (ViewGroup)rootView.getParent();
		vg.removeView(rootView);
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		if(rootView != null)
		{
			// Only a detached view is released; the next onCreateView then inflates and wires
			// everything again.
			if (rootView.getParent() == null) 
			{
				viewHolder = null;
				rootView = null;
			} 
		}
	}	
	
	
	/**
	 * Each call starts both fetches and posts updateTask once more, 60000 ms later.
	 */
	final void refreshData() {
		if(paused)
			return;
		
		// request new data and schedule the next refresh in a minute
		if (dataFetcher != null) {
		    dataFetcher.requestForecastData();
		    dataFetcher.requestCurrentConditionsData();
		}
            
		handler.postDelayed(updateTask, 60000L);
	}
	
	/**
	 * Device location changes need no action on this page.
	 */
	public void onDeviceLocationChanged(Location newLocation) {				
	}

	/**
	 * Only the labels change here; fresh data for the new place is not requested by this method.
	 */
	public void onSelectedLocationChanged(int locationId, double latitude, double longitude, String name) {
		if(locationLabel != null)
			locationLabel.setText(getLocationTitle());
		
		updateLocationLabel();
	}

}
