/*
 * Shows weather for the selected location: the current observation or, when the slider is moved,
 * an hourly forecast up to 23 hours ahead, plus a strip of active alerts. While resumed, the
 * fragment listens to the shared WeatherDataFetcher, asks it for fresh conditions and reposts
 * refreshRunnable every 60 seconds. Each fetcher update calls updateUi, which refreshes the alert
 * strip and starts a new UpdateTask. The static show methods write either observation or forecast
 * values into the same views, so each must set every field it owns. The paused flag, set in
 * onPause and cleared in onResume, gates UI updates and refresh requests.
 */
package com.bradanor.mobilemet;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.bradanor.webapi.BaronTextProducts$NWSAlert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;

public class CurrentConditionsV2 extends SherlockFragment implements WeatherDataFetcher$UpdateListener {
	private SybeMexApplication app;
	private WeatherDataFetcher dataFetcher;

	private SeekBar slider;
	private Util$ProgressBarManager progressBarManager;
	private View alertsContainer;
	private View alertsButton;
	private ImageView alertIcon;

	/**
	 * Posted by refreshConditions and removed in onPause, so at most one pending refresh exists
	 * while resumed.
	 */
	private final Runnable refreshRunnable = new RefreshRunnable(this, (byte) 0);
	private final android.os.Handler handler = new android.os.Handler();
	/**
	 * True outside the onResume to onPause span; onUpdate, refreshConditions and the alert and
	 * task part of updateUi do nothing while it is set.
	 */
	boolean paused = true;
	int lastPosition = -1;
	/**
	 * Resource id of the icon now shown; -1 matches no resource, so the first show call always
	 * sets the image.
	 */
	int iconId = -1;
	Drawable placeholderIcon = null;
	/**
	 * Whole hours ahead chosen by the slider, from 0 (current conditions) to 23.
	 */
	int hoursOffset = 0;
	/**
	 * Pre-incremented by startUpdateTask, so the first task gets 0 and each later task a higher
	 * number.
	 */
	int updateTaskId = -1;
	private UpdateTask updateTask = null;
	View rootView;
	ImageView weatherIcon;
	TextView weatherText;
	TextView feelsLikeText;
	TextView temperatureText;
	TextView titleText;
	TextView windText;
	TextView dewPointText;
	TextView humidityText;
	TextView visibilityText;
	TextView pressureText;
	View primaryDetailsRow;
	View secondaryDetailsRow;
	/**
	 * Filled in onCreateView from seven layout labels and relabelled by updateHourLabels.
	 */
	final TextView[] hourlyTimeLabels = new TextView[7];
	/**
	 * Milliseconds of the last slider change that altered hoursOffset; saved in the instance state
	 * so onResume can still tell whether the chosen hour has gone stale after recreation.
	 */
	long lastSliderMoveTime = 0;
	private TextView locationText;

	/**
	 * Copies an observation into the views, choosing the day or night inverse icon and replacing
	 * the image only when the resource differs from iconId, which avoids reloading the same
	 * drawable on each update.
	 */
	static void showCurrentConditions(CurrentConditionsV2 fragment, Util$MetarWrapper metar) {
		WeatherImageLookupTable$WeatherImageIds images = metar.getWeatherImages();
		int iconResource;
		if (metar.getDaylight()) {
			iconResource = images.dayInverse;
		} else {
			iconResource = images.nightInverse;
		}
		if (iconResource != fragment.iconId) {
			fragment.iconId = iconResource;
			Util.setIconImage(fragment.weatherIcon, iconResource);
		}
		String temperature = metar.getTemperature();
		String feelsLike = metar.getFeelsLike();
		fragment.temperatureText.setText(temperature);
		// The feels-like line is blanked when its string equals the temperature string, so the
		// same value is not shown twice.
		if (temperature.equals(feelsLike)) {
			fragment.feelsLikeText.setText("");
		} else {
			fragment.feelsLikeText.setText(String.format("Feels like: %1$s", feelsLike));
		}
		fragment.weatherText.setText(metar.getWeather());
		metar.getIssueTime();
		fragment.titleText.setText(2131099847);
		fragment.windText.setText(metar.getWind());
		fragment.dewPointText.setText(metar.getDewPoint());
		fragment.humidityText.setText(metar.getHumidity());
		fragment.visibilityText.setText(metar.getVisibility());
		fragment.pressureText.setText(metar.getPressure());
		// The observation shows the detail rows that the forecast path hides.
		fragment.primaryDetailsRow.setVisibility(View.VISIBLE);
		fragment.secondaryDetailsRow.setVisibility(View.VISIBLE);
	}

