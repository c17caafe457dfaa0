/*
 * Holds a RecyclerView tablet weather tile that shows one location's current conditions, a
 * background image and a three-day outlook. The constructor inflates the layout, caches its views
 * in TileViews and fills them with placeholders. onBindData then attaches the location, registers
 * a weather listener on it and fills the tile. updateViews rereads everything from the bound
 * location each time it runs. It is triggered by binding, by weather updates posted to the main
 * thread, by temperature-unit changes and by the view being attached to a window; viewDetached
 * unregisters the weather listener from the location.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.intro.controllers.SplashScreenController;
import com.bradanor.velocityweather.Core.Models.Forecasts.DailyForecast;
import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.bradanor.velocityweather.Core.Units;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.controllers.BaronForecastListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.baynews9.baynews9plus.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class WeatherConditionViewHolder extends RecyclerView.ViewHolder
{

    /**
     * Set in onBindData and read by the tile's click handler to request the forecast tab.
     */
    private SybeMexApplication app;

    private SharedPreferences prefs;
    /**
     * Created on the first bind with a location and reused for every later bind of this holder.
     */
    private BSWeatherLocationModelListener weatherListener;
    private BaronForecastListener forecastListener;

    TileViews views = null;

    private boolean bound = true;
    private int position = 0;
    private final GregorianCalendar calendar = new GregorianCalendar();

    private String positionText;
    private String pendingText = null;

    /**
     * The location currently shown; null until bound, or when bound with null, in which case
     * updateViews only hides the name.
     */
    BSLocationModel location = null;
    Context context;

    public WeatherConditionViewHolder(ViewGroup parent, Activity activity)
    {
        super( LayoutInflater.from( parent.getContext() ).inflate(R.layout.tablet_weather_tile, parent, false) );
        this.context = parent.getContext();

        views = new TileViews();
        views.backgroundView = itemView.findViewById(R.id.forecast_location_background);
        views.nickNameText = itemView.findViewById(R.id.placeNickName);
        views.alertIcon = itemView.findViewById(R.id.alert_icon);
        // Hidden until updateViews finds at least one alert on the bound location.
        views.alertIcon.setVisibility(View.INVISIBLE);
        views.currentIconView = itemView.findViewById(R.id.currentConditionsIcon);
        views.currentTempText = itemView.findViewById(R.id.currentTempTextView);
        views.currentConditionsText = itemView.findViewById(R.id.currentConditionsTextView);
        views.dayOneLowText = itemView.findViewById(R.id.dayOneLowTextView);
        views.dayTwoLowText = itemView.findViewById(R.id.dayTwoLowTextView);

        // Each day layout reuses the same child ids, so the daily icon and texts are looked up
        // inside their own day container rather than in itemView, where the first match would win.
        View dayOneView = itemView.findViewById(R.id.dayOneLayout);
        views.dayOneIcon = dayOneView.findViewById(R.id.dailyIcon);
        views.dayOneWeekdayText = dayOneView.findViewById(R.id.dailyWeekdayTextView);
        views.dayOneTempText = dayOneView.findViewById(R.id.dailyTempTextView);
        views.dayOnePrecipText = dayOneView.findViewById(R.id.dailyPrecipTextView);

        View dayTwoView = itemView.findViewById(R.id.dayTwoLayout);
        views.dayTwoIcon = dayTwoView.findViewById(R.id.dailyIcon);
        views.dayTwoWeekdayText = dayTwoView.findViewById(R.id.dailyWeekdayTextView);
        views.dayTwoTempText = dayTwoView.findViewById(R.id.dailyTempTextView);
        views.dayTwoPrecipText = dayTwoView.findViewById(R.id.dailyPrecipTextView);

        View dayThreeView = itemView.findViewById(R.id.dayThreeLayout);
        views.dayThreeIcon = dayThreeView.findViewById(R.id.dailyIcon);
        views.dayThreeWeekdayText = dayThreeView.findViewById(R.id.dailyWeekdayTextView);
        views.dayThreeTempText = dayThreeView.findViewById(R.id.dailyTempTextView);
        views.dayThreePrecipText = dayThreeView.findViewById(R.id.dailyPrecipTextView);

        // forecastListener is null in a new holder, so each holder registers its own listener
        // while its view is in a window. A temperature-unit change redraws the tile in the new units.
        final BaronForecastListener listener =
            forecastListener == null ? forecastListener = new BaronForecastListener() {
                @Override
                public void unitsUpdated() {
                    updateViews();
                }
            } : forecastListener;
        // Registration with the forecast singleton lasts only while the item view is in a window;
        // the listener is removed again on detach, so an off-screen tile is not redrawn on unit
        // changes.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                BaronForecast.getInstance().addUpdateListener(listener);
                // The units may have changed while the view was out of the window.
                updateViews();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                BaronForecast.getInstance().removeUpdateListener(listener);
            }
        });

        // Placeholders stay until updateViews has data; icons are made INVISIBLE rather than GONE,
        // so the tile keeps its layout size while empty.
        views.nickNameText.setText("---");
        views.alertIcon.setVisibility(View.INVISIBLE);
        views.currentIconView.setVisibility(View.INVISIBLE);
        views.currentTempText.setText("---");
        views.currentConditionsText.setText("---");
        resetDailyViews();
    }

    /**
     * Puts the three-day outlook back to its placeholders.
     */
    private void resetDailyViews() {
        // Used by the constructor and by updateViews when fewer than three days are available;
        // only texts and icon visibility change, so precipitation texts hidden by an earlier
        // update stay hidden.
        views.dayOneLowText.setText("---");
        views.dayTwoLowText.setText("---");
        views.dayOneIcon.setVisibility(View.INVISIBLE);
        views.dayOneWeekdayText.setText("---");
        views.dayOneTempText.setText("---");
        views.dayOnePrecipText.setText("---");
        views.dayTwoIcon.setVisibility(View.INVISIBLE);
        views.dayTwoWeekdayText.setText("---");
        views.dayTwoTempText.setText("---");
        views.dayTwoPrecipText.setText("---");
        views.dayThreeIcon.setVisibility(View.INVISIBLE);
        views.dayThreeWeekdayText.setText("---");
        views.dayThreeTempText.setText("---");
        views.dayThreePrecipText.setText("---");
    }

    /**
     * Packs the given index into a new Bundle under the key "index".
     */
    public static Bundle args(final int index) {
        final Bundle args = new Bundle();
        args.putInt("index", index);

        return args;
    }

    public void viewRecycled()
    {

    }

    /**
     * Removes this holder's single weatherListener from the location bound last, so that location
     * stops posting redraws to this tile.
     */
    public void viewDetached()
    {
        // Nothing to remove when no location was bound.
        if (location != null) {
            location.removeWeatherListener(weatherListener);
        }
    }

    /**
     * Binds a location, which may be null. The click listener reads the location field when the
     * tap happens, so after a rebind a tap selects the newly bound location, and a null location
     * makes taps return early.
     */
    public void onBindData(final BSLocationModel location) {
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WeatherConditionViewHolder.this.location == null) {
                    return;
                }
                BSActiveLocationManager.getInstance().setSelectedLocation(WeatherConditionViewHolder.this.location.getUuid());
                // app is assigned later in this method, so it is set by the time a tap is handled.
                app.tabController.requestTab(TabController.TabType.STD_FORECAST);
            }
        });

        app = SybeMexApplication.getInstance();
        // position is always reset to 0 here, so positionText is always "0".
        position = 0;
        positionText = Integer.toString(position);
        Context context = this.context;


        if(context != null) {
            prefs = context.getSharedPreferences("WeatherTileConfiguration", Context.MODE_PRIVATE);
        }

        bound = false;
        this.location = location;
        if(this.location != null) {
            // One listener instance per holder keeps the object that viewDetached removes
            // identical to the one added below.
            if (weatherListener == null) {
                weatherListener = new BSWeatherLocationModelListener() {
                    @Override
                    public void didUpdateCurrentConditions() {
                        // Posting to the main looper makes updateViews run on the main thread
                        // whichever thread delivers the callback, since views may only be changed
                        // there.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateViews();
                            }
                        });
                    }

                    // Only current-conditions and daily-forecast updates redraw this tile; all
                    // other callbacks are left empty.
                    @Override
                    public void didUpdateTodayForecast() {

                    }

                    @Override
                    public void didUpdateDailyForecast() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                updateViews();
                            }
                        });
                    }

                    @Override
                    public void didUpdateHourlyForecast() {

                    }

                    @Override
                    public void didUpdateAlerts() {

                    }

                    @Override
                    public void didUpdateMoonPhases() {

                    }

                    @Override
                    public void didUpdateSunEvents() {

                    }

                    @Override
                    public void willUpdateCurrentConditions() {

                    }

                    @Override
                    public void willUpdateTodayForecast() {

                    }

                    @Override
                    public void willUpdateDailyForecast() {

                    }

                    @Override
                    public void willUpdateHourlyForecast() {

                    }

                    @Override
                    public void willUpdateAlerts() {

                    }

                    @Override
                    public void willUpdateMoonPhases() {

                    }

                    @Override
                    public void willUpdateSunEvents() {

                    }
                };
            }
            // Registering before the first redraw means data arriving right after binding still
            // triggers another updateViews.
            this.location.addWeatherListener(weatherListener);
            updateViews();
        }
        Util.logPageView( context, this );
        updateViews();
    }

    /**
     * Redraws the tile from the bound location in three passes: current conditions with background
     * and alert icon, then the three-day outlook, then the location name. With no location or no
     * cached views, the first two passes are skipped, and a null location only hides the name.
     */
    final void updateViews()
    {
        if(location != null && views != null)
        {
            Condition condition = location.getCondition();
            // Without an observation the current area returns to placeholders, and the alert icon
            // is hidden even if the location has alerts.
            if (condition == null)
            {
                views.currentIconView.setVisibility(View.INVISIBLE);
                views.alertIcon.setVisibility(View.INVISIBLE);
                views.currentTempText.setText("---");
                views.currentConditionsText.setText("---");
            }
            else
            {
                // The icon lookup takes the inverse of daylight as its second argument, while the
                // background lookup below takes daylight itself.
                int iconType = ImageUtil.getSybeMexIcon(condition.weatherCodeValue,!condition.daylight);

                Util.setIconImage(views.currentIconView, iconType);
                views.currentIconView.setVisibility(View.VISIBLE);

                // Make sure that the condition exists.
                if( condition != null ) {

                    // Load the current background.
                    final String backgroundURLForCondition =
                            com.bradanor.mobilemet.utils.images.ImageUtil.getBackgroundURLForCondition(condition.weatherCodeValue, condition.daylight, context);
                    // A null URL leaves whatever background was loaded before in place.
                    if (backgroundURLForCondition != null) {

                        // The load is posted to the main looper and only starts when
                        // SplashScreenController.isValidContextForGlide accepts the holder's
                        // context; centerCrop fills the background view, cropping the image edges.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (SplashScreenController.isValidContextForGlide(context)) {
                                    Glide.with(context).load(backgroundURLForCondition).apply(new RequestOptions().centerCrop()).into(views.backgroundView);
                                }
                            }
                        });

                    }
                }


                // Shown when the location has at least one alert, hidden otherwise.
                if(location.getAlerts().size() > 0)
                {
                    views.alertIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    views.alertIcon.setVisibility(View.INVISIBLE);
                }
                // Both arguments are the temperature units currently chosen in the forecast
                // singleton, read on every redraw; Math.round turns 72.5 into 73, shown as "73º".
                Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
                if (condition.temperature != null) {
                    String tempText = Long.toString(Math.round(condition.temperature.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.currentTempText.setText(tempText);
                } else {
                    views.currentTempText.setText("---");
                }
                // The check is on the weather code value, but the text shown is weatherCodeText.
                if(condition.weatherCodeValue != null)
                {
                    views.currentConditionsText.setText(condition.weatherCodeText);
                }
                else
                {
                    views.currentConditionsText.setText("---");
                }
            }
        }
        if(location != null && views != null)
        {
            // Days are used by position: indexes 0, 1 and 2 fill days one, two and three; any
            // further entries are ignored.
            List<DailyForecast> days = location.getDailyForecasts();
            // With fewer than three days the daily fields are reset to their placeholders.
            if (days.size() >= 3) {
                // "EEE" gives the abbreviated weekday, such as "Tue", in the location's own time
                // zone and the device's default locale, so a date near midnight is labelled with
                // the location's local day.
                SimpleDateFormat sdf1 = new SimpleDateFormat("EEE");
                sdf1.setTimeZone(location.getTimezone());
                String timeString;
                Units tempUnits = BaronForecast.getInstance().getTemperatureUnits();
                DailyForecast modelOne = days.get(0);
                DailyForecast modelTwo = days.get(1);
                DailyForecast modelThree = days.get(2);
                // Set day one stats.
                Date date = modelOne.daytimeForecast.validBegin;
                if(date != null) {
                    timeString = sdf1.format(date);
                    views.dayOneWeekdayText.setText(timeString);
                } else {
                    views.dayOneWeekdayText.setText("---");
                }
                // Daily icons always pass false as the second argument, unlike the
                // current-conditions icon.
                int icon = ImageUtil.getSybeMexIcon(modelOne.daytimeForecast.weatherCodeValue, false);
                Util.setIconImage(views.dayOneIcon, icon);
                views.dayOneIcon.setVisibility(View.VISIBLE);

                // The low under day one is taken from the second day's minimum, and the low under
                // day two from the third day's; day three has no low field.
                if (modelTwo.temperatureMin != null) {
                    String tempString = Long.toString(Math.round(modelTwo.temperatureMin.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.dayOneLowText.setText(tempString);
                } else {
                    views.dayOneLowText.setText("---");
                }
                if (modelOne.temperatureMax != null) {
                    String tempString = Long.toString(Math.round(modelOne.temperatureMax.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.dayOneTempText.setText(tempString);
                } else {
                    views.dayOneTempText.setText("---");
                }

                // Precipitation is shown only when its rounded value is above zero: 0.4 rounds to
                // 0 and hides the text, while 0.5 rounds to 1 and shows "1%".
                if( modelOne.daytimeForecast.precipitationProbability != null ) {
                    long precipVal = Math.round(modelOne.daytimeForecast.precipitationProbability.getSourceValue());
                    if (precipVal > 0L) {
                        String precipText = Long.toString(precipVal) + "%";
                        views.dayOnePrecipText.setText(precipText);
                        views.dayOnePrecipText.setVisibility(View.VISIBLE);
                    } else {
                        views.dayOnePrecipText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    views.dayOnePrecipText.setVisibility(View.INVISIBLE);
                }
                // Set day two stats.
                date = modelTwo.daytimeForecast.validBegin;
                if(date != null) {
                    timeString = sdf1.format(date);
                    views.dayTwoWeekdayText.setText(timeString);
                } else {
                    views.dayTwoWeekdayText.setText("---");
                }
                icon = ImageUtil.getSybeMexIcon(modelTwo.daytimeForecast.weatherCodeValue, false);
                Util.setIconImage(views.dayTwoIcon, icon);
                views.dayTwoIcon.setVisibility(View.VISIBLE);

                if (modelThree.temperatureMin != null) {
                    String tempString = Long.toString(Math.round(modelThree.temperatureMin.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.dayTwoLowText.setText(tempString);
                } else {
                    views.dayTwoLowText.setText("---");
                }
                if (modelTwo.temperatureMax != null) {
                    String tempString = Long.toString(Math.round(modelTwo.temperatureMax.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.dayTwoTempText.setText(tempString);
                } else {
                    views.dayTwoTempText.setText("---");
                }
                if (modelTwo.daytimeForecast.precipitationProbability != null) {
                    long precipVal = Math.round(modelTwo.daytimeForecast.precipitationProbability.getSourceValue());
                    if (precipVal > 0L) {
                        String precipText = Long.toString(precipVal) + "%";
                        views.dayTwoPrecipText.setText(precipText);
                        views.dayTwoPrecipText.setVisibility(View.VISIBLE);
                    } else {
                        views.dayTwoPrecipText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    views.dayTwoPrecipText.setVisibility(View.INVISIBLE);
                }
                // Day three follows the same steps as days one and two, without a low field.
                date = modelThree.daytimeForecast.validBegin;
                if(date != null) {
                    timeString = sdf1.format(date);
                    views.dayThreeWeekdayText.setText(timeString);
                } else {
                    views.dayThreeWeekdayText.setText("---");
                }
                icon = ImageUtil.getSybeMexIcon(modelThree.daytimeForecast.weatherCodeValue, false);
                Util.setIconImage(views.dayThreeIcon, icon);
                views.dayThreeIcon.setVisibility(View.VISIBLE);

                if (modelThree.temperatureMax != null) {
                    String tempString = Long.toString(Math.round(modelThree.temperatureMax.getValue(tempUnits, tempUnits))) + "\u00BA";
                    views.dayThreeTempText.setText(tempString);
                } else {
                    views.dayThreeTempText.setText("---");
                }
                if (modelThree.daytimeForecast.precipitationProbability != null) {
                    long precipVal = Math.round(modelThree.daytimeForecast.precipitationProbability.getSourceValue());
                    if (precipVal > 0L) {
                        String precipText = Long.toString(precipVal) + "%";
                        views.dayThreePrecipText.setText(precipText);
                        views.dayThreePrecipText.setVisibility(View.VISIBLE);
                    } else {
                        views.dayThreePrecipText.setVisibility(View.INVISIBLE);
                    }
                } else {
                    views.dayThreePrecipText.setVisibility(View.INVISIBLE);
                }
            } else {
                resetDailyViews();
            }
        }
        // Update the location nickname to ensure the correct location is shown.
        if(views != null)
        {
            // With no location, the name view is hidden rather than set back to "---".
            if(location == null)
            {
                if (views.nickNameText != null) {
                    views.nickNameText.setVisibility(View.GONE);
                }
            }
            else
            {
                if (views.nickNameText != null) {
                    // Device-location models show their actual place name; all other locations
                    // show their nickname.
                    if ( location instanceof BSDeviceLocationModel )
                        views.nickNameText.setText(location.getActualName());
                    else
                        views.nickNameText.setText(location.getNickName());
                    views.nickNameText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Holds the views looked up once in the constructor, so redraws need no findViewById calls; as
     * an inner class, each instance belongs to one holder.
     */
    final class TileViews
    {
        ImageView backgroundView;
        TextView nickNameText;
        ImageView alertIcon;
        ImageView currentIconView;
        TextView currentTempText;
        TextView currentConditionsText;
        TextView dayOneWeekdayText;
        TextView dayOneTempText;
        TextView dayOnePrecipText;
        TextView dayTwoWeekdayText;
        TextView dayTwoTempText;
        TextView dayTwoPrecipText;
        TextView dayThreeWeekdayText;
        TextView dayThreeTempText;
        TextView dayThreePrecipText;
        TextView dayOneLowText;
        TextView dayTwoLowText;
        ImageView dayOneIcon;
        ImageView dayTwoIcon;
        ImageView dayThreeIcon;
    }
}
