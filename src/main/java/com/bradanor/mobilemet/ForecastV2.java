/*
 * Shows the forecast list for the selected location and keeps it current while visible. onResume
 * registers with the shared WeatherDataFetcher and starts a request that reposts itself every 60
 * seconds on the main handler; onPause unregisters, removes the pending request and cancels the
 * fetch. Each onUpdate picks the forecast period and date code in the location's time zone,
 * redraws the list, sets the background from that day's report and shows the progress bar while an
 * update runs or the device location is still missing. The root view is inflated once and reused
 * when the view is recreated.
 */
package com.bradanor.mobilemet;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.Calendar;
import java.util.Date;

public class ForecastV2 extends SherlockFragment implements WeatherDataFetcher.UpdateListener {

	WeatherDataFetcher fetcher;
	
	private SybeMexApplication app;
	private Util.ProgressBarManager progressManager;	
	private View rootView;
	private TextView locationView;
	private View refreshButton;
	private ForecastListAdapter forecastAdapter;
	
	/**
	 * Recomputed with dateCode on each onUpdate; the adapter is given this fragment and notified
	 * right after both are set.
	 */
	ForecastPeriod period;
	private boolean paused = true;
	private final Runnable refreshTask = new ForecastRefreshTask();
	private final Handler handler = new Handler();
	int dateCode = 0;
	
	/** hours added to the current time when choosing the forecast period */
	private static int hourOffset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		app = SybeMexApplication.getInstance();
		this.fetcher = app.getWeatherDataFetcher();
		this.progressManager = app.getProgressBarManager();
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
			
		// Reuses the view built on the first call, keeping the adapter and listeners.
		if (rootView != null) 
			return rootView;
		
		rootView = inflater.inflate(R.layout.forecast_v2, container, false);

		refreshButton = findView(R.id.forecast_v2_button_reload);
		
		Util.setupAd(this, rootView);
		
		forecastAdapter = new ForecastListAdapter(this, getActivity());
		ListView list = (ListView)findView(R.id.forecast_list);
		list.setAdapter(forecastAdapter);
		
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				fetcher.forcePreload();
			}
		});
		
		locationView = (TextView)findView(R.id.current_location);
		return rootView;
	}
	
	private View findView(int id){
		return rootView.findViewById(id);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// detach the cached view so it can be attached again by onCreateView
		ViewParent p = rootView.getParent();
		if (p instanceof ViewGroup)
			((ViewGroup)p).removeView(rootView);
	}
	
	@Override
	public void onUpdate() {		
		// Updates arriving while paused are ignored; onResume registers again and requests new
		// data.
		if (paused)
			return;
	
		Calendar tzCalendar = Util.getCalendar(fetcher.getTimeZone());
		tzCalendar.setTime(new Date());
		tzCalendar.add(Calendar.HOUR_OF_DAY, hourOffset);
		int hour = tzCalendar.get(Calendar.HOUR_OF_DAY);		
		// In the location's zone 03:00 gives DAY_NAME, 14:00 TODAY and 20:00 TONIGHT; with an
		// hourOffset of 5, 15:00 counts as 20:00 and gives TONIGHT.
		if (hour < 6)
			period = ForecastPeriod.DAY_NAME;
		else if (hour >= 18)
			period = ForecastPeriod.TONIGHT;
		else
			period = ForecastPeriod.TODAY;
			
		// Moving to noon makes the date code independent of the hour within the chosen day.
		tzCalendar.set(Calendar.HOUR_OF_DAY, 12);
		dateCode = Util.getDateCode(tzCalendar.getTime());
		
		forecastAdapter.notifyDataSetChanged();
		
		// Falls back to bg_blue when no basic forecast exists for the date or no image ids match
		// its report.
		int backgroundId = R.drawable.bg_blue;
		WeatherDataFetcher.BasicForecast daily = fetcher.getBasic(dateCode);
		if (daily != null) {
			WeatherImageLookup imageLookup = new WeatherImageLookup(daily.report);
			WeatherImageLookupTable.WeatherImageIds ids = imageLookup.getImageIds(period == ForecastPeriod.TONIGHT);
			if (ids != null)
				backgroundId = ids.dayBackground;
		}
		rootView.setBackgroundResource(backgroundId);

		if (!paused) {
			boolean loading = false;
			
			// Loading shows while a forecast update runs, or while current-location mode still has
			// no device location.
			if (fetcher.isForecastUpdateInProgress()) {
				loading = true;
			}
			else if (app.isUsingCurrentLocation() && app.getDeviceLocation() == null)
				loading = true;
	    	
	    	progressManager.setVisible(this, loading);
		}
	}
	
    @Override
    public void onPause() {
    	super.onPause();    	
    	paused = true;
    	
    	fetcher.removeUpdateListener(this);
    	// Removing refreshTask ends the 60-second chain; the next onResume starts a new one.
    	handler.removeCallbacks(refreshTask);
    	fetcher.cancelForecastData();    	
    	progressManager.deactivate(this);
    }

    @Override
    public void onResume() {
    	super.onResume();
    	paused = false;

    	fetcher.addUpdateListener(this);
    	
    	if (locationView != null) {
    		String locationName = app.getLocationName();
    		locationView.setText(locationName != null ? locationName : "Current location");
    	}
		
    	// Requests data now and posts the next request in 60 seconds. A pause removes the pending
    	// run and the chain stops.
    	scheduleRefresh();
		progressManager.activate(this);
    }
    
    final void scheduleRefresh() {
        if (paused)
        	return;
        if (fetcher != null)
            fetcher.requestForecastData();        
        // The task calls back into this method, so each run posts the next one 60000 ms later
        // until paused.
        handler.postDelayed(refreshTask, 60*1000);
    }

    private class ForecastRefreshTask implements Runnable {
		@Override
		public void run() {
		    scheduleRefresh();
		}
    }

    public static void hax(int hourOffset) {
    	// Static, so it applies to every instance and takes effect at the next onUpdate.
    	ForecastV2.hourOffset = hourOffset;
    }
}
