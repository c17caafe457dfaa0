/*
 * Shows a home-screen tile that holds a small radar map and opens the full map tab when tapped.
 * onCreateView puts a SimpleMapFragment into the tile's container. onResume labels the tile from a
 * MapTileModel, centers the map on the first entry of loadLocations and registers for local
 * "forecastTileChangedLocation" broadcasts. The receiver matches each broadcast by uuid and moves
 * the map. currentLocation is shared by the receiver, onResume and the overlay click, which hands
 * it to BaronForecast so the full map opens on the same spot. onStop unregisters the receiver that
 * onResume registered.
 */
package com.bradanor.mobilemet.modules.home.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.modules.application.controllers.TabController;
import com.bradanor.mobilemet.modules.config.models.tiles.MapTileModel;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.BaronForecast;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;
import com.sybemex.forecastsdk.ui.maps.SimpleMapFragment;
import com.baynews9.baynews9plus.R;

import java.util.List;

public class WeatherMapView extends BaseTileView {

    //region Instance Variables & Constants
    TextView captionView;
    /**
     * Image laid over the map; its click listener, set in onResume, takes the taps that open the
     * full map tab.
     */
    ImageView mapTransparentView;
    /**
     * Screen orientation read in onCreateView; stays -1 until then.
     */
    int orientation = -1;
    /**
     * Set to orientation on each onResume that finds a MapTileModel tile.
     */
    int lastOrientation = -1;
    /**
     * Location the map was last centered on. It stays null until onResume or the receiver finds a
     * match, and then an overlay tap switches tabs without a center request.
     */
    BSLocationModel currentLocation;
    private SybeMexApplication application;
     Boolean initialFlag =false;
    //endregion


    //region Events and delegate methods
    private BroadcastReceiver locationChangedReceiver = new BroadcastReceiver() {
        // Searches the same ordered list that onResume uses for the broadcast's "uuid" and takes
        // the first match. With no match, including a missing uuid (equals(null) is false), or
        // with no map fragment attached yet, the map and currentLocation keep their values.
        @Override
        public void onReceive(Context context, Intent intent) {
            String uuid = intent.getStringExtra("uuid");
            BSLocationModel location = null;
            List<BSLocationModel> locs = loadLocations();
            for (int i=0; i<locs.size(); i++) {
                if (locs.get(i).getUuid().equals(uuid)) {
                    location = locs.get(i);
                    break;
                }
            }

            // Looked up on each broadcast rather than kept in a field, because the commit in
            // onCreateView runs asynchronously and the fragment may not be attached yet.
            SimpleMapFragment mapFragment = (SimpleMapFragment)getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);
            if (location != null && mapFragment != null) {
                mapFragment.setLocation(location, false);
                currentLocation = location;
            }

        }
    };

    //endregion


    //region Base class methods and overrides

    @Override
    protected void tileWasTapped() {

        // A plain tile tap only switches to the standard map tab; unlike the overlay click, it
        // leaves centerMapOnLocation unchanged.
        application.tabController.requestTab(TabController.TabType.STD_MAP);

        //Firebase
        mFirebaseAnalytics.logEvent("Map_Tile_Clicked", null);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.map_tile;
    }

    @Override
    protected boolean allowsTap() {
        return true;
    }
    //endregion

    //region Android overrides



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        captionView = (TextView) view.findViewById(R.id.image_map_tile_caption);
        mapTransparentView = (ImageView) view.findViewById(R.id.map_transparent_image_view);

        // A new map fragment is built on every onCreateView, and replace() swaps out any fragment
        // already in the container, so the container never holds two.
        SimpleMapFragment mapFragment = new SimpleMapFragment(false, true);
        mapFragment.useDefaultRadarProduct = true;

        getChildFragmentManager().beginTransaction().replace(R.id.mapFragmentContainer, mapFragment).commit();

        // onStop dereferences application, so it is set here as well as in onResume.
        application = SybeMexApplication.getInstance();
        orientation =  getContext().getResources().getConfiguration().orientation;

        return view;
    }



    @Override
    public void onResume() {
        super.onResume();

        application = SybeMexApplication.getInstance();

       // Labeling, centering and receiver registration run only for a MapTileModel tile; the
       // overlay listener further down is attached for any tile.
       if (tile instanceof MapTileModel) {

        MapTileModel mapTileModel = (MapTileModel) tile;

        if (captionView != null)
            captionView.setText(mapTileModel.getLabel());
        if (labelView != null)
            labelView.setText(mapTileModel.getLabel());

        lastOrientation = orientation;

        // After loadLocations' ordering the active location comes first, so it centers the map.
        // With an empty list the map keeps its default view and no receiver is registered.
        List<BSLocationModel> locs = loadLocations();

        if( locs.size() > 0 ) {
            BSLocationModel l = locs.get(0);
            SimpleMapFragment mapFragment = (SimpleMapFragment)getChildFragmentManager().findFragmentById(R.id.mapFragmentContainer);

            if(mapFragment != null){
                mapFragment.setLocation(l, false);
                currentLocation = l;
            }


        }


        if (loadLocations().size() > 0) {
            LocalBroadcastManager.getInstance(application.getApplicationContext()).registerReceiver(locationChangedReceiver,
                    new IntentFilter("forecastTileChangedLocation"));
        }
       }


        if(mapTransparentView != null){

            // The click stores currentLocation in BaronForecast.centerMapOnLocation before
            // requesting the tab, so the full map can open there. With no location, only the tab
            // switch and the analytics event happen.
            mapTransparentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentLocation != null) {

                        BaronForecast.getInstance().centerMapOnLocation = currentLocation;
                    }

                    application.tabController.requestTab(TabController.TabType.STD_MAP);

                    //Firebase
                    mFirebaseAnalytics.logEvent("Map_Tile_Clicked", null);

                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(application.getApplicationContext())
                .unregisterReceiver(locationChangedReceiver);
    }

    //endregion

    //region Methods

    private static List<BSLocationModel> loadLocations() {
        // Builds the ordered list in three steps: favorites from BSFavLocManager, then the device
        // location inserted at index 0 when present and user-enabled, then moveActiveToFront. For
        // example, favorites [A, B] with an enabled device location D give [D, A, B] before the
        // active entry moves to the front.
        List<BSLocationModel> locs = BSFavLocManager.getInstance().getLocations();

        BSDeviceLocationModel deviceLocationModel = BSDeviceManager.getInstance().getValidAndUserEnabledDeviceLocation();
        if (deviceLocationModel != null) {
            if (deviceLocationModel.getUserEnabled()) {
                locs.add(0, deviceLocationModel);
            }
        }

        BSActiveLocationManager activeManager = BSActiveLocationManager.getInstance();
        activeManager.moveActiveToFront(locs);
        return locs;

    }



    //endregion
}
