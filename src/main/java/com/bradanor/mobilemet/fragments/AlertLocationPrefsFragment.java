/*
 * Lists four alert locations (home, school, work and GPS), each with a checkbox and icon, backed
 * by the shared alert configuration. onResume reloads each item's enabled flag from the
 * configuration and redraws the list. Toggling a checkbox writes the flag back; for the GPS row it
 * starts or stops GPS updates, and for the other rows it opens the location picker. Tapping a
 * non-GPS row also opens the picker, whose result comes back in onActivityResult under request
 * code 100 plus the location id and is saved as coordinates.
 */
package com.bradanor.mobilemet.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradanor.mobilemet.Util;
import com.bradanor.mobilemet.modules.application.SybeMexApplication;
import com.bradanor.mobilemet.utils.config.AlertConfiguration;
import com.bradanor.mobilemet.views.LocationPicker;
import com.bradanor.webapi.BaronTextProducts;
import com.sybemex.forecastsdk.controllers.GPSManager;
import com.baynews9.baynews9plus.R;

public class AlertLocationPrefsFragment extends Fragment {
    private View rootView = null;
    private SybeMexApplication app;
    private AlertConfiguration alertConfiguration;

    private ListView listView;
    private LocationAdapter adapter;

    // location ids: 0 home, 1 school, 2 work, 3 gps
    LocationItem homeLocation = new LocationItem(0, R.drawable.stn_locations_home_active, R.drawable.stn_locations_home_inactive);
    LocationItem schoolLocation = new LocationItem(1, R.drawable.stn_locations_school_active, R.drawable.stn_locations_school_inactive);
    LocationItem workLocation = new LocationItem(2, R.drawable.stn_locations_work_active, R.drawable.stn_locations_work_inactive);
    LocationItem gpsLocation = new LocationItem(3, R.drawable.stn_locations_gps_active, R.drawable.stn_locations_gps_inactive);

    /**
     * The adapter holds this same array, so a change to an item's enabled flag shows after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    LocationItem[] locations = new LocationItem[]{
        homeLocation,
        schoolLocation,
        workLocation,
        gpsLocation,
    };

    /**
     * Holds one row's state: a fixed id that indexes AlertConfiguration.locationStrings, the two
     * icons, and texts built once in the constructor. Only enabled changes after construction.
     */
    private static final class LocationItem {
        public final int id;
        public boolean enabled;
        public final int onIconRes;
        public final int offIconRes;

        public final String title;
        public final String offMessage;
        public final String onMessage;

        public LocationItem(int id, int onIconRes, int offIconRes) {
            this.id = id;
            this.onIconRes = onIconRes;
            this.offIconRes = offIconRes;
            this.enabled = false;

            String baseStr = AlertConfiguration.locationStrings[id];
            // Upper-cases the first character; for example, a base string "work" gives the title
            // "Work".
            title = (baseStr.substring(0, 1).toUpperCase() + baseStr.substring(1));
            offMessage = String.format("User switched off %1$s location.", baseStr);
            onMessage = String.format("User switched on %1$s location.", baseStr);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = SybeMexApplication.getInstance();
        alertConfiguration = app.getAlertConfiguration();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused when the fragment's view is recreated, so the list
        // and adapter are kept as well.
        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.notification_prefs, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);

        TextView info = (TextView) rootView.findViewById(R.id.alertingInfo);
        // The shared notification_prefs layout gets its texts set here for the locations screen.
        info.setText(getActivity().getResources().getString(R.string.alertPrefsLocations));
        TextView header = (TextView) rootView.findViewById(R.id.alertingHeader);
        header.setText(getActivity().getResources().getString(R.string.alertPrefsLocationsHeader));

