/*
 * Configures a home-screen weather widget, either when it is first placed or when an existing
 * widget gets a new location (the isUpdate extra). The user picks a place through
 * PlacesChooserActivity under request code 101, and onActivityResult stores it through
 * setChosenLocation. The confirm button fills in device coordinates if the device location was
 * picked, then broadcasts the place to WeatherWidget with an add or update action. It then returns
 * RESULT_OK with the widget id. The activity starts with RESULT_CANCELED, so leaving without
 * confirming reports a cancel.
 */
package com.bradanor.mobilemet.activities;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradanor.mobilemet.activities.places.PlacesChooserActivity;
import com.bradanor.mobilemet.views.weather.WeatherWidget;
import com.sybemex.forecastsdk.controllers.BSDeviceManager;
import com.baynews9.baynews9plus.R;

@SuppressWarnings("Annotator")
public class WidgetConfigActivity extends Activity {
    /**
     * For a new widget this is the system's EXTRA_APPWIDGET_ID, defaulting to
     * INVALID_APPWIDGET_ID; for an update it is the "widgetID" extra, defaulting to -1.
     */
    private int appWidgetId;
    private TextView locationTextView;

    /**
     * Stores the picked place and labels it "Current Location" when it is the device location,
     * otherwise with the place's name.
     */
    public void setChosenLocation(PlacesChooserActivity.PlacesChooserResult chosenLocation) {
        this.chosenLocation = chosenLocation;
        if (this.chosenLocation.isDeviceLocation()) {
            this.locationTextView.setText("Current Location");
        }
        else {
            this.locationTextView.setText(this.chosenLocation.name);
        }
    }

    private PlacesChooserActivity.PlacesChooserResult chosenLocation = null;
    private boolean isUpdate = false;
    private String updatePlaceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because, under the app widget configuration flow, a canceled result tells the
        // host to drop a newly placed widget, so backing out does not leave an unconfigured one.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.widget_config_activity);

        final WidgetConfigActivity activity = this;
        final Button selectButton = (Button)findViewById(R.id.choose_location_button);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get the original intent.  It may be the launching intent, or it may be the one sent by the system.
                Bundle extras = getIntent().getExtras();
                // The id is re-read only for new widgets, so an update's "widgetID" value is not
                // overwritten by the system extra.
                if (extras != null && !activity.isUpdate)
                    activity.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

                // Let the user pick a place.
                Intent intent = new Intent(WidgetConfigActivity.this, PlacesChooserActivity.class);
                intent.putExtra("selectInApp", false);
                startActivityForResult(intent, 101);
            }
        });

        this.locationTextView = (TextView)findViewById(R.id.location_text_view);

        final Button button = (Button)findViewById(R.id.add_widget_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is refused with a toast until a place has been picked.
                if(activity.chosenLocation == null){
                    Toast.makeText(getApplicationContext(), "Please select a location for the Widget.", Toast.LENGTH_LONG).show();
                    return;
                }

                //Set the latitude and longitude.
                if (activity.chosenLocation.isDeviceLocation()) {
                    Location location = BSDeviceManager.getInstance().getDeviceLocation(true, false, false);
                    if (location != null) {
                        activity.chosenLocation.lat = location.getLatitude();
                        activity.chosenLocation.lon = location.getLongitude();
                        activity.chosenLocation.name = "Current Location";
                        activity.chosenLocation.placeID = "";
                    }
                }

                Intent applicableWidget = new Intent(getApplicationContext(), WeatherWidget.class);
                applicableWidget.putExtra("widgetID", activity.appWidgetId);
                applicableWidget.putExtra("placeID", activity.chosenLocation.placeID);
                applicableWidget.putExtra("lat", activity.chosenLocation.lat);
                applicableWidget.putExtra("lon", activity.chosenLocation.lon);
                applicableWidget.putExtra("name", activity.chosenLocation.name);

                // The broadcast action tells WeatherWidget whether to replace an existing widget's
                // location or set up a new one.
                if(activity.isUpdate){
                    applicableWidget.setAction("WeatherWidgetUpdateLocation");
                }
                else {
                    applicableWidget.setAction("WeatherWidgetAddLocation");
                }

                sendBroadcast(applicableWidget);

                Intent resultValue = new Intent();
                // Returning the widget id with RESULT_OK is what lets the host keep a newly placed
                // widget.
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
                setResult(RESULT_OK, resultValue);
                finish();
            }
        });


        final Bundle extras = getIntent().getExtras();
        // A missing isUpdate extra means a first-time add.
        this.isUpdate = extras.getBoolean("isUpdate", false);
        this.updatePlaceId = extras.getString("updatePlaceID", "");

        if(this.isUpdate){
            button.setText("Update Widget");
            this.appWidgetId = extras.getInt("widgetID", -1);
            Log.e("BaronWx:Widget", "Updating location for widget: " + this.appWidgetId);
        }
        else
            this.appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

    }

    //return the last know location from the device

    public static Location getCurrentLocation(Context context){

        // Returns null without ACCESS_FINE_LOCATION. Otherwise it returns the last GPS fix,
        // falling back to the last network fix, which can also be null; no new fix is requested.
        Location location = null;

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        final int result = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        boolean fileLocationAllowed = result == PackageManager.PERMISSION_GRANTED;

        if (fileLocationAllowed) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }

        return location;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 101 carrying a PlacesChooserResult updates the
        // choice; cancelling the picker keeps the previous one.
        if(requestCode == 101 && resultCode == RESULT_OK){
            if (data != null) {
                Parcelable result = data.getParcelableExtra("selectedLocation");
                if (result != null && result instanceof PlacesChooserActivity.PlacesChooserResult) {
                    setChosenLocation((PlacesChooserActivity.PlacesChooserResult) result);
                }
            }
        }
    }
}