	/**
	 * Forecast counterpart of showCurrentConditions: a null forecastTime leaves the title empty,
	 * otherwise the title reads "Forecast for" followed by the time in bold.
	 */
	static void showHourlyForecast(CurrentConditionsV2 fragment, String forecastTime, Util$NDFDHourlyWrapper forecast) {
		fragment.temperatureText.setText(forecast.getTemperature());
		fragment.feelsLikeText.setText(forecast.getFeelsLike());
		fragment.weatherText.setText(forecast.getWeather());
		if (forecastTime == null) {
			fragment.titleText.setText("");
		} else {
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append("Forecast for ");
			Util.appendBold(builder, forecastTime);
			fragment.titleText.setText(builder);
		}
		WeatherImageLookupTable$WeatherImageIds images = forecast.getWeatherImages();
		int iconResource;
		if (forecast.getDaylight()) {
			iconResource = images.dayInverse;
		} else {
			iconResource = images.nightInverse;
		}
		if (iconResource != fragment.iconId) {
			fragment.iconId = iconResource;
			Util.setIconImage(fragment.weatherIcon, iconResource);
		}
		fragment.windText.setText(forecast.getWind());
		fragment.dewPointText.setText(forecast.getDewPoint());
		fragment.humidityText.setText(forecast.getRelativeHumidity());
		// The hourly forecast has no visibility or pressure
		fragment.visibilityText.setText(2131099736);
		fragment.pressureText.setText(2131099736);
		// INVISIBLE rather than GONE keeps the rows' space, so the layout does not shift when
		// switching between forecast and observation.
		fragment.primaryDetailsRow.setVisibility(View.INVISIBLE);
		fragment.secondaryDetailsRow.setVisibility(View.INVISIBLE);
	}

