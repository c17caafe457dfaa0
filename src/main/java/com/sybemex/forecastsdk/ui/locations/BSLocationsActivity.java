/*
 * Keeps two lists, each backing one adapter: locations (the device first when the manager returns
 * one, then the favourites), rebuilt by showLocations from the managers, and results, filled from
 * a place-search response. showLocations runs on resume, whenever the device listener reports a
 * new geocoded position, and after every add or remove, so the list follows the managers' state
 * rather than local edits. The device listener is registered only between onResume and onPause.
 */
package com.sybemex.forecastsdk.ui.locations;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.sybemex.forecastsdk.R;
import com.sybemex.forecastsdk.controllers.BSActiveLocationManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.sybemex.forecastsdk.controllers.BSDeviceManagerListener;
import com.sybemex.forecastsdk.controllers.BSFavLocManager;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.sybemex.forecastsdk.core.BaseActivity;
import com.sybemex.forecastsdk.interfaces.CompletionHandler;
import com.sybemex.forecastsdk.interfaces.PostCompletionHandler;
import com.sybemex.forecastsdk.models.BSDeviceLocationModel;
import com.sybemex.forecastsdk.models.BSFavoriteLocationModel;
import com.sybemex.forecastsdk.models.BSLocationModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The locations screen: the device location (with its on/off switch) and the favourites; a tap
 * selects a location and closes the screen, the delete button removes a favourite. The search box
 * looks places up by name and a tap on a result adds it as a favourite. While open, the screen
 * follows the device position.
 */
public class BSLocationsActivity extends BaseActivity {
    private final List<BSLocationModel> locations = new ArrayList<>();
    private final List<BSFavoriteLocationModel> results = new ArrayList<>();
    private ArrayAdapter<BSLocationModel> locationsAdapter;
    private ArrayAdapter<BSFavoriteLocationModel> resultsAdapter;
    private EditText searchText;
    private TextView messageView;

