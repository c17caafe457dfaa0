/*
 * Shows the weather for one location in a scrollable screen. onCreate resolves the location model
 * from the data source, using the arguments packed by newInstance, and onCreateView wires the
 * child views. Each onResume repaints every section and registers listeners, which onPause
 * removes. Weather callbacks route to private update methods; each looks up one child view and
 * does nothing once the view hierarchy is gone. Scrolling is shared through BSScrollManager: the
 * fragment publishes its own offset there and receives offsets from other pages through
 * scrollValueChanged. The data source must be set before onCreate, and ad units before onResume,
 * for the page and its ads to fill.
 */
package com.sybemex.forecastsdk.ui.forecast;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.bradanor.velocityweather.Core.Models.Observation.Condition;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.interfaces.BSLocationDataSource;
import com.sybemex.forecastsdk.interfaces.BSLocationDelegate;
import com.sybemex.forecastsdk.models.BSAdInfo;
import com.sybemex.forecastsdk.models.BSCoreLocationModelListener;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModel;
import com.sybemex.forecastsdk.models.BSWeatherLocationModelListener;
import com.sybemex.forecastsdk.ui.ads.AdFragment;
import com.bradanor.mobilemet.utils.images.ImageUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public final class BSForecastLocationFragment extends Fragment implements ViewTreeObserver.OnScrollChangedListener, BSScrollListener, RadarView.RadarViewDelegate {
    /**
     * Last scroll position seen by onScrollChanged, kept so an unchanged position is not published
     * again; it starts at 0, so a first callback at 0 publishes nothing.
     */
    private float lastScrollY = 0;
    /**
     * Assigned in onCreate and read by every listener, update method and getLocationID, so it must
     * be non-null from onCreate onward.
     */
    @NonNull private BSLocationModel location;
    /**
     * Set by startUpdateTimer and cleared by stopUpdateTimer; it is null whenever no periodic
     * refresh is scheduled.
     */
    private Timer timer;

    private NestedScrollView scrollView;
    private ImageView bgImageView;

    private BSLocationDataSource dataSource;
    private BSLocationDelegate delegate;
    private ArrayList<BSAdInfo> adUnits;

    /**
     * Timer task that asks the weather model it was given to refresh; it runs on the Timer's
     * background thread, not on the main thread.
     */
    private class UpdateCurrentWeatherScheduler extends TimerTask {
        private BSWeatherLocationModel location;

        public UpdateCurrentWeatherScheduler(BSWeatherLocationModel location) {
            this.location = location;
        }

        @Override
        public void run() {
            List<BSWeatherLocationModel.BSWeatherType> typesForUpdate = new ArrayList<BSWeatherLocationModel.BSWeatherType>();
            typesForUpdate.add(BSWeatherLocationModel.BSWeatherType.CURRENT_CONDITIONS);
            typesForUpdate.add(BSWeatherLocationModel.BSWeatherType.TODAYS_FORECAST);
            typesForUpdate.add(BSWeatherLocationModel.BSWeatherType.SUN_EVENTS);
            typesForUpdate.add(BSWeatherLocationModel.BSWeatherType.ALERTS);

            location.refreshWeatherData(false);
        }
    }

    /**
     * Packs the location id and device flag into the arguments so onCreate can resolve the model,
     * including when the system recreates the fragment; a null isDevice throws when it is unboxed.
     */
    public static BSForecastLocationFragment newInstance(String locationid, Boolean isDevice) {
        BSForecastLocationFragment viewController = new BSForecastLocationFragment();

        Bundle fragArgs = new Bundle();
        fragArgs.putString("locationId",locationid);
        fragArgs.putBoolean("isDevice",isDevice.booleanValue());
        viewController.setArguments(fragArgs);

        return viewController;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle fragArgs = getArguments();

        boolean isDevice = fragArgs.getBoolean("isDevice");
        String locid = fragArgs.getString("locationId");

        // dataSource is dereferenced here, so setDataSource must already have run; when isDevice
        // is true the stored id is not used and the device location is taken instead.
        if(isDevice){
            this.location = dataSource.getDeviceLocation();
        }
        else{
            this.location = dataSource.getLocationForId(locid);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_bsforecastlocationview, container, false);

        //Setup scrolling for scrollable view
        scrollView = (NestedScrollView) view.findViewById(R.id.sv_location);

        //Scroll to the saved offset
        scrollView.scrollTo(0, (int) BSScrollManager.getInstance().getScrollYOffset());
        // Restores the shared offset so a newly created page opens at the same scroll position as
        // the other pages, then listens so that user scrolling gets published.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);

        //Background image
        bgImageView = (ImageView) view.findViewById(R.id.iv_forecastLocationBG);

        CurrentDataView currentDataView = (CurrentDataView)view.findViewById(R.id.currentDataView);

        currentDataView.setOnAlertClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the location field at tap time, so it reports whichever model the fragment
                // holds when the tap happens.
                BSFavLocManager.getInstance().alertTapped(location);
            }
        });

        RadarView radView = (RadarView)view.findViewById(R.id.radarView);
        // Gives the radar view this fragment and makes the fragment its delegate, so map-button
        // presses reach radarViewMapButtonPressed.
        radView.setmFragment(this);
        radView.delegate = this;

        return view;
    }


    /**
     * Posts a full repaint to the main thread so it can be called from any thread; each update
     * method returns early if getView is null by the time the post runs, while the radar lookup
     * uses the view that was passed in.
     */
    public final void initUI(final View view) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                updateCurrentConditions(location);
                updateAlerts(location);
                updateDailyForecast(location);
                updateHourlyForecast(location);
                updateMoonPhases(location);
                updateSunEvents(location);
                updateLocationName(location);
                ((RadarView)view.findViewById(R.id.radarView)).setLocation(location);

                // Runs on every resume; setupAds skips containers that already hold a fragment, so
                // ads are not added a second time.
                setupAds(getChildFragmentManager(),adUnits);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Repaints from the model's current data before listening, so the page fills even if no
        // update arrives.
        initUI(getView());

        // Each registration here has a matching removal in onPause, so these listeners are active
        // only while the fragment is resumed.
        location.addWeatherListener(weatherListener);

        // Only device locations subscribe to geocoding callbacks, which refresh the displayed
        // name.
        if(location instanceof BSDeviceLocationModel){
            BSDeviceManager.getInstance().addDeviceChangeListener(devMgrListener);
        }

        //Add scrolling listener
        BSScrollManager.getInstance().addScrollListener(this);
    }

    @Override
    public final void onPause() {
        super.onPause();

        BSScrollManager.getInstance().removeScrollListener(this);

        //Remove listener
        location.removeWeatherListener(weatherListener);

        if(location instanceof BSDeviceLocationModel){
            BSDeviceManager.getInstance().removeDeviceChangeListener(devMgrListener);
        }
    }

    @Override
    public final void onDestroyView() {

        // Detaches the alert click listener, an anonymous class that references this fragment,
        // before the views are torn down.
        if (getView() != null) {
            CurrentDataView currentDataView = (CurrentDataView) getView().findViewById(R.id.currentDataView);
            currentDataView.setOnAlertClickListener(null);
        }

        super.onDestroyView();
    }

    /**
     * Must be called before onCreate, which reads the location model from it.
     */
    public final void setDataSource(BSLocationDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public final void setDelegate(BSLocationDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Read when initUI runs setupAds; a null or empty list shows no ads.
     */
    public final void setAdUnits(ArrayList<BSAdInfo> adUnits) {
        this.adUnits = adUnits;
    }

    /**
     * Redraws unit-dependent views in place, then asks the model for a fresh daily forecast; the
     * forecast redraw arrives through weatherListener's didUpdateDailyForecast while the fragment
     * is resumed.
     */
    public final void updateMetrics() {
        if(getView() != null){
            ((CurrentDataView)getView().findViewById(R.id.currentDataView)).updateMetrics();
            ((MasterGraphView)getView().findViewById(R.id.masterGraphView)).updateMetrics();
        }

        //Refresh the daily forecast
        List<BSWeatherLocationModel.BSWeatherType> weatherTyps = new ArrayList<>();
        weatherTyps.add(BSWeatherLocationModel.BSWeatherType.DAILY_FORECAST);
        location.refreshWeatherData(weatherTyps,true);
    }

    public final void scrollViewTo(float y) {
        //Remove scroll listener so we dont post the scrolling value, thus creating an endless loop
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
        // The cast truncates, so an offset of 120.7 scrolls to 120.
        scrollView.scrollTo(0, (int) y);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    /**
     * Returns the identifier of the model resolved in onCreate.
     */
    public final String getLocationID(){
        return location.getUuid();
    }

    /**
     * BSScrollListener callback: applies an offset published through BSScrollManager to this page.
     */
    @Override
    public final void scrollValueChanged(float y) {
        scrollViewTo(y);
    }

    public final void setScrollYOffset(float y){
        //Reset the shared scroll offset
        BSScrollManager.getInstance().setScrollYOffset(0f);
    }

    /**
     * Routes each kind of weather update to its matching redraw, always using the fragment's own
     * location field rather than any callback argument.
     */
    private BSWeatherLocationModelListener weatherListener = new BSWeatherLocationModelListener() {
        @Override
        protected void didUpdateCurrentConditions() {
            updateCurrentConditions(location);
        }
        @Override
        protected void didUpdateAlerts() {
            updateAlerts(location);
        }
        @Override
        protected void didUpdateHourlyForecast() {
            updateHourlyForecast(location);
        }
        @Override
        protected void didUpdateDailyForecast() {
            updateDailyForecast(location);
        }
        @Override
        protected void didUpdateSunEvents() {
            updateSunEvents(location);
        }
        @Override
        protected void didUpdateMoonPhases() {
            updateMoonPhases(location);
        }
    };


    /**
     * Passes the condition, even when null, to the current-data view so it can show its empty
     * state, and loads a background image only when a condition exists.
     */
    private void updateCurrentConditions(BSWeatherLocationModel location)
    {
        Condition curcon = location.getCondition();

        final View view = getView();
        if (view == null)
            return;

        CurrentDataView currentDataView = (CurrentDataView)view.findViewById(R.id.currentDataView);
        if (currentDataView == null)
            return;

        currentDataView.updateCurrentData(curcon);

        if(curcon == null) return;

        final String url = ImageUtil.getBackgroundURLForCondition(curcon.weatherCodeValue, curcon.daylight, getContext());
        // Picasso's into must be called on the main thread, so the load is posted there; the
        // target is the bgImageView found in onCreateView.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Picasso.get().load(url).fit().into(bgImageView);
            }
        });
    }

    private void updateAlerts(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        CurrentDataView currentDataView = (CurrentDataView)view.findViewById(R.id.currentDataView);
        if (currentDataView == null)
            return;

        currentDataView.updateAlertsData(location.getAlerts());
    }

    /**
     * The graph receives the hourly forecasts together with the location's time zone, so hours are
     * laid out in the location's local time.
     */
    private void updateHourlyForecast(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        MasterGraphView masterGraphView = (MasterGraphView)view.findViewById(R.id.masterGraphView);
        if (masterGraphView == null)
            return;

        masterGraphView.displayData(location.getHourlyForecasts(),location.getTimezone());
    }

    private void updateDailyForecast(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        ForecastView forecastView = (ForecastView) view.findViewById(R.id.forecastView);
        if (forecastView == null)
            return;

        forecastView.updateData(location.getDailyForecasts(), location.getTimezone());
    }

    /**
     * Sun events feed two views: the current-data summary and the sun and moon view.
     */
    private void updateSunEvents(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        CurrentDataView currentDataView = (CurrentDataView) view.findViewById(R.id.currentDataView);
        if (currentDataView == null)
            return;

        currentDataView.updateSunEventsData(location.getSunEvents(), location.getTimezone());

        ((MasterSunMoonView)getView().findViewById(R.id.masterSunMoonView)).updateSunData(location.getSunEvents(), location.getTimezone());
    }

    /**
     * Moon data goes only to the sun and moon view; no time zone is passed for it.
     */
    private void updateMoonPhases(BSWeatherLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        MasterSunMoonView masterSunMoonView = (MasterSunMoonView) view.findViewById(R.id.masterSunMoonView);
        if (masterSunMoonView == null)
            return;

        masterSunMoonView.updateMoonData(location.getMoonPhase());
    }

    /**
     * Refreshes the name from the geocoded device model passed in, not from the location field; it
     * is registered only for device locations.
     */
    private BSDeviceManagerListener devMgrListener = new BSDeviceManagerListener() {
        protected void currentLocationGeocoded(BSDeviceLocationModel location, double accuracy) {
            updateLocationName(location);
        }
    };

    private BSCoreLocationModelListener coreLocationListener = new BSCoreLocationModelListener() {
        @Override
        public void locationChanged() {
        }

        @Override
        public void locationNameChanged() {
            updateLocationName(location);
        }

        @Override
        public void didUpdateTimezone() {
            updateTimezone();
        }
    };

    private void updateTimezone() {
    }

    /**
     * Takes the broader BSLocationModel so that both a geocoded device model and the fragment's
     * own location can be passed in.
     */
    private void updateLocationName(BSLocationModel location) {
        View view = getView();
        if (view == null)
            return;

        CurrentLocationView currentLocationView = (CurrentLocationView)view.findViewById(R.id.currentLocationView);
        if (currentLocationView == null)
            return;

        currentLocationView.updateData(location);
    }

    /**
     * Publishes user scrolling to the shared offset; with lastScrollY at 240, a second callback at
     * 240 publishes nothing, while one at 260 publishes 260.
     */
    @Override
    public final void onScrollChanged() {
        //Get current scroll view position
        float scrollViewY = scrollView.getScrollY();

        //Only post when the position changed
        if (scrollViewY != lastScrollY) {
            //Update the value in the scroll manager
            BSScrollManager.getInstance().setScrollYOffset(scrollViewY);
        }

        //Store this value for the next call
        lastScrollY = scrollViewY;
    }

    /**
     * Forwards the radar's map-button press to the delegate; without a delegate the press does
     * nothing.
     */
    @Override
    public final void radarViewMapButtonPressed() {
        if(delegate != null){
            delegate.radarViewMapButtonPressed();
        }
    }

    /**
     * The first delay and the period are both 30 minutes plus a random 0 to 1000 seconds; with 120
     * random seconds, both are 1,800,000 + 120,000 = 1,920,000 ms.
     */
    private void startUpdateTimer() {
        timer = new Timer();
        Random generator = new Random();
        int randomNumberOfSeconds = generator.nextInt(1001); //Random Number between 0 and 1000

        timer.schedule(new UpdateCurrentWeatherScheduler(location),
                        (30 * 60 * 1000) + (randomNumberOfSeconds * 1000),
                        (30 * 60 * 1000) + (randomNumberOfSeconds * 1000));
    }

    /**
     * Cancelling ends the Timer's thread and drops its scheduled task; the field is nulled so
     * repeated calls do nothing.
     */
    private void stopUpdateTimer() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Places ads by list position: a single ad goes to adContainer4; otherwise positions 0, 1 and
     * 2 go to adContainer1 through adContainer3, and every later position targets adContainer4. An
     * ad whose network key is "none" leaves its container empty, and a container that already
     * holds a fragment is left as it is.
     */
    private void setupAds(FragmentManager manager, ArrayList<BSAdInfo> adInfos){
        if(adInfos == null || adInfos.size() == 0){
            return;
        }

        if(adInfos.size() == 1){
            String adUnit = adInfos.get(0).getAdNetworkKey();
            String adSize = adInfos.get(0).getAdSizeAsString();

            // compareTo returns 0 only for an exact match, so any other key, including "None" in
            // different case, loads an ad.
            if (adUnit.compareTo("none") != 0) {
                if (manager.findFragmentById(R.id.adContainer4) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("unit", adUnit);
                    bundle.putString("size", adSize);
                    // Arguments that AdFragment receives: the network key, the size string, and
                    // forceBanner set to false.
                    bundle.putBoolean("forceBanner",false);

                    // Instantiate new ad fragment
                    Fragment fragment = new AdFragment();
                    fragment.setArguments(bundle);

                    // Create fragment transaction
                    FragmentTransaction ft = manager.beginTransaction();
                    ft.replace(R.id.adContainer4, fragment);
                    ft.commit();
                }
            }
            return;
        }

        for(int idx = 0; idx < adInfos.size(); idx++){
            String adUnit = adInfos.get(idx).getAdNetworkKey();
            String adSize = adInfos.get(idx).getAdSizeAsString();

            if (adUnit.compareTo("none") != 0) {
                // Uses the same position-to-container mapping as the replace calls below; the two
                // must stay in step.
                if ((idx == 0 ? manager.findFragmentById(R.id.adContainer1) :
                        idx == 1 ? manager.findFragmentById(R.id.adContainer2) :
                                idx == 2 ? manager.findFragmentById(R.id.adContainer3) :
                                        manager.findFragmentById(R.id.adContainer4)) == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("unit", adUnit);
                    bundle.putString("size", adSize);
                    bundle.putBoolean("forceBanner", false);

                    // Instantiate new ad fragment
                    Fragment fragment = new AdFragment();
                    fragment.setArguments(bundle);

                    // Create fragment transaction
                    FragmentTransaction ft = manager.beginTransaction();

                    if(idx == 0){
                        ft.replace(R.id.adContainer1, fragment);
                    }
                    else if(idx == 1){
                        ft.replace(R.id.adContainer2, fragment);
                    }
                    else if(idx == 2){
                        ft.replace(R.id.adContainer3, fragment);
                    }
                    else{
                        ft.replace(R.id.adContainer4, fragment);
                    }

                    ft.commit();
                }
            }
        }
    }
}
