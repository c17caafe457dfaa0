/*
 * Collects a location and a color for one home-screen app widget and saves them before telling the
 * widget host the widget is ready. onCreate sets a cancelled result first; the location button
 * opens PlacesChooserActivity under request code 101, and onActivityResult passes the returned
 * parcelable to setChosenLocation. The color button writes the "color_2" preference, which confirm
 * reads back. Confirm saves a named place at once, while a device location goes through
 * WeatherWidgetReverseGeocoderManager, whose callback setReverseGeocodeAddress saves and finishes.
 */
package com.bradanor.mobilemet;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baynews9.baynews9plus.R;

public class WidgetConfigActivity extends Activity implements WeatherWidgetReverseGeocoderListener {
	
	View colorPreview;
	/**
	 * Widget being configured, read from the launching intent; INVALID_APPWIDGET_ID when the extra
	 * is absent.
	 */
	int appWidgetId;
	
	/**
	 * Opaque fallback used wherever "color_2" has not been saved yet.
	 */
	public static int INITIAL_COLOR = Color.rgb(0x2e, 0x7c, 0x26);
	private TextView locationText;

	/**
	 * Stays null until the chooser returns a result; confirm refuses to proceed while it is null.
	 */
	PlacesChooserActivity.PlacesChooserResult chosenLocation = null;
	
	/**
	 * A device location shows the fixed label "Current Location" instead of its name; locationText
	 * must already be assigned, which onCreate does before any chooser result can arrive.
	 */
	public void setChosenLocation(PlacesChooserActivity.PlacesChooserResult theChosenLocation) {
		chosenLocation = theChosenLocation;
		if (chosenLocation.isDeviceLocation())
			locationText.setText("Current Location");
		else 
		locationText.setText(chosenLocation.name);
		}
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Leaving the screen without confirming therefore reports a cancel to the widget host;
		// only the two confirm paths replace it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		setContentView(R.layout.widget_config_screen);
	
		colorPreview = findViewById(R.id.config_color_preview);
		
		// Check for existing color from app widget. Set background color if exists.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The preview starts from the last saved color, which lives under one key for all widgets
		// rather than one keyed by appWidgetId.
		int color = prefs.getInt("color_2", INITIAL_COLOR);
		colorPreview.setBackgroundColor(color);
		

		Button selectLocation = (Button) findViewById(R.id.config_location_button);
		selectLocation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The widget id is also read in onCreate, so a recreated screen still has it when
				// confirm gets past its location check.
				Bundle extras = getIntent().getExtras();
				if (extras != null) {
				    appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 
				            AppWidgetManager.INVALID_APPWIDGET_ID);    
				}
				
				Intent choosePlacesIntent = new Intent(WidgetConfigActivity.this, PlacesChooserActivity.class);
				
				choosePlacesIntent.putExtra("selectInApp", false);
				
				// Request code 101 is what onActivityResult matches to accept the chooser's
				// answer.
				startActivityForResult(choosePlacesIntent, 101);
				
			}			
		});

		Button selectColor = (Button) findViewById(R.id.config_color_button);
		selectColor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
				int color = prefs.getInt("color_2", INITIAL_COLOR);
				
				// The dialog opens on the stored color, and with the alpha slider shown the picked
				// color may be translucent.
				ColorPickerDialog dialog = new ColorPickerDialog(WidgetConfigActivity.this, color);
				dialog.setAlphaSliderVisible(true);
				dialog.setTitle("Pick a Color!");
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new Dialog.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dialog, int which) { 
                        // The cast holds because this listener is attached to the
                        // ColorPickerDialog built above.
                        ColorPickerDialog pickerDialog = ((ColorPickerDialog)dialog);
                        int pickedColor = pickerDialog.getColor();
                        
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
                		SharedPreferences.Editor edit = prefs.edit();
                		// commit writes before returning, so a later confirm reads the newly
                		// picked color from the same key.
                		edit.putInt("color_2", pickedColor).commit();
                		colorPreview.setBackgroundColor(pickedColor);
                    }
                });
				// Cancel leaves the stored color and the preview unchanged.
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new Dialog.OnClickListener() { 
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                    }
                });
				dialog.show();

			}
		});
		
		locationText = (TextView) findViewById(R.id.config_location);
		
		Button confirm = (Button) findViewById(R.id.config_confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (chosenLocation == null) {
					Toast.makeText(getApplicationContext(), "Please select a location for the Widget.", Toast.LENGTH_LONG).show(); 
					return;
				}
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
				int pickedColor = prefs.getInt("color_2", INITIAL_COLOR);
				
				// If current device location, reverse geocode it to get a name
				if (chosenLocation.isDeviceLocation()) {
					// With no last-known fix only a toast appears and the screen stays open, so
					// the user can try again.
					Location deviceLocation = getCurrentLocation(WidgetConfigActivity.this);
					// This activity serves as both the context and the listener, so saving and
					// finishing for a device location happen in setReverseGeocodeAddress.
					if (deviceLocation != null)
						WeatherWidgetReverseGeocoderManager.getAddressFromLocation(deviceLocation, WidgetConfigActivity.this, WidgetConfigActivity.this);
					else 
						Toast.makeText(getApplicationContext(), "Current Location Not Found!!!", Toast.LENGTH_LONG).show(); 
				}
				else {
					// A named place is saved with its own place id, coordinates and name plus the
					// current stored color.
					WeatherWidget.setLocationPrefs(WidgetConfigActivity.this, 
							appWidgetId, 
							chosenLocation.placeID, 
							chosenLocation.lat, 
							chosenLocation.lon, 
							chosenLocation.name, 
							pickedColor);
					
					// The result must carry the widget id so the host knows which widget was
					// configured.
					Intent resultValue = new Intent();
			        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			        setResult(RESULT_OK, resultValue);
			        finish();
				}
			}
		});
		
	}
	
	/**
	 * Requests no new fix: returns the last GPS fix, falls back to the network provider's, and
	 * returns null when neither has one.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location  = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return location;
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // A cancelled chooser or any other request code leaves the earlier choice in place.
	    if ((requestCode == 101) && (resultCode == RESULT_OK)) {
	    	if (data == null) return;
	    	Parcelable selectedLocation = data.getParcelableExtra("selectedLocation");
	    	if (selectedLocation != null) {
				// Any other parcelable type is ignored without changing the chosen location.
				if (selectedLocation instanceof PlacesChooserActivity.PlacesChooserResult) {
					setChosenLocation((PlacesChooserActivity.PlacesChooserResult)(selectedLocation));
				}
			}
	    }
	    
	}

	@Override
	public void setReverseGeocodeAddress(Address address, Location loc, Context context) {
		// Without an address the widget is saved under the generic name "Current Location".
		String addressName = (address != null ? address.getLocality() : "Current Location");
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WidgetConfigActivity.this);
		int pickedColor = prefs.getInt("color_2", INITIAL_COLOR);
		
		// Coordinates come from the location passed back to this callback, not from a fresh
		// lookup.
		WeatherWidget.setLocationPrefs(WidgetConfigActivity.this, 
				appWidgetId, 
				-1, // device location has no place id
				loc.getLatitude(), 
				loc.getLongitude(), 
				addressName, 
				pickedColor);
		
		Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);
        finish();
	}
}