        adapter = new LocationAdapter(locations);
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Util.yankFromParent(rootView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so the rows follow the stored configuration rather than earlier
        // in-memory state.
        for (LocationItem location : locations) {
            location.enabled = alertConfiguration.isLocationEnabled(location.id);
        }

        adapter.notifyDataSetChanged();

        Util.logPageView(getActivity().getApplicationContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the stored location and the row untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The listeners send request code 100 plus the location id, so 100, 101 and 102 map to
        // home, school and work. The GPS row never launches the picker.
        switch (requestCode) {
            case 100:
                setLocationPref(0, data);
                homeLocation.enabled = true;
                break;
            case 101:
                setLocationPref(1, data);
                schoolLocation.enabled = true;
                break;
            case 102:
                setLocationPref(2, data);
                workLocation.enabled = true;
                break;
        }

        adapter.notifyDataSetChanged();
    }

    private void setLocationPref(int location, Intent data) {
        // Coordinates travel as integer millionths of a degree, so an extra of 27950000 becomes
        // 27.95. Missing extras default to 0.
        double lat = data.getIntExtra("lat", 0) * 1E-6;
        double lon = data.getIntExtra("lon", 0) * 1E-6;
        // A result of exactly 0,0 is treated as no location, and nothing is stored.
        if ((lat != 0.0) || (lon != 0.0)) {
            alertConfiguration.setLocationPrefs(location, true, new BaronTextProducts.LatLon(lat, lon));
        }

    }

    private final class LocationAdapter extends BaseAdapter {
        private final LocationItem[] locations;

        public LocationAdapter(LocationItem[] locations) {
            this.locations = locations;
        }

        @Override
        public final int getCount() {
            return locations.length;
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as ids, which stay stable because the array has a fixed size and is
            // never reordered.
            return position;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }

        @Override
        public final Object getItem(int position) {
            return locations[position];
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            final LocationItem location = locations[position];

            ViewHolder holder = null;
            // Each newly inflated row gets one holder, which is fetched back from the tag when the
            // row is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_location_prefs_row, parent, false);

                holder = new ViewHolder();
                convertView.setTag(holder);
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
                holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.checkBox = (CheckBox) convertView.findViewById(android.R.id.checkbox);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(location.title);

            // The subtitle and icon follow the enabled flag. Only the GPS row, id 3, uses the
            // automatic-updates text.
            if (location.enabled) {
                if (location.id == 3) {
                    holder.subtitle.setText("Updates automatically");
                } else {
                    holder.subtitle.setText("Tap to modify");
                }

                holder.icon.setImageResource(location.onIconRes);
            } else {
                holder.subtitle.setText("Not monitored");
                holder.icon.setImageResource(location.offIconRes);
            }

            // The old listener is cleared before setChecked so that binding a recycled row does
            // not fire it. Firing it would write the configuration and could open the picker.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(location.enabled);
            holder.checkBox.setOnCheckedChangeListener(new LocationCheckedListener(location));

            // A new listener on each bind ties the row to the item at this position, replacing the
            // one from any earlier binding.
            convertView.setOnClickListener(new LocationClickListener(location));

            return convertView;
        }

        private final class ViewHolder {
            TextView title;
            TextView subtitle;
            ImageView icon;
            CheckBox checkBox;
        }

    }

    private final class LocationCheckedListener implements CompoundButton.OnCheckedChangeListener {
        LocationItem location;

        public LocationCheckedListener(LocationItem location) {
            this.location = location;
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The item and the stored flag change first, so the steps below and the final redraw
            // see the new state.
            location.enabled = isChecked;
            alertConfiguration.setLocationEnabled(location.id, isChecked);
            // Logs the on or off message that was prepared in the item's constructor.
            Util.logEvent(null, isChecked ? location.onMessage : location.offMessage, null);

            // Only the GPS row starts or stops GPS location updates.
            if (location.id == 3){
                if (isChecked) {
                    GPSManager.getInstance().startRequestedLocationUpdates(false);
                } else {
                    GPSManager.getInstance().stopLocationUpdates();
                }
            }

            if (isChecked) {
                // Checking a fixed location opens the picker, seeded with the saved point when one
                // exists. For example, latitude 27.95 is sent as 27950000, and the cast truncates
                // toward zero.
                if (location.id != 3) {
                    int id = location.id;
                    Intent intent = new Intent(AlertLocationPrefsFragment.this.getActivity(), LocationPicker.class);
                    BaronTextProducts.LatLon loc = alertConfiguration.getLocation(id);
                    if (loc != null) {
                        intent.putExtra("lat", (int) (loc.lat * 1E6));
                        intent.putExtra("lon", (int) (loc.lon * 1E6));
                    }

                    //store request.
                    startActivityForResult(intent, 100 + id);
                }
            }

            adapter.notifyDataSetChanged();
        }
    }

    private final class LocationClickListener implements View.OnClickListener {
        private final LocationItem location;

        public LocationClickListener(LocationItem location) {
            this.location = location;
        }

        @Override
        public final void onClick(View v) {
            // The GPS row has no picker, so tapping it does nothing; only its checkbox changes it.
            if (location.id == 3) {
                return;
            }

            int id = location.id;
            Intent intent = new Intent(AlertLocationPrefsFragment.this.getActivity(), LocationPicker.class);
            BaronTextProducts.LatLon loc = alertConfiguration.getLocation(id);
            if (loc != null) {
                intent.putExtra("lat", (int) (loc.lat * 1E6));
                intent.putExtra("lon", (int) (loc.lon * 1E6));
            }

            //store request.
            startActivityForResult(intent, 100 + id);
        }
    }
}