    /**
     * Any new geocoded position rebuilds the list; the distance moved is ignored.
     */
    private final BSDeviceManagerListener deviceListener = new BSDeviceManagerListener() {
        @Override
        protected void currentLocationGeocoded(BSDeviceLocationModel deviceLocation, double distanceMoved) {
            showLocations();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bs_activity_locations);
        searchText = (EditText) findViewById(R.id.bs_et_locationSearch);
        messageView = (TextView) findViewById(R.id.bs_tv_locationsMessage);
        findViewById(R.id.bs_btn_locationSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(searchText.getText().toString().trim());
            }
        });

        // Both adapters share bs_row_location; this one shows the enabled switch only on the
        // device row and the delete button only on favourites.
        locationsAdapter = new ArrayAdapter<BSLocationModel>(this, R.layout.bs_row_location, R.id.bs_tv_locationName, locations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                final BSLocationModel location = getItem(position);
                ((TextView) row.findViewById(R.id.bs_tv_locationName)).setText(location.getNickName());
                ((TextView) row.findViewById(R.id.bs_tv_locationDetail)).setText(location.getActualName());
                CheckBox enabled = (CheckBox) row.findViewById(R.id.bs_cb_locationEnabled);
                View delete = row.findViewById(R.id.bs_btn_locationDelete);
                boolean device = location instanceof BSDeviceLocationModel;
                enabled.setVisibility(device ? View.VISIBLE : View.GONE);
                delete.setVisibility(device ? View.GONE : View.VISIBLE);
                // The old listener is detached before setChecked, because on a recycled row it
                // would otherwise fire for this programmatic change and write a spurious value to
                // BSDeviceManager.
                enabled.setOnCheckedChangeListener(null);
                if (device) enabled.setChecked(((BSDeviceLocationModel) location).getUserEnabled());
                // Every row gets this listener, but the checkbox is hidden except on the device
                // row, so only that row's switch reaches setUserEnabled.
                enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        BSDeviceManager.getInstance().setUserEnabled(isChecked);
                    }
                });
                // Captures the location of this bind, so a recycled row deletes the location it
                // currently shows.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeLocation(location);
                    }
                });
                return row;
            }
        };
        ListView locationsList = (ListView) findViewById(R.id.bs_lv_locations);
        locationsList.setAdapter(locationsAdapter);
        locationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice becomes the active location; the forecast page picks it up on its
                // next resume, when it reloads the list and moves the active location to the
                // front.
                BSActiveLocationManager.getInstance().setSelectedLocation(locations.get(position).getUuid());
                finish();
            }
        });

        resultsAdapter = new ArrayAdapter<BSFavoriteLocationModel>(this, R.layout.bs_row_location, R.id.bs_tv_locationName, results) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                BSFavoriteLocationModel result = getItem(position);
                ((TextView) row.findViewById(R.id.bs_tv_locationName)).setText(result.getNickName());
                ((TextView) row.findViewById(R.id.bs_tv_locationDetail)).setText(result.getActualName());
                // Search results reuse the location row but hide both controls.
                row.findViewById(R.id.bs_cb_locationEnabled).setVisibility(View.GONE);
                row.findViewById(R.id.bs_btn_locationDelete).setVisibility(View.GONE);
                return row;
            }
        };
        ListView resultsList = (ListView) findViewById(R.id.bs_lv_locationResults);
        resultsList.setAdapter(resultsAdapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                addLocation(results.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BSDeviceManager.getInstance().addDeviceChangeListener(deviceListener);
        // Device position updates start only when location access is granted; the list is shown
        // either way.
        if (GPSManager.getInstance().checkLocationAccess()) {
            GPSManager.getInstance().startRequestedLocationUpdates(true);
        }
        showLocations();
    }

    @Override
    protected void onPause() {
        BSDeviceManager.getInstance().removeDeviceChangeListener(deviceListener);
        super.onPause();
    }

    private void showLocations() {
        locations.clear();
        // A null device location leaves only the favourites in the list.
        BSDeviceLocationModel device = BSDeviceManager.getInstance().getDeviceLocation(false, false, true);
        if (device != null) locations.add(device);
        locations.addAll(BSFavLocManager.getInstance().getLocations());
        locationsAdapter.notifyDataSetChanged();
    }

    /**
     * Results come as {"geocode":{"data":[{"city", "state", "country", "coordinates":[lon, lat]}]}}.
     */
    private void search(String query) {
        // An empty query (the caller has already trimmed it) sends nothing and leaves the message
        // unchanged.
        if (query.isEmpty()) return;
        messageView.setText(R.string.bs_locations_searching);
        BSFavLocManager.getInstance().searchLocations(query, new PostCompletionHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                results.clear();
                JSONObject geocode = response.optJSONObject("geocode");
                JSONArray data = geocode == null ? null : geocode.optJSONArray("data");
                // Items that are not objects, or lack a coordinates array with at least two
                // entries, are skipped; the rest become favourites that are not stored until one
                // is tapped.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    JSONArray coordinates = item == null ? null : item.optJSONArray("coordinates");
                    if (coordinates == null || coordinates.length() < 2) continue;
                    String city = item.optString("city", null);
                    String state = item.optString("state", null);
                    // Coordinates come as [lon, lat], so index 1 becomes the latitude and index 0
                    // the longitude: [-97.5, 35.4] gives LatLng(35.4, -97.5). The city is passed
                    // for both of the first two name arguments.
                    BSFavoriteLocationModel result = new BSFavoriteLocationModel(new LatLng(coordinates.optDouble(1), coordinates.optDouble(0)),
                            city, city, state, item.optString("country", null));
                    // The display name is "City, State", or just the city when there is no state,
                    // e.g. "Springfield, IL" or "Springfield".
                    result.setActualName(state == null ? city : city + ", " + state);
                    results.add(result);
                }
                resultsAdapter.notifyDataSetChanged();
                // An empty result list shows the no-results text; otherwise the message is
                // cleared.
                messageView.setText(results.isEmpty() ? getString(R.string.bs_locations_no_results) : "");
            }

            @Override
            public void onFailure(Throwable error) {
                results.clear();
                resultsAdapter.notifyDataSetChanged();
                messageView.setText(R.string.bs_locations_search_failed);
            }
        });
    }

    /**
     * Clears the results and the search box before the add is sent; the list is rebuilt right away
     * and again when the manager reports success or failure, so it shows the stored favourites in
     * every case.
     */
    private void addLocation(BSFavoriteLocationModel location) {
        results.clear();
        resultsAdapter.notifyDataSetChanged();
        searchText.setText("");
        BSFavLocManager.getInstance().addLocation(location, new CompletionHandler() {
            @Override
            public void onSuccess() {
                showLocations();
            }

            @Override
            public void onFailure(Throwable error) {
                showLocations();
            }
        });
        showLocations();
    }

    private void removeLocation(BSLocationModel location) {
        // Both callbacks are empty; the rebuild after the call shows whatever the manager holds at
        // that moment.
        BSFavLocManager.getInstance().removeLocation(location, new CompletionHandler() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        showLocations();
    }
}