	/**
	 * With no hourly base time the labels keep their old text. Label i gets the base time plus
	 * 3i+2 hours, so 2, 5, 8 up to 20 hours; the calendar is reset to the base on every pass
	 * because add changes it in place.
	 */
	static void updateHourLabels(CurrentConditionsV2 fragment, Calendar calendar) {
		Date baseTime = fragment.dataFetcher.getHourlyBaseTime();
		if (baseTime != null) {
			int hour = 3;
			int index = 0;
			while (index < 7) {
				calendar.setTime(baseTime);
				calendar.add(Calendar.HOUR_OF_DAY, hour - 1);
				String label = Util.formatTime(calendar, false, false);
				fragment.hourlyTimeLabels[index].setText(label);
				index++;
				hour += 3;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A new fragment counts as just moved, so the one-hour reset in onResume does not fire at
		// once.
		if (savedInstanceState == null) {
			lastSliderMoveTime = System.currentTimeMillis();
		} else {
			lastSliderMoveTime = savedInstanceState.getLong("lastSliderMoveTime");
		}

		app = SybeMexApplication.getInstance();
		dataFetcher = app.getWeatherDataFetcher();
		progressBarManager = app.getProgressBarManager();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("lastSliderMoveTime", lastSliderMoveTime);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view destruction and handed back as is, which keeps the
		// views and listeners already bound; onDestroyView detaches it so it can be attached
		// again.
		if (rootView != null) {
			return rootView;
		}

		rootView = inflater.inflate(R.layout.current_conditions_v2, container, false);
		Util.setupAd(this, rootView);

		this.alertsButton = findView(R.id.alert_wrapper);
		this.weatherIcon = (ImageView)findView(R.id.weather_icon);
		this.locationText = (TextView)findView(R.id.text_current_location);
		this.weatherText = (TextView)findView(R.id.weather_text);
		this.feelsLikeText = (TextView)findView(R.id.text_feels_like);
		this.temperatureText = (TextView)findView(R.id.text_temperature);
		this.titleText = (TextView)findView(R.id.title_text);
		this.windText = (TextView)findView(R.id.text_wind);
		this.dewPointText = (TextView)findView(R.id.text_dew_point);
		this.humidityText = (TextView)findView(R.id.text_humidity);
		this.visibilityText = (TextView)findView(R.id.text_visibility);
		this.pressureText = (TextView)findView(R.id.text_pressure);
		this.alertIcon = (ImageView)findView(R.id.alert_icon);
		this.alertsContainer = findView(R.id.container_alerts);
		this.primaryDetailsRow = findView(R.id.primaryDetailsRow);
		this.secondaryDetailsRow = findView(R.id.secondaryDetailsRow);

		Typeface roboto = SybeMexApplication.getInstance().getFont("fonts/Roboto-Thin.ttf");
		this.temperatureText.setTypeface(roboto);

		this.hourlyTimeLabels[0] = (TextView)findView(R.id.text_hour0);
		this.hourlyTimeLabels[1] = (TextView)findView(R.id.text_hour2);
		this.hourlyTimeLabels[2] = (TextView)findView(R.id.text_hour4);
		this.hourlyTimeLabels[3] = (TextView)findView(R.id.text_hour6);
		this.hourlyTimeLabels[4] = (TextView)findView(R.id.text_hour8);
		this.hourlyTimeLabels[5] = (TextView)findView(R.id.text_hour10);
		this.hourlyTimeLabels[6] = (TextView)findView(R.id.text_hour12);

		// Both the alert button and the alert container open the same alert display.
		this.alertsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAlerts();
			}
		});
		this.alertsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAlerts();
			}
		});

		this.slider = (SeekBar)findView(R.id.slider);
		this.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Maps slider progress to whole hours: 50 gives 50*23/100 = 11, 100 gives 23.
				// Moves within the same hour neither refresh the UI nor reset lastSliderMoveTime.
				int newHoursOffset = progress * 23 / 100;
				if (newHoursOffset != hoursOffset) {
					hoursOffset = newHoursOffset;
					lastSliderMoveTime = System.currentTimeMillis();
					updateUi();
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A view that still has a parent cannot be added to another, so the cached rootView is
		// removed here before onCreateView returns it again.
		final ViewGroup parent = (ViewGroup)rootView.getParent();
		parent.removeView(rootView);
	}

	private View findView(int id) {
		return (View)rootView.findViewById(id);
	}

	/**
	 * Called by the fetcher when its data changes; ignored while paused.
	 */
	@Override
	public void onUpdate() {
		if (!paused) {
			updateUi();
		}
	}

	/**
	 * Asks for fresh data and queues refreshRunnable for 60 seconds later; returning early when
	 * paused ends this cycle.
	 */
	final void refreshConditions() {
		if (paused) {
			return;
		}
		if (dataFetcher != null) {
			dataFetcher.requestCurrentConditionsData();
		}
		handler.postDelayed(refreshRunnable, 60000);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Recomputes the offset from the restored slider position; when it points ahead and the
		// slider was last moved more than an hour (3,600,000 ms) ago, the view snaps back to
		// current conditions.
		hoursOffset = (slider.getProgress() * 23) / 100;
		if (hoursOffset != 0 && System.currentTimeMillis() > lastSliderMoveTime + (60 * 60 * 1000)) {
			slider.setProgress(0);
			this.hoursOffset = 0;
		}

		// Cleared before registering and refreshing, since onUpdate and refreshConditions both
		// check it.
		paused = false;
		dataFetcher.addUpdateListener(this);

		String value = app.getLocationName();
		if (value == null) {
			value = "Current location";
		}
		if (locationText != null) {
			locationText.setText(value);
		}

		refreshConditions();

		progressBarManager.activate(this);
	}

	/**
	 * Undoes onResume: stops listening, cancels the running request and drops any queued refresh,
	 * so nothing updates the views while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		dataFetcher.removeUpdateListener(this);
		dataFetcher.cancelCurrentConditionsData();
		paused = true;
		handler.removeCallbacks(refreshRunnable);

		progressBarManager.deactivate(this);
	}

	/**
	 * The alert strip is hidden when there are no alerts, otherwise it shows the new or the viewed
	 * icon depending on whether the alerts were opened. Each call while resumed starts a fresh
	 * UpdateTask; the progress indicator is updated even while paused.
	 */
	final void updateUi() {
		if (!this.paused) {
			WeatherDataFetcher$NWSAlerts alerts = this.dataFetcher.getNWSAlerts();
			if (alerts == null || alerts.alerts == null || alerts.alerts.length == 0) {
				this.alertsContainer.setVisibility(View.GONE);
			} else {
				this.alertsContainer.setVisibility(View.VISIBLE);

				if (this.dataFetcher.checkAlertsViewed()) {
					alertIcon.setImageResource(R.drawable.view_icon);
				} else {
					this.alertIcon.setImageResource(R.drawable.new_icon);
				}
			}
			startUpdateTask();
		}

		// Check if we're waiting for the current location
		boolean progressVisible = this.dataFetcher.isCurrentConditionsUpdateInProgress() ||
				this.app.isUsingCurrentLocation() && this.app.getDeviceLocation() == null;
		// Visible while a conditions request runs, or while the app uses device location and has
		// no fix yet.
		this.progressBarManager.setVisible(this, progressVisible);
	}

	/**
	 * Only the newest task should finish: the previous one is cancelled with interruption before a
	 * new one with the next id starts.
	 */
	protected void startUpdateTask() {
		if (updateTask != null) {
			updateTask.cancel(true);
		}
		updateTask = new UpdateTask(this, ++updateTaskId);
		updateTask.execute();
	}

	/**
	 * Alerts are marked viewed as soon as an alert array exists, even an empty one. A single alert
	 * opens in PlainTextActivity; several are shown in a dialog with one entry per type, keeping
	 * the first alert of each type.
	 */
	final void showAlerts() {
		WeatherDataFetcher$NWSAlerts alerts = this.dataFetcher.getNWSAlerts();
		if (alerts == null || alerts.alerts == null) {
			return;
		}

		this.dataFetcher.setAlertsViewed();
		this.alertIcon.setImageResource(R.drawable.view_icon);

		int count = alerts.alerts.length;
		if (count == 1) {
			final BaronTextProducts$NWSAlert alert = alerts.alerts[0];
			final Intent i = new Intent(getActivity(), PlainTextActivity.class);
			i.putExtra("caption", alert.type);
			i.putExtra("text", alert.text);
			startActivity(i);
		} else if (count > 1) {
			final ArrayList<LocationConditionsDialog$Entry> entries = new ArrayList<LocationConditionsDialog$Entry>();
			final HashSet<String> seen = new HashSet<String>();
			for (BaronTextProducts$NWSAlert alert : alerts.alerts) {
				if (seen.contains(alert.type)) {
					continue;
				}
				String endsInfo = null;
				// The end time is shown in the fetcher's time zone; alerts without an end get no
				// "Until" line.
				if (alert.valid_end != null) {
					final Calendar expires = Util.newCalendar(dataFetcher.getTimeZone());
					expires.setTime(alert.valid_end);
					endsInfo = String.format("Until %1$s %2$s", Util.formatDay(expires), Util.formatTime(expires, true, true));
				}
				entries.add(new LocationConditionsDialog$AlertEntry(alert.type, endsInfo, alert.text));
				seen.add(alert.type);
			}
			FragmentManager fm = getActivity().getSupportFragmentManager();
			LocationConditionsDialog.newInstance(
					String.format("Alerts in effect:"), null, entries).show(fm, "fragment_alerts_popup");
		}
	}
}
